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
		x.findViewById(R.id.btn_xxtx).performClick();
		settle();
		System.out.println("MSG: " + texts(popView()));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
		settle();
		popView().findViewById(R.id.button1).performClick(); settle();
		x.findViewById(R.id.btn_xxtx).performClick();
		settle();
		System.out.println("MSG2: " + texts(popView()));
		x.findViewById(R.id.btn_xtsz).performClick();
		settle();
		System.out.println("ROAD: " + texts(popView()));
		System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
	}
}
