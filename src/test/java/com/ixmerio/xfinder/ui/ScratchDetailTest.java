package com.ixmerio.xfinder.ui;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchDetailTest {
	@Test
	public void explore() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		System.out.println("MAP " + x.dialogXFinderMapView + " last " + MyApplication.lastOperateOwnerVehicle.objId);
		x.findViewById(R.id.btn_byxx).performClick();
		AppDriver.settle();
		System.out.println("MAINTAIN " + AppDriver.texts(AppDriver.popView()) + " toast " + ShadowToast.getTextOfLatestToast());
		x.getMaintain().getTextView().performClick();
		AppDriver.settle();
		x.dialogXFinderMapView.getVehicleDetail("V1001", "", "");
		AppDriver.settle();
		System.out.println("DETAIL " + AppDriver.texts(AppDriver.popView()));
		x.getVehicleDetailView().hide();
		AppDriver.settle();
	}
}
