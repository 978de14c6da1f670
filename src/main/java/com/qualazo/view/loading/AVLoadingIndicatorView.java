/*
 * Shows one of five loading animations, picked once in the constructor from the indicator
 * attribute and drawn with one shared Paint. The view hands itself to the chosen
 * BaseIndicatorController as its target and forwards every onDraw to it with that paint. It starts
 * the controller's animation on the first layout that gives it a non-zero width. After that the
 * controller's animators redraw the view through postInvalidate.
 */
package com.qualazo.view.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qualazo.R;
import com.qualazo.view.loading.indicators.BallPulseSyncIndicator;
import com.qualazo.view.loading.indicators.BaseIndicatorController;
import com.qualazo.view.loading.indicators.LineScaleIndicator;
import com.qualazo.view.loading.indicators.LineScalePulseOutIndicator;
import com.qualazo.view.loading.indicators.LineScalePulseOutRapidIndicator;
import com.qualazo.view.loading.indicators.SemiCircleSpinIndicator;

/**
 * A loading animation; the attribute indicator picks which (BallPulseSync, LineScale,
 * LineScalePulseOut, LineScalePulseOutRapid, SemiCircleSpin) and indicatorColor its colour.
 */
public class AVLoadingIndicatorView extends View {
	/**
	 * Passed to the controller on every draw; its colour comes from indicatorColor and its style
	 * is set per indicator.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BaseIndicatorController controller;
	/**
	 * Guards createAnimation so that it runs once per view, however many layouts follow.
	 */
	private boolean animationStarted;

	public AVLoadingIndicatorView(Context context) {
		this(context, null);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);
		// 0 and any value outside 1..4 fall to the default case, BallPulseSync.
		int indicator = a.getInt(R.styleable.AVLoadingIndicatorView_indicator, 0);
		// Without indicatorColor the paint gets the opaque colour 0xFF1E88E5.
		paint.setColor(a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, 0xFF1E88E5));
		a.recycle();
		paint.setStyle(Paint.Style.FILL);
		switch (indicator) {
		case 1:
			controller = new LineScaleIndicator();
			break;
		case 2:
			controller = new LineScalePulseOutIndicator();
			break;
		case 3:
			controller = new LineScalePulseOutRapidIndicator();
			break;
		case 4:
			controller = new SemiCircleSpinIndicator();
			// SemiCircleSpin draws outlines, so only this case switches the paint to a 6-pixel
			// stroke.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			break;
		default:
			controller = new BallPulseSyncIndicator();
		}
		// Must come before any draw, because the controller reads width and height and posts
		// invalidations through this target.
		controller.setTarget(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		controller.draw(canvas, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Waiting for a non-zero width means the animation starts only once the view has a size to
		// draw in.
		if (!animationStarted && getWidth() > 0) {
			animationStarted = true;
			controller.createAnimation();
		}
	}
}
