/*
 * Builds a horizontal row of equal-width buttons that act as tabs, each tied by index to one child
 * of a given ViewGroup. setContent creates the buttons, hides all the children and selects the
 * default index. select shows the child at the chosen index, hides the previous one and swaps the
 * focus backgrounds of the visible buttons. setGone and setVisible hide or show one button,
 * recount the visible ones and force a reselect of the default index through forceReSet.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.util.HashMap;

public class GroupButton extends LinearLayout {

	/**
	 * Both maps are keyed by position from 0, so button i shows content child i.
	 */
	private HashMap<Integer, android.widget.Button> buttonGroup = new HashMap<Integer, Button>();
	private HashMap<Integer, View> contentGroup = new HashMap<Integer, View>();
	private int selected = -1;
	private int defaultSelected = 0;
	public int displayButtonLength = 0;
	/**
	 * When true, the next select call skips its early return, then clears the flag.
	 */
	public boolean forceReSet = false;
	private ButtonClickListener listener;

	public GroupButton(Context context) {
		super(context);
		init();
	}

	public GroupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOrientation(LinearLayout.HORIZONTAL);
		super.setGravity(Gravity.CENTER);
		super.setBackgroundResource(R.drawable.titlebar_bg);

		Utils.dip2px(getContext(), 16);
		super.setPadding(0, 0, 0, 0);
	}

	public void setContent(String[] buttonNames, final ViewGroup vg) {
		// At least two names are needed, and a given ViewGroup must have at least as many children
		// as there are buttons; with a null ViewGroup the buttons have no content to show.
		if (buttonNames != null && buttonNames.length >= 2) {
			if (vg != null) {
				if (vg.getChildCount() < buttonNames.length) {
					throw new IllegalArgumentException("the child count of contentGroup must big or equal the button count");
				}
			}
		} else {
			throw new IllegalArgumentException("the number of buttons at least 2");
		}

		// 添加按钮组
		for (Button old : buttonGroup.values()) {
			removeView(old);
		}
		buttonGroup.clear();
		for (int i = 0; i < buttonNames.length; i++) {
			Button button = new Button(getContext());
			button.setHeight(LayoutParams.WRAP_CONTENT);
			button.setWidth(LayoutParams.WRAP_CONTENT);
			button.setText(buttonNames[i]);
			button.setTextSize(12);
			button.setTextColor(0xff000000);

			// Weight 1 on every button shares the row's width equally.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) generateDefaultLayoutParams();
			lp.weight = 1;
			addView(button, lp);
			buttonGroup.put(i, button);
			final int position = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before select, so getCurrentSelectedIndex called inside it
					// still returns the previous index.
					if (listener != null) {
						listener.onButtonClick((Button) v, position);
					}
					System.out.println("bmm  " + position);
					select(position);
				}
			});
		}
		displayButtonLength = buttonGroup.size();

		// 添加视图组
		contentGroup.clear();
		// Resetting to -1 stops select(defaultSelected) from returning early when the default
		// equals the old selection.
		selected = -1;
		if (vg != null) {
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = vg.getChildAt(i);
				v.setVisibility(GONE);
				contentGroup.put(i, v);
			}
		}

		select(defaultSelected);
	}

	public void setGone(int index) {
		if (index > buttonGroup.size() - 1 || index < 0) {
			return;
		}
		buttonGroup.get(index).setVisibility(View.GONE);
		// Counts only the buttons still visible; for example, hiding one of three gives 2.
		displayButtonLength = 0;
		for (int i = 0; i < buttonGroup.size(); i++) {
			if (buttonGroup.get(Integer.valueOf(i)).getVisibility() == View.VISIBLE) {
				displayButtonLength++;
			}
		}
		
		forceReSet = true;
		select(defaultSelected);
	}
	
	public void setVisible(int index) {
		if (index > buttonGroup.size() - 1 || index < 0) {
			return;
		}
		
		buttonGroup.get(index).setVisibility(View.VISIBLE);
		displayButtonLength = 0;
		for (int i = 0; i < buttonGroup.size(); i++) {
			if (buttonGroup.get(Integer.valueOf(i)).getVisibility() == View.VISIBLE) {
				displayButtonLength++;
			}
		}

		forceReSet = true;
		select(defaultSelected);
	}

	public void select(int index) {
		// Selecting the current index again does nothing unless forceReSet is set.
		if ((index == selected || index > buttonGroup.size() - 1 || index < 0) && !forceReSet) {
			return;
		}
		forceReSet = false;

		if (contentGroup.size() > 0) {
			if (selected > -1 && contentGroup.get(selected) != null) {
				contentGroup.get(selected).setVisibility(View.GONE);
			}

			contentGroup.get(index).setVisibility(VISIBLE);
			System.out.println(index);
		}
		selected = index;

		int count = buttonGroup.size();
		// Hidden buttons keep whatever background they had; only visible ones switch to the focus
		// or unfocus background.
		for (int i = 0, visibleCount = 0; i < count; i++) {
			if (buttonGroup.get(Integer.valueOf(i)).getVisibility() == View.VISIBLE) {
			visibleCount++;
			if (i == index) {
				android.widget.Button button = buttonGroup.get(i);
				button.setBackgroundResource(R.drawable.group_focus);
			} else {
				android.widget.Button button = buttonGroup.get(i);
				button.setBackgroundResource(R.drawable.group_unfocus);
			}
			}
		}
	}

	public void setDefaultSelected(int defaultSelected) {
		this.defaultSelected = defaultSelected;
	}

	public static interface ButtonClickListener {
		public void onButtonClick(Button button, int position);
	}

	public void setButtonClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	public int getCurrentSelectedIndex() {
		return selected;
	}
}
