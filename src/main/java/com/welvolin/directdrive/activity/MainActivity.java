/*
 * Hosts the app's single fragment container behind a navigation drawer, and turns
 * rewards-eligibility results into the matching rewards screen, dialog or popup closing.
 * populateNavigation builds the drawer entries from Datastore flags such as account state, program
 * id, leaderboard and friendship flags, region and customer status, and may give each entry a
 * click guard. navigateTo runs the guard and removes the old fragment, and onDrawerClosed then
 * adds the fragment of the checked entry. Service responses arrive through the injected
 * ServiceBus: onRewardsEligibilityResult stores them and hands them to
 * nonPolicyRewardsEligibiltyResponse, or to rewardsEligibiltyResponse either at once or through a
 * delayed Runnable; that handler fills shared flags that decide whether the validation window
 * closes and an alert shows. Local broadcasts and onBackPressed also swap fragments through
 * loadFragment, which records mLastLoadedFragment for the back-button rules.
 */
package com.welvolin.directdrive.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.fragment.AboutFragment;
import com.welvolin.directdrive.fragment.AccountFragment;
import com.welvolin.directdrive.fragment.AchievementsFragment;
import com.welvolin.directdrive.fragment.CombinedFriendsContactsFragment;
import com.welvolin.directdrive.fragment.ConnectContactsFragment;
import com.welvolin.directdrive.fragment.ConnectFriendsFragment;
import com.welvolin.directdrive.fragment.FriendsFragment;
import com.welvolin.directdrive.fragment.IdCardDetailsFragment;
import com.welvolin.directdrive.fragment.IdCardPolicyActivationFragment;
import com.welvolin.directdrive.fragment.LeaderboardBuddiesFragment;
import com.welvolin.directdrive.fragment.LeaderboardFavFragmentDetails;
import com.welvolin.directdrive.fragment.LeaderboardFragment;
import com.welvolin.directdrive.fragment.LeaderboardFriendsFragment;
import com.welvolin.directdrive.fragment.LeaderboardHeadtoHeadFragment;
import com.welvolin.directdrive.fragment.LeaderboardHeadtoHeadFragmentDetails;
import com.welvolin.directdrive.fragment.LeaderboardHomeFragment;
import com.welvolin.directdrive.fragment.LogTripFragment;
import com.welvolin.directdrive.fragment.PhoneContactsFragment;
import com.welvolin.directdrive.fragment.QuotePayFragment;
import com.welvolin.directdrive.fragment.RewardsActivationFragment;
import com.welvolin.directdrive.fragment.RewardsFragment;
import com.welvolin.directdrive.fragment.RewardsIdentificationFragment;
import com.welvolin.directdrive.fragment.RewardsRedeemedCongratsFragment;
import com.welvolin.directdrive.fragment.RewardsRedeemedFragment;
import com.welvolin.directdrive.fragment.RewardsWaitingFragment;
import com.welvolin.directdrive.fragment.TripEndFragment;
import com.welvolin.directdrive.fragment.TripHistoryFragment;
import com.welvolin.directdrive.fragment.TripResultsFragment;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFDatabaseHelper;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.FacebookHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.welvolin.directdrive.util.Log;
import com.welvolin.directdrive.util.RewardsHelper;
import com.welvolin.directdrive.widget.NavigationAdapter;
import com.welvolin.directdrive.widget.NavigationItem;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.DFException;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.GetFriendshipActivationResponse;
import com.fenneria.android.sdk.response.RewardsEligibilityResponse;
import com.fenneria.android.sdk.response.TripCountResponse;
import com.facebook.AppEventsLogger;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.zenvono.navigationdrawer.compat.SherlockActionBarDrawerToggle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The activity is its own DrawerLayout listener, and forwards each drawer callback to
 * mDrawerToggle so the action bar indicator follows the drawer.
 */
