/*
 * Shows the rewards confirmation screen by titling the host activity and inflating a fixed layout;
 * beyond its injected views and services it keeps no state of its own.
 */
package com.welvolin.directdrive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.fenneria.android.sdk.ServiceBus;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class RewardsRedeemedCongratsFragment extends RoboSherlockFragment {

	private static final String TAG = RewardsRedeemedCongratsFragment.class.getSimpleName();

	@InjectView(R.id.loading_overlay)
	private View mLoadingOverlay;

	@InjectView(R.id.jj_waiting_container)
	private View mRedeemedTopContainer;

	@InjectView(R.id.confirm_reservation)
	private TextView mConfirmReservBtn;

	@Inject
	private ServiceBus mBus;

	@Inject
	private Datastore mDatastore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setTitleText(getResources().getString(R.string.rewards_title_confirmation));
		return inflater.inflate(R.layout.rewards_redeemed_congrats, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public static boolean allowBackPressedToHome() {
		return true;
	}

}
