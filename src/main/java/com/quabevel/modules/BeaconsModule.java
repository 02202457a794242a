/*
 * Tracks Bluetooth beacons reported by BeaconService and keeps the latest reading of each in a
 * static map keyed by protocol identifier, so it can say which known beacons are nearest.
 * Detections arrive through onBeaconsDetected, which normalizes identifiers, refreshes readings,
 * passes unseen keys to the listener for a database lookup and broadcasts the full sorted list.
 * updateBeaconsInfo later merges the database fields back into the stored readings. While in
 * emergency or continuous reporting, a timer compares the nearest fresh beacon with the last one
 * reported and calls the listener when it changes. A receiver registered in the constructor
 * handles Bluetooth, emergency and beacon-request broadcasts, and destroy tears down the receiver,
 * timer and service.
 */
package com.quabevel.modules;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.quabevel.beacon.BeaconService;
import com.quabevel.classes.BeaconInfo;
import com.quabevel.enums.EmergencyType;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives BeaconService callbacks only after start sets this object as the service's static
 * listener; stop clears it, so only one module at a time gets detections.
 */
public class BeaconsModule implements BeaconService.BeaconsListener {
    private final String LOG_TAG=BeaconsModule.class.getName();

    public BeaconsListener listener; //will be notified when beacons in emergency moves

    /**
     * Compared inclusively against the absolute change in distanceINcm of the same beacon between
     * timer ticks.
     */
    public int beaconDeplacementWhileInEmergencyCM=100; //Set the beacon location change tolerance while responder is in emermergency

    private Context context;

    /**
     * Static, so the readings are shared by every instance; the constructor replaces this map,
     * which drops all earlier detections. Entries are removed only by stop or destroy, so
     * staleness is judged when the map is read, through isTooOld.
     */
    private static HashMap<String, BeaconInfo> detectedBeacons=new HashMap<String, BeaconInfo>();
    /**
     * Keys already handed to the listener for lookup; a key stays here until updateBeaconsInfo
     * resolves it or onReloadReceived clears the map, so each key is requested only once.
     */
    private static HashMap<String, BeaconInfo> unknownBeaconsInDB=new HashMap<String, BeaconInfo>();

    /**
     * Used only by the no-argument getNearestBeacons.
     */
    public int nearestBeaconsListSize=1; //Default is nearest beacon only
    /**
     * Guards emergency state transitions, separately from the lock on the beacon maps.
     */
    private Object objectEmerg = new Object();
    private Timer emergencyTimer;

    /**
     * Lock for reads and updates of the beacon maps in the detection, lookup and nearest-beacon
     * methods.
     */
    private Object object=new Object();

    private boolean isEmergency=false;
    private boolean hasContinuousIndoorReporting;
    private boolean firstTime;


    private BeaconInfo emergencyBeaconInfo;

    private boolean isRunning =false;

    /**
     * Action of the broadcast carrying the sorted beacon list; receiving BEACONS_NEEDED makes the
     * module send it again.
     */
    public static final String BEACONS_AVAILABLE = "BEACONS_AVAILABLE";
    public static final String BEACONS_NEEDED = "BEACONS_NEEDED";

    // Constructor

    public BeaconsModule(Context context, boolean isEmergency, boolean hasContinuousIndoorReporting){
        this.context=context;
        detectedBeacons =new HashMap<String, BeaconInfo>();
        this.isEmergency = isEmergency;
        this.hasContinuousIndoorReporting = hasContinuousIndoorReporting;
        firstTime=true;
        // Scan periods must be set before the timer is scheduled, because the timer period is read
        // from those fields once, at scheduling time.
        setBeaconServiceScanPeriods(isEmergency);
        // The map was just replaced, so the nearest beacon is null here and the timer starts with
        // no reported beacon.
        startEmergencyBeaconTimer();
        registerBroadcastIntents();
    }

