package com.callator.mumbleclient.service;

import com.morlunk.jumble.model.Server;

/**
 * What the app reads from the bound voice service through JumbleServiceProvider.
 */
public interface IPlumbleService {
    /**
     * The server of the current or last connection, or null before the first one.
     */
    Server getTargetServer();
}
