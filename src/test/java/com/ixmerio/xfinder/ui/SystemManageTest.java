/*
 * Exercises the system settings list and the screens it opens: user settings for password, mobile
 * and city, plus feedback, help, about, SMS and mail sharing, points of sale and vehicle
 * management. It also covers the bind-device and license screens, which are opened through
 * getters. setUp resets the backend, signs in and opens the settings list, so each test starts
 * there. row taps an entry of that list through Rows. Results are read from toasts,
 * MyApplication's static fields, outgoing intents and view texts.
 */
package com.ixmerio.xfinder.ui;

import static com.ixmerio.xfinder.AppDriver.dialog;
import static com.ixmerio.xfinder.AppDriver.launch;
import static com.ixmerio.xfinder.AppDriver.popView;
import static com.ixmerio.xfinder.AppDriver.settle;
import static com.ixmerio.xfinder.AppDriver.signIn;
import static com.ixmerio.xfinder.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rows of 系统设置, and the two screens only XFinder's getters open. */
@RunWith(RobolectricTestRunner.class)
public class SystemManageTest {
	XFinder x;

	@Before
	public void setUp() {
		AppDriver.startBackend();
		backend.Backend.reset();
		launch();
		x = signIn("zhangsan", "123456");
		// Opens the settings list that row relies on.
		x.findViewById(R.id.conditionbtn).performClick();
		settle();
	}

	void row(String name) {
		// Looks up list01 in the settings view on each call, then taps the first enabled row whose
		// texts contain name.
		Rows.tap((ListView) x.getSystemSetView().findViewById(R.id.list01), name);
	}

	/**
	 * Casts to MyEditText, so id must name such a view.
	 */
	static void type(View screen, int id, String text) {
		((MyEditText) screen.findViewById(id)).setText(text);
	}

	static String toast() {
		// Returns the latest toast's text as recorded by ShadowToast.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changedPasswordSignsInAndOldOneNoLonger() {
		row("用户设置");
		ModifyUserInfo m = x.getModifyUserInfoView();
		assertEquals("zhangsan", ((TextView) m.findViewById(R.id.set_username)).getText().toString());
		type(m, R.id.set_oldpw, "123456");
		type(m, R.id.set_newpw, "abc12345");
		type(m, R.id.set_newpwagain, "abc12345");
		// Changing the password takes the old password plus the new one typed twice.
		m.findViewById(R.id.set_modifypw).performClick();
		settle();
		assertEquals("密码修改成功", toast());
		// later requests, the next start and the saved account use the new password
		type(m, R.id.set_mobleNo, "13812345678");
		// The mobile change is made after the password change.
		m.findViewById(R.id.set_modifyNum).performClick();
		settle();
		assertEquals("手机号码修改成功", toast());
		// Relaunching must land on the main activity.
		launch();
		assertTrue(AppDriver.describe(AppDriver.top()), AppDriver.top() instanceof XFinder);
		// Picks the current account's row through AccountJobsTest's helpers, and the main activity
		// must stay on top.
		AccountJobsTest.pick(AccountJobsTest.list(AccountJobsTest.accounts(AppDriver.xfinder())), "zhangsan | 当前帐号");
		assertSame(AppDriver.xfinder(), AppDriver.top());

		ListView accounts = AccountJobsTest.list(AccountJobsTest.accounts(AppDriver.xfinder()));
		// Clicks row 1 of the account list, after which the test signs in again.
		accounts.getAdapter().getView(1, null, accounts).performClick();
		settle();
		// Signing in with the old password must throw IllegalStateException and leave the login
		// screen on top. Any success fails the test.
		try {
			signIn("zhangsan", "123456");
			fail("old password accepted");
		} catch (IllegalStateException refused) {
			assertTrue(AppDriver.top() instanceof Login);
		}
		// The new password signs in and returns the same main activity.
		assertSame(AppDriver.xfinder(), signIn("zhangsan", "abc12345"));
		assertEquals("zhangsan", MyApplication.Login_Name);
	}

