/*
 * Builds the manager contact screen. One row dials a fixed number directly, one opens the SMS
 * composer addressed to a fixed number, one opens the registration screen, and an image opens a
 * planning page in the in-app web view. Each tap, as well as screen creation and destruction, is
 * reported through a Tongji call before the action runs. The call row is hidden outside the hours
 * 9 to 21 device time. On Mi Pad devices the header and case images are resized.
 */
package other;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import base.BaseActivity;

import commons.Constants;
import commons.SystemUtils;
import commons.Tongji;
import commons.WebViewActivity;

import java.util.Date;

import main.RegisterActivity;

import xlk.marry.business.R;

public class WedManager extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tongji.gj_06_2(this);
        setView(R.layout.wed_manager_layout);
        setTitle(R.string.wed_manager);
        
        View call_phone_now = findViewById(R.id.call_phone_now);
        call_phone_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.gj_01_1(WedManager.this);
                // ACTION_CALL places the call at once without showing the dialer first, and it
                // requires the CALL_PHONE permission.
                Uri numberUri = Uri.fromParts("tel", "4000000000", null);
                Intent intent = new Intent(Intent.ACTION_CALL, numberUri);
                WedManager.this.startActivity(intent);
			}
		});
        
        View send_sms = findViewById(R.id.send_sms);
        send_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.gj_02_1(WedManager.this);
                // The mms-sms type with address and sms_body extras opens the messaging app with
                // the recipient filled in and an empty body.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                 intent.putExtra("address", "13800000000");
                 intent.putExtra("sms_body", "");
                 intent.setType("vnd.android-dir/mms-sms");
                 WedManager.this.startActivity(intent);
			}
		});
        
        View contacts_me = findViewById(R.id.contacts_me);
        contacts_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.gj_03_1(WedManager.this);
				Intent intent = new Intent();
				intent.setClass(WedManager.this, RegisterActivity.class);
				WedManager.this.startActivity(intent);
			}
		});
        
        ImageView contacts_me_icon = (ImageView) findViewById(R.id.contacts_me_icon);
        int sms_icon_width = getResources().getDrawable(R.drawable.wed_manager_sms).getIntrinsicWidth();
        // width_diff is how much wider my_page_icon_p is than wed_manager_sms, e.g. 60 - 40 = 20.
        int width_diff = getResources().getDrawable(R.drawable.my_page_icon_p).getIntrinsicWidth() - sms_icon_width;
        // The left margin is the usual item spacing minus half the extra width. For example,
        // item_space 30 and a difference of 20 give a margin of 20. Integer division drops odd
        // remainders, so a difference of 21 also subtracts only 10.
        int left_margin = (int)getResources().getDimension(R.dimen.item_space) - width_diff/2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contacts_me_icon.getLayoutParams();
        params.leftMargin = left_margin;
        
        // The hour is read in the device's local time zone, and the call row stays visible only
        // for hours 9 through 20. At 20:59 it shows, while at 21:00 or 8:59 it is hidden. The
        // check runs once in onCreate, so an open screen keeps its state across the boundary.
        int hours = new Date(System.currentTimeMillis()).getHours();
        if(hours<9 || hours>=21){
        	call_phone_now.setVisibility(View.GONE);
        }
        
        ImageView wed_case = (ImageView) findViewById(R.id.wed_case);
        wed_case.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tongji.gj_04_1(WedManager.this);
				Intent _Others = new Intent(WedManager.this, WebViewActivity.class);
                // The show_url and title extra keys are the same ones the push receiver uses when
                // it opens WebViewActivity.
                _Others.putExtra("show_url", "http://m.wedding-site.example/steward/example?appurl=yes");
                _Others.putExtra("title", "婚礼策划书");
                WedManager.this.startActivity(_Others);
				
			}
		});

        if (SystemUtils.isMiPad()) {
            Drawable _WedCasePic = getResources().getDrawable(R.drawable.wed_case_icon);
            Drawable _TopPic = getResources().getDrawable(R.drawable.wed_manager_text_1);
            LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams) ((ImageView)findViewById(R.id.iv_tips)).getLayoutParams();
            // The header image grows to 1.5 times its drawable size.
            _Params.width = (int) (1.5 * _TopPic.getIntrinsicWidth());
            _Params.height = (int) (1.5 * _TopPic.getIntrinsicHeight());

            LinearLayout.LayoutParams _WedCasePara = (LinearLayout.LayoutParams) wed_case.getLayoutParams();
            _WedCasePara.width = Constants.screenWidth;
            // The case image spans the full screen width, and its height is scaled to keep the
            // drawable's aspect ratio. Multiplying before dividing keeps integer precision, e.g. a
            // 1080 screen and a 540 by 300 picture give a height of 600.
            _WedCasePara.height = _WedCasePara.width * _WedCasePic.getIntrinsicHeight() / _WedCasePic.getIntrinsicWidth();

        }
    }
	@Override
	protected void onDestroy() {
		// The exit is reported before the base class tears the activity down.
		Tongji.gj_05_1(this);
		super.onDestroy();
	}

}
