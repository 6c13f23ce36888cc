/*
 * Runs one HTTP POST on its own thread and reports progress and outcome to a Handler as MyMessage
 * objects. The constructors add an "auth" object to the caller's JSON parameter. run posts it
 * through JsonWork.postResponse and hands the returned status/body array to handResponse. Progress
 * goes out as what 0, success as what 3 then 1, and errors as what 4 then 2. cancelWork clears
 * active, so a result that arrives after cancelling is dropped.
 */
package com.ixmerio.xfinder.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.UiMessage;
import com.ixmerio.xfinder.model.UnpackageResponseData;
import com.tordalia.woxingtong.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkThread extends Thread {
	public static final String Tag = "NetWorkThread";
	private Handler handler;
	private String url;
	private String param;
	/**
	 * Set false by cancelWork; run reads it only after the post returns.
	 */
	public boolean active;
	private int eventId;
	private boolean showMessage;
	/**
	 * Copied onto the parsed ResultJson so receivers can tell which request a reply belongs to.
	 */
	public Object tag;
	Context context;

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns an empty string while MyApplication.res is null, so messages carry blank text
	 * instead of throwing.
	 */
	public String getResourceString(int id) {
		if (MyApplication.res == null) {
			return "";
		}
		return MyApplication.res.getString(id);
	}

	/**
	 * Copies a request, including its already-wrapped param, so "auth" is not added a second time,
	 * and resets active to true. A Java Thread can be started only once, so rerunning a request
	 * needs a fresh object like this.
	 */
	public NetWorkThread(NetWorkThread d) {
		this.context = d.context;
		this.handler = d.handler;
		this.url = d.url;
		this.param = d.param;
		this.eventId = d.eventId;
		this.showMessage = d.showMessage;
		this.tag = d.tag;
		this.active = true;	
	}

	/**
	 * Uses the built-in default endpoint. For example, param {"a":1} becomes
	 * {"a":1,"auth":{"mapType":...,"appName":...}}, with userName and password included only when
	 * they are non-null. An existing "auth" key is replaced.
	 */
	public NetWorkThread(Handler handler, int eventId, String param, boolean message, Context context) {
		this.context = context;
		this.handler = handler;
		this.url = "http://api.example:19080/saasapi/saasapi";
		this.eventId = eventId;
		this.showMessage = message;
		this.active = true;
		try {
			JSONObject jsonObject = new JSONObject(param);

			JSONObject js = new JSONObject();
			if (null != MyApplication.Login_Name) {
				js.put("userName", MyApplication.Login_Name);
			}
			if (null != MyApplication.Login_Password) {
				js.put("password", MyApplication.Login_Password);
			}

			js.put("mapType", PackagePostData.MAPTYPE);
			js.put("appName", PackagePostData.APPNAME);

			jsonObject.put("auth", js);

			this.param = jsonObject.toString();
			Log.w(Tag, param);
		} catch (JSONException e) {
			this.param = param;
			Log.e(Tag, param);
			e.printStackTrace();
		}
	}

	/**
	 * Same wrapping as the default-endpoint constructor, but posts to the caller's URL.
	 */
	public NetWorkThread(Handler handler, int eventId, String url, String param, boolean message, Context context) {
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.eventId = eventId;
		this.showMessage = message;
		this.active = true;
		try {
			JSONObject jsonObject = new JSONObject(param);

			JSONObject js = new JSONObject();

			if (null != MyApplication.Login_Name) {
				js.put("userName", MyApplication.Login_Name);
			}
			if (null != MyApplication.Login_Password) {
				js.put("password", MyApplication.Login_Password);
			}
			js.put("mapType", PackagePostData.MAPTYPE);
			js.put("appName", PackagePostData.APPNAME);

			jsonObject.put("auth", js);

			this.param = jsonObject.toString();
			Log.w(Tag, param);
		} catch (JSONException e) {
			this.param = param;
			Log.e(Tag, param);
			e.printStackTrace();
		}
	}

	/**
	 * The flag matters more than the interrupt: whatever postResponse does, run discards its
	 * result once active is false. Messages already sent are not withdrawn.
	 */
	public void cancelWork() {
		active = false;
		try {
			this.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {
		MyMessage mobj = new MyMessage(getResourceString(R.string.start_connect), showMessage, eventId);
		UiMessage.sendMessage(handler, 0, mobj);
		String[] remoteResult = JsonWork.postResponse(url, param);
		// Checked only after the network call, so cancelling never suppresses the start message.
		if (active == false) {
			return;
		}
		handResponse(remoteResult);
	}

	/**
	 * Element 0 is "0" on success, with the body in element 1; otherwise it names a failure kind.
	 * For example, ["SocketTimeoutException", …] yields connect_failed followed by socket_timeout.
	 * Unrecognised names fall through to other_exception, the same text as "OtherIOException". The
	 * array and its first element must be non-null.
	 */
	public void handResponse(String[] remoteString) {
		handProcess(getResourceString(R.string.connect_analysising));
		if (remoteString[0].equals("0")) {
			handProcess(getResourceString(R.string.connect_success));
			handResponse(remoteString[1]);
		} else {
			String connFailed = getResourceString(R.string.connect_failed);
			if (remoteString[0].equals("UnsupportedEncodingException")) {
				handError(connFailed + getResourceString(R.string.unsupported_encoding));
			} else if (remoteString[0].equals("ClientProtocolException")) {
				handError(connFailed + getResourceString(R.string.client_protocol));
			} else if (remoteString[0].equals("ConnectException")) {
				handError(connFailed + getResourceString(R.string.connect_err));
			} else if (remoteString[0].equals("ConnectTimeoutException")) {
				handError(connFailed + getResourceString(R.string.connect_timeout));
			} else if (remoteString[0].equals("SocketTimeoutException")) {
				handError(connFailed + getResourceString(R.string.socket_timeout));
			} else if (remoteString[0].equals("UnknownHostException")) {
				handError(connFailed + getResourceString(R.string.unknow_host));
			} else if (remoteString[0].equals("OtherIOException")) {
				handError(connFailed + getResourceString(R.string.other_exception));
			} else {
				handError(connFailed + getResourceString(R.string.other_exception));
			}

		}
	}

	/**
	 * A null parse result reports errjsondata. A non-zero r.result sends the ResultJson itself as
	 * the error payload rather than a string, and zero counts as success.
	 */
	private void handResponse(String result) {
		ResultJson r = UnpackageResponseData.unpackage(eventId, result);

		handProcess(getResourceString(R.string.data_analysis_complete));
		if (r == null) {
			handError(getResourceString(R.string.errjsondata));
		} else {
			r.tag = tag;
			if (r.result != 0) {
				handError(r);
			} else {
				handSuccess(r);
			}
		}
	}

	private void handProcess(String msg) {
		MyMessage mobj = new MyMessage(msg, showMessage, eventId);
		UiMessage.sendMessage(this.handler, 0, mobj);
	}

	/**
	 * The same MyMessage instance goes out under what 3 and then what 1.
	 */
	private void handSuccess(ResultJson r) {
		MyMessage mobj = new MyMessage(r, showMessage, eventId);
		UiMessage.sendMessage(this.handler, 3, mobj);
		UiMessage.sendMessage(this.handler, 1, mobj);
	}

	/**
	 * The payload is either a String or a ResultJson, depending on the caller.
	 */
	private void handError(Object msg) {
		MyMessage mobj = new MyMessage(msg, showMessage, eventId);
		UiMessage.sendMessage(this.handler, 4, mobj);
		UiMessage.sendMessage(this.handler, 2, mobj);
	}

	/**
	 * Pauses only when showMessage is set. An interrupt, for example from cancelWork, ends the
	 * sleep early and is only printed.
	 */
	public void waitMoment() {
		if (showMessage == true) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same rule as waitMoment, but waits 2000 ms.
	 */
	public void waitMoment2() {
		if (showMessage == true) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
