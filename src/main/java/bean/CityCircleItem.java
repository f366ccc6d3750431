/*
 * Serializable business-circle record of a district: its code and display name.
 */
package bean;

import java.io.Serializable;

/**
 * 区县的商圈
 */
public class CityCircleItem implements Serializable {
	public String circle_code;
	public String circle_name;
}
