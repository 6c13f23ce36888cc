/*
 * Drives the vehicle screens through AppDriver after signing in: the map popup XFinderMapView,
 * own, shared and granted vehicle lists, position refresh, tracking and vehicle search. Helpers
 * read each adapter row as one text line, tap a row by one whole " | "-separated field, and press
 * a view then settle. touch sends a real DOWN and UP through the window for buttons inside the map
 * popup. map() and shownList() both work on the current PopView, and map() first asserts that this
 * PopView is the map.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.map.Mark;
import com.ixmerio.xfinder.map.PathPoint;
import com.baidu.mapapi.GeoPoint;
import com.tordalia.woxingtong.R;

import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My vehicles, other vehicles, the map with its popup, position refresh, tracking, vehicle search. */
@RunWith(RobolectricTestRunner.class)
public class MyVehiclesTest {
	/**
	 * Set by signIn; touch() sends its events through this activity's window.
	 */
	XFinder x;

	void signIn(String user, String pw) {
		// Start and reset come before launch so each test meets the backend's reset data.
		backend.Backend.start();
		backend.Backend.reset();
		AppDriver.launch();
		x = AppDriver.signIn(user, pw);
	}

	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Null rows are skipped and add no line.
			if (row != null)
				s.append(AppDriver.texts(row)).append('\n');
		}
		return s.toString();
	}

	/** Taps the first row of the list that shows this text. */
	static void tap(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Padding both sides with " | " matches whole fields only: "家用" would not match a row
			// whose field is "家用SUV".
			if (row != null && (" | " + AppDriver.texts(row) + " | ").contains(" | " + name + " | ")) {
				// The position is also passed as the item id.
				list.performItemClick(row, i, i);
				AppDriver.settle();
				return;
			}
		}
		fail("no row " + name + " in\n" + rows(list));
	}

	static void press(View root, int id) {
		root.findViewById(id).performClick();
		AppDriver.settle();
	}

	/** A finger tap on the middle of the view, sent through the window as the screen would. */
	void touch(View v) {
		// A touch needs a laid-out, visible view; a zero size would put the tap where nothing can
		// receive it.
		assertTrue("shown with a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		// Aims at the centre: a view at (100, 200) of size 80x40 gets its tap at (140, 220).
		v.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Each event takes a fresh uptime as both down time and event time, and the meta state
			// is 0.
			long t = SystemClock.uptimeMillis();
			x.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 0));
		}
		AppDriver.settle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	XFinderMapView map() {
		// assertSame rather than equals: the top PopView must be the very map instance XFinder
		// holds.
		assertSame(x.dialogXFinderMapView, AppDriver.popView());
		return x.dialogXFinderMapView;
	}

	ListView shownList() {
		return (ListView) AppDriver.popView().findViewById(R.id.vehicleList);
	}

	/** Presses "我的爱车" (which opens the map when a vehicle has a position), then "列表显示". */
	ListView myList() {
		// btn_wdac opens the map here, and the map's button2 switches to the list view.
		press(x.mainLayout, R.id.btn_wdac);
		press(map(), R.id.button2);
		assertTrue(AppDriver.popView() instanceof MyVehicleList);
		return shownList();
	}

	String title() {
		return text(AppDriver.popView(), R.id.title_textView);
	}

	String popupTitle() {
		return text(x.dialogXFinderMapView.getMapView(), R.id.tv_title);
	}

	@Test
	public void myVehiclesListedInSections() {
		signIn("zhangsan", "123456");
		// A vehicle without a bound terminal shows a "not bound" note in place of the status label
		// and value; the shared-vehicles entry and the footer row follow the vehicles.
		assertEquals("我的爱车\n"
				+ "我的帕萨特 | 状态： | 静止 | 使用人： | 张三 | 颜色： | 黑色 | 详细\n"
				+ "家用SUV | 状态： | 离线 | 使用人： | 张三 | 颜色： | 白色 | 详细\n"
				+ "京C24680 | 未绑定车机 | 使用人： | 张三 | 颜色： | 红色 | 详细\n"
				+ "车友汇\n查看车友汇 | >\n已全部加载\n", rows(myList()));
		assertEquals("我的爱车", title());
	}

	@Test
	public void myVehiclesShownOnTheMap() {
		signIn("zhangsan", "123456");
		press(x.mainLayout, R.id.btn_wdac);
		// The toast appears because one vehicle has no position, yet the map still opens for the
		// others.
		assertEquals("部分车辆暂时没有位置信息", ShadowToast.getTextOfLatestToast());
		XFinderMapView m = map();
		assertEquals("我的爱车", title());
		Mark v1 = m.markLayer.getPoi("V1001");
		assertNotNull(v1);
		assertNotNull(m.markLayer.getPoi("V1002"));
		assertNull("no position, no mark", m.markLayer.getPoi("V1003"));
		// The map centres on the first vehicle's mark, and the popup describes that vehicle.
		assertEquals(v1.getPosition(), m.getCenterPosition());
		assertEquals("我的帕萨特 静止", popupTitle());
		press(m, R.id.button2);
		press(AppDriver.popView(), R.id.button2);
		// button2 on the map and then on the list brings back the same map instance with its marks
		// kept.
		assertSame(m, AppDriver.popView());
		assertNotNull(m.markLayer.getPoi("V1002"));
	}

	@Test
	public void publicVehiclesListedAndMapped() {
		signIn("zhangsan", "123456");
		tap(myList(), "查看车友汇");
		assertTrue(AppDriver.popView() instanceof OtherVehicleList);
		assertEquals("车友汇\n李四的君威 | 非本人车辆 | 状态： | 运动 | 使用人： | 李四 | 颜色： | 银色 | 详细\n已全部加载\n",
				rows(shownList()));
		press(AppDriver.popView(), R.id.button2);
		assertEquals("车友汇", title());
		assertEquals(map().markLayer.getPoi("V2001").getPosition(), map().getCenterPosition());
		assertEquals("李四的君威 运动", popupTitle());
	}

	@Test
	public void rowTapCentresAndRefreshesThePosition() {
		signIn("zhangsan", "123456");
		ListView list = myList();
		// The position as listed is read from poiLayer before the tap, to compare with the one
		// fetched afterwards.
		GeoPoint listed = x.dialogXFinderMapView.poiLayer.get("V1001").getPosition();
		tap(list, "我的帕萨特");
		XFinderMapView m = map();
		assertEquals("我的帕萨特", title());
		GeoPoint now = m.markLayer.getPoi("V1001").getPosition();
		assertNotEquals("the position was fetched again and has moved", listed, now);
		assertEquals(now, m.getCenterPosition());
		assertEquals("我的帕萨特  静止", popupTitle());
	}

	@Test
	public void trackingDrawsThePathFromSuccessivePositions() throws Exception {
		signIn("zhangsan", "123456");
		press(x.mainLayout, R.id.btn_wdac);
		XFinderMapView m = map();
		// Button02 in the popup starts tracking the shown vehicle, which sets monitorObj to its
		// id.
		press(m.getMapView(), R.id.Button02);
		assertEquals("V1001", m.monitorObj);
		// Waits at most 60 × 500 ms = 30 s of real time, since positions arrive over time; the
		// loop stops once the path has two points.
		for (int i = 0; i < 60 && m.markLayer.getPathLayer().size() < 2; i++) {
			Thread.sleep(500);
			AppDriver.settle();
		}
		List<PathPoint> path = m.markLayer.getPathLayer();
		assertEquals(2, path.size());
		assertNotEquals(path.get(0), path.get(1));
		Mark car = m.markLayer.getPoi("V1001");
		// The car's mark sits on the newest path point, and its title shows the plate and a speed
		// in km/h.
		assertEquals(path.get(1), car.getPosition());
		assertTrue(car.getTitle(), car.getTitle().matches("京A12345 [\\d.]+km/h"));
	}

	@Test
	public void publicInfoOfAnothersVehicle() {
		signIn("zhangsan", "123456");
		tap(myList(), "查看车友汇");
		tap(shownList(), "李四的君威");
		View popup = map().getMapView();
		// For another user's vehicle both of these popup buttons are hidden.
		assertEquals(View.GONE, popup.findViewById(R.id.Button02).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.Button04).getVisibility());
		// Sent as a real touch through the window, so the button must be laid out and visible in
		// the popup.
		touch(popup.findViewById(R.id.Button05));
		assertEquals("公开信息 | 周末自驾游，欢迎结伴 | 确定", AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()));
		// The public-info dialog hides its custom button, leaving only OK.
		assertEquals(View.GONE, AppDriver.dialog().findViewById(R.id.alert_dialog_CustomBtn).getVisibility());
	}

	@Test
	public void searchByPlateFindsTheVehicleAndEmptySearchIsRefused() {
		signIn("zhangsan", "123456");
		press(x.mainLayout, R.id.btn_clss);
		PopView search = AppDriver.popView();
		ListView results = (ListView) search.findViewById(R.id.searchquickList);
		// With no query the results show all of the user's vehicles, followed by a "no more data"
		// footer row.
		assertEquals("我的帕萨特 | 状态： | 静止 | 详细\n家用SUV | 状态： | 离线 | 详细\n京C24680 | 未绑定车机 | 详细\n没有更多数据\n",
				rows(results));
		((MyEditText) search.findViewById(R.id.searchquicktext)).setText("京A12345");
		press(search, R.id.searchquickbtn);
		assertEquals("我的帕萨特 | 状态： | 静止 | 详细\n没有更多数据\n", rows(results));
		tap(results, "我的帕萨特");
		assertEquals("我的帕萨特", title());
		assertEquals(map().markLayer.getPoi("V1001").getPosition(), map().getCenterPosition());
		// button1 on the map leads back to the same search PopView.
		AppDriver.popView().findViewById(R.id.button1).performClick();
		AppDriver.settle();
		assertSame(search, AppDriver.popView());
		((MyEditText) search.findViewById(R.id.searchquicktext)).setText("");
		press(search, R.id.searchquickbtn);
		// An empty query is refused with a toast instead of running a search.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchByAliasAndByProvinceAndCityPicked() {
		signIn("zhangsan", "123456");
		press(x.mainLayout, R.id.btn_clss);
		PopView search = AppDriver.popView();
		ListView results = (ListView) search.findViewById(R.id.searchquickList);
		// The checked radio button chooses the search mode: plate, alias or province and city.
		RadioGroup by = (RadioGroup) search.findViewById(R.id.rg_changsearch);
		by.check(R.id.rb_vehicleAlias);
		((MyEditText) search.findViewById(R.id.searchquicktext)).setText("家用");
		press(search, R.id.searchquickbtn);
		assertEquals("家用SUV | 状态： | 离线 | 详细\n没有更多数据\n", rows(results));
		by.check(R.id.rb_city);
		// Opens the city picker activity; pick() asserts that the choice returns to XFinder.
		press(search, R.id.text_province);
		pick("上海市");
		assertEquals("上海市", text(search, R.id.text_province));
		press(search, R.id.searchquickbtn);
		assertEquals("李四的君威 | 状态： | 运动 | 详细\n没有更多数据\n", rows(results));
		press(search, R.id.text_city);
		// The city picker shows the same name again, and filtering by that city gives the same
		// single result.
		pick("上海市");
		assertEquals("上海市", text(search, R.id.text_city));
		press(search, R.id.searchquickbtn);
		assertEquals("李四的君威 | 状态： | 运动 | 详细\n没有更多数据\n", rows(results));
	}

	/** Chooses a row in SelectCityName, which the search opened. */
	static void pick(String name) {
		// Asserts that the picker really opened, so a wrong screen fails here instead of inside
		// tap().
		Activity picker = AppDriver.top();
		assertTrue(picker instanceof SelectCityName);
		tap((ListView) picker.findViewById(R.id.city_list), name);
		assertTrue(AppDriver.top() instanceof XFinder);
	}

	// ---- rules the jobs rest on ----

	@Test
	public void vehicleWithoutPositionOpensItsDetails() {
		signIn("zhangsan", "123456");
		// A vehicle without a position skips the map and opens its details, with a toast saying
		// so.
		tap(myList(), "京C24680");
		assertEquals("没有位置信息,直接进入详细", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.popView() instanceof VehicleDetail);
	}

	@Test
	public void grantedVehiclesListedForTheGrantee() {
		signIn("lisi", "654321");
		// This account sees vehicles granted to it under their own heading.
		tap(myList(), "查看授权车辆");
		assertEquals("授权车辆", title());
		assertTrue(rows(shownList()), rows(shownList()).startsWith("授权车辆\n我的帕萨特 | 非本人车辆 | 状态： | 静止"));
		tap(shownList(), "我的帕萨特");
		// Button03 in the popup opens the history track, which the test reaches through XFinder's
		// own getter.
		touch(map().getMapView().findViewById(R.id.Button03));
		HistoryTrack h = x.getHistoryTrackView();
		assertSame(h, AppDriver.popView());
		ListView list = (ListView) h.findViewById(R.id.recentTrack);
		// Row 0 of the recent tracks shows its mileage in kilometres.
		assertEquals("4.7 Km", text(list.getAdapter().getView(0, null, list), R.id.mile));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedPicturesAreReloadedOnTheNextStart() throws Exception {
		signIn("zhangsan", "123456");
		tap(myList(), "查看车友汇");
		// the saved picture of 李四的君威 made unlike the server's (64x48), to tell them apart;
		// the main screen fetches only the pictures of its own vehicles again
		Bitmap saved = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Written under the name the app uses for this vehicle's picture, into the app's private
		// files.
		try (OutputStream out = x.openFileOutput("car_silver.png", 0)) {
			saved.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A new launch makes the app load pictures again from saved files where it has them.
		AppDriver.launch();
		x = AppDriver.xfinder();
		tap(myList(), "查看车友汇");
		ImageView photo = (ImageView) Rows.view(shownList(), "李四的君威").findViewById(R.id.photo);
		// Width 8 is the saved bitmap's; the server's picture would give 64, so the saved file was
		// used.
		assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	/** wujiu is granted 11 vehicles; only the first has a position, and the map stays open to it after page 2. */
	@Test
	public void grantedVehiclesMapButtonStaysOnForALaterPageWithoutPositions() {
		signIn("wujiu", "191919");
		// This account is granted 11 vehicles, and only the first has a position.
		press(x.mainLayout, R.id.btn_wdac);
		tap(shownList(), "查看授权车辆");
		// getRightDefalutButton is the map button, enabled on the first page.
		assertTrue(AppDriver.popView().getRightDefalutButton().isEnabled());
		// After the pull-up the list holds a vehicle from a later page, yet the map button stays
		// enabled.
		Rows.pullUp(shownList());
		assertTrue(rows(shownList()), rows(shownList()).contains("京Z19011"));
		assertTrue(AppDriver.popView().getRightDefalutButton().isEnabled());
	}

	@Test
	public void searchWithoutMatchOrProvinceEndsWithANote() {
		signIn("zhangsan", "123456");
		press(x.mainLayout, R.id.btn_clss);
		PopView search = AppDriver.popView();
		((MyEditText) search.findViewById(R.id.searchquicktext)).setText("粤Z99999");
		press(search, R.id.searchquickbtn);
		// trim drops the trailing newline, leaving the single note row.
		assertEquals("没有找到符合条件的车辆", rows((ListView) search.findViewById(R.id.searchquickList)).trim());
		((RadioGroup) search.findViewById(R.id.rg_changsearch)).check(R.id.rb_city);
		// City mode with no province chosen is refused with a toast before any search runs.
		press(search, R.id.searchquickbtn);
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
	}
}
