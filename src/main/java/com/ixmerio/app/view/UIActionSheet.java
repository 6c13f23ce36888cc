/*
 * Shows a dialog whose sheet slides in from the bottom, with a title and four buttons taken from
 * one inflated layout. The view is inflated in the constructor but attached in onCreate, and the
 * sheet plays bottom_in in onStart and bottom_out in onStop. Cancel is wired here to animate the
 * sheet out and dismiss it once the animation ends; the other buttons get no listener here and are
 * reached through the getters.
 */
package com.ixmerio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

/*
 * 仿IPHONE的ActionSheet Compatible
 */
public class UIActionSheet extends Dialog {

	private View contentView;
	private LinearLayout mSheetContent;
	private TextView mActionTitle;
	private Button btnCancel;
	private Button btnOk;
	private Button btnCustom;
	private Button btnCustom1;
	public final Button getBtnCustom1() {
		return btnCustom1;
	}

	public UIActionSheet(Context context) {
		super(context, R.style.UIActionSheet);
		getWindow().setWindowAnimations(R.style.MyDialogAnimationBttom);
		contentView = LayoutInflater.from(context).inflate(R.layout.uiactionsheet, null);
		mSheetContent = (LinearLayout) contentView.findViewById(R.id.sheetContent);
		mActionTitle = (TextView) contentView.findViewById(R.id.title);
		btnOk = (Button) contentView.findViewById(R.id.OK);
		btnCustom = (Button) contentView.findViewById(R.id.Custom);
		btnCustom1 = (Button) contentView.findViewById(R.id.Custom1);
		btnCancel = (Button) contentView.findViewById(R.id.Cancel);

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only in onAnimationEnd lets the slide-out play before the dialog
				// closes.
				Animation hideAim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
				hideAim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						dismiss();
					}
				});
				mSheetContent.startAnimation(hideAim);
			}
		});
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		// Back and outside taps do not close the sheet, so Cancel or a caller's listener must
		// dismiss it.
		setCancelable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
		mSheetContent.startAnimation(in);
	}
	
	@Override
	protected void onStop() {
		// Plays the slide-out when the dialog stops.
		super.onStop();
		Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
		mSheetContent.startAnimation(out);
	}

	/**
	 * An empty string hides the title; any other value sets the text but does not make a hidden
	 * title visible again.
	 */
	public void setTitle(String title) {
		if ("".equals(title)) {
			mActionTitle.setVisibility(View.GONE);
		} else {
			mActionTitle.setText(title);
		}
	}

	public final Button getBtnOk() {
		return btnOk;
	}
	public final Button getBtnCustom() {
		return btnCustom;
	}
	public final Button getBtnCancel() {
		return btnCancel;
	}
}
