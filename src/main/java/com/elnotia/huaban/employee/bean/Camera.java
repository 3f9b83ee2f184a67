/*
 * Holds one camera's settings as public Strings with no accessors.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Camera implements Serializable {
	private static final long serialVersionUID = 1L;
	public String CM_id;
	public String CM_C_id;
	public String CM_K_id;
	public String CM_name;
	/**
	 * CM_type is text, so the listed codes must be compared with equals on "0", "1" or "2", not
	 * with ==.
	 */
	public String CM_type; // [0使用]  [1未使用] [2录像机]
	public String CM_url1;
	public String CM_url2;
	public String CM_key; // [先生成虚拟 然后需要 厂家字段]
	public String CM_serial_no; // [序列号 ]
	public String CM_is_show;
	public String CM_watch_time; 
	public String CM_order;
	public String created_at;
	public String updated_at;
}
