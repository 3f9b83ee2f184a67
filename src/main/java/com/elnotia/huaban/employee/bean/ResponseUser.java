/*
 * Pairs an access token string with a CameraInterface value and a User.
 */
package com.elnotia.huaban.employee.bean;

public class ResponseUser {
	public String			access_token;
	public CameraInterface	kobe;
	public User				user;
}
