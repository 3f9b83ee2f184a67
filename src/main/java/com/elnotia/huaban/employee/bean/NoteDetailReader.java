/*
 * Holds one P_ entry with PS_relationship and a time String; NoteDetailReadT keeps a list of
 * these.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class NoteDetailReader implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String P_id;
	public String P_name;
	public String P_sex;
	public String PS_relationship;
	public String time;
}
