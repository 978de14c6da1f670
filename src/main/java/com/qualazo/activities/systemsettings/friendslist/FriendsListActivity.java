/*
 * Shows the contact list of the watch selected app-wide, reloading it from the server every time
 * the screen resumes. During view setup the launching intent's "tag" extra is read once; when it
 * equals "微聊" the screen turns into a chat-picking mode: the title changes, the add-friend and
 * new-friend entries are hidden, and the fetched list is cut down to types up to 2, with the
 * current watch appended as an extra entry. The parsed list and the mode string both go to
 * FriendsListAdapter. The new-friends bar and its unread marker appear only for admin users.
 */
package com.qualazo.activities.systemsettings.friendslist;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.adapters.FriendsListAdapter;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.datamodel.friendslist.GetContactList;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.utils.SystemTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsListActivity extends BaseActivity implements View.OnClickListener {

    private ListView friendslistLV;
    private LinearLayout newFriendLL, newFriendsLL;
    private List<FriendsInfo> friendsList = new ArrayList<>();
    private FriendsListAdapter friendsListAdapter;
    private ImageView addFriendIV, newFriendsMsgIV;
    private TextView titleNameTV;
    /**
     * Stays empty unless the intent has a "tag" extra; only the value "微聊" changes behaviour in
     * this class.
     */
    private String whoAreYou = "";//区别是从微聊进入还是正常模式进入

    @Override
    public int getLayoutId() {
        return R.layout.activity_friendslist;
    }

    @Override
    public void initView() {
        setViewAndListener();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        // Fetching on every resume means the list is current again after returning from
        // AddFriendActivity or NewFriendActivity.
        getContactList();
        super.onResume();
    }

    private void setViewAndListener() {
        friendslistLV = (ListView) findViewById(R.id.friendslist_LV);
        findViewById(R.id.back).setOnClickListener(this);
        newFriendLL = (LinearLayout) findViewById(R.id.newFriend_LL);
        newFriendsLL = (LinearLayout) findViewById(R.id.newFriends_LL);//新的好友的底条
        newFriendLL.setOnClickListener(this);
        addFriendIV = (ImageView) findViewById(R.id.add_friend_IV);
        addFriendIV.setOnClickListener(this);
        titleNameTV = (TextView) findViewById(R.id.title_name_TV);
        newFriendsMsgIV = (ImageView) findViewById(R.id.new_friends_msg_IV);
        // Must run after titleNameTV, addFriendIV and newFriendLL are bound, because the chat mode
        // changes their text and visibility.
        getDataInit();
    }

    private void getDataInit() {
        Intent getIntent = getIntent();
        if (getIntent.hasExtra("tag")) {
            whoAreYou = getIntent.getStringExtra("tag");
            if (whoAreYou.equals("微聊")) {
                titleNameTV.setText("添加对话");
                addFriendIV.setVisibility(View.GONE);
                newFriendLL.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_friend_IV:
                intent2Activity(AddFriendActivity.class);
                break;
            case R.id.newFriend_LL:
                intent2Activity(NewFriendActivity.class);
                break;
            default:
                break;
        }
    }

    private void getContactList() {
        String tokenid = SystemTool.getTokenId(this);
        // The contact list is requested for App.currentWatchId, so it follows whichever watch is
        // selected app-wide.
        String device_id = App.currentWatchId;
        progressDialog.show();
        // Both the success and error callbacks dismiss the dialog shown above, so it never stays
        // open after the request ends.
        App.addRequest(ApiRequest.getContactList(tokenid, device_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                OnOkGetContactList(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                showToast("网络异常,请检查网络状况");
            }
        }), "GetContactList");
    }

    private void OnOkGetContactList(String s) {
        GetContactList jsonObj = gson.fromJson(s, GetContactList.class);
        // A status of "1" means failure: the server message is shown and the list on screen stays
        // as it was. Any other status is handled as success.
        if (jsonObj.getStatus().equals("1")) {
            showToast(jsonObj.getMsg());
        } else {
            friendsList.clear();
            // The field is replaced by the server's list, so items are not merged with earlier
            // results.
            friendsList = jsonObj.getData();
            if (whoAreYou.equals("微聊")) {
                Iterator<FriendsInfo> it = friendsList.iterator();
                while (it.hasNext()) {
                    FriendsInfo fi = it.next();
                    // The type string is parsed as an integer and anything above 2 is removed; for
                    // example type "3" is dropped while "1" and "2" remain.
                    if (Integer.valueOf(fi.getType()) > 2) {
                        it.remove();
                    }
                }
                //当前手表不在列表里面，所以手动添加
                BabyList babyListInfo = App.currentWatch;
                FriendsInfo friend = new FriendsInfo();
                friend.setAvatar(babyListInfo.getBaby_img());
                friend.setThumb_avatar(babyListInfo.getBaby_img());
                friend.setUser_id(babyListInfo.getRonyyun_id());
                friend.setNickname(babyListInfo.getName());
                friend.setPhone(babyListInfo.getUserNo());
                // The watch entry has type "4", which is above the filter's limit, but it is added
                // after the loop, so it stays in the list.
                friend.setType("4");
                friendsList.add(friend);
            }
            // A new adapter is built for each response, and the mode string is passed along so
            // rows can differ between chat mode and normal mode.
            friendsListAdapter = new FriendsListAdapter(this, friendsList, whoAreYou);
            friendslistLV.setAdapter(friendsListAdapter);
            // Only users for whom App.isAdmin equals "1" see the new-friends bar.
            if (!App.isAdmin.equals("1"))
                newFriendsLL.setVisibility(View.GONE);
            else {
                newFriendsLL.setVisibility(View.VISIBLE);
                // The red marker shows only when the stored new-friends flag is true.
                boolean isNewFriendsMsg = SystemTool.getNewFriendsMessage(this);
                if (isNewFriendsMsg)
                    newFriendsMsgIV.setVisibility(View.VISIBLE);
                else
                    newFriendsMsgIV.setVisibility(View.GONE);
            }
        }
    }
}
