/*
 * Receives Mi Push SDK callbacks. Pass-through message content is parsed as JSON; when its msg_key
 * is open_url, WebViewActivity opens with the url and title taken from the nested key2 object. A
 * successful register command result uploads the registration id, device id, user id and selected
 * city codes on a new thread. Other successful command results only store their arguments in the
 * alias, topic and accept-time fields.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import commons.MyLog;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.WebViewActivity;

import java.util.HashMap;
import java.util.List;

import network.HttpWork;

public class MiPushReceiver extends PushMessageReceiver {
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mTopic;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;
	private Gson gson = new Gson();

	/**
	 * 接收透传消息
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		// Topic and alias are overwritten on every message. The content goes to clickMsg even when
		// empty, and clickMsg then ignores it.
		String msgContent = message.getContent();
		mTopic = message.getTopic();
		mAlias = message.getAlias();
		MyLog.v("tag_1", "message.getContent() = " + msgContent);
		clickMsg(context, msgContent);
	}



	/**
	 * mTopic, mAlias, mStartTime, mEndTime 都是通过command请求返回的,
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list gives null instead of throwing. For a register result,
		// the first argument is the registration id.
		String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// A failed registration is ignored here, so nothing is uploaded until a later
			// successful result arrives.
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				registerPush(context, cmdArg1);
				MyLog.v("tag_4", "mRegId = " + cmdArg1);
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mAlias = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mTopic = cmdArg1;
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			// An accept-time result carries two arguments, the start time and then the end time.
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

	}
	/**
	 * 处理透传消息内容, 打开对应页面
	 */
	private void clickMsg(Context context,String content){
		if(!TextUtils.isEmpty(content)){
			// The content is read as a JSON object whose key2 value Gson turns into a string map.
			// For example, msg_key open_url comes with key2 holding url and title.
			String msg_key = SystemUtils.ParseJson(content, "msg_key");
			String key2 = SystemUtils.ParseJson(content, "key2");
			HashMap<String, String> map = gson.fromJson(key2, new TypeToken<HashMap<String, String>>() {
			}.getType());
			Intent intent = new Intent();
			if(msg_key.equals(MessageKey.open_url)){
				intent.setClass(context, WebViewActivity.class);
				// A receiver's context has no activity task, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("show_url", map.get("url"));
				intent.putExtra("title", map.get("title"));
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 上传激活码信息到用户服务器上去
	 */
	private void registerPush(final Context context, final String reg_id) {
		final HttpWork httpWork = HttpWork.getInstance(context);
		String userSelectedInfo = BizData.getUserSelectedInfo(context);
		final HashMap<String, Object> userMap = gson.fromJson(userSelectedInfo, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		// Without saved user selection info nothing is uploaded, so this registration id is not
		// sent for this result.
		if (userMap != null) {
			// bindPushId runs on a new thread so the blocking request stays off the caller's
			// thread.
			new Thread() {
				@Override
				public void run() {
					//注册服务器上的激活码
					HashMap<String, String> map = new HashMap<>();
					map.put("phone_os", "android");
					map.put("reg_id", reg_id);
					map.put("IMEI", httpWork.baseRequest.getDeviceId());
					map.put("uid", PreferencesData.getUid(context));
					String city_code = null;
					String city_detail_code = null;
					// A city key absent from the user info leaves its value null in the request
					// map. The cast expects stored city codes to be strings.
					if (userMap.containsKey("city_code")) {
						city_code = (String) userMap.get("city_code");
					}
					if (userMap.containsKey("city_detail_code")) {
						city_detail_code = (String) userMap.get("city_detail_code");
					}
					map.put("city_code", city_code);
					map.put("city_detail_code", city_detail_code);
					String jsonStr = gson.toJson(map);
					// The result is only logged, and a failed bind is not retried here.
					String result = httpWork.bindPushId(jsonStr);
					MyLog.v("tag_4", "bind_push_id -- jsonStr = " + jsonStr);
					MyLog.v("tag_4", "bind_push_id -- result = " + result);
				}
			}.start();

		}
	}
}
