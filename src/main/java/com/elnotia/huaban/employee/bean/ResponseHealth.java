/*
 * Groups three records that arrive together: a Health entry with measurements and weight and
 * height averages, a Check entry with body and temperature readings, and a short Student summary.
 * The inner classes are non-static, so building one by hand needs an enclosing ResponseHealth
 * instance.
 */
package com.elnotia.huaban.employee.bean;

import java.util.Map;

public class ResponseHealth {

	public Health		health;
	public Check		check;
	public Student		student;

	public class Health {
		public String					H_id;			;
		public String					H_S_id;			;
		public String					H_date;			;
		public String					H_weight;		;
		public String					H_height;		;
		public String					H_lefteye;		;
		public String					H_righteye;		;
		/**
		 * Unlike the other fields, the averages are string-to-string maps, not single values.
		 */
		public Map<String, String>		weight_avg;		;
		public Map<String, String>		height_avg;		;
		public String					H_inputer_id;	;
		public String					updated_at;		;
		public String					created_at;		;
		public String					health_date;	;
	}

	public class Check {
		public String	MC_id;			;
		public String	MC_S_id;		;
		public String	MC_date;		;
		public String	MC_body;		;
		public String	MC_temperature;	;
		public String	MC_inputer_id;	;
		public String	updated_at;		;
		public String	created_at;		;
		public String	date;			;
	}

	/**
	 * Inside this file, this inner class shadows the package's own Student class.
	 */
	public class Student {
		// XXX是否要写ID?
		public String	S_name;			;
		public String	S_sex;			;
		public String	S_birthday;		;
		public String	age;			;
	}
}
