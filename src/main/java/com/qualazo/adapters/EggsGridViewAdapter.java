/*
 * Fills a grid with one plain ImageView per Eggs entry. Each shows achieve_yes when isEggs is true
 * and achieve_no otherwise.
 */
package com.qualazo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualazo.R;
import com.qualazo.datamodel.reward.Eggs;

import java.util.ArrayList;
import java.util.List;

public class EggsGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<Eggs> eggsList = new ArrayList<Eggs>();

	public EggsGridViewAdapter(Context context, List<Eggs> eggsList) {
		this.context = context;
		this.eggsList = eggsList;
	}

	@Override
	public int getCount() {
		return eggsList.size();
	}

	@Override
	public Object getItem(int position) {
		return eggsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView eggsIV = null;
		// Recycled views are reused as they are, since each cell is a bare ImageView with no
		// listeners. New cells get AbsListView layout params so the grid can measure them at their
		// image size.
		if (convertView == null) {
			eggsIV = new ImageView(context);
			eggsIV.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			eggsIV = (ImageView) convertView;
		}
		Eggs eggs = eggsList.get(position);
		boolean isEggs = eggs.isEggs();
		if (isEggs) {
			eggsIV.setImageResource(R.drawable.achieve_yes);
		} else {
			eggsIV.setImageResource(R.drawable.achieve_no);
		}
		return eggsIV;
	}
}
