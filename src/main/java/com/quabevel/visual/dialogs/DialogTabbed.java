/*
 * Shows a tabbed picker dialog where the user chooses a group or a single asset for one of four
 * modes: text, live, dynamic landmark or voice, all taken from the fragment arguments.
 * onCreateDialog reads those arguments, builds a TabHost with a groups tab, a users tab or both,
 * and fills two RecyclerView adapters from AppParams.groups and AppParams.contacts through
 * getGroups and getContacts. A click notifies the registered listeners in text and live modes,
 * sends a broadcast through SMisc.notifyBroadcast, and dismisses the dialog, usually after a 500
 * ms CountDownTimer kept in endingTimer. Between onStart and onStop a broadcast receiver rebuilds
 * the lists when groups, DND or emergency state change. The groups and contacts lists are shared
 * with the adapters, so they are cleared and refilled rather than replaced, and onCreateDialog
 * must run before refresh or any receiver handler.
 */
package com.quabevel.visual.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.DND;
import com.quabevel.classes.Group;
import com.quabevel.classes.MyApplication;
import com.quabevel.enums.AssetType;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.MainActivity;
import com.quabevel.linx.R;
import com.quabevel.visual.AssetsAdapter_RecyclerView;
import com.quabevel.visual.GroupExpand;
import com.quabevel.visual.GroupsExpandRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnKeyListener so that key presses reaching the dialog content view are passed on
 * to the hosting MainActivity.
 */
public class DialogTabbed extends DialogFragment implements View.OnKeyListener {

    private static final String LOG_TAG = DialogTabbed.class.getName();
    private AppCompatActivity activity;
    private DialogListener mListener;
    private Context context;

    private Switch switch_enabled;
    private TabHost tabs;
    private AssetsAdapter_RecyclerView adapterContacts;
    private GroupsExpandRecyclerViewAdapter adapterGroups;
    private ArrayList<Asset> contacts;
    private List<DialogListener> listeners = new ArrayList<>();
    private RecyclerView rvGroups;
    private RecyclerView rvPrivate;
    private AppCompatButton btnPTT;
    private RelativeLayout rlNoConversation;
    private TextView tvHint;

    /**
     * Mode flags set in onCreateDialog; isVoice is true exactly when none of the other three is
     * set.
     */
    private boolean isText;
    private boolean isLive;
    private boolean isDynamicLandmark;
    private boolean isVoice;


    /**
     * True unless the "isGroup" argument is set; together with isVoice it decides which tabs are
     * shown.
     */
    private boolean isForAssets;
    /**
     * Group shown as selected in the list; replaced from the "selectedGroup" argument, so it can
     * become null, which onGroupClicked handles by creating an empty Group.
     */
    private Group selectedGroup;
    private ConstraintLayout clTop;
    private EditText rangeEditText;
    private TextView rangeTextView;
    /**
     * Same list instance that adapterGroups displays, so every rebuild clears and refills it
     * instead of assigning a new list.
     */
    private List<GroupExpand> groups;
    public static boolean isAsc = true;
    private OnDismissListener dismissListener;
    /**
     * Id of the one expanded group; starts at -1 and is set to 0 on collapse, and getGroups marks
     * a rebuilt entry expanded when its id equals this value.
     */
    private long openedGroupId = -1;
    /**
     * Pending delayed dismissal; each click cancels the previous timer before starting a new one,
     * so several quick clicks lead to only one dismiss and one broadcast.
     */
    private CountDownTimer endingTimer = null;


    public interface OnDismissListener {
        void onDismiss(DialogTabbed dialog);
    }

    public interface DialogListener {
        public void onDialogSaveClick(DialogTabbed dialog, Asset contact);

        void onContactSelected(DialogTabbed dialogTabbed, Asset selectedContact);

        void onGroupSelected(DialogTabbed dialogTabbed, Group selectedContact);
    }


    public DialogTabbed() {
        this.groups = new ArrayList<>();
        this.selectedGroup = new Group();
    }

    /**
     * Removes one occurrence of the listener; the list allows duplicates, so a listener added
     * twice is called twice per event.
     */
    public void removeListener(DialogListener listener) {
        this.listeners.remove(listener);
    }

    public void addListener(DialogListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Only one dismiss listener is kept; a new call replaces the previous one.
     */
    public void setDissmissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }


