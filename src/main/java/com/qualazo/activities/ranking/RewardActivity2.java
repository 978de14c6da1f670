/*
 * Tracks the user's monthly sign-in count: each resume loads it from the server, and tapping the
 * reward image sends a sign-in. Both responses update the shared signIn field, the count text and
 * the hint chosen by setHint, and a status of "1" in either is shown as an error toast with the
 * server's msg.
 */
package com.qualazo.activities.ranking;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.utils.SystemTool;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity2 extends BaseActivity implements View.OnClickListener {
    private TextView     frequencyTV,hintTV;
    /**
     * Monthly sign-in count on screen; set from the server on load and incremented locally after
     * each successful sign-in.
     */
    private int signIn = 0;
    @Override
    public int getLayoutId() {
        return R.layout.activity_reward2;
    }

    @Override
    public void initView() {
        setViewAndListener();
    }

    @Override
    protected void onResume() {
        // Refetched on every resume, so the count is reloaded whenever the screen is shown again.
        GetSignIn();
        super.onResume();
    }

    private void setViewAndListener(){
        findViewById(R.id.reward_IV).setOnClickListener(this);
        frequencyTV = (TextView) findViewById(R.id.frequency_TV);
        hintTV = (TextView) findViewById(R.id.hint_TV);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reward_IV:
                SetSignIn();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**签到*/
    private void SetSignIn(){
        String tokenid = SystemTool.getTokenId(RewardActivity2.this);
        progressDialog.show();
        // Queued under the tag "SetSignIn"; the progress dialog is dismissed in both the success
        // and the error callback.
        App.addRequest(ApiRequest.SetSignIn(tokenid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        progressDialog.dismiss();
                        OnOkSetSignIn(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        showToast("网络异常,请检查网络状况");
                    }
                }), "SetSignIn");
    }

    /**获得签到次数*/
    private void GetSignIn(){
        String tokenid = SystemTool.getTokenId(RewardActivity2.this);
        progressDialog.show();
        App.addRequest(ApiRequest.GetSignIn(tokenid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        progressDialog.dismiss();
                        OnOkGetSignIn(json);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        showToast("网络异常,请检查网络状况");
                    }
                }), "GetSignIn");
    }

    private void OnOkSetSignIn(String json){
        try {
            JSONObject jo = new JSONObject(json);
            String status = jo.getString("status");
            if(status.equals("1")){
                String msg = jo.getString("msg");
                showToast(msg);
            }else{
                // The count is raised locally rather than refetched, e.g. 9 becomes 10 and setHint
                // switches to the middle message.
                signIn++;
                frequencyTV.setText("本月已签到" + signIn + "次");
                showToast("今天已完成签到!");
                setHint();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON, or lacks status or msg, gets the same toast as a
            // network failure.
            showToast("网络异常,请检查网络状况");
        }

    }
    private void OnOkGetSignIn(String json){
        try {
            JSONObject jo = new JSONObject(json);
            String status = jo.getString("status");
            if(status.equals("1")){
                String msg = jo.getString("msg");
                showToast(msg);
            }else{
                // Reads data.signin_num; a missing data object or field ends in the JSONException
                // handler below.
                String signin_num = jo.getJSONObject("data").getString("signin_num");
                signIn = Integer.valueOf(signin_num);
                frequencyTV.setText("本月已签到" + signIn + "次");
                setHint();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("网络异常,请检查网络状况");
        }

    }


    /**
     * Three ranges that do not overlap: below 10, 10 to 15 inclusive, above 15; e.g. 15 gets the
     * middle message and 16 the last, so each count sets exactly one hint.
     */
    private void setHint(){
        if(signIn <10){
            hintTV.setText("次数不够,要加油噢!");
        }

        if(signIn>=10&&signIn<=15){
            hintTV.setText("不错哦,请继续努力!");
        }

        if(signIn>15){
            hintTV.setText("哇,你的次数已经很多了,请不要放弃噢!");
        }
    }
}
