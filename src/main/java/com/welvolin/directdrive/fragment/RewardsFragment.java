/*
 * Shows a driver's rewards screen. When the view is created it reads cached figures from
 * Datastore, wires the buttons, and asks ApiService for the balance by starting it with an Intent.
 * Results come back through the ServiceBus to the @Subscribe handlers, which write new figures
 * into Datastore, fill the text views and animate the circular meter. Policy customers redeem by
 * check or bill, limited to once per policy month; other users redeem after a Facebook feed share,
 * and their panels depend on an eligibility status string. The bus is registered only between
 * onResume and onPause, and uiHelper must be created in onViewCreated before any other lifecycle
 * method forwards to it.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.activity.RewardsLastTransactionActivity;
import com.welvolin.directdrive.activity.RewardsPolicyIneligibleActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.RewardsHelper;
import com.welvolin.directdrive.widget.CircularMeter;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.RewardsBalance;
import com.fenneria.android.sdk.model.RewardsRedemptionList;
import com.fenneria.android.sdk.response.RewardsBalanceResponse;
import com.fenneria.android.sdk.response.RewardsRedeemResponse;
import com.fenneria.android.sdk.response.RewardsRedemptionHistoryResponse;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import roboguice.inject.InjectView;

/**
 * Implements Session.StatusCallback so that `this` can be passed to Session.openActiveSession in
 * shareToFacebook. The feed dialog itself is opened from mFacebookCallback, not from this class's
 * call().
 */
public class RewardsFragment extends RoboSherlockFragment implements Session.StatusCallback {

	private static final String TAG = RewardsFragment.class.getSimpleName();
	/**
	 * Parses the JSON text of service responses into RewardsBalance objects and redemption lists.
	 */
	private Gson mGson = new Gson();

	@SuppressWarnings("unused")
	private static final int ANIM_DURATION = 2000;
	
	@Inject
	private ServiceBus mBus;

