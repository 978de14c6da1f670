/*
 * Shows a swipeable introduction of three full-page images with a circular page indicator.
 * onCreate sets the layout and calls initView. initView inflates each page, fills its image and
 * collects the pages in order into a list. It then hands that list to the pager adapter and links
 * the indicator to the pager. It also stores true for the voice and vibration settings in the
 * sbd_preference store each time it runs.
 */
package com.qualazo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.qualazo.adapters.GuideViewPagerAdapter;
import com.qualazo.widget.pageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import com.qualazo.utils.PreferenceHelper;

public class AppGuide extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private List<View> views = new ArrayList<>();
	private GuideViewPagerAdapter vpAdapter;
	private CirclePageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setOnPageChangeListener(this);
		
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		LayoutInflater inflater = LayoutInflater.from(this);

		// Both settings are overwritten with true on every visit, not only when they are absent.
		PreferenceHelper.write(this, "sbd_preference", "voice", true);
		PreferenceHelper.write(this, "sbd_preference", "vibration", true);

		/*
		 * 底下三个layout视图，每个加载一张图片，每个viewpager的视图内容应该定义在一个layout中，
		 * 这里定义了三个layout视图
		 */
		View view1 = inflater.inflate(R.layout.layout_guaid_viewpager1, null);
		ImageView iv_guide_1 = (ImageView) view1.findViewById(R.id.img);
		iv_guide_1.setImageResource(R.drawable.guide_1);
		views.add(view1);

		View view2 = inflater.inflate(R.layout.layout_guaid_viewpager2, null);
		ImageView iv_guide_2 = (ImageView) view2.findViewById(R.id.img);
		iv_guide_2.setImageResource(R.drawable.guide_2);
		views.add(view2);

		View view3 = inflater.inflate(R.layout.layout_guaid_viewpager3, null);
		ImageView iv_guide_3 = (ImageView) view3.findViewById(R.id.img);
		iv_guide_3.setImageResource(R.drawable.guide_3);
		views.add(view3);

		/*
		 * 实例化一个viewpager的适配器
		 */
		vpAdapter = new GuideViewPagerAdapter(views, this);
		// The adapter is set before the indicator is linked below, so the indicator attaches to a
		// pager that already holds the three pages.
		mPager.setAdapter(vpAdapter);
		
		/*
		 * 关联viewpager
		 */
		mIndicator.setViewPager(mPager);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

}
