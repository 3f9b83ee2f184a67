/*
 * Holds one favorite entry as public Strings. No serialVersionUID is declared, so the runtime
 * computes one.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class  Favorite implements Serializable{
	
	public String F_id;
	
	public String F_S_id;
	public String F_P_id;
	
	public String F_title;
	public String F_photo_url;
	
	public String created_at;
	public String updated_at;

}
