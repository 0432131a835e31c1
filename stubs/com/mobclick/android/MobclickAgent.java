package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which cannot be had here: an event goes to the log, as its
 * server cannot be reached.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "event: " + event);
	}
}
