/*
 * Draws one dot per page of the attached ViewPager, centred as a row, with the current page filled
 * and the rest outlined. setViewPager makes this view the pager's page-change listener and reads
 * the starting page. After that, onPageSelected updates currentPage and redraws. Nothing is drawn
 * until a pager with an adapter is set.
 */
package com.qualazo.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot a page of its ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private int currentPage;
	private final float radius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, so at density 2 the radius is 8.
		radius = 4 * getResources().getDisplayMetrics().density;
		fill.setColor(0xFF1E88E5);
		stroke.setColor(0xFF1E88E5);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(2);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// setOnPageChangeListener holds a single listener, so this replaces any listener set on
		// the pager before.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width takes whatever the parent offers, and the height asks for two diameters, 32 at
		// radius 8.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// Dots are 3 radii apart and centred: 3 pages at radius 8 on a width of 200 give a gap of
		// 24 and a left of 76, so dots sit at 76, 100 and 124.
		float gap = radius * 3, left = getWidth() / 2f - (count - 1) * gap / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, getHeight() / 2f, radius, i == currentPage ? fill : stroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
