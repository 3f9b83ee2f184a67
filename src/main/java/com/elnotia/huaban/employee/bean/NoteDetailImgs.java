/*
 * Holds one image of a note as a full URL and a small URL plus ids and timestamps, all Strings
 * with direct getters and setters. NoteDetail keeps these in N_pic. The two URLs are set
 * separately, so either may be null while the other is present.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class NoteDetailImgs implements Serializable{

	private static final long serialVersionUID = 1L;
	public String NP_id;
	public String NP_N_id;
	public String NP_url;
	public String NP_url_small;
	public String created_at;
	public String updated_at;
	
	public String getNP_id() {
		return NP_id;
	}
	public void setNP_id(String nP_id) {
		NP_id = nP_id;
	}
	public String getNP_N_id() {
		return NP_N_id;
	}
	public void setNP_N_id(String nP_N_id) {
		NP_N_id = nP_N_id;
	}
	public String getNP_url() {
		return NP_url;
	}
	public void setNP_url(String nP_url) {
		NP_url = nP_url;
	}
	public String getNP_url_small() {
		return NP_url_small;
	}
	public void setNP_url_small(String nP_url_small) {
		NP_url_small = nP_url_small;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
	
}
