package com.ixmerio.xfinder.ui.vehiclemanage;

import static com.ixmerio.xfinder.AppDriver.*;

import android.view.View;
import android.widget.ListView;

import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchSettingsTest {
	@Test
	public void explore() {
		launch();
		XFinder x = signIn("zhangsan", "123456");
		System.out.println("MAIN: " + texts(x.getWindow().getDecorView()));
		x.findViewById(R.id.conditionbtn).performClick();
		settle();
		System.out.println("SETTINGS: " + texts(popView()));
		ListView l = (ListView) popView().findViewById(R.id.list01);
		l.performItemClick(null, 0, 0);
		settle();
		System.out.println("MANAGE: " + texts(popView()));
		ListView vl = (ListView) popView().findViewById(R.id.vehicleList);
		vl.performItemClick(null, 2, 0);
		settle();
		System.out.println("EDIT: " + texts(popView()));
		System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
	}
}
