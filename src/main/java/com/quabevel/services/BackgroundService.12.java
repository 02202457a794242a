package com.quabevel.services;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.classes.Group;
import com.quabevel.classes.GroupMonitoring;
import com.quabevel.classes.TextMessage;
import com.quabevel.enums.PTTState;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.NestedMessagesFragment;
import com.quabevel.linx.R;
import com.quabevel.linx.accessories.utils.PreferenceHelper;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.modules.VocalNotificationsModule;
import com.quabevel.receivers.PhoneCallReceiver;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BackgroundService extends Service implements
        PhoneCallReceiver.PhoneCallStateListener,
        IRest.AudioEnterGroupResponseListener,
        DialogTabbed.DialogListener,
        FileTransferModule.FileTransferEventsListener {

    private final String LOG_TAG = BackgroundService.class.getName();
    public static Boolean APP_WAS_KILLED;
    private VocalNotificationsModule vocalNotificationsModule;
    private Context context;
    private String currentGroup;
    public MainActivity mainActivity;


    private void OnTextMessageReceivedHandler(TextMessage textMessage) {

        if (AppParams.loggedUser.features.hasTextMessaging == false) {
            return;
        }

        if (AppParams.messagesDictionary == null) {
            AppParams.messagesDictionary = new HashMap<String, ArrayList<TextMessage>>();
        }

        sendTextMessageAck(textMessage, TextMessage.Status.RECEIVED);

        if (!isFile(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/")) {
            File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/Linx/thumbnails/");
            imagesFolder.mkdirs();
        }
        textMessage.status = TextMessage.Status.UNREAD;

        NestedMessagesFragment nestedMessagesFragment = null;
        boolean textWindowVisible = false;

        boolean is_active_contact = false;

        if (!BackgroundService.APP_WAS_KILLED) {
            if (!AppParams.IS_APP_IN_BACKGROUND && mainActivity != null && mainActivity.isNestedMessagesFragmentVisible()) {
                nestedMessagesFragment = mainActivity.getNestedMessagesFragment();
                if (nestedMessagesFragment.GetActiveFragment() == 1) {
                    textWindowVisible = true;
                    Asset asset = nestedMessagesFragment.getSelectedContact();
                    Group group = nestedMessagesFragment.getSelectedGroup();

                    if ((asset != null && asset.id == textMessage.sender_asset_id && !textMessage.isGroup) ||
                            (group != null && group.id == textMessage.groupId && textMessage.isGroup)) {
                        is_active_contact = true;
                    }
                }
            }
        }

        if (textMessage.isFileMessage()) {
            textMessage.fileExtension = textMessage.file_server_path.substring(textMessage.file_server_path.lastIndexOf('.') + 1);
            Bundle downloadBundle = new Bundle();
            downloadBundle.putString("http_server_file", textMessage.thumb_server_path.replaceAll(" ", "%20"));
            downloadBundle.putString("fileName", textMessage.file_name);
            downloadBundle.putString("isThumb", "true");

            String needed_key;
            if (textMessage.isGroup) {
                needed_key = AppParams.GROUP + " " + String.valueOf(textMessage.groupId);
            } else {
                needed_key = AppParams.PRIVATE + " " + String.valueOf(textMessage.sender_asset_id);
            }

            ArrayList<TextMessage> mArrayList = new ArrayList<>();
            if (AppParams.messagesDictionary.get(needed_key) != null) {
                mArrayList = AppParams.messagesDictionary.get(needed_key);
            }

            mArrayList.add(textMessage);
            AppParams.messagesDictionary.remove(needed_key);
            AppParams.messagesDictionary.put(needed_key, mArrayList);

            boolean found = false;
            boolean found_individually = false;

            if (textMessage.isGroup) {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (AppParams.lastMessagesDictionary.get(i).isGroup && AppParams.lastMessagesDictionary.get(i).groupId == textMessage.groupId) {

                        int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                        int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        if (textWindowVisible && AppParams.selectedTextGroup != null) {
                            if (!(AppParams.selectedTextGroup.id == textMessage.target_asset_id)) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                        } else {
                            textMessage.unreadMessagesCount = unreadCount + 1;
                        }
                        textMessage.unackedMessageCount = unackedCount;
                        AppParams.lastMessagesDictionary.set(i, textMessage);
                        found = true;
                    }
                }
            } else {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (!AppParams.lastMessagesDictionary.get(i).isGroup) {
                        long sender = AppParams.lastMessagesDictionary.get(i).sender_asset_id;
                        long target = AppParams.lastMessagesDictionary.get(i).target_asset_id;
                        int unreadCount;
                        int unackedCount;
                        if (sender == AppParams.loggedUser.assetId && (target == textMessage.sender_asset_id)) {
                            unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!textWindowVisible) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        } else if (target == AppParams.loggedUser.assetId && (sender == textMessage.sender_asset_id)) {
                            unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        }
                    }
                }
            }
            if (!found && textMessage.isGroup) {
                AppParams.lastMessagesDictionary.add(textMessage);
            }
            if (!found_individually && !textMessage.isGroup) {
                AppParams.lastMessagesDictionary.add(textMessage);
            }

            sortLastMessages();

            //update the UI about the received message
            SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);
            //update UI about changes in file state
            if (PermissionsModule.isWriteToStorageAllowed(mainActivity) == PermissionsModule.PermissionResult.DENIED) {
                Toast.makeText(context, SMisc.getString(R.string.fileReceived), Toast.LENGTH_LONG).show();
                PermissionsModule.requestWriteToStoragePermission(mainActivity);
                return;
            } else {
                PermissionsModule.isWriteToStorageAllowed(mainActivity);
                AppParams.downloadingFilesToTextMessage.put("true" + "|" + textMessage.file_name, textMessage);
                SMisc.notifyBroadcast(context, FileTransferModule.DWN_FILE, downloadBundle);
                //notificari
                if (BackgroundService.APP_WAS_KILLED == true) {
                    SDebug.Error(LOG_TAG, "RECEIVED SMS WHILE APP KILLED");
                    displayNotificationForTextMessage(textMessage);
                }
            }
        } else {
            String needed_key;
            if (textMessage.isGroup) {
                needed_key = AppParams.GROUP + " " + String.valueOf(textMessage.groupId);
            } else {
                needed_key = AppParams.PRIVATE + " " + String.valueOf(textMessage.sender_asset_id);
            }

            ArrayList<TextMessage> mArrayList = new ArrayList<>();

            if (AppParams.messagesDictionary == null) {
                AppParams.messagesDictionary = new HashMap<String, ArrayList<TextMessage>>();
            }
            if (AppParams.messagesDictionary.get(needed_key) != null) {
                mArrayList = AppParams.messagesDictionary.get(needed_key);
            } else {
                AppParams.messagesDictionary.put(needed_key, new ArrayList<TextMessage>());
            }
            mArrayList.add(textMessage);
            AppParams.messagesDictionary.remove(needed_key);
            AppParams.messagesDictionary.put(needed_key, mArrayList);

            boolean found = false;
            boolean found_individually = false;

            if (textMessage.isGroup) {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (AppParams.lastMessagesDictionary.get(i).isGroup && AppParams.lastMessagesDictionary.get(i).groupId == textMessage.groupId) {
                        int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                        int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        if (textWindowVisible) {
                            if (AppParams.selectedTextGroup != null) {
                                if (!(AppParams.selectedTextGroup.id == textMessage.target_asset_id)) {
                                    textMessage.unreadMessagesCount = unreadCount + 1;
                                }
                            } else {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                        } else {
                            textMessage.unreadMessagesCount = unreadCount + 1;
                        }
                        textMessage.unackedMessageCount = unackedCount;
                        AppParams.lastMessagesDictionary.set(i, textMessage);
                        found = true;
                    }
                }
            } else {
                for (int i = 0; i < AppParams.lastMessagesDictionary.size(); i++) {
                    if (!AppParams.lastMessagesDictionary.get(i).isGroup) {
                        if (AppParams.lastMessagesDictionary.get(i).sender_asset_id == AppParams.loggedUser.assetId && (AppParams.lastMessagesDictionary.get(i).target_asset_id == textMessage.sender_asset_id)) {
                            int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        } else if (AppParams.lastMessagesDictionary.get(i).target_asset_id == AppParams.loggedUser.assetId && (AppParams.lastMessagesDictionary.get(i).sender_asset_id == textMessage.sender_asset_id)) {
                            int unreadCount = AppParams.lastMessagesDictionary.get(i).unreadMessagesCount;
                            int unackedCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                            if (!is_active_contact) {
                                textMessage.unreadMessagesCount = unreadCount + 1;
                            }
                            textMessage.unackedMessageCount = unackedCount;
                            AppParams.lastMessagesDictionary.set(i, textMessage);
                            found_individually = true;
                        }
                    }
                }
            }
            if (!found && textMessage.isGroup) {
                textMessage.unreadMessagesCount = 1;
                AppParams.lastMessagesDictionary.add(textMessage);
            }
            if (!found_individually && !textMessage.isGroup) {
                textMessage.unreadMessagesCount = 1;
                AppParams.lastMessagesDictionary.add(textMessage);

            }

            sortLastMessages();
            //update the UI about the received message
            SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);

            if (BackgroundService.APP_WAS_KILLED) {
                SDebug.Error("1");
                displayNotificationForTextMessage(textMessage);
            } else {
                if (!is_active_contact) {
                    SDebug.Error("2");
                    displayNotificationForTextMessage(textMessage);
                }
            }
        }
        if (vocalNotificationsModule != null) {
            vocalNotificationsModule.onTextReceived(textMessage);
        }
    }

    private void sendTextMessageAck(TextMessage textMessage, TextMessage.Status status) {
        SDebug.Error(LOG_TAG, "sendTextMessageAck : " + status.toString());
        if (status == TextMessage.Status.RECEIVED) {
            if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "") != null) {
                if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "").equals("yes")) {
                    getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                            textMessage.sequence,
                            textMessage.messageId,
                            "received",
                            textMessage.sender_asset_id);
                } else {
                    getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                            textMessage.sequence,
                            textMessage.messageId,
                            "received",
                            textMessage.sender_asset_id);
                }
            } else {
                getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                        textMessage.sequence,
                        textMessage.messageId,
                        "received",
                        textMessage.sender_asset_id);
            }
        } else if (status == TextMessage.Status.SEEN) {
            getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset,
                    textMessage.sequence,
                    textMessage.messageId,
                    "seen",
                    textMessage.sender_asset_id);
            ArrayList<String> copy = new ArrayList<>(AppParams.unread_messages_ids);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i).contains("\"msg_id\":" + textMessage.messageId)) {
                    AppParams.unread_messages_ids.remove(i);
                }
            }
        }
    }

    private void sortLastMessages() {
        if (AppParams.lastMessagesDictionary == null) {
            AppParams.lastMessagesDictionary = new ArrayList<TextMessage>();
        }
        Collections.sort(AppParams.lastMessagesDictionary, new Comparator<TextMessage>() {
            public int compare(TextMessage o1, TextMessage o2) {
                if (o1.getTimeGMT() < o2.getTimeGMT()) {
                    return 1;
                }
                return -1;
            }
        });
    }

    private void displayNotificationForTextMessage(TextMessage textMessage) {
        SDebug.Error(LOG_TAG, "displayNotificationForTextMessage");
        if (AppParams.NOTIFICATION_NEW_MESSAGE) {
            ArrayList<Long> array_rec = new ArrayList<>();
            Set<Long> set_without_duplicates = new HashSet<>();
            if (com.quabevel.helpers.PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>()) != null) {
                array_rec = com.quabevel.helpers.PreferenceHelper.getSettingValueLong("notification_users_ids", new ArrayList<Long>());
            }
            if (textMessage.isGroup) {
                array_rec.add(Long.valueOf(textMessage.target_asset_id));
            } else {
                array_rec.add(Long.valueOf(textMessage.sender_asset_id));
            }
            set_without_duplicates.addAll(array_rec);
            array_rec.clear();
            array_rec.addAll(set_without_duplicates);
            com.quabevel.helpers.PreferenceHelper.saveLoggerUserSetting("notification_users_ids", array_rec);

            //forImagesNotifications
            store_Count_nrQuestion(textMessage);
            DisplayTextNotification(textMessage);
        }
        if (AppParams.NOTIFICATION_NEW_MESSAGE_VIBRATE) {
            SMisc.vibrate(context, 250L);
        }
    }

    private boolean isFile(String some_file) {
        File image = new File(some_file);
        return image.exists();
    }

    private void OnFileDownloadedReceivedHandler(TextMessage textMessage) {
        if (textMessage.sender_asset_id == AppParams.loggedUser.assetId) {
            return;
        }

        if (AppParams.loggedUser.features.hasTextMessaging == false) {
            return;
        }

        //update the UI about the received message
        SMisc.notifyBroadcast(context, "TEXT_MESSAGE_RECEIVED", textMessage);

        boolean TextWindowVisible = false;
        if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "") != null) {
            if (com.quabevel.helpers.PreferenceHelper.getSettingValue("in_chat_screen", "").equals("yes")) {
                TextWindowVisible = true;
            }
        }
        if (AppParams.selectedTextAsset != null) {
            if (AppParams.selectedTextAsset.id != textMessage.sender_asset_id) {
                TextWindowVisible = false;
            }
        } else if (AppParams.selectedTextGroup != null) {
            if (AppParams.selectedTextGroup.id != textMessage.groupId) {
                TextWindowVisible = false;
            }
        } else {
            TextWindowVisible = false;
        }
        if (!TextWindowVisible) {
            SDebug.Error(LOG_TAG, "4");
            displayNotificationForTextMessage(textMessage);
        }
    }

    private void OnContactsCallStatusChangedHandler(Call call) {
        boolean inCall = (call.pttState != PTTState.IDLE && call.pttState != PTTState.DEFAULT) ? true : false;

        long group_sip2 = call.getToSipId();
        long group_sip3 = call.getFromSipId();
        long group_sip4 = call.getToGroupSipId();

        synchronized (AppParams.contacts) {
            for (Asset asset : AppParams.contacts) {
                if (asset.sipId == group_sip2 || asset.sipId == group_sip3 || asset.sipId == group_sip4) {
                    asset.inCall = inCall;
                    break;
                }
            }
        }
    }

    private void acknowledgeTextMessage(long sequence, String status) {
        acknowledgeTextMessage(sequence + "|" + status, 0L, TextMessage.Status.RECEIVED);
    }

    private void acknowledgeTextMessage(String hashcodeOrSequence, long messageId, TextMessage.Status status) {
        if (AppParams.toAckMessages.containsKey(hashcodeOrSequence)) {
            Object object = AppParams.toAckMessages.get(hashcodeOrSequence);

            if (object instanceof TextMessage && status != TextMessage.Status.SENT) {
                TextMessage textMessage = (TextMessage) object;
                // TODO: Shouldn't this be moved to the notification call and modified there?
                AppParams.TM_temp_for_ack.messageId = messageId; // set the correct msg_id

                SMisc.notifyBroadcast(context, "TEXT_MESSAGE_DELIVERED", textMessage);
                AppParams.toAckMessages.remove(textMessage);
            } else if (object instanceof String && object.toString().contains("#138#")) {
                Toast.makeText(context, SMisc.getString(R.string.emergencySent), Toast.LENGTH_SHORT).show();
                AppParams.toAckMessages.remove(object.toString());
            }
        }
    }

    @Override
    public void onContactSelected(DialogTabbed dialog, Asset asset) {
        AppParams.selectedTextGroup = null;
        AppParams.selectedTextAsset = asset;
    }

    @Override
    public void onGroupSelected(DialogTabbed dialog, Group group) {
        AppParams.selectedTextGroup = group;
        AppParams.selectedTextAsset = null;
    }

    private void onDefaultGroupChangedHandler(Group group) {
        if (!checkAudioPermission()) return;
        if (AppParams.loggedUser != null && AppParams.loggedUser.asset != null) {
            if (vocalNotificationsModule != null) {
                if (ShouldPlayChangedGroupSound() && currentGroup != null && !currentGroup.equals(group.name)) {
                    currentGroup = group.name;
                    vocalNotificationsModule.onGroupChanged(group);
                } else if (currentGroup == null){
                    currentGroup = group.name;
                }
            }
            SMisc.updateEstalkyScreen(context, SMisc.getString(org.protoojs.droid.R.string.app_name) + ": " + group.name);
            GroupMonitoring groupMonitoring = new GroupMonitoring();
            groupMonitoring.groupId = group.id;
            groupMonitoring.groupName = group.name;
            groupMonitoring.groupSipId = group.sipId;
            groupMonitoring.assetId = AppParams.loggedUser.assetId;
            groupMonitoring.assetName = AppParams.loggedUser.asset.name;
            groupMonitoring.assetSipId = AppParams.loggedUser.asset.sipId;
            AppParams.selectedGroupMonitoring = groupMonitoring;

            OnGroupMonitoringHandler(AppParams.selectedGroupMonitoring);
            if (getVoIPModule() != null) {
                Call call = getVoIPModule().getCall(groupMonitoring.groupSipId);
                getVoIPModule().updateMicAndSpeakerForCall(groupMonitoring.groupSipId);
                SMisc.notifyBroadcast(context, "CALL_STATE_RECEIVED ", call);
            }
        }
    }
}
