/*
 * Drives the push-to-talk screen: it inflates one of three layouts by device flags, shows the
 * selected group or private contact under a two-tab bar, and turns PTT button touches into
 * PTT_START_REQUEST and PTT_STOP_REQUEST broadcasts plus immediate button updates. Call,
 * registration, group and contact changes arrive as broadcasts on mReceiver, whose handlers filter
 * by the shown tab and target and repaint through updateUIWithCallAndStatus and
 * updateUIWithSipStatus. Calls are found by SIP id through the VoIP module of a BackgroundService
 * taken from its singleton, a binding, or the hosting MainActivity. Most selection and status
 * state lives in static AppParams fields, which this class both reads and writes. Receivers are
 * registered in onCreateView and onResume and removed in onPause and onStop.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.nisrulz.sensey.Sensey;
import com.github.nisrulz.sensey.TouchTypeDetector;
import com.google.android.material.tabs.TabLayout;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.enums.GPSLocationMode;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;
import com.quabevel.enums.SoundOutput;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.modules.AudioModule;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.MumbleModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.services.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The hosting context must implement MainEvents, which onAttach enforces by throwing, and several
 * click and lookup paths cast the activity to MainActivity, so the fragment only works inside that
 * activity.
 */
public class CallsFragment extends Fragment {

    private final String LOG_TAG = CallsFragment.class.getName();

    private Context context;
    private Activity activity;
    /**
     * Key under which newInstance stores the id in the fragment arguments.
     */
    private static final String ARG_UNIQUE_ID = "    public static CallsFragment newInstance(int uniqueID) {\n";

    private Button buttonPTT;

    private TextView tvCallHint, tvCallStatus, tvSelectedName, tvGroupAssetName, tvGPSStatus, tvVoiceStatus;

    private RelativeLayout layoutTopContainer;
    private ImageView selectedContactIcon, ivMessageShortcut;

    private Menu menu;

    /**
     * Set in onCreateOptionsMenu; true only for a small screen layout when neither
     * AppParams.isInricoT292 nor AppParams.isTalkPodN56N57 is set. onCreateView calls the
     * isSmallDevice(Context) method directly rather than reading this field.
     */
    private boolean isSmallDevice = false;
    /**
     * Cached do-not-disturb flag, read from AppParams.isDnd() in onResume and overwritten by
     * DND_CHANGED broadcasts. While true, handlePTTActionEvent ignores touches, confirmed press
     * and release broadcasts are dropped and the screen is painted in its offline state.
     */
    private boolean isDnd;

    /**
     * Last combined registration status seen by OnSipRegistrationReceivedHandler. Starting at
     * UNKNOWN means the first status it receives that differs from UNKNOWN triggers a repaint;
     * onResume refreshes it from getVoipStatus.
     */
    private RegistrationStatus voipStatus = RegistrationStatus.UNKNOWN;

    /**
     * Latest group call reported through CALL_STATE_RECEIVED; private calls never replace it.
     * switchTab consults it to refuse tab changes during a two-way call, and losing registration
     * marks it OFFLINE.
     */
    private Call currentCall = null;

    /**
     * Output the sound chooser currently shows. onCreateView replaces this initial value with
     * AudioModule's device, and only soundOptionClickListener writes a changed value back to
     * AudioModule and the saved setting.
     */
    private SoundOutput soundOutput = AppParams.AUTO_SPEAKER ? SoundOutput.SPEAKER : SoundOutput.EARPIECE;

    private TextView statsTextView = null;
    /**
     * Host callbacks, assigned in onAttach; callers still null-check it before use.
     */
    MainEvents eventsListener;

    /**
     * Tab positions in tabLayout: the group tab is expected at 0 and the private tab at 1.
     * isInGroupTab, isInPrivateTab, every getTabAt call and the menu toggles compare against these
     * two constants.
     */
    final int privateIndex = 1;
    final int groupIndex = 0;

    /**
     * Call captured for the PTT gesture in progress. handlePTTActionEvent looks it up again on
     * every non-move event and keeps it during ACTION_MOVE; stop paths and PTT_STOP_REQUEST reset
     * it to null, and onNavigationDrawerOpened uses it to stop a transmission still being held.
     */
    private Call eventCall = null;

    /**
     * Builds the fragment with the given id stored in its arguments under ARG_UNIQUE_ID.
     */
    public static CallsFragment newInstance(int uniqueID) {
        CallsFragment fragment = new CallsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_UNIQUE_ID, uniqueID);

        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout tabLayout;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler h = new Handler();

    /**
     * Receives statistics text from MumbleModule and posts the update through h so the TextView
     * changes on the handler's thread. updateDeveloperMumble installs it as
     * MumbleModule.statsListener only while AppParams.IS_DEVELOPER is true.
     */
    private final MumbleModule.StatsListener mumbleStatsListener = stats -> h.post(() -> statsTextView.setText(stats));

    /**
     * Count of consecutive double taps on statsTextView; every other gesture reported by the
     * detector resets it to 0.
     */
    private int numberOfTwoFindersTap = 0;
    /**
     * Gesture callbacks from Sensey, fed by the touch listener on statsTextView. Only onDoubleTap
     * counts and every other callback resets the count, so the developer toggle needs five double
     * taps in a row. Example: two double taps, a single tap, then five double taps: the single tap
     * drops the count from 2 to 0, and the toggle fires on the fifth double tap after it.
     */
    private final TouchTypeDetector.TouchTypListener touchTypListener = new TouchTypeDetector.TouchTypListener() {
        @Override
        public void onTwoFingerSingleTap() {
            numberOfTwoFindersTap = 0;
        }

        @Override
        public void onThreeFingerSingleTap() {
            numberOfTwoFindersTap = 0;
        }

        @Override
        public void onDoubleTap() {
            numberOfTwoFindersTap++;
            // The toggle also needs a logged user with a configuration. Without them the count
            // keeps rising past 5, so the first double tap after both exist toggles at once,
            // because the test is >= 5 rather than == 5.
            if (numberOfTwoFindersTap >= 5 && AppParams.loggedUser != null && AppParams.loggedUser.configuration != null) {
                numberOfTwoFindersTap = 0;
                AppParams.IS_DEVELOPER = !AppParams.IS_DEVELOPER;
                // postLogOnSlack is turned off whichever way the toggle goes; the host is then
                // told, a toast shown and the stats listener attached or detached.
                AppParams.loggedUser.configuration.postLogOnSlack = false;

                if(eventsListener != null) {
                    eventsListener.onDeveloperChanged(AppParams.IS_DEVELOPER);
                }
                if (AppParams.IS_DEVELOPER) {
                    Toast.makeText(context, "Congrats, you are a debugger!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "You are no longer a debugger!", Toast.LENGTH_SHORT).show();
                }
                updateDeveloperMumble();
            }
        }

        @Override
        public void onScroll(int i) {
            numberOfTwoFindersTap = 0;
        }

        @Override
        public void onSingleTap() {
            numberOfTwoFindersTap = 0;
        }

        @Override
        public void onSwipe(int i) {
            numberOfTwoFindersTap = 0;
        }

        @Override
        public void onLongPress() {
            numberOfTwoFindersTap = 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every new view starts in the group tab state; updateUIAfterChangingByExternalButton in
        // onResume reads this value to pick the tab to select.
        AppParams.selectedTab = "GROUP";

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View ret;

        // Layout choice by device flags: AppParams.isBelfone takes precedence over
        // AppParams.isTalkPodN56N57, and all other devices get the default layout. Later lookups
        // of views present in only one layout are guarded by the same flags.
        if (AppParams.isBelfone) {
            ret = inflater.inflate(R.layout.fragment_calls_belfone, container, false);
        } else if (AppParams.isTalkPodN56N57) {
            ret = inflater.inflate(R.layout.fragment_calls_talkpod, container, false);
        } else {
            ret = inflater.inflate(R.layout.fragment_calls, container, false);
        }

        // context comes from the inflated view and is the one later used to register receivers,
        // bind the service and resolve colors.
        context = ret.getContext();
        activity = getActivity();

        // tvGroupAssetName, tvGPSStatus and tvVoiceStatus are bound only for the
        // AppParams.isBelfone layout and stay null otherwise; setGPSStatusUI is only called under
        // the same flag, setVoiceStatusUI returns early on a null view, and setSelectedContactName
        // writes tvGroupAssetName only when the flag is set.
        if (AppParams.isBelfone) {
            // for Belfone
            tvGroupAssetName = (TextView) ret.findViewById(R.id.tvGroupAssetName);

            tvGPSStatus = (TextView) ret.findViewById(R.id.tvGPSStatus);
            tvVoiceStatus = (TextView) ret.findViewById(R.id.tvVoiceStatus);
            // Assumes AppParams.loggedUser and its features are already set when the view is
            // created.
            setGPSStatusUI(AppParams.loggedUser.features.hasGPS);
            setVoiceStatusUI(AppParams.voipRegistrationStatus);

        }

        // All four sound option views share soundOptionClickListener, which compares the clicked
        // view by identity to tell the first option from the second.
        tvSoundOp1 = (TextView) ret.findViewById(R.id.tvSoundOp1);
        tvSoundOp1.setOnClickListener(soundOptionClickListener);

        tvSoundOp2 = (TextView) ret.findViewById(R.id.tvSoundOp2);
        tvSoundOp2.setOnClickListener(soundOptionClickListener);

        ivSoundOp1 = (ImageView) ret.findViewById(R.id.ivSoundOp);
        ivSoundOp1.setOnClickListener(soundOptionClickListener);

        ivSoundOp2 = (ImageView) ret.findViewById(R.id.ivSoundOp2);
        ivSoundOp2.setOnClickListener(soundOptionClickListener);

        // These starting visibilities are overridden right away by UpdateUI4SoundOption, which
        // sets all four views according to the current output.
        ivSoundOp2 = (ImageView) ret.findViewById(R.id.ivSoundOp2);
        ivSoundOp2.setVisibility(View.INVISIBLE);

        ivSoundOp1.setVisibility(View.GONE);

        // Syncs the field with AudioModule's device before painting the chooser, so the first
        // click compares against the device's real output.
        soundOutput = AudioModule.getSoundOutputDevice();
        UpdateUI4SoundOption(soundOutput);

        layoutTopContainer = (RelativeLayout) ret.findViewById(R.id.layoutTopContainer);

        // Key-navigated devices get a focus highlight on the top container: yellow while focused.
        // On losing focus the color depends on getIncomingCalls: accent when there are none;
        // otherwise the loop repaints once per call, so the last call decides, red for an alert
        // action and accent otherwise. Example: calls [alert, normal] end on the accent color.
        if (AppParams.isTalkPodN56N57 || Build.MODEL.contains("T710A")) {
            layoutTopContainer.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    view.setBackgroundColor(SMisc.getColor(context, R.color.colorYellow));
                } else {
                    ArrayList<Call> incomingCalls = getIncomingCalls();
                    if(incomingCalls.size() == 0) {
                        view.setBackgroundColor(SMisc.getColor(context, R.color.colorAccent));
                    } else {
                        for (Call incomingCall : incomingCalls) {
                            view.setBackgroundColor(SMisc.getColor(context, (incomingCall != null && incomingCall.pttSignaling.isAlertAction) ? R.color.colorFailed : R.color.colorAccent));
                        }
                    }
                }

            });
        }

