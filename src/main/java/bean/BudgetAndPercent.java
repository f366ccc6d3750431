/*
 * Budget tiers and share percentages; every field starts at -1 until it is assigned.
 */
package bean;

import java.io.Serializable;

public class BudgetAndPercent implements Serializable {
	public float luxury_budget = -1;
	public float common_budget = -1;
	public float economical_budget = -1;

	public float hotel_percent = -1;
	public float photo_percent = -1;
	public float service_percent = -1;

}
