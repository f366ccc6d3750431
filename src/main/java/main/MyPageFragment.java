/*
 * Shows the "my" page: a fixed set of menu rows, each opening another screen, and a section of
 * recommended apps loaded from the server. onViewCreated first fills the menu rows through setItem
 * and hides the app section, then starts a background thread that requests the app list. If the
 * reply has type "2" and a non-empty list, the thread stores it in mAppsList and posts a message
 * to mHandler. The handler then builds one row per app on the handler's thread. Only the handler
 * step touches views, and it drops a reply that arrives after the fragment is no longer added.
 */
package main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseFragment;

import bean.RecAppItem;

import business.MyFavorites;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.ImageLoader;
import commons.SystemUtils;
import commons.Tongji;

import java.util.ArrayList;
import java.util.HashMap;

import network.HttpWork;

import other.About;
import other.NotifyMsgListActivity;
import other.WebsiteActivity;
import other.WechatActivity;
import other.WedManager;

import xlk.marry.business.R;

/**
 * 婚礼人_我的主页面
 */
public class MyPageFragment extends BaseFragment {
    private static final String       TAG                = MyPageFragment.class.getSimpleName();
    /**
     * The only message code mHandler acts on; any other code is ignored.
     */
    private static final int          REQUEST_APP_LIST_SUCCESS = 100;
    
    private Gson                      mGson;
    private HttpWork                  mHttpWork;
    private LinearLayout              mRecAppsLayout;
	private ImageLoader mImageLoader = null;
    
    /**
     * Created empty in the constructor so it is never null before a reply; the background thread
     * replaces it with the parsed list.
     */
    private ArrayList<RecAppItem>  mAppsList;

