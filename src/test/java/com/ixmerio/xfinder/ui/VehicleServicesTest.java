/*
 * Robolectric tests of the per-vehicle services opened from main-screen buttons: maintenance and
 * its history, the condition report, fuel statistics and monthly charts, and trouble codes with
 * history and paging. open clicks a button and returns the PopView on top. pickVehicle switches
 * vehicles through the title menu, and the tests check that a vehicle without data shows
 * placeholders instead of keeping the previous vehicle's values. signInAsZhouba switches to an
 * account with 21 vehicles to reach paging. field reads private fields by reflection so chart data
 * can be compared with the day records. Some tests hold the backend's lock or shift the default
 * time zone to force an order of replies or a month edge.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.TextProgressBar;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The per-vehicle services opened from the main screen for the current vehicle. */
@RunWith(RobolectricTestRunner.class)
public class VehicleServicesTest {
	/**
	 * Reassigned by signInAsZhouba, so tests always use the latest signed-in activity.
	 */
	XFinder x;

	@Before
	public void signIn() {
		AppDriver.startBackend();
		backend.Backend.reset();
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
	}

	/**
	 * Each service button opens a PopView; settle lets its first load finish before it is
	 * returned.
	 */
	PopView open(int button) {
		x.findViewById(button).performClick();
		AppDriver.settle();
		return AppDriver.popView();
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Signs in again as zhouba, the owner of 21 vehicles; no saved account signs in by itself. */
	void signInAsZhouba() {
		// Clearing xfinder.xml removes the saved account, so launch shows the sign-in screen
		// again.
		x.getSharedPreferences("xfinder.xml", 0).edit().clear().commit();
		AppDriver.launch();
		x = AppDriver.signIn("zhouba", "191919");
	}

	/** Opens the title's vehicle menu and picks the row at the position. */
	static void pickVehicle(PopView screen, int position) {
		// The title doubles as a vehicle menu, so it must be clickable.
		assertTrue(screen.getTextView().isClickable());
		screen.getTextView().performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.lvGroup);
		// zhangsan has three vehicles: V1001, V1002 and V1003, in menu order.
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(null, position, position);
		AppDriver.settle();
		// Picking a row closes the menu.
		assertTrue(!pw.isShowing());
	}

	@Test
	public void maintenanceShowsTheVehiclePickedInTheTitleMenu() {
		// btn_byxx opens maintenance for the current vehicle, V1001.
		PopView m = open(R.id.btn_byxx);
		assertEquals("我的帕萨特", m.getTextView().getText().toString());
		assertEquals("京A12345/我的帕萨特", text(m, R.id.tv_vehicle_no));
		assertEquals("23456公里", text(m, R.id.tv_cur_mileage));
		assertEquals("80天", text(m, R.id.tv_remaind_maintain_days));
		assertEquals("1544公里", text(m, R.id.tv_remaind_maintain_miles));
		assertEquals("北京华通大众4S店", text(m, R.id.tv_maintain_4s));

		pickVehicle(m, 1);
		assertEquals("家用SUV", m.getTextView().getText().toString());
		assertEquals("京B67890/家用SUV", text(m, R.id.tv_vehicle_no));
		assertEquals("335天", text(m, R.id.tv_remaind_maintain_days));
		assertEquals("8800公里", text(m, R.id.tv_remaind_maintain_miles));
		assertEquals("北京丰田望京店", text(m, R.id.tv_maintain_4s));

		// V1003 has no maintenance data: nothing of V1002 stays under its plate
		pickVehicle(m, 2);
		assertEquals("京C24680", m.getTextView().getText().toString());
		for (int id : new int[] { R.id.tv_vehicle_no, R.id.tv_cur_mileage, R.id.tv_remaind_maintain_days,
				R.id.tv_remaind_maintain_miles, R.id.tv_maintain_4s }) {
			assertEquals("--", text(m, id));
		}
	}

