/*
 * Shows a reward screen for the watch in App.currentWatchId. Each resume loads a top-three egg
 * ranking and the watch's egg counts; each view creation loads a list of reward tips. A praise
 * button sends the current reward text and then bumps both counters on screen. Every response
 * follows one convention: status "1" shows the server's msg, and any other status is read as data.
 * The tips cycle through a Handler that reposts a Runnable every 1500 ms until onDestroyView
 * removes it.
 */
package com.qualazo.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.ranking.RankRulesActivity;
import com.qualazo.activities.ranking.RankingActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.datamodel.reward.EggRanking;
import com.qualazo.datamodel.reward.GetBirdEggRanking;
import com.qualazo.datamodel.reward.GetRollingLsit;
import com.qualazo.datamodel.reward.RollingInfo;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.textview.AutoTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class RewardFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Today's count as text. Each praise click re-reads it from todayEggTV, and OnOkPraiseDevice
     * increments it after a successful praise.
     */
    private String todayEggStr = "0";
    private TextView todayEggTV, allEggTV;
    /**
     * Created when the fragment is constructed, so the tip Runnable runs on that thread's looper.
     */
    final Handler handler = new Handler();
    private KJBitmap kjb = new KJBitmap();
    /**
     * These lists are replaced wholesale by each parsed server response rather than filled in
     * place.
     */
    private List<EggRanking> eggRanking = new ArrayList<EggRanking>();
    private List<RollingInfo> rollingInfo = new ArrayList<RollingInfo>();
    private List<String> rollingInfoStr = new ArrayList<String>();
    private ImageView rewardNo1IV, rewardNo2IV, rewardNo3IV, soundIV;
    private TextView eggNumber1TV, eggNumber2TV, eggNumber3TV;
    private TextView nickName1TV, nickName2TV, nickName3TV;
    private TextView titleNameTv, traiseTV; //标题名，表扬按钮
    private AutoTextView rollingATV;//滚动条

    /**
     * An instance method, so a caller needs an existing fragment to get a new one. The new
     * fragment has no arguments set.
     */
    public RewardFragment newInstance() {
        RewardFragment mFragment = new RewardFragment();
        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ranking and counters are reloaded on every resume, including returns from
        // RankingActivity and RankRulesActivity. Tips are not reloaded here.
        getBirdEggRanking();
        getMyBirdegg();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.frag_reward, null);
        initView();
        return view;
    }

    /**
     * 初始化View控件，加载数据
     */
    private void initView() {
        setViewAndListener();
        // Tips load only when the view is created, after every view they update has been looked
        // up.
        getRollingList();
    }

    /**
     * 设置控件与监听
     */
    private void setViewAndListener() {
        titleNameTv = (TextView) view.findViewById(R.id.title_name_tv);
        titleNameTv.setText("奖励");
        traiseTV = (TextView) view.findViewById(R.id.traise_TV);
        allEggTV = (TextView) view.findViewById(R.id.all_egg_TV);
        traiseTV.setOnClickListener(this);
        soundIV = (ImageView) view.findViewById(R.id.sound_IV);
        view.findViewById(R.id.ranking_LL).setOnClickListener(this);
        view.findViewById(R.id.rules_RL).setOnClickListener(this);
        rewardNo1IV = (ImageView) view.findViewById(R.id.reward_no1_IV);
        rewardNo2IV = (ImageView) view.findViewById(R.id.reward_no2_IV);
        rewardNo3IV = (ImageView) view.findViewById(R.id.reward_no3_IV);
        eggNumber1TV = (TextView) view.findViewById(R.id.eggNumber1_TV);
        eggNumber2TV = (TextView) view.findViewById(R.id.eggNumber2_TV);
        eggNumber3TV = (TextView) view.findViewById(R.id.eggNumber3_TV);
        nickName1TV = (TextView) view.findViewById(R.id.nickName1_TV);
        nickName2TV = (TextView) view.findViewById(R.id.nickName2_TV);
        nickName3TV = (TextView) view.findViewById(R.id.nickName3_TV);
        todayEggTV = (TextView) view.findViewById(R.id.today_egg_TV);
        rollingATV = (AutoTextView) view.findViewById(R.id.rolling_ATV);
        // Must run after soundIV is found, since it sets that view's drawable.
        showSoundAnimation();
    }

    /**
     * 展示声音动画
     */
    private void showSoundAnimation() {
        soundIV.setImageResource(R.drawable.sound_animation);
        // The cast requires sound_animation to be an AnimationDrawable. setOneShot(false) makes
        // its frames loop until the view goes away.
        AnimationDrawable animationDrawable = (AnimationDrawable) soundIV.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ranking_LL:
                intent2Activity(RankingActivity.class);
                break;
            case R.id.rules_RL:
                intent2Activity(RankRulesActivity.class);
                break;
            case R.id.traise_TV:
                // The limit is checked against the displayed count, whether it came from the
                // server or a local increment. For example, "2" allows a praise and "3" shows the
                // limit toast. The text must parse as an integer.
                todayEggStr = todayEggTV.getText().toString();
                if (Integer.valueOf(todayEggStr) >= 3) {
                    showToast("今日获得的鸟蛋已上限");
                } else {
                    praiseDevice();
                }
                break;
        }
    }

    /**
     * 表扬宝贝的接口
     */
    private void praiseDevice() {
        String tokenid = SystemTool.getTokenId(getActivity());
        String device_id = App.currentWatchId;
        progressDialog.show();
        // The praise content is whatever rewards_TV currently shows. OnOkGetMyBirdegg fills it
        // from the server.
        String content = ((TextView) view.findViewById(R.id.rewards_TV)).getText().toString();
        App.addRequest(ApiRequest.praiseDevice(tokenid, device_id, "1", content, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                OnOkPraiseDevice(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "PraiseDevice");
    }

    /**
     * On success both counters are incremented locally without reloading. For example, today "1"
     * and total "20" become "2" and "21". A missing status or msg key throws JSONException, which
     * is only printed.
     */
    private void OnOkPraiseDevice(String json){
        try {
            JSONObject jo = new JSONObject(json);
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            if (status.equals("1")) {
                showToast(msg);
            } else {
                todayEggStr = String.valueOf((Integer.valueOf(todayEggStr) + 1));
                String allEggStr = String.valueOf((Integer.valueOf(allEggTV.getText().toString()) + 1));
                allEggTV.setText(allEggStr);
                todayEggTV.setText(todayEggStr);
                showToast("表扬宝贝成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取鸟蛋榜
     */
    private void getBirdEggRanking() {
        String tokenid = SystemTool.getTokenId(getActivity());
        progressDialog.show();
        App.addRequest(ApiRequest.getBirdEggRanking(tokenid, "1", "15", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                OnOkGetBirdEggRanking(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "GetBirdEggRanking");
    }

    /**
     * Only records whose sort_num is "1", "2" or "3" fill the three podium slots, and any other
     * rank is ignored. A slot with no matching record keeps its previous text and image.
     */
    private void OnOkGetBirdEggRanking(String json) {
        GetBirdEggRanking jsonObj;
        try {
            jsonObj = gson.fromJson(json, GetBirdEggRanking.class);
            if(jsonObj.getStatus().equals("1")){
                showToast(jsonObj.getMsg());
            }else{
                // The ranking list is replaced before the loop, so the loop reads only this
                // response's records.
                eggRanking = jsonObj.getData();
                for(int i = 0; i < eggRanking.size(); i++){
                    EggRanking egg = eggRanking.get(i);
                    String avatar = egg.getAvatar();
                    String eggAll = egg.getBirdegg_all();
                    String nickName = egg.getNickname().toString();
                    if(egg.getSort_num().equals("1")){
                        nickName1TV.setText(nickName);
                        eggNumber1TV.setText(eggAll);
                        // KJBitmap loads the avatar URL into the slot's image view, with a
                        // drawable resource passed as the loading image.
                        kjb.displayWithLoadBitmap(rewardNo1IV, avatar,R.drawable.reward_no1);
                    }
                    if(egg.getSort_num().equals("2")){
                        nickName2TV.setText(nickName);
                        eggNumber2TV.setText(eggAll);
                        kjb.displayWithLoadBitmap(rewardNo2IV, avatar,R.drawable.reward_no1);
                    }
                    if(egg.getSort_num().equals("3")){
                        nickName3TV.setText(nickName);
                        eggNumber3TV.setText(eggAll);
                        kjb.displayWithLoadBitmap(rewardNo3IV, avatar,R.drawable.reward_no1);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的鸟蛋数统计
     */
    private void getMyBirdegg() {
        String tokenid = SystemTool.getTokenId(getActivity());
        String device_id = App.currentWatchId;
        progressDialog.show();
        // Tagged "GetMyBirdegg". Its callback also fills rewards_TV, which later supplies the
        // praise content.
        App.addRequest(ApiRequest.getMyBirdegg(tokenid, device_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                OnOkGetMyBirdegg(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "GetMyBirdegg");
    }

    private  void  OnOkGetMyBirdegg(String json){
        try {
            JSONObject jo = new JSONObject(json);
            String status = jo.getString("status");
            String msg = jo.getString("msg");
            // Status "1" shows the server's msg. Otherwise both counters and the reward text are
            // taken from the first record of the data list, as RewardActivity does; an empty list
            // or a missing key throws JSONException, which is only logged.
            if (status.equals("1")) {
                showToast(msg);
            } else {
                JSONObject data = jo.getJSONArray("data").getJSONObject(0);
                String birdeggAll = data.getString("birdegg_all");
                String birdeggToday = data.getString("birdegg_today");
                todayEggTV.setText(birdeggToday);
                allEggTV.setText(birdeggAll);
                ((TextView) view.findViewById(R.id.rewards_TV)).setText(data.getString("content"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取奖励滚动条列表
     */
    private void getRollingList() {
        // Both lists are cleared before the request, so a recreated view does not append new tip
        // strings to those of an earlier load.
        rollingInfo.clear();
        rollingInfoStr.clear();
        String tokenid = SystemTool.getTokenId(getActivity());
        App.addRequest(ApiRequest.getTips(tokenid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                OnOkGetTips(s);
            }
        }, new Response.ErrorListener() {
            // Failures are ignored. No toast appears, and no dialog was shown for this request.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }), "GetTips");
    }

    private void OnOkGetTips(String json){
        GetRollingLsit jsonObj = gson.fromJson(json, GetRollingLsit.class);
        if (jsonObj.getStatus().equals("1")) {
            showToast(jsonObj.getMsg());
        } else {
            rollingInfo = jsonObj.getData();
            for (int i = 0; i < rollingInfo.size(); i++) {
                RollingInfo rolling = rollingInfo.get(i);
                String goods = rolling.getContent();
                String nickName = rolling.getNickname();
                // Each tip is an HTML string with a black asterisk, the nickname in grey, fixed
                // text, and the goods name in light blue. For example, nickname "A" and content
                // "B" give "...A</font>领到一份<font color='#00c8ff'>B</font>".
                String rollingStr = "<font color='black'>*</font><font color='#666666'>"
                        + nickName + "</font>领到一份<font color='#00c8ff'>" + goods + "</font>";
                rollingInfoStr.add(rollingStr);
            }
            // Starting the counter at the list size makes the first increment give index 1. With 3
            // tips, index 0 is shown now, and then sCount becomes 4, 5, 6 for indices 1, 2, 0.
            sCount = rollingInfo.size();
            // 列表为空时不滚动
            if (!rollingInfoStr.isEmpty()) {
                rollingATV.setText(Html.fromHtml(rollingInfoStr.get(0)));
                // The first tip stays for 1500 ms before the Runnable advances it.
                handler.postDelayed(runnable, 1500);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the tips stop rolling with the view they roll in
        handler.removeCallbacks(runnable);
    }

    /**
     * Static, so every instance of this fragment shares one tip counter.
     */
    private static int sCount = 0;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            rollingATV.next();
            ++sCount;
            // When the counter reaches Integer.MAX_VALUE, it restarts at the list size, which is a
            // multiple of the size, so the next index is 0.
            if (sCount >= Integer.MAX_VALUE) {
                sCount = rollingInfoStr.size();
            }
            // The modulo keeps the index inside the list for any counter value. The list must not
            // be empty, which OnOkGetTips ensures before first posting.
            String tip = rollingInfoStr.get(sCount % rollingInfoStr.size());
            rollingATV.setText(Html.fromHtml(tip));
            // With one tip, the Runnable does not repost itself, so the text is set once more and
            // rolling stops.
            if (rollingInfoStr.size() > 1) {
                handler.postDelayed(this, 1500);
            }
        }
    };


}