    public BeaconInfo getNearestBeacon() {
        // Returns null both when nothing is detected and when every detected beacon is unknown or
        // too old.
        ArrayList<BeaconInfo> beaconsLst = getNearestBeacons(1);

        if (beaconsLst != null && beaconsLst.size() > 0)
            return beaconsLst.get(0);

        return null;
    }

    public ArrayList<BeaconInfo> getNearestBeacons() {
        return getNearestBeacons(nearestBeaconsListSize);
    }

    /**
     * Works on copies, so callers can change the result without touching stored readings. Unknown
     * beacons (id below zero) and stale ones are dropped before sorting. For example, with five
     * readings, two of them unknown and listSize 1, only the nearest of the other three is
     * returned. A listSize of 0 gives an empty list rather than null.
     */
    public ArrayList<BeaconInfo> getNearestBeacons(int listSize) {
        SDebug.Error(LOG_TAG,"getNearestBeacons with size "+listSize);

        synchronized (object) {
            if(detectedBeacons.values().size()==0)
                return null;

            ArrayList<BeaconInfo> localList = new ArrayList<BeaconInfo>();
            for(BeaconInfo b : detectedBeacons.values()) //copy everything
                localList.add(b.copy());

            for (Iterator<BeaconInfo> beaconIterator = localList.iterator(); beaconIterator.hasNext();) {
                BeaconInfo beacon = beaconIterator.next();
                if (beacon.id < 0 || isTooOld(beacon)) {
                    beaconIterator.remove();
                }
            }

            Collections.sort(localList,BeaconInfo.distanceComparator);

            //Pick the nearest X beacon in detection
            if(localList.size()>0)
                return new ArrayList<>(localList.subList(0, Math.min(listSize, localList.size())));

            return null;
        }
    }

    public void start(){ //Call this to start detecting beacons
        SDebug.Error(LOG_TAG,"start");
        if(context==null){
            SDebug.Error(LOG_TAG, "[start] Null context for BeaconsModule");
            return;
        }

        // isRunning and the service listener are still set when startService throws, because the
        // exception is only logged.
        isRunning =true;
        Intent intent = new Intent(context, BeaconService.class);
        try{
            context.startService(intent);
        }catch(Exception e){
            SDebug.Error(LOG_TAG,"Could not start BeaconsModule because: " + e.toString());
        }
        BeaconService.listener=this;
    }

    public void stop(){ //You can call this to stop the BeaconsModule
        SDebug.Error(LOG_TAG,"stop");

        synchronized (object) {
            // Cleared before the context check, so the readings are dropped even when the service
            // cannot be stopped.
            detectedBeacons.clear();
        }

        if(context==null){
            SDebug.Error(LOG_TAG, "[stop] Null context for BeaconsModule");
            return;
        }

        isRunning =false;
        Intent intent = new Intent(context, BeaconService.class);
        context.stopService(intent);
        BeaconService.listener=null;
    }

    public void destroy(){ //You can call this when your activity gets destroyed
        // The maps are cleared before the receiver is unregistered and the timer stopped; stop
        // then clears detectedBeacons again and stops the service.
        unknownBeaconsInDB.clear();
        detectedBeacons.clear();
        unregisterReceivers(mReceiver);
        stopEmergencyBeaconTimer();
        stop();
    }

