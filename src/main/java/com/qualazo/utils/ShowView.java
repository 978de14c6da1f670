/*
 * Wraps a view in a PopupWindow with a transparent background, so only the view itself shows. It
 * then places the popup either at a gravity position in a parent's window or as a drop-down under
 * an anchor. Both methods return the popup so the caller can dismiss it.
 */
package com.qualazo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ShowView {
	/** Shows the view in a popup at a place in the parent's window. */
	public static PopupWindow showPopAsLocation(View view, int width, int height, View parent, Activity activity,
			int gravity, boolean outsideTouchable) {
		PopupWindow pop = newPop(view, width, height, true);
		pop.setOutsideTouchable(outsideTouchable);
		// Gravity places it in parent's window; the 0, 0 offsets add no shift.
		pop.showAtLocation(parent, gravity, 0, 0);
		return pop;
	}

	/** Shows the view in a popup below the anchor. */
	public static PopupWindow showPopAsDropDown(View view, int width, int height, boolean focusable, View anchor,
			Activity activity) {
		PopupWindow pop = newPop(view, width, height, focusable);
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(anchor);
		return pop;
	}

	private static PopupWindow newPop(View view, int width, int height, boolean focusable) {
		PopupWindow pop = new PopupWindow(view, width, height, focusable);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return pop;
	}
}
