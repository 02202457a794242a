package com.quabevel.linx.cyrn.ble;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.quabevel.enums.EmergencyType;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.CYRNTrackingActivity;
import com.quabevel.services.BackgroundService;

/**
 * Keeps a GATT connection to the paired CYRN tracker (address in the "cyrn_device_address"
 * setting) while bound.
 * - A press of the tracker's button is broadcast as ACTION_DATA_RESPONSE and, while the CYRN
 *   service is turned on, raises a CYRN emergency.
 * - When the tracker drops out unexpectedly (out of range) while the CYRN service is on, the
 *   tracking alarm (CYRNTrackingActivity) is shown, and the connection is retried in the background
 *   so ACTION_GATT_CONNECTED ends the alarm when the tracker comes back.
 */
public class CYRNBluetoothLeService extends Service {
    private static final String LOG_TAG = "CYRNBluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_RESPONSE = "ACTION_DATA_RESPONSE";

    private static final String CHANNEL_ID = "cyrn_notifications";
    /**
     * One id is shared by every notice, so a new notice replaces the old one and a connection
     * cancels whichever is showing.
     */
    private static final int NOTIFICATION_ID = 13337;
    /** Presses closer together than this count as one. */
    private static final long BUTTON_DEBOUNCE_MS = 3000;

    /** Set by CYRNTrackingActivity while the tracking alarm is on screen. */
    public boolean isTrackingGoingOn = false;