	/** The form's own checks come before any request; the server's note shows when it refuses. */
	@Test
	public void passwordAndMobileChecks() {
		row("用户设置");
		ModifyUserInfo m = x.getModifyUserInfoView();
		View change = m.findViewById(R.id.set_modifypw);
		// These refusals are read from toasts without settle.
		change.performClick();
		assertEquals("请输入原密码", toast());
		type(m, R.id.set_oldpw, "123456");
		// A five-character new password is refused for its length.
		type(m, R.id.set_newpw, "abc12");
		type(m, R.id.set_newpwagain, "abc12");
		change.performClick();
		assertEquals("密码不能少于6位", toast());
		// Passwords of equal length with different text, abc123 and abc124, give the mismatch
		// toast.
		type(m, R.id.set_newpwagain, "abc123");
		type(m, R.id.set_newpw, "abc124");
		change.performClick();
		assertEquals("两次输入的密码不一致", toast());
		type(m, R.id.set_oldpw, "654321");
		type(m, R.id.set_newpw, "abc123");
		change.performClick();
		// Only the wrong old password is checked after settle, before its toast is read.
		settle();
		assertEquals("原密码错误", toast());

		// Ten digits fail the format check. Eleven digits pass and are stored in
		// MyApplication.alarmPhoneNum.
		type(m, R.id.set_mobleNo, "1381234567");
		m.findViewById(R.id.set_modifyNum).performClick();
		assertEquals("手机号码格式不正确", toast());
		type(m, R.id.set_mobleNo, "13812345678");
		m.findViewById(R.id.set_modifyNum).performClick();
		settle();
		assertEquals("手机号码修改成功", toast());
		assertEquals("13812345678", MyApplication.alarmPhoneNum);
	}

	@Test
	public void residentCityIsPickedThroughSelectCityNameAndSaved() {
		row("用户设置");
		ModifyUserInfo m = x.getModifyUserInfoView();
		// The province and city rows each open a picker on top. After a province is picked, the
		// city field shows its prompt again.
		m.findViewById(R.id.reProv).performClick();
		settle();
		Rows.tap((ListView) AppDriver.top().findViewById(R.id.city_list), "江苏省");
		assertEquals("选择常驻城市", ((TextView) m.findViewById(R.id.tvCity)).getText().toString());
		m.findViewById(R.id.reCity).performClick();
		settle();
		Rows.tap((ListView) AppDriver.top().findViewById(R.id.city_list), "苏州市");
		// Picking a city returns to the main activity.
		assertSame(x, AppDriver.top());
		m.findViewById(R.id.set_modifyCity).performClick();
		settle();
		assertEquals("城市修改成功", toast());
		// Saving stores both the city name and the province id in MyApplication.
		assertEquals("苏州市", MyApplication.cityName);
		assertEquals("32", MyApplication.provId);
	}

