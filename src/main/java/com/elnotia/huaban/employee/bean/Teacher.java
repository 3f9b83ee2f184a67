/*
 * Plain holder of four E_-prefixed strings, used as the element type of ResponseTS's teacher list.
 */
package com.elnotia.huaban.employee.bean;

public class Teacher {
	public String	E_id;			;
	public String	E_name;			;
	public String	E_sex;			;
	public String	E_photo;		;
}
