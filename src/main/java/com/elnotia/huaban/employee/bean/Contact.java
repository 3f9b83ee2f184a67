/*
 * Holds one contact entry as public Strings, combining E_ and EK_ fields with role, cls and grade
 * text. serialVersionUID is fixed at 1L.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Contact implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String E_id;
	public String E_name;
	public String E_mobile;
	public String E_sex;
	public String E_R_id;
	public String E_photo;
	public String EK_K_id;
	public String EK_C_id;
	public String EK_status;
	public String role;
	public String cls;
	public String grade;
}
