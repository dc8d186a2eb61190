package com.welvolin.directdrive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * Implements a MapView which will ensure taps on the map propagate into the map and are not intercepted by any scrolling view up in the hierarchy
 * 
 */
public class TouchInterceptMapView extends MapView {
	public TouchInterceptMapView(Context context) {
		super(context);
	}

	public TouchInterceptMapView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public TouchInterceptMapView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
	}

	public TouchInterceptMapView(Context context, GoogleMapOptions options) {
		super(context, options);
	}

	/**
	 * This runs for every intercepted event, including the down event. The request lasts for the
	 * rest of the gesture, so a scrolling parent cannot take it over.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// this enables us to interact with the map even though it is in a scrolling parent
		getParent().requestDisallowInterceptTouchEvent(true);

		// Only the parent's interception changes; the map's own decision is returned unchanged.
		return super.onInterceptTouchEvent(event);
	}
}
