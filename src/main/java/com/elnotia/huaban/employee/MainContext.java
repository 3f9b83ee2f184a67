/*
 * Holds app-wide static state for a logged-in staff user: the user and access token, session,
 * grade list, selected class and student, and a kindergarten index. onCreate stores the instance
 * that getInstance returns, registers an Ioc binding, optionally installs the crash handler, and
 * initializes the speech utility. Role checks read the user's E_R_id string, where "1" equals
 * roleIdM. setCurrentUserAndToken must run before methods that dereference user, or they throw
 * NullPointerException. Other helpers map integer codes or gender text to display strings and
 * drawable ids.
 */
package com.elnotia.huaban.employee;

import com.alibaba.fastjson.JSONObject;
import com.ancda.sdk.AncdaSession;
import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.MGrade;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.ConfigSetting;
import com.dm.GlobalContext;
import com.dm.adapter.ValueFix;
import com.dm.ioc.Instance;
import com.dm.ioc.Ioc;
import com.dm.utils.DataValidation;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

public class MainContext extends GlobalContext {
	private static MainContext context;
	private static User user;
	public static final boolean sound = true;//声音
	public static final boolean vibreate = false;//震动
	public static String access_token = null;//登陆成功后获取到的
	private static AncdaSession m_Session;
	private static List<MGrade> mGrades;
	private static MClass cls;
    public static Student mStudent;
	public static AncdaSession getM_Session() {
		return m_Session;
	}

	public static final int roleIdM = 1;//园长 1
	public static final int roleIdT = 2;//老师 2
	public static final int roleIdD = 3;//配班老师 3

	/** getInstance 即是在获得实例 */
	public static GlobalContext getInstance() {
		return getInstance_2();
	}

	public static void setM_Session(AncdaSession m_Session) {
		MainContext.m_Session = m_Session;
	}

	public static int getCurrentKidIndex() {
		return currentKidIndex;
	}

	public static void setCurrentKidIndex(int currentKidIndex) {
		MainContext.currentKidIndex = currentKidIndex;
	}

	/**
	 * Position in the getKindergartens list that getCurrKindergarten selects; the default 0 picks
	 * the first entry.
	 */
	private static int currentKidIndex = 0;
	/**获取园长所管理的幼儿园集合，非园长返回空集合*/
	public static List<Kindergarten> getKindergartens(){
		List<Kindergarten> list =  new ArrayList<Kindergarten>();

		// Only for E_R_id "1" is user.kindergarten parsed as a JSON array; other users get an
		// empty list, rebuilt on every call.
		if("1".equals(user.E_R_id)){
			list.addAll( JSONObject.parseArray(user.kindergarten, Kindergarten.class));
		}
		return list;
	}

