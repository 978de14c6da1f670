/*
 * Pages a fixed list of ready-made views in a ViewPager, one view per page.
 */
package com.qualazo.adapters;

import java.util.List;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页的适配器: one page a view.
 */
public class GuideViewPagerAdapter extends PagerAdapter {
	private final List<View> views;

	public GuideViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Returns the view itself as the page key, which is why isViewFromObject compares by identity;
	 * destroyItem removes the same view by position.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
