/*
 * Serializable pair of a degree string and a date string, with serialVersionUID fixed at 1.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class TempratureHuaban implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				degree;
	public String				date;

}
