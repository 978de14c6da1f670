/*
 * Shows each element of the given array by its toString, with the array length as the item count;
 * the array is kept as passed, not copied.
 */
package com.qualazo.view.address;

import android.content.Context;

/**
 * A wheel adapter over an array.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
