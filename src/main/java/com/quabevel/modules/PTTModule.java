/*
 * Runs the push-to-talk floor on the client: a local press or stop, keyed by a call's SIP id, and
 * server answers (accept, deny, pressed, in progress, release) move a Call's PTT state between
 * idle, pressed, in progress and hangtime. Each state is mirrored into the VoIP module,
 * AppParams.currentGroupCall and a "CALL_STATE_RECEIVED " broadcast. A press from idle is sent
 * over the socket module and arms an accept/deny timer, and crtPttSignaling remembers it for the
 * argument-less accept and deny handlers. A stop arms a per-call hangtime timer whose expiry
 * releases the call through OnPTTStopFinish.
 */
package com.quabevel.modules;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.enums.PTTState;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IVOIP;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.services.BackgroundService;

import java.util.Date;
import java.util.HashMap;

public class PTTModule {

    private static final String LOG_TAG = PTTModule.class.getName();

    // *********************************************************************************************
    // GET THE REQUIRED MODULES DEPENDENCE
    // *********************************************************************************************

    private Context context;
    /**
     * These three are refreshed by GetOtherModules at the start of each public handler; voipModule
     * is null-checked before most uses, socketIoModule and backgroundService are used without
     * checks.
     */
    private BackgroundService backgroundService;
    private IVOIP voipModule;
    private SocketIoModule socketIoModule;

    // *********************************************************************************************
    // PTT ACCEPT DENY TIMER
    // *********************************************************************************************

    private CountDownTimer countDownAcceptDeny;
    /**
     * True only from the moment PTTStartRequestFromIdleState starts the timer until an accept,
     * deny, in-progress, stop or timeout clears it; it gates the accept and deny handlers and
     * decides whether OnPTTStopFinish sends a release.
     */
    private boolean countDownAcceptDenyisRunning = false;
    public boolean isAcceptDenyRunning() {
        return this.countDownAcceptDenyisRunning;
    }

    // *********************************************************************************************
    // DYNAMIC PTT STRUCTURE
    // *********************************************************************************************

    private PTTSignaling crtPttSignaling;
    /**
     * Epoch milliseconds from Date.getTime(), 0 until first set; nothing in this class resets
     * them, so each keeps the value of the last event that wrote it.
     */
    private long unmutedTime = 0, mutedTime = 0, openSpeakerTime = 0, pttAcceptReceivedTime = 0;
    public long getUnmutedTime() { return unmutedTime; }
    public long getMutedTime() { return mutedTime; }
    public long getOpenSpeakerTime() { return openSpeakerTime; }
    public long getPTTAcceptReceivedTime() { return pttAcceptReceivedTime; }

    // *********************************************************************************************
    // CONSTRUCTOR
    // *********************************************************************************************
    public PTTModule(Context context) {
        this.context = context;
    }

    /**
     * If BackgroundService has no instance, voipModule and socketIoModule are not cleared but keep
     * whatever an earlier call assigned.
     */
    private void GetOtherModules() {
        backgroundService = BackgroundService.getInstance();
        if(backgroundService != null) {
            voipModule = backgroundService.getVoIPModule();
            socketIoModule = backgroundService.getSocketIoPModule();
        }
    }

    // *********************************************************************************************
    // START PTT REQUEST
    // *********************************************************************************************
    public void OnPTTStartRequestHandler(Long sipId) {
        // Checks run in a fixed order: audio permission, a pending enter-group response, an
        // unanswered earlier press and an unknown call each end the request before any state is
        // touched, and only then is the current floor holder examined.
        final String METHOD_TAG = LOG_TAG + "_OnPTTStartRequestHandler";
        SDebug.Debug(METHOD_TAG, "sipId: " + sipId);

        // GET THE REQUIRED MODULES
        GetOtherModules();

        if(!backgroundService.checkAudioPermission())
        {
            SDebug.Debug(METHOD_TAG, "There is no audio permision");
            return;
        }

        if (backgroundService.isWaitingForEnterGroupResponse) {
            SDebug.Error(METHOD_TAG, "OnPTTStartRequestHandler: not allowed due to waiting forenterGroup request");
            return;
        }

        // EXIT SAFTEY REJECT ALL
        if (countDownAcceptDenyisRunning) {
            SDebug.Debug(METHOD_TAG,  "call is waiting for accept deny - in progress");
            return;
        }

        // FIND THE TARGET CALL BY SIPID
        Call call = voipModule != null ? voipModule.getCall(sipId) : null;
        if (call == null) {
            return;
        }

        SDebug.Error(METHOD_TAG, call.toString());

        // CALL IS ALREADY IN PROGRESS
        if (call.pttState == PTTState.PRESSED || call.pttState == PTTState.IN_PROGRESS || call.pttState == PTTState.RECEIVING) {
            // THE CURRENT CALL IS ALREADY IN PROGRESS BY THE CURRENT ASSET
            if (call.pttSignaling.assetSipId == AppParams.loggedUser.asset.sipId) {
                SDebug.Error(METHOD_TAG, "ptt is already in progress");
                return;
            }

            // THE CURRENT CALL CAN BE OVERRIDDEN ONLY BASED ON THE CALL PRIORITY
            if (call.pttSignaling.priority > AppParams.loggedUser.asset.callPriority) {
                SDebug.Error(METHOD_TAG, "CALL can be override due to priority");
            } else {
                SDebug.Error(METHOD_TAG, "Cannot override the current call, the priority of the asset: " + call.pttSignaling.assetId + " is lower or equal");
                return;
            }
        }

        // CREATE THE SIGNALING STRUCT
        PTTSignaling pttSignaling = PopulateSignalingStructure(sipId);
        // Stored before branching so that a later accept or deny, which carries no call id,
        // resolves its call from this signaling; it is overwritten on every press that passes the
        // checks.
        this.crtPttSignaling = pttSignaling;

        // ASK ACCESS PTT WHEN THE CALL IS IN HANGTIME
        if (call.isInHangTime())
        {
            this.PTTStartRequestFromHangtimeState(pttSignaling, call, sipId);
        }
        // ASK ACCESS PTT WHEN THE CALL IS ALREADY IDLE OR OFFLINE
        else
        {
            this.PTTStartRequestFromIdleState(pttSignaling, call, sipId);
        }
    }

