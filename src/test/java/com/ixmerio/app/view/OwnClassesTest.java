/*
 * Robolectric tests that drive the app's own views inside a bare Activity: the horizontal gallery
 * in a popup folder, the sliding panes of the city screen, the month-only date dialog, the turning
 * dial and the tab row. Each test builds or inflates a view and lays it out by hand or through the
 * window. It then feeds the view calls or touch events and advances the main looper so posted work
 * runs. Only then does it read positions, visibility, listener results or drawn pixels. The dial
 * turns on its own thread, so the last test waits on the real clock and joins that thread.
 */
package com.ixmerio.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerio.xfinder.ui.actioncontent.ActionsContentView;
import com.tordalia.woxingtong.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the views added for the app's screens: gallery, folder panel, sliding panes, month picker, dial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnClassesTest {
	Activity activity;
	FrameLayout screen;

	@Before
	public void host() {
		// setup() takes the activity through create, start and resume, so it has a window whose
		// decor view can host the folder popup.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new FrameLayout(activity);
		activity.setContentView(screen);
	}

	/**
	 * Width is exactly 480 and height at most 800, so the pane widths below are checked against
	 * 480; the view is then placed at the height it asked for.
	 */
	void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 480, v.getMeasuredHeight());
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void galleryFolderOpensUnderItsButtonScrollsAndReportsTappedVehicle() {
		TextView plate = new TextView(activity);
		plate.setText("京A12345");
		screen.addView(plate, new FrameLayout.LayoutParams(200, 60));
		View content = LayoutInflater.from(activity).inflate(R.layout.activity_openfolder, null);
		HorizontalListView gallery = (HorizontalListView) content.findViewById(R.id.openGallery);
		List<String> plates = new ArrayList<String>();
		for (int i = 0; i < 8; i++)
			plates.add("京A1000" + i);
		gallery.setAdapter(new ArrayAdapter<String>(activity, R.layout.activity_galleryitem, R.id.gallerylpno, plates));
		final List<Integer> tapped = new ArrayList<Integer>();
		// This one folder is dismissed by the item listener and opened twice at the end, where a
		// second open on the same anchor must close it.
		OpenFolder folder = OpenFolder.getInstance(activity);
		// Dismissing inside the listener lets the later isShowing check prove that the tap reached
		// the listener and not just the view.
		gallery.setOnItemClickListener((parent, view, position, id) -> {
			tapped.add(position);
			folder.dismiss();
		});

		folder.openFolderView(plate, activity.getWindow().getDecorView(), content, 100, 1);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(gallery.getHeight() > 0 && gallery.getHeight() < 200);
		int w = gallery.getChildAt(0).getWidth();
		// Ceiling division: a 480-wide gallery with 100-wide rows needs (480 + 99) / 100 = 5
		// children, the fifth only partly in view, so only rows that reach into view are created.
		assertEquals("as many rows as reach across", (gallery.getWidth() + w - 1) / w, gallery.getChildCount());
		assertEquals(2 * w, gallery.getChildAt(2).getLeft());

		// a drag of 150 px to the left shows the rows from the second on
		touch(gallery, MotionEvent.ACTION_DOWN, 250, 10);
		// Moves to 200, 150 and 100 after the down at 250, 150 px to the left in all; the 50 ms
		// idles move the clock on between moves and let posted scrolling run.
		for (int x = 200; x >= 100; x -= 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(gallery, MotionEvent.ACTION_MOVE, x, 10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View first = gallery.getChildAt(0);
		// With 100-wide rows, 150 / 100 = 1 row has left the view entirely, and the new first
		// child starts at 100 - 150 = -50.
		assertEquals(150 / w * w - 150, first.getLeft());
		// That first child must hold the row at that position, here plates[1], so children are
		// bound by adapter position and not by child index.
		assertEquals(plates.get(150 / w), ((TextView) first.findViewById(R.id.gallerylpno)).getText().toString());
		touch(gallery, MotionEvent.ACTION_UP, 100, 10);
		// The pause lets anything posted after the release finish, so child positions stay put for
		// the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View second = gallery.getChildAt(1);
		int x = second.getLeft() + 10;
		touch(gallery, MotionEvent.ACTION_DOWN, x, 10);
		touch(gallery, MotionEvent.ACTION_UP, x, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String lpno = ((TextView) second.findViewById(R.id.gallerylpno)).getText().toString();
		// The expected position comes from the tapped row's plate, because after scrolling the
		// child index no longer equals the adapter position.
		assertEquals("[" + plates.indexOf(lpno) + "]", tapped.toString());
		assertFalse(popup.isShowing());

		folder.openFolderView(plate, activity.getWindow().getDecorView(), content, 100, 1);
		assertTrue(popup.isShowing());
		folder.openFolderView(plate, activity.getWindow().getDecorView(), content, 100, 1);
		assertFalse("a second press closes the panel", popup.isShowing());
	}

	@Test
	public void citiesPaneSlidesAwayForStreetsAndBack() {
		View main = LayoutInflater.from(activity).inflate(R.layout.city_select_main, screen, false);
		screen.addView(main);
		ActionsContentView panes = (ActionsContentView) main.findViewById(R.id.actionsContentView);
		View actions = panes.findViewById(R.id.actions);
		View content = panes.findViewById(R.id.content);
		assertTrue(actions.findViewById(R.id.stickylistview) != null && content.findViewById(R.id.streetList) != null);
		// The strip where the other pane stays in view is 50 dp; at density 1.0 that is 50 px,
		// which leaves the actions pane 430 of the 480 px.
		int strip = (int) (50 * activity.getResources().getDisplayMetrics().density);
		panes.showActions();
		layout(main);
		assertEquals(480 - strip, actions.getWidth());
		assertEquals(480 - strip, content.getLeft());

		panes.showContent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Nothing draws in this test, so computeScroll is called by hand to apply the scroller's
		// position once the clock has moved; the layout after it reads the result.
		panes.computeScroll();
		layout(main);
		assertEquals(0, content.getLeft());

		panes.showActions();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		panes.computeScroll();
		layout(main);
		// x = 470 lies in the rightmost strip, from 480 - strip to 480, where the content pane
		// still shows while the actions are open.
		touch(panes, MotionEvent.ACTION_DOWN, 470, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		panes.computeScroll();
		layout(main);
		assertEquals("a tap on the strip of streets brings them back", 0, content.getLeft());
	}

	@Test
	public void monthPickerHidesTheDayAndHandsBackYearAndMonth() {
		final int[] picked = new int[2];
		DatePickerDialog.OnDateSetListener listener = (view, year, month, day) -> {
			picked[0] = year;
			picked[1] = month;
		};
		DateMonthPickerDialog d = new DateMonthPickerDialog(activity, listener, 2024, 4, 17);
		d.showDate(d);
		assertTrue(d.isShowing());
		// The day spinner's id belongs to the framework, so it is looked up by name in the system
		// resources.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		assertEquals(View.GONE, d.getDatePicker().findViewById(dayId).getVisibility());
		d.getDatePicker().updateDate(2023, 10, 17);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2023, picked[0]);
		assertEquals(10, picked[1]);
	}

	@Test
	public void dialTurnsItsPictureThroughTheSmoothCanvas() {
		// A 100 × 100 picture, blue with its left 50 columns red, so the pixels show which side
		// ends where after turning.
		Bitmap pic = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		new Canvas(pic).drawColor(Color.BLUE);
		for (int x = 0; x < 50; x++)
			for (int y = 0; y < 100; y++)
				pic.setPixel(x, y, Color.RED);
		// The checks below expect the picture drawn a quarter turn so that its red left half lies
		// at the top: (50, 20) is red and (50, 80) is blue.
		DashView dial = new DashView(activity, 90);
		ImageView needle = new ImageView(activity);
		needle.setImageBitmap(pic);
		needle.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		dial.addView(needle);
		dial.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		dial.layout(0, 0, 100, 100);
		// The needle is given the full 100 × 100 box, so the drawn pixels depend only on the
		// dial's turn.
		needle.layout(0, 0, 100, 100);
		Bitmap shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		dial.draw(new Canvas(shot));
		assertEquals("the red left half is turned to the top", Color.RED, shot.getPixel(50, 20));
		assertEquals(Color.BLUE, shot.getPixel(50, 80));
		// a needle of fixed size is measured to that size, not to its picture's
		needle.setLayoutParams(new ViewGroup.LayoutParams(10, 40));
		dial.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		assertEquals(10, needle.getMeasuredWidth());
		assertEquals(40, needle.getMeasuredHeight());
	}

	/** Tabs set a second time replace the first ones and show the default page again. */
	@Test
	public void groupButtonSetAgainKeepsOneRowOfTabsAndShowsThePage() {
		FrameLayout pages = new FrameLayout(activity);
		pages.addView(new TextView(activity));
		pages.addView(new TextView(activity));
		GroupButton tabs = new GroupButton(activity);
		String[] names = { "详情", "轨迹" };
		tabs.setContent(names, pages);
		tabs.setContent(names, pages);
		// Two children after two calls: the second call replaced the tabs instead of adding two
		// more.
		assertEquals(2, tabs.getChildCount());
		assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
		assertEquals(View.GONE, pages.getChildAt(1).getVisibility());
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
	}

	/** Readings come faster than the needle turns: it heads from where it is to the newest one. */
	@Test
	public void dialTurnedAgainMidwayEndsOnTheNewReading() throws Exception {
		DashView dial = new DashView(activity, 0);
		// Each row is { first reading, point to wait for, second reading }. From 0 the needle
		// heads for 30 and is redirected to 15 once past 5. Then from 15 it heads for 0 and is
		// redirected to 5 once below 10.
		float[][] turns = { { 30, 5, 15 }, { 0, 10, 5 } };
		for (float[] t : turns) {
			dial.setSpeed(t[0]);
			// The running thread is kept before setSpeed may start another, so both can be joined
			// and the angle read only after every turn has ended.
			Thread old = dial.thread;
			// the animation thread steps on the real clock (Thread.sleep), not on the looper's
			while (t[0] > t[1] ? dial.degrees < t[1] : dial.degrees > t[1])
				Thread.sleep(5);
			dial.setSpeed(t[2]);
			old.join();
			dial.thread.join();
			assertEquals(t[2], dial.degrees, 0);
		}
	}
}
