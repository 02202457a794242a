/*
 * Connects the app's push-to-talk calls to a bound PlumbleService and keeps the call state the
 * rest of the app reads. initializeMumble first makes sure a client certificate exists, generating
 * one in the background when needed. startMumbleService then binds the service and runs a
 * ServerConnectTask against the first stored server. Once bound, the ServiceConnection registers a
 * JumbleObserver that turns connection, TLS, user and recording events into MumbleListener calls
 * and a RegistrationStatus, and a one-second timer reports latency, packet and bandwidth figures.
 * Calls live in a map keyed by SIP id, and alert actions in a second map keyed by group id;
 * getCall merges the two on every read. The updateMicAndSpeakerForCall overloads turn call states
 * into self mute/deafen and talk-key presses, stopMumbleService tears everything down, and
 * reRegister runs stop and then start.
 */
package com.quabevel.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.morlunk.jumble.IJumbleSession;
import com.morlunk.jumble.model.IChannel;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.model.User;
import com.morlunk.jumble.net.CryptState;
import com.morlunk.jumble.net.JumbleConnection;
import com.morlunk.jumble.util.JumbleException;
import com.morlunk.jumble.util.JumbleObserver;
import com.callator.mumbleclient.Settings;
import com.callator.mumbleclient.app.ServerConnectTask;
import com.callator.mumbleclient.db.DatabaseCertificate;
import com.callator.mumbleclient.db.DatabaseProvider;
import com.callator.mumbleclient.db.PlumbleDatabase;
import com.callator.mumbleclient.db.PlumbleSQLiteDatabase;
import com.callator.mumbleclient.preference.PlumbleCertificateGenerateTask;
import com.callator.mumbleclient.service.IPlumbleService;
import com.callator.mumbleclient.service.PlumbleService;
import com.callator.mumbleclient.util.JumbleServiceFragment;
import com.callator.mumbleclient.util.JumbleServiceProvider;
import com.callator.mumbleclient.util.PlumbleTrustStore;
import com.quabevel.classes.AlertAction;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.QualityOfService;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.enums.SoundOutput;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.linx.R;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MumbleModule implements IVOIP, DatabaseProvider, SharedPreferences.OnSharedPreferenceChangeListener, JumbleServiceProvider {

    private String LOG_TAG = "MumbleModule";

    /**
     * Shared by every part of the class: preferences, the database, service binding and unbinding,
     * toasts and NotificationModule broadcasts all go through this context.
     */
    public Context context = null;

    /**
     * Holds one listener at a time, and every callback null-checks it, so events that arrive
     * before setConnectionListener is called are dropped rather than queued.
     */
    private MumbleListener connectionListener;
    /**
     * These credentials are stored only by initializeMumble and read only by reRegister when it
     * has to initialize again; the connection itself uses the Server rows written by
     * updateServerInfo.
     */
    private String username;
    private String password;

    public static final int MUMBLE_WAKE_LOCK = 1;

    /**
     * Opened in initializeMumble (and again in reRegister) and closed by closeMumble, so database
     * reads made while the module is stopped can fail.
     */
    private PlumbleDatabase mDatabase = null;
    private Settings mSettings = null;

    /**
     * Set from the binder in onServiceConnected and set to null by onServiceDisconnected and
     * stopMumbleService; most methods below check it for null before every use.
     */
    private PlumbleService mService = null;
    /**
     * Created at most once per binding. stopMumbleService cancels it and sets it to null, because
     * a cancelled java.util.Timer cannot be scheduled again and the next binding needs a fresh
     * one.
     */
    private Timer debugTimer = null;
    /**
     * Kept so that stopMumbleService can cancel a connect attempt that is still running.
     */
    private ServerConnectTask connectTask;
    /**
     * Created lazily by the first startMumbleService and set to null again by stopMumbleService.
     */
    private PowerManager.WakeLock mMumbleLock;
    /**
     * Written only through setRegStatus, so every change also reaches the listener.
     */
    private RegistrationStatus regStatus = RegistrationStatus.UNKNOWN;

    /**
     * Calls keyed by their destination SIP id. getCall adds entries on demand; call and endCall
     * lock on this map, while the other readers and writers do not.
     */
    private HashMap<Long, Call> callsList = new HashMap<Long, Call>();

    /**
     * Alert actions keyed by group id. getCall looks up entries with a call's toGroupId, and
     * addAlertAction makes the action it is given share its assetIds list with the stored entry.
     */
    public final HashMap<Long, AlertAction> inProgressAlertActions = new HashMap<>();


    // Fragments that need to be notified on connect
    private List<JumbleServiceFragment> mServiceFragments = new ArrayList<>();

    /**
     * Text of the last non-null disconnect exception. onDisconnected compares against it so a
     * repeated identical error notifies the listener only once; onConnected resets it to empty.
     */
    private String prevDisconnectedReason = "";

    /**
     * Starts 15 s in the past and goes back to now minus 15 s after an unbind; onServiceConnected
     * sets it to the current time.
     */
    public long serviceConnectedTimeMs = new Date().getTime() - 15000;
    /**
     * Static, so one value is shared by all instances. It starts 10 s in the past and moves only
     * through SetLastMumbleDisconnectTimeToCurrent.
     */
    private static long lastMumbleDisconnectTime = new Date().getTime() - 10000;

    /**
     * Creates the database object without opening it, and registers for preference changes;
     * closeMumble removes that registration.
     */
    public MumbleModule(Context ctx){

        context = ctx;
        mDatabase = new PlumbleSQLiteDatabase(context);
        mSettings = Settings.getInstance(context);

        // Register for preference change event
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * The single writer of regStatus. It stores the value first and then notifies the listener on
     * the calling thread.
     */
    private void setRegStatus(RegistrationStatus status) {
        regStatus = status;
        if(connectionListener != null) {
            connectionListener.onRegistrationStatusChanged(status);
        }
    }

    public void setConnectionListener(final MumbleListener listener) {
        connectionListener = listener;
    }

    /**
     * Static, so it records the time for every MumbleModule instance at once.
     */
    public static void SetLastMumbleDisconnectTimeToCurrent(){

        lastMumbleDisconnectTime = new Date().getTime();
        SDebug.Error("time between SetLastMumbleDisconnectTimeToCurrent:" + lastMumbleDisconnectTime);
    }

    public static long GetLastMumbleDisconnectTime(){
        return lastMumbleDisconnectTime;
    }

    /**
     * Returns the live connection's CryptState after refreshing its TCP and UDP latency fields, or
     * null. When mService is null, the cast and field read throw NullPointerException, which is
     * caught here, so that case also yields null.
     */
    private CryptState GetPackageState(){

        CryptState result = null;

        try {
            JumbleConnection connection = ((PlumbleService) getService()).mConnection;
            if(connection != null){

                result = connection.mCryptState;

                result.mTCPLatency = connection.getTCPLatency();
                result.mUDPLatency = connection.getUDPLatency();

            }
        }
        catch (Exception e){

            // A not-connected exception is expected between connections, so only other failures
            // are logged.
            if(!e.toString().contains("NotConnectedException")){
                SDebug.Error(LOG_TAG, "GetPackageState Exception: " + e.toString());
            }

        }

        return result;
    }

    /**
     * The previous timer tick's state; the quality check takes packet deltas against it.
     */
    private CryptState prevCryptState;
    /**
     * Static hook that receives the stats text the timer builds each second, only while it is
     * non-null.
     */
    public static StatsListener statsListener;

    public interface StatsListener {
        void statusUpdate(String stats);
    }

    public interface MumbleListener {
        void onConnecting();
        void onConnected();
        void onDisconnected();
        void onConnectionDropped(String message);
        void onNoServerConfigurationProvided();
        void onCertificateGenerated(long certificateId);
        void onWrongCertificate();
        void onRegistrationStatusChanged(RegistrationStatus status);
        void onPTTEstablished(long assetId);
        void onAssetConnected(long assetId);
        void onAssetDisconnected(long assetId);
        void onRecordingException(String message);
    }

    /**
     * Bound with flags 0 in startMumbleService, so binding does not create the service; Android
     * calls onServiceConnected only once the service is running.
     */
    private ServiceConnection mMumbleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SDebug.Error(LOG_TAG, "onServiceConnected");

            // Records when the binding became live, the counterpart of the 15 s offset used when
            // unbound.
            serviceConnectedTimeMs = new Date().getTime();
            mService = ((PlumbleService.PlumbleBinder)service).getService();

            if(mService != null){
                // Stops the service from posting its own notifications while this module is bound;
                // onServiceDisconnected turns this back on.
                mService.setSuppressNotifications(true);
                mService.registerObserver(mObserver);
                mService.clearChatNotifications();
                mService.setReconnecting(false);
            }

            // Turns off the service's own auto-reconnect, with the largest possible delay, so
            // reconnecting stays under this module's control through reRegister.
            Bundle extras = new Bundle();

            extras.putBoolean("auto_reconnect", false);
            extras.putInt("auto_reconnect_delay", (Integer.MAX_VALUE));

            // A failure here, including a null mService, is only printed, so fragments and the
            // stats timer are still set up.
            try{
                mService.configureExtras(extras);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lets every registered fragment know the service is usable now.
            for(JumbleServiceFragment fragment : mServiceFragments) {
                fragment.setServiceBound(true);
            }

            // The null check keeps a second binding from starting a second timer while the first
            // still runs.
            if(debugTimer == null) {
                debugTimer = new Timer();
                try {
                    // Runs immediately and then every 1000 ms on the Timer's own thread, not the
                    // main thread.
                    debugTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // The whole tick sits in a catch-all, because an exception escaping a
                            // TimerTask would end the Timer thread and stop all later ticks.
                            try {
                                JumbleConnection connection = ((PlumbleService) getService()).mConnection;
                                CryptState cs = GetPackageState();
                                if (cs != null && mService != null) {

                                    String message = "";

                                    // Builds one line with latencies, bandwidths and the local and
                                    // remote good/late/lost/resync counters.
                                    message += "STATS: TCP Latency = " + cs.mTCPLatency + " UDP Latency = " + cs.mUDPLatency;
                                    message += " MAX Bandwidth = " + mService.getMaxBandwidth() + " CRT Bandwidth = " + mService.getCurrentBandwidth();
                                    message += " good = " + cs.mUiGood + " late = " + cs.mUiLate + " lost = " + cs.mUiLost + " resync = " + cs.mUiResync;
                                    message += " remoteGood = " + cs.mUiRemoteGood + " remoteLate = " + cs.mUiRemoteLate
                                            + " remoteLost = " + cs.mUiRemoteLost + " remoteResync = " + cs.mUiRemoteResync;

                                    if (MumbleModule.statsListener != null) {
                                        MumbleModule.statsListener.statusUpdate(message);
                                    }

                                    // Quality is judged only while updateCallState has marked a
                                    // call active, and only once a previous sample exists to
                                    // subtract from.
                                    if(prevCryptState != null && isInCall) {

                                        // The latency that counts follows the transport chosen by
                                        // the forceTcp preference.
                                        long ping = getForceTCP() ? cs.mTCPLatency : cs.mUDPLatency;

                                        // Incoming calls count packets this side received;
                                        // outgoing calls use the remote side's counters. For
                                        // example, if the good count went from 100 to 150 since
                                        // the last tick, goodPack is 50.
                                        int goodPack = isIncommingCall ? cs.mUiGood - prevCryptState.mUiGood : cs.mUiRemoteGood - prevCryptState.mUiRemoteGood;
                                        int lostPack = isIncommingCall ? cs.mUiLost - prevCryptState.mUiLost : cs.mUiRemoteLost - prevCryptState.mUiRemoteLost;

                                        // Long division by 1000 before mapping, so a latency of
                                        // 45678 becomes 45.
                                        QualityOfService qualityPing = QualityMetricsModule.getQualityOfServiceFromLatency(ping/1000);
                                        QualityOfService qualityPacket = QualityMetricsModule.getQualityOfServiceFromPackets(goodPack, lostPack);

                                        // Only the latency-based quality name is broadcast.
                                        NotificationModule.broadcast(context, "QUALITY_OF_SERVICE_CHANGED", qualityPing.name());
                                    }

                                    // Stored on every tick, in a call or not, so the first in-call
                                    // tick already has a baseline.
                                    prevCryptState = cs;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 0, 1000);
                }
                catch (Exception e){
                    // scheduleAtFixedRate throws IllegalStateException when the timer was already
                    // cancelled; that is logged and the binding goes on without stats.
                    SDebug.Error(LOG_TAG, "Timer already cancelled" + e.toString());
                }
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            SDebug.Error(LOG_TAG, "onServiceDisconnected");

            // Moves the connect timestamp back to the same 15 s offset the field starts with.
            serviceConnectedTimeMs = new Date().getTime() - 15000;
            if(mService != null){
                try{
                    // Fragments and the observer are released inside a catch-all, so mService is
                    // set to null below even if this fails.
                    for(JumbleServiceFragment fragment : mServiceFragments) {
                        fragment.setServiceBound(false);
                    }

                    mService.unregisterObserver(mObserver);
                    mService.setSuppressNotifications(false);
                }catch (Exception e){}
            }
            mService = null;
        }
    };

    /**
     * Registered in onServiceConnected and unregistered in onServiceDisconnected and
     * stopMumbleService; its callbacks come from the service.
     */
    private JumbleObserver mObserver = new JumbleObserver() {
        @Override
        public void onConnected(){
            SDebug.Error(LOG_TAG, "onConnected [prev disconnected reason : " + prevDisconnectedReason + "]");

            // Clearing the last reason means the next disconnect is reported even if its text
            // matches the one before.
            prevDisconnectedReason = "";

            // SIP id -1 makes getCall return null, so with mic and speaker off the session is
            // muted and deafened and the talk key released until a call needs otherwise.
            updateMicAndSpeakerForCall(-1, false, false);

            setRegStatus(RegistrationStatus.REGISTRATION_SUCCESSFUL);
            if(connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override
        public void onConnecting() {
            SDebug.Error(LOG_TAG, "onConnecting");

            if(connectionListener != null) {
                connectionListener.onConnecting();
            }
        }

        @Override
        public void onDisconnected(JumbleException e) {
            SDebug.Error(LOG_TAG, "onDisconnected " + (e == null ? "NULL" : e.toString()));

            // The server rejected the certificate, so every stored certificate is deleted and the
            // default id reset to -1; the listener can then start over, and initializeMumble will
            // see no certificate in use.
            if(e != null && e.toString().contains("Wrong certificate or password for existing user")) {
                removeCertificate();

                if(connectionListener != null) {
                    connectionListener.onWrongCertificate();
                }
            }

            // A null cause is always reported as "unknown", is never deduplicated and leaves
            // regStatus unchanged.
            if(e == null) {
                prevDisconnectedReason = "unknown";
                if(connectionListener != null) {
                    connectionListener.onConnectionDropped("unknown");
                }

            }
            else if(e.toString().equals(prevDisconnectedReason)){
                // same reason as the previous disconnect, ignore it

            }
            else{
                // Remembered so that the same text arriving again falls into the ignore branch
                // above.
                prevDisconnectedReason = e.toString();

                if(e.toString().contains("An error occurred when communicating with the host")){
                    if(connectionListener != null) {
                        connectionListener.onConnectionDropped(e.toString());
                    }
                }
                else {
                    if(connectionListener != null) {
                        connectionListener.onConnectionDropped(e.toString());
                    }
                }

                // Only a new, non-null reason moves the status to unsuccessful; repeats leave it
                // as it was.
                setRegStatus(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);

            }
        }

        @Override
        public void onTLSHandshakeFailed(X509Certificate[] chain) {
            SDebug.Error(LOG_TAG, "onTLSHandshakeFailed");

            // The target server, and so the host to trust, is only available through a bound
            // service.
            if(mService == null)
                return;

            Server server = getService().getTargetServer();
            // With an empty chain there is no certificate to store, so nothing happens.
            if (chain.length == 0)
                return;

            X509Certificate cert = chain[0];
            try {
                // The host name is the trust-store alias, so each host holds at most one trusted
                // certificate.
                String hashName = server.getHost();
                KeyStore trustStore = PlumbleTrustStore.getTrustStore(context);
                // trust on first use: a host that already has a trusted certificate keeps it
                if (trustStore.containsAlias(hashName)) {
                    // A host that is already trusted but still fails the handshake is not
                    // overwritten; the user sees the failure toast and no reconnect happens.
                    Toast.makeText(context, R.string.trust_add_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // The leaf certificate is added and the store saved before reconnecting, so the
                // new connection sees it.
                trustStore.setCertificateEntry(hashName, cert);
                PlumbleTrustStore.saveTrustStore(context, trustStore);

                Toast.makeText(context, R.string.trust_added, Toast.LENGTH_LONG).show();

                // Stops and restarts the service so the connection is retried with the updated
                // trust store.
                reRegister();

            } catch (Exception e) {
                e.printStackTrace();
                SDebug.Error("onTLSHandshakeFailed");
                Toast.makeText(context,R.string.trust_add_failed, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPermissionDenied(String reason) {
            SDebug.Error(LOG_TAG, "onPermissionDenied");
            Toast.makeText(context, "onPermissionDenied", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUserStateUpdated(IUser user) {

            // Logs only; mute and deafen state is driven from updateMicAndSpeakerForCall, not from
            // these updates.
            SDebug.Error(LOG_TAG, "onUserStateUpdated " + (user != null ?  "" + user.getUserId() + "." + user.getName() + " | " + ( user.isSelfDeafened() ? "deafend   " : "listening")  + "  |  " + ( user.isSelfMuted() ?  "muted   " : "speaking")  : ""));
        }

        @Override
        public void onVoicePacketToPlay(IUser user) {
            // The first voice packet after updateCallState armed the flag counts as the call being
            // established; the flag is cleared so the listener hears about it once per call.
            if(connectionListener != null && isWaitingForPTTEstablished){
                int assetId = 0;
                // User names are expected to be numeric asset ids. A non-numeric name or a null
                // user leaves 0, which is ignored.
                try {assetId = Integer.parseInt(user.getName());} catch (Exception _e){}

                if(assetId > 0){
                    isWaitingForPTTEstablished = false;
                    connectionListener.onPTTEstablished(assetId);
                }
            }
        }

        @Override
        public void onUserTalkStateUpdated(IUser user) {
        }

        @Override
        public void onNotSyncronizedException(String reason) {
            SDebug.Error(LOG_TAG, "onNotSyncronizedException");
        }

        @Override
        public void onUserConnected(IUser user) {
            // Reports the asset behind a newly connected user, parsed from the user name as above.
            SDebug.Error(LOG_TAG, "onUserConnected: " + (user != null ? user.getUserId() + "." + user.getName(): ""));

            if(connectionListener != null){
                int assetId = 0;
                // Names that fail to parse, or parse to 0 or less, produce no listener call.
                try {assetId = Integer.parseInt(user.getName());} catch (Exception _e){}
                if(assetId > 0){
                    connectionListener.onAssetConnected(assetId);
                }
            }
        }

        @Override
        public void onUserRemoved(IUser user, String reason) {
            // Reports the asset behind a removed user, parsed from the user name as above; the
            // removal reason is not used.
            SDebug.Error(LOG_TAG, "onUserRemoved: " + (user != null ? user.getUserId() + "." + user.getName(): ""));

            if(connectionListener != null){
                int assetId = 0;
                try {assetId = Integer.parseInt(user.getName());} catch (Exception _e){}
                if(assetId > 0){
                    connectionListener.onAssetDisconnected(assetId);
                }
            }
        }

        @Override
        public void onRecordingException(String message) {
            SDebug.Error(LOG_TAG, "RecordingException: " + message);

            // Marks the microphone as unavailable; updateMicAndSpeakerForCall clears it again the
            // next time it runs without talking.
            isMicUnavailable = true;

            if(connectionListener != null){
                connectionListener.onRecordingException(message);
            }
        }

    };

    /**
     * Deletes every stored certificate and resets the default id to -1. It does nothing when
     * settings or the database is missing, and it expects the database to be open.
     */
    public void removeCertificate(){

        if(mSettings != null && getDatabase() != null){

            // make sure to delete any previous certificate if any
            for(DatabaseCertificate c : mDatabase.getCertificates()){
                mDatabase.removeCertificate(c.getId());
            }

            mSettings.setDefaultCertificateId(-1);

        }

    }

    /**
     * Static and independent of any instance: it opens its own database object, removes
     * certificates, closes it, deletes the database file and then clears the default shared
     * preferences, which include the forceTcp and microphoneBlock keys written by this class.
     */
    public static void clearMumbleCache(Context context){
        SDebug.Error("MumbleModule", "clearMumbleCache");

        try{
            PlumbleSQLiteDatabase database = new PlumbleSQLiteDatabase(context);
            Settings mSettings = Settings.getInstance(context);

            // The default id is reset before the certificates are removed, so settings never point
            // at a deleted row even if the loop fails.
            mSettings.setDefaultCertificateId(-1);

            // make sure to delete any previous certificate if any
            for(DatabaseCertificate c : database.getCertificates()){
                database.removeCertificate(c.getId());
            }

            // The database is closed before its file is deleted.
            database.close();
            context.deleteDatabase("mumble.db");

        }
        catch (Exception e){
            SDebug.Error("MumbleModule", "clearMumbleCache Exception" + e.toString());
        }


        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        // Empties every key in the app's default preferences, not only the keys this module owns;
        // apply writes in the background.
        shared.edit().clear().apply();

        try{

            Set<String> keysSet = shared.getAll().keySet();

            for(String key : keysSet){
                shared.edit().remove(key);
            }

            shared.edit().apply();

        }
        catch (Exception e){
            SDebug.Error("MumbleModule", "Unable to remove shared preference key: " + e.toString());
        }

    }

    /**
     * Limited to one run every 5 s through lastInitializeTime. For example, a call at t=0 records
     * 0; a second call at t=3000 sees 3000 < 5000 and returns before storing its credentials or
     * touching the status.
     */
    public void initializeMumble(String username, String password){

        SDebug.Error(LOG_TAG, "+++ InitializeMumble isUsingCertificate: " + mSettings.isUsingCertificate());

        long currentTime = new Date().getTime();
        long ellapsedTime = currentTime - lastInitializeTime;
        if(ellapsedTime < 5000) // dont let call startMumbleService faster that 5 seconds
        {
            SDebug.Error(LOG_TAG, "Trying to initializeMumble faster than 5 seconds, cancel");
            return;
        }

        this.username = username;
        this.password = password;

        // The status stays unsuccessful until the observer's onConnected reports success.
        setRegStatus(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);

        // Opened here because closeMumble closes the database; the timestamp is recorded after
        // opening, so a failed open leaves the rate limit unchanged.
        mDatabase.open();
        lastInitializeTime = new Date().getTime();

        // Without a certificate, the connect waits for generation to finish; with one, it starts
        // right away.
        if (!mSettings.isUsingCertificate()) {
            SDebug.Error(LOG_TAG, "Mumble needs to generate a certificate");

            new PlumbleCertificateGenerateTask(context) {
                @Override
                protected void onPostExecute(DatabaseCertificate result) {
                    super.onPostExecute(result);

                    if(result != null) {
                        SDebug.Error(LOG_TAG, "MumbleModule PlumbleCertificateGenerateTask " + result.getId());

                        // Use the generated certificate as default.
                        mSettings.setDefaultCertificateId(result.getId());

                        if(connectionListener != null) {
                            connectionListener.onCertificateGenerated(result.getId());
                        }

                        // Connect automatically to new certificate.
                        startMumbleService(getMumbleServerAtIndex(0));

                        Toast.makeText(context, R.string.generateCertDone, Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure nothing else happens: no connect, no listener call, and the
                        // status stays unsuccessful.
                        SDebug.Error(LOG_TAG, "Unable to generate the certificate on mumble ");
                    }
                }
            }.execute();
        } else {
            startMumbleService(getMumbleServerAtIndex(0));
        }
    }

    /**
     * True only when a certificate is in use and the service is bound; reRegister uses this to
     * choose between a full initialize and a plain restart.
     */
    public boolean isInitialized(){
        return mSettings != null && mSettings.isUsingCertificate() && mService != null;
    }

    /**
     * Undoes initialization: it removes the preference registration made in the constructor,
     * closes the database and marks the status unsuccessful.
     */
    public void closeMumble(){
        SDebug.Error(LOG_TAG, "Closing Mumble...");

        // Unregister for preference change event
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        mDatabase.close();

        setRegStatus(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);
    }

    public void startMumbleService(Server previousFavorite) {
        // Without a server row there is nothing to connect to; only the listener is told.
        if (previousFavorite == null) {
            SDebug.Error("No server configuration provided");

            if(connectionListener != null){
                connectionListener.onNoServerConfigurationProvided();
            }

            return;
        }

        // hold a short wake lock while the service starts connecting
        SDebug.Error(LOG_TAG, "startMumbleService : " + previousFavorite.toString());
        // One partial wake lock is created per module and reused until stopMumbleService sets it
        // to null.
        if(mMumbleLock == null){
            PowerManager powerMgr =  (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mMumbleLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        }
        if(mMumbleLock != null) {
            // The timeout form releases the lock by itself after 500 ms, enough to cover the start
            // of the connect.
            mMumbleLock.acquire(500);
        }

        SDebug.Error(LOG_TAG, "+++ startMumbleService: " + previousFavorite.toString());

        // Connection already exists - disconnect first
        if(mService != null && mService.isConnected()) {
            mService.disconnect();
        }

        Intent jumbleIntent = new Intent(context.getApplicationContext(), PlumbleService.class);

        // Flags 0 means this binding does not create the service. mMumbleConnection receives
        // onServiceConnected once the service exists.
        context.getApplicationContext().bindService(jumbleIntent, mMumbleConnection, 0);

        try {
            // The connect runs as a task that gets the database and the server to connect to.
            connectTask = new ServerConnectTask(context, mDatabase);
            connectTask.execute(previousFavorite);
        } catch (Exception e) {
            // retry with the first stored server
            startMumbleService(getMumbleServerAtIndex(0));
        }
    }

    /**
     * Teardown order: release the wake lock, close the database, cancel any pending connect, stop
     * the service, cancel the stats timer, unbind, and finally drop all calls. Alert actions are
     * kept; resetLists clears both.
     */
    public void stopMumbleService(){

        SDebug.Error(LOG_TAG, "stopMumbleService");

        if(mMumbleLock != null && mMumbleLock.isHeld()){
            mMumbleLock.release();
        }
        mMumbleLock = null;

        closeMumble();

        if(connectTask != null) {
            connectTask.cancel(true);
        }

        try {
            if (mService != null) {
                SDebug.Error(LOG_TAG, "Stopping Jumble Service");

                // The service's own reconnect is cancelled first so it cannot bring the connection
                // back during teardown.
                mService.cancelReconnect();

                try {
                    // The observer is removed before disconnect, so this module's listener is not
                    // told about the disconnect it asked for.
                    mService.unregisterObserver(mObserver);
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "Error unregistering observer for service : " + e.toString());
                }

                mService.disconnect();
                mService.stopSelf();
                // Cleared so that later calls see the module as unbound and skip the service.
                mService = null;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Error on stopping plumble service : " + e.toString());
            mService = null;
        }

        Intent jumbleIntent = new Intent(context.getApplicationContext(), PlumbleService.class);
        // stopService is needed as well as unbinding, because a service that was started keeps
        // running after its last client unbinds.
        context.getApplicationContext().stopService(jumbleIntent);

        if (debugTimer != null) {
            // A cancelled timer cannot be reused, so it is also set to null and the next binding
            // creates a new one.
            debugTimer.cancel();
        }
        debugTimer = null;

        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that case is logged and ignored.
            context.getApplicationContext().unbindService(mMumbleConnection);
        }
        catch (Exception e){
            SDebug.Error(LOG_TAG, "Mumble service is not bound to unbind it");
        }

        // Calls are dropped after the service is gone; alert actions stay in
        // inProgressAlertActions.
        callsList.clear();
    }

    public void reRegister(){

        // Read before stopping, because stopMumbleService sets mService to null and would make
        // isInitialized false.
        boolean initialized = isInitialized();

        stopMumbleService();

        // A module that was not initialized goes through the full initialize path, which enforces
        // the 5 s limit and generates a certificate if needed.
        if(!initialized)
            initializeMumble(username, password);
        else {
            // stopping closed the database
            mDatabase.open();
            // Reconnects to the first stored server on the database that was just reopened.
            startMumbleService(getMumbleServerAtIndex(0));
        }


    }

    /**
     * Read fresh on each call; the stats timer uses it every second to pick TCP or UDP latency.
     */
    public boolean getForceTCP(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("forceTcp", false);
    }

    public void setForceTCP(boolean force){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("forceTcp", force).apply();
    }

    /**
     * Stores the flag under the microphoneBlock key with an asynchronous apply.
     */
    public void setMicrophoneBlock(boolean microphoneBlock){

        SDebug.Error(LOG_TAG, "setMicrophoneBlock : " + (microphoneBlock ? "true" : "false"));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("microphoneBlock", microphoneBlock).apply();

    }

    /**
     * Rebuilds the call entry for the target's SIP id and broadcasts it, clears any previous
     * whisper target, and only then sets the private-call asset on the service.
     */
    public void preparePrivateCall(long assetId, long assetSipId){

        SDebug.Error("preparePrivateCall " + assetId + " | " + assetSipId);

        call(assetSipId);

        leavePrivateCall(assetId, assetSipId);

        if(this.mService != null) {

            boolean result = this.mService.setPrivateCallAsset(assetId);

            SDebug.Error(LOG_TAG, "preparePrivateCall result is : " + result);
        }
    }

    /**
     * Removes the whisper target whose id the service holds and sets voice target 0. The two id
     * parameters are only logged, and an IllegalArgumentException from the service is ignored.
     */
    public void leavePrivateCall(long assetId, long assetSipId){

        try {

            if (this.mService != null) {
                byte whisperId = this.mService.whisperId;

                SDebug.Error("leavePrivateCall " + assetId + " | " + assetSipId + " | " + whisperId);

                this.mService.unregisterWhisperTarget(whisperId);

                this.mService.setVoiceTargetId((byte) 0);
            }
        } catch (IllegalArgumentException e){

        }

    }

    /**
     * Returns null when the index is past the end or the list is null. A database exception
     * triggers reRegister and also returns null.
     */
    public Server getMumbleServerAtIndex(int index){
        try {
            List<Server> servers = mDatabase.getServers();
            if(servers != null && servers.size() > index){
                return servers.get(index);
            }
        } catch (Exception e){
            SDebug.Error(LOG_TAG, "getMumbleServerAtIndex " + index + " Exception: " + e.toString());
            reRegister();
        }
        return null;
    }

    /**
     * Deletes the row only when the index resolves to a server.
     */
    public void removeMumbleServerAtIndex(int index){
        Server server = getMumbleServerAtIndex(index);
        if(server != null){
            mDatabase.removeServer(server);
        }
    }

    /**
     * Registered in the constructor, but no preference change triggers any action.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public PlumbleDatabase getDatabase() {
        return mDatabase;
    }

    @Override
    public IPlumbleService getService() {
        return mService;
    }

    /**
     * Fragments added here are told about binding and unbinding in the ServiceConnection
     * callbacks.
     */
    @Override
    public void addServiceFragment(JumbleServiceFragment fragment) {
        mServiceFragments.add(fragment);
    }

    @Override
    public void removeServiceFragment(JumbleServiceFragment fragment) {
        mServiceFragments.remove(fragment);
    }

    /**
     * Empty until SetServerIPandPort is called; updateServerInfo reads both values.
     */
    private String serverIP = "";
    private String serverPort = "";
    public void SetServerIPandPort(String serverIP, String serverPort){

        this.serverIP = serverIP;
        this.serverPort = serverPort;

    }

    /**
     * Replaces every stored server with a single one, so index 0 always returns it. A port that
     * does not parse falls back to 64738: "" gives 64738, while "12000" gives 12000.
     */
    public void updateServerInfo(String username, String password) {
        int port = 64738;

        try{
            port = Integer.parseInt(serverPort);
        }catch (Exception e){}

        Server server = new Server(1, "quabevel", serverIP, port, username, password);

        // make sure to delete any previous servers if any
        try {
            // A failure while deleting is only logged, and the new server is still added.
            for (Server s : mDatabase.getServers()) {
                mDatabase.removeServer(s);
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to remove mumble server : " + e.toString());
        }

        mDatabase.addServer(server);
    }

    @Override
    public RegistrationStatus getRegistrationStatus() {
        return regStatus;
    }

    @Override
    public void updateGroupPttSignaling(long id, PTTSignaling signaling) {

        SDebug.Debug(LOG_TAG, "updateGroupPttSignaling for " + id + " ["+ signaling +"]");

        // getCall adds an entry for unknown non-negative ids, so the result is null only for a
        // negative id.
        Call grpCall = getCall(id);
        if (grpCall != null){

            // Group signaling fills the group fields and resets the asset ones to 0 and -1; asset
            // signaling does the reverse. For example, isGroup with destination 7 and SIP id 700
            // gives toGroupId 7, toGroupSipId 700, toAssetId 0 and toSipId -1.
            grpCall.toGroupId = signaling.isGroup ? signaling.destinationId : 0;
            grpCall.toGroupSipId = signaling.isGroup ? signaling.destinationSipId : -1;
            grpCall.toAssetId = !signaling.isGroup ? signaling.destinationId : 0;
            grpCall.toSipId = !signaling.isGroup ? signaling.destinationSipId : -1;
            grpCall.fromUserId = signaling.assetId;
            grpCall.fromSipId = signaling.assetSipId;
            grpCall.priority = signaling.priority;
            grpCall.pttSignaling = signaling;

        }
    }

    public void updateCallState(Long sipId, PTTState newState){

        // Adds an IDLE entry when the SIP id is unknown, so updating an unseen call creates it.
        Call call = getCall(sipId);
        SDebug.Debug(LOG_TAG, "updateCallState for " + sipId + " ["+ newState +"]");

        if (call != null){

            call.updatePttState(newState);

            if (newState == PTTState.HANGTIME){
                call.pttSignaling.isAlertAction = false;
            }
            else if (newState == PTTState.IN_PROGRESS || newState == PTTState.RECEIVING){

                // Start tracking incoming call events
                isInCall = true;
                // The start time and stats snapshot of the call are recorded when talking or
                // receiving begins.
                callTime = new Date();
                callStartState = GetPackageState();

                if(AppParams.loggedUser != null) {
                    // Direction is judged against the logged user's asset id; the stats timer uses
                    // it to choose local or remote packet counters.
                    isIncommingCall = call.isIncomingCall(AppParams.loggedUser.assetId);
                    call.isWaitingForPttEstablished = true;
                    // Arms onVoicePacketToPlay to report the first voice packet of this call; all
                    // of this is skipped when no user is logged in.
                    isWaitingForPTTEstablished = true;
                }
            }
            else {
                // Stop tracking incoming call events
                call.isWaitingForPttEstablished = false;
                // Any state other than HANGTIME, IN_PROGRESS or RECEIVING ends tracking and
                // disarms the voice-packet report.
                isWaitingForPTTEstablished = false;
                isInCall = false;
            }
        }
    }

    public void monitorGroup(long groupSipId){

        // SIP ids below 1 are ignored.
        if(groupSipId < 1) return;

        Call call = getCall(groupSipId);

        // A private call that is in progress or in hangtime on this SIP id is not replaced; its
        // current state is broadcast again instead.
        if (call != null && call.pttSignaling != null && !call.pttSignaling.isGroup &&
                (call.pttState == PTTState.IN_PROGRESS || call.pttState == PTTState.HANGTIME)){

            NotificationModule.broadcast(context, "CALL_STATE_RECEIVED ", call);
            return;
        }

        // Otherwise the entry is rebuilt in IDLE state and broadcast.
        call(groupSipId);
    }

    public void unmonitorGroup(long groupSipId){
        // The state is set to IDLE first, which also stops call tracking, and then endCall removes
        // the entry and broadcasts an idle placeholder.
        updateCallState(groupSipId, PTTState.IDLE);
        endCall(groupSipId);
    }

    public void clearAlertActions(){
        // Each group's call is first fetched through getCall, which still attaches the alert
        // because the map has not been cleared yet; the alert is then detached and the call set
        // offline and released.
        for(Long groupId : inProgressAlertActions.keySet()) {
            Group grp = AppParams.FindGroupFromId(groupId);
            if (grp != null) {
                Call call = getCall(grp.sipId);
                if (call != null){

                    call.alertAction = null;
                    call.pttState = PTTState.OFFLINE;
                    call.pttSignaling.isPressed = false;
                }
            }
        }

        // Cleared after the loop, because removing keys while iterating over keySet would throw
        // ConcurrentModificationException.
        inProgressAlertActions.clear();
    }

    public void addAlertAction(long groupId, AlertAction action){

        SDebug.Error(LOG_TAG, "addAlertAction for groupID: " + groupId);

        // get all alerts;
        // if key exists
        // grab assetIds
        // and add assetIds to currently existing alert (that is what action param is)
        if(!inProgressAlertActions.containsKey(groupId)) {
            // The first action for a group becomes the stored entry itself; later actions are
            // merged into it.
            inProgressAlertActions.put(groupId, action);
        }

        // The action's own asset is added to its id list before merging.
        if(!action.assetIds.contains(action.assetId)){
            action.assetIds.add(Long.valueOf(action.assetId));
        }

        // Merges without duplicates. For example, stored [1,2] plus an action for asset 3 carrying
        // [2] gives a stored list of [1,2,3].
        for(Long assetId : action.assetIds){

            if(!inProgressAlertActions.get(groupId).assetIds.contains(assetId)){
                inProgressAlertActions.get(groupId).assetIds.add(assetId);
            }

        }

        // After this the action's list is the same object as the stored entry's, so later changes
        // through either reference are seen by both.
        action.assetIds = inProgressAlertActions.get(groupId).assetIds;

        Group grp = AppParams.FindGroupFromId(groupId);

        // For current logged in user, if members list contain the username, update the call.
        if (grp != null) {

            if (AppParams.loggedUser != null) {
                // The call is changed only when the logged user is one of the alert's members.
                if(action.assetIds.contains(AppParams.loggedUser.assetId)) {

                    Call call = getCall(grp.sipId);

                    SDebug.Error(LOG_TAG, "[addAlertAction] " + call);

                    if (call != null) {
                        // leave the call alone when someone else is already talking on it
                        if(call.pttSignaling.isPressed && call.pttSignaling.assetId > 0 && call.pttSignaling.assetId != AppParams.loggedUser.assetId){

                            SDebug.Error(LOG_TAG, "[addAlertAction] Not updating call pttSignaling due to call already in progress by someone else");

                        }else {

                            // Takes the call over for the logged user: in progress, pressed, and
                            // attributed to the user's asset and SIP id.
                            call.pttState = PTTState.IN_PROGRESS;

                            call.pttSignaling.isPressed = true;
                            call.pttSignaling.assetId = AppParams.loggedUser.assetId;
                            call.pttSignaling.assetSipId = AppParams.loggedUser.asset.sipId;
                        }

                    } else {
                        // getCall creates entries on demand, so null here means the group's SIP id
                        // is negative.
                        SDebug.Error(LOG_TAG, "!!!!!! addAlertAction for not found group with sipId:" + grp.sipId);
                    }
                }
            }
        }

    }

    public void removeAlertAction(long groupId, AlertAction action){

        if(inProgressAlertActions.containsKey(groupId)) {
            // Long.valueOf selects List.remove(Object), which removes by value; passing a bare
            // long would not compile to removal of that asset id.
            inProgressAlertActions.get(groupId).assetIds.remove(Long.valueOf(action.assetId));

            // A group whose member list is now empty is dropped from the map.
            if(inProgressAlertActions.get(groupId).assetIds.size() == 0){
                inProgressAlertActions.remove(groupId);
            }
        }
    }

    /**
     * Removes alert actions whose group is missing from the new list; keys are collected first and
     * removed afterwards, so the map is not changed while it is being iterated.
     */
    public void groupsChanged(ArrayList<Group> groups) {

        // Verify in progressAlertActions with items in listGroups
        ArrayList<Long> groupIdsToRemove = new ArrayList<>();
        for(Long groupId : inProgressAlertActions.keySet()) {
            boolean found = false;
            for(Group grp : groups) {
                if(groupId == grp.id) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                groupIdsToRemove.add(groupId);
            }
        }
        for(Long groupId : groupIdsToRemove) {
            inProgressAlertActions.remove(groupId);
        }
    }

    /**
     * Call-tracking state written by updateCallState and read by the stats timer on its own
     * thread.
     */
    private boolean isInCall = false;
    private boolean isIncommingCall = false;
    private Date callTime = new Date(1970, 0, 0);
    private CryptState callStartState = null;
    private boolean isWaitingForPTTEstablished = false;

    /**
     * Derives mic and speaker from every call in progress, not just the one given. One incoming
     * and one outgoing call in progress turn both on; with no logged user both stay off.
     */
    public void updateMicAndSpeakerForCall(long mainCallSipId) {
        boolean isMicOn = false;
        boolean isSpeakerOn = false;

        // check all in progress calls, not just the current one
        for(Call call : getCalls()) {
            if (call.pttState == PTTState.IN_PROGRESS) {

                if (AppParams.loggedUser != null) {
                    if (call.isIncomingCall(AppParams.loggedUser.asset.sipId)) {
                        isSpeakerOn = true;
                    } else {
                        isMicOn = true;
                    }
                }
            }
        }

        // The trailing 1 selects the four-argument overload; it is only passed along and never
        // read.
        updateMicAndSpeakerForCall(mainCallSipId, isMicOn, isSpeakerOn, 1);

    }

    /**
     * Logs the requested state and then applies it to the call found by SIP id.
     */
    public void updateMicAndSpeakerForCall(long callSipId, boolean isMicOn, boolean isSpeakerOn) {

        SDebug.Debug("{ " + "\n" +
                " callSipId: " + callSipId + ", \n" +
                " isMicOn: " + isMicOn + "," + " \n" +
                " isSpeakerOn: " + isSpeakerOn + "\n}");

        updateMicAndSpeakerForCall(callSipId, isMicOn, isSpeakerOn, 1);
    }

    /**
     * Applies the requested state to the audio route and the session. Talking means the mic is on
     * or the logged user is in the call's alert; listening means the speaker is on or the call has
     * any alert. For example, an alert that leaves out the logged user makes the call listened to
     * but muted.
     */
    public void updateMicAndSpeakerForCall(Call call, boolean isMicOn, boolean isSpeakerOn, long fromActivity) {

        // Mic
        // require call in progress group in order to speak
        // OR require call alert with logged user in members list
        SDebug.Error(LOG_TAG, "before setting call type");
        // The mic takes priority: with both flags on, the audio module is set for making a call.
        if(isMicOn) {
            AudioModule.setMakingCall();
        }
        else if(isSpeakerOn) {
            AudioModule.setReceivingCall();
        }
        SDebug.Error(LOG_TAG, "after setting call type");
        // The mic only opens on an alert when the logged user is one of the alert's members.
        boolean hasAlertAction = call != null && call.alertAction != null && call.alertAction.assetIds.contains(AppParams.loggedUser.assetId);

        boolean isTalking = isMicOn || hasAlertAction;

        // Speaker
        boolean isListening = isSpeakerOn || call != null && call.alertAction != null;

        SDebug.Error(LOG_TAG, "before calling mumble functions");

        // mic is considered available again when not talking
        if(!isTalking) {
            isMicUnavailable = false;
        }

        // Without a connected service, only the audio module and isMicUnavailable change.
        if (mService != null && mService.isConnected()) {

            boolean isMute = !isTalking;
            boolean isDeaf = !isListening;

            // skip the state update when the requested state is already set
            if(currentDeafen == isMute && currentDeafen == isDeaf) {
                SDebug.Error(LOG_TAG, "Trying to set mumble mic and speaker twice");
            }
            else {
                currentDeafen = isDeaf;
                currentMuted = isMute;
            }

            // only deafen when also muted
            isDeaf = isDeaf & isMute;

            // Talking always leaves the session undeafened: mute false gives deaf false whatever
            // isListening was.
            SDebug.Error(LOG_TAG, "setSelfMuteDeafState | muted: " + isMute + " | deafened: " + isDeaf);
            try {
                if (mService == null) {
                    SDebug.Error(LOG_TAG, "mService is null");
                } else {
                    // The mute/deafen state is applied before the talk key is pressed or released.
                    IJumbleSession session = mService.getSession();
                    if (session != null) {
                        session.setSelfMuteDeafState(isMute, isDeaf);

                        if (isTalking) {
                            SDebug.Error(LOG_TAG, "onTalkKeyDown");
                            mService.onTalkKeyDown();
                        } else {
                            SDebug.Error(LOG_TAG, "onTalkKeyUp");
                            mService.onTalkKeyUp();
                        }
                    } else {
                        SDebug.Error(LOG_TAG, "mService.getSession() is null");
                    }
                }
            } catch (Exception _e) {
                SDebug.Error(LOG_TAG, " == Exception on updating mic and speaker ==" + _e.toString());
            }

            // Kept in a separate try, so a failure above still lets the talking state and
            // microphone block be applied.
            try {

                boolean isMicrophoneBlocked = Settings.getInstance(context).isMicrophoneBlocked();
                if (mService != null) {
                    IJumbleSession session = mService.getSession();
                    if (session != null) {
                        session.setTalkingState(isTalking, isMicrophoneBlocked);
                        SDebug.Error(LOG_TAG, "done setting MicAndSpeaker (setTalkingState)");
                    } else {
                        SDebug.Error(LOG_TAG, "mService.getSession() is null");
                    }
                } else {
                    SDebug.Error(LOG_TAG, "mService is null");
                }
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, " == Exception on settingTalkingState == : " + e.toString());
            }

        }
    }

    /**
     * Finds the call by SIP id; unknown non-negative ids get a new IDLE entry and negative ids
     * pass null, which mutes and deafens unless the flags say otherwise.
     */
    public void updateMicAndSpeakerForCall(long callSipId, boolean isMicOn, boolean isSpeakerOn, long fromObject) {
        SDebug.Error(LOG_TAG, "######### updateMicAndSpeakerForCall ######### " + callSipId + " Mic [" + (isMicOn ? "ON" : "OFF]") + "  |  Speaker [" + (!isSpeakerOn ? "OFF]" : "ON" ));

        Call call = getCall(callSipId);
        updateMicAndSpeakerForCall(call, isMicOn, isSpeakerOn, fromObject);
    }

    public void updateAssetArs(long assetId, long assetSipId, boolean isIdle) {
        // Only calls that already exist are changed; no entry is created for an unknown asset.
        if(callsList.containsKey(assetSipId)) {
            Call call = getCall(assetSipId);
            if(call != null) {
                // Set after getCall has applied any alert override, so this state holds until the
                // next getCall read.
                call.pttState = isIdle ? PTTState.IDLE : PTTState.OFFLINE;
                NotificationModule.broadcast(context, "CALL_STATE_RECEIVED ", call);
            }
        }
    }

    /**
     * Depth-first search that checks the node itself before its subchannels, so the first match in
     * pre-order is returned; null when no channel in the subtree has that name.
     */
    private IChannel findChannelWithName(String name, IChannel c) {
        if(c.getName().contentEquals(name)) return c;
        for(IChannel sub : c.getSubchannels()) {
            IChannel fchan = findChannelWithName(name, sub);
            if(fchan != null) return fchan;
        }
        return null;
    }

    /**
     * The last mute and deafen values stored by updateMicAndSpeakerForCall.
     */
    private boolean currentMuted = false;
    private boolean currentDeafen = false;

    /**
     * Starts 7 s in the past, so the first initializeMumble passes the 5 s check (7000 > 5000).
     */
    public long lastInitializeTime = new Date().getTime() - 7000;

    /**
     * Set by the observer on a recording exception and cleared when the mic is updated without
     * talking.
     */
    public boolean isMicUnavailable = false;

    /**
     * Mutes and unmutes the mic of the call in progress, so that the recorder is opened again after
     * a recording exception.
     */
    @Override
    public void resetMicState() {
        if (mService != null && mService.getSession() != null) {
            mService.onTalkKeyUp();
            mService.onTalkKeyDown();
        }
    }

    /**
     * Checks the map only; unlike getCall it never adds an entry.
     */
    public boolean existsCall(long sipId) {
        return callsList.containsKey(sipId);
    }

    public ArrayList<Call> getCalls() {
        // Returns a copy, so callers can iterate while the map changes.
        return new ArrayList<>(callsList.values());
    }

    /**
     * Negative ids return null. Otherwise a missing entry is built in IDLE state, and the group's
     * alert is attached on every read. For example, SIP id 42 absent becomes IDLE, then
     * IN_PROGRESS and pressed if its group's alert lists the logged user.
     */
    public Call getCall(long sipId) {

        if(sipId < 0) return null;

        if (!(callsList.containsKey(sipId))) {
            callsList.put(sipId, buildOutgoingCall(sipId, PTTState.IDLE));
        }

        Call uiCall = callsList.get(sipId);

        // Looked up by toGroupId, so calls to a single asset (group id 0) only see an alert stored
        // under key 0.
        AlertAction alertAction = inProgressAlertActions.get(uiCall.toGroupId);
        uiCall.pttSignaling.isAlertAction = alertAction != null;
        uiCall.alertAction = alertAction;

        // if i'm in alertAction force in progress call.
        uiCall.pttState = alertAction != null && AppParams.loggedUser != null && alertAction.assetIds.contains(AppParams.loggedUser.assetId) ? PTTState.IN_PROGRESS : uiCall.pttState;

        if(uiCall.pttState == PTTState.IN_PROGRESS) {
            // An in-progress call is always marked pressed; this method never sets it back to
            // false.
            uiCall.pttSignaling.isPressed = true;
        }

        return uiCall;
    }

    public void resetLists() {
        // Clears calls and alert actions together, unlike stopMumbleService, which keeps the
        // alerts.
        callsList.clear();
        clearAlertActions();
    }

    private void call(long targetId){
        // Locks the call map and replaces any entry for the target with a newly built one, so
        // earlier state and signaling for that SIP id are dropped.
        synchronized (callsList) {
            SDebug.Error(LOG_TAG, "AAA Making call with " + targetId);
            displayCallList();

            SDebug.Error(LOG_TAG, "+++++++++++++++++++++++++++++++++++++++++++\n\n\n");
            PTTState pttState = PTTState.IDLE;
            if(callsList.containsKey(targetId)){

                Call currentCall = callsList.get(targetId);
                PTTState previousState = currentCall.pttState;
                pttState = PTTState.IDLE;

                callsList.remove(targetId);
            }

            Call call = buildOutgoingCall(targetId, pttState);

            callsList.put(targetId, call);

            SDebug.Error(LOG_TAG, "BBB Making call with " + call.toString());
            SDebug.Error(LOG_TAG, "+++++++++++++++++++++++++++++++++++++++++++\n\n\n");
            displayCallList();

            // Every rebuilt call is broadcast so listeners see the new entry.
            NotificationModule.broadcast(context, "CALL_STATE_RECEIVED ", call);
        }
    }

    private Call buildOutgoingCall(long destinationSipId, PTTState newState){

        // A SIP id that resolves to a group is treated as a group call even if it also resolves to
        // an asset.
        Group group = AppParams.FindGroupFromSIPId(destinationSipId);
        Asset asset = AppParams.FindAssetFromSIPId(destinationSipId);

        Call result = new Call();

        // Without a logged user the sender is asset 0, SIP id -1, priority 10.
        long assetId = AppParams.loggedUser != null ? AppParams.loggedUser.asset.id : 0;
        long assetSipId = AppParams.loggedUser != null ? AppParams.loggedUser.asset.sipId : -1;
        int priority = AppParams.loggedUser != null ? AppParams.loggedUser.asset.callPriority : 10;

        PTTSignaling signaling = new PTTSignaling();
        signaling.isGroup = group != null;
        signaling.destinationSipId = destinationSipId;
        signaling.destinationId = group != null ? group.id : (asset != null ? asset.id : 0);
        signaling.assetId = assetId;
        signaling.assetSipId = assetSipId;
        signaling.priority = priority;

        boolean groupCallIsInProgress =
                AppParams.currentGroupCall != null &&
                AppParams.currentGroupCall.pttSignaling.destinationSipId == destinationSipId &&
                AppParams.currentGroupCall.pttState.equals(PTTState.IN_PROGRESS);

        PTTState currentGroupCallState = groupCallIsInProgress ? PTTState.IN_PROGRESS : PTTState.IDLE;
        // An asset destination is OFFLINE when its voice is off and newState otherwise; group or
        // unresolved destinations ignore newState and are IN_PROGRESS only when they match the
        // current group call in progress.
        PTTState stateToSend = group == null && asset != null ? (!asset.isVoiceOn() ? PTTState.OFFLINE : newState) : currentGroupCallState;

        result.setFromSipId(assetSipId);
        result.setFromAssetId(assetId);
        result.setToAssetId(asset != null ? asset.id : 0);
        result.setToAssetSipId(asset != null ? asset.sipId : -1);
        result.setToGroupId(group != null ? signaling.destinationId : 0);
        result.setToGroupSipId(group == null ? -1 : destinationSipId);
        result.priority = signaling.priority;
        result.updatePttState(stateToSend);

        result.pttSignaling = signaling;

        return result;
    }

    /**
     * Does nothing for an unknown SIP id. Otherwise it removes the entry and broadcasts an IDLE
     * placeholder call whose from and group SIP ids are the target.
     */
    private void endCall(long targetId) {
        synchronized (callsList) {
            String tag = LOG_TAG;
            SDebug.Error(tag, "EEE Ending call with " + targetId);
            displayCallList();

            if (!callsList.containsKey(targetId)){
                return;
            }

            SDebug.Error(tag, "FFF Ending call with " + targetId);

            PTTState pttState = PTTState.IDLE;

            if(callsList.containsKey(targetId)){
                callsList.remove(targetId);
            }

            // A fresh signaling object supplies the placeholder's from-asset and group ids, so
            // they carry its initial values.
            PTTSignaling signaling = new PTTSignaling();

            displayCallList();

            Call call = new Call();

            call.setFromSipId(targetId);
            call.setFromAssetId(signaling.assetId);
            call.setToGroupId(signaling.destinationId);
            call.setToGroupSipId(targetId);
            call.updatePttState(pttState);

            signaling.isAlertAction = false;

            call.pttSignaling = signaling;

            NotificationModule.broadcast(context, "CALL_STATE_RECEIVED ", call);
        }
    }

    /**
     * Logs the current selection and each stored call; it changes nothing.
     */
    public void displayCallList(){

        String ll = LOG_TAG;
        SDebug.Error(ll, "___________________start displayCallList___________________");
        SDebug.Error(ll, "");

        if(AppParams.selectedVoiceAsset != null)
            SDebug.Error(ll, "############### selectedVoiceAsset : " + AppParams.selectedVoiceAsset.sipId);
        else
            SDebug.Error(ll, "############### selectedVoiceAsset is null ");

        if(AppParams.selectedGroup != null)
            SDebug.Error(ll, "############### selectedGroup : " + AppParams.selectedGroup.sipId);
        else
            SDebug.Error(ll, "############### selectedGroup is null ");

        SDebug.Error(ll, "############### selectedTab : : " + AppParams.selectedTab);

        for (long sipId : callsList.keySet()) {
            Call _call = callsList.get(sipId);
            SDebug.Error(ll, "############### " + sipId + " - " + (_call != null ? _call.toString() : "null"));
        }

        SDebug.Error(ll, "");
        SDebug.Error(ll, "");
        SDebug.Error(ll, "___________________end displayCallList___________________\n\n");
    }

    public void setSpeakers (boolean speaker) {
        Bundle extra = new Bundle();
        // Passes 3 when the speaker is requested and 0 otherwise under the audio_stream extra;
        // without a bound service nothing is sent.
        extra.putInt("audio_stream", speaker ? 3 : 0);
        if(mService != null) {
            try{
                mService.configureExtras(extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBluetoothSco(boolean enableBluetooth) {
        SDebug.Error(LOG_TAG, "setBluetoothSco " + (enableBluetooth ? "Enabled" : "Disabled") + " | mService: " + (mService != null ? "Service is not null" : "Service is null"));

        // The target is always EARPIECE, so enabling Bluetooth also stores autoSpeaker as false.
        SoundOutput targetSpeaker = SoundOutput.EARPIECE;
        // Nothing changes, including the stored setting, when the service is not bound.
        if(mService != null) {
            if (enableBluetooth) {
                mService.enableBluetoothSco();
                AudioModule.setSoundOutputDevice(SoundOutput.EARPIECE);
                PreferenceHelper.saveLoggerUserSetting("autoSpeaker", targetSpeaker == SoundOutput.SPEAKER);
                AppParams.AUTO_SPEAKER = targetSpeaker == SoundOutput.SPEAKER;
            } else {
                mService.disableBluetoothSco();
            }
        }

    }

    /**
     * For example, SIP id 17 counts as registered only while the session channel is named "g-17";
     * an unbound service or any exception gives false.
     */
    public boolean hasAudioRegistrationWorked(long sipId) {
        // Registration worked when the session channel is the one named after the sip id.
        try {
            if(mService != null) {
                IChannel sessionChannel = mService.getSessionChannel();
                if (sessionChannel != null && sessionChannel.getName().equals("g-" + sipId)) {
                    return true;
                }
            }
        } catch (Exception e){
            SDebug.Error(LOG_TAG, "hasAudioRegistrationWorked exception:" + e.toString());
        }
        return false;
    }

    /**
     * Users are looked up by name, the asset id as a decimal string, matching how the observer
     * parses names; unknown assets and an unbound service are ignored.
     */
    public void kickAsset(long assetId, boolean ban) {

        if (mService == null)
            return;

        User userToKick = mService.getUserFromName("" + assetId);
        if (userToKick != null) {
            mService.kickBanUser(userToKick.getSession(), "Android kick", ban);
            SDebug.Error(LOG_TAG, "Kicked user " + assetId);
        }
    }
}
