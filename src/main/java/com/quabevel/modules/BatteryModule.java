/*
 * Watches the battery level and charging state and broadcasts INTENT_BATTERY_STATE_CHANGED through
 * SMisc.notifyBroadcast. A single shared instance keeps a baseline reading. startMonitoring both
 * registers for power and battery broadcasts and starts a self-repeating timer, and each path runs
 * the same check. That check broadcasts only when the level has moved by five points or the
 * charging state has flipped since the baseline. Readings come from the sticky battery-changed
 * intent each time, and stopMonitoring cancels the timer, unregisters the receiver and clears the
 * baseline.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;

import com.quabevel.classes.BatteryStatus;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

public class BatteryModule {

    private final static String LOG_TAG = BatteryModule.class.getName();

    public final static String PREVIOUS_BATTERY_PERCENTAGE = "previous_battery_percentage";
    public final static String PREVIOUS_POWER_CONNECTION   = "previous_power_connection";

    public final static String BATTERY_PERCENTAGE = "battery_percentage";
    public final static String POWER_CONNECTION   = "power_connection";

    public final static String INTENT_BATTERY_STATE_CHANGED = "intent_battery_state_changed";

    /**
     * Five minutes between timer checks.
     */
    private final long batteryCheckIntervalMs = 300000;

    /**
     * getInstance stores the context from its first call in this static instance; contexts passed
     * to later calls are not kept.
     */
    private static BatteryModule instance;
    private Context context;

    private Handler handler;
    /**
     * Zero means no baseline yet, so the next check stores its reading instead of comparing.
     */
    private float previousBatteryPercentage = 0;
    private boolean prevIsCharging = false;

    private Runnable batteryStateCallback = new Runnable() {
        // Once stopMonitoring has cleared handler, this run returns without rescheduling;
        // otherwise it checks and posts itself again after batteryCheckIntervalMs.
        public void run() {

            if(handler == null) {
                return;
            }

            BatteryModule.this.handleBatteryStateCheck();
            handler.postDelayed(this, batteryCheckIntervalMs);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null) return;

            SDebug.Error(LOG_TAG, "BroadcastReceived : " + action);

            // Every power or battery action runs the same threshold check as the timer, so
            // frequent battery-changed broadcasts still yield an event only on a 5-point move or a
            // charging flip.
            BatteryModule.this.handleBatteryStateCheck();
        }
    };

    private BatteryModule(Context context) {
        this.context = context;
    }

    public static BatteryModule getInstance(Context context) {
        if(instance == null) {
            instance = new BatteryModule(context);
        }

        return instance;
    }

    public void startMonitoring() {
        // Stopping first means repeated calls never stack a second receiver or timer loop, and it
        // also resets the baseline.
        stopMonitoring();
        registerBroadcastIntents();

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one. The immediate post makes the first check set the baseline.
        handler = new Handler();
        handler.post(batteryStateCallback);
    }

    private void handleBatteryStateCheck() {

        float currentPercentage = getBatteryPercentage(context);
        boolean currentlyCharging = isBatteryCharging(context);

        SDebug.Error(LOG_TAG, "handleBatteryStateCheck - Current: "+currentPercentage+"% [was "+previousBatteryPercentage+"%] | charging "+currentlyCharging+" [was "+prevIsCharging+"]");

        // First run
        if (previousBatteryPercentage == 0) {
            // A reading of exactly 0% leaves the baseline at zero, so the next check is treated as
            // a first run again.
            previousBatteryPercentage = currentPercentage;
            prevIsCharging = isBatteryCharging(context);
        }

        // Since last run....
        else {
            // Example: with a baseline of 80%, a reading of 77% and no charging change sends
            // nothing and keeps 80%, so small drops add up. A later 74.5% differs by 5.5 and is
            // broadcast.
            if (Math.abs(currentPercentage - previousBatteryPercentage) >= 5 || currentlyCharging != prevIsCharging) {
                // Broadcasting before the fields are updated is what puts the old baseline into
                // the bundle's previous values.
                broadcastCurrentBatteryStatus(currentPercentage, currentlyCharging);
                previousBatteryPercentage = currentPercentage;
                prevIsCharging = currentlyCharging;
            }
        }
    }

    // -------------

    public void stopMonitoring() {

        previousBatteryPercentage = 0;

        if(handler != null) {
            handler.removeCallbacks(batteryStateCallback);
            handler = null;
        }

        // Throws IllegalArgumentException when the receiver was never registered, as on the first
        // startMonitoring, and unregisterReceivers swallows it.
        unregisterReceivers(mReceiver);
    }

    private void registerBroadcastIntents() {
        try {
            SDebug.Error(LOG_TAG, "registerBroadcastIntents");
            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            // A failed registration is only printed, and the timer checks still run.
            context.registerReceiver(mReceiver, filter);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceivers(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException ignored) {}
    }

    // -------------

    public void requestBatteryStatus(Context context) {
        // Broadcasts at once, with no threshold and without moving the baseline; the previous
        // percentage is 0 when no baseline is set.
        this.broadcastCurrentBatteryStatus(this.getBatteryPercentage(context), this.isBatteryCharging(context));
    }

    private void broadcastCurrentBatteryStatus(float currentPercentage, boolean currentlyCharging) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(POWER_CONNECTION, currentlyCharging);
        bundle.putFloat(BATTERY_PERCENTAGE, currentPercentage);
        bundle.putBoolean(PREVIOUS_POWER_CONNECTION, prevIsCharging);
        bundle.putFloat(PREVIOUS_BATTERY_PERCENTAGE, previousBatteryPercentage);

        SMisc.notifyBroadcast(this.context, INTENT_BATTERY_STATE_CHANGED, bundle);
    }

    public BatteryStatus getBatteryStatus(Context context) {
        return new BatteryStatus(this.isBatteryCharging(context), this.getBatteryPercentage(context));
    }

    public float getBatteryPercentage(Context context) {

        Intent batteryIntent = this.getBatteryIntent(context);

        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);

        // Level over scale as a percentage: level 45 on scale 50 gives 90.0.
        return 100 * (float) level / (float)scale;
    }

    public boolean isBatteryCharging(Context context) {

        Intent batteryIntent = this.getBatteryIntent(context);
        int status = batteryIntent.getIntExtra("status", -1);

        // A full battery counts as charging too.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public boolean isUSBCharging(Context context) {

        Intent batteryIntent = this.getBatteryIntent(context);
        int plugged = batteryIntent.getIntExtra("plugged", -1);

        // Any other plug type, or no plug, gives false; isACCharging works the same way for AC.
        return plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public boolean isACCharging(Context context) {

        Intent batteryIntent = this.getBatteryIntent(context);
        int plugged = batteryIntent.getIntExtra("plugged", -1);

        return plugged == BatteryManager.BATTERY_PLUGGED_AC;
    }

    private Intent getBatteryIntent(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and just returns the current sticky battery-changed
        // intent, so every reader gets a fresh snapshot.
        Intent intent = context.registerReceiver(null, intentFilter);

        return intent;
    }
}
