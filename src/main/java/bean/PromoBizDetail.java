/*
 * Serializable detail of a promoted package: descriptive text fields plus market_price and price
 * held as ints.
 */
package bean;

import java.io.Serializable;

public class PromoBizDetail implements Serializable {
	public String selling_point;
	public String dress;
	public String front_url;
	public int market_price;
	public int price;
	public String gname;
	public String sname;
	public String wedding_style;
	public String place;
	public String description;
	public String style;
}
