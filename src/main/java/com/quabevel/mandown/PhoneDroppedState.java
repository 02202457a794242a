package com.quabevel.mandown;

/**
 * Drop state reported to onPhoneDroppedListener.
 */
public enum PhoneDroppedState { IDLE, //no state available
							    DROPPED //if phone drop state detected
	                          };
