/*
 * Stand-in for the Xiaomi push service's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver).
 * The app declares its subclass in the manifest for the action below. A broadcast with
 * ACTION_RECEIVE_MESSAGE and string extras "content", "topic", "alias" reaches onReceiveMessage; one
 * that carries a command (extras "command" String, "arguments" ArrayList<String>, "result_code"
 * long) reaches onCommandResult. MiPushClient.registerPush sends the latter; anything may send the
 * former to the app's package, as the push service would.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_TOPIC = "topic";
	static final String EXTRA_ALIAS = "alias";
	static final String EXTRA_COMMAND = "command";
	static final String EXTRA_ARGUMENTS = "arguments";
	static final String EXTRA_RESULT_CODE = "result_code";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			return;
		}
		if (intent.hasExtra(EXTRA_COMMAND)) {
			onCommandResult(context, new MiPushCommandMessage(intent));
		} else {
			onReceiveMessage(context, new MiPushMessage(intent));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