	@Test
	public void maintenanceHistoryListsPastServicesNewestFirst() {
		PopView m = open(R.id.btn_byxx);
		// The right button opens the maintenance history.
		m.getRightDefalutButton().performClick();
		AppDriver.settle();
		PopView h = AppDriver.popView();
		assertEquals(x.getHisMaintain(), h);
		assertEquals("保养历史", h.getTextView().getText().toString());
		ListView lv = (ListView) h.findViewById(R.id.lv_history);
		// Three records plus a trailing status row, which at index 3 reports that all data has
		// been fetched.
		assertEquals(3, lv.getAdapter().getCount() - 1);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("北京华通大众4S店", text(first, R.id.tv_maintain_4s));
		assertEquals("20000公里", text(first, R.id.tv_maintain_mileage));
		assertEquals("西直门汽车快修", text(lv.getAdapter().getView(1, null, lv), R.id.tv_maintain_4s));
		assertEquals("已获取全部数据！", AppDriver.texts(lv.getAdapter().getView(3, null, lv)));
	}

	@Test
	public void conditionReportLoadsThePageOrShowsTheServersNote() {
		// btn_ssck opens the condition report, rendered from HTML data into the WebView.
		PopView c = open(R.id.btn_ssck);
		assertEquals(x.getVehicleCheckDetailView(), c);
		WebView web = (WebView) c.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("京A12345 实时车况"));
		assertTrue(page, page.contains("P0301 1缸失火"));
		assertEquals(View.VISIBLE, web.getVisibility());

