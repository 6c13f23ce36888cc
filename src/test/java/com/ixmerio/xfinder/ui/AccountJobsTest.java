/*
 * Covers the account jobs end to end through AppDriver: first launch, sign-in, update prompt,
 * failed login, registration, password reset, switching and deleting saved accounts, exit, and
 * silent re-sign-in. Most steps click a view and then call AppDriver.settle so queued work and new
 * screens appear before the next assertion. Saved state is checked in two places: the "autoname"
 * preference and the LoginUserDBHelper table. backendData and call use reflection to reach the
 * backend's loaded data, so a test can change it before the app reads it. The backend is reset
 * after each test.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.LoginUserDBHelper;
import com.ixmerio.xfinder.db.LoginUserInfo;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, register, password reset, accounts, exit, re-sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Resets the backend after every test, including failed ones, because several tests change its
	 * data or expire its sessions.
	 */
	@After
	public void backToData() {
		backend.Backend.reset();
	}

	@Test
	public void initShowsLoginThenSignInIsSavedAndUsedOnNextStart() {
		XFinder x = AppDriver.launch();
		assertTrue(AppDriver.top() instanceof Login);
		// Launch alone already runs initialisation: the init flag, the category names and, through
		// delayInit, the map screen all exist before anyone signs in.
		assertTrue(MyApplication.init);
		assertEquals("加油站", MyApplication.categoryName[2]);
		assertNotNull("delayInit made the map screen", x.dialogXFinderMapView);

		x = AppDriver.signIn("zhangsan", "123456");
		assertEquals("欢迎您，zhangsan", text(x, R.id.titleusername));
		assertEquals("我的帕萨特", text(x, R.id.main_lpno));
		SharedPreferences p = x.getSharedPreferences("xfinder.xml", 0);
		// The next launch uses this preference to sign in without showing Login, as the second
		// half of this test checks.
		assertEquals("zhangsan", p.getString("autoname", null));
		assertEquals("[zhangsan]", savedUsers(x).toString());

		// next start: Splash signs in with the saved account, Login is not shown
		x = AppDriver.launch();
		// The message names the top activity, so a failure shows which screen the launch actually
		// stopped on.
		assertTrue(AppDriver.describe(AppDriver.top()), AppDriver.top() instanceof XFinder);
		assertEquals("欢迎您，zhangsan", text(x, R.id.titleusername));
	}

	@Test
	public void newerVersionOnServerOffersUpdateThatCanBeSkipped() throws Exception {
		// The backend is started before launch so its data can be edited before the app asks for
		// its configuration.
		AppDriver.startBackend();
		// Sets config.update.version to "1.2" in the loaded data; the launch that follows sees a
		// newer version and shows the update dialog.
		Object config = call(backendData(), "getJSONObject", "config");
		call(call(config, "getJSONObject", "update"), "put", "version", "1.2");
		AppDriver.launch();
		Dialog d = AppDriver.dialog();
		assertEquals("升级提示 | 发现新版本，是否升级？ | 确定 | 以后再说", AppDriver.texts(d.getWindow().getDecorView()));
		// CustomBtn is the skip button; skipping lets the launch continue to Login.
		d.findViewById(R.id.alert_dialog_CustomBtn).performClick();
		AppDriver.settle();
		assertTrue(AppDriver.top() instanceof Login);
	}

	@Test
	public void wrongPasswordShowsServerNote() {
		AppDriver.launch();
		Activity login = AppDriver.top();
		type(login, R.id.edittext_username, "zhangsan");
		type(login, R.id.edittext_password, "111111");
		click(login, R.id.btn_login);
		// The top activity is still the same Login instance, so a rejected sign-in does not
		// navigate anywhere.
		assertEquals(login, AppDriver.top());
		assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The password field is emptied after the failure, while the typed username stays.
		assertEquals("", text(login, R.id.edittext_password));
		assertFalse(MyApplication.LoginSuccess);
	}

	@Test
	public void firstStartPrefillsTheDemoAccountWhichSignsIn() {
		AppDriver.launch();
		Activity login = AppDriver.top();
		// On first start the username field is prefilled, and the login click succeeds without any
		// password being typed.
		assertEquals("DEMO", text(login, R.id.edittext_username));
		click(login, R.id.btn_login);
		assertEquals("欢迎您，demo", text(AppDriver.xfinder(), R.id.titleusername));
		// This note comes from a later vehicle request, so it shows that requests after sign-in
		// are also authenticated.
		assertEquals("later requests sign in too", "您还没有添加车辆", text(AppDriver.xfinder(), R.id.check_result));
	}

	@Test
	public void registerWithProvinceAndCityThenSignIn() {
		// The nanosecond clock taken mod 100000 gives a name suffix between 0 and 99999, so reruns
		// against the same data are unlikely to register a name that already exists.
		String name = "ceshi" + System.nanoTime() % 100000;
		AppDriver.launch();
		click(AppDriver.top(), R.id.btn_register);
		Activity reg = AppDriver.top();
		assertTrue(reg instanceof Register);
		// edit casts to MyEditText because the Register fields are that type; type() is for plain
		// EditText fields.
		edit(reg, R.id.EditText05, name);
		edit(reg, R.id.EditText02, "测试");
		edit(reg, R.id.EditTextNum, "13712345678");
		edit(reg, R.id.EditText03, "abc123");
		// The confirmation deliberately differs from the password so the first submit can check
		// the mismatch rule.
		edit(reg, R.id.EditText04, "abc124");

		click(reg, R.id.linear_select_prov);
		ListView provinces = (ListView) AppDriver.top().findViewById(R.id.city_list);
		// rows() reads every adapter row, including the final footer row after the four provinces.
		assertEquals("[北京市, 上海市, 江苏省, 广东省, 已全部加载]", rows(provinces).toString());
		pick(provinces, "江苏省");
		// Choosing a province returns to the same Register instance rather than opening a new one.
		assertEquals(reg, AppDriver.top());
		click(reg, R.id.linear_select_city);
		// The city picker is titled with the province chosen before, which shows that the choice
		// was passed on.
		assertEquals("江苏省", text(AppDriver.top(), R.id.citytitle));
		pick((ListView) AppDriver.top().findViewById(R.id.city_list), "苏州市");
		assertEquals("江苏省", text(reg, R.id.tv_prov));
		assertEquals("苏州市", text(reg, R.id.tv_city));

		// The first submit fails with the mismatch toast and stays on Register; only after the
		// confirmation is corrected does registration go through.
		click(reg, R.id.Button01);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(reg, AppDriver.top());
		edit(reg, R.id.EditText04, "abc123");
		click(reg, R.id.Button01);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Activity login = AppDriver.top();
		// A successful registration lands on Login with the new name already filled in, so only
		// the password is typed.
		assertEquals(name, text(login, R.id.edittext_username));

		type(login, R.id.edittext_password, "abc123");
		click(login, R.id.btn_login);
		assertEquals("欢迎您，" + name, text(AppDriver.xfinder(), R.id.titleusername));
	}

	@Test
	public void resetPasswordSendsNewOneToBoundPhone() {
		AppDriver.launch();
		click(AppDriver.top(), R.id.forgetword);
		Activity find = AppDriver.top();
		assertEquals("忘记密码", text(find, R.id.title_textView));
		type(find, R.id.et_loginName, "lisi");
		type(find, R.id.et_phoneNum, "13900139000");
		click(find, R.id.btn_sendPsw);
		Dialog d = AppDriver.dialog();
		// The dialog shows the phone number masked, keeping its first three and last four digits.
		assertEquals("新密码已发送至手机139****9000，请查收。 | 确定", AppDriver.texts(d.getWindow().getDecorView()));
		List<String> sent = backend.Backend.sent();
		// Takes the six digits from the most recent message the backend recorded as sent; the test
		// cannot know the generated password in advance.
		Matcher m = Pattern.compile("新密码为(\\d{6})").matcher(sent.get(sent.size() - 1));
		assertTrue(m.find());
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		AppDriver.settle();
		assertTrue(AppDriver.top() instanceof Login);
		// Signing in with the password taken from that message proves the reset really changed the
		// password on the server.
		XFinder x = AppDriver.signIn("lisi", m.group(1));
		assertEquals("欢迎您，lisi", text(x, R.id.titleusername));
	}

	@Test
	public void switchAndDeleteSavedAccounts() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		Activity logout = accounts(x);
		// rows() turns " | " into single spaces, so the current account reads as "name 当前帐号"; row
		// 1 is the add-account entry.
		assertEquals("[zhangsan 当前帐号, 添加新帐号]", rows(list(logout)).toString());
		// Clicking the add-account row leads back to a sign-in, which is why signIn follows
		// directly.
		list(logout).getAdapter().getView(1, null, list(logout)).performClick();
		AppDriver.settle();
		AppDriver.signIn("lisi", "654321");
		assertEquals("欢迎您，lisi", text(x, R.id.titleusername));

		logout = accounts(x);
		assertEquals("[lisi 当前帐号, zhangsan, 添加新帐号]", rows(list(logout)).toString());
		// Picking a saved account switches to it without a password, returns to the same XFinder
		// and updates autoname.
		pick(list(logout), "zhangsan");
		assertEquals(x, AppDriver.top());
		assertEquals("欢迎您，zhangsan", text(x, R.id.titleusername));
		assertEquals("zhangsan", x.getSharedPreferences("xfinder.xml", 0).getString("autoname", null));

		logout = accounts(x);
		ListView l = list(logout);
		// Calls the long-click listener directly for position 1, the saved account that is not
		// current, with a null view.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		Dialog d = AppDriver.dialog();
		assertEquals("确认删除帐号？ | 确定 | 取消", AppDriver.texts(d.getWindow().getDecorView()));
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		AppDriver.settle();
		// The same ListView is read again, so the removal must reach this list's adapter and not
		// only the database.
		assertEquals("[zhangsan 当前帐号, 添加新帐号]", rows(l).toString());
		assertEquals("[zhangsan]", savedUsers(x).toString());
	}

	@Test
	public void exitDialogEndsTheApp() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		// Back on the main screen opens the exit dialog rather than finishing the activity.
		x.onBackPressed();
		Dialog d = AppDriver.dialog();
		assertEquals("提示 | 确定要退出吗？ | 退出 | 切换帐号 | 取消", AppDriver.texts(d.getWindow().getDecorView()));
		// The OK button is the exit button; exiting finishes XFinder, empties activityList and
		// makes AppDriver report the process killed.
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		AppDriver.settle();
		assertTrue(x.isFinishing());
		assertTrue(MyApplication.activityList.isEmpty());
		assertTrue(AppDriver.killed());
	}

	@Test
	public void finishedScreensLeaveTheActivityList() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		// Splash and Login have finished and are gone from the list
		assertEquals("[" + x + "]", MyApplication.activityList.toString());
		x.finish();
		AppDriver.settle();
		assertTrue(x.isDestroyed());
		assertTrue(MyApplication.activityList.isEmpty());
	}

	@Test
	public void expiredSessionSignsInSilentlyAndRepeatsTheRequest() {
		AppDriver.launch();
		XFinder x = AppDriver.signIn("zhangsan", "123456");
		// Expires sessions on the server only, so the app still believes it is signed in when it
		// sends its next request.
		backend.Backend.expireSessions();
		click(x, R.id.btn_wdac);
		// LoginSuccess is true again after the click, so the app signed in anew without any screen
		// asking for a password.
		assertTrue(MyApplication.LoginSuccess);
		// the vehicle list came back and opened the map with the user's vehicles
		assertEquals(x.dialogXFinderMapView, AppDriver.popView());
		assertTrue(AppDriver.texts(AppDriver.popView()).contains("我的帕萨特"));
	}

	// ---- helpers ----

	/** Exit dialog from the main screen, then its account button: the Logout screen. */
	static Activity accounts(XFinder x) {
		// Back opens the exit dialog, and its custom button leads to the account list; the
		// assertion fails fast if another screen appears.
		x.onBackPressed();
		AppDriver.dialog().findViewById(R.id.alert_dialog_CustomBtn).performClick();
		AppDriver.settle();
		Activity logout = AppDriver.top();
		assertTrue(logout instanceof Logout);
		return logout;
	}

	static ListView list(Activity logout) {
		return (ListView) logout.findViewById(R.id.userlist);
	}

	/**
	 * Opens its own LoginUserDBHelper on the given activity and closes it before returning, giving
	 * the saved usernames in table order.
	 */
	static List<String> savedUsers(Activity a) {
		LoginUserDBHelper db = new LoginUserDBHelper();
		db.open(a);
		List<String> names = new ArrayList<String>();
		for (LoginUserInfo u : db.getAllUsers()) {
			names.add(u.getUsername());
		}
		db.close();
		return names;
	}

	/** The stand-in's data as loaded (reset() after the test brings the files' state back). */
	static Object backendData() throws Exception {
		// The backend publishes its server object as a system property; its db field is read by
		// reflection after setAccessible.
		Object server = System.getProperties().get("backend.Backend.server");
		java.lang.reflect.Field f = server.getClass().getDeclaredField("db");
		f.setAccessible(true);
		return f.get(server);
	}

	/**
	 * Finds a public method by name and argument count; with two or more arguments only an
	 * overload whose second parameter is Object qualifies, so put(key, "1.2") binds to the Object
	 * variant instead of a typed one. With one argument the first match by name and count is
	 * taken, and no match throws NoSuchMethodException.
	 */
	static Object call(Object o, String method, Object... args) throws Exception {
		for (java.lang.reflect.Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length
					&& (args.length < 2 || m.getParameterTypes()[1] == Object.class)) {
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void edit(Activity a, int id, String s) {
		((MyEditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.settle();
	}

	/**
	 * Builds each row from the adapter and flattens AppDriver.texts' " | " separators to spaces,
	 * so a row reads like "name label".
	 */
	static List<String> rows(ListView l) {
		List<String> rows = new ArrayList<String>();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			rows.add(AppDriver.texts(ad.getView(i, null, l)).replace(" | ", " "));
		}
		return rows;
	}

	/**
	 * Needs an exact match with the row's full text, separators included; it clicks the first such
	 * row, settles and stops. If none matches, the failure message lists every row.
	 */
	static void pick(ListView l, String row) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, l);
			if (AppDriver.texts(v).equals(row)) {
				l.performItemClick(v, i, ad.getItemId(i));
				AppDriver.settle();
				return;
			}
		}
		fail("no row " + row + " in " + rows(l));
	}
}
