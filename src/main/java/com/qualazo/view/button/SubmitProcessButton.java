/*
 * Sets the button text from the clamped progress: 0 shows 下载, 1 to 99 show the percentage such as
 * "42%", and 100 shows 完成.
 */
package com.qualazo.view.button;

import android.content.Context;
import android.util.AttributeSet;

import com.qualazo.view.button.processbutton.ProcessButton;

/**
 * The download button: 下载, the percentage while it runs, 完成 at the end.
 */
public class SubmitProcessButton extends ProcessButton {
	public SubmitProcessButton(Context context) {
		super(context);
	}

	public SubmitProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onProgressChanged(int progress) {
		setText(progress == 0 ? "下载" : progress >= 100 ? "完成" : progress + "%");
	}
}
