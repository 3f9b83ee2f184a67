/*
 * Holds four public String fields for one menu entry; not Serializable.
 */
package com.elnotia.huaban.employee.bean;

public class FoodMenu {
	public String CB_id;
	public String CB_name;
	public String CB_meal_no;
	public String meal_type;
	

}
