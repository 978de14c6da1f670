/*
 * Same outward pulse of five lines as the sibling indicator, but each line shrinks only to 40%
 * over 1000 ms. Start delays are 200 ms apart, so the pulse reaches the outer lines sooner
 * relative to the cycle. Values go into the inherited scaleYFloats slots, with a redraw after each
 * update.
 */
package com.qualazo.view.loading.indicators;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * LineScalePulseOutRapidIndicator
 */
public class LineScalePulseOutRapidIndicator extends LineScaleIndicator {

    @Override
    public void createAnimation() {
        long[] delays = new long[]{400, 200, 0, 200, 400};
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
