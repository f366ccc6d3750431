/*
 * Serializable city with nested districts and circles; every nested class must stay Serializable
 * too.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市 (get_city_list)
 */
public class CityItem implements Serializable {
	public String city_name;
	public String city_code;
	// 城市拼音首字母
	public String first_letter;
	// "1" 热门城市, "0" 非热门
	public String is_hot;
	// 城市的区县
	public ArrayList<CityDetailItem> detail_list;
}
