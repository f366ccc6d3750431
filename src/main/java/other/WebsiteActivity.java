/*
 * Shows a desktop site address and a mobile site address, each with a tip label. Tapping either an
 * address or its tip passes the matching address to the device's browser through a view intent.
 */
package other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import xlk.marry.business.R;

/**
 * 网站界面.
 */
public class WebsiteActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_website);

        setTitle("喜缘网站");

        TextView _WebSite = (TextView) findViewById(R.id.tv_pc_website_url);
        TextView _WebSiteTips = (TextView) findViewById(R.id.tv_tips_pc_web_site);

        TextView _MobileSite = (TextView) findViewById(R.id.tv_mobile_website_url);
        TextView _MobileSiteTips = (TextView) findViewById(R.id.tv_tips_mobile_web_site);

        // All four labels share this activity as their listener, so onClick tells them apart by
        // view id.
        _WebSite.setOnClickListener(this);
        _WebSiteTips.setOnClickListener(this);
        _MobileSite.setOnClickListener(this);
        _MobileSiteTips.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // An address and its tip open the same site. A click from any other view id matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.tv_tips_pc_web_site:
                showLocalBrowser("http://www.wedding-site.example");
                break;
            case R.id.tv_pc_website_url:
                showLocalBrowser("http://www.wedding-site.example");
                break;
            case R.id.tv_tips_mobile_web_site:
                showLocalBrowser("http://m.wedding-site.example");
                break;
            case R.id.tv_mobile_website_url:
                showLocalBrowser("http://m.wedding-site.example");
                break;
        }
    }

    /**
     * 显示系统自带的浏览器.
     *
     * @param pUrl 目标的Url
     */
    private void showLocalBrowser(String pUrl) {
        // ACTION_VIEW with an http Uri lets the system hand the address to an installed app that
        // can view it, usually a browser, or ask the user to choose one.
        Uri _Uri = Uri.parse(pUrl);
        Intent _It = new Intent(Intent.ACTION_VIEW, _Uri);
        startActivity(_It);
    }
}
