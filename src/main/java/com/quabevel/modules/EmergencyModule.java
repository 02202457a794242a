/*
 * Tracks one asset's emergency through a small state machine. A caller asks for an emergency or
 * its acknowledgement, the module moves to a pending state, and broadcasts then confirm or end it.
 * Each request goes out through EmergencyListener.onEmergencyRequest and starts a five-second
 * wait. A matching emergency, alert event, alert action or ack broadcast stops the wait and moves
 * the state; a timeout or a failed hub registration rolls the state back and reports onFailed.
 * Alert definitions the caller registers are mapped to the alert event ids that later broadcasts
 * report, and the map is emptied whenever the state returns to IDLE.
 */
package com.quabevel.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quabevel.classes.AlertAction;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.enums.EmergencyType;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EmergencyModule {
    private static final String LOG_TAG = EmergencyModule.class.getName();

    private static final int UNKNOWN = -1;
    public static final int IDLE = 0;
    public static final int EMERGENCY = 1;
    private static final int PENDING_EMG = 2;
    private static final int PENDING_ACK = 3;

    /**
     * Maps alert definition id to the alert event id reported for it, or -1 while no event has
     * arrived yet.
     */
    private HashMap<Long,Long> triggeredAlertDefinitions;

    /**
     * Starts as UNKNOWN, where sendEmergency proceeds only for CYRN and sendEmergencyAck never
     * does, so callers must set IDLE before the first regular request.
     */
    public int state = UNKNOWN;
    private final int WAIT_TIMEOUT_MS = 5000;

    //Internal stuff
    private Long assetId;

    private EmergencyListener listener;
    private boolean isWaitingForAlertAction;
    private Timer waitingTimer;
    private Context context;

    public interface EmergencyListener {
        public void onEmergencyRequest(EmergencyType type, boolean isAck);

        public void onEmergencyAck(EmergencyAck ack);

        public void onEmergency(Emergency emg);

        public void onFailed(int stateAfterFail);
    }

    /**
     * mReceiver is a field initializer, so it already exists when the constructor body unregisters
     * and registers it. Unregistering first is tolerated even when nothing was registered.
     */
    public EmergencyModule(Context context, long assetId) {
        triggeredAlertDefinitions = new HashMap<>();
        this.context = context;
        this.assetId = assetId;

        unregisterReceivers(mReceiver);
        registerBroadcastIntents();
    }

    public void setListener(EmergencyListener listener) {
        this.listener = listener;
    }

    /**
     * Returning to IDLE ends the incident, so the recorded alert events are dropped with it.
     */
    public void setState(int state) {
        SDebug.Error(LOG_TAG, "setState: " + state);
        this.state = state;
        if (state == IDLE) {
            triggeredAlertDefinitions.clear();
        }
    }

    /**
     * Nothing happens without a listener, since the listener is what actually sends the request.
     * CYRN bypasses the IDLE check and can be re-sent while pending or in an emergency. If a wait
     * is already running, it keeps its original deadline.
     */
    public void sendEmergency(EmergencyType type, boolean isWaitingForAlertAction) {
        SDebug.Error(LOG_TAG, "sendEmergency " + (this.isWaitingForAlertAction ? "waiting for alert action" : "") + "state: " + state);
        if (AppParams.hubRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            if (listener != null) {
                listener.onFailed(state);
            }
            return;
        }

        if (state == IDLE || type == EmergencyType.CYRN) {
            if (listener != null) {
                this.isWaitingForAlertAction = isWaitingForAlertAction;
                startTimer();
                setState(PENDING_EMG);
                listener.onEmergencyRequest(type, false);
            }
        }
    }

    /**
     * Acknowledging is only possible from EMERGENCY; on timeout the state falls back to EMERGENCY
     * rather than IDLE.
     */
    public void sendEmergencyAck(EmergencyType type, boolean isWaitingForAlertAction) {
        SDebug.Error(LOG_TAG, "sendEmergencyAck state: " + state);
        if (AppParams.hubRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            if (listener != null) {
                listener.onFailed(state);
            }
            return;
        }

        if (state == EMERGENCY) {
            if (listener != null) {
                this.isWaitingForAlertAction = isWaitingForAlertAction;
                startTimer();
                setState(PENDING_ACK);
                listener.onEmergencyRequest(type, true);
            }
        }
    }

    public void destroy() {
        unregisterReceivers(mReceiver);
    }

    /**
     * Only one wait runs at a time. The captured timer lets a late task see that stopTimer or a
     * newer wait has replaced it, and then do nothing.
     */
    private void startTimer() {
        if (waitingTimer == null) {
            final Timer timer = new Timer();
            waitingTimer = timer;
            waitingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // the timeout acts on the main thread, where the broadcasts are handled, and
                    // only if its wait was not stopped or replaced meanwhile
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (listener != null && waitingTimer == timer) {
                            onRequestFailed();
                        }
                    });
                }
            }, WAIT_TIMEOUT_MS);
        }
    }

    /**
     * Clearing the field is what makes any already queued timeout task a no-op.
     */
    private void stopTimer() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        waitingTimer = null;
    }

    /**
     * Rolls back a pending state: PENDING_ACK returns to EMERGENCY and PENDING_EMG to IDLE, while
     * other states are left as they are. The listener receives the state after the rollback.
     */
    private void onRequestFailed() {
        SDebug.Error(LOG_TAG, "onRequestFailed");
        if (state == PENDING_ACK) {
            setState(EMERGENCY);
        } else if (state == PENDING_EMG){
            setState(IDLE);
        }
        isWaitingForAlertAction = false;
        listener.onFailed(state);
        stopTimer();
    }

    private void registerBroadcastIntents() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("emergency");
        filter.addAction("emergency-ack");
        filter.addAction("alert-action");
        filter.addAction("alert-event");
        // The action string includes its trailing space, so the sender must use exactly the same
        // string, and so must the check in mReceiver.
        filter.addAction("REGISTRATION_STATUS_RECEIVED ");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    public void unregisterReceivers(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {  //means receiver not registered.
            }
        }
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each payload is stored as an extra whose key is the action name itself. A missing
            // registration status reads as 99.
            final String action = intent.getAction();
            SDebug.Error(LOG_TAG, "mReceiver " + action);
            if (action.equals("emergency-ack")) {
                EmergencyAck e = intent.getParcelableExtra(action);
                onEmergencyAckReceivedHandler(e);
            } else if (action.equals("emergency")) {
                Emergency emg = intent.getParcelableExtra(action);
                onEmergencyReceivedHandler(emg);
            } else if (action.equals("alert-action")) {
                AlertAction a = intent.getParcelableExtra(action);
                onAlertActionReceivedHandler(a);
            } else if (action.equals("alert-event")) {
                AlertEvent evt = intent.getParcelableExtra(action);
                onAlertEventReceivedHandler(evt);
            } else if(action.equals("REGISTRATION_STATUS_RECEIVED ")) {
                RegistrationStatus status = RegistrationStatus.fromInteger(intent.getIntExtra(action, 99));
                onRegistrationReceivedHandler(status);
            }
        }
    };

    /**
     * The timer is stopped for any ack that matches this asset. The listener is told, and the
     * state reset, only when an incident is open.
     */
    private void onEmergencyAckReceivedHandler(EmergencyAck emergencyAck) {
        if (emergencyAck == null) return;

        if (emergencyAck.assetId == assetId) {
            SDebug.Error(LOG_TAG, "onEmergencyAckReceivedHandler : " + emergencyAck.toString());
            stopTimer();
            if (listener != null && state != IDLE) {
                listener.onEmergencyAck(emergencyAck);
                setState(IDLE);
            }
        }
    }

    private void onEmergencyReceivedHandler(Emergency emg) {
        if (emg == null) return;

        SDebug.Error(LOG_TAG, "onEmergencyReceivedHandler : " + emg.toString());
        // While a request waits for an alert action, plain emergency broadcasts are ignored, and
        // only the alert action can confirm it.
        if (emg.getUserId() == assetId && !isWaitingForAlertAction) {
            stopTimer();
            setState(EMERGENCY);
            if (listener != null)
                listener.onEmergency(emg);
        }
    }

    private void onAlertActionReceivedHandler(AlertAction action) {
        if (action == null) return;

        SDebug.Error(LOG_TAG, "onAlertActionReceivedHandler : " + action.toString());
        // isWaitingForAlertAction stays true after this branch until the next send or a failure. A
        // two-way call confirms the emergency with an Emergency that carries only the asset id.
        // The event id is stored only for definitions already registered through
        // sentEmergencyForAlertDefinition.
        if (isWaitingForAlertAction && action.assetId == assetId && action.isTwoWayCall()) {
            if (triggeredAlertDefinitions.containsKey(action.alertDefinitionId))
                triggeredAlertDefinitions.put(action.alertDefinitionId, action.alertEventId);

            stopTimer();
            setState(EMERGENCY);
            if (listener != null) {
                Emergency emg = new Emergency();
                emg.setUserId(assetId);
                listener.onEmergency(emg);
            }
        } else if (isWaitingForAlertAction && action.assetId == assetId && action.isCallEnd()) {
            stopTimer();
            setState(IDLE);
            if (listener != null) {
                EmergencyAck ack = new EmergencyAck();
                ack.assetId = assetId;
                listener.onEmergencyAck(ack);
            }
        }
    }

    private void onAlertEventReceivedHandler(AlertEvent alertEvent) {
        if (alertEvent == null) return;

        SDebug.Error(LOG_TAG, "onAlertEventReceivedHandler: " + alertEvent.toString() + "  state: " + state);
        if (alertEvent.assetId == assetId) {
            // The event id is recorded in any state, but only a pending request is promoted to
            // EMERGENCY by the event.
            if (triggeredAlertDefinitions.containsKey(alertEvent.alertDefinitionId)) {
                triggeredAlertDefinitions.put(alertEvent.alertDefinitionId, alertEvent.id);
            }
            if (state == PENDING_EMG) {
                stopTimer();
                setState(EMERGENCY);
                if (listener != null) {
                    Emergency emg = new Emergency();
                    emg.setUserId(assetId);
                    listener.onEmergency(emg);
                }
            }
        }
    }

    private void onRegistrationReceivedHandler(RegistrationStatus status) {
        SDebug.Error(LOG_TAG, "onRegistrationReceivedHandler " + AppParams.hubRegistrationStatus);
        // The decision is based on the shared AppParams.hubRegistrationStatus rather than the
        // parsed status, and it only matters while a wait is running.
        if (AppParams.hubRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL && waitingTimer != null) {
            onRequestFailed();
        }
    }

    public void sentEmergencyForAlertDefinition(AlertDefinition definition) {
        // -1 marks the definition as sent with no event yet, so later broadcasts for it fill in
        // the event id.
        triggeredAlertDefinitions.put(definition.id, -1l);
    }

    /**
     * Only positive ids count, which skips the -1 placeholders: for example {7:-1, 9:42} yields
     * [42].
     */
    public ArrayList<Long> getTriggeredAlertEvents() {
        ArrayList<Long> res = new ArrayList<>();
        for (long alertEventId : triggeredAlertDefinitions.values()) {
            if (alertEventId > 0)
                res.add(alertEventId);
        }
        return res;
    }
}
