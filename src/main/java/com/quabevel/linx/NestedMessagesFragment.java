/*
 * Shows, inside one fragment, either the list of each conversation's latest message or a single
 * conversation, and lets the user send text and files from it. Both screens are child views of one
 * FrameLayout; activeFragment records which is visible, and showLastMessages and openConversation
 * are the only switches. Messages are held in shared AppParams structures: lastMessagesDictionary
 * as a list and messagesDictionary keyed by the GROUP or PRIVATE constant, a space and an id. The
 * adapters only see copies taken by refreshLastMessages and refreshConversation. Requests go out
 * as broadcasts or through BackgroundService's socket module, and answers come back as broadcasts
 * that mReceiver handles between onStart and onStop.
 */
package com.quabevel.linx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.TextMessage;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.databinding.FragmentListConversationBinding;
import com.quabevel.linx.databinding.FragmentListMessagesBinding;
import com.quabevel.linx.databinding.LayoutRowMessageLastBinding;
import com.quabevel.modules.FileTransferModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.services.BackgroundService;
import com.quabevel.visual.ConversationAdapter_RecyclerView;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The messages screen: the list of last messages (one row per conversation) and, nested in the same
 * fragment, the conversation with one contact or group.
 */
public class NestedMessagesFragment extends Fragment implements ConversationAdapter_RecyclerView.Events {

    private static final String LOG_TAG = NestedMessagesFragment.class.getName();
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Values of activeFragment; GetActiveFragment hands them out, so callers see 0 for the list
     * and 1 for a conversation.
     */
    private static final int LAST_MESSAGES = 0;
    private static final int CONVERSATION = 1;
    /**
     * Id of the only item added in onCreateOptionsMenu; onPrepareOptionsMenu and
     * onOptionsItemSelected find it by this id.
     */
    private static final int MENU_NEW_CONVERSATION = Menu.FIRST;

    /**
     * The conversation shown, or to be shown next: BackgroundService sets one of them when a
     * message notification is tapped. At most one of the two is set.
     */
    public static Group selectedGroup;
    /**
     * openConversation keeps the single-selection rule by dropping the contact whenever a group is
     * passed, and showLastMessages clears both.
     */
    public static Asset selectedContact;

    /**
     * Both bindings are created in onCreateView and nulled in onDestroyView; the refresh methods,
     * the receiver and the picker callbacks test them for null so they do nothing while there is
     * no view.
     */
    private FragmentListMessagesBinding listBinding;
    private FragmentListConversationBinding conversationBinding;
    /**
     * Rebuilt from AppParams.lastMessagesDictionary by refreshLastMessages; the row adapter reads
     * only this copy, so changes to the shared list appear after the next refresh.
     */
    private final ArrayList<TextMessage> lastMessages = new ArrayList<>();
    /**
     * The same list instance is handed to the conversation adapter when it is built;
     * updateProgress searches it by sequence.
     */
    private final ArrayList<TextMessage> conversation = new ArrayList<>();
    private LastMessagesAdapter lastMessagesAdapter;
    private ConversationAdapter_RecyclerView conversationAdapter;
    /**
     * Starts on the list; it decides menu visibility, back handling and the in_chat_screen
     * setting, and it gates refreshConversation and onFilePicked.
     */
    private int activeFragment = LAST_MESSAGES;

