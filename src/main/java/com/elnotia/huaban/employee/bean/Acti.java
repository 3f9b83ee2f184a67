/*
 * Holds one activity record as public String fields, each also reachable through a getter/setter
 * pair that reads or writes the same field directly with no checks. Images hang off it as an
 * ArrayList of ActiImg. Comments hang off it as one ActivityComment, which in turn holds a list of
 * ActiComment. Counts, flags and times are all text, so any arithmetic or date handling happens
 * outside this class.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape. Adding,
 * removing or retyping a field changes that value, and older serialized copies then fail to
 * deserialize with InvalidClassException.
 */
public class Acti implements Serializable{
	public String A_id;
	public String A_K_id;
	public String A_AT_id;
	public String A_C_id;
	public String A_class_name;
	public String A_title;
	public String A_time_list;
	public String A_content;
	public String A_click;// 点击率
	public String A_inputer_id;
	public String A_is_show;
	public String A_from;
	public String A_to;
	public String created_at;
	public String updated_at;
	public String A_post_minute;
	/**
	 * A_date and AT_name have no getter or setter and are read and written only through the public
	 * field.
	 */
	public String A_date;
	public String AT_name;
	public String pub_time;
	/**
	 * Kept as text, like A_click. A caller needing a number must parse it and handle null or
	 * non-numeric values, since nothing here validates it.
	 */
	public String comment_total;
	/**
	 * Null until set. The setter stores the caller's list itself rather than a copy, so later
	 * changes to that list show through here.
	 */
	public ArrayList<ActiImg> pic;
	public ActivityComment comment;
	
	
	public String getA_id() {
		return A_id;
	}
	public void setA_id(String a_id) {
		A_id = a_id;
	}
	public String getA_K_id() {
		return A_K_id;
	}
	public void setA_K_id(String a_K_id) {
		A_K_id = a_K_id;
	}
	public String getA_AT_id() {
		return A_AT_id;
	}
	public void setA_AT_id(String a_AT_id) {
		A_AT_id = a_AT_id;
	}
	public String getA_C_id() {
		return A_C_id;
	}
	public void setA_C_id(String a_C_id) {
		A_C_id = a_C_id;
	}
	public String getA_class_name() {
		return A_class_name;
	}
	public void setA_class_name(String a_class_name) {
		A_class_name = a_class_name;
	}
	public String getA_title() {
		return A_title;
	}
	public void setA_title(String a_title) {
		A_title = a_title;
	}
	public String getA_time_list() {
		return A_time_list;
	}
	public void setA_time_list(String a_time_list) {
		A_time_list = a_time_list;
	}
	public String getA_content() {
		return A_content;
	}
	public void setA_content(String a_content) {
		A_content = a_content;
	}
	public String getA_click() {
		return A_click;
	}
	public void setA_click(String a_click) {
		A_click = a_click;
	}
	public String getA_inputer_id() {
		return A_inputer_id;
	}
	public void setA_inputer_id(String a_inputer_id) {
		A_inputer_id = a_inputer_id;
	}
	public String getA_is_show() {
		return A_is_show;
	}
	public void setA_is_show(String a_is_show) {
		A_is_show = a_is_show;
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
	public String getPub_time() {
		return pub_time;
	}
	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}
	public String getA_from() {
		return A_from;
	}
	public void setA_from(String a_from) {
		A_from = a_from;
	}
	public String getA_to() {
		return A_to;
	}
	public void setA_to(String a_to) {
		A_to = a_to;
	}
	public String getA_post_minute() {
		return A_post_minute;
	}
	public void setA_post_minute(String a_post_minute) {
		A_post_minute = a_post_minute;
	}
	public String getComment_total() {
		return comment_total;
	}
	public void setComment_total(String comment_total) {
		this.comment_total = comment_total;
	}
	public ActivityComment getComment() {
		return comment;
	}
	public void setComment(ActivityComment comment) {
		this.comment = comment;
	}
	public ArrayList<ActiImg> getPic() {
		return pic;
	}
	public void setPic(ArrayList<ActiImg> pic) {
		this.pic = pic;
	}
}
