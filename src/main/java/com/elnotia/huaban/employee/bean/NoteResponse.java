package com.elnotia.huaban.employee.bean;

import java.util.List;

/**
 * One page of notice/list: the paginator's last_page and the page's notices.
 */
public class NoteResponse {
	/**
	 * A string, so callers must parse it before comparing it with a page number.
	 */
	public String		last_page;
	public List<Note>	data;

	public List<Note> listNote() {
		return data;
	}
}
