/*
 * Buffers location fixes in a bounded queue and sends them to a socket hub from one background
 * daemon thread, then derives geofence, landmark and speeding alerts from each sent fix and sends
 * those too. init must run before addLocation, because it creates the queue and starts the worker;
 * stop ends the worker and drops the queue. The worker reads the logged user and the hub through
 * shared fields, so setLoggedUser and setSocketIoModule take effect on its next pass. A fix whose
 * send returns false is kept and retried after a pause rather than being dropped.
 */
package com.quabevel.locationqueue;

import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.User;
import com.quabevel.libs.SDebug;
import com.quabevel.modules.AlertsModule;
import com.quabevel.modules.SocketIoModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class LocationQueue {

    private final String LOG_TAG = LocationQueue.class.getName();

    /**
     * Capacity of the location queue; once it is full, addLocation drops the oldest fix to make
     * room.
     */
    private final int NO_MAX_LOCATIONS = 2000;
    /**
     * Pause in milliseconds after each successful send, for both locations and alert events.
     */
    private final int DELAY_BETWEEN_SENDS = 300;

    /**
     * Pause in milliseconds before a retry, used when the hub, user or asset is missing or when a
     * send returns false.
     */
    private final int DELAY_HUB_RECONNECTION = 5000;

    private LinkedBlockingQueue<LocationData> locationQueue = null;
    private LocationQueueProcessor locationQueueProcessor = null;
    private SocketIoModule hub;
    private User loggedUser;

    /**
     * Only stores the hub and the user and logs them; no queue or thread exists until init is
     * called.
     */
    public LocationQueue(SocketIoModule hub, User loggedUser){
        this.hub = hub;
        this.loggedUser = loggedUser;
        if(hub != null){
            SDebug.Error(LOG_TAG, "constructor: hub= " + hub);
        } else {
            SDebug.Error(LOG_TAG, "constructor: hub= null");
        }
        if(loggedUser != null){
            SDebug.Error(LOG_TAG, "constructor: loggedUser= " + loggedUser);
        } else {
            SDebug.Error(LOG_TAG, "constructor: loggedUser= null");
        }
    }

    /**
     * The worker reads loggedUser directly, so setting it to null pauses sending: the current fix
     * is held and retried every 5000 ms.
     */
    public void setLoggedUser(User user){
        if(this.loggedUser != null) {
            SDebug.Error(LOG_TAG, "setLoggedUser: old user= " + this.loggedUser);
        } else {
            SDebug.Error(LOG_TAG, "setLoggedUser: old user= null");
        }
        if(user != null) {
            SDebug.Error(LOG_TAG, "setLoggedUser: new user= " + user);
        } else {
            SDebug.Error(LOG_TAG, "setLoggedUser: new user= null");
        }

        this.loggedUser = user;
    }

    /**
     * Also passes the new hub to the running worker if init has created one; before init, the
     * stored hub is what init hands over.
     */
    public void setSocketIoModule(SocketIoModule hub){
        if(this.hub != null) {
            SDebug.Error(LOG_TAG, "setSocketIoModule: old hub= " + this.hub);
        } else {
            SDebug.Error(LOG_TAG, "setSocketIoModule: old hub= null");
        }
        if(hub != null) {
            SDebug.Error(LOG_TAG, "setSocketIoModule: new hub= " + hub);
        } else {
            SDebug.Error(LOG_TAG, "setSocketIoModule: new hub= null");
        }
        this.hub = hub;

        if(locationQueueProcessor != null) {
            locationQueueProcessor.updateHubDetails(hub);
        }

    }

    /**
     * Each call creates a new queue and a new worker thread; the thread is a daemon, so it does
     * not keep the process alive.
     */
    public void init(){
        locationQueue = new LinkedBlockingQueue<LocationData>(NO_MAX_LOCATIONS);
        locationQueueProcessor = new LocationQueueProcessor(hub, locationQueue);
        Thread thread = new Thread(locationQueueProcessor);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Called before init, locationQueue is null; the resulting exception is caught and logged, and
     * the fix is lost.
     */
    public void addLocation(LocationData locationData){

        try {
            // A fix is skipped if either coordinate is exactly 0, so (12.5, 0) is dropped as well
            // as (0, 0).
            if(locationData.location.getLatitude() != 0 && locationData.location.getLongitude() != 0) {
                // The lock stops two callers from interleaving the poll-then-offer pair below.
                synchronized (locationQueue) {
                    // When the queue already holds 2000 fixes, the head (the oldest) is removed
                    // and the new fix is inserted, so the queue keeps the newest 2000.
                    if (!locationQueue.offer(locationData)) {
                        if (locationQueue.poll() != null) {
                            locationQueue.offer(locationData);
                        }
                        SDebug.Error(LOG_TAG, "full queue - remove the head of queue - add a newer location");
                    }
                    SDebug.Error(LOG_TAG, "queue size : " + locationQueue.size() + " added location: " + locationData.location.getLatitude() + " - " + locationData.location.getLongitude() + " speeding : " + locationData.location.getSpeed()
                            + " datetime : " + new Date(locationData.location.getTime()));
                }
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, e.toString());
        }

    }

    /**
     * Calling this before init throws NullPointerException because no worker exists; after it,
     * addLocation only logs an exception until init runs again.
     */
    public void stop(){
        SDebug.Error(LOG_TAG, "Stopping - clearing saved data");
        locationQueueProcessor.stop();
        locationQueue = null;
    }

    /**
     * Worker loop for the daemon thread: it takes one fix and sends it, then turns it into alert
     * events and drains those before it takes the next fix.
     */
    private class LocationQueueProcessor implements Runnable {

        private SocketIoModule mHub = null;
        private final LinkedBlockingQueue<LocationData> mQueue;

        /**
         * Capacity of the alert queue; offer on a full queue adds nothing, so events beyond 100
         * pending are lost.
         */
        private final int NO_MAX_ALERT_EVENTS = 100;
        private LinkedBlockingQueue<AlertEventData> alertEventQueue;
        private boolean interrupted = false;
        /**
         * Starts as an empty Location whose coordinates are 0, so the first sent fix cannot
         * produce alerts; an alert needs an earlier sent fix.
         */
        private Location previousValidLocation = new Location("");

        public LocationQueueProcessor(SocketIoModule hub, LinkedBlockingQueue<LocationData> locationQueue){
            mHub = hub;
            mQueue = locationQueue;
            alertEventQueue = new LinkedBlockingQueue<AlertEventData>(NO_MAX_ALERT_EVENTS);
        }

        public void updateHubDetails(SocketIoModule hub){
            mHub = hub;
        }

        public void run() {
            // Holds a fix that could not be sent; while it is non-null, the loop retries it
            // instead of taking a new one.
            LocationData data = null;

            while (!interrupted) {
                try {
                    // a location is kept for retry only when sending it failed without an exception
                    LocationData current = data;
                    if (current == null) {
                        // Blocks until a fix arrives; when the queue is empty, stop puts in a
                        // placeholder so that this call returns.
                        current = mQueue.take();
                    }
                    // Checked after take so that the placeholder from stop is never sent.
                    if (interrupted) {
                        break;
                    }
                    // Without a hub, a user or an asset, the fix is kept and the loop sleeps; for
                    // example, a null user causes a retry every 5000 ms until setLoggedUser
                    // supplies one.
                    if (mHub != null && loggedUser != null && loggedUser.asset != null) {
                        if (mHub.sendLocation(loggedUser.asset, current.location,current.detectedActivity)) {
                            // Alerts compare this fix with previousValidLocation, so this call
                            // must come before that field is replaced with the current fix.
                            processLocationAndSaveAlertsIntoQueue(current.location,current.beaconList);
                            sendAlertsToHub();
                            previousValidLocation = current.location;
                            data = null;
                            Thread.sleep(DELAY_BETWEEN_SENDS);
                        } else {
                            data = current;
                            Thread.sleep(DELAY_HUB_RECONNECTION);
                        }
                    } else {
                        data = current;
                        Thread.sleep(DELAY_HUB_RECONNECTION);
                    }
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, e.toString());
                }
            }

            SDebug.Error(LOG_TAG, "Inner thread was interrupted ");
        }

        /**
         * The flag is set first so the loop exits after its current wait; the placeholder (a zero
         * location with UNKNOWN activity) is offered only on an empty queue, where take would
         * otherwise block.
         */
        public void stop(){
            SDebug.Error(LOG_TAG, "stop running inner thread ");
            interrupted = true;
            if(mQueue.isEmpty()){
                mQueue.offer(new LocationData(new Location(""),new DetectedActivity(DetectedActivity.UNKNOWN,100),new ArrayList<BeaconInfo>()));
            }
        }

        /**
         * Sends pending alerts in order and removes each one only after its send returns true; a
         * false result leaves it at the head and retries after 5000 ms, so the location loop waits
         * until every alert is sent or an exception ends the drain.
         */
        private void sendAlertsToHub() {
            try {
                while (alertEventQueue.size() > 0) {
                    AlertEventData alertData =  alertEventQueue.peek();
                    if (alertData != null) {
                        SDebug.Error(LOG_TAG,"send alert event : " + alertData.toString());
                        if(sendAlertEvent(alertData)) {
                            alertEventQueue.poll();
                            Thread.sleep(DELAY_BETWEEN_SENDS);
                        }
                        else
                            Thread.sleep(DELAY_HUB_RECONNECTION);
                    }
                }

            } catch (Exception e) {
                SDebug.Error(LOG_TAG,e.toString());
            }
        }

        /**
         * Maps the type text to a hub call; an unknown type returns false, which sendAlertsToHub
         * treats as a failed send.
         */
        private boolean sendAlertEvent(AlertEventData alertEventData){
            switch (alertEventData.type){
                case "geofence" :
                    return mHub.sendGeofenceEvent(loggedUser.asset,alertEventData.alertDefinition,alertEventData.location,alertEventData.flag,alertEventData.beaconList);
                case "landmark" :
                    return mHub.sendLandmarkEvent(loggedUser.asset,alertEventData.alertDefinition,alertEventData.location,alertEventData.flag,alertEventData.beaconList);
                case "speeding" :
                    return mHub.sendSpeedingEvent(loggedUser.asset,alertEventData.alertDefinition,alertEventData.location,alertEventData.beaconList);
                default : return false;
            }
        }

        /**
         * Returns true when at least one alert was queued, though run does not use the result.
         */
        private boolean processLocationAndSaveAlertsIntoQueue(Location currentLocation, final ArrayList<BeaconInfo> beaconList) {

            final Location prevLocation = previousValidLocation;
            // Example: the first fix after startup is compared with the initial (0, 0) previous
            // location, so this returns false and no alerts are queued.
            if (currentLocation == null || prevLocation == null ||
                    ((currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0) ||
                            (prevLocation.getLatitude() == 0 && prevLocation.getLongitude() == 0))) {
                SDebug.Error(LOG_TAG, "checkLocationForEvents: " + (currentLocation == null ? "null location" : "") + (prevLocation == null ? "null prevLocation" : "") + "[0,0] location or prevLocation");
                return false;
            }

            final Location location = currentLocation;
            // A one-element array, so the anonymous listener can set a flag that this method reads
            // once the callbacks are done.
            final boolean[] isGeneratingAlert = {false};
            // The flag returned below reflects only the callbacks made before this constructor
            // returns.
            new AlertsModule(loggedUser.alertDefinitions, currentLocation, prevLocation, new AlertsModule.AlertsListener() {
                @Override
                public void onGeofenceAlert(AlertDefinition alertDefinition, Geofence geofence, boolean isGoingInside) {
                    alertEventQueue.offer(new AlertEventData("geofence",location,alertDefinition,isGoingInside,beaconList));
                    isGeneratingAlert[0] = true;
                }

                @Override
                public void onLandmarkAlert(AlertDefinition alertDefinition, Landmark landmark, boolean isNear) {
                    alertEventQueue.offer(new AlertEventData("landmark",location,alertDefinition,isNear,beaconList));
                    isGeneratingAlert[0] = true;
                }

                @Override
                public void onSpeedingAlert(AlertDefinition alertDefinition) {
                    alertEventQueue.offer(new AlertEventData("speeding",location,alertDefinition,true,beaconList));
                    isGeneratingAlert[0] = true;
                }
            });

            return isGeneratingAlert[0];

        }
    }


}
