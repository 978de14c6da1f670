/*
 * Restyles each RadioButton child once inflation ends. Each gets a state-list background of a
 * filled or outlined rectangle, no radio mark, and text that is white when checked and COLOR
 * otherwise. Buttons added later in code keep their own look.
 */
package com.qualazo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as joined segments: the checked one filled, the others outlined.
 */
public class SegmentedRadioGroup extends RadioGroup {
	private static final int COLOR = 0xFF1E88E5;

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (!(getChildAt(i) instanceof RadioButton)) {
				continue;
			}
			RadioButton b = (RadioButton) getChildAt(i);
			StateListDrawable bg = new StateListDrawable();
			// The checked state goes first because a state list uses the first entry that matches,
			// and the empty set after it matches everything.
			bg.addState(new int[] { android.R.attr.state_checked }, segment(true));
			bg.addState(new int[0], segment(false));
			b.setBackgroundDrawable(bg);
			b.setButtonDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
			// The same first-match rule applies here: checked gives white, and anything else gives
			// COLOR.
			b.setTextColor(new android.content.res.ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} }, new int[] { Color.WHITE, COLOR }));
		}
	}

	private static GradientDrawable segment(boolean checked) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(checked ? COLOR : Color.WHITE);
		// Both states share the 2-pixel COLOR outline, so only the fill changes.
		d.setStroke(2, COLOR);
		return d;
	}
}
