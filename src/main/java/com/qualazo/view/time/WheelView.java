/*
 * Adapts a plain WheelAdapter to the text adapter of the base wheel. It appends the label to every
 * item's text and applies TEXT_SIZE to each item view. It also wraps time-package change listeners
 * into the base listener type.
 */
package com.qualazo.view.time;

import android.content.Context;
import android.util.AttributeSet;

import com.qualazo.view.address.AbstractWheelTextAdapter;
import com.qualazo.view.address.WheelAdapter;

/**
 * The time and date wheel: the address wheel over a text adapter, with a label after each value.
 */
public class WheelView extends com.qualazo.view.address.WheelView {
	/** 文字大小, in pixels; 0 keeps the default */
	public int TEXT_SIZE;
	/**
	 * Empty by default, so items show the bare number.
	 */
	private String label = "";

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final WheelAdapter adapter) {
		setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			protected CharSequence getItemText(int index) {
				// The label is read each time an item's text is built, so a label set after
				// setAdapter still applies: item 5 with label 月 shows 5月.
				return adapter.getItem(index) + label;
			}

			@Override
			public android.view.View getItem(int index, android.view.View cachedView, android.view.ViewGroup parent) {
				android.widget.TextView view = (android.widget.TextView) super.getItem(index, cachedView, parent);
				// A value of 0 or less keeps whatever size the text adapter gave.
				if (TEXT_SIZE > 0) {
					view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
				}
				return view;
			}
		});
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		// Redraws so the new label shows at once.
		invalidate();
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new com.qualazo.view.address.OnWheelChangedListener() {
			@Override
			public void onChanged(com.qualazo.view.address.WheelView wheel, int oldValue, int newValue) {
				// Reports this wheel, in the time-package type, instead of the base wheel the
				// inner callback received.
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
