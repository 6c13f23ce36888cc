/*
 * Shows the app's help text in a pop-up view. The constructor sets the left button to close the
 * view, hides the right button, and loads the whole text from a raw resource into the TextView.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmerio.app.view.PopView;
import com.tordalia.woxingtong.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SystemHelp extends PopView {
	private TextView mHelp;
	Button btnLeft,btnRight;
	private XFinder xfinder;

	public SystemHelp(Context context, int theme, int type) {
		super(context, type);
		xfinder = (XFinder)context;
		setContentView(R.layout.system_help_note);
		setTitle("系统帮助");
		btnLeft = getLeftDefaultButton();
        btnLeft.setText(R.string.goback);
        btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
        
        btnRight = getRightDefalutButton();
        btnRight.setVisibility(View.GONE);
		mHelp = (TextView)findViewById(R.id.shelp_txt);
		InputStream is;
		String syshelp = "";
		try {
			is = getResources().openRawResource(R.raw.syshelp);
			// The buffer is sized from available(), filled by one read and decoded as UTF-8. If an
			// IOException is thrown, the text stays the empty string set above.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			syshelp = EncodingUtils.getString(buffer,"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mHelp.setText(syshelp);
	}
}
