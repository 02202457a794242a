package com.callator.mumbleclient.util;

import com.callator.mumbleclient.service.IPlumbleService;

/**
 * This interface is to be implemented by an activity which should provide access to a binding
 * to IPlumbleService.
 */
public interface JumbleServiceProvider {
    /**
     * Returns the bound service for fragments that need it.
     */
    IPlumbleService getService();

    /**
     * Fragments register here so the activity can reach them while the service is bound.
     */
    void addServiceFragment(JumbleServiceFragment jumbleServiceFragment);

    void removeServiceFragment(JumbleServiceFragment jumbleServiceFragment);
}
