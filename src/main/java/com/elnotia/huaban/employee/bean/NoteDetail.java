/*
 * Holds one note in detail form: the N_ fields of Note without comment_total, plus N_pub_time,
 * N_class, N_kindergarten and N_grade text. It also holds a list of NoteDetailImgs and a list of
 * NoteDetailCom. Each accessor reads or writes its public field directly, so the field and its
 * getter always agree. Both list element classes implement Serializable, so the whole note
 * serializes together when the lists themselves are serializable.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.List;

public class NoteDetail implements Serializable {
	
	/**
	 * Fixed at 1L, so adding fields keeps older serialized copies readable, with the new fields
	 * left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	public String N_id;
	public String N_from;
	public String N_K_id;
	public String N_to;
	public String N_C_id;
	public String N_title;
	public String N_content;
	public String N_inputer_id;
	public String N_post_minute;
	public String N_is_show;
	public String N_pub_time;
	public String N_class;
	/**
	 * N_kindergarten has no getter or setter and is reached only through the public field.
	 */
	public String N_kindergarten;
	public String N_grade;
	public String created_at;
	public String updated_at;
	/**
	 * N_pic and N_comment stay null until set. The setters store the caller's list itself, not a
	 * copy, so later changes to that list show through this object.
	 */
	public List<NoteDetailImgs> N_pic;
	public List<NoteDetailCom> N_comment;
	private String read;
	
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
	public String getN_pub_time() {
		return N_pub_time;
	}
	public void setN_pub_time(String n_pub_time) {
		N_pub_time = n_pub_time;
	}
	public String getN_class() {
		return N_class;
	}
	public void setN_class(String n_class) {
		N_class = n_class;
	}
	public String getN_grade() {
		return N_grade;
	}
	public void setN_grade(String n_grade) {
		N_grade = n_grade;
	}
	public List<NoteDetailImgs> getN_pic() {
		return N_pic;
	}
	public void setN_pic(List<NoteDetailImgs> n_pic) {
		N_pic = n_pic;
	}
	public List<NoteDetailCom> getN_comment() {
		return N_comment;
	}
	public void setN_comment(List<NoteDetailCom> n_comment) {
		N_comment = n_comment;
	}
	
	
}
