/*
 * Shows a CalendarWidget in a titled dialog and reads back the picked date, or date and time, as
 * strings built by Utils. The widget is given mHandler, and a message with what 1 sent to it calls
 * the cancel listener passed to the constructor.
 */
package com.ixmerio.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

public class DateTimePickerDialog extends Dialog {
    CalendarWidget mView = null;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DateTimePickerDialog.this.cancelListener.onCancel(DateTimePickerDialog.this);
                    break;
            }
        }

    };
    private OnCancelListener cancelListener;

    public DateTimePickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        // The listener is kept here instead of being handed to Dialog, so it runs only on message
        // 1 from the widget and not when the dialog itself is cancelled; it must be non-null
        // whenever the widget can send that message.
        super(context, cancelable, (OnCancelListener) null);
        this.cancelListener = cancelListener;
        setTitle(MyApplication.res.getString(R.string.set_time));
        mView = new CalendarWidget(context, mHandler);
        LinearLayout l1 = new LinearLayout(context);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.addView(mView);
        setContentView(l1);
    }

    public void showOnlyPickDate() {
        mView.setShowTimePicker(false);
        // Both show methods hide the time picker and reset the widget to the current time before
        // showing; showOwnPickDate also calls setyearSetAdapter first.
        setTimeInMillis(System.currentTimeMillis());
        super.show();
    }

    public void showOwnPickDate() {
        mView.setShowTimePicker(false);
        mView.setyearSetAdapter();
        setTimeInMillis(System.currentTimeMillis());
        super.show();
    }

    public String getSetDateTime() {
        return Utils.formatTime(mView.getYear(), mView.getMonth(), mView.getDay(), mView.getHour(),
            mView.getMinute());
    }

    public String getSetDate() {
        return Utils.formatDate(mView.getYear(), mView.getMonth(), mView.getDay());
    }

    public void setTimeInMillis(long millis) {
        mView.setTimeInMillis(millis);
    }

}
