/*
 * Groups a list of MClass under one G_name; not Serializable.
 */
package com.elnotia.huaban.employee.bean;

import java.util.List;

public class MGrade{

	public String G_name;
	public List<MClass> clss;


}
