package com.callator.mumbleclient;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The voice client's settings, kept in the default shared preferences (where MumbleModule also
 * writes "microphoneBlock").
 */
public class Settings {
    private static final String PREF_CERTIFICATE_ID = "certificateId";
    private static final String PREF_MICROPHONE_BLOCK = "microphoneBlock";

    private static Settings instance;
    private final SharedPreferences preferences;

    private Settings(Context context) {
        // Built on the application context, so the singleton holds no activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    /**
     * Id of the client certificate in PlumbleDatabase, or -1 when none is set.
     */
    public long getDefaultCertificateId() {
        return preferences.getLong(PREF_CERTIFICATE_ID, -1);
    }

    public void setDefaultCertificateId(long certificateId) {
        // apply() writes to disk later, but getDefaultCertificateId sees the new value at once.
        preferences.edit().putLong(PREF_CERTIFICATE_ID, certificateId).apply();
    }

    public boolean isUsingCertificate() {
        // Any stored id from 0 up counts, so 0 is a valid id; only the -1 default means none.
        return getDefaultCertificateId() >= 0;
    }

    public boolean isMicrophoneBlocked() {
        return preferences.getBoolean(PREF_MICROPHONE_BLOCK, false);
    }
}
