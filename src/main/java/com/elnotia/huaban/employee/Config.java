/*
 * Holds the app's fixed settings: a release flag, crash-log switches, storage folder names
 * relative to the SD card, and the URLs of every backend call. Each URL is built once, when the
 * class is initialised, by appending a path to the base address in server. That base comes from
 * the JVM system property huaban.server and falls back to a built-in default. The property
 * therefore has to be set before anything first reads Config, or every endpoint keeps the default
 * host.
 */
package com.elnotia.huaban.employee;

import com.dm.utils.SystemUtility;

import java.io.File;

public class Config {

	/**
	 * A static final boolean with a constant initialiser is inlined by the Java compiler into
	 * every class that reads it, so changing it only takes effect once those classes are
	 * recompiled.
	 */
	public final static boolean release = true;// 发布还是测试环境
	public static final String PATH_APP = "huabane";// app总目录
	/**
	 * These paths are relative, joined with the platform separator; getDownloadPath prefixes them
	 * with the SD card root.
	 */
	public static final String PATH_ERROR_LOG = PATH_APP + File.separator + "log";// crash
	public static final String PATH_DOWNLOAD = PATH_APP + File.separator + "download";// 下载保存目录

	/**
	 * Unlike the other settings these are not final, so they can be switched while the app runs.
	 */
	public static boolean CRASH_LOG_ENABLE = true;// 是否打开日志
	public static boolean CRASH_TO_RESTART = false;// 奔溃后重新启动应用

	/**
	 * Built again on each call rather than cached. For example, an SD card root of /sdcard yields
	 * /sdcard/huabane/download with a '/' separator.
	 */
	public static String getDownloadPath() {
		return SystemUtility.getSdcardPath() + File.separator + PATH_DOWNLOAD;
	}
	public static final int REFRESH_INTERVAL = 5;// 列表刷新间隔

	/**
	 * 
	 * *******************服务URL********************
	 * 
	 */
	public static final String server = System.getProperty("huaban.server", "https://backend.example");

	public static final String version = server + "/eapi/version";

	public static final String act_list = server + "/eapi/activity/list";
	public static final String act_month = server + "/eapi/activity/month";
	public static final String act_save = server + "/eapi/activity/save";
	public static final String act_del = server + "/eapi/activity/delete";
	public static final String act_like = server + "/eapi/activity/like";
	public static final String act_pubcomment = server + "/eapi/activity/pubcomment";
	public static final String act_comment_cancel = server + "/eapi/activity/comment/cancel";

	public static final String cook_month = server + "/eapi/cook/month";
	public static final String food_menu = server + "/eapi/cook/show";
	public static final String food_menu_del = server + "/eapi/cook/delete";
	public static final String food_menu_save = server + "/eapi/cook/save";

	/**
	 * Teacher
	 * */
	public static final String act_t_index = server + "/eapi/home/teacher";
	public static final String attendance_date = server + "/eapi/attendance/show";
	public static final String attendance_month = server + "/eapi/attendance/month";
	public static final String health_show = server + "/eapi/health/show";
	public static final String health_temp = server + "/eapi/health/temperature";
	public static final String act_t_remark_pubcomment = server + "/eapi/remark/comment/add";// 发表
	public static final String act_t_remark_comment_delete = server + "/eapi/remark/comment/delete";// 删除

	/**
	 * Master
	 */
	public static final String act_m_index = server + "/eapi/home/master";
	public static final String attendance_handle = server + "/eapi/attendance/handle";
	public static final String attendance_notice = server + "/eapi/attendance/notice";
	public static final String health_save_check = server + "/eapi/health/morningcheck/save";
	public static final String health_save_body = server + "/eapi/health/save";
	/**
	 * This one and the two child-related URLs below use the /api prefix, not /eapi like the
	 * others.
	 */
	public static final String act_class_show = server + "/api/class/show";
	public static final String student_show = server + "/eapi/student/show";
	public static final String act_user_child = server + "/api/user/child";
	public static final String act_user_child_relation = server + "/api/user/updaterelation";
	public static final String user_udate_avatar = server + "/eapi/user/updateavatar";// 修改头像
	public static final String user_udate_nick = server + "/eapi/user/updatenick";// 修改昵称
	public static final String camera_save = server + "/eapi/camera/save";// 配置设备
	public static final String camera_list = server + "/eapi/camera/list";// 设备列表

	/**
	 * Doctor
	 * */
	public static final String act_d_index = server + "/eapi/home/doctor";
	public static final String choose_baby = server + "/eapi/student/all";
	public static final String remark_save = server + "/eapi/remark/save";
	public static final String remark_show = server + "/eapi/remark/show";
	public static final String remark_del = server + "/eapi/remark/delete";

	/**
	 * Common
	 * */
	public static final String act_user_show = server + "/eapi/user/show";
	public static final String contact = server + "/eapi/user/contact";

	/**
	 * Auth
	 * */
	public static final String checkcode = server + "/eapi/checkcode";
	public static final String send_mms = server + "/eapi/sendcode";
	/**
	 * A separate address from updatepwd further down, which lives under /eapi/user/updatepwd.
	 */
	public static final String auth_update_pwd = server + "/eapi/updatepwd";// 修改密码

	/**
	 * User
	 * */
	public static final String user_checkpwd = server + "/eapi/user/checkpwd";
	public static final String updatepwd = server + "/eapi/user/updatepwd";// 修改密码

	/**
	 * Note
	 * */
	public static final String note_list = server + "/eapi/notice/list";// 列表
	public static final String note_save = server + "/eapi/notice/save";// 发布
	public static final String note_detail = server + "/eapi/notice/show";// 详情
	public static final String note_pub_comment = server + "/eapi/notice/pubcomment";// 评论发布
	public static final String note_del_comment = server + "/eapi/notice/delete";// 删除
	public static final String note_comment_cancel = server + "/eapi/notice/comment/cancel";// 删除

	/**
	 * login
	 */
	public static final String login_in = server + "/eapi/login";// 登录

}
