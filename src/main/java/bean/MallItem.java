/*
 * Plain record for a shop listing. shop_url and phone_num start with fixed defaults, so they are
 * not null unless they are overwritten, and every int field starts at zero.
 */
package bean;

public class MallItem {
	public String sid;
	public String sname;
	public String shop_url = "http://m.shop.example/bj/business/detail/X?appurl=yes";
	public String coupon;
	public String phone_num = "4001234567";
	public int grade;
	public int distance;
	public int te;
	public String price_range;
	public String column_1;
	public String column_2;
	public int reservation_num;
	public int hit;
	public int item_type;
	public int xian;
	public int di;
	public int zheng;
	public int default_id;
	public int max_capacity;
	public int max_number;
}
