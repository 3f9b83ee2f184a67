// Stands in for the app's backend server: answers the /eapi paths the app calls from in-memory
// state loaded from a seed JSON file, and serves stored pictures under /files/.
// Run: java -cp <classes>:fastjson.jar com.elnotia.backend.Backend [port (8080)] [seed file (default: the seed.json beside this class)]
package com.elnotia.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

	interface Handler {
		Object run(Req r) throws Exception;
	}

	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	/** One call: its parameters, uploaded files (part name → served URL), caller and extra top-level keys. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, String> files = new HashMap<>();
		final JSONObject top = new JSONObject(true);
		JSONObject user;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		String role() {
			return user.getString("E_R_id");
		}

		String id() {
			return user.getString("E_id");
		}

		String kid() {
			return p("kid").isEmpty() ? user.getJSONArray("kids").getString(0) : p("kid");
		}

		void need(String... roles) {
			if (!Arrays.asList(roles).contains(role()))
				throw new Fail("无权操作");
		}

		void owner(String authorId) {
			if (!id().equals(authorId) && !"1".equals(role()))
				throw new Fail("无权操作");
		}
	}

	static final String[] TABLES = { "kindergartens", "grades", "classes", "students", "staff", "cameras", "attendance",
			"checks", "bodies", "notices", "activities", "remarks", "menus" };
	static final List<String> OPEN = Arrays.asList("/eapi/login", "/eapi/sendcode", "/eapi/checkcode", "/eapi/updatepwd");
	static final String[] ROLES = { "", "园长", "老师", "保健医生" };
	static final String[] MEALS = { "早餐", "早点", "午餐", "午点", "晚餐" };

	public final String url;
	final HttpServer server;
	final File dir;
	final JSONObject st;
	final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
	final Map<String, Handler> routes = new HashMap<>();
	int nextId = 1000;

	/** port 0 = any free port; the base URL is in {@link #url}. */
	public static Backend start(int port, InputStream seed) throws IOException {
		return new Backend(port, seed);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		InputStream seed = args.length > 1 ? new FileInputStream(args[1]) : Backend.class.getResourceAsStream("seed.json");
		System.out.println("backend at " + start(port, seed).url);
	}

	Backend(int port, InputStream seed) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = Files.createTempDirectory("backend-files").toFile();
		// The seed writes {files} for this server's file URL and {today}, {today-N} for dates.
		String text = new String(seed.readAllBytes(), UTF_8).replace("{files}", url + "/files");
		Matcher m = Pattern.compile("\\{today([+-]\\d+)?\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, day(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))));
		text = m.appendTail(sb).toString();
		st = JSON.parseObject(text, Feature.OrderedField);
		for (String t : TABLES)
			if (st.getJSONArray(t) == null)
				st.put(t, new JSONArray());
		Matcher f = Pattern.compile("/files/([\\w.-]+\\.png)").matcher(text);
		while (f.find())
			picture(f.group(1));
		routes();
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- http

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] out;
		if (path.startsWith("/files/") && f.isFile()) {
			type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			out = Files.readAllBytes(f.toPath());
		} else if (routes.containsKey(path)) {
			out = answer(path, ex).getBytes(UTF_8);
		} else {
			code = 404;
			out = "{\"status\":\"error\",\"msg\":\"not found\",\"data\":null}".getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	synchronized String answer(String path, HttpExchange ex) throws IOException {
		Req r = new Req();
		String q = ex.getRequestURI().getRawQuery();
		params(r, q == null ? null : new String(q.getBytes(ISO_8859_1), UTF_8));
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ct != null && ct.startsWith("multipart/"))
			multipart(r, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		else
			params(r, new String(body, UTF_8));
		JSONObject res = new JSONObject(true);
		try {
			if (!OPEN.contains(path)) {
				String id = tokens.get(r.p("access_token"));
				if (id == null)
					throw new Fail("登录已失效，请重新登录");
				r.user = find("staff", "E_id", id);
			}
			Object data = routes.get(path).run(r);
			res.put("status", "success");
			res.put("msg", "");
			res.put("data", data);
		} catch (Exception e) {
			if (!(e instanceof Fail))
				e.printStackTrace();
			res.put("status", "error");
			res.put("msg", e instanceof Fail ? e.getMessage() : e.toString());
			res.put("data", null);
		}
		res.putAll(r.top);
		return JSON.toJSONString(res, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	static void params(Req r, String s) throws IOException {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	void multipart(Req r, byte[] b, String boundary) throws IOException {
		byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
		int i = indexOf(b, sep, 0);
		while (i >= 0) {
			int start = i + sep.length + 2, next = indexOf(b, sep, start);
			if (next < 0)
				break;
			int at = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start) + 4;
			String head = new String(b, start, at - start, UTF_8);
			String name = attr(head, "name"), file = attr(head, "filename");
			byte[] v = Arrays.copyOfRange(b, at, next - 2);
			if (file == null)
				r.p.put(name, new String(v, UTF_8));
			else
				r.files.put(name, store(v, file));
			i = next;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] x, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (b[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Keeps an upload in the file folder and returns its URL. */
	String store(byte[] bytes, String filename) throws IOException {
		String ext = filename.replaceAll("^.*?(\\.\\w{1,5})?$", "$1").toLowerCase();
		String name = "u" + id() + (ext.isEmpty() ? ".jpg" : ext);
		Files.write(new File(dir, name).toPath(), bytes);
		return url + "/files/" + name;
	}

	/** Writes a small plain-coloured PNG for a seed picture. */
	void picture(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ImageIO.write(img, "png", new File(dir, name));
	}

	// ---------------------------------------------------------------- state helpers

	List<JSONObject> rows(String t) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : st.getJSONArray(t))
			l.add((JSONObject) o);
		return l;
	}

	List<JSONObject> where(String t, Predicate<JSONObject> p) {
		List<JSONObject> l = rows(t);
		l.removeIf(p.negate());
		return l;
	}

	List<JSONObject> where(String t, String k, String v) {
		return where(t, o -> v != null && v.equals(o.getString(k)));
	}

	JSONObject find(String t, String k, String v) {
		List<JSONObject> l = where(t, k, v);
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject get(String t, String k, String v) {
		JSONObject o = find(t, k, v);
		if (o == null)
			throw new Fail("记录不存在");
		return o;
	}

	String name(String t, String k, String v, String field) {
		JSONObject o = find(t, k, v);
		return o == null ? "" : o.getString(field);
	}

	/** Finds a comment inside the list field of some row: {row, comment}. */
	JSONObject[] nested(String t, String list, String k, String v) {
		for (JSONObject o : rows(t))
			for (Object c : o.getJSONArray(list))
				if (v.equals(((JSONObject) c).getString(k)))
					return new JSONObject[] { o, (JSONObject) c };
		throw new Fail("评论不存在");
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject copy(JSONObject o, String... drop) {
		JSONObject c = new JSONObject(true);
		c.putAll(o);
		for (String d : drop)
			c.remove(d);
		return c;
	}

	String id() {
		return String.valueOf(nextId++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String today() {
		return day(0);
	}

	static String dayOf(String t) {
		return t == null || t.length() < 10 ? "" : t.substring(0, 10);
	}

	/** Newest first by key; rows added later come first among equal keys. */
	static List<JSONObject> newest(List<JSONObject> l, String k) {
		Collections.reverse(l);
		l.sort((a, b) -> String.valueOf(b.getString(k)).compareTo(String.valueOf(a.getString(k))));
		return l;
	}

	static JSONObject page(List<JSONObject> l, Req r, int per) {
		int page = r.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.p("page")));
		int from = Math.min(l.size(), (page - 1) * per), to = Math.min(l.size(), page * per);
		return obj("current_page", page, "last_page", Math.max(1, (l.size() + per - 1) / per), "per_page", per,
				"total", l.size(), "data", l.subList(from, to));
	}

	/** The days of month m ("yyyy-M" or "yyyy-MM") among the given days, sorted. */
	static List<String> month(String m, List<String> days) {
		String[] ym = (m.isEmpty() ? today() : m).split("-");
		String pre = String.format("%04d-%02d-", Integer.parseInt(ym[0]), Integer.parseInt(ym[1]));
		TreeSet<String> s = new TreeSet<>();
		for (String d : days)
			if (d.startsWith(pre))
				s.add(d);
		return new ArrayList<>(s);
	}

	static List<String> days(List<JSONObject> l, String k) {
		List<String> d = new ArrayList<>();
		for (JSONObject o : l)
			d.add(dayOf(o.getString(k)));
		return d;
	}

	// ---------------------------------------------------------------- shapes

	JSONObject kg(String kid) {
		JSONObject k = get("kindergartens", "K_id", kid);
		return obj("K_id", kid, "K_name", k.getString("K_name"), "K_short_name", k.getString("K_short_name"));
	}

	JSONObject user(JSONObject e) {
		JSONObject u = copy(e, "E_password", "E_C_id", "kids", "EK_status");
		String role = e.getString("E_R_id");
		u.put("role", obj("R_id", role, "R_name", ROLES[Integer.parseInt(role)]));
		JSONObject c = find("classes", "C_id", e.getString("E_C_id"));
		JSONObject g = c == null ? null : find("grades", "G_id", c.getString("C_G_id"));
		u.put("grade", g == null ? null : obj("G_id", g.getString("G_id"), "G_name", g.getString("G_name"), "G_K_id", g.getString("G_K_id")));
		u.put("cls", c == null ? null : obj("C_id", c.getString("C_id"), "C_name", c.getString("C_name"), "C_G_id", c.getString("C_G_id")));
		JSONArray ks = new JSONArray();
		for (Object k : e.getJSONArray("kids"))
			ks.add(kg((String) k));
		u.put("kindergarten", "1".equals(role) ? ks : ks.get(0));
		return u;
	}

	List<JSONObject> staffOf(String kid) {
		return where("staff", e -> e.getJSONArray("kids").contains(kid));
	}

	List<JSONObject> classesOf(String kid) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : where("grades", "G_K_id", kid))
			l.addAll(where("classes", "C_G_id", g.getString("G_id")));
		return l;
	}

	/** A child as the Student bean, with kindergarten, grade and class names. */
	JSONObject stu(JSONObject s) {
		JSONObject o = copy(s, "parent");
		o.put("kindergarten", name("kindergartens", "K_id", s.getString("S_K_id"), "K_name"));
		o.put("grade", name("grades", "G_id", s.getString("S_G_id"), "G_name"));
		o.put("cls", name("classes", "C_id", s.getString("S_C_id"), "C_name"));
		return o;
	}

	/** Today's card swipes of a child, earliest first. */
	List<JSONObject> arrivals(String sid) {
		List<JSONObject> l = where("attendance", a -> sid.equals(a.getString("A_S_id")) && today().equals(dayOf(a.getString("A_time"))));
		l.sort((a, b) -> a.getString("A_time").compareTo(b.getString("A_time")));
		return l;
	}

	/** Today's morning check of a child, or null. */
	JSONObject check(String sid) {
		List<JSONObject> l = where("checks", c -> sid.equals(c.getString("MC_S_id")) && today().equals(c.getString("MC_date")));
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	JSONObject mclass(JSONObject c) {
		List<JSONObject> ss = where("students", "S_C_id", c.getString("C_id"));
		int n = 0;
		for (JSONObject s : ss)
			if (!arrivals(s.getString("S_id")).isEmpty())
				n++;
		JSONObject o = copy(c);
		o.put("G_id", c.getString("C_G_id"));
		o.put("G_name", name("grades", "G_id", c.getString("C_G_id"), "G_name"));
		o.put("totle", "" + ss.size());
		o.put("attendance", "" + n);
		return o;
	}

	Object studentData(String kid) {
		JSONObject grades = new JSONObject(true);
		for (JSONObject g : where("grades", "G_K_id", kid)) {
			JSONArray cl = new JSONArray();
			for (JSONObject c : where("classes", "C_G_id", g.getString("G_id")))
				cl.add(mclass(c));
			grades.put(g.getString("G_id"), obj("G_name", g.getString("G_name"), "class", cl));
		}
		return grades.isEmpty() ? new JSONArray() : grades;
	}

	/** Today's morning checks of a kindergarten as StudentHealth rows. */
	JSONArray health(String kid) {
		JSONArray l = new JSONArray();
		for (JSONObject s : where("students", "S_K_id", kid)) {
			JSONObject c = check(s.getString("S_id"));
			if (c != null) {
				JSONObject o = stu(s);
				o.put("health", c);
				l.add(o);
			}
		}
		return l;
	}

	JSONObject rank(String kid) {
		JSONObject rank = new JSONObject(true);
		for (JSONObject e : staffOf(kid)) {
			String id = e.getString("E_id");
			int n = where("notices", o -> kid.equals(o.getString("N_K_id")) && id.equals(o.getString("N_inputer_id"))).size();
			int a = where("activities", o -> kid.equals(o.getString("A_K_id")) && id.equals(o.getString("A_inputer_id"))).size();
			int m = where("remarks", o -> kid.equals(o.getString("R_K_id")) && id.equals(o.getString("R_operator_id"))).size();
			rank.put(id, obj("E_id", id, "E_name", e.getString("E_name"), "total", "" + (n + a + m), "notice", "" + n, "activity", "" + a, "remark", "" + m));
		}
		return rank;
	}

	JSONObject acti(JSONObject a) {
		JSONObject o = copy(a, "likes", "comment_list");
		o.put("comment", comment(a));
		o.put("comment_total", "" + a.getJSONArray("comment_list").size());
		return o;
	}

	static JSONObject comment(JSONObject a) {
		return obj("like_list", String.join(",", a.getJSONArray("likes").toJavaList(String.class)), "comment_list", a.getJSONArray("comment_list"));
	}

	/** Drops the pictures listed in deletepics and adds the uploaded pic1..picN. */
	void pics(Req r, JSONArray pics, String pre, String owner, String ownerId) {
		List<String> del = Arrays.asList(r.p("deletepics").split(","));
		pics.removeIf(x -> del.contains(((JSONObject) x).getString(pre + "_id")));
		for (int i = 1; r.files.containsKey("pic" + i); i++) {
			String u = r.files.get("pic" + i);
			pics.add(obj(pre + "_id", id(), owner, ownerId, pre + "_url", u, pre + "_url_small", u, "created_at", now()));
		}
	}

	JSONObject meal(String kid, String date, int i) {
		return where("menus", m -> kid.equals(m.getString("CB_K_id")) && date.equals(m.getString("CB_date")) && ("" + i).equals(m.getString("CB_meal_no")))
				.stream().findFirst().orElse(null);
	}

	JSONObject latest(List<JSONObject> l, String k) {
		return newest(l, k).isEmpty() ? null : l.get(0);
	}

	/** Averages of the newest body check per child, for the child's class and kindergarten. */
	Map<String, String> avg(JSONObject s, String field) {
		Map<String, String> m = new java.util.LinkedHashMap<>();
		m.put("本班平均", avg(where("students", "S_C_id", s.getString("S_C_id")), field));
		m.put("全园平均", avg(where("students", "S_K_id", s.getString("S_K_id")), field));
		return m;
	}

	String avg(List<JSONObject> students, String field) {
		double sum = 0;
		int n = 0;
		for (JSONObject s : students) {
			JSONObject h = latest(where("bodies", "H_S_id", s.getString("S_id")), "H_date");
			if (h != null && !h.getString(field).isEmpty()) {
				sum += Double.parseDouble(h.getString(field));
				n++;
			}
		}
		return n == 0 ? "" : String.format("%.1f", sum / n);
	}

	// ---------------------------------------------------------------- endpoints

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	void routes() {
		on("/eapi/login", r -> {
			JSONObject e = find("staff", "E_mobile", r.p("username"));
			if (e == null || !e.getString("E_password").equalsIgnoreCase(r.p("password")))
				throw new Fail("手机号或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, e.getString("E_id"));
			r.top.put("version", st.get("version"));
			return obj("access_token", token, "kobe", st.get("kobe"), "user", user(e));
		});
		on("/eapi/sendcode", r -> {
			if (find("staff", "E_mobile", r.p("mobile")) == null)
				throw new Fail("手机号未注册");
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(r.p("mobile"), code);
			System.out.println("sendcode " + r.p("mobile") + ": " + code);
			return null;
		});
		on("/eapi/checkcode", r -> {
			if (r.p("code").isEmpty() || !r.p("code").equals(codes.get(r.p("mobile"))))
				throw new Fail("验证码错误");
			return null;
		});
		on("/eapi/updatepwd", r -> {
			routes.get("/eapi/checkcode").run(r);
			if (r.p("pwd").isEmpty() || !r.p("pwd").equals(r.p("confirm")))
				throw new Fail("两次密码不一致");
			get("staff", "E_mobile", r.p("mobile")).put("E_password", r.p("pwd"));
			codes.remove(r.p("mobile"));
			return null;
		});
		on("/eapi/user/updatepwd", r -> {
			if (!r.user.getString("E_password").equalsIgnoreCase(r.p("oldpwd")))
				throw new Fail("原密码错误");
			if (r.p("newpwd").isEmpty() || !r.p("newpwd").equals(r.p("confirm")))
				throw new Fail("两次密码不一致");
			r.user.put("E_password", r.p("newpwd"));
			return null;
		});
		on("/eapi/version", r -> {
			r.top.put("version", st.get("version"));
			return null;
		});

		// home screens
		on("/eapi/home/master", r -> {
			r.top.put("version", st.get("version"));
			return obj("student_data", studentData(r.kid()), "health", health(r.kid()), "rank", rank(r.kid()));
		});
		on("/eapi/home/doctor", r -> {
			r.top.put("version", st.get("version"));
			return obj("list", health(r.kid()), "student_data", studentData(r.kid()));
		});
		on("/eapi/home/teacher", r -> {
			JSONObject c = get("classes", "C_id", r.p("cid").isEmpty() ? r.user.getString("E_C_id") : r.p("cid"));
			JSONArray list = new JSONArray();
			for (JSONObject s : where("students", "S_C_id", c.getString("C_id"))) {
				JSONObject o = stu(s);
				o.put("attendance", arrivals(s.getString("S_id")));
				o.put("health", check(s.getString("S_id")));
				list.add(o);
			}
			r.top.put("version", st.get("version"));
			return obj("cls", mclass(c), "list", list);
		});

		// notices
		on("/eapi/notice/list", r -> {
			String cls = r.user.getString("E_C_id");
			List<JSONObject> l = where("notices", n -> r.kid().equals(n.getString("N_K_id"))
					&& ("1".equals(r.role()) || "0".equals(n.getString("N_C_id")) || n.getString("N_C_id").equals(cls)));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject n : newest(l, "created_at")) {
				JSONObject o = copy(n, "N_pic", "N_comment", "reads");
				o.put("comment_total", "" + n.getJSONArray("N_comment").size());
				out.add(o);
			}
			return page(out, r, 10);
		});
		on("/eapi/notice/show", r -> {
			JSONObject n = get("notices", "N_id", r.p("nid"));
			JSONObject o = copy(n, "reads");
			String cid = n.getString("N_C_id");
			JSONObject c = find("classes", "C_id", cid);
			o.put("N_kindergarten", name("kindergartens", "K_id", n.getString("N_K_id"), "K_name"));
			o.put("N_grade", c == null ? "" : name("grades", "G_id", c.getString("C_G_id"), "G_name"));
			o.put("N_class", c == null ? "全园" : c.getString("C_name"));
			List<String> readers = new ArrayList<>();
			for (Object x : n.getJSONArray("reads"))
				readers.add(((JSONObject) x).getString("P_id"));
			JSONArray read = new JSONArray();
			if ("1".equals(r.role()) && "0".equals(cid)) {
				for (JSONObject cl : classesOf(n.getString("N_K_id"))) {
					int total = 0, in = 0;
					for (JSONObject s : where("students", "S_C_id", cl.getString("C_id"))) {
						total++;
						for (Object p : s.getJSONArray("parent"))
							if (readers.contains(((JSONObject) p).getString("P_id"))) {
								in++;
								break;
							}
					}
					read.add(obj("C_id", cl.getString("C_id"), "C_name", cl.getString("C_name"), "total", total, "is_read", in, "no_read", total - in));
				}
			} else {
				for (JSONObject s : where("students", "S_C_id", "0".equals(cid) ? r.user.getString("E_C_id") : cid)) {
					JSONArray list = new JSONArray();
					for (Object p : s.getJSONArray("parent")) {
						JSONObject pa = (JSONObject) p;
						int i = readers.indexOf(pa.getString("P_id"));
						if (i >= 0)
							list.add(obj("P_id", pa.getString("P_id"), "P_name", pa.getString("P_name"), "P_sex", pa.getString("P_sex"),
									"PS_relationship", pa.getString("PS_relationship"), "time", n.getJSONArray("reads").getJSONObject(i).getString("time")));
					}
					read.add(obj("S_id", s.getString("S_id"), "S_name", s.getString("S_name"), "S_sex", s.getString("S_sex"),
							"S_photo", s.getString("S_photo"), "is_read", list.isEmpty() ? "0" : "1", "readlist", list));
				}
			}
			o.put("read", read);
			return o;
		});
		on("/eapi/notice/save", r -> {
			r.need("1", "2");
			JSONObject n;
			if (r.p("nid").isEmpty()) {
				n = obj("N_id", id(), "N_K_id", r.kid(), "N_inputer_id", r.id(), "N_is_show", "1", "created_at", now(),
						"N_pic", new JSONArray(), "N_comment", new JSONArray(), "reads", new JSONArray());
				st.getJSONArray("notices").add(n);
			} else {
				n = get("notices", "N_id", r.p("nid"));
				r.owner(n.getString("N_inputer_id"));
			}
			n.put("N_title", r.p("title"));
			n.put("N_content", r.p("content"));
			n.put("N_to", r.p("to").isEmpty() ? "0" : r.p("to"));
			n.put("N_C_id", r.p("cid").isEmpty() ? "0" : r.p("cid"));
			n.put("N_from", r.p("from").isEmpty() ? ("1".equals(r.role()) ? "0" : "1") : r.p("from"));
			n.put("updated_at", now());
			pics(r, n.getJSONArray("N_pic"), "NP", "NP_N_id", n.getString("N_id"));
			return null;
		});
		on("/eapi/notice/delete", r -> {
			JSONObject n = get("notices", "N_id", r.p("nid"));
			r.owner(n.getString("N_inputer_id"));
			st.getJSONArray("notices").remove(n);
			return null;
		});
		on("/eapi/notice/pubcomment", r -> {
			JSONObject n = get("notices", "N_id", r.p("nid"));
			n.getJSONArray("N_comment").add(obj("NC_id", id(), "NC_N_id", n.getString("N_id"), "NC_P_id", r.id(), "NC_P_name", r.user.getString("E_name"),
					"NC_P_avatar", r.user.getString("E_photo"), "NC_content", r.p("content"), "NC_pub_time", now(), "created_at", now()));
			return null;
		});
		on("/eapi/notice/comment/cancel", r -> {
			JSONObject[] nc = nested("notices", "N_comment", "NC_id", r.p("ncid"));
			r.owner(nc[1].getString("NC_P_id"));
			nc[0].getJSONArray("N_comment").remove(nc[1]);
			return null;
		});

		// activities
		on("/eapi/activity/list", r -> {
			String cid = "2".equals(r.role()) && r.p("cid").isEmpty() ? r.user.getString("E_C_id") : r.p("cid");
			List<JSONObject> l = where("activities", a -> r.kid().equals(a.getString("A_K_id"))
					&& (cid.isEmpty() || cid.equals(a.getString("A_C_id")) || "0".equals(a.getString("A_C_id")))
					&& (r.p("date").isEmpty() || r.p("date").equals(dayOf(a.getString("A_date")))));
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject a : newest(l, "A_date"))
				out.add(acti(a));
			return page(out, r, 10);
		});
		on("/eapi/activity/month", r -> {
			String cid = r.p("cid");
			return month(r.p("m"), days(where("activities", a -> r.kid().equals(a.getString("A_K_id"))
					&& (cid.isEmpty() || cid.equals(a.getString("A_C_id")) || "0".equals(a.getString("A_C_id")))), "A_date"));
		});
		on("/eapi/activity/save", r -> {
			r.need("1", "2");
			JSONObject a;
			if (r.p("aid").isEmpty()) {
				a = obj("A_id", id(), "A_K_id", r.kid(), "A_inputer_id", r.id(), "A_is_show", "1", "created_at", now(),
						"pic", new JSONArray(), "likes", new JSONArray(), "comment_list", new JSONArray());
				a.put("A_C_id", r.p("cid").isEmpty() ? "0" : r.p("cid"));
				a.put("A_class_name", r.p("class"));
				st.getJSONArray("activities").add(a);
			} else {
				a = get("activities", "A_id", r.p("aid"));
				r.owner(a.getString("A_inputer_id"));
			}
			a.put("A_AT_id", r.p("type").isEmpty() ? "99" : r.p("type"));
			a.put("A_title", r.p("title"));
			a.put("A_content", r.p("content"));
			a.put("A_date", r.p("date").isEmpty() ? now() : r.p("date"));
			a.put("updated_at", now());
			pics(r, a.getJSONArray("pic"), "AP", "AP_A_id", a.getString("A_id"));
			return null;
		});
		on("/eapi/activity/delete", r -> {
			JSONObject a = get("activities", "A_id", r.p("aid"));
			r.owner(a.getString("A_inputer_id"));
			st.getJSONArray("activities").remove(a);
			return null;
		});
		on("/eapi/activity/like", r -> {
			JSONObject a = get("activities", "A_id", r.p("aid"));
			JSONArray likes = a.getJSONArray("likes");
			if (!likes.remove(r.user.getString("E_name")))
				likes.add(r.user.getString("E_name"));
			return obj("comment", comment(a));
		});
		on("/eapi/activity/pubcomment", r -> {
			JSONObject a = get("activities", "A_id", r.p("aid"));
			a.getJSONArray("comment_list").add(obj("AC_id", id(), "AC_A_id", a.getString("A_id"), "AC_P_id", r.id(),
					"AC_P_name", r.user.getString("E_name"), "AC_content", r.p("content"), "AC_pub_time", now(), "created_at", now()));
			return obj("comment", comment(a));
		});
		on("/eapi/activity/comment/cancel", r -> {
			JSONObject[] ac = nested("activities", "comment_list", "AC_id", r.p("acid"));
			r.owner(ac[1].getString("AC_P_id"));
			ac[0].getJSONArray("comment_list").remove(ac[1]);
			return null;
		});

		// food menus
		on("/eapi/cook/show", r -> {
			String kid = r.kid(), date = r.p("date").isEmpty() ? today() : r.p("date");
			TreeSet<String> days = new TreeSet<>(days(where("menus", "CB_K_id", kid), "CB_date"));
			r.top.put("date", date);
			r.top.put("previous", days.lower(date));
			r.top.put("next", days.higher(date));
			JSONArray list = new JSONArray();
			for (int i = 0; i < 5 && days.contains(date); i++) {
				JSONObject m = meal(kid, date, i);
				if (m != null || "save".equals(r.p("from")))
					list.add(obj("CB_id", m == null ? "" : m.getString("CB_id"), "CB_name", m == null ? "" : m.getString("CB_name"),
							"CB_meal_no", "" + i, "meal_type", MEALS[i]));
			}
			return list;
		});
		on("/eapi/cook/month", r -> month(r.p("m"), days(where("menus", "CB_K_id", r.kid()), "CB_date")));
		on("/eapi/cook/save", r -> {
			r.need("1", "3");
			String kid = r.kid(), date = r.p("date").isEmpty() ? today() : r.p("date");
			for (int i = 0; i < 5; i++) {
				String text = r.p("m" + i);
				// a record id sent with the meal names the record to change
				JSONObject m = r.p("m" + i + "id").isEmpty() ? meal(kid, date, i) : find("menus", "CB_id", r.p("m" + i + "id"));
				if (text.isEmpty() && m != null)
					st.getJSONArray("menus").remove(m);
				else if (m != null)
					m.put("CB_name", text);
				else if (!text.isEmpty())
					st.getJSONArray("menus").add(obj("CB_id", id(), "CB_K_id", kid, "CB_date", date, "CB_meal_no", "" + i, "CB_name", text));
			}
			return null;
		});

		// attendance
		on("/eapi/attendance/show", r -> {
			JSONObject s = get("students", "S_id", r.p("sid"));
			String date = r.p("date").isEmpty() ? today() : r.p("date");
			List<JSONObject> mine = where("attendance", "A_S_id", s.getString("S_id"));
			TreeSet<String> days = new TreeSet<>(days(mine, "A_time"));
			JSONArray list = new JSONArray();
			for (JSONObject a : mine)
				if (date.equals(dayOf(a.getString("A_time")))) {
					String pic = a.getString("A_pic") == null ? "" : a.getString("A_pic");
					list.add(obj("time", a.getString("A_time"), "tag", pic.isEmpty() ? "0" : "1", "url", pic, "url_small", pic,
							"text", Arrays.asList(s.getString("S_name") + ("2".equals(a.getString("handle")) ? " 离园" : " 入园"),
									"时间 " + a.getString("A_time").substring(11, 16))));
				}
			return obj("date", date, "previous", days.lower(date) == null ? "" : days.lower(date),
					"next", days.higher(date) == null ? "" : days.higher(date), "attendance", list);
		});
		on("/eapi/attendance/month", r -> month(r.p("m"), days(where("attendance", "A_S_id", r.p("sid")), "A_time")));
		on("/eapi/attendance/notice", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : where("students", "S_C_id", r.p("cid").isEmpty() ? r.user.getString("E_C_id") : r.p("cid")))
				for (JSONObject a : arrivals(s.getString("S_id")))
					l.add(obj("S_id", s.getString("S_id"), "S_name", s.getString("S_name"), "time", a.getString("A_time"), "A_pic", a.getString("A_pic")));
			return obj("list", newest(l, "time"));
		});

		// health
		on("/eapi/health/morningcheck/save", r -> {
			r.need("1", "3");
			String sid = get("students", "S_id", r.p("sid")).getString("S_id");
			JSONObject c = r.p("mcid").isEmpty() ? check(sid) : get("checks", "MC_id", r.p("mcid"));
			if (c == null) {
				c = obj("MC_id", id(), "MC_S_id", sid, "MC_date", today(), "created_at", now());
				st.getJSONArray("checks").add(c);
			}
			c.put("MC_temperature", r.p("t"));
			c.put("MC_body", "0".equals(r.p("status")) && r.p("body").isEmpty() ? "正常" : r.p("body"));
			c.put("MC_inputer_id", r.id());
			c.put("updated_at", now());
			return null;
		});
		on("/eapi/health/save", r -> {
			r.need("1", "3");
			String sid = get("students", "S_id", r.p("sid")).getString("S_id");
			st.getJSONArray("bodies").add(obj("H_id", id(), "H_S_id", sid, "H_date", r.p("date").isEmpty() ? today() : r.p("date"), "H_height", r.p("height"), "H_weight", r.p("weight"),
					"H_lefteye", r.p("lefteye"), "H_righteye", r.p("righteye"), "H_inputer_id", r.id(), "created_at", now()));
			return null;
		});
		on("/eapi/health/show", r -> {
			JSONObject s = get("students", "S_id", r.p("sid"));
			JSONObject h = latest(where("bodies", "H_S_id", s.getString("S_id")), "H_date");
			if (h != null) {
				h = copy(h);
				h.put("health_date", h.getString("H_date"));
				h.put("weight_avg", avg(s, "H_weight"));
				h.put("height_avg", avg(s, "H_height"));
			}
			JSONObject c = latest(where("checks", "MC_S_id", s.getString("S_id")), "MC_date");
			if (c != null) {
				c = copy(c);
				c.put("date", c.getString("MC_date"));
			}
			String age = "";
			try {
				Period p = Period.between(LocalDate.parse(dayOf(s.getString("S_birthday"))), LocalDate.now());
				age = p.getYears() + "岁" + p.getMonths() + "个月";
			} catch (RuntimeException e) {
				// no birthday: no age
			}
			return obj("health", h, "check", c, "student",
					obj("S_name", s.getString("S_name"), "S_sex", s.getString("S_sex"), "S_birthday", s.getString("S_birthday"), "age", age));
		});
		on("/eapi/health/temperature", r -> {
			String date = r.p("date").isEmpty() ? today() : r.p("date");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : newest(where("checks", c -> r.p("sid").equals(c.getString("MC_S_id")) && c.getString("MC_date").compareTo(date) <= 0), "MC_date"))
				l.add(obj("MC_temperature", c.getString("MC_temperature"), "date", c.getString("MC_date")));
			return l.subList(0, Math.min(7, l.size()));
		});

		// remarks
		on("/eapi/remark/show", r -> newest(where("remarks", "R_S_id", r.p("sid")), "remark_time"));
		on("/eapi/remark/save", r -> {
			JSONObject m;
			if (r.p("rid").isEmpty()) {
				JSONObject s = get("students", "S_id", r.p("sid"));
				m = obj("R_id", id(), "R_K_id", s.getString("S_K_id"), "R_C_id", s.getString("S_C_id"), "R_C_name", name("classes", "C_id", s.getString("S_C_id"), "C_name"),
						"R_S_id", s.getString("S_id"), "R_operator_id", r.id(), "teacher", r.user.getString("E_name"), "remark_time", now(), "created_at", now(),
						"comment", new JSONArray());
				st.getJSONArray("remarks").add(m);
			} else {
				m = get("remarks", "R_id", r.p("rid"));
				r.owner(m.getString("R_operator_id"));
			}
			m.put("R_content", r.p("content"));
			m.put("updated_at", now());
			return null;
		});
		on("/eapi/remark/delete", r -> {
			JSONObject m = get("remarks", "R_id", r.p("rid"));
			r.owner(m.getString("R_operator_id"));
			st.getJSONArray("remarks").remove(m);
			return null;
		});
		on("/eapi/remark/comment/add", r -> {
			JSONObject m = get("remarks", "R_id", r.p("rid"));
			m.getJSONArray("comment").add(obj("RC_id", id(), "RC_R_id", m.getString("R_id"), "RC_S_id", m.getString("R_S_id"), "RC_P_id", r.id(),
					"RC_P_name", r.user.getString("E_name"), "RC_content", r.p("content"), "RC_role", r.role(), "created_at", now()));
			return obj("comment", m.getJSONArray("comment"));
		});
		on("/eapi/remark/comment/delete", r -> {
			JSONObject[] rc = nested("remarks", "comment", "RC_id", r.p("rcid"));
			if ("0".equals(rc[1].getString("RC_role")))
				throw new Fail("无权操作");
			r.owner(rc[1].getString("RC_P_id"));
			rc[0].getJSONArray("comment").remove(rc[1]);
			return null;
		});

		// children
		on("/eapi/student/all", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : classesOf(r.kid())) {
				JSONArray ss = new JSONArray();
				for (JSONObject s : where("students", "S_C_id", c.getString("C_id")))
					ss.add(stu(s));
				out.add(obj("G_id", c.getString("C_G_id"), "G_name", name("grades", "G_id", c.getString("C_G_id"), "G_name"),
						"C_id", c.getString("C_id"), "C_name", c.getString("C_name"), "student", ss));
			}
			return out;
		});
		on("/eapi/student/show", r -> {
			JSONObject s = get("students", "S_id", r.p("sid"));
			JSONObject o = stu(s);
			o.put("S_sex", "1".equals(s.getString("S_sex")) ? "男" : "女");
			JSONObject c = check(s.getString("S_id"));
			o.put("morning_check", c == null ? null : obj("date", c.getString("MC_date"), "mc", c));
			o.put("parent", s.getJSONArray("parent"));
			return o;
		});

		// user and staff
		on("/eapi/user/show", r -> obj("user", user(r.user)));
		on("/eapi/user/updatenick", r -> {
			r.user.put("E_username", r.p("nick"));
			return obj("user", user(r.user));
		});
		on("/eapi/user/updateavatar", r -> {
			if (!r.files.containsKey("avatar"))
				throw new Fail("没有图片");
			r.user.put("E_photo", r.files.get("avatar"));
			return obj("user", user(r.user));
		});
		on("/eapi/user/contact", r -> {
			JSONArray l = new JSONArray();
			for (JSONObject e : staffOf(r.kid())) {
				JSONObject c = find("classes", "C_id", e.getString("E_C_id"));
				l.add(obj("E_id", e.getString("E_id"), "E_name", e.getString("E_name"), "E_mobile", e.getString("E_mobile"), "E_sex", e.getString("E_sex"),
						"E_photo", e.getString("E_photo"), "E_R_id", e.getString("E_R_id"), "role", ROLES[e.getIntValue("E_R_id")],
						"grade", c == null ? "" : name("grades", "G_id", c.getString("C_G_id"), "G_name"), "cls", c == null ? "" : c.getString("C_name"),
						"EK_K_id", r.kid(), "EK_C_id", c == null ? "0" : c.getString("C_id"), "EK_status", e.getString("EK_status")));
			}
			return obj("contact", l);
		});

		// cameras
		on("/eapi/camera/list", r -> obj("list", where("cameras", "CM_K_id", r.kid()), "interface", st.get("interface")));
		on("/eapi/camera/save", r -> {
			r.need("1");
			JSONObject c = get("cameras", "CM_id", r.p("cm_id"));
			c.put("CM_C_id", r.p("cid").isEmpty() ? "0" : r.p("cid"));
			c.put("CM_is_show", "0".equals(r.p("on")) ? "0" : "1");
			c.put("CM_name", r.p("name"));
			c.put("CM_watch_time", r.p("watch_time"));
			c.put("updated_at", now());
			return null;
		});
	}
}
