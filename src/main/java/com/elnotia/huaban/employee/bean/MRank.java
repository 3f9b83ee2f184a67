/*
 * Holds an E_id and E_name plus total, activity, remark and notice values, all as public Strings.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class MRank implements Serializable{
	public String E_id;
	public String E_name;
	public String total;
	public String activity;
	public String remark;
	public String notice;
}
