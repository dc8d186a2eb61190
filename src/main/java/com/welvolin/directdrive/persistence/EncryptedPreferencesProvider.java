package com.welvolin.directdrive.persistence;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Builds the app's encrypted preferences over the application context.
 */
public class EncryptedPreferencesProvider implements Provider<EncryptedSharedPreferences> {

	@Inject
	private Context mContext;

	@Override
	public EncryptedSharedPreferences get() {
		return new EncryptedSharedPreferences(mContext.getApplicationContext());
	}
}
