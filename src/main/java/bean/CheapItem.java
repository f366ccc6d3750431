/*
 * Serializable record of a discounted item with its shop, activity ids, start and end times, and
 * prices; phoneNumber holds a fixed default until it is assigned.
 */
package bean;

import java.io.Serializable;

public class CheapItem implements Serializable {

	public String sid;
	public String sname;
	public String gid;
	public String gname;
	public String id;
	public String act_id;
	public long start_time;
	public long end_time;
	public int act_price;
	public int market_price;
	public String page_url;
	public String uid;// 管家uid
	public String pic;
	public int isFavorite;
	public String phoneNumber = "4001234567";
	public String cid;
	public String city;// 城市
}
