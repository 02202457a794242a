/*
 * Callback with no arguments for a reported phone drop.
 */
package com.quabevel.mandown;

public interface onPhoneDroppedListener {
	public void onPhoneDropped();
}
