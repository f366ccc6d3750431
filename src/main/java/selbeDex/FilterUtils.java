/*
 * Static helpers that parse stored JSON into city data with Gson and select parts of it.
 * getCityList parses the whole list; getCityDetailList and getCityCircleList take the first entry
 * whose code matches and return a new empty list when nothing matches. getCurrentCityItem reads
 * the user's chosen city out of the saved selection map.
 */
package selbeDex;

import android.content.Context;
import android.text.TextUtils;

import bean.CityCircleItem;
import bean.CityDetailItem;
import bean.CityItem;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterUtils {

	public static ArrayList<CityItem> getCityList(Context context) {
		ArrayList<CityItem> cityList = new ArrayList<CityItem>();
		Gson gson = new Gson();
		String cityListStr = BizData.getCityListJson(context);
		// An empty or missing JSON string yields an empty list rather than null.
		if (!TextUtils.isEmpty(cityListStr)) {
			cityList = gson.fromJson(cityListStr, new TypeToken<ArrayList<CityItem>>() {
			}.getType());
		}
		return cityList;
	}

	public static ArrayList<CityDetailItem> getCityDetailList(Context context, ArrayList<CityItem> cityList,
			String city_code) {
		ArrayList<CityDetailItem> cityDetailList = new ArrayList<CityDetailItem>();

		if (cityList.size() > 0) {
			for (int i = 0; i < cityList.size(); i++) {
				if (city_code.equals(cityList.get(i).city_code)) {
					cityDetailList = cityList.get(i).detail_list;
					break;
				}
			}
		}

		return cityDetailList;
	}

	public static ArrayList<CityCircleItem> getCityCircleList(Context context, ArrayList<CityDetailItem> cityDetailList,
			String city_detail_code) {
		ArrayList<CityCircleItem> cityCircleList = new ArrayList<>();

		if (cityDetailList.size() > 0) {
			for (CityDetailItem item : cityDetailList) {
				if (item.city_detail_code.equals(city_detail_code)) {
					cityCircleList = item.circle_list;
					break;
				}
			}
		}

		return cityCircleList;
	}

	public static CityItem getCurrentCityItem(Context context) {
		Gson gson = new Gson();
		String userSelectedInfo = BizData.getUserSelectedInfo(context);
		HashMap<String, Object> reqHashMap = gson.fromJson(userSelectedInfo,
				new TypeToken<HashMap<String, Object>>() {
				}.getType());
		// The city is stored as a JSON string under KEY_WED_CITY inside the selection JSON, so it
		// has to be parsed a second time.
		String currentCityItem = (String) reqHashMap.get("KEY_WED_CITY");
		return gson.fromJson(currentCityItem, new TypeToken<CityItem>() {
		}.getType());
	}

}
