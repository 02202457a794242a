package com.quabevel.services;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.Features;
import com.quabevel.classes.Position;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.mandown.ManDownState;
import com.quabevel.mandown.onManDownListener;
import com.quabevel.mandown.onPhoneDroppedListener;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.EmergencyModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.ManDownModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;

public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();
    public static User loggedUser;
    private CountDownTimer loneWorkerCountDownTimer;
    private CountDownTimer manDownCountDownTimer;
    private CountDownTimer phoneDroppedCountDownTimer;
    private onManDownListener manDownListener;
    private Context context;
    private EmergencyModule emergencyModule;
    public MainActivity mainActivity;
    public static Boolean APP_WAS_KILLED;
    private VocalNotificationsModule vocalNotificationsModule;
    private NotificationManager myNotificationManager;
    private AlertDialog alertLoneWorkerDialog;
    private AlertDialog alertDialogManDown;
    private AlertDialog alertDialogPhoneDropped;

    public void sendEmergencyToHub(EmergencyType emergencyType) {
        // Whichever of the two user references is set is copied into the other, so later code can
        // use either one. When both are null, no alerts are sent, but the sound and refresh below
        // still happen.
        if (AppParams.loggedUser == null && loggedUser != null) {
            AppParams.loggedUser = loggedUser;
        } else if (AppParams.loggedUser != null && loggedUser == null) {
            loggedUser = AppParams.loggedUser;
        } else if (AppParams.loggedUser == null && loggedUser == null) {
            Toast.makeText(context, "Both users were null", Toast.LENGTH_SHORT).show();
        }

        boolean emergencySaved = false;
        Location lastLocation = new Location("");
        if (this.getLocationModule() != null)
            lastLocation = this.getLocationModule().getLastLocation();
        // When getLocationModule() is null or returns a null fix while no user is logged in, this
        // condition dereferences the null location. With a user it falls back to a default
        // Position; a 0,0 fix is also treated as no fix.
        if ((AppParams.loggedUser != null && lastLocation == null) || (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0)) {
            Position position = new Position();
            lastLocation = new Location("");
            lastLocation.setLatitude(position.latitude);
            lastLocation.setLongitude(position.longitude);
            lastLocation.setSpeed((float) position.speed);
            lastLocation.setAccuracy(0);
        }

        if (AppParams.loggedUser != null) {
            for (AlertDefinition alertDefinition : AppParams.loggedUser.alertDefinitions) {

                if (!alertDefinition.isRunningOnDevice)
                    continue;

                if (alertDefinition.isDeactivated)
                    continue;

                // Alert types are matched by lowercase name. REGULAR and CYRN both map to the
                // "emergency" definition and differ only in the subtype string sent.
                if (((emergencyType == EmergencyType.REGULAR || emergencyType == EmergencyType.CYRN) && (alertDefinition.alertType.name.toLowerCase().equals("emergency")))) {

                    String subType = (emergencyType == EmergencyType.REGULAR) ? "REGULAR EMERGENCY" : "CYRN";
                    if (emergencyModule != null)
                        emergencyModule.sentEmergencyForAlertDefinition(alertDefinition);
                    this.getSocketIoPModule().sendRegularEmergencyEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, subType, getNearestBeacon());
                    emergencySaved = true;

                } else if (emergencyType == EmergencyType.LONE_WORKER && alertDefinition.alertType.name.toLowerCase().equals("lone-worker")) {

                    this.getSocketIoPModule().sendLoneWorkerEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, getNearestBeacon());

                    // Only the first emergency-flagged matching definition marks the asset as in
                    // emergency and notifies. Later matches still send their events.
                    if (!emergencySaved && alertDefinition.isEmergency) {
                        emergencySaved = true;
                        AppParams.loggedUser.asset.lastStatus.isEmergency = true;
                        CreateLinxNotification(AppParams.loggedUser);
                        if (vocalNotificationsModule != null)
                            vocalNotificationsModule.onLoneWorkerAlert();
                    }
                } else if (emergencyType == EmergencyType.MAN_DOWN && alertDefinition.alertType.name.toLowerCase().equals("man-down")) {

                    this.getSocketIoPModule().sendManDownEvent(AppParams.loggedUser.asset, alertDefinition, lastLocation, getNearestBeacon());

                    if (!emergencySaved && alertDefinition.isEmergency) {
                        emergencySaved = true;
                        AppParams.loggedUser.asset.lastStatus.isEmergency = true;
                        CreateLinxNotification(AppParams.loggedUser);
                        if (vocalNotificationsModule != null)
                            vocalNotificationsModule.onManDownAlert();
                    }
                }

            }
        }


        // The summary emergency is sent only when some definition marked it saved. For lone-worker
        // and man-down, that requires a definition with isEmergency set.
        if (emergencySaved && AppParams.loggedUser != null && AppParams.loggedUser.asset != null)
            this.getSocketIoPModule().sendEmergency(AppParams.loggedUser.asset, emergencyType, true, lastLocation);

        boolean alertSoundIsOn = com.quabevel.helpers.PreferenceHelper.getSettingValue("notifications_alert_events", true);
        if (alertSoundIsOn)
            AudioModule.playNewSound(context, R.raw.alert_regular);
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    public void sendEmergencyAckToHub(EmergencyType emergencyType) {
        EmergencyAck emergencyAck = new EmergencyAck();
        // This line dereferences the logged user before the null checks below, so it needs a
        // logged-in user with an asset.
        emergencyAck.assetId = AppParams.loggedUser.asset.id;
        OnEmergencyAckReceivedHandler(emergencyAck);

        if (getSocketIoPModule() != null && AppParams.loggedUser != null && AppParams.loggedUser.asset != null)
            getSocketIoPModule().sendEmergencyAck(AppParams.loggedUser.asset);

        if (manDownModule != null && manDownModule.getManDownState() == ManDownState.TRIGGERED) {
            manDownModule.acknowledgeManDown();
        }

        if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            if ((emergencyType == EmergencyType.MAN_DOWN || emergencyType == EmergencyType.LONE_WORKER)) {
                // The static loggedUser is dereferenced here without its own null check, so it
                // must be set whenever AppParams.loggedUser is.
                loggedUser.asset.lastStatus.isEmergency = false;
                AppParams.loggedUser.asset.lastStatus.isEmergency = false;
            }
        }
        CreateLinxNotification(AppParams.loggedUser);

        if (AppParams.loggedUser != null && loggedUser != null && AppParams.loggedUser.asset != null && loggedUser.features != null && loggedUser.features.hasLoneWorker) {
            // Acknowledging re-arms the lone-worker counter with the current profile values.
            StartLoneWorkerModule(AppParams.loggedUser.asset.profileSettings.loneWorkerIntervalSec, AppParams.loggedUser.asset.profileSettings.loneWorkerAlertAfterSec);
        }
        NotificationModule.broadcast(context, "EMERGENCY_STATE_CHANGED", EmergencyType.NO_EMERGENCY.getValue());
        SMisc.notifyBroadcast(context, "REFRESH_GROUPS");
    }

    // ************* LoneWorkerDetection

    private CountDownTimer loneWorkerCounter;
    private long loneWorkerInterval;


    private void StartLoneWorkerModule(int loneWorkerIntervalSeconds, int loneWorkerAlertAfterSeconds) {
        // Seconds are multiplied as int before the widening cast, so a setting above about
        // 2,147,483 seconds overflows before it becomes a long. For example, 600 s gives 600000
        // ms.
        StartLoneWorkerCounter((long) (loneWorkerIntervalSeconds * 1000), (long) (loneWorkerAlertAfterSeconds * 1000));
    }

    private void StartLoneWorkerCounter(final long interval, final long alertAfterMs) {
        SDebug.Error(LOG_TAG, "XXXXXXXXXXXXXXXXXXXX StartLoneWorkerCounter ");

        if (loneWorkerCounter != null) {
            // ONLY restore the LoneWorker running instance if detect different values
            boolean detectedDifferentValues = (loneWorkerInterval != interval);
            if (detectedDifferentValues && loneWorkerCounter != null) {
                StopLoneWorkerModule();
                SDebug.Error(LOG_TAG, "[LoneWorker] Detected that something changed for the running LoneWorker module. Will reinitializing it");
            } else if (loneWorkerCounter != null) {
                SDebug.Error(LOG_TAG, "[LoneWorker] Nothing changed for the running LoneWorker module");
                return;
            }
        }

        if (AppParams.loggedUser == null)
            return;

        if (AppParams.loggedUser.features == null)
            return;

        if (!AppParams.loggedUser.features.hasLoneWorker)
            return;

        SDebug.Error(LOG_TAG, "StartLoneWorkerCounter at " + interval + " seconds");

        loneWorkerInterval = interval;
        // The countdown interval equals the total length, so onFinish fires once after the whole
        // interval, for example 600000 ms for a 600 s setting. onTick runs at most once at the
        // start.
        loneWorkerCounter = new CountDownTimer(interval, interval) {

            public void onTick(long millisUntilFinished) {
                SDebug.Error(LOG_TAG, "millisUntilFinished: " + millisUntilFinished);
            }

            public void onFinish() {
                // The time is converted back to whole seconds for the dialog countdown, so 30000
                // ms gives 30.
                showLoneWorkerCountDownDialog((int) (alertAfterMs / 1000));
            }
        }.start();
    }

    private void StopLoneWorkerModule() {
        if (loneWorkerCounter != null) {
            loneWorkerCounter.cancel();
            loneWorkerCounter = null;
        }
        if (alertLoneWorkerDialog != null) {
            if (loneWorkerCountDownTimer != null) {
                loneWorkerCountDownTimer.cancel();
                loneWorkerCountDownTimer = null;
            }
            try {
                alertLoneWorkerDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private void showLoneWorkerCountDownDialog(int wait) {
        final int waitSeconds = wait;

        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }
            alertDialogManDown = null;
        }

        if (mainActivity != null && !APP_WAS_KILLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (loneWorkerCountDownTimer != null) {
                        loneWorkerCountDownTimer.cancel();
                        loneWorkerCountDownTimer = null;
                    }
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                        ignored.printStackTrace();
                    }
                    // A cancel press dismisses the dialog, so CancelCurrentLoneWorker can run
                    // twice: once from the button and once from this listener. It is idempotent
                    // because each field is nulled after it is cleared.
                    CancelCurrentLoneWorker();
                }
            });

            alertLoneWorkerDialog = builder
                    .setTitle(SMisc.getString(R.string.lone_worker))
                    .setMessage(SMisc.getString(R.string.sendingLoneWorker, 15))
                    .setNegativeButton(SMisc.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    CancelCurrentLoneWorker();
                                }

                            }).create();

            final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_DOWN) {
                        onKeyDown(keyCode, event);
                    } else if (action == KeyEvent.ACTION_UP) {
                        onKeyUp(keyCode, event);
                    }
                    // Returning false leaves the key event to the dialog's default handling. The
                    // service's key handlers only observe it.
                    return false;
                }
            };
            alertLoneWorkerDialog.setOnKeyListener(onKeyListener);
            alertLoneWorkerDialog.show();

        }

        // The notification and countdown run even when no dialog could be shown, for example when
        // no activity is attached or the app was killed. In that case the alert still fires when
        // time runs out.
        NotificationModule.showLoneWorkerNotification(context, waitSeconds);

        loneWorkerCountDownTimer = new CountDownTimer(waitSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinish) {
                SDebug.Error(LOG_TAG, "onTick: millisUntilFinish: " + millisUntilFinish);

                // Adding 1 makes the display count down from the full value instead of one less,
                // because the first tick arrives slightly under the total. For example, 29990 ms
                // shows 30.
                String message = SMisc.getString(R.string.sendingLoneWorker, (millisUntilFinish / 1000) + 1);

                if (alertLoneWorkerDialog != null) {
                    alertLoneWorkerDialog.setMessage(message);
                }

                SMisc.vibrate(context, 250);
                NotificationModule.showLoneWorkerNotification(context, (int) (millisUntilFinish / 1000) + 1);
            }

            @Override
            public void onFinish() {
                SDebug.Error(LOG_TAG, "LoneWorker onFinish...");
                // Canceling first clears the dialog and notification and re-arms the interval
                // counter. The lone-worker emergency is then sent.
                CancelCurrentLoneWorker();
                BackgroundService.this.emergencyModule.sendEmergency(EmergencyType.LONE_WORKER, false);
            }

        }.start();
    }

    private void CancelCurrentLoneWorker() {

        SDebug.Error(LOG_TAG, "cancelCurrentLoneWorker...");
        if (loneWorkerCountDownTimer != null) {
            loneWorkerCountDownTimer.cancel();
            loneWorkerCountDownTimer = null;
        }

        if (alertLoneWorkerDialog != null) {
            try {
                alertLoneWorkerDialog.dismiss();
            } catch (Exception ignored) {
            }
            alertLoneWorkerDialog = null;
        }

        if (loneWorkerCounter != null) {
            loneWorkerCounter.cancel();
            loneWorkerCounter = null;
        }
        NotificationModule.cancel(context, 13334);

        // Need to start the loneWorker module again
        try {
            // The restart runs on every cancel and after every fired alert, so lone-worker checks
            // repeat. A missing user, asset or profile throws here and is swallowed.
            // StartLoneWorkerCounter also returns on its own when the feature is off.
            StartLoneWorkerModule(AppParams.loggedUser.asset.profileSettings.loneWorkerIntervalSec, AppParams.loggedUser.asset.profileSettings.loneWorkerAlertAfterSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ************* ManDownDetection
    public ManDownModule manDownModule;

    private void StartManDownModule(Features features) {
        SDebug.NewError(LOG_TAG, "XXXXXXXXXXXXXXXXXXXX StartManDownModule ");

        if (manDownModule != null) {
            // ONLY restore the ManDown running instance if detect different values
            boolean detectedDifferentValues = (!(manDownModule.getManDownDetectionSeconds() == AppParams.loggedUser.asset.profileSettings.manDownDetectionSec && manDownModule.getRaiseManDownAlarmAfterSeconds() == AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec));
            if (detectedDifferentValues && manDownModule != null) {
                manDownModule.stop();
                manDownModule = null;
                SDebug.Error(LOG_TAG, "[ManDown] Detected that something changed for the running mandown module. Will reinitializing it || detection: " + AppParams.loggedUser.asset.profileSettings.manDownDetectionSec + " | after: " + AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);
            } else if (manDownModule != null) {
                SDebug.Error(LOG_TAG, "[ManDown] Nothing changed for the running mandown module");
                return;
            }
        }

        if (features == null)
            return;

        // The module is created and started even when neither hasManDown nor hasPhoneDropped is
        // set; it just has no listener.
        manDownModule = new ManDownModule(context);
        manDownModule.setManDownDetectionSeconds(AppParams.loggedUser.asset.profileSettings.manDownDetectionSec);
        manDownModule.setRaiseManDownAlarmAfterSeconds(AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);

        if (features.hasManDown) {

            this.manDownListener = (new onManDownListener() {

                @Override
                public void onManDownStateChanged(ManDownState newState, ManDownState previousState) {
                    SDebug.Error("onManDownStateChanged: " + newState);
                    switch (newState) {

                        case TRIGGERED:
                            // TRIGGERED follows DETECTED once the module's own raise-after period
                            // elapses. This is where the man-down alert is actually sent.
                            emergencyModule.sendEmergency(EmergencyType.MAN_DOWN, false); // Send manDown alert type
                            break;

                        case DETECTED:
                            DisplayManDownTimedDialog();
                            break;

                        case IDLE:
                            StopManDownDialog();
                            // Going back to IDLE from TRIGGERED means an alert went out, so it
                            // must be acknowledged. Going to IDLE from DETECTED only needs the
                            // dialog closed.
                            if (previousState == ManDownState.TRIGGERED) {
                                // A man-down alert was already sent, so acknowledge it
                                emergencyModule.sendEmergencyAck(EmergencyType.MAN_DOWN, false);
                            }
                            break;

                        default:
                            break;
                    }
                }
            });

            manDownModule.setOnManDownListener(manDownListener);
        }

        if (features.hasPhoneDropped) {
            manDownModule.setOnPhoneDroppedListener(new onPhoneDroppedListener() {
                @Override
                public void onPhoneDropped() {
                    Toast.makeText(context, "PHONE DROPPED ", Toast.LENGTH_SHORT).show();
                    DisplayPhoneDroppedTimedDialog();
                }
            });
        }

        manDownModule.start();
    }

    private void StopManDownModule() {
        StopManDownDialog();
        if (manDownModule != null) {
            // The listener is detached before stop so that state changes raised while stopping do
            // not send alerts or acks.
            manDownListener = null;
            manDownModule.setOnManDownListener(manDownListener);
            manDownModule.stop();
            manDownModule = null;
        }
    }

    private void StopManDownDialog() {
        if (manDownCountDownTimer != null) {
            manDownCountDownTimer.cancel();
            manDownCountDownTimer = null;
        }
        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Close notification
        if (myNotificationManager == null) {
            myNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 13335 is the man-down notification id. It is cleared here so the notification goes away
        // on cancel, on timeout and on state reset.
        myNotificationManager.cancel(13335);
    }

    private void StopPhoneDroppedDialog() {
        if (phoneDroppedCountDownTimer != null) {
            phoneDroppedCountDownTimer.cancel();
            phoneDroppedCountDownTimer = null;
        }
        if (alertDialogPhoneDropped != null) {
            try {
                alertDialogPhoneDropped.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Close notification
        if (myNotificationManager == null) {
            myNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        myNotificationManager.cancel(AppParams.NOTIFICATION_PHONE_DROPPED);
    }

    private void DisplayManDownTimedDialog() {

        if (alertDialogManDown != null) {
            try {
                alertDialogManDown.dismiss();
            } catch (IllegalArgumentException ignored) {
                ignored.printStackTrace();
            }
            alertDialogManDown = null;
        }

        // The notification is shown before and regardless of the dialog so the countdown is
        // visible when no activity is attached.
        NotificationModule.showManDownNotification(context, AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec);

        if (mainActivity != null && !APP_WAS_KILLED) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing for any reason stops the local countdown and notification. It
                    // does not acknowledge man-down; only the cancel button does that.
                    StopManDownDialog();
                }
            });

            AlertDialog.Builder alertBuilder = builder
                    .setTitle(SMisc.getString(R.string.mandown))
                    .setMessage(SMisc.getString(R.string.sendingMandown, AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec))
                    .setNegativeButton(SMisc.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    StopManDownDialog();
                                    if (manDownModule != null) {
                                        // Acknowledging the module is what stops the pending
                                        // TRIGGERED transition. Stopping the dialog alone only
                                        // stops the visible countdown.
                                        manDownModule.acknowledgeManDown();
                                    }
                                }

                            });

            if (mainActivity != null && !BackgroundService.APP_WAS_KILLED)
                alertDialogManDown = alertBuilder.show();

        }

        // This timer only drives the display and vibration. The alert itself comes from the
        // module's TRIGGERED state, so onFinish only cleans up.
        manDownCountDownTimer = new CountDownTimer(AppParams.loggedUser.asset.profileSettings.manDownRaiseAlarmAfterSec * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinish) {
                // Adding 1 keeps the shown seconds equal to the full value on the first tick. For
                // example, 9995 ms shows 10.
                int secondsUntilActivation = (int) ((millisUntilFinish / 1000) + 1);
                String message = SMisc.getString(R.string.sendingMandown, secondsUntilActivation);

                if (alertDialogManDown != null) {
                    alertDialogManDown.setMessage(message);
                }

                SMisc.vibrate(context, 250);
                NotificationModule.showManDownNotification(context, secondsUntilActivation);
            }

            @Override
            public void onFinish() {
                StopManDownDialog();
            }

        }.start();
    }

}
