/*
 * Fetches the egg ranking once, in initData, and shows it in a list. rankingList is the same list
 * object the adapter holds, so refilling it and calling notifyDataSetChanged is enough to update
 * the view.
 */
package com.qualazo.activities.ranking;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.RankingAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.reward.EggRanking;
import com.qualazo.datamodel.reward.GetBirdEggRanking;
import com.qualazo.utils.SystemTool;

/**
 * 鸟蛋排行榜: the full ranking.
 */
public class RankingActivity extends BaseActivity implements View.OnClickListener {
	private final List<EggRanking> rankingList = new ArrayList<EggRanking>();
	private RankingAdapter rankingAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_ranking;
	}

	@Override
	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		rankingAdapter = new RankingAdapter(this, rankingList);
		((ListView) findViewById(R.id.ranking_LV)).setAdapter(rankingAdapter);
	}

	@Override
	public void initData() {
		progressDialog.show();
		App.addRequest(ApiRequest.getBirdEggRanking(SystemTool.getTokenId(this), "1", "15",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						// The whole reply is parsed into GetBirdEggRanking by the inherited gson.
						GetBirdEggRanking ranking = gson.fromJson(response, GetBirdEggRanking.class);
						// Status "1" only shows the server's msg and keeps the current list; any
						// other status replaces the list's contents with the returned data.
						if (ranking.getStatus().equals("1")) {
							showToast(ranking.getMsg());
						} else {
							rankingList.clear();
							rankingList.addAll(ranking.getData());
							rankingAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						showToast("网络异常,请检查网络状况");
					}
				}), "GetBirdEggRanking");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
