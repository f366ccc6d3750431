/*
 * Stand-in for the Umeng analytics service (com.umeng.analytics.MobclickAgent): only the members
 * the app calls. It sends nothing anywhere; it counts the events it is given, per event id, and
 * logs each one under the tag "MobclickAgent" ("onEvent <id> count=<n>").
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final HashMap<String, Integer> sEventCounts = new HashMap<String, Integer>();

	private static boolean sDebugMode = false;

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void onEvent(Context context, String eventId) {
		int count;
		synchronized (sEventCounts) {
			Integer old = sEventCounts.get(eventId);
			count = (old == null ? 0 : old) + 1;
			sEventCounts.put(eventId, count);
		}
		Log.i(TAG, "onEvent " + eventId + " count=" + count + (sDebugMode ? " (debug)" : ""));
	}
}
