/*
 * Holds K_id, K_name and K_short_name text, serialized under a fixed serialVersionUID of 1L.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Kindergarten implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String K_id;
	public String K_name;
	public String K_short_name;

}
