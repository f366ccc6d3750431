/*
 * Shows a full-screen advert over a transparent background with no title bar and the back key
 * disabled, so the page closes only through its close button or by tapping the image. Tapping the
 * image opens a web link in a browser, finishes the page and stores "never" as the advert
 * preference.
 */
package main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.BaseActivity;

import commons.Constants;
import commons.PreferencesData;
import commons.Value;

import xlk.marry.business.R;

public class ShowAdPage extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.ad_layout);
        findViewById(R.id.base_root).setBackgroundColor(Color.TRANSPARENT);
        setTitleVisibility(View.GONE);
        showAd();
    }

    /**
     * Left empty so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    private void showAd() {
        ImageView ad_image = (ImageView) findViewById(R.id.ad_image);
        ImageView ad_close = (ImageView) findViewById(R.id.ad_close);
        // Centres the advert image in the space below the status bar, then moves back by half the
        // close icon so the icon sits on the image's top-right corner. For example, a screen
        // height of 1920, a status bar of 60, an image of 1000 and an icon of 60 give (1920 − 60 −
        // 1000) / 2 − 30 = 400. The right margin works the same way with widths.
        int margin_top = (Constants.screenHeight - Value.StatusBarHeight - getResources().getDrawable(R.drawable.fuceng_default).getIntrinsicHeight()) / 2 - (getResources().getDrawable(R.drawable.close_add).getIntrinsicHeight()) / 2;
        int margin_right = (Constants.screenWidth - getResources().getDrawable(R.drawable.fuceng_default).getIntrinsicWidth()) / 2 - (getResources().getDrawable(R.drawable.close_add).getIntrinsicWidth()) / 2;
        RelativeLayout.LayoutParams ad_close_params = (RelativeLayout.LayoutParams) ad_close.getLayoutParams();
        ad_close_params.topMargin = margin_top;
        ad_close_params.rightMargin = margin_right;

        ad_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent _Intent = new Intent(Intent.ACTION_VIEW);
                if ("http://promo.example".startsWith("http://")) {
                    _Intent.setData(Uri.parse("http://promo.example"));
                    _Intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(_Intent);
                    finish();
                    // 今后都不显示广告了
                    PreferencesData.setShowAd(ShowAdPage.this, "never");
                } else {
                    Toast.makeText(ShowAdPage.this, "链接无效，请检查是否开头是http://", Toast.LENGTH_LONG);
                }
            }
        });

        ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


}
