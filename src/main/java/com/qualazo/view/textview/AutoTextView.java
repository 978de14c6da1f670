/*
 * Rolls a single line of text. next() sets vertical slide animations on the TextSwitcher, and the
 * setText that follows slides the new TextView up from below while the old one leaves at the top.
 */
package com.qualazo.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A line of text that rolls: next() makes the following setText roll up into place.
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// TextSwitcher needs a factory to create its two TextViews, and makeView supplies them.
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setSingleLine();
		return t;
	}

	/** 向上滚动: the next text comes in from below */
	public void next() {
		// The distances use the current height, so with a height of 0, as before layout, the text
		// changes without moving.
		TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
		in.setDuration(500);
		TranslateAnimation out = new TranslateAnimation(0, 0, 0, -getHeight());
		out.setDuration(500);
		setInAnimation(in);
		setOutAnimation(out);
	}
}
