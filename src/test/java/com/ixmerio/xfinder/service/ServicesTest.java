/*
 * Checks two background paths by driving the app through AppDriver against backend.Backend. In the
 * first, sign-in writes a per-user preference and schedules a repeating alarm aimed at
 * MessageService; that service's polling stores messages through MessageDBHelper and shows the
 * unread badge. In the second, a LocationManager fix reaches MyApplication.locationService and is
 * announced by broadcast. The backend is reset after every test so each one starts from its reset
 * data.
 */
package com.ixmerio.xfinder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.MessageDBHelper;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The services XFinder starts: push-id sync, message polling, phone location. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Runs after each test, pass or fail, so sessions or data one test changed on the backend do
	 * not carry into the next.
	 */
	@After
	public void backToData() {
		backend.Backend.reset();
	}

	@Test
	public void pushIdSyncStartsPollingAndNewMessagesShowUnreadWithBadge() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		// The key is read with default 1, so reading 0 proves sign-in wrote it rather than the key
		// being absent.
		assertEquals(0, x.getSharedPreferences("xfinder.xml", 0).getInt("1.1_zhangsan", 1));
		ShadowAlarmManager am = shadowOf((AlarmManager) x.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		// 2 * 60 * 1000 = 120000 ms, a two-minute poll; the later clock advance uses exactly that
		// span to make the alarm fire once more.
		assertEquals(2 * 60 * 1000, alarm.interval);
		assertEquals(MessageService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// the alarm has run MessageService: the stand-in's two messages are stored, the badge shows
		assertEquals(View.VISIBLE, x.findViewById(R.id.main_msg_icon).getVisibility());
		// Opens the message list; settle lets the PopView be shown before it is looked up.
		x.findViewById(R.id.btn_xxtx).performClick();
		AppDriver.settle();
		PopView list = AppDriver.popView();
		ListView rows = (ListView) list.findViewById(R.id.messagelist);
		// The adapter yields three rows although two messages are stored, and the fault message is
		// expected at row 1.
		assertEquals(3, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		String texts = AppDriver.texts(row);
		assertTrue(texts, texts.contains("故障提醒") && texts.contains("检测到故障码P0301：1缸失火，请尽快到服务站检修。"));
		// getCreatedFromResId reports which drawable resource built the background, so read state
		// is checked by resource rather than by pixels.
		assertEquals(R.drawable.message_unread, shadowOf(row.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());

		// polled again two minutes later: nothing new on the server, nothing stored twice
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		AppDriver.settle();
		MessageDBHelper db = new MessageDBHelper();
		db.open(x);
		assertEquals(2, db.getAllMessage().size());
		db.close();
	}

	@Test
	public void phoneLocationReachesPositionAndIsAnnounced() {
		XFinder x = AppDriver.launch();
		// Taken before the fix is sent, so the assertions below check that this same service
		// object was updated.
		LocationService service = MyApplication.locationService;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// The shadow hands the fix to listeners registered with LocationManager, as a real
		// provider update would.
		shadowOf((LocationManager) x.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver.settle();
		// A delta of 1e-9 tolerates only floating-point noise, so the coordinates must arrive
		// unchanged.
		assertEquals(31.2304, service.position.latitude, 1e-9);
		assertEquals(121.4737, service.position.longtitude, 1e-9);
		boolean announced = false;
		for (Intent i : shadowOf(x.getApplication()).getBroadcastIntents()) {
			// OR-accumulates over every broadcast the application has sent, so one match with this
			// action passes whatever the order or count.
			announced |= "com.ixmerio.locationchage".equals(i.getAction());
		}
		assertTrue(announced);
	}
}
