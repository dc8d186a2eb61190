/*
 * Shows an about screen whose buttons, the direct children of three containers, all go to one
 * click handler that opens fixed web pages, the dialer or the how-to screen. The dial number and
 * quote address start as built-in defaults and are replaced from Datastore when fetched. The call
 * button refreshes the number just before dialling. The options menu adds a version label built
 * from the package info. Tapping that label more than ten times opens a dialog whose confirm
 * button starts ApiService with request -1, clears the task and returns to LogInActivity.
 */
package com.welvolin.directdrive.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.HowToUseActivity;
import com.welvolin.directdrive.activity.LogInActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.welvolin.directdrive.util.Log;
import com.fenneria.android.sdk.ApiService;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

/**
 * Implements View.OnClickListener itself so that one onClick serves every button wired in
 * onViewCreated; a view whose id matches no case does nothing.
 */
public class AboutFragment extends RoboSherlockFragment implements View.OnClickListener {

    private static final Uri FIND_STORE_URI = Uri.parse( "http://local.insurer.example/mobile/" );

    private static final Uri DG_FACEBOOK_URI = Uri.parse( "https://www.facebook.com/examplemascot" );
    private static final Uri DG_TWITTER_URI = Uri.parse( "https://twitter.com/examplemascot" );

    private static final Uri JJ_FACEBOOK_URI = Uri.parse( "https://www.facebook.com/examplebrand" );
    private static final Uri JJ_GOOGLE_PLUS = Uri.parse( "https://plus.google.com/100000000000000000000/posts" );
    private static final Uri JJ_TWITTER_URI = Uri.parse( "https://twitter.com/examplebrand" );
    private static final Uri JJ_YOUTUBE_URI = Uri.parse( "http://www.youtube.com/examplebrand" );

    private static final Uri TERMS_AND_CONDITIONS_URI = Uri.parse( "http://www.insurer.example/terms-and-conditions-app" );
    
    private static final Uri DG_ICON_URI = Uri.parse( "http://www.insurer.example" );

    @Inject
    private Datastore mDatastore;

    /**
     * Default dial string in tel: form; TELEPHONE_URI below is parsed from it once at
     * construction, so any later change to the string must be re-parsed, as fetchPartnerPhone
     * does.
     */
    private String partnerPhone = "tel:1-800-555-0100";
    private Uri TELEPHONE_URI = Uri.parse( partnerPhone );

    /**
     * Default quote address, replaced by fetchQuoteUrl when Datastore holds one; QUOTE_URI is
     * re-parsed together with it.
     */
    private String quoteUrl = "https://m.insurer.example/NewBusiness/Quote/GetAQuote";
    private Uri QUOTE_URI = Uri.parse( quoteUrl );

    /**
     * Counts taps on the version label over the fragment's life; it is reset to zero only when the
     * dialog's yes button is pressed.
     */
    private int mLogoClick = 0;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Without this the fragment's onCreateOptionsMenu is not called, so the version label
        // would never appear.
        setHasOptionsMenu( true );

        return inflater.inflate( R.layout.about, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // Only direct children of each container get this fragment as click listener, so a button
        // nested deeper is not handled by onClick.
        ViewGroup vg = (ViewGroup) view.findViewById( R.id.about_button_container );
        for ( int i = 0; i < vg.getChildCount(); i++ ) {
            vg.getChildAt( i ).setOnClickListener( this );
        }

        ViewGroup vgt = (ViewGroup) view.findViewById( R.id.about_top_container );
        for ( int i = 0; i < vgt.getChildCount(); i++ ) {
            vgt.getChildAt( i ).setOnClickListener( this );
        }

        ViewGroup vgb = (ViewGroup) view.findViewById( R.id.about_bottom_container );
        for ( int i = 0; i < vgb.getChildCount(); i++ ) {
            vgb.getChildAt( i ).setOnClickListener( this );
        }

        ApsalarHelper.initializeApsalarEventTimer();
    }

    /**
     * Keeps the current number when Datastore returns null; otherwise it prefixes tel:, so a
     * stored 8005550100 becomes tel:8005550100, and re-parses the URI.
     */
    public void fetchPartnerPhone() {
        if ( mDatastore.getPartnerPhone() != null) {
            partnerPhone = "tel:" + mDatastore.getPartnerPhone();
            TELEPHONE_URI = Uri.parse( partnerPhone );
        }
    }

