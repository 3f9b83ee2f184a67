package com.elnotia.huaban.employee.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dm.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * One month drawn as a grid: a weekday row, then the days from Sunday on. Today is circled and
 * the days given to setData get a dot.
 */
public class CalendarCard extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * The month the pager shows (year * 12 + 0-based month), shared by the recycled cards, since
	 * each slide goes to whichever card the pager lands on.
	 */
	private static int shown;
	/**
	 * first is the weekday of day 1, with 0 as Sunday; days is the month's length.
	 */
	private int year, month, first, days;
	private List<String> dates;
	private OnCellClickListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		this.listener = listener;
		Calendar c = Calendar.getInstance();
		// Every new card resets the shared month to the current one.
		shown = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
		show();
	}

	public void rightSlide() {
		// Rolls the year over: y*12+11 (December) plus 1 is (y+1)*12, January of y+1.
		shown++;
		show();
	}

	public void leftSlide() {
		shown--;
		show();
	}

	public void setData(List<String> dates) {
		this.dates = dates;
		invalidate();
	}

	private void show() {
		year = shown / 12;
		// Stored 1-based to match CustomDate; Calendar needs it minus one.
		month = shown % 12 + 1;
		Calendar c = Calendar.getInstance();
		// Clearing removes the current time fields, so the date is exactly day 1.
		c.clear();
		c.set(year, month - 1, 1);
		first = c.get(Calendar.DAY_OF_WEEK) - 1;
		days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		invalidate();
		// Also called from the constructor, so the listener must be non-null at construction.
		listener.changeDate(new CustomDate(year, month, 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Seven rows: the weekday row plus up to six weeks. For example, first = 6 with 31 days
		// ends at cell 36, the sixth week.
		float w = getWidth() / 7f, h = getHeight() / 7f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h * 0.4f);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], w * i + w / 2, h * 0.65f, paint);
		}
		String today = DateUtils.getNowDate();
		for (int d = 1; d <= days; d++) {
			// For example, first = 3 puts day 1 in column 3, row 1.
			int cell = first + d - 1;
			float x = w * (cell % 7) + w / 2, y = h * (cell / 7 + 1);
			String date = new CustomDate(year, month, d).toStandardString();
			paint.setColor(Color.BLACK);
			// Both strings are yyyy-MM-dd, so plain equality works.
			if (date.equals(today)) {
				paint.setColor(0xFF009FE8);
				canvas.drawCircle(x, y + h / 2, Math.min(w, h) * 0.45f, paint);
				paint.setColor(Color.WHITE);
			}
			canvas.drawText(String.valueOf(d), x, y + h * 0.65f, paint);
			if (dates != null && dates.contains(date)) {
				paint.setColor(0xFFFF9800);
				canvas.drawCircle(x, y + h * 0.85f, h * 0.07f, paint);
			}
		}
	}

	/**
	 * A drag is taken over by the pager, so an ACTION_UP here is a tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// This inverts the drawing. Row -1 is the weekday row; for example, with first = 3, a
			// tap at row 0, column 3 is day 1.
			int col = (int) (event.getX() * 7 / getWidth());
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			int d = row * 7 + col - first + 1;
			// Taps on the weekday row or on blank leading or trailing cells are ignored.
			if (row >= 0 && d >= 1 && d <= days) {
				listener.clickDate(new CustomDate(year, month, d));
			}
		}
		// Returning true keeps the gesture, so ACTION_UP reaches this view.
		return true;
	}
}
