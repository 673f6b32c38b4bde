// Stand-in for the app's backend server (not available): HTTP server on com.sun.net.httpserver answering the app's /m/... endpoints from data.json and a power model.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	static final String DATA_FILE = "stubs/server/backend/data.json";
	static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	private HttpServer server;
	private ExecutorService pool;
	private JSONObject data;
	private Stations stations;
	private final Map<String, String> sessions = new HashMap<String, String>(); // JSESSIONID -> account
	private final Map<String, String> resetTokens = new HashMap<String, String>(); // one-time token -> account
	private final Map<String, byte[]> files = new HashMap<String, byte[]>(); // uploaded avatars and placeholders by path
	private int uploads;
	private final SecureRandom random = new SecureRandom();

	/** A parsed request: params from query, form or multipart fields; cookies; uploaded files. */
	static class Req {
		String path;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> cookies = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<String> setCookies = new ArrayList<String>();

		String get(String key) {
			String v = params.get(key);
			return v == null ? null : v.trim();
		}

		int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (Exception e) {
				return def;
			}
		}
	}

	public static BackendServer start(int port) throws IOException {
		final BackendServer b = new BackendServer();
		try {
			b.data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException("bad " + DATA_FILE + ": " + e.getMessage());
		}
		b.stations = new Stations(b.data);
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		b.server.setExecutor(b.pool);
		b.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				b.handle(ex);
			}
		});
		b.server.start();
		return b;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The live state: tests read and change it. */
	public JSONObject data() {
		return data;
	}

	// ---- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			parse(ex, r);
			Object answer;
			synchronized (this) {
				answer = answer(r);
			}
			if (answer == null) {
				status = 404;
				answer = fail("接口不存在");
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = r.path.startsWith("/download/") ? "application/vnd.android.package-archive" : "image/png";
			} else {
				if (answer instanceof String) {
					type = "text/plain;charset=UTF-8";
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("{\"success\":false,\"msg\":\"服务器错误\"}").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		for (String c : r.setCookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void parse(HttpExchange ex, Req r) throws IOException {
		r.path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery(), r);
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
					}
				}
			}
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || ct == null) {
			return;
		}
		if (ct.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (m.find()) {
				parseMultipart(body, m.group(1), r);
			}
		} else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, "ISO-8859-1"), r);
		}
	}

	private static void parseForm(String s, Req r) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** Minimal multipart/form-data: parts with a filename go to files, others to params. */
	private static void parseMultipart(byte[] body, String boundary, Req r) throws IOException {
		String s = new String(body, "ISO-8859-1"); // one char per byte: indexes are byte offsets
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = pos + delim.length() + 2;
			int headEnd = s.indexOf("\r\n\r\n", start);
			int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = headerAttr(head, "name");
			if (name != null && headerAttr(head, "filename") != null) {
				r.files.put(name, content);
			} else if (name != null) {
				r.params.put(name, new String(content, "UTF-8"));
			}
			pos = next + 2;
		}
	}

	private static String headerAttr(String head, String attr) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static JSONObject ok(String msg, Object data) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("success", true);
		jo.put("msg", msg);
		jo.put("data", data);
		return jo;
	}

	static JSONObject fail(String msg) throws JSONException {
		return fail(msg, null);
	}

	static JSONObject fail(String msg, Object data) throws JSONException {
		JSONObject jo = ok(msg, data);
		jo.put("success", false);
		return jo;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	// ---- endpoints

	private Object answer(Req r) throws Exception {
		String p = r.path;
		if (p.equals("/m/qrcode/login")) {
			return login(r);
		} else if (p.equals("/m/appVersion")) {
			JSONObject app = data.getJSONObject("app");
			JSONObject d = new JSONObject();
			d.put("versionCode", app.getInt("versionCode"));
			d.put("versionName", app.getString("versionName"));
			d.put("url", "/download/" + app.getString("file"));
			return ok("", d);
		} else if (p.startsWith("/download/")) {
			JSONObject app = data.getJSONObject("app");
			if (!p.equals("/download/" + app.getString("file"))) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			while (sb.length() < 20000) {
				sb.append("xjh ").append(app.getString("versionName")).append(" (").append(app.getInt("versionCode")).append(")\n");
			}
			return sb.toString().getBytes("UTF-8");
		} else if (p.equals("/m/checkBindPhone")) {
			return String.valueOf(accountBy("bindPhone", r.get("phone")) != null);
		} else if (p.equals("/m/checkPhoneCode")) {
			return checkPhoneCode(r);
		} else if (p.equals("/m/resetPwd")) {
			return resetPwd(r);
		} else if (!p.startsWith("/m/")) {
			return resource(p);
		}
		String name = sessions.get(r.cookies.get("JSESSIONID"));
		JSONObject acc = name == null ? null : accountBy("account", name);
		if (acc == null) {
			return fail("请先登录");
		}
		if (p.startsWith("/m/accountInfo")) {
			return accountInfo(r, acc);
		}
		return stations.answer(r, acc);
	}

	JSONObject accountBy(String key, String value) throws JSONException {
		if (value == null || value.length() == 0) {
			return null;
		}
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (value.equals(a.optString(key))) {
				return a;
			}
		}
		return null;
	}

	/** The account's fields plus its installer company's (owner*) fields. */
	private JSONObject accountJson(JSONObject acc, String... keys) throws JSONException {
		JSONObject d = new JSONObject();
		for (String k : keys) {
			d.put(k, acc.opt(k));
		}
		stations.putOwner(d, acc.optInt("companyId"));
		return d;
	}

	private Object login(Req r) throws JSONException {
		JSONObject acc;
		if ("true".equals(r.get("isHistory"))) {
			acc = accountBy("rememberMe", r.cookies.get("rememberMe"));
			if (acc == null) {
				return fail("登录已失效，请重新登录");
			}
		} else {
			acc = accountBy("account", r.get("account"));
			if (acc == null || !acc.optString("password").equals(r.params.get("password"))) {
				return fail("用户名或密码错误");
			}
			if (acc.optString("rememberMe").length() == 0) {
				acc.put("rememberMe", newToken());
			}
		}
		String sid = newToken();
		sessions.put(sid, acc.getString("account"));
		r.setCookies.add("JSESSIONID=" + sid + "; Path=/; HttpOnly");
		r.setCookies.add("rememberMe=" + acc.getString("rememberMe") + "; Path=/; Max-Age=2592000");
		JSONObject d = accountJson(acc, "clientId", "account", "name", "clientPic", "bindEmail", "bindPhone");
		return ok("登录成功", d);
	}

	private Object accountInfo(Req r, JSONObject acc) throws Exception {
		String p = r.path;
		if (p.equals("/m/accountInfo")) {
			return ok("", accountJson(acc, "account", "name", "clientPic", "phone", "address", "company", "mark",
					"bindEmail", "bindPhone"));
		} else if (p.equals("/m/accountInfo/save")) {
			String key = null;
			for (String k : new String[] { "name", "phone", "company", "address", "mark" }) {
				if (r.params.containsKey(k)) {
					if (key != null) {
						return fail("一次只能修改一项");
					}
					key = k;
				}
			}
			if (key == null) {
				return fail("参数错误");
			}
			String value = r.get(key);
			if (key.equals("name") && value.length() == 0) {
				return fail("姓名不能为空");
			}
			acc.put(key, value);
			return ok("修改成功", new JSONObject().put(key, value));
		} else if (p.equals("/m/accountInfo/changeHeadPic")) {
			byte[] pic = r.files.get("file");
			if (pic == null || pic.length == 0) {
				return fail("请选择图片");
			}
			String path = "/upload/avatar/" + acc.get("clientId") + "-" + (++uploads) + ".png";
			files.put(path, pic);
			acc.put("clientPic", path);
			return ok("头像修改成功", null);
		} else if (p.equals("/m/accountInfo/emailBind")) {
			String email = r.get("email");
			if (email == null || !EMAIL.matcher(email).matches()) {
				return fail("邮箱格式不正确");
			}
			acc.put("bindEmail", email);
			return ok("邮箱绑定成功", null);
		} else if (p.equals("/m/accountInfo/checkPhone")) {
			JSONObject other = accountBy("bindPhone", r.get("phone"));
			return String.valueOf(r.get("phone") != null && (other == null || other == acc));
		} else if (p.equals("/m/accountInfo/phoneBind")) {
			String phone = r.get("phone");
			if (phone == null || !PHONE.matcher(phone).matches()) {
				return fail("手机号格式不正确");
			}
			JSONObject other = accountBy("bindPhone", phone);
			if (other != null && other != acc) {
				return fail("该手机号已被其他账号绑定");
			}
			acc.put("bindPhone", phone);
			return ok("手机绑定成功", null);
		} else if (p.equals("/m/accountInfo/resetpassword")) {
			if (!acc.optString("password").equals(r.params.get("oldpwd"))) {
				return fail("原密码错误");
			}
			String pwd = r.params.get("newpwd");
			if (pwd == null || pwd.length() == 0) {
				return fail("新密码不能为空");
			}
			acc.put("password", pwd);
			return ok("密码修改成功", null);
		}
		return null;
	}

	/** Checks the code against the SMS stand-in's record; a match gives a one-time reset token. */
	private Object checkPhoneCode(Req r) throws Exception {
		String phone = r.get("phone");
		String code = r.get("code");
		if (phone == null || phone.length() == 0 || code == null || code.length() == 0) {
			return fail("验证码不能为空", new JSONObject().put("status", 466));
		}
		JSONObject acc = accountBy("bindPhone", phone);
		if (acc == null) {
			return fail("该手机号未绑定账号", new JSONObject().put("status", 603));
		}
		Properties codes = new Properties();
		File f = new File(System.getProperty("java.io.tmpdir"), "smssdk-codes.properties");
		if (f.exists()) {
			InputStream in = new FileInputStream(f);
			codes.load(in);
			in.close();
		}
		if (!code.equals(codes.getProperty(phone))) {
			return fail("验证码错误", new JSONObject().put("status", 468));
		}
		String token = newToken();
		resetTokens.put(token, acc.getString("account"));
		return ok("验证成功", new JSONObject().put("token", token));
	}

	private Object resetPwd(Req r) throws JSONException {
		String token = r.get("token");
		JSONObject acc = token == null ? null : accountBy("account", resetTokens.get(token));
		if (acc == null) {
			return fail("验证已失效，请重新获取验证码");
		}
		String pwd = r.get("newPwd");
		if (pwd == null || pwd.length() == 0) {
			return fail("新密码不能为空");
		}
		resetTokens.remove(token);
		acc.put("password", pwd);
		return ok("密码重置成功", null);
	}

	/** Uploaded avatars by path; any other picture path gets a cached 16x16 solid placeholder PNG. */
	private Object resource(String path) throws IOException {
		byte[] b = files.get(path);
		if (b != null) {
			return b;
		}
		if (!path.matches("(?i).*\\.(png|jpg|jpeg|gif|bmp)$")) {
			return null;
		}
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		b = out.toByteArray();
		files.put(path, b);
		return b;
	}
}
