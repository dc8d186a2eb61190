/*
 * Wraps one private preferences file behind a lazily created singleton that keeps a single Editor.
 * Every add method reuses that Editor and commits synchronously, so each write is stored before
 * the call returns. Readers return a fixed default (an empty string, 0 or false) when a key is
 * missing, so containsKey is the only way to tell an absent key from a stored default.
 */
package com.fenneria.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class DFSharedPreferences {

	SharedPreferences dfSharedPreference = null;
	SharedPreferences.Editor dfEditor = null;
	private static DFSharedPreferences dfSharedPreferences = null;

	private DFSharedPreferences(Context aCtx) {
		dfSharedPreference = aCtx.getSharedPreferences("dfSharedPreferences", Context.MODE_PRIVATE);
		dfEditor = dfSharedPreference.edit();
	}

	/**
	 * The first call's Context is the one used to open the file; later calls ignore their argument
	 * and return the cached instance.
	 */
	static DFSharedPreferences getInstance(Context aCtx) {
		DFSharedPreferences sharedPreferences;
		if (dfSharedPreferences != null) {
			sharedPreferences = dfSharedPreferences;
		} else {
			dfSharedPreferences = new DFSharedPreferences(aCtx);
		}
		sharedPreferences = dfSharedPreferences;
		return sharedPreferences;
	}

	void addString(String aKey, String aValue) {
		dfEditor.putString(aKey, aValue);
		dfEditor.commit();
	}
	
	void addInt(String aKey, int aValue) {
		dfEditor.putInt(aKey, aValue);
		dfEditor.commit();
	}

	void addLong(String aKey, long aValue) {
		dfEditor.putLong(aKey, aValue);
		dfEditor.commit();
	}
	
	void addBoolean(String aKey, boolean aValue) {
		dfEditor.putBoolean(aKey, aValue);
		dfEditor.commit();
	}

	void addFloat(String aKey, float aValue) {
		dfEditor.putFloat(aKey, aValue);
		dfEditor.commit();
	}

	public String getString(String aKey) {
		return dfSharedPreference.getString(aKey, "");
	}
	
	public int getInt(String aKey) {
		return dfSharedPreference.getInt(aKey, 0);
	}
	
	public long getLong(String aKey) {
		return dfSharedPreference.getLong(aKey, 0);
	}
	
	public boolean getBoolean(String aKey) {
		return dfSharedPreference.getBoolean(aKey, false);
	}

	public float getFloat(String aKey) {
		return dfSharedPreference.getFloat(aKey, 0);
	}

	public boolean containsKey(String aKey) {
		return dfSharedPreference.contains(aKey);
	}

}
