/*
 * Declares the voice call controller: registration and transport choice, the call list and its PTT
 * states, group monitoring and membership, per-call microphone and speaker routing, private calls,
 * and per-group alert actions and PTT signaling.
 */
package com.quabevel.interfaces;

import com.quabevel.classes.AlertAction;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.PTTSignaling;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.RegistrationStatus;

import java.util.ArrayList;

public interface IVOIP {

    void reRegister();

    void updateCallState(Long callId, PTTState value);

    void displayCallList();

    /**
     * getCall looks up by primitive id; existsCall answers presence without fetching the Call.
     */
    Call getCall(long callId);

    boolean existsCall(long callId);

    ArrayList<Call> getCalls();

    void setForceTCP(boolean forceTCP);

    void updateAssetArs(long assetId, long ARS_0, boolean active);

    /**
     * Four overloads: by call id alone, with arsMic and arsSpk flags, and by id or Call object
     * with a position as well.
     */
    void updateMicAndSpeakerForCall(long callsId);

    void updateMicAndSpeakerForCall(long callsId, boolean arsMic, boolean arsSpk);

    void monitorGroup(long groupId);

    void unmonitorGroup(long groupId);

    void kickAsset(long fromAssetId, boolean forcedLeave);

    void groupsChanged(ArrayList<Group> groups);

    void updateGroupPttSignaling(long groupId, PTTSignaling pttSignaling);

    void addAlertAction(long groupId, AlertAction alertAction);

    void removeAlertAction(long groupId, AlertAction alertAction);

    void updateMicAndSpeakerForCall(Call call, boolean arsMic, boolean arsSpk, long position);

    void preparePrivateCall(long asset1Id, long asset2Id);

    void leavePrivateCall(long asset1Id, long asset2Id);

    void updateMicAndSpeakerForCall(long callsId, boolean arsMic, boolean arsSpk, long position);

    void resetLists();

    boolean hasAudioRegistrationWorked(long callId);

    void resetMicState();

    void clearAlertActions();

    void setMicrophoneBlock(boolean microphoneBlock);

    boolean getForceTCP();

    RegistrationStatus getRegistrationStatus();
}
