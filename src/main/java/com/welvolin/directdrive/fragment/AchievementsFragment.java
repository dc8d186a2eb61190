/*
 * Shows the user's achievements in a sectioned list, split into complete and incomplete groups.
 * onViewCreated shows a loading overlay, builds the adapter and asks ApiService for achievements.
 * The AchievementsResponse comes back over the ServiceBus, which the fragment listens to only
 * between onResume and onPause. The handler matches each returned achievement to a type from
 * Datastore and adds it as complete, then adds each remaining type as incomplete, and passes the
 * list to the adapter. Each row loads its icon through ImageLoader, with complete or incomplete
 * placeholder options.
 */
package com.welvolin.directdrive.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.fenneria.android.sdk.ApiService;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.domain.Achievement;
import com.fenneria.android.sdk.domain.AchievementType;
import com.fenneria.android.sdk.response.AchievementsResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oak.SectionAdapter;
import oak.Sectionable;
import oak.widget.SectionListView;

import roboguice.inject.InjectView;

public class AchievementsFragment extends RoboSherlockFragment {

    @Inject
    private ServiceBus mBus;

    @Inject
    private Datastore mDatastore;

    @InjectView( android.R.id.list )
    private SectionListView mListView;

    @InjectView( R.id.loading_overlay )
    private View mLoadingOverlay;

    private AchievementsAdapter mAdapter;

