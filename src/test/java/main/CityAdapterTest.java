/*
 * Checks that CityAdapter turns a list of first-letter keys into rows, using the cities stored
 * under each key in the static Value.CitiesMap. Each row has a heading button and a nested group
 * holding one view per city, and tapping a city shows a toast with its name.
 */
package main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import bean.CityItem;

import commons.Value;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class CityAdapterTest {

	/**
	 * Builds bare CityItems that carry only city_name, in the order the names are given.
	 */
	private static ArrayList<CityItem> cities(String... names) {
		ArrayList<CityItem> list = new ArrayList<CityItem>();
		for (String name : names) {
			CityItem item = new CityItem();
			item.city_name = name;
			list.add(item);
		}
		return list;
	}

	@Test
	public void rowsShowHotCitiesThenEachLetterAndATapToastsTheCity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Value.CitiesMap is static, so these entries outlive the test; the keys must match the
		// list handed to the adapter, because each row's city count comes from its own key.
		Value.CitiesMap.put("↑", cities("北京", "上海"));
		Value.CitiesMap.put("G", cities("广州", "贵阳", "桂林"));
		CityAdapter adapter = new CityAdapter(new ArrayList<String>(Arrays.asList("↑", "G")), activity);

		// Position 0 is the "↑" key, whose heading shows a fixed label instead of the key itself;
		// its two cities sit in the first child of layout_cities.
		View hot = adapter.getView(0, null, null);
		assertEquals("热门城市", ((Button) hot.findViewById(R.id.tv_first_letter)).getText().toString());
		ViewGroup hotCities = (ViewGroup) ((LinearLayout) hot.findViewById(R.id.layout_cities)).getChildAt(0);
		assertEquals(2, hotCities.getChildCount());

		View letterG = adapter.getView(1, null, null);
		assertEquals("G", ((Button) letterG.findViewById(R.id.tv_first_letter)).getText().toString());
		ViewGroup gCities = (ViewGroup) ((LinearLayout) letterG.findViewById(R.id.layout_cities)).getChildAt(0);
		assertEquals(3, gCities.getChildCount());
		// Index 2 is the third city under G, so the toast must carry that city's name, which shows
		// the tap is bound to its own item and not to the row's first one.
		gCities.getChildAt(2).performClick();
		assertEquals("桂林", ShadowToast.getTextOfLatestToast());
	}
}
