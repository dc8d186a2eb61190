package com.welvolin.directdrive;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvolin.directdrive.util.ParseHelper;

/**
 * The application: starts the libraries that every screen relies on. RoboGuice reads its module
 * from the roboguice_modules array.
 */
public class MainApp extends Application {

	public static final String TAG = "DirectDrive";

	@Override
	public void onCreate() {
		super.onCreate();
		Crashlytics.start(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ParseHelper.getInstance().Initialize(this);
	}
}
