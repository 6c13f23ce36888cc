package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.tordalia.woxingtong.R;

/**
 * 关于XFinder
 */
public class SystemAbout extends PopView {

	
	/**
	 * 按钮
	 */
	Button btnLeft;
	Button btnRight;
	
	private TextView mVersion;
	private TextView mCopyRight_text;
	private XFinder xfinder;
	
	
	/**
	 * The context is cast to XFinder, so only that activity can host this page.
	 */
	public SystemAbout(Context context, int resid) {
		super(context, resid);
		setContentView(R.layout.system_help_about);
		xfinder = (XFinder) context;
		setTitle("系统关于");
	  
		// 按钮组
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		 
		btnRight = getRightDefalutButton();
		// GONE removes the button and also frees its space, unlike INVISIBLE.
		btnRight.setVisibility(View.GONE);    
		
		mVersion = (TextView) findViewById(R.id.shelp_version);
		mVersion.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon, 0, 0, 0);
		
		// The version line is the resource prefix followed by the fixed text "1.1".
		StringBuffer sb = new StringBuffer();
		sb.append(xfinder.getResourceString(R.string.version));
		sb.append("1.1");
		mVersion.setText(sb.toString());
		
		
		mCopyRight_text = (TextView) findViewById(R.id.shelp_copyright_text);
		mCopyRight_text.setText(xfinder.getResourceString(R.string.copyright_text));
	}

}
