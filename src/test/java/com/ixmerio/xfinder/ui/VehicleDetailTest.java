/*
 * Robolectric tests that sign in as zhangsan against the local backend, open vehicle V1001's
 * detail screen from its popup on the "my vehicles" map, and check the vehicle file, the polled
 * dashboard, the day drive log, date picking, track replay with SMS sharing, and the history track
 * screen. Before each test, signIn resets the backend, launches, signs in and opens the map. popup
 * then chooses which detail tab opens, and stopPolling ends the detail view's thread so no poller
 * outlives the test. AppDriver.settle runs pending work after clicks so assertions see the
 * finished screen. The helpers day, pick and find build expected dates and drive the date picker.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.ixmerio.app.view.CalendarView;
import com.ixmerio.app.view.DashView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.map.Mark;
import com.tordalia.woxingtong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The vehicle detail's three tabs, the day drive log, track replay and sharing. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailTest {
	/**
	 * The signed-in main activity; it stays null if signIn fails before the assignment, which
	 * stopPolling checks.
	 */
	XFinder x;

	@Before
	public void signIn() {
		AppDriver.startBackend();
		// The expected texts asserted below are the values the backend holds right after this
		// reset.
		backend.Backend.reset();
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
		// btn_wdac opens the map that popup reads through x.dialogXFinderMapView.
		x.findViewById(R.id.btn_wdac).performClick();
		AppDriver.settle();
	}

	@After
	public void stopPolling() {
		if (x != null) {
			// Stops the detail view's polling thread; dashboardPollsReadingsThatChange shows that
			// the thread keeps updating readings while it runs.
			x.getVehicleDetailView().killThread();
		}
	}

	/** Taps V1001's mark on the "my vehicles" map and presses a button of its popup. */
	void popup(int button) {
		XFinderMapView map = x.dialogXFinderMapView;
		MapView mv = (MapView) map.findViewById(R.id.mymap);
		Mark mark = map.markLayer.getPoi("V1001");
		// Converts V1001's geographic position to screen pixels so a real tap can be simulated on
		// the map projection.
		Point pt = mv.getProjection().toPixels(mark.getPosition(), null);
		GeoPoint above = mv.getProjection().fromPixels(pt.x, pt.y - 4);
		// The tap point is 4 pixels above the mark's anchor; onTap must return true, meaning the
		// layer took the tap and showed the popup whose button is clicked next.
		assertTrue(map.markLayer.onTap(above, mv));
		map.findViewById(button).performClick();
		AppDriver.settle();
	}

	/**
	 * Today shifted by offset days in the default zone, formatted like the date button; for
	 * example, day(-1) is yesterday and day(0) is today.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	String detailTexts() {
		// AppDriver.texts joins the visible texts with " | ", the separator seen in the expected
		// strings below.
		return AppDriver.texts(x.getVehicleDetailView());
	}

	@Test
	public void vehicleFileShowsTheServersProperties() {
		// Button04 opens the vehicle file; tapping each of the three section headers (child 0)
		// expands it so its values appear in the texts.
		popup(R.id.Button04);
		VehicleDetail d = x.getVehicleDetailView();
		assertEquals(d, AppDriver.popView());
		assertEquals("我的帕萨特", d.getTextView().getText().toString());
		for (int i = 0; i < 3; i++) {
			((ViewGroup) ((ViewGroup) d.findViewById(R.id.vehiclepropertylayout)).getChildAt(i)).getChildAt(0).performClick();
		}
		String t = detailTexts();
		for (String s : new String[] { "京A12345", "大众", "帕萨特", "1.8T", "自动(AT)", "93#(京92#)", "国4", "轿车", "2014-03-10",
				"私家车", "23456 公里", "北京华通大众4S店", "HT20140328001", "否", "当前保单", "平安保险", "PA1101202400123", "95511" }) {
			assertTrue(s + " in " + t, t.contains(s));
		}
	}

	@Test
	public void aLaterVehicleFileOpensEachSectionAtOneTap() {
		// Two rounds check that a second visit still needs only one tap per section, so state left
		// from the first visit must not make that tap collapse a section.
		for (int round = 0; round < 2; round++) {
			popup(R.id.Button04);
			VehicleDetail d = x.getVehicleDetailView();
			ViewGroup sections = (ViewGroup) d.findViewById(R.id.vehiclepropertylayout);
			for (int i = 0; i < 3; i++) {
				ViewGroup section = (ViewGroup) sections.getChildAt(i);
				section.getChildAt(0).performClick();
				// Child 1 of a section is its body, shown once the header is tapped.
				assertEquals(View.VISIBLE, section.getChildAt(1).getVisibility());
			}
			// The left button goes back to the map so popup can open the file again.
			d.getLeftDefaultButton().performClick();
			AppDriver.settle();
		}
	}

	@Test
	public void dashboardPollsReadingsThatChange() throws Exception {
		// Button01 opens the dashboard tab with fuel use, water temperature and the speed dial.
		popup(R.id.Button01);
		VehicleDetail d = x.getVehicleDetailView();
		TextView fuel = (TextView) d.findViewById(R.id.youhao);
		assertEquals("油 耗:  7.6L/100km", fuel.getText().toString());
		assertEquals("水 温:  84℃", ((TextView) d.findViewById(R.id.shuiwen)).getText().toString());
		DashView speed = (DashView) ((ViewGroup) d.findViewById(R.id.mkh)).getChildAt(0);
		assertEquals(32, speed.getSpeed(), 0);
		// Real time passes so the polling thread fetches the next reading; settle then applies the
		// posted update (7.6 becomes 8.0 and speed 32 becomes 48).
		Thread.sleep(4700);
		AppDriver.settle();
		assertEquals("油 耗:  8.0L/100km", fuel.getText().toString());
		assertEquals(48, speed.getSpeed(), 0);
		// switching to another tab stops the polling
		d.groupSelectDetail();
		Thread.sleep(4700);
		AppDriver.settle();
		// The value is unchanged after the same wait, which shows that polling stopped.
		assertEquals("油 耗:  8.0L/100km", fuel.getText().toString());
	}

	@Test
	public void dayDriveLogListsSegmentsWithMileage() {
		// Button03 opens the day drive log for today.
		popup(R.id.Button03);
		VehicleDetail d = x.getVehicleDetailView();
		Button date = (Button) d.findViewById(R.id.date);
		assertEquals(day(0), date.getText().toString());
		ListView list = (ListView) d.findViewById(R.id.recentTrack);
		// The adapter holds one extra row beyond the segments, so a count of 3 means two segments.
		assertEquals(2, list.getAdapter().getCount() - 1);
		String row = AppDriver.texts(list.getAdapter().getView(0, null, list));
		assertEquals("07:40 从： | 北京市朝阳区望京附近 | 08:15 到： | 海淀区三元桥附近 | 4.7 Km | 停留 9小时50分钟", row);
		// The mile box shows the day's total.
		assertEquals("9.8", ((TextView) d.findViewById(R.id.mile)).getText().toString());

		d.findViewById(R.id.preDay).performClick();
		AppDriver.settle();
		assertEquals(day(-1), date.getText().toString());
		assertTrue(AppDriver.texts(list.getAdapter().getView(1, null, list)).contains("5.1 Km"));

		d.findViewById(R.id.nexDay).performClick();
		// The first nexDay click returns to today and the second would pass it, so it is refused
		// with a toast and the date stays day(0).
		d.findViewById(R.id.nexDay).performClick();
		AppDriver.settle();
		assertEquals(day(0), date.getText().toString());
		assertEquals("您选择的查询时间已超出当前日期范围！", ShadowToast.getTextOfLatestToast());
	}

	/** Picks a day in the track tab's date picker: year and month boxes, then a tap on the day's cell. */
	static void pick(Calendar c) {
		ViewGroup widget = (ViewGroup) AppDriver.dialog().findViewById(android.R.id.content);
		// A depth-first search of the picker dialog; a missing CalendarView would give null and
		// fail at goToday.
		CalendarView cal = (CalendarView) find(widget, CalendarView.class);
		cal.goToday(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
		// MonthDisplayHelper gives the row and column of the day in the month grid that the view
		// is assumed to draw.
		MonthDisplayHelper h = new MonthDisplayHelper(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
		int day = c.get(Calendar.DAY_OF_MONTH);
		int cell = Utils.dip2px(cal.getContext(), 40);
		float px = Utils.dip2px(cal.getContext(), 4) + cell * h.getColumnOf(day) + cell / 2;
		// Cells are 40dp square after a 4dp left margin; vertically, 1dp plus half a cell come
		// before the rows. Taking the cell as 40 px, a day in column 3 and row 2 is tapped at x =
		// 4+120+20 = 144 and y = 1+20+80+20 = 121.
		float py = Utils.dip2px(cal.getContext(), 1) + cell / 2 + cell * h.getRowOf(day) + cell / 2;
		long now = SystemClock.uptimeMillis();
		// Only a touch-down is sent, so the test relies on the view choosing the day on
		// ACTION_DOWN.
		cal.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
	}

	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void datePickerLoadsTheChosenDay() {
		popup(R.id.Button03);
		VehicleDetail d = x.getVehicleDetailView();
		// Tapping the date button opens the picker dialog that pick drives.
		d.findViewById(R.id.date).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -2);
		pick(c);
		AppDriver.settle();
		assertEquals(day(-2), ((Button) d.findViewById(R.id.date)).getText().toString());
		ListView list = (ListView) d.findViewById(R.id.recentTrack);
		assertEquals("5.0 Km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mile)).getText().toString());

		// a day without records shows the plain note, not a retry button
		d.findViewById(R.id.date).performClick();
		// c was already two days back, so this picks ten days before today, a day the backend has
		// no track for.
		c.add(Calendar.DATE, -8);
		pick(c);
		AppDriver.settle();
		// No segment rows remain, only the single note row.
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals("当日无轨迹记录！", AppDriver.texts(list.getAdapter().getView(0, null, list)));
	}

	@Test
	public void segmentAndDayReplayDrawThePointsAndShareBySms() {
		popup(R.id.Button03);
		VehicleDetail d = x.getVehicleDetailView();
		ListView list = (ListView) d.findViewById(R.id.recentTrack);
		// Replaying the row at position 1 opens the map with one segment's 10 path points and the
		// plate as the title.
		list.performItemClick(null, 1, 1);
		AppDriver.settle();
		XFinderMapView map = x.dialogXFinderMapView;
		assertEquals(map, AppDriver.popView());
		assertEquals("京A12345", map.getTextView().getText().toString());
		assertEquals(10, map.markLayer.getPathLayer().size());

		map.getLeftDefaultButton().performClick();
		AppDriver.settle();
		// mileLayout replays the whole day: 20 points titled with the vehicle name, the last at
		// 18:47:45.
		d.findViewById(R.id.mileLayout).performClick();
		AppDriver.settle();
		assertEquals("我的帕萨特", map.getTextView().getText().toString());
		assertEquals(20, map.markLayer.getPathLayer().size());
		assertEquals(day(0) + " 18:47:45", map.markLayer.getPathLayer().get(19).time);

		Button share = map.getRightDefalutButton();
		assertEquals("轨迹分享", share.getText().toString());
		share.performClick();
		AppDriver.settle();
		// AppDriver.outside records intents sent out of the app; the share is the latest one.
		Intent sms = AppDriver.outside.get(AppDriver.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" with no number leaves the recipient for the user to choose.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body names the vehicle and the times of the replay's first and last points.
		assertTrue(body, body.contains("我的帕萨特在" + day(0) + " 07:40:18至" + day(0) + " 18:47:45的行驶轨迹"));
	}

	@Test
	public void historyTrackListsTheDayAndReplaysARow() {
		x.getHistoryTrackView().show(208);
		// setVehicle picks V1001, whose day list loads on settle.
		x.getHistoryTrackView().setVehicle("V1001", "京A12345");
		AppDriver.settle();
		HistoryTrack h = x.getHistoryTrackView();
		assertEquals("行车记录", h.getTextView().getText().toString());
		ListView list = (ListView) h.findViewById(R.id.recentTrack);
		assertEquals(2, list.getAdapter().getCount() - 1);
		assertEquals("4.7 Km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mile)).getText().toString());
		h.findViewById(R.id.preDay).performClick();
		AppDriver.settle();
		assertEquals(day(-1), ((Button) h.findViewById(R.id.date)).getText().toString());
		assertEquals("4.6 Km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mile)).getText().toString());
		// Replaying a row opens the map with 10 points, so the history screen is no longer on top.
		list.performItemClick(null, 0, 0);
		AppDriver.settle();
		assertEquals(10, x.dialogXFinderMapView.markLayer.getPathLayer().size());
		assertNotEquals(h, AppDriver.popView());
	}
}
