/*
 * Carries a list of Classmate entries and a list of Teacher entries.
 */
package com.elnotia.huaban.employee.bean;

import java.util.List;

public class ResponseTS {
	public List<Classmate>	classmate;
	public List<Teacher>	teacher;
}
