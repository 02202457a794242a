package com.quabevel.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.Account;
import com.quabevel.classes.Asset;
import com.quabevel.classes.AssetContact;
import com.quabevel.classes.AssetProfile;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.Position;
import com.quabevel.classes.User;
import com.quabevel.classes.UserSetting;
import com.quabevel.enums.AssetType;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest {

	static public final String LOG_TAG = RESTService.class.getSimpleName(); // "RESTService";
	public static boolean USE_NEW_LOGIN_ROUTE = true;
	private final Integer SOCKET_TIMEOUT_MS;
	private Context context;

	private RequestQueue mRequestQueue;

	/**
	 * The names of these values are sent as the extra tag on REST_ERROR broadcasts, so receivers
	 * match on them and renaming one changes that contract.
	 */
	public enum REST_EVENT {
		LOGIN,
		AUDIO_REGISTER,
		AUDIO_UNREGISTER,
		AUDIO_ENTER_GROUP,
		USER_FEATURES,
		LAST_STATUS,
		ASSETS,
		SETTINGS,
		ASSIGNED,
		CONTACTS,
		MESSAGES,
		GROUPS,
		LOCATION_POST,
		ARS_POST,
		CALL_HISTORY,
		ALERT_DEFINITIONS,
		ALERTS_HISTORY,
		BEACONS_INFO,
		REVERSE_GEOCODING,
		ASSETS_FEATURES
	}

	/**
	 * Builds a GetResponse from the login reply. It never throws: parse failures are reported
	 * through isSuccess and errorMessage, and data is set only on a complete parse.
	 */
	public static GetResponse<User> parseLoginUserJson(String json) {
		GetResponse<User> fooResponse;
		fooResponse = new GetResponse<User>();

		try {

			JSONObject jsonResponse = new JSONObject(json);
			fooResponse.isSuccess = jsonResponse.getBoolean("success");

			if (fooResponse.isSuccess) {

				fooResponse.httpStatusCode = 200;

				JSONObject jsonData = jsonResponse.getJSONObject("data");
				// tokenCode records the token state: 0 when a non-null token came back, -1 when it
				// is absent or null. The failure branch below sets 2 for an expired key.
				if (jsonData.has("token") && !jsonData.isNull("token")) {
					fooResponse.token = jsonData.getString("token");
					fooResponse.tokenCode = 0;
				} else {
					fooResponse.tokenCode = -1;
					fooResponse.token = null;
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
				// A missing or malformed video_configuration must not fail the whole login, so any
				// exception here leaves video_server as an empty string.
				try {
					final JSONObject jsonVideoCfg = jsonAccount
							.getJSONObject("video_configuration");
					user.account.video_server = jsonVideoCfg
							.getString("video_server");
				} catch (Exception e) {
					user.account.video_server = "";
				}

				// The configuration is parsed with the unsecure REST server address, so the
				// singleton must already be obtainable from the application context when a login
				// reply is parsed.
				user.configuration = LinxConfiguration.fromJson(jsonAccount
						.getJSONObject("configuration").toString(),
						getInstance(MyApplication.getAppContext())
								.GetUnsecureRestServer());

				JSONObject jsonAsset = jsonData.getJSONObject("asset");
				Asset asset = new Asset();
				asset.id = jsonAsset.getLong("id");
				asset.emailAddress = jsonAsset.getString("email_address");
				asset.iconId = jsonAsset.getInt("icon_id");
				// Icon ids above 48 are wrapped into the range 0..48, so 49 becomes 0, 50 becomes
				// 1 and 100 becomes 2.
				if (asset.iconId > 48)
					asset.iconId = asset.iconId % 49;

				asset.imei = jsonAsset.getLong("imei");
				asset.isDeactivated = jsonAsset.getBoolean("is_deactivated");
				asset.name = jsonAsset.getString("name");
				asset.assetType = AssetType.Contact;

				asset.sipId = jsonAsset.getLong("sip_id");
				asset.isDeleted = jsonAsset.getBoolean("is_deleted");
				// Without a priority field, callPriority is -1. A null priority still reaches
				// getInt and throws, which fails the parse.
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
				// An absent or null has_emergency counts as false instead of throwing.
				assetProfile.hasEmergency = jsonAssetProfile
						.has("has_emergency")
						&& !jsonAssetProfile.isNull("has_emergency") ? jsonAssetProfile
						.getBoolean("has_emergency") : false;
				asset.profileSettings = assetProfile;

				// last_status is optional. When it is absent or null, asset.lastStatus stays
				// unset, so readers must expect that.
				if(jsonData.has("last_status") && !jsonData.isNull("last_status")) {
					JSONObject jsonLastStatus = jsonData
							.getJSONObject("last_status");
					LastStatus lastStatus = new LastStatus();
					// Each null flag reads as false and each null coordinate or speed as 0, so a
					// device with no fix reports position 0,0.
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
				fooResponse.data = user;
			}
			else
			{
				// The "error" and "code" fields are required here. If either is missing, getString
				// throws and the JSONException handler replaces errorMessage with the exception
				// text.
				fooResponse.isSuccess = false;
				fooResponse.errorMessage = jsonResponse.getString("error");
				fooResponse.errorCode = jsonResponse.getString("code");
				// tokenCode 2 depends on this exact server message text. A change in that wording
				// on the server would drop expiry detection.
				if (fooResponse.errorMessage.contains("The key is expired"))
					fooResponse.tokenCode = 2;
			}

		} catch (JSONException e) {
			SDebug.Error(LOG_TAG, "parseLoginUserJson Exception: " + e.toString());
			e.printStackTrace();
			fooResponse.isSuccess = false;
			fooResponse.errorMessage = e.toString();
		}
		catch (Exception ev)
		{
			SDebug.Error(LOG_TAG, "parseLoginUserJson Exception: " + ev.toString());
			fooResponse.isSuccess = false;
			fooResponse.errorMessage = ev.toString();
		}
		return fooResponse;
	}

	public void postOnSlack(String fullUrl, HashMap<String, String> map) {
		JSONObject jo = new JSONObject(map);

		// The cached entry for this URL is cleared before posting. Success and failure replies are
		// both ignored apart from a log line.
		mRequestQueue.getCache().remove(fullUrl);
		SDebug.Error(LOG_TAG, "WEB SERVER : " + fullUrl);
		final JsonRequest fooRequest = new JsonRequest(Request.Method.POST,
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
		fooRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.add(fooRequest);
	}

	@Override
	public void audioRegister(final String assetId, final String assetPass) {
		audioRegisterRequest(assetId, assetPass, null);
	}

	@Override
	public void audioRegister(String assetId, String assetMac,
			IRest.AudioRegisterResponseListener delegate) {
		audioRegisterRequest(assetId, assetMac, delegate);
	}

	/**
	 * Only one register request is kept in flight. Earlier ones with the same tag are cancelled
	 * before the new one is queued, and the tag set below must match this cancel tag.
	 */
	private void audioRegisterRequest(final String assetId, final String assetPass,
			final IRest.AudioRegisterResponseListener delegate) {

		// Spaces are stripped from the asset id so it forms a single path segment.
		String url = GetSecureRestServer() + "audio/register/" + assetId.replace(" ", "").trim();

		// The cached entry is dropped so the POST always reaches the server and never returns a
		// stale reply.
		mRequestQueue.getCache().remove(url);
		mRequestQueue.cancelAll("audio/register/");
		SDebug.Error(LOG_TAG, (delegate != null ? "delegate - " : "") + "audioRegisterRequest : " + url);

		final JsonRequest fooRequest = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						SDebug.Error(LOG_TAG, "audioRegisterRequest: " + response.toString());
						try {
							if (response.getBoolean("success")) {
								if (delegate != null) {
									delegate.onAudioRegisteredSuccessful(assetId);
								} else {
									SMisc.notifyBroadcast(context, "AUDIO_REGISTER_RESPONSE");
								}
							}
							else {
								// {"success":false,"error":"Asset is not valid","code":"not-found"}

								final JSONObject errorObj = response.getJSONObject("error");
								final JSONObject errorCode = response.getJSONObject("code");
								// Only this exact message and code pair forces a logout. Every
								// other failure is reported to the caller.
								if(errorObj.toString().contains("Asset is not valid") && errorCode.toString().equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
										delegate.onAudioRegisteredUnsuccessful("REST_ERROR "
												+ "| " + errorObj.getString("error"));
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR " + "| "
												+ errorObj.getString("error"), REST_EVENT.AUDIO_REGISTER.toString());
									}
								}
							}
						} catch (JSONException e) {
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

						String errorMessage = "";
						// networkResponse is null when no reply arrived. The resulting exception
						// is caught, and its text becomes the reported message.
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
		// Register and enter-group get twice the base socket timeout, with one retry. Other calls
		// use the base timeout.
		fooRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS * 2,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		fooRequest.setTag("audio/register/");
		this.add(fooRequest);
	}

	private void notifyLogOut() {
		// The setting is written before the logout broadcast so that receivers reading it already
		// see the new value.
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

		String url = GetSecureRestServer() + "audio/un-register/" + p_assetId.replace(" ", "").trim();

		mRequestQueue.getCache().remove(url);
		SDebug.Error(LOG_TAG, (delegate != null ? "delegate - " : "") + "audioUnRegisterRequest: " + url);

		final JsonRequest fooRequest = new JsonRequest(Request.Method.POST, url, null,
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

								final JSONObject errorObj = response.getJSONObject("error");
								final JSONObject errorCode = response.getJSONObject("code");
								if(errorObj.toString().contains("Asset is not valid") && errorCode.toString().equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
											delegate.onFailed("REST_ERROR"
												+ " | "
												+ errorObj.getString("error"));
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR"
												+ " | "
												+ errorObj.getString("error"), REST_EVENT.AUDIO_UNREGISTER.toString());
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
						// If the body cannot be read or parsed, errorMessage stays empty, so the
						// REST_ERROR text ends with "| ".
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
		fooRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.add(fooRequest);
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
		// A null group returns without any request, callback or broadcast, so a delegate is never
		// told about it.
		if (group == null) {
			// Null group object.
			return;
		}

		// Example URL: asset 12 and group 3 give "<secure server>audio/enter-group/12/3".
		String url = GetSecureRestServer() + "audio/enter-group/" + assetId
				+ "/" + group.id;

		mRequestQueue.getCache().remove(url);
		// As with register, a newer enter-group request cancels any pending one sharing this tag.
		mRequestQueue.cancelAll("audio/enter-group/");
		SDebug.Error(LOG_TAG, (delegate == null ? "" : "delegate - ") + "audioEnterGroupRequest: " + url);

		final JsonRequest fooRequest = new JsonRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							SDebug.Error(LOG_TAG, "audioEnterGroupRequest: "
									+ response.toString());
							if (response.getBoolean("success")) {
								if (delegate != null) {
									delegate.onAudioEnterGroupSuccess(assetId,
											group);
								} else {
									SMisc.notifyBroadcast(context, "AUDIO_ENTER_GROUP_RESPONSE");
								}
							}
							else {
								// {"success":false,"error":"Asset is not valid","code":"not-found"}

								final JSONObject errorObj = response.getJSONObject("error");
								final JSONObject errorCode = response.getJSONObject("code");
								if(errorObj.toString().contains("Asset is not valid") && errorCode.toString().equals("not-found")) {
									notifyLogOut();
								}
								else {
									if (delegate != null) {
										delegate.onAudioEnterGroupFailed(assetId,
												group, "REST_ERROR | "
														+ errorObj.getString("error"));
									} else {
										SMisc.notifyBroadcast(context, "REST_ERROR | "
												+ errorObj.getString("error"), REST_EVENT.AUDIO_ENTER_GROUP.toString());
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
		fooRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS * 2,
				1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		fooRequest.setTag("audio/enter-group/");
		this.add(fooRequest);
	}

	@Override
	public void getToken() {
		tokenRequest(null);
	}

	@Override
	public void getToken(IRest.TokenResponseListener delegate) {
		tokenRequest(delegate);
	}

	/**
	 * Fetches a fresh key and stores it in the shared JsonRequest token. The delegate is called
	 * only on success, and a false "success" reply calls nothing.
	 */
	public void tokenRequestReconnect(
			final BackgroundService.TokenRequestReconnect delegate) {

		// The two routes return the key in different shapes: the new route as the plain "data"
		// string, the old one as data.key. The parsing below must follow the same flag.
		String tmp_url = GetSecureRestServer()
				+ (USE_NEW_LOGIN_ROUTE ? "regenerate-token" : "generate-key");

		mRequestQueue.getCache().remove(tmp_url);

		JsonRequest fooRequest = new JsonRequest(Request.Method.GET, tmp_url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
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
				// The response body is logged only when one exists. A network failure has no
				// networkResponse.
				if (error.networkResponse != null
						&& error.networkResponse.data != null) {
					SDebug.Error(
							LOG_TAG,
							"RegenerateToken Error "
									+ new String(error.networkResponse.data));
				}
				SMisc.notifyBroadcast(context, "REST_SERVER_DOWN");
			}
		});

		fooRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		this.add(fooRequest);
	}

}
