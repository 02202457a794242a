package com.quabevel.libs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.material.snackbar.Snackbar;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.CallHistory;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.TextMessage;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.R;
import com.quabevel.modules.MumbleModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Static helpers shared by the whole app: resources, broadcasts, device and network checks.
 * <br></br> Methods without a Context argument use the application context from MyApplication, so
 * they work only once the application has been created.
 */
public class SMisc {

    private static final String LOG_TAG = "SMisc";

    /**
     * Set on logout so that the next LoginActivity start asks the server for its login banner.
     * It starts true, so the banner is also requested on the first start.
     */
    public static boolean showLoginBanner = true;

    // Package of the companion updater app (started by BackgroundService.checkForNewVersion).
    private static final String UPDATER_PACKAGE = "com.quabevel.linxupdater";
    private static final String UPDATER_SERVICE = "com.quabevel.linxupdater.UpdateService";

    // Server versions the user chose to accept from the wrong-version dialog, comma separated.
    private static final String ACCEPTED_VERSIONS_SETTING = "accepted_versions";

    // Own preferences file for saved bitmaps: the default shared preferences are wiped by
    // clearMumbleCache (MumbleModule.clearMumbleCache).
    private static final String BITMAPS_PREFERENCES = "saved_bitmaps";

    // Broadcast asking Estalky devices to show a line of text on their screen. No source in the
    // app names the action the device firmware listens for, so this name is a placeholder to
    // check against the device documentation.
    private static final String ESTALKY_SCREEN_ACTION = "com.estalky.action.UPDATE_SCREEN";
    private static final String ESTALKY_SCREEN_EXTRA = "text";

    // Model lists, compared with Build.MODEL (see isSpecifiedPhoneModel).
    private static final List<String> TALKPOD_MODELS = Arrays.asList("N5", "N50", "N56", "N57", "N59", "S69");
    private static final List<String> MODELS_WITHOUT_DISPLAY = Collections.singletonList("T320");
    private static final List<String> MODELS_LANDSCAPE = Arrays.asList("TM-7PLUS", "TM9");
    private static final List<String> MODELS_ROTATED_SCREEN = Collections.singletonList("CM625S");

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * One DNS label: 1 to 63 letters, digits or hyphens, not starting or ending with a hyphen.
     */
    private static final Pattern HOST_LABEL_PATTERN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$");

    private static final long DEFAULT_VIBRATION_MS = 200;

    // The GPS prompt is shown once at a time; repeated status updates do not stack dialogs.
    private static AlertDialog noGpsDialog = null;

    // region Resources

    private static Context getAppContext() {
        return MyApplication.getAppContext();
    }

