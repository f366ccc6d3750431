/*
 * An activity that exists only to host a MyDialog, chosen by the int "type" extra, and finishes
 * itself when the dialog is left. Only NO_NET_DIALOG gets content here: one button opens network
 * settings and one closes the page. Cancelling the dialog also finishes the activity, so no blank
 * screen stays behind.
 */
package commons;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import control.MyDialog;

public class ShowActivityDialog extends Activity {
	/** 网络设置提示弹窗 */
	public static final int NO_NET_DIALOG = 1;
	/** 绑定我的情侣 */
	public static final int BIND_MY_LOVER_DIALOG = 2;
	/** 通知其他人修改预算 */
	public static final int NOTIFY_OTHERS_MODIFY_BUDGET = 3;

	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which matches no branch, so the dialog is shown without the
		// setup below.
		int type = getIntent().getIntExtra("type", 0);
		showMyDialog(type);
	}

	private void showMyDialog(int type) {
		final MyDialog dialog = new MyDialog(this);
		if (type == NO_NET_DIALOG) {
			dialog.setTitle("提示");
			dialog.setMessage("此软件需要网络支持，当前没有网络或者网络环境不好，你可以选择进入网络设置或者关闭当前页面");
			dialog.setLeftButton("网络设置", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNetSetup();
					dialog.dismiss();
					ShowActivityDialog.this.finish();
				}
			});
			dialog.setRightButton("关闭页面", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ShowActivityDialog.this.finish();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ShowActivityDialog.this.finish();
				}
			});
			dialog.setButtonLight(1);
		}
		dialog.show();
	}

	private void openNetSetup() {
		Intent intent = null;
		// Above API 10 the system wireless settings action is used; on older versions the Settings
		// app's WirelessSettings screen is started by its explicit component name.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		this.startActivity(intent);
	}

}
