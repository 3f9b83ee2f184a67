/*
 * Serializable record of one comment, as held in a TRemark's comment list, with RC_-prefixed
 * strings and timestamps. Like TRemark, it fixes serialVersionUID at 1.
 */
package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

public class TRemarkComment implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public String				RC_id;				;
	public String				RC_S_id;			;
	public String				RC_R_id;			;
	public String				RC_P_id;			;
	public String				RC_P_name;			;
	public String				RC_content;			;
	public String				RC_role;			;
	public String				RC_ip;				;
	public String				created_at;			;
	public String				updated_at;			;
}
