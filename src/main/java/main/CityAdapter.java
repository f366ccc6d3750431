/*
 * Lists cities grouped by key strings. Each row shows its key on a button, with the cities stored
 * under that key in Value.CitiesMap as buttons wrapped in a FlowLayout. Row 0 always reads the "↑"
 * entry and is labelled 热门城市, whatever string sits at position 0. Tapping a city only shows a
 * toast with its name.
 */
package main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.CityItem;

import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;

import view.FlowLayout;

import xlk.marry.business.R;

public class CityAdapter extends BaseAdapter {

	private static final String	TAG	= CityAdapter.class.getSimpleName();
	private ArrayList<String> mArrayList = new ArrayList<String>();
	private Context mContext;
	
	/**城市列表适配器*/
	public CityAdapter(ArrayList<String> pArrayList, Context pContext) {
		mArrayList = pArrayList;
		mContext = pContext;
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mArrayList.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pView, ViewGroup pViewGroup) {
		// A new row is inflated on every call and pView is never reused, so scrolling rebuilds all
		// of a row's buttons.
		View vItemCities = View.inflate(mContext, R.layout.item_cities, null);
		Button btnFirstLetter = (Button)vItemCities.findViewById(R.id.tv_first_letter);
		LinearLayout layoutCities = (LinearLayout)vItemCities.findViewById(R.id.layout_cities);
		
		
		FlowLayout _FlowLayout = new FlowLayout(mContext);
		// The 5dp unit is converted to pixels: buttons are spaced twice that apart, lines once,
		// and the layout gets one unit of margin on each side.
		int _SpaceSize = (int)SystemUtils.dip2px(mContext, 5);
		_FlowLayout.setmElementSpacing(_SpaceSize*2);
		_FlowLayout.setmLineSpacing(_SpaceSize);
		_FlowLayout.setmFlowDirection(FlowLayout.HORIZONTAL);
		_FlowLayout.setmGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams _LayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_LayoutParam.setMargins(_SpaceSize, _SpaceSize, _SpaceSize, _SpaceSize);
		_FlowLayout.setLayoutParams(_LayoutParam);
		
		ArrayList<CityItem> _CityItems =  new ArrayList<CityItem>();
		
		if (pPosition == 0) {
			_CityItems = Value.CitiesMap.get("↑");
			btnFirstLetter.setText("热门城市");
		}else {
			// The position's string is both the map key and the label, and the label width is
			// fixed at 40dp so the letter column lines up.
			_CityItems = Value.CitiesMap.get(mArrayList.get(pPosition));
			btnFirstLetter.setText(mArrayList.get(pPosition));
			btnFirstLetter.setWidth((int)SystemUtils.dip2px(mContext, 40));
		}
		
		// pCityItem is final so each click listener captures its own city; the toast reads its
		// city_name when tapped.
		for (final CityItem pCityItem : _CityItems) {
			Button btnCityName = new Button(mContext);
			btnCityName.setBackgroundResource(R.drawable.border_rect);
			btnCityName.setText(pCityItem.city_name);
			btnCityName.setGravity(Gravity.CENTER);
			btnCityName.setPadding(_SpaceSize*2, _SpaceSize*2, _SpaceSize*2, _SpaceSize*2);
			btnCityName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View pView) {
					Toast.makeText(mContext, pCityItem.city_name, Toast.LENGTH_SHORT).show();
				}
			});
			_FlowLayout.addView(btnCityName);
		}
		layoutCities.addView(_FlowLayout);
		return vItemCities;
	}

}
