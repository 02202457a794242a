package com.callator.mumbleclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.morlunk.jumble.IJumbleSession;
import com.morlunk.jumble.model.IChannel;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.model.User;
import com.morlunk.jumble.net.JumbleConnection;
import com.morlunk.jumble.util.JumbleException;
import com.morlunk.jumble.util.JumbleObserver;
import com.quabevel.libs.SDebug;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The voice session service bound by MumbleModule. No voice server is reachable from this build,
 * so the service opens no connection and handles no audio: it keeps the session state the app
 * drives and reads back (connected, talking, mute/deaf, channel, private-call target, Bluetooth
 * SCO wish) and reports it to the JumbleObservers. A connect request (ACTION_CONNECT, sent by
 * ServerConnectTask) makes the session connected to the requested server at once.
 */
public class PlumbleService extends Service implements IPlumbleService {
    private static final String LOG_TAG = "PlumbleService";

    public static final String ACTION_CONNECT = "com.callator.mumbleclient.CONNECT";
    public static final String EXTRA_SERVER_ID = "server_id";
    public static final String EXTRA_SERVER_NAME = "server_name";
    public static final String EXTRA_SERVER_HOST = "server_host";
    public static final String EXTRA_SERVER_PORT = "server_port";
    public static final String EXTRA_SERVER_USERNAME = "server_username";
    public static final String EXTRA_SERVER_PASSWORD = "server_password";
    public static final String EXTRA_CERTIFICATE = "certificate";

    /** Session number of the local user. */
    private static final int SELF_SESSION = 1;
    /** Whisper target used for private calls (Mumble accepts 1 to 30). */
    private static final byte PRIVATE_CALL_TARGET = 1;

    public class PlumbleBinder extends Binder {
        public PlumbleService getService() {
            return PlumbleService.this;
        }
    }

    /** The connection of the current session, null while disconnected. */
    public JumbleConnection mConnection;
    /** Whisper target registered for the current private call, 0 when none. */
    public byte whisperId = 0;

    private final IBinder binder = new PlumbleBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<JumbleObserver> observers = new CopyOnWriteArrayList<>();
    private final Bundle extras = new Bundle();
    private final Session session = new Session();

