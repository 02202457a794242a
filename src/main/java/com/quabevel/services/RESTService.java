/*
 * Talks to the app's REST server through one Volley request queue held by a lazily created
 * singleton, and turns the JSON replies into model objects. Most calls build a URL from the static
 * server address set by SetRestServerAddress, drop any cached copy of that URL, queue a JSON
 * request with a short retry policy, and hand the reply to a static parse method. Results go to
 * the listener passed in or, when it is null, out as app-wide broadcasts through SMisc. Login
 * stores the session token in JsonRequest.token and starts a timer that renews it. The
 * conversation parsers also fill shared message lists in AppParams.
 */
package com.quabevel.services;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.quabevel.classes.Maintenance;
import com.quabevel.classes.User;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import org.json.JSONException;
import org.json.JSONObject;
import com.quabevel.classes.Account;
import com.quabevel.classes.Asset;
import com.quabevel.classes.AssetContact;
import com.quabevel.classes.AssetProfile;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.Position;
import com.quabevel.classes.UserSetting;
import com.quabevel.enums.AssetType;
import com.quabevel.classes.Features;
import java.text.DateFormat;
import org.json.JSONArray;
import com.quabevel.classes.BridgeRadioPortables;
import java.util.Collections;
import java.util.Iterator;
import com.quabevel.classes.TextMessage;
import com.quabevel.libs.AppParams;
import java.util.Comparator;
import java.util.Date;
import android.os.Environment;
import java.io.File;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.AlertType;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import java.util.TimeZone;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.CallHistory;
import com.quabevel.classes.TLSSocketFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;
import android.location.Location;
import com.android.volley.Cache;
import com.android.volley.toolbox.StringRequest;
import com.quabevel.classes.IconType;
import com.quabevel.enums.PTTState;
import com.quabevel.linx.R;

/**
 * Implements IRest; most listener-taking methods have a twin without a listener that passes null,
 * and a null listener switches reporting from callbacks to broadcasts.
 */
public class RESTService implements IRest {
    /**
     * Tag for the SDebug log lines; routine traces go through SDebug.Error as well as real
     * failures.
     */
    public static final String LOG_TAG = "com.quabevel.services.RESTService";

    /**
	 * Enum of the REST Service request. Used for global events
	 */
	public enum REST_EVENT {
		/**
		 * Names sent as the extra of REST_ERROR broadcasts (through toString) so a receiver can
		 * tell which request failed; login failures append "|" and the server's error code, e.g.
		 * "LOGIN|not-found".
		 */
		LOGIN, AUDIO_REGISTER, AUDIO_UNREGISTER, AUDIO_ENTER_GROUP, USER_FEATURES, LAST_STATUS, ASSETS, SETTINGS, ASSIGNED, CONTACTS, MESSAGES, GROUPS, LOCATION_POST, ARS_POST, CALL_HISTORY, ALERT_DEFINITIONS, ALERTS_HISTORY, BEACONS_INFO, REVERSE_GEOCODING, ASSETS_FEATURES
	}

    /** REST Service instance */
    private static RESTService instance = null;

    /** REST Service Context*/
    private Context context;

    /** Socket timeout for request */
    private final Integer SOCKET_TIMEOUT_MS = 5500;

    /** Error code returned by the server when the account is not found */
    private final String not_found = "not-found";

	/**
	 * Host, or host:port, of the REST server as set by SetRestServerAddress with any "#company"
	 * suffix removed; whether it contains ':' decides between plain http and https routes. The
	 * message server parts are read only by getRestServerMessage.
	 */
	private static String REST_ADDRESS = "", REST_SERVER_IP_MESSAGE = "", REST_SERVER_PORT_MESSAGE = "";

    /**
     * When true, login posts to ".../login/" with the credentials in the body, and tokens come
     * from "regenerate-token" as a plain string in data; when false, credentials ride in the login
     * path and tokens come from "generate-key" under data.key, fetched before login.
     */
    public static boolean USE_NEW_LOGIN_ROUTE = true;
    /**
     * Selects the secure route prefix in GetSecureRestServer; combined with USE_NEW_LOGIN_ROUTE
     * false it also makes SetRestServerAddress and login fetch a token up front.
     */
    public static boolean USE_SECURE_ROUTES = true;

    /*
	 * CALLBACK VARIABLES
	 */
	public final static String LOGIN_RESPONSE = "LOGIN_RESPONSE",
        AUDIO_REGISTER_RESPONSE = "AUDIO_REGISTER_RESPONSE", AUDIO_UNREGISTER_RESPONSE = "AUDIO_UNREGISTER_RESPONSE", AUDIO_ENTER_GROUP_RESPONSE = "AUDIO_ENTER_GROUP_RESPONSE",
            ASSIGNED_RESPONSE = "ASSIGNED_RESPONSE", USER_FEATURES = "USER_FEATURES", LAST_STATUS = "LAST_STATUS", SETTINGS_RESPONSE = "SETTINGS_RESPONSE", ASSETS = "ASSETS", ASSETS_FEATURES = "ASSETS_FEATURES",
            MESSAGES_RESPONSE = "MESSAGES_RESPONSE", GROUPS_RESPONSE = "GROUPS_RESPONSE", CALL_HISTORY = "CALL_HISTORY", ALERT_DEFINITIONS_RESPONSE = "ALERT_DEFINITIONS_RESPONSE",
            RELOAD_LAST_MESSAGES_DATA = "RELOAD_LAST_MESSAGES_DATA", RELOAD_CONVERSATION_DATA = "RELOAD_CONVERSATION_DATA", SMS_STATUS_IDS_ACK="SMS_STATUS_IDS_ACK", ALERTS_HISTORY = "ALERTS_HISTORY", BEACONS_INFO = "BEACONS_INFO";

	/**
	 * Broadcast action names for failure kinds and maintenance notices; many call sites pass the
	 * same text as string literals, so renaming a constant here does not rename those.
	 */
	public final static String REST_ERROR = "REST_ERROR", REST_SERVER_DOWN = "REST_SERVER_DOWN", SERVER_TIME_RESPONSE = "SERVER_TIME_RESPONSE", NO_INTERNET = "NO_INTERNET", MAINTENANCE = "MAINTENANCE";

	/**
	 * Copy of the token from the last successful login, kept static for code outside this class;
	 * renewals through tokenRequest update only JsonRequest.token, not this field.
	 */
	public static String tokenKey;

    /**
     * Instance of the Request Queue
     */
    private RequestQueue mRequestQueue;

    /**
     * The single token renewal timer; startCheckTokenExpirationTimer cancels the previous one
     * before creating a new one, so two never run side by side.
     */
    private Timer checkTokenExpirationTimer = null;
    /**
     * Volley tag of the last-messages request; the same text is used literally where that request
     * is tagged and cancelled.
     */
    private final String getLastMessagesTag = "getLastMessages";

    /**
     * True once the mobile last-status route has been probed and answered; cancelAllRequests and
     * any failed probe reset it, so the next status request probes again.
     */
    private boolean hasCheckedForNewLastStatuRoute = false;
    /**
     * Cached result of that probe, read only while the flag above is true.
     */
    private boolean hasNewLastStatusRoute = false;

    /**
	 * Constructor of the REST Service
	 * @param context
	 */
	private RESTService (Context context) {
		// The first Context handed to getInstance is kept for broadcasts and resources for the
		// life of the process.
		this.context = context;
		// One queue serves every request issued here, which is what lets cancelAll by tag reach
		// requests queued by other methods.
		this.mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Gets the instance of the REST Service, if not exists creates one
	 * @param context
	 * @return
	 */
	public static RESTService getInstance (Context context) {
		// Once the instance exists, later calls ignore their context argument and get the same
		// object back.
		if (instance == null) {
			instance = new RESTService(context);
		}
		return instance;
	}

	/**
	 * Returns the address of the message server
	 * @return
	 */
	public String getRestServerMessage() {
		return "http://" + REST_SERVER_IP_MESSAGE + ":" + REST_SERVER_PORT_MESSAGE + "/";
	}

	public String GetSecureRestServer () {
        // With USE_SECURE_ROUTES false this returns exactly what GetUnsecureRestServer returns.
        return getRestServerAddress(USE_SECURE_ROUTES);
    }

	public String GetUnsecureRestServer () {
        // Base for routes outside the secure prefix, such as the dispatcher config and company
        // files and the token-free maintenance check.
        return getRestServerAddress(false);
    }
	
	private String getRestServerAddress (boolean isSecure) {
        // Called on every URL build, but it only does work on API levels 16 to 19.
        updateAndroidSecurityProvider(context);
        if (REST_ADDRESS.contains(":"))
            return "http://" + REST_ADDRESS + (isSecure ? "/secure/" : "/");
        else
            return "https://" + REST_ADDRESS + (isSecure ? "/api/secure/" : "/api/") ;
	}

    private void updateAndroidSecurityProvider (Context callingActivity) {
        // Only API 16 to 19 devices get the Play services security provider update and TLS set up;
        // newer devices skip the whole block.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
            try {
                // Installs or updates the security provider through Google Play services; when
                // Play services are missing or need repair the exception is only logged, so the
                // request that called this goes ahead anyway.
                ProviderInstaller.installIfNeeded(callingActivity);
                // The TLS context and engine built here are discarded after creation; errors
                // creating them are printed and ignored.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, null);
                sc.createSSLEngine();
            } catch (GooglePlayServicesRepairableException e) {
                SDebug.Error(LOG_TAG, "GooglePlayServicesRepairableException : CANCEL");
            } catch (GooglePlayServicesNotAvailableException e) {
                SDebug.Error(LOG_TAG, "SecurityException: Google Play Services not available.");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Company route taken from the text after the last '#' in the configured address, or empty;
     * getCompany matches it against each entry's "route" in companies.json.
     */
    public static String COMPANY = "";

	/**
	 * Sets the REST Server address
	 * @param ip address
	 */
	public void SetRestServerAddress (String ip) {
		// The address may carry a "#company" suffix, which is split off below.
		REST_ADDRESS = ip;
        // JsonRequest receives the raw value, suffix included, before the split happens.
        JsonRequest.GLOBAL_ORIGIN = ip;

		// Splits on the last '#': "demo.example#acme" leaves REST_ADDRESS "demo.example" and
		// COMPANY "acme". Without a '#', COMPANY is reset to empty so a value from an earlier
		// address does not linger.
		if (REST_ADDRESS.contains("#")) {
			COMPANY = REST_ADDRESS.substring(REST_ADDRESS.lastIndexOf("#")+1);
			REST_ADDRESS = REST_ADDRESS.substring(0, REST_ADDRESS.lastIndexOf("#"));
		} else
			COMPANY = "";

        // Only the old login route needs a token before login, so it is requested as soon as the
        // server is known.
        if (USE_SECURE_ROUTES && !USE_NEW_LOGIN_ROUTE) {
            getToken();
        }

	}

    /**
     * Cancelling first means repeated logins or token receipts still leave exactly one timer
     * running.
     */
    private void startCheckTokenExpirationTimer () {
        stopCheckTokenExpirationTimer();
        checkTokenExpirationTimer = new Timer();
        // Fixed-rate schedule with zero delay: the first check runs at once on the Timer's own
        // thread, then once per token regeneration period, read once when the timer is created.
        checkTokenExpirationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SDebug.Error(LOG_TAG, "startCheckTokenExpirationTimer() every: " + TimeUnit.MILLISECONDS.toMinutes(JsonRequest.token.getTokenRegenerationPeriodMs()) + " minutes");
                // An expired session forces a logout by storing main_result and broadcasting
                // LOGOUT_REQUEST; the timer itself is not stopped here. A live session gets a
                // fresh token on each tick.
                if (JsonRequest.token.isSessionExpired()) {
                    PreferenceHelper.saveAppSetting("main_result", 10010);
                    SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");
                } else
                    getToken();
            }
        }, 0L, JsonRequest.token.getTokenRegenerationPeriodMs());
    }

    /**
     * Stops the token expiration timer
     */
	public void stopCheckTokenExpirationTimer() {
        // Does nothing to a missing timer; the field is cleared either way so the next start
        // always creates a new one.
        if (checkTokenExpirationTimer != null)
            checkTokenExpirationTimer.cancel();
        checkTokenExpirationTimer = null;
        SDebug.Error(LOG_TAG, "stopCheckTokenExpirationTimer()");
    }

    /**
     * Returns an instance of the request queue
     * @return queue
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Adds a Request in the queue
     * @param req
     * @param <T>
     */
    public <T> void add(Request<T> req) {
        // Requests built in this class are queued through here, all on the single queue.
        getRequestQueue().add(req);
    }

    /**
     * Cancels all the REST Service requests
     */
    public void cancelAllRequests () {
        SDebug.Error(LOG_TAG, "cancelAllRequests");
        // Only requests whose tag is "LINX" are cancelled; the audio register, enter-group and
        // last-messages requests are given other tags below, so this call does not reach them.
        mRequestQueue.cancelAll("LINX");
        // Forgetting the probe result makes the next session probe the mobile last-status route
        // again.
        hasCheckedForNewLastStatuRoute = false;
        hasNewLastStatusRoute = false;
    }

    /**
     * Same text as the tag set in audioRegisterRequest, which uses the literal directly.
     */
    private final String audioRegisterRoute = "audio/register/";
    /**
     * Matches the tag set in audioEnterGroupRequest; Volley compares tags by identity, and this
     * works because the field and that literal are the same interned string constant.
     */
    private final String enterGroupRoute = "audio/enter-group/";

    public void cancelAudioEnterGroupRequest () {
        mRequestQueue.cancelAll(enterGroupRoute);
    }

    @Override
    public void checkMaintenance(MaintenanceResponseListener listener) {
        // Delegates to maintenanceCheckRequest; a null listener switches error reporting to
        // broadcasts.
        maintenanceCheckRequest(listener);
    }

