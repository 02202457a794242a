package com.callator.mumbleclient.db;

import com.morlunk.jumble.model.Server;

import java.util.List;

/**
 * Stored voice servers and client certificates.
 */
public interface PlumbleDatabase {
    void open();

    void close();

    List<Server> getServers();

    void addServer(Server server);

    /**
     * Matches on the server's id alone, so pass a server read from getServers.
     */
    void removeServer(Server server);

    List<DatabaseCertificate> getCertificates();

    /**
     * @return the stored certificate, or null when it could not be stored
     */
    DatabaseCertificate addCertificate(String name, byte[] data);

    /**
     * @return the certificate's key data, or null when there is no such certificate
     */
    byte[] getCertificateData(long id);

    /**
     * An id with no row removes nothing.
     */
    void removeCertificate(long id);
}
