/*
 * Adds load-more to the support refresh layout. dispatchTouchEvent notes where a touch starts. On
 * release after an upward swipe longer than the touch slop, it calls the load listener if the
 * first list inside shows its last item. setMode switches the parent's pull-down on or off and
 * gates load-more; setLoading(false) rearms loading after a load.
 */
package com.qualazo.view.listrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * The support library's pull-down refresh, plus pull-up at the end of its list to load more.
 * The mode says which of the two are on.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnLoadListener loadListener;
	private boolean loading;
	private float downY;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		// The app's listener is wrapped in the support one, so callers use the nested interface.
		super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * The arguments are colour resource ids, as setColorSchemeResources takes.
	 */
	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		setEnabled(mode == Mode.PULL_FROM_START || mode == Mode.BOTH);
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Upward means the finger ended higher: down at 800 and up at 700 is 100 px, which
			// loads when the slop is smaller.
			if (downY - event.getY() > touchSlop && canLoad()) {
				// Set before the call, so further swipes do nothing until setLoading(false).
				loading = true;
				loadListener.onLoad();
			}
			break;
		}
		// The event always goes on to the parent, so pull-down and list scrolling work as usual.
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		if (loading || loadListener == null || isRefreshing() || !(mode == Mode.PULL_FROM_END || mode == Mode.BOTH)) {
			return false;
		}
		View child = getChildCount() > 0 ? findList(this) : null;
		if (!(child instanceof AbsListView)) {
			return false;
		}
		AbsListView list = (AbsListView) child;
		// Loads only when the list's last visible position is its last adapter index, e.g. 19 with
		// 20 items.
		return list.getAdapter() != null && list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
	}

	/**
	 * Searches depth-first and returns the first list found in child order.
	 */
	private static View findList(View v) {
		if (v instanceof AbsListView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