public class MainActivity extends RoboSherlockFragmentActivity implements DrawerLayout.DrawerListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	public static final String QUOTE_URL = "http://www.insurer.example/mobilegetquote.aspx";
	/**
	 * Opened by the pay entry in the navigation, which is added only inside the region and when
	 * the stored customer flag is true.
	 */
	public static final String PAYMENT_URL = "https://consumers.insurer.example/Payments/MobileViews/Pages/PolicySearch.aspx";

	/**
	 * The names of these constants are compared against the stored eligibility status string with
	 * name(), in checkPolicyNonPolicy, for users on the policy path.
	 */
	public enum PolicyRewardsStatus {

		MULTI_USER_POLICY, ELIGIBLE_ACTIVE, NOT_ELIGIBLE_PENDING_CANCEL, NOT_ELIGIBLE_CANCELLED
	}
	/**
	 * The server's eligibility_status string is matched against these names. ACTIVE,
	 * ACTIVE_WARNING_TRIP, ACTIVE_WARNING_QUOTE, ACTIVE_VERIFIED, INACTIVE_QUOTE and INACTIVE_TRIP
	 * all lead to RewardsFragment. The three WAITING_ values lead to the waiting screen. DISABLED
	 * leads to a blocking dialog instead of a screen.
	 */
	public enum NonPolicyRewardsStatus {

		ACTIVE,ACTIVE_WARNING_TRIP ,ACTIVE_WARNING_QUOTE , ACTIVE_VERIFIED  , INITIATED,WAITING_PENDING_VERIFICATION,WAITING_VERIFIED,WAITING_VERIFICATION_FAILED , INACTIVE_QUOTE,INACTIVE_TRIP , REDEEMED, DISABLED

		
	}
	@Inject
	private ServiceBus mBus;
	
	@InjectView(R.id.drawer_root)
	private DrawerLayout	mDrawerLayout;

	@InjectView(R.id.navigation_listview)
	private ListView		mNavigationList;

	@InjectView(R.id.fragment_container)
	private FrameLayout		mFragmentContainer;

	/**
	 * Faded in while a rewards-eligibility request is in flight, and faded out again when
	 * onRewardsEligibilityResult arrives.
	 */
	@InjectView(R.id.loading_overlay)
	private View		mLoadingOverlay;
	
	@Inject
	private Datastore			mDatastore;
	
	/**
	 * Overwritten by each loadFragment call, so it only ever holds the most recent transaction.
	 */
	FragmentTransaction mFragmentTransaction;

	private NavigationAdapter				mNavigationAdapter;
	private SherlockActionBarDrawerToggle	mDrawerToggle;
	/**
	 * Label of the checked navigation entry. It is saved when the drawer opens, because the bar is
	 * blanked then, and it is recomputed when the drawer closes.
	 */
	private String							title = "";
	/**
	 * Action bar title as it was before a navigation click. onNoClick restores it when the user
	 * declines a create-account dialog, because the click handler has already changed the title.
	 */
	private String							noClickedTitle = "";
	
	/**
	 * Latest eligibility response. mRunnable reads this field when it runs, so a delayed run
	 * always processes the newest response, not the one current when it was posted.
	 */
	private RewardsEligibilityResponse responseRewardsEligibilty;

	/**
	 * Fully qualified class name of the last fragment shown through loadFragment, navigateTo or
	 * setLastLoadedFragment. onBackPressed matches it by substring.
	 */
	private String							mLastLoadedFragment = "";
	/**
	 * 48 h × 3600 s × 1000 ms = 172800000 ms. This is the length of the policy-validation window
	 * that CheckFor48HrsValidationPeriod measures from the rewards activation start time.
	 */
	private final long mMillisin48Hrs = 172800000;
	/**
	 * Fixed list position checked by the upgrade receiver. The entry at this position depends on
	 * which optional items populateNavigation added. With no rewards entry, a challenge entry and
	 * a shown leaderboard, the order is log trip 0, history 1, challenge 2, leaderboard 3.
	 */
	private final int LEADERBOARD_INDEX = 3; 
	/**
	 * Request code passed to finishActivity when the eligibility status changes, to close the
	 * rewards popup activity.
	 */
	private final int REWARD_POPUP_ACTIVITY = 101;
	/**
	 * Message for the alert that rewardsEligibiltyResponse shows at its end. It is reset to empty
	 * at the start of every call.
	 */
	private String					mAlertMessage = "";
	/**
	 * Set by the status branches and by CheckFor48HrsValidationPeriod. It decides whether the
	 * alert with a call button is shown at the end of rewardsEligibiltyResponse.
	 */
	private boolean							mShowDialog = false;
	/**
	 * When true at the end of rewardsEligibiltyResponse, the RewardsValidationActivity instance,
	 * if any, is finished.
	 */
	private boolean							mCloseValidationWindow = false;
	private boolean							mIsRewardsEligibilityStatusCall = false;
	private String		partnerPhone = "tel:1-800-555-0100";
	/**
	 * Default dial target. fetchPartnerPhone replaces it with the stored partner number, and so
	 * does the callDirect listener when a rewards call number is stored. The new value stays for
	 * later dials.
	 */
	private Uri TELEPHONE_URI = Uri.parse(partnerPhone);
	private Handler mHandler;
	/**
	 * Replays rewardsEligibiltyResponse after a delay. This lets the validation animation run for
	 * at least mDelayMillis before the result is handled.
	 */
	private Runnable mRunnable;
	/**
	 * Minimum time, in milliseconds, that the validation animation is shown before a policy
	 * eligibility result is processed.
	 */
	private long mDelayMillis = 2000;
	
	
	private String quoteUrl = "https://m.insurer.example/NewBusiness/Quote/GetAQuote";
	/**
	 * Default quote target. fetchQuoteUrl replaces it with the stored quote URL, if one exists,
	 * before each quote click.
	 */
	private Uri QUOTE_URI = Uri.parse(quoteUrl);
	
	private String directChallengeUrl = "http://www.insurer.example/drive-challenge";
	private Uri DIRECT_CHALLENGE_URI = Uri.parse(directChallengeUrl);	
    private String callUsAt = "1-800-555-0100";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Log.d(TAG, "MainActivity::onCreate()");
		showLogs();
		
		// Registered before the service requests started at the end of onCreate, so that their
		// responses can reach the @Subscribe methods.
		mBus.register(this);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(android.R.color.transparent);

		// The toggle ties the home button and its drawer icon to mDrawerLayout. The activity
		// registers itself as the drawer listener and forwards the events to the toggle.
		mDrawerToggle = new SherlockActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(this);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		// Entries reflect the Datastore values at this moment. updateNavMenu rebuilds the adapter
		// when these values change, for example after a friendship or eligibility result.
		mNavigationAdapter = new NavigationAdapter(this, populateNavigation());
		// The footer is added before setAdapter, as ListView requires on older platform releases.
		// It is passed as not selectable, and its list position equals the adapter count.
		mNavigationList.addFooterView(getLayoutInflater().inflate(R.layout.navigation_footer, null), null, false);
		mNavigationList.setAdapter(mNavigationAdapter);
		mNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past getCount belong to the footer, so taps on the footer are
				// ignored.
				if(position < mNavigationAdapter.getCount())
				{
					Log.d(TAG, "onCreate click nav item :" + title);
					getSupportFragmentManager().findFragmentById(R.id.fragment_container);
					// Captured before the title is replaced, so a declined account dialog can put
					// the previous title back.
					noClickedTitle = actionBar.getTitle().toString();
					NavigationItem item = mNavigationAdapter.getItem(position);
					getSupportActionBar().setTitle(item.getLabelId());
					title = actionBar.getTitle().toString();
					// The title has already changed at this point. If the entry's guard rejects
					// the click, navigateTo re-checks the entry of the fragment still shown, and
					// onNoClick may restore the title.
					navigateTo(mNavigationAdapter.getItem(position));
				}

			}
		});

		if ( getIntent() != null )
		{
			Log.d(TAG, "Intent: " + getIntent().toString());
			// The launching intent is handled like later ones, so push data carried in the extras
			// is processed on a cold start too.
			onNewIntent(getIntent());
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
		int initNavIndex = 0;
		// After a recreation the container may already hold a fragment, and its entry is looked
		// up. On a fresh start the first entry, log trip, is created and added.
		if ( currentFragment != null )
		{
			initNavIndex = mNavigationAdapter.getIndexOf(currentFragment);
		} else
		{
			currentFragment = Fragment.instantiate(this, mNavigationAdapter.getItem(initNavIndex).getClassName());
			fragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment).commit();
			mNavigationList.setItemChecked(0, true);
			
		}

		// getIndexOf returns a negative value when the shown fragment's class matches no entry,
		// such as a rewards sub-screen. In that case the first entry is checked and titled.
		if ( initNavIndex >= 0 )
		{
			mNavigationList.setItemChecked(initNavIndex, true);
			actionBar.setTitle(mNavigationAdapter.getItem(initNavIndex).getLabelId());
		} else
		{
			mNavigationList.setItemChecked(0, true);
			actionBar.setTitle(mNavigationAdapter.getItem(0).getLabelId());
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		// One receiver is registered for both actions, and onReceive tells them apart by action. A
		// single unregisterReceiver in onDestroy removes both registrations.
		lbm.registerReceiver(mUpgradeReceiver, new IntentFilter("com.fenneria.android.sdk.ApiService.action.ACCT_UPGRADED"));
		lbm.registerReceiver(mUpgradeReceiver, new IntentFilter("com.welvolin.directdrive.fragment.AccountFragment.action.CUST_STATUS_CHANGED")); 

		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "run Called");
				rewardsEligibiltyResponse(responseRewardsEligibilty);
				
			}
		};
		
		// The request is sent only when no friendship status is stored yet. The answer arrives in
		// onFriendshipGetActivationResult.
		getFriendshipActivationStatus(mDatastore.getDeviceID());
		
		getDeviceDetails();
	}
	
	/**
	 * Keeps the built-in quote URL when the Datastore has none. Because it is called on each quote
	 * click, a URL stored later still takes effect.
	 */
	public void fetchQuoteUrl()
	{
		if(mDatastore.getQuoteUrl() != null)
		{
			quoteUrl = mDatastore.getQuoteUrl();
			QUOTE_URI = Uri.parse(quoteUrl);
		}

	}

	/**
	 * Logs the package versionCode and the trip database version. If the package lookup fails,
	 * only the exception is logged.
	 */
	public void showLogs()
	{
		int buildNo = 0;
		int dbVersion = 0;
		PackageInfo pinfo;
		try
		{
			pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			buildNo = pinfo.versionCode;
			dbVersion = DFDatabaseHelper.dbVersion();
			Log.d(TAG, "#Build: " + buildNo + ", #DatabaseVersion: " + dbVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(TAG, "Exception " + e.toString());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
		
		ApsalarHelper.getInstance(getApplicationContext()).saveDeviceIDToParse();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "MainActivity:onNewIntent()");
		if ( intent == null )
			Log.d(TAG, "****MainActivity : Intent is NULL ****");
		try {
			if(intent.getExtras() != null && intent.getExtras().getString("com.parse.Data") != null)
			{
				JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				Iterator<String> itr = json.keys();
				boolean isMsgSaved = false;
				while(itr.hasNext())
				{
					String key = itr.next();
					Log.d(TAG, "..." + key + " => " + json.getString(key));
					if(key.equals("Message"))
					{
						Log.d(TAG, "showing Message");
						ApsalarHelper.getInstance(getApplicationContext()).saveToParse(json.getString(key), key);
						isMsgSaved = true;
					}
					else if(key.equals("alert"))
					{
						Log.d(TAG, "showing alert Apsalar........................");
						ApsalarHelper.getInstance(getApplicationContext()).saveToParse(json.getString(key), key);
						new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_DirectDrive_Dialog))
						.setTitle(R.string.app_name)
						.setMessage(json.getString(key))
						.setPositiveButton(R.string.dialog_btn_ok, null)
						.show();
					}

					else
						if(!isMsgSaved)
						{
							Log.d(TAG, "showing !isMsgSaved");
							ApsalarHelper.getInstance(getApplicationContext()).saveToParse(json.getString(key), key);
						}
				}
			}
		} catch (JSONException e) {
			Log.d("fenneRiaApp", "JSONException: " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "On Resume MainActivity***");
		
	    final String app_id = getResources().getString(R.string.fb_app_id);
	    super.onResume();
	
	    // Log an app event
	    AppEventsLogger.activateApp(this, app_id);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpgradeReceiver);
		mBus.unregister(this);
		if(mHandler != null && mRunnable != null)
			mHandler.removeCallbacks(mRunnable);
		Log.d("fenneRiaApp", "onDestroy()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("fenneRiaApp", "MainActivity().onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		FacebookHelper.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Remember the current title and clear it while the drawer is open
		
		title = getSupportActionBar().getTitle().toString();
		Log.d(TAG, "onDrawerOpened Title: " + title);
		mDrawerToggle.onDrawerOpened(drawerView);
		setActionBarTitle("");
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Set the title on the action bar when drawer closed
		mDrawerToggle.onDrawerClosed(drawerView);

		int index = mNavigationList.getCheckedItemPosition();
		Log.d(TAG, "MainActivity::onDrawerClosed: " + index);
		// Nothing checked gives -1. The first entry is used instead, so getItem never receives a
		// negative index.
		if(index == -1)
		{
		    index = 0;
			title = getResources().getString(R.string.log_trip);
		}
		NavigationItem item = mNavigationAdapter.getItem(index);
		title = getResources().getString(item.getLabelId());

		FragmentManager fragMgr = getSupportFragmentManager();
		Fragment currentFragment = fragMgr.findFragmentById(R.id.fragment_container);
		if(!title.isEmpty())
			setActionBarTitle(title);
		if (currentFragment == null)
		{
			// An existing fragment with the entry's class name as its tag is reused. Otherwise a
			// new one is instantiated from that name.
			Fragment fragment = fragMgr.findFragmentByTag(item.getClassName());
			if (fragment == null)
				fragment = Fragment.instantiate(this, item.getClassName());
			
			FragmentTransaction trans = fragMgr.beginTransaction();
			trans.setCustomAnimations(R.anim.menu_fragment_enter, 0);
			trans.add(R.id.fragment_container, fragment);
			trans.commit();
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		mDrawerToggle.onDrawerStateChanged(newState);
	}

	/**
	 * When disabled, the start drawer is locked closed so it cannot be swiped open. Enabling it
	 * unlocks it again.
	 */
	public void setDrawerEnabled(boolean enabled)
	{
		mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
	}

	public void setTitleText(String title)
	{
		getSupportActionBar().setTitle(title);
	}
	
	/**
	 * Replaces both the dial URI and the display number with the stored partner phone. If none is
	 * stored, the defaults stay.
	 */
	public void fetchPartnerPhone()
	{
		if(mDatastore.getPartnerPhone() != null)
		{
			partnerPhone =  "tel:" + mDatastore.getPartnerPhone();
			TELEPHONE_URI = Uri.parse(partnerPhone);
		    callUsAt = mDatastore.getPartnerPhone();
		}
	}
	
	/**
	 * Loads the rewards screen chosen from the stored status directly, without going through the
	 * navigation list or any guard.
	 */
	public void hitRewards()
	{
		Fragment fragmentName = checkPolicyNonPolicy();
		loadFragment(fragmentName);
	}

	// Populates the main navigation list items.
	private List<NavigationItem> populateNavigation()
	{
		Log.d(TAG, "populateNavigation");
		
		final ActionBar actionBar = getSupportActionBar(); 
		
		List<NavigationItem> navigationItems = new ArrayList<NavigationItem>();

		// Used as the OK button of the create-account dialogs. It checks and opens the Account
		// entry, which has no guard, so the navigation always proceeds.
		final DialogInterface.OnClickListener goToAccount = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				int idx = mNavigationAdapter.getIndexOf(AccountFragment.class.getName());
				mNavigationList.setItemChecked(idx, true);
				navigateTo(mNavigationAdapter.getItem(idx));
				getSupportActionBar().setTitle(mNavigationAdapter.getItem(idx).getLabelId());
				title = actionBar.getTitle().toString();
				
			}
		};
		final DialogInterface.OnClickListener onNoClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				getSupportActionBar().setTitle(noClickedTitle);
				title = actionBar.getTitle().toString();
				
			}
		};
		final DialogInterface.OnClickListener quoteWithDirect = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
			}
		};
		navigationItems.add(new NavigationItem(R.string.log_trip, LogTripFragment.class.getName()));
		navigationItems.add(new NavigationItem(R.string.trip_history, TripHistoryFragment.class.getName(),
			new NavigationItem.OnClickListener() {

				@Override
				public boolean onClick() {
					boolean result = false;
					// Entries that need a full account show this dialog and return false until the
					// account exists. The same pattern repeats for rewards, leaderboard,
					// friendship and achievements.
					if (!mDatastore.hasFullAccount())
					{
						new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
						.setTitle(R.string.dialog_create_account_title)
						.setMessage(R.string.dialog_history_account_message)
						.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
						.setNegativeButton(R.string.dialog_btn_no, onNoClick)
						.show();
					}
					else result = true;
					return result;
				}
			}));

		Log.d(TAG, "mDatastore.getProgramId() is "+mDatastore.getProgramId());
		
		// Only the class name of the returned fragment is used, and the instance is discarded. The
		// rewards entry therefore points at the screen for the status stored when the list was
		// built, which is why updateNavMenu rebuilds the list after status changes.
		Fragment fragmentName =  checkPolicyNonPolicy();
		if (mDatastore.getIsRewardsActive() && mDatastore.getProgramId()!=20) {	
		navigationItems.add(new NavigationItem(R.string.rewards, fragmentName.getClass().getName(),
			new NavigationItem.OnClickListener() {

				@Override
				public boolean onClick() {
					boolean result = false;
					if (!mDatastore.hasFullAccount())
					{
						new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
						.setTitle(R.string.dialog_create_account_title)
						.setMessage(R.string.dialog_rewards_account_message)
						.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
						.setNegativeButton(R.string.dialog_btn_no, onNoClick)
						.show();
					}
					else 
					{
						// Without accepted terms, the activation screen is loaded directly.
						// Otherwise a fresh eligibility request is made behind the loading
						// overlay.
						if(mDatastore.getTncAccepted() == false){
							
							loadRewardsActivationFragment();
							
						}
						else
						{
							Log.d(TAG, "on Click REwards Fading in............");
							AnimationHelper.fadeIn(mLoadingOverlay, MainActivity.this);
							boolean isAPICalled = RewardsHelper.getNonPolicyRewardsEligibilityStatus(MainActivity.this, mDatastore);
							
							// If the helper reports that no request was sent, no result will
							// arrive to hide the overlay, so it is hidden here.
							if(!isAPICalled)
								AnimationHelper.fadeOut(mLoadingOverlay, MainActivity.this);
						}
						result = true;						}
					return result;
				}
			}));
		}
		
		Log.d(TAG, "mDatastore.getShowLeaderboard() is "+mDatastore.getShowLeaderboard());
		if(mDatastore.getProgramId() != 20){
			// This entry carries LogTripFragment's simple name, so it never equals the fully
			// qualified name that the real log trip entry carries. Its click opens the challenge
			// page and returns false, so the shown fragment stays.
			navigationItems.add(new NavigationItem(R.string.menu_item_directdriver_challenge, LogTripFragment.class.getSimpleName(),
				new NavigationItem.OnClickListener() {
					@Override
					public boolean onClick()
					{
		    			Log.d(TAG, "On Click DirectDriveChallenge");
		    			startActivity(new Intent(Intent.ACTION_VIEW, DIRECT_CHALLENGE_URI));
		    			return false;
					}
				})
				);
			
		}
		// A null leaderboard flag counts as false. Program id 20 never gets this entry.
		if (mDatastore.getShowLeaderboard() != null && mDatastore.getShowLeaderboard()&& mDatastore.getProgramId()!=20)
			navigationItems.add(new NavigationItem(R.string.leaderboard, LeaderboardHomeFragment.class.getName(),
				new NavigationItem.OnClickListener() {

					@Override
					public boolean onClick() {
						boolean result = false;
						if (!mDatastore.hasFullAccount())
						{
							new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.dialog_create_account_title)
							.setMessage(R.string.dialog_leaderboard_account_message)
							.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
							.setNegativeButton(R.string.dialog_btn_no, onNoClick)
							.show();
						}
						else result = true;
						return result;
					}
				}));
		
		Log.d(TAG, "**FriendshipActivationStatus : "+mDatastore.getFriendshipActivationStatus());
		String fragName = null;
		// A stored true status points the friendship entry at the combined friends and contacts
		// screen. A false or unknown status points it at the connect screen.
		if(mDatastore.getFriendshipActivationStatus() != null && mDatastore.getFriendshipActivationStatus())
		{
			fragName = CombinedFriendsContactsFragment.class.getName();
		}
		else if(mDatastore.getFriendshipActivationStatus() != null && !(mDatastore.getFriendshipActivationStatus()))
		{
			fragName = ConnectFriendsFragment.class.getName();
		}
		else
		{
			fragName = ConnectFriendsFragment.class.getName();
		}
		{
				navigationItems.add(new NavigationItem(R.string.FriendShip, fragName,
						new NavigationItem.OnClickListener() {
		
							@Override
							public boolean onClick() {
								boolean result = false;
								if (!mDatastore.hasFullAccount())
								{
									new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
									.setTitle(R.string.dialog_create_account_title)
									.setMessage(R.string.dialog_friendship_account_message)
									.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
									.setNegativeButton(R.string.dialog_btn_no, onNoClick)
									.show();
								}
								else result = true;
								return result;
							}
						}));
				
		}
		
		navigationItems.add(new NavigationItem(R.string.about, AboutFragment.class.getName()));
		
		// Inside the region, customers get a pay link and others get the quote page. Outside the
		// region, the entry shows a dialog that offers to dial. All three branches use
		// QuotePayFragment as the class name, which updateNavMenu relies on when it finds the
		// entry.
		if(checkIfInDGRegion())
		{
			Boolean isCustomer =mDatastore.isCustomer();
			// A null customer flag is treated as not a customer.
			if(isCustomer!=null && isCustomer)
			{
				navigationItems.add(new NavigationItem(R.string.pay_with_direct, QuotePayFragment.class.getName(), 
						new NavigationItem.OnClickListener() {
										    					
		    			@Override
		    			public boolean onClick()
		    			{
		    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PAYMENT_URL)));
		    	    		return false;
		    			}
		    		}));
			}
			else
			{
				navigationItems.add(new NavigationItem(R.string.quote_with_direct, QuotePayFragment.class.getName(), 
						new NavigationItem.OnClickListener() {
										    					
	    			@Override
	    			public boolean onClick()
	    			{
	    				// The quote URL is refreshed from the Datastore before opening, so a URL
	    				// stored after the list was built is used.
	    				fetchQuoteUrl();
	    				Log.d(TAG, "On Click Quote");
	    				startActivity(new Intent(Intent.ACTION_VIEW, QUOTE_URI));
	    	    		FriendshipHelper.captureFacebookEvents(MainActivity.this, FriendshipHelper.FacebookEvents.Quote);
	    				return false;
	    			}
	    		}));
			}
		}
		else
		{
			navigationItems.add(new NavigationItem(R.string.quote, QuotePayFragment.class.getName(), 
					new NavigationItem.OnClickListener() {
									    					
    					@Override
    					public boolean onClick()
    					{
							new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
	    					.setTitle(R.string.dialog_quote_title)
	    					.setMessage(R.string.dialog_quote_message)
	    					.setPositiveButton(R.string.call_dg, quoteWithDirect)
	    					.setNegativeButton(R.string.dismiss_inv, null)
	    					.show();
    						return false;
    				 }
    		}));
				
		}
		
		
		navigationItems.add(new NavigationItem(R.string.achievements, AchievementsFragment.class.getName(),
				new NavigationItem.OnClickListener() {

					@Override
					public boolean onClick() {
						boolean result = false;
						if (!mDatastore.hasFullAccount())
						{
							new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
							.setTitle(R.string.dialog_create_account_title)
							.setMessage(R.string.dialog_achievement_account_message)
							.setPositiveButton(R.string.dialog_btn_ok, goToAccount)
							.setNegativeButton(R.string.dialog_btn_no, onNoClick)
							.show();
						}
						else result = true;
						return result;
					}
				}));
		// No guard, so this entry is always reachable. goToAccount depends on this.
		navigationItems.add(new NavigationItem(R.string.account, AccountFragment.class.getName()));
		return navigationItems;
	}

	/**
	 * True only when the stored partner name equals a fixed name, ignoring case, and the program
	 * id is neither 0 nor 20. A null partner name gives false before any comparison.
	 */
	public boolean checkIfInDGRegion() {
		Log.d(TAG,"Program ID:" +mDatastore.getProgramId());
		Log.d(TAG,"PartnerName:" +mDatastore.getPartnerName());
		return mDatastore.getPartnerName()!=null && mDatastore.getProgramId() != 0 &&  mDatastore.getPartnerName().equalsIgnoreCase("Direct General") && mDatastore.getProgramId() != 20;
	}
	
	// Navigates to selected item
	private void navigateTo(NavigationItem item)
	{
		String className = item.getClassName();
		Log.d(TAG, "className: " + className);
		
		if(ApsalarHelper.getInstance(getApplicationContext()) != null)
			ApsalarHelper.getInstance(getApplicationContext()).addApsalarEvent(className);
		
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if ( item.onClick() )
		{
			mDrawerLayout.closeDrawer(Gravity.START);
			// With an empty container nothing is removed, and onDrawerClosed fills it.
			if ( currentFragment != null && !currentFragment.getClass().getName().equals(className) )
			{
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.setCustomAnimations(0, R.anim.menu_fragment_exit);
				trans.remove(currentFragment);
				trans.commit();

				mLastLoadedFragment = className;

			}
		} else
		{
			mNavigationList.setItemChecked(mNavigationAdapter.getIndexOf(currentFragment), true);
		}
		
		
		// Runs after every click, whether or not the guard allowed the navigation.
		ApsalarHelper.getInstance(getApplicationContext()).checkIfSubscriptionTimeIsOver();
	}
	
	// Sets the ActionBar title.
	public void setActionBarTitle(String titleName)
	{
		Log.d(TAG, "setActionBarTitle: "+titleName);
		getSupportActionBar().setTitle(titleName);
	}
	
	/**
	 * The request is skipped once a status is stored, so it is sent at most until a response has
	 * been saved.
	 */
	public void getFriendshipActivationStatus(int deviceId) {
		if(mDatastore.getFriendshipActivationStatus() == null)
		{
			Log.d(TAG, "getFriendshipActivationStatus for device: "+deviceId);
			Intent intent = new Intent(this, ApiService.class);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_GET_ACTIVATION_STATUS);
			intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.DEVICE_ID", deviceId);
			startService(intent);
		}
	}
	
	private void getDeviceDetails() {
		Intent i = new Intent(this, ApiService.class);
		i.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_GET_DEVICE);
		startService(i);
	}
	
	@Subscribe
	public void onTripCounted(TripCountResponse result)
	{
		Log.d(TAG, "MainActivity(): onTripCounted()");
		ApsalarHelper.getInstance(getApplicationContext()).onTripCounted(result);
	}
	
	@Subscribe
	public void onFriendshipGetActivationResult(GetFriendshipActivationResponse response) {
		Log.d(TAG, "onFriendshipActivationResult(): "+response.data);
		if ( response != null ) {
			//Save the Activation Status into DataStore and update Nav Menu.
			mDatastore.setFriendshipActivationStatus(response.data);
			updateNavMenu();
		}	    	
	}

	
	/**
	 * Picks the rewards screen for the stored status string, which must not be null. Non-policy
	 * users: "" or INITIATED gives activation, for example, WAITING_VERIFIED gives waiting, and
	 * any unlisted value such as DISABLED also gives activation. Policy users: MULTI_USER_POLICY
	 * gives identification once terms are accepted and activation before that. ELIGIBLE_ACTIVE or
	 * NOT_ELIGIBLE_PENDING_CANCEL gives RewardsFragment, and anything else, such as PENDING, gives
	 * activation.
	 */
	public Fragment checkPolicyNonPolicy()
	{
        Fragment currentFragment;
    	String status = mDatastore.getRewardsEligibilityStatus();
    	Log.d(TAG, "checkPolicyNonPolicy status is " + mDatastore.getRewardsEligibilityStatus());
    	if (RewardsHelper.checkIfNonPolicy(mDatastore))
    	{
			Log.d(TAG, "checkPolicyNonPolicy non policy");
    		if (status.equals(NonPolicyRewardsStatus.ACTIVE.name()) || status.equals(NonPolicyRewardsStatus.INACTIVE_QUOTE.name()) || status.equals(NonPolicyRewardsStatus.INACTIVE_TRIP.name()) || status.equals(NonPolicyRewardsStatus.ACTIVE_VERIFIED.name()) || status.equals(NonPolicyRewardsStatus.ACTIVE_WARNING_QUOTE.name()) || status.equals(NonPolicyRewardsStatus.ACTIVE_WARNING_TRIP.name()))
    		{
        	currentFragment = new RewardsFragment();
			}
    		else if(status.equals(NonPolicyRewardsStatus.INITIATED.name()) || status.isEmpty())
    		{
    			currentFragment = new RewardsActivationFragment();
    		 
    		}
    		else if(status.equals(NonPolicyRewardsStatus.WAITING_PENDING_VERIFICATION.name()) || status.equals(NonPolicyRewardsStatus.WAITING_VERIFICATION_FAILED.name()) || status.equals(NonPolicyRewardsStatus.WAITING_VERIFIED.name()))
    		{
    			currentFragment = new RewardsWaitingFragment();
    		}
    		else if(status.equals(NonPolicyRewardsStatus.REDEEMED.name()))
    		{
    			currentFragment = new RewardsRedeemedFragment();
    		}
			else {
				Log.d(TAG, "checkPolicyNonPolicy non policy else part opening RewardsActivationFragment");
				currentFragment = new RewardsActivationFragment();
			}
    		
    	}//for policy
    	else
    	{
    		Log.d(TAG, "checkPolicyNonPolicy  policy status "+status);
    		if(status.equals(PolicyRewardsStatus.MULTI_USER_POLICY.name()))
    		{
    			if(mDatastore.getTncAccepted() == false){
    				currentFragment = new RewardsActivationFragment();
    				
    			}
    			else{
        			currentFragment = new RewardsIdentificationFragment();

    			}
    		}
    		else if((status.equals(PolicyRewardsStatus.NOT_ELIGIBLE_PENDING_CANCEL.name())) || status.equals(PolicyRewardsStatus.ELIGIBLE_ACTIVE.name()))
    		{
    			currentFragment = new RewardsFragment();
    		}
			else {
				Log.d(TAG, "checkPolicyNonPolicy policy else case  RewardsActivationFragment  ");
				currentFragment = new RewardsActivationFragment();
			}
    	}
		return currentFragment;
	}
	
	/**
	 * Rebuilds the adapter from the current Datastore values and re-checks and re-titles the entry
	 * of the fragment shown. If the container is empty, the first entry's fragment is added. A
	 * negative index, meaning the fragment has no entry, leaves the check and title unchanged.
	 */
	public void updateNavMenu()
	{
		Log.d(TAG, "updating nav Menu");
		mNavigationAdapter = new NavigationAdapter(this, populateNavigation());
		
		View footerView = getLayoutInflater().inflate(R.layout.navigation_footer, null);
		
		// ListView keeps footers across setAdapter calls, so the footer is added only when none
		// exists yet. This avoids a second footer on each rebuild.
		if(mNavigationList.getFooterViewsCount() == 0)
			mNavigationList.addFooterView(footerView, null, false);
		else{
			Log.d(TAG, "#footerView is already added: " +mNavigationList.getFooterViewsCount());
		}
		mNavigationList.setAdapter(mNavigationAdapter);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
		int initNavIndex = 0;
		if ( currentFragment != null )
		{
			initNavIndex = mNavigationAdapter.getIndexOf(currentFragment);
		} else
		{
			currentFragment = Fragment.instantiate(this, mNavigationAdapter.getItem(initNavIndex).getClassName());
			fragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment).commit();
			mNavigationList.setItemChecked(0, true);
			
		}
		
		if ( initNavIndex >= 0 )
		{
			mNavigationList.setItemChecked(initNavIndex, true);
			actionBar.setTitle(mNavigationAdapter.getItem(initNavIndex).getLabelId());
		}
	    /*To update Payment Related nav items.*/ 
		{
			// populateNavigation adds a QuotePayFragment entry in each of its three branches. Inside
			// the region its label switches between payment and quote by the customer flag.
			NavigationItem temp = mNavigationAdapter.getItem(mNavigationAdapter.getIndexOf(QuotePayFragment.class.getName()));
			if(checkIfInDGRegion())
				temp.setLabelId( mDatastore.isCustomer() !=null && mDatastore.isCustomer()? R.string.make_payment: R.string.quote_with_direct);
		}
	}
	
	
	 /**
	  * The response JSON is passed to the identification screen as the "data" string argument.
	  */
	 private void loadIdentificationFragment(JSONObject resultData)
	    {
	    	Bundle bundle = new Bundle();
			bundle.putString("data", resultData.toString());
	    	Fragment rewardsIdentificationFragment = new RewardsIdentificationFragment();
	    	rewardsIdentificationFragment.setArguments(bundle);
	    	loadFragment(rewardsIdentificationFragment);
	    }
	    
	    public void loadRewardsFragment()
	    {
	    	Log.d(TAG, "loadRewardsFragment()");
	    	Fragment rewardsFragment = new RewardsFragment();
	    	loadFragment(rewardsFragment);
	    }
	    
	    public void loadRewardsActivationFragment()
	    {
	    	Log.d(TAG, "loadRewardsActivationFragment()");
	    	Fragment rewardsActivationFragment = new RewardsActivationFragment();
	    	loadFragment(rewardsActivationFragment);
	    	
	    }
	    
	    public void loadIdCardsActivationFragment()
	    {
	    	Log.d(TAG, "loadRewardsActivationFragment()");
	    	Fragment idCardPloicyActivation = new IdCardPolicyActivationFragment();
	    	loadFragment(idCardPloicyActivation);
	    	
	    }
	    /**
	     * Besides loading, this puts the log trip title back and checks its entry. Dialogs and the
	     * back handler use it to return home.
	     */
	    public void loadLogTripFragment()
	    {
	    	Log.d(TAG, "loadLogTripFragment()");
			LogTripFragment logtripfragment= new LogTripFragment();
	    	loadFragment(logtripfragment);
			setTitleText(getResources().getString(R.string.log_trip));
			mNavigationList.setItemChecked(mNavigationAdapter.getIndexOf(logtripfragment), true);

	    	
	    	
	    }
	   
	    public void loadIdentificationFragment()
	    {
	    	Log.d("fenneRiaApp", "loadIdentificationFragment()");
	    	Fragment rewardsIdentificationFragment = new RewardsIdentificationFragment();
	    	loadFragment(rewardsIdentificationFragment);
	    }
	    
	    public void loadAnimation()
	    {
	    	Log.d("fenneRiaApp", "loadIdentificationFragment()");
	    	AnimationHelper.fadeIn(mLoadingOverlay, this);
	    }
	    
	    public void loadAccountFragment()
	    {
	    	Log.d("fenneRiaApp", "loadIdentificationFragment()");
	    	Fragment accountFragment = new AccountFragment();
	    	loadFragment(accountFragment);
	    }
	    
	    
	    public void loadRewardsWaitingFragment()
	    {
	    	Log.d("fenneRiaApp", "loadIdentificationFragment()");
	    	Fragment rewardsWaitingFragment = new RewardsWaitingFragment();
	    	loadFragment(rewardsWaitingFragment);
	    }
	    
	    public void loadRewardsRedeemedCongratsFragment()
	    {
	    	Fragment rewardsFragment = new RewardsRedeemedCongratsFragment();
	    	loadFragment(rewardsFragment);
	    }
	    
	    public void loadRewardsRedeemedFragment()
	    {
	    	Fragment rewardsFragment = new RewardsRedeemedFragment();
	    	loadFragment(rewardsFragment);
	    }
	    public void loadIdCardDetailsFragment()
	    {
	    	Fragment idCardDetailsFragment = new IdCardDetailsFragment();
	    	loadFragment(idCardDetailsFragment);
	    }
	    
	    
	    /**
	     * Replaces the container's fragment with the exit animation and records its class name for
	     * onBackPressed. executePendingTransactions applies the change at once, so a
	     * findFragmentById that follows sees the new fragment. An IllegalStateException, such as a
	     * commit after state saving, or a NullPointerException is only logged, and the fragment is
	     * not shown. None of the transactions in this class use addToBackStack.
	     */
	    private synchronized void loadFragment(Fragment fragment) {
			try {
				Log.d(TAG, "loadFragment()  "+fragment.getClass().getSimpleName());
				mFragmentTransaction  = getSupportFragmentManager().beginTransaction();
				mFragmentTransaction.setCustomAnimations(0, R.anim.menu_fragment_exit);
				mFragmentTransaction.replace(R.id.fragment_container, fragment);
				mLastLoadedFragment = fragment.getClass().getName();
				mFragmentTransaction.commit();
				getSupportFragmentManager().executePendingTransactions();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Exception "+e.getMessage());
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception "+e.getMessage());
			}
		}
	    
	    
	    /**
	     * If more than 48 hours have passed since the stored activation start, the validation
	     * request is cancelled and the not-found alert is queued. For example, a start 49 hours
	     * ago queues the alert, and one 47 hours ago changes nothing.
	     */
	    private void CheckFor48HrsValidationPeriod()
	    {
	    	if(System.currentTimeMillis() > (mDatastore.getRewardsActivationStartTime() + mMillisin48Hrs))
    		{
    			mDatastore.setRewardsPolicyValidationRequested(false);
    			mCloseValidationWindow = true;
    			mAlertMessage = getResources().getString(R.string.dialog_policy_not_found);
    			mShowDialog = true;
    			
    		}
	    }
	    
	  /**
	   * Handles non-policy eligibility. It stores the status and, if present, the warning days
	   * value. A missing or malformed status returns before anything is stored. DISABLED shows a
	   * non-cancellable dialog that leads back to log trip. Every other status loads its screen,
	   * if it has one, and rebuilds the drawer. A response without data does nothing.
	   */
	  public void nonPolicyRewardsEligibiltyResponse(RewardsEligibilityResponse result){
		  String status = null;
		  Log.d(TAG, "Calling nonPolicyRewardsEligibiltyResponse..............>>>>");
		  
		  if(result.data != null)
			{
				try
				{	
					status = result.data.getString("eligibility_status");
					// The days value is stored only when the response contains it.
					if(result.data.has("days")){
						mDatastore.setNonPolicyRewardInactviyWarnDay(result.data.getString("days"));
					}
						
					Log.d(TAG, "status is :" + status + ":mDatastore.getRewardsEligibilityStatus() "+mDatastore.getRewardsEligibilityStatus());
				}
				catch (JSONException e)
				{
					Log.e(TAG, "JSONException: " + e.getMessage());
					return;
				}
				mDatastore.setRewardsEligibilityStatus(status);
				
				// The analytics event is sent only for responses that are not plain status checks,
				// and not for INITIATED.
				if (!result.isStatusResponse && !NonPolicyRewardsStatus.INITIATED.name().equals(status))
					FriendshipHelper.captureFacebookEvents(this, FriendshipHelper.FacebookEvents.Non_Policy_Rewards);
				
				if (NonPolicyRewardsStatus.DISABLED.name().equals(status))
				{
					DialogInterface.OnClickListener redirectToLogTrip = new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadLogTripFragment();
							
						}
					};
					
					new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
			    	.setCancelable(false)
			    	.setTitle(R.string.dialog_quote_title)
			    	.setMessage(R.string.dialog_npr_eligibility_disabled)
			    	.setNeutralButton(R.string.dialog_btn_ok, redirectToLogTrip)
			    	.show();							
					
				}
				else
				{
					if (NonPolicyRewardsStatus.ACTIVE.name().equals(status) || NonPolicyRewardsStatus.INACTIVE_QUOTE.name().equals(status) || NonPolicyRewardsStatus.INACTIVE_TRIP.name().equals(status) || NonPolicyRewardsStatus.ACTIVE_VERIFIED.name().equals(status) || NonPolicyRewardsStatus.ACTIVE_WARNING_QUOTE.name().equals(status) || NonPolicyRewardsStatus.ACTIVE_WARNING_TRIP.name().equals(status))
					{
					Log.d(TAG, "nonPolicyRewardsEligibiltyResponse  ACTIVE OR REDEEMED");
						loadRewardsFragment();
					}
					else if(NonPolicyRewardsStatus.WAITING_PENDING_VERIFICATION.name().equals(status) || NonPolicyRewardsStatus.WAITING_VERIFICATION_FAILED.name().equals(status) ||  NonPolicyRewardsStatus.WAITING_VERIFIED.name().equals(status))
					{
						Log.d(TAG, "nonPolicyRewardsEligibiltyResponse WAITING_PENDING_VERIFICATION : "+mDatastore.getRewardsWaitingViaInactive());
						// A one-time flag: when set, RewardsFragment is shown instead of the
						// waiting screen and the flag is cleared, so the next waiting response
						// shows the waiting screen.
						if(mDatastore.getRewardsWaitingViaInactive())
						{
							loadRewardsFragment();
							mDatastore.setRewardsWaitingViaInactive(false);
						}
						else
						{
							loadRewardsWaitingFragment();
						}
					}
					else if(NonPolicyRewardsStatus.INITIATED.name().equals(status))
					{
						Log.d(TAG, "nonPolicyRewardsEligibiltyResponse initaited");
						Log.d(TAG, "nonPolicyRewardsEligibiltyResponse loadRewardsWaitingFragment");
						// For INITIATED, a plain status check opens activation, and any other
						// response opens the waiting screen.
						if(result.isStatusResponse)
						{
							loadRewardsActivationFragment();
						}
						else
						{
							loadRewardsWaitingFragment();
						}
					}
					else if(NonPolicyRewardsStatus.REDEEMED.name().equals(status))
					{
						loadRewardsRedeemedFragment();
					}

					updateNavMenu();
				}

			}
			else if(result.exception != null)
			{
			}

		  
	  }
	    
	    /**
	     * Handles policy eligibility. It resets the shared flags, compares the new status with the
	     * stored one, stores it, and lets the branch for the status set the flags, store fields or
	     * load a screen. Error responses are matched by their "error" text. Finally the validation
	     * window may close, an alert with a call button may show, and the drawer is rebuilt. A
	     * status that cannot be parsed returns at once, without any of this.
	     */
	    public void rewardsEligibiltyResponse(RewardsEligibilityResponse result)
	    {
	    	String status = "";
	    	Log.d(TAG, "On Rewards Eligibilty");
	    	boolean isDirtyStatus =false;
	    	mCloseValidationWindow = false;
	    	mAlertMessage = "";
	    	mShowDialog = false;
	    	if(mIsRewardsEligibilityStatusCall){
	    		Log.d(TAG, "On Rewards Eligibilty mIsRewardsEligibilityStatusCall is true");
	    		mIsRewardsEligibilityStatusCall = false;
	    	}
	    	DialogInterface.OnClickListener callDirect = new DialogInterface.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(DialogInterface dialog, int which)
	    		{

	    			// Dials the stored rewards call number when it is non-empty and keeps that URI
	    			// in the field. Otherwise it dials the current TELEPHONE_URI.
	    			if(mDatastore.getRewardsCallDirectNumber().length() > 0)
	    				TELEPHONE_URI = Uri.parse("tel:" + mDatastore.getRewardsCallDirectNumber());
	    			startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));
	    		}
	    	};
	    	if(result.data != null)
	    	{
	    		try
	    		{	
	    			status = result.data.getString("eligibility_status");
	    			Log.d(TAG, "status is :"+status +":mDatastore.getRewardsEligibilityStatus() "+mDatastore.getRewardsEligibilityStatus());
	    		}
	    		catch (JSONException e)
	    		{
	    			Log.e(TAG, "JSONException: " + e.getMessage());
	    			return;
	    		}
	    		
	    		// The comparison must run before setRewardsEligibilityStatus below. A changed
	    		// status marks the result as new and closes the rewards popup activity.
	    		if(!mDatastore.getRewardsEligibilityStatus().equals(status)){
	    			Log.d(TAG, "status is dirty, closing popup activity.");
	    			isDirtyStatus = true;
	    			finishActivity(REWARD_POPUP_ACTIVITY);
	    		}
	    		else if("MULTI_USER_POLICY".equals(status) && "MULTI_USER_POLICY".equals(mDatastore.getRewardsEligibilityStatus())){
					
					loadIdentificationFragment(result.data);
					
				}
	    		else if("PENDING".equals(status) || "IN_PROGRESS".equals(status)){
	    			Log.d(TAG, "CAlling the hide animaton :checking "+status );
	    			if("PENDING".equals(status) || "IN_PROGRESS".equals(status) )
	    			{
		    			Log.d(TAG, "CAlling the hide animaton :checking "+mDatastore.getRewardsIsAnimationHidden() );

	    				if(mDatastore.getRewardsIsAnimationHidden() && RewardsValidationActivity.getInstance() != null)
		    			{
		    		    	
		    				RewardsValidationActivity.getInstance().hideAnimation();

		    			}
	    			}
	    			Log.d(TAG, "Returned SAME status");
	    		}
	    		
	    		// Stored after the comparison. Later branches then read the new status, and so
	    		// does checkPolicyNonPolicy when the drawer is rebuilt at the end.
	    		mDatastore.setRewardsEligibilityStatus(status);
	    		
	    		if ("ELIGIBLE_ACTIVE".equals(status))
	    		{
	    			// The success dialog appears only when the status just changed to
	    			// ELIGIBLE_ACTIVE, not on repeated checks that return the same status.
	    			if ( isDirtyStatus )
	    			{
	    			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_DirectDrive_Dialog))
	    			.setTitle(R.string.dialog_success)
	    			.setMessage(getResources().getString(R.string.dialog_rewards_member_success))
	    			.setPositiveButton(R.string.dialog_btn_great, null)
	    			.show();
	    			}
	    			
	    			mShowDialog = false;
	    			mCloseValidationWindow = true;
	    			
	    			//Check if t&c or other information has not been accepted.
					if(mDatastore.getTncAccepted() == false){
						
						displayRewardsIDCardPopup();
					}
					else
					{
						loadRewardsFragment();
					}
	    			// The policy analytics event is sent once, and a Datastore flag stops repeats.
	    			if(!mDatastore.getFacebookEventsCaptureRewards()){
	    				FriendshipHelper.captureFacebookEvents(this, FriendshipHelper.FacebookEvents.Policy);
	    				mDatastore.setFacebookEventsCaptureRewards(true);
	    			}
					
	    		}
	    		else if("PENDING".equals(status)) //PENDING
	    		{
	    			Log.d(TAG, "Eligibility Status: PENDING");
	    			if(mDatastore.getRewardsIsAnimationHidden() && RewardsValidationActivity.getInstance() != null)
		    		{
		    	    	
		    			RewardsValidationActivity.getInstance().hideAnimation();

		    		}
	    			mShowDialog = false;
	    			// PENDING and IN_PROGRESS keep the validation window open, unless the 48-hour
	    			// period has passed.
	    			CheckFor48HrsValidationPeriod();
	    		}
	    		else if("IN_PROGRESS".equals(status)) //IN_PROGRESS
	    		{
	    			Log.d(TAG, "Eligibility Status: IN_PROGRESS");

	    			
	    			if(mDatastore.getRewardsIsAnimationHidden() && RewardsValidationActivity.getInstance() != null)
		    		{
		    	    	
		    			RewardsValidationActivity.getInstance().hideAnimation();

		    		}
		    			mShowDialog = false;
	    			CheckFor48HrsValidationPeriod();
	    		}
	    		else if("POLICY_ALREADY_IN_USE".equals(status)) //POLICY_ALREADY_IN_USE
	    		{
	    			mAlertMessage = getResources().getString(R.string.dialog_policy_already_in_use);
	    			mShowDialog = true;
	    			mCloseValidationWindow = true;
	    			
	    			// Clearing the status to "" makes checkPolicyNonPolicy fall through to the
	    			// activation screen for the rewards entry on the next rebuild.
	    			mDatastore.setRewardsEligibilityStatus("");
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    		}
	    		else if("NOT_ELIGIBLE_PENDING_CANCEL".equals(status)) //NOT_ELIGIBLE
	    		{
	    			
	    			mCloseValidationWindow = true;
	    			
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    			if(mDatastore.getTncAccepted() == false){
	    				
	    				displayRewardsIDCardPopup();

	    			}
	    			else{
	    				loadRewardsFragment();
	    			}
	    		}
	    		else if("NOT_ELIGIBLE_CANCELLED".equals(status)) //NOT_ELIGIBLE
	    		{
	    			
	    			mAlertMessage = getResources().getString(R.string.dialog_policy_not_eligible);
	    			mShowDialog = true;
	    			mCloseValidationWindow = true;
	    			
	    			// A cancelled policy clears the stored effective date, state and number, so
	    			// none of them is reused.
	    			mDatastore.setRewardsEffectiveDate("");
	    			mDatastore.setRewardsPolicyState("");
	    			mDatastore.setRewardsPolicyNum("");
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    		}
	    		else if("NOT_AVAILABLE".equals(status)) //NOT_AVAILABLE
	    		{
	    			mAlertMessage = getResources().getString(R.string.dialog_policy_not_found);
	    			mShowDialog = true;
	    			mCloseValidationWindow = true;
	    			
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    		}
	    		else if("MULTI_USER_POLICY".equals(status))
	    		{
					Log.d(TAG, "Calling loadIdentificationFragment()");

					mDatastore.setRewardsIsMultiUserPolicy(true);
	    			mCloseValidationWindow = true;
	    			mShowDialog = false;
					loadIdentificationFragment(result.data);
					
				}
	    		
	    	}
	    	else if(result.exception != null)
	    	{
	    		// For errors, the body's JSON "error" field is compared with two exact texts. Any
	    		// other text, or a body that cannot be parsed, leaves err empty and shows no
	    		// alert.
	    		String msg = result.exception.getMessage().trim();
	    		Log.d("fenneRiaApp", "Exception in result: " + msg);
	    		String errorMsgString = ((DFException)result.exception).getErrorMsgBody();
	    		Log.d("fenneRiaApp", "errorMsgString: " + errorMsgString);
	    		String err = "";
	    		try
	    		{
	    			err = new JSONObject(errorMsgString).getString("error");
	    			Log.d("fenneRiaApp", "Exception error String: " + err);
	    		}
	    		catch (JSONException e) { Log.e(TAG, "Error: "+e.getMessage()); }
	    		catch (Exception e) { Log.e(TAG, "Exception: "+e.getMessage()); }
	    			

	    		
	    		
	    		if("Entered policy effective date doesn't match actual policy effective date".equals(err))
	    		{
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    			mAlertMessage = getResources().getString(R.string.dialog_incorrect_effective_date);
	    			mShowDialog = true;
	    			mCloseValidationWindow = true;
	    		}
	    		else if("Entered policy state doesn't match actual policy state".equals(err))
	    		{
	    			mDatastore.setRewardsPolicyValidationRequested(false);
	    			mAlertMessage = getResources().getString(R.string.dialog_incorrect_policy_state);
	    			mShowDialog = true;
	    			mCloseValidationWindow = true;
	    		}

			
				else
				{
					mShowDialog = false;
				}
	    	}
	    	
	    	
	    	
	    	
	    	// The validation popup is reached through its static instance. Nothing happens if none
	    	// exists.
	    	if(mCloseValidationWindow)
	    	{
	    		if(RewardsValidationActivity.getInstance() != null)
	    		{
	    			Log.d(TAG, "Closing popup window.");
	    			RewardsValidationActivity.getInstance().finish();
	    		}
	    	}
	    	
	    	
			if(mShowDialog)
			{
				String header = getResources().getString(R.string.rewards);
				// Cancelled policies get their own alert header. All other alerts use the rewards
				// label.
				if("NOT_ELIGIBLE_CANCELLED".equals(status))
					header = getResources().getString(R.string.dialog_policy_cancel);
				
				new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_DirectDrive_Dialog))
				.setTitle(header)
				.setMessage(mAlertMessage)
				.setPositiveButton(R.string.dialog_btn_call_direct, callDirect)
				.setNegativeButton(R.string.dialog_btn_dismiss, null)
				.show();
				
			}

	    	// Runs on every path that reaches here, so the rewards entry follows the newly stored
	    	// status.
	    	updateNavMenu();

	    }
	    
	    /**
	     * Chooses the confirmation text by non-policy enrollment status: empty or INITIATED gets
	     * the plain text, and any other value gets the non-policy variant. The confirm dialog
	     * appears only on the first launch and then clears the flag. Yes opens activation and
	     * dismiss opens the account screen. Later calls go straight to activation.
	     */
	    public void displayRewardsIDCardPopup()
	    {
	    	String message;
	    	
	    	if(mDatastore.getNonPolicyEnrollmentStatus().isEmpty() || mDatastore.getNonPolicyEnrollmentStatus().equals(NonPolicyRewardsStatus.INITIATED.name()))
	    	{
	    		message = getResources().getString(R.string.id_card_rewards_activation_confirmation);
	    	}
	    	else
	    	{
	    		message = getResources().getString(R.string.id_card_rewards_activation_npr_confirmation);
	    	}
	    			
	    	
	    	
	    	if(mDatastore.getsetIdCardRegFirstLaunch())
	    	{
	    		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_DirectDrive_Dialog))
	    		.setTitle(R.string.confirm)
	    		.setMessage(message)
	    		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadRewardsActivationFragment();
					}
				}).setNegativeButton(R.string.dialog_btn_dismiss, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadAccountFragment();
					}

				})

	    		.show();
	    		
	    		mDatastore.setIdCardRegFirstLaunch(false);
	    	}
	    	else{
				loadRewardsActivationFragment();
	    	}

	    }
	    
	    
	    

	@Subscribe
	public void onRewardsEligibilityResult(RewardsEligibilityResponse result)
	{
		responseRewardsEligibilty = result;
		AnimationHelper.fadeOut(mLoadingOverlay, this);
		Log.d(TAG, "onRewardsEligibilityResult>>>>>>>>>>>>>>>>> below faiding out");

		if(result.data != null)
		{
			try
			{
				String tncAcceptedStatus = result.data.getString("tnc_accepted");

				Log.d(TAG, " onRewardsEligibilityResult>>>>> TncAccepted status is  "+tncAcceptedStatus);

				if (tncAcceptedStatus.equalsIgnoreCase("false"))
				{
					mDatastore.setTncAccepted(false);
				}
				else
				{
					mDatastore.setTncAccepted(true);
				}

				if (RewardsHelper.checkIfNonPolicy(mDatastore) )
				{
					nonPolicyRewardsEligibiltyResponse(responseRewardsEligibilty);
				}
				else {
					// Store the policy number and its state prefix.
					if (result.policyNo != null) {

						mDatastore.setRewardsPolicyNum(result.policyNo);
						String policyState;
						policyState = result.policyNo.substring(0, 2);
						Log.d(TAG, "Policy State is " + policyState);
						mDatastore.setRewardsPolicyState(policyState);
					}

					if (result.policyEffectiveDate != null)
						mDatastore
								.setRewardsEffectiveDate(result.policyEffectiveDate);

					if(mDatastore.getRewardsIsAnimationHidden()){
						Log.d(TAG, "IF part mDatastore.getRewardsIsAnimationHidden() "+mDatastore.getRewardsIsAnimationHidden());

						if(RewardsValidationActivity.getInstance() != null){
							Log.d(TAG, "RewardsValidationActivity instance is not null");

							// Keeps the validation animation on screen for at least mDelayMillis.
							// Started 500 ms ago, the response is handled after another 1500 ms
							// through mRunnable. Started 2500 ms ago, it is handled at once.
							long diff = System.currentTimeMillis() - RewardsValidationActivity.getInstance().startTimeAnimation();
							Log.d(TAG, "difference is "+diff);
							if(diff >= mDelayMillis)
							{
								rewardsEligibiltyResponse(responseRewardsEligibilty);
							}
							else
							{
								long delayHandler = mDelayMillis - diff;
								Log.d(TAG, "new difference is  "+delayHandler);
								mHandler.postDelayed(mRunnable, delayHandler);

							}

						} else {
							Log.d(TAG, "RewardsValidationActivity instance is null");
							rewardsEligibiltyResponse(responseRewardsEligibilty);
						}
					}else {
						Log.d(TAG, "else part mDatastore.getRewardsIsAnimationHidden(): "+mDatastore.getRewardsIsAnimationHidden());
						rewardsEligibiltyResponse(responseRewardsEligibilty);
					}
				}
			}
			catch (JSONException e)
			{
				Log.e(TAG, "JSONException: " + e.getMessage());
			}
		}
		
		else if(result.exception != null)
		{
			
			// On any error the validation popup is finished before the message is examined.
			if(RewardsValidationActivity.getInstance() != null){
				RewardsValidationActivity.getInstance().finish();
			}
			result.exception.getMessage().trim();
			String errMsg = ((DFException)result.exception).getErrorMsgBody();
			String errMsgString = "";
			if(errMsg != null)
			{
				try
				{
					JSONObject jsonobj = new JSONObject(errMsg);
					// optString returns "" for a missing field, so an unreadable body falls
					// through to the generic error dialog.
					errMsgString = jsonobj.optString("error");
					Log.d(TAG, "****errMsgString: " + errMsgString);
					
				}
				catch (JSONException e) { }
				
			}
			
			// The device-associated error is matched against a string resource, ignoring case. Its
			// dialog leads either to activation or to a new eligibility request.
			if (getResources().getString(R.string.non_policy_exception_device_associated).equalsIgnoreCase(errMsgString))
			{
				Log.d(TAG, "INSIDE CASE 1  ERROR MESSAGE >>>>>>>>>>");
				DialogInterface.OnClickListener hitRewardsEligibilty = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)

					{
						Log.d(TAG, "Setting Rewards Status to FAKE>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

						if(mDatastore.getTncAccepted() == false){
		    				
		    				loadRewardsActivationFragment();

		    			}
		    			else{
							// "FAKE" matches no status name, so any real status that comes back
							// differs from it. On the policy path, rewardsEligibiltyResponse then
							// treats that status as changed.
							mDatastore.setRewardsEligibilityStatus("FAKE");
							Log.d(TAG, "above Animatioon fade in");
							AnimationHelper.fadeIn(mLoadingOverlay, MainActivity.this);

							RewardsHelper.getEligibilityStatusWaitingScreen(true, false, MainActivity.this, MainActivity.this.mDatastore);
		    			}
					}
				};
				Log.d(TAG, "inside non poicy EXCEPTION>>>>>>>>>>> "+result.exception.getMessage());
				new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.Theme_DirectDrive_Dialog))
		    	.setTitle(R.string.dialog_quote_title)
		    	.setMessage(R.string.dialog_nonpolicy_error)
		    	.setPositiveButton( R.string.dialog_btn_ok,hitRewardsEligibilty)
		    	.show();
		    	
				
				
			}
			else
			{
				Log.d(TAG, "INSIDE CASE 2  ERROR MESSAGE >>>>>>>>>>");
				DialogHelper.error(this, errMsgString).show();
			}
			
		}
	}

	

	/**
	 * Handles the two actions registered in onCreate. ACCT_UPGRADED re-checks the list entry of
	 * the shown fragment when LEADERBOARD_INDEX holds a different entry. It also opens ID-card
	 * activation for rewards-active customers whose program id is not 20. CUST_STATUS_CHANGED
	 * rebuilds the drawer and relabels the quote or pay entry for the new customer flag.
	 */
	private BroadcastReceiver mUpgradeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("com.fenneria.android.sdk.ApiService.action.ACCT_UPGRADED"))
			{
				NavigationItem item = mNavigationAdapter.getItem(LEADERBOARD_INDEX);
				String name = LeaderboardHomeFragment.class.getName();
				if(!item.getClassName().equals(name)){
					Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
					mNavigationList.setItemChecked(mNavigationAdapter.getIndexOf(currentFragment), true);
				}
				
				if(mDatastore.getIsRewardsActive() && (mDatastore.isCustomer() != null && mDatastore.isCustomer() && mDatastore.getProgramId()!= 20)){
					loadIdCardsActivationFragment();
				}
			}
			else if(intent.getAction().equals("com.welvolin.directdrive.fragment.AccountFragment.action.CUST_STATUS_CHANGED")){
				updateNavMenu();
				NavigationItem navItem = mNavigationAdapter.getItem(mNavigationAdapter.getIndexOf(QuotePayFragment.class.getName()));
				if(checkIfInDGRegion())
					navItem.setLabelId(mDatastore.isCustomer() !=null && mDatastore.isCustomer() ? R.string.make_payment : R.string.quote_with_direct);
				// The label is changed on the existing item, so the adapter must be notified
				// before the list redraws it.
				mNavigationAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed---> lastFragment: " + mLastLoadedFragment);
		if( ( ( mLastLoadedFragment.contains("LeaderboardFragment") && LeaderboardFragment.allowBackPressedToHome() )
				|| (mLastLoadedFragment.contains("LeaderboardHeadtoHeadFragment") && LeaderboardHeadtoHeadFragment.allowBackPressedToHome() )
				|| (mLastLoadedFragment.contains("LeaderboardFriendsFragment") && LeaderboardFriendsFragment.allowBackPressedToHome() )
			 	|| (mLastLoadedFragment.contains("LeaderboardBuddiesFragment") && LeaderboardBuddiesFragment.allowBackPressedToHome() ))
			)
		{
			Log.d(TAG, "loading LeaderboardHomeFragment.");
			loadFragment(new LeaderboardHomeFragment());
		}
		
		else if(mLastLoadedFragment.contains("LeaderboardFavFragmentDetails") && LeaderboardFavFragmentDetails.allowBackPressedToHome())
		{
			loadFragment(new LeaderboardBuddiesFragment());

		}
		else if(mLastLoadedFragment.contains("LeaderboardHeadtoHeadFragmentDetails") && LeaderboardHeadtoHeadFragmentDetails.allowBackPressedToHome())
		{
			Log.d(TAG, "loading LeaderboardHeadtoHeadFragment.");
			loadFragment(new LeaderboardHeadtoHeadFragment());

		} else if ((mLastLoadedFragment.contains("FriendsFragment") && FriendsFragment.allowBackPressedToHome()) || (mLastLoadedFragment.contains("PhoneContactsFragment") && PhoneContactsFragment.allowBackPressedToHome()))
		{
			loadFragment(new CombinedFriendsContactsFragment());
		}else if ((mLastLoadedFragment.contains("RewardsFragment") && RewardsFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("RewardsActivationFragment") && RewardsActivationFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("RewardsRedeemedFragment") && RewardsRedeemedFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("RewardsRedeemedCongratsFragment") && RewardsRedeemedCongratsFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("RewardsWaitingFragment") && RewardsWaitingFragment.allowBackPressedToHome())
				||  (mLastLoadedFragment.contains("ConnectFriendsFragment") && ConnectFriendsFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("ConnectContactsFragment") && ConnectContactsFragment.allowBackPressedToHome()) 
				|| (mLastLoadedFragment.contains("AccountFragment") && AccountFragment.allowBackPressedToHome()) 
				|| (mLastLoadedFragment.contains("AboutFragment") && AboutFragment.allowBackPressedToHome()) 
				|| (mLastLoadedFragment.contains("TripResultsFragment") && TripResultsFragment.allowBackPressedToHome()) 
				|| (mLastLoadedFragment.contains("TripEndFragment") && TripEndFragment.allowBackPressedToHome()) 
				|| (mLastLoadedFragment.contains("TripHistoryFragment") && TripHistoryFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("AchievementsFragment") && AchievementsFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("LeaderboardHomeFragment") && LeaderboardHomeFragment.allowBackPressedToHome())
				|| (mLastLoadedFragment.contains("CombinedFriendsContactsFragment") && CombinedFriendsContactsFragment.allowBackPressedToHome()))
		{
			loadLogTripFragment();

		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Lets fragments record what they show. The name should contain the class name that
	 * onBackPressed looks for.
	 */
	public void setLastLoadedFragment(String name)
	{
		mLastLoadedFragment = name;
	}
}
