/*
 * Draws a 120-degree arc spanning -60 to +60 degrees around the rightward axis, within the full
 * view bounds, with no lines to the centre. It then rotates the target view through a full turn
 * every 600 ms, repeating forever. The spin comes from rotating the view, not from redrawing the
 * arc.
 */
package com.qualazo.view.loading.indicators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * SemiCircleSpinIndicator
 */
public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());

        canvas.drawArc(rectF, -60, 120, false, paint);
    }

    @Override
    public void createAnimation() {
    	ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", new float[]{0, 180,360 });
        rotateAnim.setDuration(600);
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnim.start();
    }


}
