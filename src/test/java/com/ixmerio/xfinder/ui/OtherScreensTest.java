/*
 * Drives screens of the signed-in main activity that are opened through its getter methods, and
 * checks what each one loads, shows and sends out. signIn runs before each test, so every test
 * starts from a fresh launch and sign-in. The static helpers hold shared steps: click follows a
 * click with AppDriver.settle, lastOutside reads the newest AppDriver.outside entry, drop picks an
 * entry from a DropDownBox popup, and loaded reads a WebView's last loaded URL. The assertions
 * compare view texts, WebView loads, drawable levels and outgoing intents with the values the
 * backend returns for the test accounts.
 */
package com.ixmerio.xfinder.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.AppDriver;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.js.JSObject;
import com.ixmerio.xfinder.ui.commomvehicle.CommonVehicle;
import com.ixmerio.xfinder.ui.share.BuyWebView;
import com.ixmerio.xfinder.ui.share.ShareView;
import com.ixmerio.xfinder.ui.share.ShopWebView;
import com.tordalia.woxingtong.R;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens reached only through XFinder's getters, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * The main activity returned by sign-in, through which each test reaches its screens. One test
	 * replaces it after a second sign-in.
	 */
	XFinder x;

	/**
	 * Runs before every test, so each test begins signed in with the same account.
	 */
	@Before
	public void signIn() {
		AppDriver.launch();
		x = AppDriver.signIn("zhangsan", "123456");
	}

	static void click(View v) {
		// Each click made through this helper is followed by AppDriver.settle before the test
		// reads any result.
		v.performClick();
		AppDriver.settle();
	}

	static Intent lastOutside() {
		// Uses the index size() - 1, so it returns the newest entry. Each caller reads it right
		// after the action it checks.
		return AppDriver.outside.get(AppDriver.outside.size() - 1);
	}

	/** Opens the drop-down and taps the entry with this text. */
	static void drop(DropDownBox box, String text) {
		// Opens the box, then takes the most recent popup window from the shadow application and
		// finds its list by listView1.
		box.performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.listView1);
		// The list's adapter is a HeaderViewListAdapter, so the cast unwraps it to reach the
		// entries themselves. Any other adapter type makes the cast throw ClassCastException.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Builds each row with getView and compares its whole text using equals, so a partial
		// match does not count. The first equal row wins.
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (AppDriver.texts(v).equals(text)) {
				// The click goes to the row's linearLayout1 child rather than through a ListView
				// item click.
				click(v.findViewById(R.id.linearLayout1));
				return;
			}
		}
		// Reached only when no row's text equals text.
		fail("no entry " + text);
	}

	static String loaded(View web) {
		// Casts to WebView, so any other view throws ClassCastException. The URL comes from the
		// shadow's record of the last loadUrl call.
		return shadowOf((WebView) web).getLastLoadedUrl();
	}

	@Test
	public void driveBookLoadsItsThreeTabsAndItsBridgeOpensTheDetailPage() throws Exception {
		DriveBook d = x.getDriverBookView();
		d.show();
		// i runs from 1 to 3 and picks the view at index i - 1. For example, i = 2 pairs
		// dailyRouteInfo with faqCat=2.
		for (int i = 1; i <= 3; i++) {
			int id = new int[] { R.id.trafficRulesInfo, R.id.dailyRouteInfo, R.id.vehicleMaintenanceInfo }[i - 1];
			assertEquals("http://app.service.example:19080/saasapi/driveBook.jsp?faqCat=" + i, loaded(d.findViewById(id)));
		}
		assertTrue(AppDriver.texts(d).contains("交通法规"));
		// Takes the object the daily route WebView registered as its JavaScript interface under
		// the name android, so the test can call openWindow the way page script would.
		JSObject js = (JSObject) shadowOf((WebView) d.findViewById(R.id.dailyRouteInfo)).getJavascriptInterface("android");
		// The HTML is URL-encoded before the call, while the assertion below expects the detail
		// view's data to be the plain HTML.
		js.openWindow(URLEncoder.encode("<p>避开早高峰</p>", "UTF-8"));
		AppDriver.settle();
		VehicleDetailInfo info = x.getVehicleDetailInfoView();
		// The detail view must be the one AppDriver.popView reports.
		assertSame(info, AppDriver.popView());
		assertEquals("<p>避开早高峰</p>", shadowOf((WebView) info.findViewById(R.id.detailInfo)).getLastLoadDataWithBaseURL().data);
		// an empty page gives the parse-error dialog
		js.openWindow("");
		AppDriver.settle();
		// The expected message is read from the decor view of the dialog that AppDriver.dialog
		// returns.
		assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("数据无效，解析失败"));
	}

	@Test
	public void rentalNeedsTheGeocodedCityWhichTheRefusedMapKeyNeverGives() {
		VehicleRental r = x.getVehicleRentalView();
		r.showRentalCorList();
		AppDriver.settle();
		// Pinning localcity to the empty string ties the message checked below to the missing
		// city.
		assertEquals("", x.localcity);
		assertTrue(AppDriver.texts(r).contains("未获取到城市信息..."));
	}

	@Test
	public void rentalCorpListsItsVehiclesAndDials() {
		VehicleRentalCorp c = x.getVehicleRentalCorpView();
		// The arguments are an id, a phone number and a company name. The phone number must come
		// back as the tel: URI dialed by the right button.
		c.showVehicle("R01", "010-85001111", "京城租车");
		AppDriver.settle();
		String t = AppDriver.texts(c);
		assertTrue(t, t.contains("京城租车") && t.contains("大众速腾") && t.contains("198元/天") && t.contains("已租出"));
		// The right header button must add an intent whose data is tel: followed by exactly the
		// number passed to showVehicle.
		click(c.getRightDefalutButton());
		assertEquals("tel:010-85001111", lastOutside().getDataString());
	}

	@Test
	public void thirdPartyAppsOfferTheDownloadThenLaunchOnceInstalled() {
		ThreeOtherApps apps = x.getThreeOtherAppView();
		apps.showThreeApp(0);
		AppDriver.settle();
		ListView lv = (ListView) apps.findViewById(R.id.threeapp_listview);
		// Row 0 must show the navigation app with its not-installed mark.
		assertTrue(AppDriver.texts(apps).contains("车载导航（未安装）"));
		// An item click at position 0 with a null view. For the missing app, the dialog must hold
		// both the download text and the SD card text from the app's strings.
		lv.performItemClick(null, 0, 0);
		AppDriver.settle();
		String dlg = AppDriver.texts(AppDriver.dialog().getWindow().getDecorView());
		assertTrue(dlg, dlg.contains(x.getString(R.string.download_apk)) && dlg.contains(x.getString(R.string.sdcard_not_ready)));
		// Closes the dialog before the second half, so it does not stay over the list.
		AppDriver.dialog().dismiss();

		// installed meanwhile: the package broadcast refreshes the row, a tap launches it
		ActivityInfo ai = new ActivityInfo();
		// Builds a launcher ResolveInfo for the package, so the package manager can resolve a
		// MAIN/LAUNCHER intent to this activity.
		ai.packageName = "com.example.navigator";
		ai.name = "com.example.navigator.Main";
		ai.applicationInfo = new ApplicationInfo();
		ai.applicationInfo.packageName = ai.packageName;
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = ai;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers the ResolveInfo for the launcher intent built above.
		shadowOf(x.getPackageManager()).addResolveInfoForIntent(main, ri);
		// The package-added broadcast carries a package: URI. After it, the row must lose the
		// not-installed mark.
		x.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.navigator")));
		AppDriver.settle();
		String t = AppDriver.texts(apps);
		assertTrue(t, t.contains("车载导航") && !t.contains("车载导航（未安装）"));
		lv.performItemClick(null, 0, 0);
		AppDriver.settle();
		// The launch intent must name the exact component registered above, both the package and
		// the activity class.
		assertEquals(new ComponentName("com.example.navigator", "com.example.navigator.Main"), lastOutside().getComponent());
	}

	@Test
	public void shareSendsTheServersTextsBySmsAndMail() {
		ShareView s = x.getShareView();
		s.show();
		// SMS sharing must produce an ACTION_SENDTO intent with the text in the sms_body extra.
		click(s.findViewById(R.id.sms_share));
		Intent sms = lastOutside();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("我在用我行通管理爱车，能看车辆位置、车况和油耗，推荐你试试！", sms.getStringExtra("sms_body"));
		click(s.findViewById(R.id.mail_share));
		// Mail sharing's newest intent wraps the mail intent in EXTRA_INTENT, so the test unwraps
		// it before reading EXTRA_TEXT.
		Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("我正在使用我行通管理爱车"));
	}

	@Test
	public void shopAndBuyPagesLoadTheirAddressesWithThePhonesPosition() {
		ShopWebView shop = x.getShopWebView();
		shop.show();
		// The shop page loads a fixed address with no position in it.
		assertEquals("http://shop.example/", loaded(shop.findViewById(R.id.shopwebview)));
		shop.hide();
		// Simulates a GPS fix through the shadow LocationManager. setTime gives the fix a current
		// timestamp.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9087);
		l.setLongitude(116.4612);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		AppDriver.settle();
		BuyWebView buy = x.getBuyWebView();
		buy.show();
		// The buy page's address carries the simulated fix as lat and lng, with 39.9087 and
		// 116.4612 appearing unchanged in the query. It reuses the shopwebview id.
		assertEquals("http://service.example:20080/wap/wap/gidGuide.jsp?lat=39.9087&lng=116.4612",
				loaded(buy.findViewById(R.id.shopwebview)));
	}

	@Test
	public void vehicleCheckShowsTheDetectionOfThePickedVehicle() {
		// Built directly with x and 0 rather than through a getter, so the test adds it to
		// mainLayout itself before showing it.
		VehicleCheck c = new VehicleCheck(x, 0);
		c.addToRelativeLayout(x.mainLayout);
		c.show();
		AppDriver.settle();
		// Picks the vehicle by its plate, and the values below are the ones reported for that
		// vehicle.
		drop((DropDownBox) c.findViewById(R.id.com_vehicle_obj), "京B67890");
		assertEquals("全关", ((TextView) c.findViewById(R.id.tv_door_status_text)).getText().toString());
		assertEquals("8.5升/百公里", ((TextView) c.findViewById(R.id.tv_fuleConsumption_text)).getText().toString());
		assertEquals("1234567公里", ((TextView) c.findViewById(R.id.tv_distanceTotal_text)).getText().toString());
		// the graph: seven odometer digits, fuel with one decimal, battery gauge
		int[] km = { R.id.licheng1, R.id.licheng2, R.id.licheng3, R.id.licheng4, R.id.licheng5, R.id.licheng6, R.id.licheng7 };
		// The odometer 1234567 is split one digit per image, so licheng1 through licheng7 have
		// levels 1 through 7, which matches i + 1.
		for (int i = 0; i < 7; i++)
			assertEquals(i + 1, ((ImageView) c.findViewById(km[i])).getDrawable().getLevel());
		// The fuel figure 8.5 shows as level 8 on youhao5 and its decimal 5 on youhao7.
		assertEquals(8, ((ImageView) c.findViewById(R.id.youhao5)).getDrawable().getLevel());
		assertEquals(5, ((ImageView) c.findViewById(R.id.youhao7)).getDrawable().getLevel());
		assertEquals("80%", ((TextView) c.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals(View.GONE, c.findViewById(R.id.ivstate_light).getVisibility());
		assertEquals(0, ((ImageView) c.findViewById(R.id.ivstate_bk)).getDrawable().getLevel());
		// The pick is also stored in MyApplication.lastOperateOwnerVehicle.
		assertEquals("京B67890", MyApplication.lastOperateOwnerVehicle.lpno);
	}

	@Test
	public void vehicleStateShowsTheStatusOfTheLastVehicle() {
		// Built directly and added to mainLayout, like VehicleCheck. It has no picker and shows
		// whatever vehicle MyApplication.lastOperateOwnerVehicle holds.
		VehicleState s = new VehicleState(x, 0);
		s.addToRelativeLayout(x.mainLayout);
		s.show();
		AppDriver.settle();
		assertEquals(MyApplication.lastOperateOwnerVehicle.lpno, ((TextView) s.findViewById(R.id.com_vehicle_obj)).getText().toString());
		assertEquals("0", ((TextView) s.findViewById(R.id.tv_state_text)).getText().toString());
		assertFalse(((TextView) s.findViewById(R.id.tv_isonline_text)).getText().toString().isEmpty());
		// The right button must be enabled once loading is done.
		assertTrue(s.getRightDefalutButton().isEnabled());
	}

	@Test
	public void commonVehiclePickerFeedsVehicleTrouble() {
		// The vehicle picker is shared between uses. The type passed to show decides which screen
		// a tapped row opens.
		CommonVehicle cv = x.getMaintainVehicle();
		cv.show(CommonVehicle.CommonVehiceType.TYPE_TROUBLE);
		AppDriver.settle();
		String t = AppDriver.texts(cv);
		assertTrue(t, t.contains("故障诊断") && t.contains("我的帕萨特") && t.contains("京B67890"));
		((ListView) cv.findViewById(R.id.lv_vehicles)).performItemClick(null, 0, 0);
		AppDriver.settle();
		PopView p = AppDriver.popView();
		assertSame(x.getVehicleTrouble(), p);
		assertTrue(AppDriver.texts(p).contains("P0301"));
	}

	/** zhouba has 21 vehicles: pulling up the picker adds the second page below the first. */
	@Test
	public void commonVehiclePickerKeepsEarlierPagesAndReachesTheLast() {
		x.getSharedPreferences("xfinder.xml", 0).edit().clear().commit(); // no saved account signs in by itself
		AppDriver.launch();
		// This account has 21 vehicles, more than one page. x is replaced so that later getters
		// use the new session.
		x = AppDriver.signIn("zhouba", "191919");
		CommonVehicle cv = x.getMaintainVehicle();
		cv.show(CommonVehicle.CommonVehiceType.TYPE_TROUBLE);
		AppDriver.settle();
		ListView list = (ListView) cv.findViewById(R.id.lv_vehicles);
		// pullUp scrolls until the row count stops growing and the last row is visible. The first
		// and the 21st plate must then both be listed, which shows the first page is kept when the
		// second loads.
		Rows.pullUp(list);
		assertTrue(Rows.of(list).toString(), Rows.of(list).contains("京Z19001") && Rows.of(list).contains("京Z19021"));
	}

	@Test
	public void commonVehiclePickerOpensTheConditionReport() {
		CommonVehicle cv = x.getMaintainVehicle();
		cv.show(CommonVehicle.CommonVehiceType.TYPE_CHECK);
		AppDriver.settle();
		((ListView) cv.findViewById(R.id.lv_vehicles)).performItemClick(null, 1, 1);
		AppDriver.settle();
		// Under TYPE_CHECK, row 1 opens the condition report. Its title is the vehicle's alias,
		// and the WebView data contains the plate.
		PopView p = AppDriver.popView();
		assertSame(x.getVehicleCheckDetailView(), p);
		assertEquals("家用SUV", p.getTextView().getText().toString());
		String page = shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("京B67890 实时车况"));
	}

	/** A vehicle without an alias is handed on by its plate, not taken for "no vehicle chosen". */
	@Test
	public void commonVehiclePickerHandsOnThePlateOfAVehicleWithoutAlias() {
		CommonVehicle cv = x.getMaintainVehicle();
		cv.show(CommonVehicle.CommonVehiceType.TYPE_CHECK);
		AppDriver.settle();
		((ListView) cv.findViewById(R.id.lv_vehicles)).performItemClick(null, 2, 2);
		AppDriver.settle();
		// Row 2 has no alias, so the title shows its plate, and the error view reports no live
		// data for that vehicle.
		PopView p = AppDriver.popView();
		assertEquals("京C24680", p.getTextView().getText().toString());
		assertEquals("暂无车辆实时数据", ((TextView) p.findViewById(R.id.errorinfo)).getText().toString());
	}

	@Test
	public void maintainSettingLoadsEditsAndSaves() {
		MaintainSetting m = x.getMaintainSetting();
		// show takes a vehicle id and its name, and the form is filled from that vehicle's
		// settings.
		m.show("V1001", "我的帕萨特");
		AppDriver.settle();
		assertEquals("5000", ((EditText) m.findViewById(R.id.et_maintain_mile)).getText().toString());
		assertEquals("500", ((TextView) m.findViewById(R.id.dropDownBox_nex_remind_mile)).getText().toString());
		assertEquals("北京华通大众4S店", ((TextView) m.findViewById(R.id.dropDownBox1)).getText().toString());
		((EditText) m.findViewById(R.id.et_maintain_mile)).setText("6000");
		((EditText) m.findViewById(R.id.et_maintain_time_gap)).setText("");
		// After the mileage is edited and the time gap cleared, the 4S shop and the reminder time
		// are picked from their drop-downs.
		drop((DropDownBox) m.findViewById(R.id.dropDownBox1), "北京丰田望京店");
		drop((DropDownBox) m.findViewById(R.id.dropDownBox_nex_remind_time), "30");
		// Saving returns to the maintain screen, which must show the new shop. With the time gap
		// cleared, the days field shows --天.
		click(m.getRightDefalutButton());
		assertSame(x.getMaintain(), AppDriver.popView());
		assertEquals("北京丰田望京店", ((TextView) x.getMaintain().findViewById(R.id.tv_maintain_4s)).getText().toString());
		assertEquals("--天", ((TextView) x.getMaintain().findViewById(R.id.tv_remaind_maintain_days)).getText().toString());
		// Showing the form again for the same vehicle must read back the edited mileage, reminder
		// and shop.
		m.show("V1001", "我的帕萨特");
		AppDriver.settle();
		assertEquals("6000", ((EditText) m.findViewById(R.id.et_maintain_mile)).getText().toString());
		assertEquals("30", ((TextView) m.findViewById(R.id.dropDownBox_nex_remind_time)).getText().toString());
		assertEquals("北京丰田望京店", ((TextView) m.findViewById(R.id.dropDownBox1)).getText().toString());
	}

	@Test
	public void maintainSettingRefusesALastMileageAboveTheOdometer() {
		MaintainSetting m = x.getMaintainSetting();
		m.show("V1001", "我的帕萨特");
		AppDriver.settle();
		((EditText) m.findViewById(R.id.et_lase_maintain_mile)).setText("30000");
		// A last maintain mileage of 30000 is above this vehicle's odometer of 23456. Saving shows
		// a toast naming that odometer, and the form stays on top.
		click(m.getRightDefalutButton());
		assertEquals("上次保养里程不能大于当前里程23456公里", ShadowToast.getTextOfLatestToast());
		assertSame(m, AppDriver.popView());
	}
}