    /**
     * Passes every key event to MainActivity.onKeyDown and returns true, so the view never handles
     * keys itself; the cast fails if the host is not a MainActivity.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        MainActivity owneractivity = (MainActivity) activity;
        owneractivity.onKeyDown(keyCode, event);
        Log.i("TAG", "TEST GROUP PTT");
        return true;
    }

    /**
     * Parses the range field, where empty or non-numeric text leaves 0, then converts kilometres
     * to miles when the user's settings are not in mph: "10" in km mode gives 10 * 0.6213711922 =
     * 6.21. Without a logged user or settings the raw number is returned.
     */
    public float getRangeInMph() {
        float rangeValue = 0;
        try {
            if (rangeEditText != null)
                rangeValue = Float.parseFloat(rangeEditText.getText().toString());
        } catch (Exception e) {
        }
        return AppParams.loggedUser != null && AppParams.loggedUser.settings != null
                ? (float) (rangeValue * (AppParams.loggedUser.settings.isMph ? 1 : 0.6213711922)) : rangeValue;
    }

    /**
     * Returns false until onCreateDialog has found the switch.
     */
    public boolean isDynamicLandmarkActivated() {
        return switch_enabled != null && switch_enabled.isChecked();
    }

    /**
     * Adds the fragment with a plain commit; if the transaction throws IllegalStateException it is
     * logged and the dialog is simply not shown.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            SDebug.Error(LOG_TAG, "Error Showing Dialog Tabbed : " + e.toString());
        }
    }

    /**
     * Keeps the context for broadcasts and receiver registration; the host must implement
     * DialogListener or attaching throws ClassCastException. The host is stored in mListener,
     * separately from the listeners list used by the click handlers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (AppCompatActivity) context;
        }
        try {
            // Instantiate the DialogListener so we can send events to the host
            mListener = (DialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement DialogListener");
        }
    }



    /**
     * Rebuilds both lists in place from the current AppParams data using the mode flags;
     * adapterGroups and adapterContacts are dereferenced at the end, so onCreateDialog must have
     * run first.
     */
    public void refresh() {
        boolean isText = this.isText;
        boolean isLive = this.isLive;
        boolean isVoice = this.isVoice;
        groups.clear();
        groups.addAll(getGroups());
        if (adapterContacts != null) {
            adapterContacts.refreshList(AppParams.contacts);
        }
        if (contacts == null)
            contacts = new ArrayList<>();
        contacts.clear();
        contacts.addAll(getContacts(isText, isLive, isVoice));
        adapterGroups.notifyDataSetChanged();
        adapterContacts.notifyDataSetChanged();
    }

