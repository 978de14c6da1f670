/*
 * Embeds the RongIM SDK's conversation list as a child fragment and fills the SDK's user and group
 * caches so the list can show names and avatars. Each time the fragment resumes, getContactList
 * requests the current watch's contacts, and OnOkGetContactList adds the known watches
 * (App.babyListInfo) to that list and pushes each entry into RongIM. The add button opens
 * FriendsListActivity with request code 1. The FriendsInfo it returns starts either a private chat
 * or a group chat, depending on whether it carries a chatroom id.
 */
package com.qualazo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.systemsettings.friendslist.FriendsListActivity;
import com.qualazo.api.ApiRequest;
import com.qualazo.base.BaseFragment;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.datamodel.friendslist.GetContactList;
import com.qualazo.datamodel.watch.BabyList;
import com.qualazo.utils.SystemTool;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view set in onCreateView before initView and initData run, since both look up children
	 * from it.
	 */
	private View view;
	private ImageView addIV;
	private FriendsInfo friendsInfo;
	/**
	 * Replaced by the server's list on each successful response, then extended with one entry per
	 * watch.
	 */
	private List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
	
	/**
	 * Instance method that returns a new fragment with no arguments; it does not touch this
	 * instance.
	 */
	public ChatFragment newInstance() {
		ChatFragment mFragment = new ChatFragment();
		return mFragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.frag_chat, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		addIV = (ImageView) view.findViewById(R.id.add_IV);
		addIV.setOnClickListener(this);
		TextView titleTV = (TextView) view.findViewById(R.id.title_TV);
		if (App.currentWatch != null) {
			String name = App.currentWatch.getName();
			titleTV.setText(name);
		}
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so the caches are rebuilt each time the user comes back. The
		// request is queued under the tag "GetContactList".
		getContactList();
		super.onResume();
	}

	private void initData() {
		ConversationListFragment listFragment = ConversationListFragment
				.getInstance();

		Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
				.build();

		listFragment.setUri(uri);
		// Uses the child fragment manager so the list lives inside this fragment's
		// R.id.conversationlist. replace rather than add keeps one list per view creation.
		FragmentManager mFragmentManager = getChildFragmentManager();
		mFragmentManager.beginTransaction()
				.replace(R.id.conversationlist, listFragment).commit();
	}
	
	/*
	 * 获取账号api
	 */
	private void getContactList() {
		String tokenid = SystemTool.getTokenId(getActivity());
		String device_id = App.currentWatchId;
		// Dismissed in both the success and the error callback.
		progressDialog.show();
		App.addRequest(ApiRequest.getContactList(tokenid, device_id, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				progressDialog.dismiss();
				OnOkGetContactList(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				showToast("网络异常,请检查网络状况");
			}
		}), "GetContactList");
	}
	
	/*
	 * 获取聊天账号 数据处理
	 */
	private void OnOkGetContactList(String json) {
		
		GetContactList jsonObj = gson.fromJson(json, GetContactList.class);
		String status = jsonObj.getStatus();

		// Status "1" is the failure branch and only toasts the server message; any other status is
		// handled as success.
		if (!status.equals("1")) {
			friendsList.clear();
			friendsList = jsonObj.getData();
			// Each watch becomes a contact whose user id is its chat id, so watch conversations
			// also get a nickname and avatar.
			List<BabyList> babyList = App.babyListInfo;
			for(int i = 0 ; i < babyList.size(); i++){
				BabyList babyListInfo = babyList.get(i);
				FriendsInfo friendsInfo = new FriendsInfo();
				friendsInfo.setAvatar(babyListInfo.getBaby_img());
				friendsInfo.setUser_id(babyListInfo.getRonyyun_id());
				friendsInfo.setNickname(babyListInfo.getName());
				friendsList.add(friendsInfo);
			}
			for (int i = 0; i < friendsList.size(); i++) {
				FriendsInfo friend = friendsList.get(i);
				
				String userId = friend.getUser_id();
				String nickName = friend.getNickname();
				String avatar = friend.getAvatar();
				String avatarUri = avatar;
				
				String chatroomID = friend.getChatroom_id();
				String chatroomName = friend.getChatroom_name();
				// Entries without a user id fall back to otherdevice_id and take the current
				// watch's image as their avatar.
				if(userId == null){
					userId = friend.getOtherdevice_id();
					avatarUri = App.currentWatch.getBaby_img();
				}
				// Only non-empty ids reach the cache. A null avatar is passed as a null Uri rather
				// than parsed.
				if (userId != null && !userId.equals("")) {
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, nickName,
							avatarUri == null ? null : Uri.parse(avatarUri)));
				}
				// Group entries are cached with a name but no portrait.
				if (chatroomID != null && !chatroomID.equals("")) {
					RongIM.getInstance().refreshGroupInfoCache(new Group(chatroomID, chatroomName, null));
				}
			}
		} else {
			showToast(jsonObj.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Request code 1 is the one matched in onActivityResult; the "tag" extra is "微聊".
		case R.id.add_IV:
			Intent intent = new Intent();	
			intent.putExtra("tag", "微聊");
			intent.setClass(getActivity(), FriendsListActivity.class); 
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// With no chatroom id, the friend opens a private chat by user id and nickname;
				// otherwise it opens a group chat. Both paths need the id and the name to be
				// non-null, or nothing starts.
				friendsInfo = (FriendsInfo) data.getSerializableExtra("friendsInfo");
				if (friendsInfo.getChatroom_id() == null) {
					String rongID = friendsInfo.getUser_id();
					String rongName = friendsInfo.getNickname();
					if (rongID != null && rongName != null) {
						RongIM.getInstance().startPrivateChat(getActivity(), rongID, rongName);
					}		
				} else {
					String chatroomID = friendsInfo.getChatroom_id();
					String chatroomName = friendsInfo.getChatroom_name();
					if (chatroomID != null && chatroomName != null) {
						RongIM.getInstance().startGroupChat(getActivity(), chatroomID, chatroomName);
					}
				}
			}
			break;
		}
	}
}
