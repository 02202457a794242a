/*
 * Holds four string constants, each equal to its own name, for module enabled, connect request,
 * disconnect request and connected device name.
 */
package com.quabevel.bluetooth;

public class BLEIntents {
	/**
	 * External call intents
	 */

	public static final String BLE_MODULE_ENABLED = "BLE_MODULE_ENABLED";
	public static final String BLE_CONNECT_REQ = "BLE_CONNECT_REQ";
	public static final String BLE_DISCONNECT_REQ = "BLE_DISCONNECT_REQ"; 
	public static final String BLE_CONNECTED_DEVICE_NAME = "BLE_CONNECTED_DEVICE_NAME"; 
	
}
