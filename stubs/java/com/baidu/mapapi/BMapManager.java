// Stand-in for the Baidu map SDK's BMapManager (outside code). The map key is a licence check: this
// stand-in refuses every key, reporting permission error 300 to the listener during init.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class BMapManager {
	/** Permission state the SDK reports for a key it does not accept. */
	static final int PERMISSION_KEY_REFUSED = 300;

	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		Log.w("BMapManager", "map key refused: " + key);
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_KEY_REFUSED);
		}
		return false;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
