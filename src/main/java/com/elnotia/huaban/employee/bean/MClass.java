package com.elnotia.huaban.employee.bean;

import java.io.Serializable;

/**
 * Class row flattened with its grade fields. In the block comment below, attendance is described
 * as absence, while the inline comment says attendance rate; the code does not settle which.
 */
public class MClass implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	
	public String C_id;
	public String C_G_id;
	public String C_name;
	public String C_is_show;
	public String created_at;
	public String updated_at;
	public String activity; // 本月活动
	public String attendance; // 本月出勤率
	/**
	 * Spelled this way; renaming it would break field-name based mapping.
	 */
	public String totle;
	public String C_order;
	public String G_id; // 三级结构 学校-年级-班级 
	public String G_name;
	public String G_is_show;
	public String G_K_id;
	
	/*id:表C_id
    "C_G_id":年级id
    "C_name":"班级 2"
    "C_is_show" : 1 （0不显示 1显示）
    "created_at":  
    "updated_at":  
    "activity":  本月活动
    "attendance":  本月缺勤
    “G_name": 年级名
	C_order ：班级编号 （1大 2中 3 小 ）
	*/
	
}
