package com.quabevel.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.Group;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.LinxConfiguration;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.services.BluetoothSppService;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.RecordingsPlayerModule;
import com.quabevel.modules.SocketIoModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BackgroundService extends Service implements
		PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener,
		FileTransferModule.FileTransferEventsListener, DialogTabbed.DialogListener {
	private final String LOG_TAG = BackgroundService.class.getName();

	private Context context;
	
	private NotificationManager myNotificationManager;

	public static User loggedUser;

	private LocationQueue locationQueue;

	private SocketIoModule socketIoModule;
	private FileTransferModule fileTransferModule;
	private PTTModule pttModule;

	private VocalNotificationsModule vocalNotificationsModule;
	private EmergencyModule emergencyModule;
	private EmergencyModule.EmergencyListener emergencyListener;

	private boolean serviceBLEBound;
	private ServiceConnection bleServiceConnection;

	private void findAndMonitorLastGroupOrFirstVoiceGroup(long monitoringAssetsId, ArrayList<Group> groupsForUpdate_) {

		SDebug.Error(LOG_TAG, "findAndMonitorLastGroupOrFirstVoiceGroup");

		Group firstVoiceGroup = null;
		for (Group group : groupsForUpdate_) {
			if (group.isVoiceGroup) {
				firstVoiceGroup = group;
				break;
			}
		}

		Group monitoringGroup = null;
		for (Group group : groupsForUpdate_) {
			// Unlike the voice group search above, this match does not require isVoiceGroup.
			if (group.monitoringAssetsIds.contains(monitoringAssetsId)) {
				monitoringGroup = group;
				break;
			}
		}

		SDebug.Error(LOG_TAG, "monitoringGroup " + (monitoringGroup != null ? monitoringGroup.toString() : "null"));
		SDebug.Error(LOG_TAG, "firstVoiceGroup " + (firstVoiceGroup != null ? firstVoiceGroup.toString() : "null"));

		// monitoringGroup takes priority over firstVoiceGroup for both the call lookup and the
		// broadcast; when neither exists nothing changes.
		if(firstVoiceGroup != null || monitoringGroup != null) {

			AppParams.currentGroupCall =
					getVoIPModule() != null ? getVoIPModule().getCall(monitoringGroup != null ? monitoringGroup.sipId : firstVoiceGroup.sipId) : null;

			SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", monitoringGroup != null ? monitoringGroup : firstVoiceGroup);

		}
	}
	
	public int handleGroupsResponseCallBack(ArrayList<Group> groups_, boolean shouldReloadLastMessages_) {
		
		if(AppParams.groups!=null && AppParams.loggedUser != null)
		{
			if (shouldReloadLastMessages_) {
				updateLastMessagesAfterGroupsChanged(groups_);
			}

			// The lock is on the shared list object, so it only excludes other code that
			// synchronizes on that same instance.
			synchronized(AppParams.groups)
			{
				boolean monitoringGroupFound = false;

				// find the group where i am the monitoring asset
				for(Group group : groups_) {
					if (group.isVoiceGroup) {
						for (long monitoringAssetsId_ : group.monitoringAssetsIds) {
							// No break, so when the asset monitors several voice groups the last
							// matching group in groups_ wins.
							if (monitoringAssetsId_ == AppParams.loggedUser.asset.id) {
								monitoringGroupFound = true;
								AppParams.selectedGroup = group;
							}
						}
					}
				}

				if (!monitoringGroupFound && groups_.size() > 0){

					// try to connect to the first voice group
					for(Group group : groups_) {
						// Fallback only takes voice groups with a positive sipId; if none qualify,
						// selectedGroup keeps its previous value.
						if(group.sipId > 0 && group.isVoiceGroup) {
							AppParams.selectedGroup =  group;
							break;
						}
					}
				}
			}
		}
		
		// Read outside the null check above, so a null AppParams.groups throws here even though
		// the block was skipped; the returned value is the cached list size, not the size of
		// groups_.
		return AppParams.groups.size();
	}

	private void updateLastMessagesAfterGroupsChanged(ArrayList<Group> groups_) {

		// An empty group list is treated as losing access: the result code is saved and a logout
		// is requested instead of pruning messages.
		if (groups_.size() == 0) {

			com.quabevel.helpers.PreferenceHelper.saveAppSetting("main_result", 10005);
			SMisc.notifyBroadcast(context, "LOGOUT_REQUEST");

			return;
		}

		if (AppParams.lastMessagesDictionary == null) {
			AppParams.lastMessagesDictionary = new ArrayList<>();
		}

		ArrayList<Long> currentLastMessagesGroupsIds = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (tm.isGroup) {
				currentLastMessagesGroupsIds.add(tm.groupId);
			}
		}

		// remove(group.id) passes a long, so it resolves to remove(Object) after boxing and drops
		// the first equal id, not an index.
		for (Group group : groups_) {
			if (currentLastMessagesGroupsIds.contains(group.id)) {
				currentLastMessagesGroupsIds.remove(group.id);
			}
		}

		// Entries whose group id is still in the list belong to groups that no longer exist and
		// are dropped before the server refresh.
		ArrayList<TextMessage> itemsToBeRemoved = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (tm.isGroup) {
				if (currentLastMessagesGroupsIds.contains(tm.groupId)) {
					itemsToBeRemoved.add(tm);
				}
			}
		}

		if (itemsToBeRemoved.size() > 0) {
			AppParams.lastMessagesDictionary.removeAll(itemsToBeRemoved);
			SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
		}

		// get the new last messages
		if (AppParams.loggedUser != null) {
			getLastMessagesRequest(AppParams.loggedUser.asset.id);
		}
	}

	private void getLastMessagesRequest(long assetId_) {

		SDebug.Error(LOG_TAG, "getLastMessagesRequest");

		getRestService().getLastMessagesFromConversations(assetId_, new IRest.LastMessagesResponse() {

			@Override
			public void onSuccess(ArrayList<TextMessage> data) {

				// The callback can arrive after the user is cleared, so it returns without
				// touching the cache.
				if (loggedUser == null) {
					return;
				}

				// Rebuilds the list from the current cache, keeping group messages whose group is
				// still known and direct messages whose other party is still a known asset; the
				// response data itself is not merged here.
				ArrayList<TextMessage> newLastMessages = new ArrayList<>();
				for (TextMessage tm : AppParams.lastMessagesDictionary) {
					if (tm.isGroup) {
						if (AppParams.FindGroupFromId(tm.groupId) != null) {
							newLastMessages.add(tm);
						}
					} else {

						// The contact is whichever side of the conversation is not the logged
						// user; for a message sent by the user it is the target.
						long contactId = tm.sender_asset_id != loggedUser.assetId ? tm.sender_asset_id : tm.target_asset_id;

						if (AppParams.FindAssetFromId(contactId) != null) {
							newLastMessages.add(tm);
						}
					}
				}

				AppParams.lastMessagesDictionary = newLastMessages;

				SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
			}

			@Override
			public void onFailed(String reason) {

				SDebug.Error(LOG_TAG, "Failed to receive last messages : "+reason);
			}
		});
	}

	private void updateLastMessagesAfterAssetChanged(ArrayList<Asset> contacts) {

		if (AppParams.lastMessagesDictionary == null) {
			AppParams.lastMessagesDictionary = new ArrayList<>();
		}

		ArrayList<Long> currentLastMessagesContactsIds = new ArrayList<>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (!tm.isGroup) {
				currentLastMessagesContactsIds.add(tm.groupId);
			}
		}

		for (Asset contact : contacts) {
			if (currentLastMessagesContactsIds.contains(contact.id)) {
				currentLastMessagesContactsIds.remove(contact.id);
			}
		}

		ArrayList<TextMessage> itemsToBeRemoved = new ArrayList<TextMessage>();
		for (TextMessage tm : AppParams.lastMessagesDictionary) {
			if (!tm.isGroup) {
				// A direct message is dropped if either its sender or its target is among the ids
				// left over.
				if (currentLastMessagesContactsIds.contains(tm.sender_asset_id) || currentLastMessagesContactsIds.contains(tm.target_asset_id)) {
					itemsToBeRemoved.add(tm);
				}
			}
		}

		if (itemsToBeRemoved.size() > 0) {
			AppParams.lastMessagesDictionary.removeAll(itemsToBeRemoved);
			SMisc.notifyBroadcast(context, "RELOAD_LAST_MESSAGES_DATA");
		}

		// get the new last messages
		if (AppParams.loggedUser != null) {
			getLastMessagesRequest(AppParams.loggedUser.asset.id);
		}
	}
	
	public int handleAssetsResponseCallBack(ArrayList<Asset> contacts_, boolean shouldReloadLastMessages_) {

		SDebug.Error("BackgroundService","handleAssetsResponseCallBack");
		
		// On the first call the cache takes the incoming list itself, so the merge below compares
		// each item with itself and adds nothing new.
		if(AppParams.contacts == null)
			AppParams.contacts = contacts_;

		// check if must update last messages
		if (shouldReloadLastMessages_) {
			updateLastMessagesAfterAssetChanged(contacts_);
		}

		if(AppParams.contacts != null)
		{
			synchronized(AppParams.contacts)
			{
				int count = 0;
				boolean isFound;
				boolean isDefaultFound = false;

				for(Asset contact_:contacts_)
				{
					isFound = false;

					for(Asset contactOld_:AppParams.contacts)
					{
						// Matched entries are updated in place so existing references held
						// elsewhere keep seeing current values; unmatched ones are appended.
						if(contact_.id == contactOld_.id)
						{
							isFound=true;

							if (contact_.sipId == AppParams.defaultContactSipId) {
								isDefaultFound = true;
							}
							
							try {
								contactOld_.assetType = contact_.assetType;
								contactOld_.callPriority = contact_.callPriority;
								contactOld_.emailAddress = contact_.emailAddress;
								contactOld_.contactDetails = contact_.contactDetails;
								contactOld_.iconId = contact_.iconId;
								contactOld_.imei = contact_.imei;
								contactOld_.isDeactivated = contact_.isDeactivated;
								contactOld_.isDeleted = contact_.isDeleted;
								contactOld_.name = contact_.name;
								contactOld_.features = contact_.features;
							}
							catch(Exception ex)
							{
								SDebug.Error("ERROR CONTACTS RESPONSE ", ex.toString());
							}

							break;
						}
					}
					
					if(!isFound)
						AppParams.contacts.add(contact_);
				}
				
				// When the saved default contact's sipId is absent from a non-empty response, the
				// default is reset to -1 in both preferences and memory.
				if (!isDefaultFound && contacts_.size() > 0) {
					com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("default_contact_sip_id", -1L);
					AppParams.defaultContactSipId = -1L;
				}
				
				// Counts pairs with equal sipId, so duplicate sipIds in either list raise the
				// count above the number of contacts.
				for(Asset contactOld_:AppParams.contacts)
				{
					for(Asset contact_:contacts_)
					{
						if(contact_.sipId == contactOld_.sipId)
							count++;
					}
				}

				SDebug.Error("CONTACTS ASSIGNED "+count);

				return count;
			}
		}
		else
		{
			// Reached only when the cache is null, which the assignment near the top already rules
			// out, so this branch only runs if that changes.
			AppParams.contacts = contacts_;

			synchronized(AppParams.contacts)
			{
				for(Asset contactItem:AppParams.contacts)
				{
					contactItem.onMap = com.quabevel.helpers.PreferenceHelper.shouldUnitBeDisplayed(contactItem.sipId);

					contactItem.isFavorite = com.quabevel.helpers.PreferenceHelper.shouldUnitBeFavorite(contactItem.sipId);
				}
			}
			
			return AppParams.contacts.size();
		}
	}

	public static int handleLastStatuses(ArrayList<LastStatus> lastStatuses_) {

		SDebug.Error("BackgroundService","handleLastStatuses");
		
		if(AppParams.contacts != null) {

			synchronized (AppParams.contacts) {

				for (LastStatus status_ : lastStatuses_) {
					for (Asset asset_ : AppParams.contacts) {
						if (status_.assetId == asset_.id) {
							// A clone is stored so later changes to the incoming status objects do
							// not alter the cached asset.
							asset_.lastStatus = status_.clone();
						}
					}
				}
			}
		}
		
		return 1;
	}

	public static boolean isConfigurationValid(LinxConfiguration configuration){

		if(configuration == null){
			SDebug.Error("BackgroundService", "Null configuration");
			return false;
		}

		// Addresses shorter than 7 characters are rejected; the mumble or SIP address is checked
		// depending on isMumble, never both.
		if(configuration.hubAddress == null || configuration.hubAddress.length() < 7){
			SDebug.Error("BackgroundService", "Wrong hub address [" + configuration.hubAddress + "]");
			return false;
		}

		if(configuration.isMumble && (configuration.mumbleAddress == null || configuration.mumbleAddress.length() < 7)){
			SDebug.Error("BackgroundService", "Wrong mumble address [" + configuration.mumbleAddress + "]");
			return false;
		}

		if(!configuration.isMumble && (configuration.sipAddress == null || configuration.sipAddress.length() < 7)){
			SDebug.Error("BackgroundService", "Wrong SIP address [" + configuration.sipAddress + "]");
			return false;
		}

		return true;
	}

	public void initializeVocalNotificationsModule() {

		stopVocalNotificationsModule();

		vocalNotificationsModule = new VocalNotificationsModule(context);
		vocalNotificationsModule.initialized(AppParams.LANGUAGE);
	}

	private void stopVocalNotificationsModule() {

		SDebug.Error(LOG_TAG + "_stopVocalNotificationsModule", "insid function");
		if (vocalNotificationsModule != null) {

			vocalNotificationsModule.stop();
			vocalNotificationsModule = null;
		}
	}
	
	private final Handler mHandler;

	private void createLocationQueue(SocketIoModule socketIoModule) {
		try {
			// Created once; later calls leave an existing queue as is, and init failures are only
			// logged.
			if (locationQueue == null) {
				locationQueue = new LocationQueue(socketIoModule, AppParams.loggedUser);
				locationQueue.init();
				SDebug.Error(LOG_TAG, "create and init LocationQueue object");
			}
		} catch (Exception e) {
			SDebug.Error(LOG_TAG, "Unable to initialize LocationQueue: " + e.toString());
		}
	}

	
	private Date lastReloadCheck;
	private boolean isFirstARSOn;
	
	public void setLoggedUser(User user) {

		if(user == null) {
			SDebug.Error(LOG_TAG, "setLoggedUser for null user");
			return;
		}

		SDebug.Error(LOG_TAG, "setLoggedUser: " + user.toString());

		// An invalid configuration aborts before any state changes, so the previous user and
		// modules stay active.
		if(!isConfigurationValid(user.configuration)) {
			SDebug.Error(LOG_TAG, "setLoggedUser called with wrong user.configuration ");
			return;
		}

		SMisc.setLocaleForContext(new Locale(AppParams.LANGUAGE), context);
		
		myNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		SDebug.Error(LOG_TAG, "CCCCCCCCCCCC setLoggedUser");
		// set the new logged user
		
		SDebug.Error(LOG_TAG,"Updating from alerts: "+user);
		
		loggedUser = user;

		// Called after loggedUser is set but before AppParams.loggedUser is, so the handler sees
		// the new user only through the field.
		onAlertDefinitionsChangedHandler();

		AppParams.loggedUser = loggedUser;

		lastReloadCheck = new Date();
		isFirstARSOn = true;

		// attach the user details to crash reports
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setUserId("Account id: " + loggedUser.accountId + " | Asset id: " + loggedUser.asset.id);
		crashlytics.setCustomKey("userName", "Asset: " + loggedUser.asset.name + "  |  " + loggedUser.login);
		crashlytics.setCustomKey("userEmail", "HUB: " + loggedUser.configuration.hubAddress
				+ "   \nSIP: " + loggedUser.configuration.sipAddress
				+ "   \nAPI: " + loggedUser.configuration.apiAddress);
		crashlytics.setCustomKey("ip_address", SMisc.getIPAddress(context));
		crashlytics.setCustomKey("wifi", SMisc.getWiFiNetworkName(context));
		crashlytics.setCustomKey("user", new Gson().toJson(loggedUser));

		// unregister current intents
		unregisterReceivers(mReceiver);
		
		// register self broadcast intents
		registerBroadcastIntents();

		// register MainActivity broadcast intents
		registerBroadcastIntentsFromMain();

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();

		Intent gattServiceIntent = new Intent(this, BluetoothSppService.class);
		// Reset before binding so the flag reflects only the new connection.
		serviceBLEBound = false;

		SDebug.Error(LOG_TAG, "bind Ble Service ");
		bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);

		//voice notifications module
		initializeVocalNotificationsModule();

		//ptt module
		pttModule = new PTTModule(context);

		// emergency module
		emergencyModule = new EmergencyModule(context, loggedUser.assetId);

		emergencyListener = new EmergencyModule.EmergencyListener(){

			@Override
			public void onEmergencyRequest(EmergencyType emergencyType, boolean isAck) {
				if(isAck)
					sendEmergencyAckToHubWithCheck(emergencyType);
				else
					sendEmergencyToHubWithCheck(emergencyType);

			}

			@Override
			public void onFailed(int state) {
				SDebug.Error(LOG_TAG, "onFailed");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Failed to send " + (state == 0 ?  "emergency" : "emergency acknowledgement") + " to the system", Toast.LENGTH_SHORT).show();
					}
				});

				NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED", state == 0 ? EmergencyType.NO_EMERGENCY.getValue() : EmergencyType.REGULAR.getValue());
			}

			@Override
			public void onEmergencyAck(EmergencyAck ack) {
				SDebug.Error(LOG_TAG, "onEmergencyAck");
				OnEmergencyAckReceivedHandler(ack);
			}

			@Override
			public void onEmergency(Emergency emergency) {
				SDebug.Error(LOG_TAG, "onEmergency");
				OnEmergencyReceivedHandler(emergency);
			}
		};

		// The emergency listener and state are attached only when the asset has a last status;
		// otherwise the module has no listener.
		if (loggedUser != null && loggedUser.asset != null && loggedUser.asset.lastStatus != null) {
			if (loggedUser.features.hasIndoorPositioning) {
				createBeaconsModule(loggedUser.asset.lastStatus.isEmergency);
			}
			emergencyModule.setListener(emergencyListener);
			emergencyModule.setState(loggedUser.asset.lastStatus.isEmergency ? 1 : 0);
		}

		if (loggedUser != null && loggedUser.features != null && loggedUser.features.hasFileTransfer) {

			// The size limit is set only when the module is first created, so a later user with a
			// different limit keeps the old one.
			if (fileTransferModule == null) {
				fileTransferModule = new FileTransferModule(this);
				FileTransferModule.fileSizelimitBytes = loggedUser.configuration.fileTransferLimitBytes;
			}

			String baseServerLocationUrl = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;

			// Everything from the last "#" on is removed from the server address; for example
			// "host/files#x" becomes "host/files".
			if (AppParams.EXTERNAL_WEB_SERVER_ADDRESS != null && AppParams.EXTERNAL_WEB_SERVER_ADDRESS.contains("#")) {
				baseServerLocationUrl = AppParams.EXTERNAL_WEB_SERVER_ADDRESS.substring(0, AppParams.EXTERNAL_WEB_SERVER_ADDRESS.lastIndexOf("#"));
			}

			fileTransferModule.Initialize(baseServerLocationUrl);
		}

		if (loggedUser != null && loggedUser.features != null){
			onFeaturesChangedHandler(loggedUser.features);
		}

		//check is already created the hub with the same assetId
		if(socketIoModule == null || loggedUser.assetId != socketIoModule.getId()){

			if(loggedUser == null || loggedUser.configuration == null || loggedUser.configuration.hubAddress == null){
				SDebug.Error(LOG_TAG, "NULL when starting hub module");
				return;
			}

			String urlTest = loggedUser.configuration.hubAddress;

			socketIoModule = new SocketIoModule(context, urlTest);
			socketIoModule.setId(loggedUser.asset.id);
			socketIoModule.setSipId(loggedUser.asset.sipId);
			socketIoModule.setConnectionListener(new SocketIoModule.SocketyIOListener(){
				@Override
				public void onRegistrationStatusChanged(RegistrationStatus status) {
					onHubStatusChanged(status);
				}});

			socketIoModule.connect();
		}

		// A new location queue is created only when updating an existing one fails and the user
		// has GPS, emergency or CYRN.
		if(!updateLocationQueueData(AppParams.loggedUser, socketIoModule)) {
			if (AppParams.loggedUser.features.hasGPS || AppParams.loggedUser.features.hasEmergency || AppParams.loggedUser.features.hasCYRN) {
				createLocationQueue(socketIoModule);
			}
		}

		if (AppParams.loggedUser.features.hasMoveToPrivate)
			startMoveToGroupTimer();

		CreateLinxNotification(AppParams.loggedUser);

		// Posted to the handler so the media session setup runs on the handler's thread after this
		// method returns.
		mHandler.post(new Runnable(){

			public void run(){

				configureMediaSessionBrowser();
			}
		});

		RecordingsPlayerModule.removeOlderRecordings();

		SDebug.Error(LOG_TAG, "setLoggedUser | BS | \n AppParams.loggedUser: \n" + AppParams.loggedUser + "\n loggedUser: " + loggedUser);
	}

	public final BroadcastReceiver mReceiver;

}
