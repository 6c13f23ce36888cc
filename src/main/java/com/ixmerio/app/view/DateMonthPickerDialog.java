package com.ixmerio.app.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker that only asks for the year and the month; the day column is hidden and the
 * title shows the picked month.
 */
public class DateMonthPickerDialog extends DatePickerDialog {

	public DateMonthPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		// The holo theme gives the spinner picker, whose day column can be hidden.
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear, dayOfMonth);
		setMonthTitle(year, monthOfYear);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setMonthTitle(year, month);
	}

	private void setMonthTitle(int year, int month) {
		// The month is zero-based as in DatePicker, so month 0 is shown as 1月 and month 11 as 12月.
		setTitle(year + "年" + (month + 1) + "月");
	}

	/**
	 * Shows the dialog given (the caller passes this dialog) with its day column hidden.
	 */
	public void showDate(DateMonthPickerDialog dialog) {
		dialog.show();
		DatePicker picker = dialog.getDatePicker();
		// The day column has no public id, so it is looked up by name among the platform ids. 0
		// means not found, and then the day column stays visible.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId == 0 ? null : picker.findViewById(dayId);
		if (day != null) {
			day.setVisibility(View.GONE);
		}
		// The title is set again from the picker, so it shows the date the picker now holds.
		dialog.setMonthTitle(picker.getYear(), picker.getMonth());
	}
}
