package com.callator.mumbleclient.db;

/**
 * Implemented by whatever owns the open PlumbleDatabase (MumbleModule).
 */
public interface DatabaseProvider {
    /**
     * Returns the provider's database; this interface neither opens nor closes it.
     */
    PlumbleDatabase getDatabase();
}