    // *********************************************************************************************
    // STOP PTT REQUEST
    // *********************************************************************************************
    public void OnPTTStopRequestHandler(Long sipId) {
        // Ends a local press; the accept/deny wait is cancelled before any check, so a stop ends
        // the wait even when one of the checks below then returns early.
        final String METHOD_TAG = LOG_TAG + "_OnPTTStopRequestHandler";
        SDebug.Debug(METHOD_TAG, "sipId: " + sipId);

        GetOtherModules();

        // FIND THE TARGET CALL BY SIPID
        Call call = voipModule != null ? voipModule.getCall(sipId) : null;
        if (call == null) {
            return;
        }

        SDebug.Error(METHOD_TAG, call.toString());

        this.stopCountDownAcceptDeny();

        // CHECK IF THE CURRENT CALL IS BEING CONTROLLED BY SOMEONE ELSE => EXIT
        if (call.pttSignaling != null && call.pttSignaling.assetSipId != AppParams.loggedUser.asset.sipId && call.pttSignaling.assetSipId > 0) {
            SDebug.Error(METHOD_TAG, "exit ==> the call was started by someone else");
            return;
        }

        // CHECK IF THE USER IS NOT PRESSING THE PTT - EXIT
        if (call.pttState != PTTState.PRESSED && call.pttState != PTTState.IN_PROGRESS && call.pttState != PTTState.OFFLINE) {
            SDebug.Error(METHOD_TAG, "exit ==> pttState is not \"pressed\" or \"in_progress\" or \"offline\" ");
            return;
        }

        // LEAVE THE PRIVATE CALL WITH THE TARGET ASSET
        Asset asset = AppParams.FindAssetFromSIPId(sipId);
        // Only SIP ids that resolve to an asset, that is private calls, leave the private call
        // here.
        if (asset != null && voipModule != null) {
            voipModule.leavePrivateCall(asset.id, asset.sipId);
        }

        // ON STOP REQUEST -> PUT THE USER IN HANGTIME
        if (call.pttState == PTTState.IN_PROGRESS) {
            this.goToHangtimeState(call, sipId);
        }

        // Runs for every call that passed the checks, so the release always follows after
        // hangTimeMs unless a new press from hangtime cancels the timer first.
        this.stopCallAfterHangtime(sipId);
    }

    // *********************************************************************************************
    // ACCEPT PTT HANDLER
    // *********************************************************************************************
    public void OnPTTAcceptedHandler() {
        final String METHOD_TAG = LOG_TAG + "_OnPTTAcceptedHandler";
        // Answers the request held in crtPttSignaling; the receipt time is recorded before the
        // waiting check, so even an unexpected accept updates pttAcceptReceivedTime.
        SDebug.Error(METHOD_TAG, crtPttSignaling.toString());

        GetOtherModules();

        this.pttAcceptReceivedTime = new Date().getTime();

        // UNKNOWN INTENT
        if (!this.countDownAcceptDenyisRunning) {
            // An accept that arrives after the wait ended (timeout, stop or deny) is answered with
            // an immediate release of the same signaling, handing the floor straight back.
            SDebug.Error(LOG_TAG, "Wasn't waiting for any Accept");
            socketIoModule.sendPttRelease(crtPttSignaling, this.unmutedTime, this.mutedTime, this.pttAcceptReceivedTime);
            return;
        }

        this.stopCountDownAcceptDeny();

        // ************************************************
        // FIND THE TARGET CALL BY THE SIP ID
        long targetSIPId = getOtherPartySipIdFromSignaling(crtPttSignaling);
        Call call = voipModule != null ? voipModule.getCall(targetSIPId) : null;
        if (call == null) {
            return;
        }

        // ************************************************
        // UPDATE DATA STRUCTURE
        call.pttSignaling = crtPttSignaling;
        call.updatePttState(PTTState.IN_PROGRESS);

        if (voipModule != null) {
            voipModule.updateCallState(targetSIPId, PTTState.IN_PROGRESS);
        }

        if (call.pttSignaling.isGroup) {
            AppParams.currentGroupCall = call;
        }

        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
    }

