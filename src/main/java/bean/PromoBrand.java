/*
 * Serializable store entry with a cp_set string array and an is_selected flag that starts false.
 */
package bean;

import java.io.Serializable;

public class PromoBrand implements Serializable {
	public String store_id;
	public String store_name;
	public String store_price;
	public String store_url;
	public String[] cp_set;
	public boolean is_selected;
}
