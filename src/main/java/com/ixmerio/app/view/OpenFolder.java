package com.ixmerio.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

/**
 * A panel that opens like a folder just under a title button. One panel per screen.
 */
public class OpenFolder {
	/** Value of the type argument that unfolds the panel downwards. */
	private static final int TYPE_UNFOLD = 1;

	private static OpenFolder instance;
	private Context context;
	private PopupWindow popupWindow;

	private OpenFolder(Context context) {
		this.context = context;
	}

	public static OpenFolder getInstance(Context context) {
		// A new screen gets a new panel, so the old screen's window is never reused.
		if (instance == null || instance.context != context) {
			instance = new OpenFolder(context);
		}
		return instance;
	}

	/**
	 * Shows content right under anchor across the width of decorView; with type 1 it unfolds
	 * downwards in duration ms. Called while open, it closes the panel instead.
	 */
	public void openFolderView(TextView anchor, View decorView, View content, int duration, int type) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		// The window is reused only while it holds the same content view.
		if (popupWindow == null || popupWindow.getContentView() != content) {
			popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			// The background drawable together with setOutsideTouchable lets a touch outside the
			// panel close it.
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.openfolder_bg));
		}
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		// 0 with MATCH_PARENT spans the full width. anchor's top plus its height puts the panel's
		// top at the anchor's bottom, in window coordinates.
		popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight());
		if (type == TYPE_UNFOLD) {
			// The scale runs from height 0 to full about the top-left pivot, so the panel grows
			// downward. Any other type shows it without animation.
			Animation open = new ScaleAnimation(1f, 1f, 0f, 1f);
			open.setDuration(duration);
			content.startAnimation(open);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
