/*
 * Wraps a list of AttendanceRecord with date, next and previous Strings. The list is null until
 * assigned.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class ResponseAttendanceRecord implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<AttendanceRecord> attendance;
    public String date;
    public String next;
    public String previous;
}
