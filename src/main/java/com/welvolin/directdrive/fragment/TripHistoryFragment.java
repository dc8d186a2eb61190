/*
 * Shows a paged list of past trips that can be narrowed to the last week or show every loaded
 * trip. Pages are requested by starting the SDK ApiService with a page number. Results come back
 * as TripHistoryResponse events on the bus, which is registered only between onResume and onPause.
 * Each response is appended to HistoryAdapter, which keeps all loaded trips and shows either all
 * of them or the recent ones. It asks for the next page as the list nears its end, and tapping a
 * row opens TripDetailActivity with that trip as JSON.
 */
package com.welvolin.directdrive.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.TripDetailActivity;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.model.TripSummaryWrapper;
import com.fenneria.android.sdk.response.TripHistoryResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oak.SectionAdapter;
import oak.widget.SectionListView;

import roboguice.inject.InjectView;

public class TripHistoryFragment extends RoboSherlockFragment {
    @Inject
    private ServiceBus mBus; // event bus
    private HistoryAdapter mAdapter;
    /**
     * With special floating-point serialization on, a NaN or infinite field is written into the
     * JSON instead of making toJson throw.
     */
    private Gson mGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    @InjectView(android.R.id.list)
    private SectionListView mListView;
    @InjectView(R.id.loading_overlay)
    private View mLoadingOverlay;
    @InjectView(R.id.history_toggle_7_day)
    private View mToggle7;
    @InjectView(R.id.history_toggle_30_day)
    private View mToggle30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter changes only when the 7-day toggle's selection actually flips, so
                // tapping the toggle that is already selected does nothing.
                final boolean priorSelectedState = mToggle7.isSelected();
                mToggle7.setSelected(v == mToggle7);
                mToggle30.setSelected(v == mToggle30);
                final boolean newSelectedState = mToggle7.isSelected();
                if (priorSelectedState != newSelectedState) {
                    mAdapter.setIsFiltered(newSelectedState);
                }
            }
        };

        // The 7-day toggle starts selected to match the adapter's default of mIsFiltered = true.
        mToggle7.setSelected(true);
        mToggle7.setOnClickListener(toggleListener);
        mToggle30.setOnClickListener(toggleListener);
        mLoadingOverlay.setVisibility(View.VISIBLE);

        mAdapter = new HistoryAdapter();
        mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                    R.layout.pinned_header, mListView, false));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);

        // The first request asks for page 0, and the adapter's own counter continues from 1.
        loadData(0); // initial request for information
    }

    @Override
    public void onResume() {
        super.onResume();
        // Responses are delivered only while registered, so a reply that arrives while paused
        // never reaches onHistoryLoaded.
        mBus.register(this);
        ApsalarHelper.initializeApsalarEventTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    private void loadData(int pageNumber) {
        // send request to SDK to load trip history
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_TRIP_HISTORY);
        intent.putExtra("com.fenneria.android.sdk.ApiService.EXTRA.PAGE_NUM", pageNumber);
        getActivity().startService(intent);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onHistoryLoaded(TripHistoryResponse result) {
        // The overlay is faded out only on the first response, because it is never shown again
        // after that.
        if (mLoadingOverlay.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeOut(mLoadingOverlay, getActivity());
        }
        if (result.data != null) {
            // A page with fewer than 5 trips is taken as the last one. For example, a page of 3
            // trips sets mIsDataComplete and stops further lazy loads.
            if (result.data.size() < 5) {
                mAdapter.setIsDataComplete();
            }

            // This must be read before addData, because afterwards mBaseData is no longer empty.
            final boolean initializing = mAdapter.mBaseData.isEmpty();
            mAdapter.addData(result.data);
            // If the first page has trips but none are newer than a week, the filtered list is
            // empty. In that case the view switches to the unfiltered toggle so the user does not
            // see a blank list.
            if (initializing && mAdapter.getCount() == 0 && !result.data.isEmpty()) {
                mToggle30.setSelected(true);
                mToggle7.setSelected(false);
                mAdapter.setIsFiltered(false);
            }
        }
    }

    private class HistoryAdapter extends SectionAdapter<TripSummaryWrapper> implements
        AdapterView.OnItemClickListener {
        /**
         * Set when a page is requested and cleared in addData, so only one page request is in
         * flight from the adapter at a time.
         */
        private boolean mIsLoading = false; // indicates amazing list view initiates a request
        private boolean mIsDataComplete = false;
        private boolean mIsFiltered = true;
        private int mPageNumber = 1; // index of lazy load data page
        /**
         * Every loaded trip in arrival order, and the source for both the full and the filtered
         * views.
         */
        private List<TripSummaryWrapper> mBaseData = new ArrayList<TripSummaryWrapper>();
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        /**
         * 604800000 ms is 7 × 24 × 60 × 60 × 1000, or one week. It is fixed when the adapter is
         * created, so the window does not move while the fragment is alive.
         */
        private final long mFilterCutoff = System.currentTimeMillis() - 604800000; // week

        public HistoryAdapter() {}

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                TextView header = (TextView) view.findViewById(R.id.pinned_header);
                header.setVisibility(View.VISIBLE);
                header.setText(getSectionsWithFullName()
                        [getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.pinned_header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // The next page is requested when the row second from the end is drawn, and only while
            // mBaseData holds no more entries than getCount(). The post-increment sends the
            // current page and advances the counter for the following call.
            if (position == getCount() - 2 && mBaseData.size() <= getCount() &&
                        !mIsLoading && !mIsDataComplete) {
                mIsLoading = true;
                loadData(mPageNumber++);
            }

            HistoryViewHolder holder;
            // Recycled rows reuse the cached holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.trip_history_list_item, parent, false);
                holder = new HistoryViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.history_date_view);
                holder.summaryView = (TextView) convertView.findViewById(R.id.history_summary_view);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }

            TripSummaryWrapper item = getItem(position);
            holder.dateView.setText(item.getDateDisplay());
            holder.summaryView.setText(item.getSummaryDisplay());

            return convertView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The pinned header view is expected to be a TextView, so the cast fails for any other
            // root.
            TextView textView = (TextView) header;
            textView.setText(getSectionsWithFullName()[getSectionForPosition(position)]);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), TripDetailActivity.class);
            // The trip is passed as a JSON string, so it must be serializable by mGson.
            intent.putExtra("com.welvolin.directdrive.activity.TripDetailActivity.EXTRA.TRIP",
                    mGson.toJson(getItem(position)));
            startActivity(intent);
        }

        public void addData(List<TripSummaryWrapper> data) {
            mBaseData.addAll(data);
            // The current filter flag is reapplied to every stored trip, including older ones, so
            // new and old trips stay in the same state.
            for (TripSummaryWrapper trip : mBaseData) {
                trip.setIsFiltered(mIsFiltered);
            }
            mIsLoading = false;
            if (mIsFiltered) {
                setData(getFilteredData());
            } else {
                setData(mBaseData);
            }
        }

        private void setIsDataComplete() {
            mIsDataComplete = true;
        }

        /**
         * Switching the filter rebuilds the shown list from mBaseData and does not request any new
         * pages.
         */
        private void setIsFiltered(boolean isFiltered) {
            mIsFiltered = isFiltered;
            for (TripSummaryWrapper trip : mBaseData) {
                trip.setIsFiltered(mIsFiltered);
            }
            if (mIsFiltered) {
                setData(getFilteredData());
            } else {
                setData(mBaseData);
            }
        }

        private List<TripSummaryWrapper> getFilteredData() {
            List<TripSummaryWrapper> filteredData = new ArrayList<TripSummaryWrapper>();
            for (TripSummaryWrapper trip : mBaseData) {
                // The loop stops at the first trip older than the cutoff, so only the leading run
                // of recent trips is kept. This matches the intended result only when the trips
                // arrive newest first.
                if (trip.tripSummary.getStartDateTime() < mFilterCutoff) {
                    break;
                } else {
                    filteredData.add(trip);
                }
            }
            return filteredData;
        }
    }

    @SuppressWarnings("unused")
    private static final class HistoryViewHolder {
        TextView dateView;
        TextView summaryView;
    }

    /**
     * Always returns true, whatever the fragment's state.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }
}
