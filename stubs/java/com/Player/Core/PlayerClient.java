// Stand-in for the video player SDK's PlayerClient (outside code): a session with the road-camera
// server. It contacts no server; the camera tree it lists is read at login from the data file
// stubs/video/cameras.json (found from the working directory upwards).
package com.Player.Core;

import android.util.Log;

import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerClient {
	private static final String TAG = "PlayerClient";
	static final String DATA_FILE = "stubs/video/cameras.json";
	/** Error codes, as the app describes them: protocol error, network error, no data. */
	static final int ERR_PROTOCOL = -8;
	static final int ERR_NET = -9;
	static final int ERR_NO_DATA = -10;

	private String host;
	private int port;
	private String user;
	private volatile int session;
	private volatile int lastError;
	private List<TFileListNode> nodes = new ArrayList<TFileListNode>();
	private final Map<Integer, Cursor> lists = new HashMap<Integer, Cursor>();
	private int nextHandle = 1;

	private static class Cursor {
		final List<TFileListNode> nodes;
		int next;

		Cursor(List<TFileListNode> nodes) {
			this.nodes = nodes;
		}
	}

	public PlayerClient() {
	}

	public void InitParam(String host, int port, String user, String password, String imsi, TLoginParam param) {
		this.host = host;
		this.port = port;
		this.user = user;
		session = 0;
	}

	public boolean IsLogin() {
		return session > 0;
	}

	/** Returns a session id above 0, or a negative error code that GetLastErrorEx also reports. */
	public synchronized int LoginEx() {
		if (host == null || host.length() == 0) {
			return fail(ERR_NET);
		}
		if (user == null || user.length() == 0) {
			return fail(ERR_PROTOCOL);
		}
		File file = dataFile();
		if (file == null) {
			Log.w(TAG, "no " + DATA_FILE + " above " + System.getProperty("user.dir"));
			return fail(ERR_NO_DATA);
		}
		try {
			List<TFileListNode> list = new ArrayList<TFileListNode>();
			JSONArray roots = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("nodes");
			read(roots, 0, list);
			nodes = list;
		} catch (IOException | JSONException e) {
			Log.w(TAG, "cannot read " + file + ": " + e);
			return fail(ERR_NO_DATA);
		}
		Log.d(TAG, "login " + user + "@" + host + ":" + port + ", " + nodes.size() + " nodes");
		lastError = 0;
		session = 1;
		return session;
	}

	private int fail(int code) {
		lastError = code;
		session = 0;
		return code;
	}

	private static File dataFile() {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		for (; dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, DATA_FILE);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private static void read(JSONArray array, int parentId, List<TFileListNode> out) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			TFileListNode node = new TFileListNode();
			node.dwNodeId = o.getInt("id");
			node.dwParentNodeId = parentId;
			node.iNodeType = o.getInt("type");
			node.sNodeName = o.getString("name");
			node.sDevId = o.optString("devId", "");
			if (o.has("lat") && o.has("lng")) {
				node.dwLatitude = o.getInt("lat");
				node.dwLongitude = o.getInt("lng");
				node.ucIfLongLat = 1;
			}
			node.ucDevState = o.optInt("state", 0);
			node.ucIfPtz = o.optInt("ptz", 0);
			out.add(node);
			JSONArray children = o.optJSONArray("children");
			if (children != null) {
				read(children, node.dwNodeId, out);
			}
		}
	}

	/** Opens a list of the children of a node (0 = the top level); returns its handle, or a negative error code. */
	public synchronized int DevListQuery(int nodeId) {
		if (session <= 0) {
			return fail(ERR_PROTOCOL);
		}
		List<TFileListNode> children = new ArrayList<TFileListNode>();
		for (TFileListNode n : nodes) {
			if (n.dwParentNodeId == nodeId) {
				children.add(n);
			}
		}
		int handle = nextHandle++;
		lists.put(handle, new Cursor(children));
		return handle;
	}

	public synchronized void DevListMoveFirst(int handle) {
		Cursor c = lists.get(handle);
		if (c != null) {
			c.next = 0;
		}
	}

	/** A copy of the next node of the list, or null at its end. */
	public synchronized TFileListNode DevListGetNextNode(int handle) {
		Cursor c = lists.get(handle);
		if (c == null || c.next >= c.nodes.size()) {
			return null;
		}
		TFileListNode n = c.nodes.get(c.next++);
		TFileListNode copy = new TFileListNode();
		copy.dwNodeId = n.dwNodeId;
		copy.dwParentNodeId = n.dwParentNodeId;
		copy.iNodeType = n.iNodeType;
		copy.sNodeName = n.sNodeName;
		copy.sDevId = n.sDevId;
		copy.dwLatitude = n.dwLatitude;
		copy.dwLongitude = n.dwLongitude;
		copy.ucIfLongLat = n.ucIfLongLat;
		copy.ucDevState = n.ucDevState;
		copy.ucIfPtz = n.ucIfPtz;
		return copy;
	}

	public synchronized void DevListRelease(int handle) {
		lists.remove(handle);
	}

	public int GetLastErrorEx() {
		return lastError;
	}
}
