/*
 * Holds S_ fields, an is_read String rather than an int, and a readlist of NoteDetailReader
 * entries.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class NoteDetailReadT implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String S_id;
	public String S_name;
	public String S_sex;
	public String S_photo;
	public String is_read;
	public List<NoteDetailReader> readlist;
}
