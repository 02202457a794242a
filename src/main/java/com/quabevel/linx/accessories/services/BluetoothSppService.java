package com.quabevel.linx.accessories.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quabevel.libs.SDebug;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Serial Port Profile link to a Bluetooth accessory (PTT/SOS buttons). One thread opens the
 * RFCOMM socket, another reads it; each text the accessory sends (e.g. "+PTT=P") is reported to
 * the handler as MESSAGE_READ.
 *
 * The service is bound by BackgroundService only to keep the process alive; the instance that does
 * the work is built with new BluetoothSppService(handler), so none of this code uses the Context.
 */
public class BluetoothSppService extends Service
{
	private static final String LOG_TAG = "BluetoothSppService";

	/**
	 * This is the well-known Serial Port Profile UUID, so the RFCOMM socket opens a serial channel
	 * to the device.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Connection states, sent as arg1 of MESSAGE_STATE_CHANGE
	public static final int STATE_NONE = 0;			// stopped
	public static final int STATE_READY = 1;		// started, no connection
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_DISCONNECTED = 4;	// a connection or an attempt was lost

	// msg.what values sent to the handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;		// obj: the text received
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;	// data: DEVICE_NAME
	public static final int MESSAGE_TOAST = 5;		// data: TOAST
	public static final int MESSAGE_BLUETOOTH_CONNECTED = 6;	// the accessory's headset link is up
	public static final int MESSAGE_BLUETOOTH_DISCONNECTED = 7;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;
	/**
	 * Connection attempts that failed since the last successful connection; the callers stop
	 * retrying at 10.
	 */
	private int mFailed = 0;

	/**
	 * Used by Android when the service is bound.
	 */
	public BluetoothSppService()
	{
		// With a null handler, every send below is skipped, so the bound instance never posts
		// anything.
		this(null);
	}

	public BluetoothSppService(Handler handler)
	{
		mHandler = handler;
		// getDefaultAdapter returns null on a device without Bluetooth; the uses of mAdapter check
		// for that.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// A non-null binder is needed for the client's onServiceConnected to be called.
		return new Binder();
	}

	@Override
	public void onDestroy()
	{
		stop();
		super.onDestroy();
	}

	/**
	 * Yogis accessories are recognised by their advertised name.
	 */
	public static boolean isYogisDevice(BluetoothDevice device)
	{
		if (device == null)
			return false;
		try
		{
			String name = device.getName();
			// The match ignores case, e.g. "YOGIS-12" is a Yogis device.
			return name != null && name.toLowerCase().contains("yogis");
		}
		catch (SecurityException e)
		{
			// BLUETOOTH_CONNECT not granted
			return false;
		}
	}

	public boolean isBluetoothHeadsetConnected()
	{
		try
		{
			// This is true when any device is connected on the headset profile, not necessarily
			// the accessory.
			return mAdapter != null && mAdapter.isEnabled()
					&& mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		}
		catch (SecurityException e)
		{
			return false;
		}
	}

	public synchronized int getState()
	{
		return mState;
	}

	public synchronized boolean getConnected()
	{
		return mState == STATE_CONNECTED;
	}

	public synchronized int getFailed()
	{
		return mFailed;
	}

	/**
	 * Drops any connection and makes the service ready for connect(), with the failure count reset.
	 */
	public synchronized void start()
	{
		SDebug.Debug(LOG_TAG, "start");
		cancelThreads();
		mFailed = 0;
		setState(STATE_READY);
	}