    /**
     * Broadcast intents
     */
    private void registerBroadcastIntents(){
        SDebug.Error(LOG_TAG, "registerBroadcastIntents");
        IntentFilter filter1 = new IntentFilter(BEACONS_NEEDED);
        filter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter1.addAction("EMERGENCY_STATE_CHANGED");
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter1);
        }
    }

    public void unregisterReceivers(BroadcastReceiver receiver) {
        SDebug.Error(LOG_TAG, "unregisterReceivers");
        // An IllegalArgumentException is thrown when the receiver is not registered; swallowing it
        // lets destroy be called more than once.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) return;
            if (action.equals(BEACONS_NEEDED)) {
                broadcastAllBeacons();
            } else if (action.equals("EMERGENCY_STATE_CHANGED")) {
                // The extra is keyed by the action string itself. A missing extra yields UNKNOWN,
                // which counts as an emergency because anything other than NO_EMERGENCY does.
                EmergencyType emergType = EmergencyType.fromInteger(intent.getIntExtra(action, EmergencyType.UNKNOWN.getValue()));
                SDebug.Error(LOG_TAG, "EMERGENCY STATE CHANGED " + emergType);
                onEmergencyStateChanged(emergType != EmergencyType.NO_EMERGENCY);

            } else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch(state){
                    case BluetoothAdapter.STATE_ON:
                        // firstTime is cleared before onResetNeeded runs, so this call does not
                        // stop and restart the service.
                        firstTime = false;
                        onResetNeeded();
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        if (BeaconsModule.this.listener != null)
                            BeaconsModule.this.listener.onBluetoothNeeded();
                        break;
                }
            }
        }
    };

    @Override
    public void onBeaconsDetected(ArrayList<BeaconInfo> beacons) {
        SDebug.Error(LOG_TAG, "onBeaconsDetected " + beacons.size() + " beacons");

        synchronized (object) {
            ArrayList<String> unknownBeaconsToAdd = new ArrayList<String>();

            int numBeaconsSkip = 0;
            for (BeaconInfo b : beacons) {
                if (b.identifier.startsWith("0x"))
                    b.identifier = b.identifier.substring(2);
                if (b.instanceId != null && b.instanceId.startsWith("0x"))
                    b.instanceId = b.instanceId.substring(2);
                if (b.major != null && b.major.startsWith("0x"))
                    b.major = b.major.substring(2);
                if (b.minor != null && b.minor.startsWith("0x"))
                    b.minor = b.minor.substring(2);

                b.identifier = b.identifier.replace("-", "").toUpperCase();
                b.detectionTime = new Date().getTime();

                if (!detectedBeacons.containsKey(b.getProtocolIdentifier())) {
                    detectedBeacons.put(b.getProtocolIdentifier(), b);

                    //We don't know this beacon yet, it is not in the database
                    if (!unknownBeaconsInDB.containsKey(b.getProtocolIdentifier())) {
                        //This is a new possible unknown beacon
                        unknownBeaconsToAdd.add(b.getProtocolIdentifier());
                        unknownBeaconsInDB.put(b.getProtocolIdentifier(), b);
                    } else
                        numBeaconsSkip++;

                } else {
                    BeaconInfo inDB = detectedBeacons.get(b.getProtocolIdentifier());
                    inDB.rssi = b.rssi;
                    inDB.distanceINcm = b.distanceINcm;
                    inDB.detectionTime = new Date().getTime();

                    // A non-negative id means database fields were already merged, so no lookup is
                    // needed.
                    if (inDB.id >= 0) //we know this beacon, skip it!
                        continue;

                    //We don't know this beacon yet, it is not in the database
                    if (!unknownBeaconsInDB.containsKey(b.getProtocolIdentifier())) {
                        //This is a new possible unknown beacon
                        unknownBeaconsInDB.put(b.getProtocolIdentifier(), b);
                        unknownBeaconsToAdd.add(b.getProtocolIdentifier());
                    } else
                        numBeaconsSkip++;
                }
            }

            // Broadcast on every detection batch, before unknown keys are passed to the listener.
            broadcastAllBeacons();

            if (numBeaconsSkip > 0)
                SDebug.Error(LOG_TAG, "Skipping " + numBeaconsSkip + " beacons because already searched");

            if (unknownBeaconsToAdd.size() > 0) {
                // Keys are recorded in unknownBeaconsInDB even when no listener is set, so they
                // will not be offered again until a reload.
                if (this.listener != null) {
                    SDebug.Error(LOG_TAG, "Detected " + unknownBeaconsToAdd.size() + " unknown beacons");
                    this.listener.onNewBeaconsDetected(unknownBeaconsToAdd);
                }
            }
        }
    }
    @Override
    public void onNoBeaconDetected(){
        SDebug.Error(LOG_TAG, "onNoBeaconDetected");
    }

    @Override
    public void onResetNeeded(){
        SDebug.Error(LOG_TAG, "onResetNeeded");
        // Restarts the service at most once per instance, because firstTime is set to true only in
        // the constructor.
        if(firstTime){
            this.stop();
            this.start();
            firstTime=false;
        }
    }

    private void broadcastAllBeacons(){
        // Unlike getNearestBeacons, unknown and stale readings are included; only copies are sent.
        ArrayList<BeaconInfo> sortedList=new ArrayList<BeaconInfo>();

        for(BeaconInfo b : detectedBeacons.values()) //copy everything
            sortedList.add(b.copy());

        Collections.sort(sortedList,BeaconInfo.distanceComparator);

        SMisc.notifyBroadcastBeacons(context,BEACONS_AVAILABLE,sortedList);
    }

    /**
     * Identifiers are only uppercased here, not stripped of "0x" or dashes, so database
     * identifiers must already match the normalized keys. The passed objects are changed. Only
     * beacons present in detectedBeacons get the database fields; every listed key is still
     * removed from the unknown set.
     */
    public void updateBeaconsInfo(ArrayList<BeaconInfo> beaconsInDB){
        SDebug.Error(LOG_TAG,"updateBeaconsInfo for "+beaconsInDB.size()+" beacons");

        synchronized (object) {
            for(BeaconInfo b : beaconsInDB){
                b.identifier=b.identifier.toUpperCase();
                unknownBeaconsInDB.remove(b.getProtocolIdentifier());

                if(detectedBeacons.containsKey(b.getProtocolIdentifier())){
                    BeaconInfo inDB=detectedBeacons.get(b.getProtocolIdentifier());

                    inDB.id=b.id;
                    inDB.name=b.name;
                    inDB.advertisementMs=b.advertisementMs;
                    inDB.typeId=b.typeId;
                    inDB.latitude=b.latitude;
                    inDB.longitude=b.longitude;
                    inDB.roomType=b.roomType;
                    inDB.room=b.room;
                    inDB.floor=b.floor;
                    inDB.building=b.building;
                }
            }

            if(detectedBeacons.size()==0){
                SDebug.Error(LOG_TAG,"WTFFFF");
            }
            else
                broadcastAllBeacons();
        }
    }

    public void onEmergencyStateChanged(boolean newEmergencyState){
        SDebug.Error(LOG_TAG, "onEmergencyStateChanged " + (newEmergencyState?"EMERG":"IDLE"));

        synchronized (objectEmerg){
            // Repeating the current state does nothing, so a duplicate broadcast does not restart
            // scanning.
            if(isEmergency != newEmergencyState){
                isEmergency = newEmergencyState;
                setBeaconServiceScanPeriods(newEmergencyState);
                onResetNeeded(); //Restart the scan
            }
        }
    }

    private void setBeaconServiceScanPeriods(boolean isInEmergency){
        if(isInEmergency){
            // Both states use a 5.5 s pause and a 1.2 s scan, giving the emergency timer a period
            // of 6700 ms.
            BeaconService.backgroundBetweenScansPeriodMs = 5500; //5.5s
            BeaconService.foregroundBetweenScansPeriodMs = 5500; //5.5s
            BeaconService.backgroundScanPeriodMs = 1200; //1.2s
            BeaconService.foregroundScanPeriodMs = 1200; //1.2s
        }else{
            BeaconService.backgroundBetweenScansPeriodMs = 5500; //5.5s
            BeaconService.foregroundBetweenScansPeriodMs = 5500; //5.5s
            BeaconService.backgroundScanPeriodMs = 1200; //1.2s
            BeaconService.foregroundScanPeriodMs = 1200; //1.2s
        }
    }

    private void startEmergencyBeaconTimer() {
        stopEmergencyBeaconTimer();
        SDebug.Error(LOG_TAG, "[emergencyTimer ]startEmergencyBeaconTimer");

        BeaconInfo beacon = getNearestBeacon();

        if(beacon!= null){
            emergencyBeaconInfo = beacon.copy();
        }

        emergencyTimer = new Timer();
        emergencyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(LOG_TAG, "isEmergency: "+isEmergency+"; hasContinuousIndoorReporting: "+hasContinuousIndoorReporting);
                if(isEmergency || hasContinuousIndoorReporting){
                    SDebug.Error(LOG_TAG, "[emergencyTimer ] checking for beacon info changed");
                    //Check for change of beacon information
                    BeaconInfo localBeacon = getNearestBeacon();

                    SDebug.Error(LOG_TAG, "[emergencyTimer ]Nearest is " + (localBeacon != null ? localBeacon.toString():"NULL"));
                    SDebug.Error(LOG_TAG, "[emergencyTimer ]Emergency is " + (emergencyBeaconInfo != null ? emergencyBeaconInfo.toString(): "NULL"));

                    if (emergencyBeaconInfo != null || localBeacon != null) {
                        // No callback when the saved beacon is still the nearest, its distance
                        // moved by no more than the tolerance, and the saved reading is still
                        // fresh or a current reading exists. For example, saved id 7 at 300 cm and
                        // now id 7 at 380 cm differ by 80, which is within 100, so nothing is
                        // reported; at 420 cm the difference is 120 and the listener is called.
                        if (emergencyBeaconInfo != null && (localBeacon == null || localBeacon.id == emergencyBeaconInfo.id) && (localBeacon == null || Math.abs(localBeacon.distanceINcm - emergencyBeaconInfo.distanceINcm) <= beaconDeplacementWhileInEmergencyCM)) {
                            if (!isTooOld(emergencyBeaconInfo) || localBeacon != null) { //We are good, everything is the same!

                                return;
                            }
                        }

                        // When the nearest beacon disappears and the saved one goes stale, the
                        // listener gets null once; after that both are null and ticks are skipped.
                        emergencyBeaconInfo = localBeacon != null ? localBeacon.copy() : null;

                        if (listener != null) {    //Update the callback on change
                            ArrayList<BeaconInfo> info = new ArrayList<>();

                            if (emergencyBeaconInfo != null)
                                info.add(emergencyBeaconInfo.copy());

                            if(isEmergency)
                                listener.onEmergencyBeaconsChanged(emergencyBeaconInfo != null ? info : null);
                            else
                            {
                                listener.onContinuousReporting(emergencyBeaconInfo != null ? info : null);
                            }
                        }
                    }
                }
            }
        }, 1000, BeaconService.backgroundBetweenScansPeriodMs+BeaconService.backgroundScanPeriodMs);
    }

    private boolean isTooOld(BeaconInfo beacon)
    {
        if(beacon == null)
            return true;
        //We check when we found it in the last scan
        if(new Date().getTime()-beacon.detectionTime <= ((beacon.advertisementMs+1000)*3+(BeaconService.backgroundBetweenScansPeriodMs+100)*5))
            return false;
        else
            return true;
    }

    private void stopEmergencyBeaconTimer(){
        SDebug.Error(LOG_TAG, "stopEmergencyBeaconTimer");

        // Cleared so a restarted timer starts with no reported beacon.
        emergencyBeaconInfo = null;

        if(emergencyTimer != null){
            emergencyTimer.cancel();
            emergencyTimer = null;
        }
    }

    /*
     * Called when a reload is received.
     * Unknown beacons will be searched for once again in the database
     */
    public void onReloadReceived(){
        unknownBeaconsInDB.clear();
    }

    /**
     * Implemented by the owner of the module; the emergency and continuous callbacks receive
     * either a one-element list or null.
     */
    public interface BeaconsListener {
        void onNewBeaconsDetected(ArrayList<String> unknownBeaconsIdentifiers);
        void onEmergencyBeaconsChanged(ArrayList<BeaconInfo> emergencyBeacons);
        void onContinuousReporting(ArrayList<BeaconInfo> continuousBeacons);
        void onBluetoothNeeded();
    }
}
