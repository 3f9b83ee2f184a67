/*
 * Serializable version entry in which every field is a string, including V_code and
 * V_Forcedupdate, so comparing version codes as numbers needs parsing first.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				created_at;
	public String				updated_at;
	public String				V_type;
	public String				V_id;
	public String				V_name;							// 版本名称
	public String				V_code;							// 版本代号
	public String				V_downloadUrl;
	public String				V_Forcedupdate;					// 是否是关键更新 1为是，2为否
	public String				V_Updatememo;					// 更新说明
	public String				V_operator_id;					// 版本升级人
}
