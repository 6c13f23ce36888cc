/*
 * Keeps the device in touch with a tracking gateway by sending login, heartbeat, config and
 * location-set packets on a repeating alarm. The constructor reads the saved config string from
 * the "xfinder.xml" preferences, takes the heartbeat interval and the string's CRC32 from it, then
 * arms the alarm. Each alarm broadcast reaches SendHeartBeatReceiver. Based on isRegister,
 * MyApplication.LoginSuccess and IsChange2Disabled, it either registers through NetWorkThread,
 * logs in, or sends a heartbeat or location-set packet. Every packet goes out on its own thread
 * through dealSocketData, which reads one reply header and updates sequenceId, sessionId,
 * HeartTime and crc32; follow-up requests are posted to handler.
 */
package com.ixmerio.xfinder.net.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.net.NetWorkThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpWork {
	public String tag = "TcpWork";

	/**
	 * CRC32 of the stored config text; a heartbeat reply carrying a different number causes a
	 * config request.
	 */
	public long crc32 = 0;

	/**
	 * Alarm repeat interval in milliseconds; isHeartChange asks the receiver to re-arm the alarm
	 * with the current value on its next firing.
	 */
	public int HeartTime = 30000;// 30秒 heart beart
	public boolean isHeartChange = false;
	SendHeartBeatReceiver alarmReceiver = null;

	/**
	 * While true, each alarm sends a location-set packet instead of a heartbeat; a -32734 reply
	 * sets it back to false.
	 */
	public boolean IsChange2Disabled = false;// 变成disable状态

	/**
	 * Reused for every reply: shorts are read at offset 5 (sequence), 7 (reply id), 9 (result) and
	 * 11 (body length).
	 */
	byte[] msgHeader = new byte[13];
	byte[] msgBody;

	MsgPostHeart package_Heart = new MsgPostHeart();
	MsgPostLogin package_Login = new MsgPostLogin();
	MsgPostConfig package_Config = new MsgPostConfig();
	MsgPostLocationSet package_LocationSet = new MsgPostLocationSet();

	public AlarmManager alarm;
	public PendingIntent sender;
	public Context context = null;

	/**
	 * sequenceId is copied from each reply header and sent back in the next packet; sessionId is
	 * set when a login reply succeeds.
	 */
	short sequenceId = 0;
	int sessionId = 0;

	int Msg_GetConfig = 1000;
	int Msg_Login = 1001;
	boolean isRegister = false;

	/**
	 * The handler is created without a Looper, so it is bound to the constructing thread; socket
	 * threads post here rather than calling postConfig or postLogin directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 注册成功
				isRegister = true;
				TcpWork.this.isHeartChange = true;
				// The new 60 000 ms interval applies once the next alarm sees isHeartChange;
				// storing isRegister makes later instances skip registration.
				HeartTime = 60 * 1000;
				SharedPreferences sp = context.getSharedPreferences(
						"xfinder.xml", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isRegister", true);
				editor.commit();
			} else if (msg.what == Msg_GetConfig) {
				postConfig();
			} else if (msg.what == Msg_Login) {
				postLogin();
			}
		}
	};

	public TcpWork(Context ctx) {
		context = ctx;// 某个组件的上下文
		SharedPreferences sp = context.getSharedPreferences("xfinder.xml",
				Context.MODE_PRIVATE);
		isRegister = sp.getBoolean("isRegister", false);

		// The first run stores a default such as "heartbeat=30000,type=gps"; on later runs the
		// text between "=" and "," becomes HeartTime.
		String strRun = sp.getString("config", "");
		if (!strRun.equals("")) {
			String str = Utils.getNeedString(strRun, "=", ",");
			if (str != null)
				HeartTime = Integer.parseInt(str);
			int index = strRun.indexOf("type=");
		} else {
			strRun = String.format("heartbeat=%d,type=gps", HeartTime);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("config", strRun);
			editor.commit();
		}
		// The checksum is taken over the exact stored text, so it matches only when the server
		// holds the same string.
		crc32 = Utils.getCrc32(strRun);

		RegisterAlarm();
	}

	public void setIsChange2Disabled() {
		IsChange2Disabled = true;
	}

	/**
	 * Each post method stamps version 0x0a, the current sequenceId and sessionId, and a command
	 * code (1 login, 2 heartbeat, 33 config, 34 location set), then sends the packet on a new
	 * thread.
	 */
	public void postLogin() {
		Log.w(tag, "postLogin");
		package_Login.ver = 0x0a;
		package_Login.sequenceID = Utils.shortTobytes(sequenceId);
		package_Login.sessionID = Utils.intTobytes(sessionId);
		package_Login.command = Utils.shortTobytes((short) 1);

		byte[] sendpacket = package_Login.packageData();
		dealSocketThread d = new dealSocketThread(sendpacket);
		d.start();
	}

	public void postHeart() {
		Log.w(tag, "postHeartHeart");
		package_Heart.ver = 0x0a;
		package_Heart.sequenceID = Utils.shortTobytes(sequenceId);
		package_Heart.sessionID = Utils.intTobytes(sessionId);
		package_Heart.command = Utils.shortTobytes((short) 2);

		byte[] sendpacket = package_Heart.packageData();
		dealSocketThread d = new dealSocketThread(sendpacket);
		d.start();
	}

	public void postConfig() {
		Log.w(tag, "postRefresh");
		package_Config.ver = 0x0a;
		package_Config.sequenceID = Utils.shortTobytes(sequenceId);
		package_Config.sessionID = Utils.intTobytes(sessionId);
		package_Config.command = Utils.shortTobytes((short) 33);

		byte[] sendpacket = package_Config.packageData();
		dealSocketThread d = new dealSocketThread(sendpacket);
		d.start();
	}

	public void postLocationSet() {
		Log.w(tag, "postLocationSet");
		package_LocationSet.ver = 0x0a;
		package_LocationSet.sequenceID = Utils.shortTobytes(sequenceId);
		package_LocationSet.sessionID = Utils.intTobytes(sessionId);
		package_LocationSet.command = Utils
				.shortTobytes((short) 34);

		byte[] sendpacket = package_LocationSet.packageData();
		dealSocketThread d = new dealSocketThread(sendpacket);
		d.start();
	}

	/**
	 * Runs the blocking socket exchange off the caller's thread, since Android rejects network I/O
	 * on the main thread.
	 */
	class dealSocketThread extends Thread {
		byte[] data;

		dealSocketThread(byte[] sendpacket) {
			data = sendpacket;
		}

		public void run() {
			dealSocketData(data);
		}
	}

	/**
	 * Handles one request and one reply per connection: it writes the packet, reads a 13-byte
	 * header, then reads a body only for the reply ids that carry one.
	 */
	public void dealSocketData(byte[] sendpacket) {
		Socket socket = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			socket = new Socket(InetAddress.getByName("gw.tracker-gateway.example"), 4028);
			// A silent server makes the read fail after 60 s with a timeout, which is an
			// IOException and lands in the catch below.
			socket.setSoTimeout(60 * 1000);
			socket.setTcpNoDelay(true);// 关闭吸收算法

			out = socket.getOutputStream();
			in = socket.getInputStream();

			out.write(sendpacket, 0, sendpacket.length);
			out.flush();

			int num = 0;
			num = in.read(msgHeader, 0, msgHeader.length); // 先接收头部
			// A short header read drops the whole reply, so no state is changed.
			if (num == msgHeader.length) {
				sequenceId = Utils.byteToshort(msgHeader, 5);
				short id = Utils.byteToshort(msgHeader, 7);
				short result = Utils.byteToshort(msgHeader, 9);

				short lenght = Utils.byteToshort(msgHeader, 11);
				System.out.println("sequenceId: " + sequenceId + "--id:" + id
						+ "--result:" + result + "--lenght:" + lenght);

				// This result is checked before the reply id: it clears LoginSuccess, so later
				// alarms keep logging in, and posts a login request.
				if (result == -32762) {
					// 表示身份不正确
					Message msg = new Message();
					msg.what = Msg_Login;
					handler.sendMessage(msg);

					MyApplication.LoginSuccess = false;
					return;
				}

				switch (id) {
				case -32766:// 心跳包结果 +crc32
					System.out.print("Receive HeartBeart-: " + lenght);
					// The body is a decimal checksum; for example "12345" with crc32 equal to
					// 12345 does nothing, while any other number posts Msg_GetConfig.
					if (result == 0 && lenght > 0) {
						msgBody = new byte[lenght];
						num = in.read(msgBody, 0, lenght); // 再接收body部分
						if (num != lenght)
							return;
						String s = new String(msgBody);
						if (s != null) {
							try {
								// The length check means every byte decoded to one character; a
								// parse failure is only logged.
								if (s.length() == num) {
									long l = Long.parseLong(s);
									if (l != crc32) {
										Message msg = new Message();
										msg.what = Msg_GetConfig;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								Log.e("CRC32", s);
							}
						}
					}
					break;

				case -32735:// 重新获得config
					System.out.print("Receive HeartBeart-: " + lenght);
					if (lenght > 0) {
						msgBody = new byte[lenght];
						num = in.read(msgBody, 0, lenght); // 再接收body部分
						if (num != lenght)
							return;
						String retconfig = new String(msgBody);

						// The new config replaces the stored one, and crc32 is recomputed from it
						// so the next heartbeat checksum can match.
						String strRun = Utils.getNeedString(retconfig, "=", ",");
						if (strRun != null)
							HeartTime = Integer.parseInt(strRun);// 获得心跳时间
						isHeartChange = true;
						int index = retconfig.indexOf("type=");
						// 保存
						SharedPreferences spriteRun = context
								.getSharedPreferences("xfinder.xml",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spriteRun.edit();
						editor.putString("config", retconfig);
						editor.commit();
						System.out.println("runtimeback: " + retconfig + "HeartTime: "+HeartTime+ " Locationtype: "+retconfig.substring(index+1));
						crc32 = Utils.getCrc32(retconfig);
					}
					break;

				case -32734:
					System.out
							.println("recv Command_Location_Set_Ack SID: "
									+ sessionId);
					IsChange2Disabled = false;
					break;

				case -32767:
					if (lenght > 0) {
						msgBody = new byte[lenght];
						num = in.read(msgBody, 0, lenght); // 再接收body部分
						if (num != lenght)
							return;
						// A session is only taken from a successful reply that has a non-empty
						// body; the id is read from header bytes starting at offset 1.
						if (result == 0) {// 登陆成功
							sessionId = Utils.bytesToint(msgHeader, 1);
							System.out.println("login success SID: "
									+ sessionId);
							MyApplication.LoginSuccess = true;
						}
					}
					break;
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream and the socket are closed in separate tries, so a failure closing one
			// does not skip the rest.
			if (out != null)
				try {
					out.close();
				} // Close the output stream.
				catch (Exception e) {
					Log.e("tcpwork error1:", e.toString());
				}

			if (in != null)
				try {
					in.close();
				} // Close the input stream.
				catch (Exception e) {
					Log.e("tcpwork error2:", e.toString());
				}

			if (socket != null)
				try {
					socket.close();
				} // Close the socket itself
				catch (Exception e) {
					Log.e("tcpwork error3:", e.toString());
				}
		}
	}

	// 定时器 //发送心跳
	public void RegisterAlarm() {
		// The receiver is registered on the context for a custom action, and the PendingIntent is
		// limited to this package. The alarm first fires at once, then every HeartTime ms, waking
		// the device.
		alarmReceiver = new SendHeartBeatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SendHeartBeatReceiver");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		context.registerReceiver(alarmReceiver, filter);

		Intent sendIntent = new Intent();
		sendIntent.setAction("SendHeartBeatReceiver");
		sendIntent.setPackage(context.getPackageName());
		sender = PendingIntent.getBroadcast(context, 0, sendIntent, 0);

		alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), HeartTime, sender);
	}

	public class SendHeartBeatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calling setRepeating again with the same PendingIntent replaces the existing alarm,
			// so the new interval starts one period from now.
			if (isHeartChange) {
				isHeartChange = false;
				Log.e("test", String.format("reStart--time:%d", HeartTime));
				alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + HeartTime, HeartTime,
						sender);
			}

			// The order is: register until registration succeeds, then log in until LoginSuccess
			// is set, then send either a location-set packet or a heartbeat.
			if (isRegister == false) {
				String postbody = PackagePostData.regTerminal(
						MyApplication.imsi, MyApplication.imei,
						MyApplication.deviceName, MyApplication.sdk,
						MyApplication.osVer, "2", "3");
				NetWorkThread net_biz = new NetWorkThread(handler,
						EventId.regTerminal, postbody, true, context);
				net_biz.start();
			} else {
				if (MyApplication.LoginSuccess) {
					if (IsChange2Disabled) {
						postLocationSet();
					}
					if (!IsChange2Disabled)
						postHeart();
				} else {
					// 登陆
					postLogin();
				}
			}
		}
	}
}
