/*
 * Draws three fading rings that grow from the layout's centre behind its children once
 * startRippleAnimation runs. One endless 3-second animator moves a shared fraction from 0 to 1,
 * and each draw places the rings a third apart.
 */
package com.qualazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * A layout that draws rings spreading out from its centre once started.
 */
public class RippleBackground extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fraction;
	private boolean animationRunning;

	public RippleBackground(Context context) {
		this(context, null);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layouts skip onDraw by default; without this line the rings would never be drawn.
		setWillNotDraw(false);
		paint.setColor(0xFF42A5F5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public void startRippleAnimation() {
		// A second call would otherwise start another animator writing the same fraction.
		if (animationRunning) {
			return;
		}
		animationRunning = true;
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!animationRunning) {
			return;
		}
		// The largest ring reaches the nearer edge: a 400 by 300 view gives 150.
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < 3; i++) {
			// With fraction 0.5 the rings sit at 0.5, 0.83 and 0.17 of that radius, with alpha
			// 127, 42 and 212, so each ring fades as it grows.
			float f = (fraction + i / 3f) % 1f;
			paint.setAlpha((int) (255 * (1 - f)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
		}
	}
}
