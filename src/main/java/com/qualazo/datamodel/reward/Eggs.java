/*
 * Serializable pair of an int item and an isEggs flag, defaulting to 0 and false, with plain
 * accessors.
 */
package com.qualazo.datamodel.reward;

import java.io.Serializable;

public class Eggs implements Serializable {

	private static final long serialVersionUID = 1293027637750629815L;

	private int item = 0;
	private boolean isEggs = false;

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public boolean isEggs() {
		return isEggs;
	}

	public void setEggs(boolean isEggs) {
		this.isEggs = isEggs;
	}

}
