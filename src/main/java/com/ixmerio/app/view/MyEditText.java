package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

/**
 * Compound input row: an optional label, an EditText and a delete icon that clears the text. Text
 * and focus events are forwarded to the two optional listeners.
 */
public class MyEditText extends LinearLayout {

	private TextView mLable;
	private EditText mEditText;
	private ImageView mDeleteIcon;
	private myTextWatcherListener listener;
	private boolean deleteable = true;
	private myTextWatcherChangedListener listenerTextWatcher;

	public interface myTextWatcherListener {

		/**
		 * This method is called to notify you that, within <code>s</code>, the
		 * <code>count</code> characters beginning at <code>start</code> are
		 * about to be replaced by new text with length <code>after</code>. It is
		 * an error to attempt to make changes to <code>s</code> from this
		 * callback.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count, int after);

		/**
		 * This method is called to notify you that, within <code>s</code>, the
		 * <code>count</code> characters beginning at <code>start</code> have
		 * just replaced old text that had length <code>before</code>. It is an
		 * error to attempt to make changes to <code>s</code> from this callback.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count);

		/**
		 * This method is called to notify you that, somewhere within
		 * <code>s</code>, the text has been changed. It is legitimate to make
		 * further changes to <code>s</code> from this callback, but be careful
		 * not to get yourself into an infinite loop, because any changes you
		 * make will cause this method to be called again recursively. (You are
		 * not told where the change took place because other afterTextChanged()
		 * methods may already have made other changes and invalidated the offsets.
		 * But if you need to know here, you can use {@link Spannable#setSpan} in
		 * {@link #onTextChanged} to mark your place and then look up from here
		 * where the span ended up.
		 */
		public void afterTextChanged(Editable s);
	}

	public interface myTextWatcherChangedListener {

		/**
		 * Called after the text has changed, with this view and its new text.
		 */
		void afterMyEditTextChanged(MyEditText myEditText, String s);
	}

