/*
 * Holds app-wide constants: storage keys, tab indices, result codes, directory paths and web
 * addresses. It also has a few non-final static fields for screen metrics and device values, which
 * start at Java defaults (zero or null) until some code assigns them. Because these fields are
 * static and mutable, every reader shares whatever value was last written.
 */
package commons;

import android.os.Environment;

public class Constants {

	/** 服务器路径 */
	public static final String AD_URL = "http://mhbh.marryhost.example";
	/** 手机屏幕密度 */
	public static float density; // 像素密度
	public static int densityDpi; // 每英寸像素点
	/**
	 * Like density and densityDpi, these size fields and PHONE_MEM, resolution and bannerCount
	 * stay 0 or null until assigned, so code that reads them earlier gets those defaults.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int PHONE_MEM;
	public static String resolution;
	public static int bannerCount;
	/**
	 * Unlike the fields above, preview starts with a non-null value; it is not final, so any
	 * assignment replaces it for all readers.
	 */
	public static String preview = "60x60";
	// 目录
	public static final String BAIHE_DOWNLOAD = "/baiheMarry/download";
	public static final String BAIHE_PIC_ROOT = "/baiheMarry/cacheImage2";
	/**
	 * Computed once when the class is first loaded: the external storage path, then
	 * BAIHE_PIC_ROOT, then a trailing slash, so a file name can be appended directly; it is not
	 * recomputed unless reassigned.
	 */
	public static String BAIHE_PIC_FULL_PATH = Environment
			.getExternalStorageDirectory().getPath() + BAIHE_PIC_ROOT + "/";
	/**
	 * Tab头标签的位置. Tab positions are indices; left is 0 and right is 1, so they can be used as
	 * positions in a two-tab list.
	 */
	public static final int TAB_LEFT = 0;
	public static final int TAB_RIGHT = 1;
	/** 应用程序名称 */
	public static final String APK_NAME = "lanrenjiehun.apk";
	public static final String DEFAULT_CHANNEL_NAME = "default";// 缺省渠道名
	/** 注册类型 0-来自快速预订 1-免费领取现金券 */
	public static final int REGISTER_TYPE_0 = 0;
	/**
	 * The two register types must keep distinct values so a receiver can tell which of the two
	 * flows a registration came from.
	 */
	public static final int REGISTER_TYPE_1 = 1;
	/** 设置单选和多选 */
	public static final int PHONE_lIST_SELECT_SINGLE = 0;
	/**
	 * Selection modes for a phone list: 0 chooses a single entry and 1 allows several.
	 */
	public static final int PHONE_LIST_SELECT_MULTIPLE = 1;
	/** 常量存储Key */
	public static final String KEY_SELECTED_TAB = "KEY_SELECTED_TAB";
	public static final String KEY_LOCATION_CITY = "KEY_LOCATION_CITY"; // 定位城市code
	public static final String KEY_SELECTED_CITY = "KEY_SELECTED_CITY"; // 选择城市code
	public static final String KEY_REGISTER_PHONE = "register_phone"; // 注册手机
	// 结婚档案key
	public static final String KEY_IS_COMMIT = "is_commit"; // 是否提交结婚资料
	public static final String KEY_WED_CITY = "KEY_WED_CITY"; // 结婚城市code
	public static final String KEY_WED_DATE = "wed_date"; // 结婚时间
	public static final String KEY_GENDER = "gender"; // 性别
	public static final String KEY_WED_FEAST = "wed_feast"; // 宴会规模
	public static final String KEY_TABLE_NUM = "table_num"; // 客户宴请规模桌数
	public static final String KEY_IS_WED_STAT = "is_wed_stat"; // 是否婚庆统筹（不用）
	public static final String KEY_WED_STYLE = "wed_style"; // 婚宴风格
	public static final String KEY_WED_CELEBRATION = "wed_celebration"; // 婚典风格
	public static final String KEY_WED_DRESS = "wed_dress"; // 服装造型
	// 结婚预算宾朋
	public static final String KEY_BUDGET_AND_PERCENT = "KEY_BUDGET_AND_PERCENT";
	public static final String KEY_TOTAL_BUDGET = "KEY_TOTAL_BUDGET";
	public static final String KEY_TOTAL_BUDGET_TYPE = "KEY_TOTAL_BUDGET_TYPE";
	/**
	 * Eight nines is the budget ceiling; it fits easily in an int, whose maximum is about 2.1
	 * billion.
	 */
	public static final int MAX_TOTAL_BUDGET = 99999999;
	// 酒店档期
	public static final String KEY_CITY_CODE = "city_code";
	public static final String KEY_CITY_DETAIL_CODE = "city_detail_code";
	public static final String KEY_HOTEL_TYPE = "hotel_type";
	// 婚庆档期
	public static final String KEY_IS_HAVE_HOTEL = "KEY_IS_HAVE_HOTEL";
	public static final String KEY_IS_HAVE_PHOTO = "KEY_IS_HAVE_PHOTO";
	public static final String KEY_IS_HAVE_SERVICE = "KEY_IS_HAVE_SERVICE";
	/** 品牌快讯模块json串 */
	public static final String BRAND_PROMO_JSON_STR = "BRAND_PROMO_JSON_STR";

	// url地址
	public static final String URL_TO_SHOW = "show_url";
	public static final String SAMPLE_URL = "http://m.marryhost.example/steward/example?appurl=yes"; // 样板页面
	/**
	 * The address ends with an empty sid parameter, so a caller appends an id string to form the
	 * full page URL.
	 */
	public static final String PROMO_BRAND_3G_URL = "http://m.marryhost.example/event/zhijian/post?appurl=yes&sid=";

	/** 选择城市和筛选条件返回码 */
	public static final int SELECT_CITY_RESULT_OK = 105;
	public static final int SELECT_FILTER_ITEM = 106;
	/**
	 * Result codes 105 to 107 are distinct, so one result handler can tell a city choice, a filter
	 * item and a finished filter apart.
	 */
	public static final int FILTER_FINISH = 107;

	/**
	 * A non-letter symbol, so this key never equals any alphabetic first-letter key.
	 */
	public static final String HOT_CITY_FIRST_LETTER = "↑";
	/** 官网 */
	public static final String WEBSITE_MOBILE_URL = "http://m.marryhost.example";
	public static final String WEBSITE_PC_URL = "http://www.marryhost.example";
}
