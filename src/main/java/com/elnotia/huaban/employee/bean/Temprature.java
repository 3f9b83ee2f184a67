/*
 * Pairs an MC_temperature string with a date string, both kept as text.
 */
package com.elnotia.huaban.employee.bean;

public class Temprature {
	public String	MC_temperature;	;
	public String	date;			;
}
