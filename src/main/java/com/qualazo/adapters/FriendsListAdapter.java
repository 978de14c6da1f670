/*
 * Shows the friends of the current watch with an avatar, a phone number and "admin" and "me"
 * badges. whoAreYou picks one of two modes. In "微聊" mode the badges stay hidden, the user's own
 * row shows the chat room name, and a tap returns the chosen friend to the calling activity
 * through setResult and then finishes. In any other mode a tap opens EditFriendActivity. Binding
 * the row that is both the user's own and an admin also sets App.isAdmin to "1" and shows the
 * activity's newFriends_LL panel.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.activities.systemsettings.friendslist.EditFriendActivity;
import com.qualazo.datamodel.friendslist.FriendsInfo;
import com.qualazo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class FriendsListAdapter extends BaseAdapter {
	private KJBitmap kjb = new KJBitmap();
	private Activity act = null;
	private List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
	/**
	 * Compared against "微聊" to choose the mode, and any other value gives the friend-management
	 * mode.
	 */
	private String whoAreYou = "";

	public FriendsListAdapter(Activity act, List<FriendsInfo> friendsList,
			String whoAreYou) {
		this.act = act;
		this.friendsList = friendsList;
		this.whoAreYou = whoAreYou;
	}

	@Override
	public int getCount() {
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(act).inflate(R.layout.item_friends_list, null);
		CircleImageView header = (CircleImageView) convertView.findViewById(R.id.header_CIV);
		TextView nickName = (TextView) convertView.findViewById(R.id.nickName_TV);
		TextView phoneTV = (TextView) convertView.findViewById(R.id.phone_TV);
		TextView adminTV = (TextView) convertView.findViewById(R.id.admin_TV);
		TextView isMeTV = (TextView) convertView.findViewById(R.id.isMe_TV);

		final FriendsInfo friendsInfo = (FriendsInfo) getItem(position);
		String nameStr = friendsInfo.getNickname();
		nickName.setText(nameStr);
		String img = friendsInfo.getThumb_avatar();
		boolean isStatusPic = false;
		// A server avatar whose path contains "/default.png" is treated as a placeholder and
		// swapped for a local icon. A null avatar skips that check and goes to KJBitmap.
		if (img != null) {
			isStatusPic = img.contains("/default.png");
		}
		if (isStatusPic) {
			int imgId = R.drawable.icon;
			// Four fixed nicknames map to their own icons, and any other name keeps
			// R.drawable.icon. The chosen icon is set as the background, not as the image.
			if (nameStr.equals("爸爸")) {
				imgId = R.drawable.icon_ba;
			} else if (nameStr.equals("妈妈")) {
				imgId = R.drawable.icon_ma;
			} else if (nameStr.equals("爷爷")) {
				imgId = R.drawable.icon_ye;
			} else if (nameStr.equals("奶奶")) {
				imgId = R.drawable.icon_nai;
			} 
			header.setBackgroundResource(imgId);
		} else {
			kjb.displayWithLoadBitmap(header, img, R.drawable.icon);
		}
		phoneTV.setText(friendsInfo.getPhone());

		// Rows of type "4" skip all badge handling, so both badges keep their visibility as
		// inflated and these rows never set App.isAdmin.
		if (!friendsInfo.getType().equals("4")) {
			String admin = friendsInfo.getIs_admin();
			if (!whoAreYou.equals("微聊")) {
				if (admin.equals("0")) {
					adminTV.setVisibility(View.GONE);
				} else {
					adminTV.setVisibility(View.VISIBLE);
				}
			} else {
				adminTV.setVisibility(View.GONE);
			}

			String isMe = friendsInfo.getIs_me();
			// An is_me value other than "0" or "1" leaves the "me" badge as inflated.
			if (isMe.equals("0")) {
				isMeTV.setVisibility(View.GONE);
			} else if (isMe.equals("1")) {
				if (!whoAreYou.equals("微聊")) {
					isMeTV.setVisibility(View.VISIBLE);
				} else {
					// In chat mode the user's own row shows the chat room name and a blank phone
					// in place of the badge.
					nickName.setText(friendsInfo.getChatroom_name());
					phoneTV.setText("");
				}
			}

			// This runs each time the row is bound. It only ever sets App.isAdmin to "1" and never
			// resets it.
			if (isMe.equals("1") && admin.equals("1")) {
				App.isAdmin = "1";
				LinearLayout newFriendsLL = (LinearLayout) act.findViewById(R.id.newFriends_LL);
				newFriendsLL.setVisibility(View.VISIBLE);
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				FriendsInfo friend = friendsList.get(position);
				
				if (whoAreYou.equals("微聊")) {
					bundle.putSerializable("friendsInfo", friend);
					intent.putExtras(bundle);
					// In chat mode the tapped friend is returned as the result to whichever
					// activity started this one for a result.
					act.setResult(Activity.RESULT_OK, intent);
					act.finish();
				} else {
					// The friend is fetched before this check, so an empty list would already have
					// failed at the get call.
					if (friendsList != null && friendsList.size() > 0) {
						bundle.putSerializable("friendsInfo", friend);
						intent.putExtras(bundle);
						intent.setClass(act, EditFriendActivity.class);
						act.startActivity(intent);
					}
				}
			}
		});

		return convertView;
	}
}
