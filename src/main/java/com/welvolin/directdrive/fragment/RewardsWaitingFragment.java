/*
 * Shows the rewards reservation waiting screen and lets the user ask to reserve a rewards slot.
 * The confirm button is enabled only when the stored eligibility status equals the name of the
 * INITIATED state. A click fades in the loading overlay and starts the API service with a rewards
 * eligibility request carrying the policy-owner and reserve-slot flags.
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
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class RewardsWaitingFragment extends RoboSherlockFragment {

	private static final String TAG = RewardsWaitingFragment.class.getSimpleName();

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.confirm_reservation)
	private TextView mConfirmReservBtn;

	@Inject
	private ServiceBus mBus;

	@Inject
	private Datastore mDatastore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setTitleText(getResources().getString(R.string.rewards_title_reservations));
		return inflater.inflate(R.layout.rewards_waiting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The superclass call fills the @InjectView fields, so it must run before
		// mConfirmReservBtn is used below.
		super.onViewCreated(view, savedInstanceState);

		// enable or disable the confirm reservation button
		if (mDatastore.getRewardsEligibilityStatus().equals(MainActivity.NonPolicyRewardsStatus.INITIATED.name())) {
			Log.d(TAG, "RewardsWaiting enabling confirm reservarion");
			mConfirmReservBtn.setEnabled(true);
		} else {
			Log.d(TAG, "RewardsWaiting disabling confirm reservarion");
			mConfirmReservBtn.setEnabled(false);
			mConfirmReservBtn.setTextColor(getResources().getColor(R.color.disabled_button_text));
		}

		mConfirmReservBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A click always asks as a non-policy-owner, with slot reservation turned on.
				getEligibilityStatusWaitingScreen(false, true);
			}
		});
	}

	/**
	 * The request goes to ApiService as Intent extras. The overlay is faded in first so that it
	 * covers the screen while the service works.
	 */
	private void getEligibilityStatusWaitingScreen(boolean isPolicyOwner, boolean isReserveSlot) {
		AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
		Log.d(TAG, "getEligibilityStatus() called");
		Intent intent = new Intent(getActivity(), ApiService.class);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_REWARDS_ELIGIBILITY);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_IS_POLICY_OWNER", isPolicyOwner);
		intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA_REWARDS_RESERVE_SLOT", isReserveSlot);
		getActivity().startService(intent);
	}

	public static boolean allowBackPressedToHome() {
		return true;
	}

}
