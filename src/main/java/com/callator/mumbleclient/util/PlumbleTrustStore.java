package com.callator.mumbleclient.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The voice server certificates the user chose to trust, kept as a KeyStore file in the app's
 * files dir.
 */
public class PlumbleTrustStore {
    private static final String STORE_FILE = "plumble-trust-store";
    private static final char[] STORE_PASSWORD = "".toCharArray();

    /**
     * The saved store, or a new empty one when nothing was saved yet.
     */
    public static KeyStore getTrustStore(Context context) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        File file = new File(context.getFilesDir(), STORE_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                // The file must be of the default KeyStore type, or load throws.
                store.load(in, STORE_PASSWORD);
            }
        } else {
            // load(null, null) initializes an empty store; a KeyStore used before any load throws
            // KeyStoreException.
            store.load(null, null);
        }
        return store;
    }

    public static void saveTrustStore(Context context, KeyStore store) throws IOException, GeneralSecurityException {
        // Rewrites the whole file; entries changed in the KeyStore object persist only after this
        // call.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), STORE_FILE))) {
            store.store(out, STORE_PASSWORD);
        }
    }
}
