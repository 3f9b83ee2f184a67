/*
 * Pairs a student's S_ identifiers, name and sex, plus grade and cls strings, with one Health
 * record.
 */
package com.elnotia.huaban.employee.bean;

public class StudentHealth {
	public String	S_id;			;
	public String	S_G_id;			;
	public String	S_C_id;			;
	public String	S_name;			;
	public String	S_sex;			;
	public String	grade;			;
	public String	cls;			;
	public Health	health;			;
}
