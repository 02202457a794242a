package com.quabevel.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.MyApplication;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static settings store on SharedPreferences, with two scopes:
 * <ul>
 * <li>app settings (saveAppSetting / getAppSetting): shared by every user of the phone, e.g. the
 * server address, the remembered credentials and "main_result";</li>
 * <li>logged-user settings (saveLoggerUserSetting / getSettingValue): one file per asset id. The
 * user is the logged user or, while nobody is logged in, the last one (app setting
 * "last_user_id").</li>
 * </ul>
 * getSettingValue reads the user scope first and falls back to the app scope, so a key saved as
 * an app setting (e.g. "main_result") can be read with either getter. The keys are the strings of
 * enums/PreferenceKey.
 * <p>
 * Values keep their type: Boolean, Integer, Long, Float and String are stored natively, Double as
 * its text, and anything else (lists, objects) as Gson JSON. A getter converts the stored value to
 * the type of its default, so the default must not be null when a typed result is expected. A
 * value that cannot be converted gives the default. Saving null removes the key. Before the
 * application is created (no context) getters give their default and saves are dropped.
 */
public class PreferenceHelper {

    private static final String LOG_TAG = PreferenceHelper.class.getSimpleName();

    /**
     * These file names hold every saved setting. Renaming one leaves the existing values unread.
     */
    private static final String APP_SETTINGS_FILE = "app_settings";
    private static final String USER_SETTINGS_FILE_PREFIX = "user_settings_";

    private static final String LAST_USER_ID = "last_user_id";
    private static final String LANGUAGE = "language";
    private static final String DEFAULT_CONTACT_SIP_ID = "default_contact_sip_id";
    // Per-unit flags, keyed by the unit's sipId.
    private static final String UNIT_DISPLAYED_PREFIX = "unit_displayed_";
    private static final String UNIT_FAVORITE_PREFIX = "unit_favorite_";

    private static final Gson gson = new Gson();

    // region app scope

    public static void saveAppSetting(String key, Object value) {
        save(getAppPreferences(), key, value);
    }

    public static <T> T getAppSetting(String key, T defaultValue) {
        return read(getAppPreferences(), key, defaultValue);
    }

    // endregion

    // region logged-user scope

    public static void saveLoggerUserSetting(String key, Object value) {
        save(getUserPreferences(), key, value);
    }

    /**
     * The logged user's value, else the app value, else the default.
     */
    public static <T> T getSettingValue(String key, T defaultValue) {
        SharedPreferences user = getUserPreferences();
        // contains is needed because read gives the default for a missing key. A stored value
        // equal to the default could not be told apart from no value at all.
        if (user != null && user.contains(key)) {
            return read(user, key, defaultValue);
        }
        return read(getAppPreferences(), key, defaultValue);
    }

    /**
     * getSettingValue for a list of Long saved with saveLoggerUserSetting: a generic list read by
     * getSettingValue would come back with Double elements.
     */
    public static ArrayList<Long> getSettingValueLong(String key, ArrayList<Long> defaultValue) {
        SharedPreferences user = getUserPreferences();
        // Same scope rule as getSettingValue: the user file only when it holds the key.
        SharedPreferences preferences = user != null && user.contains(key) ? user : getAppPreferences();
        Object stored = preferences == null ? null : preferences.getAll().get(key);
        // Nothing stored, a natively stored type or an empty string all give the default.
        if (!(stored instanceof String) || ((String) stored).isEmpty()) {
            return defaultValue;
        }
        try {
            // The TypeToken passes the element type to Gson, so "[5,7]" gives 5L and 7L.
            Type listType = new TypeToken<ArrayList<Long>>() {}.getType();
            ArrayList<Long> list = gson.fromJson((String) stored, listType);
            return list != null ? list : defaultValue;
        } catch (RuntimeException e) {
            SDebug.Error(LOG_TAG, "getSettingValueLong " + key + ": " + e.toString());
            return defaultValue;
        }
    }

    /**
     * Removes the key from both scopes, so getSettingValue gives the default afterwards.
     */
    public static void clearSettingValue(String key) {
        SharedPreferences user = getUserPreferences();
        if (user != null) {
            // apply updates the in-memory values at once, so a read right after already sees the
            // removal.
            user.edit().remove(key).apply();
        }
        SharedPreferences app = getAppPreferences();
        if (app != null) {
            app.edit().remove(key).apply();
        }
    }

