/*
 * Preference record of account settings: mobile number and password, access token, sound and
 * vibration switches, a version string and further named fields.
 */
package com.elnotia.huaban.employee.db;

import com.dm.utils.Perference;

/**
 * 用户帐号相关偏好配置
 *
 */
public class AccountPref extends Perference {
	public String mobile;
	public String pwd;
	public Boolean sound;
	public Boolean vibrator;
	public String PI_P_name;
	public String PI_P_pwd;
	public String access_token;
	public String E_R_id;
	public String version;
}
