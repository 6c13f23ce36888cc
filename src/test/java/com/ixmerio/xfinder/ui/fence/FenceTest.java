/*
 * Robolectric tests of the fence screens: the fence list, the fence editor, the area picker and
 * the map screen where an area is drawn with a resizable frame. Before each test the app is
 * started, signed in and put in the MyFence map state. Tests open screens through XFinder's
 * getters and act by clicks, item picks and touches, each followed by AppDriver.settle(). They
 * then check the top PopView, titles, list rows and toasts, and some reload a screen to see that a
 * change reached the server. Rows are found by their text, since positions shift as fences and
 * areas are added and deleted.
 */
package com.ixmerio.xfinder.ui.fence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.Projection;
import com.ixmerio.app.view.FenceOverlay;
import com.ixmerio.app.view.FenceView;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.model.Area;
import com.ixmerio.xfinder.model.FenceListRow;
import com.ixmerio.xfinder.ui.XFinder;
import com.ixmerio.xfinder.ui.XFinderMapView;
import com.tordalia.woxingtong.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Geofences and monitoring areas, reached through XFinder's getters in the map state
 * the fence module runs in (Model.MyFence; its menu entry is not in the app).
 */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
	XFinder x;
	XFinderMapView map;

	@Before
	public void signIn() {
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
		map = x.dialogXFinderMapView;
		x.model.changeState(XFinder.Model.MyFence);
	}

	static void click(View v) {
		v.performClick();
		AppDriver.settle();
	}

	/**
	 * Presses OK on the dialog AppDriver.dialog() returns, the one opened just before by a delete,
	 * then settles.
	 */
	static void confirm() {
		Dialog d = AppDriver.dialog();
		click(d.findViewById(R.id.alert_dialog_OkBtn));
	}

	/**
	 * Builds each row fresh with getView and searches its text, passing over rows that come back
	 * null; returns -1 when nothing matches, which the delete checks rely on.
	 */
	static int row(ListView l, String text) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (v != null && AppDriver.texts(v).contains(text))
				return i;
		}
		return -1;
	}

	static void pick(ListView l, int pos) {
		// The view passed is a freshly built row, and position and id are both pos, so a listener
		// reading either finds the same row.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		AppDriver.settle();
	}

	FenceList openList() {
		FenceList fl = x.getFenceListView();
		// Settling lets the fence list load before the caller reads its rows.
		fl.showFromMainView();
		AppDriver.settle();
		return fl;
	}

	/** Draws a circle on the map from AreaSelect and saves it under the name. */
	void drawArea(AreaSelect as, String name) {
		click(as.getRightDefalutButton());
		assertSame(map, AppDriver.popView());
		assertEquals("添加区域", map.getTextView().getText().toString());
		((EditText) map.findViewById(R.id.et_areaName)).setText(name);
		click(map.findViewById(R.id.radio_circle));
		// The long click locks the frame, which saving requires; an unlocked area is refused, as
		// anUnlockedAreaIsNotSaved shows.
		map.fenceView.performLongClick();
		assertTrue(map.fenceView.isLock());
		// Saving returns to AreaSelect, which the callers check.
		click(map.getRightDefalutButton());
	}

	@Test
	public void fenceWithTypedValuesAndADrawnAreaIsListedShownModifiedAndDeleted() {
		FenceList fl = openList();
		ListView list = (ListView) fl.findViewById(R.id.fenceList);
		String t = AppDriver.texts(fl);
		assertTrue(t, t.contains("名称：上班时段") && t.contains("名称：多边形线路"));

		click(fl.getRightDefalutButton());
		FenceEdit fe = x.getFenceDetailView();
		assertSame(fe, AppDriver.popView());
		((MyEditText) fe.findViewById(R.id.edit_fenceName)).setText("夜间停车");
		((MyEditText) fe.findViewById(R.id.edit_alarm_phoneNum)).setText("13911112222");
		((EditText) fe.findViewById(R.id.edit_fenceNote)).setText("晚上停在小区");
		click(fe.findViewById(R.id.btn_fence_triggerType));
		// The trigger chosen with radio2 is what tv_fence_triggerType shows when the fence is
		// reopened.
		click(fe.findViewById(R.id.radio2));
		click(fe.findViewById(R.id.btn_fence_startTime));
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The chosen times come back with seconds, as 22:00:00 and 23:30:00, when the fence is
		// reopened.
		tp.updateTime(22, 0);
		click(tp.getButton(DialogInterface.BUTTON_POSITIVE));
		click(fe.findViewById(R.id.btn_fence_endTime));
		tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(23, 30);
		click(tp.getButton(DialogInterface.BUTTON_POSITIVE));

		// area: draw a new one on the map, then tick it
		click(fe.findViewById(R.id.layout_monitorArea));
		AreaSelect as = x.getAreaSelect();
		assertSame(as, AppDriver.popView());
		assertTrue(AppDriver.texts(as).contains("公司停车场"));
		drawArea(as, "夜间停车区");
		assertSame(as, AppDriver.popView());
		ListView areas = (ListView) as.findViewById(R.id.lv_areas);
		int a = row(areas, "夜间停车区");
		assertTrue(a >= 0);
		((CheckBox) areas.getAdapter().getView(a, null, areas).findViewById(R.id.cb_area)).setChecked(true);
		// The box was ticked on a detached row, so the area reaches the editor only if that row
		// stores the tick in the adapter's data.
		click(as.getLeftDefaultButton());
		assertEquals("夜间停车区", ((TextView) fe.findViewById(R.id.monitor_area_selected)).getText().toString());

		// vehicle
		click(fe.findViewById(R.id.monitor_vehicle));
		FenceVehicleList fv = x.getFenceVehicleListView();
		assertSame(fv, AppDriver.popView());
		ListView vl = (ListView) fv.findViewById(R.id.fenceVehicleList);
		pick(vl, row(vl, "家用SUV"));
		click(fv.getRightDefalutButton());
		// trim allows for spaces around the vehicle name in the field.
		assertEquals("家用SUV", ((TextView) fe.findViewById(R.id.fence_vehicle)).getText().toString().trim());

		click(fe.getRightDefalutButton());
		assertSame(fl, AppDriver.popView());
		int f = row(list, "夜间停车");
		assertTrue(AppDriver.texts(fl), f >= 0);
		// The id is taken from the row's FenceListRow and used later to open the fence on the map
		// without the list.
		String fenceId = ((FenceListRow) list.getAdapter().getItem(f)).fenceId;

		// open it: the editor shows what was saved
		pick(list, f);
		assertSame(fe, AppDriver.popView());
		assertEquals("编辑栅栏", fe.getTextView().getText().toString());
		t = AppDriver.texts(fe);
		assertTrue(t, t.contains("夜间停车") && t.contains("13911112222") && t.contains("夜间停车区") && t.contains("家用SUV")
				&& t.contains("22:00:00") && t.contains("23:30:00") && t.contains("晚上停在小区"));
		assertEquals("驶入驶出报警", ((TextView) fe.findViewById(R.id.tv_fence_triggerType)).getText().toString());

		// modify
		((MyEditText) fe.findViewById(R.id.edit_fenceName)).setText("夜间停车二");
		click(fe.getRightDefalutButton());
		assertSame(fl, AppDriver.popView());
		assertTrue(row(list, "名称：夜间停车二") >= 0);

		// on the map
		fe.getFenceDetail(fenceId);
		AppDriver.settle();
		assertSame(map, AppDriver.popView());
		assertEquals("栅栏详情", map.getTextView().getText().toString());
		assertEquals("编辑栅栏", map.getRightDefalutButton().getText().toString());
		click(map.getLeftDefaultButton());

		// the area on the map
		fe.show();
		click(fe.findViewById(R.id.layout_monitorArea));
		// areas is the list found earlier; tapping one of its rows here shows that area on the map
		// instead of ticking it.
		pick(areas, row(areas, "夜间停车区"));
		assertSame(map, AppDriver.popView());
		assertEquals("夜间停车区", map.getTextView().getText().toString());
		assertTrue(map.getMapView().getOverlays().contains(map.fenceOverlay));

		// delete the fence
		fl = openList();
		// list still refers to the view found at the start, so this relies on openList showing
		// that same FenceList again.
		View del = list.getAdapter().getView(row(list, "夜间停车二"), null, list).findViewById(R.id.btn_fenceDel);
		click(del);
		// The confirmation dialog names the fence being deleted.
		assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("夜间停车二"));
		confirm();
		t = AppDriver.texts(fl);
		assertFalse(t, t.contains("夜间停车二"));
		assertTrue(t, t.contains("上班时段"));
	}

	@Test
	public void areaDrawnOnTheMapIsListedAndDeletedByLongPress() {
		AreaSelect as = x.getAreaSelect();
		as.show();
		AppDriver.settle();
		drawArea(as, "临时区域");
		ListView areas = (ListView) as.findViewById(R.id.lv_areas);
		int a = row(areas, "临时区域");
		assertTrue(a >= 0);
		// The long-press listener is called directly with no row view, and with position and id
		// both a.
		areas.getOnItemLongClickListener().onItemLongClick(areas, null, a, a);
		AppDriver.settle();
		confirm();
		assertEquals(x.getString(R.string.deleteAreaSuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(as).contains("临时区域"));
		// the server no longer has it either
		as.show();
		AppDriver.settle();
		assertEquals(-1, row(areas, "临时区域"));
		// Another area is still listed, so only the chosen one was removed.
		assertTrue(row(areas, "小区周边") >= 0);
	}

	@Test
	public void circleAreaIsShownAgainAtTheRadiusItWasDrawn() {
		AreaSelect as = x.getAreaSelect();
		as.show();
		AppDriver.settle();
		click(as.getRightDefalutButton());
		((EditText) map.findViewById(R.id.et_areaName)).setText("圆形区域");
		click(map.findViewById(R.id.radio_circle));
		// a frame passes: the screen is laid out and drawn, which places the frame to lock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View screen = map.getRootView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		map.fenceView.performLongClick();
		click(map.getRightDefalutButton());
		Projection pj = map.getMapView().getProjection();
		// Radius in pixels is half the frame's width, taken from the screen positions of its
		// right-top and left-bottom geo points.
		int drawn = (pj.toPixels(map.fenceView.getPonitRightTop(), null).x - pj.toPixels(map.fenceView.getPonitLeftBottom(), null).x) / 2;
		ListView areas = (ListView) as.findViewById(R.id.lv_areas);
		int a = row(areas, "圆形区域");
		Area area = (Area) areas.getAdapter().getItem(a);
		pick(areas, a);
		assertTrue(map.getMapView().getOverlays().contains(map.fenceOverlay));
		// The stored radius in metres is turned back into pixels at the area's latitude; the 2 px
		// tolerance covers rounding on the way from pixels to metres and back.
		int shown = FenceOverlay.metersToRadius((float) area.getRadius(), map.getMapView(), area.getStartPoint().getLat());
		assertEquals(drawn, shown, 2);
	}

	@Test
	public void slowDragOfTheFrameEdgeWidensTheArea() {
		AreaSelect as = x.getAreaSelect();
		as.show();
		AppDriver.settle();
		click(as.getRightDefalutButton());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		FenceView frame = map.fenceView;
		// The frame starts at its parent's origin, so its centre is at width / 2, height / 2 in
		// the coordinates the touches use.
		assertEquals(0, frame.getLeft());
		assertEquals(0, frame.getTop());
		// the 200-pixel frame starts in the middle; its right edge band is 40 pixels wide
		float x0 = frame.getWidth() / 2 + 80, y0 = frame.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves of 3 px each, so the 30 px of the drag arrive in small steps.
		for (int i = 1; i <= 10; i++)
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + 3 * i, y0, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x0 + 30, y0, 0));
		// Drawing applies the dragged size before the long click locks the frame and its corners
		// are read.
		frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
		frame.performLongClick();
		Projection pj = map.getMapView().getProjection();
		int drawn = pj.toPixels(frame.getPonitRightTop(), null).x - pj.toPixels(frame.getPonitLeftBottom(), null).x;
		assertEquals("160 drawn, widened by 30", 190, drawn, 1);
	}

	@Test
	public void directionTipShowsOnlyTheFirstTime() {
		AreaSelect as = x.getAreaSelect();
		as.show();
		AppDriver.settle();
		click(as.getRightDefalutButton());
		assertEquals(x.getString(R.string.fence_operate_direction), ShadowToast.getTextOfLatestToast());
		// After the first showing the flag in the preferences is false, so the tip does not come
		// again.
		assertFalse(x.getSharedPreferences(AreaSelect.PREFS_NAME, 0).getBoolean(AreaSelect.SHOW_FENCE_DIRECTION, true));
		click(map.getLeftDefaultButton());
		// Clears the recorded toasts, so a null below proves that no toast came on the second
		// visit.
		ShadowToast.reset();
		as.show();
		AppDriver.settle();
		click(as.getRightDefalutButton());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fenceWithoutANameIsNotSent() {
		FenceList fl = openList();
		click(fl.getRightDefalutButton());
		FenceEdit fe = x.getFenceDetailView();
		click(fe.getRightDefalutButton());
		assertEquals("请输入栅栏名称！", ShadowToast.getTextOfLatestToast());
		// The editor stays on top: nothing is sent without a name.
		assertSame(fe, AppDriver.popView());
	}

	/** A new fence opened after viewing another one has no area until one is chosen. */
	@Test
	public void newFenceDoesNotKeepTheAreaOfTheFenceViewedBefore() {
		FenceList fl = openList();
		ListView list = (ListView) fl.findViewById(R.id.fenceList);
		pick(list, row(list, "上班时段"));
		FenceEdit fe = x.getFenceDetailView();
		assertSame(fe, AppDriver.popView());
		click(fe.getLeftDefaultButton());
		click(fl.getRightDefalutButton());
		// The area field shows the unselected text, not the area of the fence opened before.
		assertEquals("未选择", ((TextView) fe.findViewById(R.id.monitor_area_selected)).getText().toString());
		((MyEditText) fe.findViewById(R.id.edit_fenceName)).setText("新栅栏");
		((MyEditText) fe.findViewById(R.id.edit_alarm_phoneNum)).setText("13911112222");
		click(fe.getRightDefalutButton());
		// Saving is refused with a toast asking for an area, and the editor stays on top.
		assertEquals("请选择监控区域！", ShadowToast.getTextOfLatestToast());
		assertSame(fe, AppDriver.popView());
	}

	@Test
	public void anUnlockedAreaIsNotSaved() {
		AreaSelect as = x.getAreaSelect();
		as.show();
		AppDriver.settle();
		click(as.getRightDefalutButton());
		((EditText) map.findViewById(R.id.et_areaName)).setText("未锁定");
		click(map.getRightDefalutButton());
		// Without the long-press lock the save is refused and the map stays on top.
		assertEquals("请长按锁定监控区域！", ShadowToast.getTextOfLatestToast());
		assertSame(map, AppDriver.popView());
	}

	@Test
	public void aComplexFenceCannotBeOpened() {
		FenceList fl = openList();
		ListView list = (ListView) fl.findViewById(R.id.fenceList);
		int f = row(list, "多边形线路");
		// A complex fence shows no delete button in its row.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(f, null, list).findViewById(R.id.btn_fenceDel).getVisibility());
		pick(list, f);
		// Opening it only brings a toast; the list stays on top.
		assertEquals("抱歉！该栅栏为复杂类型栅栏，移动客户端无法查看！", ShadowToast.getTextOfLatestToast());
		assertSame(fl, AppDriver.popView());
	}

	@Test
	public void fenceOpenedFromItsMapDetailKeepsItsAlarmPhone() {
		FenceEdit fe = x.getFenceDetailView();
		// Opens fence F9001 straight on the map, without going through the list.
		fe.getFenceDetail("F9001");
		AppDriver.settle();
		assertSame(map, AppDriver.popView());
		click(map.getRightDefalutButton());
		assertSame(fe, AppDriver.popView());
		// The fence's alarm phone and area are still filled when the editor is reached through the
		// map's right button.
		assertEquals("13800138000", ((MyEditText) fe.findViewById(R.id.edit_alarm_phoneNum)).getText());
		assertEquals("公司停车场", ((TextView) fe.findViewById(R.id.monitor_area_selected)).getText().toString());
	}
}
