/*
 * Serializable detail record for one hotel, with text fields, a pics array, and lists of BallRoom,
 * Butler and Remark objects. Serializing it also serializes those element types, and each of them
 * implements Serializable.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelDetailItem implements Serializable {
	public String sname;
	public String type;
	public String grade;
	public String coupon;
	public String price_range;
	public String address;
	public String latitude;
	public String longitude;
	public String intro;
	public String[] pics;
	public String is_favorite;
	public ArrayList<BallRoom> list;
	public ArrayList<Butler> butler;
	public ArrayList<Remark> remark_list;
	public String max_capacity;
	public String max_number;
	public String menu_number;
	public String hall_number;
	public String consult_number;
	public String reservation_num;
}
