/*
 * Shows one month as a header row of weekday names over a six by seven grid of Cell objects built
 * from a MonthDisplayHelper, and each cell draws itself. Every month change (setTimeInMillis,
 * nextMonth, previousMonth, goToday) rebuilds the grid with initCells and then invalidates.
 * Touching a day of the shown month selects it. Then it either shows a TimePickerDialog or, when
 * the picker is turned off, sends message 1 to the handler. The dialog's listener stores the time
 * and sends the same message, so setHandler must be called before the first touch.
 */
package com.ixmerio.app.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.tordalia.woxingtong.R;

import java.lang.reflect.Array;
import java.util.Calendar;

public class CalendarView extends ImageView {

	/**
	 * Cell sizes and margins start in dp and are converted to pixels once in initCalendarView;
	 * they hold pixels from then on.
	 */
	private int CELL_WIDTH = 40;
	private int CELL_HEIGH = 40;

	// 自定义日历面板对象距离上边框的高度
	private int CELL_MARGIN_TOP = 1;
	// 自定义日历面板对象距离左边框的宽度
	private int CELL_MARGIN_LEFT = 4;

	/**
	 * Only setTimeInMillis changes this. Month navigation moves mHelper alone, and getDate hands
	 * out this same object.
	 */
	private Calendar mRightNow = null;

	// MonthDisplayHelper现在显示月份的picker，对象有各种方法可以使用
	// 来获得有关日历显示的信息，比如每行显示的天数，每月显示的行数与天数
	MonthDisplayHelper mHelper;

	// 用于描绘月份信息(保留)
	private Cell[][] mCells = new Cell[6][7];

	private Handler mHandler;

	/*
	 * 当前月份中被选中的日，直接显示当前月份的日历时，为当天。
	 */
	private int selectDay;
	private int mHour;
	private int mMinute;
	// 用于画日历
	Paint paint = new Paint();
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	String[] dayName = MyApplication.res.getStringArray(R.array.day_name);
	
	
	TimePickerDialog mTimerDialog = null;

