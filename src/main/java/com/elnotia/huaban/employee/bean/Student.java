/*
 * Serializable student record that joins S_-prefixed profile strings with an attendance list, one
 * Health record, and kindergarten, grade and cls strings. It has the same S_ fields as
 * ResponseBabyInfo, minus morning_check.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class Student implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * These three start as "", so readers get an empty string rather than null until they are
	 * assigned.
	 */
	public String				kindergarten		= "";
	public String				grade				= "";
	public String				cls					= "";

	public List<Attendance>		attendance;
	public Health				health;

	public String				S_id;				;
	public String				S_K_id;				;
	public String				S_name;				;
	public String				S_sex;				;
	public String				S_birthday;			;
	public String				S_G_id;				;
	public String				S_C_id;				;
	public String				S_province;			;
	public String				S_city;				;
	public String				S_area;				;
	public String				S_address;			;
	public String				S_photo;			;
	public String				S_graduate_date;	;
	public String				S_status;			;
	public String				S_is_show;			;
	public String				updated_at;			;
	public String				created_at;			;
}