    // *********************************************************************************************
    // DENY PTT HANDLER
    // *********************************************************************************************
    public void OnPTTDeniedHandler() {
        // **************************************************************************
        // DATA
        final String METHOD_TAG = LOG_TAG + "_OnPTTDeniedHandler";
        // A deny is acted on only while a press is waiting; the modules are fetched after that
        // check, unlike in the other handlers.
        SDebug.Error(METHOD_TAG, crtPttSignaling.toString());

        if (!this.countDownAcceptDenyisRunning) {
            SDebug.Error(METHOD_TAG, "Wasn't waiting for any Deny");
            return;
        }

        GetOtherModules();

        this.stopCountDownAcceptDeny();

        // ************************************************************
        // FIND THE TARGET CALL BY THE SIP ID
        long targetSIPId = getOtherPartySipIdFromSignaling(crtPttSignaling);
        Call call = voipModule != null ? voipModule.getCall(targetSIPId) : null;

        // ************************************************************
        // IF THE CALL WAS STARTED BY THE CURRENT ASSET
        if (call == null || call.getFromAssetId() != AppParams.loggedUser.assetId) {
            return;
        }

        // ************************************************************
        // NOTIFY THE USER THAT THE CALL WAS DENIED
        CharSequence text = SMisc.getString(R.string.call_denied);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();

        // RESTORE THE CALL STATE
        AppParams.ResetAccessPtt();
        // Returns the call to its recorded previous state rather than to idle, so a press made
        // from another state goes back to that state.
        call.updatePttState(call.prevPttState);
        if (voipModule != null) {
            voipModule.updateCallState(targetSIPId, call.pttState);
        }
        if (call.pttSignaling.isGroup) AppParams.currentGroupCall = call;

        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
    }

    public void OnPTTStopFinish(Long sipId) {
        final String METHOD_TAG = LOG_TAG + "_OnPTTStopFinish";
        // Reached from a hangtime timer or from an accept/deny timeout; it builds a fresh
        // signaling that names the logged-in asset as sender and feeds it to OnPTTReleaseHandler
        // as if the server had released the call.
        SDebug.Error(METHOD_TAG, "SipId: " + sipId);

        GetOtherModules();

        // ***********************************************************************
        // STOP CURRENT CALL VALIDATION
        if (AppParams.loggedUser == null || AppParams.loggedUser.asset == null) {
            return;
        }

        // populate a signaling structure for releasing the call
        PTTSignaling pttSignaling = PopulateSignalingStructure(sipId);
        OnPTTReleaseHandler(pttSignaling);
        if (voipModule != null) {
            // The VoIP module is set to idle even when OnPTTReleaseHandler returned early, for
            // example for an offline call or a call taken over by another asset.
            voipModule.updateCallState(sipId, PTTState.IDLE);
        }

        // On an accept/deny timeout the flag is still true while this runs, because the timer
        // clears it only afterwards, so an unanswered press is not released here; after a hangtime
        // stop the flag is false and the release is sent.
        if (!this.countDownAcceptDenyisRunning) {
            socketIoModule.sendPttRelease(pttSignaling, this.unmutedTime, this.mutedTime, this.pttAcceptReceivedTime);
        }

        SDebug.Error(METHOD_TAG, "CALL_STATE_RECEIVED");

        Call call = voipModule != null ? voipModule.getCall(sipId) : null;

        if (call != null)
            SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
        SMisc.notifyBroadcast(context, "PTT_RELEASE_CONFIRMED", pttSignaling);
    }

    // *********************************************************************************************
    // ON PTT PRESSED
    // *********************************************************************************************
    public void OnPTTPressedHandler(PTTSignaling Signaling) {
        // Marks another party's press; it returns without change when there is no current group
        // call or selected group, even for private signaling, or when voice and hub are not both
        // connected.
        SDebug.Debug(LOG_TAG + "_OnPTTPressedHandler", Signaling.toString());

        GetOtherModules();

        if (AppParams.currentGroupCall == null || AppParams.selectedGroup == null) return;
        if (!backgroundService.isConnectedToVoiceAndHub()) return;

        // Only group signaling marks AppParams.currentGroupCall as pressed; the VoIP module below
        // is updated for both kinds.
        if (Signaling.isGroup && AppParams.currentGroupCall != null && AppParams.currentGroupCall.pttSignaling != null) {
            AppParams.currentGroupCall.updatePttState(PTTState.PRESSED);
        }

        // For private signaling that names neither side as the logged-in asset this is 0.
        long targetSIPId =  getOtherPartySipIdFromSignaling(Signaling);

        if (voipModule != null) {
            voipModule.updateGroupPttSignaling(targetSIPId, Signaling);
            voipModule.updateCallState(targetSIPId, PTTState.PRESSED);
        }
    }

