/*
 * Runs the sign-in screen. On creation it sets device flags from phone-model substrings, loads
 * saved settings and locale, and builds the form. It starts and binds a background service, and a
 * login attempt needs that service: while it is null, login() only binds and returns, and
 * onServiceConnected later starts a login when stored settings allow. A LoginTask reports each
 * outcome through callbacks. Success stores the user in shared AppParams fields and in
 * preferences, then opens MainActivity. Failures show a dialog or toast and log the service out,
 * and network-type failures schedule another attempt through loginRetryHandler. The stored
 * "main_result" preference carries state between this screen and MainActivity.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quabevel.barcode.CustomScannerActivity;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.Maintenance;
import com.quabevel.classes.MyApplication;
import com.quabevel.classes.User;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.helpers.QRHelper;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.LogDebugModule;
import com.quabevel.modules.NotificationModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.services.BackgroundService;
import com.quabevel.services.RESTService;
import com.quabevel.tasks.LoginTask;
import com.quabevel.visual.dialogs.DialogSettings;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Implements DialogSettings.NoticeDialogListener so the settings dialog opened by settingsClick
 * reports back through onDialogSaveClick and onDialogCancelClick.
 */
public class LoginActivity extends ScaledActivity implements DialogSettings.NoticeDialogListener {

    private static final String LOG_TAG = LoginActivity.class.getCanonicalName();
    /**
     * Request code passed to startActivityForResult in startMainActivity; onActivityResult uses it
     * to tell a return from MainActivity apart from a barcode scan result.
     */
    private final int MAIN_ACTIVITY_INT = 55362;

    /**
     * Delay of 9000 ms before the session-expired dialog (devices without display only) or the
     * wrong-version dialog confirms itself and starts a new login.
     */
    public static final int AUTOCONFIRM_DIALOG_AFTER_MS = 9000;

    /**
     * Chooses where login() gets credentials: QR copies them from AppParams into the fields,
     * BUTTON reads the fields, and IMEI sends empty strings and skips form validation.
     */
    private enum LoginType {
        QR,
        BUTTON,
        IMEI
    }

    Context context;
    private BackgroundService backgroundService;

    private TextInputLayout tilUsername;
    private TextInputLayout tilPassword;
    private EditText inputUsername;
    private TextInputEditText inputPassword;
    private CheckBox cbKeepSigned;
    private Button btnLogin;
    private ImageView logo;
    private TextView tvPoweredByLinx;

    /**
     * Cleared at the start of every login attempt and required to be true by checkEverythingLoaded
     * before that method does anything.
     */
    private Boolean assignedContactsReceived = false;

    /**
     * Static, so its value outlives a recreated activity. It is set in onServiceConnected and
     * cleared in onServiceDisconnected and after a successful unbind in onStop.
     */
    private static Boolean isServiceBound = false;

    /**
     * 30 * 2 * 1000 = 60000 ms; a login that has not finished within one minute is restarted by
     * the countDownTimer through onLoginNotFinished.
     */
    public static final int LOGIN_TIMEOUT_MS = 30*2 * 1000;
    /**
     * Number of consecutive retries. reLoginIfNeeded uses it to choose the delay, and
     * shouldRetryLogin stops at 20. It goes back to 0 on success, on giving up, on user cancel and
     * in onDestroy.
     */
    private int loginRetryCount = 0;
    /**
     * Posts the delayed reLogin runnable. onLoginSuccess and onDestroy set it to null and onResume
     * creates a new one; shouldRetryLogin treats null as "do not retry".
     */
    private Handler loginRetryHandler = new Handler(Looper.getMainLooper());
    /**
     * Posts toasts from the log-upload callbacks onto the main looper, whichever thread the
     * callback runs on.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    private Activity activity = null;
    /**
     * A VIEW intent captured in onCreate. startMainActivity passes it to the service once and then
     * clears it.
     */
    private Intent deepLinkIntent = null;
    /**
     * Non-null only while the navigation menu is showing, so menuTalkpodClick can use it to close
     * the menu on a second press.
     */
    private AlertDialog selectMenuTalkpodDialog = null;

    private DialogFragment newFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SDebug.Error("LoginActivity_onCrate", "+++ start onCreate +++");

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Failure to send pending crash reports is only logged and does not stop the activity from
        // starting.
        try {
            crashlytics.sendUnsentReports();
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Error on SendUnsentReports to firebase: " + e.toString());
        }

        if (SMisc.shouldFlipDisplay()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        AudioModule.setAudioManagerActivity(this);

        context = this;
        activity = this;

        SDebug.HIDE_LOG = false;
        SDebug.Error("LOGIN ON CREATE");

        // A launcher MAIN intent that reaches an instance which is not the task root finishes it,
        // so a second login screen is not stacked over a task that is already running.
        if (!isTaskRoot()) {

            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }

        // Each flag is a case-insensitive substring test on the phone details string. Any model
        // that sets isInricoT292 also sets isTalkPodN56N57, so it gets the same navigation menu
        // and back-key handling.
        AppParams.isBelfone = (SMisc.getPhoneDetails(context).toLowerCase().contains("CM625S".toLowerCase()));
        AppParams.isPnc370 = (SMisc.getPhoneDetails(context).toLowerCase().contains("PNC 370".toLowerCase()));
        AppParams.isTalkPodN56N57 = (SMisc.getPhoneDetails(context).toLowerCase().contains("N56".toLowerCase())) ||
                (SMisc.getPhoneDetails(context).toLowerCase().contains("N57".toLowerCase()));
        AppParams.isInricoT292 = (SMisc.getPhoneDetails(context).toLowerCase().contains("HF".toLowerCase()));
        if (AppParams.isInricoT292) {
            AppParams.isTalkPodN56N57 = true;
        }

        // Settings are loaded before changeLanguage and setContentView so AppParams.LANGUAGE is
        // already set when the layout's strings are resolved.
        AppParams.loadGenericSettings(this);
        AppParams.loadSettingsForLoggedUser(this);
        changeLanguage();
        setContentView(R.layout.activity_login);

        getWindow().setBackgroundDrawable(null);

        FloatingActionButton fabSettings = findViewById(R.id.fabSettings);

        // A long press opens the log-upload troubleshooting dialog; returning true consumes the
        // press so no click follows.
        fabSettings.setOnLongClickListener(v -> {
            buildAndShowTroubleshootDialog();
            return true;
        });

        if (AppParams.isTalkPodN56N57) {
            FloatingActionButton menuTalkpod = findViewById(R.id.menuTalkpod);
            menuTalkpod.setVisibility(View.VISIBLE);
            menuTalkpod.setOnClickListener(view -> menuTalkpodClick());
        }

        cbKeepSigned = findViewById(R.id.cbKeepSigned);
        cbKeepSigned.setChecked(AppParams.REMEMBER_ME);

        tilUsername = findViewById(R.id.tilUsername);
        tilPassword = findViewById(R.id.tilPassword);
        TextView forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setText(Html.fromHtml(SMisc.getString(R.string.forgotPassword)));
        forgotPassword.setPaintFlags(forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPassword.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                }
            };

            builder.setOnDismissListener(dialog -> {
                dialog.dismiss();
            });

