package com.callator.mumbleclient.db;

/**
 * A client certificate row of PlumbleDatabase; the key material itself is read with
 * PlumbleDatabase.getCertificateData.
 */
public class DatabaseCertificate {
    private final long id;
    private final String name;

    public DatabaseCertificate(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    /**
     * A list of certificates shows this name through toString; it may be null.
     */
    @Override
    public String toString() {
        return name;
    }
}
