package com.quabevel.services;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.LoginActivity;
import com.quabevel.linx.NotificationActivity;
import com.quabevel.linx.R;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
	private final String LOG_TAG = BackgroundService.class.getName();
	
	private NotificationManager myNotificationManager;
	private int NOTIFICATION_ID;

	private static int notificationCount;

	private LocationQueue locationQueue;

	private Context context;

	public interface EventsListener {
		public void onTextMessageRequest(TextMessage message);
	}

	public interface TokenRequestReconnect {
		void onSuccess();
	}

	private enum ReIdentifyReason {
		VOIP,
		HUB,
		ALL
	}

	/**
	 * Fetching the service through the binder also records it in the static instance field.
	 */
	public class ServiceBinder extends Binder implements IBinder {
		public BackgroundService getService() {
			bsInstance = BackgroundService.this;
			return BackgroundService.this;
		}
	}

	public static Notification linxNotification;

	/**
	 * Builds the foreground-service notification from the connection state and the logged-in user.
	 * A null phoneCallText falls back to the "connecting" text, and once the user's features are
	 * known, the state-based text replaces whatever was passed in.
	 */
	public void createLinxNotification (User loggedUser, String phoneCallText) {
		SDebug.Error(LOG_TAG, "CreateLinxNotification");
		if (phoneCallText == null)
			phoneCallText = SMisc.getString(R.string.connecting_with, AppParams.USERNAME);
		
		if (loggedUser != null && loggedUser.features != null) {
			if ((loggedUser.features.hasVoice && isConnectedToVoiceAndHub()) || (!loggedUser.features.hasVoice && isConnectedToHub()))
				phoneCallText = String.format(SMisc.getString(R.string.connected), loggedUser.asset.name);
			else if (loggedUser.features.hasVoice && isConnectedToHub())
				phoneCallText = String.format(SMisc.getString(R.string.connected_without_voice), loggedUser.asset.name);
			else
				phoneCallText = SMisc.getString(R.string.notConnected);
		}

		Spannable contentTitle = new SpannableString(SMisc.getString(org.protoojs.droid.R.string.app_name));
		int contentTitleColor = R.color.dark_gray;

		// The bold span covers only the app name; its length is measured before the asset name is
		// appended.
		if (loggedUser != null) {
			int length = contentTitle.length();
			// This reads loggedUser.asset before the null check below, so a user without an asset
			// fails here.
			contentTitle = new SpannableString(SMisc.getString(org.protoojs.droid.R.string.app_name) + " • " + loggedUser.asset.name);
			contentTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (loggedUser.asset != null) {
				int color;
				if (!isConnectedToHub())
					color = Color.GRAY;
				else
					color = loggedUser.asset.lastStatus.isEmergency ? Color.RED : Color.GREEN;
				contentTitle.setSpan(new ForegroundColorSpan(color), 0, contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (!isConnectedToHub())
				contentTitleColor = Color.GRAY;
			else
				contentTitleColor = loggedUser.asset.lastStatus.isEmergency ? Color.RED : Color.GREEN;
		}

		Spannable contentInfo = null;
		if (loggedUser != null && loggedUser.features != null && loggedUser.features.hasVoice && isConnectedToVoiceAndHub()) {
			if (AppParams.selectedGroup != null) {
				String whole = SMisc.getString(R.string.listeningOnGroup, AppParams.selectedGroup.name);
				String server = AppParams.selectedGroup.name;

				contentInfo = new SpannableString(whole);
				// The group name is assumed to sit at the end of the formatted string, so the last
				// server.length() characters are made bold.
				contentInfo.setSpan(new StyleSpan(Typeface.NORMAL), 0, whole.length() - server.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentInfo.setSpan(new StyleSpan(Typeface.BOLD), whole.length() - server.length(), contentInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		Spannable carrier = new SpannableString(phoneCallText);
		if (loggedUser != null && loggedUser.asset.lastStatus.isEmergency)
			carrier.setSpan(new ForegroundColorSpan(Color.RED), 0, phoneCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		try {
			linxNotification = NotificationModule.createLinxNotification(context, loggedUser, contentTitle, carrier, contentInfo, contentTitleColor);
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, "Error creating linxNotification: " + e.toString());
		}
		// The service is promoted to the foreground only when a notification was actually built;
		// if creation throws, the previous static value is used.
		if (linxNotification != null)
			startForeground(AppParams.NOTIFICATION_LINX, linxNotification);
	}

	private void DisplayTextNotification(TextMessage message) {
		if (!AppParams.NOTIFICATION_NEW_MESSAGE)
			return;
		CreateTextNotificationAndDisplayIt(message, true);
	}

	private void CreateTextNotificationAndDisplayIt (TextMessage message, boolean displayIt) {
		ArrayList<String> list = new ArrayList<>();
		Group group = AppParams.FindGroupFromAssetId(message.groupId);
		Asset asset = AppParams.FindAssetFromAssetId(message.sender_asset_id);
		// Unknown senders of direct messages get a placeholder asset so the title and id lookups
		// below have a name to show.
		if (asset == null && !message.isGroup) {
			asset = new Asset(0);
			asset.name = "Radio id " + message.sender_asset_id;
		}
		String contentNotificationText = message.message;
		String typeOfNotification = SMisc.getString(R.string.title_activity_messages);
		final NotificationCompat.Builder notificationBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder = new NotificationCompat.Builder(context, SMisc.getString(R.string.ad_hoc));
		} else {
			notificationBuilder = new NotificationCompat.Builder(context);
		}
		final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);

		ArrayList<String> messageInfoTemp = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
		if (messageInfoTemp.size() == 0) {
			notificationCount = 0;
		}
		// The count is always reloaded from preferences right after the reset above, so the reset
		// has no lasting effect; a count of 1 means this is the first unread message since the
		// stored state was cleared.
		notificationCount = PreferenceHelper.getSettingValue("unread_message_notif_count", 0);
		notificationCount++;
		PreferenceHelper.saveLoggerUserSetting("unread_message_notif_count", notificationCount);

		Intent intent = new Intent(this, NotificationActivity.class);
		intent.putExtra("type", APP_WAS_KILLED ? "notification_message_clicked_intent_external" : "notification_message_clicked_intent");
		// For group messages the target is the group id, otherwise the sender asset id; group must
		// be non-null when isGroup is set.
		intent.putExtra("assetId", (((message.isGroup) ? group.id : asset.id) + ""));
		intent.putExtra("isGroup", message.isGroup);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("tapOnNotif", "yes");

		// Request code 0 with FLAG_UPDATE_CURRENT means every message notification shares one
		// PendingIntent, whose extras are replaced by the latest message.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationBuilder.setContentIntent(pIntent).setAutoCancel(true);

		notificationBuilder.setTicker(((message.isGroup) ? group.name : asset.name) + ": " + ((message.isFileMessage()) ? SMisc.getString(R.string.file) : contentNotificationText));
		notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification));
		notificationBuilder.setSmallIcon(R.drawable.ic_notification_msg);

		Uri dropdownSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/2131755042");
		notificationBuilder.setSound(dropdownSound);
		notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notificationBuilder.setPriority(2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notificationBuilder.setStyle(inboxStyle);

		if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE)
			notificationBuilder.setVibrate(new long[]{0, 100, 200, 100});

		if (message.isGroup) {
			notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + group.name + "</b>"));
		} else {
			if (asset.id == message.target_asset_id)
				notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + asset.name + "</b>"));
		}

		HashMap<Long, String> arrayListId = new HashMap<Long, String>();
		HashMap<Long, String> arrayListMessages = new HashMap<Long, String>();
		Gson gson = new GsonBuilder()
				.disableHtmlEscaping()
				.enableComplexMapKeySerialization()
				.setPrettyPrinting()
				.create();
		Type typeOfHashMap = new TypeToken<HashMap<Long, String>>() {}.getType();
		ArrayList<String> info = null;

		String jsonIds = PreferenceHelper.getSettingValue("user_json", "");

		// Both branches build the same single-entry map keyed by sender id and append it as JSON
		// to the unread list; they differ only in the spacing of the group separator.
		if (notificationCount == 1) {
			info = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
				if (message.isGroup) {
					Group gr = AppParams.FindGroupFromAssetId(message.groupId);
					 arrayListMessages.put(message.sender_asset_id, " @ " + gr.name +  " : " + message.message);
				} else {
					arrayListMessages.put(message.sender_asset_id, ": " + message.message);
				}
				info.add(gson.toJson(arrayListMessages, typeOfHashMap));
				PreferenceHelper.saveLoggerUserSetting("unread_message_notif", info);
		} else {
			info = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
				if (message.isGroup) {
					Group gr = AppParams.FindGroupFromAssetId(message.groupId);
					arrayListMessages.put(message.sender_asset_id, " @ "+ gr.name + ": " + message.message);
				} else {
					arrayListMessages.put(message.sender_asset_id, ": " + message.message);
				}
				info.add(gson.toJson(arrayListMessages, typeOfHashMap));

				PreferenceHelper.saveLoggerUserSetting("unread_message_notif", info);
		}

		// The list grows by one per message, so trimming at exactly seven keeps it at six once
		// full.
		if (info.size() == 7) {
			info = refactorList(info);
		}

		ArrayList<Long> assetId = PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>());
		if (message.isGroup) {
			if (jsonIds.equals("")) {
				arrayListId.put(asset.id, asset.name);
				PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(arrayListId, typeOfHashMap));
			} else {
				arrayListId = new Gson().fromJson(jsonIds, typeOfHashMap);
				// The stored map is keyed by Long, so looking it up with an int key never matches;
				// the guarded put then simply replaces any existing entry with the same id.
				if (!arrayListId.containsKey((int) asset.id)) {
					arrayListId.put(asset.id, asset.name);
					PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(arrayListId, typeOfHashMap));
				}
			}
		} else {
			if (jsonIds.equals("")) {
				arrayListId.put(asset.id, asset.name);
				PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(arrayListId, typeOfHashMap));
			} else {
				arrayListId = new Gson().fromJson(jsonIds, typeOfHashMap);
				if (!arrayListId.containsKey((int) asset.id)) {
					arrayListId.put(asset.id, asset.name);
					PreferenceHelper.saveLoggerUserSetting("user_json", gson.toJson(arrayListId, typeOfHashMap));
				}
			}
		}

		// For group messages this selects the path that checks whether all stored messages belong
		// to the current group.
		boolean onlyOneUser = message.isGroup;
		if (notificationCount == 1) {			/* First notification arrived, we show a HEADsUP */
			notificationBuilder.setContentText((message.isFileMessage()) ? SMisc.getString(R.string.file) : message.message);
		} else {									/* More notifications arrived, showing compact view */
			if (arrayListId.size() == 1) {
				notificationBuilder.setContentText(String.format(SMisc.getString(R.string.newMessages), notificationCount));
			} else {
				notificationBuilder.setContentText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, arrayListId.size()));
			}
		}

		ArrayList<String> messages = PreferenceHelper.getSettingValue("unread_message_notif", new ArrayList<String>());
		// With two or more distinct notifying users, the tabbed inbox layout lists every sender;
		// otherwise the compact single-sender layout is used.
		if (assetId.size() >= 2) {
			 	/*Tab View*/
			notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + "Linx" + "</b>"));
			// true when every stored message belongs to this group
			boolean isGroup = true;
			if (onlyOneUser) {
				Group group2 = AppParams.FindGroupFromAssetId(message.groupId);
				for (int i = 0; i < messages.size(); i++) {
					// Membership is decided by a substring match on the group name inside each
					// stored JSON entry.
					if (!messages.get(i).contains(group2.name)) {
						isGroup = false;
					}
				}
				if (isGroup) {
					notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + group2.name + "</b>"));
				}
			} else {
				if (group == null)
					group = new Group();
			}
			showNotificationsMultipleUsers(inboxStyle, arrayListId, arrayListMessages, messages, typeOfHashMap, isGroup, group.name, assetId);
		} else {				/*Compact View*/
			notificationBuilder.setContentTitle(Html.fromHtml(SMisc.getString(R.string.linxNewMessage) + " <b>" + ((message.isGroup) ? group.name : asset.name) + "</b>"));
			boolean isGroup = false;
			if (onlyOneUser) {
				for (int i = 0; i < messages.size(); i++) {
					// Group entries are stored with an " @ " separator, so any "@" marks at least
					// one stored group message.
					if (messages.get(i).contains("@")) {
						isGroup = true;
					}
				}
				if (isGroup) {
					notificationBuilder.setContentTitle(Html.fromHtml(" <b>" + group.name + "</b>"));
				}
			} else {
				if (group == null)
					group = new Group();
			}
			showNotificationSingleUser(inboxStyle, arrayListMessages, messages, typeOfHashMap, asset, message.isGroup, isGroup, group.name);
		}

		if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE)
			SMisc.vibrate(context, 120);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the AudioAttributes instance with the desired settings
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.build();

			int importance = NotificationManager.IMPORTANCE_HIGH;

			// The channel is recreated on every message; Android keeps the first settings of an
			// existing channel id, so sound or importance changes need a new id.
			NotificationChannel channel = new NotificationChannel("linx_notifications5", typeOfNotification, importance);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			// The sound is set after the channel was already registered, so this call does not
			// change the registered channel.
			channel.setSound(dropdownSound, audioAttrib);
			notificationBuilder.setChannelId("linx_notifications5");
		}
        // All message notifications reuse one id, so each new one replaces the previous one
        // instead of stacking.
        myNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}

	/**
	 * Drops the oldest entry by shifting every later entry one slot toward the front, then
	 * removing the now-duplicated tail, and saves the result. For [a,b,c,d,e,f,g] this gives
	 * [b,c,d,e,f,g]. It expects a non-empty list; an empty one would fail on the final remove.
	 */
	private ArrayList<String> refactorList (ArrayList<String> notifications) {
		int index = 0;
		for (int i = 0; i < notifications.size() - 1; i++) {
			index = i + 1;
			notifications.set(i, notifications.get(index));
		}
		notifications.remove(notifications.size() - 1);
		PreferenceHelper.saveLoggerUserSetting("unread_message_notif", notifications);
		return notifications;
	}

	private void showNotificationsMultipleUsers (NotificationCompat.InboxStyle inboxStyle, HashMap<Long, String> arrayListId, HashMap<Long, String> arrayListMessages, ArrayList<String> messages, Type one, boolean isGroup, String nombreGrupo, ArrayList<Long> test) {
		for (int j = 0; j < messages.size(); j++) {
			HashMap<Long, String> auxMessage = new Gson().fromJson(messages.get(j), one);
			for (HashMap.Entry<Long, String> entry2 : auxMessage.entrySet()) {
				for (HashMap.Entry<Long, String> entry : arrayListId.entrySet()) {
					// Entries past the seventh stored message are skipped; the stored list is
					// trimmed to six once it reaches seven.
					if (entry2.getKey().equals(entry.getKey()) && j < 7) {
						if (isGroup) {
							String aux = entry2.getValue().toString();
							aux = aux.replace(" @ " + nombreGrupo, "");
							inboxStyle.addLine(entry.getValue() + aux);
						} else {
							inboxStyle.addLine(entry.getValue() + entry2.getValue());
						}
					}
				}
			}
			if (test != null) {
				inboxStyle.setSummaryText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, test.size()));
			} else {
				inboxStyle.setSummaryText(String.format(SMisc.getString(R.string.newMessagesFrom), notificationCount, arrayListId.size()));
			}
		}
	}

	private void showNotificationUserState (String title, String message, int id) {
		String TAG = LOG_TAG + "_showNotificationUserState";
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		Intent resultIntent = new Intent(context, LoginActivity.class);

		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags replaces the flags set on the line above, so only BROUGHT_TO_FRONT remains.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// A random action makes each intent distinct, so PendingIntents built with the same
		// request code are not merged.
		resultIntent.setAction(String.valueOf(Math.random()));
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/2131755042");
		mBuilder.setSmallIcon(R.drawable.ic_notification)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentTitle(title).setContentText(message).setContentIntent(resultPendingIntent)
				.setSound(Uri.parse(defaultSoundUri.toString()))
				.setAutoCancel(true);

		Notification notif = mBuilder.build();
		// Assigning flags replaces those set by the builder, including the auto-cancel flag.
		notif.flags = Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = Color.RED;
		notif.ledOnMS = 500;
		notif.ledOffMS = 500;

		if (null != notificationManager) {
			SDebug.Error(TAG, message);
			notificationManager.notify(id, notif);
		}
	}

	private void showNotificationSingleUser (NotificationCompat.InboxStyle inboxStyle, HashMap<Long, String> arrayListMessages, ArrayList<String> messages, Type one, Asset arrayListIds, boolean isGroup, boolean otherGroup, String nombreGrupo) {
		Spanned htmlAsSpanned = Html.fromHtml("");
		for (int j = 0; j < messages.size(); j++) {
			HashMap<Long, String> auxMessage = new Gson().fromJson(messages.get(j), one);
			for (HashMap.Entry<Long, String> entry2 : auxMessage.entrySet()) {
				String s = entry2.getValue().toString();
				if (j < 7) {
					// File messages are stored with a "file:files/" path prefix; below, the prefix
					// is stripped and the last two underscore-separated suffixes are cut, keeping
					// the extension.
					if (entry2.getValue().toString().startsWith(": file") || entry2.getValue().toString().startsWith("file:")) {
						try {
							s = entry2.getValue().toString();
							s = s.replace(": file:files/", "");
							s = s.replace("file:files/", "");
							if (s.startsWith("/usr/")) {
								s = s.substring(s.lastIndexOf("/"));
							}
							int indexOfDot = s.lastIndexOf(".");
							String extension = "";
							// lastIndexOf returns -1 when there is no match, which always passes
							// these checks. A missing "." then makes substring throw, and that is
							// caught below.
							if (indexOfDot < s.length()) {
								extension = s.substring(indexOfDot);
							}
							int indexOfFirstUnder = s.lastIndexOf("_");
							if (indexOfFirstUnder < s.length()) {
								s = s.substring(0, indexOfFirstUnder);
							}
							int indexOfLastUnder = s.lastIndexOf("_");
							if (indexOfLastUnder < s.length()) {
								s = s.substring(0, indexOfLastUnder);
							}
							inboxStyle.addLine(SMisc.getString(R.string.file) + ": " + s + extension + htmlAsSpanned);
						} catch (Exception e) {
							SDebug.Error(LOG_TAG, "Exception when parsing file name for notification " + e.toString());
						}
					} else {
						if (isGroup) {
							String aux = entry2.getValue().toString();
							aux = aux.replace(" @ " + nombreGrupo, "");
							inboxStyle.addLine(arrayListIds.name + aux);
						} else if (otherGroup) {
							inboxStyle.addLine(arrayListIds.name + entry2.getValue().toString());
						} else {
							// Drops the leading ':' of the ": text" form used for direct messages.
							inboxStyle.addLine(entry2.getValue().toString().substring(1));
						}
					}
				}
			}
		}
		inboxStyle.setSummaryText(SMisc.getString(R.string.countMessages, notificationCount));
	}

	private class SlackWebhook {
		public String text;
		public String response_type;
		public ArrayList<SlackAttachment> attachments;
	}

	private class SlackAttachment {
		public String text;
	}

	/**
	 * Hands the current user and hub connection to the location queue. Returns false without
	 * changes when there is no queue, or when the user has neither GPS, CYRN nor emergency
	 * features; null arguments are logged but still passed on.
	 */
	private boolean updateLocationQueueData(User loggedUser, SocketIoModule socketIoModule) {
		if (locationQueue == null) {
			SDebug.Error(LOG_TAG, "Can't update LocationQueue as locationQueue is null");
			return false;
		}
		if (AppParams.loggedUser != null && AppParams.loggedUser.features != null && !AppParams.loggedUser.features.hasGPS && !AppParams.loggedUser.features.hasCYRN && !AppParams.loggedUser.features.hasEmergency) {
			SDebug.Error(LOG_TAG, "Can't update LocationQueue as user doesn't have location features");
			return false;
		}

		if (loggedUser == null)
			SDebug.Error(LOG_TAG, "updateLocationQueueData loggedUser is null");
		if (socketIoModule == null)
			SDebug.Error(LOG_TAG, "updateLocationQueueData socketIoModule is null");

		locationQueue.setLoggedUser(loggedUser);	// Update User
		locationQueue.setSocketIoModule(socketIoModule);	// Update Hub
		// The log line reads loggedUser.asset, so it is guarded against a null user or asset.
		try {
			SDebug.Error(LOG_TAG, "LocationQueue updated for user: " + loggedUser.asset.name + " with hub: " + socketIoModule);
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, e.getMessage());
		}
		return true;
	}

	@Override
	public void onDialogSaveClick(DialogTabbed dialog, Asset asset) {}

		private static BackgroundService bsInstance;

		public static Boolean APP_WAS_KILLED;
}
