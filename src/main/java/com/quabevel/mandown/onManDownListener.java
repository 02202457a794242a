/*
 * Callback that receives a man-down state change as its old and new values.
 */
package com.quabevel.mandown;

public interface onManDownListener {
	public void onManDownStateChanged(ManDownState oldState, ManDownState newState);
}
