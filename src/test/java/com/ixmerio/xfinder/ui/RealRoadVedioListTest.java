/*
 * Checks the road camera screens: the city list opened by a main-screen button, its street list,
 * the street video, and the map's traffic view with camera marks. setUp starts and resets the
 * backend, then launches and signs in before each test. openRoadVideo clicks the button and only
 * then fetches the list screen, so road is set only after it runs. Rows reads and taps list rows
 * by their text.
 */
package com.ixmerio.xfinder.ui;

import static com.ixmerio.xfinder.AppDriver.launch;
import static com.ixmerio.xfinder.AppDriver.popView;
import static com.ixmerio.xfinder.AppDriver.settle;
import static com.ixmerio.xfinder.AppDriver.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.map.Mark;
import com.tordalia.woxingtong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Road cameras from the video SDK stand-in's tree (stubs/video/cameras.json). */
@RunWith(RobolectricTestRunner.class)
public class RealRoadVedioListTest {
	/** City rows; the first row of each province carries its header. */
	static final String CITIES = "[广东省 | 广州市, 深圳市, 江苏省 | 南京市]";
	XFinder x;
	/**
	 * Null until openRoadVideo assigns it.
	 */
	RealRoadVedioList road;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		// Resets the backend so each test starts from the same data.
		backend.Backend.reset();
		launch();
		x = signIn("zhangsan", "123456");
	}

	void openRoadVideo() {
		x.findViewById(R.id.btn_xtsz).performClick();
		settle();
		road = x.getRealRoadVedioList();
	}

	@Test
	public void camerasByCityAndStreetOpenTheStreetVideo() {
		openRoadVideo();
		ListView cities = (ListView) road.findViewById(R.id.stickylistview);
		assertEquals(CITIES, Rows.of(cities).toString());

		// Tapping a city fills the street list.
		Rows.tap(cities, "广州市");
		ListView streets = (ListView) road.findViewById(R.id.streetList);
		assertEquals("[天河路与体育东路口, 中山大道天河公园段, 环市东路区庄立交]", Rows.of(streets).toString());

		Rows.tap(streets, "中山大道天河公园段");
		StreetVideo video = x.getStreetVideo();
		assertSame(video, popView());
		assertEquals("中山大道天河公园段", video.getTextView().getText().toString());
		assertNotNull(((ImageView) video.findViewById(R.id.videoImage)).getDrawable());
		BitmapDrawable map = (BitmapDrawable) ((ImageView) video.findViewById(R.id.mapImage)).getDrawable();
		// The message names the camera whose map picture is expected.
		assertNotNull("map picture of GZ00110002", map.getBitmap());
	}

	/** Showing the list again reads the cache again, and 刷新 walks the server again: one row per city each time. */
	@Test
	public void reopeningAndRefreshingKeepOneRowPerCity() {
		openRoadVideo();
		ListView cities = (ListView) road.findViewById(R.id.stickylistview);
		// Leaves with the left button and reopens. The cities ListView fetched earlier must then
		// hold the same rows, not a doubled list.
		road.getLeftDefaultButton().performClick();
		settle();
		openRoadVideo();
		assertEquals(CITIES, Rows.of(cities).toString());
		// The right button refreshes the list, and afterwards the rows must still equal CITIES.
		road.getRightDefalutButton().performClick();
		settle();
		assertEquals(CITIES, Rows.of(cities).toString());
	}

	/** The map's traffic view with its three camera marks. */
	@Test
	public void mapRoadVideoShowsTrafficAndCameraMarks() {
		// showRoadVideo sets the shared map screen's title and right button to the road video
		// texts.
		XFinderMapView map = x.dialogXFinderMapView;
		map.showRoadVideo();
		settle();
		assertSame(map, popView());
		assertEquals(x.getString(R.string.road_video), map.getTextView().getText().toString());
		assertEquals(x.getString(R.string.roadvideohide), map.getRightDefalutButton().getText().toString());
		for (String id : new String[] { "1", "2", "3" }) {
			Mark m = map.markLayer.getPoi(id);
			assertNotNull(id, m);
			assertTrue(m.getId(), m.getId().startsWith("tmss://"));
		}
	}
}
