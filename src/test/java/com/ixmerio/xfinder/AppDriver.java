package com.ixmerio.xfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.VehicleInfo;
import com.ixmerio.xfinder.net.JsonWork;
import com.ixmerio.xfinder.ui.Login;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Test driver: runs XFinder under Robolectric and plays the host's part, nothing more. It hands
 * every activity and service the app starts to Robolectric (and back: finish, results, stop),
 * fires due alarms, waits for the app's worker threads and runs the paused main looper, which
 * also delivers broadcasts. The main-looper clock is not advanced: a delayed post stays pending
 * until a test moves the clock (shadowOf(getMainLooper()).idleFor(..)) and settles again.
 */
public final class AppDriver {
	private AppDriver() {
	}

	/** One activity the host runs: its controller and, if started for a result, who gets it. */
	static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		final Activity caller;
		boolean resumed;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/** Activity stack, bottom first. */
	static final List<Screen> stack = new ArrayList<Screen>();
	static final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<ComponentName, ServiceController<? extends Service>>();
	/**
	 * Keyed by operation; the value is when the alarm last fired, read on that alarm's own clock.
	 */
	static final Map<PendingIntent, Long> alarmsDone = new HashMap<PendingIntent, Long>();
	/** Intents the app started that no activity of its own answers (installer, settings, dialer). */
	public static final List<Intent> outside = new ArrayList<Intent>();
	static int startId;
	/** Called with the activity on top whenever another one comes to the top (used by Start). */
	static Consumer<Activity> screenListener;
	static Activity lastTop;

	/** Threads that loop until killed; they count as idle while not running. */
	static final String[] POLLERS = { "$DelayThread", "$MonitorThread", "$ActiveThread" };

	public static void startBackend() {
		backend.Backend.start();
	}

	/** Starts XFinder as the launcher does and settles: Splash runs init, then Login or auto sign-in. */
	public static XFinder launch() {
		startBackend();
		// Reset first, so that no stack, service or static value from an earlier launch remains.
		resetProcess();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		main.setClassName(app, XFinder.class.getName());
		ActivityController<XFinder> c = Robolectric.buildActivity(XFinder.class, main);
		Screen s = new Screen(c, main, -1, null);
		stack.add(s);
		c.setup();
		s.resumed = true;
		topChanged();
		settle();
		return c.get();
	}

	/** Types the account into Login, presses the login button, settles; returns XFinder on its main screen. */
	public static XFinder signIn(String user, String pw) {
		Activity top = top();
		if (!(top instanceof Login)) {
			throw new IllegalStateException("Login is not on top: " + describe(top));
		}
		((EditText) top.findViewById(R.id.edittext_username)).setText(user);
		((EditText) top.findViewById(R.id.edittext_password)).setText(pw);
		top.findViewById(R.id.btn_login).performClick();
		settle();
		// The exception carries the screen's texts and the latest toast, to show where sign-in
		// stopped.
		if (!(top() instanceof XFinder) || !MyApplication.LoginSuccess) {
			throw new IllegalStateException("sign-in did not reach the main screen: " + describe(top())
					+ " / toast: " + ShadowToast.getTextOfLatestToast());
		}
		return xfinder();
	}

