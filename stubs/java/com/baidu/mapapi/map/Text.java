/* Stand-in for the Baidu map SDK's Text overlay. */
package com.baidu.mapapi.map;

public final class Text extends Overlay {
	Text(TextOptions options) {
		super(options);
	}

	public String getText() {
		return ((TextOptions) options).text;
	}
}
