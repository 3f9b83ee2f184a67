// Small replacement of the outside com.dm framework: a parsed JSON reply {status, msg, data, version}.
package com.dm.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
	public String status = "";
	public String msg;
	public String data;
	public String version;
	private boolean success;
	private String body;
	private JSONObject root;
	private final Map<String, Object> bundle = new HashMap<String, Object>();

	Response() {
	}

	/** A reply; throws when the body is not a JSON object. */
	static Response parse(String body) {
		Response r = new Response();
		r.body = body;
		r.root = JSON.parseObject(body);
		if (r.root == null) {
			throw new com.alibaba.fastjson.JSONException("empty reply");
		}
		String status = r.root.getString("status");
		r.status = status == null ? "" : status;
		r.msg = r.root.getString("msg");
		r.data = text(r.root.get("data"));
		r.version = text(r.root.get("version"));
		// success only means the body parsed as a JSON object; a status that reports an error
		// still goes to doInUI.
		r.success = true;
		return r;
	}

	static Response failure(Exception e) {
		Response r = new Response();
		r.msg = e.toString();
		return r;
	}

	static Response progress(long length, long total) {
		Response r = new Response();
		r.success = true;
		return r.put("uploading", true).put("length", length).put("total", total);
	}

	Response put(String key, Object value) {
		bundle.put(key, value);
		return this;
	}

	private static String text(Object o) {
		return o == null ? null : o instanceof String ? (String) o : JSON.toJSONString(o);
	}

	/** The request went through and its reply parsed (whatever its status). */
	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isNull(String s) {
		if (s == null) {
			return true;
		}
		String t = s.trim();
		return t.isEmpty() || "null".equals(t) || "[]".equals(t) || "{}".equals(t);
	}

	@SuppressWarnings("unchecked")
	public <T> T getBundle(String key) {
		return (T) bundle.get(key);
	}

	public org.json.JSONObject tojSONObj() throws JSONException {
		return new org.json.JSONObject(body);
	}

	/** The value at a dot path from the root ("data.user"), or null when a step is missing. */
	private String at(String path) {
		Object o = root;
		for (String key : path.split("\\.")) {
			// With path "data.user" on {"data":[1]}, the walk reaches the array, which is not a
			// JSONObject, and gives null.
			if (!(o instanceof JSONObject)) {
				return null;
			}
			o = ((JSONObject) o).get(key);
		}
		return text(o);
	}

	public <T> T modelFrom(Class<T> c, String path) {
		String s = at(path);
		try {
			return s == null ? null : JSON.parseObject(s, c);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public <T> T modelFromData(Class<T> c) {
		return modelFrom(c, "data");
	}

	public <T> List<T> listFrom(Class<T> c, String path) {
		String s = at(path);
		try {
			return s == null ? null : JSON.parseArray(s, c);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public <T> List<T> listFromData(Class<T> c) {
		return listFrom(c, "data");
	}
}
