/*
 * Wraps Android runtime permission checks and requests for a fixed set of permissions, and keeps a
 * small per-permission record in the default SharedPreferences so that a denial can be told apart
 * from a permanent block. Each check method funnels into checkPermissionStatus and each request
 * method into requestPermission, both keyed by the platform permission string. requestPermission
 * marks a permission INPROGRESS and refuses to ask again while that mark stands, so
 * resetInProgressPermissions has to run after a request is answered before the same permission can
 * be requested again.
 */
package com.quabevel.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.quabevel.classes.MyApplication;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;

public class PermissionsModule {

    /**
     * Fully qualified class name, used as the tag for the request log line.
     */
    private static final String LOG_TAG = PermissionsModule.class.getName();


    public static final String PERMISSION_ALLOWED = "permission_allowed";

    /**
     * Request codes handed to ActivityCompat.requestPermissions or startActivityForResult; the
     * platform returns the code with the result so the caller can tell which request was answered.
     * REQUEST_STORAGE and REQUEST_PHONE are each shared by two request methods below.
     */
    public static final int REQUEST_LOCATION = 1112;
    public static final int REQUEST_MICROPHONE = 1111;
    public static final int REQUEST_CAMERA = 1110;
    public static final int REQUEST_SYSTEM_ALERT_WINDOW = 1121;
    public static final int REQUEST_SEND_SMS = 1117;
    public static final int REQUEST_PHONE = 1114;
    public static final int REQUEST_CONTACTS = 1118;
    public static final int REQUEST_STORAGE = 1113;
    public static final int REQUEST_ACTIVITY_RECOGNITION = 1120;
    public static final int REQUEST_EXTERNAL_STORAGE_WRITE = 1115;
    public static final int REQUEST_EXTERNAL_STORAGE_READ = 1116;

    /**
     * checkPermissionStatus returns only ALLOWED, DENIED or BLOCKED; NONE and INPROGRESS appear
     * only as stored preference values, with NONE standing for a permission that has no stored
     * entry.
     */
    public enum PermissionResult {
        NONE, INPROGRESS, ALLOWED, DENIED, BLOCKED;
    }

