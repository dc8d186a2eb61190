/*
 * Lists the drivers of a multi-driver policy as a single-choice list and sends the chosen driver's
 * id to ApiService as an associate-driver request. The list always comes from the datastore, which
 * is first overwritten with drivers parsed from the "data" argument when that argument is present.
 * A loading overlay covers the screen from the moment of sending until the
 * RewardsAssociateDriverResponse arrives on the service bus. The fragment hears that response only
 * while resumed.
 */
package com.welvolin.directdrive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.DialogHelper;
import com.welvolin.directdrive.util.RewardsHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.RewardsDriverDetails;
import com.fenneria.android.sdk.response.RewardsAssociateDriverResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * On a policy with several drivers, the user picks which driver uses this device. The drivers
 * come with the MULTI_USER_POLICY eligibility answer (argument "data"), or from the datastore.
 */
public class RewardsIdentificationFragment extends RoboSherlockFragment {

    @InjectView(R.id.user_identification_list) private ListView mDriverList;
    @InjectView(R.id.send_btn) private View mSendBtn;
    @InjectView(R.id.loading_overlay) private View mLoadingOverlay;

    @Inject private ServiceBus mBus;
    @Inject private Datastore mDatastore;

    private List<RewardsDriverDetails> mDrivers;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setTitleText(getResources().getString(R.string.rewards_title_registration));
        return inflater.inflate(R.layout.rewards_identification, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the argument, the list stored by an earlier screen is shown unchanged.
        if (getArguments() != null && getArguments().getString("data") != null) {
            try {
                // getJSONArray throws when "drivers" is missing or not an array. The array is
                // turned back into text so that Gson can map each element to a
                // RewardsDriverDetails by field name.
                String drivers = new JSONObject(getArguments().getString("data")).getJSONArray("drivers").toString();
                mDatastore.setRewardsDriverDetailsList(new Gson().<List<RewardsDriverDetails>>fromJson(drivers,
                        new TypeToken<List<RewardsDriverDetails>>() {
                        }.getType()));
            } catch (JSONException e) {
                // When parsing fails, the error is shown and the list already in the datastore is
                // used.
                DialogHelper.error(getActivity(), e.getMessage()).show();
            }
        }
        // mDrivers is the same list the adapter shows, so a checked position indexes straight into
        // it when sending.
        mDrivers = mDatastore.getRewardsDriverDetailsList();

        mDriverList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDriverList.setAdapter(new ArrayAdapter<RewardsDriverDetails>(getActivity(), R.layout.rewards_identification_list_item, mDrivers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is reused when one is offered. Both the name and the marker are set on
                // every call, so a recycled row keeps nothing from its previous position.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.rewards_identification_list_item, parent, false);
                RewardsDriverDetails driver = getItem(position);
                ((TextView) row.findViewById(R.id.user_name_text)).setText(driver.firstName + " " + driver.lastName);
                // The marker follows the list's own checked state; no separate selection field is
                // kept.
                row.findViewById(R.id.selection_marker).setVisibility(
                        mDriverList.isItemChecked(position) ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        });
        // In single-choice mode the list records the tapped position as checked before this
        // listener runs, so redrawing every row moves the marker there.
        mDriverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ArrayAdapter<?>) mDriverList.getAdapter()).notifyDataSetChanged();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int position = mDriverList.getCheckedItemPosition();
                // Nothing is checked until the user taps a row, so sending from an untouched list
                // shows this error.
                if (position == ListView.INVALID_POSITION) {
                    DialogHelper.error(getActivity(), getResources().getString(R.string.dialog_select_eligible_driver)).show();
                    return;
                }
                int driverId = mDrivers.get(position).id;
                // Stored before the request goes out, so the choice is kept whatever the response.
                mDatastore.setSelectedDriverID(driverId);
                // The overlay stays up until onDriverAssociated fades it out.
                AnimationHelper.fadeIn(mLoadingOverlay, getActivity());
                final Intent intent = new Intent(getActivity(), ApiService.class);
                intent.putExtra(ApiService.EXTRA_REQUEST, ApiService.REQUEST_REWARDS_ASSOCIATE_DRIVER);
                intent.putExtra(ApiService.EXTRA_DRIVER_ID, driverId);
                getActivity().startService(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; a response posted while the fragment is paused is not
        // delivered here.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Once the driver is tied to the policy, the eligibility status is asked again and
     * MainActivity shows the screen it leads to.
     */
    @Subscribe
    public void onDriverAssociated(RewardsAssociateDriverResponse response) {
        // Fading out first clears the overlay whichever way the request ended.
        AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        if (response.exception != null) {
            DialogHelper.error(getActivity(), response.exception.getMessage()).show();
        } else {
            ((MainActivity) getActivity()).loadAnimation();
            RewardsHelper.getNonPolicyRewardsEligibilityStatus(getActivity(), mDatastore);
        }
    }
}
