/*
 * Stand-in for a pass-through message of the Xiaomi push service (com.xiaomi.mipush.sdk.MiPushMessage):
 * the content, topic and alias that PushMessageReceiver reads from the incoming broadcast.
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushMessage {

	private String content;
	private String topic;
	private String alias;

	MiPushMessage(Intent intent) {
		content = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
		topic = intent.getStringExtra(PushMessageReceiver.EXTRA_TOPIC);
		alias = intent.getStringExtra(PushMessageReceiver.EXTRA_ALIAS);
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}
}
