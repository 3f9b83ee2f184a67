/*
 * Holds one image entry with a full-size URL and a separate small URL. The two are set
 * independently and nothing here derives one from the other, so either may be null while the other
 * is set. Acti keeps these in its pic list.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class ActiImg implements Serializable {
	 private static final long serialVersionUID = 1L; //定义序列号 相同的序列化和反序列化才能转换
		public String AP_id;
		public String AP_A_id;
		public String AP_url;
		public String created_at;
		public String updated_at;
		public String AP_url_small;
		
		
		/**
		 * The accessors read and write the public fields directly, so both paths always see the
		 * same value.
		 */
		public String getAP_url_small() {
			return AP_url_small;
		}
		public void setAP_url_small(String aP_url_small) {
			AP_url_small = aP_url_small;
		}
		public String getAP_id() {
			return AP_id;
		}
		public void setAP_id(String aP_id) {
			AP_id = aP_id;
		}
		public String getAP_A_id() {
			return AP_A_id;
		}
		public void setAP_A_id(String aP_A_id) {
			AP_A_id = aP_A_id;
		}
		public String getAP_url() {
			return AP_url;
		}
		public void setAP_url(String aP_url) {
			AP_url = aP_url;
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
