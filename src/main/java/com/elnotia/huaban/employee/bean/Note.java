/*
 * Holds one note as thirteen public String fields, each with a getter and setter that access the
 * field directly without checks. Targets and flags such as N_to and N_is_show are text, so callers
 * must compare them as strings. For example, test "-1".equals(note.N_to) rather than using ==.
 * NoteDetail carries the same N_ fields except comment_total, plus images, comments and more text
 * fields.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class Note implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String N_id;
	public String N_from;
	public String N_K_id;
	public String N_to;//-1所有
	public String N_C_id;
	public String N_title;
	public String N_content;
	public String N_inputer_id;
	public String N_post_minute;//定时发送
	public String N_is_show;//1是显示
	public String created_at;
	public String updated_at;
    /**
     * comment_total is text. A caller needing a number must parse it and handle null or
     * non-numeric values.
     */
    public String comment_total;
    
	public String getN_id() {
		return N_id;
	}
	public void setN_id(String n_id) {
		N_id = n_id;
	}
	public String getN_from() {
		return N_from;
	}
	public void setN_from(String n_from) {
		N_from = n_from;
	}
	public String getN_K_id() {
		return N_K_id;
	}
	public void setN_K_id(String n_K_id) {
		N_K_id = n_K_id;
	}
	public String getN_to() {
		return N_to;
	}
	public void setN_to(String n_to) {
		N_to = n_to;
	}
	public String getN_C_id() {
		return N_C_id;
	}
	public void setN_C_id(String n_C_id) {
		N_C_id = n_C_id;
	}
	public String getN_title() {
		return N_title;
	}
	public void setN_title(String n_title) {
		N_title = n_title;
	}
	public String getN_content() {
		return N_content;
	}
	public void setN_content(String n_content) {
		N_content = n_content;
	}
	public String getN_inputer_id() {
		return N_inputer_id;
	}
	public void setN_inputer_id(String n_inputer_id) {
		N_inputer_id = n_inputer_id;
	}
	public String getN_post_minute() {
		return N_post_minute;
	}
	public void setN_post_minute(String n_post_minute) {
		N_post_minute = n_post_minute;
	}
	public String getN_is_show() {
		return N_is_show;
	}
	public void setN_is_show(String n_is_show) {
		N_is_show = n_is_show;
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
	public String getComment_total() {
		return comment_total;
	}
	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}

}
