/*
 * Builds Android notifications for the app's status, alert and event messages, and posts several
 * of them under fixed ids. Each builder method fills a NotificationCompat builder with text,
 * icons, priority and a tap PendingIntent aimed at MainActivity or NotificationActivity. On
 * Android O and later it also registers a notification channel and binds the builder to it before
 * build. The show methods post the result under one of the id constants, so a later post with the
 * same id replaces the earlier one. Lone worker and man down keep their first builder in static
 * fields, so countdown ticks only rewrite the text until cancel clears those fields. Broadcast
 * helpers send intents that carry at most one extra, keyed by the action.
 */
package com.quabevel.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Spannable;

import androidx.core.app.NotificationCompat;

import com.quabevel.classes.Group;
import com.quabevel.classes.User;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.NotificationActivity;
import com.quabevel.linx.R;

public class NotificationModule
{
    /**
     * Channel ids used by the builder methods. CHANNEL_ID2 is shared by the ad hoc, lone worker
     * and man down notifications, and CHANNEL_ID3 by the Bluetooth, emergency and new version
     * ones, so settings fixed on one of these channels apply to every notification routed through
     * it.
     */
    public static final String CHANNEL_ID = "linx_notifications";
    public static final String CHANNEL_ID2 = "linx_notifications2";
    public static final String CHANNEL_ID3 = "linx_notifications3";
    public static final String CHANNEL_ID4 = "linx_notifications4";
    public static final String CHANNEL_ID5 = "linx_notifications5";
    public static final String CHANNEL_ID6 = "linx_notifications6";

    /**
     * Ids passed to NotificationManager.notify and cancel. Posting again with an id replaces
     * whatever is still shown under it, so each id holds at most one visible notification;
     * cancelAll clears these together with the ids taken from AppParams.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_AD_HOC = 13333;
    public static final int NOTIFICATION_LONE_WORKER = 13334;
    public static final int NOTIFICATION_MAN_DOWN = 13335;

    /**
     * Returns, without posting, the low-key status notification: a low-importance channel on O and
     * later, no timestamp, no default sound, vibration or lights, and a tap that opens
     * MainActivity while leaving the notification in place.
     */
    public static Notification createLinxNotification(Context context, User me, Spannable channelName, Spannable notificationTitle, Spannable notificationText, int notificationColor) {
        // Registration runs on every call. Creating a channel whose id already exists only
        // refreshes its name and description, so the first creation fixes how the channel alerts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            notificationChannel.setDescription("Always displayed notification");

            notificationChannel.setName("Always displayed notification");
            NotificationManager notificationManager = context.getSystemService(NotificationManager .class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Builder priority and defaults take effect only below O; from O the channel's importance
        // decides. setDefaults(0) turns off the default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setShowWhen(false)             // Do not show time
                .setContentTitle(notificationTitle)
                .setOngoing(false)              // the notification can be dismissed by the user with a swipe
                .setPriority(Notification.PRIORITY_DEFAULT)          // default priority
                .setDefaults(0);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code AppParams.NOTIFICATION_LINX keeps this PendingIntent apart from the ones
        // built with request code 0 elsewhere in this class, because PendingIntent matching
        // compares the request code and the intent but not its extras. FLAG_IMMUTABLE is demanded
        // on newer platform levels.
        PendingIntent intent = PendingIntent.getActivity(context, AppParams.NOTIFICATION_LINX, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With auto-cancel off, tapping opens the app but the notification stays shown.
        builder.setContentIntent(intent).setAutoCancel(false);

        builder.setColor(notificationColor);
        builder.setChannelId(CHANNEL_ID);

        // A null text leaves the content line unset, so only the title appears.
        if(notificationText != null) {
            builder.setContentText(notificationText);
        }

        return builder.build();
    }

    /**
     * Returns the forced ad hoc join alert, with group.name inserted into the text; group must be
     * non-null because its name is read without a check. Tapping opens MainActivity with
     * isAdHoc=true and dismisses the notification.
     */
    public static Notification createAdHocForceJoinNotification(Context ctx, Group group)
    {
        CharSequence name = SMisc.getString(R.string.ad_hoc);
        NotificationCompat.Builder builder;
        // From O the builder first gets a channel id taken from a string resource, then is
        // re-pointed at CHANNEL_ID2 further down, so CHANNEL_ID2 is the id that counts. Below O
        // the channel-less constructor is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, SMisc.getString(R.string.ad_hoc));
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        builder.setContentTitle(SMisc.getString(R.string.notification_ad_hoc_force_join_title));
        builder.setContentText(SMisc.getString(R.string.notification_ad_hoc_force_join_content, group.name));


        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("isAdHoc", true);
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the alert once it is tapped.
        builder.setContentIntent(intent).setAutoCancel(true);

        builder.setOngoing(false);					// the notification can be dismissed by the user with a swipe
        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ad_hoc));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        // The pattern alternates wait and vibrate times in milliseconds: wait 0, vibrate 100,
        // pause 200, vibrate 100. This pattern, the lights and the sound apply below O, where no
        // channel governs alerting.
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention

        builder.setDefaults(Notification.DEFAULT_LIGHTS);	// use the default lights
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        Uri sound = Uri.parse(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ad_hoc).toString());

