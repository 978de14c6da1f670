/*
 * Draws the adapter's items as a vertical strip centred on currentItem. A drag moves the strip
 * with the finger and steps currentItem every half item height, telling changing listeners. Scroll
 * listeners hear when a drag starts and ends, and a tap without a drag reports the row under the
 * finger. Item height comes from item 0 and is cached until the next onMeasure.
 */
package com.qualazo.view.address;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scrolling picker: it shows its adapter's items around the current one, which a drag up or
 * down changes, and tells its listeners of changes, scrolls and taps.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 3;
	private boolean cyclic;
	private int itemHeight;
	private float lastY, scrolled;
	private boolean dragging;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	/**
	 * Adapter changes may alter the item count or height, so the wheel is measured and drawn
	 * again.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// The new adapter starts at item 0; changing listeners are not told.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// The view's height is the item height times this count, hence the new layout.
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise: with 5 items,
			// -1 becomes 4 and 7 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int count() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View itemView(int index) {
		View v = viewAdapter.getItem(index, null, null);
		// an item keeps to one line: measured at its own width, or at the wheel's where that is wider
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(unspecified, unspecified);
		if (v.getMeasuredWidth() < getWidth()) {
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), unspecified);
		}
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		return v;
	}

	private int itemHeight() {
		if (itemHeight == 0 && count() > 0) {
			// Math.max keeps the cached value nonzero, so a zero-height item is not measured again
			// on each call; with no items the height is 40.
			itemHeight = Math.max(1, itemView(0).getMeasuredHeight());
		}
		return itemHeight == 0 ? 40 : itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemHeight = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		int h = itemHeight();
		// Top of the current item: half an item above the middle, shifted by the drag offset. A
		// height of 120 with items 40 high puts it at 40.
		float center = getHeight() / 2f - h / 2f + scrolled;
		// One extra item on each side fills the gap a drag opens: with 3 visible, i runs from -2
		// to 2.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			canvas.save();
			canvas.translate(0, center + i * h);
			itemView(index).draw(canvas);
			canvas.restore();
		}
		float top = getHeight() / 2f - h / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		int h = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragging = false;
			// Stops a scrolling parent from taking the gesture, and returning true keeps the
			// following events coming here.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			scrolled += event.getY() - lastY;
			lastY = event.getY();
			// Each half item of travel steps one item and moves the offset back by a full item, so
			// the strip doesn't jump: with items 40 high, an offset of 25 (finger down) selects
			// the item above and leaves -15.
			while (Math.abs(scrolled) >= h / 2f) {
				int step = scrolled > 0 ? -1 : 1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				// At the end of a non-cyclic list the step is refused; the offset is cleared and
				// the loop stops.
				if (before == currentItem) {
					scrolled = 0;
					break;
				}
				scrolled += step * h;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrolled = 0;
			if (dragging) {
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else {
				// Finger row relative to the centre slot: with a height of 120 and items 40 high,
				// y 100 gives floor(60/40) = 1, the item below, and y 10 gives -1.
				int offset = (int) Math.floor((event.getY() - (getHeight() / 2f - h / 2f)) / h);
				int index = currentItem + offset;
				// Only indexes inside 0..count-1 are reported; wrapped rows of a cyclic wheel are
				// not.
				if (index >= 0 && index < count()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(this, index);
					}
				}
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
