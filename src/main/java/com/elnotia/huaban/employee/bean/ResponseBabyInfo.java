package com.elnotia.huaban.employee.bean;

import java.util.List;

/**
 * Baby profile with its parents. kindergarten, grade and cls start as "" rather than null, while
 * the S_ fields stay null until set.
 */
public class ResponseBabyInfo {

	public String	kindergarten	= "";
	public String	grade			= "";
	public String	cls				= "";

	public String	S_id;					;//宝宝ID
	public String	S_K_id;					;//幼儿园
	public String	S_name;					;//姓名
	public String	S_sex;					;//性别 0女 1男
	public String	S_birthday;				;//生日
	public String	S_G_id;					;//年级ID
	public String	S_C_id;					;//班级ID
	public String	S_province;				;//省/直辖市
	public String	S_city;					;//市/区
	public String	S_area;					;//县
	public String	S_address;				;//宝宝地址
	public String	S_photo;				;//图像URL
	public String	S_graduate_date;		;//毕业年份
	public String	S_status;				;//状态
	public String	S_is_show;				;//是否显示
	/**
	 * Kept as a String, so the 1/2 codes are compared as text.
	 */
	public String	morning_check;			;//早晨检查,1需要早晨检查,2不需要早晨检查
	public String	updated_at;				;
	public String	created_at;				;
	
	public List<Parent> parent;

	/**
	 * Parent is a non-static inner class, so creating one needs an enclosing ResponseBabyInfo
	 * instance.
	 */
	public class Parent{
		public String P_id;             ;//家长ID
		public String P_name;           ;//家长姓名
		public String P_sex;            ;//性别 0女 1男
		public String P_photo;          ;//图像URL
		public String PS_relationship;  ;//关系,1爸爸/2,妈妈/3,爷爷/4,奶奶/5,外公/6,外婆/7,爷/8,奶
		public String PS_photo;         ;//角色头像
		public String P_mobile;			;// 家长电话
	}
}
