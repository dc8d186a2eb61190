/*
 * Presents a contacts step with two buttons. Next asks for confirmation in a dialog and, on yes,
 * puts PhoneContactsFragment in the main container. Skip puts CombinedFriendsContactsFragment
 * there without asking, and both paths record the new fragment's name on MainActivity. On view
 * creation the fragment requests friendship updates through FriendshipHelper. Results arrive over
 * the ServiceBus, registered from onResume until onDestroy: an updates response is written to the
 * database and sets the sync state, and an activation response reading SUCCESS stores the
 * activation flag and refreshes the navigation menu.
 */
package com.welvolin.directdrive.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.activity.MainActivity;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.tripservice.util.BackupUtil;
import com.welvolin.directdrive.util.AnimationHelper;
import com.welvolin.directdrive.util.FriendshipHelper;
import com.fenneria.android.sdk.ServiceBus;
import com.fenneria.android.sdk.response.FriendshipStatusUpdatesResponse;
import com.fenneria.android.sdk.response.SetFriendshipActivationResponse;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class ConnectContactsFragment  extends RoboSherlockFragment{
	private static final String TAG = ConnectContactsFragment.class.getSimpleName();
	
	@InjectView( R.id.loading_overlay )
    private View mLoadingOverlay;
	
	@InjectView ( R.id.next_start_frnd_contact )
	private Button next;
	
	@InjectView ( R.id.skip_start_contact )
	private Button skip;
	
	@Inject
    private ServiceBus mBus;
	
	@Inject
	private Datastore mDatastore;
	
	 private long mUpdateRequestTime = 0;
	 
	 @Override
	    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
	    		Log.d(TAG, "inside onCreateView ConnectContactsFragment");
	           ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.contacts));
	        return inflater.inflate(R.layout.connect_contact, container, false);
	    }
	
	 @Override
	    public void onViewCreated( View view, Bundle savedInstanceState ) {
	        super.onViewCreated( view, savedInstanceState );
	        
	        next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.d(TAG, "OnClick Next open dialog");
					
					new AlertDialog.Builder( new ContextThemeWrapper( getActivity(), R.style.Theme_DirectDrive_Dialog ) ).setTitle( R.string.contact_alert_subject )
					.setMessage( R.string.contact_alert_message ).setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {	
							 
							
							Log.d(TAG, "Clicked:Yes");
					    	    // The last-loaded name is set before commit; replace removes this
					    	    // fragment from the container, and no back-stack entry is added.
					    	    Fragment phoneContactsFragment = new PhoneContactsFragment();
					            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					            MainActivity mainActicity = (MainActivity) getActivity();
					            mainActicity.setLastLoadedFragment( PhoneContactsFragment.class.getName() );
					            ft.replace( R.id.fragment_container, phoneContactsFragment );
					            ft.commit();
					       
						}
					} ).setNegativeButton( R.string.no, null ).show();
					
				}
				});
	        
	        skip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Log.d(TAG, "OnClick skip");
					loadCombinedFriendsContactsFragment();
					
				}
			});
	        
	        //Request friendship updates
		 		FriendshipHelper.getFriendshipUpdates(getActivity(),mDatastore,mLoadingOverlay);
	        
	 }
	 
	 @Override
	 public void onResume() {
		   super.onResume();
		   // Registered here but unregistered only in onDestroy, so responses are still handled
		   // while the fragment is paused.
		   mBus.register( this );
		}
		
	    @Override
	    public void onDestroy() {
	           super.onDestroy();
	           mBus.unregister( this );
	    }
	    
	    /**
	     * Same steps as the Next path, but with no confirmation dialog.
	     */
	    private void loadCombinedFriendsContactsFragment(){
	    	
	    	Fragment connectCombinedFrag = new CombinedFriendsContactsFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            MainActivity mainActicity = (MainActivity) getActivity();
            mainActicity.setLastLoadedFragment( CombinedFriendsContactsFragment.class.getName() );
            ft.replace( R.id.fragment_container, connectCombinedFrag );
            ft.commit();
	    	
	    	
	    }
	 
	 //Update Friendship Related info to DB
		@Subscribe
		public void  onFriendshipUpdatesResult(FriendshipStatusUpdatesResponse response){
			 Log.d(TAG, "onFriendshipUpdatesResult()");
				
				if(response.data != null ){
					// A copy of the database is exported under a fixed name before the write, and
					// another after it.
					BackupUtil.exportDB("1-Before-FriendshipDetailsInDB.db");
					// Activation is requested only when the local flag is still false and at least
					// one received invite exists; the local flag itself is set only in
					// onFriendshipActivationResult.
					if(mDatastore.getFriendshipActivationStatus() == false ){

						if( response.data.RECEIVED_INVITES != null && response.data.RECEIVED_INVITES.size() > 0 ){
							//now user is activated,with 1st invitation
							FriendshipHelper.setFriendshipActivationStatus(true, getActivity(),mDatastore.getDeviceID());

						} 

					}
					// The server's sync time is stored before the friendship details are written
					// to the database.
					mDatastore.setFriendshipLastRequestTime(response.data.getSYNC_TIME());
					FriendshipHelper.updateFriendshipDetailsInDB(response.data, getActivity());
					BackupUtil.exportDB("2-After-FriendshipDetailsInDB.db");

					
					mDatastore.setFriendshipSyncComplete(true);//mark sync as complete
				}else if( response.exception != null ){
					Log.d(TAG, "onFriendshipUpdatesResult - exception: " + response.exception.getMessage());
					mDatastore.setFriendshipSyncComplete(false);
				}
				//Hide Loading
				AnimationHelper.fadeOut( mLoadingOverlay, getActivity() );
				

			}
		
		
		@Subscribe
		public void onFriendshipActivationResult( SetFriendshipActivationResponse response ) {
			Log.d(TAG, "onFriendshipActivationResult(): "+response.data);
			// Any other value, including null, leaves the stored flag and the menu as they were.
			if( response.data != null && "SUCCESS".equals(response.data)){
				mDatastore.setFriendshipActivationStatus(true);
				((MainActivity) getActivity()).updateNavMenu();

			}
			
		}

	 public static boolean allowBackPressedToHome() {
	        return true;
	    }

}
