/*
 * Holds lookup tables mapping stored code strings to display labels as pairs of parallel arrays,
 * where keys[i] is shown as values[i], plus helpers that fill dropdowns, text views and edit
 * fields and show the no_setvalue hint when a value is blank.
 */
package com.ixmerio.xfinder.model;

import android.widget.TextView;

import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

public class VehicleProperty {
       public static  String UTIL_L="L";
	/**
	 * Null unless assigned elsewhere; getvalue returns an empty string while either is null.
	 */
	public static String[] insurancekeys;
	public static String[] insurancevalues;

	/**
	 * Each keys array must keep the same length and order as its values array, because lookup uses
	 * the shared index.
	 */
	public static String[] fuelTypekeys = { "0", "90", "93", "97" };
	public static String[] fuelTypevalues = { "0#(柴油)", "90#(京89#)", "93#(京92#)",
			"97#(京95#)" };
	public static String[] emissionStdkeys = { "1", "2", "3", "4", "11", "12", "13", "14" };
	public static String[] emissionStdvalues = { "国1", "国2", "国3", "国4", "欧1", "欧2", "欧3",
			"欧4" };
	public static String[] vehicleTypekeys = { "1", "2", "3", "4", "21", "22", "31",
			"32", "41" };
	public static String[] vehicleTypevalues = { "轿车", "MPV", "SUV", "越野车", "轻型客车",
			"大客车", "轻型卡车", "重型卡车", "工程车辆 " };
	public static String[] serviceTypekeys = { "1", "11", "12", "13", "21", "22", "23",
			"24", "25", "31", "32", "41", "42", "43", "44", "0" };
	public static String[] serviceTypevalues = { "私家车", "公务车", "内部工作车辆", "业务测试车辆",
			"公交车", "出租车", "短途客运", "租赁车", "长途客运", "货运（轻型）", "货运（大中型）",
			"运钞车", "危险品车", "运油车", "军车", "用途未知" };

	public static String[] payByLoankeys = { "-1", "1", "2" };
	public static String[] payByLoanvalues = { "未设置", "是", "否" };

	public static String[] isCurrentkeys = { "-1", "1", "2" };
	public static String[] isCurrentvalues = { "未设置", "当前保单", "历史保单" };

	public static String[] licenseStatuskeys = { "-1", "1", "2" };
	public static String[] licenseStatusvalues = { "未设置", "有效", "无效" };

	public static String[] commTypekeys = { "-1", "21", "22", "23", "24", "25" };
	public static String[] commTypesvalues = { "未设置", "公交车", "出租车", "短途客运", "租赁车", "长途客运" };


	public static String[] transmissionTypekeys = { "0", "1", "2", "3", "4" };
	public static String[] transmissionTypesvalues = { "自动(AT)", "手动(MT)",
			"无级变速(CVT)", "双离合变速(DSG)", "序列变速箱(AMT)" };
	
	/**
	 * Linear search by key returning the value at the matching index, e.g. "93" is found at index
	 * 2 of fuelTypekeys and yields "93#(京92#)"; no match or null arrays give an empty string, and
	 * key must not be null.
	 */
	public static String getvalue(String key, String[] keys, String[] values) {
		if (keys == null || values == null) {
			return "";
		} else
			for (int i = 0; i < keys.length; i++) {
				if (key.equals(keys[i])) {
					return values[i];
				}
			}
		return "";
	}

	/**
	 * Value must not be null since it is trimmed; a blank value, or one that select rejects,
	 * leaves the box empty with the unset hint.
	 */
	public static void setValue(DropDownBox view, String value) {
		if ("".equals(value.trim())) {
			view.setText("");
			view.setHint(MyApplication.res.getString(R.string.no_setvalue));
		} else {
			boolean flag = view.select(value);
			if (!flag) {
				view.setText("");
				view.setHint(MyApplication.res.getString(R.string.no_setvalue));
			}
		}
	}

	/**
	 * Shows the trimmed value, or for a blank one an empty text with the unset hint.
	 */
	public static void setValue(TextView view, String value) {
		if ("".equals(value.trim())) {
			view.setText("");
			view.setHint(MyApplication.res.getString(R.string.no_setvalue));
		} else {
			view.setText(value.trim());
		}
	}

	/**
	 * Same handling as the TextView overload, applied to MyEditText.
	 */
	public static void setValue(MyEditText view, String value) {
		if ("".equals(value.trim())) {
			view.setText("");
			view.setHint(MyApplication.res.getString(R.string.no_setvalue));
		} else {
			view.setText(value.trim());
		}
	}

}
