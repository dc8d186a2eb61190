/*
 * Shows the bundled point-detail HTML page from the app's assets in a web view and starts the
 * analytics event timer through ApsalarHelper. The action bar home button closes the screen; any
 * other menu item goes to the default handling.
 */
package com.welvolin.directdrive.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.welvolin.directdrive.R;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;

import roboguice.inject.InjectView;

public class PointDetailsActivity extends RoboSherlockActivity {

	@InjectView(R.id.web_view) private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        mWebView.loadUrl("file:///android_asset/point_detail.html");
        
        ApsalarHelper.initializeApsalarEventTimer();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean handled;

		// The home id belongs to the action bar's home button, and finishing returns to the
		// previous screen.
		if (item.getItemId() == android.R.id.home) {
			handled = true;
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
