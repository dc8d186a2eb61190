package com.fenneria.android.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;
import com.squareup.otto.Bus;

/**
 * The one event bus that ApiService posts its responses on. Posts made off the main thread (from
 * the service's worker) are handed to the main looper, where every subscriber lives.
 */
@Singleton
public class ServiceBus extends Bus {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					ServiceBus.super.post(event);
				}
			});
		}
	}
}