    private Server targetServer;
    private byte[] certificate;
    private User self;
    private Channel channel;
    private boolean connected = false;
    private boolean talking = false;
    private boolean reconnecting = false;
    private boolean suppressNotifications = false;
    private boolean bluetoothSco = false;
    private long privateCallAssetId = -1;
    private byte voiceTargetId = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CONNECT.equals(intent.getAction())) {
            connect(new Server(intent.getLongExtra(EXTRA_SERVER_ID, -1),
                    intent.getStringExtra(EXTRA_SERVER_NAME),
                    intent.getStringExtra(EXTRA_SERVER_HOST),
                    intent.getIntExtra(EXTRA_SERVER_PORT, 64738),
                    intent.getStringExtra(EXTRA_SERVER_USERNAME),
                    intent.getStringExtra(EXTRA_SERVER_PASSWORD)),
                    intent.getByteArrayExtra(EXTRA_CERTIFICATE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        observers.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Connection ------------------------------------------------------------------------------------

    /**
     * A request while connected replaces the session without a disconnect event.
     */
    private void connect(Server server, byte[] clientCertificate) {
        SDebug.Error(LOG_TAG, "connect " + server + (clientCertificate != null ? " with certificate" : ""));
        targetServer = server;
        certificate = clientCertificate;
        reconnecting = false;
        notifyObservers(JumbleObserver::onConnecting);

        connected = true;
        mConnection = new JumbleConnection();
        self = new User(SELF_SESSION, -1, server.getUsername());
        channel = new Channel(server.getName() != null ? server.getName() : "Root");
        talking = false;
        privateCallAssetId = -1;
        whisperId = 0;
        voiceTargetId = 0;
        notifyObservers(JumbleObserver::onConnected);
    }

    /**
     * Ends the session; observers get onDisconnected(null), a disconnect asked for by the app.
     */
    public void disconnect() {
        disconnect(null);
    }

    private void disconnect(JumbleException reason) {
        if (!connected) {
            return;
        }
        connected = false;
        talking = false;
        mConnection = null;
        self = null;
        channel = null;
        privateCallAssetId = -1;
        whisperId = 0;
        voiceTargetId = 0;
        notifyObservers(observer -> observer.onDisconnected(reason));
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public Server getTargetServer() {
        return targetServer;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * A session never drops on its own here, so there is no pending reconnection to cancel.
     */
    public void cancelReconnect() {
        reconnecting = false;
    }

    /**
     * Stores the connection options ("auto_reconnect", "auto_reconnect_delay", "audio_stream").
     */
    public void configureExtras(Bundle newExtras) {
        extras.putAll(newExtras);
    }

    public void setSuppressNotifications(boolean suppressNotifications) {
        this.suppressNotifications = suppressNotifications;
    }

    /**
     * No chat notifications are posted, so there is nothing to clear.
     */
    public void clearChatNotifications() {
    }

    /** No audio is sent, so the bandwidth is 0. */
    public int getMaxBandwidth() {
        return 0;
    }

    public int getCurrentBandwidth() {
        return 0;
    }

    // Observers -------------------------------------------------------------------------------------

    /**
     * Observers are called on the main thread. One registering while the session is already
     * connected (the bind can complete after the connect request) is told so at once.
     */
    public void registerObserver(JumbleObserver observer) {
        observers.add(observer);
        if (connected) {
            handler.post(observer::onConnected);
        }
    }

    public void unregisterObserver(JumbleObserver observer) {
        observers.remove(observer);
    }

    private interface ObserverCall {
        void call(JumbleObserver observer);
    }

    private void notifyObservers(ObserverCall call) {
        for (JumbleObserver observer : observers) {
            handler.post(() -> {
                if (observers.contains(observer)) {
                    call.call(observer);
                }
            });
        }
    }

    // Session ---------------------------------------------------------------------------------------

    public IJumbleSession getSession() {
        return connected ? session : null;
    }

    public IChannel getSessionChannel() {
        return channel;
    }

    public void onTalkKeyDown() {
        setTalking(true);
    }

    public void onTalkKeyUp() {
        setTalking(false);
    }

    private void setTalking(boolean talking) {
        if (!connected || this.talking == talking) {
            return;
        }
        this.talking = talking;
        User user = self;
        notifyObservers(observer -> observer.onUserTalkStateUpdated(user));
    }

    /**
     * Points the voice target at the asset (its user name is the asset id) for a private call.
     */
    public boolean setPrivateCallAsset(long assetId) {
        if (!connected) {
            return false;
        }
        privateCallAssetId = assetId;
        whisperId = PRIVATE_CALL_TARGET;
        voiceTargetId = whisperId;
        return true;
    }

    public void unregisterWhisperTarget(byte targetId) {
        if (targetId != 0 && targetId == whisperId) {
            whisperId = 0;
            privateCallAssetId = -1;
        }
    }

    /**
     * 0 talks to the current channel; another value talks to that whisper target.
     */
    public void setVoiceTargetId(byte targetId) {
        voiceTargetId = targetId;
    }

    /**
     * Only the local user is known without a server.
     */
    public User getUserFromName(String name) {
        User user = self;
        return user != null && user.getName() != null && user.getName().equals(name) ? user : null;
    }

    /**
     * Kicking (or banning) the local user ends the session with the reason; other users are not
     * known here.
     */
    public void kickBanUser(int session, String reason, boolean ban) {
        if (self != null && self.getSession() == session) {
            disconnect(new JumbleException((ban ? "Banned: " : "Kicked: ") + reason));
        }
    }

    // Bluetooth SCO: the wish is kept; no audio is routed.

    public void enableBluetoothSco() {
        bluetoothSco = true;
    }

    public void disableBluetoothSco() {
        bluetoothSco = false;
    }

    private class Session implements IJumbleSession {
        @Override
        public void setSelfMuteDeafState(boolean mute, boolean deaf) {
            User user = self;
            if (user != null) {
                user.setSelfMuteDeafState(mute, deaf);
                notifyObservers(observer -> observer.onUserStateUpdated(user));
            }
        }

        @Override
        public void setTalkingState(boolean talking, boolean microphoneBlocked) {
            setTalking(talking && !microphoneBlocked);
        }
    }

    private static class Channel implements IChannel {
        private final String name;

        Channel(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<? extends IChannel> getSubchannels() {
            return Collections.emptyList();
        }
    }
}
