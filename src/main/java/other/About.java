/*
 * Shows the installed version and the release notes, and lets the user start a manual update
 * check. Release notes are fetched once on a worker thread and cached in Value.update_content, so
 * later visits show them without a network call. mHandler receives that fetch's outcome as well as
 * the status messages CheckUpdate posts during a manual check.
 */
package other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.MyLog;
import commons.SystemUtils;
import commons.Value;

import control.MyProgress;

import java.util.HashMap;

import network.CheckUpdate;
import network.HttpWork;

import utils.NewOldVer;

import xlk.marry.business.R;

public class About extends BaseActivity {
	
	private MyProgress mProgress;
	private Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.about_layout);
		setTitle(R.string.setting_about);
		
		TextView ver_code = (TextView)findViewById(R.id.ver_code);
		String ver = NewOldVer.getVerName(About.this);
		// version_name is a template whose letter X is replaced by the installed version name;
		// with a template like "Version X" and version "2.3", the text reads "Version 2.3".
		ver = 
				getString(R.string.version_name).replace("X", ver);
		ver_code.setText(ver);
		
		Button check_update = (Button)findViewById(R.id.check_update);
		mProgress = new MyProgress(this);

		check_update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A download started earlier is still running, so a second check is refused.
				if(Value.isDownLoading == true){
					Toast.makeText(About.this, "正在下载更新包", Toast.LENGTH_SHORT).show();
					return;
				}
				mProgress.showProgress();
				mProgress.setText("正在检查更新……");
				CheckUpdate check = new CheckUpdate(About.this);
				check.setMsgHandler(mHandler);
				check.setCheckEveryDay(false);
				check.initUpdate();
			}
			
		});
		
		// Cached notes skip the request: SUCCESS is posted straight away, and mHandler already
		// exists because field initializers run at construction, before onCreate.
		if(Value.update_content == null){
			showProgress();
			getUpdateContent();
		} else {
			mHandler.sendEmptyMessage(Value.SUCCESS);
		}
		if(SystemUtils.isMiPad()){
			Drawable		_IntroImg		= this.getResources().getDrawable(R.drawable.intro_icon);
			ImageView 		_ImageView 		= (ImageView) findViewById(R.id.iv_logo);
			LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams) _ImageView.getLayoutParams();
			// On a Mi Pad the logo is set to 1.7 times the drawable's intrinsic size, e.g. 100x80
			// becomes 170x136; the int cast drops fractions.
			_Params.width					= (int) (_IntroImg.getIntrinsicWidth()*1.7);
			_Params.height					= (int) (_IntroImg.getIntrinsicHeight()*1.7);
		}
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Value.SUCCESS){
				removeProgress();
				TextView content = (TextView)findViewById(R.id.content);
				content.setText(Value.update_content);
			} else if(msg.what == Value.NO_NET){
				showNoNetView();
			} else if(msg.what == Value.SHOW_DOWN_DIALOG){
				mProgress.dismiss();
			} else if(msg.what == Value.HAVE_NO_UPDATE){
				mProgress.dismiss();
				Toast.makeText(About.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * 获取更新内容
	 */
	private void getUpdateContent(){
		int ver_code = NewOldVer.getVerCode(About.this);
		String pkg_name = getPackageName();
		HashMap<String, String> map = new HashMap<String, String>();
		// ver_code is sent as a string, e.g. version code 12 becomes "12".
		map.put("ver_code", ver_code+"");
		map.put("pkg_name", pkg_name);
		final String jsonStr = gson.toJson(map);
		
		new Thread(){
			
			@Override
			public void run() {
				String result = HttpWork.getInstance(About.this).getUpdateContent(jsonStr);
				MyLog.v("tag_2", "更新内容jsonStr = "+jsonStr);
				MyLog.v("tag_2", "更新内容result = "+result);
				// A null result means commonWork hit a network or HTTP error.
				if(result == null){
					mHandler.sendEmptyMessage(Value.NO_NET);
				} else {
					try {
						HashMap<String, String> tmp = gson.fromJson(result, new TypeToken<HashMap<String, String>>(){}.getType());
						Value.update_content = tmp.get("content");
						mHandler.sendEmptyMessage(Value.SUCCESS);
					} catch (Exception e) {
						// An empty or non-object body fails like no answer.
						mHandler.sendEmptyMessage(Value.NO_NET);
					}
				}
			};
		}.start();
	}
	
	
}
