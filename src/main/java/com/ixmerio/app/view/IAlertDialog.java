/*
 * Builds a centred alert dialog that does not darken the screen behind it, from a fixed layout
 * holding a title, message, text input, a container for extra views and three buttons (ok, custom,
 * cancel). The base constructor inflates the layout and looks up every view, so the other
 * constructors chain to it before touching any field. The text setters also control visibility: a
 * null or empty label hides its button or title. Cancel dismisses the dialog until
 * setCancelListener replaces that behaviour, while ok and custom do nothing until a listener is
 * set.
 */
package com.ixmerio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

public class IAlertDialog extends Dialog {

	private RelativeLayout container;
	private Button ok, cancel,custom;
	private TextView title, content;
	private MyEditText et_input;

	public IAlertDialog(Context context) {
		super(context, R.style.ThemeTranslucentDialog);
		setContentView(R.layout.alert_dialog);

		Window window = getWindow();
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undarkened, whatever the
		// theme asks for.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.AlertDialogAnimationZoom);

		container = (RelativeLayout) findViewById(R.id.linearLayout3);
		et_input = (MyEditText) findViewById(R.id.et_input);
		title = (TextView) findViewById(R.id.alert_dialog_title);

		content = (TextView) findViewById(R.id.alert_dialog_content);
		ok = (Button) findViewById(R.id.alert_dialog_OkBtn);
		cancel = (Button) findViewById(R.id.alert_dialog_CancelBtn);
		cancel.setText(R.string.cancel);
		// Default action only: setCancelListener replaces this listener, so a caller that sets its
		// own must call dismiss itself to close the dialog.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		custom = (Button) findViewById(R.id.alert_dialog_CustomBtn);
	}

	public IAlertDialog(Context context, String title, String content,
			String okText, String cusText, String cancelString) {
		// Chaining first is required, since every view field below stays null until the base
		// constructor has looked it up.
		this(context);
		this.setTitle(title);
		// A null message hides both the message and the input field; a non-null one leaves the
		// input at its layout visibility.
		if(content==null){
			this.content.setVisibility(View.GONE);
			et_input.setVisibility(View.GONE);
		} else {
			this.setContent(content);
		}
		setOkButtonText(okText);
		setCustomButtonText(cusText);
		// Runs after the base constructor set the default label, so a null or empty cancelString
		// hides the cancel button entirely.
		setCancelText(cancelString);

	}

	public IAlertDialog(Context context, String title, String content,
			String okText, String cusText,String cancelString,
			View.OnClickListener okListener, View.OnClickListener customListener) {
		this(context);
		this.setTitle(title);
		if(content==null){
			this.content.setVisibility(View.GONE);
			et_input.setVisibility(View.GONE);
		} else {
			this.setContent(content);
		}
		setOkButtonText(okText);
		setCustomButtonText(cusText);
		setCancelText(cancelString);
		// A null listener leaves that button with no click action.
		setOkListener(okListener);
		setCustomListener(customListener);
	}
	
	/**
	 * Views go into the RelativeLayout container, so the rules in params position them against its
	 * other children.
	 */
	public void addCustomContent(View customer,RelativeLayout.LayoutParams params){
		container.addView(customer, params);
	}

	/**
	 * Overload taking a String: calls with a String argument, the constructors' included, resolve
	 * here rather than to Dialog.setTitle, so the title shows in the layout's own TextView.
	 */
	public void setTitle(String titleStr) {
		if (titleStr == null || titleStr.equals("")) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleStr);
		}
	}

	public void setContent(String contentStr) {
		content.setText(contentStr);
	}

	public void setContentGravity(int gravity) {
		this.content.setGravity(gravity);
	}

	public void setOkButtonText(String okText) {
		if (okText == null || okText.equals("")) {
			ok.setVisibility(View.GONE);
		} else {
			ok.setVisibility(View.VISIBLE);
			ok.setText(okText);
		}
	}

	public void setCustomButtonText(String cusText) {
		if (cusText == null || cusText.equals("")) {
			custom.setVisibility(View.GONE);
		} else {
			custom.setVisibility(View.VISIBLE);
			custom.setText(cusText);
		}
	}
	public void setCancelText(String cancelText){
		if (cancelText == null || cancelText.equals("")) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
			cancel.setText(cancelText);
		}
	}

	public void setOkListener(View.OnClickListener listener) {
		ok.setOnClickListener(listener);
	}
	public void setCustomListener(View.OnClickListener listener) {
		custom.setOnClickListener(listener);
	}
    public void setCancelListener(View.OnClickListener listener) {
    	cancel.setOnClickListener(listener);
	}

	public Button getOkButton() {
		return ok;
	}

	public Button getCancelButton() {
		return cancel;
	}
	public Button getCusButtonButton() {
		return custom;
	}

	public String getEditView() {
		return et_input.getText().toString();
	}

	/**
	 * Unlike the label setters, only null hides the input; an empty string shows it blank.
	 */
	public void setEditViewString(String cusText) {
		if (cusText == null) {
			et_input.setVisibility(View.GONE);
		} else {
			et_input.setVisibility(View.VISIBLE);
			et_input.setText(cusText);
		}
	}

	/**
	 * Always makes the input visible, even if a null message hid it in the constructor.
	 */
	public void setEditViewHineString(String cusText) {
		et_input.setVisibility(View.VISIBLE);
		et_input.setHint(cusText);

	}

}
