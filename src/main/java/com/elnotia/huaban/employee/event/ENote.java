/*
 * Event object carrying a single integer code for a data change.
 */
package com.elnotia.huaban.employee.event;

/**
 * 一些数据变化通知
 *
 */
public class ENote{
	public int operationCode;

	public ENote(int operationCode){
		this.operationCode = operationCode;
	}
}
