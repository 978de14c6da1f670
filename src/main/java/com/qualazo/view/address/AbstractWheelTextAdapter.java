/*
 * Gives wheel adapters a shared TextView item: subclasses supply only the count and the text at an
 * index, and getItem styles that text as centred black at textSize. Empty slots use the same view
 * with no text, so they keep the item height. Observers are held in a DataSetObservable.
 */
package com.qualazo.view.address;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The base of the wheel adapters that show one line of text an item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected final Context context;
	private final DataSetObservable observable = new DataSetObservable();
	protected int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A passed-in TextView is reused and restyled; anything else gets a new TextView.
		TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		// Indexes outside 0..count-1, such as the -1 from getEmptyItem, give an empty line.
		view.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
		view.setTextSize(textSize);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return getItem(-1, cachedView, parent);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
