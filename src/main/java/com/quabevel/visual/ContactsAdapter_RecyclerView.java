/*
 * Shows a filterable list of Asset entries (groups, dispatchers and contacts), each with call, map
 * and favorite controls, and passes user actions to registered Events listeners. Two lists work
 * together: mDatasetCopy holds the source entries, and mDataset holds the subset on screen.
 * filter() rebuilds mDataset from the copy each time a filter setter runs. notifyContactsUpdate()
 * copies mDataset back into the copy, so the owner must put new data into mDataset before calling
 * it. Opening a row's swipe layout shows a DialogOptionsContact for that entry, and the dialog
 * callbacks this class implements are relayed to the same listeners.
 */
package com.quabevel.visual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.quabevel.classes.Asset;
import com.quabevel.classes.User;
import com.quabevel.enums.AssetType;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter_RecyclerView extends RecyclerSwipeAdapter<ContactsAdapter_RecyclerView.SimpleViewHolder> implements DialogOptionsContact.DialogOptionsContactsListener {
    private Context mContext;
    private FragmentManager fm;
    private User loggedUser;
    /**
     * Static, so a single dialog reference is shared by every adapter instance. Opening a new one
     * first dismisses the previous one held here.
     */
    private static DialogOptionsContact dialogOptionsContact;
    private List<Events> listeners = new ArrayList<Events>();

    /**
     * Press timing is shared by every row; it holds only the timer and start time of the most
     * recent press.
     */
    private CountDownTimer countDownTimer = null;
    private long pressTime = 0;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        RelativeLayout layoutContact;
        LinearLayout onlineStatus;
        TextView contactName;
        TextView contactId;
        ImageView callTypeIcon;
        ImageView contactStatus;
        ImageView callOption;
        ImageView mapOption;
        ImageView favOption;
        ImageView ivInCall;
        ImageView ivTime;

        public SimpleViewHolder(View view ) {
            super(view);

            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            layoutContact = (RelativeLayout) view.findViewById(R.id.layoutContact);
            onlineStatus = (LinearLayout) view.findViewById(R.id.onlineStatus);
            contactName = (TextView) view.findViewById(R.id.contactName);
            contactId = (TextView) view.findViewById(R.id.contactId);
            callTypeIcon = (ImageView) view.findViewById(R.id.callTypeIcon);
            contactStatus = (ImageView) view.findViewById(R.id.contactStatus);
            callOption    = (ImageView) view.findViewById(R.id.callOption);
            mapOption    = (ImageView) view.findViewById(R.id.mapOption);
            favOption    = (ImageView) view.findViewById(R.id.favOption);
            ivInCall    = (ImageView) view.findViewById(R.id.ivInCall);
            ivTime    = (ImageView) view.findViewById(R.id.ivTime);

            view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }

            );
        }
    }

    /**
     * The list passed to the constructor, kept by reference. filter() clears and refills this same
     * object, so the owner's list changes with it.
     */
    public ArrayList<Asset> mDataset;
    /**
     * Snapshot taken in the constructor and in notifyContactsUpdate. filter() reads from it and
     * never changes it.
     */
    public ArrayList<Asset> mDatasetCopy;

    public ContactsAdapter_RecyclerView(Context c, FragmentManager f, User user, ArrayList<Asset> _dataset) {
        mDatasetCopy = new ArrayList<Asset>();
        mContext = c;
        mDataset = _dataset;
        loggedUser = user;
        fm = f;
        mDatasetCopy.addAll(_dataset);

    }

    public void addListener(Events eventListener){
        listeners.add(eventListener);
    }

    public void removeListener(Events eventListener){
        listeners.remove(eventListener);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_contact_enhanced, parent, false);
        return new SimpleViewHolder(v);
    }

    int counter = 0;

    /**
     * Press-and-hold handling for half-duplex calls, tied to a view whose tag is an Asset, as
     * callOption is tagged in onBindViewHolder. Returning true consumes every event, so that
     * view's click handling does not run. While sipConnected is false, presses are swallowed with
     * no callbacks.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (sipConnected == false)
                return true;

            Asset a = (Asset)v.getTag();

            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // For example, a 500 ms press makes the timer fire onItemHalfDuplexCallStart at
                // about 200 ms, and release then sends onItemHalfDuplexCallEnd. A 150 ms press
                // cancels the timer, so neither callback runs.
                pressTime = (new Date()).getTime();

                // a press held for 200 ms starts the half duplex call
                countDownTimer = new CountDownTimer(200, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        for (Events listener : listeners){
                            listener.onItemHalfDuplexCallStart(a);
                        }

                    }
                }.start();

            } else if (event.getAction() == MotionEvent.ACTION_UP){

                // The timer is canceled first so that a short press never reaches onFinish.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                Date pressTime2 = new Date();
                long time = pressTime2.getTime() - pressTime;
                if (time > 200) {
                    for (Events listener : listeners){
                        listener.onItemHalfDuplexCallEnd(a);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Tells the swipe library which child of each row is the SwipeLayout. The mItemManger.bindView
     * call at the end of binding relies on it.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public void onBindViewHolder(final ContactsAdapter_RecyclerView.SimpleViewHolder viewHolder, final int position) {

        // When the visible list is empty, binding is skipped.
        if (mDataset.size() == 0)
            return;

        // loggedUser and its features must be non-null; each bind reads the three permission
        // flags.
        final boolean hasVoice = loggedUser.features.hasVoice;
        final boolean hasGPS = loggedUser.features.hasGPS;
        final boolean hasTxtMessage = loggedUser.features.hasTextMessaging;

        final Asset item = mDataset.get(position);

        // Both views are hidden on every bind, and only the Contact case below shows them again.
        // This stops recycled holders from keeping a contact's time and status line.
        viewHolder.ivTime.setVisibility(View.INVISIBLE);

        viewHolder.contactId.setVisibility(View.INVISIBLE);

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onOpen(SwipeLayout layout) {
                if (dialogOptionsContact != null)
                    dialogOptionsContact.dismiss();

                // The row's Asset goes into the dialog arguments under "contact" as a Parcelable,
                // and the swipe layout is closed again right after the dialog is shown.
                dialogOptionsContact = new DialogOptionsContact();
                Bundle bundle = new Bundle();
                bundle.putParcelable("contact",item);
                dialogOptionsContact.setArguments(bundle);
                dialogOptionsContact.show(fm, "Contact options");

                // on click open new dialog, and after close it
                layout.close();
            }
        });

        viewHolder.swipeLayout.setRightSwipeEnabled(false);
        viewHolder.swipeLayout.setLeftSwipeEnabled(false);

        viewHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only Contact entries respond to a double tap, by asking listeners to center the map on
        // them.
        viewHolder.swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
                if (item.assetType == AssetType.Contact){
                    for (Events listener : listeners){
                        listener.onCenterZoom(item);
                    }
                }
            }
        });

        viewHolder.mapOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle changes the Asset itself, updates the icon at once and reports the
                // new value. filter() is not run, so a row that displayedFilter would now exclude
                // stays visible until the next filter change.
                item.onMap = !item.onMap;
                viewHolder.mapOption.setImageResource(item.onMap  ? R.drawable.r_map : R.drawable.r_map_d);
                for (Events listener : listeners){
                    listener.onItemMapClick(item, item.onMap);
                }
            }
        });

        viewHolder.favOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the map toggle. The favorite flag is flipped in place, and
                // favoritesFilter is not applied again until a filter setter or filter() runs.
                item.isFavorite = !item.isFavorite;
                viewHolder.favOption.setImageResource(item.isFavorite  ? R.drawable.r_fav : R.drawable.r_fav_d);
                for (Events listener : listeners){
                    listener.onItemFavClick(item, item.isFavorite);
                }
            }
        });


        // This first pass sets visibility from hasVoice alone. The switch below sets it again as
        // isCallCapable() && hasVoice for groups, dispatchers and contacts, so this result stands
        // only for other asset types.
        if (hasVoice == false) {
            viewHolder.callOption.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.callOption.setVisibility(View.VISIBLE);

            if(sipConnected && item.isVoiceOn()){
                viewHolder.callOption.setImageResource(R.drawable.r_ptt);
            } else
                viewHolder.callOption.setImageResource(R.drawable.r_ptt_incoming);
        }

        // The tag is the Asset that onTouchListener reads back from the view.
        viewHolder.callOption.setTag(item);

        viewHolder.callOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Events listener : listeners){
                    listener.onPTTClick(item);
                }
            }
        });

        viewHolder.callTypeIcon.setImageDrawable(AppParams.GetDrawableForAssetId(mContext, item.id));
        viewHolder.onlineStatus.setBackgroundResource(item.getOnlineStatusRes());
        viewHolder.mapOption.setVisibility(View.VISIBLE);

        // findViewById returns null when the inflated layout has no view with this id, so the
        // in-call marker is touched only when it exists.
        if (viewHolder.ivInCall != null) {
            viewHolder.ivInCall.setVisibility(item.isInCall() ? View.VISIBLE : View.GONE);
        }

        String contactNameStr = "";

        // Only these three types set a name. Any other asset type falls to default and shows an
        // empty name.
        switch (item.assetType) {
            case Group:
                if (item.isCallCapable() && hasVoice) {
                    viewHolder.callOption.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.callOption.setVisibility(View.INVISIBLE);
                }

                contactNameStr = item.name;
                viewHolder.mapOption.setVisibility(View.INVISIBLE);
                break;

            case Dispatcher:
                if (item.isCallCapable() && hasVoice) {
                    viewHolder.callOption.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.callOption.setVisibility(View.INVISIBLE);
                }

                viewHolder.mapOption.setVisibility(View.INVISIBLE);

                contactNameStr = item.name;
                break;

            case Contact:
                viewHolder.ivTime.setVisibility(View.VISIBLE);

                viewHolder.contactId.setVisibility(View.VISIBLE);

                // An offline contact shows when it was last seen, formatted with English month
                // abbreviations. A position time with a year of 2010 or earlier is treated as
                // never reported. lastStatus and its position must be non-null here.
                if (!item.isOn()) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(item.lastStatus.position.positionTime);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yyyy HH:mm", Locale.ENGLISH);

                    String msg = cal.get(Calendar.YEAR) > 2010 ?
                            SMisc.getString(R.string.lastSeen, sdf.format(cal.getTime())) : SMisc.getString(R.string.neverReported);
                    viewHolder.contactId.setText(msg);
                } else {
                    viewHolder.contactId.setText(SMisc.getString(R.string.online_f));
                }

                if (item.isCallCapable() && hasVoice) {
                    viewHolder.callOption.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.callOption.setVisibility(View.INVISIBLE);
                }

                viewHolder.mapOption.setVisibility(hasGPS ? View.VISIBLE : View.INVISIBLE);

                contactNameStr = item.name;
                break;

            default:
                break;
        }

        // The match is found case-insensitively and its offsets are applied to the original name.
        // With an empty filterText, indexOf returns 0 and the span covers zero characters, so the
        // name looks unstyled.
        int filterStartPos = contactNameStr.toLowerCase().indexOf(filterText.toLowerCase());
        int filterEndPos = filterStartPos + filterText.length();

        if (filterStartPos != -1) { // This part bolds & color the letters from the search
            Spannable spannable = new SpannableStringBuilder(contactNameStr);
            // A single empty state set matches every state, so the highlight uses one color
            // whatever the view's state.
            ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{SMisc.getColor(mContext, R.color.colorPrivate)});
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, csl, null);

            spannable.setSpan(highlightSpan, filterStartPos, filterEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.contactName.setText(spannable);
        }
        else
            viewHolder.contactName.setText(contactNameStr);

        // The map icon is refreshed only when the map button is actually shown for this row.
        if (hasGPS && viewHolder.mapOption.getVisibility() == View.VISIBLE)
            viewHolder.mapOption.setImageResource(item.onMap  ? R.drawable.r_map : R.drawable.r_map_d);

        viewHolder.favOption.setImageResource(item.isFavorite  ? R.drawable.r_fav : R.drawable.r_fav_d);

        // Lets the swipe library's item manager track this row's open or closed state by position;
        // it uses the id from getSwipeLayoutResourceId.
        mItemManger.bindView(viewHolder.itemView, position);
    }


    /**
     * The copy becomes whatever mDataset holds at this moment, and no filtering is run. If a
     * filter had already removed entries, loosening the filter later cannot bring them back until
     * the owner refills mDataset and calls this again.
     */
    public void notifyContactsUpdate()
    {   mDatasetCopy.clear();
        mDatasetCopy.addAll(mDataset);
        this.notifyDataSetChanged();
    }

    /**
     * The three dialog callbacks below pass the dialog's action on to every registered listener
     * unchanged.
     */
    @Override
    public void onCenterZoomDialogOptions(Asset item) {
        for (Events listener : listeners){
            listener.onCenterZoom(item);
        }
    }

    @Override
    public void onFavoriteDialogOptions(Asset item, Boolean isFav) {
        for (Events listener : listeners){
            listener.onFavorite(item, isFav);
        }
    }

    @Override
    public void onMessageRequestDialogOptions(Asset item, String message) {
        for (Events listener : listeners){
            listener.onMessageRequest(item, message);
        }
    }

    /**
     * Each callback is called once per registered listener, in the order the listeners were added.
     */
    public interface Events {
        void onCenterZoom(Asset a);
        void onFavorite(Asset a, Boolean isFav);
        void onMessageRequest(Asset a, String message);
        void onPTTClick(Asset a);
        void onItemMapClick(Asset a, boolean onMap);
        void onItemFavClick(Asset a, boolean isFav);
        void onItemHalfDuplexCallStart(Asset a);
        void onItemHalfDuplexCallEnd(Asset a);
        void onItemFullDuplexCallClick(Asset a);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    ///////////////////////////////////////////  filtering

    private boolean sipConnected = true;
    /**
     * filter() tests only the values 2 and 3, so any other value behaves like 1 and keeps every
     * entry; the same holds for favoritesFilter and displayedFilter.
     */
    private int onlineFilter = 1; // 1: all units, 2: online, 3: offline
    private int favoritesFilter = 1;  // 1: all units, 2: only favorites, 3: without favorites
    private int displayedFilter = 1; // 1: all units, 2: only displayed, 3: only hidden
    private String filterText = "";

    public boolean getSipConnected(){
        return sipConnected;
    }
    public void    setSipConnected(boolean b){
        sipConnected = b;
        filter();
    }

    public int  getOnlineFilter(){
        return onlineFilter;
    }
    public void setOnlineFilter(int f) {
        onlineFilter = f;
        filter();
    }

    public int  getFavoritesFilter(){
        return favoritesFilter;
    }
    public void setFavoritesFilter(int f) {
        favoritesFilter = f;
        filter();
    }

    public int  getDisplayedFilter(){
        return displayedFilter;
    }
    public void setDisplayedFilter(int f) {
        displayedFilter = f;
        filter();
    }

    public String getFilterText(){
        return filterText;
    }
    public void setFilterText(String s) {
        filterText = s;
        filter();
    }

    /**
     * A source entry is kept only if it passes every active test: the name contains the text
     * (case-insensitive), then the favorites, displayed and online filters. For example, with text
     * "ca" and favoritesFilter 2, a favorite named "Car 3" is kept, a non-favorite "Car 4" is
     * dropped, and "Bus" fails the text test. Every Asset in the copy must have a non-null name
     * when the text is not empty.
     */
    private void filter() {

        String textLowerCase = filterText.toLowerCase();
        ArrayList<Asset> n = new ArrayList<Asset>();

        // create new object with all matching elements
        for (int i=0;i<mDatasetCopy.size();i++){

            boolean bAdd = true;

            Asset a = mDatasetCopy.get(i);
            if (!textLowerCase.isEmpty() && !a.name.toLowerCase().contains(textLowerCase)) {
                bAdd = false;
            }

            if ((bAdd != false) && (favoritesFilter ==2) && (!a.isFavorite)){
                bAdd = false;
            }
            if ((bAdd != false) && (favoritesFilter ==3) && (a.isFavorite)){
                bAdd = false;
            }
            if ((bAdd != false) && (displayedFilter ==2) && (!a.onMap)){
                bAdd = false;
            }
            if ((bAdd != false) && (displayedFilter ==3) && (a.onMap)){
                bAdd = false;
            }
            if ((bAdd != false) && (onlineFilter ==2) && (!a.isOn())){
                bAdd = false;
            }
            if ((bAdd != false) && (onlineFilter ==3) && (a.isOn())){
                bAdd = false;
            }

            if (bAdd != false) {
                n.add(a);
            }
        }

        // replace current with this new object.
        mDataset.clear();
        mDataset.addAll(n);

        this.notifyDataSetChanged();

    }

}
