/*
 * Callback asked to reload data, either refreshing or loading more per its flag.
 */
package com.elnotia.huaban.employee.listener;

public interface OnRefreshListener {
	/**@param reloadMore:如果为false则为刷新，为true则是加载更多**/
	public void refresh(boolean reloadMore); 
}
