/*
 * Robolectric tests that start the app through AppDriver, sign in before each test, and open the
 * pop-up screens through XFinder's getters or the buttons leading to them. After each action
 * AppDriver.settle() lets replies and posted UI work finish. The tests then check the PopView on
 * top, the screen's text gathered by AppDriver.texts, the latest toast, or the last intent sent
 * outside the app. Typing sets EditText text directly instead of sending keys.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleAdd;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleFuelTypeList;
import com.ixmerio.xfinder.ui.vehiclemanage.VehicleTransmissionList;
import com.tordalia.woxingtong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seven pop-up screens, opened through XFinder's getters against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PopScreensTest {
	/**
	 * Main screen returned by the sign-in, new for each test.
	 */
	XFinder x;

	@Before
	public void signIn() {
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
	}

	/**
	 * Settling after the click means the request it starts has been answered and the screen filled
	 * before anything is read.
	 */
	static void click(View v) {
		v.performClick();
		AppDriver.settle();
	}

	static void type(PopView p, int id, String text) {
		((EditText) p.findViewById(id)).setText(text);
	}

	@Test
	public void vendorDetailShowsTheMapsPoiAnswerAndDials() {
		x.dialogXFinderMapView.getVendorDetail("POI001");
		AppDriver.settle();
		PopView p = AppDriver.popView();
		// Same instance as the getter returns, so the detail is shown in the view the app keeps
		// for it.
		assertSame(x.getVendorDetailView(), p);
		String t = AppDriver.texts(p);
		assertTrue(t, t.contains("北京华通大众4S店") && t.contains("北京市朝阳区东四环中路18号") && t.contains("大众品牌授权销售及维修"));
		click(p.findViewById(R.id.text_phone));
		// The last recorded outgoing intent is the dial request from the phone tap.
		Intent dial = AppDriver.outside.get(AppDriver.outside.size() - 1);
		assertEquals("tel:010-65001234", dial.getDataString());
	}

	/** Nearby and repair searches list the vendors found beside the map, and the footer ends. */
	@Test
	public void nearbyAndRepairSearchesListTheVendorsFound() {
		XFinderMapView map = x.dialogXFinderMapView;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.4612);
		here.setTime(System.currentTimeMillis());
		// A GPS fix is simulated first so the nearby search has a position to search around.
		shadowOf((LocationManager) x.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// One vendor row followed by a footer row with the getalldata string, which marks the list
		// as having nothing more to load.
		String found = "[北京华通大众4S店 | 北京市朝阳区东四环中路18号, " + x.getString(R.string.getalldata) + "]";
		// The state is set before showVendorSearch because that call fills vendorList in
		// VendorSearch and searchlist in VehicleRepair, as the two checks show.
		x.model.changeState(XFinder.Model.VendorSearch);
		map.showVendorSearch();
		AppDriver.settle();
		assertEquals(found, Rows.of((ListView) map.findViewById(R.id.vendorList)).toString());
		map.keySearch("大众");
		AppDriver.settle();
		assertEquals(found, Rows.of((ListView) map.findViewById(R.id.vendorList)).toString());
		map.hide();
		x.model.changeState(XFinder.Model.VehicleRepair);
		map.showVendorSearch();
		AppDriver.settle();
		assertEquals(found, Rows.of((ListView) map.findViewById(R.id.searchlist)).toString());
	}

	@Test
	public void peccQueryListsTheViolationsOfTheTypedPlate() {
		PeccQuery p = x.getPeccQueryView();
		p.show();
		// the last year up to today is asked by default
		Calendar c = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(c.getTime()), ((TextView) p.findViewById(R.id.endDate)).getText().toString());
		// The start date is the same day one year earlier.
		c.add(Calendar.YEAR, -1);
		assertEquals(day.format(c.getTime()), ((TextView) p.findViewById(R.id.startDate)).getText().toString());
		type(p, R.id.brandid, "a12345");
		type(p, R.id.enginNo, "123456");
		click(p.findViewById(R.id.searchPecc));
		String t = AppDriver.texts(p);
		assertTrue(t, t.contains("北京市朝阳区东三环国贸桥") && t.contains("不按导向车道行驶") && t.contains("罚款100元，记2分，未处理"));
		assertTrue(t, t.contains("违反禁令标志") && t.contains("已处理"));
		// back returns to the form with what was typed
		click(p.getLeftDefaultButton());
		// The form still holds the plate as it was typed, in lower case.
		assertTrue(AppDriver.texts(p).contains("A12345".toLowerCase()));
	}

	@Test
	public void peccQueryShowsTheProxysRefusalForAWrongEngineNumber() {
		PeccQuery p = x.getPeccQueryView();
		p.show();
		type(p, R.id.brandid, "A12345");
		type(p, R.id.enginNo, "999999");
		click(p.findViewById(R.id.searchPecc));
		assertTrue(AppDriver.texts(p).contains("车牌号与发动机号不匹配"));
	}

	@Test
	public void vinParserShowsTheAnalysisOfTheTypedVin() {
		VinParser p = x.getVinParserView();
		p.show();
		type(p, R.id.et_vin, "lsvab4186e2123456");
		click(p.findViewById(R.id.btn_search));
		String t = AppDriver.texts(p);
		assertTrue(t, t.contains("品牌：大众") && t.contains("车型：帕萨特") && t.contains("生产厂家：上汽大众"));
		// The VIN was typed in lower case; the result shows it upper-cased.
		assertTrue(t, t.contains("VIN码：LSVAB4186E2123456"));
	}

	@Test
	public void vinParserRefusesAVinThatIsNot17Long() {
		VinParser p = x.getVinParserView();
		p.show();
		// Sixteen characters, one short of 17, so the request is refused with a toast and no
		// result heading appears.
		type(p, R.id.et_vin, "LSVAB4186E212345");
		click(p.findViewById(R.id.btn_search));
		assertEquals(x.getString(R.string.input_vin_1), ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.texts(p).contains("解析结果"));
	}

	@Test
	public void troubleHistoryOpensFromVehicleTroubleAndListsEveryCode() {
		click(x.findViewById(R.id.btn_gzcx));
		VehicleTrouble vt = x.getVehicleTrouble();
		assertSame(vt, AppDriver.popView());
		// The right button of the trouble screen leads to the history.
		click(vt.getRightDefalutButton());
		PopView h = AppDriver.popView();
		assertSame(x.getVehicleTroubleHis(), h);
		String t = AppDriver.texts(h);
		// the current codes and the one that has gone again
		assertTrue(t, t.contains("P0301") && t.contains("P0171") && t.contains("P0420") && t.contains("三元催化效率低于阈值"));
	}

	@Test
	public void troubleSettingSavesAChangedSwitch() {
		VehicleTroubleSetting s = x.getVehicleTroubleSet();
		s.show();
		AppDriver.settle();
		ListView lv = (ListView) s.findViewById(R.id.alertVehicleList);
		String t = AppDriver.texts(s);
		assertTrue(t, t.contains("京A12345") && t.contains("京B67890"));
		// getView with no view to reuse builds each row fresh from the adapter's data, so these
		// checks read the stored switch states.
		View row0 = lv.getAdapter().getView(0, null, lv);
		assertTrue(((CheckBox) row0.findViewById(R.id.parkAlarm)).isChecked());
		View row1 = lv.getAdapter().getView(1, null, lv);
		CheckBox voltage = (CheckBox) row1.findViewById(R.id.voltageAlarm);
		assertFalse(voltage.isChecked());
		// The box is set on a detached row, so the save only sees the change if the row writes it
		// back to the adapter's data.
		voltage.setChecked(true);
		click(s.getRightDefalutButton());
		assertEquals(x.getString(R.string.savesucess), ShadowToast.getTextOfLatestToast());
		// a new visit reads the switches back from the server
		s.hide();
		s.show();
		AppDriver.settle();
		// After hide and show the row is rebuilt from what was read back: the voltage box on shows
		// that the save reached the server, and the rollover box off shows that only the changed
		// switch was turned on.
		row1 = lv.getAdapter().getView(1, null, lv);
		assertTrue(((CheckBox) row1.findViewById(R.id.voltageAlarm)).isChecked());
		assertFalse(((CheckBox) row1.findViewById(R.id.rolloverAlarm)).isChecked());
	}

	@Test
	public void transmissionAndFuelPickersHandTheChoiceBackToVehicleAdd() {
		VehicleAdd add = x.getVehicleAddView();
		add.show();
		click(add.findViewById(R.id.et_transmission));
		VehicleTransmissionList tl = x.getVehicleTransmissionList();
		assertSame(tl, AppDriver.popView());
		ListView l = (ListView) tl.findViewById(R.id.lv_emissionsList);
		assertTrue(AppDriver.texts(tl).contains("双离合变速(DSG)"));
		// Position 1 of the transmission list, whose label the check below expects in the field.
		l.performItemClick(null, 1, 1);
		AppDriver.settle();
		// Picking closes the list and hands the choice back, so VehicleAdd is on top again with
		// the field filled.
		assertSame(add, AppDriver.popView());
		assertEquals("手动(MT)", ((TextView) add.findViewById(R.id.et_transmission)).getText().toString());

		click(add.findViewById(R.id.fueltype));
		VehicleFuelTypeList fl = x.getVehicleFuelTypeList();
		assertSame(fl, AppDriver.popView());
		((ListView) fl.findViewById(R.id.lv_emissionsList)).performItemClick(null, 2, 2);
		AppDriver.settle();
		assertSame(add, AppDriver.popView());
		assertEquals("93#(京92#)", ((TextView) add.findViewById(R.id.fueltype)).getText().toString());
	}
}
