/*
 * Fetches pushed messages for the logged-in user and stores them locally. Each start request posts
 * a pushMsgList command with the push API key and user id on a NetWorkThread. The reply comes back
 * to the handler, which saves the message list on what 1 and only stops on what 2. saveMessage
 * inserts one unread MessageInfo per entry and acknowledges each entry to the server by its
 * recUid. When anything was added, it raises the notification count, passes the count to
 * Utils.ChangeMessageIcon and broadcasts Receiver_PushMsg.
 */
package com.ixmerio.xfinder.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.db.MessageDBHelper;
import com.ixmerio.xfinder.db.MessageInfo;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务：由AlarmManager每2分钟启动一次，从推送接口获取当前用户的新消息，存入本地消息库，
 * 通知栏提醒并广播，然后告诉服务器消息已收到
 */
public class MessageService extends Service {
	public static final String Tag = "MessageService";

	/**
	 * Only the most recent startId is kept, so stopSelf(lastStartId) stops the service only when
	 * no newer start has arrived in the meantime.
	 */
	private int lastStartId;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On what 1, msg.obj is a MyMessage whose obj holds the parsed ResultJson.
			if (msg.what == 1) {
				saveMessage((ResultJson) ((MyMessage) msg.obj).obj);
				stopSelf(lastStartId);
			} else if (msg.what == 2) {
				stopSelf(lastStartId);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// Without a login there is no user to ask for, so the start request ends at once.
		if (!MyApplication.LoginSuccess) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		String param = null;
		try {
			JSONObject root = new JSONObject();
			JSONObject params = new JSONObject();
			root.put("cmd", "pushMsgList");
			root.put("params", params);
			params.put("apiKey", MyApplication.push_apikey);
			params.put("userId", MyApplication.USER_ID);
			param = root.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetWorkThread thread = new NetWorkThread(handler, 0, MyApplication.push_url, param, false, this);
		thread.start();
		return START_NOT_STICKY;
	}

	private void saveMessage(ResultJson r) {
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(this);
		int count = 0;
		try {
			JSONArray list = r.detail.getJSONArray("msgList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject msg = list.getJSONObject(i);
				// The stored body keeps only type, objId, name and msg, saved as a JSON string.
				JSONObject body = new JSONObject();
				body.put("type", msg.optString("type"));
				body.put("objId", msg.optString("objId"));
				body.put("name", msg.optString("name"));
				body.put("msg", msg.optString("msg"));

				MessageInfo info = new MessageInfo();
				info.user = MyApplication.Login_Name;
				info.isread = 0;
				info.msgtype = msg.optInt("type");
				info.msgbody = body.toString();
				info.localtime = msg.optString("time");
				dbHelper.insert(info);
				count++;

				// 告诉服务器该消息已收到
				NetWorkThread thread = new NetWorkThread(new Handler(), EventId.syncPushMsgStatus,
						PackagePostData.syncPushMsgStatus(msg.optString("recUid")), false, this);
				thread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dbHelper.close();
		Log.d(Tag, "new messages: " + count);

		// count covers the entries inserted before any JSON error, so a partly parsed list still
		// updates the count and sends the broadcast.
		if (count > 0) {
			MyApplication.notificationNum += count;
			Utils.ChangeMessageIcon(this, MyApplication.notificationNum);
			Intent intent = new Intent(MyApplication.Receiver_PushMsg);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
}
