/*
 * Holds a status, a message and a list of EggRanking. Its fields are read-only and null unless set
 * reflectively.
 */
package com.qualazo.datamodel.reward;

import java.util.List;

public class GetBirdEggRanking {

	private String status;
	private String msg;
	private List<EggRanking> data;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<EggRanking> getData() {
		return data;
	}
}
