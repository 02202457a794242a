/*
 * Declares the outgoing hub operations: each method takes the Asset involved, or a batch of
 * messages, and names one kind of update to send, from location and call state to text, files,
 * emergencies, status, battery, polls and alert events. Callers depend only on this contract, not
 * on how data is sent.
 */
package com.quabevel.interfaces;

import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.BatteryStatus;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.TextMessage;
import com.quabevel.enums.EmergencyType;

import java.util.ArrayList;
import java.util.HashMap;

public interface IHub {
    /**
     * Returns a boolean, as do the six alert event senders below; every other method returns
     * nothing.
     */
    boolean sendLocation(Asset fromAsset, Location location, DetectedActivity detectedActivities);
    void sendCallStatus(Asset fromAsset, Call call);
    void sendTextMessage(Asset fromAsset, TextMessage textMessage, Location location);
    /**
     * Addressed to an Asset while the sender is given as a bare id, together with the message and
     * conversation ids.
     */
    void sendTextMessageAck(Asset toAsset, String messageId, long conversationId, String status, long fromAssetId);
    void sendEmergency(Asset fromAsset, EmergencyType type, boolean inEmergency, Location location);
    void sendArs(Asset fromAsset, boolean enable, String fromAssetName, String fromAssetId, String arsId, boolean publicEnable);
    void sendAssetDND(Asset fromAsset, boolean enable);
    void sendFile(Asset fromAsset, TextMessage textMessage, Location location);
    void sendAssetStatus(Asset asset, HashMap<String, Object> keys);
    void sendEmergencyAck(Asset receiver);
    /**
     * Takes no Asset, only the message list and the allAcks flag.
     */
    void sendBulkReceivedAckForMessages(ArrayList<TextMessage> messages, boolean allAcks);
    void sendPTTEstablished(Asset fromAsset, long assetId, Group group, long callId, long timestamp, long lastSeqNumber);
    void sendBatteryStatus(Asset fromAsset, BatteryStatus batteryStatus);
    void sendGroupCallRequest(Asset fromAsset, Long groupId, boolean priority);
    void sendPrivateCallRequest(Asset fromAsset, Long toAssetId, boolean videoOnly);
    void sendPollResponse(Asset fromAsset, Location location, String answer);

    /**
     * Each alert sender takes the sending Asset, the matching AlertDefinition, a location and a
     * beacon list; geofence and landmark add an inOut flag and regular emergency a speed string.
     */
    boolean sendRegularEmergencyEvent(Asset fromAsset, AlertDefinition alertDefinition, Location location, String speed, ArrayList<BeaconInfo> beacons);
    boolean sendGeofenceEvent(Asset fromAsset, AlertDefinition geofence, Location location, boolean inOut, ArrayList<BeaconInfo> beacons);
    boolean sendLandmarkEvent(Asset fromAsset, AlertDefinition landmark, Location location, boolean inOut, ArrayList<BeaconInfo> beacons);
    boolean sendSpeedingEvent(Asset fromAsset, AlertDefinition speeding, Location currentLocation, ArrayList<BeaconInfo> beacons);
    boolean sendManDownEvent(Asset fromAsset, AlertDefinition manDown, Location currentLocation, ArrayList<BeaconInfo> beacons);
    boolean sendLoneWorkerEvent(Asset fromAsset, AlertDefinition loneWorker, Location currentLocation, ArrayList<BeaconInfo> beacons);
}