        // Opens the contact picker by broadcasting OPEN_SELECT_CONTACT_DIALOG with this class
        // name, a dot and the selected tab position, so the private tab sends the class name
        // followed by .1. The picker stays closed while the user has an outgoing call in progress
        // on the shown target, so the target cannot change mid-transmission.
        layoutTopContainer.setOnClickListener(view -> {

            // In the group tab this reads AppParams.currentGroupCall without a null check;
            // onResume creates a placeholder call when none exists. With no private contact
            // selected, SIP id 0 is looked up.
            Call call = getCallForSipId(isInGroupTab() ? AppParams.currentGroupCall.getToGroupSipId() : (AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.sipId : 0));
            if(call != null) {
                if(call.isOutgoingCall(AppParams.loggedUser.asset.sipId) && call.isInCall()) {
                    return;
                }
            }

            SMisc.notifyBroadcast(context, "OPEN_SELECT_CONTACT_DIALOG", CallsFragment.class.getName() + "." + tabLayout.getSelectedTabPosition());
        });

        tvSelectedName = (TextView) ret.findViewById(R.id.tvSelectedName);
        selectedContactIcon = (ImageView) ret.findViewById(R.id.selectedContactIcon);
        tvCallStatus = (TextView) ret.findViewById(R.id.tvCallStatus);

        tvCallHint = (TextView) ret.findViewById(R.id.tvCallHint);
        // Small screens hide the hint, and the tab bar below is hidden on the same condition,
        // leaving tab switching to the options menu.
        tvCallHint.setVisibility(isSmallDevice(context) ? View.GONE : View.VISIBLE);
        // Tapping the hint asks the host to request microphone permission, but only while that
        // permission is not ALLOWED.
        tvCallHint.setOnClickListener(view -> {
            if (PermissionsModule.isMicrophoneAllowed(context) != PermissionsModule.PermissionResult.ALLOWED && eventsListener != null) {
                eventsListener.onVoicePermissionRequest();
            }
        });