	@Inject
	private Datastore mDatastore;

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.header_layout)
	private View mHeaderLayout;

	@InjectView(R.id.meter_layout)
	private RelativeLayout mMeterLayout;

	@InjectView(R.id.rewards_news_field)
	private TextView mRewardsNewsField;

	@InjectView(R.id.buttons_layout)
	private View mButtonsLayout;

	@InjectView(R.id.more_values_container)
	private View mMoreVlauesContainer;

	@InjectView(R.id.status_active_bottom)
	private View mStatusBottomContainer;

	@InjectView(R.id.inactive_quote)
	private View mInactiveQuoteLayout;

	@InjectView(R.id.rewards_status_heading)
	private TextView mRewardsStatus;

	@InjectView(R.id.rewards_status_message)
	private TextView mRewardsStatusMessage;

	@InjectView(R.id.policy_total_amount_field)
	private TextView mTotalPolicyRewards;

	@InjectView(R.id.monthly_cap_field)
	private TextView mMonthlyRewardsCap;

	@InjectView(R.id.user_total_amount_field)
	private TextView mTotalUserRewards;

	@InjectView(R.id.monthly_contribution_field)
	private TextView mMonthlyContribution;

	@InjectView(R.id.last_trip_rewards_field)
	private TextView mLastTripRewards;

	@InjectView(R.id.last_trip_score_container)
	private FrameLayout mLastTripRewardsscoreContainer;
	
	@InjectView(R.id.last_trip_score_value_container)
	private LinearLayout mLastTripRewardsscoreValueContainer;
	
	@InjectView(R.id.last_trip_score_bubble_img)
	private ImageView mLastTripRewardsBubbleImg;

	@InjectView(R.id.monthly_score)
	private TextView mMonthlyScore;

	@InjectView(R.id.rewards_score_meter)
	private CircularMeter mMeter;

	@InjectView(R.id.policy_rewards_title_text)
	private TextView mPolicyRewardsTitleText;

	@InjectView(R.id.user_rewards_layout)
	private RelativeLayout mUserRewardsLayout;

	@InjectView(R.id.rew_check_btn)
	private TextView mCheckBtn;

	@InjectView(R.id.request_rewards_check)
	private Button mReqRewardsCheck;

	@InjectView(R.id.request_rewards_check_container)
	private View mRequestRewardsCheckContainer;

	@InjectView(R.id.last_transaction_btn)
	private TextView mLastTransactionBtn;

	@InjectView(R.id.rew_bill_btn)
	private TextView mBillBtn;

	@InjectView(R.id.call_direct)
	private Button mCallDirect;

	@InjectView(R.id.quote)
	private Button mQuote;

	/**
	 * Values sent as the REDEMPTION_METHOD_ID extra: 4 for check (cash) and 5 for bill. Non-policy
	 * redemption always sends the cash id.
	 */
	private final int REDEEM_METHOD_CASH = 4;
	private final int REDEEM_METHOD_BILL = 5;

	/**
	 * A full meter is 360 degrees, and the meter value is this times the fraction of the cap
	 * reached, negated. For example, 12.5 of a 50 cap gives 0.25 × 360 = 90, which is stored as
	 * -90.
	 */
	private final float MAX_DEGREES = 360f;

	/**
	 * Meter value, in negative degrees, from the previous balance load. It is read from Datastore
	 * in onViewCreated and is the start point of every meter animation, so the needle moves from
	 * the old value to the new one.
	 */
	private float mLastScoreValue;
	private float mMaxRewardValue;

	/**
	 * Last balance parsed in onRewardsBalanceResult.
	 */
	RewardsBalance mRewardsBalance;

	/**
	 * Balances below this cannot go to a check. The check button is greyed, the check flow offers
	 * the bill instead, and the non-policy request button is disabled.
	 */
	private final float MINIMUM_AMOUNT_FOR_CHECK = 25.00f; // hardcoded

	/*
	 * REDEMPTION_HISTORY_MAX = 1 so that the retrieved list is capped at one entry, the last transaction.
	 * Sort order DESC returns the most recent transaction first.
	 */
	private final int REDEMPTION_HISTORY_MAX = 1;
	private final String REDEMPTION_HISTORY_SORT_ORDER_ASC = "ASC";
	/**
	 * Used by the last-transaction button, so the single entry returned is the most recent
	 * redemption.
	 */
	private final String REDEMPTION_HISTORY_SORT_ORDER_DESC = "DESC";

	/**
	 * Pieces of formatAsCurrency: a dollar sign followed by the amount with two decimals.
	 */
	private final String DOLLOR_SIGN = "$";
	private final String TWO_DECIMAL_FORMAT = "%.2f";
	/**
	 * Request code for RewardsPolicyIneligibleActivity. onActivityResult treats every other
	 * request code as a Facebook result.
	 */
	private final int REWARD_POPUP_ACTIVITY = 101;

	private final String partnerPhone = "tel:1-800-555-0100";
	/**
	 * Fallback dial target. Each dial handler replaces it with "tel:" plus the Datastore number
	 * whenever that number is non-empty, and the replacement stays for later dials.
	 */
	private Uri TELEPHONE_URI = Uri.parse(partnerPhone);

	/* Rotate and Pivot Values for Circle Meter */
	private int mMeasuredMeterHeight;
	private int mMeasuredMeterWidth;

	/**
	 * Pivot of the score-bubble rotation, as fractions of the parent's size; the defaults equal
	 * the density-2 values. loadCircularScoreMeter sets them per density and adjustLayoutMargins
	 * then overwrites them before the animation is built, so the adjustLayoutMargins values are
	 * the ones used.
	 */
	private float mPivotX = (float) 0.275;
	private float mPivotY = (float) 0.129;

	/**
	 * Screen density, set in loadCircularScoreMeter. It is compared exactly with 0.75, 1, 1.5 and
	 * 2; any other density keeps the pivot values already held.
	 */
	private float mDensity;

	private final String APP_PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=com.welvolin.directdrive";
	/**
	 * Share text, built in shareToFacebook and read later in publishFeedDialog, possibly after an
	 * asynchronous session open. It must therefore be set before the session is opened.
	 */
	private String postFbString = "";
	private String quoteUrl = "https://m.quote-provider.example/NewBusiness/Quote/GetAQuote";
	/**
	 * Default quote target; fetchQuoteUrl replaces it when Datastore holds a URL.
	 */
	private Uri QUOTE_URI = Uri.parse(quoteUrl);
	
	/**
	 * Set when the user leaves through the quote or call button, so that onResume re-checks
	 * eligibility through RewardsHelper. It is reset only in onViewCreated, so every later resume
	 * also re-checks.
	 */
	private boolean mIsCallDirectClicked = false;
	
	/**
	 * Publish permission requested when a new Facebook session is opened in shareToFacebook.
	 */
	private static final List<String> FB_PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Created in onViewCreated with no status callback. onResume, onPause, onSaveInstanceState and
	 * onActivityResult forward to it.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Returns true when there is no Datastore or the user is not a customer. This split chooses
	 * the branch taken in updateUI, populateFields and onRedeemRewardsResult.
	 */
	public boolean checkIfNonPolicy() {
		if (mDatastore == null)
			return true;

		if (mDatastore.isCustomer()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets the host's title before inflating; the cast requires the host activity to be
	 * MainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String myTitle = getResources().getString(R.string.rewards_title_your_rewards);
		final MainActivity mCurrentActivity = (MainActivity) getActivity();
		mCurrentActivity.setTitleText(myTitle);

		return inflater.inflate(R.layout.rewards, container, false);
	}
	
	/**
	 * A null URL from Datastore leaves the previous QUOTE_URI in place; otherwise the field and
	 * the parsed Uri are replaced together.
	 */
	public void fetchQuoteUrl() {
		if(mDatastore.getQuoteUrl() != null) {
			quoteUrl = mDatastore.getQuoteUrl();
			QUOTE_URI = Uri.parse(quoteUrl);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The superclass call fills the @InjectView fields, so it must come before any of those
		// views is touched.
		super.onViewCreated(view, savedInstanceState);

		mIsCallDirectClicked = false;
		
		// Read before any balance response arrives, so it holds the previous meter value rather
		// than the one populateFields is about to store.
		mLastScoreValue = mDatastore.getRewardsLastScoreValue();
		Log.d(TAG, "mLastScoreValue: " + mLastScoreValue);
		
		// No status callback is given; Facebook state changes are handled by mFacebookCallback
		// instead.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
		
		mMaxRewardValue = mDatastore.getRewardsMaxCap();
		Log.d(TAG, "mMaxRewardValue: " + mMaxRewardValue);

		/* setting of onClickListener Quote button */
		mQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-reads the quote URL on each click and raises the resume flag before the
				// browser opens, so the status is re-checked on return.
				fetchQuoteUrl();
				mIsCallDirectClicked = true;
				FriendshipHelper.captureFacebookEvents(getActivity(), FriendshipHelper.FacebookEvents.Quote);
				startActivity(new Intent(Intent.ACTION_VIEW, QUOTE_URI));
			}
		});

		mCallDirect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mIsCallDirectClicked = true;
				callDirect();
			}
		});

		// Captured once when the view is created, so the dialog message uses these snapshot values
		// even after later balance responses change Datastore.
		final float nprTotalAvaialableBalance = mDatastore.getNonPolicyRewardsTotalAvailableBalance();
		final float nprMaxCap = mDatastore.getRewardsMaxCap();

		mReqRewardsCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String message;
				// The cast truncates, so a cap of 49.99 is shown as 49.
				int maxCap = (int) nprMaxCap;
				// Below the cap, the message is formatted with the cap. For example, a balance of
				// 30 against a cap of 50 shows 50. At or above the cap, a fixed max-reward message
				// is shown instead.
				if (nprTotalAvaialableBalance < nprMaxCap) {
					Log.d(TAG, "nprTotalAvaialableBalance < nprMaxCap ");
					message = String.format(getResources().getString(R.string.dialog_redeem_message), maxCap);
				} else {
					Log.d(TAG, "else case nprTotalAvaialableBalance ==  nprMaxCap");
					message = getResources().getString(R.string.dialog_redeem_message_max_reward);
				}

				new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
						.setTitle(R.string.confirm)
						.setMessage(message)
						.setPositiveButton(R.string.end, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming leads to the share. The redemption then follows the
								// share's outcome inside publishFeedDialog.
								shareToFacebook();
							}
						}).setNegativeButton(R.string.go_back, null).show();
			}
		});

		// Requires a non-null status string. In this ineligible branch the check, bill and
		// last-transaction listeners and updateUI are never set up.
		if (mDatastore.getRewardsEligibilityStatus().equals("NOT_ELIGIBLE_PENDING_CANCEL")) {
			// True only when the stored policy number is empty; a null value falls through to the
			// balance fetch, whose handler then opens the ineligibility activity.
			if ("".equalsIgnoreCase(mDatastore.getConfigRewardsPolicyNum())) {
				new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
						.setTitle(R.string.dialog_sorry)
						.setMessage(R.string.dialog_policy_ineligible)
						.setPositiveButton(R.string.dialog_btn_call_direct, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_DIAL only opens the dialer with the number filled in; the
								// user still places the call.
								if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
									TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
								}
								startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
							}
						}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();
			} else {	
				getRewardsBalance();
			}
		} else {

			// Both redeem buttons stay disabled until onRewardsBalanceResult receives data, so
			// they cannot act on a stale balance.
			setRedeemButtonsState(false);

			// The checks run in order: the once-per-policy-month limit first, then a zero balance,
			// then below the $25 minimum (which offers the bill instead), and otherwise a check.
			// For example, a balance of 10 takes the third branch and 25 takes the check.
			mCheckBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/* If already redeemed -> error message */
					if (alreadyRedeemedInThisPolicyMonth()) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_sorry)
								.setMessage(R.string.dialog_redemption_limit_once)
								.setPositiveButton(R.string.dialog_btn_call_direct, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
											TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
										}
										startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
									}
								}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();

					}
					/* If no balance -> error message */
					else if (mDatastore.getRewardsAvailableBalance() == 0) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_sorry)
								.setMessage(R.string.dialog_no_balance_available)
								.setPositiveButton(R.string.dialog_btn_call_direct, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
											TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
										}
										startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
									}
								}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();
					}
					/* If balance less than $25 -> suggest bill */
					else if (mDatastore.getRewardsAvailableBalance() < MINIMUM_AMOUNT_FOR_CHECK) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_sorry)
								.setMessage(R.string.dialog_minimum_25_for_check)
								.setPositiveButton(R.string.rew_apply_bill, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// redeemRewards shows its own confirmation dialog, so the
										// user confirms twice on this path.
										redeemRewards(REDEEM_METHOD_BILL);
									}
								}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();
					}
					/* All is good -> Redeem via Check */
					else {
						redeemRewards(REDEEM_METHOD_CASH);
					}
				}
			});

			// Same checks as the check button except the $25 minimum, so any non-zero balance can
			// be applied to the bill.
			mBillBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/* If already redeemed -> error message */
					if (alreadyRedeemedInThisPolicyMonth()) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_sorry)
								.setMessage(R.string.dialog_redemption_limit_once)
								.setPositiveButton(R.string.dialog_btn_call_direct, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
											TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
										}
										startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
									}
								}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();
					}
					/* If no balance -> error message */
					else if (mDatastore.getRewardsAvailableBalance() == 0) {
						new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
								.setTitle(R.string.dialog_sorry)
								.setMessage(R.string.dialog_no_balance_available)
								.setPositiveButton(R.string.dialog_btn_call_direct, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
											TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
										}
										startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
									}
								}).setNegativeButton(R.string.dialog_btn_dismiss, null).show();
					}
					/* All is good -> Redeem via Bill */
					else {
						redeemRewards(REDEEM_METHOD_BILL);
					}
				}
			});

			mLastTransactionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for one entry in descending order; the answer arrives at
					// onRedemptionHistoryResult.
					getLastTransactionHistory(REDEMPTION_HISTORY_MAX, REDEMPTION_HISTORY_SORT_ORDER_DESC);
				}
			});

			Log.d(TAG, "calling refreshMultiUserView 2");
			// Uses the multi-user flag cached from earlier loads, so that layout appears before
			// fresh data arrives.
			refreshMultiUserView();
			
			/* Setting rewards news verbiage from datastore */
			if (mDatastore.getRewardsNews().length() > 0) {
				mRewardsNewsField.setText(mDatastore.getRewardsNews());
				mRewardsNewsField.setVisibility(View.VISIBLE);
			}

			/* If it's already retrieved, fetching again. */
			getRewardsBalance();

			/* Greying out redeem buttons when already redeemed in this policy month */
			if (alreadyRedeemedInThisPolicyMonth()) {
				// Greys both buttons using the policy-month bounds stored by an earlier balance
				// load. Clearing the compound drawables removes their icons.
				mBillBtn.setTextColor(Color.BLACK);
				mBillBtn.setCompoundDrawables(null, null, null, null);
				mCheckBtn.setTextColor(Color.BLACK);
				mCheckBtn.setCompoundDrawables(null, null, null, null);
				// setBackground exists only from API 16; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					mBillBtn.setBackground(getResources().getDrawable(R.drawable.bill_grey));
					mCheckBtn.setBackground(getResources().getDrawable(R.drawable.check_grey));
				} else {
					mBillBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bill_grey));
					mCheckBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_grey));
				}
			}
			
			
			// Runs last so that its visibility choices win over those made above.
			updateUI();

		}
	}

	/**
	 * Builds the share text from the current available balance, then makes sure a Facebook session
	 * is open. An open session goes straight to the feed dialog. With no session, a new one is
	 * created, made active and opened for publishing. Otherwise the active session is reopened
	 * with login UI allowed. In the last two paths, mFacebookCallback shows the dialog once the
	 * state reports opened.
	 */
	public void shareToFacebook() {
		// The amount uses formatAsCurrency, so a balance of 32.5 appears as $32.50.
		postFbString = "Sample Insurer Co. just paid me " + formatAsCurrency(mDatastore.getRewardsAvailableBalance())
				+ " for being an excellent driver! Wanna see how you could earn cash and compete? Download the DirectDrive Android App today. \n"
				+ APP_PLAY_STORE_URL;

		Session sessionFb = Session.getActiveSession();

		if (sessionFb != null && sessionFb.isOpened()) {
			Log.d(TAG, "sessionFb: isClosed:" + sessionFb.isClosed() + ", isOpened:" + sessionFb.isOpened());
			publishFeedDialog();

		} else {
			Session session = Session.getActiveSession();

			if (session == null) {
				Log.d(TAG, "session is null");

				/* No active session yet: create one before opening it for publishing */
				session = new Session.Builder(getActivity()).build();
				Session.setActiveSession(session);
				session.openForPublish(new Session.OpenRequest(getActivity()).setPermissions(FB_PERMISSIONS).setCallback(mFacebookCallback));

			} else {
				Log.d(TAG, "session is not null but session.closed:" + session.isClosed());
				// Passes this fragment, so any login screen returns its result to this fragment's
				// onActivityResult, which forwards it to the active session.
				Session.openActiveSession(getActivity(), this, true, mFacebookCallback);
			}

		}
	}

	/**
	 * Called on session state changes; the feed dialog is shown only when the state is opened.
	 */
	private Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {

			Log.d(TAG, "mFacebookCallback.call()......: " + state.name() + ", session: " + session.isOpened());
			
            if (state.isOpened()) {
            	publishFeedDialog();

            }
		
		}
	};

	/**
	 * Builds the feed parameters and maps each outcome to a redemption request. A cancel or any
	 * other error sends only a redeem marker when Datastore says a share is required; otherwise it
	 * redeems anyway. The catch block applies the same rule when the dialog cannot be built or
	 * shown.
	 */
	private void publishFeedDialog() {

		Log.d(TAG, "Inside... publishFeedDialog");

		Bundle params = new Bundle();
		params.putString("name", "DirectDrive Rewards");
		params.putString("description", postFbString);
		params.putString("link", APP_PLAY_STORE_URL);
		params.putString("picture", "https://s3-eu-west-1.amazonaws.com/test-userdata/DGLogo.png");

		try {
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(), Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {

					Log.d(TAG, "OnComplete publishFeedDialog");
					// A posted share with a post id redeems. When no post id comes back, nothing is
					// redeemed and the cancel notice is shown.
					if (error == null) {
						Log.d(TAG, "OnComplete publishFeedDialog error == null");
						final String postId = values.getString("post_id");
						if (postId != null) {
							redeemNonPolicyAwards();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
							new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
									.setTitle(R.string.dialog_sorry).setMessage(R.string.share_fb_cancel).setPositiveButton(R.string.dialog_btn_dismiss, null)
									.show();

						}
					} else if (error instanceof FacebookOperationCanceledException) {
						Log.d(TAG, "OnComplete publishFeedDialog FacebookOperationCanceledException ");
						// When a share is required, a cancelled dialog sends only the marker
						// request and no redeem amount.
						if (mDatastore.getRewardsRedeemShareRequired()) {
							redeemRewardsMarker();
						} else {
							redeemNonPolicyAwards();
						}

					} else {
						Log.d(TAG, "OnComplete publishFeedDialog  generic " + error.getMessage());
						if (mDatastore.getRewardsRedeemShareRequired()) {
							redeemRewardsMarker();
						} else {
							redeemNonPolicyAwards();
						}

					}
				}

			}).build();

			feedDialog.show();

		} catch (Exception e) {
			Log.d(TAG, "Error from feed dialog: " + e.getMessage());
			/*
			 * Still handles the redemption when the feed dialog cannot be
			 * shown
			 */
			if (mDatastore.getRewardsRedeemShareRequired()) {
				redeemRewardsMarker();
			} else {
				redeemNonPolicyAwards();
			}
		}
	}
	
	/**
	 * Always builds a new session from the activity's base context, makes it active and opens it
	 * for publishing. The OpenRequest is tied to the fragment, so the login result returns to the
	 * fragment.
	 */
	private static Session openActiveSession(Fragment fragment, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {

		Log.d(TAG, "inside openActiveSession");
		Session.OpenRequest openRequest = new Session.OpenRequest(fragment).setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(fragment.getActivity().getBaseContext()).build();
		Log.d(TAG, "inside openActiveSession inside if");
		Session.setActiveSession(session);
		session.openForPublish(openRequest);
		return session;
	}

	/**
	 * Uses the Datastore number when it is non-empty; otherwise it keeps the current
	 * TELEPHONE_URI.
	 */
	public void callDirect() {
		if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
			TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
		}
		startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
	}
	
	
	
	/**
	 * For non-policy users it first hides the header, buttons, news and check container, then
	 * shows panels by matching the status string against the NonPolicyRewardsStatus names. An
	 * unmatched status only logs. For customers it shows the header and buttons. The status must
	 * be non-null.
	 */
	public void updateUI() {
		Log.d(TAG, "inside Update UI: " + mDatastore.getRewardsEligibilityStatus());
		final String status = mDatastore.getRewardsEligibilityStatus();
		
		if (checkIfNonPolicy()) {
			mReqRewardsCheck.setEnabled(false);
			mHeaderLayout.setVisibility(View.GONE);
			mButtonsLayout.setVisibility(View.GONE);
			mRewardsNewsField.setVisibility(View.GONE);
			mRequestRewardsCheckContainer.setVisibility(View.GONE);
			// The news field is made visible here even when the non-policy news is empty, keeping
			// whatever text it already had.
			if (status.equals(MainActivity.NonPolicyRewardsStatus.ACTIVE.name()) || status.equals(MainActivity.NonPolicyRewardsStatus.ACTIVE_VERIFIED.name())) {
				
				if (mDatastore.getNonPolicyRewardsNews().length() > 0) {
					mRewardsNewsField.setText(mDatastore.getNonPolicyRewardsNews());
				}
				
				mRewardsNewsField.setVisibility(View.VISIBLE);
				mStatusBottomContainer.setVisibility(View.GONE);
				mMoreVlauesContainer.setVisibility(View.VISIBLE);
				mLastTripRewardsscoreContainer.setVisibility(View.VISIBLE);
				mRequestRewardsCheckContainer.setVisibility(View.VISIBLE);
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.ACTIVE_WARNING_TRIP.name())) {
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.GONE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mRewardsStatus.setText(getResources().getString(R.string.rewards_warning_label));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_trip_warning));
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.ACTIVE_WARNING_QUOTE.name())) {
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.VISIBLE);
				mRewardsStatus.setText(getResources().getString(R.string.rewards_warning_label));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_quote_warning));
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.REDEEMED.name())) {
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mRewardsStatus.setText(getResources().getString(R.string.status_already_redeemed));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_redeemed));
				mReqRewardsCheck.setVisibility(View.VISIBLE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mReqRewardsCheck.setVisibility(View.GONE);
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.INACTIVE_QUOTE.name())) {
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.VISIBLE);
				mRewardsStatus.setText(getResources().getString(R.string.status_inactive));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_inactive_quote));
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.INACTIVE_TRIP.name())) {
				// The inactivity message is formatted with the warning-day value from Datastore.
				String message = String.format(getResources().getString(R.string.status_message_inactive_trip), mDatastore.getNonPolicyRewardInactviyWarnDay());
				Log.d(TAG, "INactive Trip isTripUploaded: " + mDatastore.getNonPolicyRewardsIsTripUploaded());
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.GONE);
				mRewardsStatus.setText(getResources().getString(R.string.status_inactive));
				mRewardsStatusMessage.setText(message);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);

				// The upload flag is cleared before the re-check, so each upload triggers one
				// status refresh. The waiting flag is set for RewardsHelper, and the overlay fades
				// in and out within the same call.
				if (mDatastore.getNonPolicyRewardsIsTripUploaded()) {
					AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
					mDatastore.setRewardsWaitingViaInactive(true);
					mDatastore.setNonPolicyRewardsIsTripUploaded(false);
					RewardsHelper.getEligibilityStatusWaitingScreen(false, true, getActivity(), mDatastore);
					AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
				}
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.WAITING_PENDING_VERIFICATION.name())) {
				Log.d(TAG, "Waiting Pending Verifivcation");
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.GONE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mRewardsStatus.setText(getResources().getString(R.string.waiting_label));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_inactive_warning_trip_uploaded));
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.WAITING_PENDING_VERIFICATION.name())) {
				Log.d(TAG, "Waiting Pending Verifivcation");
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.GONE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mRewardsStatus.setText(getResources().getString(R.string.waiting_label));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_inactive_warning_trip_uploaded));
			} else if (status.equals(MainActivity.NonPolicyRewardsStatus.WAITING_PENDING_VERIFICATION.name())) {
				Log.d(TAG, "Waiting Pending Verifivcation");
				mStatusBottomContainer.setVisibility(View.VISIBLE);
				mMoreVlauesContainer.setVisibility(View.GONE);
				mInactiveQuoteLayout.setVisibility(View.GONE);
				mLastTripRewardsscoreContainer.setVisibility(View.GONE);
				mRewardsStatus.setText(getResources().getString(R.string.waiting_label));
				mRewardsStatusMessage.setText(getResources().getString(R.string.status_message_inactive_warning_trip_uploaded));
			} else {
				Log.d(TAG, "inside Update UI :>>>>>>>>NO CASE");
			}
		} else {
			// Customer layout: the non-policy values and the check-request container stay hidden.
			mHeaderLayout.setVisibility(View.VISIBLE);
			mButtonsLayout.setVisibility(View.VISIBLE);
			mMoreVlauesContainer.setVisibility(View.GONE);

			/* Setting rewards news verbiage from datastore */
			if (mDatastore.getRewardsNews().length() > 0) {
				mRewardsNewsField.setText(mDatastore.getRewardsNews());
				mRewardsNewsField.setVisibility(View.VISIBLE);
			}
			mRequestRewardsCheckContainer.setVisibility(View.GONE);

		}
		
		
	}

	/**
	 * Acts only when the multi-user flag is true. It shows the user rewards block and bolds the
	 * policy title, and it never hides them again.
	 */
	public void refreshMultiUserView() {
		Log.d(TAG, "inside refreshMultiUserView mDatastore.getRewardsIsMultiUserPolicy():" + mDatastore.getRewardsIsMultiUserPolicy());
		if (mDatastore.getRewardsIsMultiUserPolicy()) {
			mUserRewardsLayout.setVisibility(View.VISIBLE);
			mPolicyRewardsTitleText.setText(getResources().getString(R.string.rew_policy_rewards));

			/* Making policy total amount title bold */
			mPolicyRewardsTitleText.setTypeface(mPolicyRewardsTitleText.getTypeface(), Typeface.BOLD);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here lets the @Subscribe handlers receive service results; onPause
		// unregisters, so results only reach this fragment while it is resumed.
		mBus.register(this);
		uiHelper.onResume();
		// After a quote or call trip, the eligibility status is refreshed on return.
		if(mIsCallDirectClicked) {
			RewardsHelper.getEligibilityStatusWaitingScreen(false, true, getActivity(), mDatastore);	
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mBus.unregister(this);
		uiHelper.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the helper can keep any pending Facebook dialog call across recreation.
		uiHelper.onSaveInstanceState(outState);
	}

	private void showLastTransaction(float orderAmount, long orderDate) {
		// Passes the amount and the transaction time as they came from the history entry.
		Intent intent = new Intent(getActivity(), RewardsLastTransactionActivity.class);
		intent.putExtra("com.welvolin.directdrive.activity.RewardsLastTransactionActivity.EXTRA.ORDER_AMOUNT", orderAmount);
		intent.putExtra("com.welvolin.directdrive.activity.RewardsLastTransactionActivity.EXTRA.TRANSACTION_DATE", orderDate);
		startActivity(intent);
	}

	private void showIneligibilityActivity() {
		Intent intent = new Intent(getActivity(), RewardsPolicyIneligibleActivity.class);
		// The number extra is added only when non-empty. Starting for a result lets
		// onActivityResult react when the popup closes.
		if (mDatastore.getRewardsCallDirectNumber().length() > 0) {
			intent.putExtra("com.welvolin.directdrive.activity.RewardsPolicyIneligibilityActivity.EXTRA.CALL_DIRECT_NUMBER", mDatastore.getRewardsCallDirectNumber());
		}
		startActivityForResult(intent, REWARD_POPUP_ACTIVITY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult..............Rewrads");
		super.onActivityResult(requestCode, resultCode, data);

		// A "closed" result from the ineligibility popup sends MainActivity to the log-trip
		// screen; any other result code or value does nothing. With RESULT_OK, data must be
		// non-null.
		if (requestCode == REWARD_POPUP_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result");
				if ("closed".equals(result)) {
					Log.d(TAG, "onActivityResult calling loadLogTripFragment");
					((MainActivity) getActivity()).loadLogTripFragment();
				}
			}
		} else {
			/**
			 * fb callback
			 */

			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
			// Handles native share dialog results; a returned post id redeems, exactly as a post
			// id does in publishFeedDialog. Any other request code requires an active session,
			// since it is used directly.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

					boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
					Log.d(TAG, String.format("On Error [didComplete: " + didComplete + "] Error: %s", error.toString()));
				}

				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

					Log.d(TAG, "on Complete onActivty Result");
					boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
					String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
					String postId = FacebookDialog.getNativeDialogPostId(data);
					Log.d(TAG, "Success!: --" + "[didComplete: " + didComplete + "], [completionGesture: " + completionGesture + "], [postId: " + postId + "]");
					if (postId != null) {
						redeemNonPolicyAwards();
					}
				}
			});
		}
	}

	/**
	 * Takes values from rewardsBalance object using data from updated API, stores respective values into datastore memory, and populates views with updated rewards balance data.
	 * 
	 * @param rewardsBalance
	 */
	private void populateFields(RewardsBalance rewardsBalance) {
		// Requires a non-empty contribution list; the first entry is treated as this driver's
		// figures.
		final RewardsBalance.IndividualContribution indiviualContributions = rewardsBalance.individualRewardContributions.get(0);

		// Non-policy users fill the meter by total balance against the per-driver maximum cap;
		// customers fill it by monthly contribution against the monthly cap.
		if (checkIfNonPolicy()) {
			Log.d(TAG, "Populate fields NON policy: " + rewardsBalance.totalAvailablePolicyBalance + " out of " + rewardsBalance.maxCapPerDriver);
			mMonthlyRewardsCap.setText("out of " + formatAsCurrency(rewardsBalance.maxCapPerDriver));

			// populate fields

			mMonthlyContribution.setText(formatAsCurrency(rewardsBalance.totalAvailablePolicyBalance));


			// For example, a balance of 20 against a cap of 80 gives 360 × 0.25 = 90, so the meter
			// is set to -90.
			final float rewardsScoreDegreeValue = MAX_DEGREES * (rewardsBalance.totalAvailablePolicyBalance / rewardsBalance.maxCapPerDriver);
			Log.d(TAG, "monthly contribution: "+indiviualContributions.monthlyContribution);
			// A zero monthly contribution shows $0.00, whatever lastTripAmount holds.
			if(indiviualContributions.monthlyContribution ==0){
				Log.d(TAG, "setting last trip amount as 0");
				mLastTripRewards.setText("$0.00");
				
			}
			else {
				mLastTripRewards.setText(formatAsCurrency(indiviualContributions.lastTripAmount));
			}
			// Meter values are negative degrees, and the same negated value is saved so the next
			// load animates from it.
			mMeter.setValue(-Math.round(rewardsScoreDegreeValue));

			// At or over the monthly cap, the last-trip label shows the amount stored by an
			// earlier response and the store is left unchanged. Below the cap, the new amount is
			// saved for that later use. For example, with a cap of 50 and a contribution of 50,
			// the label shows the stored earlier amount.
			if(indiviualContributions.monthlyContribution >= rewardsBalance.monthlyCapPerDriver){
				Log.d(TAG,"inside Populate fields monthlycontr equal month cap............");
				formatAsCurrency(mDatastore.getRewardsLastScoreValue());
				Log.d(TAG,"the value is "+ formatAsCurrency(mDatastore.getRewardsLastTripAmount()));
				mLastTripRewards.setText(formatAsCurrency(mDatastore.getRewardsLastTripAmount()));
			}else
			{
				Log.d(TAG,"inside Populate fields monthlycontr NOT EQUAL month cap..............");
				mDatastore.setRewardsLastTripAmount(indiviualContributions.lastTripAmount);
			}
			
			// This stored balance is what the redeem handlers check and what the redemption
			// request sends as its amount.
			mDatastore.setRewardsAvailableBalance(rewardsBalance.totalAvailablePolicyBalance);
			// Below $25 the request button is disabled and recoloured; at or above it is enabled.
			if (rewardsBalance.totalAvailablePolicyBalance < MINIMUM_AMOUNT_FOR_CHECK) {
				mReqRewardsCheck.setEnabled(false);
				mReqRewardsCheck.setBackgroundColor(getResources().getColor(R.color.disabled_button_text));
			} else {
				mReqRewardsCheck.setEnabled(true);
			}

			mDatastore.setRewardsLastScoreValue(-Math.round(rewardsScoreDegreeValue));


			/* Monthly score shows this driver's monthly contribution */
			mMonthlyScore.setText(formatAsCurrency(indiviualContributions.monthlyContribution));
			mDatastore.setRewardsMaxCap(rewardsBalance.maxCapPerDriver);

			mDatastore.setNonPolicyRewardsTotalAvailableBalance(rewardsBalance.totalAvailablePolicyBalance);
		} else {
			Log.d(TAG, "Populate fields.. Policy: " + rewardsBalance.totalAvailablePolicyBalance + " out of " + rewardsBalance.maxCapPerDriver);
			// Shows total available value of the policy
			mTotalPolicyRewards.setText(formatAsCurrency(rewardsBalance.totalAvailablePolicyBalance));
			// Shows a cap of elligibility
			mMonthlyRewardsCap.setText("out of " + formatAsCurrency(rewardsBalance.monthlyCapPerDriver));
			// Shows total available value for this user
			mTotalUserRewards.setText(formatAsCurrency(indiviualContributions.availableBalance));
			// Shows contribution value for this user for this cycle
			mMonthlyContribution.setText(formatAsCurrency(indiviualContributions.monthlyContribution));
			Log.d(TAG, "monthly contribution: "+indiviualContributions.monthlyContribution);
			if(indiviualContributions.monthlyContribution ==0){
				Log.d(TAG, "setting last trip amount as 0");
				mLastTripRewards.setText("$0.00");
				
			}
			else {
				mLastTripRewards.setText(formatAsCurrency(indiviualContributions.lastTripAmount));
			}

			if(indiviualContributions.monthlyContribution >= rewardsBalance.monthlyCapPerDriver){
				Log.d(TAG,"inside Populate fields monthlycontr equal month cap............");
				formatAsCurrency(mDatastore.getRewardsLastScoreValue());
				Log.d(TAG,"the value is "+ formatAsCurrency(mDatastore.getRewardsLastTripAmount()));
				mLastTripRewards.setText(formatAsCurrency(mDatastore.getRewardsLastTripAmount()));
			}else
			{
				Log.d(TAG,"inside Populate fields monthlycontr NOT EQUAL month cap..............");
				mDatastore.setRewardsLastTripAmount(indiviualContributions.lastTripAmount);
			}
			
			// The multi-user flag is only ever set true here, never cleared.
			if ("MULTI_USER".equals(rewardsBalance.policyType)) {
				mDatastore.setRewardsIsMultiUserPolicy(true);
			}

			Log.d(TAG, "calling refreshMultiUserView 1");
			refreshMultiUserView();

			// For example, a contribution of 15 against a monthly cap of 60 gives 90, stored as
			// -90.
			final float rewardsScoreDegreeValue = MAX_DEGREES * (indiviualContributions.monthlyContribution / rewardsBalance.monthlyCapPerDriver);
			mMeter.setValue(-Math.round(rewardsScoreDegreeValue));

			final RewardsBalance.CurrentRewardMonth currentRewardMonth = rewardsBalance.currentRewardMonth;
			mDatastore.setRewardsLastScoreValue(-Math.round(rewardsScoreDegreeValue));
			mDatastore.setRewardsAvailableBalance(indiviualContributions.availableBalance);
			// The policy-month bounds, as epoch milliseconds, are what
			// alreadyRedeemedInThisPolicyMonth compares against.
			mDatastore.setPolicyMonthStart(getEpochForDate(currentRewardMonth.startDate));
			mDatastore.setPolicyMonthEnd(getEpochForDate(currentRewardMonth.endDate));

		}
	}

	/**
	 * Invalidates all rewards dollar amount fields
	 */
	private void invalidateDataFields() {
		Log.d(TAG, "invalidate fields");
		mTotalPolicyRewards.invalidate();
		mMonthlyRewardsCap.invalidate();
		mTotalUserRewards.invalidate();
		mMonthlyContribution.invalidate();
		mLastTripRewards.invalidate(); 
	}

	/**
	 * Formats a float to US Dollars, denoted by two decimal points and a dollar sign $XX.XX
	 * 
	 * @param amount
	 * @return
	 */
	private String formatAsCurrency(float amount) {
		// String.format uses the default locale, so the separator can differ by locale. For
		// example, 3.456 becomes $3.46 and 7.5 becomes $7.50.
		return DOLLOR_SIGN + String.format(TWO_DECIMAL_FORMAT, amount);
	}

	/**
	 * Formats a Date to epoch (ms)
	 * 
	 * @param dateList
	 * @return date in epoch
	 */
	private long getEpochForDate(List<String> dateList) {

		StringBuilder stringbuilder = new StringBuilder();
		// Expects year, month and day strings in that order. The join happens outside the try, so
		// a list with fewer than three entries throws to the caller.
		stringbuilder.append(dateList.get(0)).append("/").append(dateList.get(1)).append("/").append(dateList.get(2));

		// Stays 0 when parsing fails, because every exception is caught. A successful parse is
		// midnight of that day in the default time zone.
		Long epochValue = Long.valueOf(0);
		try {
			epochValue = new SimpleDateFormat("yyyy/MM/dd").parse(stringbuilder.toString()).getTime();

		} catch (ParseException parseexception) {
			Log.e(TAG, "ParseException: " + parseexception.getMessage());
		} catch (Exception exception) {
			Log.e(TAG, "Exception: " + exception.getMessage());
		}
		return epochValue.longValue();
	}

	/**
	 * Prompts user for confirmation for redeem action. This method sends redeem check request to service layer.
	 * 
	 * @param aRedemptionType
	 *            Integer representing redemption type as specified by DirectDrive API
	 */
	private void redeemRewards(final int aRedemptionType) {

		// The listener built below runs only when the user confirms. It shows the overlay and
		// starts ApiService with the redeem request; onRedeemRewardsResult hides the overlay.
		final int redemptionType = aRedemptionType;

		final DialogInterface.OnClickListener redeemRewardsAction = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

				Intent intent = new Intent(getActivity(), ApiService.class);
				intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_REDEEM);
				// The amount is the stored balance as a plain string, so 32.5 is sent as "32.5",
				// not in currency form.
				intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEEM_AMOUNT", "" + mDatastore.getRewardsAvailableBalance());
				intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_METHOD_ID", redemptionType);
				// include driver type for rewards service call
				String driverType = "";

				// Matched case-insensitively; any other driver type sends an empty string.
				if ("principal".equalsIgnoreCase(mDatastore.getDriverTypeID())) {
					driverType = "PRINCIPAL";
				}
				intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.DRIVER_TYPE", driverType);

				getActivity().startService(intent);

			}
		};

		String alertMessage = "";

		// Any other type leaves the message empty.
		if (redemptionType == REDEEM_METHOD_CASH) {
			alertMessage = getResources().getString(R.string.dialog_confirm_redeem_via_check);
		} else if (redemptionType == REDEEM_METHOD_BILL) {
			alertMessage = getResources().getString(R.string.dialog_confirm_apply_to_bill);
		}

		new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
				.setTitle(R.string.rewards)
				.setMessage(alertMessage)
				.setPositiveButton(R.string.yes, redeemRewardsAction).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * No confirmation here. It sends the whole stored balance by the cash method with no driver
	 * type; the overlay is hidden by onRedeemRewardsResult.
	 */
	private void redeemNonPolicyAwards() {

		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_REDEEM);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEEM_AMOUNT", "" + mDatastore.getRewardsAvailableBalance());
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_METHOD_ID", REDEEM_METHOD_CASH);
		getActivity().startService(intent);

	}

	/**
	 * Sends only the marker request, with no amount and no loading overlay.
	 */
	private void redeemRewardsMarker() {

		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_REDEEM_MARKER);
		getActivity().startService(intent);

	}

	/**
	 * Enables or disables the check and bill buttons together.
	 */
	private void setRedeemButtonsState(boolean newState) {
		mCheckBtn.setEnabled(newState);
		mBillBtn.setEnabled(newState);
	}

	/**
	 * Starts service to fetch rewards balance and returns visual feedback
	 */
	private void getRewardsBalance() {
		Log.d(TAG, "Inside Rewards Balance");
		// The overlay stays up until onRewardsBalanceResult fades it out. Each call starts its own
		// service request.
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_BALANCE);
		getActivity().startService(intent);
	}

	/**
	 * Starts service to fetch transaction history and returns visual feedback
	 * 
	 * @param aMax
	 *            Max items requested/returned
	 * @param aSortOrder
	 *            Order of list items
	 */
	private void getLastTransactionHistory(int aMax, String aSortOrder) {
		// The overlay stays up until onRedemptionHistoryResult fades it out.
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REDEMPTION_HISTORY);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_HISTORY_MAX", aMax);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REDEMPTION_SORT_ORDER", aSortOrder);
		getActivity().startService(intent);
	}

	/**
	 * If the user has redeemed within the current policy month (and that month has not ended yet)
	 * they cannot redeem again this month.
	 */
	private boolean alreadyRedeemedInThisPolicyMonth() {

		boolean result = false;

		// A stored time of 0 means no redemption, so the result stays false. Otherwise all three
		// comparisons are strict. For example, with a start of 1000, an end of 2000 and a
		// redemption at 1500, the result is true while the time now is 1800 and false at 2100.
		if (mDatastore.getLastRedemptionTime() > 0) {

			Date policyMonthStartDate = new Date(mDatastore.getPolicyMonthStart());
			Date policyMonthEndDate = new Date(mDatastore.getPolicyMonthEnd());
			Date lastRedemptionDate = new Date(mDatastore.getLastRedemptionTime());
			Date currentDate = new Date(System.currentTimeMillis());

			if (lastRedemptionDate.after(policyMonthStartDate)) {
				if (lastRedemptionDate.before(policyMonthEndDate)) {
					if (currentDate.before(policyMonthEndDate)) {

						result = true;
					}
				}
			}
		}

		return result;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (session == null && session.isOpened()) {

		}

	}

	/**
	 * Fades the overlay first, so the spinner clears even when the response holds only an
	 * exception.
	 */
	@Subscribe
	/**
	 * Listens to ApiService for response from rewards balance request. The method extracts values from JSON response and calls populateFields() / invalidateDataFields()
	 * if response valid. Degree value and Monthly Contribution value is then calculated and displayed on screen.
	 */
	public void onRewardsBalanceResult(RewardsBalanceResponse result) {

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (result.data != null) {
			Log.d(TAG, "RewardsBalance: " + result.data.toString());

			setRedeemButtonsState(true);

			// The response's JSON text is parsed again into the model.
			mRewardsBalance = mGson.fromJson(result.data.toString(), RewardsBalance.class);

			if (mRewardsBalance != null) {

				populateFields(mRewardsBalance);
				invalidateDataFields();
				// Reads the balance that populateFields has just stored.
				if (mDatastore.getRewardsAvailableBalance() < MINIMUM_AMOUNT_FOR_CHECK) {
					mCheckBtn.setTextColor(Color.BLACK);
					mCheckBtn.setCompoundDrawables(null, null, null, null);
					if (Build.VERSION.SDK_INT >= 16) {
						mCheckBtn.setBackground(getResources().getDrawable(R.drawable.check_grey));

					} else {
						mCheckBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_grey));
					}
				}
				// Must follow populateFields, because the animation reads the meter value that
				// populateFields set.
				loadCircularScoreMeter();

				// After the fields are filled, an ineligible status opens the popup, whose result
				// onActivityResult handles.
				if (mDatastore.getRewardsEligibilityStatus().equals("NOT_ELIGIBLE_PENDING_CANCEL")) {

					showIneligibilityActivity();
				}

			}
		}// if data != null
		else if (result.exception != null) {
			Log.d(TAG, "Exception in RewardsBalance: " + result.exception.toString());
		}
	}

	@Subscribe
	/**
	 * Listens to ApiService for response from fetching redemption history sub request. The method extracts values from JSON response and calls showLastTransaction() if response
	 * valid. This method displays a Pop-up fragment of last transaction history.
	 */
	public void onRedemptionHistoryResult(RewardsRedemptionHistoryResponse response) {

		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (response.data != null) {
			Log.d(TAG, "RewardsRedemptionHistoryResponse: " + response.data.toString());
			try {
				// The "result" key holds a JSON array. Because the request asked for at most one
				// entry in descending order, the first element is the latest redemption.
				List<RewardsRedemptionList> redemptionList = mGson.fromJson(response.data.getString("result"), new TypeToken<List<RewardsRedemptionList>>() {
				}.getType());

				// An empty list shows a no-transaction dialog instead of opening the detail
				// screen.
				if (redemptionList.size() > 0) {
					showLastTransaction(redemptionList.get(0).orderTotal, redemptionList.get(0).insertdtime);
				} else {
					new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.rewards)
							.setMessage(R.string.dialog_rewards_no_transaction)
							.setPositiveButton(R.string.dialog_btn_ok, null).show();
				}

			} catch (JSONException e) {

			}

		} else if (response.exception != null) {
			Log.d(TAG, "Exception in RewardsBalance: " + response.exception.toString());
		}
	}

	@Subscribe
	/**
	 * Listens to ApiService for response from attempted redeem rewards including both bill and pay by check. If redeem is successful UI is updated, individual eligibility status
	 * is changed from active to redeemed, and user rewards data is refreshed.
	 */
	public void onRedeemRewardsResult(RewardsRedeemResponse result) {

		// Non-policy users go to the congratulations screen, have their balance refreshed and
		// their status set to REDEEMED, and the nav menu is updated. Customers get the redemption
		// time recorded, which makes alreadyRedeemedInThisPolicyMonth true until the month ends,
		// and then a balance refresh.
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());

		if (result.data != null) {
			Log.d(TAG, "RewardsRedeemResponse: " + result.data.toString());
			if (checkIfNonPolicy()) {
				Log.d(TAG, "RewardsRedeemResponse Non Policy RewardsResponse");

				updateUIRedeemSuccess();

				getRewardsBalance();
				mDatastore.setRewardsEligibilityStatus(MainActivity.NonPolicyRewardsStatus.REDEEMED.name());
				((MainActivity) getActivity()).updateNavMenu();
			} else {
				mDatastore.setLastRedemptionTime(System.currentTimeMillis());
				getRewardsBalance();
			}

		}// if data != null
		else if (result.exception != null) {
			Log.d(TAG, "Exception in RewardsBalance: " + result.exception.toString());
		}
	}

	/**
	 * Hands navigation to MainActivity; the cast requires that host.
	 */
	public void updateUIRedeemSuccess() {
		Log.d(TAG, "inside updateUIRedeemSuccess");
		((MainActivity) getActivity()).loadRewardsRedeemedCongratsFragment();

	}

	/**
	 * Starts three animations from the previous meter value to the new one. The bubble container
	 * rotates around a pivot relative to its parent. The value container is counter-rotated by the
	 * new value at once around its centre, so the two cancel when the parent's rotation ends.
	 * MeterAnimation sweeps the meter value itself.
	 */
	private void loadCircularScoreMeter() {

		final int duration = 2000;
		// The start offset is the system's long animation time, shared by the bubble and the meter
		// animations.
		final int offset = getResources().getInteger(android.R.integer.config_longAnimTime);

		float fromDegrees = mLastScoreValue;
		float toDegrees = mMeter.getValue();

		Resources res = getActivity().getResources();
		mDensity = res.getDisplayMetrics().density;

		// Exact density comparisons; any other density keeps the pivot values set before.
		if (mDensity == (float) 0.75) {
			mPivotX = (float) 0.331;
			mPivotY = (float) 0.142;

		} else if (mDensity == (float) 1 || mDensity == (float) 1.5) {
			mPivotX = (float) 0.325;
			mPivotY = (float) 0.135;

		} else if (mDensity == (float) 2) {
			mPivotX = (float) 0.275;
			mPivotY = (float) 0.129;

		}

		// Also overwrites the pivots for known densities, so its values are the ones the rotation
		// below uses.
		adjustLayoutMargins();

		Log.d(TAG, "pivotX: " + mPivotX + " pivotY: " + mPivotY);
		// The X pivot is negated and measured relative to the parent, so the bubble swings around
		// a point outside itself.
		RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_PARENT, -mPivotX, Animation.RELATIVE_TO_PARENT, mPivotY);
		rotateAnim.setDuration(duration);
		rotateAnim.setStartOffset(offset);
		rotateAnim.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
		rotateAnim.setFillAfter(true);

		mLastTripRewardsscoreContainer.startAnimation(rotateAnim);

		RotateAnimation scoreValueRotateAnim = new RotateAnimation(0, -mMeter.getValue(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A one-millisecond duration with fill-after makes this counter-rotation effectively
		// immediate.
		scoreValueRotateAnim.setDuration(1);
		scoreValueRotateAnim.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
		scoreValueRotateAnim.setFillAfter(true);

		mLastTripRewardsscoreValueContainer.startAnimation(scoreValueRotateAnim);

		// The target is the rounded meter value and the start is the previous stored value.
		MeterAnimation meterAnim = new MeterAnimation(mLastScoreValue, Math.round(mMeter.getValue()), duration);
		meterAnim.setStartOffset(offset);

		// Hands the meter its measured size before the animation starts drawing.
		mMeter.setMeasuredValues(mMeter.getMeasuredHeight(), mMeter.getMeasuredWidth());
		mMeter.startAnimation(meterAnim);
	}

	/**
	 * Transforms no view; each frame writes a value into the meter. The value is linear in the
	 * interpolated time, with the accelerate-decelerate interpolator shaping that time. For
	 * example, going from -30 to -90, an interpolated time of 0.5 sets -60.
	 */
	private class MeterAnimation extends Animation {

		private final float mStartValue;
		private final float mToValue;

		public MeterAnimation(float fromValue, float toValue, int duration) {

			mStartValue = fromValue;
			mToValue = toValue;
			setInterpolator(RewardsFragment.this.getActivity(), android.R.anim.accelerate_decelerate_interpolator);
			setDuration(duration);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			mMeter.setValue((mToValue - mStartValue) * interpolatedTime + mStartValue);
		}
	}

	/**
	 * Meter values in (-151, -36] or (-324, -220] enlarge the meter layout to the meter height
	 * plus 28% of the screen height and place it below the news field. For example, a screen
	 * height of 1000 adds 280. The news field gets id 10 so the BELOW rule can refer to it. The
	 * pivots are then set per density.
	 */
	private void adjustLayoutMargins() {

		Log.d(TAG, "adjustLayoutMargins()   dimensions of screen are  height is  " + FriendshipHelper.getHeightScreen(getActivity()) + " width is "
				+ FriendshipHelper.getWidthScreen(getActivity()));

		float meterVal = mMeter.getValue();
		int spaceAdded = (int) (.28 * FriendshipHelper.getHeightScreen(getActivity()));
		Log.d(TAG, "space added is " + spaceAdded + " meterVal is " + meterVal);
		
		mLastTripRewardsscoreContainer.bringToFront();

		if (meterVal > -151 && meterVal <= -36) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mMeter.getHeight() + spaceAdded);

			mRewardsNewsField.setId(10);
			params.addRule(RelativeLayout.BELOW, mRewardsNewsField.getId());
			mMeterLayout.setLayoutParams(params);

		} else if (meterVal > -324 && meterVal <= -220) {

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mMeter.getHeight() + spaceAdded);
			mRewardsNewsField.setId(10);
			params.addRule(RelativeLayout.BELOW, mRewardsNewsField.getId());
			mMeterLayout.setLayoutParams(params);

		}

		if (mDensity == (float) 0.75) {
			mPivotX = (float) 0.325;
			mPivotY = (float) 0.132;

		} else if (mDensity == (float) 1 || mDensity == (float) 1.5) {
			mPivotX = (float) 0.318;
			mPivotY = (float) 0.126;

		} else if (mDensity == (float) 2) {
			mPivotX = (float) 0.268;
			mPivotY = (float) 0.12;

		}

	}

	/**
	 * Static, so it can be queried without an instance; it always returns true.
	 */
	public static boolean allowBackPressedToHome() {
		return true;
	}
}
