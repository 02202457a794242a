/*
 * Lists the states of a man-down detection, from idle to triggered.
 */
package com.quabevel.mandown;

public enum ManDownState { IDLE,
						   DETECTED,
					   	   TRIGGERED,
					   	   UNKNOWN
}
