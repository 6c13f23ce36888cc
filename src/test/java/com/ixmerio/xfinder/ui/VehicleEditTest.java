/*
 * Robolectric tests of V1001's editors for basic, sales, insurance and commercial properties.
 * openVehicleFile signs in and opens the vehicle file from the map popup. Each test opens an
 * editor from a section's edit button, changes fields with type and choose, presses the right
 * button to save, then rereads the file with file(), which expands every section and gathers its
 * texts. cleanUp stops the detail view's polling thread and resets the backend so that saved edits
 * do not reach the next test. The commercial test checks the stored record through
 * AccountJobsTest.backendData.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.map.Mark;
import com.tordalia.woxingtong.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing a vehicle's basic, sales, insurance and commercial properties. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEditTest {
	XFinder x;
	/**
	 * The vehicle detail screen that editors return to after saving.
	 */
	VehicleDetail detail;

	/** Signs in and opens V1001's vehicle file from its popup on the "my vehicles" map. */
	@Before
	public void openVehicleFile() {
		AppDriver.startBackend();
		backend.Backend.reset();
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
		x.findViewById(R.id.btn_wdac).performClick();
		AppDriver.settle();
		XFinderMapView map = x.dialogXFinderMapView;
		MapView mv = (MapView) map.findViewById(R.id.mymap);
		Mark mark = map.markLayer.getPoi("V1001");
		Point pt = mv.getProjection().toPixels(mark.getPosition(), null);
		// The tap falls 4 pixels above V1001's anchor, as in VehicleDetailTest.popup, but its
		// result is not asserted here.
		map.markLayer.onTap(mv.getProjection().fromPixels(pt.x, pt.y - 4), mv);
		// Button04 opens the vehicle file tab.
		map.findViewById(R.id.Button04).performClick();
		AppDriver.settle();
		detail = x.getVehicleDetailView();
	}

	@After
	public void cleanUp() {
		// Polling is stopped and the backend reset after each test so that edits made here do not
		// leak into later tests.
		detail.killThread();
		backend.Backend.reset();
	}

	/**
	 * Writes into the inner editText1 of a MyEditText, so any input filters or watchers on that
	 * field still see the text.
	 */
	static void type(MyEditText e, String s) {
		((TextView) e.findViewById(R.id.editText1)).setText(s);
	}

	/** Opens a drop-down box's list and taps the row showing the text. */
	static void choose(DropDownBox box, String text) {
		// Clicking the box opens its list in a PopupWindow, found as the latest one Robolectric
		// recorded.
		box.performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.listView1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) != null && text.equals(lv.getAdapter().getItem(i))) {
				// The click goes to the row's own linearLayout1 rather than a list item click, so
				// the row view is expected to handle the choice. Null items are skipped, and no
				// match throws AssertionError.
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.linearLayout1).performClick();
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	/**
	 * Relies on one tap opening each section even on a later visit, as
	 * aLaterVehicleFileOpensEachSectionAtOneTap checks.
	 */
	String file() {
		ViewGroup sections = (ViewGroup) detail.findViewById(R.id.vehiclepropertylayout);
		for (int i = 0; i < sections.getChildCount(); i++) {
			((ViewGroup) sections.getChildAt(i)).getChildAt(0).performClick();
		}
		return AppDriver.texts(sections);
	}

	@Test
	public void basicEditWithNewBrandAndColourIsSavedAndShown() {
		detail.findViewById(R.id.basic_edit).performClick();
		AppDriver.settle();
		VehicleBasicEdit e = x.getVehicleBasicEdit();
		assertEquals(e, AppDriver.popView());
		DropDownBox brand = (DropDownBox) e.findViewById(R.id.edit_basic_brandName);
		DropDownBox product = (DropDownBox) e.findViewById(R.id.edit_basic_productName);
		assertEquals("大众", brand.getText().toString());
		assertEquals("帕萨特", product.getText().toString());
		assertEquals("1.8T", ((TextView) e.findViewById(R.id.edit_basic_engineDisplacement)).getText().toString());
		// another brand brings its own models, and the first one is taken
		choose(brand, "丰田");
		assertEquals("RAV4", product.getText().toString());
		type((MyEditText) e.findViewById(R.id.edit_basic_color), "蓝色");
		// The right button saves and returns to the detail screen.
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertEquals(detail, AppDriver.popView());
		String t = file();
		assertTrue(t, t.contains("丰田 | 车型： | RAV4"));
		assertTrue(t, t.contains("颜色： | 蓝色"));
		// After saving, the detail screen's tab group shows index 2, the tab holding the file.
		assertEquals(2, ((com.ixmerio.app.view.GroupButton) detail.findViewById(R.id.groupbtn)).getCurrentSelectedIndex());
	}

	/** Each vehicle's editor offers its own model's displacements; a new brand's model starts without one. */
	@Test
	public void basicEditOffersTheDisplacementsOfTheModelShown() {
		detail.findViewById(R.id.basic_edit).performClick();
		AppDriver.settle();
		VehicleBasicEdit e = x.getVehicleBasicEdit();
		// The left button leaves without saving; button1 on the detail screen then goes back to
		// the map, where V1002's file is opened.
		e.getLeftDefaultButton().performClick();
		detail.findViewById(R.id.button1).performClick();
		AppDriver.settle();
		XFinderMapView map = x.dialogXFinderMapView;
		MapView mv = (MapView) map.findViewById(R.id.mymap);
		Point pt = mv.getProjection().toPixels(map.markLayer.getPoi("V1002").getPosition(), null);
		map.markLayer.onTap(mv.getProjection().fromPixels(pt.x, pt.y - 4), mv);
		map.findViewById(R.id.Button04).performClick();
		AppDriver.settle();
		detail.findViewById(R.id.basic_edit).performClick();
		AppDriver.settle();
		// e was fetched before V1002 was opened, so this relies on x.getVehicleBasicEdit returning
		// the same reused editor.
		DropDownBox displacement = (DropDownBox) e.findViewById(R.id.edit_basic_engineDisplacement);
		// V1002's model offers its own displacements: it shows 2.0L and lists 2.5L.
		assertEquals("2.0L", displacement.getText().toString());
		choose(displacement, "2.5L");
		choose((DropDownBox) e.findViewById(R.id.edit_basic_brandName), "本田");
		assertEquals("雅阁", ((TextView) e.findViewById(R.id.edit_basic_productName)).getText().toString());
		// A new brand's first model starts with no displacement ("未设置"), and 2.4L is among its
		// choices.
		assertEquals("未设置", displacement.getText().toString());
		choose(displacement, "2.4L");
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		String t = file();
		// The file shows the displacement as "2.4 L".
		assertTrue(t, t.contains("本田 | 车型： | 雅阁") && t.contains("排量： | 2.4 L"));
	}

	@Test
	public void customDisplacementIsRoundedAndKeepsTheTurboMark() {
		detail.findViewById(R.id.basic_edit).performClick();
		AppDriver.settle();
		VehicleBasicEdit e = x.getVehicleBasicEdit();
		DropDownBox displacement = (DropDownBox) e.findViewById(R.id.edit_basic_engineDisplacement);
		// "自定义" opens a dialog whose input sits beside the unit checkbox.
		choose(displacement, "自定义");
		Dialog d = AppDriver.dialog();
		ViewGroup custom = (ViewGroup) d.findViewById(R.id.unit).getParent();
		// a second dot is refused, and a lone dot is not a value
		EditText input = (EditText) custom.findViewById(R.id.et_input).findViewById(R.id.editText1);
		input.setText("1.");
		// Inserting a second dot into "1." is refused, so the text stays "1.".
		input.getText().insert(2, ".");
		assertEquals("1.", input.getText().toString());
		// Deleting the "1" leaves a lone ".", and confirming it keeps the box at "未设置".
		input.getText().delete(0, 1);
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("未设置", displacement.getText().toString());

		choose(displacement, "自定义");
		d = AppDriver.dialog();
		custom = (ViewGroup) d.findViewById(R.id.unit).getParent();
		// 1.66 is rounded to one decimal, 1.7; the checked unit box adds the T, giving "1.7 T" in
		// the editor and "1.7T" in the file.
		type((MyEditText) custom.findViewById(R.id.et_input), "1.66");
		((CheckBox) d.findViewById(R.id.unit)).setChecked(true);
		d.findViewById(R.id.alert_dialog_OkBtn).performClick();
		assertEquals("1.7 T", displacement.getText().toString());
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertTrue(file().contains("排量： | 1.7T"));
	}

	@Test
	public void salesEditNeedsContractNumberThenSaves() {
		detail.findViewById(R.id.sales_edit).performClick();
		AppDriver.settle();
		VehicleSalesEdit e = x.getVehicleSalesEdit();
		assertEquals(e, AppDriver.popView());
		MyEditText contract = (MyEditText) e.findViewById(R.id.edit_sales_saleContractNo);
		assertEquals("HT20140328001", contract.getText());
		// An empty contract number is refused with a toast, and the editor stays on top.
		type(contract, "");
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertEquals("合同编号不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(e, AppDriver.popView());

		type(contract, "HT20240601009");
		type((MyEditText) e.findViewById(R.id.edit_sales_salerStaff), "王芳");
		// payByLoan is a drop-down of 是 and other values; 是 is shown next to the contract number
		// in the file.
		choose((DropDownBox) e.findViewById(R.id.edit_sales_payByLoan), "是");
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertEquals(detail, AppDriver.popView());
		String t = file();
		assertTrue(t, t.contains("销售人员： | 王芳"));
		assertTrue(t, t.contains("合同编号： | HT20240601009 | 分期付款： | 是"));
	}

	@Test
	public void insuranceEditWithOtherCompanyIsSavedAndShown() {
		detail.findViewById(R.id.insur_edit).performClick();
		AppDriver.settle();
		VehicleInsurEdit e = x.getVehicleInsurEdit();
		DropDownBox vendor = (DropDownBox) e.findViewById(R.id.edit_insur_insuranceVendor);
		assertEquals("平安保险", vendor.getText().toString());
		// The vendor is changed from 平安保险 to 人保财险; the save toast "保存成功" confirms the request
		// succeeded.
		choose(vendor, "人保财险");
		type((MyEditText) e.findViewById(R.id.edit_insur_policyNo), "RB2024-778");
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String t = file();
		assertTrue(t, t.contains("保险公司： | 人保财险"));
		assertTrue(t, t.contains("保单号： | RB2024-778"));
	}

	@Test
	public void commercialLicenceEditShowsItsFieldsAndSaves() throws Exception {
		// The record is built by hand: serviceType "22" and licenseStatus "1" are expected to show
		// as 出くる租车 and 有效 among the editor's texts.
		JSONObject comm = new JSONObject().put("objId", "V1001").put("serviceType", "22").put("licenseNo", "京交运2024001")
				.put("licenseStatus", "1").put("startTime", "2024-01-01").put("expireTime", "2026-12-31")
				.put("administration", "北京市交通委").put("responsiblePerson", "张三").put("licenseDetail", "")
				.put("note", "").put("driverName", "李师傅").put("driverLicense", "110101198001011234");
		VehicleCommEdit e = x.getVehicleCommEdit();
		// show fills the editor directly from the JSON string without going through the detail
		// screen.
		e.show("V1001", "我的帕萨特", comm.toString(), false);
		String t = AppDriver.texts(e);
		for (String s : new String[] { "我的帕萨特", "出租车", "有效", "京交运2024001", "2026-12-31", "李师傅" }) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		choose((DropDownBox) e.findViewById(R.id.edit_comm_serviceType), "公交车");
		type((MyEditText) e.findViewById(R.id.edit_comm_driverName), "王师傅");
		e.getRightDefalutButton().performClick();
		AppDriver.settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(detail, AppDriver.popView());
		assertEquals("我的帕萨特", detail.getTextView().getText().toString());
		// The whole backend data is taken as a string. The cut from V1001's commProperty to its
		// first '}' holds, because this object has no nested object.
		String saved = AccountJobsTest.backendData().toString();
		saved = saved.substring(saved.indexOf("\"commProperty\":{\"objId\":\"V1001\""));
		saved = saved.substring(0, saved.indexOf('}'));
		// Choosing 公交车 must store serviceType "21", and the new driver name must be saved.
		assertTrue(saved, saved.contains("\"driverName\":\"王师傅\"") && saved.contains("\"serviceType\":\"21\""));
	}
}