        builder.setSound(sound);

        // This channel is created without a sound of its own. Since its id is shared with lone
        // worker and man down, whichever method creates it first fixes its sound, and later calls
        // only update its displayed name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID2, name, importance2);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(CHANNEL_ID2);
        }
        return builder.build();
    }

    /**
     * Builder cached by the first lone worker build so that countdown ticks can reuse it. Null
     * means the next create call builds from scratch, and cancel with NOTIFICATION_LONE_WORKER
     * sets it back to null.
     */
    private static NotificationCompat.Builder loneWorkerBuilder = null;

    /**
     * Returns the lone worker countdown notification; timer is the format argument of the
     * sendingLoneWorker string, used for both the text and the ticker. The first call builds
     * everything, including the cancelAlert action that opens NotificationActivity. Later calls,
     * until cancel clears the cache, only rewrite those two texts on the cached builder, so the
     * Context, intents and channel from the first call stay in use. Example: calls with 30, 29 and
     * 28 build once, then change only the text twice.
     */
    public static Notification createLoneWorkerNotification(Context ctx, int timer) {
        CharSequence name = SMisc.getString(R.string.lone_worker);

        // reuse the existing notification and only refresh the countdown text
        if(loneWorkerBuilder != null) {
            loneWorkerBuilder.setContentText(SMisc.getString(R.string.sendingLoneWorker, timer));
            loneWorkerBuilder.setTicker(SMisc.getString(R.string.sendingLoneWorker, timer));
            return loneWorkerBuilder.build();
        }

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, SMisc.getString(R.string.lone_worker));
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        builder.setContentTitle(SMisc.getString(R.string.lone_worker));
        builder.setContentText(SMisc.getString(R.string.sendingLoneWorker, timer));
        builder.setTicker(SMisc.getString(R.string.sendingLoneWorker, timer));

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The type extra is what tells a tap on the body apart from a press of the cancel action,
        // which carries its own type value.
        notificationIntent.putExtra("type", "notification_alert_lone_worker_clicked_intent");

        Intent answerIntent = new Intent(ctx, NotificationActivity.class);
        answerIntent.putExtra("type", "notification_alert_lone_worker_acknowleged_intent");

        PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Both PendingIntents use request code 0 but target different activities, so they remain
        // two distinct PendingIntents.
        PendingIntent answerPendingIntent = PendingIntent.getActivity(ctx, 0, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel is off, so the countdown stays shown after a tap until it is cancelled.
        builder.setContentIntent(intent).setAutoCancel(false);

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.lone_worker));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        builder.addAction(R.drawable.c_answer, SMisc.getString(R.string.cancelAlert), answerPendingIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notification));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        // Default vibration and lights are requested but not the default sound, so the custom
        // sound set below is the one that plays below O.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);	// default vibration and lights
        builder.setPriority(Notification.PRIORITY_HIGH);				// high priority
        Uri sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.background_alert_worker);
        builder.setSound(Uri.parse(sound.toString()));

        // From O the sound comes from the channel, so the same resource URI is attached there with
        // notification usage and sonification content type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance2 = NotificationManager.IMPORTANCE_HIGH;

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID2, name, importance2);
            notificationChannel.setSound(sound, attributes);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID2);
        }

        // Stored only after the builder is fully configured, so a reused builder carries the
        // action, sound and channel id.
        loneWorkerBuilder = builder;

        return builder.build();
    }

    /**
     * Posts or refreshes the lone worker notification under NOTIFICATION_LONE_WORKER. Calling it
     * once per countdown tick replaces the previous notification rather than stacking a new one.
     */
    public static void showLoneWorkerNotification(Context ctx, int timer)
    {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_LONE_WORKER, createLoneWorkerNotification(ctx, timer));

        // on N5 devices the sound is played manually
        String phoneDetails = SMisc.getPhoneDetails(ctx);
        // Both sides are lower-cased, so this is a case-insensitive substring test: details
        // containing "n5" or "N5" match. The extra sound plays on every call, which means once per
        // tick when a countdown drives this method.
        if (phoneDetails.toLowerCase().contains("N5".toLowerCase())) {
            AudioModule.playNewSound(ctx, R.raw.no_internet_old);
        }
    }

    /**
     * Same caching as loneWorkerBuilder, applied to the man down countdown; cancel with
     * NOTIFICATION_MAN_DOWN sets it back to null.
     */
    private static NotificationCompat.Builder manDownBuilder = null;

    /**
     * Mirrors the lone worker builder, using the mandown strings, its own large icon and its own
     * type extras; timer is the format argument of sendingMandown. Only the first call after a
     * cancel builds the full notification. Later calls change the text and ticker on the cached
     * builder.
     */
    public static Notification createManDownNotification(Context ctx, int timer)
    {
        CharSequence name = SMisc.getString(R.string.mandown);
        // reuse the existing notification and only refresh the countdown text
        if(manDownBuilder != null) {
            manDownBuilder.setContentText(SMisc.getString(R.string.sendingMandown, timer));
            manDownBuilder.setTicker(SMisc.getString(R.string.sendingMandown, timer));
            return manDownBuilder.build();
        }

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, SMisc.getString(R.string.mandown));
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        builder.setContentTitle(SMisc.getString(R.string.mandown));
        builder.setContentText(SMisc.getString(R.string.sendingMandown, timer));
        builder.setTicker(SMisc.getString(R.string.sendingMandown, timer));

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("type", "notification_alert_mandown_clicked_intent");

        Intent answerIntent = new Intent(ctx, NotificationActivity.class);
        answerIntent.putExtra("type", "notification_alert_mandown_acknowleged_intent");

        PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent answerPendingIntent = PendingIntent.getActivity(ctx, 0, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(false);

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.man_down));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        builder.addAction(R.drawable.c_answer, SMisc.getString(R.string.cancelAlert), answerPendingIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notification));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);	// default vibration and lights
        builder.setPriority(Notification.PRIORITY_HIGH);				// high priority
        // The sound URI uses the application context's package name, which for the app's own
        // contexts is the same package that ctx reports.
        Uri sound = Uri.parse("android.resource://" + ctx.getApplicationContext().getPackageName() + "/" + R.raw.background_alert_worker);
        builder.setSound(sound);

        // The channel sound is set with notification usage attributes. CHANNEL_ID2 is shared, so
        // the channel keeps the settings it received when it was first created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();


            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID2, name, importance2);
            notificationChannel.setSound(sound, attributes);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(CHANNEL_ID2);
        }

        manDownBuilder = builder;

        return builder.build();
    }

    /**
     * Posts or replaces the man down notification under NOTIFICATION_MAN_DOWN and, on matching
     * devices, also plays the extra sound on each call.
     */
    public static void showManDownNotification(Context ctx, int timer)
    {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_MAN_DOWN, createManDownNotification(ctx, timer));

        // on N5 devices the sound is played manually
        String phoneDetails = SMisc.getPhoneDetails(ctx);
        if (phoneDetails.toLowerCase().contains("N5".toLowerCase())) {
            AudioModule.playNewSound(ctx, R.raw.no_internet_old);
        }
    }

    /**
     * Id for the Bluetooth-off prompt; cancelAll clears it.
     */
    public static final int NOTIFICATION_INDOOR_BT = 13336;

    /**
     * Returns the prompt to turn Bluetooth on for indoor positioning; tapping opens MainActivity
     * with indoorBluetooth=true and removes the prompt. As with the ad hoc alert, vibration,
     * lights and priority take effect below O, while from O the high-importance CHANNEL_ID3
     * decides how the prompt alerts.
     */
    public static Notification createBluetoothOffNotification(Context ctx)
    {
        CharSequence name = SMisc.getString(R.string.turn_bt_on_for_indoor_positioning);
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, SMisc.getString(R.string.turn_bt_on_for_indoor_positioning));
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        builder.setContentTitle(SMisc.getString(R.string.cyrn_bt_down));
        builder.setContentText(SMisc.getString(R.string.turn_bt_on_for_indoor_positioning));

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("indoorBluetooth", true);
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(true);

        builder.setOngoing(false);					// the notification can be dismissed by the user with a swipe
        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bt_enabled));
        builder.setSmallIcon(R.drawable.ic_notification);					// Icon displayed in the top bar.
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention

        builder.setDefaults(Notification.DEFAULT_LIGHTS);	// use the default lights
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID3, name, importance2);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            builder.setChannelId(CHANNEL_ID3);
        }
        return builder.build();
    }

    public static final int NOTIFICATION_RECEIVED_EMERGENCY = 13337;

    /**
     * Posts under NOTIFICATION_RECEIVED_EMERGENCY, so a new emergency replaces the one still shown
     * instead of adding a second.
     */
    public static void showAlertEmergencyNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_RECEIVED_EMERGENCY, NotificationModule.createEmergencyAlertNotification(context, title, message));
    }

    /**
     * Builds the received-emergency notification from the caller's title and message. Tapping
     * opens MainActivity with the emergency type extra and dismisses the notification, and below O
     * DEFAULT_ALL brings the default sound, vibration and lights.
     */
    public static Notification createEmergencyAlertNotification(Context ctx, String title, String message)
    {
        CharSequence name = SMisc.getString(R.string.turn_bt_on_for_indoor_positioning);

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, SMisc.getString(R.string.turn_bt_on_for_indoor_positioning));
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);

        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("type", "notification_received_emergency_clicked_intent");

        PendingIntent intent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(true);

        builder.setSmallIcon(R.drawable.emergency);					// Icon displayed in the top bar.
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention

        builder.setDefaults(Notification.DEFAULT_ALL);	// play the default sound
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID3, name, importance2);
            // The id is only recorded in the notification. The channel needs to exist by the time
            // the notification is posted, which the next lines ensure.
            builder.setChannelId(CHANNEL_ID3);

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder.build();
    }

    /**
     * Builds the task list event notification; tapping opens NotificationActivity with the task
     * list type extra. The constructor receives message as a channel id, and on O and later
     * setChannelId replaces it, so only CHANNEL_ID4 is used there.
     */
    public static Notification createTaskListEventNotification(Context context, String title, String message)
    {
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, message);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.m_tasks);					// Icon displayed in the top bar.
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention

        builder.setDefaults(Notification.DEFAULT_ALL);	// play the default sound
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a NotificationActivity already on top of the task and
        // delivers the intent to it, instead of stacking a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("type", "notification_task_list_clicked_intent");
        // FLAG_ONE_SHOT lets the PendingIntent fire only once, while FLAG_UPDATE_CURRENT makes a
        // rebuilt PendingIntent that matches this one refresh its extras.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            // The title doubles as the channel's visible name. Re-creating the existing channel
            // with a different title renames it in system settings.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID4, title, importance2);
            builder.setChannelId(CHANNEL_ID4);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder.build();
    }

    /**
     * Builds the video call request notification. The constructor takes the message string as its
     * channel id at every level, and from O that id is replaced by CHANNEL_ID6. Tapping opens
     * NotificationActivity once, with the video call type extra.
     */
    public static Notification createVideoCallNotification(Context context, String title, String message)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, message);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_baseline_call_24);					// Icon displayed in the top bar.
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention

        builder.setDefaults(Notification.DEFAULT_ALL);	// play the default sound
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("type", "notification_video_call_clicked_intent");
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID6, title, importance2);
            builder.setChannelId(CHANNEL_ID6);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder.build();
    }

    public static final int NOTIFICATION_TASK_LIST_EVENT = 13338;

    /**
     * Posts under NOTIFICATION_TASK_LIST_EVENT, so only the latest task event is visible at any
     * one time.
     */
    public static void showTaskListEventNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_TASK_LIST_EVENT, NotificationModule.createTaskListEventNotification(context, title, message));
    }

    public static final int NOTIFICATION_VIDEO_CALL_REQUEST = 13340;

    /**
     * Posts under NOTIFICATION_VIDEO_CALL_REQUEST; a new request replaces the one still shown.
     */
    public static void showVideoCallEventNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_VIDEO_CALL_REQUEST, NotificationModule.createVideoCallNotification(context, title, message));
    }


    public static final int NOTIFICATION_NEW_VERSION_AVAILABLE = 13339;

    /**
     * Posts under NOTIFICATION_NEW_VERSION_AVAILABLE, replacing any earlier notice.
     */
    public static void showNewVersionAvailableNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_NEW_VERSION_AVAILABLE, NotificationModule.createNewVersionAvailableNotification(context, title, message));
    }

    /**
     * Builds the new-version notice, which shows the full message in big-text form when expanded;
     * tapping opens MainActivity with the new-version type extra and dismisses the notice. On O
     * and later CHANNEL_ID3 is registered under the new_version_available name, which renames the
     * channel that the Bluetooth and emergency notifications also use.
     */
    public static Notification createNewVersionAvailableNotification(Context context, String title, String message)
    {
        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID3);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("type", "notification_new_version_available_intent");

        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(intent).setAutoCancel(true);

        builder.setSmallIcon(R.drawable.ic_warning);
        builder.setVibrate(new long[] { 0, 100, 200, 100 });			// nice to attract the user's attention
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));        // parameter is a drawable

        builder.setDefaults(Notification.DEFAULT_ALL);	// play the default sound
        builder.setPriority(Notification.PRIORITY_MAX);				// highest priority

        // Moves events into the expanded layout.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The title serves as both the expanded title and the summary line, and the whole message
        // replaces the single truncated line once expanded.
        style.bigText(message)
                .setBigContentTitle(title)
                .setSummaryText(title);

        builder.setStyle(style);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance2 = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID3, SMisc.getString(R.string.new_version_available), importance2);
            builder.setChannelId(CHANNEL_ID3);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder.build();
    }

    /**
     * Removes one posted notification by id. For the lone worker and man down ids it also drops
     * the cached builder, so the next create call rebuilds the full notification with a fresh
     * Context, intents and channel. Other ids are only cancelled.
     */
    public static void cancel(Context ctx, int notificationId)
    {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        if(notificationId == NOTIFICATION_LONE_WORKER) {
            loneWorkerBuilder = null;
        } else if (notificationId == NOTIFICATION_MAN_DOWN) {
            manDownBuilder = null;
        }
    }

    /**
     * Cancels, in one pass, the ids this class posts plus the AppParams ids. The cached lone
     * worker and man down builders stay set here, so a show call after cancelAll updates the
     * cached builder instead of building a new one.
     */
    public static void cancelAll(Context ctx)
    {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppParams.NOTIFICATION_LINX);
        notificationManager.cancel(NOTIFICATION_ID);
        notificationManager.cancel(NOTIFICATION_LONE_WORKER);
        notificationManager.cancel(NOTIFICATION_MAN_DOWN);
        notificationManager.cancel(AppParams.NOTIFICATION_PHONE_DROPPED);
        notificationManager.cancel(NOTIFICATION_AD_HOC);
        notificationManager.cancel(NOTIFICATION_INDOOR_BT);
        notificationManager.cancel(NOTIFICATION_RECEIVED_EMERGENCY);
        notificationManager.cancel(NOTIFICATION_NEW_VERSION_AVAILABLE);
        notificationManager.cancel(NOTIFICATION_TASK_LIST_EVENT);
        notificationManager.cancel(NOTIFICATION_VIDEO_CALL_REQUEST);
    }

    /**
     * Sends a broadcast that carries only the action and no extras; it reaches whatever receivers
     * are registered for that action.
     */
    public static void broadcast(Context ctx, String action)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        ctx.sendBroadcast(intent);
    }

    /**
     * The value is stored under the action string itself, so a receiver reads it back with the
     * action as key. Example: action X with value v arrives as an extra named X holding v.
     */
    public static void broadcast(Context ctx, String action, String value)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, value);
        ctx.sendBroadcast(intent);
    }

    /**
     * Same keying as the String overload: the value goes into the intent under the action name.
     */
    public static void broadcast(Context ctx, String action, Integer value)
    {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(action, value);
        ctx.sendBroadcast(intent);
    }

    /**
     * Same action-named extra for a Parcelable value. The word "Broadcasting..." and the action
     * are logged through SDebug before sending.
     */
    public static void broadcast(Context ctx, String action, Parcelable value)
    {
        Intent resultIntent = new Intent();
        resultIntent.setAction(action);
        resultIntent.putExtra(action, value);
        SDebug.Debug("Broadcasting...");
        SDebug.Debug(action);
        ctx.sendBroadcast(resultIntent);
    }
}
