/*
 * Holds fourteen public String settings fields with no accessors. No serialVersionUID is declared,
 * so any field change alters the computed one and breaks reading older serialized copies.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

/**
 * Camera interface settings.
 */
public class CameraInterface implements Serializable {
	public String EI_id;
	public String EI_E_id;
	public  String EI_pingtai_id;
	public  String EI_E_name;
	public  String EI_E_pwd;
	public  String EI_tongbu;
	public  String EI_time;
	public  String EI_operator_id;
	public  String EI_log;
	public  String EI_validate;
	public  String PI_P_name;
	public  String PI_P_pwd;
	public  String created_at;
	public  String updated_at;
}
