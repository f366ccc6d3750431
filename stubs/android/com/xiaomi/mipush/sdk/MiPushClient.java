/*
 * Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient): registerPush and the
 * command names the app's receiver compares. Registering makes a registration id (kept for the
 * package, so later registrations give the same one) and answers the app's receiver with a
 * COMMAND_REGISTER result carrying it, as a broadcast to the app's own package.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set_alias";
	public static final String COMMAND_UNSET_ALIAS = "unset_alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe_topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe_topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "set_accept_time";

	/**
	 * Ignores appId and appKey; the real client gets the id from Xiaomi's push service.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences preferences = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
		String regId = preferences.getString("reg_id", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("reg_id", regId).commit();
		}
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add(regId);
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
		intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arguments);
		intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, ErrorCode.SUCCESS);
		context.sendBroadcast(intent);
	}
}
