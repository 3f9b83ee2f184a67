/*
 * Holds one attendance entry as public String fields with no accessors, serialized under a fixed
 * serialVersionUID of 1L.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Attendance implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	public String A_id;
	public String A_time;
	public String A_pic;
	public String handle; // 进行解释现在的操作方式 1 2 3
	public String handle_type; // 每一个行为对应一个order 1 2 3 ,...,9 所产生的消息
	 
}
