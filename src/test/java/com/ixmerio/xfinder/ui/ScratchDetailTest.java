package com.ixmerio.xfinder.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixmerio.xfinder.AppDriver;
import com.tordalia.woxingtong.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchDetailTest {
	static void shot(View v, String name) throws Exception {
		View root = v.getRootView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/shot-detail-" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void explore() throws Exception {
		backend.Backend.start();
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		x.findViewById(R.id.btn_yhtj).performClick();
		AppDriver.settle();
		shot(x.getFuelConsumptionView(), "fuel");
		x.getFuelConsumptionView().getRightDefalutButton().performClick();
		AppDriver.settle();
		shot(x.getStatisticsView(), "stats");
		x.getStatisticsView().hide(); x.getFuelConsumptionView().hide();
		x.findViewById(R.id.btn_gzcx).performClick();
		AppDriver.settle();
		shot(x.getVehicleTrouble(), "trouble");
		x.getVehicleTrouble().hide();
		x.findViewById(R.id.btn_byxx).performClick();
		AppDriver.settle();
		x.getMaintain().getTextView().performClick();
		shot(x.getMaintain(), "maintain");
	}
}
