/*
 * Shows an insurance ID card screen, locked to landscape, with the company name and NAIC number
 * filled in. On view creation it shows the loading overlay and starts ApiService with the ID card
 * request; the IdCardDetailsResponse is handled by onIdCardDetails through the bus. That handler
 * empties the IdCardPolicyDetails table, inserts one key/value row per card field plus a sync time
 * row, and exports a database copy. It then reads every row back into a map and fills the two text
 * views from it. Two flags ensure that a request still unanswered when the fragment pauses is sent
 * again on the next resume, because the bus is unregistered while paused.
 */
package com.welvolin.directdrive.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.database.DFContentProvider;
import com.welvolin.directdrive.tripservice.database.IdCardPolicyDetails;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.IdCardDetails;
import com.fenneria.android.sdk.response.IdCardDetailsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class IdCardDetailsFragment extends RoboSherlockFragment {

	private static final String TAG = IdCardDetailsFragment.class
			.getSimpleName();
	@Inject
	private Datastore mDatastore;

	@Inject
	private ServiceBus mBus;

	@InjectView(R.id.companyNoValue)
	private TextView mCompanyNaicNo;

	@InjectView(R.id.companyNameValue)
	private TextView mCompanyName;

	@InjectView(R.id.idCardBannerContainer)
	private TextView mIdCardBanner;

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	/**
	 * True from the moment a request starts until onIdCardDetails runs; onPause copies it into
	 * mRefetchOnResume.
	 */
	private boolean mAwaitingResponse;

	/**
	 * Set by onPause when a response was still outstanding; cleared again by fetchIdCardDetails.
	 */
	private boolean mRefetchOnResume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"ID Card onCreateView");
		((MainActivity) getActivity()).setTitleText(getResources().getString(
				R.string.rewards_title));
		View rootView = inflater.inflate(R.layout.id_card_sample, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG,"ID Card onViewCreated");
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		fetchIdCardDetails();
	}

	public void fetchIdCardDetails() {
		Log.d(TAG,"ID Card fetchIdCardDetails");
		// Both flags are reset before the service starts, so a pause straight after this call
		// still leads to a refetch on resume.
		mAwaitingResponse = true;
		mRefetchOnResume = false;
		Activity activity = getActivity();
		AnimationHelper.fadeIn(mLoadingOverlay, activity);
		Intent intent = new Intent(activity, ApiService.class);
		// The extra selects the ID card request inside ApiService; the matching response is
		// handled in onIdCardDetails.
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ID_CARD_DETAILS);
		activity.startService(intent);
	}

	@Override
	public void onResume() {
		Log.d(TAG,"ID Card onResume");
		super.onResume();
		// Landscape is set again because onPause switched the screen to portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The fragment registers before any refetch, so a subscriber already exists when the new
		// response is posted.
		mBus.register(this);
		if (mRefetchOnResume) {
			fetchIdCardDetails();
		}
		// Intialize Apsalar Timer
		ApsalarHelper.initializeApsalarEventTimer();
	}

	@Override
	public void onPause() {
		Log.d(TAG,"ID Card onPause");
		super.onPause();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mBus.unregister(this);
		// Example: paused with a request in flight, the value true is copied over and onResume
		// calls fetchIdCardDetails; if the response was already handled, it is false and nothing
		// is sent again.
		mRefetchOnResume = mAwaitingResponse;
	}

	@Override
	public void onDetach() {
		Log.d(TAG,"ID Card onDetach");
		super.onDetach();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"ID Card onDestroy");
		super.onDestroy();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * A null selection deletes every row in the IdCardPolicyDetails table.
	 */
	public void deleteDb() {
		getActivity()
				.getContentResolver()
				.delete(DFContentProvider
						.getUri("IdCardPolicyDetails"), null,
						null);

	}
	

	@Subscribe
	public void onIdCardDetails(IdCardDetailsResponse result) {
		Log.d(TAG, "onIdCardDetails...................");
		// Cleared first, so a pause after this point does not cause a refetch.
		mAwaitingResponse = false;
		AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
		Log.d(TAG, "On Id Card details Response");
		// The old rows are deleted before the new ones are saved, so the table holds only this
		// response's key/value set instead of piling up rows with duplicate keys.
		IdCardDetails mIdCardDetails = new IdCardDetails(result.data);
		// Delete the existing Id card details
		deleteDb();
		// Save to database
		saveToDatabase(mIdCardDetails);
		// Export DB to Internal storage
		BackupUtil.exportDB("IdCardDetails.db");
		// Fetch details from database
		fetchFromDatabase();

	}

	/**
	 * Stores thirteen string fields as rows keyed by their IDCARDDETAILSENUM constant names, then
	 * a SYNC_TIME row created with createContentValuesLong, for fourteen inserts in all.
	 */
	public void saveToDatabase(IdCardDetails idCardDetails) {
		Log.d(TAG, "saveToDatabase...................");
		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.POLICY_STATE.name(),
				idCardDetails.getPolicyState());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.POLICY_STATUS.name(),
				idCardDetails.getPolicyStatus());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name(),
				idCardDetails.getInsurCompName());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC.name(),
				idCardDetails.getInsurCompNaic());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.POLICY_EFFECTIVE_DATE.name(),
				idCardDetails.getPolicyEffectiveDate());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.POLICY_EXPIRATION_DATE.name(),
				idCardDetails.getPolicyExpirationDate());

		insertPolicyDetails(IdCardDetails.IDCARDDETAILSENUM.POLICY_TYPE.name(),
				idCardDetails.getPolicyType());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_ADDRESS
						.name(), idCardDetails.getInsurCompAddress());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.ID_CARD_HEADER.name(),
				idCardDetails.getIdCardHeader());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.ADDITIONAL_INFORMATION.name(),
				idCardDetails.getAdditionalInformation());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_FIRST_NAME
						.name(), idCardDetails.getPrimaryPolicyHolderFirstName());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_LAST_NAME
						.name(), idCardDetails.getPrimaryPolicyHolderLastName());

		insertPolicyDetails(
				IdCardDetails.IDCARDDETAILSENUM.PRIMARY_POLICYHOLDER_MIDDLE_NAME
						.name(),
				idCardDetails.getPrimaryPolicyHolderMiddleName());

		// Finally store the time at which we got the response
		getActivity()
				.getContentResolver()
				.insert(DFContentProvider
						.getUri("IdCardPolicyDetails"),
						IdCardPolicyDetails
								.createContentValuesLong(
										IdCardDetails.IDCARDDETAILSENUM.SYNC_TIME
												.name(),
										idCardDetails.getSyncTime()));

	}

	/**
	 * Each call inserts exactly one row; repeating a key adds a second row rather than replacing
	 * the first.
	 */
	public void insertPolicyDetails(String key, String value) {
		getActivity()
				.getContentResolver()
				.insert(DFContentProvider
						.getUri("IdCardPolicyDetails"),
						IdCardPolicyDetails.createContentValues(key, value));
	}

	public void fetchFromDatabase() {
		Log.d(TAG,"fetchFromDatabase...................");

		String key = "";
		String value = "";
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(DFContentProvider
						.getUri("IdCardPolicyDetails"),
						IdCardPolicyDetails.getAllColumnsProjection(), null,
						null, null);
		Map<String, String> policyMap = new HashMap<String, String>();
		// A null or empty cursor leaves the map empty, and updateUI then sets null text, which a
		// TextView shows as empty.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				key = cursor.getString(cursor
						.getColumnIndex("policyKey"));
				value = cursor.getString(cursor
						.getColumnIndex("policyValue"));
				// No sort order is given, so when a key appears twice, whichever row is read last
				// wins in the map.
				policyMap.put(key, value);
				Log.d(TAG,"ID card details " + key + "    " + value);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.d(TAG,"ID card details Hash Map Comp name"
				+ policyMap.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME.name()));
		updateUI(policyMap);
	}

	/**
	 * Only the company name and NAIC entries are shown; the other stored keys are not read here.
	 */
	public void updateUI(Map<String, String> policyMap) {
		mCompanyName
				.setText(policyMap
						.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAME
								.name()));
		mCompanyNaicNo
				.setText(policyMap
						.get(IdCardDetails.IDCARDDETAILSENUM.INSURANCE_COMPANY_NAIC
								.name()));
	}

}
