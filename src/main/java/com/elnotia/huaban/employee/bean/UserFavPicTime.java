/*
 * Holds a date string together with timezone_type and timezone strings.
 */
package com.elnotia.huaban.employee.bean;

public class UserFavPicTime {

	public String			date;
	public String			timezone_type;
	public String			timezone;

}
