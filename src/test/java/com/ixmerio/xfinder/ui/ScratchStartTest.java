package com.ixmerio.xfinder.ui;

import static org.junit.Assert.*;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchStartTest {
	@Test
	public void signIn() {
		long t0=System.currentTimeMillis();
		XFinder x = AppDriver.launch();
		System.out.println("T launch " + (System.currentTimeMillis()-t0));
		System.out.println("TOP1 " + AppDriver.describe(AppDriver.top()));
		t0=System.currentTimeMillis();
		x = AppDriver.signIn("zhangsan", "123456");
		System.out.println("T signin " + (System.currentTimeMillis()-t0));
		System.out.println("TOP2 " + AppDriver.describe(AppDriver.top()));
		System.out.println("map " + x.dialogXFinderMapView + " loc " + MyApplication.locationService);
	}
}
