package com.ixmerio.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.AppInfo;
import com.ixmerio.xfinder.db.CellLayoutDBHelper;
import com.ixmerio.xfinder.debug.Debug;
import com.ixmerio.xfinder.map.PositionOverlay;
import com.ixmerio.xfinder.model.RouteListAdapter;
import com.ixmerio.xfinder.model.RouteListRow;
import com.ixmerio.xfinder.net.ImageViewAsynctask;
import com.ixmerio.xfinder.net.MyNetWork;
import com.tordalia.woxingtong.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The reusable views and small parts that no screen of the app starts, each used once by a caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsViewsTest {
	Activity activity;
	FrameLayout screen;

	@Before
	public void host() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new FrameLayout(activity);
		activity.setContentView(screen);
		MyApplication.res = activity.getResources();
	}

	/**
	 * Every call adds to the same screen, so views shown earlier in a test stay in place, all at
	 * the top left. The screen is always measured at exactly 480 x 800.
	 */
	void show(View v, int w, int h) {
		screen.addView(v, new FrameLayout.LayoutParams(w, h));
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	/**
	 * The view must already be laid out: a width or height of 0 makes createBitmap throw.
	 */
	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void desktopGridShowsSavedIconsFromItsAttrs() {
		// Kept equal to the 480 x 800 host that show() lays out.
		MyApplication.SCREEN_WIDTH = 480;
		MyApplication.SCREEN_HEIGHT = 800;
		CellLayoutDBHelper db = new CellLayoutDBHelper();
		db.open(activity);
		Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		BitmapDrawable d = new BitmapDrawable(activity.getResources(), icon);
		db.saveOrUpdate(new AppInfo("com.ex.Map", "com.ex", "地图", 0, 0, d));
		db.saveOrUpdate(new AppInfo("com.ex.Nav", "com.ex", "导航", 0, 4, d));
		db.saveOrUpdate(new AppInfo("com.ex.Mail", "com.ex", "邮件", 1, 0, d));
		CellLayout grid = new CellLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.GridCols, "3").addAttribute(R.attr.GridRows, "2").build());
		grid.setData(db.getIconsByWorkspaceId(0), 0);
		// Closed only after the rows have been handed to the grid.
		db.close();
		final List<String> clicked = new ArrayList<String>();
		grid.setItemClickListener(item -> clicked.add(item.getName()));
		show(grid, 480, 600);

		// 3 columns x 2 rows is 6 cells, and 480 / 3 makes each cell 160 wide.
		assertEquals(6, grid.getGridCount());
		assertEquals(160, grid.getCellWidth());
		// Mail was saved with 1 where the others have 0, and only workspace 0 is loaded.
		assertEquals(2, grid.getChildCount());
		View nav = grid.getChildAt(1);
		assertEquals("导航", ((TextView) nav).getText().toString());
		// The 4 given when Nav was saved puts it at column 4 % 3 = 1 and row 4 / 3 = 1 of the
		// 3-column grid, hence left 160 and top one cell height.
		assertEquals(160, nav.getLeft());
		assertEquals(grid.getCellHeight(), nav.getTop());
		nav.performClick();
		assertEquals("[com.ex.Nav]", clicked.toString());
		assertEquals(1, grid.getAppInfos().get(1).index);
		draw(grid);

		// dragged from above the grid's top row, the icon lands in the first cell
		touch(grid, MotionEvent.ACTION_DOWN, 240, 300);
		// Order matters: the down event comes before the long click, and the moves come after it.
		nav.performLongClick();
		touch(grid, MotionEvent.ACTION_MOVE, 80, -400);
		touch(grid, MotionEvent.ACTION_UP, 80, -400);
		// Moving the looper clock on by a second lets the delayed steps of the drop run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("导航", grid.getAppInfos().get(0).label);
		assertEquals(0, nav.getLeft());
		assertEquals(0, nav.getTop());
	}

	@Test
	public void flipPagesStartOnTheirDefaultScreenAndSnap() {
		FlipLayout flip = new FlipLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.defaultScreen, "1").addAttribute(R.attr.drawPoint, "false").build());
		final List<Integer> clicked = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			final int n = i;
			flip.addItem(flip.getStateListDrawable(new Integer[] { R.drawable.car, R.drawable.car1, R.drawable.car }),
					v -> clicked.add(n));
		}
		show(flip, 480, 200);
		assertEquals(2, flip.getChildCount());
		assertEquals(5, ((ViewGroup) flip.getChildAt(0)).getChildCount());
		assertEquals(1, flip.getCurrentScreen());
		// defaultScreen 1 on a 480-wide view means a scroll of 1 x 480.
		assertEquals(480, flip.getScrollX());
		assertEquals(480, flip.getChildAt(1).getLeft());

		flip.goToScreen(0, 1f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// computeScroll is called by hand because nothing draws the flip view here, so nothing
		// else moves the scroll to its end.
		flip.computeScroll();
		flip.computeScroll();
		assertEquals(0, flip.getScrollX());
		assertEquals(0, flip.getCurrentScreen());
		((ViewGroup) flip.getChildAt(1)).getChildAt(1).performClick();
		// Seven items at five per page make two pages: items 0 to 4 on the first, 5 and 6 on the
		// second, so child 1 of the second page is item 6.
		assertEquals("[6]", clicked.toString());
	}

	@Test
	public void accuracyCircleTabAndRouteList() {
		MyApplication.accuracy = 35f;
		AccuracyView acc = new AccuracyView(activity);
		TabTagView tab = new TabTagView(activity, "轨迹");
		ListView routes = new ListView(activity);
		RouteListAdapter adapter = new RouteListAdapter(activity);
		adapter.getDataMap().put(0, new RouteListRow("r1", "上班路线"));
		adapter.getDataMap().put(1, new RouteListRow("r2", "回家路线"));
		routes.setAdapter(adapter);
		show(acc, 120, 120);
		show(tab, 100, 40);
		show(routes, 480, 300);

		Bitmap circle = draw(acc);
		// (60, 1) is on the top edge, where the ring is expected; it must be mostly opaque and
		// more blue than red.
		int ring = circle.getPixel(60, 1);
		assertTrue(Integer.toHexString(ring), Color.alpha(ring) > 0x80 && Color.blue(ring) > Color.red(ring));
		int red = 0;
		// Counts strongly red pixels across the full width in rows 70 to 79, where the accuracy
		// label is expected.
		for (int x = 0; x < 120; x++)
			for (int y = 70; y < 80; y++)
				if (Color.red(circle.getPixel(x, y)) > 200 && Color.blue(circle.getPixel(x, y)) < 120)
					red++;
		assertTrue("the 35米 label is drawn", red > 10);

		tab.setSelected(true);
		// An opaque light blue corner pixel is the selected background.
		assertEquals(0xFFB5D3F3, draw(tab).getPixel(2, 2));
		assertEquals("轨迹", tab.getText().toString());

		assertEquals(2, routes.getChildCount());
		assertEquals("回家路线", ((TextView) routes.getChildAt(1).findViewById(R.id.routename)).getText().toString());
	}

	@Test
	public void actionSheetAndVehicleStatusDialog() {
		UIActionSheet sheet = new UIActionSheet(activity);
		sheet.show();
		sheet.setTitle("分享轨迹");
		assertTrue(sheet.isShowing());
		assertEquals("确定", sheet.getBtnOk().getText().toString());
		assertEquals("分享轨迹", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		sheet.getBtnCancel().performClick();
		// Cancel first slides the sheet out; it is dismissed only once the looper clock has moved
		// past that.
		assertTrue("stays up while sliding out", sheet.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(sheet.isShowing());

		VehicleStatusDialog status = new VehicleStatusDialog(activity, R.style.MyDialog, MyDialog.CENTER);
		status.setCheckBoxState(true, false);
		status.show(0);
		assertTrue(status.getIsPublic());
		status.findViewById(R.id.checkbox_isonline).performClick();
		assertTrue(status.isOnlineChange());
		assertFalse(status.isPublicChange());
		status.findViewById(R.id.cancel).performClick();
		assertFalse(status.isShowing());
	}

	@Test
	public void markerDrawsOnTheMapAndIsDragged() {
		MapView map = new MapView(activity);
		show(map, 400, 400);
		GeoPoint start = map.getProjection().fromPixels(200, 200);
		PositionOverlay marker = new PositionOverlay(start, activity);
		map.getOverlays().add(marker);
		Bitmap shot = draw(map);
		// The marker is drawn just above its point, so that pixel must differ from the empty
		// corner.
		assertNotEquals(shot.getPixel(5, 5), shot.getPixel(200, 195));

		touch(map, MotionEvent.ACTION_DOWN, 200, 195);
		touch(map, MotionEvent.ACTION_MOVE, 260, 150);
		touch(map, MotionEvent.ACTION_UP, 260, 150);
		assertEquals(map.getProjection().fromPixels(260, 150), marker.getGeoPoint());
		// The marker took the drag: the same pixel still maps to the start point.
		assertEquals("the map itself did not pan", start, map.getProjection().fromPixels(200, 200));
	}

	@Test
	public void pictureLoadsIntoItsImageView() throws Exception {
		backend.Backend.start();
		ImageView iv = new ImageView(activity);
		// Starts invisible so that the VISIBLE check below shows the task itself revealed the
		// view.
		iv.setVisibility(View.INVISIBLE);
		ImageViewAsynctask task = new ImageViewAsynctask("http://media.example:19080/pic/car_01.png");
		task.execute(iv);
		// get() only waits for the background work; the step that sets the image runs on the main
		// looper, hence the idle that follows.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertEquals(64, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void mobileFeatureAndDebugLog() throws Exception {
		MyNetWork net = new MyNetWork(activity);
		assertNotNull(net.connectivityManager);
		net.MyNetWorkInfo();
		assertTrue(net.startMyNetWork("enableMMS"));
		assertTrue(net.stopMyNetWork("enableMMS"));

		File log = new File("/sdcard/XFinder/log.txt");
		// Taken before logging, because the file may already hold lines from earlier runs.
		long before = log.length();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Debug.Log("定位成功 35米");
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.endsWith("定位成功 35米 \n"));
		// The file grows by UTF-8 bytes, not chars: "定位成功 35米 \n" is 10 chars but 4 x 3 + 1 + 2 +
		// 3 + 1 + 1 = 20 bytes.
		assertEquals(before + "定位成功 35米 \n".getBytes(StandardCharsets.UTF_8).length, log.length());
	}
}