            builder.setTitle(SMisc.getString(R.string.forgotPassword) + "?");
            builder.setMessage(SMisc.getString(R.string.contactAdmin)).setPositiveButton(SMisc.getString(R.string.ok), dialogClickListener)
                    .show();
        });
        forgotPassword.setVisibility(View.GONE);

        TextView forgotBarcode = findViewById(R.id.link_qrcode);
        forgotBarcode.setPaintFlags(forgotBarcode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotBarcode.setText(Html.fromHtml(SMisc.getString(R.string.scanBarcode)));
        forgotBarcode.setOnClickListener(this::scanCustomScanner);
        forgotBarcode.setVisibility(View.GONE);

        TextView versionTextView = findViewById(R.id.tvVersion);
        String version = SMisc.getAppVersion(context);
        versionTextView.setText(version);

        inputUsername = findViewById(R.id.username);
        inputPassword = findViewById(R.id.password);

        // On these devices, back on either field goes to stopLoginRetryIfNeeded (cancel a running
        // retry, or a toast) and is consumed, so back never leaves the screen from here.
        if (AppParams.isTalkPodN56N57) {
            inputPassword.setOnKeyListener((view, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                    stopLoginRetryIfNeeded();
                    return true;
                }
                return false;
            });

            inputUsername.setOnKeyListener((view, i, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                    stopLoginRetryIfNeeded();
                    return true;
                }
                return false;
            });
        }

        btnLogin = findViewById(R.id.btnLogin);

        // Credentials are written to AppParams and preferences only when "keep signed" is checked;
        // otherwise blanks are stored. login() itself still reads the fields, so an unchecked box
        // does not block the attempt.
        btnLogin.setOnClickListener(v -> {
            if (cbKeepSigned.isChecked()) {
                AppParams.USERNAME = inputUsername.getText().toString();
                AppParams.PASSWORD = inputPassword.getText().toString();
            } else {
                AppParams.USERNAME = "";
                AppParams.PASSWORD = "";
            }

            AppParams.REMEMBER_ME = cbKeepSigned.isChecked();
            PreferenceHelper.saveAppSetting("USERNAME", AppParams.USERNAME);
            PreferenceHelper.saveAppSetting("PASSWORD", AppParams.PASSWORD);
            PreferenceHelper.saveAppSetting("auto_connect", AppParams.REMEMBER_ME);

            login(LoginType.BUTTON);
        });

        // Prefills the form from the values loadGenericSettings placed in AppParams when the user
        // chose to be remembered.
        if (AppParams.REMEMBER_ME) {
            inputUsername.setText(AppParams.USERNAME);
            inputPassword.setText(AppParams.PASSWORD);
        }

        // Runs for both the application and the base context; updateAndroidSecurityProvider does
        // work only on SDK 19 and lower.
        updateAndroidSecurityProvider(getApplicationContext());
        updateAndroidSecurityProvider(getBaseContext());

        NotificationModule.cancel(this, AppParams.NOTIFICATION_LINX);

        if (SMisc.shouldRotateScreen(context)) {
            // Rotate viewRoot Layout 90 degrees clockwise
            View view = findViewById(R.id.layoutRoot);
            view.setRotation(90);
        }

        tvPoweredByLinx = findViewById(R.id.tvPowered_by_linx);
        changeLogo();

        Intent deepLink = getIntent();
        // The deep link is kept for startMainActivity. Its action is cleared so a later read of
        // the same intent is not handled as a deep link again.
        if (deepLink != null && deepLink.getAction() != null && deepLink.getAction().equals(Intent.ACTION_VIEW)) {
            deepLink.setAction(null);
            deepLinkIntent = deepLink;
        }

        if (SMisc.isPhoneWithUpdater(context) ) {
            SMisc.checkForNewVersion(context);
        }

        // IMEI login runs at startup only when an IMEI was read and both the IMEI-authentication
        // and reconnect-on-logout settings allow it. The service is bound first; if it is still
        // null, login() returns and onServiceConnected starts the IMEI login again.
        IMEI = AppParams.getPhoneIMEI(this);
        if (IMEI != null && PreferenceHelper.getAppSetting("imei_authentication", false) && PreferenceHelper.getAppSetting("should_reconnect_on_logout", true)) {
            if (!isServiceBound || backgroundService == null) { bindBackgroundService(); }
            login(LoginType.IMEI);
        }

        // Runs last so the fields are disabled whenever IMEI authentication is on, including after
        // the prefill above.
        enableCredentials();
    }

    /**
     * Only on SDK 19 and lower: installs the Play Services security provider, then creates a TLS
     * context and engine. A repairable Play Services error shows the platform's fix-up dialog
     * (request code 73); the other failures are only logged.
     */
    private void updateAndroidSecurityProvider(Context context) {
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            try {
                ProviderInstaller.installIfNeeded(context);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException e) {
                GooglePlayServicesUtil.showErrorDialogFragment(e.getConnectionStatusCode(), this, null, 73, dialog -> {
                    SDebug.Error(LOG_TAG, "GooglePlayServicesRepairableException : CANCEL");
                });
            } catch (GooglePlayServicesNotAvailableException e) {
                SDebug.Error(LOG_TAG, "SecurityException: Google Play Services not available.");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the navigation menu: a press while it is open dismisses it. Otherwise it lists
     * getMenuItems keys, opens the system launcher or the store page for the selected built-in
     * entries, and for any other label starts the settings action mapped to it.
     */
    private void menuTalkpodClick() {
        if (selectMenuTalkpodDialog != null) {
            selectMenuTalkpodDialog.dismiss();
            selectMenuTalkpodDialog = null;
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SettingsTheme);
        alertDialogBuilder.setIcon(R.drawable.common_full_open_on_phone);
        alertDialogBuilder.setTitle(SMisc.getString(R.string.title_phone_Navigation));

        final ArrayAdapter<String> menuItemAdapter = new ArrayAdapter<>(context, R.layout.select_dialog_single_choice);

        // The map is a LinkedHashMap, so keySet() returns the labels in the order getMenuItems
        // inserted them.
        final HashMap<String, String> menuItems = getMenuItems();
        Set<String> keys = menuItems.keySet();
        for (String key : keys) {
            menuItemAdapter.add(key);
        }

        alertDialogBuilder.setAdapter(menuItemAdapter, (dialog, which) -> {
            final String value = menuItemAdapter.getItem(which);
            if (value == null) return;

            // Items are matched by their localized label text, so every label must be unique and
            // must differ from the two built-in titles.
            if (value.equals(SMisc.getString(R.string.title_open_system_desktop))) {
                SMisc.tryOpenSystemLauncher(SMisc.getLauncherInfoByPackageName(context, "com.android.mylauncher", LOG_TAG), LOG_TAG, activity, context);
            } else if (value.equals(SMisc.getString(R.string.title_open_google_Play))) {
                String appPackageName = getPackageName();
                try {
                    // The market: URI needs a store app; when none can handle it,
                    // ActivityNotFoundException falls back to the https store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            } else {
                // resolveActivity returns null when no screen handles the action, and the item
                // then does nothing instead of throwing ActivityNotFoundException.
                final Intent intent = new Intent(menuItems.get(value));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        selectMenuTalkpodDialog = alertDialogBuilder.create();
        selectMenuTalkpodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the field on dismiss lets the next press build a fresh menu instead of trying
        // to close one that is already gone.
        selectMenuTalkpodDialog.setOnDismissListener(dialogInterface -> selectMenuTalkpodDialog = null);

        // Turns the list to match the layout root, which onCreate turns 90 degrees on the same
        // condition.
        if (SMisc.shouldRotateScreen(context)) {
            ListView list = selectMenuTalkpodDialog.getListView();
            list.setRotation(90);
        }

        selectMenuTalkpodDialog.show();
    }

    /**
     * Maps each menu label to the intent action it opens. Wi-Fi and Bluetooth entries are left out
     * when isInricoT292 is set, so those devices get five entries and others get seven.
     */
    private HashMap<String, String> getMenuItems() {
        final HashMap<String, String> menuItems = new LinkedHashMap<>();

        if (!AppParams.isInricoT292) {
            menuItems.put(SMisc.getString(R.string.title_open_wifi), Settings.ACTION_WIFI_SETTINGS);
            menuItems.put(SMisc.getString(R.string.title_open_bluetooth), Settings.ACTION_BLUETOOTH_SETTINGS);
        }
        menuItems.put(SMisc.getString(R.string.title_open_date), Settings.ACTION_DATE_SETTINGS);
        menuItems.put(SMisc.getString(R.string.title_open_language), Settings.ACTION_LOCALE_SETTINGS);
        menuItems.put(SMisc.getString(R.string.title_open_device_info), Settings.ACTION_DEVICE_INFO_SETTINGS);
        menuItems.put(SMisc.getString(R.string.title_open_display_settings), Settings.ACTION_DISPLAY_SETTINGS);
        menuItems.put(SMisc.getString(R.string.title_open_tts), "com.android.settings.TTS_SETTINGS");

        return menuItems;
    }

    /**
     * On "yes" it uploads logs through LogDebugModule, tagged with the typed username and the
     * "Login"/"login_failed" labels. Success and failure come back to uiHandler as toasts; failure
     * shows the reason and message.
     */
    private void buildAndShowTroubleshootDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setPositiveButton(SMisc.getString(R.string.yes), (dialogInterface, i) -> {
            new LogDebugModule(0L, inputUsername.getText().toString(), 0L, "Login", "login_failed", new LogDebugModule.LogUpdateCallBack() {

                @Override
                public void onUploadFinished() {
                    uiHandler.post(() -> Toast.makeText(LoginActivity.this.context, SMisc.getString(R.string.upload_successful), Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onFailed(LogDebugModule.FailReason failReason, String str) {
                    uiHandler.post(() -> Toast.makeText(LoginActivity.this.context, SMisc.getString(R.string.upload_failed, failReason,str), Toast.LENGTH_SHORT).show());
                }
            });
        }).setNegativeButton(SMisc.getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        }).setTitle(SMisc.getString(R.string.title_debug)).setMessage(SMisc.getString(R.string.troubleshooting_msg));

        AlertDialog alertDialog = builder.create();
        // getListView() can be null for a plain message dialog, hence the check before rotating.
        if (SMisc.shouldRotateScreen(context)) {
            ListView list = alertDialog.getListView();
            if (list != null) {
                list.setRotation(90);
            }
        }

        alertDialog.show();
    }

    /**
     * Dismisses any settings dialog still open, then opens a new one with the current values as
     * arguments. "auto_updates" is offered as true only when the phone has an updater and the
     * saved setting is on.
     */
    public void settingsClick(View v) {
        SMisc.hideKeyboard(this);
        if (newFragment != null) { newFragment.dismiss(); }
        newFragment = new DialogSettings();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasImei", IMEI != null);
        bundle.putString("external_web_server_ip", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
        bundle.putBoolean("vocal_notifications_wrong_version", PreferenceHelper.getAppSetting("vocal_notifications_wrong_version", true));
        bundle.putBoolean("auto_updates", (SMisc.isPhoneWithUpdater(context) && PreferenceHelper.getAppSetting("auto_updates", true)));
        bundle.putBoolean("auto_updates_wifi", PreferenceHelper.getAppSetting("auto_updates_wifi", true));
        bundle.putBoolean("auto_updates_mobile", PreferenceHelper.getAppSetting("auto_updates_mobile", true));
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "tag");
    }

    @Override
    public void onDialogSaveClick(DialogSettings dialog, HashMap<String, Object> data) {
        enableCredentials();
        if (data.containsKey("external_web_server_ip")) {
            PreferenceHelper.saveAppSetting("external_web_server_ip", data.get("external_web_server_ip"));
            if (data.get("external_web_server_ip") instanceof String) {
                AppParams.EXTERNAL_WEB_SERVER_ADDRESS = (String) data.get("external_web_server_ip");
            }
        }
        if (data.containsKey("vocal_notifications_wrong_version")) {
            PreferenceHelper.saveAppSetting("vocal_notifications_wrong_version", data.get("vocal_notifications_wrong_version"));
        }
        if (data.containsKey("auto_updates")) {
            PreferenceHelper.saveAppSetting("auto_updates", data.get("auto_updates"));
            PreferenceHelper.saveAppSetting("auto_updates_wifi", data.get("auto_updates_wifi"));
            PreferenceHelper.saveAppSetting("auto_updates_mobile", data.get("auto_updates_mobile"));
        }
        Toast.makeText(getBaseContext(), SMisc.getString(R.string.settingsSaved), Toast.LENGTH_SHORT).show();
        // With no service yet, binding is enough because onServiceConnected applies
        // EXTERNAL_WEB_SERVER_ADDRESS. Otherwise the new address is applied at once and the logo
        // reloaded, since the company it comes from may have changed.
        if (backgroundService == null) {
            bindBackgroundService();
        } else {
            backgroundService.getRestService().SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
            changeLogo();
        }
    }

    /**
     * IMEI authentication logs in without typed credentials, so the fields are locked while that
     * setting is on.
     */
    private void enableCredentials() {
        if (PreferenceHelper.getAppSetting("imei_authentication", false)) {
            inputUsername.setEnabled(false);
            inputPassword.setEnabled(false);
        } else {
            inputUsername.setEnabled(true);
            inputPassword.setEnabled(true);
        }
    }

    @Override
    public void onDialogCancelClick(DialogSettings dialog) {
        enableCredentials();
    }

    /**
     * Reads AppParams.loggedUser.asset, so it must run only after a login has set loggedUser. The
     * stored password is blanked unless REMEMBER_ME is on.
     */
    public void saveSettings() {
        if (AppParams.REMEMBER_ME) {
            PreferenceHelper.saveAppSetting("USERNAME", AppParams.USERNAME);
            PreferenceHelper.saveAppSetting("PASSWORD", AppParams.PASSWORD);
        } else {
            PreferenceHelper.saveAppSetting("USERNAME", "");
            PreferenceHelper.saveAppSetting("PASSWORD", "");
        }
        // Should be saved even if it's not checked
        PreferenceHelper.saveAppSetting("auto_connect", AppParams.REMEMBER_ME);

        PreferenceHelper.saveAppSetting("last_user_id", AppParams.loggedUser.asset.id);
        PreferenceHelper.saveAppSetting("last_user_sip_id", AppParams.loggedUser.asset.sipId);
        PreferenceHelper.saveAppSetting("external_web_server_ip", AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
    }

    /**
     * An empty RESTService.COMPANY shows the built-in logo. Otherwise the service is asked for the
     * company; with no service yet, the current logo stays. A downloaded logo also shows the
     * "powered by" label, and every failure or empty URL falls back to the built-in logo without
     * it.
     */
    public void changeLogo() { // Show default or company logo
        logo = findViewById(R.id.linx_logo);

        if (RESTService.COMPANY.equals("")) { // default
            setLogo(R.drawable.linx_logo);
            tvPoweredByLinx.setVisibility(View.GONE);
        } else {
            // check company logo
            if (backgroundService != null && backgroundService.getRestService() != null)
                backgroundService.getRestService().getCompany(new IRest.CompanyResponseListener() {
                    @Override
                    public void onCompanyReceived(String companyRoute, String logoUrl, String companyTitle, String companyMotto) {

                        if (!logoUrl.isEmpty()) {
                            // download logo and apply it
                            FileTransferModule.downloadLogoDrawable(logoUrl, context, companyRoute, new FileTransferModule.ImageDownloadListener() {
                                @Override
                                public void onImageDownloaded(Drawable drawable) {
                                    setLogo(drawable);
                                    tvPoweredByLinx.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailed(String err) {
                                    setLogo(R.drawable.linx_logo);
                                    tvPoweredByLinx.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            setLogo(R.drawable.linx_logo);
                            tvPoweredByLinx.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(String err) {
                        setLogo(R.drawable.linx_logo);
                        tvPoweredByLinx.setVisibility(View.GONE);
                    }
                });
        }


    }

    /**
     * Downloaded company logos span the full width, while the built-in resource keeps its own
     * width (WRAP_CONTENT).
     */
    private void setLogo(Drawable drawable) {
        logo.setImageDrawable(drawable);
        logo.getLayoutParams().width =ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void setLogo(int resId) {
        logo.setImageResource(resId);
        logo.getLayoutParams().width =ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void setLogo(String path, Context context) {
        logo.setImageBitmap(SMisc.getSavedBitmapFromSP(context, path));
        logo.getLayoutParams().width =ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Updates both the base and the application resources, so strings resolved through either
     * context follow AppParams.LANGUAGE. Locale.setDefault also changes the process-wide default.
     */
    public void changeLanguage() {
        Locale myLocale = new Locale(AppParams.LANGUAGE);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            super.onWindowFocusChanged(true);
    }

    /**
     * Starts the service when it is not running, using a foreground start from Android O on (a
     * failure there is only logged). It then takes the running instance. bindService is called
     * only when neither a binding nor an instance exists, so onServiceConnected runs only in that
     * case.
     */
    private void bindBackgroundService() {
        SDebug.Error(LOG_TAG, "_bindBackgroundService start binding");
        Intent service = new Intent(this, BackgroundService.class);
        if(!SMisc.isMyServiceRunning(context, BackgroundService.class)){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SDebug.Error(LOG_TAG, "bindBackgroundService: Running on Android N or lower");
                context.startService(service);
            } else {
                SDebug.Error(LOG_TAG, "bindBackgroundService: Running on Android O");
                try {
                    context.startForegroundService(service);
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "bindBackgroundService BS: Service took to long to start");
                }
            }
        }
        if (backgroundService == null) {
            backgroundService = BackgroundService.getInstance();
        }
        SDebug.Error(LOG_TAG, "isServiceBound " + isServiceBound);
        SDebug.Error(LOG_TAG, "backgroundService " + ((backgroundService == null) ? " null" : "not null"));
        if (!isServiceBound && backgroundService == null) { bindService(new Intent(this, BackgroundService.class), mConnection, Context.BIND_AUTO_CREATE); }
    }

    /**
     * Receives the bound service. It loads settings into it, points REST at the saved server and
     * restarts it with startService so it keeps running after unbind. It then either jumps to
     * MainActivity for an already logged-in user, or prepares the form and starts an automatic or
     * IMEI login.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            SDebug.Error(">>>>>>>>>>>>>>>>>>>>>>>>>> login onServiceConnected <<<<<<<<<<<<<<<<<<");
            BackgroundService.ServiceBinder binder = (BackgroundService.ServiceBinder)iBinder;
            SDebug.Error("XXXXXXXXXXXXX " + ((binder == null) ? "binder is null" : "NOT NULLLL"));

            if (binder != null) {
                backgroundService = binder.getService();
                isServiceBound = true;

                if (backgroundService != null) {
                    AppParams.loadGenericSettings(backgroundService.getBaseContext());
                }

                if (backgroundService != null) {
                    backgroundService.getRestService().SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
                }

                // keep service on
                Intent service = new Intent(getBaseContext(), BackgroundService.class);
                getBaseContext().startService(service);

                SDebug.Error("YYYYYY " + ((backgroundService == null) ? "is null" : "NOT NULLLL"));
                SDebug.Error("YYYYYY " + ((BackgroundService.loggedUser == null) ? "is null" : "NOT NULLLL"));

                AppParams.messagesDictionary = null;
                AppParams.messagesDictionary = new HashMap<>();

                // A user the service already holds means the session is still alive, so the form
                // is skipped.
                if (BackgroundService.loggedUser != null) {
                    AppParams.loggedUser = BackgroundService.loggedUser;
                    startMainActivity();
                    return;
                }
                else if (AppParams.REMEMBER_ME && PreferenceHelper.getSettingValue("main_result", 10009) == 10002) {
                    inputUsername.setText(AppParams.USERNAME);
                    inputPassword.setText(AppParams.PASSWORD);
                }

                // request login screen banner as soon as service is running
                if (SMisc.showLoginBanner) {
                    backgroundService.getRestService().getLoginBanner(new IRest.LoginBannerResponseListener() {
                        @Override
                        public void onLoginBannerReceived(String bannerText) {
                            if (bannerText != null && !bannerText.isEmpty()) {
                                final View rootView = getWindow().getDecorView().getRootView();
                                SMisc.showSnackbar(context, rootView, bannerText, Snackbar.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailed(String err) {

                        }
                    });
                }

                // Automatic login needs all five: autoConnect on, main_result still 10009 (the
                // value onDestroy stores), a 4–30 character password in the field, internet not
                // known to be absent, and reconnect-on-logout on.
                if (PreferenceHelper.getSettingValue("autoConnect", true) &&
                        PreferenceHelper.getSettingValue("main_result", 10009) == 10009 &&
                        isPasswordValid(inputPassword.getText().toString()) &&
                        AppParams.internetStatus != AppParams.InternetStatus.NO_INTERNET &&
                        PreferenceHelper.getAppSetting("should_reconnect_on_logout", true)) {
                    login(LoginType.BUTTON);
                }

                if (IMEI != null && PreferenceHelper.getAppSetting("imei_authentication", false)) {
                    login(LoginType.IMEI);
                }

                changeLogo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            isServiceBound = false;
        }
    };

    /**
     * Binds when needed and skips straight to MainActivity when the service already has a user.
     * Stored main_result values other than 10001 and 10009 are replayed through
     * onMainActivityResultHandler, so the matching dialog or login runs again.
     */
    @Override
    public void onStart() {
        super.onStart();
        SDebug.Error(LOG_TAG, "_onStart");
        SMisc.clearMumbleCache(context);
        if (!isServiceBound && backgroundService == null) { bindBackgroundService(); }
        if (BackgroundService.loggedUser != null) {
            AppParams.loggedUser = BackgroundService.loggedUser;
            startMainActivity();
            return;
        }

        int mainResult = PreferenceHelper.getSettingValue("main_result", 10009);
        if (mainResult == 10003
                || mainResult == 10004
                || mainResult == 10006
                || mainResult == 10008
                || mainResult == 10010
                || mainResult == 10007
                || mainResult == 10005
                || mainResult == 10002
        ) {
            onMainActivityResultHandler(mainResult);
        }
    }

    /**
     * Dismisses the progress dialog and cancels the login timeout, then unbinds only when bound
     * and an instance is held. IllegalArgumentException from an unregistered connection is caught
     * and logged.
     */
    @Override
    public void onStop() {

        super.onStop();
        SDebug.Error(LOG_TAG, "_onStop");
        cleanUp("onStop Exception dismissing progressDialog : ");
        if (isServiceBound) {
            if (backgroundService != null) {
                try {
                    unbindService(mConnection);
                    isServiceBound = false;
                } catch (IllegalArgumentException e) {
                    SDebug.Error(LOG_TAG, "onStop() was called before the service has actually been bound.");
                }
                mConnection = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SDebug.Error(LOG_TAG, "_onPause");
        // Unregister since the activity is not visible
        unregisterReceivers(mReceiver);
    }

    /**
     * Stores 10009 so the next launch starts from the default state. It also drops pending retries
     * and nulls the handler, which makes shouldRetryLogin refuse any further retry.
     */
    @Override
    public void onDestroy() {
        SDebug.Error(LOG_TAG, "onDestroy");
        PreferenceHelper.saveAppSetting("main_result", 10009);
        cleanUp("onDestroy Exception dismissing progressDialog : ");
        loginRetryCount = 0;
        if(loginRetryHandler != null){
            loginRetryHandler.removeCallbacks(reLogin);
            loginRetryHandler = null;
            SDebug.NewError("stopLoginRetryIfNeeded: onDestroy()");
        }
        super.onDestroy();
    }

    /**
     * Dismisses the progress dialog and stops the login timeout. A failed dismiss is logged with
     * the caller's message so the timer is still cancelled.
     */
    private void cleanUp(String msg){
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, msg + e.toString());
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * The retry handler is replaced, so a reLogin posted before the pause is dropped. If a retry
     * was in progress and nobody is logged in, onLoginNotFinished restarts the attempt at once
     * instead of waiting for the dropped one.
     */
    @Override
    public void onResume() {
        super.onResume();
        SDebug.Error(LOG_TAG, "onResume");
        BackgroundService.BOOT_UP = false;
        registerBroadcastIntents();

        if (loginRetryHandler != null) {
            loginRetryHandler.removeCallbacks(reLogin);
        }
        loginRetryHandler = new Handler(Looper.getMainLooper());

        if(AppParams.loggedUser == null && loginRetryCount != 0){
            onLoginNotFinished();
            cancelStolenDisableNotifications();
        }

        if(!isServiceBound || backgroundService == null){ bindBackgroundService(); }
        changeLogo();
    }

    /**
     * The receiver gets MESSAGES_RESPONSE plus connectivity changes and MAINTENANCE broadcasts. A
     * registration failure is printed and does not stop onResume.
     */
    private void registerBroadcastIntents() {
        try {
            SDebug.Error("login registerBroadcastIntents");
            IntentFilter loginResponseFilter = new IntentFilter("LOGIN_RESPONSE");
            IntentFilter serverDownFilter = new IntentFilter("REST_SERVER_DOWN");
            IntentFilter errorFilter = new IntentFilter("REST_ERROR");
            IntentFilter messagesResponseFilter = new IntentFilter("MESSAGES_RESPONSE");

            context.registerReceiver(mReceiver, messagesResponseFilter);

            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("MAINTENANCE");
            context.registerReceiver(mReceiver, filter);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Audio events are ignored. Settings, contacts, messages, alert-definition and last-status
     * errors each get their own toast, and any other message gets the invalid-credentials toast.
     * Every handled case then cancels pending requests and fails the login.
     */
    private void onRestErrorHandler(String message) {
        String toastMessage = SMisc.getString(R.string.invalidUsernameOrPassword);
        if (message.equals(RESTService.REST_EVENT.AUDIO_ENTER_GROUP) || message.equals(RESTService.REST_EVENT.AUDIO_UNREGISTER) || message.equals(RESTService.REST_EVENT.AUDIO_REGISTER)) {
            return;
        }
        else if (message.equals(RESTService.REST_EVENT.SETTINGS.toString())) {
            toastMessage = SMisc.getString(R.string.errorReceivingSettings);
        }
        else if (message.equals(RESTService.REST_EVENT.CONTACTS.toString())) {
            toastMessage = SMisc.getString(R.string.errorReceivingContacts);
        }
        else if (message.equals(RESTService.REST_EVENT.MESSAGES.toString())) {
            toastMessage = SMisc.getString(R.string.errorReceivingMessages);
        }
        else if (message.equals(RESTService.REST_EVENT.ALERT_DEFINITIONS.toString())) {
            toastMessage = SMisc.getString(R.string.errorReceivingAlertDefinitions);
        }
        else if (message.equals(RESTService.REST_EVENT.LAST_STATUS.toString())) {
            toastMessage = SMisc.getString(R.string.errorReceivingLastStatuses);
        }
        else if (message.startsWith(RESTService.REST_EVENT.LOGIN.toString())) {
            int sepIndex = message.lastIndexOf("|");
            String errorType = sepIndex > 0 ? message.substring(sepIndex + 1) : "";

            switch (errorType) {
                case "deactivated-error":
                case "validation-error":
                    DisplayDeactivatedDialog();
                    break;
                case "server-down":
                    reLoginIfNeeded("rest server down","");
                    break;
                case "stolen-error":
                    DisplayStolenDialog();
                    break;
                case "disabled-error":
                    DisplayDisabledDialog();
                    break;
                default:
                    Toast.makeText(getBaseContext(), SMisc.getString(R.string.invalidUsernameOrPassword), Toast.LENGTH_LONG).show();
                    break;
            }
            // Each LOGIN case has already shown its dialog or toast, so the generic toast below is
            // suppressed.
            toastMessage = "";
        }
        backgroundService.getRestService().cancelAllRequests();
        if (toastMessage.length() > 0) {
            Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
        onLoginFailed("onRestErrorHandler: " + message);
    }

    /**
     * Shows maintenance start and stop times in an OK-only dialog unless the activity is
     * finishing.
     */
    private void onMaintenanceHandler(Maintenance maintenance) {
        if(!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.maintenance_in_progress), SMisc.getString(R.string.maintenance_details, maintenance.startGmt, maintenance.stopGmt), true, false, null);
        }
    }

    /**
     * Handles the broadcasts registered in registerBroadcastIntents. A connectivity change
     * refreshes AppParams.internetStatus: going offline stops retries, and coming back online
     * schedules a retry (which counts toward the 20-retry limit) when reconnect-on-logout is on.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "REST_ERROR": {
                    String message = intent.getStringExtra("REST_ERROR");
                    onRestErrorHandler(message);
                    break;
                }
                case "REST_SERVER_DOWN": {
                    reLoginIfNeeded("rest server down","");
                    break;
                }
                case "MESSAGES_RESPONSE": {
                    break;
                }
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    AppParams.internetStatus = SMisc.getInternetStatus(context);
                    SDebug.Error(LOG_TAG, "internetStatus = " + AppParams.internetStatus.toString());
                    if(AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET){
                        stopLoginRetryIfNeeded();
                    }else{
                        SDebug.Error(LOG_TAG, "shouldReconnect = " + (boolean) PreferenceHelper.getAppSetting("should_reconnect_on_logout", true));
                        if(PreferenceHelper.getAppSetting("should_reconnect_on_logout", true)){
                            reLoginIfNeeded("backOnline","");
                        }
                    }
                    // Shows the new connectivity state by its enum name after each change.
                    Toast.makeText(context, AppParams.internetStatus.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case "MAINTENANCE": {
                    Maintenance maintenance = intent.getParcelableExtra("MAINTENANCE");
                    onMaintenanceHandler(maintenance);
                    break;
                }
                default:
                   // Any other action is reported in a toast with the action name.
                   Toast.makeText(context, "Unexpected value: " + action, Toast.LENGTH_SHORT).show();
                   break;
            }

        }
    };

    public void unregisterReceivers(BroadcastReceiver iMyBroadcastReceiver) {
        try { context.unregisterReceiver(iMyBroadcastReceiver); }
        catch (IllegalArgumentException e) { SDebug.Error("IllegalArgumentException " + e.toString()); }
    }

    /**
     * Each Display*Dialog helper shows an OK-only dialog through displayDialog, guarded by
     * isFinishing so no dialog is attached to an activity that is closing.
     */
    private void DisplayDeactivatedDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.userDeactivatedTitle), getString(R.string.userDeactivated), true, false, null);
        }
    }

    private void DisplayDeletedDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.userDeleatedTitle), getString(R.string.userDeleted), true, false, null);
        }
    }

    private void DisplayDisabledDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.userDisabledTitle), SMisc.getString(R.string.userDisabled), true, false, null);
        }
    }

    private void DisplayStolenDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.userStolenTitle), SMisc.getString(R.string.userStolen), true, false, null);
        }
    }

    private void DisplayMultipleLoginDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.userMultipleLoginTitle), SMisc.getString(R.string.userMultipleLogin), true, false, null);
        }
    }

    private void DisplayCredentialsChangedDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.credentialsChangedTitle), SMisc.getString(R.string.credentialsChanged), true, false, null);
        }
    }

    private void DisplayNoContactsAssignedDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.noContactsTitle), SMisc.getString(R.string.noContacts), true, false, null);
        }
    }

    private void DisplayNoFeaturesEnabledDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.noFeaturesTitle), SMisc.getString(R.string.noFeatures), true, false, null);
        }
    }

    private void DisplayNoGroupsAssignedDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.noGroupsTitle), SMisc.getString(R.string.noGroups), true, false, null);
        }
    }

    private void DisplayNotAllowedToLoginDialog() {
        if (!((Activity) context).isFinishing()) {
            displayDialog(SMisc.getString(R.string.notAllowedToLoginTitle), SMisc.getString(R.string.notAllowedToLogin), true, false, null);
        }
    }

    /**
     * wrongVersionTimer is shared by the session-expired and wrong-version dialogs, so a newer
     * dialog replaces an older timer. countDownTimer is the one-minute login timeout.
     */
    private CountDownTimer wrongVersionTimer = null;
    private CountDownTimer countDownTimer = null;

    /**
     * Only on devices without a display, the dialog closes itself after
     * AUTOCONFIRM_DIALOG_AFTER_MS and a new BUTTON login starts, since nobody can press OK.
     */
    private void DisplaySessionExpiredDialog() {
        if (!((Activity) context).isFinishing()) {
            AlertDialog alert = displayDialog(SMisc.getString(R.string.sessionExpiredTitle), SMisc.getString(R.string.sessionExpired), true, false, null);
            if (SMisc.isWithoutDisplay()) {
                wrongVersionTimer = new CountDownTimer(AUTOCONFIRM_DIALOG_AFTER_MS, 1000) {

                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        alert.dismiss();
                        stopWrongVersionCountDownTimer();
                        login(LoginType.BUTTON);
                    }
                };
                wrongVersionTimer.start();
            }
        }
    }

    /**
     * A cancel button is offered only when shouldFlipDisplay is true. The message shows the app
     * version and the server's version.
     */
    private void displayWrongVersionDialog(String notAcceptedVersion) {
        if (!((Activity) context).isFinishing()) {
            boolean cancelButton = SMisc.shouldFlipDisplay();

            String wrongVersionMsg = SMisc.getString(R.string.wrong_version_text, SMisc.getAppVersion(MyApplication.getAppContext()), notAcceptedVersion);
            AlertDialog dialog = displayDialog(SMisc.getString(R.string.wrong_version_title), wrongVersionMsg, true, cancelButton, notAcceptedVersion);

            // auto accept and start login after a delay when the user does not answer
            wrongVersionTimer = new CountDownTimer(AUTOCONFIRM_DIALOG_AFTER_MS, 1000) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    onWrongVersionDialogConfirmed(dialog, notAcceptedVersion, false, false);
                }
            };
            wrongVersionTimer.start();
        }
    }

    /**
     * Clears LoginTask.checkForVersion so the next login skips the version check. The version is
     * remembered only when "do not show again" was ticked, and speech is cancelled only when a
     * person pressed OK. It always finishes with a new BUTTON login.
     */
    private void onWrongVersionDialogConfirmed(AlertDialog dialog, String version, boolean dontShowAgain, boolean userConfirmed) {
        dialog.dismiss();
        stopWrongVersionCountDownTimer();
        LoginTask.checkForVersion = false;
        if (dontShowAgain) {
            SMisc.addVersionToAcceptedVersions(version);
        }

        if (userConfirmed) {
            stopVocalNotifications();
        }
        login(LoginType.BUTTON);
    }

    /**
     * Closes the dialog, stops its auto-confirm timer and cancels any speech without retrying
     * login.
     */
    private void onWrongVersionDialogNotConfirmed(AlertDialog dialog) {
        dialog.dismiss();
        stopWrongVersionCountDownTimer();
        stopVocalNotifications();
    }

    private void stopVocalNotifications() {
        if (backgroundService != null) {
            VocalNotificationsModule vocalNotificationsModule = backgroundService.getVocalNotificationModule();
            if (vocalNotificationsModule != null) {
                vocalNotificationsModule.cancelSpeak();
            }
        }
    }

    /**
     * Cancels without clearing the field; onLoginFailed is where wrongVersionTimer is set to null.
     */
    private void stopWrongVersionCountDownTimer() {
        if (wrongVersionTimer != null) {
            wrongVersionTimer.cancel();
        }
    }

    /**
     * The title also goes to the device screen through updateEstalkyScreen. On devices without a
     * display the message is spoken when the wrong-version voice setting is on. The dialog type is
     * found by comparing the title with the localized wrong-version title: only that dialog gets
     * the checkbox and active buttons, while the others just close.
     */
    private AlertDialog displayDialog(final String title, String message, boolean positiveButton, boolean cancelButton, final String notAcceptedVersion) {
        SDebug.Error(LOG_TAG, "displayDialog title: " + title + " | msg: " + message);
        SMisc.updateEstalkyScreen(context, SMisc.getString(R.string.app_name) + ": " + title);

        if (SMisc.isWithoutDisplay() && backgroundService != null) {
            if (PreferenceHelper.getAppSetting("vocal_notifications_wrong_version", true)) {
                VocalNotificationsModule vocalNotificationsModule = backgroundService.getVocalNotificationModule();
                if (vocalNotificationsModule != null) {
                    vocalNotificationsModule.playText(message);
                }
            }
        }

        View checkBoxView = View.inflate(this, R.layout.checkbox_dialog, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setText(R.string.doNotShowAgain);

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (title.equals(SMisc.getString(R.string.wrong_version_title))) {
                        onWrongVersionDialogConfirmed((AlertDialog) dialog, notAcceptedVersion, checkBox.isChecked(), true);
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    if (title.equals(SMisc.getString(R.string.wrong_version_title))) {
                        onWrongVersionDialogNotConfirmed((AlertDialog) dialog);
                        onLoginFailed("wrong version");
                    }
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);

        // Any dismissal of the wrong-version dialog, including back or outside taps, stops its
        // timer so auto-confirm cannot fire for a dialog that is already closed.
        builder.setOnDismissListener(dialog -> {
            if (title.equals(SMisc.getString(R.string.wrong_version_title))) {
                stopWrongVersionCountDownTimer();
            }
        });
        if (title.equals(SMisc.getString(R.string.wrong_version_title))) {
            builder.setView(checkBoxView);
        }
        if (cancelButton) builder.setNegativeButton(SMisc.getString(R.string.cancel), listener);
        if (positiveButton) builder.setPositiveButton(SMisc.getString(R.string.ok), listener);
        // A blank title or message is left unset, so "  " gives no title bar instead of an empty
        // one.
        if (title.trim().length() > 0) builder.setTitle(title);
        if (message.trim().length() > 0) builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // Focus moves to OK when the dialog shows, so devices driven by keys can confirm with a
        // single press.
        dialog.setOnShowListener(dialogInterface -> {
            final Button positiveButton1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (cancelButton) {
                final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setFocusable(true);
                negativeButton.setFocusableInTouchMode(true);
                negativeButton.setClickable(true);
            }

            // Set the focus to positive button and make it clickable
            positiveButton1.setFocusable(true);
            positiveButton1.setFocusableInTouchMode(true);
            positiveButton1.requestFocus(); // Keep focus on this button
            positiveButton1.setClickable(true);
        });
        dialog.show();
        return dialog;
    }

    // Scan for barcode using our own custom activity
    public void scanCustomScanner(View view) {
        // Starts a ZXing scan through CustomScannerActivity; the result comes back to
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScannerActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // For MainActivity's result the passed resultCode is ignored and main_result is read from
        // preferences instead (0 when unset).
        if (requestCode == MAIN_ACTIVITY_INT) {
            resultCode = PreferenceHelper.getSettingValue("main_result", 0);
            SDebug.Error("LOGIN onActivityResult " + requestCode + "   |   " + resultCode);
            onMainActivityResultHandler(resultCode);
        }

        // parseActivityResult returns null for request codes that are not ZXing's, so non-scan
        // results go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // handle scan result
            String scanContent = scanResult.getContents();
            // Null contents means the scan was cancelled.
            if (scanContent == null) {
                SDebug.Error("onActivityResult: cancelled");
                return;
            }
            // The server address and username are saved to preferences, while the password stays
            // only in AppParams and the field. A parse failure shows the invalid-code toast. With
            // no service yet, it only binds, and whether login follows depends on
            // onServiceConnected.
            try {
                QRHelper qr = new QRHelper().Parse(scanResult.getContents());
                // Handle successful scan
                PreferenceHelper.saveAppSetting("external_web_server_ip", qr.externalWebServerIP);
                PreferenceHelper.saveAppSetting("USERNAME", qr.username);
                AppParams.EXTERNAL_WEB_SERVER_ADDRESS = qr.externalWebServerIP;
                AppParams.USERNAME = qr.username;
                AppParams.PASSWORD = qr.password;
                inputUsername.setText(qr.username);
                inputPassword.setText(qr.password);

                if (backgroundService == null) {
                    bindBackgroundService();
                    return;
                }
                backgroundService.getRestService().SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);
                login(LoginType.QR);
            }catch (Exception e) {
                Toast.makeText(this, "The scanned QR code was invalid. Please try again", Toast.LENGTH_LONG).show();
            }

        }
        else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Reapplies the saved language and relabels the form, since the language may have changed in
     * MainActivity. It then acts on main_result from preferences; the argument is only logged.
     */
    private void onMainActivityResultHandler(int resultCode) {
        SDebug.Error(LOG_TAG, "onMainActivityResultHandler: " + resultCode);
        AppParams.LANGUAGE = PreferenceHelper.getAppLanguage(context);
        changeLanguage();
        tilUsername.setHint(SMisc.getString(R.string.username));
        tilPassword.setHint(SMisc.getString(R.string.password));
        cbKeepSigned.setText(SMisc.getString(R.string.rememberMe));
        btnLogin.setText(SMisc.getString(R.string.login));

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "onMainActivityResultHandler Exception dismissing progressDialog : " + e.toString());
        }

        int value = PreferenceHelper.getAppSetting("main_result", 10009);

        SDebug.Error(LOG_TAG, "onMainActivityResultHandler: " + value);
        // Only the stored value is changed here. For example, a stored 10007 while unbound saves
        // 10001 but still shows the stolen dialog now, and 10001 applies from the next read on.
        if (value != 10009 && !isServiceBound) {
            PreferenceHelper.saveAppSetting("main_result", 10001);
        }
        // For 10001 the shared lists are reset and the form is refilled or cleared following
        // REMEMBER_ME. When no service is held it only binds and returns.
        if (value == 10001) {
            SDebug.Error("Result code logout");
            AppParams.ResetLists();
            if (backgroundService == null) {
                bindBackgroundService();
                return;
            }
            if (AppParams.REMEMBER_ME) {
                inputUsername.setText(AppParams.USERNAME);
                inputPassword.setText(AppParams.PASSWORD);
            } else {
                inputUsername.setText("");
                inputPassword.setText("");
            }
            SMisc.updateEstalkyScreen(context, "");
        }
        else if(value == 10004){
            DisplayDeactivatedDialog();
        }
        else if (value == 10003) {
            DisplayCredentialsChangedDialog();
        }
        else if (value == 10005) {
            DisplayNoContactsAssignedDialog();
        }
        else if (value == 10006) {
            DisplayDisabledDialog();
        }
        else if (value == 10007) {
            DisplayStolenDialog();
        }
        else if (value == 10008) {
            DisplayMultipleLoginDialog();
        }
        else if (value == 10010) {
            DisplaySessionExpiredDialog();
        }
        else if (value == 10009 || value == 10002) {
            SDebug.Error(LOG_TAG, "MainActivity.MainResult.UNKNOWN");
            login(LoginType.BUTTON);
        }
    }

    /**
     * Read once in onCreate; a non-null value enables the IMEI login paths in onCreate,
     * onServiceConnected and onLoginNotFinished.
     */
    private String IMEI = null;

    /**
     * Needs the service: without it the call only binds and returns. A user already in AppParams
     * skips the network and opens MainActivity. Otherwise it locks the button, starts the
     * one-minute timeout and the progress dialog, points REST at the saved server and starts
     * LoginTask.
     */
    public void login(final LoginType loginType) {
        SDebug.Error(LOG_TAG, "login " + loginType.toString());
        if (backgroundService == null) {
            bindBackgroundService();
            return;
        }

        String username = "";
        String password = "";
        if (AppParams.loggedUser != null) {
            BackgroundService.loggedUser = AppParams.loggedUser;
            startMainActivity();
            return;
        }
        else {
            assignedContactsReceived = false;
            if (loginType != LoginType.IMEI) {
                if (loginType == LoginType.QR) {
                    cbKeepSigned.setChecked(true);

                    username = AppParams.USERNAME;
                    password = AppParams.PASSWORD;
                    inputUsername.setText(username);
                    inputPassword.setText(password);
                } else {
                    username = inputUsername.getText().toString();
                    password = inputPassword.getText().toString();
                }
                // Bad input blocks only when IMEI authentication is off. For example, password
                // "abc" with that setting off fails here; with it on, the attempt goes ahead.
                if (!validate() && !PreferenceHelper.getAppSetting("imei_authentication", false)) {
                    onLoginFailed("form not validated");
                    return;
                }
            }
        }

        btnLogin.setEnabled(false);

        // Clears any progress dialog and timer left from an earlier attempt so only one timeout is
        // running.
        cleanUp("login Exception dismissing progressDialog : ");

        // Ticks every 50 ms but does nothing on them; only onFinish, after LOGIN_TIMEOUT_MS,
        // matters.
        countDownTimer = new CountDownTimer(LOGIN_TIMEOUT_MS, 50) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                onLoginNotFinished();
            }
        };
        countDownTimer.start();

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(SMisc.getString(R.string.authenticating));
        // Back on the progress dialog cancels a retry loop instead of closing the dialog.
        if (AppParams.isTalkPodN56N57) {
            progressDialog.setOnKeyListener((dialog, keyCode, keyEvent) -> {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    stopLoginRetryIfNeeded();
                    return true;
                }
                return false;
            });
        }
        progressDialog.show();

        backgroundService.getRestService().SetRestServerAddress(AppParams.EXTERNAL_WEB_SERVER_ADDRESS);

        final String usernameFinal = username;
        final String passwordFinal = password;

        startLoginTask(usernameFinal, passwordFinal, IMEI);
    }

    /**
     * Connects each LoginTask outcome to this screen: account problems fail the login and show a
     * dialog, network failures go to the retry path, and a finished login stores the data and
     * opens MainActivity.
     */
    private void startLoginTask(final String username, final String password, final String IMEI) {
        SDebug.Error(LOG_TAG, "startLoginTask");
        LoginTask loginTask = new LoginTask();
        loginTask.setOnLoginListener(new LoginTask.LoginListener() {
            @Override
            public void onWrongServerVersion(String notAcceptedVersion) {
                // A server version already accepted by the user, or any isTalkPodN56N57 device, is
                // treated as success. Otherwise the login fails and the user is asked.
                if (SMisc.isVersionAccepted(notAcceptedVersion) || AppParams.isTalkPodN56N57) {
                    onLoginSuccess();
                } else {
                    onLoginFailed("wrong version");
                    displayWrongVersionDialog(notAcceptedVersion);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // 11: no internet connection
                if (errorCode == 11) { reLoginIfNeeded("No Internet", SMisc.getString(R.string.cyrn_internet_turn_on)); }
                else { reLoginIfNeeded("Server Issues", SMisc.getString(R.string.couldNotContactLINXServer)); }
            }

            @Override
            public void onUserDeleted() {
                onLoginFailed("onUserDeleted");
                DisplayDeletedDialog();
            }

            @Override
            public void onUserStolen() {
                onLoginFailed("onUserStolen");
                DisplayStolenDialog();
            }

            @Override
            public void onUserDisabled() {
                onLoginFailed("onUserDisabled");
                DisplayDisabledDialog();
            }

            @Override
            public void onUserDeactivated() {
                onLoginFailed("onUserDeactivated");
                DisplayDeactivatedDialog();
            }

            @Override
            public void onInvalidAssetType() {
                onLoginFailed("onInvalidAssetType");
                DisplayNotAllowedToLoginDialog();
            }

            @Override
            public void onInvalidCredentials() {
                onLoginFailed("onInvalidCredentials");
                Toast.makeText(getBaseContext(), SMisc.getString(R.string.invalidUsernameOrPassword), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCredentialsChanged() {
                onLoginFailed("onCredentialsChanged");
            }

            // Restores the previous session's settings only when both the user id and the server
            // address match the last ones; otherwise live group selections are reset. The contacts
            // and groups are then handed to the service before success.
            @Override
            public void onLoginDone(User user, ArrayList<Group> groups, ArrayList<Asset> contacts) {
                SDebug.Error(LOG_TAG, "onLoginDone");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;

                AppParams.groups = groups;
                AppParams.loggedUser = user;
                AppParams.contacts = contacts;

                String currentExternalServAddress = PreferenceHelper.getAppSetting("external_web_server_ip", "");
                String lastExternalServAddress = PreferenceHelper.getAppSetting("last_external_web_server_ip", "");

                if (user.asset.id == PreferenceHelper.getAppSetting("last_user_id", 0L) &&
                        currentExternalServAddress.equals(lastExternalServAddress)) {
                    AppParams.restoreLastSettings();
                }
                else {
                    AppParams.resetLiveCheckedGroups(context);
                }
                PreferenceHelper.saveAppSetting("last_user_id", AppParams.loggedUser.asset.id);
                AppParams.LAST_USER_ASSET_ID = AppParams.loggedUser.asset.id;

                AppParams.loadSettingsForLoggedUser(context);

                backgroundService.handleAssetsResponseCallBack(contacts, false);
                backgroundService.handleGroupsResponseCallBack(groups, false);

                onLoginSuccess();
            }

            @Override
            public void onVoiceEnabled(User user) {
                // For a user whose configuration has isMumble set, the service's audio
                // registration for that asset id is removed.
                if (user.configuration.isMumble) {
                    backgroundService.getRestService().audioUnRegister(user.asset.id + "");
                }
            }

            @Override
            public void onSessionExpired() {
                onLoginFailed("onSessionExpired");
                DisplaySessionExpiredDialog();
            }
        });

        loginTask.execute(username, password, IMEI);
    }

    /**
     * Waits 5 s for the first five retries and 30 s after that. For example, count 5 goes to 6 and
     * waits 30 s. At count 20 it gives up, resets the count and shows a toast. onLoginFailed
     * always runs, and any retry comes later from reLogin.
     */
    private void reLoginIfNeeded(String errorText, String uiMessage) {
        loginRetryCount++;
        int secondsToRetry = loginRetryCount > 5 ? 30 : 5;
        if (shouldRetryLogin()) {
            Toast.makeText(getBaseContext(), uiMessage + " " + SMisc.getString(R.string.login_retry_in_seconds, secondsToRetry), Toast.LENGTH_LONG).show();
            loginRetryHandler.postDelayed(reLogin, secondsToRetry * 1000);
        }
        else{
            loginRetryCount = 0;
            Toast.makeText(getBaseContext(), SMisc.getString(R.string.couldNotContactLINXServer), Toast.LENGTH_LONG).show();
        }
        onLoginFailed(errorText);
    }

    /**
     * Runs when a scheduled retry is due.
     */
    private final Runnable reLogin = () -> onLoginNotFinished();

    /**
     * Used for timeouts, due retries and resumes: cancels requests, logs the service out, fails
     * the current attempt, then starts a new IMEI or BUTTON login. The retry count is not
     * increased here.
     */
    private void onLoginNotFinished() {
        if (backgroundService != null) {
            backgroundService.getRestService().cancelAllRequests();
            backgroundService.onLogout(true);
        }
        onLoginFailed("timeout exceeded for rest requests");

        if (IMEI != null && PreferenceHelper.getAppSetting("imei_authentication", false)) {
            login(LoginType.IMEI);
        } else {
            login(LoginType.BUTTON);
        }
    }

    /**
     * An UNKNOWN internet status is read fresh first. A retry is allowed while fewer than 20 have
     * run, a handler exists and the device is not known to be offline.
     */
    private boolean shouldRetryLogin() {
        if (AppParams.internetStatus == AppParams.InternetStatus.UNKNOWN) {
            AppParams.internetStatus = SMisc.getInternetStatus(context);
        }

        boolean shouldRetry = loginRetryCount < 20 && loginRetryHandler != null && AppParams.internetStatus != AppParams.InternetStatus.NO_INTERNET;
        SDebug.Error(LOG_TAG, "shouldRetryLogin = " + shouldRetry);
        return shouldRetry;
    }

    public void forgotPassword(View view) {

    }

    /**
     * Checks both fields before returning so both error messages can show together.
     */
    public boolean validate() {
        boolean valid = true;
        String username = inputUsername.getText().toString();
        String password = inputPassword.getText().toString();
        if (username.isEmpty()) {
            inputUsername.setError(SMisc.getString(R.string.enterValidUsername));
            valid = false;
        } else {
            inputUsername.setError(null);
        }
        if (!isPasswordValid(password)) {
            inputPassword.setError(SMisc.getString(R.string.between4_30characters));
            valid = false;
        } else {
            inputPassword.setError(null);
        }
        return valid;
    }

    /**
     * Length must be 4 to 30 inclusive: "abcd" passes, and "abc" or a 31-character string fails.
     */
    public static boolean isPasswordValid(String password) {
        return !password.isEmpty() && (password.length() >= 4 && password.length() <= 30);
    }

    private ProgressDialog progressDialog;

    /**
     * Stops retries and the timeout, copies the form into AppParams and preferences, and clears
     * the fields unless remembered. It then gives the user to the service, stores 10002 and opens
     * MainActivity. The retry handler is nulled here and recreated in onResume.
     */
    public void onLoginSuccess() {
        SDebug.Error(LOG_TAG, "onLoginSuccess");
        loginRetryCount = 0;
        if (loginRetryHandler != null) { loginRetryHandler.removeCallbacks(reLogin); loginRetryHandler = null; }
        if (countDownTimer != null) { countDownTimer.cancel(); }
        countDownTimer = null;

        AppParams.USERNAME = inputUsername.getText().toString();
        AppParams.PASSWORD = inputPassword.getText().toString();
        AppParams.REMEMBER_ME = cbKeepSigned.isChecked();

        saveSettings();

        if (!AppParams.REMEMBER_ME) {
            inputUsername.setText("");
            inputPassword.setText("");
        }

        btnLogin.setEnabled(true);

        sortLastMessages();

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "onLoginSuccess Exception dismissing progressDialog : " + e.toString());
        }

        SDebug.Error("LoginActivity: Updating loggedUser: " + AppParams.loggedUser);
        backgroundService.setLoggedUser(AppParams.loggedUser);

        PreferenceHelper.saveAppSetting("main_result", 10002);

        cancelStolenDisableNotifications();
        PreferenceHelper.saveAppSetting("should_reconnect_on_logout", true);
        startMainActivity();
    }

    /**
     * Removes the stolen and disabled notifications the service may have posted earlier.
     */
    private void cancelStolenDisableNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(BackgroundService.NOTIFICATION_ID_STOLEN);
            notificationManager.cancel(BackgroundService.NOTIFICATION_ID_DISABLED);
        }
    }

    /**
     * Passes the saved deep link to the service once, then clears it and the activity intent so a
     * later return does not pass it again. Stores 10002 after launching.
     */
    private void startMainActivity() {
        SDebug.Error(LOG_TAG, "_startMainActivity");
        Intent main = new Intent(getBaseContext(), MainActivity.class);
        if (backgroundService != null) {
            backgroundService.onDeepLinkCalled(deepLinkIntent);
            deepLinkIntent = null;
            setIntent(null);
        }
        SDebug.Error("################## LOGIN START ACTIVITY = ON LOGIN SUCCESS ##################");
        startActivityForResult(main, MAIN_ACTIVITY_INT);
        PreferenceHelper.saveAppSetting("main_result", 10002);
    }

    /**
     * Sorts newest first by getTimeGMT: messages at 100 and 200 end up as 200, 100. A null list is
     * replaced with an empty one.
     */
    private void sortLastMessages() {
        if (AppParams.lastMessagesDictionary == null) {
            AppParams.lastMessagesDictionary = new ArrayList<>();
        }
        Collections.sort(AppParams.lastMessagesDictionary, (message1, message2) -> (message1.getTimeGMT() < message2.getTimeGMT()) ? 1 : -1);
    }

    /**
     * Stops both timers, removes the progress dialog, unlocks the button and logs the service out.
     * It does not touch loginRetryHandler, so a retry already scheduled still runs.
     */
    public void onLoginFailed(String forceCancelReason) {
        SDebug.Error(LOG_TAG, "onLoginFailed: " + forceCancelReason);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;

        if (wrongVersionTimer != null) {
            wrongVersionTimer.cancel();
            wrongVersionTimer = null;
        }

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "onLoginFailed Exception dismissing progressDialog : " + e.toString());
        }

        btnLogin.setEnabled(true);

        if (backgroundService != null) {
            backgroundService.stopVoiceModule();
            backgroundService.onLogout(true);
        }
    }

    /**
     * Acts only while the button is disabled, meaning a login is in progress, and only once
     * contacts, user, groups and a feature set are present. It then fails on a missing
     * configuration, no enabled feature or no assigned contacts, and otherwise completes the
     * login.
     */
    public void checkEverythingLoaded() {
        if (assignedContactsReceived && AppParams.loggedUser != null && AppParams.groups != null && AppParams.loggedUser.features != null && AppParams.loggedUser.features.id >= 1 ) {
            if (!btnLogin.isEnabled()) {
                if(!BackgroundService.isConfigurationValid(AppParams.loggedUser.configuration)){
                    Toast.makeText(context, SMisc.getString(R.string.configurationMissing), Toast.LENGTH_SHORT).show();
                    onLoginFailed("invalid configuration");
                    return;
                }
                if (!AppParams.loggedUser.features.hasAtLeastAFeatureEnabled()) {
                    onLoginFailed("no feature enabled");
                    DisplayNoFeaturesEnabledDialog();
                    return;
                }
                ArrayList<Asset> assignedContacts = AppParams.GetAssignedContacts();
                if (assignedContacts == null || assignedContacts.size() == 0) {
                    AppParams.contacts = null;
                    onLoginFailed("not assigned contacts");
                    DisplayNoContactsAssignedDialog();
                    return;
                }

                SDebug.Error(LOG_TAG, "checkEverythingLoaded DONE");
                onLoginSuccess();
            }
        }
    }



    /**
     * On isTalkPodN56N57 devices back and home are consumed and sent to stopLoginRetryIfNeeded;
     * other devices get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SDebug.NewError("################# onKeyDown" + keyCode + "    ");
        if (AppParams.isTalkPodN56N57) {
            // override 'back' and 'home' keys
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                stopLoginRetryIfNeeded();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no retry running and internet not known to be absent, it only shows a toast that back
     * is disabled. Otherwise it ends the retry loop: resets the count, cancels requests and the
     * pending reLogin, and fails the login, with a toast only when the app is in the foreground.
     */
    private void stopLoginRetryIfNeeded() {
        if (loginRetryCount == 0 && AppParams.internetStatus != AppParams.InternetStatus.NO_INTERNET) {
            Toast.makeText(context, R.string.str_disable_back_key, Toast.LENGTH_SHORT).show();
        }else{
            loginRetryCount = 0;
            if(backgroundService != null){
                backgroundService.getRestService().cancelAllRequests();
            }
            loginRetryHandler.removeCallbacks(reLogin);
            onLoginFailed("cancelled");
            if (AppLifecycleObserver.isAppForeground) {
                Toast.makeText(context, R.string.login_retry_canceled_by_user, Toast.LENGTH_LONG).show();
            }
            SDebug.NewError("stopLoginRetryIfNeeded: cancelled");
        }
    }
}