    /**
     * Process-wide Universal Image Loader singleton, shared with the rest of the app rather than
     * owned by this fragment.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Built in onViewCreated; the two differ only in the placeholder drawable shown while loading
     * or when the URI is empty.
     */
    private DisplayImageOptions mCompleteOptions;
    private DisplayImageOptions mIncompleteOptions;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.section_list, container, false );
    }

    /**
     * Initialise the SectionListView, show a loading view and request the achievements
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        mLoadingOverlay.setVisibility( View.VISIBLE );

        // The pinned header is inflated with the list as parent for layout params but is not
        // attached; configurePinnedHeader fills its text.
        mListView.setPinnedHeaderView( LayoutInflater.from( getActivity() ).inflate( R.layout.pinned_header_red, mListView, false ) );
        mListView.setAdapter(mAdapter = new AchievementsAdapter());

        // The request is sent before onResume registers on the bus; the result is handled only if
        // it arrives while the fragment is registered.
        Intent load = new Intent( getActivity(), ApiService.class );
        load.putExtra( "com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", ApiService.REQUEST_ACHIEVEMENTS );
        getActivity().startService( load );

        // Both option sets cache on disk and in memory, so an icon seen before need not be
        // downloaded again.
        mCompleteOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showStubImage( R.drawable.icn_register_complete ).showImageForEmptyUri( R.drawable.icn_register_complete ).build();
        mIncompleteOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showStubImage( R.drawable.icn_register_incomplete ).showImageForEmptyUri( R.drawable.icn_register_incomplete ).build();
    }

    /**
     * Register to receive achievements loaded event
     */
    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
        ApsalarHelper.initializeApsalarEventTimer();
    }

    /**
     * Unregister from the bus again because we no longer want
     * to receive events when displaying another fragment
     */
    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    /**
     * Result has been received, hide the loading view and
     * put all items into an array to pass to our custom adapter
     */
    @Subscribe
    public void onLoadResult( AchievementsResponse result ) {
        // The overlay fades out even when result.data is null, and in that case the list is left
        // as it was.
        AnimationHelper.fadeOut( mLoadingOverlay, getActivity() );

        if(result.data != null) {
            List<AchievementWrapper> data = new ArrayList<AchievementWrapper>();

            // Get all achievement types
            List<AchievementType> achievementTypes = mDatastore.getAchievementTypes();

            // Add all of the achievements the user has completed
            for( Achievement achievement : result.data ) {
                // An achievement whose type id matches none of Datastore's types is dropped and
                // never shown.
                AchievementType type = findAchievementType( achievementTypes, achievement.getAchievementTypeId() );
                if( type != null ) {
                    data.add( new AchievementWrapper( getActivity(), type, true ) );
                }
            }

            // Add the other achievements that the user hasn't completed yet
            for( AchievementType achievementType : achievementTypes ) {
                // Checks against every entry added so far, complete or not, so a type id repeated
                // in achievementTypes still appears only once among the incomplete rows.
                if( !hasCompletedAchievement( data, achievementType.getId() ) ) {
                    data.add( new AchievementWrapper( getActivity(), achievementType, false ) );
                }
            }

            // Complete entries come first, then incomplete ones, in line with the two section
            // headers.
            mAdapter.setData( data );
        }
    }

    /**
     * Linear scan that returns the first type with a matching id; it returns null when none
     * matches, including for an empty list.
     */
    private static AchievementType findAchievementType( List<AchievementType> achievementTypes, int achievementTypeId ) {
        for( AchievementType achievementType : achievementTypes ) {
            if( achievementType.getId() == achievementTypeId ) {
                return achievementType;
            }
        }

        return null;
    }

    /**
     * Returns true if any wrapper in the list, complete or incomplete, wraps a type with this id;
     * it compares type ids, not achievement ids.
     */
    private static boolean hasCompletedAchievement( List<AchievementWrapper> achievements, int achievementTypeId ) {
        for( AchievementWrapper achievement : achievements ) {
            if( achievement.mAchievement.getId() == achievementTypeId ) {
                return true;
            }
        }

        return false;
    }

    @SuppressWarnings("unused")
    private static final class AchievementsViewHolder {
        ImageView icon;
        TextView description;
    }

    /**
     * Custom adapter to display all achievements for a user
     */
    private class AchievementsAdapter extends SectionAdapter<AchievementWrapper> {

        private final LayoutInflater mInflater;

        /**
         * Created in onViewCreated, while getActivity is non-null, so the inflater is bound to the
         * hosting activity.
         */
        public AchievementsAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            TextView title = (TextView) view.findViewById(R.id.pinned_header);
            if( displaySectionHeader ) {
                title.setVisibility( View.VISIBLE );
                title.setText( getSectionsWithFullName()[getSectionForPosition(position)] );
            } else {
                title.setVisibility( View.GONE );
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            AchievementsViewHolder holder;
            // Row views are inflated once and then reused, with the holder carried along as the
            // view's tag.
            if( convertView == null ) {
                convertView = mInflater.inflate( R.layout.achievement_list_item, parent, false );

                holder = new AchievementsViewHolder();

                holder.icon = (ImageView)convertView.findViewById( android.R.id.icon );
                holder.description = (TextView)convertView.findViewById( android.R.id.text1 );

                convertView.setTag( holder );
            } else {
                holder = (AchievementsViewHolder) convertView.getTag();
            }

            AchievementWrapper achievement = getItem( position );

            // Both the icon URL and the placeholder follow completion: a complete item loads the
            // complete hi-res image and shows the complete icon while loading or when its URL is
            // empty.
            mImageLoader.displayImage( achievement.getIconUrl(), holder.icon, achievement.isComplete() ? mCompleteOptions : mIncompleteOptions );
            holder.description.setText( achievement.getDescription() );

            return convertView;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The header is the TextView inflated in onViewCreated; the alpha argument is not
            // used.
            TextView headerView = (TextView) header;
            headerView.setText( getSectionsWithFullName()[getSectionForPosition(position)] );
        }
    }

    /**
     * Wrapper class for AchievementType that implements Sectionable so that it
     * can be displayed in a grouped list view
     */
    private static class AchievementWrapper implements Sectionable {
        private final AchievementType mAchievement;
        private final boolean mIsComplete;

        /**
         * Set by the first wrapper constructed and then kept for the life of the process, so
         * contexts passed later do not change the header strings.
         */
        private static String COMPLETE_HEADER;
        private static String INCOMPLETE_HEADER;

        public AchievementWrapper( Context context, AchievementType achievement, boolean isComplete ) {
            mAchievement = achievement;
            mIsComplete = isComplete;

            if( COMPLETE_HEADER == null ) {
                COMPLETE_HEADER = context.getString( R.string.complete );
                INCOMPLETE_HEADER = context.getString( R.string.incomplete );
            }
        }

        public String getIconUrl() {
            // Picks the type's hi-res complete or incomplete image according to this wrapper's
            // flag.
            return mIsComplete ? mAchievement.getImageCompleteHiRes() : mAchievement.getImageIncompleteHiRes();
        }

        public String getDescription() {
            return mAchievement.getDescription();
        }

        public boolean isComplete() {
            return mIsComplete;
        }

        @Override
        public String getSection() {
            // SectionAdapter groups rows by this string, so all complete rows share one header and
            // all incomplete rows share the other.
            return mIsComplete ? COMPLETE_HEADER : INCOMPLETE_HEADER;
        }
    }

    /**
     * Always returns true; it is static, so it is read without an instance.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }
}