    private void maintenanceCheckRequest (final MaintenanceResponseListener delegate) {
        final String url = GetUnsecureRestServer() + "dispatcher/resources/config.json";

        // Dropping the cache entry makes each check reach the server instead of being answered
        // from Volley's cache.
        mRequestQueue.getCache().remove(url);
        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SDebug.Error(LOG_TAG, "maintenance check response received");
                    GetResponse<Maintenance> maintenanceResponse = parseMaintenanceErrorMessage(response.toString());
                    SDebug.Error(LOG_TAG, "Maintenance response isSuccess: " + maintenanceResponse.isSuccess);
                    if (!maintenanceResponse.isSuccess) {
                        if (delegate != null)
                            delegate.onMaintenanceInProgress(maintenanceResponse);
                        return;
                    }
                    if (delegate != null)
                        delegate.onEverythingWorking();
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "Check Maintenance Error: " + e.toString());
                    if (delegate != null) {
                        GetResponse<Maintenance> errorResponse = new GetResponse<>();
                        errorResponse.errorMessage = REST_ERROR + " | " + e.toString();
                        delegate.onFailed(errorResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "Maintenance VolleyError " + error.toString());
                // An error body that is not JSON is reported as a failed maintenance check
                // carrying the parse error; a JSON body falls through to the error-class checks
                // below.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        GetResponse<Maintenance> maintenanceResponse = parseMaintenanceErrorMessage(new String(error.networkResponse.data));
                        if (!maintenanceResponse.isSuccess) {
                            if (delegate != null)
                                delegate.onFailed(maintenanceResponse);
                            else
                                SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString() + "|" + maintenanceResponse.errorCode);
                            return;
                        }
                    } catch (Exception e) {
                        SDebug.Error(LOG_TAG, "Error handling Maintenance VolleyError");
                    }
                }
                // Volley's ServerError shows its class name in toString, which is how HTTP error
                // statuses are told apart from timeouts and connection failures, both of which are
                // reported as server down.
                if (error.toString().contains("com.android.volley.ServerError")) {
                    if (delegate != null) {
                        GetResponse<Maintenance> errorResponse = new GetResponse<>();
                        errorResponse.errorMessage = REST_ERROR + " | " + error.toString();
                        delegate.onFailed(errorResponse);
                    } else
                        SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString());
                } else if (delegate != null) {
                    GetResponse<Maintenance> errorResponse = new GetResponse<>();
                    errorResponse.errorMessage = REST_SERVER_DOWN + " | " + error.toString();
                    delegate.onFailed(errorResponse);
                } else
                    SMisc.notifyBroadcast(context, REST_SERVER_DOWN);
            }
        });
        // 5.5 s timeout with one retry and backoff multiplier 1.0; Volley adds timeout times
        // multiplier on retry, so the second attempt waits 11 s and the worst case is about 16.5
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        add(request);
    }

    /**
     * Parses the maintenance configuration; a response that is not valid JSON is reported as failed
     * @param json
     * @return
     */
    public static GetResponse<Maintenance> parseMaintenanceErrorMessage (String json) {
        GetResponse<Maintenance> response = new GetResponse<>();
        try {
            // The text is only checked to be a JSON object; no field is read, so the returned
            // Maintenance keeps its default values.
            new JSONObject(json);
            Maintenance maintenance = new Maintenance();
            response.isSuccess = true;
            response.data = maintenance;
        } catch (JSONException e) {
            e.printStackTrace();
            response.isSuccess = false;
            response.errorMessage = e.toString();
        } catch (Exception e) {
            response.isSuccess = false;
            response.errorMessage = e.toString();
        }
        return response;
    }

    /**
     * Sends REST request with the current User information
     * @param login - The value of the login field inserted from the user
     * @param password - The value of the password field inserted from the user
     */
    @Override
    public void login(String login, String password, String imei) {
        // Without a listener, success goes out as a LOGIN_RESPONSE broadcast and failures as
        // REST_ERROR, NO_INTERNET or REST_SERVER_DOWN.
        loginRequest(login, password, imei, null);
    }

    @Override
    public void login(String login, String password, String imei, LoginResponseListener listener) {
        loginRequest(login, password, imei, listener);
    }

    private void loginRequest (final String login, final String password, final String imei, final LoginResponseListener delegate) {
        // Check if we should get a token
        if (USE_SECURE_ROUTES && !USE_NEW_LOGIN_ROUTE && JsonRequest.token.shouldRenewToken())
            getToken(new TokenResponseListener() {
                @Override
                public void onTokenReceived(String token) {
                    // With a token: stores it, starts the renewal timer (whose first tick fires at
                    // once and may request another token), and then sends the login request.
                    JsonRequest.token.setKey(token);
                    startCheckTokenExpirationTimer();
                    loginVolleyRequest(login, password, imei, delegate);
                    SDebug.Error("LoginRequest", "getToken received");
                }

                @Override
                public void onTokenFailed(String reason) {
                    // A failed token fetch does not block login. tokenRequest may retry afterwards
                    // and then call onTokenReceived, which starts a second login through the
                    // branch above.
                    loginVolleyRequest(login, password, imei, delegate);
                    SDebug.Error("LoginRequest", "getToken failed");
                }
            });
        else // we should renew the token or we don't need one
            loginVolleyRequest(login, password, imei, delegate);
    }

    private void loginVolleyRequest (final String login, final String password, final String imei, final LoginResponseListener delegate) {
        // The old route puts the credentials in the path, spaces removed from the login and the
        // password trimmed, e.g. ".../login/user1/pass1"; the new route posts to ".../login/" and
        // sends them in the body.
        final String url = GetSecureRestServer() + "login/" + (USE_NEW_LOGIN_ROUTE ? "" : login.replace(" ", "").trim() + "/" + password.trim());

        JSONObject jsonLogin = new JSONObject();
        try {
            // An empty password means IMEI-only login: this object then holds the imei instead of
            // the credentials.
            if (!password.equals("")) {
                jsonLogin.put("login", login);
                jsonLogin.put("password", password);
            } else {
                jsonLogin.put("imei", imei);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing the cache entry makes every attempt reach the server rather than reuse a cached
        // reply.
        mRequestQueue.getCache().remove(url);
        // the old login route carries the password in the url, so it is not logged
        SDebug.Error(LOG_TAG, "WEB SERVER : " + (USE_NEW_LOGIN_ROUTE ? url : GetSecureRestServer() + "login/"));
        JsonRequest request;
        request = new JsonRequest(Request.Method.POST, url, (USE_NEW_LOGIN_ROUTE) ? jsonLogin : null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SDebug.Error(LOG_TAG, "Login response received");
                    // The reply is turned back into text and re-parsed so one parser serves
                    // success bodies here and error bodies in the error listener.
                    GetResponse<User> userResponse = parseLoginUserJson(response.toString());
                    SDebug.Error(LOG_TAG, "Login response isSuccess: " + userResponse.isSuccess);
                    if (!userResponse.isSuccess) {
                        if (delegate != null)
                            delegate.onFailed(userResponse);
                        else
                            SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString());
                        return;
                    }

                    // Only a user with an asset is accepted; parseLoginUserJson sets one on every
                    // successful parse.
                    if (userResponse.data.asset != null) {
                        // Set the token only if login has succeed
                        JsonRequest.token.setKey(userResponse.token);
                        // The token is null when the reply has no "token" field; it is stored as
                        // it comes, in both places.
                        tokenKey = userResponse.token;
                        // Renewal starts only after a successful login; a failed login leaves any
                        // earlier timer as it was.
                        startCheckTokenExpirationTimer();

                        // The reply carries no credentials, so the values the user entered are
                        // copied onto the returned User.
                        userResponse.data.password = password;
                        userResponse.data.imei = imei;
                        if (delegate != null)
                            delegate.onSuccess(userResponse.data);
                        else
                            SMisc.notifyBroadcast(context, LOGIN_RESPONSE, (Parcelable) userResponse.data);

                    }
                } catch (Exception e) {
                    // Listener exceptions raised in the success path are caught here too and
                    // reported as REST_ERROR failures.
                    SDebug.Error(LOG_TAG, "login Error: " + e.toString());
                    SDebug.Error(LOG_TAG, "response: " + response.toString());
                    if (delegate != null)
                        delegate.onFailed(REST_ERROR + " | " + e.toString());
                    else
                        SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "login VolleyError " + error.toString());
                // HTTP 503 is read as a maintenance notice: the maintenance flag, message and
                // start/stop times ("yyyy-MM-dd HH:mm", with a fixed fallback when absent) are
                // taken from the body. The result goes out only as a MAINTENANCE broadcast; the
                // listener is not called.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    Maintenance maintenance = new Maintenance();
                    String raw = new String(error.networkResponse.data);
                    SDebug.Error(LOG_TAG, "login error.networkResponse.data: " + error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(raw);
                        maintenance.isMaintenance = response.has("maintenance") && response.getBoolean("maintenance");
                        maintenance.message = response.has("message") ? response.getString("message") : "";
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        maintenance.startGmt = sf.parse(response.has("start-gmt") ? response.getString("start-gmt") : "2000-01-01 00:00");
                        maintenance.stopGmt = sf.parse(response.has("stop-gmt") ? response.getString("stop-gmt") : "2000-01-01 00:00");
                    } catch (JSONException | ParseException e) {
                        // A malformed body keeps whatever fields were filled before the error; the
                        // MAINTENANCE broadcast still goes out.
                        e.printStackTrace();
                    }
                    SMisc.notifyBroadcast(context, MAINTENANCE, maintenance);
                    return;
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String raw = new String(error.networkResponse.data);

                        SDebug.Error(LOG_TAG, "success:false " + error.networkResponse.data);
                        // Error bodies share the success/error/code shape of login replies, so the
                        // login parser reads them too.
                        GetResponse<User> userResponse = parseLoginUserJson(raw);
                        // Set after parsing because the parser only records 200, and only for
                        // successful bodies.
                        userResponse.httpStatusCode = error.networkResponse.statusCode;

                        // If the error is not a specific errors then treat it as a server down error
                        if (!userResponse.isSuccess) {
                            List<String> errors = new ArrayList<String>();
                            errors.add("deactivated-error");
                            errors.add(not_found);
                            errors.add("stolen-error");
                            errors.add("disabled-error");
                            errors.add("validation-error");
                            // Known account errors keep their code; any other code on a 5xx reply
                            // becomes "server-down": 502 with code "timeout" turns into
                            // "server-down", 500 with "not-found" stays, and a 4xx keeps its code.
                            // A body without "code" gives a null code, which also counts as
                            // unknown.
                            if (!errors.contains(userResponse.errorCode) && userResponse.httpStatusCode >= 500 && userResponse.httpStatusCode < 600)
                                userResponse.errorCode = "server-down";
                            // Without a listener the broadcast extra is "LOGIN|" plus the code,
                            // e.g. "LOGIN|stolen-error".
                            if (delegate != null)
                                delegate.onFailed(userResponse);
                            else
                                SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString() + "|" + userResponse.errorCode);
                            return;
                        }
                    } catch (Exception e) {
                        SDebug.Error(LOG_TAG, "Error handling Login VolleyError: " + e.toString());
                    }
                }
                // Remaining errors, including ones whose body parsed as success, are sorted by
                // Volley error class: ServerError gives REST_ERROR, NoConnectionError gives
                // NO_INTERNET, anything else server down. Each inner if has its own else, so each
                // outer else binds to the outer if as the indentation suggests.
                if (error.toString().contains("com.android.volley.ServerError"))
                    if (delegate != null)
                        delegate.onFailed(REST_ERROR + " | " + error.toString());
                    else
                        SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString());
                else if (error.toString().contains("com.android.volley.NoConnectionError"))
                    if (delegate != null)
                        delegate.onFailed(NO_INTERNET + " | " + error.toString());
                    else
                        SMisc.notifyBroadcast(context, NO_INTERNET);
                else
                if (delegate != null)
                    delegate.onFailed(REST_SERVER_DOWN + " | " + error.toString());
                else
                    SMisc.notifyBroadcast(context, REST_SERVER_DOWN);
            }

        }) {
            @Override
            public byte[] getBody() {
                // Volley sends what getBody returns, so this map is the POST body on both routes:
                // login and password always, imei only when one is given and the
                // imei_authentication app setting is on.
                HashMap<String, String> params = new HashMap<>();
                params.put("login", login);
                params.put("password", password);
                if (imei != null && PreferenceHelper.getAppSetting("imei_authentication", false))
                    params.put("imei", imei);
                return new JSONObject(params).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,1, 1.0f));
        add(request);
    }

	/**
	 * Turns a login reply into a GetResponse<User>. A missing or mistyped required field raises
	 * JSONException, and the whole result becomes a failure carrying the exception text, with no
	 * partial user.
	 */
	public static GetResponse<User> parseLoginUserJson(String json) {
		GetResponse<User> loginResponse;
		loginResponse = new GetResponse<User>();

		try {

			JSONObject jsonResponse = new JSONObject(json);
			// A reply without a "success" key fails the parse at once.
			loginResponse.isSuccess = jsonResponse.getBoolean("success");

			if (loginResponse.isSuccess) {

				// Status 200 is assumed for any successful body; loginVolleyRequest overwrites the
				// status for error replies.
				loginResponse.httpStatusCode = 200;

				JSONObject jsonData = jsonResponse.getJSONObject("data");
				// tokenCode 0 means a token came back and -1 means none; 2 is set further down for
				// an expired key.
				if (jsonData.has("token") && !jsonData.isNull("token")) {
					loginResponse.token = jsonData.getString("token");
					loginResponse.tokenCode = 0;
				} else {
					loginResponse.tokenCode = -1;
					loginResponse.token = null;
				}

				User user = new User();
				user.id = jsonData.getLong("id");
				user.accountId = jsonData.getLong("account_id");
				user.assetId = jsonData.getLong("asset_id");
				user.isAdmin = jsonData.getBoolean("is_admin");
				user.isDeactivated = jsonData.getBoolean("is_deactivated");
				user.isDeleted = jsonData.getBoolean("is_deleted");
				user.login = jsonData.getString("login");

				JSONObject jsonUserSetting = jsonData
						.getJSONObject("user_setting");
				UserSetting userSetting = new UserSetting();
				userSetting.id = jsonUserSetting.getLong("id");
				userSetting.isMilitaryTime = jsonUserSetting
						.getBoolean("is_military_time");
				userSetting.isMph = jsonUserSetting.getBoolean("is_mph");
				userSetting.language = jsonUserSetting.getInt("language_id");
				userSetting.lastTab = jsonUserSetting.getString("last_tab");
				user.settings = userSetting;

				JSONObject jsonUserRole = jsonData.getJSONObject("user_role");
				user.roleId = jsonUserRole.getInt("id");
				user.role = jsonUserRole.getString("name");

				@SuppressWarnings("unused")
				LinxConfiguration config = new LinxConfiguration();
				JSONObject jsonAccount = jsonData.getJSONObject("account");
				user.account = new Account();
				user.account.id = jsonAccount.getInt("id");
				user.account.isDeactivated = jsonAccount
						.getBoolean("is_deactivated");
				user.account.name = jsonAccount.getString("name");
				// Video configuration is optional: any failure reading it leaves video_server
				// empty instead of failing the login.
				try {
					final JSONObject jsonVideoCfg = jsonAccount
							.getJSONObject("video_configuration");
					user.account.video_server = jsonVideoCfg
							.getString("video_server");
				} catch (Exception e) {
					user.account.video_server = "";
				}

				// Parsing the configuration needs the unsecure base, read from the singleton;
				// getInstance creates it with the application context if it does not exist yet.
				user.configuration = LinxConfiguration.fromJson(jsonAccount
						.getJSONObject("configuration").toString(),
						getInstance(MyApplication.getAppContext())
								.GetUnsecureRestServer());

				JSONObject jsonAsset = jsonData.getJSONObject("asset");
				Asset asset = new Asset();
				asset.id = jsonAsset.getLong("id");
				asset.emailAddress = jsonAsset.getString("email_address");
				asset.iconId = jsonAsset.getInt("icon_id");
				// Icon ids above 48 wrap into 0 to 48, the range GetIconTypes covers: 49 becomes
				// 0, 60 becomes 11, 100 becomes 2.
				if (asset.iconId > 48)
					asset.iconId = asset.iconId % 49;

				asset.imei = jsonAsset.getLong("imei");
				asset.isDeactivated = jsonAsset.getBoolean("is_deactivated");
				asset.name = jsonAsset.getString("name");
				// The logged-in user's own asset is always typed as a contact, whatever the server
				// holds.
				asset.assetType = AssetType.Contact;

				asset.sipId = jsonAsset.getLong("sip_id");
				asset.isDeleted = jsonAsset.getBoolean("is_deleted");
				// A missing priority is stored as -1, whereas the group parsers default call
				// priority to 10.
				asset.callPriority = (jsonAsset.has("priority") ? jsonAsset
						.getInt("priority") : -1);

				// Contact details are filled from the asset itself, with placeholder names and phone.
				AssetContact assetContact = new AssetContact();
				assetContact.emailAddress = jsonAsset
						.getString("email_address");
				assetContact.name = jsonAsset.getString("name");
				assetContact.firstName = "First name";
				assetContact.lastName = "Last name";
				assetContact.phoneNumber = "0000 00 00 00";
				asset.contactDetails = assetContact;

				JSONObject jsonAssetProfile = jsonAsset
						.getJSONObject("asset_profile");
				AssetProfile assetProfile = new AssetProfile();
				assetProfile.reportingSec = jsonAssetProfile
						.getInt("reporting_sec");
				// A missing or null has_emergency reads as false.
				assetProfile.hasEmergency = jsonAssetProfile
						.has("has_emergency")
						&& !jsonAssetProfile.isNull("has_emergency") ? jsonAssetProfile
						.getBoolean("has_emergency") : false;
				asset.profileSettings = assetProfile;

				// last_status is optional; inside it each null or missing flag becomes false and
				// each null speed or coordinate becomes 0.
				if(jsonData.has("last_status") && !jsonData.isNull("last_status")) {
					JSONObject jsonLastStatus = jsonData
							.getJSONObject("last_status");
					LastStatus lastStatus = new LastStatus();
					lastStatus.isOn = jsonLastStatus.isNull("is_on") ? false
							: jsonLastStatus.getBoolean("is_on");
					lastStatus.isDnd = jsonLastStatus.isNull("is_dnd") ? false
							: jsonLastStatus.getBoolean("is_dnd");
					lastStatus.isStolen = jsonLastStatus.isNull("is_stolen") ? false
							: jsonLastStatus.getBoolean("is_stolen");
					lastStatus.isEnabled = jsonLastStatus.isNull("is_enabled") ? false
							: jsonLastStatus.getBoolean("is_enabled");
					lastStatus.isEmergency = jsonLastStatus
							.isNull("is_emergency") ? false : jsonLastStatus
							.getBoolean("is_emergency");

					lastStatus.position = new Position();
					lastStatus.position.speed = jsonLastStatus.isNull("speed") ? 0
							: jsonLastStatus.getDouble("speed");
					lastStatus.position.latitude = jsonLastStatus
							.isNull("latitude") ? 0 : jsonLastStatus
							.getDouble("latitude");
					lastStatus.position.longitude = jsonLastStatus
							.isNull("longitude") ? 0 : jsonLastStatus
							.getDouble("longitude");

					asset.lastStatus = lastStatus;
				}

				user.asset = asset;
				SDebug.Error(LOG_TAG, "USER RECEIVED : " + user.asset.name
						+ " " + user.asset.id);
				loginResponse.data = user;
			}
			else
			{
				// Failure bodies must carry both "error" and "code"; if either is missing, the
				// JSON catch below replaces the message with the exception text and errorCode
				// stays null.
				loginResponse.isSuccess = false;
				loginResponse.errorMessage = jsonResponse.getString("error");
				loginResponse.errorCode = jsonResponse.getString("code");
				// Any "error" text containing "The key is expired" marks tokenCode 2.
				if (loginResponse.errorMessage.contains("The key is expired"))
					loginResponse.tokenCode = 2;
			}

		} catch (JSONException e) {
			// Reached when any required field is missing or has the wrong type, so the caller sees
			// a failure instead of a half-built user.
			SDebug.Error(LOG_TAG, "parseLoginUserJson Exception: " + e.toString());
			e.printStackTrace();
			loginResponse.isSuccess = false;
			loginResponse.errorMessage = e.toString();
		}
		catch (Exception ev)
		{
			SDebug.Error(LOG_TAG, "parseLoginUserJson Exception: " + ev.toString());
			loginResponse.isSuccess = false;
			loginResponse.errorMessage = ev.toString();
		}
		return loginResponse;
	}

	/**
	 * Posts the map as a JSON object to the full URL given, outside the REST base; the reply and
	 * any error are ignored apart from a log line.
	 */
	public void postOnSlack(String fullUrl, HashMap<String, String> map) {
		JSONObject jo = new JSONObject(map);

		mRequestQueue.getCache().remove(fullUrl);
		SDebug.Error(LOG_TAG, "WEB SERVER : " + fullUrl);
		final JsonRequest request = new JsonRequest(Request.Method.POST,
				fullUrl, jo, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					SDebug.Error(LOG_TAG, "Post on slack response received");
				} catch (Exception ev) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		// One retry; DEFAULT_BACKOFF_MULT is 1, so the retry waits 11 s.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.add(request);
	}

	@Override
	public void audioRegister(final String assetId, final String assetPass) {
		// Without a listener, success is broadcast as AUDIO_REGISTER_RESPONSE.
		audioRegisterRequest(assetId, assetPass, null);
	}

	@Override
	public void audioRegister(String assetId, String assetMac,
			IRest.AudioRegisterResponseListener delegate) {
		audioRegisterRequest(assetId, assetMac, delegate);
	}

	private void audioRegisterRequest(final String assetId, final String assetPass,
			final IRest.AudioRegisterResponseListener delegate) {

		// Spaces are stripped from the asset id before it goes into the path: "12 34" gives
		// ".../audio/register/1234".
		String url = GetSecureRestServer() + "audio/register/" + assetId.replace(" ", "").trim();

		mRequestQueue.getCache().remove(url);
		// Keeps only the newest registration in flight: pending requests with the tag set below
		// are cancelled first, which works because Volley's identity check sees the same interned
		// literal.
		mRequestQueue.cancelAll("audio/register/");
		SDebug.Error(LOG_TAG, (delegate != null ? "delegate - " : "") + "audioRegisterRequest : " + url);

		final JsonRequest request = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						SDebug.Error(LOG_TAG, "audioRegisterRequest: " + response.toString());
						try {
							// success:true completes registration; any other reply is checked for
							// the unknown-asset case before being reported as an error.
							if (response.getBoolean("success")) {
								if (delegate != null) {
									delegate.onAudioRegisteredSuccessful(assetId);
								} else {
									SMisc.notifyBroadcast(context, "AUDIO_REGISTER_RESPONSE");
								}
							}
							else {
								// {"success":false,"error":"Asset is not valid","code":"not-found"}

								final String errorObj = response.getString("error");
								final String errorCode = response.getString("code");
								// An asset the server no longer knows ("Asset is not valid" with
								// code "not-found") forces a logout; neither the listener nor an
								// error broadcast is used then.
								if(errorObj.contains("Asset is not valid") && errorCode.equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
										delegate.onAudioRegisteredUnsuccessful("REST_ERROR "
												+ "| " + errorObj);
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR " + "| "
												+ errorObj, REST_EVENT.AUDIO_REGISTER.toString());
									}
								}
							}
						} catch (JSONException e) {
							// A reply missing "success", "error" or "code" lands here and is
							// reported as REST_ERROR with the exception text.
							SDebug.Error(LOG_TAG, "audio register error: "
									+ e.toString());
							if (delegate != null) {
								delegate.onAudioRegisteredUnsuccessful("REST_ERROR"
										+ " | " + e.toString());
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR"
										+ " | " + e.toString(), REST_EVENT.AUDIO_REGISTER.toString());
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// The message is taken from a body shaped {"error":{"error":...}}; when
						// there is no network response or the body has another shape, the
						// exception text is used instead.
						String errorMessage = "";
						try {
							final String jsonBody = new String(
									error.networkResponse.data);
							final JSONObject jsonError = new JSONObject(jsonBody);
							errorMessage = jsonError.getJSONObject("error")
									.getString("error");
						} catch (Exception ev) {
							errorMessage = ev.toString();
							SDebug.Error(
									LOG_TAG,
									"audioRegisterRequest Error on Response to JSON"
											+ errorMessage);
						}

						SDebug.Error(LOG_TAG, "audioRegisterRequest Error: "
								+ error.toString() + " [" + errorMessage + "]");

						// HTTP error statuses (Volley ServerError) report REST_ERROR with that
						// message; timeouts and connection failures report server down.
						if (error.toString().contains(
								"com.android.volley.ServerError")) {
							if (delegate != null) {
								delegate.onAudioRegisteredUnsuccessful("REST_ERROR"
										+ " | " + errorMessage);
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR"
										+ " | " + errorMessage, REST_EVENT.AUDIO_REGISTER.toString());
							}
						} else { // It manages any other error.
							if (delegate != null) {
								delegate.onAudioRegisteredUnsuccessful("REST_SERVER_DOWN"
										+ " | " + error.toString());
							} else {
								SMisc.notifyBroadcast(context,
										"REST_SERVER_DOWN");
							}
						}
					}

				}) {

			@Override
			public byte[] getBody() {
				// The whole POST body is {"alias": assetPass}, supplied by this override.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("alias", assetPass);
				JSONObject jo = new JSONObject(params);

				return jo.toString().getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}
		};
		// Registration gets double the usual timeout: 11 s, then 22 s on its one retry.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS * 2,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// This tag is what the cancelAll near the top of this method matches on the next call.
		request.setTag("audio/register/");
		this.add(request);
	}

	private void notifyLogOut() {
		// Stores 10001 in main_result before broadcasting LOGOUT_REQUEST; the token timer stores
		// 10010 on session expiry, so the two logout paths leave different values there.
		PreferenceHelper.saveAppSetting("main_result", 10001);
		SMisc.notifyBroadcast(context,
				"LOGOUT_REQUEST");
	}

	@Override
	public void audioUnRegister(String assetId) {
		audioUnRegisterRequest(assetId, null);
	}

	@Override
	public void audioUnRegister(String assetId,
			IRest.AudioUnRegisterResponseListener delegate) {
		audioUnRegisterRequest(assetId, delegate);
	}

	private void audioUnRegisterRequest(final String p_assetId,
			final IRest.AudioUnRegisterResponseListener delegate) {

		// Same space stripping as registration; unlike it, no tag is set and earlier
		// un-registrations are not cancelled.
		String url = GetSecureRestServer() + "audio/un-register/" + p_assetId.replace(" ", "").trim();

		mRequestQueue.getCache().remove(url);
		SDebug.Error(LOG_TAG, (delegate != null ? "delegate - " : "") + "audioUnRegisterRequest: " + url);

		final JsonRequest request = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							SDebug.Error(LOG_TAG, "audioUnRegisterRequest: "
									+ response.toString());
							if (response.getBoolean("success")) {
								if (delegate != null) {
									delegate.onSuccess(p_assetId);
								} else {
									SMisc.notifyBroadcast(context, "AUDIO_UNREGISTER_RESPONSE");
								}
							}
							else {
								// {"success":false,"error":"Asset is not valid","code":"not-found"}

								final String errorObj = response.getString("error");
								final String errorCode = response.getString("code");
								// Same forced logout as registration when the server no longer
								// knows the asset.
								if(errorObj.contains("Asset is not valid") && errorCode.equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
											delegate.onFailed("REST_ERROR"
												+ " | "
												+ errorObj);
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR"
												+ " | "
												+ errorObj, REST_EVENT.AUDIO_UNREGISTER.toString());
									}
								}
							}
						} catch (JSONException e) {
							SDebug.Error(LOG_TAG, "audio register error: "
									+ e.toString());
							if (delegate != null) {
									delegate.onFailed("REST_ERROR" + " | "
										+ e.toString());
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR"
										+ " | " + e.toString(), REST_EVENT.AUDIO_UNREGISTER.toString());
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Error text extraction matches registration, except that a failure to
						// read it is silent and leaves the message empty.
						String errorMessage = "";
						try {
							final String jsonBody = new String(
									error.networkResponse.data);
							final JSONObject jsonError = new JSONObject(jsonBody);
							errorMessage = jsonError.getJSONObject("error")
									.getString("error");
						} catch (Exception ev) {
						}
						SDebug.Error(LOG_TAG,
								"audioUnRegisterRequest Error: "
										+ error.toString() + " ["
										+ errorMessage + "]");
						if (error.toString().contains(
								"com.android.volley.ServerError")) {

							if (delegate != null) {
								delegate.onFailed("REST_ERROR" + " | "
										+ errorMessage);
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR"
										+ " | " + errorMessage, REST_EVENT.AUDIO_UNREGISTER.toString());
							}
						} else {
							if (delegate != null) {
								delegate.onFailed("REST_SERVER_DOWN" + " | "
										+ error.toString());
							} else {
								SMisc.notifyBroadcast(context,
										"REST_SERVER_DOWN" + " | "
												+ error.toString());
							}
						}
					}

				});
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.add(request);
	}

	@Override
	public void audioEnterGroup(long assetId, Group group) {
		audioEnterGroupRequest(assetId, group, null);
	}

	@Override
	public void audioEnterGroup(long assetId, Group group,
			IRest.AudioEnterGroupResponseListener delegate) {
		audioEnterGroupRequest(assetId, group, delegate);
	}

	private void audioEnterGroupRequest(final long assetId, final Group group,
			final IRest.AudioEnterGroupResponseListener delegate) {
		// A null group ends the call quietly: no request is queued and no callback or broadcast
		// follows.
		if (group == null) {
			// Null group object.
			return;
		}

		// Both ids go into the path: asset 12 and group 7 give ".../audio/enter-group/12/7".
		String url = GetSecureRestServer() + "audio/enter-group/" + assetId
				+ "/" + group.id;

		mRequestQueue.getCache().remove(url);
		// Cancels any pending enter-group request so only the latest group switch reaches the
		// server; cancelAudioEnterGroupRequest cancels by the same tag.
		mRequestQueue.cancelAll("audio/enter-group/");
		SDebug.Error(LOG_TAG, (delegate == null ? "" : "delegate - ") + "audioEnterGroupRequest: " + url);

		final JsonRequest request = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							SDebug.Error(LOG_TAG, "audioEnterGroupRequest: "
									+ response.toString());
							if (response.getBoolean("success")) {
								if (delegate != null) {
									// The listener gets back the same asset id and Group object
									// that were passed in.
									delegate.onAudioEnterGroupSuccess(assetId,
											group);
								} else {
									SMisc.notifyBroadcast(context, "AUDIO_ENTER_GROUP_RESPONSE");
								}
							}
							else {
								// {"success":false,"error":"Asset is not valid","code":"not-found"}

								final String errorObj = response.getString("error");
								final String errorCode = response.getString("code");
								// Same unknown-asset logout as registration.
								if(errorObj.contains("Asset is not valid") && errorCode.equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
										delegate.onAudioEnterGroupFailed(assetId,
												group, "REST_ERROR | "
														+ errorObj);
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR | "
												+ errorObj, REST_EVENT.AUDIO_ENTER_GROUP.toString());
									}
								}
							}
						} catch (JSONException e) {
							SDebug.Error(LOG_TAG, "audio enter group error: "
									+ e.toString());
							if (delegate != null) {
								delegate.onAudioEnterGroupFailed(assetId,
										group, "REST_ERROR | " + e.toString());
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR | "
										+ e.toString(), REST_EVENT.AUDIO_ENTER_GROUP.toString());
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errorMessage = "";
						try {
							final String jsonBody = new String(
									error.networkResponse.data);
							final JSONObject jsonError = new JSONObject(jsonBody);
							errorMessage = jsonError.getJSONObject("error")
									.getString("error");
						} catch (Exception ev) {
						}
						SDebug.Error(LOG_TAG,
								"audioEnterGroupRequest Error: "
										+ error.toString() + " ["
										+ errorMessage + "]");
						if (error.toString().contains(
								"com.android.volley.ServerError")) {

							if (delegate != null) {
								delegate.onAudioEnterGroupFailed(assetId,
										group, "REST_ERROR | " + errorMessage);
							} else {
								SMisc.notifyBroadcast(context, "REST_ERROR | "
										+ errorMessage, REST_EVENT.AUDIO_ENTER_GROUP.toString());
							}
						} else {
							if (delegate != null) {
								delegate.onAudioEnterGroupFailed(assetId,
										group, "REST_SERVER_DOWN | "
												+ error.toString());
							} else {
								SMisc.notifyBroadcast(context,
										"REST_SERVER_DOWN");
							}
						}
					}

				});
		// Doubled timeout as for registration: 11 s, then 22 s on the retry.
		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS * 2,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag("audio/enter-group/");
		this.add(request);
	}

	@Override
	public void getToken() {
		// Without a listener the new key is stored and only failures are broadcast.
		tokenRequest(null);
	}

	@Override
	public void getToken(IRest.TokenResponseListener delegate) {
		tokenRequest(delegate);
	}

	/**
	 * Token renewal reporting to a BackgroundService.TokenRequestReconnect listener, which must
	 * not be null because onSuccess is called on it directly.
	 */
	public void tokenRequestReconnect(
			final BackgroundService.TokenRequestReconnect delegate) {

		// The route and reply shape follow USE_NEW_LOGIN_ROUTE: "regenerate-token" returns the key
		// as data, "generate-key" as data.key.
		String tmp_url = GetSecureRestServer()
				+ (USE_NEW_LOGIN_ROUTE ? "regenerate-token" : "generate-key");

		mRequestQueue.getCache().remove(tmp_url);

		JsonRequest request = new JsonRequest(Request.Method.GET, tmp_url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A success:false reply ends here with no callback and no broadcast.
					if (response.getBoolean("success")) {
						String tmp_key;

						if (USE_NEW_LOGIN_ROUTE)
							tmp_key = response.getString("data");
						else
							tmp_key = response.getJSONObject("data")
									.getString("key");

						JsonRequest.token.setKey(tmp_key);
						delegate.onSuccess();
					}
				} catch (Exception e) {
					// A reply that cannot be read broadcasts REST_ERROR; while shouldRenewToken
					// stays true the key is cleared and a fresh request queued, which repeats on
					// each further failure.
					SMisc.notifyBroadcast(context, "REST_ERROR");
					if (JsonRequest.token.shouldRenewToken()) {
						JsonRequest.token.setKey(null);
						tokenRequestReconnect(delegate);
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SDebug.Error(LOG_TAG, "RegenerateToken VolleyError "
						+ error.toString());
				if (error.networkResponse != null
						&& error.networkResponse.data != null) {
					SDebug.Error(
							LOG_TAG,
							"RegenerateToken Error "
									+ new String(error.networkResponse.data));
				}
				// Network errors only broadcast server down; the listener is not called.
				SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		this.add(request);
	}

    private void tokenRequest(final TokenResponseListener delegate) {
        // Same route choice as tokenRequestReconnect; this variant accepts a null listener.
        String tokenServerRegenerate = GetSecureRestServer() + (USE_NEW_LOGIN_ROUTE ? "regenerate-token" : "generate-key");
        SDebug.Error(LOG_TAG, "WEB SERVER : " + tokenServerRegenerate);
        mRequestQueue.getCache().remove(tokenServerRegenerate); // Remove from the cache

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, tokenServerRegenerate,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                try {
                    // success:false stops silently: the key is unchanged and neither a callback
                    // nor a broadcast follows.
                    if (jsonResp.getBoolean("success") == false) return;

                    String key;

                    if (USE_NEW_LOGIN_ROUTE) {
                        key = jsonResp.getString("data");
                    } else {
                        key = jsonResp.getJSONObject("data").getString("key");
                    }

                    // The key is stored before the listener runs, so JsonRequest.token already
                    // holds it when onTokenReceived is called.
                    JsonRequest.token.setKey(key);
                    SDebug.Error(LOG_TAG, "WEB SERVER resp: TOKEN received");

                    if (delegate != null) {
                        delegate.onTokenReceived(key);
                    }
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "MESSAGES ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR");

                    // On a bad reply the listener hears onTokenFailed and, while renewal is still
                    // due, a new request is queued with the same listener, which may later also
                    // hear onTokenReceived for the same call.
                    if (JsonRequest.token.shouldRenewToken()) {
                        JsonRequest.token.setKey(null);
                        if (delegate != null) {
                            delegate.onTokenFailed(e.toString());
                        }
                        tokenRequest(delegate);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "RegenerateToken VolleyError " + error.toString());
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String str = new String(error.networkResponse.data);
                    SDebug.Error(LOG_TAG, "RegenerateToken Error " + str);
                }
                // Network errors reach only the broadcast; a waiting listener is not called.
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    @Override
    public void getUserFeatures(long userId) {
        // Without a listener, features are broadcast as USER_FEATURES.
        getUserFeaturesRequest(userId, null);
    }

    @Override
    public void getUserFeatures(final long userId, UserFeaturesResponse delegate) {
        getUserFeaturesRequest(userId, delegate);
    }

    private void getUserFeaturesRequest(long userId, final UserFeaturesResponse delegate) {
        // Fetches ".../user/{id}"; the reply holds either a flat "feature" object or an asset
        // feature list, both handled by parseUserFeaturesJson.
        String featuresServer = GetSecureRestServer() + "user/" + userId;
        mRequestQueue.getCache().remove(featuresServer); // Remove from the cache
        SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] getUserFeaturesRequest : " + featuresServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, featuresServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] FEATURES RESPONSE ");

                GetResponse<Features> result = parseUserFeaturesJson(jsonResp.toString());
                // Any parse failure, whether success:false or a missing required field, is
                // reported with the text "success = false".
                if (result.isSuccess == false) {

                    if (delegate != null) {
                        delegate.onFailed("REST_ERROR" + " | " + "success = false");
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.USER_FEATURES.toString());
                    }

                    return;
                }

                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] FEATURES RECEIVED ");

                if (delegate != null) {
                    delegate.onSuccess(result.data);
                } else {
                    SMisc.notifyBroadcast(context, USER_FEATURES, (Parcelable) result.data);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "[getUserFeaturesRequest] User Features VolleyError " + error.toString());
                // Only logs the error body; the failure is then reported as server down whatever
                // the status was.
                handleRestErrorMessage(error, "[getUserFeaturesRequest] ");

                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                } else {
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    /**
     * Reads two reply shapes: with a "feature" object the flags are read one by one; otherwise
     * features come from data.asset.features, with the account configuration attached.
     */
    public static GetResponse<Features> parseUserFeaturesJson(String json) {
        GetResponse<Features> result = new GetResponse<>();

        try {
            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                JSONObject jsonData = jsonObj.getJSONObject("data");

                Features features = new Features();
                JSONObject jsonFeature;

                if (jsonData.has("feature")) {
                    jsonFeature = jsonData.getJSONObject("feature");
                    features.id = jsonFeature.getInt("id");
                    // Flags read with plain getBoolean are required and fail the whole parse if
                    // absent; the ones guarded by has and isNull are optional and default to
                    // false.
                    features.hasAlerts = jsonFeature.getBoolean("has_alerts");
                    features.hasFileTransfer = jsonFeature.getBoolean("has_file_transfer");
                    features.hasCallHistory = jsonFeature.getBoolean("has_history");
                    features.hasLive = jsonFeature.getBoolean("has_live");
                    features.hasGPS = jsonFeature.has("has_gps") && jsonFeature.getBoolean("has_gps");
                    // Lone worker, man down and phone dropped are always off for this reply shape.
                    features.hasLoneWorker = false;
                    features.hasManDown = false;
                    features.hasPhoneDropped = false;
                    features.hasEmergency = jsonFeature.getBoolean("has_emergency");
                    features.hasRecordings = jsonFeature.getBoolean("has_recordings");
                    features.hasReports = jsonFeature.getBoolean("has_reports");
                    features.hasTextMessaging = jsonFeature.getBoolean("has_text_messaging");
                    features.hasTicketing = jsonFeature.getBoolean("has_ticketing");
                    features.hasVoice = jsonFeature.getBoolean("has_voice");
                    features.hasZones = jsonFeature.getBoolean("has_zones");
                    features.hasCYRN = jsonFeature.has("has_cyrn") && !jsonFeature.isNull("has_cyrn") && jsonFeature.getBoolean("has_cyrn");
                    features.hasTaskList = jsonFeature.has("has_tasklist") && !jsonFeature.isNull("has_tasklist") && jsonFeature.getBoolean("has_tasklist");
                    features.hasOSM = jsonFeature.has("has_osm") && !jsonFeature.isNull("has_osm") && jsonFeature.getBoolean("has_osm");
                    features.hasMoveToPrivate = jsonFeature.getBoolean("has_move_to_private");
                    features.hasNotifyReceivedEmergency = jsonFeature.getBoolean("has_notify_received_emergency");
                    features.hasConfigurableGps = jsonFeature.has("has_configurable_gps") && !jsonFeature.isNull("has_configurable_gps") && jsonFeature.getBoolean("has_configurable_gps");
                    features.hasVideo = jsonFeature.has("has_video") && !jsonFeature.isNull("has_video") && jsonFeature.getBoolean("has_video");

                } else {

                    LinxConfiguration linxConfiguration = LinxConfiguration.fromJson(
                            jsonData.getJSONObject("account")
                                    .getJSONObject("configuration").toString(),
                            getInstance(MyApplication.getAppContext()).GetUnsecureRestServer());
                    // Features.fromJson may return null; the configuration is attached only when
                    // it does not, and a null features object is still returned as success.
                    features = Features.fromJson(jsonData.getJSONObject("asset").getJSONArray("features"));
                    if (features != null) features.configuration = linxConfiguration;

                }

                result.isSuccess = true;
                result.data = features;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

    @Override
    public void getAssetsFeatures(ArrayList<Long> assetIdArray, AssetsFeaturesResponse delegate) {
        getAssetsFeaturesRequest(assetIdArray, delegate);
    }

    private void getAssetsFeaturesRequest(List<Long> assetIdArray, final AssetsFeaturesResponse delegate) {
        // Ids are joined into a bracketed list: [5, 9] gives "[5,9]" and an empty list gives "[]".
        String assetIds = "[";
        for (int i = 0; i < assetIdArray.size(); i++) {
            assetIds += assetIdArray.get(i) + (i == assetIdArray.size() - 1 ? "" : ",");
        }
        assetIds += "]";

        // The bracketed list goes straight into the path, e.g. ".../asset/[5,9]/feature".
        String featuresServer = GetSecureRestServer() + "asset/" + assetIds + "/feature";
        mRequestQueue.getCache().remove(featuresServer); // Remove from the cache
        SDebug.Error(LOG_TAG, "WEB SERVER : " + featuresServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, featuresServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                GetResponse<ArrayList<Asset>> result = parseAssetsFeaturesJson(jsonResp.toString());
                if (result.isSuccess == false) {

                    if (delegate != null) {
                        delegate.onFailed("REST_ERROR" + " | " + "success = false");
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSETS_FEATURES.toString());
                    }

                    return;
                }

                SDebug.Error(LOG_TAG, "ASSETS FEATURES RECEIVED ");

                if (delegate != null) {
                    delegate.onSuccess(result.data);
                } else {
                    // Without a listener the list is broadcast as ASSETS_FEATURES.
                    SMisc.notifyBroadcastAssetsFeatures(context, ASSETS_FEATURES, result.data);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "AssetsFeatures VolleyError " + error.toString());

                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                } else {
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    /**
     * Each array item becomes a bare Asset holding only its id, when present and not null, and its
     * features; a missing features array fails the whole parse.
     */
    public static GetResponse<ArrayList<Asset>> parseAssetsFeaturesJson(String json) {
        GetResponse<ArrayList<Asset>> result = new GetResponse<>();

        try {

            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                ArrayList<Asset> assetsWithFeatures = new ArrayList<>();

                JSONArray jsonData = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonAsDetails = (JSONObject) jsonData.get(i);
                    Asset asset = new Asset();

                    if (jsonAsDetails.has("id") && !jsonAsDetails.isNull("id")) {
                        asset.id = jsonAsDetails.getInt("id");
                    }

                    asset.features = Features.fromJson(jsonAsDetails.getJSONArray("features"));

                    assetsWithFeatures.add(asset);
                }

                result.isSuccess = true;
                result.data = assetsWithFeatures;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

    @Override
    public void getLastStatuses(List<Long> assetIdArray) {
        getLastStatusesRequest(assetIdArray, null);
    }

    @Override
    public void getLastStatuses(List<Long> assetIdArray, LastStatusesResponse delegate) {
        getLastStatusesRequest(assetIdArray, delegate);
    }

    /**
     * Tells the listener whether ".../mobile/last-status" answers; a first successful probe also
     * passes its JSON on, since it already holds the statuses asked for.
     */
    private void isNewLastStatusRoutePresent(final String reqIds, final MobileLastStatusRouteResponse delegate) {
        // Probes the mobile last-status route once; later calls reuse the cached result
        if (hasCheckedForNewLastStatuRoute) {
            // Cached answer: no JSON is passed, so the caller sends the real request itself. The
            // listener is used here without a null check.
            delegate.onResult(hasNewLastStatusRoute, null);
            return;
        }

        // The probe asks for the same ids as the caller, which is why its reply can be parsed as
        // the result.
        String lastStatusServer = GetSecureRestServer() + "v2/assets/" + reqIds + "/mobile/last-status";
        SDebug.Error(LOG_TAG, "WEB SERVER : " + lastStatusServer);

        JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, lastStatusServer,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonResp) {
                SDebug.Error(LOG_TAG, "XXXXXXXXXXX ");

                try {

                    // Any delivered reply counts as the route existing, even one with
                    // success:false; that reply is then parsed by the caller like a normal one.
                    hasCheckedForNewLastStatuRoute = jsonResp != null;
                    hasNewLastStatusRoute = hasCheckedForNewLastStatuRoute;

                    if (delegate != null) {
                        delegate.onResult(hasCheckedForNewLastStatuRoute, jsonResp);
                    }

                } catch (Exception e) {

                    SDebug.Error(LOG_TAG, "TTTTTTTTT " + e.toString());
                    hasCheckedForNewLastStatuRoute = false;

                    if (delegate != null) {
                        delegate.onResult(hasCheckedForNewLastStatuRoute, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "ZZZZZZZZZZ " + error.toString());

                // A failed probe is not cached: the next call probes again, and this call falls
                // back to the plain route.
                hasCheckedForNewLastStatuRoute = false;

                if (delegate != null) {
                    delegate.onResult(hasCheckedForNewLastStatuRoute, null);
                }
            }
        });

        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsonObjRequest);
    }

    private void getLastStatusesRequest(List<Long> assetIdArray, final LastStatusesResponse delegate) {
        // Same bracketed id list as for asset features, e.g. "[1,2]".
        String reqIds = "[";
        for (int i = 0; i < assetIdArray.size(); i++) {
            reqIds += assetIdArray.get(i) + (i == assetIdArray.size() - 1 ? "" : ",");
        }
        reqIds += "]";

        final String finalReqIds = reqIds;

        // The probe step runs on every call; after one success it answers at once from the cached
        // flags.
        isNewLastStatusRoutePresent(reqIds, new MobileLastStatusRouteResponse() {
            @Override
            public void onResult(boolean isMobileRouteAvailable, JSONObject jsonObject) {

                // Ids [1,2] give ".../v2/assets/[1,2]/mobile/last-status" when the mobile route
                // exists and ".../v2/assets/[1,2]/last-status" otherwise.
                String lastStatusServer = GetSecureRestServer() + "v2/assets/" + finalReqIds + (isMobileRouteAvailable ? "/mobile" : "") + "/last-status";

                // A fresh probe reply already holds the statuses, so it is parsed without a second
                // request.
                if (jsonObject != null) {
                    handleLastStatusResponse(jsonObject, delegate);
                    return;
                }

                mRequestQueue.getCache().remove(lastStatusServer); // Remove from the cache
                SDebug.Error(LOG_TAG, "WEB SERVER : " + lastStatusServer);

                JsonRequest jsonObjRequest = new JsonRequest(Request.Method.GET, lastStatusServer,
                        null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonResp) {

                        handleLastStatusResponse(jsonResp, delegate);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "LastStatus VolleyError " + error.toString());

                        if (delegate != null) {
                            delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                        } else {
                            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                        }
                    }
                });

                jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                add(jsonObjRequest);

            }
        });
    }

    /**
     * Shared by the probe path and the regular path so both report the same way: listener first,
     * else a LAST_STATUS broadcast.
     */
    private void handleLastStatusResponse(JSONObject jsonResp, LastStatusesResponse delegate) {
        GetResponse<ArrayList<LastStatus>> result = parseLastStatusesJson(jsonResp.toString());
        if (result.isSuccess == false) {

            if (delegate != null) {
                delegate.onFailed("REST_ERROR" + " | " + "success = false");
            } else {
                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LAST_STATUS.toString());
            }

            return;
        }

        SDebug.Error(LOG_TAG, "LAST STATUSES RECEIVED ");

        if (delegate != null) {
            delegate.onSuccess(result.data);
        } else {
            SMisc.notifyBroadcastLastStatuses(context, "LAST_STATUS", result.data);
        }
    }

    /**
     * Each status item needs asset_id; null or missing flags read as false and null speed or
     * coordinates as 0. position_time, ars_time and no_gps_fix_time are parsed as UTC when not
     * null.
     */
    public static GetResponse<ArrayList<LastStatus>> parseLastStatusesJson(String json) {
        GetResponse<ArrayList<LastStatus>> result = new GetResponse<>();

        try {

            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success") == false) {

                result.isSuccess = false;

            } else {

                // The pattern treats 'Z' as a literal character, so the UTC zone is set
                // explicitly for the timestamps.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                ArrayList<LastStatus> lastStatuses = new ArrayList<>();

                JSONArray jsonData = jsonObj.getJSONArray("data");

                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonLS = (JSONObject) jsonData.get(i);
                    LastStatus lastStatus = new LastStatus();

                    lastStatus.assetId = jsonLS.getLong("asset_id");

                    lastStatus.isOn = jsonLS.isNull("is_on") ? false : jsonLS.getBoolean("is_on");
                    lastStatus.isDnd = jsonLS.isNull("is_dnd") ? false : jsonLS.getBoolean("is_dnd");
                    lastStatus.isStolen = jsonLS.isNull("is_stolen") ? false : jsonLS.getBoolean("is_stolen");
                    lastStatus.isEnabled = jsonLS.isNull("is_enabled") ? false : jsonLS.getBoolean("is_enabled");
                    lastStatus.isEmergency = jsonLS.isNull("is_emergency") ? false : jsonLS.getBoolean("is_emergency");

                    lastStatus.position = new Position();
                    lastStatus.position.speed = jsonLS.isNull("speed") ? 0 : jsonLS.getDouble("speed");
                    lastStatus.position.latitude = jsonLS.isNull("latitude") ? 0 : jsonLS.getDouble("latitude");
                    lastStatus.position.longitude = jsonLS.isNull("longitude") ? 0 : jsonLS.getDouble("longitude");

                    // The three times share one try: a bad position_time also skips ars_time and
                    // no_gps_fix_time for that item, but the item itself is still kept.
                    try {
                        if (!jsonLS.isNull("position_time"))
                            lastStatus.position.positionTime = format.parse(jsonLS.getString("position_time"));
                        if (!jsonLS.isNull("ars_time"))
                            lastStatus.arsTime = format.parse(jsonLS.getString("ars_time"));
                        if (!jsonLS.isNull("no_gps_fix_time"))
                            lastStatus.noGPSFixTime = format.parse(jsonLS.getString("no_gps_fix_time"));
                    } catch (ParseException e) {
                        SDebug.Error(LOG_TAG, "LastStatus Exception : " + e.toString());
                    }

                    lastStatuses.add(lastStatus);
                }

                result.isSuccess = true;
                result.data = lastStatuses;
            }

        } catch (JSONException e) {

            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();

        } catch (Exception e) {

            result.isSuccess = false;
            result.errorMessage = e.toString();

        }

        return result;
    }

    /**
     * Fetches one group through ".../groups/[id]" and hands the first parsed group to the
     * listener. Without a listener only success:false is broadcast; a success, an exception or a
     * network error is not reported at all.
     */
    public void getGroup(final long group_id, final GroupResponse delegate)
    {
        String url = GetSecureRestServer() + "groups/[" + group_id + "]";

        SDebug.Error(LOG_TAG, "GET GROUP " + url);

        mRequestQueue.getCache().remove(url);

        final GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUP");

                            // An empty list counts as a failure for the listener, reported as "no
                            // group received".
                            if (delegate != null && groupsResponse.data.size() > 0)
                            {
                                delegate.onSuccess(groupsResponse.data.get(0));
                            }
                            else if (delegate != null)
                            {
                                delegate.onFailed("no group received");
                            }

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GET GROUP COMPLETE Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUP ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());

            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }

    //region Groups
    @Override
    public void getGroups(long asset_id)
    {
        getGroupsCompletePrivate(asset_id, null);
    }

    @Override
    public void getGroups(long asset_id, GroupsResponse delegate)
    {
        getGroupsCompletePrivate(asset_id, delegate);
    }

    private void getGroupsCompletePrivate(long asset_id, final GroupsResponse delegate)
    {
        // Fetches ".../asset/{id}/all-groups" and parses it with parseGroupsJson, so portables are
        // merged here too; no bridge lookups follow, unlike getGroupsPrivate.
        String url = GetSecureRestServer() + "asset/" + asset_id + "/all-groups";

        SDebug.Error(LOG_TAG, "GET GROUPS COMPLETE " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                            if (delegate != null)
                                delegate.onSuccess(groupsResponse.data);
                            else
                                SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS COMPLETE Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.GROUPS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                // Without a listener the failure goes out as REST_SERVER_DOWN with
                // "GROUPS_RESPONSE" as its extra.
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");

            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }


    /**
     * Variant of parseGroupsJson for replies whose "assets" hold full asset objects: each becomes
     * an Asset, and only those with a positive id are kept, both as objects and as ids.
     */
    public static GetResponse<ArrayList<Group>> parseGroupsCompleteJson(String response)
    {
        GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();
        try
        {
            JSONObject mainResponse = new JSONObject(response);

            boolean success = mainResponse.getBoolean("success");

            if (!success)
            {
                groupsResponse.isSuccess = false;
                return groupsResponse;
            }

            JSONArray groups = mainResponse.getJSONArray("data");

            ArrayList<Group> groupsList = new ArrayList<>();

            for (int i = 0; i < groups.length(); ++i)
            {
                JSONObject group = groups.getJSONObject(i);

                Group jGroup = new Group();

                jGroup.id = group.getLong("id");

                jGroup.isVoiceGroup = group.getBoolean("is_talk_group");

                jGroup.isAdHoc = group.getBoolean("is_ad_hoc");

                jGroup.isMessage = group.getBoolean("is_message");

                jGroup.isCategoryGroup = group.getBoolean("is_category");

                // A null sip_id becomes 0.
                jGroup.sipId = group.isNull("sip_id") ? 0 : group.getLong("sip_id");

                jGroup.name = group.getString("name");

                // Call priority defaults to 10 when the field is absent.
                jGroup.groupCallPriority = group.has("call_priority") ? group.getInt("call_priority") : 10;

                //Assets
                jGroup.assets = new ArrayList<>();
                ArrayList<Long> assets_ids = new ArrayList<>();
                JSONArray assets = group.getJSONArray("assets");
                for (int j = 0; j < assets.length(); ++j)
                {
                    JSONObject asset = assets.getJSONObject(j);
                    Asset jAsset = new Asset(asset);

                    // Assets with id 0 or below are dropped from both the object list and the id
                    // list.
                    if (jAsset.id > 0)
                    {
                        assets_ids.add(jAsset.id);
                        jGroup.assets.add(jAsset);
                    }
                }

                jGroup.assetIds = assets_ids;

                //Monitoring
                JSONArray monitoring = group.getJSONArray("monitoring");

                ArrayList<Long> monitoring_ids = new ArrayList<>();

                for (int j = 0; j < monitoring.length(); ++j)
                {
                    monitoring_ids.add(monitoring.getLong(j));
                }

                jGroup.monitoringAssetsIds = monitoring_ids;


                //Scan list: only ids not already monitored are added
                JSONArray scanList = group.getJSONArray("scan_list");

                ArrayList<Long> scanListIds = new ArrayList<>();

                // Scan list ids are appended to the monitoring ids unless already monitored:
                // monitoring [3,5] with scan list [5,7] gives [3,5,7]. Repeats inside the scan
                // list itself are all appended, since the check only looks at the monitoring list
                // as it stood before this loop.
                for (int j = 0; j < scanList.length(); ++j)
                {
                    boolean isOnScan = false;
                    long assetId = scanList.getLong(j);
                    for (Long mon : jGroup.monitoringAssetsIds)
                    {
                        // Comparing the Long with a long unboxes it, so ids compare by value.
                        if (mon == assetId)
                            isOnScan = true;
                    }
                    if (!isOnScan)
                        scanListIds.add(scanList.getLong(j));
                }

                jGroup.monitoringAssetsIds.addAll(scanListIds);


                groupsList.add(jGroup);
            }

            // Groups end up in Group's natural order, not in the order the server sent them.
            Collections.sort(groupsList);

            groupsResponse.isSuccess = true;
            groupsResponse.data = groupsList;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        catch (Exception e)
        {
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        return groupsResponse;
    }

    /**
     * Group list with bridge members: after parsing ".../asset/{id}/groups" it calls
     * getAssetsForGroupWithBridges for each group and reports the whole list once every lookup has
     * answered, successfully or not.
     */
    private void getGroupsPrivate(long asset_id, final GroupsResponse delegate)
    {
        String url = GetSecureRestServer() + "asset/" + asset_id + "/groups";

        SDebug.Error(LOG_TAG, "GET GROUPS " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            final GetResponse<ArrayList<Group>> groupsResponse = parseGroupsJson(response.toString());

                            if (!groupsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.GROUPS.toString());
                                return;
                            }

                            if (groupsResponse.data.size() > 0)
                            {
                                // Only slot 0 is used, as a counter shared by the callbacks; the
                                // array form lets the anonymous classes change it.
                                final int[] groupsWithBridgesRequestDone = new int[groupsResponse.data.size()];

                                groupsWithBridgesRequestDone[0] = 0;

                                for (int i = 0; i < groupsResponse.data.size(); ++i)
                                {
                                    final Group group = groupsResponse.data.get(i);

                                    // One lookup per group, all started at once; their replies may
                                    // arrive in any order.
                                    getAssetsForGroupWithBridges(group.id, new AssetsResponse()
                                    {
                                        @Override
                                        public void onSuccess(ArrayList<Asset> assets)
                                        {
                                            SDebug.Error(LOG_TAG, "getAssetsForGroupWithBridges onSuccess " + assets.size());

                                            // Only Tier2 and Tetra assets from the lookup are
                                            // merged into the group's member and monitoring ids,
                                            // each id at most once.
                                            for (Asset asset : assets)
                                                if (asset.assetType == AssetType.Tier2 || asset.assetType == AssetType.Tetra)
                                                {
                                                    if (!group.assetIds.contains(asset.id))
                                                        group.assetIds.add(asset.id);

                                                    if (!group.monitoringAssetsIds.contains(asset.id))
                                                        group.monitoringAssetsIds.add(asset.id);
                                                }

                                            // The count is raised under a lock; when it reaches
                                            // the number of groups the full list is delivered,
                                            // once. With 3 groups, whichever callback finishes
                                            // third delivers it.
                                            synchronized (groupsWithBridgesRequestDone)
                                            {
                                                groupsWithBridgesRequestDone[0] += 1;

                                                if (groupsWithBridgesRequestDone[0] >= groupsResponse.data.size())
                                                {
                                                    SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                                                    if (delegate != null)
                                                        delegate.onSuccess(groupsResponse.data);
                                                    else
                                                        SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailed(String errorMessage)
                                        {
                                            SDebug.Error(LOG_TAG, "getAssetsForGroupWithBridges Failed " + errorMessage);

                                            // A failed lookup still counts, so one failure does
                                            // not hold back the list; that group keeps only its
                                            // parsed members.
                                            synchronized (groupsWithBridgesRequestDone)
                                            {
                                                groupsWithBridgesRequestDone[0] += 1;

                                                if (groupsWithBridgesRequestDone[0] >= groupsResponse.data.size())
                                                {
                                                    SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");

                                                    if (delegate != null)
                                                        delegate.onSuccess(groupsResponse.data);
                                                    else
                                                        SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // No groups means no lookups, so the empty list is delivered at
                                // once.
                                SDebug.Error(LOG_TAG, "RECEIVED " + groupsResponse.data.size() + " GROUPS");
                                if (delegate != null)
                                    delegate.onSuccess(groupsResponse.data);
                                else
                                    SMisc.notifyBroadcastGroups(context,  "GROUPS_RESPONSE", groupsResponse.data);
                            }

                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.GROUPS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");

            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }

    /**
     * Builds groups from id arrays: members come from "assetIds" when present, else "assets";
     * monitoring and scan list ids are merged, then bridge portables add their asset ids to both
     * lists.
     */
    public static GetResponse<ArrayList<Group>> parseGroupsJson(String response)
    {
        GetResponse<ArrayList<Group>> groupsResponse = new GetResponse<>();
        try
        {
            JSONObject mainResponse = new JSONObject(response);

            boolean success = mainResponse.getBoolean("success");

            if (!success)
            {
                groupsResponse.isSuccess = false;
                return groupsResponse;
            }

            JSONArray groups = mainResponse.getJSONArray("data");

            ArrayList<Group> groupsList = new ArrayList<>();

            for (int i = 0; i < groups.length(); ++i)
            {
                JSONObject group = groups.getJSONObject(i);

                Group jGroup = new Group();

                jGroup.id = group.getLong("id");

                jGroup.isVoiceGroup = group.getBoolean("is_talk_group");

                jGroup.isAdHoc = group.getBoolean("is_ad_hoc");

                jGroup.isMessage = group.getBoolean("is_message");

                jGroup.isCategoryGroup = group.getBoolean("is_category");

                jGroup.sipId = group.isNull("sip_id") ? 0 : group.getLong("sip_id");

                jGroup.name = group.getString("name");

                jGroup.groupCallPriority = group.has("call_priority") ? group.getInt("call_priority") : 10;

                // Whichever key is used, it is read as an array of numeric ids.
                JSONArray assets = group.has("assetIds") ? group.getJSONArray("assetIds") : group.getJSONArray("assets");

                ArrayList<Long> assets_ids = new ArrayList<>();

                for (int j = 0; j < assets.length(); ++j)
                {
                    assets_ids.add(assets.getLong(j));
                }

                jGroup.assetIds = assets_ids;

                //Monitoring
                JSONArray monitoring = group.getJSONArray("monitoring");

                ArrayList<Long> monitoring_ids = new ArrayList<>();

                for (int j = 0; j < monitoring.length(); ++j)
                {
                    monitoring_ids.add(monitoring.getLong(j));
                }

                jGroup.monitoringAssetsIds = monitoring_ids;


                //Scan list: only ids not already monitored are added
                JSONArray scanList = group.getJSONArray("scan_list");

                ArrayList<Long> scanListIds = new ArrayList<>();

                for (int j = 0; j < scanList.length(); ++j)
                {
                    boolean isOnScan = false;
                    long assetId = scanList.getLong(j);
                    for (Long mon : jGroup.monitoringAssetsIds)
                    {
                        if (mon == assetId)
                            isOnScan = true;
                    }
                    if (!isOnScan)
                        scanListIds.add(scanList.getLong(j));
                }

                // Same scan-list merge as in parseGroupsCompleteJson.
                jGroup.monitoringAssetsIds.addAll(scanListIds);

                //Portables
                if (group.has("portables") && !group.isNull("portables"))
                {
                    ArrayList<BridgeRadioPortables> portablesIds = new ArrayList<>();
                    JSONArray portables = group.getJSONArray("portables");

                    for (int j = 0; j < portables.length(); ++j)
                    {
                        JSONObject port = portables.getJSONObject(j);
                        BridgeRadioPortables bridgeRadioPortables = new BridgeRadioPortables(port);

                        portablesIds.add(bridgeRadioPortables);

                        // Each portable's asset ids join both the member and the monitoring list
                        // if not already there.
                        for (Long portabletId : bridgeRadioPortables.asset_ids)
                        {
                            if (!jGroup.assetIds.contains(portabletId))
                                jGroup.assetIds.add(portabletId);

                            if (!jGroup.monitoringAssetsIds.contains(portabletId))
                                jGroup.monitoringAssetsIds.add(portabletId);
                        }
                    }
                }

                groupsList.add(jGroup);

            }

            Collections.sort(groupsList);

            groupsResponse.isSuccess = true;
            groupsResponse.data = groupsList;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        catch (Exception e)
        {
            groupsResponse.isSuccess = false;
            groupsResponse.errorMessage = e.toString();
        }
        return groupsResponse;

    }

    /**
     * Fetches ".../asset/group/{id}/include-bridge" and reports the group's assets, bridges
     * included; without a listener they are broadcast as ASSIGNED_RESPONSE.
     */
    @Override
    public void getAssetsForGroupWithBridges(long group_id, final AssetsResponse delegate)
    {
        String url = GetSecureRestServer()
                + "asset/group/"
                + group_id + "/include-bridge";

        SDebug.Error(LOG_TAG, "GET ASSETS FOR GROUP " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            GetResponse<ArrayList<Asset>> assetsResponse = parseGroupWithBridgesResponseJson(response.toString());
                            if (!assetsResponse.isSuccess)
                            {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR | success = false");
                                else
                                    SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.ASSETS.toString());
                                return;
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + assetsResponse.data.size() + " GROUPS WITH ASSETS & BRIDGES");

                            if (delegate != null)
                                delegate.onSuccess(assetsResponse.data);
                            else
                                SMisc.notifyBroadcastAssets(context,  "ASSIGNED_RESPONSE", assetsResponse.data);
                        }
                        catch (Exception e)
                        {
                            SDebug.Error(LOG_TAG, "GROUPS WITH ASSETS & BRIDGES Error: " + e.toString());
                            if (delegate != null)
                                delegate.onFailed("REST_ERROR | " + e.toString());
                            else
                                SMisc.notifyBroadcast(context,  "REST_ERROR", REST_EVENT.ASSETS.toString());
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                SDebug.Error(LOG_TAG, "GROUPS ERROR " + error.toString());
                if (delegate != null)
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                else
                    SMisc.notifyBroadcast(context,  "REST_SERVER_DOWN", "GROUPS_RESPONSE");
            }
        }
        );

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(jsObjRequest);
    }


	/**
	 * Reads data.assets into Asset objects with empty contact and profile objects; asset_type_id
	 * picks the type and a missing call_priority defaults to 10.
	 */
	public static GetResponse<ArrayList<Asset>> parseGroupWithBridgesResponseJson(String responseText)
	{
		GetResponse<ArrayList<Asset>> response = new GetResponse<>();

		try
		{
			JSONObject mainResponse = new JSONObject(responseText);

			if (mainResponse.getBoolean("success") == false)
			{
				response.isSuccess = false;
				return response;
			}

			JSONArray array = mainResponse.getJSONObject("data").getJSONArray("assets");
			ArrayList<Asset> parsedData = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				Asset asset = new Asset();
				asset.id = jsonObject.getLong("id");

				// email_address is optional here; a null leaves the field as Asset's constructor
				// set it.
				if (!jsonObject.isNull("email_address"))
				{
					asset.emailAddress = jsonObject.getString("email_address");
				}

				asset.iconId = jsonObject.getInt("icon_id");
				// icon ids above 48 wrap around
				if (asset.iconId > 48)
				{
					asset.iconId %= 49;
				}

				asset.imei = jsonObject.getLong("imei");
				asset.isDeactivated = jsonObject.getBoolean("is_deactivated");
				asset.isDeleted = jsonObject.getBoolean("is_deleted");
				asset.name = jsonObject.getString("name");
				asset.sipId = jsonObject.getLong("sip_id");
				asset.callPriority = jsonObject.has("call_priority") ? jsonObject.getInt("call_priority") : 10;
				asset.contactDetails = new AssetContact();
				asset.profileSettings = new AssetProfile();

				// Type ids map as follows: 3 to Tier2, 4 and 9 to Bridge, 7 to Tetra, 8 to
				// Dispatcher, and every other id to Contact.
				switch (jsonObject.getInt("asset_type_id"))
				{
					case 3:
						asset.assetType = AssetType.Tier2;
						break;
					case 4:
					case 9:
						asset.assetType = AssetType.Bridge;
						break;
					case 7:
						asset.assetType = AssetType.Tetra;
						break;
					case 8:
						asset.assetType = AssetType.Dispatcher;
						break;
					default:
						asset.assetType = AssetType.Contact;
						break;
				}

				parsedData.add(asset);
			}

			response.isSuccess = true;
			response.data = parsedData;
		} catch (JSONException ex)
		{
			ex.printStackTrace();
			response.isSuccess = false;
			response.errorMessage = ex.toString();
		} catch (Exception ex)
		{
			response.isSuccess = false;
			response.errorMessage = ex.toString();
		}

		return response;
	}

	@Override
	public void getAssets(List<Long> ids)
	{
		getAssetsRequest(ids, null);
	}

    @Override
    public void getAssets(List<Long> ids, AssetsResponse delegate)
    {
        getAssetsRequest(ids, delegate);
    }

	private void getAssetsRequest(List<Long> ids, final AssetsResponse delegate)
	{
		// Same bracketed id list, e.g. ids 4 and 8 give ".../assets/[4,8]".
		String id_list = "[";
		for (int i = 0; i < ids.size(); i++)
		{
			id_list += ids.get(i) + ((i == ids.size() - 1) ? "" : ",");
		}
		id_list += "]";

		String url = GetSecureRestServer() + "assets/" + id_list;

		SDebug.Error(LOG_TAG, "GET ASSETS " + url);

		mRequestQueue.getCache().remove(url);

		final IRest.AssetsResponse finalDelegate = delegate;
		JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url,
				null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							GetResponse<ArrayList<Asset>> getResponse = RESTService.parseAssetsJson(response.toString());
							if (getResponse.isSuccess == false)
							{
								if(finalDelegate != null)
								{
									finalDelegate.onFailed("REST_ERROR | success = false");
								}
								else
								{
									SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSETS.toString());
								}
								return;
							}

							// Sorted by name with ContactsComparator before being delivered.
							Collections.sort(getResponse.data, new ContactsComparator());

							SDebug.Error(LOG_TAG, "RECEIVED " + getResponse.data.size() + " ASSETS");

                            if(finalDelegate != null)
                            {
                                finalDelegate.onSuccess(getResponse.data);
                            }
                            else
                            {
                                SMisc.notifyBroadcastAssets(context, ASSETS, getResponse.data);
                            }
						} catch (Exception e)
						{
							SDebug.Error(LOG_TAG, "ASSETS Error: " + e.toString());
                            if(finalDelegate != null)
                            {
                                finalDelegate.onFailed("REST_ERROR | " + e.toString());
                            }
                            else
                            {
                                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSETS.toString());
                            }
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						SDebug.Error(LOG_TAG, "ASSETS ERROR " + error.toString());
                        if(finalDelegate != null)
                        {
                            finalDelegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                        }
                        else
                        {
                            // Without a listener the failure goes out as REST_SERVER_DOWN with
                            // ASSETS as its extra.
                            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", ASSETS);
                        }
					}
				});

		// one retry, using the socket timeout
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));

		// Access the RequestQueue
		add(jsonRequest);
	}

	public static GetResponse<ArrayList<Asset>> parseAssetsJson(String responseText)
	{
		GetResponse<ArrayList<Asset>> response = new GetResponse<>();

		try
		{
			JSONObject mainResponse = new JSONObject(responseText);

			if (mainResponse.getBoolean("success") == false)
			{
				response.isSuccess = false;
				return response;
			}

			JSONArray array = mainResponse.getJSONArray("data");
			ArrayList<Asset> parsedData = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				parsedData.add(new Asset(jsonObject));
			}

			response.isSuccess = true;
			response.data = parsedData;
		} catch (JSONException ex)
		{
			ex.printStackTrace();
			response.isSuccess = false;
			response.errorMessage = ex.toString();
		} catch (Exception ex)
		{
			response.isSuccess = false;
			response.errorMessage = ex.toString();
		}

		return response;
	}

	@Override
	public void getLastMessagesFromConversations(long assetId)
	{
		getLastMessagesFromConversationsInternal(assetId, null);
	}

    @Override
    public void getLastMessagesFromConversations(long assetId, LastMessagesResponse delegate)
    {
        getLastMessagesFromConversationsInternal(assetId, delegate);
    }

    private void getLastMessagesFromConversationsInternal(final long assetId, final LastMessagesResponse delegate)
    {
        String url = GetSecureRestServer() + "asset/" + assetId + "/last-messages";

        SDebug.Error(LOG_TAG, "GET LAST MESSAGES " + url);
        // Both shared lists are emptied before the request, so readers see empty data until the
        // reply arrives; unread ids are rebuilt from that reply.
        AppParams.lastMessagesDictionary = new ArrayList<>();
        AppParams.unread_messages_ids = new ArrayList<>();

        mRequestQueue.getCache().remove(url);

        // Cancels a pending last-messages request by the tag set before queueing below, so only
        // the latest request answers.
        mRequestQueue.cancelAll("getLastMessages");

        JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        JSONArray jsonArray;
                        try
                        {
                            // A reply missing "success" or "data" is reported like success:false,
                            // except that the listener gets the exception text.
                            if (!response.getBoolean("success"))
                            {
                                if(delegate != null)
                                {
                                    delegate.onFailed("REST_ERROR | success = false");
                                }
                                else
                                {
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSIGNED.toString());
                                }
                                return;
                            }

                            jsonArray = response.getJSONArray("data");
                        } catch (Exception ex)
                        {
                            SDebug.Error(LOG_TAG, "LastMessages ERROR : " + ex.toString());
                            if(delegate != null)
                            {
                                delegate.onFailed(ex.toString());
                            }
                            else
                            {
                                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSIGNED.toString());
                            }
                            return;
                        }

                        try
                        {
                            ArrayList<TextMessage> messages = new ArrayList<TextMessage>();

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject item = jsonArray.getJSONObject(i);
                                JSONObject text_message = item.getJSONObject("text_message");

                                // Each conversation is parsed on its own; a bad one is logged and
                                // left out without failing the rest.
                                try
                                {
                                    TextMessage textMessage = new TextMessage();
                                    textMessage.messageId = text_message.getLong("id");
                                    textMessage.message = text_message.getString("message");
                                    textMessage.sequence = text_message.getString("seq_id");

                                    // org.json's getString turns a JSON null into the text "null",
                                    // which is what this check and the coordinate check look for.
                                    if (text_message.getString("destination_group_id").equals("null"))
                                    {
                                        textMessage.isGroup = false;
                                        textMessage.groupId = -1L;
                                    } else
                                    {
                                        textMessage.isGroup = true;
                                        textMessage.groupId = text_message.getLong("destination_group_id");
                                    }

                                    textMessage.messageTime = item.getString("time_sent_or_received");

                                    // A scheduled message shows its scheduled date instead of its
                                    // send time.
                                    if (text_message.has("scheduled_date") && !text_message.isNull("scheduled_date"))
                                    {
                                        textMessage.isScheduled = true;
                                        textMessage.messageTime = text_message.getString("scheduled_date");
                                    }

                                    // The pattern's Z zone letter needs a trailing "Z" rewritten
                                    // as "+0000" before parsing; the time is then shown as
                                    // "dd-MM-yyyy HH:mm:ss" in the device's zone, and the raw
                                    // milliseconds are kept through setTimeGMT.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                    Date currentDate = sdf.parse(textMessage.messageTime.replaceAll("Z$", "+0000"));
                                    textMessage.messageTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(currentDate);
                                    textMessage.setTimeGMT(currentDate.getTime());

                                    // is_sent gives SENT; otherwise is_read chooses between READ
                                    // and RECEIVED.
                                    if (item.getBoolean("is_sent"))
                                    {
                                        textMessage.status = TextMessage.Status.SENT;
                                    } else
                                    {
                                        if (item.getBoolean("is_read"))
                                        {
                                            textMessage.status = TextMessage.Status.READ;
                                        } else
                                        {
                                            textMessage.status = TextMessage.Status.RECEIVED;
                                        }
                                    }

                                    textMessage.unreadMessagesCount = item.getInt("unread_count");
                                    textMessage.unackedMessageCount = item.getInt("unack_alert_messages_count");

                                    textMessage.sender_asset_id = item.getLong("asset_sender");

                                    // Group conversations target the group id; private ones target
                                    // the receiving asset.
                                    if (textMessage.isGroup)
                                    {
                                        textMessage.target_asset_id = text_message.getLong("destination_group_id");
                                    } else
                                    {
                                        textMessage.target_asset_id = item.getLong("asset_receiver");
                                    }

                                    //location data
                                    if (text_message.getString("latitude").equals("null") && text_message.getString("longitude").equals("null"))
                                    {
                                        // Both coordinates are zeroed only when both are null; if
                                        // just one is null, getDouble throws and this conversation
                                        // is skipped.
                                        textMessage.latitude = 0.0;
                                        textMessage.longitude = 0.0;
                                    } else
                                    {
                                        textMessage.latitude = text_message.getDouble("latitude");
                                        textMessage.longitude = text_message.getDouble("longitude");
                                    }


                                    //unread messages ids
                                    JSONArray unread_messages_ids_array = item.getJSONArray("unread_messages_id");
                                    // Unread ids from every conversation are collected as text
                                    // into one shared list, which the conversation parser searches
                                    // later.
                                    for (int j = 0; j < unread_messages_ids_array.length(); j++)
                                    {
                                        String id = unread_messages_ids_array.get(j).toString();
                                        AppParams.unread_messages_ids.add(id);
                                    }

                                    messages.add(textMessage);

                                } catch (Exception ex)
                                {
                                    SDebug.Error(LOG_TAG, "Error on parsing text message: " + ex.toString());
                                }
                            }

                            // Sorted with TimeComparator and then re-sorted newest first; messages
                            // and lastMessagesDictionary are the same list, so both end up newest
                            // first.
                            Collections.sort(messages, TextMessage.TimeComparator);

                            AppParams.lastMessagesDictionary = messages;

                            //newest first, oldest at the end of list
                            Collections.sort(AppParams.lastMessagesDictionary, new Comparator<TextMessage>()
                            {
                                @Override
                                public int compare(TextMessage firstObject,
                                                   TextMessage secondObject)
                                {
                                    return (firstObject.getTimeGMT() < secondObject.getTimeGMT()) ? 1 : -1;
                                }
                            });

                            if(delegate != null)
                            {
                                delegate.onSuccess(messages);
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + messages.size() + " LAST MESSAGES");
                            // RELOAD_LAST_MESSAGES_DATA is broadcast after every successful parse,
                            // whether or not a listener was given.
                            SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");

                        } catch (Exception ex)
                        {
                            SDebug.Error(LOG_TAG, "Last messages from conversations Error: " + ex.toString());
                            if(delegate != null)
                            {
                                delegate.onFailed(ex.toString());
                            }
                            else
                            {
                                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        SDebug.Error(LOG_TAG, "MESSAGES ERROR " + error.toString());
                        if(delegate != null)
                        {
                            delegate.onFailed(error.toString());
                        }
                        else
                        {
                            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "MESSAGES_RESPONSE");
                        }
                    }
                });

        // one retry, using the socket timeout
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));

        jsonRequest.setTag("getLastMessages");

        // Access the RequestQueue
        add(jsonRequest);
    }

    /**
     * Orders assets by name with String.compareTo, which is case-sensitive, so "Zed" sorts before
     * "alpha"; a null name counts as empty.
     */
    public class ContactsComparator implements Comparator<Asset> {

        @Override
        public int compare(Asset lhs, Asset rhs) {

            return (lhs.name != null ? lhs.name : "").compareTo(rhs.name != null ? rhs.name : "");
        }
    }

	/**
	 * Loads one conversation into AppParams.messagesDictionary through the parser, then broadcasts
	 * RELOAD_CONVERSATION_DATA with the type and SMS_STATUS_IDS_ACK with the messages that still
	 * needed acknowledging. Group and private conversations use different routes.
	 */
	public void getMessagesFromConversation(final long target_asset_id, final long sender_asset_id, final String type)
	{
		String url;

		if (type.equals(AppParams.GROUP))
			url = GetSecureRestServer() + "asset/" + target_asset_id + "/id/" + sender_asset_id + "/group/100/0";
		else
			url = GetSecureRestServer() + "asset/" + target_asset_id + "/id/" + sender_asset_id + "/private/100/0";

		// The selected conversation is cleared before loading starts.
		AppParams.selectedConversationMessagesDictionary = null;

		mRequestQueue.getCache().remove(url);

		// The parser walks unread_messages_ids, so the list must exist even if last messages were
		// never loaded.
		if (AppParams.unread_messages_ids == null)
		{
			AppParams.unread_messages_ids = new ArrayList<>();
		}

		SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

		JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url,
				null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						// The secure base is passed in so the parser can derive the server root
						// for file links.
						GetResponse<ArrayList<TextMessage>> messages = parseMessagesFromConversationJson(response.toString(), target_asset_id, sender_asset_id, type, GetSecureRestServer());

						try
						{
							if (!messages.isSuccess)
							{
								SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ASSIGNED.toString());
								return;
							}
						} catch (Exception e)
						{
							SDebug.Error(LOG_TAG, "MESSAGES ERROR : " + e.toString());
							SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
							return;
						}

						try
						{
							SMisc.notifyBroadcast(context, "RELOAD_CONVERSATION_DATA", type);
							SMisc.notifyBroadcastMessages(context, "SMS_STATUS_IDS_ACK", messages.data);
						} catch (Exception ex)
						{
							SDebug.Error(LOG_TAG, "Get messages from conversation Error: " + ex.toString());
							SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						SDebug.Error(LOG_TAG, "MESSAGES ERROR " + error.toString());
						SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "ASSIGNED_RESPONSE");
					}
				});

		// one retry, using the socket timeout
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));

		// Access the RequestQueue
		add(jsonRequest);
	}

    /**
     * Parses one conversation, stores all its messages under a key made of AppParams.PRIVATE or
     * AppParams.GROUP, a space and conversationID, and returns only the messages that needed
     * acknowledging. itemID is the asset whose own messages count as sent.
     */
    public static GetResponse<ArrayList<TextMessage>> parseMessagesFromConversationJson(String responseString, long itemID, long conversationID, String type, String baseUrl){

        GetResponse<ArrayList<TextMessage>> getResponse = new GetResponse<ArrayList<TextMessage>>();

        String global_file_path = baseUrl;

        global_file_path = global_file_path.replace("/api/", "");
        global_file_path = global_file_path.replace("/api", "");
        global_file_path = global_file_path.replace("/secure", "");
        global_file_path = global_file_path.replace("secure", "");

        // A doubled trailing slash is cut to one, and a missing one is added.
        if(global_file_path.endsWith("//")){
            global_file_path = global_file_path.substring(0,global_file_path.length()-1);
        }
        if (!global_file_path.endsWith("/")){
            global_file_path += "/";
        }

        try
        {
            JSONObject jObject = new JSONObject(responseString);


            Boolean success;

            success = jObject.getBoolean("success");

            if (success)
            {
                /** LOOP TO READ THE MESSAGES */

                ArrayList<TextMessage> messages = new ArrayList<TextMessage>();
                ArrayList<TextMessage> ack_messages = new ArrayList<TextMessage>();

                JSONArray dataJSONArray = jObject.getJSONArray("data");

                for(int i = 0; i < dataJSONArray.length(); i++)
                {

                    // Each message is parsed on its own; a bad one is logged and skipped.
                    try{

                        JSONObject messageObject = dataJSONArray.getJSONObject(i);
                        JSONObject messageInnerObject = messageObject.getJSONObject("text_message");
                        TextMessage msg = new TextMessage();

                        msg.messageId = messageInnerObject.getLong("id");
                        msg.message = messageInnerObject.getString("message");

                        msg.is_alert = messageInnerObject.getBoolean("is_alert");
                        msg.is_ack_required = messageInnerObject.getBoolean("is_ack_required");

                        // A missing time_ack is stored as the text "null", matching how JSON nulls
                        // read.
                        if (messageObject.has("time_ack")) msg.time_ack = messageObject.getString("time_ack");
                        else msg.time_ack = "null";
                        msg.messageTime = messageObject.getString("time_sent_or_received");

                        if (messageInnerObject.has("scheduled_date")){
                            if (!messageInnerObject.isNull("scheduled_date")){
                                msg.isScheduled = true;
                                msg.messageTime = messageInnerObject.getString("scheduled_date");
                            }
                        }

                        // Same trailing-"Z" handling as for last messages, but the shown form here
                        // is "MM/dd/yyyy HH:mm:ss".
                        SimpleDateFormat spf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        Date date = spf.parse(msg.messageTime.replaceAll("Z$", "+0000"));
                        spf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        msg.messageTime = spf.format(date);
                        msg.setTimeGMT(date.getTime());

                        msg.sequence = messageInnerObject.getString("seq_id");

                        if (!messageInnerObject.getString("destination_group_id").equals("null"))
                        {
                            msg.isGroup = true;
                            msg.groupId = messageInnerObject.getLong("destination_group_id");

                        }else{

                            msg.isGroup = false;
                            msg.groupId = -1;

                        }


                        msg.sender_asset_id = messageObject.getLong("asset_sender");

                        if (!msg.isGroup)
                            msg.target_asset_id = messageObject.getLong("asset_receiver");
                        else
                            msg.target_asset_id = messageInnerObject.getLong("destination_group_id");


                        boolean is_sent = messageObject.getBoolean("is_sent");
                        boolean is_read = messageObject.getBoolean("is_read");

                        /**
                         * parse the status of the message
                         * */
                        ArrayList<String> ack_messages_ids_list = new ArrayList<String>();
                        boolean has_ack = false;

                        // A message counts as pending acknowledgement when any collected unread id
                        // text contains "\"msg_id\":" followed by its id, e.g. "\"msg_id\":42" for
                        // message 42.
                        for(Iterator<String> iter = AppParams.unread_messages_ids.iterator(); iter.hasNext(); ){

                            String read_msg_ack = iter.next();

                            if (read_msg_ack.contains("\"msg_id\":" + msg.messageId + "")){
                                ack_messages_ids_list.add(read_msg_ack);
                                has_ack = true;
                            }
                        }

                        // Pending messages lose their sent and read flags, which only affects
                        // replies without a "status" field.
                        if (has_ack){
                            is_sent = false;
                            is_read = false;
                        }

                        // Own messages are SENT; otherwise "status" "seen" gives SEEN, "received"
                        // RECEIVED and any other value UNRECEIVED; without "status", is_read
                        // chooses SEEN or RECEIVED.
                        if (msg.sender_asset_id == itemID) msg.status = TextMessage.Status.SENT;
                        else if (messageObject.has("status")){
                            String status = messageObject.getString("status");

                            msg.status = status.equals("seen") ? TextMessage.Status.SEEN : (status.equals("received") ? TextMessage.Status.RECEIVED : TextMessage.Status.UNRECEIVED);
                        } else
                            msg.status = is_read ? TextMessage.Status.SEEN : TextMessage.Status.RECEIVED;


                        /** If the msg has status unreceived OR received */
                        if (msg.status == TextMessage.Status.UNRECEIVED || msg.status == TextMessage.Status.RECEIVED)
                        {
                            JSONObject ack_message = new JSONObject();

                            ack_message.put("seq_id", messageInnerObject.getString("seq_id"));
                            ack_message.put("msg_id", messageInnerObject.getLong("id"));
                            ack_message.put("seen",is_read);
                            ack_message.put("received",is_sent);

                            // Unreceived and received messages go to the returned list for
                            // acknowledgement.
                            ack_messages.add(msg);
                        }

                        // They are then marked SEEN; the returned list holds the same objects, so
                        // its entries read SEEN as well.
                        if (msg.status == TextMessage.Status.UNRECEIVED || msg.status == TextMessage.Status.RECEIVED){
                            msg.status = TextMessage.Status.SEEN;
                        }

                        if (messageInnerObject.getString("latitude").equals("null") && messageInnerObject.getString("longitude").equals("null")){
                            msg.latitude = 0;
                            msg.longitude = 0;
                        }else{
                            msg.latitude = messageInnerObject.getDouble("latitude");
                            msg.longitude =  messageInnerObject.getDouble("longitude");
                        }

                        // Attachments arrive as "file:" messages naming a path under files/.
                        if (msg.message.startsWith("file:")){

                            String file_extension = msg.message.substring(msg.message.lastIndexOf('.') + 1);


                            String file_name = msg.message.substring(msg.message.lastIndexOf('_'));

                            msg.file_name = msg.message.replace(file_extension, "");
                            msg.file_name = msg.message.replace(file_name,"");

                            // The name needs at least two underscores; with fewer, one of these
                            // substring calls throws and the message is skipped.
                            msg.file_name = msg.file_name.substring(0, msg.file_name.lastIndexOf('_'));
                            msg.file_name = msg.file_name.substring(msg.file_name.indexOf("files/")+6);

                            msg.file_server_path = msg.message.replace("file:",global_file_path);
                            file_name = msg.message.substring(msg.message.lastIndexOf('/') + 1);

                            msg.file_name = file_name.replace("." + file_extension, "");

                            // For "file:files/report_abc_123.pdf" the extension is "pdf" and the
                            // name kept is "report", the last path segment with its extension and
                            // last two underscore parts removed; the server path is root plus
                            // "files/report_abc_123.pdf" and the thumbnail root plus
                            // "files/thumbnails/thumb_report_abc_123.pdf".
                            msg.file_name = file_name.substring(0, file_name.lastIndexOf("_"));
                            msg.file_name = msg.file_name.substring(0, msg.file_name.lastIndexOf("_"));

                            msg.file_server_path = global_file_path + "files/" + file_name;
                            msg.thumb_server_path = global_file_path + "files/thumbnails/thumb_" + file_name;

                            // The thumbnail folder on external storage is created if it is
                            // missing.
                            File folder = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");

                            if (!folder.exists()) {

                                File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");
                                wallpaperDirectory.mkdirs();

                            }

                            // The local copy path is kept only if that file already exists; the
                            // local thumbnail path is set either way.
                            msg.file_local_path = Environment.getExternalStorageDirectory() + "/Linx/" + msg.file_name + "." + file_extension;

                            if (!new File(msg.file_local_path).exists()){
                                msg.file_local_path = "";
                            }

                            msg.thumb_local_path = Environment.getExternalStorageDirectory() + "/Linx/thumbnails/thumb_" + msg.file_name + "." + file_extension;


                            msg.fileExtension = file_extension;

                        }

                        messages.add(msg);

                    }catch (Exception ex){
                        SDebug.Error(LOG_TAG, "Unable to parse conversation message " + ex.toString());

                    }


                }

                // A private conversation 15 is stored under AppParams.PRIVATE + " 15", a group one
                // under AppParams.GROUP + " 15".
                String index = conversationID + "";


                if (!type.equals(AppParams.GROUP)){
                    index = AppParams.PRIVATE + " " + index + "";
                }else{
                    index = AppParams.GROUP + " " + index + "";
                }


                Collections.sort(messages,TextMessage.TimeComparator);

                // Messages already stored under this key hand their status to the new message with
                // the same sequence, so statuses set locally survive a reload.
                if (AppParams.messagesDictionary.containsKey(index))
                {
                    for (TextMessage newMsg : messages){

                        for (TextMessage msg : AppParams.messagesDictionary.get(index)){

                            if (newMsg.sequence.equals(msg.sequence))
                            {
                                newMsg.status = msg.status;
                                break;
                            }
                        }
                    }

                }

                // The new list replaces the old entry, so stored messages the server no longer
                // returns are dropped.
                AppParams.messagesDictionary.put(index, messages);
                getResponse.isSuccess = true;
                getResponse.data = ack_messages;


            }
            else
            {
                getResponse.isSuccess = false;
            }

        }
        catch (JSONException jex)
        {
            jex.printStackTrace();
            getResponse.isSuccess = false;
            getResponse.errorMessage = jex.toString();
        }
        catch (Exception ex)
        {
            getResponse.isSuccess = false;
            getResponse.errorMessage = ex.toString();
        }
        return getResponse;
    }


    @Override
    public void getAlertsDefinitions(final long item_id)
    {
        getAlertsDefinitionsPrivate(item_id, null);
    }

    @Override
    public void getAlertsDefinitions(final long item_id, AlertDefinitionResponse delegate)
    {
        getAlertsDefinitionsPrivate(item_id, delegate);
    }

    private void getAlertsDefinitionsPrivate(long assetId, final IRest.AlertDefinitionResponse delegate) {

        String url = GetSecureRestServer() + "v2/asset/" + assetId + "/alert/definitions";
        SDebug.Error(LOG_TAG, "GET ALERT DEFINITIONS " + url);

        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest (Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GetResponse rep = parseAlertsDefinitionsJson(response.toString());
                            if (rep.isSuccess) {
                                // Sort alert definitions by date
                                Collections.sort((List)rep.data, AlertDefinition.alertDateComparator);

                                ArrayList<AlertDefinition> alertsDefinitions = (ArrayList<AlertDefinition>) rep.data;

                                SDebug.Error(LOG_TAG, "RECEIVED " + alertsDefinitions.size() + " ALERT DEFINITIONS");

                                if (delegate != null)
                                    delegate.onSuccess(alertsDefinitions);
                                else
                                    SMisc.notifyBroadcastAlertDefinitions(context, "ALERT_DEFINITIONS_RESPONSE", alertsDefinitions);
                            } else {
                                if (delegate != null)
                                    delegate.onFailed("REST_ERROR" + " | " + "success = false");
                                else
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                            }
                        } catch (Exception e) {
                            // Exceptions, including listener ones, only broadcast REST_ERROR; the
                            // listener is not told.
                            SDebug.Error(LOG_TAG, "ALERT DEFINITIONS ERROR : " + e.toString());
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "ALERT DEFINITIONS ERROR " + error.toString());
                        if (delegate != null)
                            delegate.onFailed("REST_SERVER_DOWN" + " | " + error.toString());
                        else SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "ALERT_DEFINITIONS_RESPONSE");
                    }
                });

        // Double timeout: 11 s, then 22 s on the one retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS*2, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        add(jsObjRequest);
    }

    /**
     * Builds alert definitions and keeps only those running on the device and not deactivated.
     * Null optional fields default: geofence and landmark ids to -1, range, speed and interval
     * values to 0.
     */
    public static GetResponse<ArrayList<AlertDefinition>> parseAlertsDefinitionsJson(String json) {
        GetResponse rep = new GetResponse <ArrayList<AlertDefinition>>();

        try {
            JSONObject jsonObj;
            jsonObj = new JSONObject(json);

            if (jsonObj.getBoolean("success")) {
                JSONArray dataArray = jsonObj.getJSONArray("data");
                ArrayList<AlertDefinition> alertsDefinitions = new ArrayList<AlertDefinition> ();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject item = dataArray.getJSONObject(i);

                    AlertDefinition alertDefinition = new AlertDefinition();
                    alertDefinition.id = item.getLong("id");
                    alertDefinition.version = item.getLong("version");

                    // The pattern treats 'Z' as a literal, so UTC is set explicitly.
                    final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        // A bad last_updated is logged and leaves dateCreated unset; the
                        // definition is still kept.
                        if (!item.isNull("last_updated"))
                            alertDefinition.dateCreated = format.parse( item.getString("last_updated"));
                    } catch (ParseException e) {
                        SDebug.Error(LOG_TAG, "Unable to parse alert definition date: " + e.toString());
                    }

                    alertDefinition.name = item.getString("name");
                    alertDefinition.isRunningOnDevice = item.getBoolean("is_running_on_device");
                    alertDefinition.isMovingIn = item.getBoolean("is_moving_in");
                    alertDefinition.isMovingOut = item.getBoolean("is_moving_out");
                    alertDefinition.geofenceId = item.isNull("geofence_id") ? -1 : item.getLong("geofence_id");
                    alertDefinition.landmarkId = item.isNull("landmark_id") ? -1 : item.getLong("landmark_id");
                    alertDefinition.landmarkRangeInMiles = item.isNull("range_in_miles_landmark") ? 0 : item.getDouble("range_in_miles_landmark");
                    alertDefinition.maxSpeedInMiles = item.isNull("max_speed_in_miles") ? 0 : item.getLong("max_speed_in_miles");

                    alertDefinition.isDeactivated = item.getBoolean("is_deactivated");

                    alertDefinition.loneWorkerIntervalSec = item.isNull("lone_worker_interval_sec") ? 0 : item.getInt("lone_worker_interval_sec");
                    alertDefinition.loneWorkerAlertIntervalSec = item.isNull("lone_worker_alert_interval_sec") ? 0 : item.getInt("lone_worker_alert_interval_sec");

                    alertDefinition.manDownAngle = item.isNull("man_down_angle_degrees") ? 0 : (int) item.getInt("man_down_angle_degrees");
                    alertDefinition.manDownDetectionSec = item.isNull("man_down_interval_sec") ? 0 : (int) item.getInt("man_down_interval_sec");
                    alertDefinition.manDownRaiseAlarmAfterSec = item.isNull("man_down_alert_interval_sec") ? 0 : item.getInt("man_down_alert_interval_sec");

                    // An "owner" object fills the owner id and name.
                    if ( item.has("owner") &&  item.getJSONObject("owner") != null) {
                        JSONObject owner = item.getJSONObject("owner");
                        alertDefinition.ownerId = owner.getLong("id");
                        alertDefinition.ownerName = owner.getString("name");
                    }

                    // The alert type is required and also supplies the emergency and alert-action
                    // flags.
                    JSONObject alertTypeJson = item.getJSONObject("alert_type");
                    AlertType alertType = new AlertType();
                    alertType.name = alertTypeJson.getString("name");
                    alertType.description = alertTypeJson.getString("description");
                    alertType.id = alertTypeJson.getLong("id");
                    alertDefinition.isEmergency = alertTypeJson.getBoolean("is_emergency");
                    alertDefinition.hasAlertAction = alertTypeJson.getBoolean("has_alert_action");

                    alertDefinition.alertType = alertType;

                    // Parse geofence/landmark
                    if (!item.isNull("zone")){

                        // A "zone" object takes precedence over separate "landmark" and "geofence"
                        // objects; for alert types other than 2 the zone is read as a geofence.
                        JSONObject zoneJSON = item.getJSONObject("zone");
                        alertDefinition.zoneId = zoneJSON.getLong("id");

                        // Alert type 2 is a landmark alert
                        if (alertDefinition.alertType.id == 2L) {
                            // We have a landmark.
                            Landmark landmark = new Landmark();
                            landmark.id = zoneJSON.getLong("id");
                            landmark.name = zoneJSON.getString("name");
                            // The radius is the definition's range in miles cut to a whole number:
                            // 1.8 becomes 1.
                            landmark.radius = (long) alertDefinition.landmarkRangeInMiles;
                            landmark.isSharedWithAccount = zoneJSON.getBoolean("is_shared_with_account");

                            if (!zoneJSON.isNull("zone_lat_lng_points")) {
                                JSONArray pointArray = zoneJSON.getJSONArray("zone_lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    pJSON = pJSON.getJSONObject("lat_lng_point");
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    // Each point overwrites the location, so the landmark keeps
                                    // the last point in the list.
                                    landmark.location = position;
                                }
                            }
                            alertDefinition.landmark = landmark;
                        } else {
                            // We have a geofence.
                            Geofence geofence = new Geofence();
                            geofence.id = zoneJSON.getLong("id");
                            geofence.name = zoneJSON.getString("name");
                            geofence.fillHexColor = zoneJSON.getString("fill_color");
                            // Colours get a leading '#' when they lack one: "ff0000" becomes
                            // "#ff0000".
                            geofence.fillHexColor = geofence.fillHexColor.contains("#") ? geofence.fillHexColor : "#" + geofence.fillHexColor;
                            geofence.edgeHexColor = zoneJSON.getString("edge_color");
                            geofence.edgeHexColor = geofence.edgeHexColor.contains("#") ? geofence.edgeHexColor : "#" + geofence.edgeHexColor;

                            // Opacity defaults to 50 when absent or null.
                            geofence.opacity = zoneJSON.has("opacity") && !zoneJSON.isNull("opacity") ? (float) zoneJSON.getDouble("opacity") : (float) 50;

                            if (!zoneJSON.isNull("zone_lat_lng_points")) {
                                JSONArray pointArray = zoneJSON.getJSONArray("zone_lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    pJSON = pJSON.getJSONObject("lat_lng_point");
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    geofence.points.add(position);
                                }
                            }
                            alertDefinition.geofence = geofence;
                        }
                    } else {
                        // Parse landmark
                        if (!item.isNull("landmark")) {
                            JSONObject landmarkJSON = item.getJSONObject("landmark");
                            Landmark landmark = new Landmark();
                            landmark.id = landmarkJSON.getLong("id");
                            landmark.name = landmarkJSON.getString("name");
                            // Outside zones the landmark radius comes from its own "radius" field.
                            landmark.radius = landmarkJSON.getLong("radius");
                            landmark.isSharedWithAccount = landmarkJSON.getBoolean("is_shared_with_account");
                            JSONObject pJSON = landmarkJSON.getJSONObject("lat_lng_point");
                            Position position = new Position();
                            position.latitude = pJSON.getDouble("latitude");
                            position.longitude = pJSON.getDouble("longitude");
                            landmark.location = position;
                            alertDefinition.landmark = landmark;
                        }

                        // Parse geofence
                        if (!item.isNull("geofence")) {
                            JSONObject geofenceJSON = item.getJSONObject("geofence");
                            Geofence geofence = new Geofence();
                            geofence.id = geofenceJSON.getLong("id");
                            geofence.name = geofenceJSON.getString("name");
                            geofence.fillHexColor = geofenceJSON.getString("fill_color");
                            geofence.edgeHexColor = geofenceJSON.getString("edge_color");
                            geofence.fillHexColor = geofence.fillHexColor.contains("#") ? geofence.fillHexColor : "#" + geofence.fillHexColor;
                            geofence.edgeHexColor = geofence.edgeHexColor.contains("#") ? geofence.edgeHexColor : "#" + geofence.edgeHexColor;

                            // Here opacity is required; a missing one fails the whole parse.
                            geofence.opacity = (float) geofenceJSON.getDouble("opacity");

                            if (!geofenceJSON.isNull("lat_lng_points")) {
                                JSONArray pointArray = geofenceJSON.getJSONArray("lat_lng_points");
                                for (int indx = 0; indx < pointArray.length(); indx++) {
                                    JSONObject pJSON = pointArray.getJSONObject(indx);
                                    Position position = new Position();
                                    position.latitude = pJSON.getDouble("latitude");
                                    position.longitude = pJSON.getDouble("longitude");
                                    geofence.points.add(position);
                                }
                            }
                            alertDefinition.geofence = geofence;
                        }
                    }

                    // Only add the active alert definitions that are running on the device
                    if (alertDefinition.isRunningOnDevice && !alertDefinition.isDeactivated) {
                        alertsDefinitions.add(alertDefinition);
                    }
                }
                rep.isSuccess = true;
                rep.data = alertsDefinitions;
            } else {
                rep.isSuccess = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        } catch (Exception e) {
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        }
        return rep;
    }


    /**
     * GETs the alerts history from the server
     * Notifies to the receiver with either
     * ALERTS_HISTORY, REST_ERROR or
     * REST_SERVER_DOWN
     *
     * @param assetId the asset whose alert events are requested
     * @param maxAlerts the maximum number of alert events to request
     */
    public void GetAlertsHistory (long assetId, int maxAlerts) {

        // Asset 12 with maxAlerts 50 gives ".../asset/12/alert-events/max/50".
        String urlAddress = GetSecureRestServer() + "asset/" + assetId + "/alert-events/max/" + maxAlerts;

        mRequestQueue.getCache().remove(urlAddress);

        SDebug.Error(LOG_TAG, "ALERTS HISTORY : " + urlAddress);

        JsonRequest jsObjRequest = new JsonRequest (Request.Method.GET, urlAddress,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            GetResponse rep = parseAlertsEventsJson(response.toString());
                            if (rep.isSuccess) {
                                SMisc.notifyBroadcastAlertEvents(context, ALERTS_HISTORY, (ArrayList <AlertEvent>) rep.data);
                            } else {
                                SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERTS_HISTORY.toString());
                            }
                        } catch (Exception e) {
                            SDebug.Error(LOG_TAG, "AlertsHistory JSON Error: " + e.toString());
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERTS_HISTORY.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SDebug.Error(LOG_TAG, "Alerts History VolleyError " +error.toString());
                        SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        add(jsObjRequest);
    }


    /**
     * Builds alert events with UTC dates; each event's embedded alert definition is run through
     * parseAlertsDefinitionsJson by wrapping it as a one-item success reply.
     */
    public static GetResponse<ArrayList<AlertEvent>> parseAlertsEventsJson (String json) {

        GetResponse rep = new GetResponse <ArrayList<AlertEvent>>();

        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("success")) {
                ArrayList <AlertEvent> alertEventList = new ArrayList <>();
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);

                    // Pick the alert data
                    AlertEvent alertEvent 			= new AlertEvent ();
                    alertEvent.id 					= item.getLong("id");
                    try {
                        if (!item.isNull("date_created"))
                            alertEvent.dateCreated = format.parse( item.getString("date_created"));
                    } catch (ParseException e) {
                        SDebug.Error(LOG_TAG, "Call History Exception : " + e.toString());
                    }

                    alertEvent.alertDefinitionId 	= item.getLong("alert_definition_id");
                    alertEvent.assetId = item.getLong("asset_id");
                    alertEvent.latitude = item.isNull("latitude") ? 0 : item.getDouble("latitude");
                    alertEvent.longitude = item.isNull("longitude") ? 0 : item.getDouble("longitude");
                    // Null position fields read as 0 and null details or address as empty text;
                    // speed is read as a whole number.
                    alertEvent.speedMph = item.isNull("speed") ? 0 : item.getInt("speed");
                    alertEvent.details = item.isNull("details") ? "" : item.getString("details");
                    alertEvent.address = item.isNull("address") ? "" : item.getString("address");

                    // Pick the alert definition
                    ArrayList <AlertDefinition> alertDefinitionList = (ArrayList <AlertDefinition>)
                            parseAlertsDefinitionsJson(
                            "{ \"success\":true, \"data\": [ " + item.getJSONObject("alert_definition").toString() +"]}"
                            ).data;
                    // That parser drops definitions not running on the device or deactivated; for
                    // such an event the list is empty, get(0) throws, and the whole history is
                    // reported as failed.
                    alertEvent.alertDefinition = alertDefinitionList.get(0);

                    alertEventList.add( alertEvent );
                }
                rep.isSuccess = true;
                rep.data = alertEventList;
            } else rep.isSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        } catch (Exception e) {
            rep.isSuccess = false;
            rep.errorMessage = e.toString();
        }
        return rep;
    }

    /**
     * Requests call history for the given user's asset, with the record count in the path; without
     * a user or asset nothing is sent.
     */
    public void GetCallHistory(User loggedUser, long startDate, long endDate, int maxRecords) {
        if(loggedUser != null && loggedUser.asset != null) {

            String url = GetSecureRestServer() + "asset/" + loggedUser.assetId + "/call-history/null/" +
                    maxRecords;

            // Reset the cache
            mRequestQueue.getCache().remove(url);
            SDebug.Error(LOG_TAG, "CALL HISTORY: " + url);

            JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    SDebug.Error(LOG_TAG, "OnCallHistoryResponse");

                    try {
                        if (!response.getBoolean("success")) {
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                            return;
                        }

                        final JSONArray data = response.getJSONArray("data");

                        // Parsing moves to a background thread because records without
                        // has_recording_file trigger a blocking HEAD request, and Android forbids
                        // network calls on the main thread, where Volley delivers replies.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                                    ArrayList<CallHistory> callHistoryArray = new ArrayList<CallHistory>();

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject jSONObj = (JSONObject) data.get(i);
                                        CallHistory sh = new CallHistory();

                                        sh.id = jSONObj.getLong("id");
                                        sh.assetId = jSONObj.getLong("asset_id");
                                        sh.isEmergency = jSONObj.getBoolean("is_emergency");
                                        sh.isGroup = jSONObj.getBoolean("is_group_call");
                                        sh.sourceAssetName = jSONObj.getString("sourceAsset");

                                        // Names starting with "deleted" mark the record deleted
                                        // and lose their first 34 characters; a shorter name keeps
                                        // its text and the error is only logged.
                                        if (sh.sourceAssetName.startsWith("deleted")) {
                                            sh.isDeleted = true;
                                            try {
                                                sh.sourceAssetName = sh.sourceAssetName.substring(34);
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        }

                                        if (sh.isGroup) {
                                            sh.destinationId = jSONObj.getLong("destination_group_id");
                                            sh.entityName = jSONObj.getString("groupName");
                                            try {
                                                if (sh.entityName.startsWith("deleted")) {
                                                    sh.isDeleted = true;
                                                    sh.entityName = sh.entityName.substring(34);
                                                }
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        } else {
                                            sh.destinationId = jSONObj.getLong("destination_asset_id");
                                            sh.entityName = jSONObj.getString("destinationAsset");
                                            try {
                                                if (sh.entityName.startsWith("deleted")) {
                                                    sh.isDeleted = true;
                                                    sh.entityName = sh.entityName.substring(34);
                                                }
                                            } catch (Exception ex) {
                                                SDebug.Error(LOG_TAG, "GetCallHistory exception: " + ex.toString());
                                            }
                                        }

                                        sh.isOutgoing = jSONObj.getBoolean("is_initiator");
                                        sh.callStatus = jSONObj.getString("call_status");
                                        if (jSONObj.has("duration")) {
                                            sh.duration = jSONObj.getString("duration");
                                        }

                                        // Duration loses its "s": "12s" becomes "12"; a missing
                                        // duration becomes "0".
                                        if (sh.duration != null) {
                                            sh.duration = sh.duration.replace("s", "");
                                        } else {
                                            sh.duration = "0";
                                        }

                                        try {
                                            if (!jSONObj.isNull("date_created")) {
                                                sh.date = formatter.parse(jSONObj.getString("date_created"));
                                            }
                                        } catch (ParseException ex) {
                                            SDebug.Error(LOG_TAG, "Call History Exception : " + ex.toString());
                                        }

                                        // Recording URL from the configured apiAddress: account 7,
                                        // asset 12, date 1000 ms and group 3 give
                                        // ".../secure/records/7_12_1000_3.mp3", a private call to
                                        // 3 ".../7_12_1000_private_3.mp3". A record without a
                                        // parsable date_created leaves date null, so getTime
                                        // throws and the whole list is reported as REST_ERROR.
                                        sh.fileAddress = loggedUser.configuration.apiAddress + (loggedUser.configuration.apiAddress.endsWith("/") ? "" : "/") +
                                                "secure/records/" + loggedUser.accountId + "_" + sh.assetId + "_" + sh.date.getTime() + (sh.isGroup ? "_" : "_private_") + sh.destinationId + ".mp3";

                                        // When has_recording_file is present it decides directly
                                        // and the HEAD request is skipped.
                                        sh.isOnServer = jSONObj.has("has_recording_file") ? jSONObj.getBoolean("has_recording_file") : fileExistsOnServer(sh.fileAddress);

                                        callHistoryArray.add(sh);
                                    }

                                    SDebug.Error(LOG_TAG, "CALL HISTORY RECEIVED ");
                                    // Delivered from the worker thread as a CALL_HISTORY
                                    // broadcast.
                                    SMisc.notifyBroadcastCalls(context, CALL_HISTORY, callHistoryArray);

                                } catch (Exception e) {
                                    SDebug.Error(LOG_TAG, "CallHistory JSON Error: " + e.toString());
                                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                                }
                            }
                        }).start();
                    } catch (JSONException e) {
                        SDebug.Error(LOG_TAG, "CallHistory JSON Error: " + e.toString());
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.CALL_HISTORY.toString());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    SDebug.Error(LOG_TAG, "Call History VolleyError " + error.toString());
                    SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
                }
            });

    // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
        }
        else {
            SDebug.Error(LOG_TAG, "Could not get GetCallHistory because of null user");
        }
    }

    /**
     * Checks on a new thread whether a recording answers with HTTP 200, adding the current token
     * as an "auth" query parameter; the listener is called on that thread.
     */
    public static void checkFileExistsOnServer(final String url, final RecordingExistsResponse delegate) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                String urlQuery = url + "?auth=" + JsonRequest.token.key;
                boolean result = fileExistsOnServer(urlQuery);
                if (delegate != null) {
                    delegate.onResult(result);
                }
            }
        });
        thread.start();
    }

    private static boolean fileExistsOnServer(String requestUrl) {
        // the query may carry the auth token, keep it out of the log
        String logUrl = requestUrl != null && requestUrl.indexOf('?') >= 0
                ? requestUrl.substring(0, requestUrl.indexOf('?')) : requestUrl;
        SDebug.Error(LOG_TAG, "fileExistsOnServer " + logUrl);
        boolean result = false;
        try {
            // setFollowRedirects is static, so it turns off redirects for every HttpURLConnection
            // created afterwards in the process; here a redirect counts as missing, since only 200
            // returns true.
            HttpURLConnection.setFollowRedirects(false);

            // HTTPS connections get a TLSSocketFactory built on this TLSv1 context.
            SSLContext sslcontext = SSLContext.getInstance("TLSv1");
            sslcontext.init(null, null, new java.security.SecureRandom());

            HttpURLConnection con = (HttpURLConnection) new URL(requestUrl).openConnection();
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(new TLSSocketFactory(sslcontext));
            }
            // HEAD asks for the status only, without downloading the file.
            con.setRequestMethod("HEAD");
            result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            con.disconnect();

        } catch (Exception e) {
            // Any failure, such as a bad URL or no network, leaves the result false.
            SDebug.Error(LOG_TAG, "EXCEPTION in fileExistsOnServer : " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void getGoogleReverseGeocoding(double latitude, double longitude, String apiKey, ReverseGeocodingResponse delegate) {

        getReverseGeocodingPrivate(latitude, longitude, apiKey, delegate, "google");
    }

    @Override
    public void getOsmReverseGeocoding(double latitude, double longitude, String apiKey, ReverseGeocodingResponse delegate) {

        getReverseGeocodingPrivate(latitude, longitude, apiKey, delegate, "osm");
    }

    /**
     * The Google URL formats coordinates with six decimals and a '.' separator through
     * Locale.ENGLISH, so 40.5 becomes "40.500000", and appends the device's country code as the
     * language.
     */
    private void getReverseGeocodingPrivate(double lat, double lng, String apiKey, final ReverseGeocodingResponse delegate, final String provider) {
        // Google is the default provider
        String url = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&key=%3$s&sensor=true&language=" + Locale.getDefault().getCountry(), lat, lng, apiKey);

        // OSM replaces the Google URL entirely and needs no key.
        if (provider.toLowerCase().equals("osm")) {
            url = String.format(Locale.ENGLISH, "https://nominatim.openstreetmap.org/reverse?lat=%1$f&lon=%2$f&zoom=18&format=jsonv2&limit=1", lat, lng);
        }

        SDebug.Error(LOG_TAG, "GET REVERSE GEOCODING" + url);

        // Reset the cache
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    GetResponse<ArrayList<String>> result = parseReverseGeocodingJson(response.toString(), provider);
                    if (!result.isSuccess) {
                        if (delegate != null) {
                            delegate.onFailed("REST_ERROR | success = false");
                        } else {
                            SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ALERT_DEFINITIONS.toString());
                        }
                        return;
                    }

                    SDebug.Error(LOG_TAG, "RECEIVED " + ((ArrayList<String>) result.data).size() + " ADDRESSES");
                    if (delegate != null) {
                        // Without a listener a successful result is dropped; nothing is broadcast.
                        delegate.onSuccess((ArrayList<String>) result.data);
                    }

                } catch (Exception e) {
                    // Exceptions only broadcast REST_ERROR; the listener is not called.
                    SDebug.Error(LOG_TAG, "REVERSE GEOCODING ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.REVERSE_GEOCODING.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "REVERSE GEOCODING ERROR " + error.toString());
                if (delegate != null) {
                    delegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                }
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }

    /**
     * Reduces a geocoding reply to address strings: every formatted_address for Google, the single
     * display_name for OSM; any other provider name leaves the result as GetResponse created it.
     */
    public static GetResponse<ArrayList<String>> parseReverseGeocodingJson(String response, String provider) {
        GetResponse<ArrayList<String>> result = new GetResponse<ArrayList<String>>();
        String vendor = provider.toLowerCase();

        try {
            JSONObject jSONObj = new JSONObject(response);

            if (vendor.equals("google")) {
                // A Google status other than "OK" fails with the status as error code; if
                // error_message is also missing, the JSON catch replaces the message with the
                // exception text but keeps the code, e.g. "ZERO_RESULTS".
                if (!jSONObj.getString("status").equals("OK")) {
                    result.isSuccess = false;
                    result.errorCode = jSONObj.getString("status");
                    result.errorMessage = jSONObj.getString("error_message");
                    return result;
                }
                JSONArray array = jSONObj.getJSONArray("results");
                ArrayList<String> idArray = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String formatted_address = jsonObject.getString("formatted_address");
                    idArray.add(formatted_address);
                }

                result.isSuccess = true;
                result.data = idArray;

            } else


            if (vendor.equals("osm")) {
                // Nominatim reports problems in an "error" field.
                if (jSONObj.has("error")) {
                    result.isSuccess = false;
                    result.errorMessage = jSONObj.getString("error");
                    result.errorMessage = jSONObj.getString("error");
                    return result;
                }

                ArrayList<String> idArray = new ArrayList<String>();
                idArray.add(jSONObj.getString("display_name"));
                result.isSuccess = true;
                result.data = idArray;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        } catch (Exception e) {
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        }
        return result;
    }

    @Override
    public void getBeacons(ArrayList<String> macAddresses, BeaconsResponse delegate) {
        // Beacons are fetched for the whole account through the v2 route.
        getBeaconsPrivateV2(delegate);
    }

    /**
     * <strong>v2</strong>
     * get Beacons Info for current user
     *
     * @param delegate callback that receives the beacons or the failure
     */
    private void getBeaconsPrivateV2(final BeaconsResponse delegate) {
        // Needs AppParams.loggedUser set, since the account id ends the path: account 7 gives
        // ".../v2/beacons/7".
        String url = GetSecureRestServer()
                + "v2"
                + "/beacons/"
                + AppParams.loggedUser.accountId;
        // Reset the cache
        mRequestQueue.getCache().remove(url);

        SDebug.Error(LOG_TAG, "[BeaconsInfo] BEACONS: " + url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    GetResponse<ArrayList<BeaconInfo>> result = parseBeaconsJson(response.toString());
                    // A success:false reply is only broadcast; the listener is not called.
                    if (!result.isSuccess) {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.BEACONS_INFO.toString());
                        return;
                    }
                    if (delegate != null) {
                        delegate.onSuccess(result.data);
                    }

                } catch (Exception ex) {
                    SDebug.Error(LOG_TAG, "[BeaconsInfo] BeaconsInfo JSON Error: " + ex.toString());
                    if (delegate != null) {
                        delegate.onFailed(ex.toString());
                    } else {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.BEACONS_INFO.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "[BeaconsInfo] VolleyError " + error.toString());
                // The error body is logged before the listener hears of the failure.
                handleRestErrorMessage(error, "[BeaconsInfo] ");
                if (delegate != null) delegate.onFailed(error.toString());
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }

    /**
     * Logs the body of a failed reply with the given prefix: a 503 body as a maintenance notice,
     * any other body as an error, shown as JSON where it parses. Nothing is returned or broadcast.
     */
    private void handleRestErrorMessage(VolleyError error, String messagePrefix) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
            new Maintenance();
            String maintenanceBody = new String(error.networkResponse.data);
            SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage error.networkResponse.data: " + new String(error.networkResponse.data));
            try {
                JSONObject maintenanceMessage = new JSONObject(maintenanceBody);
                SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + maintenanceMessage.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + e.toString());
            }
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String errorBody = new String(error.networkResponse.data);
                SDebug.Error(LOG_TAG, "handleRestErrorMessage | success:false " + new String(error.networkResponse.data));
                try {
                    JSONObject errorMessage = new JSONObject(errorBody);
                    SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + errorMessage.toString());
                } catch (JSONException e) {
                    SDebug.Error(LOG_TAG, messagePrefix + "handleRestErrorMessage | " + e.toString());
                }
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, messagePrefix + "Error handling handleRestErrorMessage VolleyError: " + e.toString());
            }
        }
    }

    /**
     * Each item in data is handed to BeaconInfo as JSON text.
     */
    public static GetResponse<ArrayList<BeaconInfo>> parseBeaconsJson(String response) {
        GetResponse<ArrayList<BeaconInfo>> result = new GetResponse<>();

        try {
            JSONObject json = new JSONObject(response);

            if (!json.getBoolean("success")) {
                // the caller reports the failure
                result.isSuccess = false;
                return result;
            }
            ArrayList<BeaconInfo> beaconInfoArray = new ArrayList<BeaconInfo>();
            JSONArray data = json.getJSONArray("data");

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                BeaconInfo beaconInfo = new BeaconInfo(jsonObject.toString());
                beaconInfoArray.add(beaconInfo);
            }
            result.isSuccess = true;
            result.data = beaconInfoArray;

        } catch (JSONException e) {
            e.printStackTrace();
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        } catch (Exception e) {
            result.isSuccess = false;
            result.errorMessage = e.toString();
            return result;
        }

        return result;
    }

    /**
     * Loads the messages between two ids and broadcasts them as MESSAGES_RESPONSE; failures go out
     * as REST_ERROR with MESSAGES or as REST_SERVER_DOWN.
     */
    public void GetMessages(long myId, long friendId) {

        String url = GetSecureRestServer()
                + "messages/" + myId + "/" + friendId;

        SDebug.Error(LOG_TAG, "GetMessages: " + url);

        // Reset the cache
        mRequestQueue.getCache().remove(url);

        JsonRequest jsObjRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray data;
                try {
                    if (!response.getBoolean("success")) {
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                        return;
                    }
                    data = response.getJSONArray("data");

                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "MESSAGES ERROR : " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                    return;
                }

                ArrayList<TextMessage> messages = new ArrayList<>();

                try {
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject jSONObj = data.getJSONObject(i);
                        TextMessage tm = new TextMessage();

                        tm.messageId = jSONObj.getLong("idx");
                        tm.sender_asset_id = jSONObj.getLong("sc_id_sour");
                        tm.target_asset_id = jSONObj.getLong("sc_id_dest");
                        tm.is_alert = jSONObj.getBoolean("is_alert");
                        tm.is_ack_required = jSONObj.getBoolean("is_ack_required");
                        if (jSONObj.has("time_ack")) {
                            tm.time_ack = jSONObj.getString("time_ack");
                        } else {
                            tm.time_ack = "null";
                        }

                        // When user_id is set it fills whichever of sender and target is 0, sender
                        // first.
                        if (!jSONObj.isNull("user_id")) {
                            if (tm.sender_asset_id == 0) {
                                tm.sender_asset_id = jSONObj.getLong("user_id");
                            } else if (tm.target_asset_id == 0) {
                                tm.target_asset_id = jSONObj.getLong("user_id");
                            }
                        }

                        // Times arrive in seconds and are stored in milliseconds: timegmt 1600
                        // becomes 1600000.
                        tm.setTimeGMT(jSONObj.getLong("timegmt") * 1000);
                        tm.setScheduledTimeGMT(jSONObj.getLong("sched_timegmt") * 1000);

                        int status = jSONObj.getInt("status");
                        if (status == 0 || status == 6) {
                            tm.status = TextMessage.Status.SENDING;
                        } else
                        if (status == 5 || status == 7) {
                            tm.status = TextMessage.Status.EMAIL;
                        } else
                        if (status == 2 || status == 4) {
                            tm.status = TextMessage.Status.READ;
                        } else
                        if (status == 1 || status == 5) {
                            tm.status = TextMessage.Status.UNREAD;
                        } else {
                            tm.status = TextMessage.Status.SENT;
                        }

                        // The stored status comes from TextMessage.getStatusFromInt.
                        tm.status = TextMessage.getStatusFromInt(status);
                        tm.message = jSONObj.getString("mess");
                        tm.sequence = jSONObj.getString("seq_id");
                        tm.latitude = jSONObj.getDouble("lat");
                        tm.longitude = jSONObj.getDouble("lng");
                        // Any nonzero "deleted" marks the message deleted.
                        tm.isDeleted = jSONObj.getInt("deleted") == 0 ? false : true;

                        messages.add(tm);
                    }

                    SDebug.Error(LOG_TAG, "RECEIVED " + messages.size() + " MESSAGES");
                    SMisc.notifyBroadcastMessages(context, "MESSAGES_RESPONSE", messages);
                } catch (JSONException e) {
                    // A missing field stops the loop; no messages are broadcast, only REST_ERROR.
                    SDebug.Error(LOG_TAG, "Messages Error: " + e.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.MESSAGES.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "Messages VolleyError " + error.toString());
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", "MESSAGES_RESPONSE");
            }
        });

        // Retry once on timeout
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Access the RequestQueue through your singleton class.
        add(jsObjRequest);
    }

    /**
     * Call kinds used in the UpdateCallStatus path; each value's text equals its name.
     */
    public enum CallType {
        PTT("PTT"),
        FULL("FULL"),
        UNKNOWN("UNKNOWN");

        private String value;

        CallType(String s) {
            value = s;
        }

        /**
         * Exact, case-sensitive match; any other text gives UNKNOWN, and a null string throws, as
         * a switch on a null String does.
         */
        public static CallType fromString(String str) {
            switch (str) {
                case "PTT":
                    return PTT;
                case "FULL":
                    return FULL;
                default:
                    return UNKNOWN;
            }
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Function for updating the call status on server
     * @param callType CallType
     * @param state PTTState
     * @param fromId Long
     * @param toId Long
     */
    public void UpdateCallStatus(CallType callType, PTTState state, Long fromId, Long toId) {

        // The path uses the enum names, e.g. PTT from 4 to 9 gives
        // ".../call/PTT/state/<state>/from/4/to/9".
        String url = GetSecureRestServer() + "call/" + callType.toString() + "/state/" + state.toString() + "/from/" + fromId + "/to/" + toId;
        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        // A StringRequest, so the reply is not parsed; success and failure are only logged.
        StringRequest rs = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SDebug.Error(LOG_TAG, "UPDATE CALL STATUS SUCCESS");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "UPDATE CALL STATUS FAILED: " + error.toString());
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        add(rs);
    }


    /**
     * Creates an arraylist of the icons that can be used for assets.
     *
     *  The IconType object is constructed using the following parameters from left to right:
     * - the id of the icon according to service icon classification
     * - the icon name used by the service
     * - the resource name of the icon
     * - the name of the icon displayed on the IconChooser list
     * - the drawable of the icon
     */

    public ArrayList<IconType> GetIconTypes() {

        // Ids run from 0 to 48 in list order, so an icon id can index the list directly; the login
        // and bridge parsers wrap larger ids into this range.
        ArrayList<IconType> result = new ArrayList<>();
        result.add(new IconType(0, "default", "default", "Default", R.drawable.pin_default));
        result.add(new IconType(1, "linx_01", "linx_01", "Linx 1", R.drawable.pin_linx_01));
        result.add(new IconType(2, "linx_02", "linx_02", "Linx 2", R.drawable.pin_linx_02));
        result.add(new IconType(3, "bigcar2", "car_03", "Car 3", R.drawable.pin_car_03));
        result.add(new IconType(4, "army", "army_01", "Army", R.drawable.pin_army_01));
        result.add(new IconType(5, "car0", "car_04", "Car 4", R.drawable.pin_car_04));
        result.add(new IconType(6, "dodge", "dodge_01", "Dodge", R.drawable.pin_dodge_01));
        result.add(new IconType(7, "Police1", "police_02", "Police 2", R.drawable.pin_police_02));
        result.add(new IconType(8, "peoplepurple", "people_05", "People 5", R.drawable.pin_people_05));
        result.add(new IconType(9, "peoplegreen", "people_02", "People 2", R.drawable.pin_people_02));

        result.add(new IconType(10, "Jeep", "jeep_01", "Jeep", R.drawable.pin_jeep_01));
        result.add(new IconType(11, "firetruck2", "firetruck_04", "Fire Truck 4", R.drawable.pin_firetruck_04));
        result.add(new IconType(12, "Minicar2", "minicar_02", "MiniCar 2", R.drawable.pin_minicar_02));
        result.add(new IconType(13, "truck5", "truck_06", "Truck 6", R.drawable.pin_truck_06));
        result.add(new IconType(14, "Minicar", "minicar_01", "MiniCar 1", R.drawable.pin_minicar_01));
        result.add(new IconType(15, "classycar", "classic_car_02", "Classic Car 2", R.drawable.pin_classic_car_02));
        result.add(new IconType(16, "bus2", "bus_02", "Bus 2", R.drawable.pin_bus_02));
        result.add(new IconType(17, "Longhaul", "longhaul_01", "Long Haul", R.drawable.pin_longhaul_01));
        result.add(new IconType(18, "Classic-Car-66", "classic_car_01", "Classic Car 1", R.drawable.pin_classic_car_01));
        result.add(new IconType(19, "bigcar1", "car_02", "Car 2", R.drawable.pin_car_02));

        result.add(new IconType(20, "bigcar0", "car_01", "Car 1", R.drawable.pin_car_01));
        result.add(new IconType(21, "LorryGreen", "lorry_01", "Lorry", R.drawable.pin_lorry_01));
        result.add(new IconType(22, "peopleblue", "people_01", "People 1", R.drawable.pin_people_01));
        result.add(new IconType(23, "firetruck1", "firetruck_03", "Fire Truck 3", R.drawable.pin_firetruck_03));
        result.add(new IconType(24, "truck2", "truck_03", "Truck 3", R.drawable.pin_truck_03));
        result.add(new IconType(25, "truck3", "truck_04", "Truck 4", R.drawable.pin_truck_04));
        result.add(new IconType(26, "TowTruckYellow", "tow_truck_01", "Tow Truck", R.drawable.pin_tow_truck_01));
        result.add(new IconType(27, "TractorUnitBlack", "tractor_unit", "Tractor Unit", R.drawable.pin_tractor_unit));
        result.add(new IconType(28, "CabrioletRed", "cabriolet_01", "Carbriolet", R.drawable.pin_cabriolet_01));
        result.add(new IconType(29, "TruckYellow", "truck_08", "Truck 8", R.drawable.pin_truck_08));

        result.add(new IconType(30, "taxi", "taxi_01", "Taxi 1", R.drawable.pin_taxi_01));
        result.add(new IconType(31, "car1", "car_05", "Car 5", R.drawable.pin_car_05));
        result.add(new IconType(32, "peoplepink", "people_04", "People 4", R.drawable.pin_people_04));
        result.add(new IconType(33, "firefighters2", "firetruck_02", "Fire Truck 2", R.drawable.pin_firetruck_02));
        result.add(new IconType(34, "CarGrey", "car_08", "Car 8", R.drawable.pin_car_08));
        result.add(new IconType(35, "minibus", "minibus_01", "Van 1", R.drawable.pin_minibus_01));
        result.add(new IconType(36, "schoolbus2", "school_bus_02", "School Bus 2", R.drawable.pin_school_bus_02));
        result.add(new IconType(37, "truck4", "truck_05", "Truck 5", R.drawable.pin_truck_05));
        result.add(new IconType(38, "peoplegrey", "people_03", "People 3", R.drawable.pin_people_03));
        result.add(new IconType(39, "ambulance_01", "ambulance_01", "Ambulance 1", R.drawable.pin_ambulance_01));

        result.add(new IconType(40, "truck0", "truck_01", "Truck 1", R.drawable.pin_truck_01));
        result.add(new IconType(41, "wagon", "wagon_01", "Wagon", R.drawable.pin_wagon_01));
        result.add(new IconType(42, "truck6", "truck_07", "Truck 7", R.drawable.pin_truck_07));
        result.add(new IconType(43, "car3", "car_07", "Car 7", R.drawable.pin_car_07));
        result.add(new IconType(44, "bus", "tour_bus_01", "Tour Bus 1", R.drawable.pin_tour_bus_01));
        result.add(new IconType(45, "FireEscape", "firetruck_01", "FireTruck 1", R.drawable.pin_firetruck_01));
        result.add(new IconType(46, "police", "police_01", "Police 1", R.drawable.pin_police_01));
        result.add(new IconType(47, "schoolbus", "school_bus_01", "School Bus 1", R.drawable.pin_school_bus_01));
        // Last of 49 entries, matching the modulus 49 the parsers use to wrap icon ids.
        result.add(new IconType(48, "truck1", "truck_02", "Truck 2", R.drawable.pin_truck_02));

        return result;

    }

    /**
     * Posts the ARS flag for an asset to the gateway and only checks the reply's shape.
     */
    public void sendARS(long assetId, final boolean ars) {

        // gateway/asset/$ASSETID/ars/$ARS/$MINSPEED

        String url = GetSecureRestServer() + "gateway/asset/" + assetId + "/ars/" + ars + "/0";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    boolean success = response.getBoolean("success");
                    if (!success) {
                        //error object returned, send REST_ERROR notification
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ARS_POST.toString());
                        return;
                    }
                    // The data id and ars_time are read only to check they exist; a missing one is
                    // reported as REST_ERROR.
                    JSONObject data = response.getJSONObject("data");
                    data.getInt("id");
                    data.getString("ars_time");
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "ARS Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.ARS_POST.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "ARS VolleyError " + error.toString());
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void updateAssetMPHSetting(final boolean mphSetting) {
        // Needs AppParams.loggedUser; the setting travels URL-encoded in the path.
        long userId = AppParams.loggedUser.id;
        // /user/$ASSETID/settings/$SETTINGSJSONSTRING
        // %7B%22is_mph%22%3A%20false%7D  --> {"is_mph": false}
        String url = GetSecureRestServer() + "user/" + userId + "/settings/" + "%7B%22is_mph%22%3A%20" + mphSetting + "%7D";
        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.PUT, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    // success:false is only logged; only a malformed reply or a network error is
                    // broadcast.
                    if (!success) {
                        SDebug.Error(LOG_TAG, "success");
                        return;
                    }
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "PUT_IS_MPH Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    //POST Message
    public void sendMessagePOST(JSONObject msg, Long fromAssetId, long destinationGroup, Long destAssetId) {

        // Uses the separate message server: from 4 to group 2 and asset 9 gives
        // "asset/4/message/dest-group/2/dest-asset/9".
        String url = getRestServerMessage() + "asset/" + fromAssetId + "/message/" + "dest-group/" + destinationGroup + "/dest-asset/" + destAssetId;

        // Group 0 means a private message, sent with dest-group "null":
        // "asset/4/message/dest-group/null/dest-asset/9".
        if (destinationGroup == 0) url = getRestServerMessage() + "asset/" + fromAssetId + "/message/" + "dest-group/null/dest-asset/" + destAssetId;

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                msg, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only checks that the reply has "success"; its value and any network error
                    // are only logged.
                    response.getBoolean("success");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    SDebug.Error(LOG_TAG, "SendMsg Error: " + ex.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SDebug.Error(LOG_TAG, "VolleyError " + error.toString());
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);

    }

    public void sendLocation(long assetId, Location location) {

        // All data rides in the path: latitude, longitude, speed cut to whole metres per second
        // (12.9 becomes 12) and the location time in milliseconds.
        String url = GetSecureRestServer() + "gateway/asset/" + assetId + "/position/" + location.getLatitude() + "/" + location.getLongitude() + "/" + (int) location.getSpeed() + "/" + location.getTime();
        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        JsonRequest rs = new JsonRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (!success) {
                        //error object returned, send REST_ERROR notification
                        SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LOCATION_POST.toString());
                        return;
                    }
                    // The data id is read only to check the reply's shape.
                    JSONObject data = response.getJSONObject("data");
                    data.getInt("id");
                } catch (JSONException ex) {
                    // parse exception, send REST_ERROR notification
                    SDebug.Error(LOG_TAG, "LocationPost Error: " + ex.toString());
                    SMisc.notifyBroadcast(context, "REST_ERROR", REST_EVENT.LOCATION_POST.toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void getVersion(final IRest.VersionResponseListener delegate) {
        String url = GetUnsecureRestServer();
        if (url.contains("api")) url = url.replace("/api", "");
        url += "dispatcher/resources/config.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String version = "";
                try {
                    JSONObject data = response;
                    // A missing version field fails with the JSON error.
                    version = data.get("version").toString();
                    if (delegate != null) delegate.onVersionReceived(version);
                } catch (JSONException ex) {
                    // parse exception
                    SDebug.Error(LOG_TAG, "GetVersion Error: " + ex.toString());
                    if (delegate != null) delegate.onFailed(ex.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                SDebug.Error(LOG_TAG, "GetVersion ErrorListener(): " + error.toString());
                if (delegate != null) delegate.onFailed(error.toString());
                // Network errors both tell the listener and broadcast REST_SERVER_DOWN.
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void getLoginBanner(final IRest.LoginBannerResponseListener delegate){
        String url = GetUnsecureRestServer();
        if (url.contains("api")) url = url.replace("/api", "");
        url += "dispatcher/resources/config.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        JsonRequest rs = new JsonRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String banner = "";
                try {
                    JSONObject data = response;
                    // A missing or null banner returns without any callback.
                    if(!data.has("loginBanner") || data.isNull("loginBanner"))
                        return;
                    banner = data.get("loginBanner").toString();
                    if (delegate != null) delegate.onLoginBannerReceived(banner);
                } catch (JSONException ex) {
                    // parse exception
                    SDebug.Error(LOG_TAG, "GetBanner Error: " + ex.toString());
                    if (delegate != null) delegate.onFailed(ex.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                SDebug.Error(LOG_TAG, "GetBanner ErrorListener(): " + error.toString());
                if (delegate != null) delegate.onFailed(error.toString());
                SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
            }
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }

    public void getCompany(final IRest.CompanyResponseListener listener) {

        String server = GetUnsecureRestServer();
        // Same "/api" removal as getVersion; the trimmed base is also the root for logo URLs.
        if (server.contains("api")) server = server.replace("/api", "");
        String url = server;
        url += "dispatcher/resources/companies.json";

        // remove cache
        Cache cache = mRequestQueue.getCache();
        cache.remove(url);

        SDebug.Error(LOG_TAG, "WEB SERVER : " + url);

        final String finalUrl = server;
        JsonRequest rs = new JsonRequest(Request.Method.GET, url, null, response -> {

            String companyURL = "";
            String companyName = "";
            String companyMotto = "";
            String scale = "";

            JSONArray data;
            try {
                data = response.getJSONArray("data");
            } catch (JSONException e) {
                SDebug.Error(LOG_TAG, "GetCompany Error: " + e.toString());
                if (listener != null) listener.onFailed(e.toString());
                return;
            }

            try {
                for(int i=0;i<data.length();i++){ // theoretically when finding the first match it can stop
                    JSONObject company = data.getJSONObject(i);
                    String temp = company.get("route").toString();
                    // Only entries whose route equals COMPANY count; the loop goes on, so a later
                    // match overrides an earlier one.
                    if(!temp.equals(COMPANY))
                        continue;

                    // Logo paths are relative to the dispatcher folder: logo "img/a.png" gives
                    // base plus "dispatcher/img/a.png".
                    companyURL = finalUrl + "dispatcher/" + company.getString("logo");
                    companyName = company.getString("title");
                    companyMotto = company.getString("motto");

                    if(!company.isNull("mobileImages")){
                        JSONArray logos = company.getJSONArray("mobileImages");
                        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

                        // Density buckets: up to 120 dpi ldpi, 160 mdpi, 240 hdpi, 320 xhdpi, 480
                        // xxhdpi, above that xxxhdpi; a 420 dpi screen picks xxhdpi.
                        if (densityDpi <= 120) {
                            scale = "ldpi";
                        } else if (densityDpi <= 160) {
                            scale = "mdpi";
                        } else if (densityDpi <= 240) {
                            scale = "hdpi";
                        } else if (densityDpi <= 320) {
                            scale = "xhdpi";
                        } else if (densityDpi <= 480) {
                            scale = "xxhdpi";
                        } else {
                            scale = "xxxhdpi";
                        }

                        // A mobile image of the matching scale replaces the main logo; without one
                        // the main logo stays.
                        for(int j=0;j<logos.length();j++) {
                            JSONObject image = logos.getJSONObject(j);
                            if(image.get("scale").toString().equals(scale)){
                                companyURL = finalUrl + "dispatcher/" + image.getString("logo");
                            }
                        }
                    }
                }
                // With no matching company the listener still gets COMPANY with an empty URL, name
                // and motto.
                if (listener != null) listener.onCompanyReceived(COMPANY, companyURL, companyName, companyMotto);
            } catch (JSONException e1) {
                // A malformed company entry is only logged; the listener is not called.
                SDebug.Error(LOG_TAG, "Company Error: " + e1.toString());
            }
        }, error -> {

            SDebug.Error(LOG_TAG, "GetCompany ErrorListener(): " + error.toString());
            if (listener != null) listener.onFailed(error.toString());
            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
        });

        // Add the request to the queue...
        rs.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        this.add(rs);
    }
}
