/* Stand-in for RongCloud's RongIMClient (a chat service, not rebuilt): the conversations, kept in memory. */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongIMClient {
	private static final RongIMClient INSTANCE = new RongIMClient();
	private final List<Conversation> conversations = new ArrayList<Conversation>();

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public synchronized List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	/** Adds the conversation, or moves it to the top with its new title. */
	public synchronized void addConversation(Conversation conversation) {
		removeConversation(conversation.getConversationType(), conversation.getTargetId());
		conversations.add(0, conversation);
	}

	public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
		for (int i = 0; i < conversations.size(); i++) {
			Conversation c = conversations.get(i);
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				conversations.remove(i);
				return true;
			}
		}
		return false;
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean removed = removeConversation(type, targetId);
		if (callback != null)
			callback.onSuccess(removed);
	}

	public enum ErrorCode {
		RC_CONN_USER_OR_PASSWD_ERROR, RC_NET_UNAVAILABLE, UNKNOWN
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}
}
