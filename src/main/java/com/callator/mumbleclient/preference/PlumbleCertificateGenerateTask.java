/*
 * Generates an RSA key pair off the main thread, names it after the current time, and stores its
 * private key through a PlumbleSQLiteDatabase opened only for this run. Any exception is logged
 * and yields null, as does an insert that cannot be written.
 */
package com.callator.mumbleclient.preference;

import android.content.Context;
import android.os.AsyncTask;

import com.callator.mumbleclient.db.DatabaseCertificate;
import com.callator.mumbleclient.db.PlumbleSQLiteDatabase;
import com.quabevel.libs.SDebug;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Creates the client identity used with the voice server (a 2048-bit RSA key, stored PKCS#8
 * encoded) and saves it in PlumbleDatabase. The result is null when that fails.
 */
public class PlumbleCertificateGenerateTask extends AsyncTask<Void, Void, DatabaseCertificate> {
    private static final String LOG_TAG = "PlumbleCertificateGenerateTask";

    private final Context context;

    public PlumbleCertificateGenerateTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected DatabaseCertificate doInBackground(Void... params) {
        // A fresh helper for each run; the finally block closes it on success and failure alike.
        PlumbleSQLiteDatabase database = new PlumbleSQLiteDatabase(context);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            // Names only reach second resolution, so two keys made within one second share a name
            // but still get distinct row ids.
            String name = "plumble-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            return database.addCertificate(name, keyPair.getPrivate().getEncoded());
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to generate the certificate: " + e.toString());
            return null;
        } finally {
            database.close();
        }
    }
}
