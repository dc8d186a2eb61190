/*
 * Reads the app's manifest meta-data when this singleton is constructed and builds one
 * DirectDriveApiClient from the base URI, app id and API key it finds there; getInstance returns
 * that client to every caller. It also records whether the app is marked debuggable, and here that
 * flag only decides whether the chosen backend is logged.
 */
package com.fenneria.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ApiClientProvider
{
	private static final String METADATA_AUTHENTICATION_APP_ID = "com.fenneria.AUTHENTICATION_APP_ID";
	private static final String METADATA_AUTHENTICATION_API_KEY = "com.fenneria.AUTHENTICATION_API_KEY";
	private static final String METADATA_API_BASE_URI = "com.fenneria.API_BASE_URI";

	private final DirectDriveApiClient mApiClient;
	private boolean debugBuild = false;

	@Inject
	public ApiClientProvider( Context context ) throws PackageManager.NameNotFoundException
	{
		// GET_META_DATA is needed for appInfo.metaData to be filled in; without it the bundle
		// reads below would have nothing to read.
		final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		
		debugBuild = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		final Bundle bundle = appInfo.metaData;
		mApiClient = new DirectDriveApiClient( context, bundle.getString( METADATA_API_BASE_URI ), bundle.getString( METADATA_AUTHENTICATION_APP_ID ), bundle
				.getString( METADATA_AUTHENTICATION_API_KEY ) );
		
		if (isDebugBuild()) {
			Log.d("ApiClientProvider", "******* Setting Backend to: " + bundle.getString( METADATA_API_BASE_URI ));
		}
	}
	public DirectDriveApiClient getInstance()
	{
		return mApiClient;
	}
	public boolean isDebugBuild() {
		return debugBuild;
	}
}