    /**
     * Needs an arguments bundle: "isForText" sets text mode, "isCategory" sets live mode and
     * "isDynamicLandmark" sets landmark mode; with all three false the dialog runs in voice mode.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        SDebug.Error(LOG_TAG, "onCreateDialog");
        Bundle bundle = this.getArguments();
        isText = bundle.getBoolean("isForText");
        isLive = bundle.getBoolean("isCategory");
        isDynamicLandmark = bundle.getBoolean("isDynamicLandmark");
        isVoice = !isText && !isLive && !isDynamicLandmark;
        isForAssets = !bundle.getBoolean("isGroup", false);
        selectedGroup = bundle.getParcelable("selectedGroup");
        AlertDefinition alertDefinition = bundle.getParcelable("dynamicLandmark");
        // The content view is inflated without a parent because the AlertDialog builder attaches
        // it through setView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SettingsTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogContentView = inflater.inflate(R.layout.dialog_tabbed, null);
        dialogContentView.setOnKeyListener(this);
        RelativeLayout rlContainer = dialogContentView.findViewById(R.id.rlContainer);
        clTop = dialogContentView.findViewById(R.id.clTop);
        // The range field and the activation switch are shown only in dynamic landmark mode.
        clTop.setVisibility(isDynamicLandmark ? View.VISIBLE : View.GONE);
        rangeEditText = dialogContentView.findViewById(R.id.rangeEditText);
        switch_enabled = dialogContentView.findViewById(R.id.switch_enabled);
        rangeTextView = dialogContentView.findViewById(R.id.rangeTextView);
        // The label's unit follows the user's setting, miles or kilometres; this requires a logged
        // user with settings.
        rangeTextView.setText(SMisc.getString(R.string.range, getString(AppParams.loggedUser.settings.isMph ?
                R.string.miles : R.string.kilometers)));
        if (alertDefinition != null) {
            // The stored range is in miles and is shown rounded, converted to km when needed: 10
            // miles becomes round(16.09344) = 16, and getRangeInMph later turns 16 km back into
            // 9.94 miles.
            rangeEditText.setText(Math.round(alertDefinition.landmarkRangeInMiles * (AppParams.loggedUser.settings.isMph ?
                    1 : 1.609344)) + "");
            // The switch shows the definition as enabled when it is not deactivated.
            switch_enabled.setChecked(!alertDefinition.isDeactivated);
        }
        tabs = dialogContentView.findViewById(R.id.tabHost);
        tabs.setup();
        // The tab tags "0" and "1" are what onTabChanged compares to pick the groups or users
        // hint.
        TabHost.TabSpec spec1 = tabs.newTabSpec("0");
        spec1.setContent(R.id.rvGroup);
        spec1.setIndicator(SMisc.getString(R.string.groups),
                ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.i_group));
        rlNoConversation = dialogContentView.findViewById(R.id.rlNoConversation);
        tvHint = dialogContentView.findViewById(R.id.tvHint);
        rvGroups = dialogContentView.findViewById(R.id.rvGroup);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // The list is filled before the adapter is created, and the adapter keeps this same
        // instance.
        groups.clear();
        groups.addAll(getGroups());
        adapterGroups = new GroupsExpandRecyclerViewAdapter(inflater, groups);
        adapterGroups.fullRowCollapse = false;
        // Call, message and map actions on a member row send their broadcast and close the dialog
        // at once, with no timer.
        adapterGroups.setOnContactCallClickListener(new GroupsExpandRecyclerViewAdapter.OnContactCallClickListener() {
            @Override
            public void onItemCallClicked(Asset contact) {
                SMisc.notifyBroadcast(context, "CONTACT_DISPLAY_CALL_FRAGMENT", contact);
                dismiss();
            }
        });
        adapterGroups.setOnContactMessageClickListener(new GroupsExpandRecyclerViewAdapter.OnContactMessageClickListener() {
            @Override
            public void onItemMessageClicked(Asset contact) {
                SMisc.notifyBroadcast(context, "CONTACT_DISPLAY_MESSAGE_FRAGMENT", contact);
                dismiss();
            }
        });
        adapterGroups.setOnContactMapClickListener(new GroupsExpandRecyclerViewAdapter.OnContactMapClickListener() {
            @Override
            public void onItemMapClicked(Asset contact) {
                SMisc.notifyBroadcast(context, "CONTACT_DISPLAY_MAP_FRAGMENT", contact);
                dismiss();
            }
        });
        // Clicking a member inside a group does nothing for the logged-in user's own asset;
        // otherwise listeners hear about it only in text or live mode.
        adapterGroups.setOnContactClickListener(new GroupsExpandRecyclerViewAdapter.OnContactClickListener() {
            public void onItemClicked(final Asset contact) {
                if (contact.id == AppParams.loggedUser.assetId)
                    return;
                if (isText || isLive) {
                    for (DialogTabbed.DialogListener listener : listeners) {
                        listener.onContactSelected(DialogTabbed.this, contact);
                    }
                }
                if(endingTimer != null){
                    endingTimer.cancel();
                    endingTimer = null;
                }

                // After 500 ms, marks the arguments with "isContactSelected", dismisses, then
                // broadcasts TEXT_CONTACT_SELECTED in text mode and CONTACT_CHANGED in every other
                // mode.
                endingTimer =  new CountDownTimer(500, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        try {
                            // setArguments replaces the whole bundle, so the mode keys read in
                            // onCreateDialog are no longer in it; if the fragment's state is
                            // already saved, the exception is swallowed.
                            setArguments(new Bundle());
                            getArguments().putBoolean("isContactSelected", true);
                        } catch (Exception e) {
                        }
                        try {
                            DialogTabbed.this.dismiss();
                        }catch (IllegalStateException ex){}
                        if (isText)
                            SMisc.notifyBroadcast(context, "TEXT_CONTACT_SELECTED", contact);
                        else {
                            SMisc.notifyBroadcast(context, "CONTACT_CHANGED", contact);
                        }
                    }
                }.start();
            }
        });
        // Writes the checkbox state onto the shared Group from AppParams: live mode uses
        // isLiveChecked and landmark mode uses isDynamicLandmarkChecked, and onDismiss saves the
        // live flags.
        adapterGroups.setOnGroupCheckedListenere(new GroupsExpandRecyclerViewAdapter.OnGroupCheckedListener() {
            @Override
            public void onGroupChecked(ExpandableGroup contact, boolean isCategoryChecked) {
                Group group = AppParams.FindGroupFromId(contact.getId());
                if (group != null) {
                    if (isLive) {
                        group.isLiveChecked = isCategoryChecked;
                    }
                    if(isDynamicLandmark){
                        group.isDynamicLandmarkChecked = isCategoryChecked;
                    }
                }
            }
        });
        // Resolves the clicked entry to a Group by title, so when two groups share a name the
        // first one in AppParams.groups is used.
        adapterGroups.setOnMyGroupClickListener(new GroupsExpandRecyclerViewAdapter.OnMyGroupClickListener() {
            public void onGroupClicked(ExpandableGroup contact) {
                Group selectedGroupNow = null;
                String groupName = contact.getTitle();

                if(endingTimer != null){
                    endingTimer.cancel();
                    endingTimer = null;
                }

                long oldGroupId;
                if (selectedGroup == null) {
                    selectedGroup = new Group();
                }
                // Holds the AppParams.groups lock for the lookup, the selection update and the
                // broadcasts.
                synchronized (AppParams.groups) {
                    for (Group group : AppParams.groups) {
                        if (group.name.equals(groupName)) {
                            selectedGroupNow = group;
                            break;
                        }
                    }
                    // The old id is captured before selectedGroup may be reassigned below, so the
                    // voice branch can tell whether the choice changed.
                    oldGroupId = selectedGroup.id;
                    // Falls back to an empty Group when the previous id is no longer in AppParams,
                    // so the deselect loop below always has an object to compare against.
                    Group selectedGroupBefore = new Group();
                    Group group = AppParams.FindGroupFromId(selectedGroup.id);
                    if (group != null)
                        selectedGroupBefore = group;

                    for (int i = 0; i < groups.size(); i++) {
                        GroupExpand groupExpand = groups.get(i);
                        // Only voice and text modes move the selection highlight; live and
                        // landmark modes rely on checkboxes instead.
                        if (groupExpand.getTitle().equals(selectedGroupBefore.name)
                                && !isLive && !isDynamicLandmark) {
                            groupExpand.isSelected = false;
                            adapterGroups.notifyDataSetChanged();
                        }
                        if (selectedGroupNow != null && groupExpand.getTitle().equals(selectedGroupNow.name)) {
                            if (!isLive && !isDynamicLandmark) {
                                groupExpand.isSelected = true;
                                adapterGroups.notifyDataSetChanged();
                            }
                            // selectedGroup follows the click in every mode, even when the
                            // highlight is not changed.
                            selectedGroup = selectedGroupNow;
                        }
                    }
                    if (selectedGroupNow != null) {
                        // In voice mode the default-group request is sent only for a new group: if
                        // group 5 is already selected and 5 is clicked, nothing is sent, yet the
                        // dialog still closes after 500 ms.
                        if (isVoice) {
                            if (oldGroupId != selectedGroup.id) {
                                selectedGroupNow.isFromDialog = true;
                                SDebug.Error("DialogTabbed", "sent DEFAULT_GROUP_CHANGE_REQUEST");
                                SMisc.notifyBroadcast(context, "DEFAULT_GROUP_CHANGE_REQUEST", selectedGroupNow);
                            } else {
                                SDebug.Error("DialogTabbed", "DT stop broadcasting OnGroupMonitoringHandler because already on that group");
                            }
                        } else if (isLive) {
                            SDebug.Error("DialogTabbed", "sent LIVE_GROUP_SELECTED");
                            SMisc.notifyBroadcast(context, "LIVE_GROUP_SELECTED", selectedGroupNow);
                        }
                        else if(!isDynamicLandmark){
                            SDebug.Error("DialogTabbed", "sent TEXT_GROUP_SELECTED");
                            SMisc.notifyBroadcast(context, "TEXT_GROUP_SELECTED", selectedGroupNow);
                            for (DialogTabbed.DialogListener listener : listeners) {
                                listener.onGroupSelected(DialogTabbed.this, selectedGroup);
                            }
                        }
                        // The dialog is dismissed only when the clicked title matched a group;
                        // otherwise it stays open.
                        endingTimer =  new CountDownTimer(500, 100){
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                try {
                                    DialogTabbed.this.dismiss();
                                }catch (IllegalStateException ex){}
                            }
                        }.start();
                    }
                }
            }
        });
        // Keeps at most one group open: expanding one collapses and toggles the group whose id is
        // openedGroupId, then records the new one.
        adapterGroups.setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId() == openedGroupId) {
                        groups.get(i).isExpanded = false;
                        adapterGroups.notifyItemChanged(i);
                        adapterGroups.toggleGroup(groups.get(i));
                    }
                }
                group.isExpanded = true;
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getTitle().equals(group.getTitle())) {
                        adapterGroups.notifyItemChanged(i);
                        openedGroupId = group.getId();
                    }
                }
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                group.isExpanded = false;
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getTitle().equals(group.getTitle())) {
                        adapterGroups.notifyItemChanged(i);
                    }
                }
                // Collapsing resets the tracked id, so the next expand does not toggle any group
                // closed.
                openedGroupId = 0;
            }
        });
        adapterGroups.isVoice = isVoice;
        rvGroups.setLayoutManager(manager);
        rvGroups.setAdapter(adapterGroups);

        TabHost.TabSpec spec2 = tabs.newTabSpec("1");
        spec2.setContent(R.id.rvPrivate);
        spec2.setIndicator(SMisc.getString(R.string.users),
                ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.i_private));
        rvPrivate = dialogContentView.findViewById(R.id.rvPrivate);
        LinearLayoutManager managerPrivate = new LinearLayoutManager(getContext());
        // getContacts returns a new list, which becomes the instance shared with adapterContacts
        // from now on.
        contacts = getContacts(isText, isLive, isVoice);
        adapterContacts = new AssetsAdapter_RecyclerView(MyApplication.getAppContext(), contacts);
        adapterContacts.isVoice = isVoice;
        // A click in the users tab has no self check because getContacts already drops the logged
        // user in text and voice modes; unlike the group member click, it does not set
        // "isContactSelected".
        adapterContacts.setOnContactClickListener(new AssetsAdapter_RecyclerView.OnContactClickListener() {
            @Override
            public void onItemClicked(final Asset contact) {
                if (isText || isLive) {
                    for (DialogTabbed.DialogListener listener : listeners) {
                        listener.onContactSelected(DialogTabbed.this, contact);
                    }
                }
                if(endingTimer != null){
                    endingTimer.cancel();
                    endingTimer = null;
                }
                endingTimer =  new CountDownTimer(500, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {}
                    @Override
                    public void onFinish() {
                        try {
                            DialogTabbed.this.dismiss();
                        }catch (IllegalStateException ex){}
                        if (isText)
                            SMisc.notifyBroadcast(context, "TEXT_CONTACT_SELECTED", contact);
                        else {
                            SMisc.notifyBroadcast(context, "CONTACT_CHANGED", contact);
                        }
                    }
                }.start();
            }
        });
        rvPrivate.setLayoutManager(managerPrivate);
        rvPrivate.setAdapter(adapterContacts);

        /*
         * if we are for assets, we are not on groups tab
         * if we are for voice - we should not show groups tab( only asset tab), unless we selected to call an group
         */
        if (!isVoice || !isForAssets) {
            //add group tab
            tabs.addTab(spec1);
            setTabIcon(tabs, 0, R.drawable.i_group_tab);

        }
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("0"))
                    onTabGroupSelectedHandler();
                else {
                    onTabAssetsSelectedHandler();
                }
            }
        });
        if (isText || (isVoice && isForAssets)) {
            //add users tab
            tabs.addTab(spec2);
            // The users tab sits at index 1 only when the groups tab was added before it, which is
            // the text case here.
            setTabIcon(tabs, isText ? 1 : 0, R.drawable.i_private_tab);
        }
        // Applies the same title color and text size to every tab present.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            TextView tv = tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(SMisc.getColorStateList(context,R.color.text_tab_indicator));
            tv.setTextSize(15);
        }
        // Sets the empty-state hint for the tab that is shown first.
        if (isVoice && isForAssets) {
            onTabAssetsSelectedHandler();
        } else {
            onTabGroupSelectedHandler();
        }
        builder.setView(dialogContentView);
        return builder.create();
    }

    /**
     * Shows the empty overlay only when there are no groups, with wording for voice, live or
     * landmark, or message groups.
     */
    private void onTabGroupSelectedHandler() {
        tvHint.setText("");
        rlNoConversation.setVisibility(groups.size() > 0 ? View.GONE : View.VISIBLE);
        String hintStr = SMisc.getString(R.string.noMessageGroup);
        if (isVoice) {
            hintStr = SMisc.getString(R.string.noVoiceGroup);
        } else if(isLive || isDynamicLandmark){
            hintStr = SMisc.getString(R.string.noCategoryGroup);
        }
        tvHint.setText(hintStr);
    }

    /**
     * Same as the groups handler but counts contacts, so contacts must already be set.
     */
    private void onTabAssetsSelectedHandler() {
        tvHint.setText("");
        rlNoConversation.setVisibility(contacts.size() > 0 ? View.GONE : View.VISIBLE);
        String hintStr = SMisc.getString(R.string.noMessageAssets);
        if (isVoice) {
            hintStr = SMisc.getString(R.string.noVoiceAssets);
        } else if(isLive || isDynamicLandmark){
            hintStr = SMisc.getString(R.string.noCategoryAssets);
        }
        tvHint.setText(hintStr);
    }

    /**
     * In text or voice mode, gathers the distinct asset ids of message groups or voice groups and
     * keeps only contacts among them. Bridges are always dropped, Tier2 and Tetra are dropped in
     * voice mode, and self is dropped in text and voice modes. In live and landmark modes no
     * membership filter is applied, but assets whose features show no GPS are skipped when feature
     * data is available. The result is sorted by VoiceStatusComparator.
     */
    private ArrayList<Asset> getContacts(boolean isText, boolean isLive, boolean isMonitoring) {
        ArrayList<Long> assets_ids = new ArrayList<>();
        if (isText || isMonitoring) {
            for (Group group : AppParams.groups) {
                if ((group.isMessage && isText) || (group.isVoiceGroup && isMonitoring)) {
                    for (Long assetId : group.assetIds) {
                        if (!assets_ids.contains(assetId))
                            assets_ids.add(assetId);
                    }
                }
            }
        }
        ArrayList<Asset> assets = new ArrayList<>();
        for (Asset asset : AppParams.contacts) {
            if(asset.assetType == AssetType.Bridge){
                continue;
            }
            if (((isText || isMonitoring) && !assets_ids.contains(asset.id))) {
                continue;
            }
            // isMonitoring receives isVoice from every caller shown, so these asset types are
            // hidden only when choosing voice contacts.
            if(isMonitoring && (asset.assetType == AssetType.Tier2 || asset.assetType == AssetType.Tetra))
                continue;
            if(isLive || isDynamicLandmark){
                if (SMisc.hasAssetsFeaturesAvailable())//show only assets that have GPS capability
                    if(asset.features != null && !asset.features.hasGPS) {
                        continue;
                    }
            }
            if(isText || isMonitoring) {
                if (asset.id == AppParams.loggedUser.assetId)
                    continue; //skip myself
            }

            assets.add(asset);
        }
        Collections.sort(assets, Asset.VoiceStatusComparator);
        return assets;
    }

    /**
     * Returns an empty list when either shared collection is null; otherwise it locks contacts and
     * then groups, the order other code should keep when it takes both locks.
     */
    private List<GroupExpand> getGroups() {
        List<GroupExpand> GroupExpandList = new ArrayList<>();
        ArrayList<Group> groups;
        if (AppParams.contacts == null || AppParams.groups == null)
            return new ArrayList<>();
        synchronized (AppParams.contacts) {
            synchronized (AppParams.groups) {
                // Sorts a copy, so the shared AppParams.groups order is left untouched.
                groups = new ArrayList<>(AppParams.groups);
                Collections.sort(groups);
                for (Group group : groups) {
                    // Ad-hoc groups always pass. Otherwise a group is skipped when text mode meets
                    // a non-message group, voice mode meets a non-voice group, or live or landmark
                    // mode meets a non-category group that does not contain the user's asset; for
                    // example, in live mode a plain group the user belongs to is kept.
                    if (!group.isAdHoc && ((isText && !group.isMessage) || (!isText && !isLive && !isDynamicLandmark && !group.isVoiceGroup)
                            || ((isLive || isDynamicLandmark) && (!group.isCategoryGroup && !group.assetIds.contains(AppParams.loggedUser.asset.id))))) {
                        continue;
                    }

                    ArrayList<Asset> assets = getAssetsForGroup(group);

                    GroupExpand groupExpand = new GroupExpand(group.name, group.id, assets);
                    if(selectedGroup != null) {
                        groupExpand.isSelected = group.id == selectedGroup.id;
                    }
                    // The && operators bind first: an entry is checked if it is live-checked in
                    // live mode or landmark-checked in landmark mode.
                    groupExpand.isChecked = group.isLiveChecked && isLive || group.isDynamicLandmarkChecked && isDynamicLandmark;
                    // Keeps the open group expanded across rebuilds.
                    groupExpand.isExpanded = group.id == openedGroupId;
                    groupExpand.isVoice = group.isVoiceGroup;
                    groupExpand.isMessage = group.isMessage;
                    groupExpand.isAdHoc = group.isAdHoc;
                    groupExpand.isCategory = group.isCategoryGroup;
                    groupExpand.isInEmergency = group.isInEmergency;
                    // Only live and landmark modes show checkboxes on the group rows.
                    groupExpand.hasCheckBox = isLive || isDynamicLandmark;
                    GroupExpandList.add(groupExpand);
                }
            }
        }
        return GroupExpandList;
    }

    /**
     * Uses the group's normal member ids only when neither the dialog nor the group is for voice;
     * otherwise it uses monitoringAssetsIds. Ids not found in AppParams get a placeholder Asset
     * named after the id, so 42 is shown as "42".
     */
    private ArrayList<Asset> getAssetsForGroup(Group group) {
        ArrayList<Long> assetIds = ((!isVoice && !group.isVoiceGroup) ? group.assetIds : group.monitoringAssetsIds);
        ArrayList<Asset> assets = new ArrayList<>();
        for (Long assetId : assetIds) {
            Asset asset = AppParams.FindAssetFromId(assetId);
            if (asset == null) {
                asset = new Asset(assetId);
                asset.id = assetId;
                asset.name = "" + assetId;
            }
            if(asset.assetType == AssetType.Bridge){
                continue;
            }
            // The user's own asset is shown as on and renamed to the "myself" string, and this
            // happens before the text-mode check below drops it.
            if (asset.id == AppParams.loggedUser.asset.id) {
                asset.lastStatus.isOn = true;
                asset.name = SMisc.getString(R.string.myself);
            }
            if(isLive || isDynamicLandmark){
                if (SMisc.hasAssetsFeaturesAvailable())//show only assets that have GPS capability
                    if(asset.features != null && !asset.features.hasGPS) {
                        continue;
                    }
            }
            if(isText && asset.id == AppParams.loggedUser.asset.id){
                continue;
            }
            assets.add(asset);
        }
        Collections.sort(assets, Asset.VoiceStatusComparator);
        return assets;
    }

    /**
     * The index is the tab's position in the widget, not its tag, so the users tab is index 0 when
     * there is no groups tab.
     */
    public void setTabIcon(TabHost tabHost, int indx, int id) {
        View tabView = tabHost.getTabWidget().getChildTabViewAt(indx);
        ImageView imageView = tabView.findViewById(android.R.id.icon);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(id);
    }

    /**
     * Registers the receiver on every start, paired with the unregister in onStop, so updates
     * arrive only while the dialog is visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        }
        registerBroadcastIntents();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // unregisterReceivers ignores.
        unregisterReceivers(mReceiver);
    }

    /**
     * In live mode, saves the checkbox states that onGroupChecked wrote onto the shared groups,
     * then tells the dismiss listener.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SDebug.Error(LOG_TAG, "_on dismiss event");
        if(isLive){
            AppParams.saveLiveCheckedGroups(context);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(DialogTabbed.this);
        }
    }

    /**
     * ASSET_CHANGED_GROUP, which is registered only in voice mode, rebuilds the groups from
     * scratch. ARS and emergency events rebuild each existing entry's members while keeping its UI
     * flags and taking a fresh emergency state. Entries whose group is no longer in AppParams stay
     * as they were. Both paths then refresh contacts.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SDebug.Error(LOG_TAG, "mReceiver: " + action);
            switch (action) {
                // Registered but ignored.
                case "PTT_STATE_CHANGED":
                    break;
                case "ASSET_CHANGED_GROUP":
                case "ASSET_ARS":
                case "ASSET_EMERGENCY":
                case "ASSET_EMERGENCY_ACK":
                    if(action.equals("ASSET_CHANGED_GROUP")){
                        groups.clear();
                        groups.addAll(getGroups());
                    }else {
                        for (int j = 0; j < groups.size(); j++) {
                            GroupExpand groupExpand = groups.get(j);
                            for (Group group : AppParams.groups) {
                                if (groupExpand.getId() == group.id) {
                                    GroupExpand rebuilt = new GroupExpand(group.name, group.id, getAssetsForGroup(group));
                                    rebuilt.isSelected = groupExpand.isSelected;
                                    rebuilt.isChecked = groupExpand.isChecked;
                                    rebuilt.isExpanded = groupExpand.isExpanded;
                                    rebuilt.isVoice = groupExpand.isVoice;
                                    rebuilt.isMessage = groupExpand.isMessage;
                                    rebuilt.isAdHoc = groupExpand.isAdHoc;
                                    rebuilt.isCategory = groupExpand.isCategory;
                                    rebuilt.hasCheckBox = groupExpand.hasCheckBox;
                                    rebuilt.isInEmergency = group.isInEmergency;
                                    groups.set(j, rebuilt);
                                    break;
                                }
                            }
                        }
                    }

                    boolean isText = DialogTabbed.this.isText;
                    boolean isLive = DialogTabbed.this.isLive;
                    boolean isVoice = DialogTabbed.this.isVoice;
                    adapterGroups.notifyDataSetChanged();
                    contacts.clear();
                    contacts.addAll(getContacts(isText, isLive, isVoice));
                    adapterContacts.notifyDataSetChanged();
                    break;

                case "dnd":
                    DND dnd = intent.getParcelableExtra(action);
                    OnAssetDNDHandler(dnd);
                    break;
                case "GROUPS_CHANGED":
                case "REFRESH_GROUPS":
                    refresh();
                    break;
                case "DEFAULT_GROUP_CHANGED":
                    Group group = intent.getParcelableExtra(action);
                    onDefaultGroupChangedHandler(group);
                    break;
            }
        }
    };


    /**
     * The receiver is not exported, so only broadcasts from inside this app reach it.
     */
    private void registerBroadcastIntents() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("PTT_STATE_CHANGED");
        if (isVoice) {
            filter.addAction("ASSET_CHANGED_GROUP");
        }
        filter.addAction("GROUPS_CHANGED");
        filter.addAction("DEFAULT_GROUP_CHANGED");
        filter.addAction("dnd");
        filter.addAction("ASSET_ARS");
        filter.addAction("ASSET_EMERGENCY");
        filter.addAction("ASSET_EMERGENCY_ACK");
        filter.addAction("REFRESH_GROUPS");
        ContextCompat.registerReceiver(context, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceivers(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Moves the selection to the group reported as the new default and rebuilds the list so only
     * that entry is marked.
     */
    private void onDefaultGroupChangedHandler(final Group group) {
        selectedGroup = group;
        groups.clear();
        groups.addAll(getGroups());
        if (adapterGroups != null) {
            adapterGroups.notifyDataSetChanged();
        }
    }

    /**
     * Pushes one asset's emergency state to both adapters and redraws them.
     */
    private void onContactsEMG_update(Long assetId, boolean isEmg){
        adapterGroups.updateEMG(assetId, isEmg);
        adapterGroups.notifyDataSetChanged();
        adapterContacts.updateEMG(assetId, isEmg);
        adapterContacts.notifyDataSetChanged();
    }

    /**
     * Pushes one asset's DND state, taken from the broadcast extra, to both adapters and redraws
     * them; this requires onCreateDialog to have created the adapters.
     */
    private void OnAssetDNDHandler(DND newDND) {
        adapterGroups.updateDND(newDND.assetId, newDND.isDND);
        adapterGroups.notifyDataSetChanged();
        adapterContacts.updateDND(newDND.assetId, newDND.isDND);
        adapterContacts.notifyDataSetChanged();
    }
}
