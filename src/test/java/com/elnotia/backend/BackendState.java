package com.elnotia.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** What the tests read of the backend stand-in's state: its tables and the last SMS code per mobile. */
public class BackendState {

	/**
	 * The live array: rows added or removed here change the backend's own table.
	 */
	public static JSONArray table(Backend b, String name) {
		return b.st.getJSONArray(name);
	}

	public static JSONObject root(Backend b) {
		return b.st;
	}

	public static String code(Backend b, String mobile) {
		return b.codes.get(mobile);
	}
}
