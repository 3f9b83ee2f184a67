/*
 * Bundles lists of Acti, Note and Attendance entries with one Student.
 */
package com.elnotia.huaban.employee.bean;

import java.util.List;

public class ResponseHuaban {
		public List<Acti>		activity;
		public List<Note>		notice;
		public List<Attendance>	attendance;
		public Student			student;
}
