/*
 * Keeps a progress from 0 to 100, asks the subclass for its text on each change, and paints a
 * partial fill behind the text.
 */
package com.qualazo.view.button.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that fills itself from the left by its progress (0 to 100).
 */
public abstract class ProcessButton extends Button {
	private int mProgress;
	private final Paint progressPaint = new Paint();

	public ProcessButton(Context context) {
		this(context, null);
	}

	public ProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint.setColor(0x8800C853);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		// Clamped, so 150 is stored as 100 and -5 as 0; subclasses only ever see 0 to 100.
		mProgress = Math.max(0, Math.min(100, progress));
		onProgressChanged(mProgress);
		invalidate();
	}

	/** What the button says at this progress. */
	protected abstract void onProgressChanged(int progress);

	@Override
	protected void onDraw(Canvas canvas) {
		if (mProgress > 0 && mProgress < 100) {
			// The fill is width times progress over 100, e.g. 60 px of a 200 px button at 30. It
			// is drawn before super.onDraw so the text stays on top, and skipped at 0 and 100.
			canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), progressPaint);
		}
		super.onDraw(canvas);
	}
}