    public class LocalBinder extends Binder {
        public CYRNBluetoothLeService getService() {
            return CYRNBluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Volatile because the GATT callbacks write it on a Binder thread while the main thread reads
     * it.
     */
    private volatile boolean isConnected = false;
    /** True when the app closed the connection on purpose, so the drop is not an alarm. */
    private volatile boolean isDisconnectRequested = false;
    private boolean isAppOn = true;
    private boolean isReceiverRegistered = false;
    /**
     * Read and written only in onButtonPressed, which always runs through mainHandler.
     */
    private long lastButtonPressMs = 0;

    /**
     * Static so it can be used before the service is bound. It returns false on a device without
     * Bluetooth.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        // Until the toggle has been saved, the service counts as on.
        isAppOn = PreferenceHelper.getSettingValue("cyrn_service_on", true);

        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        isReceiverRegistered = true;

        // Returns false quietly when Bluetooth is off or nothing is paired. bluetoothStateReceiver
        // connects again when Bluetooth comes on.
        connect(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    // Turn on/off of the CYRN service (the toggle of CYRNMainFragment) --------------------------------

    public void appTurnedOn() {
        isAppOn = true;
        if (!isConnected) {
            connect(true);
        }
    }

    /**
     * The tracker stays connected (so it can be turned on again), but its button and its range
     * are ignored.
     */
    public void appTurnedOff() {
        isAppOn = false;
    }

    // Connection ------------------------------------------------------------------------------------

    /**
     * Connects to the paired tracker. With autoConnect the system waits for the tracker to come in
     * range; without it, one direct attempt is made (used right after pairing).
     *
     * @return false when Bluetooth is off, no tracker is paired or the address is not valid
     */
    public boolean connect(boolean autoConnect) {
        String address = PreferenceHelper.getSettingValue("cyrn_device_address", "");
        if (isBluetoothOff() || address == null || address.isEmpty()) {
            return false;
        }
        // Cleared before connecting, so the next unexpected drop counts as a lost tracker again.
        isDisconnectRequested = false;
        try {
            if (bluetoothGatt != null) {
                // For the same address, the existing GATT object reconnects with its callback. For
                // another address, the old one is closed first so its events stop.
                if (address.equals(bluetoothGatt.getDevice().getAddress())) {
                    return bluetoothGatt.connect();
                }
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address. Without the
            // Bluetooth connect permission, SecurityException is thrown. Both are caught below and
            // give false.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            bluetoothGatt = device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            SDebug.Error(LOG_TAG, "connecting to " + address + (autoConnect ? " (auto)" : ""));
            return bluetoothGatt != null;
        } catch (IllegalArgumentException | SecurityException e) {
            SDebug.Error(LOG_TAG, "connect: " + e.toString());
            return false;
        }
    }

    /**
     * Closes the connection on purpose (the tracker is being removed).
     */
    public void disconnect() {
        // The broadcast is sent here because any later callback from the closed GATT fails the
        // gatt == bluetoothGatt check and is ignored.
        closeGatt();
        broadcast(ACTION_GATT_DISCONNECTED);
    }

    public boolean checkConnectionState() {
        return bluetoothGatt != null && isConnected;
    }

    public boolean checkConnectionState(BluetoothGatt gatt) {
        // True only for the current connection object, so a caller holding a replaced GATT gets
        // false.
        return gatt != null && gatt == bluetoothGatt && isConnected;
    }

    public BluetoothGatt getGatt() {
        return bluetoothGatt;
    }

    public boolean isBluetoothOff() {
        return bluetoothAdapter == null || !bluetoothAdapter.isEnabled();
    }

    /**
     * Writes a single byte, such as CYRNConstants.STEALTH_SILENT_MODE to the stealth
     * characteristic. A null GATT or characteristic is ignored.
     */
    public void writeSettingsToBLE(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte value) {
        if (gatt == null || characteristic == null) {
            return;
        }
        try {
            characteristic.setValue(new byte[]{value});
            gatt.writeCharacteristic(characteristic);
        } catch (SecurityException e) {
            SDebug.Error(LOG_TAG, "writeSettingsToBLE: " + e.toString());
        }
    }

    /**
     * Stops everything before the service is stopped: no alarm, no reconnection.
     */
    public void stop() {
        closeGatt();
        // Drops the posted disconnect handling, so a pending drop cannot raise the alarm or
        // reconnect after stop.
        mainHandler.removeCallbacksAndMessages(null);
        // Unregistering twice throws. stop can be called directly and then again from onDestroy.
        if (isReceiverRegistered) {
            unregisterReceiver(bluetoothStateReceiver);
            isReceiverRegistered = false;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void closeGatt() {
        // Set before disconnecting, so the posted disconnected handling takes the drop as on
        // purpose and neither alarms nor reconnects.
        isDisconnectRequested = true;
        isConnected = false;
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            } catch (SecurityException e) {
                SDebug.Error(LOG_TAG, "closeGatt: " + e.toString());
            }
            // Later callbacks from the closed GATT then fail the gatt != bluetoothGatt check.
            bluetoothGatt = null;
        }
    }

    // User notice -----------------------------------------------------------------------------------

    /**
     * Shows the message as a notification. An autoCancel notice goes away when tapped; the other
     * kind (e.g. "turn Bluetooth on") stays until the tracker connects.
     */
    public void notifyUser(String message, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notification channels exist only from Android 8. Creating an existing channel again
        // keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "CYRN", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("CYRN")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(autoCancel)
                .setOngoing(!autoCancel);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted
            SDebug.Error(LOG_TAG, "notifyUser: " + e.toString());
        }
    }

    // Events ----------------------------------------------------------------------------------------

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        // Limited to this app's own package, so only its receivers get the event.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void onTrackerLost() {
        // Raises only one alarm until CYRNTrackingActivity clears isTrackingGoingOn. The flag is
        // set before starting the activity and reset if starting fails, so the next loss tries
        // again.
        if (!isAppOn || isTrackingGoingOn) {
            return;
        }
        isTrackingGoingOn = true;
        Intent intent = new Intent(this, CYRNTrackingActivity.class);
        // A service needs FLAG_ACTIVITY_NEW_TASK to start an activity. SINGLE_TOP reuses the alarm
        // when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Starting an activity from the background needs the "display over other apps" permission
            isTrackingGoingOn = false;
            SDebug.Error(LOG_TAG, "Unable to show the tracking alarm: " + e.toString());
        }
    }

