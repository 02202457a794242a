package com.quabevel.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quabevel.classes.AdHocGroup;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Group;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.classes.Position;
import com.quabevel.classes.TextMessage;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.helpers.LocationHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.locationqueue.LocationData;
import com.quabevel.locationqueue.LocationQueue;
import com.quabevel.mandown.ManDownState;
import com.quabevel.modules.AlertsModule;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.ManDownModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.PTTModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener,
                                                           IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
    private final String LOG_TAG = BackgroundService.class.getName();
    private Date lastLocationTime;

    public ManDownModule manDownModule;
    private VocalNotificationsModule vocalNotificationsModule;
    public MainActivity mainActivity;
    private PTTModule pttModule;
    private Location lastLocation;
    
    private LocationQueue locationQueue;
    public static User loggedUser;
    private RESTService restService;
    private Context context;
    private boolean pushed;

    private NotificationManager myNotificationManager;

    private void OnEmergencyAckReceivedHandler(EmergencyAck emergencyAck) {
        if (emergencyAck == null) return;

        if (AppParams.loggedUser != null) {
            if (emergencyAck.assetId == AppParams.loggedUser.asset.id) {
                if (manDownModule != null && manDownModule.getManDownState() == ManDownState.TRIGGERED) {
                    manDownModule.acknowledgeManDown();
                }

                loggedUser.asset.lastStatus.isEmergency = false;
                AppParams.loggedUser.asset.lastStatus.isEmergency = false;
                CreateLinxNotification(AppParams.loggedUser);
                NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED",
                        EmergencyType.NO_EMERGENCY.getValue());
            } else {
                Asset asset = AppParams.FindAssetFromId(emergencyAck.assetId);
                if (asset != null && asset.lastStatus != null) {
                    asset.lastStatus.isEmergency = false;
                    SMisc.notifyBroadcast(context, "ASSET_EMERGENCY_ACK", asset);
                }
            }
        }
    }

    private void OnEmergencyReceivedHandler(Emergency emergency) {
        if (emergency == null) return;

        if (mainActivity != null && emergency.getUserId() == AppParams.loggedUser.asset.id) {
            loggedUser.asset.lastStatus.isEmergency = true;
            AppParams.loggedUser.asset.lastStatus.isEmergency = true;
            CreateLinxNotification(AppParams.loggedUser);
            NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED",
                    EmergencyType.REGULAR.getValue());
            mainActivity.updateEmergencyUI();
        } else {
            Asset asset = AppParams.FindAssetFromId(emergency.getUserId());
            if (asset != null && asset.lastStatus != null) {
                asset.lastStatus.isEmergency = true;
                SMisc.notifyBroadcast(context, "ASSET_EMERGENCY", asset);
                NotifyReceivedEmergency(SMisc.getString(R.string.t2s_sent_emergency_alert, asset.name));
            }
        }
    }

    private void NotifyReceivedEmergency(String text) {
        final String TAG = LOG_TAG + "_NotifyReceivedEmergency";

        if (loggedUser.features.hasNotifyReceivedEmergency) {
            SDebug.Error(TAG, "logged user has notify-received-emergency feature to notify : '" + text + "'");

            NotificationModule.showAlertEmergencyNotification(context, SMisc.getString(R.string.t2s_title_emergency_alert), text);

            if (vocalNotificationsModule != null) {
                vocalNotificationsModule.onReceivedEmergency(text);
            } else {
                SDebug.Error(TAG, "vocalNotificationsModule is null");
            }
        } else {
            SDebug.Error(TAG, "logged user has NO notify-received-emergency feature to notify : '" + text + "'");
        }
    }
    
    /**
     * Handle a location change event.
     * <p>
     * Queue the new location and check it for alert events.
     * <p>
     * 
     * @param location
     *            New location chosen by the location manager
     */
    private void onLocationChangedHandler(final Location location) {
        if (loggedUser != null && loggedUser.features == null) {
            SDebug.Error(LOG_TAG, "onLocationChangedHandler: Missing features ");
        }

        if (location != null && !isLocationDriftingFrom(lastLocation, location)) {
            locationQueue.addLocation(new LocationData(location, AppParams.detectedActivity, getNearestBeacon()));

            lastLocation = location; // used for drift detection
            lastLocationTime = new Date();

            if (loggedUser != null && loggedUser.features != null) {
                AppParams.loggedUser.asset.lastStatus.position = new Position(lastLocation.getLatitude(), lastLocation.getLongitude());
                CheckLocationForEvents(location);
            }

        }
    }

    private boolean isLocationDriftingFrom(Location lastLocation, Location location) {
        if (lastLocation == null) {
            return false;
        }

        String activityType = ActivityRecognitionLocationProvider.getActivityString(AppParams.detectedActivity.getType());
        long diffInSeconds = 0;

        long distanaceInMeters = LocationHelper.distanceInMeters(lastLocation, location);
        if (lastLocation != null && location != null) {
             diffInSeconds = Math.abs(location.getTime() - lastLocation.getTime());
            diffInSeconds = TimeUnit.SECONDS.convert(diffInSeconds, TimeUnit.MILLISECONDS);
        }
        SDebug.Error(LOG_TAG, "IsLocationDrifting: activityType = " + activityType + " distanaceInMeters = " + distanaceInMeters + " diff in seconds:" + diffInSeconds);

        if ((activityType.equals("STILL")) || (activityType.equals("WALKING")) || (activityType.equals("ON_FOOT"))) {
            if (distanaceInMeters < 10) {
                return diffInSeconds < 120;
            }
        }

        return false;
    }

    /**
     * Checks if the new location generates any alerts (geofences, landmarks or speeding)
     * and generate them if needed
     *
     * @return true if an alert was generated, false otherwise.
     */
    private boolean CheckLocationForEvents(final Location location) {
        if (getLocationModule() == null) {
            return false;
        }

        final Location prevLocation = getLocationModule().previousValidLocation;

        if (location == null || prevLocation == null || location.getLatitude() == 0 && location.getLongitude() == 0 || prevLocation.getLatitude() == 0 && prevLocation.getLongitude() == 0) {
            SDebug.Error(LOG_TAG, "checkLocationForEvents: " + (location == null ? "null location" : "") + ((prevLocation == null ? "null prevLocation" : "")) + "[0,0] location or prevLocation");
            return false;
        }

        final boolean[] isGeneratingAlert = {false};

        // each alert plays its sound first (if enabled) and then the vocal notification
        new AlertsModule(AppParams.loggedUser.alertDefinitions, location, prevLocation, new AlertsModule.AlertsListener() {
            @Override
            public void onGeofenceAlert(final AlertDefinition alert, final Geofence geofence, final boolean isMovingIn) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_geofence, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onGeofenceAlert(alert, geofence, isMovingIn);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onGeofenceAlert(alert, geofence, isMovingIn);
                }
            }

            @Override
            public void onLandmarkAlert(final AlertDefinition alert, final Landmark landmark, final boolean isNear) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_landmark, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onLandmarkAlert(alert, landmark, isNear);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onLandmarkAlert(alert, landmark, isNear);
                }
            }

            @Override
            public void onSpeedingAlert(final AlertDefinition alert) {
                isGeneratingAlert[0] = true;

                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true)) {
                    AudioModule.playNewSound(context, R.raw.alert_speeding, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (vocalNotificationsModule != null)
                                vocalNotificationsModule.onSpeedingAlert(alert, (int) location.getSpeed(), AppParams.loggedUser.settings.isMph);
                        }
                    });
                } else {
                    if (vocalNotificationsModule != null)
                        vocalNotificationsModule.onSpeedingAlert(alert, (int) location.getSpeed(), AppParams.loggedUser.settings.isMph);
                }
            }
        });

        return isGeneratingAlert[0];
    }

    /*
    * Generate unread messages count for showing the unread number in list of messages
    * The HashMap stores as a key the sender and as a value the count of unread messages
    * Example: key = 2, value = 1; key = 12, value = 5
     */
    private void store_Count_nrQuestion(TextMessage message) {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
        Type countsUnreadMessageType  = new TypeToken<HashMap<Long, Long>>() {}.getType();
        HashMap<Long, Long> countUnreadMessages;
        Gson gsonCount = new Gson();
        String countNotificationsValue = com.quabevel.helpers.PreferenceHelper.getSettingValue("notif_count_with_user", "");
        countUnreadMessages = gsonCount.fromJson(countNotificationsValue, countsUnreadMessageType );

        if (message.status == TextMessage.Status.UNREAD) {
            if (countUnreadMessages != null) {
                if (countUnreadMessages.containsKey(message.sender_asset_id )) {
                    for(long key : countUnreadMessages.keySet()) {
                        if (message.sender_asset_id == key) {
                            long value = countUnreadMessages.get(key);
                            countUnreadMessages.put(message.sender_asset_id, value + 1);

                            com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(countUnreadMessages, countsUnreadMessageType ));
                        }
                    }
                } else {
                    countUnreadMessages.put(message.sender_asset_id, 1L);
                    com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(countUnreadMessages, countsUnreadMessageType ));
                }
            } else {
                HashMap<Long, Long> init = new HashMap<Long, Long>();
                init.put(message.sender_asset_id, 1L);
                com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notif_count_with_user", gson.toJson(init, countsUnreadMessageType ));
            }
        }
    }
    
    private void OnSipRegistrationReceivedHandler(RegistrationStatus status) {
        if (status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            if (getVoIPModule() != null) {
                getVoIPModule().resetLists();
            }
        }

        CreateLinxNotification(AppParams.loggedUser);

        if (AppParams.currentGroupCall != null &&
                AppParams.currentGroupCall.pttState == PTTState.IN_PROGRESS &&
                status != RegistrationStatus.REGISTRATION_SUCCESSFUL &&
                AppParams.selectedGroup != null) {

            if (AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {
                pttModule.OnPTTStopRequestHandler(AppParams.selectedGroup.sipId);
            }
        }

    }

    private void ResetExternalAccessoryFlag() {
        // reset the external accessory push flag
        pushed = false;
    }
    
    private boolean shouldHandleCall(PTTSignaling signaling) {
        return (signaling.isGroup && signaling.destinationSipId == AppParams.selectedGroup.sipId) ||
                (!signaling.isGroup &&
                ((signaling.destinationSipId == AppParams.loggedUser.asset.sipId) || signaling.assetSipId == AppParams.loggedUser.asset.sipId)
                );
    }

    private void onDynamicLandmarkRequestHandler(AlertDefinition landmarkDynamicAlert) {
        if (landmarkDynamicAlert == null) return;

        boolean found = false;
        for (AlertDefinition alert : AppParams.loggedUser.alertDefinitions) {
            if (alert.id == landmarkDynamicAlert.id) {
                // update it
                alert.isDeactivated = landmarkDynamicAlert.isDeactivated;
                alert.assetIds.clear();
                alert.assetIds.addAll(landmarkDynamicAlert.assetIds);
                alert.landmarkRangeInMiles = landmarkDynamicAlert.landmarkRangeInMiles;
                found = true;
                break;
            }
        }
        if (!found) {
            AppParams.loggedUser.alertDefinitions.add(landmarkDynamicAlert);
        }
    }

    /**
     * This method is called when the user enters into Ad Hoc leaves the ad hoc or receive new ad hoc
     * @param receivedAdHoc the received ad hoc group
     */
    private void onAdHocGroupCreatedHandler(AdHocGroup receivedAdHoc) {
        final String TAG = LOG_TAG + "_onAdHocGroupCreatedHandler ";
        SDebug.Error(TAG, "adHoc group :" + receivedAdHoc.toString());
        boolean isLoggedUserHisAssetInTheGroupCreated;
        boolean existGroupAdHocInAppParams = false;
        boolean allowsToForceJoin = false;


        if (AppParams.loggedUser != null) {
            isLoggedUserHisAssetInTheGroupCreated = receivedAdHoc.assetIds.contains(AppParams.loggedUser.assetId);
        } else {
            isLoggedUserHisAssetInTheGroupCreated = false;
        }
                
        boolean inCall = isCurrentGroupInTwoWayCall();
        if (AppParams.loggedUser != null && isLoggedUserHisAssetInTheGroupCreated) {
            for (final Group group : AppParams.groups) {
                if (group.id == receivedAdHoc.id) {
                    receivedAdHoc.name = group.name;
                    receivedAdHoc.sipId = group.sipId;

                    existGroupAdHocInAppParams = true;
                    break;
                }
            }
       } else {
            allowsToForceJoin = true;
            SDebug.Error(TAG, "Received addHoc group that users where added" + receivedAdHoc.toString());

            for (Group group : AppParams.groups) {
                if (group.id == receivedAdHoc.id) {
                    receivedAdHoc.name = group.name;
                    receivedAdHoc.sipId = group.sipId;
                    group.assetIds.addAll(receivedAdHoc.assetIds);
                    group.monitoringAssetsIds.addAll(receivedAdHoc.assetIds);
                    existGroupAdHocInAppParams = true;
                    SMisc.notifyBroadcast(context, "ASSET_CHANGED_GROUP");
                    break;
                }
            }
        }

        /***
         * If the ad hoc group is not known yet
         * the group will be added
         */
        if (existGroupAdHocInAppParams == false) {
            Group groupAdhoc = new Group();
            groupAdhoc.id = receivedAdHoc.id;
            groupAdhoc.name = receivedAdHoc.name;
            groupAdhoc.assetIds = receivedAdHoc.assetIds;
            groupAdhoc.sipId = receivedAdHoc.sipId;
            groupAdhoc.isAdHoc = true;
            groupAdhoc.isForceJoin = false;
            AppParams.groups.add(groupAdhoc);

            SMisc.notifyBroadcast(context, "REFRESH_GROUPS");

            restService.getGroup(groupAdhoc.id, new IRest.GroupResponse() {
                @Override
                public void onSuccess(Group group) {
                    Group groupAdHoc = AppParams.FindGroupFromId(receivedAdHoc.id);
                    if (groupAdHoc != null) {
                        groupAdHoc.assetIds = group.assetIds;
                        groupAdHoc.monitoringAssetsIds = group.monitoringAssetsIds;
                    }
                }

                @Override
                public void onFailed(String message) {
                }
            });
        }

        if (allowsToForceJoin) {
            return;
        }

        /***
         * Stay in the current call if it has a higher priority than the ad hoc group
         */
        if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.priority < receivedAdHoc.groupCallPriority && AppParams.currentGroupCall.isInCall()) {
            SDebug.Error(TAG, "can't move to the new adhoc due to lower priority ");
            return;
        }

        if(!inCall) {
            if(AppParams.currentGroupCall != null &&
                    AppParams.currentGroupCall.isInCall() &&
                    AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {

                // End the current group call if the current call is a standard call
                pttModule.OnPTTStopFinish(AppParams.selectedGroup.sipId);

                ResetExternalAccessoryFlag();
            }
        }

        // if currently in private call, drop it
        if(isPrivateInCall())
            pttModule.OnPTTStopRequestHandler(AppParams.selectedVoiceAsset.sipId);


    }

    private void checkIfAdHocGroupIsAvailable(Group group) {
        synchronized (AppParams.groups) {

            Group existingGroup = checkAdHocGroupPresent(group);

            boolean foundExistingAdHoc = (existingGroup != null);

            if (!foundExistingAdHoc) {
                AppParams.groups.add(group);
                onGroupsChangedHandler(AppParams.groups);
                foundExistingAdHoc = true;
                existingGroup = group;

                if (group.sipId == -1) {
                    Group tmpGroup = AppParams.FindGroupFromId(group.id);
                    group.sipId = (tmpGroup != null) ? tmpGroup.sipId : -1;
                    group.name = (tmpGroup != null) ? tmpGroup.name : "";
                }
            }

            if (foundExistingAdHoc && (AppParams.selectedTab == "PRIVATE"
                    || (AppParams.selectedTab == "GROUP" && AppParams.selectedGroup != null && AppParams.selectedGroup.id != group.id))) {
                boolean isFargeJoin = (group instanceof AdHocGroup) && ((AdHocGroup)group).forceJoin;

                if (isFargeJoin && (AppParams.currentGroupCall != null)) {
                    if (AppParams.currentGroupCall.toGroupId != group.id
                            && com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_ad_hoc", true)) {
                        Notification notification = NotificationModule.createAdHocForceJoinNotification(context, existingGroup);
                        myNotificationManager.notify(13333, notification);
                    }
                }

                if (group.isForceJoin) {
                    existingGroup.isForceJoin = true;
                }

                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", existingGroup);
            }

        }
    }

    private Group checkAdHocGroupPresent(Group group) {
        for (Group tmpGroup : AppParams.groups) {
            if (tmpGroup.sipId == group.sipId) {
                return tmpGroup;
            }
        }

        return null;
    }

    private boolean isCurrentGroupInTwoWayCall() {
        Call call = null;
        if (getVoIPModule() != null) {
            call = getVoIPModule().getCall(AppParams.selectedGroup.sipId);
        }

        return (call != null && call.alertAction != null && call.alertAction.isEmergencyCall() && call.alertAction.assetIds.contains(AppParams.loggedUser.assetId));
    }

}
