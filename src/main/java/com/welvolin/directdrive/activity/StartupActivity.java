/*
 * Runs at launch and routes on the datastore's first-launch flag. On later launches it goes
 * straight to MainActivity. On the first launch it collects a ZIP code and a yes/no customer
 * choice, sends an authenticate request to ApiService, and waits for the AuthenticateResponse on
 * the service bus, which delivers on the main thread. It listens only between onResume and
 * onPause, so a response posted while it is paused does not reach it.
 */
package com.welvolin.directdrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.AuthenticateResponse;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

/**
 * The launcher. On the first start it asks for the ZIP code and whether the user is a customer,
 * and sets the app up with them before MainActivity runs; afterwards it opens MainActivity at once.
 */
public class StartupActivity extends RoboSherlockActivity
{
    @Inject private ServiceBus mBus;
    @Inject private Datastore mDatastore;

    @InjectView(R.id.startup_zip_code) private EditText mZipCodeField;
    @InjectView(R.id.startup_button_yes) private View mToggleYes;
    @InjectView(R.id.startup_button_no) private View mToggleNo;
    @InjectView(R.id.startup_submit) private View mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means the form is never built on later launches; the
        // activity finishes at once.
        if (!mDatastore.isFirstLaunch())
        {
            openMainActivity();
            return;
        }

        setContentView(R.layout.startup);

        // Keeps exactly one of yes/no selected, No at first.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting one toggle deselects the other, so the yes toggle's selected state
                // alone gives the answer that submit sends.
                mToggleYes.setSelected(v == mToggleYes);
                mToggleNo.setSelected(v == mToggleNo);
            }
        };
        mToggleYes.setOnClickListener(toggleListener);
        mToggleNo.setOnClickListener(toggleListener);
        mToggleNo.setSelected(true);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mBus.register(this);
    }

    @Override
    protected void onPause()
    {
        mBus.unregister(this);
        super.onPause();
    }

    private void submit()
    {
        String zipCode = mZipCodeField.getText().toString().trim();
        // Only the trimmed length is checked. " 12345 " passes as "12345", while "1234" shows the
        // error and sends nothing.
        if (zipCode.length() != 5)
        {
            mZipCodeField.setError(getString(R.string.zip_code_error));
            mZipCodeField.requestFocus();
            return;
        }
        AnimationHelper.hideKeyboard(this);

        // The answer arrives in onAuthenticateResult.
        Intent intent = new Intent(this, ApiService.class);
        intent.putExtra(ApiService.EXTRA_REQUEST, ApiService.REQUEST_AUTHENTICATE);
        intent.putExtra(ApiService.EXTRA_ZIP_CODE, zipCode);
        // The yes toggle starts unselected, so a form left untouched sends false.
        intent.putExtra(ApiService.EXTRA_IS_DG_CUSTOMER, mToggleYes.isSelected());
        startService(intent);
    }

    @Subscribe
    public void onAuthenticateResult(AuthenticateResponse result)
    {
        if (result.exception == null)
        {
            // MainActivity is opened and this activity finished, so back does not return to the
            // startup form.
            openMainActivity();
        }
        else if (!isFinishing())
        {
            // The isFinishing check keeps an error dialog from being shown on an activity that is
            // already closing.
            DialogHelper.error(this, result.exception.getMessage()).show();
        }
    }

    private void openMainActivity()
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
