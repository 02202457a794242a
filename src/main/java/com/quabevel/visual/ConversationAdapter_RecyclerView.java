/*
 * Binds a chat conversation into a RecyclerView, picking a sent or received row layout from each
 * message's direction and filling in text, time, status colour, attachment thumbnail and upload or
 * download progress, plus acknowledgement icons and bubble colours for received alerts. The
 * visible list is the one passed to the constructor, and a second list keeps every message so that
 * a case-insensitive search filter can rebuild the visible list and highlight the first match in
 * each row. Binding a received message whose status is UNREAD, RECEIVED or UNRECEIVED reports it
 * to each registered Events listener and moves it to SEEN. Tapping a received message opens a
 * dialog that can send an acknowledgement through the background service's socket module and lower
 * the unacknowledged counts held in AppParams.lastMessagesDictionary.
 */
package com.quabevel.visual;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quabevel.classes.Asset;
import com.quabevel.classes.TextMessage;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.services.BackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationAdapter_RecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are compared with TextMessage.getMessageDirection(), which getItemViewType
     * returns as the view type.
     */
    private static final int TEXT_MESSAGE_DIRECTION_SENT = 1;
    private static final int TEXT_MESSAGE_DIRECTION_RECEIVED = 2;

    /**
     * Every listener added here is called in insertion order for thumbnail clicks and for each
     * received message reported as read during binding.
     */
    private final List<Events> listeners = new ArrayList<>();

    private final Context mContext;
    /**
     * This is the caller's own list object, not a copy, so filter() clearing and refilling it also
     * changes the list the caller holds.
     */
    private final ArrayList<TextMessage> mDataset;
    /**
     * Master list of every message, whatever the filter; filter() always rebuilds mDataset from
     * this list.
     */
    private final ArrayList<TextMessage> mDatasetCopy = new ArrayList<>();
    private final Activity activity;
    /**
     * An empty string means no filter: every message shows and text is set without highlighting.
     */
    private String filterText = "";
    /**
     * Read only in displayImage, to decide whether a locally stored thumbnail may be decoded from
     * disk.
     */
    private boolean storagePermissionAllowed;

    public interface Events {
        void onMessageRead(TextMessage textMessage);
        void onThumbnailClick(TextMessage textMessage, int position);
    }

    public void addListener(Events listener) {
        listeners.add(listener);
    }

    public void removeListener(Events listener) {
        listeners.remove(listener);
    }

    public ConversationAdapter_RecyclerView(Context context, ArrayList<TextMessage> data, boolean storagePermissionAllowed,
                                            Activity activity) {
        this.mContext = context;
        this.mDataset = data;
        this.activity = activity;
        this.storagePermissionAllowed = storagePermissionAllowed;
    }

    public void setStoragePermissionAllowed(boolean storagePermissionAllowed) {
        // Changing the flag does not rebind rows, so it affects only rows bound after this call.
        this.storagePermissionAllowed = storagePermissionAllowed;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the message direction, so a view holder from the sent layout is never
        // reused for a received message.
        return mDataset.get(position).getMessageDirection();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any direction other than SENT, including unexpected values, gets the received (left)
        // layout.
        if (viewType != TEXT_MESSAGE_DIRECTION_SENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_message_left, parent, false);
            return new ReceivedMsgViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_message_right, parent, false);
        return new SentMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Guard for an empty list; get(position) on an empty ArrayList would throw.
        if(mDataset.size() ==0 ){ return;}
        final TextMessage item = mDataset.get(position);
        final int itemType = getItemViewType(position);
        // Only the two known directions are bound; any other view type leaves the holder as it was
        // inflated or last used.
        switch (itemType) {
            case TEXT_MESSAGE_DIRECTION_SENT:
                SentMsgViewHolder vh2 = (SentMsgViewHolder) holder;
                // With a single message its text view cannot take focus; with more it can.
                if (mDataset.size() == 1) {
                    SDebug.Error("ConversationAdapter", "messageSize = 1");
                    vh2.tvMessage.setFocusable(false);
                } else {
                    SDebug.Error("ConversationAdapter", "messageSize > 1");
                    vh2.tvMessage.setFocusable(true);
                }

                // With an active filter the text goes through highlightSearchedText, which bolds
                // the first case-insensitive match.
                if(filterText.length() < 1) {
                    vh2.tvMessage.setText(item.message);
                } else {
                    //high light text
                    highlightSearchedText(filterText, item.message, vh2.tvMessage);
                }

                vh2.tvMessageTime.setVisibility(View.VISIBLE);
                // The time label shows a relative age worked out from the message's GMT time,
                // coloured by its status.
                vh2.tvMessageTime.setText(AppParams.getTimeAgo(item.getTimeGMT()));
                int statusColorId = TextMessage.Status.getColorRes(item.status);
                vh2.tvMessageTime.setTextColor(SMisc.getColor(mContext, statusColorId));
                int drawableResourceId = TextMessage.Status.getDrawableRes(item.status);
                vh2.messageStatus.setImageResource(drawableResourceId);
                // A message counts as having an attachment when file_name holds something other
                // than whitespace.
                boolean isTrue = item.file_name != null && item.file_name.trim().length() > 0;
                vh2.ivMessage.setVisibility(isTrue ? View.VISIBLE : View.GONE);
                float textSize = 18;
                if (isTrue) {
                    // The attachment name replaces the message text, with the extension appended
                    // only if it is not already there: "report" with "pdf" gives "report.pdf",
                    // while "report.pdf" stays as it is.
                    vh2.tvMessage.setText(item.file_name.endsWith(item.fileExtension) ? item.file_name : item.file_name + "." + item.fileExtension);
                    vh2.tvMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    boolean isThumbExists = new File(item.thumb_local_path).exists();
                    displayImage(item, vh2.ivMessage);
                    // Both the thumbnail and the download icon pass the bound item and adapter
                    // position to every listener.
                    vh2.ivMessage.setOnClickListener(view -> {
                        for (Events listener : listeners) {
                            listener.onThumbnailClick(item, position);
                        }
                    });
                    vh2.download_icon.setOnClickListener(view -> {
                            for (Events listener : listeners) {
                                listener.onThumbnailClick(item, position);
                            }
                        });
                    java.io.File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // Checks for a copy already saved under Downloads/Linx with the name plus
                    // extension.
                    File file = new File(directory.getPath() + "/Linx/" + item.file_name + "." + item.fileExtension);
                    // The download icon is hidden when the Downloads copy exists, when the local
                    // file exists, or when a local path is recorded and either the thumbnail
                    // exists or the extension is not jpg, jpeg or png; otherwise it is shown.
                    if (file.exists() || new File(item.file_local_path).exists()
                            || (!item.file_local_path.equals("") && (isThumbExists || (!item.fileExtension.equals("jpg") &&
                            !item.fileExtension.equals("jpeg") && !item.fileExtension.equals("png"))))) {
                        vh2.download_icon.setVisibility(View.GONE);
                    } else {
                        vh2.download_icon.setVisibility(View.VISIBLE);
                    }
                    // Attachment rows use 12sp text for the file name instead of the default 18sp.
                    textSize = 12;
                } else {
                    vh2.tvMessage.setGravity(Gravity.LEFT);
                    vh2.download_icon.setVisibility(View.GONE);
                }

                // 100 means the upload is done and its progress views are hidden; for example, 42
                // shows the bar at 42 and the label "42 %".
                if(item.uploadedPercentage == 100){
                    vh2.text_uploadProgress.setVisibility(View.GONE);
                    vh2.uploadProgressBar.setVisibility(View.GONE);
                } else {
                    vh2.text_uploadProgress.setVisibility(View.VISIBLE);
                    vh2.uploadProgressBar.setVisibility(View.VISIBLE);
                    vh2.uploadProgressBar.setProgress(item.uploadedPercentage);
                    String percentage = item.uploadedPercentage + " %";
                    vh2.text_uploadProgress.setText(percentage);
                }

                if(item.downloadPercentage == 100){
                    vh2.text_downloadProgress.setVisibility(View.GONE);
                    vh2.downloadProgressBar.setVisibility(View.GONE);
                } else {
                    // While a download is running the download icon is hidden, whatever was
                    // decided above.
                    vh2.download_icon.setVisibility(View.GONE);
                    vh2.text_downloadProgress.setVisibility(View.VISIBLE);
                    vh2.downloadProgressBar.setVisibility(View.VISIBLE);
                    vh2.downloadProgressBar.setProgress(item.downloadPercentage);
                    String percentage = item.downloadPercentage + " %";
                    vh2.text_downloadProgress.setText(percentage);
                }

                vh2.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // The blur overlay copies the download icon's final visibility, so it must come
                // after the progress checks that may hide the icon.
                vh2.thumbBlur.setVisibility(vh2.download_icon.getVisibility());
                // INVISIBLE rather than GONE keeps the status icon's space in group rows.
                vh2.messageStatus.setVisibility(item.isGroup ? View.INVISIBLE : View.VISIBLE);
                break;
            case TEXT_MESSAGE_DIRECTION_RECEIVED:

                ReceivedMsgViewHolder vh3 = (ReceivedMsgViewHolder) holder;
                if (mDataset.size() == 1) {
                    SDebug.Error("ConversationAdapter", "messageSize = 1");
                    vh3.tvMessage.setFocusable(false);
                } else {
                    SDebug.Error("ConversationAdapter", "messageSize > 1");
                    vh3.tvMessage.setFocusable(true);
                }

                if(filterText.length() < 1) {
                    vh3.tvMessage.setText(item.message);
                } else {
                    //high light text
                    highlightSearchedText(filterText, item.message, vh3.tvMessage);
                }

                vh3.tvMessageTime.setVisibility(View.VISIBLE);
                vh3.tvMessageTime.setText(AppParams.getTimeAgo(item.getTimeGMT()));

                // Same attachment test as the sent branch; the received name always gets "." plus
                // the extension appended.
                vh3.ivMessage.setVisibility(item.file_name != null && item.file_name.trim().length() > 0 ? View.VISIBLE : View.GONE);
                boolean hasAttachment = item.file_name != null && item.file_name.trim().length() > 0;
                textSize = 18;
                if (hasAttachment) {
                    vh3.tvMessage.setText(item.file_name + "." + item.fileExtension);
                    vh3.tvMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    displayImage(item, vh3.ivMessage);
                    vh3.ivMessage.setOnClickListener(view -> {
                        for (Events listener : listeners) {
                            listener.onThumbnailClick(item, position);
                        }
                    });
                    vh3.download_icon.setOnClickListener(view -> {
                        for (Events listener : listeners) {
                            listener.onThumbnailClick(item, position);
                        }
                    });
                    java.io.File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(directory.getPath() + "/Linx/" + item.file_name + "." + item.fileExtension);
                    // For received files the icon is hidden only when the Downloads/Linx copy
                    // already exists.
                    if (file.exists()) {
                        vh3.download_icon.setVisibility(View.GONE);
                    } else {
                        vh3.download_icon.setVisibility(View.VISIBLE);
                    }
                    textSize = 12;
                } else {
                    vh3.tvMessage.setGravity(Gravity.LEFT);
                    vh3.download_icon.setVisibility(View.GONE);
                }

                vh3.thumbBlur.setVisibility(vh3.download_icon.getVisibility());
                vh3.tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // For a group message the time label is prefixed with the sender name from
                // AppParams.contacts and the "on" string, and a scheduled tag is appended when
                // isScheduled is set; when the group is not found neither this nor updateUI runs.
                if(item.isGroup) {
                    if(AppParams.FindGroupFromId(item.groupId) != null) {
                        String assetName = getAssetName(item.sender_asset_id, AppParams.contacts);
                        vh3.tvMessageTime.setText(Html.fromHtml("<b>" + assetName + "</b>" + " " +
                                SMisc.getString(R.string.on) + " " + vh3.tvMessageTime.getText()) +
                                (item.isScheduled ? " [" + SMisc.getString(R.string.scheduled) + "] " : ""));
                        updateUI(item, vh3, true);
                    }
                } else {
                    updateUI(item, vh3, false);
                }

                // Tapping the text or the contact icon opens the acknowledgement dialog built for
                // this item.
                vh3.tvMessage.setOnClickListener(onMessageClickListener(item, vh3));
                vh3.contactIcon.setOnClickListener(onMessageClickListener(item, vh3));

                // Binding is what marks a message read: listeners get onMessageRead, and the
                // status then moves to SEEN so a later bind does not report it again.
                if (item.status == TextMessage.Status.UNREAD || item.status == TextMessage.Status.RECEIVED ||
                        item.status == TextMessage.Status.UNRECEIVED) {
                    // The "in_chat_screen" preference set to "yes" only turns the text black;
                    // otherwise the new-messages banner is updated.
                    if (PreferenceHelper.getSettingValue("in_chat_screen", "").equals("yes"))
                        vh3.tvMessage.setTextColor(Color.parseColor("#000000"));
                    else {
                        if (position == 0)
                            vh3.newMsj.setVisibility(View.VISIBLE);
                        else if (mDataset.get(position - 1).status != TextMessage.Status.UNREAD) {
                            // The count is the number of rows from this one to the end: with 10
                            // messages and position 7 it reads "3 new messages".
                            vh3.unreadCountLayout.setText(mDataset.size() - position + " new messages");
                        } else
                            vh3.newMsj.setVisibility(View.GONE);
                    }
                    // notify listeners that the message was read
                    SDebug.Error("ConversationAdapter onMessageRead");
                    for (Events listener : listeners) {
                        listener.onMessageRead(item);
                    }
                    // The status is changed on the shared TextMessage object itself, so the change
                    // is visible wherever that object is held.
                    item.status = TextMessage.Status.SEEN;
                }

                // The item flagged "this" in firstUNREAD shows the banner with the count of rows
                // from here to the end; any other row hides it.
                if(item.firstUNREAD.equals("this")) {
                    vh3.unreadCountLayout.setText(mDataset.size() - position + " new messages");
                    vh3.newMsj.setVisibility(View.VISIBLE);
                } else
                    vh3.newMsj.setVisibility(View.GONE);

                // The colour is read after the status may have moved to SEEN, so the time
                // text shows the new status, not the one the row arrived with.
                statusColorId = TextMessage.Status.getColorRes(item.status);
                vh3.tvMessageTime.setTextColor(SMisc.getColor(mContext, statusColorId));

                // Same progress handling as the sent branch: a running download hides the download
                // icon and shows its percentage.
                if(item.downloadPercentage == 100){
                    vh3.text_downloadProgress.setVisibility(View.GONE);
                    vh3.downloadProgressBar.setVisibility(View.GONE);
                } else {
                    vh3.download_icon.setVisibility(View.GONE);
                    vh3.text_downloadProgress.setVisibility(View.VISIBLE);
                    vh3.downloadProgressBar.setVisibility(View.VISIBLE);
                    vh3.downloadProgressBar.setProgress(item.downloadPercentage);
                    String percentage = item.downloadPercentage + " %";
                    vh3.text_downloadProgress.setText(percentage);
                }

                break;
        }
    }

    /**
     * jpg, jpeg and png attachments load from the server path through Glide; other types show a
     * decoded local thumbnail when it exists and storage access is allowed, and otherwise a
     * file-type icon.
     */
    private void displayImage(TextMessage item, ImageView ivMessage){

        boolean isThumbExists = new File(item.thumb_local_path).exists();

        if (item.fileExtension.equalsIgnoreCase("jpg") || item.fileExtension.equalsIgnoreCase("jpeg") ||
                item.fileExtension.equalsIgnoreCase("png")) {
            Glide.with(mContext)
                    .load(item.file_server_path)
                    .into(ivMessage);
        } else if(isThumbExists && storagePermissionAllowed) {
            // Clearing any Glide request on this recycled view first stops an image load started
            // for an earlier row from finishing later and replacing the bitmap or icon set here.
            Glide.with(mContext).clear(ivMessage);
            Bitmap thumbnail = BitmapFactory.decodeFile(item.thumb_local_path);
            ivMessage.setImageBitmap(thumbnail);
        } else {
            Glide.with(mContext).clear(ivMessage);
            ivMessage.setImageResource(SMisc.getFileDrawableResId(item.fileExtension));
        }
    }

    /**
     * Builds the tap handler for a received row: an acknowledgement that is required and missing
     * (time_ack empty or the text "null") gives a Yes/Cancel dialog that sends one; every other
     * case gives a dialog with only an OK button.
     */
    private View.OnClickListener onMessageClickListener(TextMessage item, ReceivedMsgViewHolder vh3) {
        return view -> {
            if(item.is_ack_required && (item.time_ack.equals("null") || item.time_ack.isEmpty()))
                displayDialog(item, vh3, SMisc.getString(R.string.alertMessages_notAck_message_click_title), SMisc.getString(R.string.alertMessages_notAck_message_click_text),
                        true, true);
            else if (item.is_ack_required && (!item.time_ack.equals("null") || !item.time_ack.isEmpty())) //ack required
                displayDialog(item, vh3, SMisc.getString(R.string.alertMessages_alreadyAck_message_click_title), "",
                        true, false);
            else //no ack required
                displayDialog(item, vh3, SMisc.getString(R.string.alertMessages_notRequiredAck_message_click_title), "",
                        true, false);
        };
    }

    /**
     * Sets the received row's badge and bubble: red when an acknowledgement is required and
     * missing, green when it is required and given, orange for an alert without the requirement;
     * plain messages get a grey bubble and no badge, except in groups, where the badge shows the
     * sender's drawable.
     */
    private void updateUI(TextMessage item, ReceivedMsgViewHolder vh3, boolean isGroup){
        if(item.is_ack_required || item.is_alert) {
            vh3.contactIcon.setVisibility(View.VISIBLE);
            vh3.contactIcon.setImageDrawable(item.is_ack_required && (item.time_ack.equals("null") || item.time_ack.isEmpty()) ? //ack required and no ack
                    ContextCompat.getDrawable(activity, R.drawable.alert_message_ackreqnoack) :
                    item.is_ack_required && (!item.time_ack.equals("null") || !item.time_ack.isEmpty()) ? //ack required and ack
                            ContextCompat.getDrawable(activity, R.drawable.alert_message_ackreqack) :
                            item.is_alert ? //alert message
                                    ContextCompat.getDrawable(activity, R.drawable.alert_message_noackreq) :
                                    ContextCompat.getDrawable(activity, R.drawable.alert_message_ackreqack)
            );
            vh3.bubble.setBackground(item.is_ack_required && (item.time_ack.equals("null") || item.time_ack.isEmpty()) ? //ack required and no ack
                    ContextCompat.getDrawable(activity, R.drawable.bubble_left_red) :
                    item.is_ack_required && (!item.time_ack.equals("null") || !item.time_ack.isEmpty()) ? //ack required and ack
                            ContextCompat.getDrawable(activity, R.drawable.bubble_left_green) :
                            item.is_alert ? //alert message
                                    ContextCompat.getDrawable(activity, R.drawable.bubble_left_orange) :
                                    ContextCompat.getDrawable(activity, R.drawable.bubble_left_grey)
            );

        } else{
            vh3.contactIcon.setVisibility(View.GONE);
            vh3.bubble.setBackground(ContextCompat.getDrawable(activity, R.drawable.bubble_left_grey));
            if(isGroup){
                vh3.contactIcon.setVisibility(View.VISIBLE);
                vh3.contactIcon.setImageDrawable(AppParams.GetDrawableForAssetId(mContext, item.sender_asset_id));
            }
        }
    }

    /**
     * Shows a dialog with Yes and Cancel when both enable and sendAck are set, with only OK when
     * just enable is set, and with no buttons otherwise; the title and message are added only when
     * they hold more than whitespace.
     */
    private void displayDialog(final TextMessage item, final ReceivedMsgViewHolder vh3,
                               String title, String message, boolean enable, boolean sendAck) {

        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // On Yes the ack is sent, time_ack gets the current time so later checks count
                    // the message as acknowledged, the row is redrawn, and then the dictionary
                    // counts are lowered; that last step relies on time_ack no longer being
                    // "null".
                    if (sendAck && enable) {
                        sendAckAlertTextMessage(item);
                        item.time_ack = Calendar.getInstance().getTime().toString();
                        updateUI(item, vh3, item.isGroup);
                        updateMessagesDictionary(item);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(mContext, R.style.SettingsTheme);
        builder.setOnDismissListener(dialog -> {
        });

        if(enable && !sendAck) {
            builder.setPositiveButton(SMisc.getString(R.string.ok), onClickListener);
        }

        if(enable && sendAck) {
            builder.setPositiveButton(SMisc.getString(R.string.yes), onClickListener);
            builder.setNegativeButton(SMisc.getString(R.string.cancel), onClickListener);
        }

        if (title.trim().length() > 0)
            builder.setTitle(title);
        if (message.trim().length() > 0)
            builder.setMessage(message);

        builder.show();
    }

    /**
     * Lowers unackedMessageCount in AppParams.lastMessagesDictionary and copies the new value onto
     * the item; a group message matches each group entry with the same groupId, and a direct
     * message matches the conversation between the logged user and the sender in either direction.
     */
    private void updateMessagesDictionary(TextMessage item){

        int i;
        if(item.is_ack_required && item.isGroup && !item.time_ack.equals("null")){
            for(i=0;i<AppParams.lastMessagesDictionary.size(); i++){
                if(AppParams.lastMessagesDictionary.get(i).isGroup && (AppParams.lastMessagesDictionary.get(i).groupId == item.groupId)){
                    AppParams.lastMessagesDictionary.get(i).unackedMessageCount = --AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                    item.unackedMessageCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                }
            }
        } else if(item.is_ack_required && !item.isGroup && !item.time_ack.equals("null")){
            for(i=0;i<AppParams.lastMessagesDictionary.size(); i++){
                if(!AppParams.lastMessagesDictionary.get(i).isGroup){
                    if(AppParams.lastMessagesDictionary.get(i).sender_asset_id == AppParams.loggedUser.assetId &&
                            AppParams.lastMessagesDictionary.get(i).target_asset_id == item.sender_asset_id){
                        AppParams.lastMessagesDictionary.get(i).unackedMessageCount = --AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        item.unackedMessageCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                    } else if(AppParams.lastMessagesDictionary.get(i).target_asset_id == AppParams.loggedUser.assetId &&
                            AppParams.lastMessagesDictionary.get(i).sender_asset_id == item.sender_asset_id){
                        AppParams.lastMessagesDictionary.get(i).unackedMessageCount = --AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                        item.unackedMessageCount = AppParams.lastMessagesDictionary.get(i).unackedMessageCount;
                    }
                }
            }
        }
    }

    private void sendAckAlertTextMessage(TextMessage m){ //acknowledged
        // Sends the acknowledgement through the background service's socket module, naming the
        // logged user's asset, the message sequence and id, the "acknowledged" state and the
        // original sender.
        BackgroundService.getInstance().getSocketIoPModule().sendTextMessageAck(AppParams.loggedUser.asset, m.sequence, m.messageId,
                "acknowledged", m.sender_asset_id);
    }

    /**
     * Linear search returning the name of the first contact whose id matches, or "no_name_found"
     * when none does or the list is empty.
     */
    private String getAssetName(long sender_asset_id, ArrayList<Asset> contacts1){
        String assetName = "no_name_found";
        for(int i=0; i<contacts1.size(); i++){
            if(contacts1.get(i).id == sender_asset_id){
                assetName = contacts1.get(i).name;
                break;
            }
        }
        return  assetName;
    }

    private void highlightSearchedText(String searchText, String message, final TextView tvMessage){
        // Matching ignores case but positions refer to the original message: "Hello World"
        // searched with "wor" gives start 6 and end 9, and "Wor" is shown bold in the colorPrivate
        // colour.
        int startPos = message.toLowerCase().indexOf(searchText.toLowerCase());
        int endPos = startPos + searchText.length();

        if (startPos != -1) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(message);

            ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{SMisc.getColor(mContext, R.color.colorPrivate)});
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
            spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvMessage.setText(spannable);

        } else {
            tvMessage.setText(message);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public TextMessage getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < mDataset.size() ? mDataset.get(position) : null;
    }

    /**
     * With no filter the new message is added to the visible list and the full list is rebuilt
     * from it; with a filter it is added to the master copy and the filter decides if it shows.
     */
    public void notifyTextMessageUpdate(TextMessage data) {
        if (filterText.isEmpty()) {
            mDatasetCopy.clear();
            mDataset.add(data);
            mDatasetCopy.addAll(mDataset);
        } else {
            mDatasetCopy.add(data);
        }
        // filter() runs right after and rebuilds the visible list from the master copy, so the row
        // set always matches the current filter.
        notifyDataSetChanged();

        filter();
    }

    public void notifyTextMessageUpdate(ArrayList<TextMessage> data) {
        // The master copy is filled before mDataset is cleared, so even passing the adapter's own
        // visible list as data keeps every message.
        mDatasetCopy.clear();
        mDatasetCopy.addAll(data);
        mDataset.clear();
        mDataset.addAll(mDatasetCopy);
        notifyDataSetChanged();

        filter();
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Setting the text refilters at once; an empty string restores every message.
     */
    public void setFilterText(String text) {
        this.filterText = text;
        filter();
    }

    private void filter() {

        String charText = this.filterText;

        java.util.ArrayList<TextMessage> filteredList = new java.util.ArrayList<>();

        charText = charText.toLowerCase();
        // A message is kept when the filter is empty or its text contains the filter, ignoring
        // case, so "LO" keeps "Hello".
        for (TextMessage item : mDatasetCopy) {
            if (charText.isEmpty() || item.message.toLowerCase().contains(charText))
                filteredList.add(item);
        }
        mDataset.clear();
        mDataset.addAll(filteredList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the received row's views once, when the holder is created, so binding does not
     * search the layout again.
     */
    public class ReceivedMsgViewHolder extends RecyclerView.ViewHolder {

        TextView tvMessage, tvMessageTime, unreadCountLayout;
        ImageView contactIcon, messageStatus, ivMessage, download_icon, thumbBlur;
        LinearLayout newMsj;
        ProgressBar downloadProgressBar;
        TextView text_downloadProgress;
        RelativeLayout bubble;

        ReceivedMsgViewHolder(View itemView) {
            super(itemView);

            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
            contactIcon = itemView.findViewById(R.id.contactIcon);
            messageStatus = itemView.findViewById(R.id.messageStatus);
            newMsj = itemView.findViewById(R.id.layout_newMsj);
            unreadCountLayout = itemView.findViewById(R.id.TView_messages_count);
            ivMessage = itemView.findViewById(R.id.ivMessage);
            downloadProgressBar = itemView.findViewById(R.id.downloadProgress);
            text_downloadProgress = itemView.findViewById(R.id.text_downloadProgress);
            download_icon = itemView.findViewById(R.id.download_icon);
            thumbBlur = itemView.findViewById(R.id.thumbBlur);
            bubble = itemView.findViewById(R.id.relativeLayout3);
        }
    }

    /**
     * Holds the sent row's views, which add upload progress and have no contact badge, bubble or
     * new-messages banner.
     */
    public class SentMsgViewHolder extends RecyclerView.ViewHolder {
        ImageView messageStatus, ivMessage, download_icon, thumbBlur;
        TextView tvMessage, tvMessageTime;
        ProgressBar uploadProgressBar;
        TextView text_uploadProgress;
        ProgressBar downloadProgressBar;
        TextView text_downloadProgress;

        SentMsgViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
            messageStatus = itemView.findViewById(R.id.messageStatus);
            ivMessage = itemView.findViewById(R.id.ivMessage);
            uploadProgressBar = itemView.findViewById(R.id.uploadProgress);
            text_uploadProgress = itemView.findViewById(R.id.text_uploadProgress);
            download_icon = itemView.findViewById(R.id.download_icon);
            thumbBlur = itemView.findViewById(R.id.thumbBlur);

            downloadProgressBar = itemView.findViewById(R.id.downloadProgress);
            text_downloadProgress = itemView.findViewById(R.id.text_downloadProgress);

        }
    }
}