    /**
     * @return The string resource, in the current locale of the application.
     */
    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * @return The string resource formatted with formatArgs, as String.format does.
     */
    public static String getString(int resId, Object... formatArgs) {
        return getAppContext().getString(resId, formatArgs);
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static ColorStateList getColorStateList(Context context, int colorResId) {
        return ContextCompat.getColorStateList(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int convertToPixels(Context context, int dp) {
        // A 24dp value at density 2.0 gives 48px. 15dp at density 1.5 gives 22.5, rounded to 23.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Draws a text as a map label: white 13dp text on a rounded, half transparent accent-coloured
     * background.
     * @return The label bitmap, or null for a null or empty text.
     */
    public static Bitmap getTextAsDrawable(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // 13dp as pixels: 39px at density 3.0.
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();

        int padding = Math.round(4 * density);
        // The width comes from the text advance and the height from the font's ascent and descent.
        // Every label in this font therefore has the same height, whatever glyphs it holds.
        int width = Math.round(textPaint.measureText(text)) + 2 * padding;
        int height = Math.round(metrics.descent - metrics.ascent) + 2 * padding;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getColor(context, R.color.colorAccent));
        // Must follow setColor, which also sets the alpha from the colour. 200 of 255 is about 78%
        // opaque.
        backgroundPaint.setAlpha(200);
        canvas.drawRoundRect(new RectF(0, 0, width, height), 3 * density, 3 * density, backgroundPaint);
        // The ascent is negative, so a baseline of padding minus ascent puts the top of the text
        // box at the top padding.
        canvas.drawText(text, padding, padding - metrics.ascent, textPaint);

        return bitmap;
    }

    /**
     * @param path Path inside the assets folder, for example "icons/dispatcher.png".
     * @return The decoded bitmap, or null when the asset is missing or can't be decoded.
     */
    public static Bitmap getBitmapFromAsset(Context context, String path) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            // decodeStream returns null, without throwing, for data that is not an image.
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            SDebug.Error(LOG_TAG, "getBitmapFromAsset " + path + ": " + e.toString());
            return null;
        } finally {
            if (stream != null) {
                // A failing close is ignored, because the result is already decided.
                try { stream.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * @param fileExtension Extension without the dot, any case.
     * @return A framework icon for the kind of file: picture, video, audio, or a generic document.
     */
    public static int getFileDrawableResId(String fileExtension) {
        String mimeType = fileExtension == null ? null :
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.US));
        if (mimeType == null) {
            // No extension, or an unknown one, gets the same generic icon as any non-media type.
            return android.R.drawable.ic_menu_save;
        }
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            return android.R.drawable.ic_menu_gallery;
        }
        if (mimeType.startsWith("audio/")) {
            return android.R.drawable.ic_media_play;
        }
        return android.R.drawable.ic_menu_save;
    }

    /**
     * Stores the bitmap as a Base64 PNG under key, in a preferences file of its own.
     */
    public static void saveBitmapToSharedPreferences(Context context, Bitmap bitmap, String key) {
        if (bitmap == null || key == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, and the quality argument is ignored for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT adds line breaks. The decode in getSavedBitmapFromSP uses the same flag,
        // which accepts them.
        String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        // apply writes to disk in the background. A read in this process right after it already
        // sees the new value.
        context.getSharedPreferences(BITMAPS_PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, encoded).apply();
    }

    /**
     * @return The bitmap saved under key by saveBitmapToSharedPreferences, or null.
     */
    public static Bitmap getSavedBitmapFromSP(Context context, String key) {
        String encoded = context.getSharedPreferences(BITMAPS_PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input. Bytes that are not
            // an image make decodeByteArray return null instead.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            SDebug.Error(LOG_TAG, "getSavedBitmapFromSP " + key + ": " + e.toString());
            return null;
        }
    }

    // endregion

    // region Broadcasts

    /**
     * Sends a global broadcast with the action only. Global (not local) broadcasts are used
     * because the receivers register with Context.registerReceiver and some actions, such as
     * "com.quabevel.linx-ptt", are meant for other apps.
     */
    public static void notifyBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /*
     * The typed variants store the extra under the action name itself, so a receiver reads it back
     * with intent.getXxxExtra(intent.getAction()).
     */

    public static void notifyBroadcast(Context context, String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcast(Context context, String action, Parcelable extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcast(Context context, String action, Bundle extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcast(Context context, String action, long extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcast(Context context, String action, int extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcast(Context context, String action, boolean extra) {
        Intent intent = new Intent(action);
        intent.putExtra(action, extra);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the action-only broadcast after delayMs milliseconds, from the main thread.
     */
    public static void notifyBroadcastWithDelay(final Context context, final String action, int delayMs) {
        // Posting to the main looper lets this be called from threads that have no looper. The
        // context is held until the broadcast is sent.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyBroadcast(context, action);
            }
        }, delayMs);
    }

    private static void notifyBroadcastList(Context context, String action, ArrayList<? extends Parcelable> list) {
        Intent intent = new Intent(action);
        // The receiver reads the list with getParcelableArrayListExtra(intent.getAction()).
        intent.putParcelableArrayListExtra(action, list);
        context.sendBroadcast(intent);
    }

    public static void notifyBroadcastGroups(Context context, String action, ArrayList<Group> groups) {
        notifyBroadcastList(context, action, groups);
    }

    public static void notifyBroadcastAssets(Context context, String action, ArrayList<Asset> assets) {
        notifyBroadcastList(context, action, assets);
    }

    public static void notifyBroadcastAssetsFeatures(Context context, String action, ArrayList<Asset> assets) {
        // Sends exactly what notifyBroadcastAssets sends. Only the action tells the receivers
        // apart.
        notifyBroadcastList(context, action, assets);
    }

    public static void notifyBroadcastMessages(Context context, String action, ArrayList<TextMessage> messages) {
        notifyBroadcastList(context, action, messages);
    }

    public static void notifyBroadcastAlertDefinitions(Context context, String action, ArrayList<AlertDefinition> alertDefinitions) {
        notifyBroadcastList(context, action, alertDefinitions);
    }

    public static void notifyBroadcastAlertEvents(Context context, String action, ArrayList<AlertEvent> alertEvents) {
        notifyBroadcastList(context, action, alertEvents);
    }

    public static void notifyBroadcastLastStatuses(Context context, String action, ArrayList<LastStatus> lastStatuses) {
        notifyBroadcastList(context, action, lastStatuses);
    }

    public static void notifyBroadcastCalls(Context context, String action, ArrayList<CallHistory> calls) {
        notifyBroadcastList(context, action, calls);
    }

    public static void notifyBroadcastBeacons(Context context, String action, ArrayList<BeaconInfo> beacons) {
        notifyBroadcastList(context, action, beacons);
    }

    public static void notifyBroadcastGroupPttStatus(Context context, String action, ArrayList<PTTSignaling> signals) {
        notifyBroadcastList(context, action, signals);
    }

    /**
     * Shows a line of text on the screen of Estalky devices. Other devices ignore the call.
     */
    public static void updateEstalkyScreen(Context context, String text) {
        // The model is matched exactly (see isSpecifiedPhoneModel), so only the E550 gets the
        // broadcast.
        if (!isSpecifiedPhoneModel("E550")) {
            return;
        }
        Intent intent = new Intent(ESTALKY_SCREEN_ACTION);
        intent.putExtra(ESTALKY_SCREEN_EXTRA, text);
        context.sendBroadcast(intent);
    }

    // endregion

    // region Device and app

    /**
     * @return "MANUFACTURER MODEL", for example "INRICO T320". Callers search it for model names
     * with a case-insensitive contains, so nothing else is added to it.
     */
    public static String getPhoneDetails(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * @return The Android release, as the "os" entry of the asset status.
     */
    public static JSONObject getPhoneOSDetails(Context context) {
        JSONObject os = new JSONObject();
        try {
            os.put("os_name", "Android");
            os.put("os_version", Build.VERSION.RELEASE);
            os.put("os_api_level", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "getPhoneOSDetails: " + e.toString());
        }
        return os;
    }

    /**
     * @return The handset maker and model, as the "handset_model" entry of the asset status.
     */
    public static JSONObject getPhoneManufacturerDetails(Context context) {
        JSONObject handset = new JSONObject();
        try {
            handset.put("handset_manufacturer", Build.MANUFACTURER);
            handset.put("handset_brand", Build.BRAND);
            handset.put("handset_model", Build.MODEL);
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "getPhoneManufacturerDetails: " + e.toString());
        }
        return handset;
    }

    /**
     * @return The app package and version, as the "app" entry of the asset status. The keys are
     * prefixed because the hub flattens the nested objects into one.
     */
    public static JSONObject getAppDetails(Context context) {
        JSONObject app = new JSONObject();
        try {
            app.put("app_package", context.getPackageName());
            app.put("app_version", getAppVersion(context));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "getAppDetails: " + e.toString());
        }
        return app;
    }

    /**
     * @return The version name of this app, or "" when it can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none. Callers always get a string.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            SDebug.Error(LOG_TAG, "getAppVersion: " + e.toString());
            return "";
        }
    }

    /**
     * @return true when Build.MODEL is the model given, ignoring case and surrounding spaces. The
     * match is exact, so "N5" does not match "PNC550".
     */
    public static boolean isSpecifiedPhoneModel(String model) {
        // Both sides are trimmed, so a model reported with trailing spaces still matches.
        return model != null && Build.MODEL != null && Build.MODEL.trim().equalsIgnoreCase(model.trim());
    }

    /**
     * @return true when Build.MODEL is one of the models given (see isSpecifiedPhoneModel).
     */
    public static boolean isInSpecifiedPhoneModels(List<String> models) {
        if (models == null) {
            return false;
        }
        for (String model : models) {
            if (isSpecifiedPhoneModel(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true on TalkPod radios: the maker is TalkPod, or the model is a TalkPod model.
     */
    public static boolean isTalkPod() {
        // The maker and brand checks also cover TalkPod models that are not in TALKPOD_MODELS.
        return "talkpod".equalsIgnoreCase(Build.MANUFACTURER)
                || "talkpod".equalsIgnoreCase(Build.BRAND)
                || isInSpecifiedPhoneModels(TALKPOD_MODELS);
    }

    /**
     * @return true on radios that have no screen, where dialogs are also spoken or confirmed
     * automatically.
     */
    public static boolean isWithoutDisplay() {
        return isInSpecifiedPhoneModels(MODELS_WITHOUT_DISPLAY);
    }

    /**
     * @return true on devices with a landscape screen, where activities are locked to landscape.
     */
    public static boolean shouldFlipDisplay() {
        return isInSpecifiedPhoneModels(MODELS_LANDSCAPE);
    }

    /**
     * @return true on devices whose screen is mounted turned, where the login layout and its
     * dialogs are rotated by 90 degrees.
     */
    public static boolean shouldRotateScreen(Context context) {
        return isInSpecifiedPhoneModels(MODELS_ROTATED_SCREEN);
    }

    /**
     * @return true where the task screens must not show the action bar again when they close: the
     * small-screen devices, whose main screen has no action bar.
     */
    public static boolean shouldKeepToolbarHidden() {
        return AppParams.isTalkPodN56N57;
    }

    /**
     * @return true when the companion updater app is installed.
     */
    public static boolean isPhoneWithUpdater(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UPDATER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the companion updater, which checks the server for a newer version of the app. It
     * runs only when automatic updates are on and the current network is allowed for them.
     */
    public static void checkForNewVersion(Context context) {
        try {
            // Both settings default to true, so with nothing saved the check runs on any allowed
            // network.
            if (!isPhoneWithUpdater(context) || !PreferenceHelper.getAppSetting("auto_updates", true)) {
                return;
            }

            boolean hasWiFiUpdates = PreferenceHelper.getAppSetting("auto_updates_wifi", true);
            boolean hasMobileUpdates = PreferenceHelper.getAppSetting("auto_updates_mobile", true);
            AppParams.InternetStatus internetStatus = getInternetStatus(context);
            // Only WIFI (Ethernet included) and MOBILE can qualify. NO_INTERNET and UNKNOWN always
            // skip the check.
            if (!((internetStatus == AppParams.InternetStatus.WIFI && hasWiFiUpdates) ||
                    (internetStatus == AppParams.InternetStatus.MOBILE && hasMobileUpdates))) {
                SDebug.Error(LOG_TAG, "checkForNewVersion: updates not allowed on " + internetStatus);
                return;
            }

            String server = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;
            if (server != null && server.contains("#")) {
                server = server.substring(0, server.lastIndexOf("#"));
            }

            Intent service = new Intent();
            service.setComponent(new ComponentName(UPDATER_PACKAGE, UPDATER_SERVICE));
            service.putExtra("server", server);
            service.putExtra("version", getAppVersion(context));
            // true for version names such as "3.1.0-HomeApp".
            service.putExtra("isHomeApp", getAppVersion(context).contains("-HomeApp"));

            // From API 26 a background app cannot start a plain service, so the updater is started
            // as a foreground service. It must then call startForeground itself, in time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(service);
            } else {
                context.startForegroundService(service);
            }
        } catch (Exception e) {
            // Any failure is only logged, so a broken update check never reaches the caller.
            SDebug.Error(LOG_TAG, "checkForNewVersion: " + e.toString());
        }
    }

    /**
     * @return true when a server version was accepted by the user with "do not show again".
     */
    public static boolean isVersionAccepted(String version) {
        if (version == null) {
            return false;
        }
        String accepted = PreferenceHelper.getAppSetting(ACCEPTED_VERSIONS_SETTING, "");
        // Whole entries are compared: with "1.2.3" saved, "1.2" is not accepted.
        return accepted != null && Arrays.asList(accepted.split(",")).contains(version);
    }

    /**
     * Remembers a server version, so the wrong-version dialog is not shown for it again.
     */
    public static void addVersionToAcceptedVersions(String version) {
        if (version == null || version.isEmpty() || isVersionAccepted(version)) {
            return;
        }
        String accepted = PreferenceHelper.getAppSetting(ACCEPTED_VERSIONS_SETTING, "");
        // Appends to the list: accepting "1.0" and then "2.0" stores "1.0,2.0".
        accepted = (accepted == null || accepted.isEmpty()) ? version : accepted + "," + version;
        PreferenceHelper.saveAppSetting(ACCEPTED_VERSIONS_SETTING, accepted);
    }

    /**
     * @return true when the server reports device details through the "asset_status" hub event.
     * Every supported server version does.
     */
    public static boolean hasAssetStatusFunctionality() {
        return true;
    }

    /**
     * @return true when the server gives the features of each asset (assets features request).
     * Every supported server version does.
     */
    public static boolean hasAssetsFeaturesAvailable() {
        return true;
    }

    /**
     * @return true when positions whose time was forced to the phone time are sent without a
     * time, so that the server stamps them. Every supported server version does this.
     */
    public static boolean shouldUseServerTimeForInvalidGPS() {
        return true;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // From API 26 getRunningServices lists only this app's own services. The match is on
            // the class name only.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the Mumble certificates and database (see MumbleModule.clearMumbleCache).
     */
    public static void clearMumbleCache(Context context) {
        MumbleModule.clearMumbleCache(context);
    }

    /**
     * @return true when a SIM card is present and ready.
     */
    public static boolean isSimSupport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * @param slotIndex SIM slot, 0 for the first one.
     * @return true when the slot holds an active subscription. Needs the phone permission; without
     * it, or before API 22, the answer is false.
     */
    public static boolean isSlotAvailable(Context context, int slotIndex) {
        // SubscriptionManager exists from API 22 (LOLLIPOP_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        }
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return subscriptionManager != null && subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex) != null;
        } catch (SecurityException e) {
            SDebug.Error(LOG_TAG, "isSlotAvailable: " + e.toString());
            return false;
        }
    }

    public static void setLocaleForContext(Locale locale, Context context) {
        // Also changes the JVM default locale, which String.format and other calls without a
        // Locale use.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Edits a copy, so the configuration the resources hold is replaced only through
        // updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * @return The home-screen activity of the package given, or null when it has none.
     */
    public static ResolveInfo getLauncherInfoByPackageName(Context context, String packageName, String logTag) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setPackage(packageName);
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(home, 0);
        if (launchers == null || launchers.isEmpty()) {
            SDebug.Error(logTag, "No launcher found in package " + packageName);
            return null;
        }
        // With several home activities in the package, the first one found is used.
        return launchers.get(0);
    }

    /**
     * Opens the launcher found by getLauncherInfoByPackageName. With no launcher, only logs.
     */
    public static void tryOpenSystemLauncher(ResolveInfo launcher, String logTag, Activity activity, Context context) {
        if (launcher == null || launcher.activityInfo == null) {
            SDebug.Error(logTag, "tryOpenSystemLauncher: no launcher to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        try {
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Starting an activity from a non-activity context throws without
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            SDebug.Error(logTag, "tryOpenSystemLauncher: " + e.toString());
        }
    }

    // endregion

    // region Network

    /**
     * @return WIFI (also for Ethernet), MOBILE, NO_INTERNET when no network is connected, or
     * UNKNOWN for other network types or when the state can't be read.
     */
    public static AppParams.InternetStatus getInternetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return AppParams.InternetStatus.UNKNOWN;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No active network gives null capabilities, reported as NO_INTERNET. A connected
                // network counts even when it cannot reach the internet.
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (capabilities == null) {
                    return AppParams.InternetStatus.NO_INTERNET;
                }
                // Wi-Fi and Ethernet are tested first, so a network with both a Wi-Fi and a
                // cellular transport counts as WIFI.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return AppParams.InternetStatus.WIFI;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return AppParams.InternetStatus.MOBILE;
                }
                return AppParams.InternetStatus.UNKNOWN;
            }

            // Before API 23 there is no getActiveNetwork, so the NetworkInfo API is used.
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return AppParams.InternetStatus.NO_INTERNET;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return AppParams.InternetStatus.WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return AppParams.InternetStatus.MOBILE;
            }
            return AppParams.InternetStatus.UNKNOWN;
        } catch (SecurityException e) {
            SDebug.Error(LOG_TAG, "getInternetStatus: " + e.toString());
            return AppParams.InternetStatus.UNKNOWN;
        }
    }

    /**
     * @return The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    String host = address.getHostAddress();
                    // IPv6 text forms contain ':', so they are skipped and only IPv4 is returned.
                    if (!address.isLoopbackAddress() && host != null && host.indexOf(':') < 0) {
                        return host;
                    }
                }
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "getIPAddress: " + e.toString());
        }
        return null;
    }

    /**
     * @return The SSID of the connected Wi-Fi network without quotes, or "" when there is none.
     */
    public static String getWiFiNetworkName(Context context) {
        try {
            // WifiManager is taken from the application context, so the manager does not hold on
            // to an activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            // UNKNOWN_SSID is what Android reports when not connected or when the location
            // permission is missing. Both cases give "".
            if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
                return "";
            }
            // Android wraps SSIDs that decode as UTF-8 in double quotes.
            return info.getSSID().replace("\"", "");
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "getWiFiNetworkName: " + e.toString());
            return "";
        }
    }

    /**
     * @return The trust store for the hub connection: the Android CA store, which holds the system
     * certificates and those the user installed (a private server's CA can be added in the phone
     * settings). Null when it can't be loaded, which makes TrustManagerFactory use the system
     * default.
     */
    public static KeyStore GetKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            // AndroidCAStore takes no input stream and no password, so both are null.
            keyStore.load(null, null);
            return keyStore;
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "GetKeyStore: " + e.toString());
            return null;
        }
    }

    /**
     * Accepts a certificate whose names match the host, as the standard check does, and also one
     * presented by the server the user configured (AppParams.EXTERNAL_WEB_SERVER_ADDRESS), which is
     * often reached by IP address or by a name that the certificate does not list. The certificate
     * chain itself is still checked by the trust manager.
     */
    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The standard check runs first, and the configured host is only compared when it
            // fails.
            if (OkHostnameVerifier.INSTANCE.verify(hostname, session)) {
                return true;
            }
            String configuredHost = getHost(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
            return hostname != null && configuredHost != null && hostname.equalsIgnoreCase(configuredHost);
        }

        // "https://host:port/path#x" -> "host"
        private static String getHost(String address) {
            if (address == null || address.trim().isEmpty()) {
                return null;
            }
            // The scheme goes first, so the ':' of "https:" is not taken as the start of a port.
            String host = address.trim().replaceFirst("^[a-zA-Z]+://", "");
            int end = host.length();
            // The host ends at the earliest ':', '/' or '#': "hub.example.com:8443/api#2" gives
            // "hub.example.com".
            for (char c : new char[]{':', '/', '#'}) {
                int index = host.indexOf(c);
                if (index >= 0 && index < end) {
                    end = index;
                }
            }
            return host.substring(0, end);
        }
    }

    /**
     * @return true for a dotted IPv4 address ("10.0.0.1") or a host name ("localhost",
     * "hub.example.com"), as the server field accepts both.
     */
    public static boolean isIPAddressValid(String address) {
        // 253 characters is the longest a DNS name can be.
        if (address == null || address.isEmpty() || address.length() > 253) {
            return false;
        }
        if (IPV4_PATTERN.matcher(address).matches()) {
            return true;
        }
        // The -1 limit keeps empty labels, so "host." and "a..b" are rejected by the label
        // pattern.
        String[] labels = address.split("\\.", -1);
        for (String label : labels) {
            if (!HOST_LABEL_PATTERN.matcher(label).matches()) {
                return false;
            }
        }
        // A name made only of digits and dots is a malformed IPv4 address, not a host name.
        return !labels[labels.length - 1].matches("\\d+");
    }

    /**
     * @return true for a decimal port number from 1 to 65535.
     */
    public static boolean isValidPort(String port) {
        // At most five digits, so parseInt cannot overflow. "+80" and " 80" fail the pattern, and
        // "0" and "65536" fail the range. "080" is accepted as 80.
        if (port == null || !port.matches("\\d{1,5}")) {
            return false;
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= 65535;
    }

    // endregion

    // region User interface

    public static void vibrate(Context context) {
        vibrate(context, DEFAULT_VIBRATION_MS);
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped silently.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists from API 26. Older releases take the duration directly.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still provides the window token that
            // hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows text in a snackbar on view; long texts wrap over up to 10 lines.
     */
    public static void showSnackbar(Context context, View view, String text, int duration) {
        Snackbar.make(view, text, duration).setTextMaxLines(10).show();
    }

    /**
     * Asks the user to turn location on, with a button that opens the location settings.
     * @param cancelable Whether back or a tap outside closes the dialog.
     */
    public static void buildAlertMessageNoGps(final Activity activity, Context context, boolean cancelable) {
        // A finishing activity can no longer show a window. An open dialog is left alone so that
        // repeated calls do not stack prompts.
        if (activity == null || activity.isFinishing() || (noGpsDialog != null && noGpsDialog.isShowing())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getString(R.string.gpsTurnedOff))
                .setCancelable(cancelable)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel also dismisses the dialog, so the dismiss listener clears
                        // noGpsDialog.
                        dialog.cancel();
                    }
                });
        noGpsDialog = builder.create();
        noGpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on every kind of close, so the next call can show the prompt again.
                noGpsDialog = null;
            }
        });
        noGpsDialog.show();
    }

    // endregion

    // region Text and files

    public static String toString(Location location) {
        if (location == null) {
            return "null";
        }
        // Locale.US keeps '.' as the decimal mark whatever default setLocaleForContext has set.
        return String.format(Locale.US, "%.6f, %.6f acc=%.0fm speed=%.1fm/s time=%d provider=%s",
                location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getSpeed(), location.getTime(), location.getProvider());
    }

    public static String toString(DetectedActivity activity) {
        if (activity == null) {
            return "null";
        }
        String type;
        switch (activity.getType()) {
            case DetectedActivity.IN_VEHICLE: type = "IN_VEHICLE"; break;
            case DetectedActivity.ON_BICYCLE: type = "ON_BICYCLE"; break;
            case DetectedActivity.ON_FOOT: type = "ON_FOOT"; break;
            case DetectedActivity.STILL: type = "STILL"; break;
            case DetectedActivity.TILTING: type = "TILTING"; break;
            case DetectedActivity.WALKING: type = "WALKING"; break;
            case DetectedActivity.RUNNING: type = "RUNNING"; break;
            // Any other type, UNKNOWN included, prints as "UNKNOWN".
            default: type = "UNKNOWN"; break;
        }
        return type + " (" + activity.getConfidence() + "%)";
    }

    /**
     * @return true when both bundles hold the same keys with equal values (nested bundles are
     * compared the same way, arrays by content). Two nulls are equal.
     */
    public static boolean areBundlesEquals(Bundle first, Bundle second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        Set<String> keys = first.keySet();
        // Key sets are compared as sets, so key order does not matter.
        if (!keys.equals(second.keySet())) {
            return false;
        }
        for (String key : keys) {
            Object a = first.get(key);
            Object b = second.get(key);
            // Nested bundles are compared recursively, since a Bundle does not compare its
            // contents in equals.
            if (a instanceof Bundle && b instanceof Bundle) {
                if (!areBundlesEquals((Bundle) a, (Bundle) b)) {
                    return false;
                }
            } else if (!Arrays.deepEquals(new Object[]{a}, new Object[]{b})) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies a file, or a directory with everything in it, into the directory destinationDir
     * (created when missing). Failures are logged.
     */
    public static void copyFileOrDirectory(String sourcePath, String destinationDir) {
        try {
            copy(new File(sourcePath), new File(destinationDir));
        } catch (IOException e) {
            SDebug.Error(LOG_TAG, "copyFileOrDirectory " + sourcePath + " -> " + destinationDir + ": " + e.toString());
        }
    }

    private static void copy(File source, File destinationDir) throws IOException {
        // The copy keeps the source name: copying "/a/b" into "/c" gives "/c/b".
        File target = new File(destinationDir, source.getName());
        if (source.isDirectory()) {
            // An existing target directory is merged into, not replaced.
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("cannot create " + target);
            }
            // listFiles returns null when the directory can't be read. Its contents are then
            // skipped without an error.
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, target);
                }
            }
            return;
        }
        // A single file copied into a missing directory gets that directory created first.
        if (!destinationDir.exists() && !destinationDir.mkdirs()) {
            throw new IOException("cannot create " + destinationDir);
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closed in nested finally blocks, so both streams are closed even when read or
                // write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return The MIME type for the extension of path, or "*&#47;*" when it is unknown.
     */
    public static String getMimeType(String path) {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return type != null ? type : "*/*";
    }

    // endregion
}
