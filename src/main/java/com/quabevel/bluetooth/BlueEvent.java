/*
 * Event object carrying its source, a Bluetooth PTT state and an int connection value, set once in
 * the constructor and read back through two getters.
 */
package com.quabevel.bluetooth;

import com.quabevel.libs.AppParams;

import java.util.EventObject;

public class BlueEvent extends EventObject 
{
	
	private AppParams.BluetoothPTTState PTTclicked;
	private int Connected;
	

	private static final long serialVersionUID = -7646259130917916952L;

	
	public BlueEvent(Object arg0, AppParams.BluetoothPTTState stat, int connected) 
	{
		super(arg0);
		
		PTTclicked = stat;
		Connected = connected;
	}
	
	public AppParams.BluetoothPTTState PTTState()
	{
		return (PTTclicked);
	}
	
	public int Connected()
	{
		return (Connected);
	}

}