		// For V1003 the server's note replaces the page: the WebView is hidden and errorinfo is
		// shown.
		pickVehicle(c, 2);
		assertEquals(View.VISIBLE, c.findViewById(R.id.errorinfo).getVisibility());
		assertEquals("暂无车辆实时数据", text(c, R.id.errorinfo));
		assertEquals(View.INVISIBLE, web.getVisibility());
	}

	@Test
	public void fuelStatisticsScaleTheBarsToTheLargestValue() {
		PopView f = open(R.id.btn_yhtj);
		assertEquals(x.getFuelConsumptionView(), f);
		assertTrue(text(f, R.id.odometer).endsWith(" KM"));
		assertTrue(text(f, R.id.monthFuel).endsWith(" 升"));
		assertEquals("当前油价：7.5", text(f, R.id.fuelPrice));
		// A full bar is 172dp wide, converted to pixels for this context.
		int full = Utils.dip2px(x, 172);
		int[] w = new int[3];
		int k = 0;
		for (int id : new int[] { R.id.gfyhprogressbar, R.id.tlcpjyhprogressbar, R.id.bcpjyhprogressbar }) {
			w[k++] = ((TextProgressBar) f.findViewById(id)).getLayoutParams().width;
		}
		// the lifetime figure is the largest here: its bar is full, this month's is shorter
		assertEquals(full, w[0]);
		// Bars are scaled against the largest value, so only the lifetime bar reaches full width;
		// the middle bar is not checked.
		assertTrue(w[2] > 0 && w[2] < full);
		assertTrue(f.getRightDefalutButton().isEnabled());

		String odometer = text(f, R.id.odometer);
		pickVehicle(f, 1);
		assertEquals("家用SUV", f.getTextView().getText().toString());
		// Switching to V1002 reloads the figures, so the odometer text changes.
		assertNotEquals(odometer, text(f, R.id.odometer));

		// V1003 has no statistics: the placeholders come back
		pickVehicle(f, 2);
		assertEquals("京C24680", f.getTextView().getText().toString());
		assertEquals("--", text(f, R.id.odometer));
		assertEquals("当前油价：--", text(f, R.id.fuelPrice));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The mileage bars hold each listed day's mileage at the slot of its day of month. */
	static void assertChartFromDays(StatisticsView s, String month) throws Exception {
		List<StatisticsView.StatisticData> days = field(s, "datas");
		assertTrue(days.size() > 0);
		LinearLayout box = (LinearLayout) s.findViewById(R.id.mileChartContainer);
		// The container holds exactly one chart view, so a reload must replace the old chart
		// rather than add another.
		assertEquals(1, box.getChildCount());
		XYMultipleSeriesDataset set = field(box.getChildAt(0), "dataset");
		for (StatisticsView.StatisticData d : days) {
			assertEquals(month, new SimpleDateFormat("yyyy-MM").format(d.day));
			assertEquals(d.dayMile, set.getSeriesAt(0).getY(d.day.getDate() - 1), 0.001);
		}
		assertEquals(1, ((LinearLayout) s.findViewById(R.id.hkmFuelChartContainer)).getChildCount());
	}

	@Test
	public void monthlyChartsAreBuiltFromTheMonthsDays() throws Exception {
		PopView f = open(R.id.btn_yhtj);
		// The fuel screen's right button opens the monthly statistics for the current month.
		f.getRightDefalutButton().performClick();
		AppDriver.settle();
		StatisticsView s = x.getStatisticsView();
		assertEquals(s, AppDriver.popView());
		Calendar c = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		assertEquals(month, text(s, R.id.date));
		String total = text(s, R.id.month_total_mileage);
		assertTrue(total, total.endsWith(" KM") && !total.equals("0.0 KM"));
		assertTrue(text(s, R.id.agv_fuelconsumption).endsWith(" L/100KM"));
		assertChartFromDays(s, month);

		s.findViewById(R.id.preMonth).performClick();
		AppDriver.settle();
		c.add(Calendar.MONTH, -1);
		String previous = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		assertEquals(previous, text(s, R.id.date));
		// The previous month loads its own total and its own chart.
		assertNotEquals(total, text(s, R.id.month_total_mileage));
		assertChartFromDays(s, previous);

		// months after the current one are refused
		s.findViewById(R.id.nextMonth).performClick();
		AppDriver.settle();
		// The first nextMonth click returns to the current month; the second is refused with a
		// toast, and the month stays.
		s.findViewById(R.id.nextMonth).performClick();
		assertEquals(month, text(s, R.id.date));
		assertEquals("您选择的查询时间已超出当前月份范围！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monthlyReportLoadsOnlyTheMonthAskedLast() throws Exception {
		PopView f = open(R.id.btn_yhtj);
		// the stand-in answers nothing while its lock is held: 上个月 comes before the first reply
		synchronized (System.getProperties().get("backend.Backend.server")) {
			f.getRightDefalutButton().performClick();
			x.getStatisticsView().findViewById(R.id.preMonth).performClick();
		}
		AppDriver.settle();
		StatisticsView s = x.getStatisticsView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(c.getTime()), text(s, R.id.date));
		assertChartFromDays(s, text(s, R.id.date));

		// today the 29th-31st (a zone up to 24 days off UTC; none reaches it on 25-28 February of a
		// common year): February 2025 picked still loads February
		TimeZone zone = TimeZone.getDefault();
		// k starts at -24 once incremented and stops at the first offset whose UTC date is the
		// 29th or later, at most 24. If the UTC day is the 10th and the month before has 31 days,
		// k stops at -12 on that month's 29th.
		int k = -25;
		do {
			c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.add(Calendar.DATE, ++k);
		} while (c.get(Calendar.DAY_OF_MONTH) < 29 && k < 24);
		// The default zone is shifted by k whole days, so local today falls on a day from 29 to
		// 31; 24 days is 2,073,600,000 ms, which still fits an int.
		TimeZone.setDefault(new SimpleTimeZone(k * 86400000, "T"));
		try {
			s.findViewById(R.id.date).performClick();
			DatePickerDialog d = (DatePickerDialog) AppDriver.dialog();
			// Calendar months count from 0, so month 1 is February, which has no day 29 to 31 in
			// that year; the picked month must still be the one loaded.
			d.getDatePicker().updateDate(2025, 1, 1);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.settle();
			assertEquals("2025-02", text(s, R.id.date));
		} finally {
			// The zone is restored even if an assertion fails, so later tests keep the real zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void troubleCodesShowTheServiceAgencyAndHistory() {
		// btn_gzcx opens the current trouble codes with the service agency of V1001.
		PopView t = open(R.id.btn_gzcx);
		assertEquals(x.getVehicleTrouble(), t);
		assertEquals("北京华通大众4S店", text(t, R.id.agencyname));
		assertEquals("010-65001234", text(t, R.id.agencytel));
		ListView lv = (ListView) t.findViewById(R.id.listview);
		// Two codes plus a trailing status row.
		assertEquals(2, lv.getAdapter().getCount() - 1);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("P0301", text(first, R.id.troublecode));
		assertEquals("1缸失火", text(first, R.id.troublemsg));

		Button history = t.getRightDefalutButton();
		assertEquals("历史故障", history.getText().toString());
		// The right button, "历史故障", opens the trouble history; its left button returns here.
		history.performClick();
		AppDriver.settle();
		PopView h = AppDriver.popView();
		assertEquals(x.getVehicleTroubleHis(), h);
		ListView hl = (ListView) h.findViewById(R.id.listview);
		assertEquals(3, hl.getAdapter().getCount() - 1);
		assertEquals("P0420", text(hl.getAdapter().getView(2, null, hl), R.id.troublecode));
		h.getLeftDefaultButton().performClick();
		AppDriver.settle();

		// no current codes: the agency is still shown, the list gives the server's note
		pickVehicle(t, 1);
		assertEquals("北京丰田望京店", text(t, R.id.agencyname));
		// V1002 has no current codes, so the list holds only the server's note row.
		assertEquals(0, lv.getAdapter().getCount() - 1);
		assertEquals("该车辆当前没有故障码", AppDriver.texts(lv.getAdapter().getView(0, null, lv)));
	}

	/** zhouba's first vehicle has 11 current codes: pulling up adds the 11th below the first ten. */
	@Test
	public void pullingUpAddsTheNextPageOfTroubleCodes() {
		signInAsZhouba();
		ListView lv = (ListView) open(R.id.btn_gzcx).findViewById(R.id.listview);
		// Pulling up asks for the next page, which holds the 11th code.
		Rows.pullUp(lv);
		assertEquals(11, lv.getAdapter().getCount() - 1);
		assertEquals("P1901", text(lv.getAdapter().getView(0, null, lv), R.id.troublecode));
		// The first row is still P1901 and the new code is appended at index 10.
		assertEquals("P1911", text(lv.getAdapter().getView(10, null, lv), R.id.troublecode));
	}

	/** Reopened, the list starts again from page 0: no later page is asked for before it arrives. */
	@Test
	public void reopenedTroubleCodesStartAgainFromTheFirstPage() {
		signInAsZhouba();
		PopView t = open(R.id.btn_gzcx);
		// Closing with the left button and opening again must reset paging to the first page.
		t.getLeftDefaultButton().performClick();
		AppDriver.settle();
		ListView lv = (ListView) open(R.id.btn_gzcx).findViewById(R.id.listview);
		assertEquals(10, lv.getAdapter().getCount() - 1);
		// Ten rows plus the "pull up for more" row show that the first page was shown, not a later
		// one.
		assertEquals("上拉显示更多！", AppDriver.texts(lv.getAdapter().getView(10, null, lv)));
		Rows.pullUp(lv);
		assertEquals(11, lv.getAdapter().getCount() - 1);
		// After the pull, the first row is still the first code, so no page was repeated or
		// skipped.
		assertEquals("P1901", text(lv.getAdapter().getView(0, null, lv), R.id.troublecode));
	}

	/** A later page that fails once (the session expired) and is sent again keeps the rows shown. */
	@Test
	public void aFailedLaterPageKeepsTheTroubleCodesAlreadyShown() {
		signInAsZhouba();
		ListView lv = (ListView) open(R.id.btn_gzcx).findViewById(R.id.listview);
		assertEquals(10, lv.getAdapter().getCount() - 1);
		// Expiring sessions makes the next page request fail once before it is sent again.
		backend.Backend.expireSessions();
		Rows.pullUp(lv);
		// The ten earlier rows are kept and the 11th is added after the retry.
		assertEquals(11, lv.getAdapter().getCount() - 1);
		assertEquals("P1901", text(lv.getAdapter().getView(0, null, lv), R.id.troublecode));
	}

	/** The title menu offers every vehicle, page after page: zhouba's 21st can be picked. */
	@Test
	public void titleMenuOffersVehiclesOfEveryPage() {
		signInAsZhouba();
		PopView t = open(R.id.btn_gzcx);
		t.getTextView().performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.lvGroup);
		// The menu holds all 21 of zhouba's vehicles, so every page of the vehicle list was
		// loaded.
		assertEquals(21, lv.getAdapter().getCount());
		// Picking position 20, the last vehicle, sets its plate as the title.
		lv.performItemClick(null, 20, 20);
		AppDriver.settle();
		assertEquals("京Z19021", t.getTextView().getText().toString());
	}
}