    /**
     * Registered as a field initialiser so registration happens before the fragment is created;
     * GetContent yields null when the user cancels, which onFilePicked ignores.
     */
    private final ActivityResultLauncher<String> filePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);

    public static NestedMessagesFragment newInstance(int sectionNumber) {
        NestedMessagesFragment fragment = new NestedMessagesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 0 while the last-messages list is shown, 1 while a conversation is shown.
     */
    public int GetActiveFragment() {
        return activeFragment;
    }

    public Asset getSelectedContact() {
        return selectedContact;
    }

    public Group getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Without setHasOptionsMenu the host would not call the options menu callbacks below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts overlap in the same FrameLayout; the branch at the end of this method makes
        // exactly one of them visible.
        FrameLayout root = new FrameLayout(inflater.getContext());
        listBinding = FragmentListMessagesBinding.inflate(inflater, root, false);
        conversationBinding = FragmentListConversationBinding.inflate(inflater, root, false);
        root.addView(listBinding.getRoot());
        root.addView(conversationBinding.getRoot());

        lastMessagesAdapter = new LastMessagesAdapter();
        listBinding.listMessages.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        listBinding.listMessages.setAdapter(lastMessagesAdapter);
        // With a logged user the pull asks for the latest messages; the spinner stops when
        // refreshLastMessages runs on the answer. Without a user no request is sent, so the
        // spinner is stopped here or it would never stop.
        listBinding.swipeContainer.setOnRefreshListener(() -> {
            if (AppParams.loggedUser != null) {
                SMisc.notifyBroadcast(requireContext(), AppParams.GET_ONLY_LAST_MESSAGES, AppParams.loggedUser.assetId);
            } else {
                listBinding.swipeContainer.setRefreshing(false);
            }
        });
        // The empty-state panel opens the same picker as the menu item.
        listBinding.rlNoConversation.setOnClickListener(v -> openContactPicker());

        LinearLayoutManager conversationLayout = new LinearLayoutManager(inflater.getContext());
        // Stacking from the end fills the list from the bottom; together with the scroll in
        // refreshConversation the newest message stays in view.
        conversationLayout.setStackFromEnd(true);
        // The storage read permission is checked once, when the view is built; a permission
        // granted later reaches the adapter only after the view is recreated.
        conversationAdapter = new ConversationAdapter_RecyclerView(inflater.getContext(), conversation,
                PermissionsModule.isReadToStorageAllowed(requireActivity()) == PermissionsModule.PermissionResult.ALLOWED,
                requireActivity());
        conversationAdapter.addListener(this);
        conversationBinding.listMessages.setLayoutManager(conversationLayout);
        conversationBinding.listMessages.setAdapter(conversationAdapter);
        // Whitespace-only input is ignored, but non-blank text is sent untrimmed. On success the
        // box is cleared and the conversation redrawn; a null result means no service, socket
        // module or user, so the text is kept and a toast is shown.
        conversationBinding.buttonSend.setOnClickListener(v -> {
            String text = conversationBinding.textMessage.getText().toString();
            if (text.trim().length() == 0) {
                return;
            }
            if (sendTextMessage(selectedContact, selectedGroup, text) != null) {
                conversationBinding.textMessage.setText("");
                refreshConversation();
            } else {
                Toast.makeText(requireContext(), SMisc.getString(R.string.notConnected), Toast.LENGTH_SHORT).show();
            }
        });
        // The attach button depends on the logged user's hasFileTransfer flag as it stands when
        // the view is created.
        boolean hasFileTransfer = AppParams.loggedUser != null && AppParams.loggedUser.features != null
                && AppParams.loggedUser.features.hasFileTransfer;
        conversationBinding.buttonAdd.setVisibility(hasFileTransfer ? View.VISIBLE : View.GONE);
        conversationBinding.buttonAdd.setOnClickListener(v -> filePicker.launch("*/*"));

        // Runs last because openConversation uses the adapters and bindings set up above. A
        // preselected contact or group, for example one set by BackgroundService after a
        // notification tap, opens with a fetch; otherwise the list is shown.
        if (selectedContact != null || selectedGroup != null) {
            openConversation(selectedContact, selectedGroup, true);
        } else {
            showLastMessages();
        }
        return root;
    }

    /**
     * The receiver is off between onStop and onStart, so both views are refreshed after
     * registering to pick up changes made meanwhile. RECEIVER_NOT_EXPORTED limits delivery to
     * broadcasts from this app.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(TextMessage.TEXT_MESSAGE_RECEIVED);
        filter.addAction(TextMessage.TEXT_MESSAGE_DELIVERED);
        filter.addAction(TextMessage.TEXT_MESSAGE_FAILED);
        filter.addAction(TextMessage.FILE_UPLOADED_FAILED);
        filter.addAction(TextMessage.UPLOADED_PERCENTAGE);
        filter.addAction(TextMessage.DOWNLOAD_PERCENTAGE);
        filter.addAction("RELOAD_LAST_MESSAGES_DATA");
        filter.addAction("RELOAD_CONVERSATION_DATA");
        filter.addAction("internet_status_changed");
        ContextCompat.registerReceiver(requireContext(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        refreshLastMessages();
        refreshConversation();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is only logged.
     */
    @Override
    public void onStop() {
        try {
            requireContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            SDebug.Error(LOG_TAG, "unregisterReceiver: " + e.toString());
        }
        super.onStop();
    }

    /**
     * in_chat_screen is "yes" only while resumed with a conversation open; onPause,
     * showLastMessages and openConversation keep it in step.
     */
    @Override
    public void onResume() {
        super.onResume();
        PreferenceHelper.saveLoggerUserSetting("in_chat_screen", activeFragment == CONVERSATION ? "yes" : "no");
    }

    @Override
    public void onPause() {
        PreferenceHelper.saveLoggerUserSetting("in_chat_screen", "no");
        super.onPause();
    }

    /**
     * Clearing the subtitle here stops the host's action bar from keeping the contact name after
     * the view is gone; the adapters survive but nothing reaches them while the bindings are null.
     */
    @Override
    public void onDestroyView() {
        setSubtitle(null);
        listBinding = null;
        conversationBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_NEW_CONVERSATION, Menu.NONE, R.string.selectContact)
                .setIcon(android.R.drawable.ic_input_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Called again after each invalidateOptionsMenu in showLastMessages and openConversation, so
     * the add item shows only on the list.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem item = menu.findItem(MENU_NEW_CONVERSATION);
        if (item != null) {
            item.setVisible(activeFragment == LAST_MESSAGES);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_NEW_CONVERSATION) {
            openContactPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from a conversation returns to the last-messages list.
     *
     * @return true when the back press was used here
     */
    public boolean onBackPressed() {
        // Returning false on the list lets the host handle back as usual.
        if (activeFragment != CONVERSATION) {
            return false;
        }
        showLastMessages();
        return true;
    }

    /**
     * Redraws the open conversation from AppParams.messagesDictionary, for example after a file
     * finished downloading.
     */
    public void refreshConversation() {
        // Skipped when there is no view or the list is shown, so callers may call it at any time.
        if (conversationBinding == null || activeFragment != CONVERSATION) {
            return;
        }
        // The key is built in the same format as storeMessage uses, so messages sent from here
        // appear. A missing dictionary or key gives an empty list, and a fresh copy is passed so
        // the adapter never holds the shared list itself.
        ArrayList<TextMessage> messages = AppParams.messagesDictionary != null
                ? AppParams.messagesDictionary.get(conversationKey(selectedContact, selectedGroup)) : null;
        conversationAdapter.notifyTextMessageUpdate(messages != null ? new ArrayList<>(messages) : new ArrayList<>());
        if (conversationAdapter.getItemCount() > 0) {
            conversationBinding.listMessages.scrollToPosition(conversationAdapter.getItemCount() - 1);
        }
        // The banner follows AppParams.internetStatus; internet_status_changed broadcasts rerun
        // this method.
        conversationBinding.tvNoInternetConnection.setVisibility(
                AppParams.internetStatus == AppParams.InternetStatus.NO_INTERNET ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the static and the AppParams selections so a later onCreateView opens the list
     * instead of reopening this conversation. Needs both bindings, so it must run only while the
     * view exists.
     */
    private void showLastMessages() {
        activeFragment = LAST_MESSAGES;
        selectedContact = null;
        selectedGroup = null;
        AppParams.selectedTextAsset = null;
        AppParams.selectedTextGroup = null;
        PreferenceHelper.saveLoggerUserSetting("in_chat_screen", "no");
        // Hides the keyboard before the conversation view goes out of sight.
        SMisc.hideKeyboard(conversationBinding.getRoot());
        listBinding.getRoot().setVisibility(View.VISIBLE);
        conversationBinding.getRoot().setVisibility(View.GONE);
        setSubtitle(null);
        requireActivity().invalidateOptionsMenu();
        // Refreshes the list so unread counters reset in openConversation show up.
        refreshLastMessages();
    }

    /**
     * Shows the conversation with a contact or a group; fetch asks the server for its messages
     * (the answer comes back as RELOAD_CONVERSATION_DATA).
     */
    private void openConversation(Asset contact, Group group, boolean fetch) {
        // With neither a contact nor a group there is nothing to open, and no state is changed.
        if (contact == null && group == null) {
            return;
        }
        // A group takes precedence: openConversation(contact, group, …) with both set ends with
        // selectedContact null and selectedGroup set.
        selectedContact = group == null ? contact : null;
        selectedGroup = group;
        AppParams.selectedTextAsset = selectedContact;
        AppParams.selectedTextGroup = selectedGroup;
        activeFragment = CONVERSATION;
        // Before the fragment resumes the setting is left alone; onResume writes it once
        // activeFragment is CONVERSATION.
        if (isResumed()) {
            PreferenceHelper.saveLoggerUserSetting("in_chat_screen", "yes");
        }

        long id = group != null ? group.id : contact.id;
        if (AppParams.lastMessagesDictionary != null) {
            // Zeroes the unread counter of list entries for this conversation: kind must match
            // (group or private) and conversationId must equal id. Opening contact 42 clears
            // private entries whose other party is 42.
            for (TextMessage message : AppParams.lastMessagesDictionary) {
                if (message.isGroup == (group != null) && conversationId(message) == id) {
                    message.unreadMessagesCount = 0;
                }
            }
        }
        // Fetch is true when opening from onCreateView or a list row; the picker and the
        // RELOAD_CONVERSATION_DATA branch pass false. The request carries the id under assetId and
        // the GROUP or PRIVATE constant under type.
        if (fetch) {
            Bundle data = new Bundle();
            data.putLong("assetId", id);
            data.putString("type", group != null ? AppParams.GROUP : AppParams.PRIVATE);
            SMisc.notifyBroadcast(requireContext(), AppParams.GET_SELECTED_CONVERSATION_MESSAGES, data);
        }

        listBinding.getRoot().setVisibility(View.GONE);
        conversationBinding.getRoot().setVisibility(View.VISIBLE);
        setSubtitle(group != null ? group.name : contact.name);
        requireActivity().invalidateOptionsMenu();
        // Draws what messagesDictionary holds now; fetched messages arrive later and are drawn by
        // the receiver.
        refreshConversation();
    }

    /**
     * Keeps the shared list's order; storeMessage puts the newest sent message first. Also stops
     * the swipe spinner and shows the empty panel when there are no rows.
     */
    private void refreshLastMessages() {
        if (listBinding == null) {
            return;
        }
        lastMessages.clear();
        if (AppParams.lastMessagesDictionary != null) {
            lastMessages.addAll(AppParams.lastMessagesDictionary);
        }
        lastMessagesAdapter.notifyDataSetChanged();
        listBinding.swipeContainer.setRefreshing(false);
        listBinding.rlNoConversation.setVisibility(lastMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks a contact or a group to write to (DialogTabbed in text mode). The dialog itself asks
     * the service for the conversation (TEXT_CONTACT_SELECTED / TEXT_GROUP_SELECTED).
     */
    private void openContactPicker() {
        // isForText puts the dialog in text mode; its listener only switches the view, without a
        // fetch.
        DialogTabbed dialog = new DialogTabbed();
        Bundle args = new Bundle();
        args.putBoolean("isForText", true);
        dialog.setArguments(args);
        dialog.addListener(new DialogTabbed.DialogListener() {
            @Override
            public void onDialogSaveClick(DialogTabbed dialog, Asset contact) {
            }

            @Override
            public void onContactSelected(DialogTabbed dialogTabbed, Asset contact) {
                // The dialog can report after this fragment's view is destroyed; openConversation
                // needs the bindings, so the call is skipped then.
                if (listBinding != null) {
                    openConversation(contact, null, false);
                }
            }

            @Override
            public void onGroupSelected(DialogTabbed dialogTabbed, Group group) {
                if (listBinding != null) {
                    openConversation(null, group, false);
                }
            }
        });
        dialog.show(getParentFragmentManager(), "text_select_dialog");
    }

    /**
     * Does nothing unless the host is an AppCompatActivity with a support action bar.
     */
    private void setSubtitle(String subtitle) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(subtitle);
            }
        }
    }

    /**
     * Dispatches by action; every action is ignored while the view is gone because each branch
     * draws into the bindings.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || listBinding == null) {
                return;
            }
            switch (action) {
                // Both are refreshed; refreshConversation returns at once when the list is shown.
                case TextMessage.TEXT_MESSAGE_RECEIVED:
                case "RELOAD_LAST_MESSAGES_DATA":
                    refreshLastMessages();
                    refreshConversation();
                    break;
                case "RELOAD_CONVERSATION_DATA":
                    // After a notification tap the service sets the conversation to show itself.
                    if (selectedContact != null || selectedGroup != null) {
                        // Fetch is false because this broadcast is itself the answer to a fetch;
                        // asking again would bring another RELOAD_CONVERSATION_DATA.
                        openConversation(selectedContact, selectedGroup, false);
                    }
                    break;
                case TextMessage.TEXT_MESSAGE_DELIVERED:
                case TextMessage.TEXT_MESSAGE_FAILED:
                    // The sent TextMessage travels as a parcelable under the action's own name;
                    // only its sequence is used, to mark local copies SENT on delivery and FAILED
                    // otherwise.
                    TextMessage sent = intent.getParcelableExtra(action);
                    if (sent != null) {
                        updateStatus(sent.sequence, action.equals(TextMessage.TEXT_MESSAGE_DELIVERED)
                                ? TextMessage.Status.SENT : TextMessage.Status.FAILED);
                    }
                    break;
                case TextMessage.FILE_UPLOADED_FAILED:
                    // A failed upload reports the sequence of the file message under sequenceId.
                    Bundle failed = intent.getBundleExtra(action);
                    if (failed != null) {
                        updateStatus(failed.getString("sequenceId"), TextMessage.Status.FAILED);
                    }
                    break;
                case TextMessage.UPLOADED_PERCENTAGE:
                case TextMessage.DOWNLOAD_PERCENTAGE:
                    // message_id is matched against message sequences in updateProgress; the
                    // action decides whether upload or download progress is set.
                    Bundle progress = intent.getBundleExtra(action);
                    if (progress != null) {
                        updateProgress(progress.getString("message_id"), progress.getInt("percentage"),
                                action.equals(TextMessage.UPLOADED_PERCENTAGE));
                    }
                    break;
                case "internet_status_changed":
                    refreshConversation();
                    break;
            }
        }
    };

    /**
     * Marks the message with this sequence in every conversation and in the list, then redraws
     * both views. A null sequence changes nothing.
     */
    private void updateStatus(String sequence, TextMessage.Status status) {
        if (sequence == null) {
            return;
        }
        if (AppParams.messagesDictionary != null) {
            for (ArrayList<TextMessage> messages : AppParams.messagesDictionary.values()) {
                for (TextMessage message : messages) {
                    // Only sent copies are changed, so an incoming message with the same sequence
                    // keeps its status; the list loop below has no direction check.
                    if (sequence.equals(message.sequence) && message.getMessageDirection() == TextMessage.MessageDirection.SENT) {
                        message.status = status;
                    }
                }
            }
        }
        if (AppParams.lastMessagesDictionary != null) {
            for (TextMessage message : AppParams.lastMessagesDictionary) {
                if (sequence.equals(message.sequence)) {
                    message.status = status;
                }
            }
        }
        refreshLastMessages();
        refreshConversation();
    }

    /**
     * Searches only the open conversation's list; the first message with the sequence gets the
     * percentage and the whole list is redrawn. No match, for example while the list is shown,
     * changes nothing.
     */
    private void updateProgress(String sequence, int percentage, boolean isUpload) {
        for (TextMessage message : conversation) {
            if (message.sequence.equals(sequence)) {
                if (isUpload) {
                    message.uploadedPercentage = percentage;
                } else {
                    message.downloadPercentage = percentage;
                }
                conversationAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Sends a "seen" ack for the message through the socket module, naming the original sender;
     * without service, socket module or user nothing is sent.
     */
    @Override
    public void onMessageRead(TextMessage textMessage) {
        BackgroundService service = BackgroundService.getInstance();
        if (service != null && service.getSocketIoPModule() != null && AppParams.loggedUser != null) {
            service.getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset, textMessage.sequence,
                    textMessage.messageId, "seen", textMessage.sender_asset_id);
        }
    }

    /**
     * Opens a file that is already on the phone; otherwise asks FileTransferModule to download it
     * (BackgroundService opens it when the download ends).
     */
    @Override
    public void onThumbnailClick(TextMessage textMessage, int position) {
        // An existing local file is opened through FileProvider with the package name as authority
        // and a read grant; any exception, such as no app to show the type, is logged.
        File file = new File(textMessage.file_local_path);
        if (file.exists()) {
            try {
                Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), file);
                Intent view = new Intent(Intent.ACTION_VIEW);
                view.setDataAndType(uri, SMisc.getMimeType(file.getAbsolutePath()));
                view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(view);
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "onThumbnailClick: " + e.toString());
            }
            return;
        }
        // A message without a server path can't be downloaded, so the tap does nothing.
        if (textMessage.file_server_path == null || textMessage.file_server_path.isEmpty()) {
            return;
        }
        Bundle download = new Bundle();
        // Only spaces are escaped: "my file.pdf" becomes "my%20file.pdf"; other characters pass
        // unchanged.
        download.putString("http_server_file", textMessage.file_server_path.replaceAll(" ", "%20"));
        download.putString("fileName", textMessage.file_name);
        download.putString("id", textMessage.sequence);
        download.putString("isThumb", "false");
        // The key joins the isThumb value above, a bar and the file name, tying the download to
        // this message.
        AppParams.downloadingFilesToTextMessage.put("false|" + textMessage.file_name, textMessage);
        SMisc.notifyBroadcast(requireContext(), FileTransferModule.DWN_FILE, download);
    }

    /**
     * Copies the picked file into the app folder and hands it to FileTransferModule; once uploaded,
     * BackgroundService sends it as a message (FILE_UPLOADED).
     */
    private void onFilePicked(Uri uri) {
        // Ignored when cancelled, when no conversation is open or when nobody is logged in, since
        // the message needs a target and a sender.
        if (uri == null || activeFragment != CONVERSATION || AppParams.loggedUser == null) {
            return;
        }
        // Fallback name of "file_" and the current milliseconds, kept when the provider gives no
        // usable display name.
        String name = "file_" + System.currentTimeMillis();
        try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    // File.getName keeps only the last path part, and empty, "." and ".." are
                    // rejected, so the copy lands directly in the app's external files folder. A
                    // display name "docs/b.txt" gives "b.txt".
                    String displayName = new File(cursor.getString(index)).getName();
                    if (!displayName.isEmpty() && !displayName.equals(".") && !displayName.equals("..")) {
                        name = displayName;
                    }
                }
            }
        }
        // A file already there with the same name is overwritten by the FileOutputStream.
        File file = new File(requireContext().getExternalFilesDir(null), name);
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read stops returning data.
            while (in != null && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "onFilePicked: " + e.toString());
            return;
        }

        TextMessage message = newOutgoingMessage(selectedContact, selectedGroup);
        message.file_name = name;
        // The extension is the text after the last dot: "report.v2.pdf" gives "pdf", a name
        // without a dot gives "".
        message.fileExtension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        message.file_local_path = file.getAbsolutePath();
        message.uploadedPercentage = 0;
        // UP_FILE is broadcast without extras; the message to upload is left in
        // AppParams.tm_temp_for_upload, with lastPercentage reset to 0, and it is registered in
        // toAckMessages under its sequence.
        AppParams.toAckMessages.put(message.sequence, message);
        AppParams.tm_temp_for_upload = message;
        AppParams.lastPercentage = 0;
        storeMessage(message);
        SMisc.notifyBroadcast(requireContext(), FileTransferModule.UP_FILE);
        refreshConversation();
    }

    /**
     * Sends a text message to a contact or a group through the hub and keeps it in the
     * conversation until its "sms-ack" arrives (TEXT_MESSAGE_DELIVERED).
     *
     * @return the message sent, or null when the service is not connected to the hub
     */
    public static TextMessage sendTextMessage(Asset contact, Group group, String text) {
        // Static, so it can be called without a fragment; when a prerequisite is missing it
        // returns null before creating or storing anything.
        BackgroundService service = BackgroundService.getInstance();
        if (service == null || service.getSocketIoPModule() == null || AppParams.loggedUser == null
                || (contact == null && group == null)) {
            return null;
        }
        TextMessage message = newOutgoingMessage(contact, group);
        message.message = text;
        // The message is registered for its ack and stored locally before the socket send, so the
        // conversation shows it with status SENDING straight away.
        AppParams.toAckMessages.put(message.sequence, message);
        AppParams.TM_temp_for_ack = message;
        storeMessage(message);
        service.getSocketIoPModule().sendTextMessage(AppParams.loggedUser.asset, message, null);
        return message;
    }

    /**
     * Sequence, GMT time and messageTime all come from one millisecond reading. A group message
     * gets the group id as both groupId and target; a private one gets groupId 0 and the contact's
     * id. contact must be non-null when group is null, and a user must be logged in.
     */
    private static TextMessage newOutgoingMessage(Asset contact, Group group) {
        TextMessage message = new TextMessage();
        long now = System.currentTimeMillis();
        message.sequence = String.valueOf(now);
        message.setTimeGMT(now);
        message.messageTime = String.valueOf(now);
        message.status = TextMessage.Status.SENDING;
        message.isGroup = group != null;
        message.groupId = group != null ? group.id : 0;
        message.target_asset_id = group != null ? group.id : contact.id;
        message.sender_asset_id = AppParams.loggedUser.assetId;
        message.alias = AppParams.loggedUser.asset != null ? AppParams.loggedUser.asset.name : "";
        return message;
    }

    /**
     * Adds a sent message to its conversation and makes it the last message of that conversation.
     */
    private static void storeMessage(TextMessage message) {
        // Both shared structures are created on first use, so sending works before any server data
        // has arrived.
        if (AppParams.messagesDictionary == null) {
            AppParams.messagesDictionary = new HashMap<>();
        }
        // Same format as conversationKey: a private message to 42 is stored under the PRIVATE
        // constant followed by " 42".
        String key = message.isGroup ? AppParams.GROUP + " " + message.groupId : AppParams.PRIVATE + " " + message.target_asset_id;
        ArrayList<TextMessage> messages = AppParams.messagesDictionary.get(key);
        if (messages == null) {
            messages = new ArrayList<>();
            AppParams.messagesDictionary.put(key, messages);
        }
        messages.add(message);

        if (AppParams.lastMessagesDictionary == null) {
            AppParams.lastMessagesDictionary = new ArrayList<>();
        }
        // Removes every list entry of the same kind and conversation, walking backwards so
        // removals don't shift unvisited entries, then inserts this message at index 0 as that
        // conversation's only entry.
        long id = conversationId(message);
        for (int i = AppParams.lastMessagesDictionary.size() - 1; i >= 0; i--) {
            TextMessage last = AppParams.lastMessagesDictionary.get(i);
            if (last.isGroup.equals(message.isGroup) && conversationId(last) == id) {
                AppParams.lastMessagesDictionary.remove(i);
            }
        }
        AppParams.lastMessagesDictionary.add(0, message);
    }

    /**
     * With neither a contact nor a group the id part is 0.
     */
    private static String conversationKey(Asset contact, Group group) {
        return group != null ? AppParams.GROUP + " " + group.id : AppParams.PRIVATE + " " + (contact != null ? contact.id : 0);
    }

    /**
     * The group id of a group message, otherwise the id of the other party.
     */
    private static long conversationId(TextMessage message) {
        // For private messages the other party is the target when the logged user sent it, else
        // the sender: with user 7, sender 7 to 42 and sender 42 to 7 both give 42.
        if (message.isGroup) {
            return message.groupId;
        }
        return message.sender_asset_id == AppParams.loggedUser.assetId ? message.target_asset_id : message.sender_asset_id;
    }

    /**
     * Inner class, so it reads the fragment's lastMessages and opens conversations through the
     * fragment.
     */
    private class LastMessagesAdapter extends RecyclerView.Adapter<LastMessagesAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final LayoutRowMessageLastBinding binding;

            Holder(LayoutRowMessageLastBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutRowMessageLastBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            TextMessage message = lastMessages.get(position);
            LayoutRowMessageLastBinding row = holder.binding;
            Context context = row.getRoot().getContext();
            long id = conversationId(message);

            Asset contact = null;
            Group group = null;
            String name;
            if (message.isGroup) {
                // An unknown group or contact gets a placeholder named "Radio id " and the id, so
                // the row still has a title and a working click target.
                group = AppParams.FindGroupFromId(id);
                if (group == null) {
                    group = new Group();
                    group.id = id;
                    group.name = "Radio id " + id;
                }
                name = group.name;
                row.unitIcon.setImageResource(R.drawable.i_group);
            } else {
                contact = AppParams.FindAssetFromId(id);
                if (contact == null) {
                    contact = new Asset(id);
                    contact.id = id;
                    contact.name = "Radio id " + id;
                }
                name = contact.name;
                row.unitIcon.setImageDrawable(AppParams.GetDrawableForAssetId(context, id));
            }

            row.contactName.setText(name);
            // A file message shows the generic file label instead of its text; a non-empty
            // file_name counts as a file even when isFileMessage is false.
            row.tvMessage.setText(message.isFileMessage() || (message.file_name != null && !message.file_name.isEmpty())
                    ? SMisc.getString(R.string.file) : message.message);
            row.timeAgo.setText(AppParams.getTimeAgo(message.getTimeGMT()));
            boolean isSent = message.getMessageDirection() == TextMessage.MessageDirection.SENT;
            // The status icon is shown only for sent private messages; for sent group messages the
            // image is set but stays hidden.
            row.messageStatus.setVisibility(isSent && !message.isGroup ? View.VISIBLE : View.GONE);
            if (isSent) {
                row.messageStatus.setImageResource(TextMessage.Status.getDrawableRes(message.status));
            }
            // Counters are hidden at zero; their text is set anyway so a recycled row never shows
            // an old number.
            row.countUnreadMessages.setVisibility(message.unreadMessagesCount > 0 ? View.VISIBLE : View.GONE);
            row.countUnreadMessages.setText(String.valueOf(message.unreadMessagesCount));
            row.countUnackMessages.setVisibility(message.unackedMessageCount > 0 ? View.VISIBLE : View.GONE);
            row.countUnackMessages.setText(String.valueOf(message.unackedMessageCount));
            row.ivOptions.setVisibility(View.GONE);

            final Asset rowContact = contact;
            final Group rowGroup = group;
            // Tapping a row opens its conversation and asks the server for its messages, even for
            // a placeholder contact or group.
            row.getRoot().setOnClickListener(v -> openConversation(rowContact, rowGroup, true));
        }

        @Override
        public int getItemCount() {
            return lastMessages.size();
        }
    }
}
