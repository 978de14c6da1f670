/*
 * Measures itself as tall as all its rows, so an outer scroller does the scrolling.
 */
package com.qualazo.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its items, for use inside a scrolling screen.
 */
public class CalculatedGridView extends GridView {
	public CalculatedGridView(Context context) {
		super(context);
	}

	public CalculatedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is about the largest
		// size that fits; AT_MOST with that size makes GridView measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
