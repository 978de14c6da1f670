/*
 * Sets up the date wheels, and optionally the time wheels, found by id in the given view.
 * initDateTimePicker gives each wheel a numeric range and a label and selects the date it was
 * passed. Whenever the year or month moves, it rebuilds the day wheel so its length matches that
 * month. Text size comes from screenheight, which the caller sets beforehand.
 */
package com.qualazo.view.time;

import java.util.Calendar;

import android.view.View;

import com.qualazo.R;

/**
 * The date wheels (year from 1950, month, day of that month) found in the given view, and with
 * hasSelectTime the hour and minute wheels too.
 */
public class WheelMain {
	/**
	 * Year wheel index 0 is START_YEAR, so a year of 2000 selects index 50.
	 */
	private static final int START_YEAR = 1950, END_YEAR = 2100;
	private final View view;
	private final boolean hasSelectTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	/**
	 * Pixel height the text size is derived from; left at 0 it gives TEXT_SIZE 0, and the wheels
	 * keep their default size.
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year_WV);
		wv_month = (WheelView) view.findViewById(R.id.month_WV);
		wv_day = (WheelView) view.findViewById(R.id.day_WV);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setLabel("月");
		wv_month.setCyclic(true);
		// Index 0 shows 1, so month is 0-based like Calendar months, which monthDays relies on.
		wv_month.setCurrentItem(month);
		wv_day.setLabel("日");
		wv_day.setCyclic(true);
		// Comes after year and month are selected, because monthDays reads their current items.
		setDays();
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int current = wv_day.getCurrentItem();
				setDays();
				// Keeps the chosen day if it fits, else moves to the last day: index 30 (day 31)
				// followed by a 30-day month becomes index 29.
				wv_day.setCurrentItem(Math.min(current, monthDays() - 1));
			}
		};
		// Added after the initial selections, so those do not rebuild the day wheel.
		wv_year.addChangingListener(daysFollow);
		wv_month.addChangingListener(daysFollow);
		WheelView[] wheels;
		if (hasSelectTime) {
			wv_hours = (WheelView) view.findViewById(R.id.hour_WV);
			wv_mins = (WheelView) view.findViewById(R.id.min_WV);
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setLabel("时");
			wv_hours.setCyclic(true);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setLabel("分");
			wv_mins.setCyclic(true);
			wheels = new WheelView[] { wv_year, wv_month, wv_day, wv_hours, wv_mins };
		} else {
			wheels = new WheelView[] { wv_year, wv_month, wv_day };
		}
		// Integer steps: a screenheight of 1920 gives 1920 / 100 = 19, times 3 = 57 pixels.
		int textSize = screenheight / 100 * 3;
		for (WheelView w : wheels) {
			w.TEXT_SIZE = textSize;
		}
	}

	private int monthDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void setDays() {
		wv_day.setAdapter(new NumericWheelAdapter(1, monthDays()));
	}
}
