/*
 * Couples a Bluetooth headset to call audio and reads push-to-talk button presses from it. The
 * constructor requests a headset profile proxy and registers a receiver for connection and
 * adapter-state broadcasts. Both paths store the device in bluetoothDevice, route audio over SCO
 * through TetherSound, start connectTask to open an RFCOMM socket (the receiver only for addresses
 * containing AppParams.BluCom), and start bluCommRunnable 2.5 seconds later to read button bytes.
 * The flags isRunning and socketIsConnected are shared by the main, timer, task and reader threads
 * and end the reader loops. Stop turns audio off, closes the socket and releases the receiver and
 * proxy.
 */
package com.quabevel.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothTether 
{
	/**
	 * UUID passed to createRfcommSocketToServiceRecord when the socket to the headset is opened.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private Context mContext;
	private Activity activity;
	
	/**
	 * Saved in onServiceConnected; connectTask hands both to blueCommFunction and
	 * UnregisterReceiver to closeProfileProxy, so they stay 0 and null until the proxy arrives.
	 */
	private int bluetoothProfile;
	private BluetoothProfile bluetoothProxy;
	
	private BluetoothHeadset bluetoothHeadset 	= null;
	/**
	 * Last device seen, set by the listener and the receiver and cleared by Disconect; clearing it
	 * makes the socket retry timer cancel itself on its next run.
	 */
	private BluetoothDevice bluetoothDevice 	= null;
	/**
	 * The receiver starts a new reader only when this is null or finished, while the profile
	 * listener starts one each time it runs its setup.
	 */
	private Thread 			bluCommThread		= null;
	
	private BluetoothSocket bluetoothSocket = null;
	private InputStream		inputStream		= null;
	
	private AudioManager 	audioManager;
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Gates the reader's inner read loop; set by a successful connect and by TetherSound, cleared
	 * by read or connect errors, untethering and Disconect.
	 */
	private Boolean 		socketIsConnected 	= false;
	/**
	 * Keeps the reader's outer loop alive; once false the thread ends after its current sleep and
	 * a later tether needs a new thread.
	 */
	private Boolean			isRunning			= false;
	
	/**
	 * Action names passed to SMisc.notifyBroadcast when tethering starts or stops and when the
	 * button reports on or off.
	 */
	final public static String TETHERED_ON = "TETHERED_ON";
	final public static String TETHERED_OFF = "TETHERED_OFF";
	final public static String PTT_ON_PRESSED = "PTT_ON_PRESSED";
	final public static String PTT_OFF_PRESSED = "PTT_OFF_PRESSED";
	
	/**
	 * Receives the asynchronous result of the getProfileProxy call made in the constructor.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener()
	{

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) 
		{
			
			SDebug.Debug("###BluetoothProfile###", "###Connected###");
			
			bluetoothProfile = profile;
			bluetoothProxy = proxy;
		
            if(profile == BluetoothProfile.HEADSET) 
            {
            	try 
				{
					Thread.sleep(100);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
            	
            		bluetoothHeadset = (BluetoothHeadset) proxy;
            		List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
            		
            		SDebug.Debug("###BluetoothProfile###","Headset Connected devices nr:  " + devices.size());
            		
            		// With several connected headsets the loop keeps the last one; an empty list
            		// leaves bluetoothDevice as it was.
            		for(BluetoothDevice deviceBT : devices)
            		{
            			bluetoothDevice = deviceBT;
            		}
            		
            		if(bluetoothDevice != null && AppParams.TETHER_SOUND)
					{
						SDebug.Debug("###BluetoothProfile###","Device : " + bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]");
	            		
						// new Handler() binds to the Looper of the thread running this callback,
						// so the toast and setup run there after the callback returns.
						new Handler().post(new Runnable() 
						{
							@Override
							public void run() 
							{
		        				Toast.makeText(mContext, SMisc.getString(R.string.bthDeviceConnected, bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();          			
		    					
		        				TetherSound(bluetoothDevice, true);
		            			
		        				SDebug.Debug("### blueComm ###", "BLUEcOMMFunction");  
		        				
		        				// Connect to PTT Button!!!!
		        				connectTask  connect = new connectTask();
		        				connect.execute();
		        				
		            			SMisc.notifyBroadcast(mContext,TETHERED_ON);
		            			
		                		// The reader starts 2.5 s later, while connectTask's first connect
		                		// attempt is scheduled 0.5 s after the task runs; the one-shot
		                		// timer cancels itself after firing.
		                		final Timer t = new Timer();
		            			
		                		t.schedule(new TimerTask()
		            			{
									@Override
									public void run() 
									{
										bluCommThread = new Thread(bluCommRunnable);
						        		bluCommThread.start();
										t.cancel();
										t.purge();
									}
								}, 2500);
							}
						});
					}
            }
		}

		@Override
		public void onServiceDisconnected(int arg0) 
		{
			
		}
	};
	
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, and getProfileProxy would then
	 * throw. The one receiver is registered once per filter, four times in all.
	 */
	public BluetoothTether(Context context, Activity activity) 
	{
		mContext = context;
		this.activity = activity;
		
		isRunning = true;
		
		audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The proxy is delivered later through mProfileListener, not returned by this call.
		bluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
		
		IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		
		activity.registerReceiver(mReceiver, filter1);
		activity.registerReceiver(mReceiver, filter2);
		activity.registerReceiver(mReceiver, filter3);
		
		activity.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	
	/**
	 * Does nothing unless the saved profile is HEADSET, so a task started before the proxy arrives
	 * opens no socket. Otherwise a timer tries every 3 s, starting after 0.5 s, to open an RFCOMM
	 * socket to bluetoothDevice, and cancels itself once a connect succeeds or the device is
	 * cleared.
	 */
	private void blueCommFunction(int profile, BluetoothProfile proxy)
	{
		SDebug.Debug("################");
		if(profile == BluetoothProfile.HEADSET) 
        {
    		try 
    		{
        		Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	
            if(bluetoothDevice != null)
            {
                SDebug.Debug("###HEADSET###","Connected Device Address: " + bluetoothDevice.getAddress());
            	
                final Timer t = new Timer();
            	
                // retry the RFCOMM connection until it succeeds or the device is gone
                t.scheduleAtFixedRate(new TimerTask()
            	{
    				@Override
    				public void run() 
    				{
    					try 
   	    				{
	    					if(bluetoothDevice != null)
	    					{
								bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
								// connect() blocks until the link is up or throws IOException; the
								// catch below closes and drops the failed socket so the next run
								// creates a fresh one.
								bluetoothSocket.connect();
	    	        		
								inputStream = bluetoothSocket.getInputStream();
	    	        		
								SDebug.Debug("##BTSocketConnected##", "Connection socket ok");
	    	        		
								socketIsConnected = true;
		    				
								// cancel stops later runs, but the current run still finishes,
								// including the one-second sleep below.
								t.cancel();
				            	t.purge();
	    					}
	    					else
	    					{
	    						t.cancel();
				            	t.purge();
	    					}
    					}
    					catch (IOException connectException) 
    					{
    						socketIsConnected = false;
    						if (bluetoothSocket != null) 
    						{
                        		try 
                        		{
                        			bluetoothSocket.close();
									bluetoothSocket = null;
								} 
                        		catch (IOException connectException2) 
                        		{
                        			SDebug.Error("###BTSocketError2###", connectException.toString());
								}
    						}
    					}
    					
    					try 
    					{
							Thread.sleep(1000);
							
							SDebug.Debug("BTSocketCreated", "bluetooth socket creation ended with result: " + String.valueOf(socketIsConnected)); 
						} 
    					catch (InterruptedException e) 
    					{
    						SDebug.Error("###BTSocketInterruptedException###", e.toString());
						}
    				}
				}, 500, 3000);
            }
        }
	}
	
	/**
	 * Runs only when TETHER_SOUND is set. Any action not handled by an earlier branch is treated
	 * as a connect unless its name contains "_DISCONNECTED" or it is a disconnect request.
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();
	        // Adapter state broadcasts carry no EXTRA_DEVICE, so device is null for them.
	        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        
	        if(device != null)
	        {
	        	Log.d("BlueTooth State Changed", "DEVICE " + device.getName() + " [" + device.getAddress() + "] is now : " + action );
	        }
	        
	        if(AppParams.TETHER_SOUND)
	        {
		        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) 
	        	{
		            // The default of -1 matches no case; only STATE_OFF untethers, using the
		            // stored device because this broadcast names none.
		            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
		            switch(state) 
		            {
		                case BluetoothAdapter.STATE_OFF:
		                	untetherSound(bluetoothDevice);
		                	break;
		            }
	        	}
	        	else if(BluetoothDevice.ACTION_FOUND.equals(action)) 
	        	{
	        		Toast.makeText(mContext, SMisc.getString(R.string.bthDeviceFound) + ":" + bluetoothDevice.getName(), Toast.LENGTH_SHORT).show();
	            } 
	            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
	            {
	                // bluetooth sweep finished
	            	
	            } 
	            else 
	            {
	            	// Reached by the ACL broadcasts registered in the constructor, which carry the
	            	// device; a null address ends handling.
	            	if(device.getAddress() == null)
	            	{
	            		return;
	            	}
	            	
        			// Stored before branching so both untetherSound and the posted runnable below
        			// work on this device.
        			bluetoothDevice = device;

        			// ACTION_ACL_DISCONNECTED contains "_DISCONNECTED", so both registered ACL
        			// disconnect broadcasts untether, and ACTION_ACL_CONNECTED falls to the
        			// connect branch.
        			if(action.contains("_DISCONNECTED") || BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
	        		{
	        			untetherSound(device);
	        		}
	        		else
	        		{
	        			new Handler().post(new Runnable() 
	        			{
						 	@Override
						 	public void run() 
						 	{
	        					Toast.makeText(mContext, SMisc.getString(R.string.bthDeviceConnected, bluetoothDevice.getName()), Toast.LENGTH_SHORT).show();          			
        					
	        					if(bluetoothDevice != null)
	        					{
	        						TetherSound(bluetoothDevice, true);
	            			
	        						// Only a device whose address contains AppParams.BluCom gets
	        						// PTT handling; any other device gets audio routing alone.
	        						if(bluetoothDevice.getAddress().contains(AppParams.BluCom))
	                				{
	        							// Resets the PTT state before the new link so an ON left
	        							// from an earlier connection does not persist.
	        							AppParams.BLUCOM_STATE = AppParams.BluetoothPTTState.OFF;
	        						
	        							SMisc.notifyBroadcast(mContext,TETHERED_ON);
	                				
	        							connectTask connect = new connectTask();
	                					connect.execute();
	                					
	                					// A reader thread is created only when none is alive.
	                					if(bluCommThread == null || !bluCommThread.isAlive())
	                					{
	                						final Timer t = new Timer();
		                    			
	                						t.schedule(new TimerTask()
	                						{
	                							@Override
	                							public void run() 
	                							{
	                								SDebug.Error("bluComm", "creating blu comm thread");
	                								bluCommThread = new Thread(bluCommRunnable);
	                								bluCommThread.start();

	                								t.cancel();
	                								t.purge();
	                							}
	                						}, 2500);
	                					}
	                				}
	        					}
						 	}
	        			});
	        		}
	            }
	        }
	    }
	};
	
	/**
	 * Reader thread body. The inner loop blocks in read while socketIsConnected holds; a missing
	 * stream or an IOException drops to the outer loop, which checks again every second until the
	 * flag is set again or isRunning turns false.
	 */
	private Runnable bluCommRunnable = new Runnable() 
	{
		public void run() 
		{
			SDebug.Debug("####HERE####","after Profile");
			
			int readCnt = 0;
			// One read returns at most 20 bytes; only a read of exactly 6 bytes is decoded.
			byte buffer[] = new byte[20];
			
			while(isRunning)
			{
				try 
				{
					while(socketIsConnected)
					{
						try 
						{
							if(inputStream == null)
							{
								socketIsConnected = false;
								continue;
							}
							
							readCnt = inputStream.read(buffer);
												
							// Bytes are still read and consumed while tethering is disabled, just
							// not acted on.
							if(AppParams.TETHER_SOUND == false)
							{
								continue;
							}
																			
							switch(readCnt)
							{
								// For a 6-byte read, byte index 5 selects ON or OFF; any other
								// value there, or any other count, leaves the state unchanged, and
								// case 6 then reaches case 9's break.
								case 6:
									if (buffer[5] == (byte)0x50) // ACTION ON
									{
										AppParams.BLUCOM_STATE = AppParams.BluetoothPTTState.ON;
			        							SMisc.notifyBroadcast(mContext,PTT_ON_PRESSED);
									}
									if (buffer[5] == (byte)0x52) // ACTION OFF
									{
										AppParams.BLUCOM_STATE = AppParams.BluetoothPTTState.OFF;
			        							SMisc.notifyBroadcast(mContext,PTT_OFF_PRESSED);
									}
										
								case 9:
									break;
									
								default:
									break;
							}
							
							
						}
						catch(IOException e) 
						{
							socketIsConnected = false;
						}		
					}
					
					Thread.sleep(1000);
				}
				catch (InterruptedException e) 
				{
				}
			}
		}
	};
	
	/**
	 * Posted through a Handler bound to the caller's Looper, so callers need one. Stops both
	 * reader loops and returns audio to normal mode; only a non-null device gets the toast and
	 * TETHERED_OFF broadcast, with "?" shown for a null name.
	 */
	private void untetherSound(final BluetoothDevice device)
	{
		new Handler().post(new Runnable() 
		{
			@Override
			public void run() 
			{
				isRunning = socketIsConnected = false;
				audioManager.stopBluetoothSco();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				
				if(device == null)
					return;
				
        		Toast.makeText(mContext, SMisc.getString(R.string.bthDeviceDisconnected, (device.getName() == null)?"?":device.getName()), Toast.LENGTH_SHORT).show();
        		SMisc.notifyBroadcast(mContext, TETHERED_OFF);
        		
			}
		});
	}
	
	/**
	 * One unregisterReceiver call removes the receiver for all four filters; a repeated call
	 * throws, which is caught and logged, as is a closeProfileProxy failure.
	 */
	public void UnregisterReceiver()
	{
		try 
		{
			if ((mReceiver != null) &&  (activity != null))
			{
				SDebug.Debug("#### unregister Receiver ### ", "unregister receiver");
				activity.unregisterReceiver(mReceiver);
			}
			if (mProfileListener != null)
			{
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(bluetoothProfile, bluetoothProxy);
			}
		} catch (Exception e) 
		{
			SDebug.Error("BLUETOOTHETHETHER _ " + e.toString());
		}
	}
	
	/**
	 * A false toggle or TETHER_SOUND off stops audio and both reader loops at once. Otherwise, 2 s
	 * later on a timer thread, it sets both flags, turns SCO on and switches to communication
	 * mode; device must then be non-null because its name is logged.
	 */
	private void TetherSound(final BluetoothDevice device, Boolean toggle)
	{
		if(!toggle || !AppParams.TETHER_SOUND)
		{
			isRunning = socketIsConnected = false;
			audioManager.stopBluetoothSco();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			return;
		}
		else
		{
			final Timer t = new Timer();
			
			t.schedule(new TimerTask()
			{
				@Override
				public void run() 
				{
					SDebug.Debug("### Start Tethering ###", "tethering " + device.getName());
			
					// With socketIsConnected set before any socket exists, the reader's inner loop
					// runs; finding no stream it clears the flag and falls back to polling until
					// the connect timer sets it.
					isRunning = socketIsConnected = true;
				
					audioManager.setBluetoothScoOn(true);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					audioManager.startBluetoothSco();
					
					t.cancel();
					t.purge();
				}
			}, 2000);
		}
	}
	
	/**
	 * Must run on a Looper thread because untetherSound creates a Handler. untetherSound receives
	 * bluetoothDevice before Disconect clears the field, so its toast and TETHERED_OFF broadcast
	 * still name that device.
	 */
	public void Stop()
	{
		TetherSound(null, false);
		untetherSound(bluetoothDevice);
        Disconect();
        UnregisterReceiver();
	}
	
	/**
	 * Closes the socket and stream and clears the device and socket fields, also when a close
	 * throws; clearing the device stops a pending retry timer on its next run.
	 */
	public void Disconect()
	{
		try 
		{
			if (bluetoothSocket != null)
			{
				bluetoothSocket.close();
			}
			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			socketIsConnected = false;
			socketIsConnected = false;
			bluetoothDevice = null;
			bluetoothSocket = null;
		}catch (Exception e) 
		{
			socketIsConnected = false;
			bluetoothDevice = null;
			bluetoothSocket = null;
			SDebug.Error("##BTDisconnectError", e.toString());
		}
	}
	
	/**
	 * Runs blueCommFunction's 50 ms sleep and timer setup off the calling thread; its String
	 * arguments are ignored in favour of the saved profile and proxy.
	 */
	public class connectTask extends AsyncTask<String,Void,Void> 
	{
		
		
		@Override
		protected Void doInBackground(String... message) 
		{
			SDebug.Debug("### blueComm ###", "recreate bluComm socket");
			blueCommFunction(bluetoothProfile, bluetoothProxy);
		
			return null;
		}
		
	}
	
}
