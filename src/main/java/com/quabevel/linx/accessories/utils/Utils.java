/*
 * Static helpers for the accessory code: device and wired-headset queries, broadcasts whose action
 * and extra key are the same string, Bluetooth adapter lookups, keyboard dismissal, a PTT state
 * read from a raw byte packet, and a foreground check. No method keeps state beyond the log tag.
 */
package com.quabevel.linx.accessories.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.quabevel.modules.ExternalAccessoriesModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Utils {
    private static String logTag = Utils.class.getSimpleName();


    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isWiredHeadsetOn(Context context) {
        // Below Android M, or when no AudioManager is available, this returns true without asking
        // the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager audioManager = context.getSystemService(AudioManager.class);
            if (audioManager != null)
                return audioManager.isWiredHeadsetOn();
        }
        return true;
    }

    public static void notifyBroadcast(Context context, String key) {
        Intent new_intent = new Intent();
        new_intent.setAction(key);
        context.sendBroadcast(new_intent);
    }

    public static void notifyBroadcast(Context context, String key, String value) {
        Intent new_intent = new Intent();
        new_intent.setAction(key);
        // The value goes in as an extra under the same name as the action, so receivers read it
        // back with that key.
        new_intent.putExtra(key, value);
        context.sendBroadcast(new_intent);
    }

    /**
     * Boolean variant used by onKeyPressed, with the same key-as-extra layout.
     */
    private static void notifyBroadcast(Context context, String key, Boolean value) {
        Intent new_intent = new Intent();
        new_intent.setAction(key);
        new_intent.putExtra(key, value);
        context.sendBroadcast(new_intent);
    }

    public static void logInputStream(byte[] data) {
        // Logs at most the first ten bytes, and shorter arrays log only what they hold.
        for (int i = 0; i < 10; i++) {
            if (i < data.length)
                Log.d(logTag, "data[" + i + "] : " + data[i]);
        }
    }

    public static Boolean onKeyPressed(int keyCode, Context context, Boolean value) {
        // Returns true when the key was handled. The volume keys broadcast value under
        // "KEYCODE_VOLUME_UP" or "KEYCODE_VOLUME_DOWN", while the headset hook calls the module
        // handler with false whatever value is.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                notifyBroadcast(context, "KEYCODE_VOLUME_UP", value);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                notifyBroadcast(context, "KEYCODE_VOLUME_DOWN", value);
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                ExternalAccessoriesModule.onHookKeyHandler(false);
                return true;
            default:
                break;
        }

        return false;
    }

    public static BluetoothDevice getRemoteDevice(String address) {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Gives null when there is no adapter, when the address is null or empty, or when
        // getRemoteDevice throws, which it does for a malformed address.
        if ( btAdapter != null && address != null && !address.isEmpty()) {
            try {
                return btAdapter.getRemoteDevice(address);
            } catch (Exception e) {
                // invalid address
            }
        }
        return null;
    }

    public static ArrayList<BluetoothDevice> getPairedBTDevices() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            Set<BluetoothDevice> pairedDevices;
            pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices != null) {
                // The bonded set is copied into a new list. A missing adapter or a null set gives
                // an empty list.
                return new ArrayList<>(pairedDevices);} else {
                return new ArrayList<>();}
        }
        return new ArrayList<>();
    }

    public static void dismissKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is hidden only when the input method is accepting text and a view
                // has focus, because the focused view supplies the window token.
                if (imm.isAcceptingText() && context.getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static Boolean getSavoxPTT(byte[] data) {
        // Reads byte 5, so data needs at least six bytes. Only 0x50 gives true; 0x52 or any other
        // value gives false.
        Boolean pressed = data[5] == 0x50 ? true : false;
        pressed = data[5] != 0x52 ? pressed : false;
        return pressed;
    }

    public static boolean isRunningForeground (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningAppProcessInfo > runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            // Returns true only when a process with foreground importance has the app's own
            // process name.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (processInfo.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
