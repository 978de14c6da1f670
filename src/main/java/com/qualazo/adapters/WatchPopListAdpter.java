/*
 * Lists the user's watches in a pop-up, each row showing the avatar, the nickname and a marker on
 * the default watch. getCurTerminal, also reached through getDefault, finds the entry flagged as
 * default; when none is flagged, it flags and returns the first. iconVisibility swaps in a new
 * activity and list and invalidates the view so the marker is redrawn.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.view.CircleImageView;

import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 
 * Description:手表选择弹出列表
 */
public class WatchPopListAdpter extends BaseAdapter {

	private Activity activity;
	private List<BabyList> babyList;
	/**
	 * A single KJBitmap instance serves the avatar loading for every row.
	 */
	private KJBitmap kjb = new KJBitmap();

	public WatchPopListAdpter(Activity activity, List<BabyList> babyList) {
		this.babyList = babyList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return babyList.size();
	}

	@Override
	public Object getItem(int position) {
		return babyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 获取默认的手表
	public BabyList getDefault() {
		return getCurTerminal();
	}

	/**
	 * Returns the first entry whose isDefault is true. When none is flagged, it marks index 0 as
	 * default in place, so later calls and getView see it. An empty list gives null.
	 */
	public BabyList getCurTerminal() {
		BabyList bl = null;
		Iterator<BabyList> iterator = babyList.iterator();
		while (iterator.hasNext()) {
			bl = iterator.next();
			if (bl.isDefault()) {
				return bl;
			}
		}
		if (babyList.size() > 0) {
			bl = babyList.get(0); // 设置默认打开第一个。
			babyList.get(0).setDefault(true);
		} else {
			bl = null;
		}
		return bl;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_baby_watch, null);
		final TextView nameTV = (TextView) view.findViewById(R.id.name_TV);
		final ImageView iconVisibilityIV = (ImageView) view
				.findViewById(R.id.icon_visibility_IV);
		final CircleImageView iconCIV = (CircleImageView) view
				.findViewById(R.id.icon_CIV);

		String babyImg = babyList.get(position).getBaby_img();
		kjb.displayWithLoadBitmap(iconCIV, babyImg, R.drawable.icon);

		// 设置宝贝昵称
		String name = babyList.get(position).getName().toString();
		nameTV.setText(name);

		// Only the default entry shows the marker; the others hide it with GONE, so it takes no
		// space.
		if (babyList.get(position).isDefault()) {
			iconVisibilityIV.setVisibility(View.VISIBLE);
		} else {
			iconVisibilityIV.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Description:选中后把adapter刷新一下
	 */
	public void iconVisibility(Activity activity, List<BabyList> babyList) {
		this.activity = activity;
		this.babyList = babyList;
		// notifyDataSetInvalidated tells the attached list that its old data is no longer valid,
		// so every row is rebuilt from the new list.
		notifyDataSetInvalidated();
	}
}
