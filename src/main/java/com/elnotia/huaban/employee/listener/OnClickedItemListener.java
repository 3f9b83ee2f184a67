/*
 * Callback receiving the position of a clicked item.
 */
package com.elnotia.huaban.employee.listener;

public interface OnClickedItemListener {
	public void itemClicked(int postion);
}
