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

public class RESTService implements IRest {
    public static final String LOG_TAG = "com.quabevel.services.RESTService";

    /**
	 * Enum of the REST Service request. Used for global events
	 */
	public enum REST_EVENT {
		LOGIN, AUDIO_REGISTER, AUDIO_UNREGISTER, AUDIO_ENTER_GROUP, USER_FEATURES, LAST_STATUS, ASSETS, SETTINGS, ASSIGNED, CONTACTS, MESSAGES, GROUPS, LOCATION_POST, ARS_POST, CALL_HISTORY, ALERT_DEFINITIONS, ALERTS_HISTORY, BEACONS_INFO, REVERSE_GEOCODING, ASSETS_FEATURES
	}

    /** REST Service instance */
    private static RESTService instance;

    /** REST Service Context*/
    private Context context;

    /** Socket timeout for request */
    private final Integer SOCKET_TIMEOUT_MS = 5500;

    /** Error code returned by the server when the account is not found */
    private final String not_found = "not-found";

	private static String REST_ADDRESS = "", REST_SERVER_IP_MESSAGE = "", REST_SERVER_PORT_MESSAGE = "";

    public static boolean USE_NEW_LOGIN_ROUTE = true;
    public static boolean USE_SECURE_ROUTES = true;

    /*
	 * CALLBACK VARIABLES
	 */
	public final static String LOGIN_RESPONSE = "LOGIN_RESPONSE",
        AUDIO_REGISTER_RESPONSE = "AUDIO_REGISTER_RESPONSE", AUDIO_UNREGISTER_RESPONSE = "AUDIO_UNREGISTER_RESPONSE", AUDIO_ENTER_GROUP_RESPONSE = "AUDIO_ENTER_GROUP_RESPONSE",
            ASSIGNED_RESPONSE = "ASSIGNED_RESPONSE", USER_FEATURES = "USER_FEATURES", LAST_STATUS = "LAST_STATUS", SETTINGS_RESPONSE = "SETTINGS_RESPONSE", ASSETS = "ASSETS", ASSETS_FEATURES = "ASSETS_FEATURES",
            MESSAGES_RESPONSE = "MESSAGES_RESPONSE", GROUPS_RESPONSE = "GROUPS_RESPONSE", CALL_HISTORY = "CALL_HISTORY", ALERT_DEFINITIONS_RESPONSE = "ALERT_DEFINITIONS_RESPONSE",
            RELOAD_LAST_MESSAGES_DATA = "RELOAD_LAST_MESSAGES_DATA", RELOAD_CONVERSATION_DATA = "RELOAD_CONVERSATION_DATA", SMS_STATUS_IDS_ACK="SMS_STATUS_IDS_ACK", ALERTS_HISTORY = "ALERTS_HISTORY", BEACONS_INFO = "BEACONS_INFO";

	public final static String REST_ERROR = "REST_ERROR", REST_SERVER_DOWN = "REST_SERVER_DOWN", SERVER_TIME_RESPONSE = "SERVER_TIME_RESPONSE", NO_INTERNET = "NO_INTERNET", MAINTENANCE = "MAINTENANCE";

	public static String tokenKey;

    /**
     * Instance of the Request Queue
     */
    private RequestQueue mRequestQueue;

    private Timer checkTokenExpirationTimer = null;
    private final String getLastMessagesTag = "getLastMessages";

    private boolean hasCheckedForNewLastStatuRoute = false;
    private boolean hasNewLastStatusRoute = false;

