/* Stand-in for RongCloud's Conversation: one chat, with whom and under which title. */
package io.rong.imlib.model;

public class Conversation {
	private final ConversationType type;
	private final String targetId;
	private final String title;

	public Conversation(ConversationType type, String targetId, String title) {
		this.type = type;
		this.targetId = targetId;
		this.title = title;
	}

	public ConversationType getConversationType() {
		return type;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return title;
	}

	public enum ConversationType {
		PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), CHATROOM("chatroom"), SYSTEM("system");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
