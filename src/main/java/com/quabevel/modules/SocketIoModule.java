/*
 * Keeps one Socket.IO connection to a hub server. It turns the JSON events it receives into the
 * app's model objects and hands them on under an event name through SMisc or NotificationModule
 * broadcasts. It also turns the outgoing IHub calls into JSON text that is emitted on the socket.
 * A constructor fills subscribedEvents and builds the socket with createSocketIO, but opens
 * nothing. connect() rebuilds the socket from the static address, binds a handler to each
 * subscribed name through getListenerForEvent, and starts the connection. Connection events drive
 * setStatus, which reports to the optional SocketIoListener; disconnect() detaches the handlers,
 * closes the socket and releases the locks, and every emit goes through send().
 */
package com.quabevel.modules;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.quabevel.classes.ARS;
import com.quabevel.classes.AdHocGroup;
import com.quabevel.classes.AlertAction;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BatteryStatus;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.Call;
import com.quabevel.classes.DND;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.EnableDisable;
import com.quabevel.classes.File;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.Stolen;
import com.quabevel.classes.TextMessage;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.interfaces.IHub;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.models.TaskEventModel;
import com.quabevel.models.VideoCallModel;
import com.quabevel.services.ActivityRecognitionLocationProvider;
import com.quabevel.services.RESTService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIoModule implements IHub {
    /**
     * Besides tagging log output, this string is the monitor that subscribeForAllEvents,
     * registerForAllSubscribedEvents and unregisterFromAllSubscribedEvents synchronize on while
     * they read or append to subscribedEvents.
     */
    private final String LOG_TAG = SocketIoModule.class.getName();

    /**
     * Static, so the URL last passed to createSocketIO is shared by every instance of this class;
     * connect() rebuilds the socket from this value rather than from anything stored per instance.
     */
    private static String address;
    /**
     * Held only for callers through getId/setId and getSipId/setSipId; no other code in this class
     * reads or writes these two fields.
     */
    private long id = 0;
    private long sipId = 0;
    /**
     * Stays null until createSocketIO reaches its last assignment, and is set back to null by
     * connect() and disconnect(); every method that touches it checks for null first.
     */
    private Socket mSocket;
    /**
     * Event names to bind, in order; getListenerForEvent maps each one to a handler field. The
     * constructors fill it through subscribeForAllEvents, which only appends, so each further call
     * adds the whole list again.
     */
    public ArrayList<String> subscribedEvents = new ArrayList<>();
    /**
     * Written only by setStatus; prevStatus holds the value status had before its most recent real
     * change, not before the most recent call.
     */
    public RegistrationStatus status = RegistrationStatus.UNKNOWN;
    public RegistrationStatus prevStatus = RegistrationStatus.UNKNOWN;
    private PowerManager.WakeLock mHubLock;
    /**
     * Created lazily by connect() with WIFI_MODE_FULL and acquired there when not already held;
     * releaseLocks releases it and drops the reference, so the next connect() creates a fresh one.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Optional; setStatus checks for null, so status changes before setConnectionListener is
     * called are recorded but reported to no one.
     */
    private SocketIoListener connectionListener;
    private Timer pingTimer;
    /**
     * Empty handlers; binding them gives the ping and pong names a listener in
     * getListenerForEvent, so registration does not log a missing-listener error for them.
     */
    private final Emitter.Listener onPing = args -> {
    };
    private final Emitter.Listener onPong = args -> {

    };
    /**
     * Cleared at the start of every disconnect event and then set from each argument in turn, so
     * it ends holding the last argument that could be cast to String; a non-string argument stops
     * the loop through the catch and keeps what was set before it.
     */
    public String lastDisconnectReason = "";
    /**
     * Runs for the library's disconnect event. setStatus sits after the try/catch, so
     * REGISTRATION_UNSUCCESSFUL is reported even when the arguments cannot be read; with no
     * arguments at all, args[0] throws and the catch logs it.
     */
    private final Emitter.Listener onDisconnect = args -> {
        SDebug.Error(LOG_TAG, "################ HUB onDisconnect ############## ");
        try {
            lastDisconnectReason = "";
            // getCause() may be null for some exceptions; the resulting NullPointerException is
            // caught by the catch below, the same way as any other failure in this block.
            if (args[0] instanceof EngineIOException) {
                EngineIOException e = (EngineIOException) args[0];
                SDebug.Error(LOG_TAG, "EngineIOException: " + e.getCause().getMessage());
            }
            for (Object arg : args) {
                SDebug.Error(LOG_TAG, "HUB onDisconnect ERROR: " + arg);
                lastDisconnectReason = (String) arg;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Error on parsing the EngineIOException: " + e.toString());
        }
        setStatus(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);
    };
    private final Emitter.Listener onReconnectAttempt = args -> {
        SDebug.Error(LOG_TAG, "################ HUB onReconnectAttempt ############## ");
    };
    /**
     * Calls registerForAllSubscribedEvents, which first detaches and then re-attaches every
     * handler, so a handler is bound once even though connect() already bound them before the
     * connection opened.
     */
    private final Emitter.Listener onConnect = args -> {
        SDebug.Error(LOG_TAG, "################ HUB onConnect ############## ");
        registerForAllSubscribedEvents();
        setStatus(RegistrationStatus.REGISTRATION_SUCCESSFUL);
    };
    private final Emitter.Listener onConnecting = args -> {
        SDebug.Error(LOG_TAG, "################ HUB onConnecting ############## ");
    };
    private final Context context;
    /**
     * Decides whether createSocketIO sets the Socket.IO path to /hub. The first constructor
     * derives it from the URL and onError rewrites it, so a new value only takes effect when
     * connect() next rebuilds the socket.
     */
    boolean hasPathSecurity = false;
    /**
     * Shared by the error, connect-error, connect-timeout, reconnect-error and reconnect-failed
     * events (see getListenerForEvent); each of them ends by reporting REGISTRATION_UNSUCCESSFUL.
     */
    private final Emitter.Listener onError = args -> {
        SDebug.Error(LOG_TAG, "################ HUB onError ############## " + args[0]);

        // An error whose text contains "xhr poll error" turns the /hub path off for the next
        // rebuild; any other error text turns it on. Example: a connect timeout sets it to true,
        // and a polling transport error sets it to false.
        hasPathSecurity = !args[0].toString().contains("xhr poll error");
        try {
            if (args[0] instanceof EngineIOException) {
                EngineIOException e = (EngineIOException) args[0];
                SDebug.Error(LOG_TAG, "################ HUB onEngineIOException: " + e.getCause().getMessage());
            }
            for (Object arg : args) {
                SDebug.Error(LOG_TAG, "################ HUB onERROR: " + arg);
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Error on parsing the EngineIOException: " + e.toString());
        }
        setStatus(RegistrationStatus.REGISTRATION_UNSUCCESSFUL);
    };
    private final Emitter.Listener onReconnect = args -> {
        SDebug.Debug(LOG_TAG, "################ HUB onReconnect ##############");
    };
    /**
     * The broadcast sits in finally, so "reload" is sent even when the payload is not valid JSON;
     * in that case data keeps its initial value. Parse errors are swallowed here rather than
     * logged.
     */
    private final Emitter.Listener onReloadData = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            String data = "";
            try {
                // Concatenating with "" turns whatever the library delivered, a JSONObject or a
                // String, into text, which is then parsed again; every handler below uses the same
                // step.
                final JSONObject json = new JSONObject("" + args[0]);
                data = json.toString();
                SDebug.Debug(LOG_TAG, "################ HUB onReloadData ############## " + json);
            } catch (Exception e) {
            } finally {
                SMisc.notifyBroadcast(context, "reload", data);
            }
        }
    };
    /**
     * Turns a ptt-press payload into a pressed PTTSignaling. The group fields are read first, and
     * a positive destination_asset_id then overrides them and marks the signal as individual.
     * Example: asset id "7" with sip "70" gives destinationId 7, destinationSipId 70 and isGroup
     * false; asset id "0" with group "12"/"34" keeps 12/34 and isGroup true.
     */
    private final Emitter.Listener onPttPress = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onPttPress ############## " + json);
                try {
                    PTTSignaling signaling = new PTTSignaling();
                    signaling.setPressed(true);
                    // Ids are read with getString and parsed, so the payload may carry them as
                    // numbers or as numeric strings. A NumberFormatException is not among the
                    // caught types.
                    signaling.assetId = Long.parseLong(json.getString("asset_id"));
                    signaling.assetSipId = Long.parseLong(json.getString("asset_sip_id"));
                    long toId = 0, toSipId = 0;
                    boolean isGroup = true;
                    if (json.has("destination_asset_id")) {
                        toId = Long.parseLong(json.getString("destination_asset_id"));
                    }
                    // The isNull check is needed because getString on a JSON null yields the text
                    // "null", which parseLong would reject; a missing or null sip id leaves
                    // toSipId at 0.
                    if (json.has("destination_asset_sip_id") && !json.isNull("destination_asset_sip_id")) {
                        toSipId = Long.parseLong(json.getString("destination_asset_sip_id"));
                    }
                    signaling.destinationId = json.has("destination_group_id") ? Long.parseLong(json.getString("destination_group_id")) : 0;
                    signaling.destinationSipId = json.has("destination_group_sip_id") && !json.isNull("destination_group_sip_id") ? Long.parseLong(json.getString("destination_group_sip_id")) : 0;
                    if (toId > 0) { //destination is an individual asset
                        signaling.destinationId = toId;
                        signaling.destinationSipId = toSipId;
                        isGroup = false;
                    }
                    // isNull is also true when the key is absent, so both a missing and a null
                    // portable_asset_id give tier2Id 0.
                    signaling.tier2Id = json.isNull("portable_asset_id") ? 0L : json.getLong("portable_asset_id");
                    signaling.isGroup = isGroup;
                    // Unlike ptt-release, alias and priority are required here: if either is
                    // missing, getString/getInt throws, the catch logs the payload, and nothing is
                    // broadcast.
                    signaling.alias = json.getString("asset_alias");
                    signaling.priority = json.getInt("priority");
                    // The signal is forwarded only when both the sender's and the destination's
                    // sip ids are nonzero. Example: a group press without destination_group_sip_id
                    // gets destinationSipId 0 and is dropped without a log entry.
                    if (signaling.destinationSipId != 0 && signaling.assetSipId != 0) {
                        SDebug.Debug("Sending broadcast");
                        NotificationModule.broadcast(context, "ptt-press", signaling);
                    }

                } catch (JSONException e) {
                    SDebug.Error("onPrivateCallRequest", e.toString());
                    // Logs the method name from the second stack frame together with the raw
                    // payload before recording the exception; the handlers below repeat this
                    // pattern.
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Same destination resolution as ptt-press, but alias defaults to an empty string, priority
     * defaults to 10, tier2Id is not read, and the signal is broadcast without the sip id check.
     */
    private final Emitter.Listener onPttRelease = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                try {
                    SDebug.Debug(LOG_TAG, "################ HUB onPttRelease ############## " + json);
                    PTTSignaling signaling = new PTTSignaling();
                    signaling.setPressed(false);
                    signaling.assetId = Long.parseLong(json.getString("asset_id"));
                    signaling.assetSipId = Long.parseLong(json.getString("asset_sip_id"));
                    long toId = 0, toSipId = 0;
                    boolean isGroup = true;
                    if (json.has("destination_asset_id")) {
                        toId = Long.parseLong(json.getString("destination_asset_id"));
                    }
                    if (json.has("destination_asset_sip_id") && !json.isNull("destination_asset_sip_id")) {
                        toSipId = Long.parseLong(json.getString("destination_asset_sip_id"));
                    }
                    signaling.destinationId = json.has("destination_group_id") ? Long.parseLong(json.getString("destination_group_id")) : 0;
                    signaling.destinationSipId = json.has("destination_group_sip_id") && !json.isNull("destination_group_sip_id") ? Long.parseLong(json.getString("destination_group_sip_id")) : 0;
                    if (toId > 0) { //destination is an individual asset
                        signaling.destinationId = toId;
                        signaling.destinationSipId = toSipId;
                        isGroup = false;
                    }
                    signaling.isGroup = isGroup;
                    signaling.alias = json.has("asset_alias") && !json.isNull("asset_alias") ? json.getString("asset_alias") : "";
                    signaling.priority = json.has("priority") && !json.isNull("priority") ? json.getInt("priority") : 10;
                    NotificationModule.broadcast(context, "ptt-release", signaling);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onPttRelease Exception: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Forwards only the accepting asset's id as a long under "ptt-accept"; a payload without
     * asset_id is logged and dropped.
     */
    private final Emitter.Listener onPttAccept = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onPttAccept ############## " + json);
                try {
                    long toId = Long.parseLong(json.getString("asset_id"));
                    SMisc.notifyBroadcast(context, "ptt-accept", toId);
                } catch (JSONException e) {
                    SDebug.Error("onPttAccept", e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Mirror of onPttAccept for the "ptt-deny" broadcast; only asset_id is read.
     */
    private final Emitter.Listener onPttDeny = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onPttDeny ############## " + json);
                try {
                    long toId = Long.parseLong(json.getString("asset_id"));
                    SMisc.notifyBroadcast(context, "ptt-deny", toId);
                } catch (JSONException e) {
                    SDebug.Error("onPttDeny", e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * All four fields are required; a missing one throws JSONException, so a partial payload
     * produces no "dnd" broadcast.
     */
    private final Emitter.Listener onDND = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onDND ############## " + json);
                try {
                    DND dnd = new DND();
                    dnd.assetId = json.getLong("asset_id");
                    dnd.assetSipId = json.getLong("asset_sip_id");
                    dnd.assetName = json.getString("asset_alias");
                    dnd.isDND = json.getBoolean("dnd");
                    NotificationModule.broadcast(context, "dnd", dnd);
                } catch (JSONException e) {
                    SDebug.Error("onPrivateCallRequest", e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Every field is required. The file id is optional only in the sense that a blank string maps
     * to 0. Example: " " trims to length 0 and gives 0, while "42" gives 42.
     */
    private final Emitter.Listener onFileTransfer = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onFileTransfer ############## " + json);
                try {
                    File file = new File();
                    file.setFileId(json.getString("file_id").trim().length() == 0 ? 0 : json.getLong("file_id"));
                    file.setToSipId(json.getLong("to_sip_id"));
                    file.setFromSipId(json.getLong("from_sip_id"));
                    file.setToUserId(json.getLong("to_user_id"));
                    file.setFromUserId(json.getLong("from_user_id"));
                    file.setThumb(json.getString("image_thumb"));
                    file.setExtension(json.getString("ext"));
                    SMisc.notifyBroadcast(context, "file-transfer", file);
                } catch (JSONException e) {
                    SDebug.Error("onFileTransfer", e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    private final Emitter.Listener onEnableDisable = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onEnableDisable ############## " + json);
                try {
                    EnableDisable enableData = new EnableDisable();
                    enableData.assetId = json.getLong("asset_id");
                    enableData.isEnabled = json.getBoolean("is_enabled");
                    SMisc.notifyBroadcast(context, "asset-enabled", enableData);
                } catch (JSONException e) {
                    SDebug.Error(e.getStackTrace()[1].getMethodName() + " Error", e.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The raw payload text goes straight to the Stolen constructor; the broad catch means any
     * failure inside that constructor is logged here and no broadcast is made.
     */
    private final Emitter.Listener onStolen = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final String json = "" + args[0];
                SDebug.Debug(LOG_TAG, "################ HUB onStolen ############## " + json);
                Stolen stolen = new Stolen(json);
                SMisc.notifyBroadcast(context, "asset-stolen", stolen);
            } catch (Exception ex) {
                SDebug.Error(LOG_TAG, ex.getStackTrace()[1].getMethodName() + " Error: " + ex.toString());
                ex.printStackTrace();
            }
        }
    };
    /**
     * All six ids are required and parsed from strings. is_ptt is optional and defaults to half
     * duplex. Example: a payload without is_ptt gives true, and "is_ptt": false gives false.
     */
    private final Emitter.Listener onCallStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                SDebug.Debug(LOG_TAG, "################ HUB onCallStatus ##############");
                final JSONObject json = new JSONObject("" + args[0]);
                try {
                    Call call = new Call();
                    call.setFromAssetId(Long.parseLong(json.getString("user_id")));
                    call.setFromSipId(Long.parseLong(json.getString("sip_id")));
                    call.setToAssetId(Long.parseLong(json.getString("to_user_id")));
                    call.setToAssetSipId(Long.parseLong(json.getString("to_sip_id")));
                    call.setToGroupId(Long.parseLong(json.getString("to_group_id")));
                    call.setToGroupSipId(Long.parseLong(json.getString("to_group_sip_id")));
                    call.updatePttState(PTTState.fromString(json.getString("call_status")));
                    call.setHalfDuplex(!json.has("is_ptt") || json.getBoolean("is_ptt"));
                    SMisc.notifyBroadcast(context, "call-status", call);

                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onCallStatus " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Unlike call-status, is_ptt is required here, so a request without it throws and is not
     * broadcast.
     */
    private final Emitter.Listener onPrivateCallRequest = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                try {
                    Call call = new Call();
                    call.setFromAssetId(Long.parseLong(json.getString("from_user_id")));
                    call.setFromSipId(Long.parseLong(json.getString("from_sip_id")));
                    call.setToAssetId(Long.parseLong(json.getString("to_user_id")));
                    call.setToAssetSipId(Long.parseLong(json.getString("to_sip_id")));
                    call.setHalfDuplex(json.getBoolean("is_ptt"));

                    SMisc.notifyBroadcast(context, "private-call-request", call);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onPrivateCallRequest: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Group counterpart of onPrivateCallRequest; here the parse failure of the outer payload is
     * swallowed without any log.
     */
    private final Emitter.Listener onGroupCallRequest = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onGroupCallRequest ############## " + json);
                try {
                    Call call = new Call();
                    call.setFromAssetId(Long.parseLong(json.getString("from_user_id")));
                    call.setFromSipId(Long.parseLong(json.getString("from_sip_id")));
                    call.setToGroupId(Long.parseLong(json.getString("to_group_id")));
                    call.setToGroupSipId(Long.parseLong(json.getString("to_group_sip_id")));
                    call.setHalfDuplex(json.getBoolean("is_ptt"));

                    SMisc.notifyBroadcast(context, "group-call-request", call);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onGroupCallRequest: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
            }
        }
    };
    /**
     * The sip id is forced to 0, and ars is the only required field; asset_id is copied only when
     * present.
     */
    private final Emitter.Listener onARS = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                try {
                    SDebug.Debug(LOG_TAG, "################ HUB onARS ############## - " + json);
                    ARS ars = new ARS();
                    if (json.has("asset_id")) {
                        ars.setUserId(Long.parseLong(json.getString("asset_id")));
                    }
                    ars.setSipId(0);
                    if (json.has("asset_sip_id") && json.isNull("asset_sip_id")) {
                        json.getString("asset_sip_id");
                    }
                    ars.setOn(json.getBoolean("ars"));
                    // The flag is set only for Boolean or Integer values; any other type, such as
                    // a string, leaves setIsGeneratedBy3rd uncalled.
                    if (json.has("fake")) {
                        boolean isVal = false;
                        Object fake = json.get("fake");
                        if (fake instanceof Boolean) {
                            ars.setIsGeneratedBy3rd(json.getBoolean("fake"));
                        }
                        // the API may send 0 or 1 instead of true or false
                        else if (fake instanceof Integer) {
                            // Any nonzero integer counts as true. Example: 1 or 2 gives true, and
                            // 0 gives false.
                            if (json.getInt("fake") != 0) {
                                isVal = true;
                            }
                            ars.setIsGeneratedBy3rd(isVal);
                        }
                    }

                    SMisc.notifyBroadcast(context, "ars", ars);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onARS: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Broadcasts only when should_log_out is present; in that case details is required too. The
     * Bundle carries a fixed reason of "duplicate_session".
     */
    private final Emitter.Listener onDuplicateSessionTermination = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onDuplicateSessionTermination ############## " + json);
                try {
                    if (json.has("should_log_out")) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("should_log_out", json.getBoolean("should_log_out"));
                        bundle.putString("reason", "duplicate_session");
                        bundle.putString("session_details",json.getString("details"));
                        SMisc.notifyBroadcast(context, "duplicate-session-termination", bundle);
                    }
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onDuplicateSessionTermination: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Builds a Location with an empty provider name and puts the sender's ids into its extras;
     * from_sip_id is added only when asset_sip_id is present.
     */
    private final Emitter.Listener onGPS = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onGPS ############## " + json.toString());
                try {
                    Location location = new Location("");
                    Bundle b = new Bundle();
                    b.putLong("from_user_id", json.getLong("asset_id"));
                    if (json.has("asset_sip_id")) {
                        b.putLong("from_sip_id", json.getLong("asset_sip_id"));
                    }

                    location.setExtras(b);
                    // A missing or null unix_time falls back to the current device time, so the
                    // location is never stamped 0.
                    location.setTime(json.has("unix_time") && !json.isNull("unix_time") ? json.getLong("unix_time") : new Date().getTime());
                    location.setSpeed((float) json.getDouble("speed_kmh"));
                    location.setLatitude(json.getDouble("lat"));
                    location.setLongitude(json.getDouble("lng"));

                    SMisc.notifyBroadcast(context, "gps", location);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onGPS: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Only the seq_id string is forwarded; the caller answers later through sendPollResponse with
     * the same sequence.
     */
    private final Emitter.Listener onPollReq = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onPollReq ############## " + json);
                try {
                    SMisc.notifyBroadcast(context, "poll-request", json.getString("seq_id"));
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onPollReq " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Applies several filters before broadcasting "sms": it drops echoes of this user's own
     * messages, drops group messages for groups the user is not in, and drops direct messages
     * addressed to someone else. It then updates unacked counters in
     * AppParams.lastMessagesDictionary and, for file messages, builds download paths.
     */
    private final Emitter.Listener onTextMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onTextMessage ############## " + json);
                try {
                    // The shared list is created lazily, because message ids are appended to it
                    // further down.
                    if (AppParams.unread_messages_ids == null) {
                        AppParams.unread_messages_ids = new ArrayList<>();
                    }
                    TextMessage message = new TextMessage();
                    // A message sent by the logged-in asset comes back through the hub; comparing
                    // it as a string with the local asset id skips that echo before any other
                    // field is read.
                    if ((json.getString("sender_asset_id")).equals(String.valueOf(AppParams.loggedUser.assetId)))
                        return;

                    message.isGroup = json.has("is_group") && json.getBoolean("is_group");
                    // First group gate: a group message passes if the asset belongs to the group
                    // or if target_asset_id names this asset. When it passes, target_asset_id must
                    // be present, or getString throws.
                    if (message.isGroup && !AppParams.isAssetInGroup(json.getLong("group_id")) &&
                            !(json.getString("target_asset_id").equals(String.valueOf(AppParams.loggedUser.assetId))))
                        return;

                    message.message = json.getString("message_text");
                    message.sequence = json.getString("sequenceId");
                    message.setTimeGMT(json.getLong("message_time"));
                    message.messageTime = String.valueOf(json.getLong("message_time"));
                    message.messageId = json.getLong("messageId");
                    message.is_ack_required = json.has("is_ack_required") && json.getBoolean("is_ack_required");
                    message.is_alert = json.has("is_alert") && json.getBoolean("is_alert");
                    // A missing time_ack becomes the text "null", which matches what getString
                    // returns for a JSON null, so both cases mean not yet acknowledged in the
                    // checks below.
                    message.time_ack = json.has("time_ack") ? json.getString("time_ack") : "null";

                    // Second gate, using IsMemberOfGroup. A direct message must also carry
                    // target_asset_id equal to the logged-in asset, or it is dropped without a log
                    // entry.
                    if (message.isGroup && !AppParams.IsMemberOfGroup(Long.parseLong(json.getString("group_id"))))
                        return;
                    else if (!message.isGroup && json.getLong("target_asset_id") != AppParams.loggedUser.assetId)
                        return;

                    if (message.isGroup) {
                        message.groupId = json.getLong("group_id");
                        message.target_asset_id = message.groupId;
                    } else {
                        message.target_asset_id = json.getLong("target_asset_id");
                    }
                    message.sender_asset_id = json.getLong("sender_asset_id");
                    message.latitude = json.getDouble("latitude");
                    message.longitude = json.getDouble("longitude");
                    message.status = TextMessage.Status.RECEIVED;
                    // Stores a JSON fragment string rather than a number. Example: messageId 17 is
                    // stored as "msg_id":17.
                    AppParams.unread_messages_ids.add("\"msg_id\":" + String.valueOf(message.messageId));
                    // For an ack-required group message not yet acked, every dictionary entry for
                    // the same group has its counter raised, and the message takes the new value.
                    // Example: an entry for group 5 with count 2 becomes 3, and the message gets
                    // 3.
                    if (message.is_ack_required && message.isGroup &&
                            (message.time_ack.equals("null"))) {
                        for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                            if (AppParams.lastMessagesDictionary.get(i).isGroup &&
                                    AppParams.lastMessagesDictionary.get(i).groupId == message.groupId) {
                                message.unackedMessageCount = ++AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            }
                        }
                    } else if (message.is_ack_required && !message.isGroup &&
                            (message.time_ack.equals("null"))) {
                        // For direct messages, an entry counts as the same conversation in either
                        // direction: a message from this user to the sender, or from the sender to
                        // this user. Each matching entry's counter is raised.
                        for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                            if (!AppParams.lastMessagesDictionary.get(i).isGroup) {
                                if (AppParams.lastMessagesDictionary.get(i).sender_asset_id
                                        == AppParams.loggedUser.assetId &&
                                        AppParams.lastMessagesDictionary.get(i).target_asset_id
                                                == message.sender_asset_id) {
                                    message.unackedMessageCount = ++AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                                } else if (AppParams.lastMessagesDictionary.get(i).target_asset_id
                                        == AppParams.loggedUser.assetId &&
                                        AppParams.lastMessagesDictionary.get(i).sender_asset_id
                                                == message.sender_asset_id) {
                                    message.unackedMessageCount = ++AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                                }
                            }
                        }
                    }
                    // Messages whose text starts with "file:" are treated as file references. The
                    // last path segment becomes the file name, and the paths are built from the
                    // secure REST server address.
                    if (message.message.startsWith("file:")) {
                        // The API and secure segments are stripped from the REST address, and one
                        // trailing slash is trimmed when it ends in two, leaving the base for the
                        // files paths.
                        String url = RESTService.getInstance(context).GetSecureRestServer();
                        url = url.replace("/api/", "").replace("/api", "").replace("secure", "").replace("/secure", "");
                        if (url.endsWith("//")) {
                            url = url.substring(0, url.length() - 1);
                        }
                        // lastIndexOf returns -1 when there is no dot, and substring(-1) then
                        // throws IndexOutOfBoundsException, which the catch below handles by
                        // dropping the message.
                        String extension = message.message.substring(message.message.lastIndexOf('.'));
                        String fileName = message.message.substring(message.message.lastIndexOf('/') + 1);
                        message.file_name = (fileName.replace("." + extension, ""));
                        // Cuts at the last two underscores. Example: "report_abc_123.pdf" gives
                        // "report_abc" and then "report". A name with fewer than two underscores
                        // throws IndexOutOfBoundsException and the message is dropped.
                        message.file_name = fileName.substring(0, fileName.lastIndexOf("_"));
                        message.file_name = message.file_name.substring(0, message.file_name.lastIndexOf("_"));
                        // The thumbnail path reuses the full file name with a "thumb_" prefix.
                        // Example: report_abc_123.pdf gives
                        // /files/thumbnails/thumb_report_abc_123.pdf.
                        message.file_server_path = url + "/files/" + fileName;
                        message.thumb_server_path = url + "/files/thumbnails/thumb_" + fileName;
                    }
                    SMisc.notifyBroadcast(context, "sms", message);
                } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
                    SDebug.Error(LOG_TAG, "onTextMessage: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Handles acks in the shape built by sendTextMessageAck. The status is read from the top-level
     * object, so every entry in unread_messages gets the same status.
     */
    private final Emitter.Listener onACKTextMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onACKTextMessage ############## " + json);
                try {
                    // A single TextMessage is reused across the loop, so each "sms-ack" broadcast
                    // carries the same object with sequence and id overwritten for that entry.
                    TextMessage message = new TextMessage();

                    if (!json.has("unread_messages")) {
                        SDebug.Error(LOG_TAG, "onACKTextMessage: doesn't contain unread_messages field" + json.toString());
                        return;
                    }

                    JSONArray array = json.getJSONArray("unread_messages");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject unread_message = array.getJSONObject(i);

                        // Compares against the lowercase enum name. Example: "seen" gives SEEN,
                        // while any unlisted text, such as "delivered", gives UNKNOWN.
                        if (json.getString("status").equals(TextMessage.Status.SENT.toString().toLowerCase()))
                            message.status = TextMessage.Status.SENT;
                        else if (json.getString("status").equals(TextMessage.Status.RECEIVED.toString().toLowerCase()))
                            message.status = TextMessage.Status.RECEIVED;
                        else if (json.getString("status").equals(TextMessage.Status.SEEN.toString().toLowerCase()))
                            message.status = TextMessage.Status.SEEN;
                        else
                            message.status = TextMessage.Status.UNKNOWN;
                        message.sequence = unread_message.getString("seq_id");
                        message.messageId = unread_message.getLong("msg_id");
                        SMisc.notifyBroadcast(context, "sms-ack", message);
                    }
                } catch (JSONException | NumberFormatException e) {
                    SDebug.Error(LOG_TAG, "onACKTextMessage: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };
    /**
     * Flattens every sender's message list into one list and sends a single "sms-bulk-ack"
     * broadcast. A bad field in any entry throws and drops the whole batch.
     */
    private final Emitter.Listener onBulkACKTextMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onBulkACKTextMessage ############## " + json);
                ArrayList<TextMessage> messages = new ArrayList<>();
                try {
                    JSONArray array = json.getJSONArray("sender_asset_ids");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject right_sender_ids = array.getJSONObject(i);
                        JSONArray sender_messages = right_sender_ids.getJSONArray("msgs");
                        long sender_asset_id = right_sender_ids.getLong("sender_id");
                        TextMessage.Status status;
                        String statusString = right_sender_ids.getString("status");
                        // Status is taken per sender entry: "seen" gives SEEN, "received" gives
                        // RECEIVED, and anything else, including a missing match, falls to READ.
                        if (statusString.equals(TextMessage.Status.SEEN.toString().toLowerCase()))
                            status = TextMessage.Status.SEEN;
                        else if (statusString.equals(TextMessage.Status.RECEIVED.toString().toLowerCase()))
                            status = TextMessage.Status.RECEIVED;
                        else
                            status = TextMessage.Status.READ;

                        for (int j = 0; j < sender_messages.length(); j++) {
                            JSONObject sender_message = sender_messages.getJSONObject(j);
                            TextMessage message = new TextMessage();
                            message.sender_asset_id = sender_asset_id;
                            message.sequence = sender_message.getString("seq_id");
                            message.messageId = sender_message.getLong("msg_id");
                            message.status = status;
                            messages.add(message);
                        }
                    }
                    SMisc.notifyBroadcastMessages(context, "sms-bulk-ack", messages);
                } catch (JSONException | NumberFormatException e) {
                    SDebug.Error(LOG_TAG, "onBulkACKTextMessage: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };
    /**
     * The same asset_id fills both sender and target. The group flag key here is camel-case
     * isGroup, and a group deletion without a usable group_id gets groupId -1.
     */
    private final Emitter.Listener onTextMessageDeleted = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onTextMessageDeleted ############## " + json);
                try {
                    TextMessage message = new TextMessage();

                    message.messageId = json.getLong("text_message_id");
                    message.sender_asset_id = json.getLong("asset_id");
                    message.target_asset_id = json.getLong("asset_id");
                    if (json.has("isGroup")) {
                        message.isGroup = json.getBoolean("isGroup");
                    }
                    if (message.isGroup) {
                        message.groupId = json.has("group_id") && !json.isNull("group_id") ? json.getLong("group_id") : -1;
                    }
                    message.isDeleted = true;

                    SMisc.notifyBroadcast(context, "sms-deleted", message);
                } catch (JSONException | NumberFormatException e) {
                    SDebug.Error(LOG_TAG, "onTextMessageDeleted: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };
    /**
     * Broadcasts the "log_req" signal only when the target asset is the logged-in one; requests
     * for other assets are ignored.
     */
    private final Emitter.Listener onLOGReq = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                if (json.getLong("target_asset_id") == AppParams.loggedUser.assetId)
                    SMisc.notifyBroadcast(context, "log_req");
            } catch (JSONException e) {
                SDebug.Error("onGet_LOGReq " + e.toString());
            }
        }
    };
    /**
     * The outer catch is for all Exceptions, not just JSONException, so runtime failures are also
     * recorded. seq_id, speed_kmh and status are optional; the position and the type are required.
     */
    private final Emitter.Listener onEmergencyReq = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onEmergencyReq ############## " + json);
                try {
                    Emergency emergency = new Emergency();
                    if (json.has("seq_id")) {
                        emergency.setSequenceId(json.getString("seq_id"));
                    }
                    emergency.setUserId(json.getLong("asset_id"));
                    if (json.has("speed_kmh")) {
                        emergency.setSpeed(json.getDouble("speed_kmh"));
                    }
                    emergency.setLatitude(json.getDouble("lat"));
                    emergency.setLongitude(json.getDouble("lng"));
                    // The type text is mapped through EmergencyType.fromString; how unknown texts
                    // are handled is up to that method.
                    emergency.setEmergencyType(EmergencyType.fromString(json.getString("type")));
                    if (json.has("status")) {
                        emergency.setStatus(json.getString("status"));
                    }
                    SMisc.notifyBroadcast(context, "emergency", emergency);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onEmergencyReq " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (Exception ex) {
                SDebug.Error(LOG_TAG, "onEmergencyReq " + ex.toString());
                Crashlytics.log(ex.getStackTrace()[1].getMethodName());
                Crashlytics.recordException(ex);
            }
        }
    };
    /**
     * to_asset_id and who_ack_id are required; messageId is copied only when present.
     */
    private final Emitter.Listener onEmergencyAck = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onEmergencyAck ############## " + json);
                try {
                    EmergencyAck ack = new EmergencyAck();
                    ack.assetId = json.getLong("to_asset_id");
                    ack.setWhoAckId(json.getLong("who_ack_id"));
                    if (json.has("messageId")) {
                        ack.setMessageId(json.getLong("messageId"));
                    }
                    SMisc.notifyBroadcast(context, "emergency-ack", ack);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onEmergencyAck " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Each array is skipped when it is missing or null, and array entries without asset_id are
     * skipped. Every entry must be a JSON object, or the cast throws ClassCastException, which is
     * not caught here.
     */
    private final Emitter.Listener onGroupComposition = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                GroupMonitoring monitoringObj;
                SDebug.Debug(LOG_TAG, "################ HUB onGroupComposition ############## - " + json);
                try {
                    monitoringObj = new GroupMonitoring();
                    monitoringObj.groupId = json.getLong("group_id");
                    if (json.has("scan_asset_ids") && !json.isNull("scan_asset_ids")) {
                        JSONArray scanGIdJS = json.getJSONArray("scan_asset_ids");
                        for (int i = 0; i < scanGIdJS.length(); i++) {
                            JSONObject jsonObject = (JSONObject) scanGIdJS.get(i);
                            if (jsonObject.has("asset_id")) {
                                monitoringObj.scanGroupsIds.add(jsonObject.getLong("asset_id"));
                            }
                        }
                    }

                    if (json.has("monitoring_asset_ids") && !json.isNull("monitoring_asset_ids")) {
                        JSONArray monitoringG = json.getJSONArray("monitoring_asset_ids");
                        for (int i = 0; i < monitoringG.length(); i++) {
                            JSONObject jsonObject = (JSONObject) monitoringG.get(i);
                            if (jsonObject.has("asset_id")) {
                                monitoringObj.scanGroupsIds.add(jsonObject.getLong("asset_id"));
                            }
                        }
                    }

                    SMisc.notifyBroadcast(context, "group-composition", monitoringObj);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onGroupComposition: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * The identity fields are all required, while scan_group_ids is optional; each entry of that
     * array must be an object whose id is read under the key "id".
     */
    private final Emitter.Listener onGroupMonitoring = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onGroupMonitoring ############## - " + json);
                try {
                    GroupMonitoring monitoringObj = new GroupMonitoring();
                    monitoringObj.assetId = json.getLong("asset_id");
                    monitoringObj.assetSipId = json.getLong("asset_sip_id");
                    monitoringObj.assetName = json.getString("asset_alias");
                    monitoringObj.groupId = json.getLong("group_id");
                    monitoringObj.groupSipId = json.getLong("group_sip_id");
                    if (json.has("scan_group_ids") && !json.isNull("scan_group_ids")) {
                        JSONArray scanGIdJS = json.getJSONArray("scan_group_ids");
                        for (int i = 0; i < scanGIdJS.length(); i++) {
                            JSONObject jsonObject = (JSONObject) scanGIdJS.get(i);
                            if (jsonObject.has("id")) {
                                monitoringObj.scanGroupsIds.add(jsonObject.getLong("id"));
                            }
                        }
                    }

                    SMisc.notifyBroadcast(context, "group-monitoring", monitoringObj);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onGroupMonitoring: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Dispatches on the type field. A notify-request is mapped whole into VideoCallModel by Gson.
     * A notify-end sends a minimal model carrying only the call id. An sdp from an offer is
     * forwarded as text, and unknown types are only logged.
     */
    private final Emitter.Listener onVideoCallRequest = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                String type = json.getString("type");
                Log.v("VideoCall", json.toString());
                Log.v("Video Call type", type);
                switch (type) {
                    case "notify-request":
                        VideoCallModel videoCallModel = new Gson().fromJson(json.toString(), VideoCallModel.class);
                        SMisc.notifyBroadcast(context, "video_call_event", videoCallModel);
                        break;
                    case "notify-end":
                        VideoCallModel model = new VideoCallModel(type);
                        model.setVideo_call_id(json.getString("video_call_id"));
                        SMisc.notifyBroadcast(context, "video_call_event", model);
                        // falls through to also forward a candidate, if any
                    case "candidate":
                        // Failures here are swallowed, so a notify-end without a candidate object
                        // still completes after its own broadcast.
                        try {
                            JSONObject candidate = json.getJSONObject("candidate");
                            SMisc.notifyBroadcast(context, "candidate", candidate.toString());
                        } catch (Exception e) {
                        }
                        break;
                    case "offer":
                        JSONObject sdp = json.getJSONObject("sdp");
                        SMisc.notifyBroadcast(context, "sdp_received", sdp.toString());
                    default:
                        Log.v("VideoCall", "type: " + type);
                        break;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Forwards the event only if it concerns the logged-in asset and the user's features include
     * the task list; the same rule holds for the unassigned and deleted handlers below.
     */
    private final Emitter.Listener onTaskAssigned = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // getTaskEventData returns null when the payload cannot be parsed.
            TaskEventModel taskEventModel = getTaskEventData("task-assigned", args);

            if (taskEventModel.getAsset_id() == AppParams.loggedUser.assetId) {
                if (AppParams.loggedUser.features.hasTaskList) {
                    SMisc.notifyBroadcast(context, "task-event", taskEventModel);
                }
            }
        }
    };

    /**
     * Same filter as onTaskAssigned; the model is stamped "task-unassigned" before the asset and
     * feature checks.
     */
    private final Emitter.Listener onTaskUnassigned = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            TaskEventModel taskEventModel = getTaskEventData("task-unassigned", args);

            if (taskEventModel.getAsset_id() == AppParams.loggedUser.assetId) {
                if (AppParams.loggedUser.features.hasTaskList) {
                    SMisc.notifyBroadcast(context, "task-event", taskEventModel);
                }
            }
        }
    };

    /**
     * Same filter as onTaskAssigned; the model is stamped "task-deleted".
     */
    private final Emitter.Listener onTaskDeleted = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            TaskEventModel taskEventModel = getTaskEventData("task-deleted", args);

            if (taskEventModel.getAsset_id() == AppParams.loggedUser.assetId) {
                if (AppParams.loggedUser.features.hasTaskList) {
                    SMisc.notifyBroadcast(context, "task-event", taskEventModel);
                }
            }
        }
    };
    /**
     * Set once when the module is built; sendLocation measures its minimum interval against this
     * instant.
     */
    private final Date lastLocationSent = new Date();
    /**
     * Every element of groups_status becomes a pressed group signal; all of them go out together
     * in one "ptt-groups-status" broadcast.
     */
    private final Emitter.Listener onPttGroupStatus = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onPttGroupStatus ############## - " + json);
                try {
                    ArrayList<PTTSignaling> signals = new ArrayList<>();
                    JSONArray groupsStatus = json.getJSONArray("groups_status");
                    for (int i = 0; i < groupsStatus.length(); i++) {
                        JSONObject groupStatus = (JSONObject) groupsStatus.get(i);
                        PTTSignaling signaling = new PTTSignaling();
                        signaling.isGroup = true;
                        signaling.destinationId = groupStatus.getLong("group_id");
                        JSONObject userJSON = groupStatus.getJSONObject("asset");
                        // isNull is true for both missing and null keys, so absent asset fields
                        // default to 0 and "", and priority defaults to 10. Example:
                        // {"group_id":3,"asset":{}} gives group 3, asset 0, priority 10.
                        signaling.assetId = userJSON.isNull("asset_id") ? 0 : userJSON.getLong("asset_id");
                        signaling.assetSipId = userJSON.isNull("asset_sip_id") ? 0 : userJSON.getLong("asset_sip_id");
                        signaling.alias = userJSON.isNull("asset_alias") ? "" : userJSON.getString("asset_alias");
                        signaling.tier2Id = userJSON.isNull("portable_asset_id") ? 0 : userJSON.getLong("portable_asset_id");
                        signaling.priority = userJSON.isNull("priority") ? 10 : userJSON.getInt("priority");
                        signaling.setPressed(true);
                        signals.add(signaling);
                    }

                    SMisc.notifyBroadcastGroupPttStatus(context, "ptt-groups-status", signals);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, "onGroupMonitoring: " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Builds an ad-hoc group with the message, voice and category flags set and forceJoin off. The
     * owner fields, group id and name are required. group_sip_id defaults to -1, and assetIds is
     * replaced only when assets_ids is present.
     */
    private final Emitter.Listener onAdHocGroup = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAdHocGroup ############## " + json);
                try {
                    AdHocGroup adHocGroup = new AdHocGroup();
                    adHocGroup.ownerAssetId = Long.parseLong(json.getString("owner_asset_id"));
                    adHocGroup.ownerAssetSipId = Long.parseLong(json.getString("owner_asset_sip_id"));
                    adHocGroup.ownerAlias = json.getString("owner_alias");
                    adHocGroup.id = Long.parseLong(json.getString("group_id"));
                    adHocGroup.sipId = json.has("group_sip_id") && !json.isNull("group_sip_id") ? Long.parseLong(json.getString("group_sip_id")) : -1;
                    adHocGroup.name = json.getString("group_name");
                    adHocGroup.isAdHoc = true;
                    adHocGroup.forceJoin = false;
                    adHocGroup.isMessage = true;
                    adHocGroup.isVoiceGroup = true;
                    adHocGroup.isCategoryGroup = true;
                    if (json.has("assets_ids")) {
                        JSONArray jsonArray = json.getJSONArray("assets_ids");
                        adHocGroup.assetIds = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            adHocGroup.assetIds.add(jsonArray.getLong(i));
                        }
                    }
                    SMisc.notifyBroadcast(context, "ad-hoc-group", adHocGroup);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Same flags as onAdHocGroup, but with forceJoin on. Only group_id is required; the name
     * defaults to an empty string and the group call priority defaults to 10.
     */
    private final Emitter.Listener onAdHocForceJoin = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAdHocForceJoin ############## " + json);
                try {
                    AdHocGroup adHocGroup = new AdHocGroup();
                    adHocGroup.id = Long.parseLong(json.getString("group_id"));
                    adHocGroup.sipId = json.has("group_sip_id") && !json.isNull("group_sip_id") ? Long.parseLong(json.getString("group_sip_id")) : -1;
                    adHocGroup.name = json.has("group_name") && !json.isNull("group_name") ? json.getString("group_name") : "";
                    adHocGroup.isAdHoc = true;
                    adHocGroup.forceJoin = true;
                    adHocGroup.isMessage = true;
                    adHocGroup.isVoiceGroup = true;
                    adHocGroup.isCategoryGroup = true;
                    adHocGroup.groupCallPriority = json.has("priority") && !json.isNull("priority") ? json.getInt("priority") : 10;
                    SMisc.notifyBroadcast(context, "ad-hoc-force-join", adHocGroup);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Only group_id is required; the member list is copied when present, so the receiver can tell
     * which assets left the group.
     */
    private final Emitter.Listener onAdHocDeleted = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAdHocDeleted ############## " + json);
                try {

                    AdHocGroup adHocGroup = new AdHocGroup();
                    adHocGroup.id = Long.parseLong(json.getString("group_id"));
                    adHocGroup.isAdHoc = true;
                    if (json.has("assets_ids")) {
                        JSONArray jsonArray = json.getJSONArray("assets_ids");
                        adHocGroup.assetIds = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            adHocGroup.assetIds.add(jsonArray.getLong(i));
                        }
                    }
                    SMisc.notifyBroadcast(context, "delete-ad-hoc-group", adHocGroup);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    //Alerts
    private final Emitter.Listener onAlertAction = new Emitter.Listener() {
        // id, name, event id, asset id and action type default to -1 or an empty string; the
        // definition id and name are required.
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAlertAction ############## " + json);
                try {
                    AlertAction alertAction = new AlertAction();
                    alertAction.id = json.has("alert_action_id") ? json.getLong("alert_action_id") : -1;
                    alertAction.name = json.has("name") ? json.getString("name") : "";
                    alertAction.alertEventId = json.has("alert_event_id") ? json.getLong("alert_event_id") : -1;
                    alertAction.assetId = json.has("asset_id") ? json.getLong("asset_id") : -1;
                    alertAction.alertDefinitionId = json.getLong("alert_definition_id");
                    alertAction.alertDefinitionName = json.getString("alert_definition_name");
                    alertAction.alertActionType = json.has("alert_action_type") ? json.getString("alert_action_type") : "";
                    // The three list fields are read with getString and parsed again, so they may
                    // arrive as JSON arrays or as JSON-encoded strings. Example: "[3,4]" and [3,4]
                    // both give groupIds [3, 4].
                    JSONArray AlertActionGroups = new JSONArray(json.getString("alert_action_groups"));
                    alertAction.groupIds = new ArrayList<>();
                    for (int i = 0; i < AlertActionGroups.length(); i++) {
                        alertAction.groupIds.add(AlertActionGroups.getLong(i));
                    }
                    JSONArray assetIds = new JSONArray(json.getString("asset_ids_in_emergency"));
                    alertAction.assetIds = new ArrayList<>();
                    for (int i = 0; i < assetIds.length(); i++) {
                        alertAction.assetIds.add(assetIds.getLong(i));
                    }
                    JSONArray actions = new JSONArray(json.getString("actions"));
                    alertAction.operations = new ArrayList<>();
                    for (int i = 0; i < actions.length(); i++) {
                        alertAction.operations.add(actions.getString(i));
                    }

                    SMisc.notifyBroadcast(context, "alert-action", alertAction);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Only the three ids are copied, each defaulting to -1; alertDefinition is a freshly built,
     * empty AlertDefinition.
     */
    private final Emitter.Listener onAlertEvent = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAlertEvent ############## " + json);
                try {
                    AlertEvent alertEvent = new AlertEvent();
                    alertEvent.id = json.has("alert_event_id") ? json.getLong("alert_event_id") : -1;
                    alertEvent.alertDefinitionId = json.has("alert_definition_id") ? json.getLong("alert_definition_id") : -1;
                    alertEvent.assetId = json.has("asset_id") && !json.isNull("asset_id") ? json.getLong("asset_id") : -1;

                    alertEvent.alertDefinition = new AlertDefinition();
                    SMisc.notifyBroadcast(context, "alert-event", alertEvent);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * Both ids are required; the broadcast carries an AlertAction with only those two fields set.
     */
    private final Emitter.Listener onAlertActionUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                final JSONObject json = new JSONObject("" + args[0]);
                SDebug.Debug(LOG_TAG, "################ HUB onAlertActionUpdate ############## " + json);

                try {
                    AlertAction alertAction = new AlertAction();
                    alertAction.id = json.getLong("alert_action_id");
                    alertAction.alertDefinitionId = json.getLong("alert_definition_id");

                    SMisc.notifyBroadcast(context, "alert-action-update", alertAction);
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, e.getStackTrace()[1].getMethodName() + " -> " + e.toString());
                    Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + json.toString());
                    Crashlytics.recordException(e);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
    /**
     * sendLocation skips any fix that comes fewer than this many milliseconds after
     * lastLocationSent.
     */
    private final int MIN_TIME_BETWEEN_LOCATIONS_MS = 1000;
    private final FirebaseCrashlytics Crashlytics;

    /**
     * The event list is filled before the socket exists, so the later connect() can bind every
     * name. The path flag comes from the URL. Example: a URL ending in "hub" makes createSocketIO
     * set the path to /hub. No connection is opened here.
     */
    public SocketIoModule(Context context, String url) {
        subscribeForAllEvents();
        Crashlytics = FirebaseCrashlytics.getInstance();

        this.context = context;
        hasPathSecurity = url.endsWith("hub");
        createSocketIO(url);
    }

    public SocketIoModule(Context context, String server, String port) {
        subscribeForAllEvents();
        Crashlytics = FirebaseCrashlytics.getInstance();
        this.context = context;
        createSocketIO("http://" + server + ":" + port);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSipId() {
        return sipId;
    }

    public void setSipId(long sipId) {
        this.sipId = sipId;
    }

    /**
     * prevStatus moves only on a real change, but the listener hears every call. Example: two
     * failures in a row notify the listener twice while prevStatus keeps the value from before the
     * first one.
     */
    private void setStatus(RegistrationStatus status) {
        if (this.status != status) {
            this.prevStatus = this.status;
            this.status = status;
        }

        if (connectionListener != null) {
            SDebug.Error(LOG_TAG, "onRegistrationStatusChanged " + status);
            connectionListener.onRegistrationStatusChanged(status);
        }
    }

    public void setConnectionListener(SocketIoListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Reads the library's current state; it is false before the first connect() and after
     * disconnect() clears mSocket.
     */
    public boolean isConnected() {
        return this.mSocket != null && this.mSocket.connected();
    }

    /**
     * Builds the transport and the socket without connecting. Trust comes from the key store
     * returned by SMisc.GetKeyStore, and any other result than exactly one X509TrustManager throws
     * IllegalStateException, which is not caught. Since mSocket is assigned last, a caught failure
     * leaves it as it was before.
     */
    private void createSocketIO(String url) {
        SocketIoModule.address = url;
        try {
            IO.Options options = new IO.Options();

            if (hasPathSecurity) {
                options.path = "/hub";
            }

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(SMisc.GetKeyStore(context));
            final TrustManager[] trustManagers = factory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // OkHttp tries these connection specs in order: TLS 1.2 with modern ciphers, then the
            // compatible TLS set, then cleartext, which is what lets the http URL of the second
            // constructor work.
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(spec);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            // This replaces the default hostname verifier for every HttpsURLConnection in the
            // process, not only for this socket.
            HttpsURLConnection.setDefaultHostnameVerifier(new SMisc.RelaxedHostNameVerifier());

            OkHttpClient client = new OkHttpClient.Builder()
                    .hostnameVerifier(new SMisc.RelaxedHostNameVerifier())
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .connectionSpecs(Collections.unmodifiableList(specs))
                    .build();

            // The client is installed both as the library-wide default and in these options, so
            // managers created elsewhere through IO also use this TLS setup.
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
            options.callFactory = client;
            options.webSocketFactory = client;
            // The library retries up to 10000 times, waiting 5000 to 6000 ms between attempts.
            options.reconnectionAttempts = 10000;
            options.reconnectionDelay = 5000;
            options.reconnectionDelayMax = 6000;
            options.reconnection = true;
            options.timeout = 125000;

            this.mSocket = IO.socket(url, options);
            // The manager timeout, first set to 125000 ms through the options, is set to 25000 ms
            // here, and this later value is the one in effect.
            this.mSocket.io().timeout(25000);

            SDebug.Debug(LOG_TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&   SOCKET IO: " + SocketIoModule.address + "   &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");

        } catch (URISyntaxException e) {
            SDebug.Error(LOG_TAG, "SOCKET ERROR : " + e.toString());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            SDebug.Error(LOG_TAG, "Unable to start ");
        }
    }

    /**
     * Acts only when a socket already exists, so one of the constructors must have built it. It
     * closes the old socket, rebuilds from the static address so that a changed hasPathSecurity
     * takes effect, binds the handlers, starts the connection, and holds the Wi-Fi lock.
     */
    public void connect() {
        SDebug.Debug(LOG_TAG, "}}}}}}}}}}}}}}}}}}}}}}}}}}}}}} HUB connect {{{{{{{{{{{{{{{{{{{{{{ ");
        if (mSocket != null) {
            try {
                // An exception while closing the old socket skips the assignment to null, but the
                // rebuild below replaces mSocket anyway.
                mSocket.disconnect();
                mSocket = null;
            } catch (Exception ex) {
                SDebug.Error(LOG_TAG, "Unable to disconnect the socket: " + ex.toString());
            }
            createSocketIO(address);
            // Handlers must be bound to the new socket before connect(), or early events would
            // arrive with no listener; onConnect binds them again without doubling them.
            registerForAllSubscribedEvents();
            if (mSocket != null) {
                mSocket.connect();
            }

            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "linx:WifiLock");
            }

            // Acquired only when not already held, so repeated connect() calls keep a single hold
            // that releaseLocks can undo.
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
    }

    /**
     * Releases only what is held and then drops both references, so disconnect() followed by
     * connect() starts with a fresh Wi-Fi lock.
     */
    private void releaseLocks() {
        if (mHubLock != null && mHubLock.isHeld()) {
            mHubLock.release();
        }
        mHubLock = null;

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
    }

    /**
     * Order and content of this list decide which handlers registerForAllSubscribedEvents binds; a
     * name that getListenerForEvent does not know would be logged and skipped there.
     */
    public void subscribeForAllEvents() {
        synchronized (LOG_TAG) {
            subscribedEvents.add(Socket.EVENT_PING);
            subscribedEvents.add(Socket.EVENT_PONG);
            subscribedEvents.add(Socket.EVENT_CONNECT);

            subscribedEvents.add(Socket.EVENT_ERROR);
            subscribedEvents.add(Socket.EVENT_CONNECT_ERROR);
            subscribedEvents.add(Socket.EVENT_CONNECT_TIMEOUT);
            subscribedEvents.add(Socket.EVENT_CONNECTING);
            subscribedEvents.add(Socket.EVENT_RECONNECT_ERROR);

            subscribedEvents.add(Socket.EVENT_DISCONNECT);
            subscribedEvents.add(Socket.EVENT_RECONNECT);
            subscribedEvents.add(Socket.EVENT_RECONNECT_ATTEMPT);
            subscribedEvents.add(Socket.EVENT_RECONNECT_FAILED);

            subscribedEvents.add("private-call-request");
            subscribedEvents.add("group-call-request");
            subscribedEvents.add("ars");
            subscribedEvents.add("asset-enabled");
            subscribedEvents.add("asset-stolen");
            subscribedEvents.add("dnd");

            subscribedEvents.add("sms");
            subscribedEvents.add("sms-ack");
            subscribedEvents.add("sms-bulk-ack");
            subscribedEvents.add("sms-deleted");

            subscribedEvents.add("reconnect");
            subscribedEvents.add("reload");
            subscribedEvents.add("call-status");
            subscribedEvents.add("gps");
            subscribedEvents.add("emergency-ack");
            subscribedEvents.add("emergency");
            subscribedEvents.add("poll-request");
            subscribedEvents.add("file-transfer");

            subscribedEvents.add("group-composition");
            subscribedEvents.add("group-monitoring");
            subscribedEvents.add("ptt-groups-status");

            subscribedEvents.add("ptt-press");
            subscribedEvents.add("ptt-release");
            subscribedEvents.add("ptt-accept");
            subscribedEvents.add("ptt-deny");

            subscribedEvents.add("duplicate-session-termination");
            subscribedEvents.add("task-assigned");
            subscribedEvents.add("task-unassigned");
            subscribedEvents.add("task-deleted");

            subscribedEvents.add("video");

            subscribedEvents.add("ad-hoc-group");
            subscribedEvents.add("ad-hoc-force-join");
            subscribedEvents.add("delete-ad-hoc-group");

            subscribedEvents.add("alert-action");
            subscribedEvents.add("alert-event");
        }
    }

    /**
     * Unbinding first makes the method repeatable: connect() and onConnect both call it, and each
     * handler still ends up bound once. With mSocket null, every name is logged as unbindable and
     * nothing is attached.
     */
    public void registerForAllSubscribedEvents() {
        unregisterFromAllSubscribedEvents();

        SDebug.Error(LOG_TAG, "registerForAllSubscribedEvents");
        synchronized (LOG_TAG) {
            for (String event : subscribedEvents) {
                Emitter.Listener listener = getListenerForEvent(event);
                if (listener != null && mSocket != null) {
                    mSocket.on(event, listener);
                } else {
                    SDebug.Error(LOG_TAG, "[registerForAllSubscribedEvents] Unable to find listener for event " + event);
                }
            }
        }
    }

    /**
     * Removes exactly the listener instances that getListenerForEvent hands out, which are the
     * same final fields that were registered, so off() matches them.
     */
    public void unregisterFromAllSubscribedEvents() {
        SDebug.Error(LOG_TAG, "unregisterFromAllSubscribedEvents");
        synchronized (LOG_TAG) {
            for (String event : subscribedEvents) {
                Emitter.Listener listener = getListenerForEvent(event);
                if (listener != null && mSocket != null) {
                    mSocket.off(event, listener);
                } else {
                    SDebug.Error(LOG_TAG, "[unregisterFromAllSubscribedEvents] Unable to find listener for event " + event);
                }
            }
        }
    }

    /**
     * Handlers are detached before the socket closes, so the disconnect event it raises does not
     * reach onDisconnect. The status then ends as DEREGISTRATION_SUCCESSFUL, and locks are
     * released even when there was no socket.
     */
    public void disconnect() {
        SDebug.Error(LOG_TAG, "HUB disconnect");
        if (mSocket != null) {
            stopPingTimer();
            unregisterFromAllSubscribedEvents();
            mSocket.disconnect();
            mSocket = null;
        }
        releaseLocks();
        setStatus(RegistrationStatus.DEREGISTRATION_SUCCESSFUL);
    }

    private void stopPingTimer() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Maps an event name to its handler field, with all five error-type events going to onError;
     * an unknown name returns null, which the register and unregister loops log and skip.
     */
    private Emitter.Listener getListenerForEvent(String event) {
        switch (event) {
            case Socket.EVENT_PING:
                return onPing;
            case Socket.EVENT_PONG:
                return onPong;
            case Socket.EVENT_CONNECT:
                return onConnect;

            case Socket.EVENT_ERROR:
            case Socket.EVENT_CONNECT_ERROR:
            case Socket.EVENT_CONNECT_TIMEOUT:
            case Socket.EVENT_RECONNECT_ERROR:
            case Socket.EVENT_RECONNECT_FAILED:
                return onError;

            case Socket.EVENT_CONNECTING:
                return onConnecting;

            case Socket.EVENT_DISCONNECT:
                return onDisconnect;
            case Socket.EVENT_RECONNECT:
                return onReconnect;
            case Socket.EVENT_RECONNECT_ATTEMPT:
                return onReconnectAttempt;

            case "ars":
                return onARS;
            case "dnd":
                return onDND;
            case "asset-enabled":
                return onEnableDisable;
            case "asset-stolen":
                return onStolen;
            case "call-status":
                return onCallStatus;
            case "private-call-request":
                return onPrivateCallRequest;
            case "group-call-request":
                return onGroupCallRequest;

            case "group-composition":
                return onGroupComposition;
            case "group-monitoring":
                return onGroupMonitoring;
            case "gps":
                return onGPS;
            case "log_req": // Get LOG from Asset
                return onLOGReq;
            case "emergency":
                return onEmergencyReq;
            case "emergency-ack":
                return onEmergencyAck;
            case "poll-request":
                return onPollReq;
            case "file-transfer":
                return onFileTransfer;
            case "duplicate-session-termination":
                return onDuplicateSessionTermination;

            case "sms":
                return onTextMessage;
            case "sms-ack":
                return onACKTextMessage;
            case "sms-bulk-ack":
                return onBulkACKTextMessage;
            case "sms-deleted":
                return onTextMessageDeleted;
            case "reload":
                return onReloadData;

            case "ptt-groups-status":
                return onPttGroupStatus;

            case "ptt-press":
                return onPttPress;
            case "ptt-release":
                return onPttRelease;
            case "ptt-accept":
                return onPttAccept;
            case "ptt-deny":
                return onPttDeny;

            case "task-assigned":
                return onTaskAssigned;
            case "task-unassigned":
                return onTaskUnassigned;
            case "task-deleted":
                return onTaskDeleted;

            case "video":
                return onVideoCallRequest;

            case "ad-hoc-group":
                return onAdHocGroup;
            case "ad-hoc-force-join":
                return onAdHocForceJoin;
            case "delete-ad-hoc-group":
                return onAdHocDeleted;

            case "alert-action":
                return onAlertAction;
            case "alert-event":
                return onAlertEvent;
            case "alert-action-update":
                return onAlertActionUpdate;
        }
        return null;
    }

    /**
     * Gson maps the whole payload onto TaskEventModel and the event name is stamped on afterwards;
     * any failure, including a missing argument, is logged and gives null.
     */
    private TaskEventModel getTaskEventData(String eventName, Object... args) {
        try {
            final JSONObject json = new JSONObject("" + args[0]);
            TaskEventModel taskEventModel = new Gson().fromJson(json.toString(), TaskEventModel.class);
            taskEventModel.setEvent(eventName);
            Log.v("TaskEvent", taskEventModel.toString());
            return taskEventModel;
        } catch (Exception e) {
            Log.v("TaskEvent", "Error parsing TaskList event");
            return null;
        }
    }

    /**
     * The destination is split by isGroup. Example: group 12 with sip 34 gives
     * destination_group_id 12, destination_group_sip_id 34, and 0 for both asset fields. The
     * second put of priority replaces the 1, so the value sent is pttSignaling.priority.
     */
    public void sendPttPress(PTTSignaling pttSignaling) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("priority", 1);
            jo.put("destination_group_id", pttSignaling.isGroup ? pttSignaling.destinationId : 0);
            jo.put("destination_group_sip_id", pttSignaling.isGroup ? pttSignaling.destinationSipId : 0);
            jo.put("destination_asset_id", pttSignaling.isGroup ? 0 : pttSignaling.destinationId);
            jo.put("destination_asset_sip_id", !pttSignaling.isGroup ? pttSignaling.destinationSipId : 0);
            jo.put("asset_id", pttSignaling.assetId);
            jo.put("asset_sip_id", pttSignaling.assetSipId);
            jo.put("asset_alias", pttSignaling.alias);
            jo.put("priority", pttSignaling.priority);
            jo.put("current_time", new Date().getTime());
            // toString(4) pretty-prints the object, so the hub receives JSON text rather than a
            // JSON object; every emit in this class sends text this way or as compact text.
            send("ptt-press", jo.toString(4));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "sendPttPress Error: " + e.toString());
            Crashlytics.recordException(e);
        }
    }

    /**
     * Same payload as sendPttPress plus the three timing values, which are passed through
     * unchanged.
     */
    public void sendPttRelease(PTTSignaling pttSignaling, long mic_open_time, long mic_stop, long ptt_accepted) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("priority", 1);
            jo.put("destination_group_id", pttSignaling.isGroup ? pttSignaling.destinationId : 0);
            jo.put("destination_group_sip_id", pttSignaling.isGroup ? pttSignaling.destinationSipId : 0);
            jo.put("destination_asset_id", pttSignaling.isGroup ? 0 : pttSignaling.destinationId);
            jo.put("destination_asset_sip_id", !pttSignaling.isGroup ? pttSignaling.destinationSipId : 0);
            jo.put("asset_id", pttSignaling.assetId);
            jo.put("asset_sip_id", pttSignaling.assetSipId);
            jo.put("asset_alias", pttSignaling.alias);
            jo.put("priority", pttSignaling.priority);
            jo.put("current_time", new Date().getTime());
            jo.put("open_mic_time", mic_open_time);
            jo.put("stop_mic_time", mic_stop);
            jo.put("ptt_accept_time", ptt_accepted);
            send("ptt-release", jo.toString(4));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "sendPttRelease Error: " + e.toString());
            Crashlytics.recordException(e);
        }
    }

    /**
     * Origin and destination are swapped, because this device answers the model's origin. Example:
     * a model with origin 5 and dest 9 sends origin_asset_id 9 and dest_asset_id 5. If building
     * fails, data keeps its initial value and send still emits it, since send skips only null.
     */
    public void sendVideoCallResponse(String type, VideoCallModel model) {
        Log.v("VideoCall", "to be send: " + model);
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("origin_asset_id", model.getDest_asset_id());
            jsonObject.put("dest_asset_id", model.getOrigin_asset_id());
            jsonObject.put("type", model.getType());
            jsonObject.put("origin_asset_priority", 0);
            jsonObject.put("origin_asset_type_name", "linx");
            jsonObject.put("origin_asset_name", AppParams.loggedUser.asset.name);
            jsonObject.put("video_call_id", model.getVideo_call_id());
            jsonObject.put("answer", model.getAnswer());
            jsonObject.put("sdp", model.getSdp());
            jsonObject.put("reason", model.getReason());
            data = jsonObject.toString();
        } catch (Exception e) {
        }
        send(type, data);
    }

    /**
     * The event name comes from the type parameter, while the body's type is always "notify-end";
     * the same origin and destination swap as in sendVideoCallResponse applies.
     */
    public void sendEndVideoCallSignal(String type, VideoCallModel model) {
        Log.v("VideoCall", "end Video Call from mobile side");
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("origin_asset_id", model.getDest_asset_id());
            jsonObject.put("origin_asset_name", model.getOrigin_asset_name());
            jsonObject.put("dest_asset_id", model.getOrigin_asset_id());
            jsonObject.put("type", "notify-end");
            jsonObject.put("video_call_id", model.getVideo_call_id());
            jsonObject.put("reason", model.getReason());

            data = jsonObject.toString();
        } catch (Exception e) {
            Log.v("VideoCall", e.getMessage());
        }
        send(type, data);
    }

    /**
     * The sdp is nested as a JSON object, not as text; the event name again comes from the type
     * parameter.
     */
    public void sendVideoCallOffer(String type, VideoCallModel model, JSONObject sdp) {
        Log.v("VideoCall", "offer: " + model);
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("origin_asset_id", model.getDest_asset_id());
            jsonObject.put("dest_asset_id", model.getOrigin_asset_id());
            jsonObject.put("type", "offer");
            jsonObject.put("origin_asset_priority", 0);
            jsonObject.put("origin_asset_type_name", "linx");
            jsonObject.put("origin_asset_name", AppParams.loggedUser.asset.name);
            jsonObject.put("video_call_id", model.getVideo_call_id());
            jsonObject.put("sdp", sdp);

            data = jsonObject.toString();
        } catch (Exception e) {
        }
        send(type, data);
    }

    /**
     * Sends the asset's identity and the monitored group under "group-monitoring", which is the
     * same event name onGroupMonitoring receives.
     */
    public void sendGroupMonitoringChanged(GroupMonitoring monitors) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("asset_id", monitors.assetId);
            jo.put("asset_sip_id", monitors.assetSipId);
            jo.put("group_id", monitors.groupId);
            jo.put("group_sip_id", monitors.groupSipId);
            jo.put("group_name", monitors.groupName);
            jo.put("asset_alias", monitors.assetName);

            send("group-monitoring", jo.toString(4));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "sendGroupMonitoringChanged Error: " + e.toString());
            Crashlytics.recordException(e);
        }
    }

    /**
     * A null destGroup is sent as group 0 with an empty name; the three timing values are passed
     * through as given.
     */
    @Override
    public void sendPTTEstablished(Asset linxAssetUnderLicence, long asset_id, Group destGroup, long receive_stream_time, long ptt_press_received, long open_mic_time) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("group_id", destGroup == null ? 0 : destGroup.id);
            jo.put("group_name", destGroup == null ? "" : destGroup.name);
            jo.put("asset_id", linxAssetUnderLicence.id);
            jo.put("caller_asset_id", asset_id);
            jo.put("current_time", new Date().getTime());
            jo.put("PTT_press_receive_time", ptt_press_received);
            jo.put("receive_stream_time", receive_stream_time);
            jo.put("open_speaker_time", open_mic_time);
            send("PTT-established", jo.toString(4));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "sendPTTEstablished Error: " + e.toString());
            Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + linxAssetUnderLicence.toString());
            Crashlytics.recordException(e);
        }
    }

    /**
     * Sends the asset's id, sip id, alias and the do-not-disturb flag under "dnd", the same shape
     * onDND reads.
     */
    @Override
    public void sendAssetDND(Asset linxAssetUnderLicing, boolean isDND) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("asset_id", linxAssetUnderLicing.id);
            jo.put("asset_sip_id", linxAssetUnderLicing.sipId);
            jo.put("asset_alias", linxAssetUnderLicing.name);
            jo.put("dnd", isDND);

            send("dnd", jo.toString(4));
        } catch (JSONException e) {
            SDebug.Error(LOG_TAG, "sendGroupMonitoringChanged Error: " + e.toString());
            Crashlytics.log(e.getStackTrace()[1].getMethodName() + " -> " + linxAssetUnderLicing.toString() + "    |    IsDND: " + (isDND ? "true" : "false"));
            Crashlytics.recordException(e);
        }
    }

    /**
     * Not supported over this hub; any call through IHub throws UnsupportedOperationException.
     */
    @Override
    public void sendPrivateCallRequest(Asset user, Long userId, boolean isPTT) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported over this hub; throws UnsupportedOperationException.
     */
    @Override
    public void sendGroupCallRequest(Asset user, Long groupId, boolean isPTT) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported over this hub; throws UnsupportedOperationException.
     */
    @Override
    public void sendCallStatus(Asset user, Call call) {
        throw new UnsupportedOperationException();
    }

    /**
     * Files travel as ordinary "sms" messages whose text carries the file reference; location is
     * not used.
     */
    @Override
    public void sendFile(Asset user, TextMessage textMessage, Location location) {
        parseSmsDataAndSendMessage(user, textMessage, false);
    }

    /**
     * alias is added only when sendAlias is false, so sendFile includes it and sendTextMessage
     * leaves it out. The unused side gets the text "null". Example: a group message to group 5
     * sends group_id "5" and target_asset_id "null".
     */
    private void parseSmsDataAndSendMessage(Asset user, TextMessage textMessage, boolean sendAlias) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("message_text", textMessage.message);
            jo.put("sequenceId", textMessage.sequence);
            jo.put("message_time", System.currentTimeMillis());
            jo.put("is_group", textMessage.isGroup);
            jo.put("group_id", textMessage.isGroup ? String.valueOf(textMessage.groupId) : "null");
            jo.put("schedule_unix_time", "null");
            jo.put("sender_asset_id", textMessage.sender_asset_id);
            jo.put("target_asset_id", textMessage.isGroup ? "null" : Long.valueOf(textMessage.target_asset_id));
            if (!sendAlias)
                jo.put("alias", textMessage.alias);
            jo.put("latitude", textMessage.latitude);
            jo.put("longitude", textMessage.longitude);
            jo.put("is_alert", false);
            jo.put("is_ack_required", false);
            send("sms", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * Reads the method name from the second stack frame and logs the asset's toString together
     * with it, so user must not be null here.
     */
    private void handleException(Asset user, Exception ex) {
        SDebug.Error(LOG_TAG, ex.getStackTrace()[1].getMethodName() + " Exception: " + ex.toString());
        Crashlytics.log(ex.getStackTrace()[1].getMethodName() + " -> " + user.toString());
        Crashlytics.recordException(ex);
    }

    /**
     * Delegates with sendAlias true, so the alias field is left out; location is not used.
     */
    @Override
    public void sendTextMessage(Asset user, TextMessage textMessage, Location location) {
        parseSmsDataAndSendMessage(user, textMessage, true);
    }

    /**
     * Wraps one message in the unread_messages array that onACKTextMessage reads on the other
     * side; the status text is sent as given.
     */
    @Override
    public void sendTextMessageAck(Asset user, String sequenceString, long unreadMessageId, String status, long senderAssetId) {
        JSONObject jo = new JSONObject();

        try {
            JSONObject unreadMessageobj = new JSONObject();
            unreadMessageobj.put("seq_id", sequenceString);
            unreadMessageobj.put("msg_id", unreadMessageId);
            JSONArray unreadMessageArray = new JSONArray();
            unreadMessageArray.put(unreadMessageobj);

            jo.put("ack_by_id", user.id);
            jo.put("unread_messages", unreadMessageArray);
            jo.put("sender_asset_id", senderAssetId);
            jo.put("status", status);
            jo.put("time", System.currentTimeMillis());
            send("sms-ack", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * Groups the messages by sender into one entry each. Example: senders 3, 3 and 8 give two
     * entries. Entry order follows Hashtable key iteration, not the input order, and a JSON
     * failure in one sender's entry drops only that sender.
     */
    @Override
    public void sendBulkReceivedAckForMessages(ArrayList<TextMessage> messages, boolean seen) {
        JSONObject jo = new JSONObject();
        Hashtable<Long, ArrayList<TextMessage>> senderMessages = new Hashtable<>();
        for (TextMessage message : messages) {
            if (!senderMessages.containsKey(message.sender_asset_id)) {
                senderMessages.put(message.sender_asset_id, new ArrayList<>());
            }
            senderMessages.get(message.sender_asset_id).add(message);
        }
        JSONArray sender_asset_ids = new JSONArray();
        for (Long cur_row : senderMessages.keySet()) {
            ArrayList<TextMessage> cur = senderMessages.get(cur_row);

            JSONObject job = new JSONObject();
            try {
                JSONArray msgs = new JSONArray();

                for (TextMessage message : cur) {
                    JSONObject obj = new JSONObject();
                    obj.put("msg_id", message.messageId);
                    obj.put("seq_id", message.sequence);
                    msgs.put(obj);
                }

                job.put("sender_id", cur_row);
                job.put("msgs", msgs);

                sender_asset_ids.put(job);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jo.put("ack_by_id", AppParams.loggedUser.assetId);
            jo.put("sender_asset_ids", sender_asset_ids);
            // The status is the lowercase enum name, so it is either "seen" or "received".
            jo.put("status", seen ? TextMessage.Status.SEEN.toString().toLowerCase() : TextMessage.Status.RECEIVED.toString().toLowerCase());
            jo.put("time", System.currentTimeMillis());

            SDebug.Error(LOG_TAG, "sendTextMessageStatusAck " + jo.toString(4));
            send("sms-bulk-ack", jo.toString(4));
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, ex.getStackTrace()[1].getMethodName() + " Exception: " + ex.toString());
            Crashlytics.log(ex.getStackTrace()[1].getMethodName() + " -> " + AppParams.loggedUser.asset.name + status.toString());
            Crashlytics.recordException(ex);
        }
    }

    /**
     * Returns early when the asset or the map is null. Each optional key is cast to its expected
     * type, and a wrong type throws ClassCastException, which handleException records. The nested
     * objects are merged into one flat object before sending.
     */
    @Override
    public void sendAssetStatus(Asset user, HashMap<String, Object> parametres) {
        if (user == null || parametres == null) {
            SDebug.Error(LOG_TAG, "Null params passed to assetStatus method [asset:" + (user == null ? "null" : "not null"));
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("asset_id", user.id);
            jo.put("alias", user.name);

            if (parametres.containsKey("battery")) {
                jo.put("battery", ((BatteryStatus) parametres.get("battery")).toJson());
            }

            if (parametres.containsKey("os")) {
                jo.put("os", (JSONObject) parametres.get("os"));
            }

            if (parametres.containsKey("handset_model")) {
                jo.put("handset_model", (JSONObject) parametres.get("handset_model"));
            }

            if (parametres.containsKey("app")) {
                jo.put("app", (JSONObject) parametres.get("app"));
            }

            // Example: {"asset_id":1,"os":{"k":"v"}} is sent as {"asset_id":1,"k":"v"}; when two
            // nested objects share a key, the value written last wins.
            JSONObject flatten = new JSONObject();
            jo = flatten(jo, flatten);
            send("asset_status", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }

    }

    /**
     * Copies every non-object value into dest and recurses into nested objects, so arrays are kept
     * as values. A null dest gets a new object. A key that fails to read is printed and skipped.
     */
    private static JSONObject flatten(JSONObject jsonObject, JSONObject dest) {
        if (dest == null) dest = new JSONObject();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key;
            try {
                key = iterator.next();
                if (jsonObject.get(key) instanceof JSONObject) {
                    flatten(jsonObject.getJSONObject(key), dest); //flatten dict in dict
                } else dest.put(key, jsonObject.get(key));
            } catch (JSONException e) {
                System.out.println(e);
            }
        }
        return dest;
    }

    /**
     * Builds a map containing only the battery key, so the sent status carries the asset id, alias
     * and the flattened battery fields.
     */
    @Override
    public void sendBatteryStatus(Asset user, BatteryStatus status) {
        HashMap<String, Object> parametres = new HashMap<>();
        parametres.put("battery", status);
        sendAssetStatus(user, parametres);
    }

    /**
     * A null location throws inside the try and is handled like any other failure, so no emergency
     * is emitted. The speed is taken from the Location as it is.
     */
    @Override
    public void sendEmergency(Asset user, EmergencyType emergencyType, boolean on, Location location) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("asset_id", user.id);
            jo.put("asset_sip_id", user.sipId);
            jo.put("alias", user.name);
            jo.put("type", emergencyType.name());
            jo.put("status", on ? "ON" : "OFF");
            jo.put("lat", location.getLatitude());
            jo.put("lng", location.getLongitude());
            jo.put("speed", location.getSpeed());
            SDebug.Error("Sending EMERGENCY of type: " + emergencyType);
            send("emergency", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * The given asset is written as both the acknowledged party and the acknowledger.
     */
    @Override
    public void sendEmergencyAck(Asset user) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("to_asset_id", user.id);
            jo.put("to_asset_sip_id", user.sipId);
            jo.put("who_ack_id", user.id);
            jo.put("who_ack_sip_id", user.sipId);
            jo.put("who_ack_name", user.name);

            send("emergency-ack", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * vers and ip are added only when non-null; fake carries the third-party flag that onARS reads
     * back on the receiving side.
     */
    @Override
    public void sendArs(Asset user, boolean ars, String userAgent, String version, String ip, boolean generatedByThird) {

        JSONObject jo = new JSONObject();

        try {
            jo.put("ars", ars);
            jo.put("asset_id", user.id);
            jo.put("asset_sip_id", user.sipId);
            jo.put("account_id", AppParams.loggedUser.accountId);
            jo.put("priority", user.callPriority);
            jo.put("userAgent", userAgent);
            if (version != null)
                jo.put("vers", version);
            if (ip != null)
                jo.put("ip", ip);
            jo.put("fake", generatedByThird);
            jo.put("alias", user.name);
            jo.put("current_time", new Date().getTime());
            SDebug.Debug("Sending ARS...");
            send("ars", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * Returns true only when the fix was emitted. Returns false when it comes too soon after
     * lastLocationSent, sits at exactly (0,0), cannot be encoded, or finds the hub disconnected;
     * the last case also starts a connection attempt. A null activity becomes UNKNOWN at
     * confidence 100.
     */
    @Override
    public boolean sendLocation(Asset user, Location location, DetectedActivity activity) {
        JSONObject jo = new JSONObject();

        if (((new Date().getTime()) - lastLocationSent.getTime()) < MIN_TIME_BETWEEN_LOCATIONS_MS) {
            SDebug.Error(LOG_TAG, "Sending locations too often, skipping");
            return false;
        }

        if (location.getLongitude() == 0 && location.getLatitude() == 0) {
            SDebug.Error(LOG_TAG, "0,0 locations coordinates, skipping");
            return false;
        }

        try {
            if (activity == null) activity = new DetectedActivity(DetectedActivity.UNKNOWN, 100);
            jo.put("asset_id", user.id);
            jo.put("asset_sip_id", user.sipId);

            boolean isForcedToPhoneTime = location.getExtras() != null && location.getExtras().getBoolean("hasPhoneTime");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(location.getTime());
            // A time that reads as a date before 1971 is taken to be in seconds and multiplied by
            // 1000. Example: 1,700,000,000 becomes 1,700,000,000,000. This changes the caller's
            // Location object.
            if (cal.get(Calendar.YEAR) < 1971) {
                SDebug.Error(LOG_TAG, "LOCATION TIME IS IN SECONDS, NOT MS!!!!!!!!!!");
                location.setTime(location.getTime() * 1000);
            }
            if (SMisc.shouldUseServerTimeForInvalidGPS() && isForcedToPhoneTime) {  //server time should stamp the GPS and the phone time is forced => send a NULL time
                SDebug.Error(LOG_TAG, "Sending null position time");
                // org.json's put with a null value removes the key, so in this case the payload
                // carries no unix_time field at all.
                jo.put("unix_time", null);
            } else {
                jo.put("unix_time", location.getTime());
            }
            // The int cast truncates. Example: 12.9 becomes 12.
            jo.put("speed_kmh", (int) location.getSpeed());
            jo.put("lat", location.getLatitude());
            jo.put("lng", location.getLongitude());
            jo.put("accuracy", location.getAccuracy());
            jo.put("activity_type", ActivityRecognitionLocationProvider.getActivityString(activity.getType()));
            jo.put("activity_confidence", activity.getConfidence());
            // The connection state is checked here, and not only in send, so that the return value
            // can report that nothing was emitted.
            if (mSocket == null || !mSocket.connected()) {
                if (mSocket != null && !mSocket.connected()) {
                    mSocket.connect();
                }
                SDebug.Error(LOG_TAG, " failed => hub is not connected !");
                return false;
            } else {
                send("gps", jo.toString(4));
                return true;
            }
        } catch (Exception ex) {
            handleException(user, ex);
        }
        return false;
    }

    /**
     * Answers a poll-request by echoing its seq_id with the given location; the time is sent as it
     * is, without the seconds check sendLocation applies.
     */
    @Override
    public void sendPollResponse(Asset user, Location location, String seq) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("seq_id", seq);
            jo.put("asset_id", user.id);
            jo.put("asset_sip_id", user.sipId);
            jo.put("unix_time", location.getTime());
            jo.put("speed_kmh", (int) location.getSpeed());
            jo.put("lat", location.getLatitude());
            jo.put("lng", location.getLongitude());
            send("poll-response", jo.toString(4));
        } catch (Exception ex) {
            handleException(user, ex);
        }
    }

    /**
     * The event id is always sent; beacons is added only for a non-empty list, with each entry
     * converted by BeaconInfo.toJsonObject.
     */
    public void sentAlertEventBeaconUpdate(Long idEvent, ArrayList<BeaconInfo> beaconInfos){
        JSONObject jo = new JSONObject();
        try {
            jo.put("alert_event_id", idEvent);
            if(beaconInfos != null && beaconInfos.size() > 0){
                ArrayList<JSONObject> beaconInfosJson = new ArrayList<JSONObject>();
                if (beaconInfos.size() > 0) {
                    for (BeaconInfo beaconInfo : beaconInfos) {
                        beaconInfosJson.add(beaconInfo.toJsonObject());
                    }
                }

                JSONArray array = new JSONArray(beaconInfosJson);
                jo.put("beacons", array);
            }
            send("beacon", jo.toString(4));
        } catch (Exception ex) {
            SDebug.Error(LOG_TAG, ex.getStackTrace()[1].getMethodName() + " Exception: " + ex.toString());
            Crashlytics.log(ex.getStackTrace()[1].getMethodName() + " -> " + idEvent);
            Crashlytics.recordException(ex);
        }
    }

    @Override
    public boolean sendGeofenceEvent(Asset asset, AlertDefinition alertDef, Location location, boolean isInside, ArrayList<BeaconInfo> beaconInfos) {
        // The detail text is "IN" when inside the geofence and "OUT" otherwise.
        return sendAlertEvent(asset, alertDef, location, (isInside ? "IN" : "OUT"), beaconInfos);
    }

    @Override
    public boolean sendLandmarkEvent(Asset asset, AlertDefinition alertDef, Location location, boolean isNear, ArrayList<BeaconInfo> beaconInfos) {
        // The detail text is "NEAR" or "AWAY".
        return sendAlertEvent(asset, alertDef, location, (isNear ? "NEAR" : "AWAY"), beaconInfos);
    }

    @Override
    public boolean sendSpeedingEvent(Asset asset, AlertDefinition alertDef, Location location, ArrayList<BeaconInfo> beaconInfos) {
        // The detail text is fixed to "Speeding".
        return sendAlertEvent(asset, alertDef, location, "Speeding", beaconInfos);
    }

    @Override
    public boolean sendRegularEmergencyEvent(Asset asset, AlertDefinition alertDef, Location location, String alertType, ArrayList<BeaconInfo> beaconInfos) {
        SDebug.Error("Sending REGULAR EMERGENCY ALERT " + alertType);
        // The caller supplies the detail text directly as alertType.
        return sendAlertEvent(asset, alertDef, location, alertType, beaconInfos);
    }

    @Override
    public boolean sendLoneWorkerEvent(Asset asset, AlertDefinition alertDef, Location location, ArrayList<BeaconInfo> beaconInfos) {
        // The detail text is fixed to "LONE WORKER".
        return sendAlertEvent(asset, alertDef, location, "LONE WORKER", beaconInfos);
    }

    @Override
    public boolean sendManDownEvent(Asset asset, AlertDefinition alertDef, Location location, ArrayList<BeaconInfo> beaconInfos) {
        // The detail text is fixed to "MAN DOWN".
        return sendAlertEvent(asset, alertDef, location, "MAN DOWN", beaconInfos);
    }

    /**
     * Builds one alert payload for all the detail-specific wrappers above. As in sendLocation, it
     * returns true only when the event was emitted; when disconnected it starts a connection
     * attempt and returns false.
     */
    private boolean sendAlertEvent(Asset asset, AlertDefinition alertDef, Location location, String details, ArrayList<BeaconInfo> beaconInfos) {
        JSONObject jo = new JSONObject();
        try {
            // A null put removes the key, so alert_event_id and is_emergency are never present.
            // zone_id is present only for a positive zone id. Example: zoneId 0 omits it, and 7
            // sends 7.
            jo.put("alert_event_id", null);
            jo.put("alert_definition_version", alertDef.version);
            jo.put("asset_id", asset.id);
            jo.put("alert_definition_id", alertDef.id);
            jo.put("lat", location.getLatitude());
            jo.put("lng", location.getLongitude());
            jo.put("speed_kph", (int) location.getSpeed());
            jo.put("details", details);
            jo.put("is_emergency", null);
            jo.put("zone_id", alertDef.zoneId > 0 ? alertDef.zoneId : null);
            if(beaconInfos != null && beaconInfos.size() > 0){
                ArrayList<JSONObject> beaconInfosJson = new ArrayList<JSONObject>();
                if(beaconInfos.size() > 0){
                    for(BeaconInfo beaconInfo : beaconInfos){
                        beaconInfosJson.add(beaconInfo.toJsonObject());
                    }
                }

                JSONArray array = new JSONArray(beaconInfosJson);
                jo.put("beacons", array);
            }
            jo.put("date_created", location.getTime());
            if (mSocket == null || !mSocket.connected()) {
                if (mSocket != null && !mSocket.connected()) {
                    mSocket.connect();
                }
                SDebug.Error(LOG_TAG, " failed => hub is not connected !");
                return false;
            } else {
                send("alert-event", jo.toString(4));
                return true;
            }
        } catch (Exception ex) {
            handleException(asset, ex);
        }
        return false;
    }

    /**
     * Skips a null event or message. If the socket exists but is disconnected, it asks it to
     * connect, then emits only if the socket reports connected at that moment; nothing is queued,
     * and the log line is written either way.
     */
    private void send(String event, String message) {
        if (event == null || message == null) {
            return;
        }

        if (mSocket != null && !mSocket.connected()) {
            mSocket.connect();
        }

        if (mSocket != null && mSocket.connected()) {
            mSocket.emit(event, message);
        }
        SDebug.Debug(LOG_TAG, "»»» Hub »»» " + event + ": " + message);
    }

    /**
     * Receives every setStatus call, including repeats of the same status.
     */
    public interface SocketIoListener {
        void onRegistrationStatusChanged(RegistrationStatus status);
    }
}
