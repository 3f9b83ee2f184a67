/*
 * Serializable employee profile made of an access token, a kindergarten string, a CameraInterface
 * value, E_-prefixed personal strings, and nested Role, Grade and Cls records. Only User declares
 * a serialVersionUID, so the three inner classes get computed ones, and changing their fields can
 * stop earlier serialized data from being read.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class User implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				access_token;
	public String				kindergarten;
	public CameraInterface		kobe;
	public Role					role;
	public Grade				grade;
	public Cls					cls;

	public String				E_id;
	public String				E_R_id;
	public String				E_username;
	public String				E_name;
	public String				E_sex;
	public String				E_photo;
	public String				E_ID_cards;
	public String				E_province;
	public String				E_city;
	public String				E_area;
	public String				E_address;
	public String				E_birthday;
	public String				E_mobile;
	public String				updated_at;
	public String				created_at;

	/**
	 * Each Cls is a non-static inner class, so it holds a hidden reference to its User, and
	 * serializing a Cls also writes that enclosing User; Grade and Role behave the same way.
	 */
	public class Cls implements Serializable {
		public String	C_id;			;
		public String	C_name;			;
		public String	C_order;		;
		public String	C_G_id;			;
		public String	C_is_show;		;
		public String	updated_at;		;
		public String	created_at;		;
	}

	public class Grade implements Serializable {
		public String	G_id;			;
		public String	G_name;			;
		public String	G_K_id;			;
		public String	G_is_show;		;
		public String	updated_at;		;
		public String	created_at;		;
	}

	public class Role implements Serializable {
		public String	R_id;			;
		public String	R_name;			;
	}
}