    public MyPageFragment() {
    	mAppsList = new ArrayList<RecAppItem>();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpWork = HttpWork.getInstance(getActivity());
		mGson = new Gson();
		mImageLoader = ImageLoader.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_page_fragment_layout, container, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		getRecApps();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化视图
	 * @param view
	 */
	private void initView(View view) {
		
        // Each call fills one row of the layout and attaches its click action; four of the six
        // rows log a statistics event before starting their screen.
        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Tongji.wd_01_1(getActivity());
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyFavorites.class);
                getActivity().startActivity(intent);
            }
        }, R.id.view_0, R.drawable.icon_collection, R.string.my_favorites);

        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Tongji.wd_02_1(getActivity());
                final Intent _NotifyIntent = new Intent(getActivity(), NotifyMsgListActivity.class);
                startActivity(_NotifyIntent);
            }
        }, R.id.view_1, R.drawable.icon_message, R.string.my_notifity);

        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Tongji.wd_03_1(getActivity());
                Intent intent = new Intent(getActivity(), WedManager.class);
                startActivity(intent);
            }
        }, R.id.view_2, R.drawable.icon_guanjia, R.string.contacts_wed_manager);

        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent _AboutIntent = new Intent(getActivity(), About.class);
                startActivity(_AboutIntent);
            }
        }, R.id.view_3, R.drawable.icon_imf, R.string.setting_about);

        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent _WechatIntent = new Intent(getActivity(), WechatActivity.class);
                startActivity(_WechatIntent);
            }
        }, R.id.view_5, R.drawable.icon_weixin, R.string.other_app_wechat);

        setItem(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent _WebsiteIntent = new Intent(getActivity(), WebsiteActivity.class);
                startActivity(_WebsiteIntent);
            }
        }, R.id.view_6, R.drawable.icon_site, R.string.other_app_web_site);
        
        mRecAppsLayout = (LinearLayout) view.findViewById(R.id.layout_rec_app);
        // Stays hidden until a non-empty app list arrives; with no reply or an error it is never
        // shown.
        mRecAppsLayout.setVisibility(View.GONE);
    }


    /**
     * Uses getView(), which is already set when onViewCreated runs, so initView has to be called
     * from there or later; each row layout must contain views with ids imageView and textView.
     */
    private void setItem(
            android.view.View.OnClickListener listener,
            int view_id,
            int image_id,
            int str_id) {
        final View item_view = getView().findViewById(view_id);
        final ImageView imageView = (ImageView) item_view.findViewById(R.id.imageView);
        imageView.setImageResource(image_id);
        final TextView textView = (TextView) item_view.findViewById(R.id.textView);
        textView.setText(str_id);

        item_view.setOnClickListener(listener);
    }
    
    private void getRecApps() {
        // The request runs on a plain thread because getRecommendApps returns the reply text
        // directly; results reach the views only through mHandler.
        new Thread() {
            @Override
            public void run() {
                final HashMap<String, String> _ReqMap = new HashMap<String, String>();
                // The request JSON carries this app's package name and the fixed os_flag
                // "android".
                _ReqMap.put("my_pkg_name", getActivity().getPackageName());
                _ReqMap.put("os_flag", "android");
                final String _ReqJson = mGson.toJson(_ReqMap);
                final String _ResJson = mHttpWork.getRecommendApps(_ReqJson);
                try {
                    if (! TextUtils.isEmpty(_ResJson)) {
                        final String _ResType = SystemUtils.ParseJson(_ResJson, "type");
                        // Only a reply whose type field is "2" and whose text contains "list" is
                        // parsed; any other reply leaves the section hidden.
                        if (_ResType.equals("2") && _ResJson.contains("list")) {
                            mAppsList = mGson.fromJson(SystemUtils.ParseJson(_ResJson, "list"), 
                                    new TypeToken<ArrayList<RecAppItem>>() {}.getType());
                            // A null or empty list posts nothing, so the section stays hidden.
                            if (null != mAppsList && mAppsList.size() > 0) {
                                mHandler.sendEmptyMessage(REQUEST_APP_LIST_SUCCESS);
                            }
                        }
                    }
                } catch (Exception _E) {
                    _E.printStackTrace();
                }
            }
        }.start();
    }
    
    private void showAppsLayout() {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (isAdded() && null != mRecAppsLayout && null != mAppsList && mAppsList.size() > 0) {
            mRecAppsLayout.setVisibility(View.VISIBLE);
            // Clears earlier rows so that a second reply replaces the list rather than adding to
            // it.
            mRecAppsLayout.removeAllViews();
            final Drawable _LefImg = getResources().getDrawable(R.drawable.loading_img_50);
            for (final RecAppItem pApp : mAppsList) {
                final View vView = View.inflate(getActivity(), R.layout.common_view_single, null);
                final ImageView ivIcon = (ImageView) vView.findViewById(R.id.imageView);
                final ImageView ivArrow = (ImageView) vView.findViewById(R.id.right_arrow);
                ivArrow.setImageResource(R.drawable.icon_download);
                final android.widget.LinearLayout.LayoutParams _IconParams = (android.widget.LinearLayout.LayoutParams) ivIcon.getLayoutParams();
                // Sizes the icon to the intrinsic size of the 50 placeholder so that downloaded
                // icons and the placeholder take the same space.
                _IconParams.height = _LefImg.getIntrinsicHeight();
                _IconParams.width = _LefImg.getIntrinsicWidth();
                mImageLoader.displayImage(pApp.appIconUrl, ivIcon, R.drawable.loading_img_50);
                final TextView tvAppName = (TextView) vView.findViewById(R.id.textView);
                tvAppName.setText(pApp.appName);
                vView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent _Intent = new Intent(Intent.ACTION_VIEW);
                        if (! (null != pApp.appDownLoadUrl && (pApp.appDownLoadUrl.startsWith("http://") || pApp.appDownLoadUrl.startsWith("https://")))) {
                            Toast.makeText(getActivity(), "下载链接已经失效，请稍后重试。", Toast.LENGTH_LONG).show();
                        } else {
                            _Intent.setData(Uri.parse(pApp.appDownLoadUrl));
                            _Intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            getActivity().startActivity(_Intent);
                        }
                    }
                });
                final android.widget.LinearLayout.LayoutParams _Params = 
                        new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.my_page_item_height));
                final float _DivideLineHeight = getResources().getDimension(R.dimen.item_divide_height);
                // The bottom margin is at least one pixel, and the cast drops fractions: a divider
                // height of 0.5 gives 1, one of 2.7 gives 2.
                _Params.bottomMargin = (int) (_DivideLineHeight > 1 ? _DivideLineHeight : 1.0);
                vView.setLayoutParams(_Params);
                mRecAppsLayout.addView(vView);
            }
            mRecAppsLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }
    }
    
    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * one constructing the fragment, so showAppsLayout runs there and not on the request thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_APP_LIST_SUCCESS:
                    showAppsLayout();
                    break;
                default:
                    break;
            }
        }
    };
}
