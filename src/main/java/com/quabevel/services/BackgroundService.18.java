package com.quabevel.services;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.User;
import com.quabevel.enums.EmergencyType;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.NotificationActivity;
import com.quabevel.linx.R;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.ManDownModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.tasks.LoginTask;
import com.quabevel.visual.dialogs.DialogTabbed;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Long-running service that owns the login cycle, the phone-dropped countdown, the updater
 * hand-off and log posting, and receives call, group-audio, dialog and file-transfer events.
 */
public class BackgroundService extends Service implements PhoneCallReceiver.PhoneCallStateListener, IRest.AudioEnterGroupResponseListener, DialogTabbed.DialogListener, FileTransferModule.FileTransferEventsListener {
    /** tag used for console logs, to recognize this class **/
    private final String LOG_TAG = BackgroundService.class.getName();

    private final Handler mHandler;
    private Context context;

    public MainActivity mainActivity;

    public static User loggedUser;
    private LoginTask loginTask;
    boolean isTimerFinished = false;
    private boolean shouldReconnect = false;

    private static Date lastUpdatesCheck = new Date(1970, 1, 1);

    public ManDownModule manDownModule;
    private LocationModule locationModule;

    public static Boolean BOOT_UP = false;
    public static Boolean APP_WAS_KILLED = false;

    private NotificationManager myNotificationManager;
    private NotificationCompat.Builder builderPhoneDroppedNotification;
    private CountDownTimer phoneDroppedCountDownTimer;
    private CountDownTimer loginAtBootTimer;

    private AlertDialog alertDialogPhoneDropped;

    // region generic sending logs to slack webhook
    private class SlackWebhook {
        public String response_type;
        public String text;
        public ArrayList<SlackAttachment> attachments;
    }

    private class SlackAttachment {
        public String text;
    }
    // endregion

    private RESTService restService;

