/*
 * Shows a ranking list: each row has an avatar loaded from a URL, falling back to a default icon,
 * plus the rank number, nickname and egg count of one EggRanking entry.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.datamodel.reward.EggRanking;
import com.qualazo.view.CircleImageView;

import java.util.List;

import org.kymjs.kjframe.KJBitmap;

/**
 * 排行榜
 */
public class RankingAdapter extends BaseAdapter {
    private Activity act;
    /**
     * Held as given by the caller and never changed here; getCount and getItem read it directly.
     */
    private List<EggRanking> eggRanking  ;
    private KJBitmap kjb = new KJBitmap();
    public RankingAdapter(Activity act,List<EggRanking> eggRanking){
    	this.act = act;
    	this.eggRanking = eggRanking;
    }
	@Override
	public int getCount() {
		return eggRanking.size();
	}

	@Override
	public Object getItem(int position) {
		return eggRanking.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so each call does a full
		// layout inflation.
		View v = LayoutInflater.from(act).inflate(R.layout.item_ranking, null);
		CircleImageView headerCIV = (CircleImageView) v.findViewById(R.id.ranking_header_CIV);
		TextView sortTV = (TextView) v.findViewById(R.id.sort_TV);
		TextView nickNameTV = (TextView) v.findViewById(R.id.nick_name_TV);
		TextView eggNumTV = (TextView) v.findViewById(R.id.edd_num_TV);
		EggRanking ranking = (EggRanking) getItem(position);
		String thumbAvatar = ranking.getThumb_avatar();
		// KJBitmap shows R.drawable.icon while the avatar loads, and keeps it if the image cannot
		// be loaded.
		kjb.displayWithLoadBitmap(headerCIV, thumbAvatar, R.drawable.icon);
		nickNameTV.setText(ranking.getNickname());
		// The rank and egg count are shown as the getters return them, with no formatting.
		sortTV.setText(ranking.getSort_num());
		eggNumTV.setText(ranking.getBirdegg_all());
		return v;
	}

}
