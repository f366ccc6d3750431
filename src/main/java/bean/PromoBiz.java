package bean;

import java.io.Serializable;

/**
 * Serializable promotion record naming a shop by sid and sname, with coupon and store URLs.
 */
public class PromoBiz implements Serializable {
	public String sid;
	public String sname;
	public String coupon_id;
	public String coupon_url;
	public String store_url;
	public String name;
	public String pic;
}
