/*
 * Base Activity that keeps each instance in MyApplication.activityList from onCreate until
 * onDestroy. It applies the app-wide theme from MyApplication.nowTheme and restarts itself if that
 * theme changed after it was created. It also offers an app exit that clears JsonWork cookies,
 * finishes every registered activity and kills the process, either at once or after a confirm
 * dialog.
 */
package com.ixmerio.xfinder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.Iterator;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.net.JsonWork;
import com.tordalia.woxingtong.R;

public class MyActivity extends Activity{

	public int myThemeId= 0;

	/**
	 * Lazily caches Resources in MyApplication.res, which other classes such as ModifyUserInfo
	 * read directly.
	 */
	public String getResourceString(int id) {
		if (MyApplication.res == null) {
			MyApplication.res = getResources();
		}
		return MyApplication.res.getString(id);
	}

	public String[] getResourceStringArray(int id) {
		if (MyApplication.res == null) {
			MyApplication.res = getResources();
		}
		return MyApplication.res.getStringArray(id);
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.e("MyActivity", "onCreate: "+toString());
		// -1 marks that no theme is chosen yet: the global is set to R.style.ThemeTranslucent
		// while this activity uses the platform translucent theme. setTheme comes before
		// super.onCreate so that it takes effect.
		if (MyApplication.nowTheme == -1) {
			MyApplication.nowTheme = R.style.ThemeTranslucent;
			this.setTheme(android.R.style.Theme_Translucent);
		} else {
			this.setTheme(MyApplication.nowTheme);
		}


		myThemeId = MyApplication.nowTheme;
		MyApplication.activityList.add(this);
		
		super.onCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		// A theme switch made elsewhere is caught here; the restart is posted so it runs after
		// onResume returns rather than inside it.
		if (this.myThemeId != MyApplication.nowTheme) {
			MyActivity.RestartMyActivity rma = new MyActivity.RestartMyActivity(
					this);

			Handler localHandler = new Handler();
			localHandler.post(rma);

		}

	}

	class RestartMyActivity implements Runnable {
		MyActivity activity;

		public RestartMyActivity(MyActivity my) {
			this.activity = my;
		}

		/**
		 * Finishes and relaunches the same class, copying the original extras so the new instance
		 * gets the same input.
		 */
		public void run() {
			this.activity.finish();
			Intent localIntent = new Intent(this.activity,
					this.activity.getClass());
			Bundle extras = this.activity.getIntent().getExtras();
			if (extras != null) {
				localIntent.putExtras(extras);
			}
			this.activity.startActivity(localIntent);
		}
	}

	/**
	 * true shows dialog id -1 for confirmation; false exits at once.
	 */
	public void exit(boolean showDialog) {
		if (showDialog) {
			showDialog(-1);
		} else {
			JsonWork.cookieStore.clear();
			killProcessThread k = new killProcessThread();
			k.start();
		}
	}

	class killProcessThread extends Thread {

		public void run() {
			try {
				// Waits 400 ms before finishing. An exception skips the remaining finishes, but
				// the process is still killed.
				Thread.sleep(400);
				Activity activity = null;
				for (Iterator iter = MyApplication.activityList.iterator(); iter
						.hasNext();) {
					activity = (Activity) iter.next();
					System.out.println( "finish ==" + activity.toString());
					activity.finish();
				}
				MyApplication.activityList.clear();
			} catch (Exception e) {
			}

			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Only id -1 builds a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		IAlertDialog dialog = null;
		switch (id) {
		case -1:
			dialog = new IAlertDialog(this,
					getResourceString(R.string.remind),
					getResourceString(R.string.tip_exit),
					getResourceString(R.string.btn_ok), null,
					getResourceString(R.string.btn_cancel));

			dialog.setCancelable(false);
			final IAlertDialog dialog1 = dialog;
			dialog.setOkListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					// Same teardown as killProcessThread but without the delay, and the dialog is
					// dismissed before the kill.
					JsonWork.cookieStore.clear();

					Activity activity = null;
					for (Iterator<Activity> iter = MyApplication.activityList.iterator(); iter
							.hasNext();) {
						activity = (Activity) iter.next();
						System.out.println( "finish ==" + activity.toString());
						activity.finish();
					}
					MyApplication.activityList.clear();

					dialog1.dismiss();

					android.os.Process.killProcess(android.os.Process.myPid());

				}

			});

			break;
		}

		return dialog;
	}
	 
	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		// Keeps activityList limited to live activities so that exit does not finish destroyed
		// ones.
		MyApplication.activityList.remove(this);
		super.onDestroy();
	}
}
