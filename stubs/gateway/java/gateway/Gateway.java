/*
 * Stand-in for the outside push gateway that net.tcp.TcpWork talks to (gw.tracker-gateway.example,
 * port 4028; stubs/hosts points the name here). It listens on 127.0.0.1 only and speaks the binary
 * protocol as TcpWork writes and reads it, one request per connection:
 *  request  = 17-byte header (ver 1, sessionID 4, sequenceID 2, command 2, compress 1, encrypt 1,
 *             crc32 of the body 4, body length 2; numbers high byte first) + body
 *  answer   = 13-byte header (ver 1, sessionID 4, sequenceID 2, ack command 2, result 2, body length 2)
 *             + body
 * Commands: 1 login (body "Auth=1,DID=..,IMEI=..,IMSI=..") -> ack 0x8001 with a new session id in
 * the header; 2 heartbeat -> ack 0x8002, body = CRC32 of the current config in decimal; 33 config ->
 * ack 0x8021, body = the config "heartbeat=<ms>,type=<t>"; 34 location set -> ack 0x8022.
 * Results: 0 success; 0xA000 the body does not match its crc32; 0x8005 a login without Auth=1 and a
 * DID; 0x8006 a heartbeat, config or location set from an unknown session (TcpWork then logs in
 * again); 0x8000 an unknown command.
 */
package gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.CRC32;

public class Gateway implements Function<String, Object> {
	/** Robolectric may load this class once per sandbox; the running server is kept here, in JDK types. */
	static final String KEY = "gateway.Gateway.server";
	static final int PORT = 4028;
	/** The run-time config handed out until a test sets another. */
	static final String CONFIG = "heartbeat=20000,type=gps";

	static final short OK = 0, ERROR = (short) 0x8000, LOGIN_ERROR = (short) 0x8005,
			UNKNOWN_SESSION = (short) 0x8006, BAD_DATA = (short) 0xA000;

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(KEY) == null) {
				Gateway g = new Gateway();
				g.listen();
				System.getProperties().put(KEY, g);
			}
		}
	}

	/** Forgets sessions and the request log, and hands out the first config again. */
	public static void reset() {
		control("reset");
	}

	/** Ends every session, so the next heartbeat is answered 0x8006. */
	public static void expireSessions() {
		control("expire");
	}

	/** The config the next config request gets (and whose CRC32 heartbeats answer). */
	public static void setConfig(String config) {
		control("config=" + config);
	}

	/** The requests answered so far, oldest first: "login DID=..", "heartbeat 7", "config 7", ... */
	@SuppressWarnings("unchecked")
	public static List<String> received() {
		return (List<String>) control("received");
	}

	static Object control(String what) {
		start();
		@SuppressWarnings("unchecked")
		Function<String, Object> g = (Function<String, Object>) System.getProperties().get(KEY);
		return g.apply(what);
	}

	// ---- the running server (one instance per JVM) ----

	final Map<Integer, String> sessions = new HashMap<Integer, String>();
	final List<String> log = new ArrayList<String>();
	String config = CONFIG;
	int nextSession = 0x1001;

	@Override
	public synchronized Object apply(String what) {
		if ("reset".equals(what)) {
			sessions.clear();
			log.clear();
			config = CONFIG;
		} else if ("expire".equals(what)) {
			sessions.clear();
		} else if (what.startsWith("config=")) {
			config = what.substring("config=".length());
		} else if ("received".equals(what)) {
			return new ArrayList<String>(log);
		}
		return null;
	}

	void listen() {
		try {
			final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(() -> {
				while (true) {
					try {
						final Socket s = server.accept();
						Thread h = new Thread(() -> serve(s), "gateway-conn");
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "gateway-" + PORT);
			t.setDaemon(true);
			t.start();
		} catch (IOException e) {
			throw new IllegalStateException("gateway: port " + PORT + " not available: " + e, e);
		}
	}

	void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[17];
			in.readFully(header);
			ByteBuffer h = ByteBuffer.wrap(header);
			byte ver = h.get(0);
			int session = h.getInt(1);
			short sequence = h.getShort(5);
			short command = h.getShort(7);
			int crc = h.getInt(11);
			int length = h.getShort(15) & 0xffff;
			byte[] body = new byte[length];
			in.readFully(body);
			byte[] answer = answer(ver, session, sequence, command, crc, body);
			OutputStream out = socket.getOutputStream();
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			// the client went away; nothing to answer
		}
	}

	synchronized byte[] answer(byte ver, int session, short sequence, short command, int crc, byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		short ack = (short) (command | 0x8000);
		if ((int) crc32(body) != crc) {
			log.add("bad crc " + command);
			return reply(ver, session, sequence, ack, BAD_DATA, "");
		}
		switch (command) {
		case 1: {
			Map<String, String> fields = fields(text);
			String did = fields.get("DID");
			if (!"1".equals(fields.get("Auth")) || did == null || did.isEmpty() || "null".equals(did)) {
				log.add("login refused " + text);
				return reply(ver, session, sequence, ack, LOGIN_ERROR, "");
			}
			int sid = nextSession++;
			sessions.put(sid, did);
			log.add("login DID=" + did + " SID=" + sid);
			return reply(ver, sid, sequence, ack, OK, "SID=" + sid);
		}
		case 2:
		case 33:
		case 34: {
			String name = command == 2 ? "heartbeat" : command == 33 ? "config" : "location " + text;
			if (!sessions.containsKey(session)) {
				log.add(name + " unknown session " + session);
				return reply(ver, session, sequence, ack, UNKNOWN_SESSION, "");
			}
			log.add(name + " " + session);
			String answer = command == 2 ? String.valueOf(crc32(config.getBytes(StandardCharsets.UTF_8)))
					: command == 33 ? config : "";
			return reply(ver, session, sequence, ack, OK, answer);
		}
		default:
			log.add("unknown command " + command);
			return reply(ver, session, sequence, ack, ERROR, "");
		}
	}

	static byte[] reply(byte ver, int session, short sequence, short ack, short result, String body) {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ByteBuffer r = ByteBuffer.allocate(13 + b.length);
		r.put(ver).putInt(session).putShort((short) (sequence + 1)).putShort(ack).putShort(result)
				.putShort((short) b.length).put(b);
		return r.array();
	}

	static Map<String, String> fields(String text) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : text.split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				m.put(part.substring(0, eq), part.substring(eq + 1));
		}
		return m;
	}

	static long crc32(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}
}
