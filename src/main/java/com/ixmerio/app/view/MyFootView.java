/*
 * Footer view that shows one of four states: a progress bar with a loading message, a failure
 * message with a refresh button, a finished message, or an extra button. The one-argument
 * constructor inflates footview_pg through setContentView and binds the child views. Each show
 * method then sets the visibility of all six children, so only that state's views appear. Callers
 * get the two buttons from getRefreshButton and getOtherButton to attach their own click handlers.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

/**
 * 脚步View 
 *
 */
public class MyFootView extends RelativeLayout {

	private TextView tv_geting;
	private TextView tv_getFailure;
	private Button btnRefresh;
	private TextView tv_getOver;
	private ProgressBar progressBar;
	private Button btnOther;
	
	public MyFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyFootView(Context context) {
		super(context);
		// Inflation must run before the findViewById calls below, because the children exist in
		// this layout only once the inflated view has been added.
		setContentView(R.layout.footview_pg);
		System.err.println("MyFootView init");
		
		progressBar = (ProgressBar) findViewById(R.id.pb_wait);
		tv_geting = (TextView) findViewById(R.id.tv_geting);
		tv_getFailure = (TextView) findViewById(R.id.tv_failure);
		tv_getOver = (TextView) findViewById(R.id.tv_getover);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnOther = (Button) findViewById(R.id.btnOther);

	}

	public Button getRefreshButton(){
		return btnRefresh;
	}
	
	public Button getOtherButton(){
		return btnOther;
	}
	
	/**
	 * Loading state: the progress bar and message are visible and every other child is gone.
	 */
	public void showGetingProgress() {
		progressBar.setVisibility(View.VISIBLE);
		tv_geting.setVisibility(View.VISIBLE);
		tv_geting.setText("正在获取...");

		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.GONE);
		btnOther.setVisibility(View.GONE);
	}

	public void showGetOverText(String text) {
		progressBar.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.VISIBLE);
		tv_getOver.setText(text);
		btnOther.setVisibility(View.GONE);
	}

	/**
	 * Failure state: the given text appears with the refresh button, whose clicks the caller
	 * handles through getRefreshButton.
	 */
	public void showRefreshButton(String text) {
		progressBar.setVisibility(View.GONE);

		tv_getFailure.setVisibility(View.VISIBLE);
		tv_getFailure.setText(text);
		btnRefresh.setVisibility(View.VISIBLE);
		tv_getOver.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
		btnOther.setVisibility(View.GONE);
	}

	public void showOtherButton() {
		progressBar.setVisibility(View.GONE);

		tv_getFailure.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		tv_getOver.setVisibility(View.GONE);
		tv_geting.setVisibility(View.GONE);
		btnOther.setVisibility(View.VISIBLE);
	}
	
	public void setContentView(int rId){
		// With a null parent the XML root's layout params are dropped, so MATCH_PARENT params are
		// set explicitly before the view is added.
		View v = LayoutInflater.from(getContext()).inflate(rId, null);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		addView(v);
	}

	public void setColorWhite(){
		tv_geting.setTextColor(Color.WHITE);
		// A shadow radius of 0 removes the shadow layer, leaving plain white text.
		tv_geting.setShadowLayer(0, 0, 0,Color.BLACK);
		tv_getOver.setTextColor(Color.WHITE);
		tv_getOver.setShadowLayer(0, 0, 0,Color.BLACK); 
		tv_getFailure.setTextColor(Color.WHITE);
		tv_getFailure.setShadowLayer(0, 0, 0,Color.BLACK);
	}
}
