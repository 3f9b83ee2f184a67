/*
 * Carries id, sids and module text with a java.util.Date. Unlike the String timestamps elsewhere,
 * time is a mutable Date object.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.Date;

public class ExtraBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public Date time;
	public String id;
	public String sids;
	public String module;
}
