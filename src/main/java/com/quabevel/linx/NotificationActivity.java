package com.quabevel.linx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.services.BackgroundService;

/**
 * Target of the notifications and their action buttons. It has no screen: it turns the "type"
 * extra into the broadcast that BackgroundService handles, opens the app when the notification
 * asks for a screen, and finishes.
 */
public class NotificationActivity extends Activity {

    private static final String LOG_TAG = NotificationActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Finished right after handling, in both entry points, because this activity shows nothing
        // and must not stay in the back stack.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        // A missing intent or a missing "type" extra does nothing at all; the app is not opened
        // either.
        String type = intent != null ? intent.getStringExtra("type") : null;
        SDebug.Error(LOG_TAG, "handleIntent: " + type);
        if (type == null) {
            return;
        }

        switch (type) {
            // "Cancel alert" buttons: BackgroundService acknowledges the alert, no screen is shown.
            case "notification_alert_lone_worker_acknowleged_intent":
            case "notification_alert_mandown_acknowleged_intent":
            case "notification_alert_phonedropped_acknowleged_intent":
                SMisc.notifyBroadcast(this, type);
                break;

            // A tap on the phone-dropped alert is reported to BackgroundService and also opens the
            // app.
            case "notification_alert_phonedropped_clicked_intent":
                SMisc.notifyBroadcast(this, type);
                openApp(intent);
                break;

            // BackgroundService only listens for the non-external action; both select the
            // conversation the same way.
            case "notification_message_clicked_intent":
            case "notification_message_clicked_intent_external":
                String assetId = intent.getStringExtra("assetId");
                // Without an assetId no conversation is selected, but the app is still opened.
                if (assetId != null) {
                    Bundle args = new Bundle();
                    args.putString("assetId", assetId);
                    args.putBoolean("isGroup", intent.getBooleanExtra("isGroup", false));
                    SMisc.notifyBroadcast(this, "notification_message_clicked_intent", args);
                }
                openApp(intent);
                break;

            // The task list, the video call and the Belfone keys only need the main screen.
            default:
                openApp(intent);
                break;
        }
    }

    /**
     * Brings MainActivity forward with the same extras, so it can open the requested screen. Without
     * a logged user the login screen is opened instead.
     */
    private void openApp(Intent source) {
        Intent intent = new Intent(this, BackgroundService.loggedUser != null ? MainActivity.class : LoginActivity.class);
        // All extras are copied, "type" included, so the opened screen can tell which notification
        // was tapped.
        intent.putExtras(source);
        // SINGLE_TOP hands the intent to onNewIntent of an instance already on top instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
