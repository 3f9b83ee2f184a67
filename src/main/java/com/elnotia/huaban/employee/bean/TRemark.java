/*
 * Serializable remark record made of R_-prefixed strings, remark_time, a teacher string and a list
 * of comments.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class TRemark implements Serializable {

	private static final long		serialVersionUID	= 1L;

	public String					R_id;				;
	public String					R_K_id;				;
	public String					R_C_id;				;
	public String					R_C_name;			;
	public String					R_S_id;				;
	public String					R_content;			;
	public String					R_operator_id;		;
	public String					created_at;			;
	public String					updated_at;			;
	public String					remark_time;		;
	public String					teacher;			;
	/**
	 * TRemarkComment also implements Serializable, which is needed to serialize a remark that
	 * holds comments.
	 */
	public List<TRemarkComment>		comment;

}
