/*
 * Stand-in for the app's outside servers: the fleet-tracking backend (saasapi/umpapi/pushapi JSON
 * commands, driveBook.jsp, gidGuide.jsp), the violation proxy, the download and picture hosts and
 * the map geocoder. It listens on 127.0.0.1 only; stubs/hosts points the app's host names here.
 * Data: every stubs/backend/data/*.json, merged on load (objects key by key, arrays appended, other
 * values replaced by the later file in name order). "{d-1}" in a text becomes yesterday's date
 * (yyyy-MM-dd) and "{m0}" this month (yyyy-MM), so recorded data stays recent.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend implements Function<String, Object> {
	/** Robolectric may load this class once per sandbox; the running server is kept here, in JDK types. */
	static final String KEY = "backend.Backend.server";
	static final int[] PORTS = { 19080, 20080, 21080, 22080, 8080, 80 };

	/** Starts the servers once per JVM; later calls (from any class loader) do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) == null) {
				Backend b = new Backend();
				b.listen();
				System.getProperties().put(KEY, b);
			}
		}
	}

	/** Back to the data files' state: users, vehicles, sessions and positions as loaded. */
	public static void reset() {
		control("reset");
	}

	/** Ends every signed-in session, so the next command gets result 10. */
	public static void expireSessions() {
		control("expire");
	}

	/** Texts the server "sent" by SMS or e-mail (password resets), oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> sent() {
		return (List<String>) control("sent");
	}

	@SuppressWarnings("unchecked")
	static Object control(String what) {
		start();
		return ((Function<String, Object>) System.getProperties().get(KEY)).apply(what);
	}

	// ---- the running server (one instance per JVM) ----

	final File dataDir = new File(System.getProperty("backend.data", "stubs/backend/data"));
	final Api api = new Api(this);
	final List<String> outbox = new ArrayList<String>();
	JSONObject db;

	Backend() {
		load();
	}

	@Override
	public synchronized Object apply(String what) {
		if ("reset".equals(what)) {
			load();
		} else if ("expire".equals(what)) {
			api.sessions.clear();
		} else if ("sent".equals(what)) {
			return new ArrayList<String>(outbox);
		}
		return null;
	}

	synchronized void load() {
		try {
			File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
			if (files == null)
				throw new IOException("no data folder " + dataDir.getAbsolutePath());
			Arrays.sort(files);
			JSONObject all = new JSONObject();
			for (File f : files)
				try {
					merge(all, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
				} catch (JSONException e) {
					throw new IOException(f.getName() + ": " + e.getMessage(), e);
				}
			db = (JSONObject) dates(all);
			outbox.clear();
			api.clear();
		} catch (Exception e) {
			throw new IllegalStateException("backend data: " + e, e);
		}
	}

	static void merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			Object a = into.opt(k), b = from.get(k);
			if (a instanceof JSONObject && b instanceof JSONObject) {
				merge((JSONObject) a, (JSONObject) b);
			} else if (a instanceof JSONArray && b instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) b).length(); i++)
					((JSONArray) a).put(((JSONArray) b).get(i));
			} else {
				into.put(k, b);
			}
		}
	}

	static final Pattern REL = Pattern.compile("\\{([dm])(-?\\d+)\\}");

	/** Replaces {dN}/{mN} in every text by the date N days / months from today. */
	static Object dates(Object o) throws JSONException {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				j.put(k, dates(j.get(k)));
			}
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++)
				a.put(i, dates(a.get(i)));
		} else if (o instanceof String && ((String) o).indexOf('{') >= 0) {
			Matcher m = REL.matcher((String) o);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				Calendar c = Calendar.getInstance();
				boolean day = m.group(1).equals("d");
				c.add(day ? Calendar.DAY_OF_MONTH : Calendar.MONTH, Integer.parseInt(m.group(2)));
				m.appendReplacement(sb, new SimpleDateFormat(day ? "yyyy-MM-dd" : "yyyy-MM").format(c.getTime()));
			}
			m.appendTail(sb);
			return sb.toString();
		}
		return o;
	}

	void listen() {
		for (int port : PORTS) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", this::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend-" + port);
					t.setDaemon(true);
					return t;
				}));
				s.start();
			} catch (IOException e) {
				System.err.println("backend: port " + port + " not available: " + e);
			}
		}
	}

	// ---- HTTP ----

	void handle(HttpExchange x) throws IOException {
		try {
			byte[] body = readAll(x.getRequestBody());
			String path = x.getRequestURI().getPath();
			Map<String, String> query = query(x.getRequestURI().getRawQuery());
			int port = x.getLocalAddress().getPort();
			String endpoint = null;
			if (port == 19080 && path.startsWith("/saasapi/") && path.indexOf('.') < 0)
				endpoint = path.substring("/saasapi/".length());
			else if (port == 21080 && path.equals("/PeccancyProxy/PeccancyIntf"))
				endpoint = "pecc";
			if (endpoint != null) {
				String text;
				synchronized (this) {
					text = api.call(endpoint, new String(body, StandardCharsets.UTF_8)).toString();
				}
				send(x, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			} else if (port == 80 && path.equals("/geocoder")) {
				String text;
				synchronized (this) {
					text = api.geocoder(query).toString();
				}
				send(x, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".jsp")) {
				String html;
				synchronized (this) {
					html = api.page(path, query);
				}
				if (html == null)
					send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(x, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.matches(".*\\.(png|jpg|gif)")) {
				// Any .png, .jpg or .gif path gets the same kind of generated 64x48 PNG, labelled
				// image/png even for .jpg and .gif names, so the picture depends only on the path
				// and not on any stored image file.
				send(x, 200, "image/png", png(path));
			} else if (path.endsWith(".apk")) {
				// Every .apk path yields a zip holding only a one-line text AndroidManifest.xml,
				// so the app can download it, but it is not an installable Android package, which
				// needs a binary manifest, compiled code and a signature.
				send(x, 200, "application/vnd.android.package-archive", apk(path));
			} else {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		String enc = x.getRequestHeaders().getFirst("Accept-Encoding");
		if (type.startsWith("application/json") && enc != null && enc.contains("gzip")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(b)) {
				g.write(data);
			}
			data = b.toByteArray();
			x.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		x.sendResponseHeaders(code, data.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(data);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** A small picture for any image path: one colour taken from the path, a lighter band across. */
	static byte[] png(String path) throws IOException {
		int w = 64, h = 48, rgb = path.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			int c = (y > h / 3 && y < 2 * h / 3) ? rgb | 0x808080 : rgb;
			for (int xx = 0; xx < w; xx++) {
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int4(data.length));
		out.write(t);
		out.write(data);
		out.write(int4((int) crc.getValue()));
	}

	static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** A download package: a zip naming the file it stands for. */
	static byte[] apk(String path) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("<!-- stand-in package for " + path + " -->\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return b.toByteArray();
	}
}