    /**
	 * Constructor of the REST Service
	 * @param context
	 */
	private RESTService (Context context) {
		this.context = context;
		this.mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Gets the instance of the REST Service, if not exists creates one
	 * @param context
	 * @return
	 */
	public static RESTService getInstance (Context context) {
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
        return getRestServerAddress(USE_SECURE_ROUTES);
    }

	public String GetUnsecureRestServer () {
        return getRestServerAddress(false);
    }
	
	private String getRestServerAddress (boolean isSecure) {
        updateAndroidSecurityProvider(context);
        if (REST_ADDRESS.contains(":"))
            return "http://" + REST_ADDRESS + (isSecure ? "/secure/" : "/");
        else
            return "https://" + REST_ADDRESS + (isSecure ? "/api/secure/" : "/api/") ;
	}

    private void updateAndroidSecurityProvider (Context callingActivity) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
            try {
                ProviderInstaller.installIfNeeded(callingActivity);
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

    public static String COMPANY = "";

	/**
	 * Sets the REST Server address
	 * @param ip address
	 */
	public void SetRestServerAddress (String ip) {
		REST_ADDRESS = ip;
        JsonRequest.GLOBAL_ORIGIN = ip;

		if (REST_ADDRESS.contains("#")) {
			COMPANY = REST_ADDRESS.substring(REST_ADDRESS.lastIndexOf("#")+1);
			REST_ADDRESS = REST_ADDRESS.substring(0, REST_ADDRESS.lastIndexOf("#"));
		} else
			COMPANY = "";

        if (USE_SECURE_ROUTES && !USE_NEW_LOGIN_ROUTE) {
            getToken();
        }

	}

    private void startCheckTokenExpirationTimer () {
        stopCheckTokenExpirationTimer();
        checkTokenExpirationTimer = new Timer();
        checkTokenExpirationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SDebug.Error(LOG_TAG, "startCheckTokenExpirationTimer() every: " + TimeUnit.MILLISECONDS.toMinutes(JsonRequest.token.getTokenRegenerationPeriodMs()) + " minutes");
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
        getRequestQueue().add(req);
    }

    /**
     * Cancels all the REST Service requests
     */
    public void cancelAllRequests () {
        SDebug.Error(LOG_TAG, "cancelAllRequests");
        mRequestQueue.cancelAll("LINX");
        hasCheckedForNewLastStatuRoute = false;
        hasNewLastStatusRoute = false;
    }

    private final String audioRegisterRoute = "audio/register/";
    private final String enterGroupRoute = "audio/enter-group/";

    public void cancelAudioEnterGroupRequest () {
        mRequestQueue.cancelAll(enterGroupRoute);
    }

    @Override
    public void checkMaintenance(MaintenanceResponseListener listener) {
        maintenanceCheckRequest(listener);
    }

    private void maintenanceCheckRequest (final MaintenanceResponseListener delegate) {
        final String url = GetUnsecureRestServer() + "dispatcher/resources/config.json";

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
                    JsonRequest.token.setKey(token);
                    startCheckTokenExpirationTimer();
                    loginVolleyRequest(login, password, imei, delegate);
                    SDebug.Error("LoginRequest", "getToken received");
                }

                @Override
                public void onTokenFailed(String reason) {
                    loginVolleyRequest(login, password, imei, delegate);
                    SDebug.Error("LoginRequest", "getToken failed");
                }
            });
        else // we should renew the token or we don't need one
            loginVolleyRequest(login, password, imei, delegate);
    }

    private void loginVolleyRequest (final String login, final String password, final String imei, final LoginResponseListener delegate) {
        final String url = GetSecureRestServer() + "login/" + (USE_NEW_LOGIN_ROUTE ? "" : login.replace(" ", "").trim() + "/" + password.trim());

        JSONObject jsonLogin = new JSONObject();
        try {
            if (!password.equals("")) {
                jsonLogin.put("login", login);
                jsonLogin.put("password", password);
            } else {
                jsonLogin.put("imei", imei);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRequestQueue.getCache().remove(url);
        // the old login route carries the password in the url, so it is not logged
        SDebug.Error(LOG_TAG, "WEB SERVER : " + (USE_NEW_LOGIN_ROUTE ? url : GetSecureRestServer() + "login/"));
        JsonRequest request;
        request = new JsonRequest(Request.Method.POST, url, (USE_NEW_LOGIN_ROUTE) ? jsonLogin : null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    SDebug.Error(LOG_TAG, "Login response received");
                    GetResponse<User> userResponse = parseLoginUserJson(response.toString());
                    SDebug.Error(LOG_TAG, "Login response isSuccess: " + userResponse.isSuccess);
                    if (!userResponse.isSuccess) {
                        if (delegate != null)
                            delegate.onFailed(userResponse);
                        else
                            SMisc.notifyBroadcast(context, REST_ERROR, REST_EVENT.LOGIN.toString());
                        return;
                    }

                    if (userResponse.data.asset != null) {
                        // Set the token only if login has succeed
                        JsonRequest.token.setKey(userResponse.token);
                        tokenKey = userResponse.token;
                        startCheckTokenExpirationTimer();

                        userResponse.data.password = password;
                        userResponse.data.imei = imei;
                        if (delegate != null)
                            delegate.onSuccess(userResponse.data);
                        else
                            SMisc.notifyBroadcast(context, LOGIN_RESPONSE, (Parcelable) userResponse.data);

                    }
                } catch (Exception e) {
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
                        e.printStackTrace();
                    }
                    SMisc.notifyBroadcast(context, MAINTENANCE, maintenance);
                    return;
                }
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String raw = new String(error.networkResponse.data);

                        SDebug.Error(LOG_TAG, "success:false " + error.networkResponse.data);
                        GetResponse<User> userResponse = parseLoginUserJson(raw);
                        userResponse.httpStatusCode = error.networkResponse.statusCode;

                        // If the error is not a specific errors then treat it as a server down error
                        if (!userResponse.isSuccess) {
                            List<String> errors = new ArrayList<String>();
                            errors.add("deactivated-error");
                            errors.add(not_found);
                            errors.add("stolen-error");
                            errors.add("disabled-error");
                            errors.add("validation-error");
                            if (!errors.contains(userResponse.errorCode) && userResponse.httpStatusCode >= 500 && userResponse.httpStatusCode < 600)
                                userResponse.errorCode = "server-down";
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

}