    /**
     * Language code (e.g. "en") chosen in the settings ("language"), else the language the
     * context's resources are currently shown in.
     */
    public static String getAppLanguage(Context context) {
        String language = getSettingValue(LANGUAGE, "");
        // A blank or whitespace-only value counts as no choice.
        if (language != null && !language.trim().isEmpty()) {
            return language.trim();
        }
        Locale locale = null;
        if (context != null && context.getResources().getConfiguration().getLocales().size() > 0) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    /**
     * Remembers the group the user listens to, by its sipId ("default_contact_sip_id", read back
     * into AppParams.defaultContactSipId by AppParams.loadSettingsForLoggedUser).
     */
    public static void setMonitoredGroup(long sipId) {
        // Stored as a long. Read it back with a Long default, because an Integer default goes
        // through intValue.
        saveLoggerUserSetting(DEFAULT_CONTACT_SIP_ID, sipId);
    }

    /**
     * Whether the unit is shown on the map. Units are shown until hidden.
     */
    public static boolean shouldUnitBeDisplayed(long sipId) {
        // For example, sipId 42 gives the key "unit_displayed_42".
        return getSettingValue(UNIT_DISPLAYED_PREFIX + sipId, true);
    }

    public static void updateUnitDisplayed(long sipId, boolean isDisplayed) {
        saveLoggerUserSetting(UNIT_DISPLAYED_PREFIX + sipId, isDisplayed);
    }

    /**
     * Whether the unit is one of the user's favourites. Units are not favourites until marked.
     */
    public static boolean shouldUnitBeFavorite(long sipId) {
        return getSettingValue(UNIT_FAVORITE_PREFIX + sipId, false);
    }

    public static void updateUnitFavorite(long sipId, boolean isFavorite) {
        saveLoggerUserSetting(UNIT_FAVORITE_PREFIX + sipId, isFavorite);
    }

    // endregion

    // region storage

    private static SharedPreferences getAppPreferences() {
        Context context = MyApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(APP_SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The file of the logged user's asset, or of the last user while nobody is logged in. Before
     * any login it is the file of id 0.
     */
    private static SharedPreferences getUserPreferences() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        long userId;
        if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            // The file is chosen on every call, so saves before and after a login go to different
            // files.
            userId = AppParams.loggedUser.asset.id;
        } else {
            // The 0L default makes the stored id convert to a Long.
            userId = getAppSetting(LAST_USER_ID, 0L);
        }
        return context.getSharedPreferences(USER_SETTINGS_FILE_PREFIX + userId, Context.MODE_PRIVATE);
    }

    private static void save(SharedPreferences preferences, String key, Object value) {
        if (preferences == null) {
            SDebug.Error(LOG_TAG, "No context yet, setting not saved: " + key);
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double || value instanceof CharSequence || value instanceof Character) {
            editor.putString(key, value.toString());
        } else {
            // Numbers inside JSON lists or maps come back as Double unless the element type is
            // given, as in getSettingValueLong.
            editor.putString(key, gson.toJson(value));
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(SharedPreferences preferences, String key, T defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        // getAll is used instead of the typed getters, so a value stored under another type is
        // converted rather than throwing ClassCastException.
        Object stored = preferences.getAll().get(key);
        if (stored == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            // With a null default there is nothing to convert to. The stored object is returned as
            // it is, and the unchecked cast can fail later at the caller.
            return (T) stored;
        }
        try {
            Object converted = convert(stored, defaultValue);
            if (converted != null) {
                return (T) converted;
            }
        } catch (RuntimeException e) {
            SDebug.Error(LOG_TAG, "Setting " + key + " (" + stored + ") is not a " + defaultValue.getClass().getSimpleName());
        }
        return defaultValue;
    }

    /**
     * Converts a stored value to the class of the default, or returns null when it cannot.
     */
    private static Object convert(Object stored, Object defaultValue) {
        if (defaultValue instanceof String) {
            // Any stored type reads as its text; for example, Long 5 gives "5".
            return stored.toString();
        }
        if (defaultValue instanceof Boolean) {
            if (stored instanceof Boolean) return stored;
            // Any non-zero number reads as true.
            if (stored instanceof Number) return ((Number) stored).intValue() != 0;
            String text = stored.toString().trim();
            if (text.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (text.equalsIgnoreCase("false")) return Boolean.FALSE;
            return null;
        }
        if (defaultValue instanceof Integer) {
            // Text goes through double, so "3.7" gives 3. A stored Long beyond the int range
            // wraps.
            return stored instanceof Number ? ((Number) stored).intValue() : (int) Double.parseDouble(stored.toString().trim());
        }
        if (defaultValue instanceof Long) {
            // Text parsed through double loses precision above 2^53.
            return stored instanceof Number ? ((Number) stored).longValue() : (long) Double.parseDouble(stored.toString().trim());
        }
        if (defaultValue instanceof Float) {
            return stored instanceof Number ? ((Number) stored).floatValue() : Float.parseFloat(stored.toString().trim());
        }
        if (defaultValue instanceof Double) {
            return stored instanceof Number ? ((Number) stored).doubleValue() : Double.parseDouble(stored.toString().trim());
        }
        // A stored value already of the default's class is returned unchanged.
        if (defaultValue.getClass().isInstance(stored)) {
            return stored;
        }
        if (stored instanceof String) {
            // JSON is parsed into the default's runtime class, whose generic element types are
            // unknown to Gson.
            return gson.fromJson((String) stored, defaultValue.getClass());
        }
        return null;
    }

    // endregion
}