    /**
     * Any earlier dialog is dismissed first so at most one phone-dropped dialog exists.
     * IllegalArgumentException is ignored because the dialog's window may already be detached.
     */
    private void DisplayPhoneDroppedTimedDialog() {
        if (alertDialogPhoneDropped != null) {
            try {
                alertDialogPhoneDropped.dismiss();
            } catch (IllegalArgumentException e) {
            }
            alertDialogPhoneDropped = null;
        }

        // Create notification first
        CreatePhoneDroppedNotificationAndDisplayIt();

        // Display dialog only if main activity
        if (mainActivity != null && !APP_WAS_KILLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.SettingsTheme);

            // Not cancelable, so the dialog closes only through the Cancel button, the timer
            // finishing, or StopPhoneDroppedDialog.
            builder.setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    BackgroundService.this.StopManDownDialog();
                }
            });
            final AlertDialog alertDialog = builder.setTitle(SMisc.getString(R.string.phoneDropped))
                    .setMessage(SMisc.getString(R.string.sendingPhoneDropped, AppParams.PHONE_DROPPED_BEFORE_SENDING))
                    .setNegativeButton(SMisc.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling stops the dialog and acknowledges the drop, so no
                            // emergency is sent for it.
                            StopPhoneDroppedDialog();
                            if (manDownModule != null) {
                                manDownModule.acknowledgePhoneDropped();
                            }
                        }
                    })
                    .show();

            this.alertDialogPhoneDropped = alertDialog;
        }

        // Total length is the configured seconds times 1000 ms, ticking once a second; for 15 s
        // that is 15000 ms with about 15 ticks. The remaining time shown is millis/1000,
        // truncated, so it reads 14 just after the start.
        phoneDroppedCountDownTimer = new CountDownTimer(AppParams.PHONE_DROPPED_BEFORE_SENDING * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeLeft = SMisc.getString(R.string.sendingPhoneDropped, millisUntilFinished / 1000);

                // Update the Alert message
                if (BackgroundService.this.alertDialogPhoneDropped != null) {
                    BackgroundService.this.alertDialogPhoneDropped.setMessage(timeLeft);
                }

                // Update notification message
                builderPhoneDroppedNotification.setContentText(timeLeft);
                builderPhoneDroppedNotification.setTicker(timeLeft);

                // The manager is fetched lazily in case the timer ticks before it was set.
                if (myNotificationManager == null) {
                    myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }

                myNotificationManager.notify(AppParams.NOTIFICATION_PHONE_DROPPED, builderPhoneDroppedNotification.build());
            }

            @Override
            public void onFinish() {
                // The emergency is sent before the dialog is stopped and the alert acknowledged.
                BackgroundService.this.sendEmergencyToHub(EmergencyType.PHONE_DROPPED);

                StopPhoneDroppedDialog();
                manDownModule.acknowledgePhoneDropped();
            }
        }.start();
    }

    /**
     * Private method to create and show alert notification
     */
    private void CreatePhoneDroppedNotificationAndDisplayIt() {
        // Init builder
        builderPhoneDroppedNotification = new NotificationCompat.Builder(this);

        // Set title
        builderPhoneDroppedNotification.setContentTitle("Linx - Phone Dropped");

        // Set message and ticker
        builderPhoneDroppedNotification.setContentText(SMisc.getString(R.string.sendingPhoneDropped, 15));
        builderPhoneDroppedNotification.setTicker(SMisc.getString(R.string.sendingPhoneDropped, 15));

        // Create Pending Intents.
        // This intent opens the notification activity when clicked
        Intent openMainAlertIntent = new Intent(this, NotificationActivity.class);
        openMainAlertIntent.putExtra("type", "notification_alert_phonedropped_clicked_intent");
        openMainAlertIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // This intent acknowledges the alert
        Intent openMainAlertAcknowledgeIntent = new Intent(this, NotificationActivity.class);
        openMainAlertAcknowledgeIntent.putExtra("type", "notification_alert_phonedropped_acknowleged_intent");

        // Keep the notification and vibrate
        builderPhoneDroppedNotification.setAutoCancel(false);
        builderPhoneDroppedNotification.setVibrate(new long[]{200, 300, 200, 0});

        // Create the pending Intents, with distinct request codes so their extras stay apart
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openMainAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent acknowledgeIntent = PendingIntent.getActivity(this, 1, openMainAlertAcknowledgeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builderPhoneDroppedNotification.setContentIntent(contentIntent).setAutoCancel(false);

        // Show "Cancel alert" as an action
        builderPhoneDroppedNotification.addAction(R.drawable.c_answer, SMisc.getString(R.string.cancelAlert), acknowledgeIntent);
        builderPhoneDroppedNotification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification));
        builderPhoneDroppedNotification.setSmallIcon(R.drawable.ic_notification);

        // Category and priority are set only on the API levels that support them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builderPhoneDroppedNotification.setCategory(NotificationCompat.CATEGORY_ALARM);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builderPhoneDroppedNotification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Build and issue notification
        myNotificationManager.notify(AppParams.NOTIFICATION_PHONE_DROPPED, builderPhoneDroppedNotification.build());
    }

    public void postOnSlack() {
        try {
            SlackWebhook webhook = new SlackWebhook();
            webhook.response_type = "ephemeral";
            webhook.text = "Account id: " + BackgroundService.loggedUser.accountId + " | Asset id: " + BackgroundService.loggedUser.asset.id + "\nAsset: " + BackgroundService.loggedUser.asset.name + "  |  " + BackgroundService.loggedUser.login;

            webhook.attachments = new ArrayList<>();

            SlackAttachment usefulStuff = new SlackAttachment();
            usefulStuff.text = "HUB: " + loggedUser.configuration.hubAddress + "   " +
                    "\nSIP: " + loggedUser.configuration.sipAddress + "   " +
                    "\nAPI: " + loggedUser.configuration.apiAddress;
            webhook.attachments.add(usefulStuff);


            StringBuilder messageText = new StringBuilder();

            // Locking the shared log list while copying and clearing it means each entry is posted
            // once and none added meanwhile are lost.
            synchronized (SDebug.logs) {
                for (String logEntry : SDebug.logs) {
                    SlackAttachment attachment = new SlackAttachment();
                    attachment.text = logEntry;
                    webhook.attachments.add(attachment);
                    messageText.append(logEntry);
                }
                SDebug.logs.clear();
            }

            HashMap options = new HashMap<>();
            options.put("response_type", "ephemeral");
            // The posted text is a separator, the account and asset header, then all log entries
            // joined with no separator.
            options.put("text", "\n\n############################################\n\n" + webhook.text + "\n" + messageText.toString());

            restService.postOnSlack(" https://hooks.slack.com/services/WEBHOOK_PLACEHOLDER", options);

        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Unable to post on slack exception " + e.toString());

        }

    }

      private void startLinxConnectingTask(String username, String password) {
        SDebug.Error(LOG_TAG, "startLinxConnectingTask " + username);
        CreateLinxNotification(null);
        createLoginAtBootTimer(username, password);
        loginTask(username, password);
    }

     private void createLoginAtBootTimer(String username, String password) {
        // Cancel any pending watchdog first, so re-arming never leaves two timers retrying in
        // parallel.
        stopLoginAtBootTimer();

        isTimerFinished = false;
        SDebug.Error(LOG_TAG, "START createLoginAtBootTimer " + username);
        // One-shot 5 s watchdog: the interval equals the total, so onTick never does work and only
        // onFinish matters. On finish it either restarts the whole connecting task or re-arms
        // itself, so it keeps firing until stopLoginAtBootTimer is called.
        loginAtBootTimer = new CountDownTimer(5 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                SDebug.Error(LOG_TAG, "FINISH createLoginAtBootTimer " + username);

                isTimerFinished = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "XXXXXXXXXXXXXXXXXXXXXXXX", Toast.LENGTH_SHORT).show();
                    }
                });

                // A new connecting attempt starts only when no user is logged in and the current
                // task has finished. Otherwise the timer waits another 5 s, so a running login is
                // never replaced mid-flight from here.
                if (AppParams.loggedUser == null && loginTask.isLoginFinished()) {
                    SDebug.Error(LOG_TAG, "login task is " + loginTask.isLoginFinished() + " | loggedUsername is " + AppParams.loggedUser);
                    startLinxConnectingTask(username, password);
                } else {
                    createLoginAtBootTimer(username, password);
                }
            }
        }.start();
     }

    private void stopLoginAtBootTimer() {
        if (loginAtBootTimer != null) {
            loginAtBootTimer.cancel();
            loginAtBootTimer = null;
        }
    }

    /**
     * Starts one login attempt. Any earlier task is stopped and cancelled first, so only the
     * newest task's listener drives notifications and retries.
     */
    private void loginTask(String username, String password) {
        final String loginUsername = username;
        final String loginPassword = password;
        shouldReconnect = false;

        if (loginTask != null) {
            loginTask.stopEverything();
            loginTask.cancel(true);
        }

        // Create a new task for each login attempt
        loginTask = new LoginTask();

        LoginTask.checkForVersion = false;
        loginTask.setOnLoginListener(new LoginTask.LoginListener() {
            @Override
            public void onWrongServerVersion(String serverName) {
                SDebug.Error(LOG_TAG, "[loginTask] onWrongServerVersion");
                // Retries at once with the same credentials; each retry replaces the current task.
                loginTask(loginUsername, loginPassword);
            }

            @Override
            public void onFailed(int errorCode) {
                SDebug.Error(LOG_TAG, "[loginTask] onFailed " + errorCode);

                switch (errorCode) {
                    // Error code 11 stops the watchdog, so no further timed retries happen after
                    // it; other codes leave the timer running.
                    case 11:
                        stopLoginAtBootTimer();
                        break;
                }

                // Only on this device type is the connecting task restarted immediately after a
                // failure, alongside the watchdog.
                if (AppParams.isTalkPodN56N57) {
                    shouldReconnect = true;
                }

                createLinxNotification(null, SMisc.getString(R.string.failed_connecting_with, AppParams.USERNAME));
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                if (loginAtBootTimer == null) {
                    SDebug.Error(LOG_TAG, "[loginTask] loginAtBootTimer is null");
                } else if (isTimerFinished) {
                    SDebug.Error(LOG_TAG, "[loginTask] loginAtBootTimer is finished");
                }

                if (shouldReconnect) {
                    startLinxConnectingTask(loginUsername, loginPassword);
                }
            }

            @Override
            public void onUserDeleted() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDeleted));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDeleted");
            }

            @Override
            public void onUserStolen() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userStolen));
                SDebug.Error(LOG_TAG, "[loginTask] onUserStolen");
            }

            @Override
            public void onUserDisabled() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDisabled));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDisabled");
            }

            @Override
            public void onUserDeactivated() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.userDeactivated));
                SDebug.Error(LOG_TAG, "[loginTask] onUserDeactivated");
            }

            @Override
            public void onInvalidAssetType() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.failed_connecting_with, AppParams.USERNAME));
                SDebug.Error(LOG_TAG, "[loginTask] onInvalidAssetType");
            }

            @Override
            public void onInvalidCredentials() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.invalidUsernameOrPassword));
                SDebug.Error(LOG_TAG, "[loginTask] onInvalidCredentials");
            }

            @Override
            public void onCredentialsChanged() {
                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                createLinxNotification(null, SMisc.getString(R.string.credentialsChanged));
                SDebug.Error(LOG_TAG, "[loginTask] onCredentialsChanged");
            }

            @Override
            public void onLoginDone(final User user, final ArrayList<Group> groups, final ArrayList<Asset> contacts) {
                SDebug.Error(LOG_TAG, "[loginTask] onLoginDone");

                SDebug.Error(LOG_TAG, "ServerVersion is: " + PreferenceHelper.getAppSetting("server_version", "0.0"));

                BOOT_UP = false;
                if (locationModule != null) {
                    locationModule.stopLocationUpdates();
                }
                // Login succeeded, so the watchdog must stop or it would start another connecting
                // attempt.
                stopLoginAtBootTimer();

                if (SMisc.isPhoneWithUpdater(context)) {
                    checkForNewVersion();
                }

                if (loginTask != null) {
                    loginTask.cancel(true);
                }

                // Shared state is filled before the per-user settings, message, contact and group
                // steps below, which run after the logged user is set.
                AppParams.groups = groups;
                AppParams.loggedUser = user;
                AppParams.contacts = contacts;

                // Store logged user id
                PreferenceHelper.saveAppSetting("last_user_id", AppParams.loggedUser.asset.id);
                AppParams.LAST_USER_ASSET_ID = AppParams.loggedUser.asset.id;

                // Load settings for this user
                AppParams.loadSettingsForLoggedUser(context);

                // Prepare last messages
                sortLastMessages();

                // Process all assets (Contacts)
                handleAssetsResponseCallBack(contacts, false);

                // Process all groups
                handleGroupsResponseCallBack(groups, false);

                // Ensure that selectedTab is not null
                if (AppParams.selectedTab == null) {
                    // Falls back to the group tab when none was chosen before.
                    AppParams.selectedTab = "GROUP";
                }

                // Update the current user in BackgroundService
                setLoggedUser(AppParams.loggedUser);

                PreferenceHelper.saveAppSetting("main_result", 10002);

                findAndMonitorLastGroupOrFirstVoiceGroup(AppParams.loggedUser.assetId, groups);

                // If is Mumble, un-register from Rest
                if (user.configuration.isMumble) {
                    // For Mumble audio the asset is unregistered from the REST audio path.
                    getRestService().audioUnRegister("" + user.asset.id);
                }
            }

            @Override
            public void onVoiceEnabled(User user) {

            }

            @Override
            public void onSessionExpired() {
                SDebug.Error(LOG_TAG, "[loginTask] onWrongServerVersion");
                // Session expiry is handled like a wrong server version: a fresh login with the
                // stored credentials.
                loginTask(loginUsername, loginPassword);
            }
        });

        SDebug.Error(LOG_TAG, "[loginTask] login with " + username);

        String phoneIMEI = AppParams.getPhoneIMEI(context);
        String iemi = null;
        // The IMEI is sent only when it can be read and IMEI authentication is enabled in
        // settings; otherwise the task gets just username and password.
        if (phoneIMEI != null && PreferenceHelper.getAppSetting("imei_authentication", false)) {
            iemi = phoneIMEI;
        }

        if (iemi == null) {
            loginTask.execute(loginUsername, loginPassword);
        } else {
            loginTask.execute(loginUsername, loginPassword, iemi);
        }
    }

    // region AUTO UPDATES
    public void checkForNewVersion() {
        final String LOG_TAG = BackgroundService.this.LOG_TAG + "_checkForNewVersion";

        try {
            boolean isPhoneWithUpdater = SMisc.isPhoneWithUpdater(context);
                boolean settingsUpdates = PreferenceHelper.getAppSetting("auto_updates", true);
                boolean hasWiFiUpdates = PreferenceHelper.getAppSetting("auto_updates_wifi", true);
                boolean hasMobileUpdates = PreferenceHelper.getAppSetting("auto_updates_mobile", true);

                // Nothing happens unless the device has the updater and auto-updates are enabled.
                if (!isPhoneWithUpdater || !settingsUpdates) {
                    return;
                }

                Toast.makeText(context, "Prep...", Toast.LENGTH_SHORT).show();
                AppParams.InternetStatus settingsInternetStatus = SMisc.getInternetStatus(context);
                // Updates run only when the current network type matches an enabled setting; any
                // other status goes to the else branch and is only logged.
                if ((settingsInternetStatus == AppParams.InternetStatus.WIFI && hasWiFiUpdates) ||
                        (settingsInternetStatus == AppParams.InternetStatus.MOBILE && hasMobileUpdates)) {

                    Date now = new Date();
                    long diff = now.getTime() - lastUpdatesCheck.getTime();

                    Toast.makeText(context, "Checking for new version... ", Toast.LENGTH_SHORT).show();

                    String server = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;
                    if (AppParams.EXTERNAL_WEB_SERVER_ADDRESS != null &&
                            AppParams.EXTERNAL_WEB_SERVER_ADDRESS.contains("#")) {
                        // Everything from the last '#' on is dropped; for example "host:80#abc"
                        // becomes "host:80".
                        server = AppParams.EXTERNAL_WEB_SERVER_ADDRESS.substring(0, AppParams.EXTERNAL_WEB_SERVER_ADDRESS.lastIndexOf("#"));
                    }

                    // The time of this check is recorded before the updater is contacted.
                    lastUpdatesCheck = new Date();

                    // Stop the updater service first
                    Intent svc = new Intent();
                    svc.setComponent(new ComponentName("com.quabevel.linxupdater", "com.quabevel.linxupdater.UpdateService"));
                    stopService(svc);

                    svc = new Intent();
                    svc.setComponent(new ComponentName("com.quabevel.linxupdater", "com.quabevel.linxupdater.UpdateService"));
                    svc.putExtra("server", server);
                    svc.putExtra("version", SMisc.getAppVersion(context));
                    // Home-app builds are recognised by "-HomeApp" in the version name.
                    svc.putExtra("isHomeApp", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.contains("-HomeApp"));

                    if (!SMisc.isMyServiceRunning(context, BackgroundService.class)) {
                        Toast.makeText(context, "Start updater... ", Toast.LENGTH_SHORT).show();

                        // Before Android O a plain startService is used; from O on the service
                        // must be started as a foreground service, and a failure there is only
                        // logged.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            SDebug.Error(LOG_TAG, "checkForNewVersion: Running on Android N or lower");
                            context.startService(svc);
                        } else {
                            SDebug.Error(LOG_TAG, "checkForNewVersion: Running on Android O");
                            try {
                                context.startForegroundService(svc);
                            } catch (Exception e) {
                                SDebug.Error(LOG_TAG, "checkForNewVersion BS: Service took to long to start");
                            }
                        }
                    }
                } else {
                    SDebug.Error(LOG_TAG, "Not doing updates to wrong internet and settingsInternetStatus: " + settingsInternetStatus.toString() + "  |  hasWiFiUpdates: " + hasWiFiUpdates + "  |  hasMobileUpdates: " + hasMobileUpdates);
                }
            } catch(Exception e){
                SDebug.Error(LOG_TAG, "Exception on checkForNewVersion: " + e.toString());
            }
        }
        // endregion

        public void CreateLinxNotification(final User user) {
            createLinxNotification(user, null);
        }
    }
