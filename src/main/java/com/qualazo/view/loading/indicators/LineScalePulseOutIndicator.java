/*
 * Pulses five vertical lines by scaling each from full height down to 30% and back over 900 ms,
 * repeating forever. Each animator writes its value into the inherited scaleYFloats slot for its
 * line and requests a redraw.
 */
package com.qualazo.view.loading.indicators;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * LineScalePulseOutIndicator:
 * 五条竖线由中间向两侧依次缩放
 */
public class LineScalePulseOutIndicator extends LineScaleIndicator {

    @Override
    public void createAnimation() {
        // The delays are symmetric: the middle line starts at once, its neighbours 250 ms later
        // and the outer pair 500 ms later, so the pulse spreads outward.
        long[] delays = new long[]{500,250,0,250,500};

        for (int i = 0; i < 5; i++) {
            final int index = i;

            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(900);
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