	@Test
	public void emptyFeedbackIsRefusedAndARealOneAccepted() {
		row("用户反馈");
		FeedBack f = x.getFeedBackView();
		assertSame(f, popView());
		// Submitting an empty input gives a toast. Real text is accepted, and the input is then
		// cleared.
		f.getRightDefalutButton().performClick();
		settle();
		assertEquals("请输入反馈内容", toast());
		EditText input = (EditText) f.findViewById(R.id.feedback_input);
		input.setText("希望增加夜间模式");
		f.getRightDefalutButton().performClick();
		settle();
		assertEquals("信息提交成功", toast());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void helpShowsTheWholeHelpTextAndAboutTheVersion() {
		row("系统帮助");
		String help = ((TextView) x.getSystemHelpView().findViewById(R.id.shelp_txt)).getText().toString();
		// The help text is checked at both ends, so a cut-off text fails.
		assertTrue(help, help.startsWith("我行通 使用帮助") && help.trim().endsWith("与我们联系。"));
		// Closes help with its left button before about is opened from the list.
		x.getSystemHelpView().getLeftDefaultButton().performClick();
		row("系统关于");
		String about = texts(x.getSystemAboutView());
		assertTrue(about, about.contains("版本：1.1") && about.contains("版权所有"));
	}

	@Test
	public void smsAndMailSharingCarryTheConfiguredTexts() {
		row("短信分享");
		// Tapping the row sends the intent itself, and its body must equal MyApplication.smsMsg.
		Intent sms = AppDriver.outside.get(AppDriver.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(MyApplication.smsMsg, sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").contains("我行通"));
		row("邮件分享");
		Intent chooser = AppDriver.outside.get(AppDriver.outside.size() - 1);
		// Mail is wrapped in a chooser: the title sits on the outer intent, while the subject and
		// text sit on the inner one.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("邮件分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(MyApplication.emailMsg, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享软件", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void pointsOfSaleShowTheSalesOutletsOnTheMap() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.4612);
		here.setTime(System.currentTimeMillis());
		// The GPS fix is simulated and settled before the row is tapped.
		shadowOf((LocationManager) x.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		settle();
		row("销售点");
		XFinderMapView map = x.dialogXFinderMapView;
		assertSame(map, popView());
		assertEquals("销售点", map.getTextView().getText().toString());
		// Only POI001 must be marked. POI003 and POI004 must be absent, and the assertion messages
		// label them as maintenance and Shanghai.
		assertNotNull(map.markLayer.getPoi("POI001"));
		assertEquals("维修保养", null, map.markLayer.getPoi("POI003"));
		assertEquals("上海", null, map.markLayer.getPoi("POI004"));
	}

	/** BindDevice, which only XFinder's getter opens, binds a device by its registration code. */
	@Test
	public void bindDeviceByRegistrationCodeAddsABoundVehicle() {
		BindDevice b = x.getBindDeviceView();
		b.show();
		type(b, R.id.EditText01, "REG30002");
		// With only the registration code filled in, binding gives the incomplete-info toast. Once
		// a plate and a name are added, the bind is sent.
		b.findViewById(R.id.Button01).performClick();
		assertEquals("绑定信息不完整", toast());
		type(b, R.id.EditText02, "京E77777");
		type(b, R.id.EditText03, "新绑车");
		b.findViewById(R.id.Button01).performClick();
		settle();
		b.hide();
		// The bound vehicle is checked in the vehicle management list, where a row joins name,
		// plate and bound state.
		row("车辆管理");
		ListView list = (ListView) x.getVehicleManageView().findViewById(R.id.vehicleList);
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("新绑车 | 京E77777 | 已绑定"));
	}

	/** LicenseManage lists each vehicle with the accounts it is granted to; revoking reloads it. */
	@Test
	public void licenseManageListsGrantsAndRevokes() {
		LicenseManage l = x.getLicenseManageView();
		l.show();
		settle();
		ExpandableListView tree = (ExpandableListView) l.findViewById(R.id.vehicleeplist);
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		// A group's texts are split on " | ", and the first part must be the plate.
		assertEquals("京A12345", texts(a.getGroupView(0, false, null, tree)).split(" \\| ")[0]);
		assertEquals(1, a.getChildrenCount(0));
		// Group 0's only child is the granted account. Its delete button opens a confirm dialog,
		// and the dialog's OK button revokes the grant.
		View lisi = a.getChildView(0, 0, true, null, tree);
		assertTrue(texts(lisi), texts(lisi).startsWith("lisi"));
		lisi.findViewById(R.id.licensedel).performClick();
		dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		settle();
		// Fetches the adapter again rather than reusing a, so the check sees what the tree holds
		// after the reload.
		a = tree.getExpandableListAdapter();
		assertEquals(3, a.getGroupCount());
		assertEquals(0, a.getChildrenCount(0));
		assertFalse(texts(l).contains("lisi"));
	}

	/** The grant dialog shows its name field; the typed account is granted and listed. */
	@Test
	public void licenseManageGrantsTheTypedAccount() {
		LicenseManage l = x.getLicenseManageView();
		l.show();
		settle();
		ExpandableListView tree = (ExpandableListView) l.findViewById(R.id.vehicleeplist);
		// The add button on group 0's view opens a dialog whose input must be visible.
		tree.getExpandableListAdapter().getGroupView(0, false, null, tree).findViewById(R.id.licenseadd).performClick();
		MyEditText name = (MyEditText) dialog().findViewById(R.id.et_input);
		assertEquals(View.VISIBLE, name.getVisibility());
		name.setText("wangwu");
		dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		settle();
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		// The new account must be the second child, after the existing grant.
		assertEquals(2, a.getChildrenCount(0));
		assertTrue(texts(l), texts(a.getChildView(0, 1, true, null, tree)).startsWith("wangwu"));
	}
}
