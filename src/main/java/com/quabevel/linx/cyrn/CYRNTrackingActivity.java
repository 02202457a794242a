/*
 * Shows a wake-up alert over the lock screen while the chosen device is being tracked: it plays a
 * tone and vibrates according to saved preferences, then switches to a connected message when a
 * GATT-connected broadcast arrives. Binding to CYRNBluetoothLeService sets its isTrackingGoingOn
 * flag, and onDestroy clears it. startTracker fills ring, vibrate and trackingMsg, which the
 * cancel button and mGattUpdateReceiver later stop or rewrite. A disconnected broadcast runs
 * startTracker again to restart the alert.
 */
package com.quabevel.linx.cyrn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.R;
import com.quabevel.linx.cyrn.ble.CYRNBluetoothLeService;

public class CYRNTrackingActivity extends AppCompatActivity {


    CYRNBluetoothLeService mCYRNBluetoothLeService;

    Ringtone ring;
    Vibrator vibrate;
    TextView trackingMsg;
    Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cyrntracking);

        Window window = getWindow();
        // These flags let the alert appear above the keyguard, turn the screen on and keep it on
        // while the activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent gattServiceIntent = new Intent(this, CYRNBluetoothLeService.class);
        bindService(gattServiceIntent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                mCYRNBluetoothLeService = ((CYRNBluetoothLeService.LocalBinder) service).getService();
                // Marks tracking as active on the service for as long as this activity lives;
                // onDestroy resets it to false.
                mCYRNBluetoothLeService.isTrackingGoingOn = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mCYRNBluetoothLeService = null;
            }
        }, BIND_AUTO_CREATE);

        // The receiver is registered before startTracker runs, but broadcasts registered this way
        // are delivered on the main thread only after onCreate returns, so ring, vibrate and
        // trackingMsg are already set when onReceive uses them.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        startTracker();

        cancelBtn = (Button) findViewById(R.id.cancel_button);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the sound and vibration started by the latest startTracker call before
                // closing the alert.
                ring.stop();
                vibrate.cancel();
                finish();
            }
        });
    }

    void startTracker() {
        trackingMsg = (TextView) findViewById(R.id.tracking_msg);

        // set message
        String msg = String.format(getResources().getString(R.string.cyrn_tracking_progress), PreferenceHelper.getSettingValue("cyrn_device_name", ""));
        trackingMsg.setText(msg);

        // play tone
        String packageName = getApplicationContext().getPackageName();

        Uri soundUri = Uri.parse("android.resource://" + packageName + "/raw/" + "cyrn_range_out");

        ring = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
        vibrate = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // With the defaults (loud tone false, silent app false) no tone plays; it plays only when
        // loud tone is on and silent app is off.
        if (PreferenceHelper.getSettingValue("cyrn_loud_tone", false) &&
                !PreferenceHelper.getSettingValue("cyrn_silent_app", false))
            ring.play();

        if (PreferenceHelper.getSettingValue("cyrn_vibrate", true)) {
            // VibrationEffect exists from API 26; older devices use the long overload, and both
            // paths vibrate once for 1000 ms.
            if (Build.VERSION.SDK_INT >= 26)
                vibrate.vibrate(VibrationEffect.createOneShot(1000L, VibrationEffect.DEFAULT_AMPLITUDE));
            else vibrate.vibrate(1000L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mCYRNBluetoothLeService.isTrackingGoingOn = false;
            unregisterReceiver(mGattUpdateReceiver);
            mCYRNBluetoothLeService = null;
        } catch (Exception e) {
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_GATT_CONNECTED".equals(action)) {
                ring.stop();
                vibrate.cancel();

                // On connect the cancel button is relabelled as done but still finishes the
                // activity, and the progress view is hidden.
                cancelBtn.setText(R.string.cyrn_done);
                findViewById(R.id.timer_progress).setVisibility(View.GONE);

                String msg = String.format(getResources().getString(R.string.cyrn_connected_to), PreferenceHelper.getSettingValue("cyrn_device_name", ""));
                trackingMsg.setText(msg);

            } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect restarts the alert, replacing ring with a new Ringtone and
                // vibrating again if the preference allows.
                startTracker();
            }
        }

    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

}
