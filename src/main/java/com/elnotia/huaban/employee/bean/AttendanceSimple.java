/*
 * Holds a picture, a time and an S_id/S_name pair for one attendance entry, all as public Strings.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class AttendanceSimple implements Serializable{
	
	private static final long serialVersionUID = 1L;
    	
	public String A_pic;
	public String time;
	public String S_id;
	public String S_name;
		
}
