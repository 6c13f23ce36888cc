package com.ixmerio.xfinder.net.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;

import java.util.List;
import java.util.function.BooleanSupplier;

import gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * TcpWork against the gateway stand-in (stubs/gateway) and the backend stand-in: each alarm tick
 * first registers the terminal over HTTP, then logs in, then heartbeats; a heartbeat whose CRC
 * differs from the saved config fetches the new config, and an unknown session logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpWorkTest {
	ShadowAlarmManager alarms;

	void tick() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, done.getAsBoolean());
	}

	@Test
	public void registersLogsInHeartbeatsAndFollowsConfig() throws Exception {
		backend.Backend.start();
		Gateway.start();
		Gateway.reset();
		MyApplication.imei = "860000000000017";
		MyApplication.imsi = "460001234567890";
		MyApplication.LoginSuccess = false;
		Context ctx = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		SharedPreferences sp = ctx.getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE);

		TcpWork tcp = new TcpWork(ctx);
		assertEquals(30000, alarms.peekNextScheduledAlarm().interval);
		assertEquals("heartbeat=30000,type=gps", sp.getString("config", ""));

		// not registered yet: the tick registers the terminal over HTTP, then beats every minute
		tick();
		waitFor("registered", () -> tcp.isRegister);
		assertTrue(sp.getBoolean("isRegister", false));
		assertEquals(60000, tcp.HeartTime);
		assertFalse(MyApplication.LoginSuccess);

		tick();
		assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
		waitFor("logged in", () -> MyApplication.LoginSuccess);
		List<String> log = Gateway.received();
		assertEquals("login DID=860000000000017 SID=" + tcp.sessionId, log.get(0));

		// the gateway's config differs from the saved one: its CRC in the heartbeat ack fetches it
		tick();
		waitFor("new config", () -> tcp.crc32 == Utils.getCrc32("heartbeat=20000,type=gps"));
		assertEquals("heartbeat=20000,type=gps", sp.getString("config", ""));
		assertEquals(20000, tcp.HeartTime);
		int sid = tcp.sessionId;
		tick();
		assertEquals(20000, alarms.peekNextScheduledAlarm().interval);
		waitFor("second heartbeat", () -> Gateway.received().size() == 4);
		assertEquals("[heartbeat " + sid + ", config " + sid + ", heartbeat " + sid + "]",
				Gateway.received().subList(1, 4).toString());

		// a session the gateway no longer knows: TcpWork logs in again and gets a new one
		Gateway.expireSessions();
		tick();
		waitFor("logged in again", () -> MyApplication.LoginSuccess && tcp.sessionId != sid);
		log = Gateway.received();
		assertEquals("heartbeat unknown session " + sid, log.get(4));
		assertEquals("login DID=860000000000017 SID=" + tcp.sessionId, log.get(5));

		// switched to disabled: the tick sends the location setting in place of the heartbeat
		tcp.setIsChange2Disabled();
		tick();
		waitFor("location set", () -> Gateway.received().size() == 7);
		assertEquals("location  " + tcp.sessionId, Gateway.received().get(6));
	}
}
