package com.qualazo.datamodel.reward;

import java.io.Serializable;

public class Eggs implements Serializable {

	private static final long serialVersionUID = 1293027637750629815L;

	private int itme = 0;
	private boolean isEggs = false;

	public int getItme() {
		return itme;
	}

	public void setItme(int itme) {
		this.itme = itme;
	}

	public boolean isEggs() {
		return isEggs;
	}

	public void setEggs(boolean isEggs) {
		this.isEggs = isEggs;
	}

}
