/*
 * Launches the app under Robolectric through AppDriver, optionally signs in with an account given
 * as system properties, and prints the visible text of every screen that reaches the top, saving a
 * PNG of each under target/start. The listener installed before launch makes AppDriver call show
 * whenever a new activity comes to the top. The final show call passes last=true, so the closing
 * screen is always pictured even when its text matches the previous one. A screen is printed only
 * when its description, including any new toast, differs from the one printed before it.
 */
package com.ixmerio.xfinder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmerio.xfinder.ui.Login;
import com.tordalia.woxingtong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: mvn -q test -Dtest=Start [-Duser=.. -Dpassword=..]. Starts the backend
 * stand-in and XFinder under Robolectric (AppDriver plays the host), signs in when given an
 * account, and at each screen prints its visible texts and saves a picture under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	File dir = new File("target/start");
	/**
	 * count numbers the pictures, lastShown and lastPng let an unchanged screen be skipped or
	 * redrawn, and lastToast keeps each toast from being appended more than once.
	 */
	int count;
	String lastShown = "";
	File lastPng;
	Toast lastToast;

	@Test
	public void run() throws Exception {
		dir.mkdirs();
		// Set before launch so the screens that come to the top during launch are reported too.
		AppDriver.screenListener = a -> show(a, false);
		AppDriver.startBackend();
		AppDriver.launch();
		// With no -Duser the run ends on whatever screen launch settled on.
		String user = System.getProperty("user", "");
		if (user.isEmpty()) {
			show(AppDriver.top(), true);
			System.out.println("(no -Duser given: stopping on " + AppDriver.top().getClass().getSimpleName() + ")");
			return;
		}
		Activity login = AppDriver.top();
		// If auto sign-in already left Login, nothing is typed and only the current top is shown.
		if (login instanceof Login) {
			((EditText) login.findViewById(R.id.edittext_username)).setText(user);
			((EditText) login.findViewById(R.id.edittext_password)).setText(System.getProperty("password", ""));
			System.out.println("(typing " + user + " and pressing 登录)");
			login.findViewById(R.id.btn_login).performClick();
			// settle runs the login work and any activity it starts; the new top reaches show
			// through the listener.
			AppDriver.settle();
		}
		show(AppDriver.top(), true);
		// A failed sign-in is only reported here; the test still passes.
		if (!MyApplication.LoginSuccess) {
			System.out.println("(not signed in: stopping on " + AppDriver.top().getClass().getSimpleName() + ")");
		}
	}

	/** Prints and pictures the screen; at the end an unchanged screen only gets its picture redrawn. */
	void show(Activity a, boolean last) {
		String text = AppDriver.describe(a);
		// A toast is appended only when it is a different object from the last one seen, so an old
		// toast is not repeated in later descriptions.
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			text += " || toast: " + ShadowToast.getTextOfLatestToast();
		}
		// describe always starts with the class name, so text never equals the initial empty
		// string, and lastPng is set whenever this branch is taken.
		if (text.equals(lastShown)) {
			if (last) {
				picture(a, lastPng);
			}
			return;
		}
		lastShown = text;
		count++;
		// The third new screen, if it is Login, is saved as 03-Login.png.
		File png = new File(dir, String.format("%02d-%s.png", count, a.getClass().getSimpleName()));
		lastPng = png;
		System.out.println("== screen " + count + ": " + text);
		if (picture(a, png)) {
			System.out.println("   picture: " + png.getPath());
		}
	}

	/**
	 * Any drawing or writing failure is printed and the run goes on.
	 */
	static boolean picture(Activity a, File png) {
		try {
			save(a, png);
			return true;
		} catch (Exception e) {
			System.out.println("   (no picture: " + e + ")");
			return false;
		}
	}

	static void save(Activity a, File png) throws Exception {
		View decor = a.getWindow().getDecorView();
		// Both sizes are kept at least 1 because Bitmap.createBitmap rejects a zero width or
		// height.
		int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		Dialog d = AppDriver.dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// A dialog that has not been laid out yet is measured to fit within the screen and
			// laid out from the origin.
			if (dv.getWidth() == 0) {
				dv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			}
			// The activity is dimmed with translucent black, then the dialog is drawn centred;
			// with w=480 and a 300-pixel-wide dialog it is shifted by 90. The save and restore
			// calls undo the shift.
			canvas.drawColor(0x66000000);
			canvas.save();
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
