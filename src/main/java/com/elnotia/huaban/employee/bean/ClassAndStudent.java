/*
 * Pairs G_id/G_name and C_id/C_name with a list of Student. The list is null until assigned.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class ClassAndStudent  implements Serializable{
	public String G_id;
	public String G_name;
	public String C_id;
	public String C_name;
	public List<Student> student;

}