	public static Kindergarten getCurrKindergarten(){
		Kindergarten kindergarten = null;
		// For any other role the same field is parsed as a single object.
		if(!"1".equals(user.E_R_id)){
			kindergarten =  JSONObject.parseObject(user.kindergarten, Kindergarten.class);
		}else{
			List<Kindergarten> ks = getKindergartens();
			if(ks!=null&&ks.size()>0){
				// Returns the entry at currentKidIndex if it is in range; an index of 3 with two
				// kindergartens leaves the result null.
				for(int i =0;i<ks.size();i++){
					if(i==currentKidIndex){
						kindergarten = ks.get(i);
						break;
					}
				}
			}
		}
		return kindergarten;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Keeps the first instance, so getInstance_2 returns null until onCreate has run.
		if (context == null) {
			context = this;
		}
		Ioc.bind(ValueFixer.class).to(ValueFix.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        if(ConfigSetting.CRASH_LOG_ENABLE)
        {
            MUEHandler ue = MUEHandler.getInstance();
            ue.init(context);
        }
		SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
	}

	public static MainContext getInstance_2() {
		return context;
	}

	public static void setCurrentUserAndToken(User user, String token) {
		MainContext.user = user;
		MainContext.access_token = token;
	}

	public static User getCurrentUser() {
		return user;
	}
	
	public static String getAccessToken(){
		return access_token;
	}
	
	/**
	 * Any text other than "男", including an unrecognised or missing value, maps to the female image.
	 */
	public static int getManOrWomenImg(String txt){
		// Checked first so that a null txt never reaches equals.
		if (DataValidation.isEmpty(txt)){
			return R.drawable.women_d;
		}
		int res = 0;
		if (txt.equals("男")){
			res = R.drawable.man_d;
		}else{
			res = R.drawable.women_d;
		}
		return res;
	}

    public static int getManOrWomenIcon(String txt){
        if (DataValidation.isEmpty(txt)){
            return R.drawable.women;
        }
        int res = 0;
        if (txt.equals("男")){
            res = R.drawable.man;
        }else{
            res = R.drawable.women;
        }
        return res;
    }
    public static String getGradeStr(int status){
        String result = "";
        // Status 1 and 2 get their own labels; any other value, including 0, falls through to
        // "就读中".
        if(status == 1){
            result = "已毕业";
        } else if (status == 2){
            result = "已退园";
        } else {
            result = "就读中";
        }

        return result;
    }
	
//	根据E_R_id获取resources，E_R_id为1时返回0，为2时返回1，否则返回空串
	public static String getResource(){
		// A null user or any E_R_id other than "1" or "2" yields the empty string.
		if (user!=null){
			if ("1".equals(user.E_R_id)){
				return "0";
			}
			else if("2".equals(user.E_R_id)){
				return "1";
			}
		}
		return "";
	}
	
	/**
	 * 获取当前角色，默认返回roleIdT
	 * 
	 */
	public static int getRoleId(){
		int id = roleIdT;
		User user = MainContext.getCurrentUser();
		String E_R_id = user.E_R_id;
		// An empty E_R_id keeps roleIdT; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		if (!DataValidation.isEmpty(E_R_id)){
			id = Integer.valueOf(E_R_id);
		}
		return id;
	}

	public static User.Cls getCls() {
		return MainContext.getCurrentUser().cls;
	}
	
	public static List<MGrade> getmGrades() {
		return mGrades;
	}
	public static void setmGrades(List<MGrade> list) {
		MainContext.mGrades = list;
	}
	
	
	public static List<MClass> getMAllClass(){
		List<MClass> list = null;
		// Returns null when grades were never set, unlike an empty list when grades exist without
		// classes; classes are appended in grade order.
		if (mGrades==null){
			return list;
		}
		list = new ArrayList<MClass>();
		for(int i = 0;i<mGrades.size();i++){
			list.addAll(mGrades.get(i).clss);
		}
		
		return list;
	}

public static void setCurrentMClass(MClass cls) {
		
		MainContext.cls = cls;
	}
	
	public static  MClass getCurrentMClass() {
		return MainContext.cls;
	}
	
	public static boolean isM(){
		// Compares "1", the string form of roleIdM, with E_R_id; throws if no user is set.
		return String.valueOf(roleIdM).equals(user.E_R_id);
	}
	
	public static String getActTypeStr(int typeInt) {
		String itemStr = "";
		// Only codes 1 to 7 and 99 have labels; any other code returns the empty string.
		switch (typeInt) {
		case 1:
			itemStr = "课程";
			break;
		case 2:
			itemStr = "游戏";

			break;
		case 3:
			itemStr = "早餐";
			break;
		case 4:
			itemStr = "早点";
			break;
		case 5:
			itemStr = "午餐";
			break;
		case 6:
			itemStr = "午点";
			break;
		case 7:
			itemStr = "午睡";
			break;
		case 99:
			itemStr = "其它";
			break;

		default:
			break;
		}
		return itemStr;
	}


	public static Student getmStudent() {
		return mStudent;
	}

	public static void setmStudent(Student mStudent) {
		MainContext.mStudent = mStudent;
	}
}