    /**
     * Context overload for callers without an Activity; a null context falls back to the
     * application context inside checkPermissionStatus.
     */
    public static PermissionResult isLocationAllowed(Context context) {
        return checkPermissionStatus(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static PermissionResult isLocationAllowed(Activity activity) {
        return checkPermissionStatus(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestLocationPermission(final Activity activity){
        requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION);
    }

    public static PermissionResult isContactsAllowed(Activity activity){
        return checkPermissionStatus(activity, Manifest.permission.READ_CONTACTS);
    }
    public static void requestContactsPermission(final Activity activity){ requestPermission(activity, Manifest.permission.READ_CONTACTS, REQUEST_CONTACTS); }


    public static PermissionResult isSMSAllowed(Activity activity){
        return checkPermissionStatus(activity, Manifest.permission.SEND_SMS);
    }
    public static void requestSMSPermission(final Activity activity) {
        requestPermission(activity, Manifest.permission.SEND_SMS, REQUEST_SEND_SMS);
    }

    public static PermissionResult isMicrophoneAllowed(Context context) {
        return checkPermissionStatus(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestMicrophonePermission(final Activity activity) {
        requestPermission(activity, Manifest.permission.RECORD_AUDIO, REQUEST_MICROPHONE);
    }

    public static void requestExternalStoragePermissionToWrite(final Activity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_EXTERNAL_STORAGE_WRITE);
    }

    public static PermissionResult isExternalStorageAllowed(Activity activity) {
        return checkPermissionStatus(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static PermissionResult isWriteToStorageAllowed(Activity activity) {
        return checkPermissionStatus(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public static void requestWriteToStoragePermission(final Activity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    public static PermissionResult isReadToStorageAllowed(Activity activity) {
        return checkPermissionStatus(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ;
    }
    public static void requestReadToStoragePermission(final Activity activity) {
        requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    /**
     * Checks and requests the same READ_PHONE_STATE permission with the same REQUEST_PHONE code as
     * isPhoneAllowed and requestPhonePermission.
     */
    public static PermissionResult isPhoneNumbersAllowed(Activity activity){ return checkPermissionStatus(activity, Manifest.permission.READ_PHONE_STATE);}
    public static void requestPhoneNumbersPermission(final Activity activity) {requestPermission(activity, Manifest.permission.READ_PHONE_STATE, REQUEST_PHONE);}

    public static PermissionResult isPhoneAllowed(Activity activity){ return checkPermissionStatus(activity, Manifest.permission.READ_PHONE_STATE); }
    public static void requestPhonePermission(final Activity activity){
        requestPermission(activity, Manifest.permission.READ_PHONE_STATE, REQUEST_PHONE);
    }

    public static PermissionResult isCameraAllowed(final Activity activity){ return checkPermissionStatus(activity, Manifest.permission.CAMERA); }

    /**
     * Bluetooth runtime permissions exist only from API 31, so older versions report ALLOWED here
     * and the Bluetooth request methods below do nothing on them.
     */
    public static PermissionResult isBluetoothAllowed(final Activity activity){
        if (Build.VERSION.SDK_INT >= 31) {
             return checkPermissionStatus(activity, Manifest.permission.BLUETOOTH_CONNECT);
        }else{
            return PermissionResult.ALLOWED;
        }
    }
    public static PermissionResult isBluetoothScanAllowed(final Activity activity){
        if (Build.VERSION.SDK_INT >= 31) {
            return checkPermissionStatus(activity, Manifest.permission.BLUETOOTH_SCAN);
        }else{
            return PermissionResult.ALLOWED;
        }
    }
    

    public static void requestCameraPermission(final Activity activity) {
        requestPermission(activity, Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public static void requestBluetoothPermission(final Activity activity) {
        if(Build.VERSION.SDK_INT >= 31){
            requestPermission(activity, Manifest.permission.BLUETOOTH_CONNECT, REQUEST_CAMERA);
        }
    }

    public static void requestBluetoothScanPermission(final Activity activity) {
        if(Build.VERSION.SDK_INT >= 31){
            requestPermission(activity, Manifest.permission.BLUETOOTH_SCAN, REQUEST_CAMERA);
        }
    }

    /**
     * ACTIVITY_RECOGNITION is a runtime permission only from Android 10 (Q), so earlier versions
     * report ALLOWED and the matching request method skips the request.
     */
    public static PermissionResult isActivityRecognitionAllowed(final Context context){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return checkPermissionStatus(context, Manifest.permission.ACTIVITY_RECOGNITION);
        }else{
            return PermissionResult.ALLOWED;
        }
    }
    public static void requestActivityRecognitionPermission(final Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            requestPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION, REQUEST_ACTIVITY_RECOGNITION);
        }
    }

    /**
     * From API 23 the overlay grant is read from Settings.canDrawOverlays, since it is a special
     * permission rather than a dialog-granted one; when that says no, the generic check runs and
     * reports DENIED or BLOCKED unless the permission is granted. A null context is replaced by
     * the application context for the overlay test.
     */
    public static PermissionResult isSystemAlertWindowAllowed(final Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(context != null ? context : MyApplication.getAppContext())) {
            return PermissionResult.ALLOWED;
        }
        return checkPermissionStatus(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }
    /**
     * Opens the system overlay settings screen for this package instead of a permission dialog;
     * the outcome comes back through onActivityResult with REQUEST_SYSTEM_ALERT_WINDOW. Nothing
     * happens below API 23 or when overlays are already allowed, and no INPROGRESS record is
     * written.
     */
    public static void requestSystemAlertWindownPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_SYSTEM_ALERT_WINDOW);
            }
        }
    }


    /**
     * Below API 23 permissions are granted at install, so the answer is ALLOWED. Otherwise a
     * granted permission is ALLOWED, and a refused one is DENIED unless its stored value is
     * exactly "BLOCKED". Example: a refused permission whose stored value is "INPROGRESS" reports
     * DENIED.
     */
    private static PermissionResult checkPermissionStatus(Context context, String permission){
        // Every branch below overwrites this, so NONE is never returned.
        PermissionResult result = PermissionResult.NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context == null) {
                context = MyApplication.getAppContext();
            }

            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                result = PermissionResult.ALLOWED;
            }else{
                result = PermissionResult.DENIED;
                // A missing entry reads as "NONE", which leaves the result at DENIED.
                String settingsValue = getSettingValue(context, permission, PermissionResult.NONE.name());
                if(settingsValue.contentEquals(PermissionResult.BLOCKED.name())){
                    result = PermissionResult.BLOCKED;
                }
            }
        }else{
            result = PermissionResult.ALLOWED;
        }
        return result;
    }


    /**
     * Asks only when the stored state is NONE, ALLOWED or DENIED (missing counts as NONE);
     * INPROGRESS, BLOCKED or any other stored text makes the call do nothing. Example: the first
     * call finds nothing stored, raises "<permission> count" from 0 to 1, stores INPROGRESS and
     * shows the dialog; a second call before resetInProgressPermissions finds INPROGRESS and
     * returns without asking.
     */
    private static void requestPermission(Activity activity, String permission, int requestCodeId){
        SDebug.Error(LOG_TAG, "requestPermission " + permission + " | " + requestCodeId);

        String permIdAppResult = getSettingValue(activity, permission, PermissionResult.NONE.name());
        if(permIdAppResult.contentEquals(PermissionResult.NONE.name()) ||
                permIdAppResult.contentEquals(PermissionResult.ALLOWED.name()) ||
                permIdAppResult.contentEquals(PermissionResult.DENIED.name()) ) {
            //count how many requests have been made.
            int permCount = getSettingValue(activity, permission + " count", 0);
            // permCount + 1 is an int, so Java picks the int overload of saveSetting and the count
            // is written with putInt, matching the getInt read above.
            saveSetting(activity, permission + " count", permCount + 1);

            // Stored before the dialog appears so a repeated call while the request is pending
            // sees INPROGRESS and is skipped.
            saveSetting(activity, permission, PermissionResult.INPROGRESS.name());

            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCodeId);

        }

    }

    /**
     * Turns INPROGRESS records back to NONE so requestPermission will ask again; DENIED, BLOCKED
     * and ALLOWED records stay as they are. Bluetooth and activity recognition are listed only on
     * the versions where this class requests them.
     */
    public static void resetInProgressPermissions(Activity activity){
        ArrayList<String> listOfPermsToBeReset = new ArrayList<String>();

        listOfPermsToBeReset.add(Manifest.permission.CAMERA);
        listOfPermsToBeReset.add(Manifest.permission.READ_PHONE_STATE);
        listOfPermsToBeReset.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        listOfPermsToBeReset.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listOfPermsToBeReset.add(Manifest.permission.ACCESS_FINE_LOCATION);
        listOfPermsToBeReset.add(Manifest.permission.RECORD_AUDIO);
        listOfPermsToBeReset.add(Manifest.permission.READ_CONTACTS);
        listOfPermsToBeReset.add(Manifest.permission.WRITE_CONTACTS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            listOfPermsToBeReset.add(Manifest.permission.ACTIVITY_RECOGNITION);
        }

        listOfPermsToBeReset.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        listOfPermsToBeReset.add(Manifest.permission.SEND_SMS);
        if (Build.VERSION.SDK_INT >= 31) {
            listOfPermsToBeReset.add(Manifest.permission.BLUETOOTH_CONNECT);
            listOfPermsToBeReset.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        // Read with a NONE default, so permissions never requested match nothing and no write
        // happens for them.
        for(String onePermission: listOfPermsToBeReset){
            String permIdAppResult = getSettingValue(activity, onePermission, PermissionResult.NONE.name());
            if(permIdAppResult.equals(PermissionResult.INPROGRESS.name())) {
                saveSetting(activity, onePermission, PermissionResult.NONE.name());
            }
        }
    }





    // preferences for storing a persistent info about the permissions as they are not easy to track.

    public static String getSettingValue(Context ctx, String key, String defaultValue){
        // Keys here share the app's default preferences file with any other default preferences
        // the app keeps.
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getString(key, defaultValue);
    }


    /**
     * Used for the "<permission> count" keys, which are stored as ints.
     */
    public static int getSettingValue(Context ctx, String key, int defaultValue){
        SharedPreferences prefs = getPrefs(ctx);
        return prefs.getInt(key, defaultValue);
    }


    /**
     * Picks the putter by the runtime type of value; a Double is narrowed to float and loses
     * precision. Null or any other type matches no branch, so nothing is stored and apply commits
     * an empty edit.
     */
    public static void saveSetting(Context ctx, String key, Object value){
        SharedPreferences.Editor editor =  getPrefs(ctx).edit();
        if(value instanceof String)
            editor.putString(key, (String) value);
        else if(value instanceof Integer)
            editor.putInt(key, ((Integer) value).intValue());
        else if(value instanceof Boolean)
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        else if(value instanceof Float)
            editor.putFloat(key, ((Float) value).floatValue());
        else if(value instanceof Double)
            editor.putFloat(key, (float) ((Double) value).doubleValue());
        else if(value instanceof Long)
            editor.putLong(key, ((Long) value).longValue());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read already sees the new value.
        editor.apply();
    }


    /**
     * For int arguments Java prefers this overload over the Object one, so integers go straight to
     * putInt.
     */
    public static void saveSetting(Context ctx, String key, int value){
        SharedPreferences.Editor editor =  getPrefs(ctx).edit();
        editor.putInt(key, value);
        editor.apply();
    }


    /**
     * Every getter and setter in this class goes through the default shared preferences of the
     * given context's package.
     */
    private static SharedPreferences getPrefs(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
