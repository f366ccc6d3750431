/*
 * Stand-in for a command result of the Xiaomi push service (com.xiaomi.mipush.sdk.MiPushCommandMessage):
 * the command name, its arguments and its result code, read from the incoming broadcast.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.List;

public class MiPushCommandMessage {

	private String command;
	private List<String> commandArguments;
	private long resultCode;

	MiPushCommandMessage(Intent intent) {
		command = intent.getStringExtra(PushMessageReceiver.EXTRA_COMMAND);
		commandArguments = intent.getStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS);
		resultCode = intent.getLongExtra(PushMessageReceiver.EXTRA_RESULT_CODE, -1);
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}
}
