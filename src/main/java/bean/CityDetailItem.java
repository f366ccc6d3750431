/*
 * Serializable district of a city: name, code and the list of its business circles.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市的区县
 */
public class CityDetailItem implements Serializable {
	public String city_detail_name;
	public String city_detail_code;
	// 区县的商圈
	public ArrayList<CityCircleItem> circle_list;
}
