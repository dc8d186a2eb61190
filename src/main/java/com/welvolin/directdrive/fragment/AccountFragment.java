/*
 * Account screen that either registers a new user, by email and password or through Facebook, or
 * edits an existing full account; updateUI picks which set of fields is shown from
 * Datastore.hasFullAccount. Button handlers validate the fields and start ApiService with a
 * request type in the intent extras, and the replies come back as response objects on the
 * ServiceBus to the @Subscribe methods. Those replies reach this fragment only between onResume
 * and onPause, while it is registered. The Facebook path runs from the button to
 * openActiveSession, then to call(), then to a Graph "me" request that fills the fields and sets
 * mFacebookId and mFacebookToken. The loading overlay is faded in before each request and faded
 * out by the matching result handler.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.IdCardViewPagerExampleActivity;
import com.welvolin.directdrive.activity.LogInActivity;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.QRCodeActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.RewardsHelper;
import com.doomonafireball.betterpickers.datepicker.DatePickerBuilder;
import com.doomonafireball.betterpickers.datepicker.DatePickerDialogFragment;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.DFException;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.ForgotPasswordResponse;
import com.fenneria.android.sdk.response.UpdateAccountResponse;
import com.fenneria.android.sdk.response.UpgradeAccountResponse;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class AccountFragment extends RoboSherlockFragment implements DatePickerDialogFragment.DatePickerDialogHandler, Session.StatusCallback {

	/**
	 * Action sent through LocalBroadcastManager by onUpdateResult when a known stored customer
	 * flag differs from the toggle the user submitted.
	 */
	public static final String ACTION_CUST_STATUS_CHANGED =
			"com.welvolin.directdrive.fragment.AccountFragment.action.CUST_STATUS_CHANGED";

	private static final String FB_FIELDS = "first_name,last_name,id,email";
	/**
	 * Read permissions passed to openActiveSession when the Facebook button starts a login.
	 */
	private static final List<String> FB_PERMISSIONS =
	            Arrays.asList("user_birthday", "email");

	/**
	 * onActivityResult refreshes the layout only when a result with this code comes back as
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_LOGIN = 12;
	private static final int REQUEST_CODE_IDCARD = 13;
	/**
	 * These equal the platform's View.VISIBLE and View.GONE values, so
	 * updateIdCardAndQrCodeVisibilty can mix them with the View constants.
	 */
	private static final int VISIBLE=0;
	private static final int GONE=8;

	private static final Pattern EMAIL_PATTERN =
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$");
	
	/**
	 * RoboGuice injects these views during onViewCreated, so they can be used only after
	 * super.onViewCreated has run.
	 */
	@InjectView(R.id.first_name_field)
	private TextView mFirstNameField;
	@InjectView(R.id.last_name_field)
	private TextView mLastNameField;
	@InjectView(R.id.birthday_field)
	private TextView mBirthdayField;
	@InjectView(R.id.email_field)
	private TextView mEmailField;
	@InjectView(R.id.phone_field)
	private EditText mPhoneField;
	@InjectView(R.id.zip_code_field)
	private TextView mZipCodeField;
	@InjectView(R.id.password_field)
	private TextView mPasswordField;
	@InjectView(R.id.facebook_signup_btn)
	private TextView mFacebookButton;
	@InjectView(R.id.submit_btn)
	private View mSubmitButton;
	@InjectView(R.id.log_in_btn)
	private View mLogInButton;
	@InjectView(R.id.show_idcard)
	private TextView mShowIdCardButton;
	@InjectView(R.id.show_qr_code)
	private TextView mShowQRCodeButton;
	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.update_account_btn)
	private View mUpdateAccountButton;
	@InjectView(R.id.forgot_password_btn)
	private View mForgotPasswordButton;

	@InjectView(R.id.toggle_container)
	private View mToggleContainer;
	@InjectView(R.id.account_toggle_no)
	private View mToggleNo;
	@InjectView(R.id.account_toggle_yes)
	private View mToggleYes;
	@InjectView(R.id.customer_status_label)
	private View mCustomerStatusLabel;
	@InjectView(R.id.existing_user_label)
	private View mExistingUserLabel;
	@InjectView(R.id.email_signup_label)
	private View mEmailSignupLabel;

	/**
	 * Persisted account state read here: full-account status, customer flag, profile fields, zip
	 * code, program id and rewards policy data.
	 */
	@Inject
	private Datastore mDatastore;
	@Inject
	private ServiceBus mBus;

	/**
	 * Set together in the Graph callback after a Facebook login and cleared together by the
	 * Facebook button. When both are non-null, signup sends the Facebook id and token instead of a
	 * password and skips the password checks.
	 */
	private String mFacebookToken;
	private Long mFacebookId;
	private static final String TAG = AccountFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The host must be MainActivity, because the title is set through its setActionBarTitle.
	    // The layout is inflated without attaching, since the fragment manager attaches it.
	    Log.d("account", "on CreateView");
		((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.account));
		return inflater.inflate(R.layout.account, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The super call injects the @InjectView fields, so it must come before updateUI or any
		// listener touches them.
		super.onViewCreated(view, savedInstanceState);
		Log.d("account", "on View created");
		// Chooses the signup or update layout before the listeners are wired.
		updateUI();
		
		mFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button works as a toggle. When connected, it drops the Facebook credentials
				// and shows the password field again; otherwise it starts a login whose outcome
				// arrives in call().
				if (mFacebookId != null && mFacebookToken != null) {
					Log.d("account", "on click else part");
					mFacebookId = null;
	                mFacebookToken = null;
	                mFacebookButton.setText(R.string.sign_up_facebook);
	                mPasswordField.setVisibility(View.VISIBLE);
				} else {
					Log.d("account", "on clickabove openingActiveSession");
	                // allowLoginUI is true, so the session opens even when no cached token exists.
	                openActiveSession(AccountFragment.this, true, AccountFragment.this, FB_PERMISSIONS);
				}
			}
		});
		// The picker targets this fragment, so the chosen date comes back through onDialogDateSet.
		mBirthdayField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(new DatePickerBuilder())
							.setFragmentManager(getChildFragmentManager())
							.setStyleResId(R.style.BetterPickersDialogFragment)
							.setTargetFragment(AccountFragment.this)
							.show();
			}
		});
		// Keeps Yes and No mutually exclusive; the selected state of mToggleYes is what the update
		// request sends as the customer flag.
		View.OnClickListener toggleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToggleYes.setSelected(v == mToggleYes);
				mToggleNo.setSelected(v == mToggleNo);
			}
		};
		mToggleYes.setOnClickListener(toggleListener);
		// The next statement preselects Yes only when the stored flag is non-null and true; a null
		// or false flag preselects No.
		mToggleNo.setOnClickListener(toggleListener);
		
		(mDatastore.isCustomer() != null && mDatastore.isCustomer().booleanValue() ? mToggleYes : mToggleNo).setSelected(true);
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation stops at the first bad field, shows the error on it and focuses it,
				// and returns without sending a request.
				try {
					validateInputs();
				} catch (InvalidInputException e) {
					e.getTextView().setError(e.getMessage());
					e.getTextView().requestFocus();
					return;
				}
				// Dashes added by the phone watcher are removed before sending, so "555-123-4567"
				// becomes "5551234567".
				String phoneNum = mPhoneField.getText().toString();
				phoneNum = phoneNum.replace("-".toString(), "".toString());

				AnimationHelper.hideKeyboard(getActivity());
				// The overlay stays up until onSignUpResult fades it out.
				AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
				
				// The upgrade request goes to ApiService, and its reply arrives as an
				// UpgradeAccountResponse in onSignUpResult.
				Intent getData = new Intent(getActivity(), ApiService.class);
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_UPGRADE_ACCT);
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FIRST_NAME", mFirstNameField.getText().toString());
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LAST_NAME", mLastNameField.getText().toString());
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.EMAIL", mEmailField.getText().toString());
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.PHONE", phoneNum);
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.BIRTHDAY", mBirthdayField.getText().toString());
				
				// Facebook credentials replace the password only when both values are set.
				if (mFacebookId != null && mFacebookToken != null) {
					getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FB_ID", mFacebookId);
					getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FB_TOKEN", mFacebookToken);
				} else {
					getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.PASSWORD", mPasswordField.getText().toString());
				}
				getActivity().startService(getData);
			}
		});
		
		mLogInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is handled in onActivityResult under REQUEST_CODE_LOGIN.
				startActivityForResult(new Intent(getActivity(), LogInActivity.class), REQUEST_CODE_LOGIN);
			}
		});
		
		mUpdateAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					validateInputsUpdateAccount();
				} catch (InvalidInputException e) {
					e.getTextView().setError(e.getMessage());
					e.getTextView().requestFocus();
					return;
				}
				AnimationHelper.hideKeyboard(getActivity());
				AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
				
				Intent getData = new Intent(getActivity(), ApiService.class);
				getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_UPDATE_ACCT);
				
				// validateInputsUpdateAccount has already rejected blank names, so these checks
				// only guard the extras.
				String firstName = mFirstNameField.getText().toString().trim();
				if (firstName.length() > 0)
					getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.FIRST_NAME", firstName);
				
				String lastName = mLastNameField.getText().toString().trim();
				if (lastName.length() > 0)
					getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.LAST_NAME", lastName);
				
				// For full accounts the birthday field is hidden but was filled from the Datastore
				// by updateUI; an empty field falls back to the stored birthday, and an empty
				// value is left out of the request.
				String bday = null;
				if(mBirthdayField.getText() != null && mBirthdayField.getText().toString().trim().length() > 0) {
					bday = mBirthdayField.getText().toString().trim();
				} else {
					bday = mDatastore.getBirthday();
				}
		  if (bday.length() > 0)
			  getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.BIRTHDAY", bday);

		  
		  // validateInputsUpdateAccount has already required a trimmed length of exactly 5,
		  // matching the check below.
		  String zipCode = mZipCodeField.getText().toString().trim(); // user zip code
		  
		  if (zipCode.length() == 5)
			  getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.ZIP_CODE", zipCode);
		  else
			  mZipCodeField.setError(getString(R.string.zip_code_error));
		  // onUpdateResult compares this toggle state with the stored customer flag.
		  getData.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.IS_DG_CUSTOMER", mToggleYes.isSelected());
		  
		  getActivity().startService(getData);
	  }
		});
		
		// Only the request type is sent; the reply arrives as a ForgotPasswordResponse in
		// onForgotResult.
		mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
                AnimationHelper.fadeIn(mLoadingOverlay, activity);
                Intent intent = new Intent(activity, ApiService.class);
                intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_FORGOT_PASSWORD);
                activity.startService(intent);
			}
	});
		// Sets the ID card and QR buttons from the stored policy state before their click
		// listeners are added.
		updateIdCardAndQrCodeVisibilty();
		mShowIdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Log.d(TAG, "mshowIdCard Clicked>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            	// Routes by rewards policy state; see checkIfIdCardExists.
            	checkIfIdCardExists();
            	
            }
        });
		
		mShowQRCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// The QR screen receives the stored rewards policy number under the "policynumber"
            	// key.
            	Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        		intent.putExtra("policynumber", mDatastore.getRewardsPolicyNum());
        		startActivity(intent);    	
            }
        });
		
		// Formats the phone number as blocks of three digits separated by dashes, and lets
		// backspace remove a trailing dash. delKeySelected lets the text change right after a
		// delete skip dash insertion, so the deleted dash is not added straight back.
		mPhoneField.addTextChangedListener(new TextWatcher() {
			
			String newText;
			boolean delKeySelected = false;
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isCorrectNoPattern = true;
				// The loop over dash-separated pieces only logs pieces longer than three
				// characters.
				String strsplit[] = mPhoneField.getText().toString().split("-");
				for (int i=0; i<strsplit.length; i++) {
					if (strsplit[i].length() > 3)
						Log.d(TAG,"cc" + isCorrectNoPattern+strsplit[i].length());
				}
				if (isCorrectNoPattern)
				{
					// The key listener is installed again on every text change, replacing the
					// previous one.
					mPhoneField.setOnKeyListener(new View.OnKeyListener() {
						
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Acts only on DEL key-down, and returns false so the editor still
							// handles the key normally.
							if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN))
							{
								Log.d(TAG,"Del pressed");
								delKeySelected = true;
								
								// Deleting a trailing separator removes it together with the keypress
								String checkText = mPhoneField.getText().toString();
								if (checkText.length() > 0 && "-".equals(checkText.substring(checkText.length()-1))) {
									checkText = checkText.substring(0,checkText.length()-1);
									newText = checkText;
									mPhoneField.setText(newText);
									mPhoneField.setSelection(mPhoneField.getText().length());
								}
							}
							return false;
						}
					});
					Log.d(TAG,"keyListener handling over");
					// A delete sets the flag; the next change consumes it and appends nothing.
					if (delKeySelected)
						delKeySelected = false;
					else {
						// Append a separator after each block of three digits (first two blocks only)
				    	if (((mPhoneField.getText().length()+1) % 4 == 0) &&
				    				(mPhoneField.getText().toString().split("-").length <=2))
				    	{
				    		// The condition holds at lengths 3, 7, 11 and so on, with at most two
				    		// dash pieces. Typing "555" (length 3, 4 % 4 == 0, one piece) becomes
				    		// "555-", and "555-123" becomes "555-123-". At "555-123-4567" there
				    		// are three pieces, so no dash is added. The setText re-enters this
				    		// watcher with "555-" (length 4, 5 % 4 != 0), which appends nothing.
				    		mPhoneField.setText(mPhoneField.getText()+"-");
				    		// setText moves the cursor to the start, so it is put back at the end.
				    		mPhoneField.setSelection(mPhoneField.getText().length());
				    	}
				    	// Remembers the last accepted text, which the else branch below restores.
				    	newText = mPhoneField.getText().toString();
				    }
				}
		    	else
		    		mPhoneField.setText(newText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	/**
	 * Hides both buttons when the program id is 20, the customer flag is not TRUE (null counts as
	 * not), or there is no full account. Otherwise the ID card button reads "policy info" when
	 * there is no policy number or the policy is multi-user, and "policy ID card" in other cases.
	 * The QR button appears only when a policy number exists. It is called from onViewCreated and
	 * after a successful update.
	 */
	public void updateIdCardAndQrCodeVisibilty() {
		Log.d(TAG, "inside updateIdCardAndQrCodeVisibilty");
		if (mDatastore.getProgramId() == 20 || !Boolean.TRUE.equals(mDatastore.isCustomer()) || !mDatastore.hasFullAccount()) {
			mShowIdCardButton.setVisibility(View.GONE);
			mShowQRCodeButton.setVisibility(View.GONE);
		} else {
			mShowIdCardButton.setVisibility(VISIBLE);
			if(mDatastore.getRewardsPolicyNum().isEmpty() || (!mDatastore.getRewardsPolicyNum().isEmpty() &&
					mDatastore.getRewardsEligibilityStatus().equals(MainActivity.PolicyRewardsStatus.MULTI_USER_POLICY.name())))
				mShowIdCardButton.setText(getResources().getString(R.string.policy_info));
			else
				mShowIdCardButton.setText(getResources().getString(R.string.policy_id_card));
			if(mDatastore.getRewardsPolicyNum().isEmpty()) {
				mShowQRCodeButton.setVisibility(GONE);
			} else {
				mShowQRCodeButton.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Takes one of three routes: with no policy number, MainActivity shows its activation
	 * fragment; a multi-user policy starts a rewards eligibility check behind the overlay; any
	 * other policy opens the ID card pager.
	 */
	public void checkIfIdCardExists() {
		if(mDatastore.getRewardsPolicyNum().isEmpty()) {
			((MainActivity) getActivity()).loadIdCardsActivationFragment();
		} else if (!mDatastore.getRewardsPolicyNum().isEmpty() &&
				mDatastore.getRewardsEligibilityStatus().equals(MainActivity.PolicyRewardsStatus.MULTI_USER_POLICY.name())) {
			AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
			// When the helper returns false the overlay is faded out here; otherwise it is left
			// showing.
			boolean isAPICalled = RewardsHelper.getNonPolicyRewardsEligibilityStatus(getActivity(), mDatastore);
			if(!isAPICalled)
				AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
		} 
		else {
			Intent showIdCardIntent = new Intent(getActivity(), IdCardViewPagerExampleActivity.class);
	        startActivity(showIdCardIntent);
		}
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "On Resume Account Fragment");
		super.onResume();
		// Registration is paired with the unregister in onPause, so bus responses reach this
		// fragment only while it is resumed.
		mBus.register(this);
		ApsalarHelper.initializeApsalarEventTimer();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "On Pause Account Fragment");
		super.onPause();
		mBus.unregister(this);
	}

	/**
	 * Builds a new Session each call and opens it for read only when it has a cached token or
	 * login UI is allowed. It becomes the active session so onActivityResult can forward login
	 * results to it; otherwise null is returned.
	 */
	private static Session openActiveSession(Fragment fragment, boolean allowLoginUI,
            Session.StatusCallback callback, List<String> permissions) {
		Log.d("account", "inside openActiveSession");
        // The request is bound to the fragment, so the Facebook login result returns to this
        // fragment's onActivityResult, and state changes go to the callback.
        Session.OpenRequest openRequest = new Session.OpenRequest(fragment).setPermissions(permissions).setCallback(callback);
        Session session1 = new Session.Builder(fragment.getActivity().getBaseContext()).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session1.getState()) || allowLoginUI) {
        	Log.d("account", "inside openActiveSession inside if");
			Session.setActiveSession(session1);
            session1.openForRead(openRequest);
        } else {
            session1  = null;
        }
        return session1;
    }
	
	/**
	 * Zip code is filled in both layouts. A full account shows stored name, birthday (hidden) and
	 * read-only grey email, plus the customer toggle, update and forgot-password buttons.
	 * Otherwise the signup fields, Facebook button and log-in link are shown.
	 */
	private void updateUI() {
		Log.d(TAG,"Update UI called "+mDatastore.getZipCode());
		mZipCodeField.setText(mDatastore.getZipCode());
		if (mDatastore.hasFullAccount()) {
			mFacebookButton.setVisibility(View.GONE);
			mEmailSignupLabel.setVisibility(View.GONE);
			mFirstNameField.setText(mDatastore.getFirstName());
			mLastNameField.setText(mDatastore.getLastName());
			mBirthdayField.setText(mDatastore.getBirthday());
			mBirthdayField.setVisibility(View.GONE);
			mEmailField.setText(mDatastore.getEmailAddress());
			mEmailField.setEnabled(false);
			mEmailField.setTextColor(Color.GRAY);
			mPhoneField.setVisibility(View.GONE);
			mPasswordField.setVisibility(View.GONE);
			mSubmitButton.setVisibility(View.GONE);
			mExistingUserLabel.setVisibility(View.GONE);
			mLogInButton.setVisibility(View.GONE);
			mCustomerStatusLabel.setVisibility(View.VISIBLE);
			mToggleContainer.setVisibility(View.VISIBLE);
			mUpdateAccountButton.setVisibility(View.VISIBLE);
			mForgotPasswordButton.setVisibility(View.VISIBLE);
		} else {
			
			mFacebookButton.setVisibility(View.VISIBLE);
			mEmailSignupLabel.setVisibility(View.VISIBLE);
			
			// Clear the fields so no account info remains after signing out
			mFirstNameField.setText("");
			mLastNameField.setText("");
			mBirthdayField.setText("");
		
			mEmailField.setVisibility(View.VISIBLE);
			mEmailField.setEnabled(true);
			mEmailField.setTextColor(Color.BLACK);
			mPhoneField.setVisibility(View.VISIBLE);
			mPasswordField.setVisibility(View.VISIBLE);
			mSubmitButton.setVisibility(View.VISIBLE);
			mExistingUserLabel.setVisibility(View.VISIBLE);
			mLogInButton.setVisibility(View.VISIBLE);
			mCustomerStatusLabel.setVisibility(View.GONE);
			mToggleContainer.setVisibility(View.GONE);
			mUpdateAccountButton.setVisibility(View.GONE);
			mForgotPasswordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure is thrown with the field to flag. Name,
	 * birthday, email and phone must be non-blank, and the email must match EMAIL_PATTERN. A
	 * password of at least 8 trimmed characters is required only when Facebook is not connected.
	 */
	private void validateInputs() throws InvalidInputException {
		if (mFirstNameField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter a first name.", mFirstNameField);
		if (mLastNameField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter a last name.", mLastNameField);
		if (mBirthdayField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please select a birthday.", mBirthdayField);
		if (mEmailField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter an email address.", mEmailField);
		if (!EMAIL_PATTERN.matcher(mEmailField.getText().toString().trim().toUpperCase()).matches())
			throw new InvalidInputException("Invalid email address.", mEmailField);
		if (mPhoneField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter a phone number.", mPhoneField);
		
		String phoneNum = mPhoneField.getText().toString();
		phoneNum = phoneNum.replace("-".toString(), "".toString());
		// After the dashes are removed, the length must be 10 or 11: "555-123-4567" gives 10 and
		// passes, while "555-123" gives 6 and fails.
		if (phoneNum.trim().length() < 10 || phoneNum.trim().length() > 11)
			throw new InvalidInputException("PhoneNumber must be having 10 digits.", mPhoneField);
		
		if (mFacebookId == null || mFacebookToken == null) {
			if (mPasswordField.getText().toString().trim().length() == 0)
				throw new InvalidInputException("Please enter a password.", mPasswordField);
			if (mPasswordField.getText().toString().trim().length() < 8)
				throw new InvalidInputException("Password must be at least 8 characters.", mPasswordField);
		}
	}
	
	/**
	 * The update form checks only the first name, last name and a zip of exactly five trimmed
	 * characters; email, phone and birthday are not validated here.
	 */
	private void validateInputsUpdateAccount() throws InvalidInputException {
		if (mFirstNameField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter a first name.", mFirstNameField);
		if (mLastNameField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter a last name.", mLastNameField);
		if (mZipCodeField.getText().toString().trim().length() == 0)
			throw new InvalidInputException("Please enter zip code", mZipCodeField);
		if (mZipCodeField.getText().toString().trim().length() != 5)
			throw new InvalidInputException(getString(R.string.zip_code_error), mZipCodeField);
	}
	
	@Override
	public void onDialogDateSet(int reference, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so (2000, 0, 5) becomes "1/5/2000". Clearing the error
		// removes any message left by a failed validation.
		mBirthdayField.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
		mBirthdayField.setError(null);
	}

	/**
	 * On success it shows a welcome dialog, refreshes the nav menu, switches to the full-account
	 * layout through updateUI, logs a Facebook registration event and broadcasts ACCT_UPGRADED.
	 * The error path casts the exception to DFException to read its body.
	 */
	@Subscribe
    public void onSignUpResult(UpgradeAccountResponse result) {
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        Log.d(TAG, "onSignUpResult()");
        if (result.exception == null) {
            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
                    .setTitle(R.string.dialog_welcome_title)
                    .setMessage(R.string.dialog_account_welcome_message)
                    .setPositiveButton(R.string.dialog_btn_continue, null)
                    .show();
            String zip = mZipCodeField.getText().toString().trim();
            if(zip.length() == 5) {
              
            }
            ((MainActivity) getActivity()).updateNavMenu();
            updateUI();
            FriendshipHelper.captureFacebookEvents(getActivity(), FriendshipHelper.FacebookEvents.Acct_Register);
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(new Intent("com.fenneria.android.sdk.ApiService.action.ACCT_UPGRADED"));
        }
        else {
        	result.exception.getMessage().trim();
        	String errMsg = ((DFException) result.exception).getErrorMsgBody();
        	String errMsgString = result.exception.getMessage();
        	// The error body is parsed as JSON. An "error" value containing "Duplicate entry"
        	// shows the duplicate message, and any other value shows the generic failure. A null
        	// or non-JSON body keeps the exception message.
        	if(errMsg != null)
        	{
        		try {
					JSONObject jsonObject = new JSONObject(errMsg);
					errMsgString = jsonObject.optString("error");
					Log.d(TAG, "****errMsgString: " + errMsgString);
					if (errMsgString.contains("Duplicate entry"))
						errMsgString = getActivity().getResources().getString(R.string.dialog_duplicate_entry);
					else
						errMsgString = getActivity().getResources().getString(R.string.dialog_account_upgrade_fail);;
				} catch (JSONException e) {
					Log.d(TAG, "Exception: "+e.toString());
				}
        	}
            DialogHelper.error(getActivity(), errMsgString).show();
        }
    }
	
	/**
	 * On success it sends ACTION_CUST_STATUS_CHANGED only when the stored flag is non-null and
	 * differs from the toggle. It then refreshes the nav menu, layout and ID card buttons and
	 * shows a toast.
	 */
	@Subscribe
    public void onUpdateResult(UpdateAccountResponse result) {
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        Log.d(TAG, "onUpdateResult()");
        if (result.exception == null) {
            boolean newIsCustomer = mToggleYes.isSelected();
            Boolean oldIsCustomer = mDatastore.isCustomer();
            if (oldIsCustomer != null && newIsCustomer != oldIsCustomer) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_CUST_STATUS_CHANGED));
            }
            String zip = mZipCodeField.getText().toString().trim();
            if(zip.length() == 5) {
              
            }
            ((MainActivity) getActivity()).updateNavMenu();
            updateUI();
            updateIdCardAndQrCodeVisibilty();
            Toast.makeText(getActivity(), R.string.account_updated, Toast.LENGTH_SHORT).show();
        }
        else {
        	Log.d(TAG, "onUpdateResult() exception");
        	String errMsg = ((DFException) result.exception).getErrorMsgBody();
        	// The dialog shows the "error" field of the JSON body. optString gives "" when that
        	// key is missing, and the message also stays empty when the body is null or not JSON.
        	String errMsgString = "";
        	if(errMsg != null)
        	{
        		try {
					JSONObject jsonObject = new JSONObject(errMsg);
					errMsgString = jsonObject.optString("error");
					Log.d(TAG, "****errMsgString: " + errMsgString);
				} catch (JSONException e) {
					Log.d(TAG, "Exception: "+e.toString());
				}
        	}
            DialogHelper.error(getActivity(), errMsgString).show();
        }
    }
	
	/**
	 * An exception message containing "network" is shown as it is; any other failure shows the
	 * generic forgot-password message.
	 */
	@Subscribe
    public void onForgotResult(ForgotPasswordResponse result) {
        Activity activity = getActivity();
        AnimationHelper.fadeOut(mLoadingOverlay, activity);
        if (result.exception != null) {
            String msg;
            if (result.exception.getMessage() != null && result.exception.getMessage().contains("network"))
                msg = result.exception.getMessage();
            else
                msg = getString(R.string.dialog_forgot_error_message);
            DialogHelper.error(activity, msg).show();
        }
        else {
            Toast.makeText(activity, "Password sent!", Toast.LENGTH_SHORT).show();
        }
    }
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("account", "inside onActivityResult ");
		// Forwarding to the active session lets a pending Facebook login finish, which leads to
		// call(); the login screen's result is checked separately afterwards.
		Session session = Session.getActiveSession();
        if (session != null) {
        	Log.d("account", "inside onActivityResult 1");
            session.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
        	Log.d("account", "inside onActivityResult 2");
        	updateUI();
        }
	 }
	 
	 @Override
	 public void call(Session session, SessionState state, Exception exception) {
	     Log.d("account", "inside onCall");
		 if (isDetached() || isRemoving()) {
	            return;
	     }
	 	 if (session.isOpened()) {
	 		Log.d("account", "inside onCall 1");
	            final String token = session.getAccessToken();
	            mDatastore.setFacebookToken(token);
	            
	            AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
	            Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
	 				
	 				@Override
	 				public void onCompleted(GraphUser user, Response response) {
	 					Log.d("account", "inside onCompleted");
	 					AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
	 					try {
	 						// A non-numeric id returns early, leaving mFacebookToken unchanged, so
	 						// signup stays on the password path.
	 						mFacebookId = Long.parseLong(user.getId());
	 						mDatastore.setFacebookId(mFacebookId);
	 					} catch (NumberFormatException e) {
	 						return;
	 					}
	 					mFacebookToken = token;
	 					
	 					// optString returns "" for a missing key, so the fields are cleared
	 					// instead of being set to null.
	 					mEmailField.setText(user.getInnerJSONObject().optString("email"));
	                    mPhoneField.setText(user.getInnerJSONObject().optString("phonenumber"));
	                    mBirthdayField.setText(user.getBirthday());
	                    
	                    mFirstNameField.setText(user.getFirstName());
	                    mLastNameField.setText(user.getLastName());
	 					mFacebookButton.setText(R.string.disconnect_facebook);
                        mPasswordField.setVisibility(View.GONE);
	 				}
	 			});
	        }
	 }

	public static boolean allowBackPressedToHome() {
		return true;
	}
	
	/**
	 * Unchecked exception that carries the field to flag; the submit and update handlers set its
	 * message as that field's error and focus it.
	 */
	private static class InvalidInputException extends IllegalArgumentException {
		private final TextView mTextView;
		public InvalidInputException(String detailMessage, TextView textView) {
			super(detailMessage);
			mTextView = textView;
		}
		public TextView getTextView() {
			return mTextView;
		}
	}
}
