/*
 * Declares the push-message permission name as a string constant.
 */
package com.elnotia.huaban.employee;

public final class Manifest {
	
	public static final class permission {
		
		public static final String JPUSH_MESSAGE = "com.elnotia.huaban.employee.permission.JPUSH_MESSAGE";
		
	}
	
}
