/*
 * Holds app-wide constants and mutable static state shared across screens: broadcast action names,
 * intent keys, Handler message codes, page and level codes, and city and mall data. The mutable
 * fields are plain statics with no locking. They live as long as the process and return to these
 * initial values when it restarts. Several code groups share numbers, so a receiver must know
 * which group a value comes from.
 */
package commons;

import bean.CityItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据公共区域
 * */

public class Value {
	// 广播事件名称
	public static String ACTION_FINISH_ACTIVITY = "ACTION_FINISH_ACTIVITY";
	/**
	 * Not final, unlike the actions below, so any code can reassign it, and senders and receivers
	 * then need to read it after the same assignment.
	 */
	public static String ACTION_CHANGE_CITY = "ACTION_CHANGE_CITY";
	public static final String ACTION_SYNC_COOKIES_FAVORITE = "ACTION_SYNC_COOKIES_FAVORITE";
	public static final String ACTION_CLOSE_PROGRESS = "ACTION_CLOSE_PROGRESS";

	public static final String mobile_phone = "13000000000";
	public static final String customer_phone = "4000000000";

	/** 是否正在下载文件 */
	public static boolean isDownLoading = false;
	/** 更新日志 */
	public static String update_content = null;
	/** 状态栏高度 */
	public static int StatusBarHeight = 0;

	public static final int ITEM_WEDDING_HOTEL = 0;
	public static final int ITEM_WEDDING_PHOTO = 1;
	/**
	 * The ITEM_ codes reuse 1, 2 and 3 across two naming sets, so one switch can only handle one
	 * set.
	 */
	public static final int ITEM_HOTEL_SHOP = 1;
	public static final int ITEM_WEDDING_CELEBRATION = 2;
	public static final int ITEM_SHOP = 2;
	public static final int ITEM_SEARCH = 3;
	public static final int ITEM_GOODS = 3;

	public static final String PHOTO_MODE = "photo_mode";

	public static final String JSON_STR = "jsonString";

	/**
	 * 100 and 200 also equal SUCCESS and NO_NET, so these must not be compared against message
	 * codes.
	 */
	public static final int PHOTO_SINGLE = 100;
	public static final int PHOTO_MULTIPLE = 200;

	/**
	 * These start as empty collections, so a read before anything fills them gets empty results
	 * rather than null.
	 */
	public static HashMap<String, ArrayList<CityItem>> CitiesMap = new HashMap<String, ArrayList<CityItem>>();
	public static ArrayList<String> FirstLetterList = new ArrayList<String>();
	public static ArrayList<CityItem> CityListSrc = new ArrayList<CityItem>();

	/**
	 * Both start as blank CityItem objects, not null, so a read before a city is set sees only
	 * CityItem's own defaults.
	 */
	public static CityItem SelectedCity = new CityItem();
	public static CityItem LocationCity = new CityItem();

	public static HashMap<String, String> MallJsonMap = new HashMap<String, String>();
	public static HashMap<Integer, String> MallTextMap = new HashMap<Integer, String>();

	public static ArrayList<String> whichPage = new ArrayList<String>();

	public static final int OPEN_MY_FAVORITES = 10;

	/** 自制心愿单广播事件ACTION */
	public static final String FAVORITES_ACTION = "FAVORITES_ACTION";
	/** 自制心愿单 键值type */
	public static final int MY_FAVORITE = 1;

	// 婚宴
	public static final int HOTEL_LEVEL_0 = 100;
	/**
	 * Level codes count up from a base per group: 100 for hotel, 200 for photo, 300 for
	 * celebration and 400 for search.
	 */
	public static final int HOTEL_LEVEL_1 = 101;
	public static final int HOTEL_LEVEL_2 = 102;
	public static final int HOTEL_LEVEL_3 = 103;
	public static final int HOTEL_LEVEL_0_0 = 104;
	public static final int HOTEL_LEVEL_1_0 = 105;
	public static final int HOTEL_LEVEL_2_0 = 106;
	public static final int HOTEL_LEVEL_2_0_0 = 107;
	public static final int HOTEL_LEVEL_3_0 = 108;
	// 婚纱摄影
	public static final int PHOTO_LEVEL_0 = 200;
	public static final int PHOTO_LEVEL_1 = 201;
	public static final int PHOTO_LEVEL_2 = 202;
	public static final int PHOTO_LEVEL_0_0 = 203;
	public static final int PHOTO_LEVEL_1_0 = 204;
	public static final int PHOTO_LEVEL_2_0 = 205;
	// 婚庆
	public static final int CELEBRATION_LEVEL_0 = 300;
	public static final int CELEBRATION_LEVEL_1 = 301;
	public static final int CELEBRATION_LEVEL_2 = 302;
	public static final int CELEBRATION_LEVEL_0_0 = 303;
	public static final int CELEBRATION_LEVEL_1_0 = 304;
	public static final int CELEBRATION_LEVEL_2_0 = 305;
	// 搜索
	public static final int SEARCH_LEVEL_0 = 400;
	public static final int SEARCH_LEVEL_1 = 401;
	public static final int SEARCH_LEVEL_2 = 402;
	public static final int SEARCH_LEVEL_0_0 = 403;
	public static final int SEARCH_LEVEL_1_0 = 404;
	public static final int SEARCH_LEVEL_2_0 = 405;
	public static final int SEARCH_LEVEL_2_0_0 = 406;

	/**
	 * SUCCESS is the what value PhoneList's handler checks; 100 is also HOTEL_LEVEL_0 and
	 * PHOTO_SINGLE.
	 */
	public static final int SUCCESS = 100;
	public static final int FAIL = 300, ERROR = 301, REFRESH = 302;
	public static final int NO_NET = 200, NO_DATA = 201;
	/**
	 * 400 and 401 are also SEARCH_LEVEL_0 and SEARCH_LEVEL_1.
	 */
	public static final int DELETED = 401, FINISH = 400;
	public static final int DISMSS_DIALOG = 503;
	public static final int DOWNLOAD_ING = 500, DOWNLOAD_FINISH = 501, SUDDEN_BREAK_NET = 502;
	public static final int SHOW_DOWN_DIALOG = 504;
	public static final int HAVE_NO_UPDATE = 505;
	/** 缺省排序 */
	public static final int SORT_DEFAULT = 0;
	/** 升序排序 */
	public static final int SORT_ASC = 1;
	/** 降序排序 */
	public static final int SORT_DESC = 2;

}