	public MyEditText(Context context) {
		super(context);
		init(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_edit_text, this);
		mLable = (TextView) findViewById(R.id.textView1);
		mLable.setVisibility(View.GONE);

		mEditText = (EditText) findViewById(R.id.editText1);
		mEditText.setTextColor(Color.BLACK); 
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			    int count) {
				if (listener != null)
					listener.onTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			    int count, int after) {
				if (listener != null)
					listener.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (deleteable) {
					// The delete icon shows only while there is text and the field has focus; with
					// deleteable false its visibility is left unchanged here.
					if (s.toString().equals("") || !mEditText.hasFocus())
						mDeleteIcon.setVisibility(View.GONE);
					else
						mDeleteIcon.setVisibility(View.VISIBLE);
				}
				if (listener != null) {
					listener.afterTextChanged(s);
				}
				if (listenerTextWatcher != null) {
					listenerTextWatcher.afterMyEditTextChanged(
					    MyEditText.this, s.toString());
				}
			}
		});
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					MyEditText.this.setSelected(true);
					// Uses the outer getText(), which returns a String and never null, so length()
					// is safe here.
					if (deleteable && getText().length() > 0)
						mDeleteIcon.setVisibility(View.VISIBLE);

				}
				else {
					MyEditText.this.setSelected(false);
					// Losing focus always hides the icon, even when deleteable is false.
					mDeleteIcon.setVisibility(View.GONE);
				}

			}
		});
		// mDeleteIcon is assigned only after the watchers are registered. This works only because
		// no text change or focus event fires before init returns.
		mDeleteIcon = (ImageView) findViewById(R.id.imageView1);
		mDeleteIcon.setClickable(true);
		mDeleteIcon.setVisibility(View.GONE);
		mDeleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
	}

	/**
	 * Only consulted on later text or focus changes; the current icon state is not updated.
	 */
	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}

	public void setLable(String lable) {
		if (lable == null || lable.equals("")) {
			mLable.setVisibility(View.GONE);
		}
		else {
			mLable.setVisibility(VISIBLE);
			mLable.setText(lable);
			mLable.setCompoundDrawables(null, null, null, null);
		}
	}

	public void setLable(int id) {

		// Unlike setLable(String), this always shows the label, even when the resource string is
		// empty.
		String lable = MyApplication.res.getString(id);
		mLable.setVisibility(VISIBLE);
		mLable.setText(lable);
		mLable.setCompoundDrawables(null, null, null, null);

	}

	/**
	 * Bounds must be set because setCompoundDrawables draws nothing for a drawable with empty
	 * bounds. The label text is cleared so that only the icon shows.
	 */
	public void setLableIcon(int resId) {
		Drawable drawable = MyApplication.res.getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
		    drawable.getIntrinsicHeight());
		mLable.setVisibility(VISIBLE);
		mLable.setText("");
		mLable.setCompoundDrawables(null, null, drawable, null);
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
	}

	public void setText(int resid) {
		mEditText.setText(resid);
	}

	public void setHint(int resid) {
		mEditText.setHint(resid);
	}

	public void setHint(CharSequence hint) {
		mEditText.setHint(hint);
	}

	/**
	 * Digits with an optional decimal point, no sign.
	 */
	public void setNumber() {
		mEditText.setKeyListener(new DigitsKeyListener(false, true));
	}

	/**
	 * Values of zero or less are ignored and leave the single-line setting unchanged.
	 */
	public void setLines(int lines) {
		if (lines > 0) {
			mEditText.setSingleLine(false);
			mEditText.setLines(lines);
		}
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setImeOptions(int imeOptions) {
		mEditText.setImeOptions(imeOptions);
	}

	public void setTransformationMethod(TransformationMethod method) {
		mEditText.setTransformationMethod(method);
	}

	public void clearComposingText() {
		mEditText.clearComposingText();
	}

	public void setRawInputType(int type) {
		mEditText.setRawInputType(type);
	}

	public void setListener(myTextWatcherListener listener) {
		this.listener = listener;
	}

	public void setTextWatcherListener(
	    myTextWatcherChangedListener listenerTextWatcher) {
		this.listenerTextWatcher = listenerTextWatcher;
	}

	public int getSelectionStart() {
		return mEditText.getSelectionStart();
	}

	public int getSelectionEnd() {
		return mEditText.getSelectionEnd();
	}

	public void setSelection(int index) {
		this.mEditText.setSelection(index);
	}

	/**
	 * Replaces every existing filter, including lengthfilter if setFilters() was called earlier.
	 * Negative values are ignored.
	 */
	public void setMaxLength(int maxLength) {
		if (maxLength >= 0) {
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			    maxLength) });
		}
	}

	public void setFocusable(boolean focusable) {
		mEditText.setFocusable(focusable);
	}

	public void setTextColor(int color) {
		mEditText.setTextColor(color);
	}
	/**
	 * Accepts digits and '.' only and keeps the integer part below 100. For example, typing "1"
	 * into "99" gives "991", which is rejected, while "9" into "9" gives "99", which is kept.
	 */
	public InputFilter lengthfilter = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source is a deletion; returning null accepts it unchanged.
			if ("".equals(source.toString())) {// 如果长度为0
				return null;
			}
			String dValue = dest.toString();
			// When the current text already has digits after a dot, the inserted text is shortened
			// by that many characters. With dest "1.5" and a source of length 1, end - diff equals
			// start, so nothing is inserted.
			String[] splitArray = dValue.split("\\.");
			if (splitArray.length > 1) {
				String dotValue = splitArray[1];// 当前输入的小数点后的字符长度
				int diff = dotValue.length();
				if (diff > 0) {
					return source.subSequence(start, Math.max(start, end - diff));
				}
			}

			if (end > start) {
				char[] acceptedChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'
				};
				for (int i = start; i < end; i++) {
					if (!new String(acceptedChars)
							.contains(String.valueOf(source.charAt(i)))) {
						// Any character outside the accepted set rejects the whole insertion.
						return "";
					} else {
						// Builds the text as it would look after the edit, so the range checks
						// apply to the final value.
						String newValueString = dValue.substring(0, dstart)
								+ source + dValue.substring(dend);
						newValueString = newValueString.trim();
						int index = newValueString.indexOf(".");
						if (index >= 0) {
							// A leading dot with an empty integer part is rejected, as is an
							// integer part of 100 or more.
							if (Utils.isStringEmpty(newValueString
									.substring(0, index))
									|| newValueString.indexOf(".", index + 1) >= 0
									|| Float.parseFloat(newValueString
											.substring(0, index)) >= 100) {
								return "";
							}
						} else {
							if (Utils.isStringEmpty(newValueString)
									|| Float.parseFloat(newValueString) >= 100) {
								return "";
							}
						}

					}
				}
			}
			return source;
		}
	};
	/**
	 * Installs only lengthfilter and drops any length limit set by setMaxLength.
	 */
	public void setFilters(){
		mEditText.setFilters(new InputFilter[]{lengthfilter});
	}
}