	/**
	 * Connects to the device, replacing any current connection or attempt. A null device only
	 * cancels them.
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		SDebug.Debug(LOG_TAG, "connect to: " + device);
		// The callers retry on timers; an attempt already under way for the same device is kept.
		if (device != null && mState == STATE_CONNECTING && mConnectThread != null
				&& device.getAddress().equals(mConnectThread.mDevice.getAddress()))
			return;
		cancelThreads();
		if (device == null)
		{
			// A stopped service stays in STATE_NONE; otherwise the cancelled work leaves it ready.
			if (mState != STATE_NONE)
				setState(STATE_READY);
			return;
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// The thread starts before the state is set, but connect() holds the lock, so its
		// synchronized callbacks cannot report until STATE_CONNECTING is in place.
		setState(STATE_CONNECTING);
	}

	public synchronized void stop()
	{
		SDebug.Debug(LOG_TAG, "stop");
		cancelThreads();
		setState(STATE_NONE);
	}

	private void cancelThreads()
	{
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private void setState(int state)
	{
		mState = state;
		// arg1 carries the new state; arg2 is unused.
		send(mHandler != null ? mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1) : null);
	}

	private void send(Message msg)
	{
		if (msg != null)
			mHandler.sendMessage(msg);
	}

	private void sendWithData(int what, String key, String value)
	{
		if (mHandler == null)
			return;
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		// The finished ConnectThread is only dropped, not cancelled, because cancel() would close
		// the socket now owned by ConnectedThread.
		mConnectThread = null;
		mFailed = 0;
		// A Yogis device streams data, so its reads are reported without splitting into lines.
		mConnectedThread = new ConnectedThread(socket, isYogisDevice(device));
		mConnectedThread.start();

		String name;
		try
		{
			name = device.getName();
		}
		catch (SecurityException e)
		{
			name = null;
		}
		// The address is used when the name is unknown or the permission is missing.
		sendWithData(MESSAGE_DEVICE_NAME, DEVICE_NAME, name != null ? name : device.getAddress());
		setState(STATE_CONNECTED);
		// MESSAGE_BLUETOOTH_CONNECTED is sent only if the headset link is already up at this
		// moment; nothing resends it later.
		if (isBluetoothHeadsetConnected() && mHandler != null)
			mHandler.sendEmptyMessage(MESSAGE_BLUETOOTH_CONNECTED);
	}

	private synchronized void connectionFailed(ConnectThread thread)
	{
		// A cancelled attempt was replaced on purpose and is not counted.
		if (mConnectThread != thread)
			return;
		mConnectThread = null;
		// Only start() or a successful connection resets this count; a lost connection does not
		// add to it.
		mFailed++;
		SDebug.Error(LOG_TAG, "connection failed (" + mFailed + ")");
		setState(STATE_DISCONNECTED);
	}

	private synchronized void connectionLost(ConnectedThread thread)
	{
		// A thread closed by cancelThreads also ends up here, through its failed read; this check
		// stops it from reporting a loss for a connection that was replaced.
		if (mConnectedThread != thread)
			return;
		mConnectedThread = null;
		SDebug.Error(LOG_TAG, "connection lost");
		setState(STATE_DISCONNECTED);
		if (mHandler != null)
			mHandler.sendEmptyMessage(MESSAGE_BLUETOOTH_DISCONNECTED);
		sendWithData(MESSAGE_TOAST, TOAST, "Bluetooth accessory disconnected");
	}

	/**
	 * Opens the RFCOMM socket; connect() blocks until it succeeds or throws.
	 */
	private class ConnectThread extends Thread
	{
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device)
		{
			mDevice = device;
		}

		@Override
		public void run()
		{
			try
			{
				// Discovery slows a connection down, so it is stopped first.
				if (mAdapter != null)
					mAdapter.cancelDiscovery();
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				// This blocks; cancel() from another thread closes mSocket, which makes connect()
				// throw.
				mSocket.connect();
			}
			catch (IOException | SecurityException e)
			{
				SDebug.Error(LOG_TAG, "connect: " + e.toString());
				// The socket is closed before reporting, so a failed attempt leaves no half-open
				// socket.
				cancel();
				connectionFailed(this);
				return;
			}

			// The check is made under the service lock so a cancel that lands after connect()
			// returned is still seen; otherwise a replaced attempt would overwrite the current
			// connection.
			synchronized (BluetoothSppService.this)
			{
				if (mConnectThread != this)
				{
					// cancelled while connecting
					cancel();
					return;
				}
				connected(mSocket, mDevice);
			}
		}

		void cancel()
		{
			try
			{
				if (mSocket != null)
					mSocket.close();
			}
			catch (IOException e)
			{
				SDebug.Error(LOG_TAG, "close of connect socket failed: " + e.toString());
			}
		}
	}

	/**
	 * Reads the accessory's texts. They are plain lines such as "+PTT=P" or "C:SOS*", split on
	 * CR/LF; a Yogis device streams data, so its reads are passed on whole. Bytes map one to one
	 * to chars (ISO-8859-1).
	 */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mSocket;
		private final boolean mRawReads;
		private InputStream mInStream;

		ConnectedThread(BluetoothSocket socket, boolean rawReads)
		{
			mSocket = socket;
			mRawReads = rawReads;
		}

		@Override
		public void run()
		{
			byte[] buffer = new byte[1024];
			try
			{
				mInStream = mSocket.getInputStream();
				while (true)
				{
					// read blocks until data arrives and returns -1 at end of stream; that case is
					// turned into an IOException so both endings take the connection-lost path.
					int bytes = mInStream.read(buffer);
					if (bytes < 0)
						throw new IOException("end of stream");
					// ISO-8859-1 maps every byte to one char, so decoding never fails; each read
					// is handled alone, and nothing is carried over to the next read.
					String text = new String(buffer, 0, bytes, StandardCharsets.ISO_8859_1);
					if (mRawReads)
					{
						report(text);
						continue;
					}
					// For example, "+PTT=P\r\n+PTT=R\r\n" gives "+PTT=P" and "+PTT=R"; an empty
					// leading piece from text that starts with CR/LF is skipped below.
					for (String line : text.split("[\r\n]+"))
					{
						if (!line.trim().isEmpty())
							report(line.trim());
					}
				}
			}
			catch (IOException e)
			{
				SDebug.Error(LOG_TAG, "read: " + e.toString());
				connectionLost(this);
			}
		}

		private void report(String text)
		{
			if (mHandler != null)
				mHandler.obtainMessage(MESSAGE_READ, text).sendToTarget();
		}

		void cancel()
		{
			try
			{
				// Closing unblocks the read in run(); the resulting connectionLost call is ignored
				// once this thread is no longer current.
				mSocket.close();
			}
			catch (IOException e)
			{
				SDebug.Error(LOG_TAG, "close of connected socket failed: " + e.toString());
			}
		}
	}
}
