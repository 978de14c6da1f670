/*
 * Base of the indicator animations: it holds the view they draw on and passes size queries and
 * redraw requests to it, while subclasses supply draw and createAnimation. setTarget must be
 * called first, because every other helper reads mTarget.
 */
package com.qualazo.view.loading.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One loading animation: it draws itself on its target view and animates it.
 */
public abstract class BaseIndicatorController {
	private View mTarget;

	public void setTarget(View target) {
		this.mTarget = target;
	}

	public View getTarget() {
		return mTarget;
	}

	public int getWidth() {
		return mTarget.getWidth();
	}

	public int getHeight() {
		return mTarget.getHeight();
	}

	public void postInvalidate() {
		mTarget.postInvalidate();
	}

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract void createAnimation();
}