    /**
     * Same pattern as fetchPartnerPhone, but the stored value is used as is, with no prefix added.
     */
    public void fetchQuoteUrl() {
        if ( mDatastore.getQuoteUrl() != null) {
            quoteUrl = mDatastore.getQuoteUrl();
            QUOTE_URI = Uri.parse( quoteUrl );
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
        case R.id.img_back:
        	Intent dgIntent = new Intent( Intent.ACTION_VIEW, DG_ICON_URI );
            startActivity( dgIntent );
            break;
            
        case R.id.about_dg_facebook:
            Intent dgFacebook = new Intent( Intent.ACTION_VIEW, DG_FACEBOOK_URI );
            startActivity( dgFacebook );
            break;
        case R.id.about_dg_twitter:
            Intent dgTwitter = new Intent( Intent.ACTION_VIEW, DG_TWITTER_URI );
            startActivity( dgTwitter );
            break;
        case R.id.about_call:
            // Reads the number at click time, so a value saved after the view was built is still
            // used; ACTION_DIAL opens the dialer prefilled and does not place the call.
            fetchPartnerPhone();
            ApsalarHelper.getInstance( getActivity().getApplicationContext() ).addApsalarEvent( "About_Call_Us" );

            Intent call = new Intent( Intent.ACTION_DIAL, TELEPHONE_URI );
            startActivity( call );

            break;

        case R.id.about_find_store:
            Intent map = new Intent( Intent.ACTION_VIEW, FIND_STORE_URI );
            startActivity( map );
            break;

        case R.id.about_jj_facebook:
            Intent jjFacebook = new Intent( Intent.ACTION_VIEW, JJ_FACEBOOK_URI );
            startActivity( jjFacebook );
            break;
        case R.id.about_jj_twitter:
            Intent jjTwitter = new Intent( Intent.ACTION_VIEW, JJ_TWITTER_URI );
            startActivity( jjTwitter );
            break;
        case R.id.about_jj_googleplus:
        	Intent jjGooglePlus = new Intent( Intent.ACTION_VIEW, JJ_GOOGLE_PLUS);
            startActivity( jjGooglePlus );
            break;
        case R.id.about_jj_youtube:
            Intent jjYouTube = new Intent( Intent.ACTION_VIEW, JJ_YOUTUBE_URI );
            startActivity( jjYouTube );
            break;

        case R.id.about_how_to_use:
            startActivity( new Intent( getActivity(), HowToUseActivity.class ) );
            break;

        case R.id.about_terms:
            Intent terms = new Intent( Intent.ACTION_VIEW, TERMS_AND_CONDITIONS_URI );
            startActivity( terms );
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
        super.onCreateOptionsMenu( menu, inflater );

        // Package info is looked up first; if the lookup throws, the debug menu is never inflated
        // and the exception is only logged.
        PackageInfo pInfo;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo( getActivity().getPackageName(), 0 );

            inflater.inflate( R.menu.debug_menu, menu );
            MenuItem mi = menu.findItem( R.id.menu_item_build_version );
            // Snapshot builds show b plus the version code, so code 42 gives b42; other builds
            // show the version name unchanged.
            if ( pInfo.versionName.endsWith( "SNAPSHOT" ) ) {
                ( (TextView) mi.getActionView() ).setText( "b" + pInfo.versionCode );
            } else {
                ( (TextView) mi.getActionView() ).setText( "" + pInfo.versionName );
            }

            ( (TextView) mi.getActionView() ).setOnClickListener( new View.OnClickListener() {

                // Held as a field of the anonymous listener, so every dialog it shows reuses the
                // same confirm handler.
                private DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // Starts ApiService with request code -1 and resets the tap count, then
                        // launches LogInActivity with NEW_TASK and CLEAR_TASK, which removes every
                        // activity in the current task before this one finishes.
                        Intent logOut = new Intent( getActivity(), ApiService.class );
                        logOut.putExtra( "com.fenneria.android.sdk.ApiService.EXTRA.REQUEST", -1 );
                        getActivity().startService( logOut );

                        mLogoClick = 0;

                        Intent intent = new Intent( getActivity(), LogInActivity.class );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                        startActivity( intent );
                        getActivity().finish();
                    }
                };

                @Override
                public void onClick( View v ) {
                    // The dialog appears on the eleventh tap and on every tap after it until yes
                    // resets the count; choosing no leaves the count as it is.
                    mLogoClick++;
                    if ( mLogoClick > 10 ) {
                        String message = getActivity().getResources().getString( R.string.dialog_clear_preferences_easteregg_msg );
                        // The message resource is used as a format pattern, filled in with the
                        // device ID from Datastore.
                        new AlertDialog.Builder( new ContextThemeWrapper( getActivity(), R.style.Theme_DirectDrive_Dialog ) ).setTitle( R.string.app_name ).setMessage(
                                String.format( message, mDatastore.getDeviceID() ) ).setPositiveButton( R.string.yes, mListener ).setNegativeButton( R.string.no,
                                        null ).show();
                    }
                }
            } );

        } catch ( PackageManager.NameNotFoundException e ) {
            Log.d( "fenneRiaApp", "Exception " + e.toString() );
        }
    }

    /**
     * Always returns true; it is static, so callers can query it without an instance.
     */
    public static boolean allowBackPressedToHome() {
        return true;
    }
}
