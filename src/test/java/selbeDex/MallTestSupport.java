package selbeDex;

import static base.AppThreads.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiStub;

import base.BaseActivity;

import bean.CityItem;

import business.BizData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.SystemUtils;
import commons.Value;

import control.MyProgress;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import view.XListView;

import xlk.marry.business.R;

/** What the shop list and filter tests share: the saved wizard record, opening a list, waiting for the app's threads. */
final class MallTestSupport {

	private MallTestSupport() {
	}

	/**
	 * Stand-in on, no filters left, and the record the wizard saves (BizData userSelectedInfo: city_code,
	 * city_detail_code, KEY_WED_CITY as the city's JSON) plus the city list it keeps.
	 */
	static void saveRecord(String cityCode, String districtCode) {
		// MallJsonMap and MallTextMap are static and outlive a test. They are cleared so filters
		// from an earlier test can't narrow this list.
		ApiStub.start();
		ApiStub.reset();
		Value.MallJsonMap.clear();
		Value.MallTextMap.clear();
		Gson gson = new Gson();
		String cityList = SystemUtils.ParseJson(ApiStub.post("get_city_list", ""), "city_list");
		BizData.setCityListJson(RuntimeEnvironment.getApplication(), cityList);
		ArrayList<CityItem> cities = gson.fromJson(cityList, new TypeToken<ArrayList<CityItem>>() {}.getType());
		HashMap<String, Object> record = new HashMap<String, Object>();
		// A city code that matches no city leaves KEY_WED_CITY out of the record.
		for (CityItem city : cities) {
			if (city.city_code.equals(cityCode)) {
				record.put("KEY_WED_CITY", gson.toJson(city));
			}
		}
		record.put("city_code", cityCode);
		// A null districtCode leaves the key out, since Gson drops null values unless told to keep
		// them.
		record.put("city_detail_code", districtCode);
		record.put("table_num", "20");
		BizData.setUserSelectedInfo(RuntimeEnvironment.getApplication(), gson.toJson(record));
	}

	/** A list of that kind (0 hotel, 1 photo, 2 planner, 3 search), as the home screen opens it, after its first page. */
	static MallList open(int kind, String keyword) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallList.class);
		intent.putExtra("item_type", kind);
		if (keyword != null) {
			intent.putExtra("keyword", keyword);
		}
		MallList list = Robolectric.buildActivity(MallList.class, intent).setup().get();
		// Returns only once the first page has been shown.
		settle(list);
		return list;
	}

	/**
	 * Waits until the list's load has ended: what the screen shows while it loads (progress, the reload
	 * dialog, the pull gesture) is gone, and then its thread has cleared isGetDataing.
	 */
	static void settle(final MallList list) throws Exception {
		final XListView view = (XListView) listView(list);
		// The app's flags are checked again on every poll. isGetDataing is read last, because the
		// thread clears it after the screen has settled.
		until(() -> !loading(list) && !((MyProgress) field(list, "myProgress")).isShowing() && !view.isRefreshing()
				&& !view.isLoadMore() && !(Boolean) field(list, "isGetDataing"));
	}

	/** A private field of the app's object (the state its threads hand over). */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the owner's own class, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static boolean loading(BaseActivity a) {
		return a.isShowing() && a.findViewById(R.id.load_linear).getVisibility() == View.VISIBLE;
	}

	static ListView listView(Activity a) {
		return (ListView) a.findViewById(R.id.refresh_list);
	}

	static MallAdapter adapter(Activity a) {
		// The header and footer make ListView wrap the adapter, so it is unwrapped to reach the
		// MallAdapter.
		return (MallAdapter) ((HeaderViewListAdapter) listView(a).getAdapter()).getWrappedAdapter();
	}

	/** The shop names the list shows, in order. */
	static ArrayList<String> names(Activity a) {
		ArrayList<String> names = new ArrayList<String>();
		MallAdapter adapter = adapter(a);
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).sname);
		}
		return names;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
