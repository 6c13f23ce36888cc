package com.ixmerio.app.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

/**
 * Makes a centred text tab label whose background comes from a selector drawable.
 */
public class TabTagView extends TextView{

	public TabTagView(Context context,String string) {
		super(context);
		
		this.setText(string);
		this.setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.tab_bg_selector);
	}

}