	/**
	 * Until nothing moves: waits for the app's worker threads, idles the main looper (delivering
	 * posted messages and broadcasts), fires due alarms, runs started/stopped services, and hands
	 * started or finished activities to Robolectric.
	 */
	public static void settle() {
		long deadline = System.currentTimeMillis() + 90000;
		// Both caps, 1000 rounds and 90 s, keep a looping app from hanging the test. The loop ends
		// only when a whole round changed nothing.
		for (int round = 0; round < 1000 && System.currentTimeMillis() < deadline; round++) {
			// Workers go first so that what they post is on the looper before it idles; alarms,
			// services and activities can post again, hence the loop.
			boolean busy = waitForWorkers(deadline);
			// Once the app has killed its process, nothing of it may run any more.
			if (killed()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (killed()) {
				return;
			}
			boolean moved = fireAlarms();
			moved |= runServices();
			moved |= startActivities();
			moved |= finishActivities();
			if (!moved && !busy && !workersRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
		}
		topChanged();
	}

	/** The visible texts of a view tree (text, or hint when empty; passwords masked), joined by " | ". */
	public static String texts(View v) {
		View root = v.getRootView();
		// Lays out pending changes within the current bounds first; a root that was never laid out
		// (width 0) is left alone.
		if (root.isLayoutRequested() && root.getWidth() > 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		}
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return String.join(" | ", out);
	}

	// ---- extras (not part of the shared contract, may be used) ----

	/** The activity on top of the host's stack. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The running XFinder, or null. */
	public static XFinder xfinder() {
		for (Screen s : stack) {
			if (s.activity() instanceof XFinder) {
				return (XFinder) s.activity();
			}
		}
		return null;
	}

	/** The dialog last shown, if it is still showing. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The PopView on top of XFinder's stack of screens, or null on the main screen. */
	public static PopView popView() {
		return MyApplication.showedPopViews.isEmpty() ? null : MyApplication.showedPopViews.getLast();
	}

	/** Top activity's class and texts, the dialog's texts if one shows. */
	public static String describe(Activity a) {
		if (a == null) {
			return "(no activity)";
		}
		String s = a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView());
		Dialog d = dialog();
		if (d != null) {
			s += " || dialog: " + texts(d.getWindow().getDecorView());
		}
		return s;
	}

	// ---- the host ----

	/** The process would start fresh: what ran before is ended and static state back at start values. */
	static void resetProcess() {
		Application app = RuntimeEnvironment.getApplication();
		// Only activities of this application that are not yet destroyed are torn down, top first.
		for (int k = stack.size() - 1; k >= 0 && !killed(); k--) {
			Screen s = stack.get(k);
			if (s.activity().getApplication() == app && !s.activity().isDestroyed()) {
				if (s.resumed) {
					s.controller.pause();
				}
				s.controller.stop().destroy();
			}
		}
		for (ServiceController<? extends Service> sc : services.values()) {
			if (sc.get().getApplication() == app && !killed()) {
				sc.destroy();
			}
		}
		// Starts left in Robolectric's queues are cleared so they are not replayed in the next
		// launch.
		ShadowProcess.clearKilledProcesses();
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).clearStartedServices();
		for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
			services.remove(i.getComponent());
		}
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.operation != null) {
				am.cancel(a.operation);
			}
		}
		stack.clear();
		services.clear();
		alarmsDone.clear();
		outside.clear();
		lastTop = null;
		startId = 0;
		MyApplication.res = null;
		MyApplication.init = false;
		MyApplication.nowTheme = -1;
		MyApplication.LoginSuccess = false;
		MyApplication.Login_Name = null;
		MyApplication.Login_Password = null;
		MyApplication.USER_ID = null;
		MyApplication.provName = null;
		MyApplication.cityId = null;
		MyApplication.cityName = null;
		// provId and alarmPhoneNum start as "", not null, and nowTheme starts at -1.
		MyApplication.provId = "";
		MyApplication.mac = null;
		MyApplication.imsi = null;
		MyApplication.imei = null;
		MyApplication.backHomeExam = null;
		MyApplication.moreExamDetail = null;
		MyApplication.examAmount = 0;
		MyApplication.showStore = null;
		MyApplication.categoryArrayAdapter = null;
		MyApplication.categoryName = null;
		MyApplication.categoryId = null;
		MyApplication.allBack = 0;
		MyApplication.notificationNum = 0;
		MyApplication.alarmPhoneNum = "";
		MyApplication.showFenceDirection = true;
		MyApplication.locationService = null;
		MyApplication.imm = null;
		MyApplication.activityList.clear();
		MyApplication.showedPopViews.clear();
		MyApplication.BitmapInfo.clear();
		MyApplication.arrayfileUrl.clear();
		MyApplication.taskMap.clear();
		MyApplication.taskStack.clear();
		MyApplication.lastOperateOwnerVehicle = new VehicleInfo();
		MyApplication.lastOperateOtherVehicle = new VehicleInfo();
		JsonWork.cookieStore.clear();
	}

	/** The app killed its process (exit): from then on nothing of it runs any more. */
	public static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	static boolean isAppThread(Thread t, StackTraceElement[] stack) {
		if (t.getClass().getName().startsWith("com.ixmerio.")) {
			return true;
		}
		// Starts true, so a matching Thread-N name with an empty stack also counts as an app
		// thread.
		boolean started = true;
		for (StackTraceElement e : stack) {
			if (e.getClassName().startsWith("com.ixmerio.")) {
				return true;
			}
			started &= e.getClassName().startsWith("java.lang.Thread");
		}
		// A plain new Thread(...) that is started but has not entered its run() yet shows no frames of its own.
		return started && t.getName().matches("Thread-\\d+");
	}

	static boolean isPoller(Thread t) {
		for (String p : POLLERS) {
			if (t.getClass().getName().endsWith(p)) {
				return true;
			}
		}
		return false;
	}

	/** A worker of the app that is still doing something (pollers only while not sleeping). */
	static Thread busyWorker() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			// The calling thread is skipped, because its own stack holds com.ixmerio frames (this
			// driver) and would always count as busy.
			if (t == Thread.currentThread() || !t.isAlive() || !isAppThread(t, e.getValue())) {
				continue;
			}
			// Pollers loop until they are killed, so they count as busy only while RUNNABLE;
			// otherwise every settle would run until its deadline.
			if (isPoller(t) && t.getState() != Thread.State.RUNNABLE) {
				continue;
			}
			return t;
		}
		return null;
	}

	static boolean workersRunning() {
		return busyWorker() != null;
	}

	/** Waits until no worker of the app is busy; true if it had to wait. */
	static boolean waitForWorkers(long deadline) {
		boolean waited = false;
		Thread t;
		while ((t = busyWorker()) != null && System.currentTimeMillis() < deadline) {
			waited = true;
			try {
				// A short join, so that whichever worker is busy next gets picked up.
				t.join(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait stops.
				Thread.currentThread().interrupt();
				return waited;
			}
		}
		return waited;
	}

	/** Fires every alarm that is due on the current clock; repeating ones then wait for their next time. */
	static boolean fireAlarms() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		boolean fired = false;
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
			if (a.operation == null) {
				continue;
			}
			// Each alarm is compared against its own clock: elapsed types use time since boot, the
			// others use wall time.
			long now = (a.type == AlarmManager.ELAPSED_REALTIME || a.type == AlarmManager.ELAPSED_REALTIME_WAKEUP)
					? SystemClock.elapsedRealtime() : System.currentTimeMillis();
			Long last = alarmsDone.get(a.operation);
			long due = a.triggerAtTime;
			if (last != null) {
				// A one-shot alarm fires once per operation and is skipped from then on, even if
				// it is set again. A repeating alarm is skipped while it is still inside the
				// interval since its last firing.
				if (a.interval <= 0 || last >= a.triggerAtTime && last + a.interval > now) {
					continue;
				}
				// With trigger 1000, interval 500 and a last firing at 1200, the next due time is
				// max(1000, 1700) = 1700.
				due = Math.max(a.triggerAtTime, last + a.interval);
			}
			if (due > now) {
				continue;
			}
			// Recorded before sending, so a cancelled operation is also marked as done and not
			// retried.
			alarmsDone.put(a.operation, now);
			try {
				a.operation.send();
			} catch (PendingIntent.CanceledException e) {
				continue;
			}
			fired = true;
		}
		return fired;
	}

	/** Creates and starts services the app started, stops those it (or they themselves) stopped. */
	static boolean runServices() {
		Application app = RuntimeEnvironment.getApplication();
		boolean moved = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ComponentName cn = component(i, false);
			if (cn == null) {
				outside.add(i);
				continue;
			}
			ServiceController<? extends Service> sc = services.get(cn);
			if (sc == null) {
				sc = Robolectric.buildService(serviceClass(cn), i).create();
				services.put(cn, sc);
			}
			// startId rises across all services and is reset only by resetProcess.
			sc.withIntent(i).startCommand(0, ++startId);
			moved = true;
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			ComponentName cn = component(i, false);
			ServiceController<? extends Service> sc = cn == null ? null : services.remove(cn);
			if (sc != null) {
				sc.destroy();
				moved = true;
			}
		}
		// Iterates over a copy of the keys because entries are removed along the way.
		for (ComponentName cn : new ArrayList<ComponentName>(services.keySet())) {
			ServiceController<? extends Service> sc = services.get(cn);
			if (shadowOf(sc.get()).isStoppedBySelf()) {
				services.remove(cn);
				sc.destroy();
				moved = true;
			}
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Service> serviceClass(ComponentName cn) {
		try {
			return (Class<? extends Service>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(ComponentName cn) {
		try {
			return (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's own component an intent goes to, or null when it leaves the app. */
	static ComponentName component(Intent i, boolean activity) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName cn = i.getComponent();
		if (cn == null) {
			PackageManager pm = app.getPackageManager();
			// An intent without a component is resolved through the package manager; only this
			// package's components are run here.
			ResolveInfo ri = activity ? pm.resolveActivity(i, 0) : pm.resolveService(i, 0);
			if (ri != null && ri.activityInfo != null) {
				cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			} else if (ri != null && ri.serviceInfo != null) {
				cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
		}
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			return null;
		}
		return cn;
	}

	/** Hands every activity the app started to Robolectric, on top of the one that started it. */
	static boolean startActivities() {
		Application app = RuntimeEnvironment.getApplication();
		boolean moved = false;
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) {
			// Drains the plain started-activity queue so it stays in step with the for-result
			// queue read above.
			shadowOf(app).getNextStartedActivity();
			Intent i = r.intent;
			int requestCode = r.requestCode;
			// The caller is read before the stack changes; it gets a result only when requestCode
			// >= 0, because plain starts carry -1.
			Activity caller = top();
			ComponentName cn = component(i, true);
			if (cn == null) {
				outside.add(i);
				continue;
			}
			moved = true;
			Screen existing = singleTask(cn);
			if (existing != null) {
				// Each activity above the running singleTask instance is finished and popped one
				// at a time, before it gets the new intent.
				while (stack.get(stack.size() - 1) != existing) {
					stack.get(stack.size() - 1).activity().finish();
					finishActivities();
				}
				existing.controller.newIntent(i);
				if (!existing.resumed) {
					existing.controller.resume();
					existing.resumed = true;
				}
				continue;
			}
			if (caller != null) {
				Screen below = stack.get(stack.size() - 1);
				if (below.resumed) {
					// The activity below is paused, never stopped; resumed keeps pause and resume
					// calls paired.
					below.controller.pause();
					below.resumed = false;
				}
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(cn), i);
			Screen s = new Screen(c, i, requestCode, requestCode >= 0 ? caller : null);
			stack.add(s);
			c.setup();
			s.resumed = true;
			topChanged();
		}
		return moved;
	}

	/** The running activity of a singleTask class, which gets the intent instead of a new instance. */
	static Screen singleTask(ComponentName cn) {
		try {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0);
			if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		for (Screen s : stack) {
			if (s.activity().getClass().getName().equals(cn.getClassName()) && !s.activity().isFinishing()) {
				return s;
			}
		}
		return null;
	}

	/** Destroys finished activities, hands results back, resumes the one now on top. */
	static boolean finishActivities() {
		boolean moved = false;
		// Walks top down, so removing at k never shifts entries not yet visited.
		for (int k = stack.size() - 1; k >= 0; k--) {
			Screen s = stack.get(k);
			Activity a = s.activity();
			if (!a.isFinishing() && !a.isDestroyed()) {
				continue;
			}
			stack.remove(k);
			moved = true;
			if (!a.isDestroyed()) {
				if (s.resumed) {
					s.controller.pause();
				}
				s.controller.stop().destroy();
			}
			// No result is given to a caller that is itself finishing; s.intent identifies the
			// request.
			if (s.caller != null && !s.caller.isFinishing()) {
				ShadowActivity sa = shadowOf(a);
				shadowOf(s.caller).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
			}
		}
		// Only the final top is resumed, once, however many activities were removed.
		if (moved && !stack.isEmpty()) {
			Screen top = stack.get(stack.size() - 1);
			if (!top.resumed) {
				top.controller.resume();
				top.resumed = true;
			}
			topChanged();
		}
		return moved;
	}

	static void topChanged() {
		Activity t = top();
		// The listener fires only when a different activity reaches the top.
		if (t != null && t != lastTop) {
			lastTop = t;
			if (screenListener != null) {
				screenListener.accept(t);
			}
		}
	}

	static void collect(View v, List<String> out) {
		// A view that is invisible or gone hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText();
			// The hint is shown only when the text is empty, so an empty password field shows its
			// hint and not the mask.
			if (s.length() == 0 && t.getHint() != null) {
				s = t.getHint();
			} else if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
				s = "******";
			}
			String text = s.toString().trim();
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				collect(g.getChildAt(k), out);
			}
		}
	}
}
