/*
 * Otto event bus kept as one lazily created shared instance; postQueue puts each event on a
 * main-looper Handler, so subscribers get it on the main thread whatever thread called it.
 */
package com.lannovan.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class ActivityResultBus extends Bus {
	public static ActivityResultBus instance;

	public static ActivityResultBus getInstance() {
		if (instance == null) {
			instance = new ActivityResultBus();
		}
		return instance;
	}

	public Handler mHandler;

	public ActivityResultBus() {
		mHandler = new Handler(Looper.getMainLooper());
	}

    public void postQueue(final Object event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posts to the shared instance rather than to this object, so a separately
                // constructed bus still delivers through getInstance().
                ActivityResultBus.getInstance().post(event);
            }
        });
    }
}
