/*
 * A pop-up that decodes a vehicle identification number. Tapping search trims and upper-cases the
 * input, rejects anything that is not exactly 17 characters, and posts a vinPaser request.
 * uiSuccess turns the reply into labelled lines through the parallel keys and names arrays, and
 * uiError puts the failure note in the same box. The result box is a hidden SpeechView at the top
 * of the layout that is shown and expanded on the first reply; three fixed explanation sections
 * follow it.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.PopView;
import com.ixmerio.app.view.SpeechView;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import org.json.JSONObject;

/**
 * VIN码解析：输入17位VIN码，提交vinAnalysis并显示解析结果，下面附VIN码的说明。
 */
public class VinParser extends PopView implements View.OnClickListener {

	/**
	 * keys and names are matched by index, so both arrays must keep the same length and order.
	 */
	static final String[] keys = { "vin", "brandName", "productName", "seriesName", "engineDisplacement", "produceYear",
			"factory" };
	static final String[] names = { "VIN码", "品牌", "车型", "款式", "排量", "生产年份", "生产厂家" };

	Button btnLeft;
	Button btnParse;
	EditText etVin;
	LinearLayout layout;
	SpeechView resultView;
	TextView tvResult;

	public VinParser(Context context, int position) {
		super(context, position);
		setContentView(R.layout.vin);
		setTitle(xfinder.getResourceString(R.string.vin_parse));
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(this);
		etVin = (EditText) findViewById(R.id.et_vin);
		etVin.setHint(R.string.input_vin);
		btnParse = (Button) findViewById(R.id.btn_search);
		btnParse.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.vinspeechllayout);
		tvResult = newText("");
		// Created hidden, so the result box appears only once a request has been answered.
		resultView = new SpeechView(context, "解析结果", tvResult, true);
		resultView.setVisibility(View.GONE);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each section takes the full width and
		// its own height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		layout.addView(resultView, lp);
		layout.addView(new SpeechView(context, xfinder.getResourceString(R.string.vinexplain_title),
				newText(xfinder.getResourceString(R.string.vinexplain_nr)), false), lp);
		layout.addView(new SpeechView(context, xfinder.getResourceString(R.string.vinform_title),
				newText(xfinder.getResourceString(R.string.vinform_nr)), false), lp);
		layout.addView(new SpeechView(context, xfinder.getResourceString(R.string.vinrule_title),
				newText(xfinder.getResourceString(R.string.vinrule_nr)), false), lp);
	}

	private TextView newText(String text) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.BLACK);
		tv.setPadding(8, 4, 8, 4);
		tv.setText(text);
		return tv;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLeft)) {
			hide();
		} else if (v.equals(btnParse)) {
			String vin = etVin.getText().toString().trim().toUpperCase();
			// Trimming happens before the length check, so 17 characters with surrounding spaces
			// still pass.
			if (vin.length() != 17) {
				Toast.makeText(xfinder, R.string.input_vin_1, Toast.LENGTH_SHORT).show();
			} else {
				xfinder.hideSoftKeyboard(etVin);
				cancelThread();
				xfinder.model.showProgress(xfinder.getResourceString(R.string.data_parsing));
				String param = PackagePostData.getVin(vin);
				netWorkThread = new NetWorkThread(mHandler, EventId.vinPaser, param, true, xfinder);
				netWorkThread.start();
			}
		}
	}

	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		if (rj.eventId == EventId.vinPaser) {
			JSONObject detail = rj.detail;
			StringBuilder sb = new StringBuilder();
			// Example: a reply holding only brandName and produceYear gives two lines, 品牌：… and
			// 生产年份：…. Missing keys are skipped, and the first line gets no leading newline.
			for (int i = 0; i < keys.length; i++) {
				if (detail.has(keys[i])) {
					if (sb.length() > 0)
						sb.append("\n");
					sb.append(names[i]).append("：").append(detail.optString(keys[i]));
				}
			}
			tvResult.setText(sb.toString());
			resultView.setExpanded(true);
			resultView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		super.uiError(mobj);
		// Errors from other events reach only the base handler. A failed parse shows its note in
		// the result box in place of a result.
		if (mobj.EventId == EventId.vinPaser) {
			String note = "连接失败";
			if (mobj.obj instanceof ResultJson) {
				note = ((ResultJson) mobj.obj).resultNote;
			} else if (mobj.obj instanceof String) {
				note = (String) mobj.obj;
			}
			tvResult.setText(note);
			resultView.setExpanded(true);
			resultView.setVisibility(View.VISIBLE);
		}
	}
}
