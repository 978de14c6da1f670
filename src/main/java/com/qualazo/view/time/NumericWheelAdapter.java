/*
 * Lists the integers from minValue to maxValue, both ends included, as strings for a wheel.
 */
package com.qualazo.view.time;

import com.qualazo.view.address.WheelAdapter;

/**
 * The numbers from min to max.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue, maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 1950 to 2100 gives 151 items, and index 0 is 1950.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The longer of the two ends as text, e.g. 2 for -5 to 10.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
