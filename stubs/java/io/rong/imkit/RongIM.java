/*
 * Stand-in for RongCloud's RongIM (a chat and sign-in service, not rebuilt). connect takes the
 * token the app's server gave ("userId:secret") and reports its user; the user name cache is kept
 * in memory; a chat opens the plain ConversationActivity under the given title.
 */
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
	private String currentUserId;

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
		} else {
			int colon = token.indexOf(':');
			INSTANCE.currentUserId = colon > 0 ? token.substring(0, colon) : token;
			callback.onSuccess(INSTANCE.currentUserId);
		}
		return INSTANCE;
	}

	public void setMaxVoiceDurationg(int seconds) {
	}

	public synchronized void refreshUserInfoCache(UserInfo info) {
		users.put(info.getUserId(), info);
	}

	public void refreshGroupInfoCache(Group group) {
	}

	public synchronized UserInfo getUserInfo(String userId) {
		return users.get(userId);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		RongIMClient.getInstance().addConversation(new Conversation(type, targetId, title));
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.EXTRA_TYPE, type.name());
		intent.putExtra(ConversationActivity.EXTRA_TARGET, targetId);
		intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
		if (!(context instanceof android.app.Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
