/*
 * Draws three circles in a row and bounces each vertically in a loop. Each circle has its own
 * start delay, so the bounce travels across the row. The animators write into translateYFloats and
 * trigger redraws, and draw reads those offsets each frame.
 */
package com.qualazo.view.loading.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.nineoldandroids.animation.ValueAnimator;

public class BallPulseSyncIndicator extends BaseIndicatorController {

    /**
     * Each circle's vertical offset starts at zero, so until the first animation update the
     * circles are centred on the top edge.
     */
    float[] translateYFloats = new float[]{0, 0, 0};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // For width 100, the radius is (100 - 8) / 6, about 15.33. Centres fall at about 15.33, 50
        // and 84.67, so the outer circles just touch both edges.
        float CIRCLE_SIZE = (getWidth() - circleSpacing * 2) / 6;
        float cx = (getWidth() / 2) - (CIRCLE_SIZE * 2 + circleSpacing);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = cx + CIRCLE_SIZE * 2 * i + circleSpacing * i;
            canvas.translate(translateX, translateYFloats[i]);
            canvas.drawCircle(0, 0, CIRCLE_SIZE, paint);
            canvas.restore();
        }
    }
    
    @Override
    public void createAnimation() {
        float circleSpacing = 4;
        float CIRCLE_SIZE = (getWidth() - circleSpacing * 2) / 6;
        int[] delays = new int[]{70, 140, 210};

        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each circle moves from mid-height up by one diameter and back, over 600 ms,
            // repeating forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(getHeight() / 2, getHeight() / 2 - CIRCLE_SIZE * 2, getHeight() / 2);
            scaleAnim.setDuration(600);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);

            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateYFloats[index] = (Float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            scaleAnim.start();
        }
    }
}
