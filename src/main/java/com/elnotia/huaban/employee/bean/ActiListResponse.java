package com.elnotia.huaban.employee.bean;

import java.util.List;

/**
 * One page of activity/list: the paginator's last_page and the page's activities.
 */
public class ActiListResponse {
	/**
	 * A string, so callers must parse it before comparing it with a page number.
	 */
	public String		last_page;
	public List<Acti>	data;

	public List<Acti> listActis() {
		return data;
	}
}
