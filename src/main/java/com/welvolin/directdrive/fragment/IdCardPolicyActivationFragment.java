/*
 * Collects a policy number, a repeat of it and an effective date for ID card registration, then
 * starts an ApiService request to check rewards eligibility. Previously stored values from
 * Datastore prefill the fields, and a date picker writes the chosen date into the date field
 * through onDialogDateSet. Tapping send validates the fields in order and marks the first bad one.
 * Only if all pass does it set a first-launch flag and send the request. The fragment is
 * registered on the ServiceBus only between onResume and onPause.
 */
package com.welvolin.directdrive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.Log;
import com.doomonafireball.betterpickers.datepicker.DatePickerBuilder;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Implements the picker's handler interface so that the date dialog, given this fragment as its
 * target, can report the chosen date back here.
 */
public class IdCardPolicyActivationFragment extends RoboSherlockFragment implements DatePickerDialogFragment.DatePickerDialogHandler {

    private static final String TAG = IdCardPolicyActivationFragment.class.getSimpleName();

    /**
     * Registered in onResume and unregistered in onPause, so it holds this fragment only while the
     * fragment is resumed.
     */
    @Inject
    private ServiceBus mBus;

    /**
     * Its first two characters are sent as the policy state, which is why validation asks for at
     * least two characters.
     */
    @InjectView(R.id.policy_number_field) private TextView mPolicyNum;
    @InjectView(R.id.confirm_policy_number_field) private TextView mConfirmPolicyNum;
    @InjectView(R.id.effective_date) private TextView mEffectiveDateField;
    @InjectView(R.id.send_btn_idCard) private TextView mSendBtn;
    @InjectView(R.id.loading_overlay) private View mLoadingOverlay;

    /**
     * Holds the last saved policy number and effective date, which are used to prefill the form.
     */
    @Inject private Datastore mDatastore;

    /**
     * Casts the host to MainActivity to set the title, so this fragment must be hosted by
     * MainActivity. Passes false to inflate because the fragment manager attaches the returned
     * view itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTitleText(
                getResources().getString(R.string.idcard_title_registration));

        final View view = inflater.inflate(R.layout.id_card_activation, container, false);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "RewardsActivationFragment On View Created");

        // This flag is reset to false every time the view is created.
        mDatastore.setHideRewardsAnimation(false);

        mEffectiveDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d(TAG, "mEffectiveDateField.setOnClickListener()...");
                // Uses the child fragment manager and sets this fragment as the target so that
                // onDialogDateSet is called on this instance.
                new DatePickerBuilder()
                        .setFragmentManager(getChildFragmentManager())
                        .setStyleResId(R.style.BetterPickersDialogFragment)
                        .setTargetFragment(IdCardPolicyActivationFragment.this)
                        .show();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // On a validation failure the bad field shows the message and takes focus, and the
                // return stops the request from being sent.
                try {
                    validateInputs();
                } catch (final InvalidInputException iie) {
                    // The single-argument constructor leaves no field, so the error can only be
                    // shown when one was given.
                    if(iie.getTextView() != null) {
                        iie.getTextView().setError(iie.getMessage());
                        iie.getTextView().requestFocus();
                    }
                    return;
                }


                mDatastore.setIdCardRegFirstLaunch(true);

                // Always passes true, so the request reports the user as the policy owner.
                getRewardsEligibility(true);


            }
        });

        // Both fields get the same stored value, so a restored form already passes the match
        // check.
        if (mDatastore.getRewardsPolicyNum() != null) {
            mPolicyNum.setText(mDatastore.getRewardsPolicyNum());
            mConfirmPolicyNum.setText(mDatastore.getRewardsPolicyNum());
        }

        if (mDatastore.getRewardsEffectiveDate() != null) {
            mEffectiveDateField.setText(mDatastore.getRewardsEffectiveDate());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);

        // Restarts the Apsalar event timer on each resume.
        ApsalarHelper.initializeApsalarEventTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Override
    public void onDialogDateSet(final int reference, final int year, final int monthOfYear, final int dayOfMonth) {
        // monthOfYear is zero-based, so monthOfYear 0 with dayOfMonth 5 gives "1/5/" followed by
        // the year. Month and day are not zero-padded.
        mEffectiveDateField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        // Clears any "Enter policy effective date" error left by validation.
        mEffectiveDateField.setError(null);
    }

    private void savePolicyDetails() {
        mDatastore.setRewardsPolicyNum(mPolicyNum.getText().toString());
        mDatastore.setRewardsEffectiveDate(mEffectiveDateField.getText().toString());
        // Throws StringIndexOutOfBoundsException if the field holds fewer than two characters.
        final String policyState = mPolicyNum.getText().toString().substring(0, 2);
        Log.d(TAG, "Policy State is " + policyState);
        mDatastore.setRewardsPolicyState(policyState);
    }

    /**
     * Checks run in order and the first failure throws. An empty confirm field gets its own
     * message, and any other difference fails the case-insensitive match, so "ab1" and "AB1" pass.
     */
    private void validateInputs() throws InvalidInputException {
        if (mPolicyNum.getText().length() < 2) {
            throw new InvalidInputException("Please enter policy number", mPolicyNum);
        }
        if (mConfirmPolicyNum.getText().length() == 0) {
            throw new InvalidInputException("Please confirm policy number", mConfirmPolicyNum);
        }
        if (!mPolicyNum.getText().toString().equalsIgnoreCase(mConfirmPolicyNum.getText().toString())) {
            throw new InvalidInputException("Policy does not match", mConfirmPolicyNum);
        }
        if (mEffectiveDateField.getText().length() == 0) {
            throw new InvalidInputException("Enter policy effective date", mEffectiveDateField);
        }
    }


    /**
     * Shows the activity's loading animation and then starts ApiService. All values are read from
     * the fields at the time of the call, not from Datastore.
     */
    private void getRewardsEligibility(boolean isPolicyOwner) {
        Log.d(TAG, "getRewardsEligibility() called Fading in .....................................");

        ((MainActivity) getActivity()).loadAnimation();

        // Call api eligibility
        final Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_ELIGIBILITY_IDCARD);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_NUMBER", mPolicyNum.getText().toString());
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.EFFECTIVE_DATE", mEffectiveDateField.getText().toString());
        // validateInputs has already required at least two characters, so substring(0, 2) does not
        // throw here.
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.POLICY_STATE", mPolicyNum.getText().toString().substring(0, 2));
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_IS_POLICY_OWNER", isPolicyOwner);
        getActivity().startService(intent);
    }

    /**
     * Unchecked exception that carries the field to mark, so the click handler can show the
     * message on that field.
     */
    private static class InvalidInputException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;
        private TextView mTextView = null;

        public InvalidInputException(final String message) {
            super(message);
        }

        public InvalidInputException(final String message, final TextView textView) {
            super(message);
            mTextView = textView;
        }

        public TextView getTextView() {
            return mTextView;
        }
    }

    /**
     * Always returns true, so back presses on this screen are allowed to go home.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }
}
