/*
 * Holds four public String fields. Unlike most beans here, it is not Serializable.
 */
package com.elnotia.huaban.employee.bean;

public class Classmate { 
	
	/** 同班同学 */

	public String S_sex;
	public String S_id;
	public String S_name;
	public String S_photo;
}
