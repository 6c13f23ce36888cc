/*
 * Lays out a CalendarView below a title row holding two read-only Combox dropdowns, one for the
 * year and one for the month. Picking an item calls goToday with the chosen value and the
 * calendar's other field, so each dropdown changes only its own part. The handler passed in goes
 * straight to the calendar, which sends it message 1 when a day, and a time if the picker is on,
 * is chosen. The getters just read the calendar, and setyearSetAdapter swaps the initial two-year
 * list for a longer one.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.util.Calendar;

public class CalendarWidget extends RelativeLayout {
	CalendarView cView;
	Combox cbYear;
	/**
	 * Read only by setyearSetAdapter, so set it before calling that.
	 */
	public int yearlength = 15;
	Context context;

	public CalendarWidget(Context context, final Handler h) {
		super(context);
		
		this.context = context;
		//日历 
		cView = new CalendarView(context);
		cView.setHandler(h);
		cView.setFocusable(true);
		cView.setFocusableInTouchMode(true);

		this.setBackgroundResource(R.drawable.calendar_bg);

		//这个任务栏为<年，月>
		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.TOP);

		// 屏幕适配
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(
						getContext(), 250));

		RelativeLayout.LayoutParams lpCView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lpYear = new RelativeLayout.LayoutParams(
				Utils.dip2px(getContext(), 150), RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lpMonth = new RelativeLayout.LayoutParams(
				Utils.dip2px(getContext(), 140), RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The 60 dp top margin leaves room for the title row above the calendar.
		lpCView.topMargin = Utils.dip2px(getContext(), 60);

		cbYear = new Combox(context);
		Combox cbMonth = new Combox(context);
		cbYear.setEditable(false);
		cbMonth.setEditable(false);

		// 今年，今月
		Calendar temp = Calendar.getInstance();
		int nowY = temp.get(Calendar.YEAR);
		int nowM = temp.get(Calendar.MONTH);

		/*
		 * 年份的选择框设置为可选取两个年份（今年和去年）
		 */
		String year = MyApplication.res.getString(R.string.year);
		// Only the current and previous year are offered until setyearSetAdapter is called.
		String[] yearName = { nowY + year, (nowY - 1) + year };
		cbYear.setText(nowY + year);
		cbYear.setAdapter(cbYear.new ComboxListAdapter(context, yearName));
		cbYear.setEditable(false);
		cbYear.setItemClickListener(new Combox.ItemClickListener() {

			public void itemClick(int postion, String data) {
				// The year is parsed from the first four characters of the entry, so each entry
				// must begin with a four-digit year.
				int year = Integer.parseInt(yearName[postion].substring(0, 4));
				cView.goToday(year, cView.getMonth());
			}

			public void btnClick(int postion, String data) {
			}
		});

		String[] monthName = MyApplication.res.getStringArray(R.array.month_name);
		// The int sum happens before the string join, so a zero-based month of 2 shows as 3
		// followed by the month suffix.
		cbMonth.setText(nowM + 1 + MyApplication.res.getString(R.string.month));
		cbMonth.setEditable(false);
		cbMonth.setAdapter(cbMonth.new ComboxListAdapter(context, monthName));
		cbMonth.setItemClickListener(new Combox.ItemClickListener() {

			public void itemClick(int postion, String data) {
				// The position is used as the zero-based month, so month_name must list the months
				// in calendar order starting at index 0.
				cView.goToday(cView.getYear(), postion);
			}

			public void btnClick(int postion, String data) {
			}
		});

		title.addView(cbYear, lpYear);
		title.addView(cbMonth, lpMonth);

		// The title row is added after the calendar, so it is drawn over it where the two overlap.
		this.addView(cView, lpCView);
		this.addView(title, lpTitle);

	}

	public int getYear() {
		return cView.getYear();
	}

	public int getMonth() {
		return cView.getMonth();
	}

	public int getDay() {
		return cView.getDay();
	}

	public int getHour() {
		return cView.getHour();
	}

	public int getMinute() {
		return cView.getMinute();
	}

	/**
	 * 用于设置可控时间对话框显示与否
	 * 
	 * @param need
	 *            true可以显示
	 */
	public void setShowTimePicker(boolean need) {
		cView.setShowTimePicker(need);
	}

	public boolean isShowTimePicker() {
		return cView.isShowTimePicker();
	}

	/**
	 * 传入一个日历时间选择器总时间毫秒为修改当前时间
	 */
	public void setTimeInMillis(long timeMillis) {
		cView.setTimeInMillis(timeMillis);
	}

	
	public String[] yearNames; // 年
	/**
	 * Builds yearlength entries counting down from two years ahead. With the default 15 they run
	 * from the current year plus 2 down to the current year minus 12. The new listener reads
	 * yearNames and replaces the one bound to the first list.
	 */
	public void setyearSetAdapter() {
		Calendar temp = Calendar.getInstance();
		int nowY = temp.get(Calendar.YEAR);
		int endY = nowY + 2;
		String year = MyApplication.res.getString(R.string.year);
		yearNames = new String[yearlength];
		for (int i = 0; i < yearlength; i++) {
			yearNames[i] = endY - i + year;
		}

		cbYear.setAdapter(cbYear.new ComboxListAdapter(context, yearNames));
		cbYear.setEditable(false);
		cbYear.setItemClickListener(new Combox.ItemClickListener() {
			public void itemClick(int postion, String data) {
				int year = Integer.parseInt(yearNames[postion].substring(0, 4));
				cView.goToday(year, cView.getMonth());
			}

			public void btnClick(int postion, String data) {
			}
		});

	}
}
