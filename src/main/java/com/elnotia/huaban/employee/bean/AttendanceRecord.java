/*
 * Holds one attendance record line. ResponseAttendanceRecord carries a list of these.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class AttendanceRecord implements Serializable{

	private static final long serialVersionUID = 1L;
    public String[] text;
	public String url;
	public String url_small;
	public String time;
	public String tag;
	
}
