/*
 * Lists pending new-friend entries for the current watch, loaded once when the view is set up. The
 * server response holds two lists, device_contact and device_shake, which are joined into one list
 * for NewFriendAdapter. After a successful load, the stored new-friends reminder flag is set to
 * false. Pull-to-refresh is disabled, so the list reloads only when the activity is created again.
 * What back navigation does depends on the launching intent's "tag" extra.
 */
package com.qualazo.activities.systemsettings.friendslist;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.MainActivity;
import com.qualazo.R;
import com.qualazo.adapters.NewFriendAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.newfriends.NewFriendsDevice;
import com.qualazo.datamodel.friendslist.newfriends.NewFriendsList;
import com.qualazo.utils.SystemTool;
import com.qualazo.view.listrefresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import com.qualazo.utils.PreferenceHelper;

public class NewFriendActivity extends BaseActivity implements View.OnClickListener {

    private ListView newfriendLV;
    private SwipeRefreshLayout newfriendsSRL;

    private NewFriendAdapter newFriendAdapter;
    private List<NewFriendsDevice> newFriendsDeviceAll = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_newfriend;
    }

    @Override
    public void initView() {
        setViewAndListener();
        // Views are bound before the request so that the response handler can attach the adapter
        // to newfriendLV.
        newFriendsList();
    }

    @Override
    public void initData() {

    }

    private void newFriendsList() {
        String tokenid = SystemTool.getTokenId(this);
        String device_id = App.currentWatchId;
        progressDialog.show();
        App.addRequest(ApiRequest.newFriendsList(tokenid, device_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                OnOkNewFriendsList(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "NewFriendsList");
    }

    private void OnOkNewFriendsList(String s) {
        NewFriendsList jsonObj = gson.fromJson(s, NewFriendsList.class);
        // A status of "1" is treated as failure and only shows the server message; the list and
        // the reminder flag stay unchanged.
        if (jsonObj.getStatus().equals("1")) {
            showToast(jsonObj.getMsg());
        } else {
            // Contact entries come first and shake entries are appended after them; for example, 2
            // contacts and 3 shake entries give 5 rows, with the contacts at positions 0 and 1.
            newFriendsDeviceAll = jsonObj.getData().getDevice_contact();
            if (jsonObj.getData().getDevice_shake().size() > 0)
                newFriendsDeviceAll.addAll(jsonObj.getData().getDevice_shake());
            newFriendAdapter = new NewFriendAdapter(this, newFriendsDeviceAll);
            newfriendLV.setAdapter(newFriendAdapter);
            // The reminder is cleared only after a successful load, so a failed request keeps the
            // marker for the next visit.
            PreferenceHelper.write(this, "sbd_preference", "NewFriendsMessage", false);//更新状态,取消新好友的提醒
        }
    }

    private void setViewAndListener() {
        newfriendLV = (ListView) findViewById(R.id.newfriend_LV);
        findViewById(R.id.back).setOnClickListener(this);
        newfriendsSRL = (SwipeRefreshLayout) findViewById(R.id.newfriends_SRL);
        newfriendsSRL.setMode(SwipeRefreshLayout.Mode.DISABLED);//关闭刷新
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // With no "tag" extra the screen closes; with the tag "shenhe" it opens
                // MainActivity instead.
                Intent getIntent = getIntent();
                if (getIntent.hasExtra("tag")) {
                    if (getIntent.getStringExtra("tag").equals("shenhe"))
                        intent2Activity(MainActivity.class);
                } else
                    this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent getIntent = getIntent();
        if (getIntent.hasExtra("tag")) {
            if (getIntent.getStringExtra("tag").equals("shenhe"))
                intent2Activity(MainActivity.class);
        } else
            this.finish();
        // This runs after the branch above in every case, so the default back handling always
        // follows.
        super.onBackPressed();
    }

}
