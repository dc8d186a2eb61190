/*
 * Signs a user in with email and password by sending requests to ApiService, then reacts to the
 * responses delivered on the ServiceBus through @Subscribe handlers. The activity registers on the
 * bus in onResume and unregisters in onPause or just before leaving. mRegistered records this, so
 * onPause skips unregistering after a handler has already done so. After a successful sign-in it
 * goes straight to the main screen, or, when a rewards policy number is configured, it first
 * fetches ID card details and saves them through RewardsHelper. A loading overlay covers the
 * screen while a request is pending, and failures appear as error dialogs.
 */
package com.welvolin.directdrive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.RewardsHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.DFException;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.IdCardDetails;
import com.fenneria.android.sdk.response.ForgotPasswordResponse;
import com.fenneria.android.sdk.response.IdCardDetailsResponse;
import com.fenneria.android.sdk.response.SignInResponse;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class LogInActivity extends RoboSherlockActivity
{
    @Inject private ServiceBus mBus;
    @Inject private Datastore mDatastore;

    @InjectView(R.id.email_field) private EditText mEmailField;
    @InjectView(R.id.password_field) private EditText mPasswordField;
    @InjectView(R.id.loading_overlay) private View mLoadingOverlay;

    /**
     * Set from EXTRA_MODE. MODE_FROM_LAUNCH hides the forgot-password button when no device id is
     * given, and it changes how openMainActivity leaves.
     */
    private int mMode = 0;
    public final static int MODE_FROM_LAUNCH = 1;

    public final static String EXTRA_MODE = "LogInActivity_Mode";
    public final static String EXTRA_ACCOUNT_ID = "LogInActivity_AccountId";
    public final static String EXTRA_DEVICE_ID = "LogInActivity_DeviceId";
    
    /**
     * Sent with both sign-in and forgot-password requests. It is 0 when the intent carries no
     * device id.
     */
    private int mDeviceId = 0;
    private int mAccountId = 0;
    /**
     * True between registering on the bus and unregistering, so onPause does not unregister a
     * second time after a handler already did.
     */
    private boolean mRegistered = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        final Intent intent = getIntent();

        mMode = intent.getIntExtra(EXTRA_MODE, 0);
        mAccountId = intent.getIntExtra(EXTRA_ACCOUNT_ID, 0);
        mDeviceId = intent.getIntExtra(EXTRA_DEVICE_ID, 0);

        // From launch with no device id, the forgot-password button is hidden. That request
        // carries only the device id, which would be 0 here.
        if (mMode == MODE_FROM_LAUNCH && mDeviceId == 0)
        {
            findViewById(R.id.forgot_password_btn).setVisibility(View.GONE);
        }
        

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered here so the @Subscribe handlers receive results. It is unregistered in onPause
        // or just before openMainActivity runs.
        mBus.register(this);
        mRegistered = true;
        
        ApsalarHelper.initializeApsalarEventTimer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mRegistered)
        {
            mBus.unregister(this);
            mRegistered = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean handled;

        if (item.getItemId() == android.R.id.home)
        {
            handled = true;
            finish();
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return (handled);
    }

    /**
     * Checks email before password, so only the first empty field gets the error and focus, and
     * nothing is sent until both are non-empty. The View parameter is not used.
     */
    public void login(View v)
    {
        if (mEmailField.getText().length() == 0)
        {
            mEmailField.setError("Please enter an email address.");
            mEmailField.requestFocus();
        }
        else if (mPasswordField.getText().length() == 0)
        {
            mPasswordField.setError("Please enter a password.");
            mPasswordField.requestFocus();
        }
        else
        {
            AnimationHelper.hideKeyboard(LogInActivity.this);
            AnimationHelper.fadeIn(mLoadingOverlay, LogInActivity.this);

            // The request travels to ApiService as intent extras. The result returns later as a
            // SignInResponse in onSignInResult, and only while this activity is registered on the
            // bus.
            Intent intent = new Intent(LogInActivity.this, ApiService.class);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_SIGN_IN);
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.EMAIL", mEmailField.getText().toString());
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.PASSWORD", mPasswordField.getText().toString());
            intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.DEVICE_ID", mDeviceId);

            startService(intent);
        }
    }
    
    /**
     * Sends only the request type and device id, with no email. The outcome returns in
     * onForgotResult.
     */
    public void forgotPassword(View v)
    {
        AnimationHelper.fadeIn(mLoadingOverlay, LogInActivity.this);

        Intent intent = new Intent(LogInActivity.this, ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FORGOT_PASSWORD);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.DEVICE_ID", mDeviceId);

        startService(intent);
    }

    @Subscribe
    public void onSignInResult(SignInResponse result)
    {
    	Log.d(TAG,"onSignInResult");
        // The overlay is hidden for both outcomes. On the rewards path, fetchIdCardDetails shows
        // it again at once.
        AnimationHelper.fadeOut(mLoadingOverlay, LogInActivity.this);

        if (result.exception != null)
        {
            String msg          = result.exception.getMessage().trim();
            String errMsgBody   = ((DFException)result.exception).getErrorMsgBody();
            String errMsgString = "";
            
            // The server's error body is parsed as JSON and its "error" value is kept. A body that
            // does not parse leaves errMsgString empty, which falls through to the status-code
            // checks.
            if (errMsgBody != null)
            {
            	try 
            	{
            		JSONObject json = new JSONObject(errMsgBody);
            		errMsgString    = json.optString("error");
            		
            		Log.d(TAG, "****errMsgString: " + errMsgString);
            	}
            	catch (JSONException jsonException) { /*Do nothing*/}
            }
            
            try
            {
            	// Only an exact match on this server text selects the already-registered dialog.
            	// Any other wording falls to the later branches.
            	if ("This device is already associated with another account. Please sign in with that account's credentials.".equals(errMsgString))
            	{
            		Log.d(TAG, "Device already registered with another account.");
            		// Each dialog is shown only if the activity is not finishing. A
            		// BadTokenException from showing a dialog on a window that has gone is caught
            		// below and only logged.
            		if(!isFinishing())
            		{
	            		DialogHelper.
	            		error(LogInActivity.this, getResources().getString(R.string.dialog_device_already_registered_message)).
	            		show();
            		}
            	}
            	else if (msg.endsWith("401") || msg.endsWith("404") || msg.endsWith("500"))
            	{
            		// Reached when the message ends in 401, 404 or 500. For example, a message
            		// ending in "401" gets the generic log-in error text instead of the raw
            		// message.
            		if(!isFinishing())
            		{
		                DialogHelper.error(LogInActivity.this,
		                        getResources().getString(R.string.dialog_log_in_error_message)).show();
            		}
            	} 
            	else
            	{
            		// Any other failure shows the exception message itself.
            		if(!isFinishing())
            		{
	                    DialogHelper.
	                            error(LogInActivity.this, result.exception.getMessage())
	                            .show();
            		}
            	}
            }
            catch(WindowManager.BadTokenException e)
            {
            	Log.e(TAG, "Exception " + e.getMessage());
            }
            catch(NullPointerException e)
            {
            	Log.e(TAG, "Exception " + e.getMessage());
            }
        }
        else
        {
        	Log.d(TAG, "onSignInResult ");
        	// Clears the images held by IdCardViewPagerExampleActivity before anything for this
        	// sign-in is fetched.
        	IdCardViewPagerExampleActivity.removeAllImages();
        	// A non-empty configured policy number selects the rewards path. The bus stays
        	// registered here so that onIdCardDetails can receive the card response.
        	if(!mDatastore.getConfigRewardsPolicyNum().isEmpty())//If Rewards is enabled.
        	{
        		fetchIdCardDetails();
        		
        		//Save policy number.
        		String policyNumner = mDatastore.getConfigRewardsPolicyNum();
        		mDatastore.setRewardsPolicyNum(policyNumner);
        		
        		//Save state, taken from the first two characters of the policy number.
        		String state = policyNumner.substring(0, 2);
        		Log.d(TAG, "Policy State is " + state);

        		mDatastore.setRewardsPolicyState(state);
        	}
        	else
        	{
        		// Unregistered before leaving, so no further bus events reach this activity after
        		// it finishes.
        		mBus.unregister(this);
        		mRegistered = false;

	            openMainActivity();
        	}
        }
    }

    public void openMainActivity()
    {
        // From launch, the main screen starts as a new task with the back stack cleared, so back
        // does not return here. Otherwise RESULT_OK goes back to the activity that started this
        // one.
        if (mMode == MODE_FROM_LAUNCH)
        {
        	startActivity(new Intent(LogInActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
        else
        {
            setResult(RESULT_OK);
            finish();
        }
    }
    
    public void fetchIdCardDetails()
    {
        Log.d(TAG,"ID Card fetchIdCardDetails");

        // The card request carries only its type, and the answer arrives in onIdCardDetails.
        AnimationHelper.fadeIn(mLoadingOverlay, LogInActivity.this);

        Intent intent = new Intent(LogInActivity.this, ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ID_CARD_DETAILS);
        startService(intent);
    }
    
    @Subscribe
    public void onIdCardDetails(IdCardDetailsResponse result)
    {
        // On failure the overlay is hidden and a no-signal dialog appears. The user stays on this
        // screen, still registered on the bus, and can sign in again.
        if (result.exception != null)
        {
            AnimationHelper.fadeOut(mLoadingOverlay, LogInActivity.this);

            DialogHelper.
                    error(LogInActivity.this, getResources().getString(R.string.dialog_no_signal_message))
                    .show();
        }
        else
        {
        	Log.d(TAG,"On Id Card details Response");
        	
        	// The response data is wrapped in IdCardDetails and passed to RewardsHelper, which
        	// deletes before it saves. The activity then unregisters and leaves without fading the
        	// overlay, since it is finishing.
        	IdCardDetails idCard = new IdCardDetails(result.data);
        	
        	RewardsHelper.deleteDb(LogInActivity.this);
            RewardsHelper.saveToDatabase(idCard,this,mDatastore);
        	
        	mBus.unregister(this);
        	mRegistered = false;
  	        openMainActivity();
        }
    }
    
    @Subscribe
    public void onForgotResult(ForgotPasswordResponse result)
    {
        AnimationHelper.fadeOut(mLoadingOverlay, LogInActivity.this);

        // An exception and a false result both count as failure. The exception's own text is shown
        // only when it contains "network"; for example, a false result with no exception gets the
        // generic forgot-password error text.
        if (result.exception != null || !result.data)
        {
        	String message;
        	if (result.exception != null && result.exception.getMessage() != null && result.exception.getMessage().contains("network"))
        	{
        		message = result.exception.getMessage();
        	}
        	else
        	{
        		message = getResources().getString(R.string.dialog_forgot_error_message);
        	}

            DialogHelper.
                    error(LogInActivity.this, message).
                    show();
        }
        else
        {
            Toast.makeText(LogInActivity.this, "Password sent!", Toast.LENGTH_SHORT).show();
        }
    }
    
    
    private static final String TAG = LogInActivity.class.getSimpleName();
}
