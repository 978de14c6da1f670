/*
 * Callback that gets a time wheel together with its old and new values.
 */
package com.qualazo.view.time;

/**
 * Told when a time wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
