/*
 * Drives the vehicle management screens under Robolectric against reset backend data. setUp signs
 * in, opens the settings screen through conditionbtn and taps 车辆管理, which leaves manage and list
 * ready for every test. Tests act through findViewById and click calls, and read the outcome from
 * toasts, dialogs and row texts given by Rows. reopen() is the step that proves a change reached
 * the server and is not only on screen. The helpers type, pick, ok and toast wrap the repeated
 * steps. ok() and pick() act on whatever dialog or picker list is current, so they must follow the
 * action that opens it.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import static com.ixmerio.xfinder.AppDriver.dialog;
import static com.ixmerio.xfinder.AppDriver.launch;
import static com.ixmerio.xfinder.AppDriver.popView;
import static com.ixmerio.xfinder.AppDriver.settle;
import static com.ixmerio.xfinder.AppDriver.signIn;
import static com.ixmerio.xfinder.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.ixmerio.xfinder.ui.Rows;
import com.ixmerio.xfinder.ui.XFinder;
import com.tordalia.woxingtong.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 系统设置 → 车辆管理, against the backend stand-in's vehicles of zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class VehicleManageTest {
	XFinder x;
	VehicleManage manage;
	ListView list;

	/**
	 * Every test starts on the vehicle manage list of the same signed-in account, after the
	 * backend data has been reset.
	 */
	@Before
	public void setUp() {
		AppDriver.startBackend();
		backend.Backend.reset();
		launch();
		x = signIn("zhangsan", "123456");
		x.findViewById(R.id.conditionbtn).performClick();
		settle();
		Rows.tap((ListView) x.getSystemSetView().findViewById(R.id.list01), "车辆管理");
		manage = x.getVehicleManageView();
		list = (ListView) manage.findViewById(R.id.vehicleList);
	}

	/** Leaves the manage list and opens it again: the rows come from a new myGrantedVehicleList. */
	void reopen() {
		// Hides each view above manage, so that reopen works from an edit, bind or permission
		// screen alike.
		while (popView() != manage) {
			popView().hide();
		}
		manage.getLeftDefaultButton().performClick();
		Rows.tap((ListView) x.getSystemSetView().findViewById(R.id.list01), "车辆管理");
	}

	/**
	 * Taps the row matched by the given text and returns the VehicleEdit view that the app holds.
	 */
	VehicleEdit edit(String row) {
		Rows.tap(list, row);
		return x.getVehicleEdit();
	}

	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the form field, settles, then taps the named row in the picker list; the caller looks
	 * that list up and passes it in.
	 */
	static void pick(View screen, int field, AdapterView<? extends ListAdapter> picker, String row) {
		screen.findViewById(field).performClick();
		settle();
		Rows.tap(picker, row);
	}

	/**
	 * Confirms the current dialog through its OK button, then settles.
	 */
	static void ok() {
		dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		settle();
	}

	/**
	 * ShadowToast keeps the text of the newest toast shown, so a check made after an action that
	 * shows no toast still sees an earlier one.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addedVehicleShowsInManageListAndHomeGallery() {
		// The manage view's right button opens the add form.
		manage.getRightDefalutButton().performClick();
		settle();
		VehicleAdd add = x.getVehicleAddView();
		type(add, R.id.et_lpno, "京D52013");
		type(add, R.id.et_idName, "小白");
		type(add, R.id.et_color, "白色");
		type(add, R.id.et_curmile, "1200");
		ListView brands = (ListView) x.getVehicleBrandList().findViewById(R.id.lv_brandList);
		pick(add, R.id.tv_brand, brands, "大众");
		pick(add, R.id.et_model, (ListView) x.getVehicleProductList().findViewById(R.id.lv_brandList), "速腾");
		ListView choices = (ListView) x.getVehicleEmissionsList().findViewById(R.id.lv_emissionsList);
		pick(add, R.id.et_emissions, choices, "1.6L");
		pick(add, R.id.fueltype, (ListView) x.getVehicleFuelTypeList().findViewById(R.id.lv_emissionsList), "");
		pick(add, R.id.et_transmission, (ListView) x.getVehicleTransmissionList().findViewById(R.id.lv_emissionsList), "");
		assertEquals("1.6L", ((EditText) add.findViewById(R.id.et_emissions)).getText().toString());
		add.findViewById(R.id.btn_add).performClick();
		settle();
		assertEquals("添加成功！", toast());
		assertSame(manage, popView());
		// The new vehicle is listed first and unbound before any reopen, and still listed after
		// reopen.
		assertTrue(Rows.of(list).toString(), Rows.of(list).get(0).startsWith("小白 | 京D52013 | 未绑定"));

		reopen();
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("小白 | 京D52013 | 未绑定"));
		// Advances the main looper by 1500 ms so that tasks posted with a delay up to that time
		// run before the home screen is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
		x.getSystemSetView().getLeftDefaultButton().performClick();
		// main_lpno opens a popup window whose openGallery view lists the home screen's vehicles;
		// the new name must be among them.
		x.findViewById(R.id.main_lpno).performClick();
		settle();
		PopupWindow folder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<ListAdapter> gallery = (AdapterView<ListAdapter>) folder.getContentView().findViewById(R.id.openGallery);
		assertTrue(Rows.of(gallery).toString(), Rows.find(gallery, "小白") >= 0);
	}

	/** VehicleAdd.check: the first empty required field is named; the model needs a brand first. */
	@Test
	public void addFormNamesTheFirstMissingFieldAndNeedsBrandBeforeModel() {
		manage.getRightDefalutButton().performClick();
		settle();
		VehicleAdd add = x.getVehicleAddView();
		// With nothing entered, the first field named is the plate; once the plate is typed, it is
		// the brand.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入车牌号!", toast());
		type(add, R.id.et_lpno, "京D52013");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请选择车辆品牌!", toast());
		// Clicking the model field before a brand is chosen only shows a toast, so the add form
		// stays on top.
		add.findViewById(R.id.et_model).performClick();
		settle();
		assertEquals("请先选择车辆品牌！", toast());
		assertSame(add, popView());

		// A custom displacement is rounded to one decimal and takes the chosen unit.
		pick(add, R.id.tv_brand, (ListView) x.getVehicleBrandList().findViewById(R.id.lv_brandList), "丰田");
		pick(add, R.id.et_model, (ListView) x.getVehicleProductList().findViewById(R.id.lv_brandList), "卡罗拉");
		pick(add, R.id.et_emissions, (ListView) x.getVehicleEmissionsList().findViewById(R.id.lv_emissionsList), "自定义");
		// The custom displacement dialog is reached through its unit checkbox's parent, which also
		// holds the input.
		View custom = (View) dialog().findViewById(R.id.unit).getParent();
		((MyEditText) custom.findViewById(R.id.et_input)).setText("1.75");
		((CheckBox) custom.findViewById(R.id.unit)).setChecked(true);
		ok();
		// With the unit box ticked, 1.75 becomes 1.8 and takes the T suffix, unlike the 1.6L
		// picked from the list in the other test.
		assertEquals("1.8T", ((EditText) add.findViewById(R.id.et_emissions)).getText().toString());
		// Once a displacement is set, the next missing field named is the fuel type.
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入燃油类型!", toast());
	}

	@Test
	public void bindingADeviceShowsItsOperator() {
		VehicleEdit edit = edit("京C24680");
		// An unbound vehicle's edit screen offers bind and delete.
		assertTrue(texts(edit), texts(edit).contains("车辆绑定 | 删除车辆"));
		edit.findViewById(R.id.tv_1).performClick();
		settle();
		VehicleBind bind = x.getVehicleBindView();
		assertSame(bind, popView());
		// D3001 with SN30001 is a matching pair in the backend data, so the bind succeeds and the
		// operator name is shown. The mismatch test sends D3002 with the same serial.
		type(bind, R.id.et_terminalId, "D3001");
		type(bind, R.id.et_registerId, "SN30001");
		bind.findViewById(R.id.btn_bind).performClick();
		settle();
		assertEquals("绑定成功！", toast());
		assertEquals("北京运营中心", ((TextView) bind.findViewById(R.id.tv_organization_name)).getText().toString());
		assertTrue(texts(bind), texts(bind).contains("由北京运营中心提供运营服务"));
		// After binding, the same edit screen offers grant and unbind instead.
		assertTrue(texts(edit), texts(edit).contains("车辆授权 | 车辆解绑"));

		reopen();
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("京C24680 | 已绑定"));
	}

	/** A device whose serial does not match stays unbound, and the operator panel stays hidden. */
	@Test
	public void mismatchedDeviceSerialDoesNotBind() {
		edit("京C24680").findViewById(R.id.tv_1).performClick();
		settle();
		VehicleBind bind = x.getVehicleBindView();
		type(bind, R.id.et_terminalId, "D3002");
		type(bind, R.id.et_registerId, "SN30001");
		bind.findViewById(R.id.btn_bind).performClick();
		settle();
		// No toast is checked here; the hidden operator panel and the still visible bind button
		// show that nothing was bound.
		assertEquals(View.GONE, bind.findViewById(R.id.ll_organization_name).getVisibility());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_bind).getVisibility());
		reopen();
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("京C24680 | 未绑定"));
	}

	@Test
	public void unbindThenDeleteChangeTheNextList() {
		// 家用SUV starts bound, so tv_2 unbinds it. After the unbind, the same tv_2 deletes it.
		VehicleEdit edit = edit("家用SUV");
		edit.findViewById(R.id.tv_2).performClick();
		// The unbind confirmation quotes the vehicle's name.
		assertTrue(texts(dialog().getWindow().getDecorView()), texts(dialog().getWindow().getDecorView()).contains("确定解绑车辆 家用SUV ?"));
		ok();
		assertEquals("解绑成功！", toast());
		assertTrue(texts(edit), texts(edit).contains("车辆绑定 | 删除车辆"));
		reopen();
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("家用SUV | 京B67890 | 未绑定"));

		edit("家用SUV").findViewById(R.id.tv_2).performClick();
		ok();
		assertEquals("删除成功！", toast());
		// Deleting closes the edit screen and drops the row at once; reopen then shows that
		// exactly two vehicles remain, in this order.
		assertSame(manage, popView());
		assertFalse(Rows.of(list).toString(), Rows.of(list).toString().contains("家用SUV"));
		reopen();
		assertEquals("[我的帕萨特 | 京A12345 | 已绑定, 京C24680 | 未绑定]", Rows.of(list).toString());
	}

	@Test
	public void grantAndRevokeChangeTheNextList() throws Exception {
		// On a bound vehicle, tv_1 opens the permission screen, which starts with no granted users
		// for this vehicle.
		edit("家用SUV").findViewById(R.id.tv_1).performClick();
		settle();
		VehiclePermissionManage perm = x.getVehiclePermissionManageView();
		ListView users = (ListView) perm.findViewById(R.id.lv_users);
		assertEquals("[]", Rows.of(users).toString());
		// the ticked boxes are the rights sent
		((CheckBox) perm.findViewById(R.id.cb_2)).setChecked(false);
		((CheckBox) perm.findViewById(R.id.cb_6)).setChecked(true);
		type(perm, R.id.et_accredit_account, "lisi");
		perm.findViewById(R.id.btn_accredit).performClick();
		settle();
		assertEquals("授权成功！", toast());
		// The request body is read through reflection, from PopView's netWorkThread field and then
		// NetWorkThread's param field, because the rights sent are not shown on screen.
		Field thread = PopView.class.getDeclaredField("netWorkThread"), param = NetWorkThread.class.getDeclaredField("param");
		thread.setAccessible(true);
		param.setAccessible(true);
		String sent = (String) param.get(thread.get(perm));
		// With cb_2 off and cb_6 on, the privId array sent must be 1, 3, 4, 6.
		assertTrue(sent, sent.contains("\"privId\":[\"1\",\"3\",\"4\",\"6\"]"));
		assertEquals("[lisi | 撤销授权]", Rows.of(users).toString());
		// The same account typed in another letter case is still refused as already granted.
		type(perm, R.id.et_accredit_account, "LiSi");
		perm.findViewById(R.id.btn_accredit).performClick();
		assertEquals("该用户已经被授权，请输入其他用户账号！", toast());
		// An account the server does not know is refused, with its name in the message.
		type(perm, R.id.et_accredit_account, "nobody01");
		perm.findViewById(R.id.btn_accredit).performClick();
		settle();
		assertEquals("用户nobody01不存在", toast());

		reopen();
		// 我的帕萨特 already lists lisi in the reset data. The test relies on the permission screen
		// reusing one lv_users view, since users was looked up only once.
		edit("我的帕萨特").findViewById(R.id.tv_1).performClick();
		settle();
		assertEquals("[lisi | 撤销授权]", Rows.of(users).toString());
		Rows.view(users, "lisi").findViewById(R.id.btn_unaccredit).performClick();
		ok();
		assertEquals("撤权成功！", toast());
		assertEquals("[]", Rows.of(users).toString());

		reopen();
		edit("我的帕萨特").findViewById(R.id.tv_1).performClick();
		settle();
		assertEquals("[]", Rows.of(users).toString());
		// Two hides leave the permission and edit screens. 家用SUV's grant, made at the start, must
		// still be there.
		popView().hide();
		popView().hide();
		edit("家用SUV").findViewById(R.id.tv_1).performClick();
		settle();
		assertEquals("[lisi | 撤销授权]", Rows.of(users).toString());
	}

	@Test
	public void publicAndHiddenStatesChangeTheNextList() {
		// Turning tb_public on opens the public settings dialog, and ticking carpool shows the
		// phone field, which then needs a number.
		VehicleEdit edit = edit("我的帕萨特");
		((ToggleButton) edit.findViewById(R.id.tb_public)).setChecked(true);
		View content = (View) dialog().findViewById(R.id.cb_carpoll).getParent();
		((MyEditText) content.findViewById(R.id.et_input)).setText("周末去郊游");
		((CheckBox) content.findViewById(R.id.cb_carpoll)).setChecked(true);
		assertEquals(View.VISIBLE, content.findViewById(R.id.mobilephone).getVisibility());
		((MyEditText) content.findViewById(R.id.mobilephone)).setText("13812345678");
		ok();
		assertEquals("设置成功！", toast());
		((ToggleButton) edit.findViewById(R.id.tb_hide)).setChecked(true);
		ok();
		assertEquals("设置成功！", toast());

		reopen();
		edit = edit("我的帕萨特");
		// After reopen, both toggles and the public note come back from the server's record.
		assertTrue(((ToggleButton) edit.findViewById(R.id.tb_public)).isChecked());
		assertTrue(((ToggleButton) edit.findViewById(R.id.tb_hide)).isChecked());
		assertEquals("周末去郊游", ((TextView) edit.findViewById(R.id.tv_publicInfo)).getText().toString());
	}

	/** Going private keeps the vehicle's own phone, not the number last typed for another vehicle. */
	@Test
	public void goingPrivateKeepsTheVehiclesOwnPhone() {
		((ToggleButton) edit("我的帕萨特").findViewById(R.id.tb_public)).setChecked(true);
		View content = (View) dialog().findViewById(R.id.cb_carpoll).getParent();
		((CheckBox) content.findViewById(R.id.cb_carpoll)).setChecked(true);
		((MyEditText) content.findViewById(R.id.mobilephone)).setText("13812345678");
		ok();
		// The phone typed for 我的帕萨特 is still held by the public dialog when 家用SUV is made private.
		reopen();
		((ToggleButton) edit("家用SUV").findViewById(R.id.tb_public)).setChecked(false);
		settle();
		assertEquals("设置成功！", toast());
		reopen();
		((ToggleButton) edit("家用SUV").findViewById(R.id.tb_public)).setChecked(true);
		content = (View) dialog().findViewById(R.id.cb_carpoll).getParent();
		// Making 家用SUV public again must show its stored phone, not the number typed for the other
		// vehicle.
		assertEquals("13800138002", ((MyEditText) content.findViewById(R.id.mobilephone)).getText());
	}

	/** Carpooling needs a phone number; cancelling the public dialog puts the toggle back. */
	@Test
	public void carpoolWithoutPhoneKeepsDialogAndCancelRestoresToggle() {
		VehicleEdit edit = edit("我的帕萨特");
		ToggleButton pub = (ToggleButton) edit.findViewById(R.id.tb_public);
		pub.setChecked(true);
		View content = (View) dialog().findViewById(R.id.cb_carpoll).getParent();
		((CheckBox) content.findViewById(R.id.cb_carpoll)).setChecked(true);
		((MyEditText) content.findViewById(R.id.mobilephone)).setText("");
		// OK with carpool ticked and an empty phone is refused, and the dialog stays open.
		dialog().findViewById(R.id.alert_dialog_OkBtn).performClick();
		settle();
		assertEquals("拼车必须输入手机号码!", toast());
		assertTrue(dialog() != null);
		// Cancel unticks the toggle on screen, and reopen shows that the server never recorded the
		// vehicle as public.
		dialog().findViewById(R.id.alert_dialog_CancelBtn).performClick();
		settle();
		assertFalse(pub.isChecked());
		reopen();
		assertFalse(((ToggleButton) edit("我的帕萨特").findViewById(R.id.tb_public)).isChecked());
	}

	/** zhouba has 21 vehicles, three pages of ten: pulling up adds each page below the earlier ones. */
	@Test
	public void pullingUpAddsEveryPageOfVehicles() {
		x.getSharedPreferences("xfinder.xml", 0).edit().clear().commit(); // no saved account signs in by itself
		// Launching again after the clear starts the app without a saved sign-in, so the other
		// account can sign in.
		launch();
		x = signIn("zhouba", "191919");
		x.findViewById(R.id.conditionbtn).performClick();
		settle();
		Rows.tap((ListView) x.getSystemSetView().findViewById(R.id.list01), "车辆管理");
		list = (ListView) x.getVehicleManageView().findViewById(R.id.vehicleList);
		// At ten rows a page, 21 vehicles make (21 + 10 - 1) / 10 = 3 pages. After Rows.pullUp the
		// list must hold all 21, first to last, and end with 已全部加载.
		Rows.pullUp(list);
		assertEquals(21, Rows.of(list).size());
		assertEquals("京Z19001 | 已绑定", Rows.of(list).get(0));
		assertEquals("京Z19021 | 未绑定", Rows.of(list).get(20));
		assertTrue(texts(list), texts(list).endsWith("已全部加载"));
	}
}