    // *********************************************************************************************
    // ON PTT RELEASE
    // *********************************************************************************************
    public void OnPTTReleaseHandler(PTTSignaling pttSignaling) {
        // **************************************************************************
        // LOG METHOD DATA
        final String METHOD_TAG = LOG_TAG + "_OnPTTReleaseHandler";
        if (pttSignaling == null) {
            SDebug.Error(METHOD_TAG, "input data: null");
            return;
        }
        SDebug.Debug(METHOD_TAG, pttSignaling.toString());

        GetOtherModules();

        // A missing BackgroundService does not stop the release; only a present service that
        // reports no voice and hub connection does.
        if (backgroundService != null && !backgroundService.isConnectedToVoiceAndHub()) {
            SDebug.Error(METHOD_TAG, "isConnectedToVoiceAndHub: false");
            return;
        }

        long targetSIPId = getOtherPartySipIdFromSignaling(pttSignaling);
        Call call = voipModule != null ? voipModule.getCall(targetSIPId) : null;
        if (call == null) {
            SDebug.Error(METHOD_TAG, "received from null call");
            return;
        }

        // DON'T HANDLE THE CALL RESET WHEN THE PTT START WAS OVERRIDE BY SOMEONE WITH A HIGHER PRIORITY
        if (call != null && call.pttState == PTTState.IN_PROGRESS && call.pttSignaling.assetId != pttSignaling.assetId) {
            SDebug.Error(METHOD_TAG, "received from the override party");
            return;
        }

        if (call.pttState == PTTState.OFFLINE) {
            SDebug.Error(METHOD_TAG, "Offline state => return ");
            return;
        }

        // **************************************************************************
        // NOTIFY THE UI - BACKGROUND NOTIFICATIONS AND UI REFRESH
        SDebug.Debug(METHOD_TAG, "Signaling.isGroup: " + pttSignaling.isGroup);

        // Notifications and state changes happen only for the selected group or for a private call
        // in which the logged-in asset is sender or destination.
        if (this.shouldHandleCall(pttSignaling)) {

            // DND - DO NOT DISTURB VALIDATION
            // NOTIFICATIONS_PTT_CALLS_VIBRATE
            if (!AppParams.isDnd()) {
                if (AppParams.NOTIFICATION_PTT_CALLS_VIBRATE) SMisc.vibrate(context);
            }

            // PLAY PTT NOTIFICATION SOUND - CALL TERMINATED
            if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS && AudioModule.isAudioFocusGranted()) {
                // Group calls pick the ad-hoc or group end sound; private calls, with toGroupId of
                // 0 or less, get the private one.
                Group targetGroup = (call != null && call.toGroupId > 0 ? AppParams.FindGroupFromId(call.toGroupId) : null);
                int soundId = this.getSoundIdForEndCall(targetGroup);
                SDebug.Error(METHOD_TAG, "Calling AudioModule.onCallDisconnected..." );
                AudioModule.onCallDisconnected(context, AppParams.AUTO_SPEAKER, soundId);
            } else {
                SDebug.Error(METHOD_TAG, "NOT calling AudioModule.onCallDisconnected");
            }

            // DEFAULT ANDROID SOUND SWITCH BEFORE OPEN MIC / SPEAKER
            if (!AppParams.isDnd()) {
                voipModule.updateMicAndSpeakerForCall(targetSIPId);
            }

            // Our own release, including the synthetic one from OnPTTStopFinish, is confirmed to
            // the UI separately from the state broadcast.
            if (pttSignaling.assetId == AppParams.loggedUser.assetId) {
                SMisc.notifyBroadcast(context, "PTT_RELEASE_CONFIRMED", pttSignaling);
            }

            // ON OTHER PARTY RECEIVED PTT REQUEST
            if (call.toGroupId > 0) { // group call

                // ALERT ACTION - MUST IMMEDIATELY RECEIVE THE REQUEST
                if (call.alertAction != null && call.alertAction.assetIds.contains(AppParams.loggedUser.assetId)) {
                    call.updatePttState(PTTState.IN_PROGRESS);
                    pttSignaling.assetId = AppParams.loggedUser.assetId;
                    pttSignaling.assetSipId = AppParams.loggedUser.asset.sipId;
                    pttSignaling.isPressed = true;
                    pttSignaling.isAlertAction = true;
                } else {
                    // SEND CALL TO IDLE STATE IF IN THE PTT RELEASE SIGNALING THE ASSET ID IS NOT
                    // AS POPULATED FOR THE OVERRIDE USE CASE
                    if (pttSignaling.assetId != AppParams.loggedUser.assetId) {
                        pttSignaling.assetId = -1;
                        pttSignaling.assetSipId = -1;
                        call.pttSignaling = pttSignaling;
                    }
                    call.updatePttState(PTTState.IDLE);
                }

                if (voipModule != null) {
                    // The VoIP module receives the signaling as edited above, holder either
                    // cleared, kept or replaced by us for an alert action.
                    voipModule.updateGroupPttSignaling(targetSIPId, pttSignaling);
                    if (!AppParams.isDnd()) voipModule.updateMicAndSpeakerForCall(targetSIPId);
                }

                SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);

            } else { // private call partner (asset) RELEASES ptt button

                // Private calls have no alert or holder handling: the partner's release just idles
                // the call.
                call.updatePttState(PTTState.IDLE);
                SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
            }
        }
    }

    // *********************************************************************************************
    // ON PTT IN PROGRESS
    // *********************************************************************************************
    public void OnPTTInProgressHandler(PTTSignaling pttSignaling) {
        // Handles a granted or announced transmission, for our own press or for another party's;
        // it also runs synchronously from PTTStartRequestFromHangtimeState.
        final String METHOD_TAG = LOG_TAG + "_OnPTTInProgressHandler";

        // **************************************************************************
        // LOG METHOD DATA
        SDebug.Debug(METHOD_TAG, pttSignaling.toString());

        // **************************************************************************
        // GET THE REQUIRED MODULES
        GetOtherModules();

        // EXIT WHEN NOT CONNECTED TO VOICE AND HUB
        if (!backgroundService.isConnectedToVoiceAndHub()) {
            SDebug.Error(METHOD_TAG, "~~~~~ isConnectedToVoiceAndHub: false ");
            return;
        }

        // **************************************************************************
        // STOP THE ACCEPT DENY TIMER BECAUSE THE ACCESS PTT WAS GRANTED
        this.stopCountDownAcceptDeny();

        // **************************************************************************
        // FIND THE TARGET CALL BY THE SIP ID
        long targetSIPId = getOtherPartySipIdFromSignaling(pttSignaling);
        Call call = voipModule != null ? voipModule.getCall(targetSIPId) : null;
        if (call == null) {
            return;
        }

        // **************************************************************************
        // UPDATE CALL STATE
        SDebug.Error(METHOD_TAG, "IN PROGRESS STATE TO UPDATE ------  " + call.toString());
        if (voipModule != null) {
            voipModule.updateGroupPttSignaling(targetSIPId, pttSignaling);
            // The VoIP state update is skipped when the call already reports in progress, which
            // avoids a repeated transition.
            if (call.pttState != PTTState.IN_PROGRESS) {
                voipModule.updateCallState(targetSIPId, PTTState.IN_PROGRESS);
            }
        }

        SDebug.Error(METHOD_TAG, "IN PROGRESS STATE AFTER UP ------  " + call.toString());

        // **************************************************************************
        // SELECT THE CURRENT GROUP CALL IF NOT BEFORE
        if (AppParams.currentGroupCall != null && AppParams.currentGroupCall.pttSignaling != null && pttSignaling.isGroup && AppParams.currentGroupCall.pttSignaling.assetId == pttSignaling.assetId)
        {
            AppParams.currentGroupCall.pttSignaling = pttSignaling;
            AppParams.currentGroupCall.updatePttState(PTTState.IN_PROGRESS);
        }

        // **************************************************************************
        // UPDATE VOIP
        boolean isNotificationHandled = false;

        SDebug.Debug(METHOD_TAG,  "Request audio focus");
        if (voipModule != null && call != null) {
            SDebug.Debug(METHOD_TAG,  "isDND: false,  - isAudioFocusGranted: true");
            if (this.shouldHandleCall(pttSignaling)) {

                // CHECK IF THE CALL WAS STARTED BY ANOTHER PARTY
                boolean isIncomingCall = pttSignaling.assetSipId != AppParams.loggedUser.asset.sipId;
                SDebug.Debug(METHOD_TAG,  "isIncomingCall: " + isIncomingCall);

                // Both isGroup branches test the same thing, so this reduces to incoming or
                // previous state not hangtime: another party's talk always notifies, and our own
                // resumed talk after hangtime skips vibration and start sound.
                isNotificationHandled = isIncomingCall || (pttSignaling.isGroup && call.prevPttState != PTTState.HANGTIME) || (!pttSignaling.isGroup && call.prevPttState != PTTState.HANGTIME);
                if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS_VIBRATE) {
                    if (isNotificationHandled) SMisc.vibrate(context);
                }
                if (isNotificationHandled) {
                    SDebug.Debug(METHOD_TAG,  "Notification ptt calls");
                    Group targetGroup = pttSignaling.isGroup ? AppParams.FindGroupFromId(pttSignaling.destinationId) : null;
                    // openSpeakerTime is stamped only for incoming talk, just before the speaker
                    // switch, so it marks when the other party's audio becomes audible.
                    if (isIncomingCall) {
                        // SAVE THE TIME BEFORE UPDATES THE USER INTERFACE - PTT CALL BECOMES VISIBLE
                        this.openSpeakerTime = new Date().getTime();

                        // DEFAULT ANDROID SOUND SWITCH BEFORE OPEN MIC / SPEAKER
                        if (!AppParams.isDnd()) voipModule.updateMicAndSpeakerForCall(pttSignaling.destinationSipId);
                    }

                    // =================================================================
                    // PLAY PTT NOTIFICATION SOUND - CALL ESTABLISHED
                    if (!pttSignaling.isGroup || AppParams.currentGroupCall.isInCall() && (AppParams.currentGroupCall.alertAction == null || !AppParams.currentGroupCall.alertAction.assetIds.contains(AppParams.loggedUser.assetId))) {
                        SDebug.Debug(METHOD_TAG, "Before audio play");
                        // Overlap defaults to true unless the device flag isTalkPodN56N57 is set;
                        // with overlap, or with call sounds off, mic and speaker open at once
                        // without waiting for the start sound.
                        boolean overlapPttStartSound = PreferenceHelper.getSettingValue("notifications_ptt_calls_overlap", !AppParams.isTalkPodN56N57);
                        if (!AppParams.isDnd() && (overlapPttStartSound || !AppParams.NOTIFICATION_PTT_CALLS)) this.updateCallMicAndSpeaker(pttSignaling);
                        if(AppParams.NOTIFICATION_PTT_CALLS && !AppParams.isDnd() && AudioModule.isAudioFocusGranted()) {
                            // Private calls have no target group and always count as not ad hoc.
                            final boolean isAdHoc = targetGroup == null ? false : (targetGroup.isAdHoc ? true : false);
                            // When overlap is off, the completion listener opens mic and speaker
                            // after the start sound ends; that listener exists only when the sound
                            // is actually played, under call sounds on, no DND and audio focus
                            // granted.
                            AudioModule.onCallConfirmed(
                                    context, isAdHoc, true, !pttSignaling.isGroup, new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            SDebug.Debug(METHOD_TAG, "COMPLETION onCallConfirmed");
                                            if (!overlapPttStartSound) updateCallMicAndSpeaker(pttSignaling);
                                        }
                                    }
                            );
                        }
                    }
                } else {
                    // SAVE THE TIME BEFORE UPDATES THE USER INTERFACE - PTT CALL BECOMES VISIBLE
                    if (isIncomingCall) {
                        this.openSpeakerTime = new Date().getTime();
                    }

                    // DEFAULT ANDROID SOUND SWITCH BEFORE OPEN MIC / SPEAKER
                    if (!AppParams.isDnd()) {
                        this.updateCallMicAndSpeaker(pttSignaling);
                    }
                }
            }
        }
    }

    private void PTTStartRequestFromHangtimeState(PTTSignaling pttSignaling, Call call, Long targetSIPId)
    {
        final String METHOD_TAG = LOG_TAG + "_PTTStartRequestFromHangtimeState";
        SDebug.Error(METHOD_TAG, "inside function");

        // stopCallAfterHangtime has already created this call's hangtime timer, which happens
        // whenever a call enters hangtime from a stop request. Cancelling it keeps the stop from
        // firing while the user talks again.
        CountDownTimer countDownHangtime = countDownHangtimes.remove(targetSIPId);
        if (countDownHangtime != null) {
            countDownHangtime.cancel();
        }

        // A private target prepares the private call with that asset; a group SIP id, which maps
        // to no asset, leaves any private call with zero ids instead.
        if (voipModule != null) {
            Asset asset = AppParams.FindAssetFromSIPId(targetSIPId);
            if (asset != null) {
                voipModule.preparePrivateCall(asset.id, asset.sipId);
            } else {
                voipModule.leavePrivateCall(0L, 0L);
            }
        }

        // No press is sent and no accept/deny timer is armed on this path; the floor is taken
        // locally by running the in-progress handler with our own signaling.
        this.OnPTTInProgressHandler(pttSignaling);

        // The call is forced to in progress with our signaling after the handler, even if that
        // handler returned early on a lost connection or a missing call.
        call.updatePttState(PTTState.IN_PROGRESS);
        call.pttSignaling = pttSignaling;

        if (voipModule != null) {
            voipModule.updateGroupPttSignaling(targetSIPId, pttSignaling);
            voipModule.updateCallState(targetSIPId, call.pttState);
        }

        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
    }

    private void PTTStartRequestFromIdleState(PTTSignaling pttSignaling, Call call, Long targetSIPId)
    {
        final String METHOD_TAG = LOG_TAG + "_PTTStartRequestFromIdleState";
        SDebug.Error(METHOD_TAG, "try to get access ptt");

        // The press goes to the server first; the call is only marked pressed locally afterwards,
        // and the floor is not ours until an accept or in-progress signaling arrives.
        this.socketIoModule.sendPttPress(pttSignaling);

        if (voipModule != null) {
            Asset asset = AppParams.FindAssetFromSIPId(targetSIPId);
            if (asset != null) {
                voipModule.preparePrivateCall(asset.id, asset.sipId);
            } else {
                voipModule.leavePrivateCall(0L, 0L);
            }
        }

        call.updatePttState(PTTState.PRESSED);
        call.pttSignaling = pttSignaling;

        if (voipModule != null) {
            voipModule.updateGroupPttSignaling(targetSIPId, pttSignaling);
            voipModule.updateCallState(targetSIPId, call.pttState);
        }
        if (pttSignaling.isGroup) AppParams.currentGroupCall = call;

        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);

        // WAITING FOR ACCEPT / DENY ON THE PRESSED PTT - WITHOUT ACTION => STOP THE CALL
        this.SetTimerToReleaseStartedPTT(targetSIPId);
        this.countDownAcceptDenyisRunning = true;
        this.countDownAcceptDeny.start();
    }

    private void goToHangtimeState(Call call, Long targetSIPId)
    {
        final String METHOD_TAG = LOG_TAG + "_goToHangtimeState";
        SDebug.Error(METHOD_TAG, "inside function");

        call.updatePttState(PTTState.HANGTIME);

        // Vibration here depends only on the vibrate setting and is not suppressed by
        // do-not-disturb, unlike the sounds below.
        if (AppParams.NOTIFICATION_PTT_CALLS_VIBRATE) SMisc.vibrate(context);

        // The hangtime tone plays only with call sounds on, no DND and audio focus granted;
        // otherwise AudioModule is still told about hangtime, without a sound id.
        if (!AppParams.isDnd() && AppParams.NOTIFICATION_PTT_CALLS && AudioModule.isAudioFocusGranted()) {
            AudioModule.onCallEnteredHangtime(context, R.raw.call_hangtime);
        } else {
            AudioModule.onCallEnteredHangtime(context);
        }

        if (call.pttSignaling.isGroup) {
            AppParams.currentGroupCall = call;
        }

        if (voipModule != null) {
            voipModule.updateCallState(targetSIPId, PTTState.HANGTIME);
            // DEFAULT ANDROID SOUND SWITCH BEFORE OPEN MIC / SPEAKER
            voipModule.updateMicAndSpeakerForCall(targetSIPId);
        }

        this.mutedTime = new Date().getTime();

        SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
    }

    /**
     * One hangtime timer per SIP id; a finished timer is not removed by its own onFinish, so it
     * stays in the map until the next stop or resume for the same SIP id replaces or removes it.
     */
    private final HashMap<Long, CountDownTimer> countDownHangtimes = new HashMap<>();
    /**
     * Replaces any earlier timer for this SIP id, so repeated stops restart the countdown instead
     * of stacking releases; with hangTimeMs of 3000 the release runs about 3 seconds after the
     * last stop.
     */
    private void stopCallAfterHangtime(Long targetSipId) {

        final String METHOD_TAG = LOG_TAG + "_stopCallAfterHangtime";

        SDebug.Error(METHOD_TAG, "inside function");
        CountDownTimer countDownHangtime = this.countDownHangtimes.remove(targetSipId);
        if (countDownHangtime != null) {
            countDownHangtime.cancel();
        }
        this.countDownHangtimes.put(targetSipId, new CountDownTimer(AppParams.loggedUser.configuration.hangTimeMs, 50L) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                OnPTTStopFinish(targetSipId);
                SDebug.Debug(METHOD_TAG, "finish");
            }
        }.start());
    }

    /**
     * Builds the accept/deny timeout without starting it; the caller starts it after setting the
     * running flag.
     */
    private void SetTimerToReleaseStartedPTT(final Long targetSipId) {
        final String METHOD_TAG = LOG_TAG + "_SetTimerToReleaseStartedPTT";
        this.stopCountDownAcceptDeny();

        // WAITING FOR ACCEPT / DENY ON THE PRESSED PTT - WITHOUT ACTION => STOP THE CALL
        this.countDownAcceptDeny = new CountDownTimer(AppParams.loggedUser.configuration.acceptDenyWaitMs, 500L) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                SDebug.Error(METHOD_TAG, "countDownAcceptDeny FINISHED " + AppParams.loggedUser.configuration.acceptDenyWaitMs);

                // TIMED OUT -> NO RESPONSE FROM THE CALLEE -> STOP the CALL IF IS IN PROGRESS
                if (countDownAcceptDenyisRunning) {
                    OnPTTStopFinish(targetSipId);
                    countDownAcceptDenyisRunning  = false;
                }
            }
        };
    }

    private void stopCountDownAcceptDeny() {
        SDebug.Error(LOG_TAG + "_stopCountDownAcceptDeny", "inside function");

        // The flag is cleared even when no timer exists, so calling this with nothing pending has
        // no other effect.
        this.countDownAcceptDenyisRunning  = false;
        if (this.countDownAcceptDeny != null){
            this.countDownAcceptDeny.cancel();
            this.countDownAcceptDeny = null;
        }
    }

    // *********************************************************************************************
    // RETURN PARAMETER STRUCTURES
    // *********************************************************************************************

    private PTTSignaling PopulateSignalingStructure(Long sipId) {
        // Describes a request from the logged-in asset to the given SIP id; any SIP id that does
        // not resolve to an asset is treated as a group, and destinationId falls back to 0 when it
        // resolves to neither a group nor an asset.
        Group targetGroup = AppParams.FindGroupFromSIPId(sipId);
        Asset targetAsset = AppParams.FindAssetFromSIPId(sipId);

        PTTSignaling pttSignaling = new PTTSignaling();
        pttSignaling.assetId = AppParams.loggedUser.asset.id;
        pttSignaling.assetSipId = AppParams.loggedUser.asset.sipId;
        pttSignaling.alias = AppParams.loggedUser.asset.name;
        pttSignaling.isPressed = false;
        pttSignaling.isGroup = targetAsset == null;
        pttSignaling.destinationSipId = sipId;
        pttSignaling.destinationId = targetGroup != null ? targetGroup.id : (targetAsset != null ? targetAsset.id : 0);
        pttSignaling.priority = AppParams.loggedUser.asset.callPriority;
        return pttSignaling;
    }

    /**
     * Resolves the call a signaling belongs to: a group's own SIP id, or in a private call
     * whichever side is not us; for example if asset 100 calls us at 200, destination 200 is ours
     * so 100 is returned, and if we at 200 call 100, 100 is returned as well.
     */
    private Long getOtherPartySipIdFromSignaling(PTTSignaling Signaling) {
        // Stays 0 for private signaling in which the logged-in asset is neither sender nor
        // destination, and callers then find no call for it.
        Long targetSipId = 0L;

        // get the other party sip id
        if (Signaling.isGroup) { // GROUP CALL
            targetSipId = Signaling.destinationSipId;
        } else {
            if (Signaling.destinationSipId == AppParams.loggedUser.asset.sipId || Signaling.assetSipId == AppParams.loggedUser.asset.sipId) {
                // the other party is the calling asset, or the callee
                targetSipId = (Signaling.destinationSipId == AppParams.loggedUser.asset.sipId) ? Signaling.assetSipId : Signaling.destinationSipId;
            }
        }

        return targetSipId;
    }

    /**
     * Private calls, with no target group, keep the private end sound; groups choose between the
     * ad-hoc and group sounds.
     */
    private int getSoundIdForEndCall(Group targetGroup) {
        int soundId = R.raw.call_terminated_private;

        if (targetGroup != null)
        {
            if (targetGroup.isAdHoc) {
                soundId = R.raw.call_terminated_ad_hoc;
            } else {
                soundId = R.raw.call_terminated_group;
            }
        }

        return soundId;
    }

    private boolean shouldHandleCall(PTTSignaling signaling) {
        // Group signaling counts only for the currently selected group, so AppParams.selectedGroup
        // must be set whenever group signaling reaches this; private signaling counts only when
        // the logged-in asset is one of its two ends.
        return (signaling.isGroup && signaling.destinationSipId == AppParams.selectedGroup.sipId) ||
                (!signaling.isGroup && (
                        (signaling.destinationSipId == AppParams.loggedUser.asset.sipId) ||
                        (signaling.assetSipId == AppParams.loggedUser.asset.sipId)
                ));
    }

    /**
     * Stamps unmutedTime just before mic and speaker switch to the resolved call, whether called
     * directly or from the start sound's completion listener.
     */
    private void updateCallMicAndSpeaker(PTTSignaling pttSignaling) {
        String METHOD_TAG = LOG_TAG + "_updateCallMicAndSpeaker";
        SDebug.Debug(METHOD_TAG, "inside function");

        // SAVE THE TIME BEFORE UPDATES THE USER INTERFACE - PTT CALL BECOMES HEARABLE
        this.unmutedTime = new Date().getTime();
        voipModule.updateMicAndSpeakerForCall(getOtherPartySipIdFromSignaling(pttSignaling));
    }
}
