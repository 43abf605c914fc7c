// Stands in for the app's backend server (RequestAction.ServerUrl): the passport/ and client/ calls that
// ToolModel makes for the app's screens, as form POSTs answered with JSON, on in-memory state seeded from
// stubs/backend.json (read from the working directory).
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	static final String USER = "id netphone telephone1 telephone2 departmentid phone password regist_time name address wechat qq",
			ROUTE = "id userid uname name early_start late_start early_arrive late_arrive start_addressid start_address arrive_addressid arrive_address content sum iscar time del amount s_address a_address",
			ROUTE_DETAIL = ROUTE + " phone netphone type join owner users",
			LINE = "id userid name phone address ruleid rname start start2 end end2 content sum iscar time del amount",
			LINE_DETAIL = "id name phone netphone address lot lat start start2 end end2 content sum iscar del join owner users",
			MESSAGE = "id title name phone content routeid isread time type uname";
	static JSONObject db;
	static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
	static final Random random = new Random();

	/** A refusal: answered as code false with its message. */
	static class No extends RuntimeException {
		No(String msg) {
			super(msg);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		start(port);
		System.out.println("backend stand-in: http://127.0.0.1:" + port + "/");
	}

	public static synchronized HttpServer start(int port) throws IOException {
		reset();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
		return server;
	}

	/** Back to the seed: no sessions, no codes sent. */
	public static synchronized void reset() throws IOException {
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), UTF_8));
			for (String kind : new String[] { "routes", "lines" }) {
				for (JSONObject r : rows(kind)) {
					if (!r.has("members")) {
						r.put("members", new JSONArray());
					}
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		tokens.clear();
		codes.clear();
	}

	/** The last code texted to the phone, or null. */
	public static synchronized String code(String phone) {
		return codes.get(phone);
	}

	static void handle(HttpExchange x) throws IOException {
		int status = 200;
		JSONObject out;
		try {
			Map<String, String> p = new HashMap<>();
			for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
				}
			}
			synchronized (BackendServer.class) {
				try {
					out = answer(x.getRequestURI().getPath(), p);
				} catch (No e) {
					out = new JSONObject().put("code", false).put("msg", e.getMessage());
				}
			}
			if (out == null) {
				status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = null;
		}
		byte[] body = out == null ? new byte[0] : out.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String ep = path.substring(path.lastIndexOf('/') + 1), phone = p.get("phone");
		if (path.equals("/passport/" + ep)) {
			switch (ep) {
			case "sendCode":
			case "sendResetCode": {
				boolean known = find("users", "phone", phone) != null;
				check(known != ep.equals("sendCode"), known ? "该手机号已注册" : "该手机号未注册");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(phone, code);
				System.out.println("SMS to " + phone + ": 您的验证码是" + code);
				return ok("验证码已发送");
			}
			case "save":
			case "updatePassword": {
				JSONObject u = find("users", "phone", phone);
				check(codes.containsKey(phone) && codes.get(phone).equals(p.get("code")), "验证码错误");
				if (ep.equals("save")) {
					check(u == null, "该手机号已注册");
					u = new JSONObject().put("id", nextId("users")).put("phone", phone).put("regist_time", now());
					db.getJSONArray("users").put(u);
				} else {
					check(u != null, "该手机号未注册");
				}
				u.put("password", p.get("password"));
				codes.remove(phone);
				return ok(ep.equals("save") ? "注册成功" : "密码修改成功");
			}
			case "login": {
				JSONObject u = find("users", "phone", phone);
				check(u != null, "该手机号未注册");
				check(u.getString("password").equals(p.get("password")), "密码错误");
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, u.getString("id"));
				int started = 0, joined = 0;
				for (String kind : new String[] { "routes", "lines" }) {
					for (JSONObject r : rows(kind)) {
						started += r.getString("userid").equals(u.getString("id")) ? 1 : 0;
						joined += member(r, u.getString("id")) >= 0 ? 1 : 0;
					}
				}
				return ok("登录成功").put("data", pick(u, USER).put("token", token).put("num1", "" + started).put("num2", "" + joined));
			}
			case "getDepartment":
				return ok("获取成功").put("data", db.getJSONArray("departments"));
			}
			return null;
		}
		if (!path.equals("/client/" + ep)) {
			return null;
		}
		boolean line = ep.matches("line.*|.*Lines?");
		String me = tokens.get(p.get("token")), kind = line ? "lines" : "routes";
		String what = line ? "上下班" : "行程", act = ep.replaceAll("Route$|Line$", "");
		List<JSONObject> found = new ArrayList<>();
		switch (act) {
		case "saveUser":
		case "saveAddress": {
			JSONObject u = find("users", "id", session(me));
			for (String k : (act.equals("saveUser") ? "name netphone telephone1 telephone2 departmentid wechat qq" : "address lot lat").split(" ")) {
				u.put(k, p.get(k) == null || p.get(k).isEmpty() ? JSONObject.NULL : p.get(k));
			}
			return ok("保存成功");
		}
		case "my":
		case "myJoin":
		case "other":
		case "search":
		case "getLines":
			session(me);
			for (JSONObject r : rows(kind)) {
				boolean own = r.getString("userid").equals(me), active = r.getString("del").equals("0");
				if (act.equals("my") ? own && active : act.equals("myJoin") ? member(r, me) >= 0
						: act.equals("getLines") ? active : !own && active && (act.equals("other") || mentions(r, p.get("name")))) {
					found.add(pick(full(r, me, line), act.equals("getLines") ? "id lot lat iscar userid content" : line ? LINE : ROUTE));
				}
			}
			return act.equals("getLines") ? ok("获取成功").put("data", new JSONArray(found)) : page(found, p);
		case "routeDetail":
		case "lineDetail": {
			session(me);
			JSONObject r = find(kind, "id", p.get("id"));
			check(r != null, what + "不存在");
			return ok("获取成功").put("data", pick(full(r, me, line), line ? LINE_DETAIL : ROUTE_DETAIL));
		}
		case "join":
		case "exit":
		case "remove":
		case "finish":
		case "delete": {
			session(me);
			JSONObject r = find(kind, "id", p.containsKey("id") ? p.get("id") : p.get(line ? "lineid" : "routeid"));
			check(r != null, what + "不存在");
			check(r.getString("del").equals("0"), "该" + what + "已结束");
			boolean own = r.getString("userid").equals(me);
			JSONArray members = r.getJSONArray("members");
			if (act.equals("join")) {
				check(!own, "不能加入自己发起的" + what);
				check(member(r, me) < 0, "您已加入该" + what);
				check(members.length() < Integer.parseInt(r.getString("sum")), "人数已满");
				members.put(new JSONObject().put("id", me).put("car", "1".equals(p.get("iscar")) ? "1" : "0"));
				JSONObject u = find("users", "id", me);
				db.getJSONArray("messages").put(new JSONObject().put("id", nextId("messages")).put("userid", r.getString("userid"))
						.put("title", "有同事加入您的" + what).put("name", r.opt(line ? "content" : "name")).put("phone", u.get("phone"))
						.put("content", r.opt("content")).put("routeid", r.getString("id")).put("isread", "0").put("time", now())
						.put("type", line ? "1" : "0").put("uname", u.opt("name")));
				return ok("加入成功");
			}
			if (act.equals("exit")) {
				check(member(r, me) >= 0, "您未加入该" + what);
				members.remove(member(r, me));
				return ok("退出成功");
			}
			check(own, "只有发起人可以操作");
			if (act.equals("remove")) {
				check(member(r, p.get("userid")) >= 0, "该同事未加入");
				members.remove(member(r, p.get("userid")));
				return ok("移除成功");
			}
			check(act.equals("delete") || members.length() > 0, "没有加入同事是不能完成的哦");
			r.put("del", act.equals("delete") ? "1" : "2");
			return ok(act.equals("delete") ? what + "已取消" : what + "已完成");
		}
		case "myMessage":
			session(me);
			for (JSONObject m : rows("messages")) {
				if (m.getString("userid").equals(me)) {
					found.add(0, pick(m, MESSAGE));
				}
			}
			found.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
			return page(found, p);
		case "setMessage":
		case "deleteMessage": {
			session(me);
			JSONObject m = find("messages", "id", p.get("id"));
			check(m != null && m.getString("userid").equals(me), "消息不存在");
			if (act.equals("setMessage")) {
				m.put("isread", "1");
			} else {
				db.getJSONArray("messages").remove(rows("messages").indexOf(m));
			}
			return ok("操作成功");
		}
		case "getUnreadMessage":
			session(me);
			for (JSONObject m : rows("messages")) {
				if (m.getString("userid").equals(me) && m.getString("isread").equals("0")) {
					return ok("有未读消息");
				}
			}
			return new JSONObject().put("code", false).put("msg", "没有未读消息");
		}
		return null;
	}

	static void check(boolean ok, String msg) {
		if (!ok) {
			throw new No(msg);
		}
	}

	static String session(String me) {
		check(me != null, "登录已失效，请重新登录");
		return me;
	}

	static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("code", true).put("msg", msg);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static List<JSONObject> rows(String table) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = db.getJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	static JSONObject find(String table, String key, String value) throws JSONException {
		for (JSONObject r : rows(table)) {
			if (r.getString(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static String nextId(String table) throws JSONException {
		int max = 0;
		for (JSONObject r : rows(table)) {
			max = Math.max(max, Integer.parseInt(r.getString("id")));
		}
		return "" + (max + 1);
	}

	/** The index of the user among the carpool's members (the owner not counted), or -1. */
	static int member(JSONObject r, String userid) throws JSONException {
		JSONArray members = r.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("id").equals(userid)) {
				return i;
			}
		}
		return -1;
	}

	static boolean mentions(JSONObject r, String name) throws JSONException {
		for (String k : "start_address arrive_address s_address a_address content".split(" ")) {
			if (name != null && !r.isNull(k) && r.getString(k).contains(name)) {
				return true;
			}
		}
		return false;
	}

	/** The route or line with what is worked out: owner's name and phones, members, car, the asker's part. */
	static JSONObject full(JSONObject r, String me, boolean line) throws JSONException {
		JSONObject f = new JSONObject(r.toString()), owner = find("users", "id", r.getString("userid"));
		JSONArray members = r.getJSONArray("members"), users = new JSONArray();
		users.put(person(owner, r.getString("iscar")));
		boolean car = r.getString("iscar").equals("1");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			car |= m.getString("car").equals("1");
			users.put(person(find("users", "id", m.getString("id")), m.getString("car")));
		}
		f.put(line ? "name" : "uname", owner.opt("name")).put("phone", owner.opt("phone")).put("netphone", owner.opt("netphone"))
				.put("amount", "" + members.length()).put("iscar", car ? "1" : "0").put("owner", r.getString("userid").equals(me))
				.put("join", member(r, me) >= 0).put("users", users);
		return f;
	}

	static JSONObject person(JSONObject u, String car) throws JSONException {
		return pick(u, "id name phone netphone").put("car", car);
	}

	/** Exactly the keys asked for; an absent or empty value is JSON null. */
	static JSONObject pick(JSONObject r, String keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys.split(" ")) {
			o.put(k, r.isNull(k) || "".equals(r.opt(k)) ? JSONObject.NULL : r.get(k));
		}
		return o;
	}

	/** page = rows wanted, offset = rows skipped. */
	static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws JSONException {
		int offset = Math.min(rows.size(), Integer.parseInt(p.get("offset")));
		return ok("获取成功").put("data", new JSONArray(rows.subList(offset, Math.min(rows.size(), offset + Integer.parseInt(p.get("page"))))));
	}
}
