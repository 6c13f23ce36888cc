/*
 * A pop-up showing one merchant's name, address, phone and description from a POI detail reply.
 * showVendorDetail fills the text views from rj.detail, puts the unknown string in place of an
 * empty address, phone or description, and then shows the view. The phone number is kept in
 * telephone so that tapping the phone text dials it.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.ResultJson;
import com.tordalia.woxingtong.R;

import org.json.JSONObject;

/**
 * 商家详细信息：显示地图上所选商家(POIDetail)的名称、地址、电话和简介。
 */
public class VendorDetail extends PopView {

	Button btnLeft;
	TextView textName;
	TextView textAddress;
	TextView textPhone;
	TextView textDetail;
	String telephone;

	public VendorDetail(Context context, int theme, int position) {
		super(context, position);
		setContentView(R.layout.vendor_detail);
		setTitle(xfinder.getResourceString(R.string.Busines_detail));
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		textName = (TextView) findViewById(R.id.text_name);
		textAddress = (TextView) findViewById(R.id.text_address);
		textPhone = (TextView) findViewById(R.id.text_phone);
		textDetail = (TextView) findViewById(R.id.text_detail);
		textPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is dialled when the reply had no phone, even though the field then shows
				// the unknown text.
				if (!Utils.isStringEmpty(telephone)) {
					Utils.startDial(xfinder, telephone);
				}
			}
		});
	}

	/**
	 * 事件6(POIDetail)的应答
	 */
	public void showVendorDetail(ResultJson rj) {
		JSONObject detail = rj.detail;
		String unknow = xfinder.getResourceString(R.string.unknow2);
		// optString gives an empty string for missing keys, so absent fields reach the empty
		// checks instead of throwing. The name is shown as it is, with no fallback.
		String name = detail.optString("name");
		telephone = detail.optString("telephone");
		textName.setText(name);
		textAddress.setText(Utils.isStringEmpty(detail.optString("address")) ? unknow : detail.optString("address"));
		textPhone.setText(Utils.isStringEmpty(telephone) ? unknow : telephone);
		textDetail.setText(Utils.isStringEmpty(detail.optString("detail")) ? unknow : detail.optString("detail"));
		show();
	}
}
