/*
 * Groups the comment list and the like_list text that Acti holds in its comment field.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class ActivityComment implements Serializable {

	/**
	 * like_list is a single String, not a collection, so any splitting into entries happens
	 * outside this class.
	 */
	public String like_list;
	public List<ActiComment> comment_list;

	public String getLike_list() {
		return like_list;
	}

	public void setLike_list(String like_list) {
		this.like_list = like_list;
	}

	public List<ActiComment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<ActiComment> comment_list) {
		this.comment_list = comment_list;
	}
}
