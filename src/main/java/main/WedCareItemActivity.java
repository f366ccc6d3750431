/*
 * Collects a couple's wedding planning choices and passes them to WedDateActivity in a
 * UserConditionMap: which of three services are wanted, a total budget, and the wedding city. The
 * budget is either typed in or picked from three per-city budget tiers. On creation the screen
 * restores the last saved selection, gets the city list from the static Value fields or the
 * network, and starts device location. Network calls run on plain threads and post results to
 * mHandler, which runs on the main thread and picks the next step: fetching tier budgets, starting
 * location, opening the city picker or showing the tier dialog. City tables live in static Value
 * fields that constructionCityes rebuilds, and an "ACTION_CLOSE_PROGRESS" broadcast dismisses the
 * loading indicator.
 */
package main;

import Interface.IDialogListSelected;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.BudgetAndPercent;
import bean.CityItem;
import bean.UserConditionMap;

import business.BizData;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyDialog;
import control.MyProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.HttpWork;

import org.json.JSONArray;
import org.json.JSONException;

import utils.MyLocation;

import view.CustomTabsView;
import view.RichStyleEditText;
import view.WedCareItemView;

import xlk.marry.business.R;

public class WedCareItemActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = WedCareItemActivity.class.getSimpleName();
    /**是否有选择的婚宴*/
    private WedCareItemView viewHotel;
    /**是否有婚纱摄影拍摄*/
    private WedCareItemView viewPhoto;
    /**是否有婚庆服务*/
    private WedCareItemView viewService;
    /**总预算*/
    private CustomTabsView viewTabs;
    /**
     * Number entry for the left tab and tier selector for the right tab; the tab listener set in
     * initData keeps exactly one of them visible.
     */
    private RichStyleEditText viewTotalBudgetNum;
    private RichStyleEditText viewTotalBudgetType;
    /**
     * Tier labels indexed the way onClick and showBudgetTypeDialog read them: 0 luxury, 1 common,
     * 2 economical, so the array needs at least three entries.
     */
    private String[] mBudgetTypeArrs;
    /**当前婚礼‘城市’*/
    private TextView tvWedCity;
    /**网络请求对象*/
    private HttpWork mHttpWork;
    /**
     * Taken from myLocation and only started by mHandler once the city list is available, so a
     * located name can be matched against it.
     */
    private LocationClient mLocationClient = null;
    private MyLocation myLocation;
    /**
     * Per-city tier budgets and service percentages; havePercent treats a percent of -1 as not yet
     * loaded, and a successful fetch replaces the whole object.
     */
    private BudgetAndPercent mBudgetAndPercent = new BudgetAndPercent();
    /**
     * Index of the chosen budget tier, 1 (common) by default; restoreData and the tier dialog both
     * overwrite it.
     */
    private int mSelectetType = 1;
    /**
     * Stays -1 until the Next button computes it from the active tab.
     */
    private int mTotalBudget = -1;
    private Gson mGson;
    /**
     * Cleared when restoreData finds a saved city name, so a later location result does not
     * replace the user's earlier choice.
     */
    private boolean mShowLocCity = true;
    /**
     * One map instance is reused for every press of Next, so keys written by an earlier press stay
     * until overwritten, then it is sent whole as an intent extra.
     */
    private UserConditionMap mUserCondition = new UserConditionMap();
    /**
     * Message codes handled by mHandler; SELECT_CITY_REQUEST_CODE is the request code for the city
     * picker started in goToCityPage.
     */
    private static final int GET_CITY_LIST_SUCCESS = 101;
    private static final int GET_CITY_LIST_FAILURE = 102;
    private static final int HAVE_NO_DATA = 103;
    public static final int SELECT_CITY_REQUEST_CODE = 104;
    public static final int GET_LOCATION_CITY_SUCCESS = 106;
    public static final int GET_LOCATION_CITY_FAILURE = 107;
    public static final int GET_BUDGET_AND_PERCENT_SUCCESS = 108;
    public static final int GET_BUDGET_AND_PERCENT_FAILURE = 109;
    /**加载动画对象*/
    private MyProgress myProgress;
    
    //弹出预算类型选择列表
    private MyDialog mDialog;
    /**
     * Order matters: initView must run before initData, because initData and restoreData write
     * into the views. initBaiduLocation also runs before initData, so mLocationClient is set by
     * the time mHandler handles the city-list message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Tongji.shx_11_2(this);
        myProgress = new MyProgress(this);
        setView(R.layout.activity_wed_items);
        initView();
        initBaiduLocation();
        initData();
        registerBoradcastReceiver();
    }
    private void initView()
    {
        setTitleVisibility(View.GONE);
        viewHotel = (WedCareItemView)findViewById(R.id.wedCareItem_hotel);
        viewPhoto = (WedCareItemView)findViewById(R.id.wedCareItem_photo);
        viewService = (WedCareItemView)findViewById(R.id.wedCareItem_service);
        // Each service item re-checks itself through dealAllUnChecked when a tap would leave all
        // three unchecked, so at least one service is always selected.
        for (final WedCareItemView pItemView : new WedCareItemView[]{viewHotel, viewPhoto, viewService})
        {
            pItemView.setOnItemClickListener(new WedCareItemView.OnItemClickListener()
            {
                @Override
                public void onItemClikc()
                {
                    dealAllUnChecked(pItemView);
                }
            });
        }
        viewTabs = (CustomTabsView)findViewById(R.id.xlktabs_wedding_budget);
        viewTotalBudgetNum = (RichStyleEditText)findViewById(R.id.xlkedt_wedding_budget);
        viewTotalBudgetType = (RichStyleEditText)findViewById(R.id.xlkedt_wedding_type);
        tvWedCity = (TextView)findViewById(R.id.tv_wed_city);
        tvWedCity.setOnClickListener(this);
        viewTotalBudgetType.setOnClickListener(this);
        // A tap on the embedded edit text is forwarded as a click on the container, so it reaches
        // the R.id.xlkedt_wedding_type branch of onClick.
        viewTotalBudgetType.setOnEdtClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewTotalBudgetType.performClick();
            }
        });
        Button btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        //MiPad上放大顶部图片
        if (SystemUtils.isMiPad())
        {
            Drawable _TopPic = getResources().getDrawable(R.drawable.list_img);
            ImageView _ImageView = (ImageView)this.findViewById(R.id.iv_top_img);
            LinearLayout.LayoutParams _Params = (LinearLayout.LayoutParams)_ImageView.getLayoutParams();
            _Params.width = (int)(_TopPic.getIntrinsicWidth() * 1.7);
            _Params.height = (int)(_TopPic.getIntrinsicHeight() * 1.7);
            LinearLayout _TopLayout = (LinearLayout)this.findViewById(R.id.layout_top_img);
            LinearLayout.LayoutParams _Params1 = (LinearLayout.LayoutParams)_TopLayout.getLayoutParams();
            _Params1.weight = 0.7f;
        }
    }
    private void initData()
    {
        mHttpWork = new HttpWork(this);
        mGson = new Gson();
        mBudgetTypeArrs = getResources().getStringArray(R.array.wed_budget_type);
        // All three items start unchecked, so any service key missing from the saved record stays
        // unchecked after restoreData.
        viewHotel.setCheck(false);
        viewPhoto.setCheck(false);
        viewService.setCheck(false);
        // Right tab shows the tier selector and hides the number field; left tab does the reverse.
        viewTabs.setOnClickTabsListener(new CustomTabsView.OnClikcTabsListener()
        {
            @Override
            public void onRightTabClick()
            {
                viewTotalBudgetType.setVisibility(View.VISIBLE);
                viewTotalBudgetNum.setVisibility(View.GONE);
            }
            @Override
            public void onLeftTabClick()
            {
                viewTotalBudgetType.setVisibility(View.GONE);
                viewTotalBudgetNum.setVisibility(View.VISIBLE);
            }
        });
        // Restoring first matters because the restored Value.SelectedCity is the city whose
        // budgets are fetched when the city-list message is handled.
        restoreData();
        // A city list already held in Value skips the network. The message carries no obj, so the
        // handler takes the non-picker path.
        if (Value.CityListSrc != null && Value.CityListSrc.size() > 0)
        {
            mHandler.sendEmptyMessage(GET_CITY_LIST_SUCCESS);
        }
        else
        {
            getCityList(false);
        }
    }
    private void restoreData()
    {
        // Gson reads untyped JSON numbers into an Object map as Double, which is why numbers below
        // are parsed from their toString. For example, a stored tab 2 comes back as 2.0, which
        // becomes "2.0" and then the int 2.
        HashMap<String, Object> _RecordData = mGson.fromJson(
                BizData.getUserSelectedInfo(this), 
                new TypeToken<HashMap<String, Object>>(){}.getType());
        if (_RecordData != null)
        {
            if (_RecordData.containsKey("KEY_IS_HAVE_HOTEL"))
                viewHotel.setCheck((Boolean)_RecordData.get("KEY_IS_HAVE_HOTEL"));
            if (_RecordData.containsKey("KEY_IS_HAVE_PHOTO"))
                viewPhoto.setCheck((Boolean)_RecordData.get("KEY_IS_HAVE_PHOTO"));
            if (_RecordData.containsKey("KEY_IS_HAVE_SERVICE"))
                viewService.setCheck((Boolean)_RecordData.get("KEY_IS_HAVE_SERVICE"));
            if (_RecordData.containsKey("KEY_SELECTED_TAB"))
            {
                // The budget is restored only when both the tab and the total are present; the
                // left tab restores the typed number, and the right tab restores the tier data and
                // index.
                if (_RecordData.containsKey("KEY_TOTAL_BUDGET"))
                {
                    int _Total = Float.valueOf(
                            _RecordData.get("KEY_TOTAL_BUDGET").toString()).intValue();
                    if (Double.valueOf(_RecordData.get("KEY_SELECTED_TAB").toString()).intValue() == Constants.TAB_LEFT)
                    {
                        viewTotalBudgetNum.getEditText().setText(String.valueOf(_Total));
                        viewTabs.setDefTab(Constants.TAB_LEFT);
                    }
                    else if (Double.valueOf(_RecordData.get("KEY_SELECTED_TAB").toString()).intValue() == Constants.TAB_RIGHT)
                    {
                        mBudgetAndPercent = mGson.fromJson(
                                _RecordData.get("KEY_BUDGET_AND_PERCENT").toString(), 
                                        BudgetAndPercent.class);
                        if (_RecordData.containsKey("KEY_TOTAL_BUDGET_TYPE"))
                        {
                            mSelectetType = Double.valueOf(
                                    _RecordData.get("KEY_TOTAL_BUDGET_TYPE").toString()).intValue();
                            // The saved index picks the label directly, so it must be within the
                            // bounds of mBudgetTypeArrs.
                            viewTotalBudgetType.getEditText().setText(mBudgetTypeArrs[mSelectetType]);
                        }
                        viewTabs.setDefTab(Constants.TAB_RIGHT);
                    }
                }
            }
            // A saved city with a non-empty name becomes the selected city and turns off
            // mShowLocCity.
            if (_RecordData.containsKey("KEY_WED_CITY") && 
                    _RecordData.get("KEY_WED_CITY") != null)
            {
                Value.SelectedCity = mGson.fromJson(
                        _RecordData.get("KEY_WED_CITY").toString(), 
                        new TypeToken<CityItem>(){}.getType());
                if (!TextUtils.isEmpty(Value.SelectedCity.city_name))
                {
                    tvWedCity.setText(Value.SelectedCity.city_name);
                    mShowLocCity = false;
                }
            }
        }
    }
    private void initBaiduLocation()
    {
        myLocation = new MyLocation(this);
        mLocationClient = myLocation.mLocationClient;
        // Only city names ending in "市" are used: the suffix is cut so the name matches list
        // entries, e.g. "上海市" becomes "上海". Location stops after the first such result.
        myLocation.setLocFinishListener(new MyLocation.OnLocationListener()
        {
            @Override
            public void onReceiveLocation(BDLocation pLocation)
            {
                if (pLocation != null)
                {
                    String city = pLocation.getCity();
                    if (city != null && city.endsWith("市"))
                    {
                        city = city.substring(0, city.length() -1);
                        MyLog.i(TAG, "city>>" + city);
                        myLocation.stopLocation();
                        dealLocation(city);
                    }
                }
            }
        });
    }
    /**
     * Created on the main thread, so every message is handled there; nothing is done once the
     * activity is finishing, and each handled message first dismisses the progress indicator.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!WedCareItemActivity.this.isFinishing())
            {
                myProgress.dismiss();
                switch (msg.what)
                {
                    case GET_CITY_LIST_SUCCESS:
                        // obj is true only when getCityList was called for the picker. When obj is
                        // null or false, budgets for the selected city are fetched, and location
                        // starts only if no located city code is stored yet.
                        if (msg.obj != null && (Boolean)msg.obj)
                        {
                            goToCityPage();
                        }
                        else
                        {
                            getBudgetAndPercent(false, Value.SelectedCity);
                            if (mLocationClient != null && TextUtils.isEmpty(Value.LocationCity.city_code))
                            {
                                mLocationClient.start();
                                if (mLocationClient.isStarted())
                                {
                                    mLocationClient.requestLocation();
                                }
                            }
                        }
                        break;
                    case GET_CITY_LIST_FAILURE:
                        Toast.makeText(
                                WedCareItemActivity.this, 
                                "数据异常，请点击右上角重新选择所在城市", 
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case HAVE_NO_DATA:
                        Toast.makeText(
                                WedCareItemActivity.this, 
                                getResources().getString(R.string.have_no_data), 
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case GET_LOCATION_CITY_SUCCESS:
                        // A located city is applied only while no saved city was restored; it
                        // becomes the selected city and its budgets are fetched.
                        if (mShowLocCity)
                        {
                            Value.SelectedCity = Value.LocationCity;
                            getBudgetAndPercent(false, Value.LocationCity);
                        }
                        break;
                    case GET_LOCATION_CITY_FAILURE:
                        Toast.makeText(
                                WedCareItemActivity.this, 
                                "定位失败", 
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case GET_BUDGET_AND_PERCENT_SUCCESS:
                        // obj is true when the user tapped the tier field before budgets were
                        // loaded, so the dialog opens as soon as they arrive.
                        if (msg.obj != null && (Boolean)msg.obj)
                        {
                            showBudgetTypeDialog();
                        }
                        break;
                    case GET_BUDGET_AND_PERCENT_FAILURE:
                        Toast.makeText(
                                WedCareItemActivity.this, 
                                "数据异常，请点击右上角重新选择所在城市", 
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        }
    };
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Next requires loaded percentages and a selected city with a code; otherwise only the
            // toast below is shown.
            case R.id.btn_next:
                if (havePercent() && Value.SelectedCity != null
                && !TextUtils.isEmpty(Value.SelectedCity.city_code))
                {
                    mUserCondition.map.put("KEY_WED_CITY", mGson.toJson(Value.SelectedCity));
                    mUserCondition.map.put("city_code", Value.SelectedCity.city_code);
                    try
                    {    
                        // Left tab uses the typed amount, e.g. "15" is rejected and " 5000 " is
                        // trimmed and accepted as 5000.
                        if (viewTabs.getCurrentTab() == Constants.TAB_LEFT)
                        {
                            Tongji.shx_02_1(this);
                            String _TotalBudget = viewTotalBudgetNum.getEditText().getText().toString().trim();
                            // Budgets below 20 are rejected; a non-numeric or too large entry
                            // throws from parseInt, and the catch below shows the same message.
                            if (!TextUtils.isEmpty(_TotalBudget) && Integer.parseInt(_TotalBudget) >= 20)
                            {
                                mTotalBudget = Integer.parseInt(_TotalBudget);
                                mUserCondition.map.put("KEY_SELECTED_TAB", Constants.TAB_LEFT);
                               
                            } 
                            else
                            {
                                Toast.makeText(this, "请填写正确的预算", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else if (viewTabs.getCurrentTab() == Constants.TAB_RIGHT)
                        {
                            Tongji.shx_01_1(this);
                            // Right tab takes the amount of the chosen tier, cast to int, which
                            // truncates, e.g. 3499.99 becomes 3499. An index outside 0 to 2 keeps
                            // the previous mTotalBudget.
                            if (mSelectetType == 0)
                            {
                                Tongji.shx_07_1(this);
                                mTotalBudget = (int)mBudgetAndPercent.luxury_budget;
                            }
                            else if (mSelectetType == 1)
                            {
                                Tongji.shx_08_1(this);
                                mTotalBudget = (int)mBudgetAndPercent.common_budget;
                            }
                            else if (mSelectetType == 2)
                            {
                                Tongji.shx_09_1(this);
                                mTotalBudget = (int)mBudgetAndPercent.economical_budget;
                               
                            }
                            mUserCondition.map.put("KEY_TOTAL_BUDGET_TYPE", mSelectetType);
                            mUserCondition.map.put("KEY_SELECTED_TAB", Constants.TAB_RIGHT);
                        }
                        // Written for either tab; if neither tab is current, the value left from
                        // earlier (initially -1) is stored.
                        mUserCondition.map.put("KEY_TOTAL_BUDGET", mTotalBudget);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(this, "请填写正确的预算", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The break leaves the switch before the next screen starts, though the city
                    // and budget keys above are already in the map.
                    if (isAllUnChecked())
                    {
                        Toast.makeText(this, R.string.at_least_one, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (viewHotel.isChecked())
                    {
                        Tongji.shx_03_1(this);
                    }
                    if (viewPhoto.isChecked())
                    {
                        Tongji.shx_04_1(this);
                    }
                    if (viewService.isChecked())
                    {
                        Tongji.shx_05_1(this);
                    }
                    // These keys match the ones restoreData reads back from BizData.
                    mUserCondition.map.put("KEY_BUDGET_AND_PERCENT", mBudgetAndPercent);
                    mUserCondition.map.put("KEY_IS_HAVE_HOTEL", viewHotel.isChecked());
                    mUserCondition.map.put("KEY_IS_HAVE_PHOTO", viewPhoto.isChecked());
                    mUserCondition.map.put("KEY_IS_HAVE_SERVICE", viewService.isChecked());
                    Tongji.shx_06_1(this);
                    
                    //显示加载动画
                    myProgress.showProgress();
                    myProgress.setText("初始化日历……");
                    Intent _NextIntent = new Intent(this, WedDateActivity.class);
                    _NextIntent.putExtra("UserCondition", mUserCondition);
                    startActivity(_NextIntent);
                }
                else
                {
                    Toast.makeText(this,
                            "数据异常，请重新选择所在城市", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.tv_wed_city:
                // With the city tables already built, the picker opens at once; otherwise the list
                // is fetched with the picker flag set, so mHandler opens it on success.
                if (Value.CitiesMap.size() > 0)
                {
                    goToCityPage();
                }
                else
                {
                    //显示加载动画
                    myProgress.showProgress();
                    myProgress.setText("正在获取城市列表");
                    getCityList(true);
                }
                break;
            case R.id.xlkedt_wedding_type:
                // With tier data loaded, the dialog opens at once; otherwise budgets are fetched
                // with the dialog flag set, so mHandler shows it when they arrive.
                if (havePercent())
                {
                    showBudgetTypeDialog();
                }
                else
                {
                    //显示加载动画
                    myProgress.showProgress();
                    myProgress.setText("正在获取婚礼类型");
                    getBudgetAndPercent(true, Value.SelectedCity);
                }
                break;
        }
    }
    /**
     * The picker receives the located city when one is set, and the selected city otherwise; its
     * answer comes back through onActivityResult.
     */
    private void goToCityPage()
    {
        Tongji.shx_10_1(this);
        Intent _CityIntent = new Intent(this, SelectCityActivity.class);
        if (Value.LocationCity != null)
        {
            _CityIntent.putExtra("KEY_LOCATION_CITY", Value.LocationCity);
        }
        else
        {
            _CityIntent.putExtra("KEY_LOCATION_CITY", Value.SelectedCity);
        }
        startActivityForResult(_CityIntent, SELECT_CITY_REQUEST_CODE);
    }
    /**
     * Each tier label gets its amount appended in yuan, e.g. a label followed by "(5000元)", and
     * the current tier is preselected. On selection the text is cut at the first "(", which leaves
     * the bare label for the field.
     */
    private void showBudgetTypeDialog()
    {
        //显示婚礼类型选择列表
        mDialog = new MyDialog(this);
        mDialog.setTitle("请选择您的婚礼类型");
        mDialog.setTitleAlignLeft();
        String[] _Arrs = new String[mBudgetTypeArrs.length];
        _Arrs[0] = mBudgetTypeArrs[0] + "(" + (int)mBudgetAndPercent.luxury_budget + "元)";
        _Arrs[1] = mBudgetTypeArrs[1] + "(" + (int)mBudgetAndPercent.common_budget + "元)";
        _Arrs[2] = mBudgetTypeArrs[2] + "(" + (int)mBudgetAndPercent.economical_budget + "元)";
        mDialog.setListSelected(mSelectetType, 10, 
                _Arrs
                , new IDialogListSelected()
                {
                    @Override
                    public void BeSelected(int ID, String itemDesc)
                    {
                        viewTotalBudgetType.getEditText().setText(itemDesc.substring(0, itemDesc.indexOf("(")));
                        mSelectetType = ID;
                    }
                });
        mDialog.show();
    }
    /**是否拿到了预算百分比信息*/
    public boolean havePercent()
    {
        // Loaded means none of the three service percentages is still -1.
        return mBudgetAndPercent.hotel_percent != -1F && 
                mBudgetAndPercent.photo_percent != -1F && 
                mBudgetAndPercent.service_percent != -1F ;
    }
    /**
     * Called after a service item is tapped; if that tap left nothing checked, the same item is
     * checked again and a toast explains why.
     */
    private void dealAllUnChecked(WedCareItemView pView)
    {
        if (isAllUnChecked())
        {
            Toast.makeText(this, R.string.at_least_one, Toast.LENGTH_SHORT).show();
            pView.setCheck(true);
        }
    }
    /**
     * True only when none of the three services is checked.
     */
    private boolean isAllUnChecked()
    {
        return (!viewHotel.isChecked() && !viewPhoto.isChecked()
                && !viewService.isChecked());
    }
    /**
     * 获取预算和百分占比
     * @param pShowDialog true:显示Dialog
     * @param pCityItem ：需要查询预算的城市
     */
    private void getBudgetAndPercent(final boolean pShowDialog, final CityItem pCityItem)
    {
        // The city name is shown before the request starts. A missing city or city code posts the
        // failure message instead of making a request.
        if (pCityItem != null && pCityItem.city_code != null)
        {
            tvWedCity.setText(pCityItem.city_name);
            new Thread()
            {
                @Override
                public void run()
                {
                    Map<String, String> _ReqMap = new HashMap<String, String>();
                    _ReqMap.put("city_code", pCityItem.city_code);
                    final String _ReqJson = mGson.toJson(_ReqMap);
                    MyLog.i(TAG, "_ReqJson>>" + _ReqJson);
                    String _ResultJson = mHttpWork.getBudgetAndPercent(_ReqJson);
                    MyLog.i(TAG, "_ResultJson>>" + _ResultJson);
                    String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                    // A "type" of "2" is treated as success; tier budgets are then divided by 100,
                    // e.g. 500000 becomes 5000.0. Any other type posts HAVE_NO_DATA.
                    if (!TextUtils.isEmpty(_Type) && _Type.equals("2"))
                    {
                        // Runs on a worker thread and replaces the field without locking, only
                        // once the budgets are divided; the handler reads it afterwards on the
                        // main thread.
                        BudgetAndPercent _Budget = mGson.fromJson(_ResultJson, BudgetAndPercent.class);
                        _Budget.luxury_budget = _Budget.luxury_budget / 100F;
                        _Budget.common_budget = _Budget.common_budget / 100F;
                        _Budget.economical_budget = _Budget.economical_budget / 100F;
                        mBudgetAndPercent = _Budget;
                        Message _Message = new Message();
                        _Message.what = GET_BUDGET_AND_PERCENT_SUCCESS;
                        _Message.obj = pShowDialog;
                        mHandler.sendMessage(_Message);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(HAVE_NO_DATA);
                    }
                }
            }.start();
        }
        else
        {
            mHandler.sendEmptyMessage(GET_BUDGET_AND_PERCENT_FAILURE);
        }
    }
    /**
     * Only the result code is checked. A picked city whose name equals the located city is swapped
     * for the Value.LocationCity object, then its budgets are fetched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case Constants.SELECT_CITY_RESULT_OK:
                CityItem _CityItem = (CityItem)data.getSerializableExtra("KEY_SELECTED_CITY");
                if (_CityItem.city_name.equals(Value.LocationCity.city_name))
                {
                    _CityItem = Value.LocationCity;
                }
                Value.SelectedCity = _CityItem;
                getBudgetAndPercent(false, Value.SelectedCity);
                break;
        }
    }
   
    /**<li>方法名：getCityList
     * <li>功能：获取城市列表
     * @param pGotoCityPage true:获取到列表之后前往城市列表页面
     */
    private void getCityList(final boolean pGotoCityPage)
    {
        // Runs the request on a worker thread. A "type" of "2" with a non-empty array builds the
        // tables and posts success; an empty array posts HAVE_NO_DATA; a bad array or any other
        // type posts failure.
        new Thread()
        {
            @Override
            public void run()
            {
                final String _ResultJson = mHttpWork.getCityList();
                String _Type = SystemUtils.ParseJson(_ResultJson, "type");
                if (!TextUtils.isEmpty(_Type) && _Type.equals("2"))
                {
                    String _ArrayStr = SystemUtils.ParseJson(_ResultJson, "city_list");
                    // The raw array text is saved through BizData before it is checked to be valid
                    // JSON.
                    BizData.setCityListJson(WedCareItemActivity.this, _ArrayStr);
                    try
                    {
                        JSONArray _JsonArray = new JSONArray(_ArrayStr);
                        if (_JsonArray.length() > 0)
                        {
                            final ArrayList<CityItem> _Items = mGson.fromJson(_ArrayStr, 
                                    new TypeToken<ArrayList<CityItem>>(){}.getType());
                            // The shared tables are rebuilt on the main thread, which reads them,
                            // before the message below is handled.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    constructionCityes(_Items);
                                }
                            });
                            Message _Message = new Message();
                            _Message.what = GET_CITY_LIST_SUCCESS;
                            _Message.obj = pGotoCityPage;
                            mHandler.sendMessage(_Message);
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(HAVE_NO_DATA);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
                    }
                }
                else
                {
                    mHandler.sendEmptyMessage(GET_CITY_LIST_FAILURE);
                }
            }
        }.start();
    }
    /**
     * Rebuilds the shared city tables from one list. Each city goes under its first_letter key,
     * and cities with is_hot "1" also go under "↑". For example, hot city X with letter "B" and
     * city Y with letter "A" give a map of {"↑":[X], "B":[X], "A":[Y]} and a letter list of
     * ["↑","A","B"].
     */
    public static void constructionCityes(ArrayList<CityItem> pCityItems)
    {
        //构建有序的map
        if (Value.CityListSrc != null && Value.CityListSrc.size() > 0)
        {
            Value.CityListSrc.clear();
        }
        // The passed list itself becomes the source list, so later changes to it show up in
        // Value.CityListSrc.
        Value.CityListSrc = pCityItems;
        if (Value.FirstLetterList != null)
        {
            Value.FirstLetterList.clear();
        }
        else
        {
            Value.FirstLetterList = new ArrayList<String>();
        }
        if (Value.CitiesMap != null)
        {
            Value.CitiesMap.clear();
        }
        else
        {
            Value.CitiesMap = new HashMap<String, ArrayList<CityItem>>();
        }
        for (CityItem pCityItem : pCityItems)
        {
            // When no city name is selected yet, the entry named "北京" becomes the default selected
            // city; Value.SelectedCity must be non-null here.
            if (Value.SelectedCity.city_name == null && pCityItem.city_name.equals("北京"))
            {
                Value.SelectedCity = pCityItem;
            }
            if (pCityItem.is_hot.equals("1"))
            {
                if (Value.CitiesMap.containsKey("↑") && Value.CitiesMap.get("↑") != null)
                {
                    Value.CitiesMap.get("↑").add(pCityItem);
                }
                else
                {
                    ArrayList<CityItem> _HotCities = new ArrayList<CityItem>();
                    _HotCities.add(pCityItem);
                    Value.CitiesMap.put("↑", _HotCities);
                }
            }
            if (Value.CitiesMap.containsKey(pCityItem.first_letter) && Value.CitiesMap.get(pCityItem.first_letter) != null)
            {
                Value.CitiesMap.get(pCityItem.first_letter).add(pCityItem);
            }
            else
            {
                // A letter is added to the list only when its key is first created, so each letter
                // appears once before sorting.
                Value.FirstLetterList.add(pCityItem.first_letter);
                ArrayList<CityItem> _LetterCities = new ArrayList<CityItem>();
                _LetterCities.add(pCityItem);
                Value.CitiesMap.put(pCityItem.first_letter, _LetterCities);
            }
        }
        SystemUtils.sortStrList(Value.FirstLetterList);//排序
        // "↑" is put at the front after sorting, even when no city is marked hot.
        Value.FirstLetterList.add(0, "↑");
    }
    /**<li>方法名：dealLocation
     * <li>功能：处理定位的城市*/
    private void dealLocation(String pCity)
    {
        // An exact name match wins and ends the loop; until then any "北京" entry passed becomes the
        // fallback. With [北京, 上海] and "上海" the result is 上海, and with an unknown name it is 北京. If
        // there is no match and no "北京", the previous LocationCity stays but success is still
        // posted.
        Message _Msg = new Message();
        if (Value.CityListSrc != null && Value.CityListSrc.size() > 0)
        {
            for (CityItem pCityItem : Value.CityListSrc)
            {
                if (pCityItem.city_name.equals(pCity))
                {
                    Value.LocationCity = pCityItem;
                    break;
                }
                else if (pCityItem.city_name.equals("北京"))
                {
                    Value.LocationCity = pCityItem;
                }
            }
            _Msg.what = GET_LOCATION_CITY_SUCCESS;
        }
        else
        {
            // Without a city list there is nothing to match against, so failure is posted.
            _Msg.what = GET_LOCATION_CITY_FAILURE;
        }
        mHandler.sendMessage(_Msg);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mBroadReceiver != null)
            unregisterReceiver(mBroadReceiver);
        // A fix without the "市" suffix, or none at all, leaves location running until here.
        myLocation.stopLocation();
    }
    /**
     * Listens for "ACTION_CLOSE_PROGRESS" and hides the loading indicator unless the activity is
     * finishing.
     */
    private BroadcastReceiver mBroadReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("ACTION_CLOSE_PROGRESS"))
            {
                if (!WedCareItemActivity.this.isFinishing())
                {
                    myProgress.dismiss();
                }
            }
        }
    };
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private void registerBoradcastReceiver()
    {
        IntentFilter _MyIntentFilter = new IntentFilter();
        _MyIntentFilter.addAction("ACTION_CLOSE_PROGRESS");
        registerReceiver(mBroadReceiver, _MyIntentFilter);
    }
}