	// 用于从外部查询是否还需要弹出时间对话框
	private boolean needTimePicker = true;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendarView();
	}

	/**
	 * Sizes are converted before initCells because the cell bounds are computed from them.
	 * mTimeSetListener is already assigned here, since field initializers run before the
	 * constructor body that calls this.
	 */
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();// 获得当前时间
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		// 调整显示位置
		CELL_WIDTH = Utils.dip2px(getContext(), CELL_WIDTH);
		CELL_HEIGH = Utils.dip2px(getContext(), CELL_HEIGH);
		CELL_MARGIN_TOP = Utils.dip2px(getContext(), CELL_MARGIN_TOP);
		CELL_MARGIN_LEFT = Utils.dip2px(getContext(), CELL_MARGIN_LEFT);

		initCells();

		// 初始化时钟对话框的显示
		mHour = mRightNow.get(Calendar.HOUR_OF_DAY);
		mMinute = mRightNow.get(Calendar.MINUTE);
        //一个自带的时间对话框选择器
		mTimerDialog = new TimePickerDialog(getContext(), mTimeSetListener,
				mHour, mMinute, true);
	}

	/**
	 * 根据当前选定的日历对预先放置在mCells中的单元对象进行初始化
	 */
	private void initCells() {
		class myCalendar {
			public int day;
			public boolean thisMonth;

			public myCalendar(int day) {
				this(day, false);
			}

			public myCalendar(int day, boolean thisMonthG) {
				this.day = day;
				thisMonth = thisMonthG;
			}
		}
		;

		myCalendar[][] tmp = new myCalendar[6][7];// 初始化日历

		int[] nums;
		// 表示当前picker下，所包含的日历，每个日期下的月份标志都已判断
		for (int i = 0; i < tmp.length; i++) {
			// Each row gives seven day numbers. The leading and trailing ones belong to the
			// neighbouring months, which isWithinCurrentMonth tells apart.
			nums = mHelper.getDigitsForRow(i);
			for (int j = 0; j < nums.length; j++) {
				if (mHelper.isWithinCurrentMonth(i, j))
					tmp[i][j] = new myCalendar(nums[j], true);
				else
					tmp[i][j] = new myCalendar(nums[j]);
			}
		}

		// 对当前日历选中选中信息记性设置
		Calendar today = Calendar.getInstance();
		if (mHelper.getYear() == today.get(Calendar.YEAR)
				&& mHelper.getMonth() == today.get(Calendar.MONTH)) {
			selectDay = today.get(Calendar.DAY_OF_MONTH);
		}

		/*
		 * 第一行日期格位于标题行（半个CELL_HEIGH高）的下方
		 */
		Rect bound = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP + CELL_HEIGH
				/ 2, CELL_WIDTH + CELL_MARGIN_LEFT, CELL_HEIGH * 3 / 2
				+ CELL_MARGIN_TOP);

		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				if (tmp[i][j].thisMonth) {
					// The first and last columns become RedCell, matching the red header names
					// drawn in onDraw.
					if (j == 0 || j == 6) {
						// Each cell gets its own copy because bound keeps moving after this.
						mCells[i][j] = new RedCell(tmp[i][j].day, new Rect(
								bound));
					} else {
						mCells[i][j] = new Cell(tmp[i][j].day,
								new Rect(bound));//每个日历格对象化，肯定有一个边界嘛
					}
					mCells[i][j].supportTouch = true;
					if (tmp[i][j].day == selectDay) {
						mCells[i][j].selected = true;
					}
				} else {
					// Days of adjacent months are drawn gray and ignore touches.
					mCells[i][j] = new GrayCell(tmp[i][j].day, new Rect(bound));
					mCells[i][j].supportTouch = false;
				}

				bound.offset(CELL_WIDTH, 0);
			}
			// After each row, bound drops one cell height and returns to the left margin.
			bound.offset(0, CELL_HEIGH);
			bound.left = CELL_MARGIN_LEFT;
			bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;

		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The size is seven cells plus 9 pixels wide and six and a
		// half rows plus 5 high, so 80-pixel cells give 569 by 525.
		setMeasuredDimension(CELL_WIDTH * 7 + 9, CELL_HEIGH * 6 + CELL_HEIGH
				/ 2 + 5);
	}

	/**
	 * 必需重载onDraw绘制日历显示情况，Cell类实现自己的绘制方法
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setTextSize(12);// 12
		textPaint.setColor(Color.BLACK);
		// 先画表格标题行
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		Rect tmp = new Rect(CELL_MARGIN_LEFT, CELL_MARGIN_TOP, CELL_WIDTH
				+ CELL_MARGIN_LEFT, CELL_HEIGH / 2 + CELL_MARGIN_TOP);

		// 左边文字，字符左边居中
		int dx = CELL_WIDTH / 2 - (int) paint.measureText(String.valueOf(dayName[0])) / 2;
		// 竖直文字居中
		int dy = -(int) paint.ascent() / 2;
		// 表格标题行绘制
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.BLACK);
			canvas.drawRect(tmp, paint);
			if (i != 0 && i != 6)
				textPaint.setColor(Color.BLACK);
			else
				textPaint.setColor(Color.RED);
			canvas.drawText(dayName[i], CELL_MARGIN_LEFT
					+ dx + CELL_WIDTH * i, tmp.centerY() + dy, textPaint);
			tmp.offset(CELL_WIDTH, 0);
		}

		// Cells are drawn after the header; each draws its own border, selection fill and number.
		for (Cell[] cellRow : mCells) {
			for (Cell day : cellRow) {
				day.draw(canvas);
			}
		}
	}

	/**
	 * 直接按毫秒设置当前日历的时间，CalendarView内部的所有初始化都依靠当前日历的时间 所以先设它的时间，就立即重新初始化，并直接引起更新
	 * 
	 * @param timeMillis
	 */
	public void setTimeInMillis(long timeMillis) {
		// mHelper is rebuilt from mRightNow, so the grid follows the new year and month.
		mRightNow.setTimeInMillis(timeMillis);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * 返回当前被选中的日
	 * 
	 * @return
	 */
	public int getDay() {
		return selectDay;
	}

	public void nextMonth() {
		// Only the displayed month moves; mRightNow and selectDay stay unchanged.
		mHelper.nextMonth();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	/**
	 * 判断给定的日是否为当月第一天
	 * 
	 * @param day
	 * @return
	 */
	public boolean firstDay(int day) {
		return (day == 1);
	}

	public boolean lastDay(int day) {
		return (mHelper.getNumberOfDaysInMonth() == day);
	}

	/**
	 * 返回到指定的年月，这个方法可以被日历直接调用，而不用改变当前时间
	 * 
	 * @param _mYear
	 * @param _mMonth
	 */
	public void goToday(int _mYear, int _mMonth) {
		// _mMonth is zero-based like Calendar.MONTH.
		mHelper = new MonthDisplayHelper(_mYear, _mMonth);
		initCells();
		invalidate();
	}

	/**
	 * 得到当前CalendarView全局时间
	 * @return
	 */
	public Calendar getDate() {
		return mRightNow;
	}

	/**
	 * 触摸后的反馈事件
	 * 
	 * @param cell
	 */
	public void onTouch(Cell cell) {
		this.requestFocus();
		// Gray cells from adjacent months are ignored. selectDay is stored before the dialog or
		// message, so the receiver can read it through getDay.
		if (cell.supportTouch) {
			cell.selected = true;
			selectDay = cell.getDayOfMonth();
			System.out.println("dmy==" + selectDay + " "
					+ DateUtils.getMonthString(getMonth(), 10) + " "
					+ getYear());
			invalidate();
			// 显示时间对话框
			if (needTimePicker == false) {
				mHandler.sendEmptyMessage(1);
			} else if (!mTimerDialog.isShowing()) {
				mTimerDialog.show();
			}
		}
	}

	public int getHour() {
		return mHour;
	}

	public int getMinute() {
		return mMinute;
	}

	// 时间选择监听事件
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Stores the picked time for getHour and getMinute before telling the handler, so the
		// receiver reads the new values.
		public void onTimeSet(TimePicker view, int hour, int minute) {
			mHour = hour;
			mMinute = minute;
			mHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * 日历上的Touch处理机制， 只处理一个Cell内的点击事件 
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Runs for every event delivered, whatever its action, and clears all highlights first so
		// only the hit cell stays selected. A touch outside every cell clears the highlight but
		// leaves selectDay as it was.
		for (Cell[] cellRow : mCells) {
			for (Cell day : cellRow) {
				day.selected = false;
				if (day.hitTest((int) event.getX(), (int) event.getY())) {
					onTouch(day);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 必须设置回调处理句柄
	 * 
	 * @param h
	 */
	public void setHandler(Handler h) {
		mHandler = h;
	}

	public void setShowTimePicker(boolean need) {
		needTimePicker = need;
	}

	public boolean isShowTimePicker() {
		return needTimePicker;
	}

	public class RedCell extends Cell {

		/**
		 * Set after the super constructor, which paints the number black.
		 */
		public RedCell(int dayOfMon, Rect rect) {
			super(dayOfMon, rect);
			// 设置节假日标红
			mPaint.setColor(0xDDDD0000);
		}
	}

	public class GrayCell extends Cell {

		public GrayCell(int dayOfMon, Rect rect) {
			super(dayOfMon, rect);
			// Set after the super constructor, which paints the number black.
			mPaint.setColor(Color.LTGRAY);
		}
	}
}
