/*
 * Builds the lists of FilterDetailItem rows that the hotel, photo, celebration and search filter
 * menus display. Each top-level getter returns one row per entry of a string-array resource, with
 * isOpen set to true and a level constant from Value. Each row's content is prefilled from
 * Value.MallTextMap through initFilterSelect. The second-level getters return rows with isOpen set
 * to false, built from a string array, from the shared distance list, or from the current city's
 * districts and their circles. The city list is parsed once per helper and cached in cityList,
 * while the current city is read again through FilterUtils on every call.
 */
package selbeDex;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

import bean.CityCircleItem;
import bean.CityDetailItem;
import bean.CityItem;
import bean.FilterDetailItem;

import commons.Value;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import xlk.marry.business.R;

public class FilterHelper {

	private Activity activity;
	/**
	 * Taken from the activity once in the constructor, so every getter reads its string arrays
	 * through this field.
	 */
	private Resources resources;

	public FilterHelper(Activity context) {
		this.activity = context;
		this.resources = activity.getResources();
	}

	/**
	 * Builds the distance rows that the hotel, photo, celebration and search menus share, tagging
	 * each row with the given level. The raw array entry is always kept as the id, and every entry
	 * after the first is shown with an M suffix; for example, an entry 500 at index 2 becomes the
	 * title 500M with id 500.
	 */
	private ArrayList<FilterDetailItem> initMilesList(int level) {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_0_1);

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			// Index 0 is the unrestricted option, so its title comes from R.string.no_limit
			// instead of the array, while its id still holds the array value.
			if (i == 0) {
				item.title = activity.getString(R.string.no_limit);
			} else {
				item.title = filter_array[i] + "M";
			}
			item.isOpen = false;
			item.id = filter_array[i];
			item.level = level;
			list.add(item);
		}
		return list;
	}

	/**
	 * Filled lazily by the first city-based builder and reused for the life of this helper; it is
	 * only loaded while null, so later changes to the stored JSON are not picked up.
	 */
	private ArrayList<CityItem> cityList = null;

	/**
	 * Lists the districts of the user's current city as rows that may open into a further level of
	 * business circles.
	 */
	public ArrayList<FilterDetailItem> initCityDetailHaveCircleList(int level) {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();
		if (cityList == null) {
			cityList = FilterUtils.getCityList(activity);
		}
		// The current city is looked up on every call, so a change of city is reflected even
		// though cityList is cached.
		CityItem cityItem = FilterUtils.getCurrentCityItem(activity);
		ArrayList<CityDetailItem> cityDetailList = FilterUtils.getCityDetailList(activity, cityList,
				cityItem.city_code);
		for (int i = 0; i < cityDetailList.size(); i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = cityDetailList.get(i).city_detail_name;
			item.id = cityDetailList.get(i).city_detail_code;
			item.isOpen = true;
			item.level = level;
			// A district row stays closed when its circle_list is empty or its name starts with 全,
			// so the caller receives it as a leaf instead of a row that opens.
			if (cityDetailList.get(i).circle_list.size() == 0 || cityDetailList.get(i).city_detail_name.startsWith("全")) {
				item.isOpen = false;
			}
			list.add(item);
		}
		return list;
	}

	/**
	 * Produces the same district rows as initCityDetailHaveCircleList, except that every row is
	 * closed; it serves menus that have no circle level.
	 */
	public ArrayList<FilterDetailItem> initCityDetailNoCircleList(int level) {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();
		if (cityList == null) {
			cityList = FilterUtils.getCityList(activity);
		}
		CityItem cityItem = FilterUtils.getCurrentCityItem(activity);
		ArrayList<CityDetailItem> cityDetailList = FilterUtils.getCityDetailList(activity, cityList,
				cityItem.city_code);
		for (int i = 0; i < cityDetailList.size(); i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = cityDetailList.get(i).city_detail_name;
			item.id = cityDetailList.get(i).city_detail_code;
			item.isOpen = false;
			item.level = level;
			list.add(item);
		}
		return list;
	}

	/**
	 * Returns the business circles of one district of the current city, found by city_detail_code.
	 * The first matching district wins, so if two districts share a code, the earlier one is used.
	 */
	public ArrayList<FilterDetailItem> initCityCircleList(int level, String city_detail_code) {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();
		if (cityList == null) {
			cityList = FilterUtils.getCityList(activity);
		}
		CityItem cityItem = FilterUtils.getCurrentCityItem(activity);
		ArrayList<CityDetailItem> cityDetailList = FilterUtils.getCityDetailList(activity, cityList,
				cityItem.city_code);
		ArrayList<CityCircleItem> cityCirclelList = null;

		for (int i = 0; i < cityDetailList.size(); i++) {
			if (cityDetailList.get(i).city_detail_code.equals(city_detail_code)) {
				cityCirclelList = cityDetailList.get(i).circle_list;
				break;
			}
		}

		// If no district has the requested code, cityCirclelList is still null and an empty list
		// is returned.
		if (cityCirclelList == null) {
			return list;
		}

		for (int i = 0; i < cityCirclelList.size(); i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = cityCirclelList.get(i).circle_name;
			item.id = cityCirclelList.get(i).circle_code;
			item.isOpen = false;
			item.level = level;
			list.add(item);
		}
		return list;
	}

	/**
	 * Top-level hotel menu, with one open row per entry of filter_array_0 tied to HOTEL_LEVEL_0
	 * through HOTEL_LEVEL_3. The content and level arrays have four slots, so the resource must
	 * not hold more than four entries.
	 */
	public ArrayList<FilterDetailItem> getFilterData_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_hotel = resources.getStringArray(R.array.filter_array_0);
		// Every slot starts with the default text, and initFilterSelect then replaces it with any
		// stored selection for that index; for example, a MallTextMap entry mapping 2 to X sets
		// the third row's content to X.
		String[] content = new String[] { "不限", "不限", "不限", "不限" };
		initFilterSelect(content);
		int[] level = new int[] { Value.HOTEL_LEVEL_0, Value.HOTEL_LEVEL_1, Value.HOTEL_LEVEL_2, Value.HOTEL_LEVEL_3 };

		for (int i = 0; i < filter_hotel.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_hotel[i];
			item.content = content[i];
			item.isOpen = true;
			item.level = level[i];
			list.add(item);
		}

		return list;
	}

	/**
	 * The id of each row is its position as a string, so the first entry gets id 0, the second id
	 * 1, and so on.
	 */
	public ArrayList<FilterDetailItem> getFilterData_hotel_0_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_0_0);

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.isOpen = false;
			item.id = i + "";
			item.level = Value.HOTEL_LEVEL_0_0;
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_hotel_0_1() {
		return initMilesList(Value.HOTEL_LEVEL_1_0);
	}

	/**
	 * District rows that may open; the code of a chosen district can be passed to
	 * getFilterData_hotel_0_2_0 to get its circles.
	 */
	public ArrayList<FilterDetailItem> getFilterData_hotel_0_2() {
		return initCityDetailHaveCircleList(Value.HOTEL_LEVEL_2_0);
	}

	public ArrayList<FilterDetailItem> getFilterData_hotel_0_2_0(String city_detail_code) {
		return initCityCircleList(Value.HOTEL_LEVEL_2_0_0, city_detail_code);
	}

	/**
	 * Ids come from a fixed table rather than from the position, so the first entry maps to 0, the
	 * second to 17 and the third to 18; the resource may hold at most three entries.
	 */
	public ArrayList<FilterDetailItem> getFilterData_hotel_0_3() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_0_3);
		String[] style = new String[] { "0", "17", "18" };
		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.isOpen = false;
			item.id = style[i];
			item.level = Value.HOTEL_LEVEL_3_0;
			list.add(item);
		}

		return list;
	}

	/**
	 * Top-level photo menu, with three open rows tied to PHOTO_LEVEL_0 through PHOTO_LEVEL_2;
	 * filter_array_2 may hold at most three entries.
	 */
	public ArrayList<FilterDetailItem> getFilterData_photo_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_2);
		int[] level = new int[] { Value.PHOTO_LEVEL_0, Value.PHOTO_LEVEL_1, Value.PHOTO_LEVEL_2 };
		String[] content = new String[] { "不限", "不限", "不限" };
		initFilterSelect(content);

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.content = content[i];
			item.isOpen = true;
			item.level = level[i];
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_photo_0_0() {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_4);
		// Here the ids equal the positions 0 to 2, and at most three entries fit.
		String[] style = new String[] { "0", "1", "2" };
		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.isOpen = false;
			item.id = style[i];
			item.level = Value.PHOTO_LEVEL_0_0;
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_photo_0_1() {
		return initMilesList(Value.PHOTO_LEVEL_1_0);
	}

	/**
	 * Photo district rows are all closed because the photo menu has no circle level.
	 */
	public ArrayList<FilterDetailItem> getFilterData_photo_0_2() {
		return initCityDetailNoCircleList(Value.PHOTO_LEVEL_2_0);
	}

	/**
	 * Top-level celebration menu, with three open rows tied to CELEBRATION_LEVEL_0 through
	 * CELEBRATION_LEVEL_2.
	 */
	public ArrayList<FilterDetailItem> getFilterData_celebration_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_3);
		int[] level = new int[] { Value.CELEBRATION_LEVEL_0, Value.CELEBRATION_LEVEL_1, Value.CELEBRATION_LEVEL_2 };
		String[] content = new String[] { "不限", "不限", "不限" };
		initFilterSelect(content);

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.content = content[i];
			item.isOpen = true;
			item.level = level[i];
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_celebration_0_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_5);
		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.isOpen = false;
			item.id = i + "";
			item.level = Value.CELEBRATION_LEVEL_0_0;
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_celebration_0_1() {
		return initMilesList(Value.CELEBRATION_LEVEL_1_0);
	}

	public ArrayList<FilterDetailItem> getFilterData_celebration_0_2() {
		return initCityDetailNoCircleList(Value.CELEBRATION_LEVEL_2_0);
	}

	/**
	 * Uses the same filter_array_3 titles as the celebration menu but tags the rows with SEARCH
	 * levels, so the level is what tells the two menus apart.
	 */
	public ArrayList<FilterDetailItem> getFilterData_search_0() {

		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_3);
		int[] level = new int[] { Value.SEARCH_LEVEL_0, Value.SEARCH_LEVEL_1, Value.SEARCH_LEVEL_2 };
		String[] content = new String[] { "不限", "不限", "不限" };
		initFilterSelect(content);

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.content = content[i];
			item.isOpen = true;
			item.level = level[i];
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_search_0_0() {
		ArrayList<FilterDetailItem> list = new ArrayList<FilterDetailItem>();

		String[] filter_array = resources.getStringArray(R.array.filter_array_6);
		// Ids start at -1, so the first entry maps to -1 and the fourth to 2; at most four entries
		// fit.
		String[] style = new String[] { "-1", "0", "1", "2" };

		for (int i = 0; i < filter_array.length; i++) {
			FilterDetailItem item = new FilterDetailItem();
			item.title = filter_array[i];
			item.isOpen = false;
			item.id = style[i];
			item.level = Value.SEARCH_LEVEL_0_0;
			list.add(item);
		}

		return list;
	}

	public ArrayList<FilterDetailItem> getFilterData_search_0_1() {
		return initMilesList(Value.SEARCH_LEVEL_1_0);
	}

	public ArrayList<FilterDetailItem> getFilterData_search_0_2() {
		// Search district rows open into circles only when the stored store_type is exactly 0; a
		// missing, empty or different value gives closed rows.
		String store_type = Value.MallJsonMap.get("store_type");
		if (!TextUtils.isEmpty(store_type) && store_type.equals("0")) {
			return initCityDetailHaveCircleList(Value.SEARCH_LEVEL_2_0);
		} else {
			return initCityDetailNoCircleList(Value.SEARCH_LEVEL_2_0);
		}
	}

	/**
	 * Overwrites slots of content in place with the texts in Value.MallTextMap, using the row
	 * index as key. Keys outside 0 to content.length - 1 are skipped, so a map filled for the
	 * four-row hotel menu can also be applied to the three-row menus without overflow, and an
	 * empty map leaves the defaults unchanged.
	 */
	private void initFilterSelect(String[] content) {
		if (Value.MallTextMap.size() > 0) {
			Set<Map.Entry<Integer, String>> set = Value.MallTextMap.entrySet();
			for (Map.Entry<Integer, String> entry : set) {
				int key = entry.getKey();
				String value = entry.getValue();
				if (key >= 0 && key < content.length) {
					content[key] = value;
				}
			}

		}
	}
}
