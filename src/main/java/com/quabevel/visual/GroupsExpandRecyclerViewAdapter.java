/*
 * Binds a two-level list in which each ExpandableGroup row shows its title, online count, type
 * label, checkbox and expand icon, and each child row shows an Asset contact's name, colored icon
 * and online or last-seen text. The base ExpandableRecyclerViewAdapter calls the create and bind
 * methods, and binding reads the public isVoice flag to choose voice-specific online state,
 * colors, icons and counts. Clicks on rows and row icons go to listener fields that are static, so
 * a listener set through any instance applies to every instance. updateDND and updateEMG edit, in
 * place, the Asset objects the groups hold.
 */
package com.quabevel.visual;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.quabevel.classes.Asset;
import com.quabevel.classes.MyApplication;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.visual.viewholders.ContactViewHolder;
import com.quabevel.visual.viewholders.GroupExpandViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GroupsExpandRecyclerViewAdapter extends ExpandableRecyclerViewAdapter<GroupExpandViewHolder, ContactViewHolder>{

    /**
     * Being static, these listeners outlive the adapter instance, and the latest setter call on
     * any instance replaces them. Each click handler checks for null, so an unset listener just
     * drops the event.
     */
    private static OnGroupCheckedListener mGroupCheckedListener;
    private static OnContactMapClickListener mMapListener;
    private static OnContactCallClickListener mCallListener;
    private static OnContactMessageClickListener mMessageListener;
    private static OnContactClickListener mClickListener;
    private static OnMyGroupClickListener mGroupClickListener;
    private LayoutInflater inflater;
    public boolean isLive = false;
    /**
     * When true, binding uses the voice online state, voice text color, voice icon and voice
     * online count instead of the general ones.
     */
    public boolean isVoice = false;
    public boolean isText = false;

    public GroupsExpandRecyclerViewAdapter(LayoutInflater inflater, List<? extends ExpandableGroup> groups) {
        super(groups);
        this.inflater = inflater;
    }

    public void setOnGroupCheckedListenere(OnGroupCheckedListener onGroupCheckedListener){
        mGroupCheckedListener = onGroupCheckedListener;
    }

    public void setOnContactMapClickListener(OnContactMapClickListener onContactMapClickListener) {mMapListener = onContactMapClickListener;}

    public void setOnContactCallClickListener(OnContactCallClickListener onContactCallClickListener) {mCallListener = onContactCallClickListener;}

    public void setOnContactMessageClickListener(OnContactMessageClickListener onContactMessageClickListener) {mMessageListener = onContactMessageClickListener;}

    public void setOnContactClickListener(OnContactClickListener onContactClickListener) {mClickListener = onContactClickListener;}

    public void setOnMyGroupClickListener(OnMyGroupClickListener onMyGroupClickListener) {mGroupClickListener = onMyGroupClickListener;}

    @Override
    public GroupExpandViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_group_expand, parent, false);
        return new GroupExpandViewHolder(view) ;
    }

    @Override
    public ContactViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.viewholder_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(ContactViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {

        // Group items must be Asset objects; the cast throws ClassCastException for any other item
        // type.
        final Asset contact = (Asset) group.getItems().get(childIndex);

        // Offline contacts get a last-seen line. In voice mode offline means isVoiceOn() is false;
        // otherwise it means isOn() is false.
        if (isVoice ? !contact.isVoiceOn() : !contact.isOn()) {

            Calendar calendar = Calendar.getInstance();
            // contact.lastStatus.position must be non-null here, since its positionTime is read
            // without a check.
            calendar.setTime(contact.lastStatus.position.positionTime);

            String timePattern = "dd.MMM.yyy @ hh:mm:ss a";

            // With no logged user the 12-hour pattern stays. Otherwise the user's isMilitaryTime
            // setting picks the 24-hour HH pattern or the 12-hour hh pattern with an AM/PM marker.
            if (AppParams.loggedUser != null){
                timePattern = AppParams.loggedUser.settings.isMilitaryTime ? "dd.MMM.yyyy @ HH:mm:ss" : "dd.MMM.yyy @ hh:mm:ss a";
            }

            DateFormat sdf = new SimpleDateFormat(timePattern, Locale.ENGLISH);

            String lastSeen = "";

            // Times in or before 2010 count as never reported, so a position time left at, for
            // example, the 1970 epoch shows neverReported rather than a date.
            if (calendar.get(Calendar.YEAR) > 2010){
                lastSeen = SMisc.getString(R.string.lastSeen, sdf.format(calendar.getTime()));
            } else {
                lastSeen = SMisc.getString(R.string.neverReported);
            }

            holder.contactId.setText(lastSeen);

        } else {
            holder.contactId.setText(SMisc.getString(R.string.online_f));
        }

        holder.contactName.setText(contact.name);

        // Both color methods take the logged user's asset id, so AppParams.loggedUser must be set
        // when a child row is bound.
        holder.contactName.setTextColor(isVoice ? contact.getVoiceTextColor(MyApplication.getAppContext(), AppParams.loggedUser.asset.id) : contact.getTextColor(MyApplication.getAppContext(), AppParams.loggedUser.asset.id));

        if (AppParams.isTalkPodN56N57){
            holder.contactName.setTextSize(20f);
        }

        Bitmap btm = null;

        if (isVoice) {
            btm = contact.getVoiceIconBitmap(MyApplication.getAppContext());
        } else {
            btm = contact.getIconBitmap(MyApplication.getAppContext());
        }

        // The logged user's own row gets its icon passed through MarkerHelper.toMyself before
        // display.
        if (contact.id == AppParams.loggedUser.asset.id){
            btm = MarkerHelper.toMyself(btm);
        }

        holder.contactIcon.setImageBitmap(btm);

        holder.contactIcon.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onItemClicked(contact);
            }
        });

        holder.iconPTT.setOnClickListener(view -> {
            if (mCallListener != null) {
                mCallListener.onItemCallClicked(contact);
            }
        });

        holder.iconMessage.setOnClickListener(view -> {
            if (mMessageListener != null) {
                mMessageListener.onItemMessageClicked(contact);
            }
        });

        holder.iconMap.setOnClickListener(view -> {
            if (mMapListener != null) {
                mMapListener.onItemMapClicked(contact);
            }
        });

        // Clicking the name or the status text also paints the row with the selectedGroup color,
        // while clicking the icon only notifies the listener.
        holder.contactName.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onItemClicked(contact);
            }

            holder.rlRow.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.selectedGroup));
        });

        holder.contactId.setOnClickListener(view -> {
            if (mClickListener != null) {
                mClickListener.onItemClicked(contact);
            }

            holder.rlRow.setBackgroundColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.selectedGroup));
        });
    }

    @Override
    public void onBindGroupViewHolder(GroupExpandViewHolder holder, final int groupPosition,  final ExpandableGroup group) {
        // The background is set on every bind from group.isSelected, so a recycled holder does not
        // carry another group's selection color.
        holder.rlContainer.setBackgroundColor(
            ContextCompat.getColor(
                MyApplication.getAppContext(),
                group.isSelected ? R.color.selectedGroup : R.color.zxing_transparent
            )
        );

        // Only when AppParams.isTalkPodN56N57 is set or the device model string contains T710A
        // does the container turn green on focus and transparent when focus leaves.
        if (AppParams.isTalkPodN56N57 || Build.MODEL.contains("T710A")){
            holder.rlContainer.setOnFocusChangeListener((view, b) -> {
                if (b){
                    view.setBackgroundColor(SMisc.getColor(MyApplication.getAppContext(),R.color.color_green));
                } else {
                    view.setBackgroundColor(SMisc.getColor(MyApplication.getAppContext(),R.color.colorTransparent));
                }
            });
        }

        // A container click first passes the bound position to the base adapter's onGroupClick,
        // then reports the group to the group-click listener if one is set.
        holder.rlContainer.setOnClickListener(view -> {
            onGroupClick(groupPosition);

            if (mGroupClickListener != null) {
                mGroupClickListener.onGroupClicked(group);
            }
        });

        holder.ivAlertTriangle.setVisibility(group.isInEmergency ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(group.hasCheckBox ? View.VISIBLE : View.GONE);
        // The listener left from a previous bind is cleared before setChecked, so restoring the
        // state never reports a change for another group.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(group.isChecked);
        holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // The listener acts only on a real change: it returns when b already equals
            // group.isChecked. It calls onGroupChecked before storing b, so the callback still
            // sees the old value in group.isChecked.
            if(group.isChecked == b) return;

            if (mGroupCheckedListener != null) {
                mGroupCheckedListener.onGroupChecked(group, b);
            }

            group.isChecked = b;
        });
        holder.groupName.setText(group.getTitle());

        if (AppParams.isTalkPodN56N57){
            holder.groupName.setTextSize(20f);
        }

        //set text like     Groupname   5/10
        // This provides the functionality of Contact Count in the group.
        int onlineCount = isVoice ? group.getVoiceOnlineCount() : group.getOnlineCount();
        // The total counts every item in the group whatever its online state, while onlineCount
        // depends on isVoice. For a group of 10 contacts with 5 online, the count text is built
        // from 5 and 10.
        int dataSetSize = group.getItemCount();
        holder.groupCount.setText(SMisc.getString(R.string.onlineUsers,onlineCount,dataSetSize ));

        // change the image based on whether group is in expanded or collapsed state only if contacts exists
        holder.expandIcon.setImageResource(group.isExpanded ? R.drawable.ic_input_minus : R.drawable.ic_input_add);
        // INVISIBLE rather than GONE keeps the icon's space, so empty and non-empty groups lay out
        // their titles alike.
        holder.expandIcon.setVisibility(group.getItemCount() > 0 ?View.VISIBLE :View.INVISIBLE);

        // only user can expand group by clicking on plus
        holder.expandIcon.setOnClickListener(view -> {
            toggleGroup(group);
        });

        // The label is shown only for ad hoc groups or groups with a checkbox, even though the
        // text below may be set for category, voice or message groups. A checkbox group with none
        // of those flags shows an empty visible label.
        int addHocVisibility = View.GONE;

        if (group.isAdHoc || group.hasCheckBox) {
            addHocVisibility = View.VISIBLE;
        }

        String txt = "";

        // The flags are tested in order, so a group that is both ad hoc and voice shows only the
        // ad hoc text.
        if (group.isAdHoc) {
            txt = SMisc.getString(R.string.ad_hoc);
        } else if (group.isCategory) {
            txt = SMisc.getString(R.string.group_category);
        } else if (group.isVoice) {
            txt = SMisc.getString(R.string.group_voice);
        } else if (group.isMessage) {
            txt = SMisc.getString(R.string.group_message);
        }

        holder.groupAddHoc.setText(txt);
        holder.groupAddHoc.setVisibility(addHocVisibility);

    }

    /**
     * Sets isDnd on every Asset with the given id in every group, since the loop does not stop at
     * the first match. Nothing here notifies the adapter, so rows show the change only when they
     * are rebound.
     */
    public void updateDND(long assetId, boolean isDnd) {

        List<? extends  ExpandableGroup> groups = getGroups();

        for (int i=0; i<groups.size(); i++){

            // The unchecked cast assumes every group holds Asset items; another item type fails
            // with ClassCastException when the loop assigns it to a.
            List<Asset> assets = (List<Asset>)groups.get(i).getItems();

            for(Asset a: assets){
                if (a.id == assetId){
                    a.lastStatus.isDnd = isDnd;
                }
            }
        }
    }

    /**
     * Same walk as updateDND but for isEmergency. assetId is unboxed for each comparison, so a
     * null id throws NullPointerException once any group has an item.
     */
    public void updateEMG(Long assetId, boolean isEmg) {

        List<? extends  ExpandableGroup> groups = getGroups();

        for (int i=0; i<groups.size(); i++){

            List<Asset> assets = (List<Asset>)groups.get(i).getItems();

            for(Asset a: assets){
                if (a.id == assetId.longValue()){
                    a.lastStatus.isEmergency = isEmg;
                }
            }
        }
    }

    /**
     * Callback interfaces implemented by the host; each receives the group or the Asset of the row
     * that was clicked or checked.
     */
    public interface OnGroupCheckedListener {
        void onGroupChecked(ExpandableGroup item,  boolean checked);
    }

    public interface OnContactMapClickListener {
       void onItemMapClicked(Asset contact);
    }

    public interface OnContactCallClickListener {
        void onItemCallClicked(Asset contact);
    }

    public interface OnContactMessageClickListener {
        void onItemMessageClicked(Asset contact);
    }

    public interface OnContactClickListener {
        void onItemClicked(Asset contact);
    }

    public interface OnMyGroupClickListener {
        void onGroupClicked(ExpandableGroup item);
    }
}
