/*
 * Pairs a CameraInterface value named kobe with a list of Camera entries.
 */
package com.elnotia.huaban.employee.bean;

import java.util.List;

public class ResponseCams {
	public CameraInterface	kobe;
	public List<Camera>		list;
}
