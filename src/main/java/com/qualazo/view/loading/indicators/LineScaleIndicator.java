/*
 * Draws five rounded bars and animates each bar's vertical scale from 1 down to 0.4 and back every
 * second. Each bar starts 100 ms after the one before it, so the shrink runs across them as a
 * wave.
 */
package com.qualazo.view.loading.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Five upright lines, each scaled by its scaleYFloats entry.
 */
public class LineScaleIndicator extends BaseIndicatorController {
	public static final float SCALE = 1.0f;
	/**
	 * Current y-scale of each bar, written by that bar's animator and read by draw.
	 */
	float[] scaleYFloats = new float[] { SCALE, SCALE, SCALE, SCALE, SCALE };

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// Integer division: a width of 110 gives 10, so bar i centres at (2 + 2i) * 10 - 5, that
		// is at 15, 35, 55, 75 and 95, and each bar is 10 wide.
		float translateX = getWidth() / 11;
		float translateY = getHeight() / 2;
		for (int i = 0; i < 5; i++) {
			canvas.save();
			canvas.translate((2 + i * 2) * translateX - translateX / 2, translateY);
			canvas.scale(SCALE, scaleYFloats[i]);
			// At scale 1 a bar spans 0.8 of the view's height about its centre.
			RectF rectF = new RectF(-translateX / 2, -getHeight() / 2.5f, translateX / 2, getHeight() / 2.5f);
			canvas.drawRoundRect(rectF, 5, 5, paint);
			canvas.restore();
		}
	}

	@Override
	public void createAnimation() {
		long[] delays = new long[] { 100, 200, 300, 400, 500 };
		for (int i = 0; i < 5; i++) {
			final int index = i;
			ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
			scaleAnim.setDuration(1000);
			scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
			scaleAnim.setStartDelay(delays[i]);
			scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scaleYFloats[index] = (Float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			scaleAnim.start();
		}
	}
}