        // tab bar is hidden on small devices
        tabLayout = (TabLayout) ret.findViewById(R.id.tabLayout);
        tabLayout.setVisibility(isSmallDevice(context) ? View.GONE : View.VISIBLE);
        // Both selection and reselection run switchTab, so calling select() on the tab already
        // shown still repaints; MoveToPrivate and updateUIAfterChangingByExternalButton rely on
        // this to refresh the view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // empty
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switchTab(tab.getPosition());
            }
        });


        // Only the AppParams.isTalkPodN56N57 layout has this view; assumes a logged user with an
        // asset.
        if (AppParams.isTalkPodN56N57) {
            TextView username = ret.findViewById(R.id.username_calls);

            username.setText(AppParams.loggedUser.asset.name);
        }

        // One-element array so the touch lambda below can change the flag across separate events.
        final boolean[] permissionDialogShown = {false};

        statsTextView = ret.findViewById(R.id.statsTextView);
        statsTextView.setText("");
        statsTextView.setVisibility(View.VISIBLE);

        // Touches on the stats area go to Sensey's gesture detector, which drives
        // touchTypListener; the listener always returns true to consume them, and any exception
        // from the detector is discarded.
        statsTextView.setOnTouchListener((v, event) -> {
            try {
                Sensey.getInstance().setupDispatchTouchEvent(event);
            } catch (Exception e) {
            }

            return true;
        });

        // Kept out of key focus; presses reach the PTT logic only through the touch listener
        // below.
        buttonPTT = (Button) ret.findViewById(R.id.buttonPTT);
        buttonPTT.setFocusable(false);

        // When microphone permission is BLOCKED, events alternate on permissionDialogShown: one
        // event shows a dialog leading to the app settings, sets the flag and still falls through
        // to handlePTTActionEvent; the next event clears the flag and returns false without PTT
        // handling. Example: ACTION_DOWN shows the dialog and handles the press, the following
        // ACTION_UP returns false.
        buttonPTT.setOnTouchListener((v, event) -> {

            SDebug.Error(LOG_TAG, "buttonPTT:  " + event.toString());

            if (PermissionsModule.isMicrophoneAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
                AlertDialog dialog = new AlertDialog.Builder(context).create();

                if (permissionDialogShown[0]) {
                    permissionDialogShown[0] = false;
                    dialog.dismiss();
                    return false;
                }

                dialog.setTitle("Permission request");
                dialog.setMessage("Need microphone permission enabled. Tap OK to proceed to application info and then check Microphone in Permissions Tab.");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialogInterface, i) -> {
                    startInstalledAppDetailsActivity(activity);
                    dialogInterface.dismiss();
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
                dialog.setIcon(android.R.drawable.ic_dialog_alert);

                if (!permissionDialogShown[0]) {
                    dialog.show();
                    permissionDialogShown[0] = true;
                }
            }

            // Every other permission result goes straight to the PTT logic, whose return value
            // tells the view whether the event was consumed.
            return handlePTTActionEvent(event);
        });

        // Init everything related to the app status
        updateSelectedGroup(AppParams.selectedGroup);

        // The message shortcut stays hidden unless the logged user has the text messaging feature;
        // only then does it get focus artwork and a click handler.
        ivMessageShortcut = (ImageView) ret.findViewById(R.id.ivMessageShortcut);
        ivMessageShortcut.setVisibility(View.GONE);

        if(AppParams.loggedUser != null && AppParams.loggedUser.features != null && AppParams.loggedUser.features.hasTextMessaging) {

            ivMessageShortcut.setOnFocusChangeListener((view, hasFocus) -> {
                if(hasFocus) {
                    ivMessageShortcut.setImageResource(R.drawable.ic_message_shortcut_selected);
                } else {
                    ivMessageShortcut.setImageResource(R.drawable.ic_message_shortcut);
                }
            });


            ivMessageShortcut.setVisibility(View.VISIBLE);

            // Opens messaging by passing the nav_messaging item of MainActivity's navigation menu
            // to its selection handler; does nothing when the fragment has no activity.
            ivMessageShortcut.setOnClickListener(arg0 -> {
                if(activity == null) {
                    return;
                }

                MenuItem item = ((MainActivity)activity).navigationView.getMenu().findItem(R.id.nav_messaging);
                ((MainActivity)activity).onNavigationItemSelected(item);
            });
        }



        // Runs after all views are bound, since the size adjustment touches buttonPTT and
        // ivMessageShortcut. Receivers are registered here as well as in onResume.
        adjustPTTButtonByPhoneModel();
        registerBroadcastIntents();

        return ret;
    }

    /**
     * Sizes buttonPTT and ivMessageShortcut as screen percentages for recognised models. The
     * lowered phone details are searched for each model substring in turn and only the first match
     * applies, so a short substring early in the chain wins over a later one that also matches.
     * Unrecognised models keep the layout's sizes, and the last branch resizes only the PTT
     * button.
     */
    public void adjustPTTButtonByPhoneModel() {

        String phoneModel = SMisc.getPhoneDetails(context).toLowerCase();

        if(phoneModel.contains("A760L".toLowerCase())) {

            adjustControlSize(buttonPTT, 25, 35);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("T8".toLowerCase())) {


            adjustControlSize(buttonPTT, 35, 45);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("H-28Y".toLowerCase())) {


            adjustControlSize(buttonPTT, 18, 18);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("UV350".toLowerCase())) {

            adjustControlSize(buttonPTT, 24, 18);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("GP-588".toLowerCase())) {

            adjustControlSize(buttonPTT, 20, 19);

            adjustControlSize(ivMessageShortcut, 10, 10);

        } else if(phoneModel.contains("M6".toLowerCase())) {

            adjustControlSize(buttonPTT, 24, 18);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("M5".toLowerCase())) {

            adjustControlSize(buttonPTT, 24, 18);

            adjustControlSize(ivMessageShortcut, 10, 15);

        } else if(phoneModel.contains("T710A".toLowerCase())) {

            adjustControlSize(buttonPTT, 18, 18);

        }

    }

    public void adjustControlSize(View view, int heightPercentage, int widthPercentage) {
        // Height takes heightPercentage of the screen height and width takes widthPercentage of
        // the screen width, multiplying before dividing to keep integer precision. Example: a 720
        // x 1280 portrait screen with 25 and 35 gives 1280*25/100 = 320 px high and 720*35/100 =
        // 252 px wide. The view must already have layout params, as inflated views do.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // Calculate button size as a percentage
        int buttonSize = screenHeight * heightPercentage / 100;

        // Calculate width of button as percentage
        int buttonWidth = screenWidth * widthPercentage / 100;

        // Modify layout params of existing layout parameters
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = buttonSize;
        layoutParams.width = buttonWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Requires AppParams.loggedUser.features to be non-null. Unlike onCreateView it attaches no
     * click or focus handlers, so it only changes the visibility of the view as already set up.
     */
    public void updateMessageShortcutVisibility() {

        if(AppParams.loggedUser.features.hasTextMessaging) {
            ivMessageShortcut.setVisibility(View.VISIBLE);
        } else {
            ivMessageShortcut.setVisibility(View.GONE);
        }
    }

    /**
     * Turns PTT button touches into start and stop requests. Guards run first and each consumes
     * the event without action: no target in the current tab, voice or hub not registered,
     * do-not-disturb, or a group change still pending while in the group tab. The call for the
     * target SIP id is then resolved and one of four branches fires; an event matching none, such
     * as a move, returns false.
     */
    private boolean handlePTTActionEvent(MotionEvent event) {

        if ((AppParams.currentGroupCall == null && isInGroupTab()) ||
                (AppParams.selectedVoiceAsset == null && isInPrivateTab())) {
            SDebug.Error(LOG_TAG, "Empty contact to do ptt with it");
            return true;
        }

        if (AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL
                || (AppParams.hubRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL)) {
            SDebug.Error(LOG_TAG, "Unable to do ptt due to registration status");
            return true;
        }

        if (isDnd) {
            SDebug.Error(LOG_TAG, "Unable to do ptt due to dnd mode");
            return true;
        }

        if (backgroundService != null && backgroundService.isWaitingForEnterGroupResponse && isInGroupTab()) {
            SDebug.Error(LOG_TAG, "Unable to do ptt due to changing group state");
            return true;
        }

        // Target SIP id: the current group call's group in the group tab, the selected contact in
        // the private tab, 0 when missing; the guards above already exclude most missing cases.
        long sipId = isInGroupTab() ? (AppParams.currentGroupCall != null
                ? AppParams.currentGroupCall.toGroupSipId : 0)
                : (AppParams.selectedVoiceAsset != null
                ? AppParams.selectedVoiceAsset.sipId : 0);
        // Moves reuse the call captured earlier in the gesture, so a state change during the press
        // does not switch the call being released; every other action looks it up again.
        if(event.getAction() != MotionEvent.ACTION_MOVE || eventCall == null) {
            eventCall = getCallForSipId(sipId);
        }

        if(eventCall == null) {
            SDebug.Error(LOG_TAG, "Empty call to handle ptt button event");
            return true;
        }

        SDebug.Error(LOG_TAG, "handlePTTActionEvent " + event.toString());
        SDebug.Error(LOG_TAG, "call " + eventCall.toString());

        // An alert call that the user can end and whose alert asset list contains the user makes
        // the PTT button do nothing for the whole gesture.
        if(eventCall.pttSignaling.isAlertAction && eventCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && eventCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {

            SDebug.Error(LOG_TAG, "Do not handle PTT press if emergency call generated by me");
            return true;
        }

        // Start case: a press on a call that is not in a call and is IDLE or HANGTIME. The
        // broadcast informs the rest of the app, while the local handler changes the button at
        // once and locks the tabs.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !eventCall.isInCall() && (eventCall.pttState == PTTState.IDLE || eventCall.pttState == PTTState.HANGTIME)) {

            SDebug.Error(LOG_TAG, "1");

            // mReceiver also listens for PTT_START_REQUEST, so if this broadcast reaches it,
            // OnPTTStartRequestHandler runs a second time for the call found by sipId.
            SMisc.notifyBroadcast(context, "PTT_START_REQUEST", sipId);

            OnPTTStartRequestHandler(eventCall);

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && eventCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && eventCall.fromUserId != AppParams.loggedUser.assetId) {

            // Override case: a press on a call already in progress that the user's SIP id and
            // priority allow ending and that another user started; handled like a normal start.
            SDebug.Error(LOG_TAG, "2");

            SMisc.notifyBroadcast(context, "PTT_START_REQUEST", sipId);

            OnPTTStartRequestHandler(eventCall);

            return true;
        } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && eventCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority) && eventCall.fromUserId == AppParams.loggedUser.assetId) {

            // Release case: lifting or cancelling on a call the user started and can end sends the
            // stop request, restores the hint, unlocks the tabs and forgets the gesture's call.
            SDebug.Error(LOG_TAG, "4");

            SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", sipId);

            OnPTTStopRequestHandler();

            eventCall = null;

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && !eventCall.isInCall()) {

            // Fallback release: an ACTION_UP, but not a cancel, while the call is not in a call
            // still sends a stop so the hint and tabs return to their idle state.
            SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", sipId);

            OnPTTStopRequestHandler();

            eventCall = null;

            return true;
        }

        // Reached for moves and for presses or releases that fit no case; returning false leaves
        // the event to the button's default handling.
        return false;
    }

    /**
     * When the drawer opens while a gesture's call is held, a stop request is sent for it,
     * addressed by the group SIP id in the group tab and by the call's target SIP id otherwise.
     * Calls whose alert list includes the logged user are not stopped.
     */
    public void onNavigationDrawerOpened() {
        if(eventCall != null) {
            if(eventCall.alertAction == null || !eventCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                SMisc.notifyBroadcast(context, "PTT_STOP_REQUEST", isInGroupTab() ? eventCall.toGroupSipId : eventCall.getToSipId());
            }
        }
    }

    /**
     * Opens the system app details screen for this package so the user can change permissions; a
     * null activity is ignored. The flags start it in a new task and keep it out of the back stack
     * history and the recents list.
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Small means the configuration's screen size class is SCREENLAYOUT_SIZE_SMALL; normal, large
     * and xlarge all return false.
     */
    private boolean isSmallDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Fills the GPS label: hidden when the user lacks the GPS feature, a permission warning when
     * location is not allowed, otherwise a colored label per location mode. Permission is checked
     * before the mode, and that check is skipped when the fragment has no activity. Only reached
     * under AppParams.isBelfone, the one layout with tvGPSStatus.
     */
    private void setGPSStatusUI(boolean hasGPS) {

        if (!hasGPS) {
            // GPS option not active
            tvGPSStatus.setVisibility(View.INVISIBLE);
            return;
        }

        tvGPSStatus.setVisibility(View.VISIBLE);

        if(getActivity() != null && (PermissionsModule.isLocationAllowed(getActivity()) != PermissionsModule.PermissionResult.ALLOWED)) {

            tvGPSStatus.setText(SMisc.getString(R.string.noLocationPermission));
            tvGPSStatus.setTextColor(SMisc.getColor(context, R.color.colorFailed));
            return;
        }

        GPSLocationMode gpsMode = LocationModule.getLocationMode(context);
        // With GPS off the user is also prompted to turn it on; exceptions from that prompt are
        // logged so the label stays set. A mode not listed leaves the label unchanged.
        switch (gpsMode) {

            case OFF:

                tvGPSStatus.setText(SMisc.getString(R.string.gpsTurnedOff));
                tvGPSStatus.setTextColor(SMisc.getColor(context, R.color.colorFailed));
                try {
                    SMisc.buildAlertMessageNoGps(activity, context, false);
                } catch (Exception e) {
                    SDebug.Error(LOG_TAG, "setGPSStatusUI Exception: " + e.toString());
                }
                break;

            case SENSORS_ONLY:

                tvGPSStatus.setTextColor(SMisc.getColor(context, R.color.colorYellow));
                tvGPSStatus.setText(SMisc.getString(R.string.gpsDeviceOnly));
                break;

            case BATTERY_SAVING:

                tvGPSStatus.setTextColor(SMisc.getColor(context, R.color.colorHintR));
                tvGPSStatus.setText(SMisc.getString(R.string.gpsBatterySaving));
                break;

            case HIGH_ACCURACY:

                tvGPSStatus.setTextColor(SMisc.getColor(context, R.color.colorOnline));
                tvGPSStatus.setText(SMisc.getString(R.string.gpsHigh));
                break;
        }
    }

    /**
     * Paints the voice registration label. Returns early for layouts without the label or without
     * the logged user's features; visibility follows the voice feature, and the text is set even
     * when the label is hidden.
     */
    private void setVoiceStatusUI(RegistrationStatus status) {

        if (tvVoiceStatus == null || AppParams.loggedUser == null || AppParams.loggedUser.features == null) {
            return;
        }

        tvVoiceStatus.setVisibility(AppParams.loggedUser.features.hasVoice
                ? View.VISIBLE : View.GONE);


        if (status == RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            tvVoiceStatus.setText(SMisc.getString(R.string.sipConnected));
            tvVoiceStatus.setTextColor(SMisc.getColor(context, R.color.colorOnline));
        } else if (status == RegistrationStatus.DEREGISTRATION_SUCCESSFUL) {
            tvVoiceStatus.setText(SMisc.getString(R.string.sipDeregistered));
            tvVoiceStatus.setTextColor(SMisc.getColor(context, R.color.colorOnline));
        } else if (status == RegistrationStatus.DEREGISTRATION_UNSUCCESSFUL) {
            tvVoiceStatus.setText(SMisc.getString(R.string.sipDeregisteredFailed));
            tvVoiceStatus.setTextColor(SMisc.getColor(context, R.color.colorFailed));
        } else if (status == RegistrationStatus.REGISTRATION_UNSUCCESSFUL) {
            tvVoiceStatus.setText(SMisc.getString(R.string.sipConnectionFailed));
            tvVoiceStatus.setTextColor(SMisc.getColor(context, R.color.colorFailed));
        } else {
            tvVoiceStatus.setText(SMisc.getString(R.string.sipConnectionFailed));
            tvVoiceStatus.setTextColor(SMisc.getColor(context, R.color.colorFailed));
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     *
     * @param menu     menu
     * @param inflater inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared on every call so items never double up. Only small screens without
        // AppParams.isInricoT292 or AppParams.isTalkPodN56N57 inflate menu_calls, standing in for
        // the hidden tab bar; the group item starts hidden because the group tab is shown first,
        // so only the private item is offered. Other devices end with an empty menu.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isSmallDevice(context) && !AppParams.isInricoT292 && !AppParams.isTalkPodN56N57) {
            isSmallDevice = true;
            inflater.inflate(R.menu.menu_calls, menu);
            menu.findItem(R.id.action_group).setVisible(false);
        } else {
            isSmallDevice = false;
        }

        // Kept so onOptionsItemSelected and toggleTabIcon can flip item visibility later.
        this.menu = menu;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any item other than action_group maps to the private tab. After selecting it, the item
        // for the other tab is shown and the chosen one hidden, so choosing action_private shows
        // action_group. The lookups below assume onCreateOptionsMenu stored the menu and inflated
        // menu_calls.
        int currentTabIndex = (id == R.id.action_group ? groupIndex : privateIndex);

        TabLayout.Tab tab = tabLayout.getTabAt(currentTabIndex);

        if (tab != null) {

            tab.select();

            menu.findItem(R.id.action_private).setVisible( id == R.id.action_group);
            menu.findItem(R.id.action_group).setVisible( id == R.id.action_private);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement MainEvents, so a wrong host fails at attach time
        // instead of at the first callback.
        if (context instanceof MainEvents){
            eventsListener = (MainEvents) context;
        }
        else{
            throw new RuntimeException(context.toString() + " must implement MainEvents");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {

        // Stops broadcast handling while paused. onStop unregisters again; unregisterReceivers
        // swallows the IllegalArgumentException thrown for a receiver that is not registered,
        // which keeps that second call harmless.
        unregisterReceivers(mReceiver);

        super.onPause();

        Sensey.getInstance().stopTouchTypeDetection();
    }

    /**
     * Attaches mumbleStatsListener in developer mode; leaving developer mode detaches it and
     * clears the stats text.
     */
    private void updateDeveloperMumble() {
        if(AppParams.IS_DEVELOPER) {
            MumbleModule.statsListener = mumbleStatsListener;
        } else {
            MumbleModule.statsListener = null;
            statsTextView.setText("");
        }
    }

    /**
     * Combines the two registration statuses: REGISTRATION_SUCCESSFUL only when both voice and hub
     * succeeded, REGISTRATION_UNSUCCESSFUL for every other pair, so deregistered or unknown states
     * also read as unsuccessful.
     */
    private RegistrationStatus getVoipStatus() {
        if (AppParams.voipRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL &&
                AppParams.hubRegistrationStatus == RegistrationStatus.REGISTRATION_SUCCESSFUL) {
            return RegistrationStatus.REGISTRATION_SUCCESSFUL;
        } else {
            return RegistrationStatus.REGISTRATION_UNSUCCESSFUL;
        }
    }

    /**
     * Case-insensitive, so GROUP and group both give the group index; any other non-null name
     * gives the private index.
     */
    private int getTabIndexFromName(String tabName) {
        return (tabName.equalsIgnoreCase("GROUP")) ? groupIndex : privateIndex;
    }

    /**
     * Re-syncs the tab bar with AppParams.selectedTab. A missing selection for that tab is filled
     * first, with the first talk group or the first online contact, then the tab is selected;
     * select() runs switchTab through the listener even when the tab was already shown, so the
     * view repaints.
     */
    public void updateUIAfterChangingByExternalButton() {

        SDebug.Error(LOG_TAG, "_updateUIAfterChangingByExternalButton123");

        // Exact, case-sensitive comparison here, while getTabIndexFromName ignores case; a value
        // other than GROUP or PRIVATE fills nothing but still selects the private tab.
        if(AppParams.selectedTab.equals("GROUP")) {

            if(AppParams.selectedGroup == null) {
                AppParams.selectedGroup = AppParams.getFirstTalkGroup();
            }
        } else if(AppParams.selectedTab.equals("PRIVATE")) {

            if(AppParams.selectedVoiceAsset == null) {
                AppParams.selectedVoiceAsset = AppParams.getFirstOnlineContact();
            }
        }

        int currentTabIndex = getTabIndexFromName(AppParams.selectedTab);

        TabLayout.Tab tab = tabLayout.getTabAt(currentTabIndex);

        if (tab != null) {
            tab.select();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        SDebug.Error("onResume ================>");

        // Selecting the tab first makes isInGroupTab and isInPrivateTab agree with
        // AppParams.selectedTab before the status repaint below.
        updateUIAfterChangingByExternalButton();

        SMisc.hideKeyboard(activity);

        try {
            Sensey.getInstance().init(context);
            Sensey.getInstance().startTouchTypeDetection(context, touchTypListener);
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Sensey Exception: " + e.toString());
        }

        if (AppParams.isBelfone) {
            setGPSStatusUI(AppParams.loggedUser.features.hasGPS);
            setVoiceStatusUI(AppParams.voipRegistrationStatus);
        }

        // A blocked microphone shows the OFFLINE button artwork up front; later repaints in this
        // method may replace it.
        if (PermissionsModule.isMicrophoneAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
            // Update PTT button icon
            buttonPTT.setBackgroundResource(PTTState.OFFLINE.getDrawableResId(isInGroupTab()));
        }

        // Refreshes the cached do-not-disturb flag and the combined status before repainting,
        // since no broadcasts were handled while paused.
        isDnd = AppParams.isDnd();
        voipStatus = getVoipStatus();
        updateUIWithSipStatus(voipStatus);

        // Ensures a group call object exists: a placeholder OFFLINE call aimed at the selected
        // group, or with no target when no group is selected. setLastCallStatus and other
        // group-tab code read AppParams.currentGroupCall without a null check.
        if (AppParams.currentGroupCall == null) {
            Call call = new Call();
            if (AppParams.selectedGroup != null)
                call.setToGroupSipId(AppParams.selectedGroup.sipId);
            call.updatePttState(PTTState.OFFLINE);
            AppParams.currentGroupCall = call;
        }

        // When the monitored group is still found, the view is repainted for
        // AppParams.selectedGroup, which also moves to the group tab.
        if (AppParams.selectedGroupMonitoring != null) {
            Group group = AppParams.FindGroupFromId(AppParams.selectedGroupMonitoring.groupId);

            if (group != null) {
                onDefaultGroupChangedHandler(AppParams.selectedGroup);
            }
        }

        setLastCallStatus();

        UpdateUI4SoundOption(AudioModule.getSoundOutputDevice());

        // Service access comes after the placeholder call exists; a service already held triggers
        // another repaint from bindBackgroundService.
        bindBackgroundService();

        updateDeveloperMumble();

        registerBroadcastIntents();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unbinds only when a binding is recorded, and drops the connection object afterwards.
        unregisterReceivers(mReceiver);

        if (isServiceBound) {
            context.unbindService(mServiceConnection);
            isServiceBound = false;
            mServiceConnection = null;
        }

        super.onStop();
    }

    /**
     * Repaints for the target the current tab shows: the group call's group SIP id, or the
     * selected contact's, 0 when no contact is selected.
     */
    private void setLastCallStatus() {

        long sipId = isInGroupTab() ? AppParams.currentGroupCall.getToGroupSipId() : (AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.sipId : 0);
        updateUIWithCallAndStatus(getCallForSipId(sipId));
    }

    /**
     * Finds the call for a SIP id through the VoIP module. The fragment's own backgroundService is
     * preferred; without it the hosting MainActivity's service is used. Returns null when neither
     * service exists, when the module is missing, or when the module has no call for the id. Casts
     * the activity to MainActivity.
     */
    private Call getCallForSipId(long sipId) {
        if(activity == null || ((MainActivity)activity).backgroundService == null) {

            if(backgroundService == null) {
                SDebug.Error(LOG_TAG, "null activity or background service");
                return null;
            }
        }
        IVOIP voipModule;
        if(backgroundService != null) {
            voipModule = backgroundService.getVoIPModule();
        } else {
            voipModule = (((MainActivity)activity).backgroundService != null ? ((MainActivity)activity).backgroundService.getVoIPModule() : null);
        }

        if (voipModule != null) {
            return voipModule.getCall(sipId);
        }

        return null;
    }

    /**
     * Binding callbacks: on connect the binder's service is stored and the current target
     * repainted; on disconnect only the bound flag is cleared and the service reference is kept.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BackgroundService.ServiceBinder binder = (BackgroundService.ServiceBinder) service;
            backgroundService = binder.getService();
            onServiceConnectedHandler();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SDebug.Error("><><><> MA ~ ServiceConnection ~ onServiceDisconnected");
            isServiceBound = false;
        }
    };

    private boolean isServiceBound;
    private BackgroundService backgroundService;

    /**
     * Prefers the BackgroundService singleton. If a service was already held, the current target
     * is repainted at once; on a first lookup the service is only stored. A bind is requested only
     * when the singleton gave nothing and no binding exists, in which case mServiceConnection
     * delivers the service later.
     */
    private void bindBackgroundService() {
        if (backgroundService == null) {
            backgroundService = BackgroundService.getInstance();
        } else {
            onServiceConnectedHandler();
        }

        SDebug.Debug(LOG_TAG, "isServiceBound " + isServiceBound);
        SDebug.Debug(LOG_TAG, "backgroundService " + (backgroundService == null ? " null" : "not null"));

        if (!isServiceBound && backgroundService == null) {
            Intent intent = new Intent(context, BackgroundService.class);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void onServiceConnectedHandler() {

        if (backgroundService != null) {
            setLastCallStatus();
        }
    }

    /**
     * Subscribes mReceiver to every action it dispatches on, plus the standard headset plug
     * broadcast. RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
     */
    private void registerBroadcastIntents() {
        IntentFilter intentFilter = new IntentFilter("DEFAULT_GROUP_CHANGED");
        intentFilter.addAction("DEFAULT_GROUP_CHANGE_REQUEST");
        intentFilter.addAction("FAILED_DEFAULT_GROUP_CHANGE_REQUEST");
        // These two action names end with a space; intent actions match exactly, so the case
        // labels and extras keys in mReceiver repeat that space.
        intentFilter.addAction("REGISTRATION_STATUS_RECEIVED ");
        intentFilter.addAction("CALL_STATE_RECEIVED ");
        intentFilter.addAction("PTT_START_REQUEST");
        intentFilter.addAction("PTT_STOP_REQUEST");
        intentFilter.addAction("PTT_PRESS_CONFIRMED");
        intentFilter.addAction("PTT_RELEASE_CONFIRMED");
        intentFilter.addAction("CONTACT_CHANGED");
        intentFilter.addAction("MOVE_TO_PRIVATE");
        intentFilter.addAction("MOVE_TO_GROUP");
        intentFilter.addAction("ASSETS_CHANGED");
        intentFilter.addAction("GROUPS_CHANGED");
        intentFilter.addAction("DND_CHANGED");
        intentFilter.addAction("internet_status_changed");
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("ASSET_ARS");
        intentFilter.addAction("CONTACT_CHANGE_REQUEST");
        intentFilter.addAction("MOVE_TO_PRIVATE_NO_VOCAL_WARNING");

        ContextCompat.registerReceiver(context, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Tolerates a receiver that is not registered, so onPause and onStop can both call it.
     */
    public void unregisterReceivers(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Single entry point for app broadcasts. A null action is ignored; each case reads its payload
     * from an extra keyed by the action name itself and hands it to the matching handler. Only the
     * do-not-disturb checks return early from the switch.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String LOG_TAG = CallsFragment.this.LOG_TAG + "_BroadcastReceiver";

            String action = intent.getAction();

            SDebug.Error(LOG_TAG, "action : " + (action == null ? "null" : action));

            if (action == null) {
                return;
            }

            switch (action) {

                // A call payload with neither group nor asset target is discarded in
                // OnCallStateChanged.
                case "CALL_STATE_RECEIVED ":

                    Call call = intent.getParcelableExtra("CALL_STATE_RECEIVED ");
                    OnCallStateChanged(call);

                    break;

                case "DEFAULT_GROUP_CHANGE_REQUEST":

                    Group group = intent.getParcelableExtra("DEFAULT_GROUP_CHANGE_REQUEST");
                    onDefaultGroupChangeRequestHandler(group);

                    break;

                case "DEFAULT_GROUP_CHANGED":

                    group = intent.getParcelableExtra("DEFAULT_GROUP_CHANGED");
                    onDefaultGroupChangedHandler(group);

                    break;

                case "FAILED_DEFAULT_GROUP_CHANGE_REQUEST":

                    group = intent.getParcelableExtra("FAILED_DEFAULT_GROUP_CHANGE_REQUEST");
                    onDefaultGroupChangeRequestFailedHandler(group);

                    break;

                case "REGISTRATION_STATUS_RECEIVED ":

                    // A missing extra yields 99, which RegistrationStatus.fromInteger converts
                    // like any other value; the handler repaints only if the result differs from
                    // voipStatus.
                    int voipRegistrationIntegerStatus = intent.getIntExtra("REGISTRATION_STATUS_RECEIVED ", 99);
                    RegistrationStatus newVoipStatus = RegistrationStatus.fromInteger(voipRegistrationIntegerStatus);

                    OnSipRegistrationReceivedHandler(newVoipStatus);

                    break;

                case "PTT_START_REQUEST":

                    // A missing extra yields SIP id 0, and a null call from the lookup makes
                    // OnPTTStartRequestHandler return without changes.
                    long ptt_start_sip_id = intent.getLongExtra("PTT_START_REQUEST", 0);
                    call = getCallForSipId(ptt_start_sip_id);
                    OnPTTStartRequestHandler(call);

                    break;

                case "PTT_STOP_REQUEST":



                    // Any stop request, from this fragment or elsewhere, resets the hint, unlocks
                    // the tabs and drops the gesture's call.
                    OnPTTStopRequestHandler();

                    eventCall = null;

                    break;

                case "PTT_PRESS_CONFIRMED":
                    // Press confirmations are ignored under do-not-disturb and accepted only when
                    // the destination id equals the selected group's id; neither the shown tab nor
                    // the signaling's isGroup flag is checked here.
                    if (isDnd)
                        return;

                    PTTSignaling pttConfirmed = intent.getParcelableExtra("PTT_PRESS_CONFIRMED");

                    if (AppParams.selectedGroup != null && pttConfirmed.destinationId == AppParams.selectedGroup.id) {
                        OnPTTPressHandler(pttConfirmed);
                    }

                    break;

                case "PTT_RELEASE_CONFIRMED":

                    if (isDnd)
                        return;
                    PTTSignaling pttStop = intent.getParcelableExtra("PTT_RELEASE_CONFIRMED");

                    // A release is applied only when it matches what the current tab shows: a
                    // group release for the selected group in the group tab, or a private release
                    // for the selected contact in the private tab. AppParams.isTalkPodN56N57
                    // devices rebuild their status text instead.
                    if ((AppParams.selectedGroup != null && pttStop.isGroup && isInGroupTab() && pttStop.destinationId == AppParams.selectedGroup.id)
                            || (!pttStop.isGroup && isInPrivateTab() && AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == pttStop.destinationId)) {
                        if (AppParams.isTalkPodN56N57) {
                            updateTalkPodUiWithCallStatus();
                        } else {
                            OnPTTReleaseHandler(pttStop);
                        }
                    }
                    break;

                case "DND_CHANGED":

                    // The extra is a string; Boolean.parseBoolean gives true only for true in any
                    // letter case, so a missing extra means do-not-disturb is off.
                    isDnd = Boolean.parseBoolean(intent.getStringExtra("DND_CHANGED"));
                    OnDNDChangedHandler();
                    break;

                case "internet_status_changed":

                    // A connectivity change re-derives the combined status, which repaints only if
                    // it differs from voipStatus.
                    OnSipRegistrationReceivedHandler(getVoipStatus());
                    break;

                case Intent.ACTION_HEADSET_PLUG:

                    try {

                        // The platform's state extra is 1 when a headset is plugged: plugged shows
                        // the earpiece option, unplugged shows AudioModule's current device.
                        // Errors are logged and the chooser is left as it was.
                        int headSetPluggedInt = intent.getIntExtra("state", 0);
                        boolean headSetPlugged = headSetPluggedInt == 1;

                        UpdateUI4SoundOption(headSetPlugged ? SoundOutput.EARPIECE : AudioModule.getSoundOutputDevice());
                    } catch (Exception e) {
                        SDebug.Error("Error handling HEADSET_PLUG: " + e.toString());
                    }

                    break;

                case "ASSETS_CHANGED":
                case "GROUPS_CHANGED":

                    // A changed asset or group list may remove the selected group, so it is
                    // replaced first, by the first voice group or by none, and then the group
                    // label is repainted.
                    checkUpdateSelectedGroupStillAssigned();
                    updateSelectedGroup(AppParams.selectedGroup);
                    break;

                case "ASSET_ARS":
                    OnARSReceivedHandler();
                    break;
                case "CONTACT_CHANGED":
                    Asset asset = intent.getParcelableExtra("CONTACT_CHANGED");
                    // CONTACT_CHANGED and MOVE_TO_PRIVATE both switch to the private tab with a
                    // spoken notice; the NO_VOCAL_WARNING variant below does the same silently.
                    MoveToPrivate(asset, true);
                    break;
                case "MOVE_TO_PRIVATE":
                    SDebug.Error(LOG_TAG, "====  Move to Private ===== ");
                    asset = intent.getParcelableExtra("MOVE_TO_PRIVATE");
                    MoveToPrivate(asset, true);
                    break;
                case "MOVE_TO_PRIVATE_NO_VOCAL_WARNING":
                    SDebug.Error(LOG_TAG, "====  Move to Private - no vocal warning ===== ");
                    asset = intent.getParcelableExtra("MOVE_TO_PRIVATE_NO_VOCAL_WARNING");
                    MoveToPrivate(asset, false);
                    break;
                case "MOVE_TO_GROUP":
                    SDebug.Error(LOG_TAG, "====  Move to Group ===== ");
                    group = intent.getParcelableExtra("MOVE_TO_GROUP");
                    MoveToGroup(group, true);
                    break;
            }
        }
    };

    /**
     * Shows the group tab, makes the given group the selected one and repaints for it. The spoken
     * group change notice plays only when requested and the service offers a vocal notification
     * module.
     */
    public void MoveToGroup(Group group, boolean notifyVocal) {
        SDebug.Error(LOG_TAG + "_MoveToGroup", "inside function");
        TabLayout.Tab tab = tabLayout.getTabAt(groupIndex);
        if (tab != null) {
            tab.select();
        }

        onDefaultGroupChangedHandler(group);

        if (notifyVocal && backgroundService != null && backgroundService.getVocalNotificationModule() != null) {
            backgroundService.getVocalNotificationModule().onGroupChanged(group);
        }
    }

    //region ON IN MAIN ACTIVITY

    public void MoveToPrivate(Asset asset, boolean notifyVocal) {
        // Stores the contact before selecting the private tab, because select() runs switchTab,
        // which repaints from AppParams.selectedVoiceAsset; reselecting a private tab already
        // shown repaints the same way. With notifyVocal and a service, the spoken notice depends
        // on whether the contact is online by name, and asset must then be non-null.
        SDebug.Error(LOG_TAG + "_MoveToPrivate", "inside function");
        AppParams.selectedVoiceAsset = asset;
        TabLayout.Tab tab = tabLayout.getTabAt(privateIndex);
        if (tab != null) {
            tab.select();
        }

        if (notifyVocal && backgroundService != null && backgroundService.getVocalNotificationModule() != null) {
            if (AppParams.isContactOnline(asset.name)) {
                backgroundService.getVocalNotificationModule().onContactChanged(asset);
            } else {
                backgroundService.getVocalNotificationModule().onContactIsOffline(asset);
            }
        }
    }

    private void OnSipRegistrationReceivedHandler(RegistrationStatus status) {

        // Repaints only on a status change. Leaving the successful state marks the remembered
        // group call OFFLINE before the repaint.
        if (voipStatus != status) {

            voipStatus = status;

            if (voipStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL && currentCall != null) {
                currentCall.updatePttState(PTTState.OFFLINE);
            }

            updateUIWithSipStatus(voipStatus);
        }
    }

    /**
     * Reports a refused group change, repaints with the group that stays selected, then refreshes
     * the call state for the current tab's target. A null group is logged and ignored.
     */
    private void onDefaultGroupChangeRequestFailedHandler(Group group) {

        if (group == null) {
            SDebug.Error(LOG_TAG, "onDefaultGroupChangeRequestFailedHandler with null");
            return;
        }

        Toast.makeText(context, SMisc.getString(R.string.failed_to_change_group_to, group.name), Toast.LENGTH_SHORT).show();

        onDefaultGroupChangedHandler(AppParams.selectedGroup);

        updateUIWithCallAndStatus(getCallForSipId(isInGroupTab() ? AppParams.currentGroupCall.getToGroupSipId() : (AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.sipId : 0)));
    }

    /**
     * Shows a group change in progress: a group call in progress that the user can end is stopped
     * when it belongs to another group, the group tab is forced, the label reads as changing to
     * the new group and the button shows JOINING. The selection itself changes only when
     * DEFAULT_GROUP_CHANGED arrives.
     */
    private void onDefaultGroupChangeRequestHandler(Group newGroup) {

        String LOG_TAG = this.LOG_TAG + "_onDefaultGroupChangeRequestHandler";

        SDebug.Error(LOG_TAG, "inside function onDefaultGroupChangeRequestHandler");

        if (newGroup == null) {
            SDebug.Error(LOG_TAG, "newGroup is null");
            return;
        }

        // && evaluates left to right, so a null currentGroupCall stops the test before isInCall is
        // called.
        if ((AppParams.currentGroupCall != null && AppParams.currentGroupCall.toGroupId != newGroup.id) && AppParams.currentGroupCall.isInCall()
                && AppParams.currentGroupCall.canEndCall(AppParams.loggedUser.asset.sipId, AppParams.loggedUser.asset.callPriority)) {
            OnPTTStopRequestHandler();
        }

        if (isInPrivateTab()) {
            SDebug.Error(LOG_TAG, "isInPrivateTab ==> move to group tab");
            TabLayout.Tab tab = tabLayout.getTabAt(groupIndex);
            if (tab != null) {
                tab.select();
            }
        }
        if (isInGroupTab()) {
            SDebug.Error(LOG_TAG, "isInGroupTab ==> change the selected group in UI");

            tvSelectedName.setText(SMisc.getString(R.string.changing_group_to, newGroup.name));
            selectedContactIcon.setImageResource(R.drawable.i_group);
            selectedContactIcon.setTag(R.drawable.i_group);
        }

        onCallJoining();
    }

    /**
     * Forces the group tab, stores the new group, where null clears the selection, and repaints
     * the call for the current target; SIP id falls back to 0 when no group call object exists.
     */
    private void onDefaultGroupChangedHandler(Group newGroup) {

        SDebug.Error(LOG_TAG + "_onDefaultGroupChangedHandler", " input group: " + newGroup);

        if (isInPrivateTab()) {
            SDebug.Error(LOG_TAG + "_onDefaultGroupChangedHandler", "isInPrivateTab ==> move to group tab");

            TabLayout.Tab tab = tabLayout.getTabAt(groupIndex);
            if (tab != null) {
                tab.select();
            }
        }

        updateSelectedGroup(newGroup);

        long sipId = AppParams.currentGroupCall != null ? (isInGroupTab() ? AppParams.currentGroupCall.getToGroupSipId() : (AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.sipId : 0)) : 0;
        updateUIWithCallAndStatus(getCallForSipId(sipId));
    }

    /**
     * Ignores null payloads and calls whose group id and asset id are both 0. Group calls become
     * currentCall, and every accepted call goes to updateUIWithCallAndStatus, which decides
     * whether it applies to the shown tab and target.
     */
    private void OnCallStateChanged(final Call call) {

        SDebug.Error(LOG_TAG, "OnCallStateChanged " + (call == null ? "null" : call.toString()));

        if(call == null) {
            return;
        }

        if (call.getToGroupId() == 0 && call.getToAssetId() == 0) {
            SDebug.Error("Radio OnCallStateChanged received for empty call info!!!! exiting!!!!!!!!!");
            return;
        }

        if (call.pttSignaling.isGroup) {
            currentCall = call;
        }
        updateUIWithCallAndStatus(call);
    }

    private void OnDNDChangedHandler() {
        updateUIWithSipStatus(getVoipStatus());
    }

    /**
     * Paints a transmission in progress. One from someone else shows RECEIVING, or
     * RECEIVING_OVERRIDE when the sender's priority exceeds the user's callPriority, with the
     * sender in the status line; the user's own shows IN_PROGRESS and the sending hint.
     */
    private void OnPTTInProgressHandler(Call call) {

        PTTSignaling pttSignaling = call.pttSignaling;
        SDebug.Error("Radio OnPTTInProgressHandler " + (pttSignaling == null ? "null" : pttSignaling.toString()));

        // This first repaint applies only to the selected group's destination and reads
        // AppParams.selectedGroup without a null check; the block further down repaints the button
        // for any remote sender anyway.
        if (pttSignaling != null && pttSignaling.assetId != AppParams.loggedUser.asset.id &&
                AppParams.selectedGroup.id == pttSignaling.destinationId) {
            buttonPTT.setBackgroundResource(pttSignaling.priority > AppParams.loggedUser.asset.callPriority ? PTTState.RECEIVING_OVERRIDE.getDrawableResId(isInGroupTab()) : PTTState.RECEIVING.getDrawableResId(isInGroupTab()));
        }

        Asset asset = null;
        if (pttSignaling != null) {
            asset = AppParams.FindAssetFromAssetId(pttSignaling.assetId);
        }

        Asset tier2Asset = null;
        if (pttSignaling != null) {
            tier2Asset = AppParams.FindAssetFromAssetId(pttSignaling.tier2Id);
        }

        // Sender label: the sender asset's name, or its SIP id when the asset is unknown; a known
        // tier2 asset replaces it with its own name or SIP id. Example: an unknown sender with SIP
        // id 1001 and a tier2 asset named Dispatch gives Dispatch.
        Object from = null;
        if (pttSignaling != null) {
            from = (asset != null ? asset.name : pttSignaling.assetSipId);
        }
        if (tier2Asset != null) {
            from = (tier2Asset.name != null ? tier2Asset.name : tier2Asset.sipId);
        }

        if (pttSignaling != null) {

            if (pttSignaling.assetId != AppParams.loggedUser.asset.id) {

                buttonPTT.setBackgroundResource(pttSignaling.priority > AppParams.loggedUser.asset.callPriority ? PTTState.RECEIVING_OVERRIDE.getDrawableResId(isInGroupTab()) : PTTState.RECEIVING.getDrawableResId(isInGroupTab()));
                tvCallStatus.setText(SMisc.getString(R.string.callInitiatedBy, from.toString()));
                tvCallHint.setText(SMisc.getString(R.string.receivingVoice));
                stopPTTAnimation();
            } else {
                buttonPTT.setBackgroundResource(PTTState.IN_PROGRESS.getDrawableResId(isInGroupTab()));
                tvCallStatus.setText(SMisc.getString(R.string.inProgress));
                tvCallHint.setText(SMisc.getString(R.string.sendingVoice));
                startPTTAnimation();
            }
        }
    }

    /**
     * Paints a PTT press. A remote press shows RECEIVING with the sender's name, falling back to
     * an Asset built from the sender's SIP id when unknown; the user's own press shows PRESSED and
     * the keep-holding hint.
     */
    private void OnPTTPressHandler(PTTSignaling pttSignaling) {

        SDebug.Error(LOG_TAG + "_OnPTTPressHandler", "inside function");

        // The PRESSED artwork set here for the selected group is replaced by RECEIVING just below
        // for every remote press; this check also reads AppParams.selectedGroup without a null
        // check.
        if (pttSignaling.assetId != AppParams.loggedUser.asset.id && AppParams.selectedGroup.id == pttSignaling.destinationId) {
            buttonPTT.setBackgroundResource(PTTState.PRESSED.getDrawableResId(isInGroupTab()));
        }

        if (pttSignaling.assetId != AppParams.loggedUser.asset.id) {

            buttonPTT.setBackgroundResource(PTTState.RECEIVING.getDrawableResId(isInGroupTab()));

            stopPTTAnimation();
            Asset asset = AppParams.FindAssetFromAssetId(pttSignaling.assetId);
            if (asset == null) {
                asset = new Asset(pttSignaling.assetSipId);
            }
            tvCallHint.setText(SMisc.getString(R.string.receivingVoice));
            tvCallStatus.setText(String.format(SMisc.getString(R.string.incomingCallWith), asset.name));
            stopPTTAnimation();
        } else {
            buttonPTT.setBackgroundResource(PTTState.PRESSED.getDrawableResId(isInGroupTab()));
            startPTTAnimation();
            tvCallStatus.setText(SMisc.getString(R.string.initiatingCall));
            tvCallHint.setText(SMisc.getString(R.string.keepHoldingPTT));
        }
    }

    /**
     * Adapter for call objects; a call without signaling is skipped.
     */
    private void OnPTTPressHandler(Call call) {
        PTTSignaling pttSignaling = call.pttSignaling;
        if (pttSignaling != null) {
            OnPTTPressHandler(pttSignaling);
        }
    }

    /**
     * Returns the button to IDLE with the press-and-hold hint and the idle status text.
     */
    private void OnPTTReleaseHandler(PTTSignaling pttSignaling) {
        SDebug.Error(LOG_TAG + "_OnPTTReleaseHandler", "inside function");
        buttonPTT.setBackgroundResource(PTTState.IDLE.getDrawableResId(isInGroupTab()));
        tvCallHint.setText(SMisc.getString(R.string.pressHoldPTT));
        tvCallStatus.setText(PTTState.IDLE.toString(context));
        stopPTTAnimation();
        if(pttSignaling != null && AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            if(pttSignaling.assetSipId == AppParams.loggedUser.asset.sipId) {
                stopPTTAnimation();
            }
        }
    }

    /**
     * Hangtime only resets the hint; button artwork and status text stay as the caller set them.
     */
    private void onCallHangtime() {
        SDebug.Error(LOG_TAG + "_onCallHangtime", "inside function");
        tvCallHint.setText(SMisc.getString(R.string.pressHoldPTT));

        stopPTTAnimation();
    }

    /**
     * Immediate feedback for a start request: a call in HANGTIME shows IN_PROGRESS, anything else
     * PRESSED. Tabs stay locked until OnPTTStopRequestHandler unlocks them, so the target cannot
     * change while transmitting. A null call changes nothing, tabs included.
     */
    private void OnPTTStartRequestHandler(Call call) {
        if (call == null)
            return;

        PTTState pttState = call.pttState == PTTState.HANGTIME ? PTTState.IN_PROGRESS : PTTState.PRESSED;
        buttonPTT.setBackgroundResource(pttState.getDrawableResId(isInGroupTab()));
        disableEnableTabs(false);
    }

    private void OnPTTStopRequestHandler() {
        onCallHangtime();
        disableEnableTabs(true);
    }

    /**
     * Paints an ended or unreachable target with the given state. Whenever a contact is selected
     * and the service exists, the contact offline text is also spoken, whichever tab is shown.
     */
    private void onCallDisconnected(PTTState pttState) {

        SDebug.Error(LOG_TAG + "_onCallDisconnected", "inside function");
        buttonPTT.setBackgroundResource(pttState.getDrawableResId(isInGroupTab()));
        tvCallHint.setText("");
        tvCallStatus.setText(pttState.toString(context));

        if (AppParams.selectedVoiceAsset != null && backgroundService != null) {
            String text = SMisc.getString(R.string.contact_offline, AppParams.selectedVoiceAsset.name);
            backgroundService.getVocalNotificationModule().playText(text);
        }

        stopPTTAnimation();
    }

    /**
     * Paints the JOINING state with an empty hint.
     */
    private void onCallJoining() {
        SDebug.Error(LOG_TAG + "_onCallJoining", "inside function");
        buttonPTT.setBackgroundResource(PTTState.JOINING.getDrawableResId(isInGroupTab()));
        tvCallHint.setText("");
        tvCallStatus.setText(PTTState.JOINING.toString(context));
        stopPTTAnimation();
    }

    /**
     * Toggles clickability of each tab view. Assumes the first child of tabLayout is the strip
     * holding one view per tab; the tab bar hidden on small screens is toggled the same way.
     */
    private void disableEnableTabs(boolean enable) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            vgTab.setClickable(enable);
        }
    }

    /**
     * Callbacks the host activity must provide; onAttach rejects hosts without them.
     */
    public interface MainEvents {
        void onVoicePermissionRequest();
        void onCallFragmentContactSelected(Asset selectedVoiceAsset);

        void onDeveloperChanged(boolean isDeveloper);
    }

    /**
     * Checks the selected group still resolves through FindGroupFromAssetId with its id. If not,
     * the first voice group in AppParams.groups becomes selected and DEFAULT_GROUP_CHANGED is
     * broadcast; with no voice group the selection is cleared. A group that still resolves is left
     * alone.
     */
    private void checkUpdateSelectedGroupStillAssigned() {

        SDebug.Error(LOG_TAG, "checkUpdateSelectedGroupStillAssigned");
        synchronized (Collections.unmodifiableList(AppParams.groups)) {
            Group selectedGroup = (AppParams.selectedGroup != null) ? AppParams.FindGroupFromAssetId(AppParams.selectedGroup.id) : null;
            if (selectedGroup == null) {
                selectedGroup = null;
                for (Group group : AppParams.groups) {
                    if (group.isVoiceGroup) {
                        selectedGroup = group;
                        break;
                    }
                }
                if (selectedGroup != null) {
                    AppParams.selectedGroup = selectedGroup;
                    SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGED", AppParams.selectedGroup);
                } else {
                    updateSelectedGroup(null);
                }
            }
        }


    }

    /**
     * Stores the group and repaints the label. null is passed as the contact, so in the private
     * tab the label keeps its text while a contact is selected.
     */
    public void updateSelectedGroup(Group group) {

        AppParams.selectedGroup = group;
        setSelectedContactName(null);
    }

    /**
     * Stores the private contact and repaints the label with it.
     */
    public void updatePrivateContact(Asset contact) {

        AppParams.selectedVoiceAsset = contact;
        setSelectedContactName(contact);
    }

    public Asset getSelectedContact() {
        return null;
    }

    //endregion ON IN MAIN ACTIVITY

    private boolean isInGroupTab() {
        return tabLayout.getSelectedTabPosition() == groupIndex;
    }

    private boolean isInPrivateTab() {
        return tabLayout.getSelectedTabPosition() == privateIndex;
    }

    /**
     * Runs for every tab selection. A two-way call on the remembered group call blocks the change:
     * false is returned and nothing repaints. Otherwise the tab name is saved, the call and label
     * for the new tab's target are repainted and the menu icons are swapped.
     */
    private boolean switchTab(int index) {

        if (AppParams.loggedUser != null && currentCall != null) {
            if (currentCall.isInTwoWayCall(AppParams.loggedUser.assetId)) {
                return false;
            }
        }

        AppParams.selectedTab = index == groupIndex ? "GROUP" : "PRIVATE";

        // Repaints for whichever tab is now selected, group or private.
        moveToPrivate(AppParams.selectedVoiceAsset);

        toggleTabIcon(index);

        return true;
    }

    /**
     * Shows the menu item for the tab that is not selected: the private item in the group tab, the
     * group item in the private tab. Items absent from the menu are skipped.
     */
    private void toggleTabIcon(int index) {

        if (menu != null) {
            MenuItem privateIcon = menu.findItem(R.id.action_private);
            if (privateIcon != null) {
                privateIcon.setVisible(index == groupIndex);
            }
            MenuItem groupIcon = menu.findItem(R.id.action_group);
            if (groupIcon != null) {
                groupIcon.setVisible(index == privateIndex);
            }
        }
    }

    private void moveToPrivate(Asset privateAsset) {

        // The group tab uses the selected group's SIP id rather than the group call's, the private
        // tab the given contact's; 0 when absent.
        long sipId = isInGroupTab() ? (AppParams.selectedGroup != null ? AppParams.selectedGroup.sipId : 0) : (privateAsset != null ? privateAsset.sipId : 0);
        updateUIWithCallAndStatus(getCallForSipId(sipId));
        setSelectedContactName(privateAsset);
    }

    /**
     * Builds the line listing an active alert's participants for the group label. SIP id 0, or a
     * call without an alert whose assetId is positive, gives an empty string. Each id becomes the
     * asset's name, an Asset built from the id when unknown, or the R.string.me text for the
     * logged user.
     */
    private String getEmergencyList(long sipId) {

        if (sipId == 0)
            return "";

        String result = "";
        Call call = getCallForSipId(sipId);

        if (call != null && call.alertAction != null && call.alertAction.assetId > 0) {

            StringBuilder sb = new StringBuilder();

            for (Long id : call.alertAction.assetIds) {
                Asset asset = AppParams.FindAssetFromAssetId(id);
                if (asset == null) {
                    asset = new Asset(id);
                }

                if (AppParams.loggedUser.assetId == id) {
                    asset.name = SMisc.getString(R.string.me);
                }

                sb.append(asset.name);
                sb.append(", ");
            }

            // Cuts at the last comma to drop the trailing separator. Example: Alpha, me, becomes
            // Alpha, me.
            if (sb.toString().endsWith(", ")) {
                sb = new StringBuilder(sb.substring(0, sb.toString().lastIndexOf(',')));
            }

            // Starts with a newline so the list sits on its own line under the group name.
            result = "\n" + SMisc.getString(R.string.emergency_call, sb.toString());
        }

        return result;
    }

    /**
     * With a contact, returns the listening-on text for it. Without one, returns the not-listening
     * text only when no contact is selected; otherwise an empty string, which
     * setSelectedContactName treats as keeping the current label.
     */
    private String getTextForPrivateTab(Asset privateAsset) {
        String name = "";

        name = privateAsset == null ?
                (AppParams.selectedVoiceAsset == null ? SMisc.getString(R.string.notListeningOnAnyAsset) : "") :
                SMisc.getString(AppParams.isTalkPodN56N57 ? R.string.listeningOnAssetTalkpod : R.string.listeningOnAsset, privateAsset.name);

        return name;
    }

    /**
     * Group label: the selected group's name plus any alert participant line, or the not-listening
     * text, wrapped in the listening-on-group format for the device.
     */
    private String getTextForGroupTab() {

        String name = "";

        long sipId = AppParams.selectedGroup != null ? AppParams.selectedGroup.sipId : 0;
        name = (AppParams.selectedGroup != null ? AppParams.selectedGroup.name + getEmergencyList(sipId) : SMisc.getString(R.string.notListeningOnAnyGroup));

        name = SMisc.getString(AppParams.isTalkPodN56N57 ? R.string.listeningOnGroupTalkpod : R.string.listeningOnGroup, name);

        return name;
    }

    /**
     * SIP id of the shown target: the selected contact in the private tab, otherwise the selected
     * group rather than AppParams.currentGroupCall; 0 when absent.
     */
    private long getSipId() {
        long ret;

        if (isInPrivateTab()) {
            ret = AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.sipId : 0;
        } else {
            ret = AppParams.selectedGroup != null ? AppParams.selectedGroup.sipId : 0;
        }

        return ret;
    }

    /**
     * Repaints the target label, icon and container color for the current tab. An empty text
     * leaves the label as it is. The icon's tag holds its drawable id. The container turns red
     * when the shown target's call carries an alert action, accent otherwise. Under
     * AppParams.isBelfone the label is copied into tvGroupAssetName.
     */
    private void setSelectedContactName(Asset privateAsset) {

        SDebug.Error(LOG_TAG + "_setSelectedContactName", "inside function setSelectedContactName");

        String text = "";

        if (isInPrivateTab()) {
            text = getTextForPrivateTab(privateAsset);
        } else if (isInGroupTab()) {
            text = getTextForGroupTab();
        }

        if (!text.isEmpty()) {
            tvSelectedName.setText(text);
        }

        int imageId = isInGroupTab() ? R.drawable.i_group : R.drawable.i_private;
        selectedContactIcon.setImageResource(imageId);
        selectedContactIcon.setTag(imageId);


        Call call = getCallForSipId(getSipId());
        // A call found here is expected to carry pttSignaling.
        int colorId = call != null && call.pttSignaling.isAlertAction ? R.color.colorFailed : R.color.colorAccent;
        layoutTopContainer.setBackgroundColor(ContextCompat.getColor(context, colorId));

        if(AppParams.isBelfone) {
            tvGroupAssetName.setText(tvSelectedName.getText());
        }
    }

    /**
     * Paints the screen for the combined registration state. Registered and not in do-not-disturb:
     * controls enabled, hint and status set from the selection, then the shown target's call
     * painted. Otherwise: OFFLINE button, controls locked, sound chooser hidden and notify-end
     * broadcast. updateUIWithCallAndStatus calls back here under do-not-disturb, which always
     * lands in the offline branch, so the two cannot loop.
     */
    private void updateUIWithSipStatus(RegistrationStatus status) {

        SDebug.Error(LOG_TAG, "updateUIWithSipStatus: " + status);

        // selected group could be null and registration status still REGISTRATION_SUCCESSFUL

        int color = SMisc.getColor(context, R.color.colorOffline);
        tvCallStatus.setTextColor(color);
        tvCallHint.setTextColor(color);

        if (status == RegistrationStatus.REGISTRATION_SUCCESSFUL && !isDnd) {

            layoutTopContainer.setEnabled(true);

            disableEnableTabs(true);

            tvCallHint.setTextColor(SMisc.getColor(context, R.color.colorOffline));

            // The hint is empty when the private tab has no contact or when no group is selected,
            // whichever tab is shown; the status reads pttOffline only when the current tab lacks
            // its target.
            tvCallHint.setText((AppParams.selectedVoiceAsset == null && isInPrivateTab()) || (AppParams.selectedGroup == null) ? "" : SMisc.getString(R.string.pressHoldPTT));
            tvCallStatus.setText((AppParams.selectedVoiceAsset == null && isInPrivateTab()) ? SMisc.getString(R.string.pttOffline) : ((AppParams.selectedGroup == null && isInGroupTab() ? SMisc.getString(R.string.pttOffline) : "")));

            Call call = getCallForSipId(getSipId());

            // A private call still JOINING re-broadcasts CONTACT_CHANGED with the stored selected
            // contact, which mReceiver turns into a move to the private tab with a spoken notice.
            if (call != null && call.pttSignaling != null && !call.pttSignaling.isGroup) {
                if (call.pttState == PTTState.JOINING) {

                    Asset asset = AppParams.FindAssetFromAssetId(AppParams.selectedVoiceAsset != null ? AppParams.selectedVoiceAsset.id : 0);

                    if (asset != null) {
                        SMisc.notifyBroadcast(context, "CONTACT_CHANGED", asset);
                    }
                }
            }

            updateUIWithCallAndStatus(call);

            UpdateUI4SoundOption(AudioModule.getSoundOutputDevice());
        } else {

            buttonPTT.setBackgroundResource(PTTState.OFFLINE.getDrawableResId(isInGroupTab()));

            layoutTopContainer.setEnabled(false);

            disableEnableTabs(false);

            setSelectedContactName(AppParams.selectedVoiceAsset);

            stopPTTAnimation();
            tvCallHint.setText("");

            tvCallStatus.setTextColor(SMisc.getColor(context, R.color.colorHintEnd));
            // Message precedence: the do-not-disturb text while registered; otherwise the
            // disconnected text, replaced by the no-voice-permission text when the microphone is
            // not allowed.
            int messageId = R.string.isDnd;
            if (status != RegistrationStatus.REGISTRATION_SUCCESSFUL) {
                messageId = R.string.sipDisconnectedNoCall;
                if (PermissionsModule.isMicrophoneAllowed(context) != PermissionsModule.PermissionResult.ALLOWED) {
                    messageId = R.string.noVoicePermission;
                }
            }
            tvCallStatus.setText(SMisc.getString(messageId));

            UpdateUI4SoundOption(SoundOutput.NO_SOUND);
            SMisc.notifyBroadcast(context, "notify-end");
        }

        setVoiceStatusUI(status);
    }

    /**
     * Paints one call's state when it belongs to the shown target. Order: offline when either
     * registration is missing, do-not-disturb handed to updateUIWithSipStatus, no logged user
     * skipped, null call painted OFFLINE. An unfinished alert pulls the view to the group tab.
     * Outside AppParams.isTalkPodN56N57, calls for the other tab or another target are dropped.
     * Then busy state, label, status and button are set and the per-state handler finishes.
     */
    private void updateUIWithCallAndStatus(Call call) {

        SDebug.Error(LOG_TAG, "____________________________________________________________________________");
        SDebug.Error(LOG_TAG, "updateUIWithCallAndStatus " + (call == null ? "null" : call.toString()));
        SDebug.Error(LOG_TAG, "voip: " + voipStatus +" | hubStatus: " + AppParams.hubRegistrationStatus);

        if ((AppParams.voipRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL) ||
                (AppParams.hubRegistrationStatus != RegistrationStatus.REGISTRATION_SUCCESSFUL)) {
            tvCallStatus.setText(PTTState.OFFLINE.toString(context));
            buttonPTT.setBackgroundResource(PTTState.OFFLINE.getDrawableResId(isInGroupTab()));
            return;
        }

        if (isDnd) {
            updateUIWithSipStatus(getVoipStatus());
            return;
        }

        if (AppParams.loggedUser == null) {
            return;
        }

        if (call == null) {

            onCallDisconnected(PTTState.OFFLINE);
            return;
        }

        // Selecting the group tab here runs switchTab through the listener, which repaints for the
        // group target before this call continues.
        if(call.alertAction != null && !call.alertAction.isCallEnd() && !isInGroupTab()) {

            TabLayout.Tab tab = tabLayout.getTabAt(groupIndex);
            if (tab != null) {
                tab.select();
            }
        }

        if (!AppParams.isTalkPodN56N57) {
            if ((call.pttSignaling.isGroup && !isInGroupTab()) || (!call.pttSignaling.isGroup && !isInPrivateTab())) {
                SDebug.Error(LOG_TAG, "updateUIWithCallAndStatus: received for other call tab  isGroup: " + call.pttSignaling.isGroup + "_" + isInGroupTab() + "_" + isInPrivateTab());
                return;
            }

            // Private calls match when the selected contact is either sender or destination, so
            // both directions of a private conversation show. Example: selected contact id 12
            // matches a call from 12 to the user and one from the user to 12.
            if (!((isInGroupTab() && call.pttSignaling.isGroup && AppParams.selectedGroup != null && AppParams.selectedGroup.id == call.getToGroupId())
                    || (isInPrivateTab() && AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == call.pttSignaling.assetId)
                    || (isInPrivateTab() && AppParams.selectedVoiceAsset != null && AppParams.selectedVoiceAsset.id == call.pttSignaling.destinationId))) {

                if (AppParams.selectedVoiceAsset == null && isInPrivateTab()) {
                    onCallDisconnected(PTTState.OFFLINE);
                }

                SDebug.Error(LOG_TAG, "updateUIWithCallAndStatus not for selected asset or group");
                return;
            }
        }

        // Busy means a two-way call, or an outgoing call in progress by the user; then the contact
        // picker and the tabs are locked.
        boolean isBusy = false;

        if (call.isInTwoWayCall(AppParams.loggedUser.assetId) || (call.isInCall() && call.isOutgoingCall(AppParams.loggedUser.asset.sipId))) {
            isBusy = true;
        }

        layoutTopContainer.setEnabled(!isBusy);
        layoutTopContainer.setBackgroundColor(ContextCompat.getColor(context, call.pttSignaling.isAlertAction ? R.color.colorFailed : R.color.colorAccent));

        disableEnableTabs(layoutTopContainer.isEnabled());

        setSelectedContactName(AppParams.selectedVoiceAsset);

        tvCallHint.setTextColor(SMisc.getColor(context, R.color.colorOffline));
        tvCallStatus.setTextColor(SMisc.getColor(context, R.color.colorOffline));

        tvCallStatus.setText(call.pttState.toString(context));
        buttonPTT.setBackgroundResource(call.pttState.getDrawableResId(isInGroupTab()));

        if (AppParams.isTalkPodN56N57) {
            updateTalkPodUiWithCallStatus();
        } else {

            SDebug.Debug(LOG_TAG, "*** OnCallStateChanged " + call.toString());

            // States other than the six listed keep only the generic status and button set above.
            if (call.pttState == PTTState.PRESSED) {
                OnPTTPressHandler(call);
            } else if (call.pttState == PTTState.IN_PROGRESS || call.pttState == PTTState.RECEIVING) {
                OnPTTInProgressHandler(call);
            } else if (call.pttState == PTTState.IDLE) {
                OnPTTReleaseHandler(call.pttSignaling);
            } else if (call.pttState == PTTState.HANGTIME) {
                onCallHangtime();
            } else if (call.pttState == PTTState.OFFLINE) {
                onCallDisconnected(call.pttState);
            } else if (call.pttState == PTTState.JOINING) {
                onCallJoining();
            }
        }
    }

    /**
     * Status text for AppParams.isTalkPodN56N57 devices, based on active calls. One call is used
     * as is; with two, the first whose kind, group or private, matches the shown tab is used; with
     * none, more than two, or two that both mismatch, the text is left unchanged. The text tells
     * whether the user or someone else is talking and whether the call belongs to the other tab.
     */
    private void updateTalkPodUiWithCallStatus() {
        if (!AppParams.isTalkPodN56N57) {
            return;
        }

        Call call;
        ArrayList<Call> incomingCalls = getIncomingCalls();

        if(incomingCalls.size() == 1) {
            call = incomingCalls.get(0);
        } else if(incomingCalls.size() == 2) {
            Call call1 = incomingCalls.get(0);
            Call call2 = incomingCalls.get(1);

            if((call1.pttSignaling.isGroup && isInGroupTab()) || (!call1.pttSignaling.isGroup && isInPrivateTab())) {
                call = call1;
            } else if((call2.pttSignaling.isGroup && isInGroupTab()) || (!call2.pttSignaling.isGroup && isInPrivateTab())) {
                call = call2;
            } else {
                return;
            }
        } else {
            return;
        }

        PTTSignaling signaling = call.pttSignaling;

        Asset sender = AppParams.FindAssetFromAssetId(signaling.assetId);
        Asset delegate = AppParams.FindAssetFromAssetId(signaling.tier2Id);

        // Speaker label as in OnPTTInProgressHandler: sender name or SIP id, replaced by a known
        // tier2 asset's name or SIP id.
        Object from = (sender != null ? sender.name : signaling.assetSipId);
        if (delegate != null) {
            from = (delegate.name != null ? delegate.name : delegate.sipId);
        }

        tvCallStatus.setTextColor(SMisc.getColor(context, R.color.colorBlack));

        String text;

        if (signaling.assetId != AppParams.loggedUser.asset.id) {
            if (signaling.isGroup) {
                if (isInGroupTab()) {
                    text = SMisc.getString(R.string.receivingCallInSpecificWindowTalkpod, from.toString());
                } else {
                    text = SMisc.getString(R.string.receivingGroupCallInPrivateTalkpod, from.toString());
                }
            } else {
                if (isInGroupTab()) {
                    text = SMisc.getString(R.string.receivingPrivateCallInGroupTalkpod, from.toString());
                } else {
                    text = SMisc.getString(R.string.receivingCallInSpecificWindowTalkpod, from.toString());
                }
            }
        } else {
            // For the user's own call shown in the other tab, the target group or contact is
            // looked up by id and its name used; the lookup is expected to find it.
            if (signaling.isGroup) {
                if (isInGroupTab()) {
                    text = SMisc.getString(R.string.callInitiatedByTalkpod);
                } else {
                    text = SMisc.getString(R.string.makingGroupCallInPrivateTalkpod, AppParams.FindGroupFromSIPId(call.toGroupSipId).name);
                }
            } else {
                if (isInGroupTab()) {
                    text = SMisc.getString(R.string.makingPrivateCallInGroupTalkpod, AppParams.FindAssetFromId(call.toAssetId).name);
                } else {
                    text = SMisc.getString(R.string.callInitiatedByTalkpod);
                }
            }
        }
        tvCallStatus.setText(text);
    }

    /**
     * Collects the VoIP module's calls that are IN_PROGRESS, in HANGTIME, or IDLE with an alert
     * action on the same group as AppParams.currentGroupCall. Empty when there is no service or
     * module.
     */
    private ArrayList<Call> getIncomingCalls() {
        ArrayList<Call> incomingCalls = new ArrayList<>();
        if(backgroundService != null && backgroundService.getVoIPModule() != null) {
            ArrayList<Call> calls = backgroundService.getVoIPModule().getCalls();
            for (Call call : calls) {
                // The group comparison runs only for IDLE calls with an alert action, and reads
                // AppParams.currentGroupCall without a null check.
                if(call.pttState == PTTState.IN_PROGRESS || call.pttState == PTTState.HANGTIME || (call.pttState == PTTState.IDLE && call.alertAction != null && AppParams.currentGroupCall.toGroupId == call.toGroupId)) {
                    incomingCalls.add(call);
                }
            }
        }

        return incomingCalls;
    }

    private TextView tvSoundOp1, tvSoundOp2;
    private ImageView ivSoundOp1, ivSoundOp2;

    /**
     * Paints the sound output chooser; AppParams.isTalkPodN56N57 and AppParams.isInricoT292
     * devices hide it. EARPIECE and SPEAKER store the choice and show it collapsed: only the first
     * icon, for the current output, is visible, while the hidden second option is labelled with
     * the other output so a tap can switch to it. NO_SOUND hides everything; UNKNOWN shows both
     * options, which is how the chooser expands. Only the first two change soundOutput.
     */
    private void UpdateUI4SoundOption(SoundOutput soundOutputType) {

        if (AppParams.isTalkPodN56N57 || AppParams.isInricoT292) {
            ivSoundOp1.setVisibility(View.INVISIBLE);
            tvSoundOp1.setVisibility(View.INVISIBLE);
            tvSoundOp2.setVisibility(View.INVISIBLE);
            ivSoundOp2.setVisibility(View.INVISIBLE);
            return;
        }

        switch (soundOutputType) {
            case EARPIECE:

                soundOutput = SoundOutput.EARPIECE;
                ivSoundOp1.setVisibility(View.VISIBLE);
                tvSoundOp1.setVisibility(View.INVISIBLE);
                tvSoundOp2.setVisibility(View.INVISIBLE);
                ivSoundOp2.setVisibility(View.INVISIBLE);
                ivSoundOp1.setImageResource(R.drawable.l_call_b);
                ivSoundOp2.setImageResource(R.drawable.i_speaker);
                tvSoundOp1.setText(SMisc.getString(R.string.soundOutputEarpiece));
                tvSoundOp2.setText(SMisc.getString(R.string.soundOutputSpeaker));
                break;
            case SPEAKER:

                soundOutput = SoundOutput.SPEAKER;
                ivSoundOp1.setVisibility(View.VISIBLE);
                tvSoundOp1.setVisibility(View.INVISIBLE);
                tvSoundOp2.setVisibility(View.INVISIBLE);
                ivSoundOp2.setVisibility(View.INVISIBLE);
                ivSoundOp1.setImageResource(R.drawable.i_speaker);
                ivSoundOp2.setImageResource(R.drawable.l_call_b);
                tvSoundOp1.setText(SMisc.getString(R.string.soundOutputSpeaker));
                tvSoundOp2.setText(SMisc.getString(R.string.soundOutputEarpiece));
                break;

            case NO_SOUND:
                tvSoundOp1.setVisibility(View.INVISIBLE);
                ivSoundOp1.setVisibility(View.INVISIBLE);
                tvSoundOp2.setVisibility(View.INVISIBLE);
                ivSoundOp2.setVisibility(View.INVISIBLE);
                break;

            case UNKNOWN:
                tvSoundOp1.setVisibility(View.VISIBLE);
                ivSoundOp1.setVisibility(View.VISIBLE);
                tvSoundOp2.setVisibility(View.VISIBLE);
                ivSoundOp2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Two-step chooser. While the second option is hidden, any tap expands it. Once shown, the
     * tapped option's label, compared with the speaker text, decides the output and the chooser
     * collapses. A change goes to AudioModule and is saved as autoSpeaker. Example: on EARPIECE,
     * tap the icon to expand, then the second option labelled speaker: output becomes SPEAKER and
     * autoSpeaker true; tapping the first option instead keeps EARPIECE and saves nothing.
     */
    private final View.OnClickListener soundOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            SoundOutput prevSoundOutput = soundOutput;
            if (tvSoundOp2.getVisibility() != View.VISIBLE) {
                UpdateUI4SoundOption(SoundOutput.UNKNOWN);
            } else {
                if(view == tvSoundOp2 || view == ivSoundOp2) {
                    soundOutput = tvSoundOp2.getText().equals(SMisc.getString(R.string.soundOutputSpeaker)) ? SoundOutput.SPEAKER : SoundOutput.EARPIECE;
                    UpdateUI4SoundOption(soundOutput);
                } else {
                    soundOutput = tvSoundOp1.getText().equals(SMisc.getString(R.string.soundOutputSpeaker)) ? SoundOutput.SPEAKER : SoundOutput.EARPIECE;
                    UpdateUI4SoundOption(soundOutput);
                }

            }
            if (prevSoundOutput != soundOutput) {
                AudioModule.setSoundOutputDevice(soundOutput);
                PreferenceHelper.saveLoggerUserSetting("autoSpeaker", soundOutput == SoundOutput.SPEAKER);
                AppParams.AUTO_SPEAKER = (soundOutput == SoundOutput.SPEAKER);
            }
        }
    };

    private void OnARSReceivedHandler() {

    }

    public void stopPTTAnimation() {

    }

    private void startPTTAnimation() {

    }
}
