/*
 * A share screen with two rows. The SMS row opens a messaging app with MyApplication.smsMsg filled
 * in as the body. The mail row opens a chooser for a send intent with a fixed subject and
 * MyApplication.emailMsg as the text. The right button is hidden and the left one closes the view.
 */
package com.ixmerio.xfinder.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

public class ShareView extends PopView {

	public ShareView(Context context, int type) {
		super(context, type);
		setContentView(R.layout.shareview);
		setTitle(xfinder.getString(R.string.sharesoft));
		getRightDefalutButton().setVisibility(View.GONE);
		getLeftDefaultButton().setText(
				xfinder.getString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});

		RelativeLayout smslayout = (RelativeLayout) findViewById(R.id.sms_share);
		smslayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no number after "smsto:", the user picks the recipient in the messaging
				// app.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				intent.putExtra("sms_body", MyApplication.smsMsg);
				xfinder.startActivity(intent);
			}
		});
		RelativeLayout maillayout = (RelativeLayout) findViewById(R.id.mail_share);
		maillayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_SEND);
				myIntent.setType("plain/html");
				myIntent.putExtra(Intent.EXTRA_EMAIL, "");
				myIntent.putExtra(Intent.EXTRA_SUBJECT, "分享软件");
				myIntent.putExtra(Intent.EXTRA_TEXT, MyApplication.emailMsg);
				// The chooser is shown on every tap, even when a default app for this intent is
				// set.
				xfinder.startActivity(Intent.createChooser(myIntent, "邮件分享"));
			}
		});
	}
}
