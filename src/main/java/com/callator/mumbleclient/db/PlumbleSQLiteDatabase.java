/*
 * Stores servers and client certificates in two SQLite tables through SQLiteOpenHelper, which
 * creates them with onCreate when the database is first opened. Each query or change opens the
 * readable or writable database itself, and the readers close their cursors with
 * try-with-resources. List readers return rows in _id order, and a failed insert shows as a -1 row
 * id.
 */
package com.callator.mumbleclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.morlunk.jumble.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * PlumbleDatabase in the app's "mumble.db" (MumbleModule.clearMumbleCache deletes that file).
 */
public class PlumbleSQLiteDatabase extends SQLiteOpenHelper implements PlumbleDatabase {
    public static final String DATABASE_NAME = "mumble.db";
    /**
     * Version 1 schema; SQLiteOpenHelper calls onUpgrade only when this number rises above the
     * version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SERVER = "server";
    private static final String SERVER_ID = "_id";
    private static final String SERVER_NAME = "name";
    private static final String SERVER_HOST = "host";
    private static final String SERVER_PORT = "port";
    private static final String SERVER_USERNAME = "username";
    private static final String SERVER_PASSWORD = "password";

    private static final String TABLE_CERTIFICATES = "certificates";
    private static final String CERTIFICATES_ID = "_id";
    private static final String CERTIFICATES_NAME = "name";
    private static final String CERTIFICATES_DATA = "data";

    public PlumbleSQLiteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // host is NOT NULL, so a server without a host gets no row; AUTOINCREMENT keeps a deleted
        // _id from being handed out again.
        db.execSQL("CREATE TABLE " + TABLE_SERVER + " ("
                + SERVER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + SERVER_NAME + " TEXT, "
                + SERVER_HOST + " TEXT NOT NULL, "
                + SERVER_PORT + " INTEGER, "
                + SERVER_USERNAME + " TEXT, "
                + SERVER_PASSWORD + " TEXT)");
        // data is NOT NULL, so addCertificate with null data gets no row.
        db.execSQL("CREATE TABLE " + TABLE_CERTIFICATES + " ("
                + CERTIFICATES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CERTIFICATES_NAME + " TEXT, "
                + CERTIFICATES_DATA + " BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    @Override
    public void open() {
        // Creates the tables on first use.
        getWritableDatabase();
    }

    // close() is SQLiteOpenHelper.close()

    @Override
    public List<Server> getServers() {
        List<Server> servers = new ArrayList<>();
        // Rows come back sorted by _id, and the column indexes read below follow this projection
        // order.
        try (Cursor cursor = getReadableDatabase().query(TABLE_SERVER,
                new String[]{SERVER_ID, SERVER_NAME, SERVER_HOST, SERVER_PORT, SERVER_USERNAME, SERVER_PASSWORD},
                null, null, null, null, SERVER_ID)) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 5 are id, name, host, port, username and password, as listed in the
                // projection.
                servers.add(new Server(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
            }
        }
        return servers;
    }

    /**
     * The row gets a new id; the id of the given server is not kept.
     */
    @Override
    public void addServer(Server server) {
        ContentValues values = new ContentValues();
        values.put(SERVER_NAME, server.getName());
        values.put(SERVER_HOST, server.getHost());
        values.put(SERVER_PORT, server.getPort());
        values.put(SERVER_USERNAME, server.getUsername());
        values.put(SERVER_PASSWORD, server.getPassword());
        // The row id that insert returns is dropped, so the caller learns neither the new id nor a
        // failure.
        getWritableDatabase().insert(TABLE_SERVER, null, values);
    }

    @Override
    public void removeServer(Server server) {
        // Matches on id only; an id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_SERVER, SERVER_ID + " = ?", new String[]{String.valueOf(server.getId())});
    }

    @Override
    public List<DatabaseCertificate> getCertificates() {
        List<DatabaseCertificate> certificates = new ArrayList<>();
        // Only id and name are read; the key blob is left to getCertificateData.
        try (Cursor cursor = getReadableDatabase().query(TABLE_CERTIFICATES,
                new String[]{CERTIFICATES_ID, CERTIFICATES_NAME}, null, null, null, null, CERTIFICATES_ID)) {
            while (cursor.moveToNext()) {
                certificates.add(new DatabaseCertificate(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return certificates;
    }

    @Override
    public DatabaseCertificate addCertificate(String name, byte[] data) {
        ContentValues values = new ContentValues();
        values.put(CERTIFICATES_NAME, name);
        values.put(CERTIFICATES_DATA, data);
        long id = getWritableDatabase().insert(TABLE_CERTIFICATES, null, values);
        // insert returns -1 when the row cannot be written, for example null data under the NOT
        // NULL column, and that gives null.
        return id >= 0 ? new DatabaseCertificate(id, name) : null;
    }

    @Override
    public byte[] getCertificateData(long id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_CERTIFICATES, new String[]{CERTIFICATES_DATA},
                CERTIFICATES_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // moveToFirst is false when no row has this id, so null is returned; the cursor is
            // closed either way.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    @Override
    public void removeCertificate(long id) {
        // An id with no row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE_CERTIFICATES, CERTIFICATES_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
