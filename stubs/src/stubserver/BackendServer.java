/*
 * Stand-in for the app's back-end servers, which can't be had: the HTTP services on
 * app.media.example:12344 (/OpenMethodEx, /AppMethodEx, /Login) and :12343 (/FileTransfer and the
 * images it serves), plus the TCP room server on 12322 (RoomRelay). Written from the app's callers
 * (util/ContactService, util/MyUntil and the screens that read the replies). Every reply is
 * computed from in-memory records, seeded from stubs/backend-data.txt, and the request.
 * Payment is a billing service the stand-in does not provide: orders stay unpaid, and a purchase
 * succeeds only against the user's balance.
 * Wire format: the comment at the top of com.solravio.shys.util.ContactService. A list reply is a
 * JSON array of strings, each a quoted list ["f0","f1",...]; an empty list is [].
 * Use: start() (once per JVM), reset() (reload the seed records), main() (start and block).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

	static final int APP_PORT = 12344, FILE_PORT = 12343;
	/** Base of every image URL handed out; the app reaches it through stubs/hosts. */
	static final String IMG = "http://app.media.example:" + FILE_PORT + "/";
	/** Room address "host:push port:play port" (RoomDetail splits it on ':'). */
	static final String MEDIA = "app.media.example:1935:8080";
	static final BigDecimal WITHDRAW_MIN = new BigDecimal("10.00"), WITHDRAW_MAX = new BigDecimal("5000.00");
	static final BigDecimal RECHARGE_MAX = new BigDecimal("100000.00");
	static final String[] BANKS = { "支付宝", "工商银行", "农业银行", "建设银行", "中国银行" };
	/** Profile fields in the order of procedure 12 (Activity_updateMeInfo.fldNames); U_Tel is the login phone. */
	static final String[] PROFILE = { "U_NickName", "U_Name", "U_Tel", "U_Mail", "U_Sex", "U_Birthday", "U_Address",
			"U_Education", "U_School", "Province", "City", "U_Content" };
	static final List<String> OPEN = Arrays.asList("14", "20", "21", "23", "24", "25", "30", "31", "46");
	static final List<String> USER = Arrays.asList("4", "5", "6", "7", "8", "10", "12", "15", "17", "18", "19", "22",
			"27", "29", "38", "39", "40", "41", "43", "45", "49", "50");

	/** Field names of each record kind of the data file, in file order. */
	static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();
	static {
		f("user", "id phone pwd pay balance vip cert certName certImg U_Head U_NickName U_Name U_Mail U_Sex U_Birthday"
				+ " U_Address U_Education U_School Province City U_Content");
		f("video", "id sub name price member shelf cover url created");
		f("news", "id type title summary time icon");
		f("room", "id owner style title ownerName tel addr idCard fee cover detail created");
		f("key", "room key bound");
		f("fee", "id capacity months price label");
		f("plan", "code name price months");
		f("bought", "user video time");
		f("history", "user video time");
		f("bill", "user time amount note");
		f("card", "id user number bank holder");
		f("order", "id kind user amount target time state");
	}

	private static void f(String kind, String names) {
		FIELDS.put(kind, names.split(" "));
	}

	/** The records, by kind. Guarded by the class lock. */
	static Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
	/** Images uploaded through /FileTransfer, by stored name; cleared by reset(). */
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/** Solid-colour images generated for the names the records use, by name. */
	static final Map<String, byte[]> generated = new ConcurrentHashMap<String, byte[]>();
	static final Random random = new Random();
	private static boolean started;

	// ---------------------------------------------------------------- start, reset, main

	/**
	 * Starts the servers once per JVM and loads the seed. Under Robolectric the class is loaded by
	 * the sandbox class loader (one per sandbox); the copy on the system class path is then the one
	 * that runs, so every sandbox shares one server.
	 */
	public static synchronized void start() {
		if (delegate("start")) {
			return;
		}
		if (started) {
			return;
		}
		try {
			load();
			startServers();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("back-end stand-in did not start", e);
		}
	}

	/** Reloads the seed records (and forgets uploads and room membership), starting the servers if needed. */
	public static synchronized void reset() {
		if (delegate("reset")) {
			return;
		}
		if (!started) {
			start();
			return;
		}
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("back-end seed did not load", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("back-end stand-in on 127.0.0.1:" + APP_PORT + ", " + FILE_PORT + " and " + RoomRelay.PORT);
		Thread.currentThread().join();
	}

	private static boolean delegate(String method) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName());
			if (c == BackendServer.class) {
				return false;
			}
			c.getMethod(method).invoke(null);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void startServers() throws Exception {
		final Exception[] err = new Exception[1];
		// Threads inherit daemon status: the servers' own dispatcher threads are made from this one.
		daemon("backend-start", new Runnable() {
			public void run() {
				try {
					InetAddress lo = InetAddress.getByName("127.0.0.1");
					HttpServer app = HttpServer.create(new InetSocketAddress(lo, APP_PORT), 0);
					HttpHandler h = BackendServer::procedure;
					app.createContext("/OpenMethodEx", h);
					app.createContext("/AppMethodEx", h);
					app.createContext("/Login", h);
					app.setExecutor(Executors.newCachedThreadPool(r -> daemonThread(r)));
					HttpServer files = HttpServer.create(new InetSocketAddress(lo, FILE_PORT), 0);
					files.createContext("/", BackendServer::files);
					files.setExecutor(Executors.newCachedThreadPool(r -> daemonThread(r)));
					app.start();
					files.start();
					RoomRelay.start();
				} catch (Exception e) {
					err[0] = e;
				}
			}
		}).join();
		if (err[0] != null) {
			throw err[0];
		}
	}

	private static Thread daemonThread(Runnable r) {
		Thread t = new Thread(r, "backend-http");
		t.setDaemon(true);
		return t;
	}

	// ---------------------------------------------------------------- seed

	static File dataFile() {
		String p = System.getProperty("stubserver.data");
		if (p != null) {
			return new File(p);
		}
		for (String c : new String[] { "stubs/backend-data.txt", "backend-data.txt", "../stubs/backend-data.txt" }) {
			if (new File(c).isFile()) {
				return new File(c);
			}
		}
		try {
			// target/classes -> project directory
			File d = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(d.getParentFile().getParentFile(), "stubs/backend-data.txt");
		} catch (Exception e) {
			return new File("stubs/backend-data.txt");
		}
	}

	static synchronized void load() throws Exception {
		Map<String, List<Map<String, String>>> d = new HashMap<String, List<Map<String, String>>>();
		for (String k : FIELDS.keySet()) {
			d.put(k, new ArrayList<Map<String, String>>());
		}
		Pattern rep = Pattern.compile("^(\\d+)\\*(.*)$"), var = Pattern.compile("\\{n(?:\\+(\\d+))?\\}");
		for (String line : Files.readAllLines(dataFile().toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int times = 1;
			Matcher m = rep.matcher(line);
			if (m.matches()) {
				times = Integer.parseInt(m.group(1));
				line = m.group(2);
			}
			for (int n = 1; n <= times; n++) {
				Matcher v = var.matcher(line);
				StringBuffer sb = new StringBuffer();
				while (v.find()) {
					int add = v.group(1) == null ? 0 : Integer.parseInt(v.group(1));
					v.appendReplacement(sb, String.valueOf(n + add));
				}
				v.appendTail(sb);
				String[] f = sb.toString().split("\\|", -1);
				String[] names = FIELDS.get(f[0]);
				if (names == null || names.length != f.length - 1) {
					throw new IllegalArgumentException("bad record in " + dataFile() + ": " + line);
				}
				Map<String, String> r = new LinkedHashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					r.put(names[i], i + 1 < f.length ? f[i + 1] : "");
				}
				d.get(f[0]).add(r);
			}
		}
		db = d;
		uploads.clear();
		RoomRelay.reset();
		for (Map<String, String> u : t("user")) {
			image(u.get("U_Head"));
			image(u.get("certImg"));
		}
		for (Map<String, String> v : t("video")) {
			image(v.get("cover"));
		}
		for (Map<String, String> r : t("room")) {
			image(r.get("cover"));
		}
		for (Map<String, String> n : t("news")) {
			image(n.get("icon"));
		}
	}

	/** Makes a solid-colour image for a record's image name (PNG 100x100 for .png, JPEG 320x180 otherwise). */
	static void image(String name) {
		if (name == null || name.isEmpty() || generated.containsKey(name)) {
			return;
		}
		try {
			if (System.getProperty("java.awt.headless") == null) {
				System.setProperty("java.awt.headless", "true");
			}
			boolean png = name.endsWith(".png");
			BufferedImage img = new BufferedImage(png ? 100 : 320, png ? 100 : 180, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x303030 | (name.hashCode() * 0x9E3779B1 & 0xCFCFCF);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, png ? "png" : "jpg", bos);
			generated.put(name, bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static boolean hasImage(String name) {
		return uploads.containsKey(name) || generated.containsKey(name);
	}

	// ---------------------------------------------------------------- records

	static List<Map<String, String>> t(String kind) {
		return db.get(kind);
	}

	static Map<String, String> find(String kind, String field, String value) {
		for (Map<String, String> r : t(kind)) {
			if (r.get(field).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static List<Map<String, String>> where(String kind, String field, String value) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : t(kind)) {
			if (r.get(field).equals(value)) {
				l.add(r);
			}
		}
		return l;
	}

	static Map<String, String> add(String kind, String... values) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		String[] names = FIELDS.get(kind);
		for (int i = 0; i < names.length; i++) {
			r.put(names[i], i < values.length ? values[i] : "");
		}
		t(kind).add(r);
		return r;
	}

	static String nextId(String kind, String field, int first) {
		int max = first - 1;
		for (Map<String, String> r : t(kind)) {
			try {
				max = Math.max(max, Integer.parseInt(r.get(field)));
			} catch (NumberFormatException e) {
			}
		}
		return String.valueOf(max + 1);
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	static String url(String name) {
		return name == null || name.isEmpty() ? "" : IMG + name;
	}

	static BigDecimal money(String s) {
		return s != null && s.matches("\\d{1,9}(\\.\\d{1,2})?") ? new BigDecimal(s).setScale(2) : null;
	}

	static String fmt(BigDecimal b) {
		return b.setScale(2).toPlainString();
	}

	static boolean vip(Map<String, String> u) {
		return !u.get("vip").isEmpty() && u.get("vip").compareTo(now("yyyy-MM-dd")) >= 0;
	}

	static String displayName(Map<String, String> u) {
		return !u.get("U_NickName").isEmpty() ? u.get("U_NickName")
				: !u.get("U_Name").isEmpty() ? u.get("U_Name") : u.get("phone");
	}

	/** Room category (subStyle) that goes with a video sub-type (util/TempData: 7–62 -> 69–124; TV and film share ids). */
	static String subStyleOf(String subType) {
		int s = Integer.parseInt(subType);
		return String.valueOf(s >= 7 && s <= 62 ? s + 62 : s);
	}

	static void bill(String uid, BigDecimal amount, String note) {
		add("bill", uid, now("yyyy-MM-dd HH:mm:ss"), fmt(amount), note);
	}

	static void played(String uid, String vid) {
		for (Map<String, String> h : where("history", "user", uid)) {
			if (h.get("video").equals(vid)) {
				t("history").remove(h);
			}
		}
		add("history", uid, vid, now("yyyy-MM-dd HH:mm"));
	}

	static boolean bought(String uid, String vid) {
		for (Map<String, String> b : where("bought", "user", uid)) {
			if (b.get("video").equals(vid)) {
				return true;
			}
		}
		return false;
	}

	static boolean orderIdFree(String id) {
		return id.length() > 0 && id.length() <= 64 && !id.contains("\"") && find("order", "id", id) == null;
	}

	/** A value the replies can carry: no quote, backslash, comma (procedure 12 splits on ',') or line break. */
	static boolean plain(String s) {
		return s != null && !s.trim().isEmpty() && !s.matches("(?s).*[\",\\\\\\r\\n].*");
	}

	static <T> List<T> page(List<T> l, String page, String size) {
		try {
			int p = Math.max(1, Integer.parseInt(page)), n = Math.max(1, Integer.parseInt(size));
			return l.subList(Math.min(l.size(), (p - 1) * n), Math.min(l.size(), p * n));
		} catch (NumberFormatException e) {
			return l;
		}
	}

	/** Newest first by the given time field, then by id (or record order). */
	static List<Map<String, String>> newest(List<Map<String, String>> l, final String field) {
		List<Map<String, String>> c = new ArrayList<Map<String, String>>(l);
		Collections.reverse(c);
		c.sort(new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get(field).compareTo(a.get(field));
			}
		});
		return c;
	}

	// ---------------------------------------------------------------- reply shapes

	/** One row: a quoted list ["f0","f1",...] (quotes and backslashes escaped so it stays valid JSON). */
	static String row(Object... f) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < f.length; i++) {
			String s = String.valueOf(f[i]).replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\r\\n\\t]", " ");
			sb.append(i == 0 ? "\"" : ",\"").append(s).append('"');
		}
		return sb.append(']').toString();
	}

	static String rows(List<String> rows) {
		return new JSONArray(rows).toString();
	}

	static String one(Object... f) {
		return rows(Collections.singletonList(row(f)));
	}

	static String videoRow(Map<String, String> v) {
		return row(v.get("id"), v.get("name"), v.get("price"), v.get("member"), url(v.get("cover")), v.get("sub"),
				v.get("url"), v.get("created"));
	}

	static int viewers(String roomId) {
		Map<String, String> m = RoomRelay.MEMBERS.get(roomId);
		return m == null ? 0 : m.size();
	}

	static String roomRow(Map<String, String> r) {
		Map<String, String> fee = find("fee", "id", r.get("fee"));
		return row(r.get("id"), r.get("title"), viewers(r.get("id")), r.get("ownerName"),
				fee == null ? "0" : fee.get("capacity"), url(r.get("cover")), MEDIA,
				RoomRelay.TEACHERS.containsKey(r.get("id")) ? "1" : "0", r.get("style"), r.get("created"),
				r.get("owner"), r.get("detail"));
	}

	// ---------------------------------------------------------------- HTTP

	static void procedure(HttpExchange ex) {
		try {
			String path = ex.getHttpContext().getPath();
			String out = null;
			if ("POST".equals(ex.getRequestMethod())) {
				JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				String proc = req.optString("proc");
				JSONArray ja = req.optJSONArray("params");
				String[] p = new String[ja == null ? 0 : ja.length()];
				for (int i = 0; i < p.length; i++) {
					p[i] = ja.isNull(i) ? "" : ja.optString(i);
				}
				boolean known = path.equals("/Login") ? proc.equals("login")
						: path.equals("/OpenMethodEx") ? OPEN.contains(proc) : USER.contains(proc);
				if (known) {
					synchronized (BackendServer.class) {
						out = call(proc, p);
					}
				}
			}
			send(ex, out == null ? 404 : 200, "text/plain; charset=utf-8", out == null ? new byte[0] : out.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 400, "text/plain", new byte[0]);
		}
	}

	static void files(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/FileTransfer") && "POST".equals(ex.getRequestMethod())) {
				Map<String, String> q = new HashMap<String, String>();
				String raw = ex.getRequestURI().getRawQuery();
				for (String kv : raw == null ? new String[0] : raw.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) {
						q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
					}
				}
				byte[] body = ex.getRequestBody().readAllBytes();
				String name = q.get("name"), uid = q.get("uid");
				boolean ok;
				synchronized (BackendServer.class) {
					ok = name != null && name.matches("[A-Za-z0-9_.-]{1,80}") && uid != null
							&& find("user", "id", uid) != null && body.length > 0;
				}
				if (ok) {
					uploads.put(name + ".jpg", body);
				}
				send(ex, 200, "text/plain", (ok ? "{\"result\",\"0\"}" : "{\"result\",\"1\"}").getBytes("UTF-8"));
				return;
			}
			String name = path.substring(1);
			byte[] img = uploads.containsKey(name) ? uploads.get(name) : generated.get(name);
			if (img == null || !"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 400, "text/plain", new byte[0]);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			// client went away
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- procedures

	static String call(String proc, String[] a) {
		final String[] p = Arrays.copyOf(a, Math.max(a.length, 16));
		for (int i = 0; i < p.length; i++) {
			if (p[i] == null) {
				p[i] = "";
			}
		}
		Map<String, String> u = find("user", "id", p[0]);
		List<String> out = new ArrayList<String>();
		switch (proc) {
		case "login": { // [phone, pwdMd5] -> the list itself, not an array of rows
			Map<String, String> l = find("user", "phone", p[0]);
			if (l == null) {
				return row("1002", "0", "0");
			}
			return l.get("pwd").equalsIgnoreCase(p[1]) ? row("1000", l.get("id"), l.get("phone")) : row("1001", "0", "0");
		}
		case "14": { // register [phone, pwdMd5, invite]
			if (!p[0].matches("1\\d{10}") || !p[1].matches("[0-9A-Fa-f]{32}")) {
				return one("1012", "0", "0");
			}
			if (find("user", "phone", p[0]) != null) {
				return one("1011", "0", "0");
			}
			String id = nextId("user", "id", 201);
			String md5 = p[1].toUpperCase();
			// a new account's pay password starts as its login password; Province must be an index
			// (PersonInfoActivity parses it), City -1 shows 暂无
			add("user", id, p[0], md5, md5, "0.00", "", "-", "", "", "u" + id + ".png", "", "", "", "", "", "", "", "", "0", "-1", "");
			image("u" + id + ".png");
			return one("1000", id, p[0]);
		}
		case "20": { // [page, size, -, kind 1 videos / 2 rooms / 3 room detail, subType | subStyle | room id, ...]
			if (p[3].equals("1")) {
				for (Map<String, String> v : newest(where("video", "sub", p[4]), "created")) {
					out.add(videoRow(v));
				}
			} else if (p[3].equals("2")) {
				for (Map<String, String> r : newest(where("room", "style", p[4]), "created")) {
					out.add(roomRow(r));
				}
			} else if (p[3].equals("3")) {
				Map<String, String> r = find("room", "id", p[4]);
				if (r != null) {
					Map<String, String> o = find("user", "id", r.get("owner"));
					out.add(row(r.get("id"), r.get("ownerName"), o == null ? "" : url(o.get("U_Head")), r.get("title"),
							r.get("detail"), viewers(r.get("id")), r.get("created"), url(r.get("cover"))));
				}
			}
			return rows(out);
		}
		case "21": // news of every type, newest first (the news tab splits them by type)
			for (Map<String, String> n : newest(t("news"), "time")) {
				out.add(row(n.get("id"), n.get("title"), n.get("summary"), n.get("time"), url(n.get("icon")), n.get("type")));
			}
			return rows(out);
		case "23": // banners: the five newest videos on the shelf
		case "24": { // hot: videos on the shelf by number of viewers (play history), ten
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : newest(t("video"), "created")) {
				if (v.get("shelf").equals("1")) {
					l.add(v);
				}
			}
			if (proc.equals("24")) {
				l.sort(Comparator.comparingInt((Map<String, String> v) -> -where("history", "video", v.get("id")).size()));
			}
			for (Map<String, String> v : l.subList(0, Math.min(l.size(), proc.equals("23") ? 5 : 10))) {
				out.add(row(v.get("id"), v.get("name"), url(v.get("cover")), v.get("price"), v.get("url"),
						where("history", "video", v.get("id")).size()));
			}
			return rows(out);
		}
		case "46": { // [page, size]: videos on the shelf, newest first
			List<Map<String, String>> l = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : newest(t("video"), "created")) {
				if (v.get("shelf").equals("1")) {
					l.add(v);
				}
			}
			for (Map<String, String> v : page(l, p[0], p[1])) {
				out.add(videoRow(v));
			}
			return rows(out);
		}
		case "25": { // [room]: the relay's people in that room
			Map<String, String> m = RoomRelay.MEMBERS.get(p[0]);
			if (m != null) {
				for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(m.entrySet())) {
					Map<String, String> w = find("user", "id", e.getKey());
					if (w != null) {
						out.add(row(w.get("id"), p[0], w.get("id"), displayName(w), url(w.get("U_Head")), e.getValue()));
					}
				}
			}
			return rows(out);
		}
		case "30": { // [user]: four plans, then the user's VIP state
			for (Map<String, String> pl : t("plan")) {
				out.add(row(pl.get("code"), pl.get("name") + " " + pl.get("price") + "元", pl.get("price"), pl.get("months")));
			}
			out.add(u != null && vip(u) ? row("1", u.get("vip")) : row("0", "0"));
			return rows(out);
		}
		case "31": // room fee types
			for (Map<String, String> fe : t("fee")) {
				out.add(row(fe.get("id"), fe.get("capacity"), fe.get("months"), fe.get("price"), fe.get("label")));
			}
			return rows(out);
		case "4": { // buy a video [user, order, video]
			Map<String, String> v = find("video", "id", p[2]);
			if (u == null || v == null || !v.get("shelf").equals("1") || !orderIdFree(p[1])) {
				return "[]";
			}
			BigDecimal price = new BigDecimal(v.get("price"));
			if (bought(p[0], p[2]) || price.signum() == 0 || (v.get("member").equals("1") && vip(u))) {
				played(p[0], p[2]);
				return one("1000", p[1]);
			}
			BigDecimal bal = new BigDecimal(u.get("balance"));
			if (bal.compareTo(price) >= 0) {
				u.put("balance", fmt(bal.subtract(price)));
				bill(p[0], price.negate(), "购买视频《" + v.get("name") + "》");
				add("bought", p[0], p[2], now("yyyy-MM-dd HH:mm"));
				played(p[0], p[2]);
				return one("1000", p[1]);
			}
			add("order", p[1], "video", p[0], fmt(price), p[2], now("yyyy-MM-dd HH:mm:ss"), "unpaid");
			return one("1052", p[1]);
		}
		case "5": { // VIP order [user, order, plan]
			Map<String, String> pl = find("plan", "code", p[2]);
			if (u == null || pl == null || !orderIdFree(p[1])) {
				return one("1053", "0");
			}
			add("order", p[1], "vip", p[0], fmt(new BigDecimal(pl.get("price"))), p[2], now("yyyy-MM-dd HH:mm:ss"), "unpaid");
			return one("1000", p[1]);
		}
		case "6": { // recharge order [user, order, amount]
			BigDecimal m = money(p[2]);
			if (u == null || m == null || m.signum() <= 0 || m.compareTo(RECHARGE_MAX) > 0 || !orderIdFree(p[1])) {
				return one("1054", "0");
			}
			add("order", p[1], "recharge", p[0], fmt(m), "", now("yyyy-MM-dd HH:mm:ss"), "unpaid");
			return one("1000", p[1]);
		}
		case "7": { // withdraw [user, card, amount, payPwdMd5]
			Map<String, String> c = find("card", "id", p[1]);
			BigDecimal m = money(p[2]);
			if (u == null || !u.get("pay").equalsIgnoreCase(p[3]) || c == null || !c.get("user").equals(p[0])
					|| m == null) {
				return one("1070", "0");
			}
			if (m.compareTo(WITHDRAW_MIN) < 0) {
				return one("1072", "0");
			}
			if (m.compareTo(WITHDRAW_MAX) > 0) {
				return one("1073", "0");
			}
			BigDecimal bal = new BigDecimal(u.get("balance"));
			if (m.compareTo(bal) > 0) {
				return one("1071", "0");
			}
			u.put("balance", fmt(bal.subtract(m)));
			String num = c.get("number");
			bill(p[0], m.negate(), "提现到" + BANKS[Integer.parseInt(c.get("bank"))] + "尾号" + num.substring(Math.max(0, num.length() - 4)));
			return one("1000", u.get("balance"));
		}
		case "8": { // add or change a card [user, 2, number, bank index, holder, TRUE, 0, card id or 0]
			boolean ok = u != null && plain(p[2]) && !p[2].matches(".*\\s.*") && p[3].matches("[0-4]") && plain(p[4]);
			Map<String, String> c = p[7].equals("0") ? null : find("card", "id", p[7]);
			if (ok && c == null && p[7].equals("0")) {
				for (Map<String, String> o : where("card", "user", p[0])) {
					ok &= !o.get("number").equals(p[2]);
				}
				if (ok) {
					c = add("card", nextId("card", "id", 401), p[0], p[2], p[3], p[4]);
				}
			} else if (ok && c != null && c.get("user").equals(p[0])) {
				c.put("number", p[2]);
				c.put("bank", p[3]);
				c.put("holder", p[4]);
			} else {
				ok = false;
			}
			return ok ? one("1000", c.get("id"), p[3]) : one("1055", "0", "0");
		}
		case "10": { // create a room [subStyle, user, name, tel, addr, id card, title, title, fee, 0, image, user, detail]
			Map<String, String> o = find("user", "id", p[1]);
			if (o == null || !o.get("cert").equals("1")) {
				return one("1061", "0", "0", "0");
			}
			int style;
			try {
				style = Integer.parseInt(p[0]);
			} catch (NumberFormatException e) {
				style = 0;
			}
			boolean ok = style >= 69 && style <= 124 && find("fee", "id", p[8]) != null && hasImage(p[10]);
			for (int i : new int[] { 2, 3, 4, 5, 6, 12 }) {
				ok &= plain(p[i]);
			}
			if (!ok) {
				return one("1062", "0", "0", "0");
			}
			String id = nextId("room", "id", 301);
			String pwd;
			do {
				pwd = String.valueOf(100000 + random.nextInt(900000));
			} while (find("key", "key", pwd) != null);
			add("room", id, p[1], p[0], p[6], p[2], p[3], p[4], p[5], p[8], p[10], p[12], now("yyyy-MM-dd HH:mm"));
			add("key", id, pwd, "");
			return one("1000", id, p[6], pwd);
		}
		case "12": // profile [user]: the twelve fields of Activity_updateMeInfo, then the head image URL
			if (u != null) {
				List<String> f = new ArrayList<String>();
				for (String n : PROFILE) {
					f.add(n.equals("U_Tel") ? u.get("phone") : u.get(n));
				}
				f.add(url(u.get("U_Head")));
				out.add(row(f.toArray()));
			}
			return rows(out);
		case "15": { // may create rooms [69, user]: certified users only
			Map<String, String> c = find("user", "id", p[1]);
			return c == null ? one("1061", "0", "-")
					: one(c.get("cert").equals("1") ? "1000" : "1061", c.get("id"), c.get("cert"));
		}
		case "17": { // set a profile field [user, field, value]
			String n = p[1], v = p[2].trim();
			boolean ok = u != null && plain(v) && (n.equals("U_Head") || Arrays.asList(PROFILE).contains(n)) && !n.equals("U_Tel");
			if (ok && n.equals("U_Sex")) {
				ok = v.matches("[01]");
			} else if (ok && n.equals("U_Birthday")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				df.setLenient(false);
				try {
					ok = v.matches("\\d{4}/\\d{1,2}/\\d{1,2}") && df.parse(v) != null;
				} catch (Exception e) {
					ok = false;
				}
			} else if (ok && n.equals("Province")) {
				ok = v.matches("\\d{1,3}");
			} else if (ok && n.equals("City")) {
				ok = v.matches("-1|\\d{1,3}");
			} else if (ok && n.equals("U_Head")) {
				ok = hasImage(v);
			}
			if (!ok) {
				return one("1020", "0");
			}
			u.put(n, v);
			if (n.equals("Province")) {
				u.put("City", "-1");
			}
			return one("1000", n);
		}
		case "18": { // change a password [user, 0 login | 1 pay, oldMd5, newMd5]
			String f = p[1].equals("0") ? "pwd" : p[1].equals("1") ? "pay" : null;
			if (u == null || f == null || !u.get(f).equalsIgnoreCase(p[2]) || !p[3].matches("[0-9A-Fa-f]{32}")) {
				return one("1081", "0");
			}
			u.put(f, p[3].toUpperCase());
			return one("1000", p[1]);
		}
		case "19": { // a video's pay state [user, video, 1]; a video that may play now goes into the history
			Map<String, String> v = find("video", "id", p[1]);
			if (u == null || v == null || !v.get("shelf").equals("1")) {
				return one("1090", "0", "0", "0", v == null ? "0" : v.get("name"));
			}
			if (new BigDecimal(v.get("price")).signum() == 0 || (v.get("member").equals("1") && vip(u))) {
				played(p[0], p[1]);
				return one("2000", "0", "0", v.get("price"), v.get("name"));
			}
			if (bought(p[0], p[1])) {
				played(p[0], p[1]);
				return one("1000", "1", "1", v.get("price"), v.get("name"));
			}
			return one("1000", "1", "0", v.get("price"), v.get("name"));
		}
		case "22": // me [user]: name, phone, head URL, balance, VIP 1/0
			return u == null ? "[]" : one(displayName(u), u.get("phone"), url(u.get("U_Head")), u.get("balance"), vip(u) ? "1" : "0");
		case "27": { // play history [page, size, user], newest first
			List<String> l = new ArrayList<String>();
			for (Map<String, String> h : newest(where("history", "user", p[2]), "time")) {
				Map<String, String> v = find("video", "id", h.get("video"));
				if (v != null) {
					l.add(row(v.get("id"), v.get("name"), v.get("price"), v.get("member"), url(v.get("cover")), v.get("sub"),
							v.get("url"), h.get("time"), subStyleOf(v.get("sub"))));
				}
			}
			return rows(page(l, p[0], p[1]));
		}
		case "29": { // cards [page, size, user]
			for (Map<String, String> c : where("card", "user", p[2])) {
				out.add(row(c.get("id"), c.get("number"), c.get("bank"), c.get("holder")));
			}
			return rows(page(out, p[0], p[1]));
		}
		case "38": { // check a room key [room, user, key]
			Map<String, String> r = find("room", "id", p[0]);
			List<Map<String, String>> keys = where("key", "room", p[0]);
			boolean ok = false;
			for (int i = 0; r != null && i < keys.size() && !ok; i++) {
				Map<String, String> k = keys.get(i);
				if (k.get("key").equals(p[2]) && find("user", "id", p[1]) != null) {
					if (i == 0 || r.get("owner").equals(p[1]) || k.get("bound").equals(p[1])) {
						ok = true;
					} else if (k.get("bound").isEmpty()) {
						k.put("bound", p[1]); // a unique key belongs to its first user
						ok = true;
					}
				}
			}
			return ok ? one("1000", p[0]) : one("1031", "0");
		}
		case "39": { // make a unique key [user, room, key]
			Map<String, String> r = find("room", "id", p[1]);
			if (r == null || !r.get("owner").equals(p[0]) || !p[2].matches("[0-9A-Za-z]{4,64}") || find("key", "key", p[2]) != null) {
				return one("1041", "0");
			}
			add("key", p[1], p[2], "");
			return one("1000", p[2]);
		}
		case "40": { // a room's keys [user, room], the public key first; the owner's only
			Map<String, String> r = find("room", "id", p[1]);
			if (r != null && r.get("owner").equals(p[0])) {
				List<Map<String, String>> keys = where("key", "room", p[1]);
				for (int i = 0; i < keys.size(); i++) {
					out.add(row(keys.get(i).get("key"), i == 0 ? "0" : "1", keys.get(i).get("bound")));
				}
			}
			return rows(out);
		}
		case "41": // my rooms [user]
			for (Map<String, String> r : newest(where("room", "owner", p[0]), "created")) {
				out.add(roomRow(r));
			}
			return rows(out);
		case "43": { // search [2, subType | subStyle | empty]: videos of the sub-type (all when empty), rooms of the sub-style (URL 0)
			for (Map<String, String> v : newest(t("video"), "created")) {
				if (p[1].isEmpty() || v.get("sub").equals(p[1])) {
					out.add(row(v.get("id"), v.get("name"), v.get("url"), v.get("price")));
				}
			}
			for (Map<String, String> r : p[1].isEmpty() ? new ArrayList<Map<String, String>>() : where("room", "style", p[1])) {
				Map<String, String> fee = find("fee", "id", r.get("fee"));
				out.add(row(r.get("id"), r.get("title"), "0", fee == null ? "0" : fee.get("price")));
			}
			return rows(out);
		}
		case "45": { // submit certification [user, real name, image]
			if (u == null || u.get("cert").equals("0") || u.get("cert").equals("1")) {
				return one("1046", "0");
			}
			if (!plain(p[1]) || !hasImage(p[2])) {
				return one("1047", "0");
			}
			u.put("certName", p[1].trim());
			u.put("certImg", p[2]);
			u.put("cert", "0");
			return one("1000", "0");
		}
		case "49": // certification state [user]: user, name, image URL, 0 pending / 1 passed / 2 refused
			return u == null || u.get("cert").equals("-") ? "[]"
					: one(u.get("id"), u.get("certName"), url(u.get("certImg")), u.get("cert"));
		case "50": { // bills [user] or [page, size, user]: date, time, amount, note, newest first
			String uid = a.length >= 3 ? p[2] : p[0];
			for (Map<String, String> b : newest(where("bill", "user", uid), "time")) {
				String[] dt = b.get("time").split(" ");
				out.add(row(dt[0], dt.length > 1 ? dt[1] : "", b.get("amount"), b.get("note")));
			}
			return rows(a.length >= 3 ? page(out, p[0], p[1]) : out);
		}
		default:
			return null;
		}
	}
}
