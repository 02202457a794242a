/* Stand-in for com.morlunk.jumble.util.JumbleObserver (Jumble voice client library, not published):
 * the voice service's callbacks, all no-ops, for the app to override. */
package com.morlunk.jumble.util;

import com.morlunk.jumble.model.IUser;

import java.security.cert.X509Certificate;

public class JumbleObserver {
    public void onConnected() {}

    public void onConnecting() {}

    public void onDisconnected(JumbleException e) {}

    public void onTLSHandshakeFailed(X509Certificate[] chain) {}

    public void onPermissionDenied(String reason) {}

    public void onUserConnected(IUser user) {}

    public void onUserStateUpdated(IUser user) {}

    public void onUserTalkStateUpdated(IUser user) {}

    public void onUserRemoved(IUser user, String reason) {}

    public void onVoicePacketToPlay(IUser user) {}

    public void onNotSyncronizedException(String reason) {}

    public void onRecordingException(String message) {}
}
