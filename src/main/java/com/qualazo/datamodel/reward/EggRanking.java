/*
 * Read-only ranking row with avatar, thumb_avatar, birdegg_all, nickname and sort_num. The count
 * and position are strings, not numbers.
 */
package com.qualazo.datamodel.reward;

public class EggRanking {

	private String avatar;
	private String thumb_avatar;
	private String birdegg_all;
	private String nickname;
	private String sort_num;

	public String getAvatar() {
		return avatar;
	}

	public String getThumb_avatar() {
		return thumb_avatar;
	}

	public String getBirdegg_all() {
		return birdegg_all;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSort_num() {
		return sort_num;
	}
}
