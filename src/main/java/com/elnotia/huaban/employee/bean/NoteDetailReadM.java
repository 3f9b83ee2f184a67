/*
 * Holds int total, is_read and no_read beside C_ text fields. The ints default to 0, and nothing
 * here ties them together.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class NoteDetailReadM implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String C_id;
	public String C_G_id;
	public String C_name;
	public String C_order;
	public int total;
	public int is_read;
	public int no_read;
	public String created_at;
	public String updated_at;
}
