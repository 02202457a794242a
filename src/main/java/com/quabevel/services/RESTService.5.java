package com.quabevel.services;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quabevel.classes.Asset;
import com.quabevel.classes.AssetContact;
import com.quabevel.classes.AssetProfile;
import com.quabevel.classes.TextMessage;
import com.quabevel.enums.AssetType;
import com.quabevel.http.GetResponse;
import com.quabevel.http.JsonRequest;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RESTService implements IRest
{

	public static final String LOG_TAG;
	public static final String ASSETS = "ASSETS";

    public enum REST_EVENT
    {
        LOGIN, AUDIO_REGISTER, AUDIO_UNREGISTER, AUDIO_ENTER_GROUP, USER_FEATURES, LAST_STATUS, ASSETS, SETTINGS, ASSIGNED, CONTACTS, MESSAGES, GROUPS, LOCATION_POST, ARS_POST, CALL_HISTORY, ALERT_DEFINITIONS, ALERTS_HISTORY, BEACONS_INFO, REVERSE_GEOCODING, ASSETS_FEATURES
    }

	private final Integer SOCKET_TIMEOUT_MS;

	private RequestQueue mRequestQueue;

	private Context context;


	/**
	 * Parses a response whose assets sit under data.assets. Unlike parseAssetsJson, it builds each
	 * Asset field by field and always attaches empty contact and profile objects.
	 */
	public static GetResponse<ArrayList<Asset>> parseGroupWithBridgesResponseJson(String responseText)
	{
		GetResponse<ArrayList<Asset>> response = new GetResponse<>();

		try
		{
			JSONObject mainResponse = new JSONObject(responseText);

			// A response without a "success" key makes getBoolean throw, which lands in the
			// JSONException branch with an error message. An explicit false returns failure with
			// no error message.
			if (mainResponse.getBoolean("success") == false)
			{
				response.isSuccess = false;
				return response;
			}

			// One malformed asset entry fails the whole response, because any missing required key
			// throws out of the loop and no partial list is returned.
			JSONArray array = mainResponse.getJSONObject("data").getJSONArray("assets");
			ArrayList<Asset> parsedData = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				Asset asset = new Asset();
				asset.id = jsonObject.getLong("id");

				if (!jsonObject.isNull("email_address"))
				{
					asset.emailAddress = jsonObject.getString("email_address");
				}

				asset.iconId = jsonObject.getInt("icon_id");
				// icon ids above 48 wrap around
				if (asset.iconId > 48)
				{
					// Folds ids above 48 into the range 0..48; for example 49 becomes 0, 60
					// becomes 11 and 97 becomes 48, so an icon id never exceeds 48 after this
					// step.
					asset.iconId %= 49;
				}

				asset.imei = jsonObject.getLong("imei");
				asset.isDeactivated = jsonObject.getBoolean("is_deactivated");
				asset.isDeleted = jsonObject.getBoolean("is_deleted");
				asset.name = jsonObject.getString("name");
				asset.sipId = jsonObject.getLong("sip_id");
				// A missing call_priority key defaults to 10. A key that is present but holds a
				// non-numeric value makes getInt throw, and the whole parse then fails.
				asset.callPriority = jsonObject.has("call_priority") ? jsonObject.getInt("call_priority") : 10;
				asset.contactDetails = new AssetContact();
				asset.profileSettings = new AssetProfile();

				// Server type ids 4 and 9 both map to Bridge. Any id not listed here, including
				// unknown future ids, is treated as a plain Contact.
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
		// Builds a bracketed, comma-separated id list for the path. For example, ids 5, 7 and 9
		// give "[5,7,9]", and an empty list gives "[]".
		String id_list = "[";
		for (int i = 0; i < ids.size(); i++)
		{
			id_list += ids.get(i) + ((i == ids.size() - 1) ? "" : ",");
		}
		id_list += "]";

		String url = GetSecureRestServer() + "assets/" + id_list;

		SDebug.Error(LOG_TAG, "GET ASSETS " + url);

		// Drops any cached entry for this exact URL so the queue fetches fresh data rather than
		// answering from cache.
		mRequestQueue.getCache().remove(url);

		// When a delegate is given, the outcome goes only to it. With no delegate, the outcome is
		// reported through a broadcast instead, and never both.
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

							// Sorts by asset name before delivery. An asset with a null name makes
							// compareTo throw, and the outer catch then reports it as a
							// REST_ERROR.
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
                            // Transport failures are reported as REST_SERVER_DOWN, while parse or
                            // success=false problems are reported as REST_ERROR, so listeners can
                            // tell the two apart.
                            finalDelegate.onFailed("REST_SERVER_DOWN | " + error.toString());
                        }
                        else
                        {
                            SMisc.notifyBroadcast(context, "REST_SERVER_DOWN", ASSETS);
                        }
					}
				});

		// one retry, using the socket timeout
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));

		// Access the RequestQueue
		add(jsonRequest);
	}

	/**
	 * Parses a response whose "data" field is a flat array of assets, letting the Asset
	 * constructor read each entry.
	 */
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
        // Both shared lists are reset before the request is sent, so until a response arrives,
        // readers see empty lists rather than the previous results.
        AppParams.lastMessagesDictionary = new ArrayList<>();
        AppParams.unread_messages_ids = new ArrayList<>();

        mRequestQueue.getCache().remove(url);

        // Cancels any earlier in-flight request with the same tag, which is set below, so only the
        // latest last-messages request delivers results.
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
                            // Failures at this stage are reported as the ASSIGNED event, while
                            // failures in the later parsing block are reported as MESSAGES.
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

                                // Each conversation is parsed in its own try block, so a bad entry
                                // is logged and skipped without discarding the rest. A missing
                                // text_message object is outside this block and aborts the whole
                                // loop.
                                try
                                {
                                    TextMessage textMessage = new TextMessage();
                                    textMessage.messageId = text_message.getLong("id");
                                    textMessage.message = text_message.getString("message");
                                    textMessage.sequence = text_message.getString("seq_id");

                                    // The server sends JSON null here. getString turns it into the
                                    // text "null", which is why it is compared as a string.
                                    // Non-group messages use -1 as the group id.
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

                                    // A scheduled date, when present and non-null, replaces the
                                    // sent or received time as the message time.
                                    if (text_message.has("scheduled_date") && !text_message.isNull("scheduled_date"))
                                    {
                                        textMessage.isScheduled = true;
                                        textMessage.messageTime = text_message.getString("scheduled_date");
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                    // The trailing "Z" is rewritten as "+0000" because the pattern
                                    // letter Z only accepts numeric offsets. For example,
                                    // "2020-01-02T03:04:05.678Z" parses as UTC. A timestamp
                                    // without milliseconds does not match this pattern, and that
                                    // entry is then skipped.
                                    Date currentDate = sdf.parse(textMessage.messageTime.replaceAll("Z$", "+0000"));
                                    // The display string is reformatted in the device's default
                                    // time zone, while setTimeGMT keeps the absolute epoch
                                    // milliseconds that the sorting relies on.
                                    textMessage.messageTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(currentDate);
                                    textMessage.setTimeGMT(currentDate.getTime());

                                    // A sent message is always SENT, regardless of is_read. Read
                                    // status applies only to received messages.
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
                                        textMessage.latitude = 0.0;
                                        textMessage.longitude = 0.0;
                                    } else
                                    {
                                        textMessage.latitude = text_message.getDouble("latitude");
                                        textMessage.longitude = text_message.getDouble("longitude");
                                    }


                                    //unread messages ids
                                    JSONArray unread_messages_ids_array = item.getJSONArray("unread_messages_id");
                                    for (int j = 0; j < unread_messages_ids_array.length(); j++)
                                    {
                                        String id = unread_messages_ids_array.get(j).toString();
                                        // Unread ids from every conversation are appended into one
                                        // shared list as strings. Entries added before a later
                                        // field fails remain in the list even though that message
                                        // is skipped.
                                        AppParams.unread_messages_ids.add(id);
                                    }

                                    messages.add(textMessage);

                                } catch (Exception ex)
                                {
                                    SDebug.Error(LOG_TAG, "Error on parsing text message: " + ex.toString());
                                }
                            }

                            Collections.sort(messages, TextMessage.TimeComparator);

                            // The shared list is the same object as the local messages list, so
                            // the descending sort below also reorders the list passed to the
                            // delegate.
                            AppParams.lastMessagesDictionary = messages;

                            //newest first, oldest at the end of list
                            Collections.sort(AppParams.lastMessagesDictionary, new Comparator<TextMessage>()
                            {
                                @Override
                                public int compare(TextMessage firstObject,
                                                   TextMessage secondObject)
                                {
                                    // Sorts newest first. The comparator never returns 0, so two
                                    // equal timestamps both compare as -1, which breaks the
                                    // comparator contract and can make the sort throw. That error
                                    // would be caught by the outer catch.
                                    return (firstObject.getTimeGMT() < secondObject.getTimeGMT()) ? 1 : -1;
                                }
                            });

                            if(delegate != null)
                            {
                                delegate.onSuccess(messages);
                            }

                            SDebug.Error(LOG_TAG, "RECEIVED " + messages.size() + " LAST MESSAGES");
                            // The reload broadcast is sent even when a delegate received the
                            // result, unlike the other outcomes in this method, which go to only
                            // one of the two.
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

        // This tag is what cancelAll above matches against. Changing one without the other stops
        // superseded requests from being cancelled.
        jsonRequest.setTag("getLastMessages");

        // Access the RequestQueue
        add(jsonRequest);
    }

	public class ContactsComparator implements Comparator<Asset>
	{

		@Override
		public int compare(Asset firstAsset, Asset secondAsset)
		{
			return firstAsset.name.compareTo(secondAsset.name);
		}
	}

	public void getMessagesFromConversation(final long target_asset_id, final long sender_asset_id, final String type)
	{
		String url;

		// Fetches at most 100 messages starting at offset 0. Any type other than the group
		// constant is treated as a private conversation.
		if (type.equals(AppParams.GROUP))
			url = GetSecureRestServer() + "asset/" + target_asset_id + "/id/" + sender_asset_id + "/group/100/0";
		else
			url = GetSecureRestServer() + "asset/" + target_asset_id + "/id/" + sender_asset_id + "/private/100/0";

		// The previous conversation is cleared before fetching. Where it gets filled again depends
		// on the parse helper, since this method does not assign it.
		AppParams.selectedConversationMessagesDictionary = null;

		mRequestQueue.getCache().remove(url);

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
						// Parsing runs outside the try block below. Checking isSuccess on a null
						// result would throw, and the catch then reports MESSAGES.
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
							// The reload broadcast goes out first, then the parsed messages are
							// sent for status acknowledgement.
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

}