    private void onButtonPressed() {
        // Every press is broadcast, even while the service is off or the press falls inside the
        // debounce window. Only the emergency is limited.
        broadcast(ACTION_DATA_RESPONSE);
        long now = System.currentTimeMillis();
        // Only accepted presses move lastButtonPressMs. With presses at 0, 2500 and 3100 ms, the
        // first sends an emergency, the second is dropped (2500 < 3000), and the third sends
        // another (3100 - 0 ≥ 3000).
        if (!isAppOn || now - lastButtonPressMs < BUTTON_DEBOUNCE_MS) {
            return;
        }
        lastButtonPressMs = now;
        BackgroundService backgroundService = BackgroundService.getInstance();
        // When BackgroundService is not running, the press is broadcast but sends no emergency.
        if (backgroundService != null) {
            SDebug.Error(LOG_TAG, "CYRN button pressed: sending emergency");
            backgroundService.onEmergencyRequest(EmergencyType.CYRN);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // Ignores events from a GATT that has been replaced or closed.
            if (gatt != bluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                SDebug.Error(LOG_TAG, "connected");
                isConnected = true;
                // Posted because GATT callbacks arrive off the main thread, where the broadcasts
                // and notifications are handled.
                mainHandler.post(() -> {
                    broadcast(ACTION_GATT_CONNECTED);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(NOTIFICATION_ID);
                    }
                });
                try {
                    // Discovery runs after every connection, because onServicesDiscovered turns
                    // the key press notifications on again for each one.
                    gatt.discoverServices();
                } catch (SecurityException e) {
                    SDebug.Error(LOG_TAG, "discoverServices: " + e.toString());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                SDebug.Error(LOG_TAG, "disconnected, status " + status);
                // Taken before clearing, so an attempt that never connected does not raise the
                // alarm but is still retried.
                boolean wasConnected = isConnected;
                isConnected = false;
                mainHandler.post(() -> {
                    broadcast(ACTION_GATT_DISCONNECTED);
                    // Read when the posted code runs, so a disconnect or stop called before then
                    // also stops the alarm and the retry.
                    if (isDisconnectRequested) {
                        return;
                    }
                    if (wasConnected) {
                        onTrackerLost();
                    }
                    // Wait for the tracker to come back in range.
                    closeGatt();
                    // closeGatt has just set isDisconnectRequested, and connect clears it, so the
                    // next drop counts as lost again.
                    connect(true);
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(CYRNConstants.SERVICE_VSN_SIMPLE_SERVICE);
            BluetoothGattCharacteristic keyPress = service != null ? service.getCharacteristic(CYRNConstants.KEY_PRESS_CHARACTERISTIC) : null;
            if (keyPress == null) {
                SDebug.Error(LOG_TAG, "tracker service not found (status " + status + ")");
                return;
            }
            try {
                // Both steps are needed. The local setting only delivers notifications to
                // gattCallback, and the descriptor write asks the tracker to send them.
                gatt.setCharacteristicNotification(keyPress, true);
                BluetoothGattDescriptor config = keyPress.getDescriptor(CYRNConstants.CLIENT_CHARACTERISTIC_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
            } catch (SecurityException e) {
                SDebug.Error(LOG_TAG, "enable notifications: " + e.toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!CYRNConstants.KEY_PRESS_CHARACTERISTIC.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            // Only a non-zero first byte is a press. Releases (0) and empty values are ignored.
            // The press is handled on the main thread, where the debounce state lives.
            if (value != null && value.length > 0 && value[0] != 0) {
                mainHandler.post(CYRNBluetoothLeService.this::onButtonPressed);
            }
        }
    };

    /**
     * Reconnects when Bluetooth comes back on; asks for it when it is turned off with a tracker
     * paired.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches no state and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                // A GATT from before Bluetooth restarted is closed, and a fresh automatic
                // connection is started.
                closeGatt();
                connect(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                // Closing marks the drop as on purpose, so turning Bluetooth off raises no alarm.
                // The notice below stays until the tracker connects.
                closeGatt();
                if (!PreferenceHelper.getSettingValue("cyrn_device_address", "").isEmpty()) {
                    notifyUser(getString(R.string.cyrn_turn_on_bt), false);
                }
            }
        }
    };
}
