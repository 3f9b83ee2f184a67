/*
 * Holds one comment on a note as eleven public Strings, each with a getter and setter that access
 * the field directly. NoteDetail keeps a list of these in N_comment. Unlike ActiComment, it
 * carries NC_P_avatar and has no like field. serialVersionUID is fixed at 1L, so older serialized
 * copies still load after compatible field additions.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class NoteDetailCom implements Serializable{

	private static final long serialVersionUID = 1L;
	public String NC_id;
	public String NC_N_id;
	public String NC_S_id;
	public String NC_P_id;
	public String NC_content;
	public String NC_ip;
	public String NC_P_name;
	public String NC_P_avatar;
	/**
	 * NC_pub_time and the created_at/updated_at pair are plain text; no format is checked or
	 * parsed here.
	 */
	public String NC_pub_time;
	public String created_at;
	public String updated_at;
	
	public String getNC_id() {
		return NC_id;
	}
	public void setNC_id(String nC_id) {
		NC_id = nC_id;
	}
	public String getNC_N_id() {
		return NC_N_id;
	}
	public void setNC_N_id(String nC_N_id) {
		NC_N_id = nC_N_id;
	}
	public String getNC_S_id() {
		return NC_S_id;
	}
	public void setNC_S_id(String nC_S_id) {
		NC_S_id = nC_S_id;
	}
	public String getNC_P_id() {
		return NC_P_id;
	}
	public void setNC_P_id(String nC_P_id) {
		NC_P_id = nC_P_id;
	}
	public String getNC_content() {
		return NC_content;
	}
	public void setNC_content(String nC_content) {
		NC_content = nC_content;
	}
	public String getNC_ip() {
		return NC_ip;
	}
	public void setNC_ip(String nC_ip) {
		NC_ip = nC_ip;
	}
	public String getNC_P_name() {
		return NC_P_name;
	}
	public void setNC_P_name(String nC_P_name) {
		NC_P_name = nC_P_name;
	}
	public String getNC_P_avatar() {
		return NC_P_avatar;
	}
	public void setNC_P_avatar(String nC_P_avatar) {
		NC_P_avatar = nC_P_avatar;
	}
	public String getNC_pub_time() {
		return NC_pub_time;
	}
	public void setNC_pub_time(String nC_pub_time) {
		NC_pub_time = nC_pub_time;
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
