/*
 * Shows the logged user's assigned contacts in a RecyclerView with three cycling filters (online,
 * favorite, shown on map), a search box and a push-to-talk card for one selected contact. Contact
 * lists are rebuilt from AppParams.contacts when the view is created and whenever an assets or
 * groups broadcast arrives. Saved preference flags are copied onto each Asset before the adapter
 * reads them. Each filter's state lives only in its label text and in preferences, and the filter
 * is re-applied on resume and on every list change. Broadcasts are handled only between onResume
 * and onPause, and the host activity must implement both listener interfaces.
 */
package com.quabevel.linx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.ARS;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Call;
import com.quabevel.enums.AssetType;
import com.quabevel.enums.PTTState;
import com.quabevel.enums.VoiceStatus;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.visual.ContactsAdapter_RecyclerView;
import com.quabevel.visual.extension.ScrollDisablingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ContactsFragment extends Fragment implements ContactsAdapter_RecyclerView.Events, SearchView.OnQueryTextListener
{
    /**
     * Callback for hosts that want to know when the user taps the control that returns to the map
     * view.
     */
    public interface MapEvents
    {
        void OnBackToMapClick();
    }

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null outside the
     * attached period.
     */
    EventsListener eventsListener;


    /**
     * Listeners go into a plain list, so adding the same listener twice makes it receive each
     * back-to-map event twice.
     */
    public void addListener(final MapEvents listener)
    {
        listenersMapEvents.add(listener);
    }

    /**
     * Removes one occurrence of the listener; if it was never added, the list is left unchanged.
     */
    public void removeListener(final MapEvents listener)
    {
        listenersMapEvents.remove(listener);
    }

    /**
     * Lister for Contacts Clicks
     */
    public interface EventsListener
    {
        /**
         * Asks the host to center and zoom the map on this asset; called only after the fragment
         * has checked the position.
         */
        void onCenterZoom(final Asset item);

        void onMessageRequest(final Asset item, final String subject);
    }


    /**
     * Listeners are notified in the order they were added, when the live-map image is tapped.
     */
    private List<MapEvents> listenersMapEvents = new ArrayList<>();

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Picks the layout manager in onCreateView: values of 1 or less give a linear list, larger
     * values give a grid.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private ContactsAdapter_RecyclerView contactsAdapter;
    private Context context;
    private boolean isIncomingCall = false;

    private RelativeLayout rlNoContacts;
    private ImageView ivMapClickLive;
    private RecyclerView recyclerView;
    /**
     * Static, so the contact chosen for the PTT card is shared by all instances and survives view
     * recreation; onCreateView uses it to restore the card's name and visibility.
     */
    private static Asset contactForCardView;

    /**
     * Holds only the assigned entries of AppParams.contacts. Positions in this list are passed as
     * adapter positions by the status handlers.
     */
    private ArrayList<Asset> allContacts = new ArrayList<>();

    private RelativeLayout rlOnline;
    private TextView tvOnlineBox;
    private TextView tvOnlineNumber;

    private RelativeLayout rlFavorites;
    private TextView tvFavBox;
    private TextView tvFavNumber;

    private RelativeLayout rlMap;
    private TextView tvMapBox;
    private TextView tvMapNumber;
    private ImageView ivMapSettings;

    private RelativeLayout rlPTTOption;
    private Button buttonPTT;
    private TextView contactName;
    private ImageView ivPTTAnimation, ivDismissCardView;
    private TextView tvCallHint;

    /**
     * Cycles the online filter with state % 3 + 1, so 1 goes to 2, 2 goes to 3 and 3 goes back to
     * 1. It then applies and saves the new state.
     */
    private View.OnClickListener onlineClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int currentFilterState = GetCurrentOnlineFilterState();
            // The current state is decoded from the label text, so the label must already show one
            // of the three filter strings.
            int newFilterState = currentFilterState % 3 + 1;

            updateOnlineFilterUI(newFilterState);

            PreferenceHelper.saveLoggerUserSetting("online_filter", newFilterState);
        }
    };

    /**
     * Cycles the favorites filter 1 → 2 → 3 → 1 in the same way as the online filter, then saves
     * the state under its own key.
     */
    private View.OnClickListener favoritesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int currentFilterState = GetCurrentFavoritesFilterState();
            int newFilterState = currentFilterState % 3 + 1;

            updateFavoritesFilterUI(newFilterState);

            PreferenceHelper.saveLoggerUserSetting("favorites_filter", newFilterState);
        }
    };

    /**
     * Cycles the map-display filter 1 → 2 → 3 → 1 and saves it, just like the other two filters.
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int currentFilterState = GetCurrentMapFilterState();
            int newFilterState = currentFilterState % 3 + 1;

            updateMapFilterUI(newFilterState);

            PreferenceHelper.saveLoggerUserSetting("map_filter", newFilterState);
        }
    };

    private View.OnClickListener mapSettingsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            showMapSettingsPopup(view);
        }
    };

    /**
     * Opens the same popup as the settings icon; returning false leaves the long press unconsumed.
     */
    private View.OnLongClickListener mapLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View view)
        {
            showMapSettingsPopup(view);
            return false;
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    };


    /**
     * Handles assets/groups changes, call-status changes and ARS/VARS presence changes. The
     * ASSETS_CHANGED/GROUPS_CHANGED branch is separate from the later else-if chain, so it runs
     * before the per-action handlers are checked.
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (action.equals("GROUPS_CHANGED") || action.equals("ASSETS_CHANGED"))
            {
                // The list is rebuilt under a lock on AppParams.contacts so that it is not read
                // while another holder of that lock changes it.
                if (AppParams.contacts != null)
                {
                    synchronized (AppParams.contacts)
                    {
                        allContacts.clear();

                        for (Asset contact : AppParams.contacts)
                        {
                            if (contact.isAssigned())
                                allContacts.add(contact);
                        }

                        // Preference flags are copied onto each Asset after filtering, so only
                        // assigned contacts get onMap and isFavorite refreshed.
                        for (Asset contact : allContacts)
                        {
                            contact.onMap = PreferenceHelper.shouldUnitBeDisplayed(contact.sipId);
                            contact.isFavorite = PreferenceHelper.shouldUnitBeFavorite(contact.sipId);
                        }

                        if (contactsAdapter != null)
                            contactsAdapter.notifyContactsUpdate();

                        // Re-applies each saved filter (default 1, show all) so the counts and
                        // adapter filters match the rebuilt list.
                        updateFavoritesFilterUI(PreferenceHelper.getSettingValue("favorites_filter", 1));
                        updateMapFilterUI(PreferenceHelper.getSettingValue("map_filter", 1));
                        updateOnlineFilterUI(PreferenceHelper.getSettingValue("online_filter", 1));
                    }
                }

                // Looks the card contact up again by id, so the card refers to the Asset instance
                // that is current in AppParams after the reload.
                if (contactForCardView != null)
                    contactForCardView = AppParams.FindAssetFromAssetId(contactForCardView.id);

                rlMap.setVisibility(AppParams.loggedUser.features.hasGPS ? View.VISIBLE : View.INVISIBLE);
                ivMapClickLive.setVisibility(AppParams.loggedUser.features.hasGPS ? View.VISIBLE : View.INVISIBLE);

                // The PTT card is shown only when the saved flag is set and the card contact still
                // exists and is assigned.
                rlPTTOption.setVisibility(PreferenceHelper.getSettingValue("ptt_card_visible", false) && contactForCardView != null && contactForCardView.isAssigned() ? View.VISIBLE : View.INVISIBLE);
            }

            // Delivers the parcelled Call to the handler, which marks the involved contacts as
            // in-call or not.
            if (action.equals("call-status"))
            {
                Call call = (Call) intent.getParcelableExtra("call-status");
                OnContactsCallStatusChangedHandler(call);
            }
            else if (action.equals("ars"))
            {
                // Presence update for one sipId: it changes voice status and the online flag, then
                // recounts the online filter.
                ARS ars = (ARS) intent.getParcelableExtra("ars");
                OnContactsARSStatusChangedHandler(ars);
            }
            else if (action.equals("vars"))
            {
                // Presence update that changes voice status only; the online flag and the online
                // filter count are left as they are.
                ARS vars = (ARS) intent.getParcelableExtra("vars");
                OnContactsVARSStatusChangedHandler(vars);
            }
        }
    };

    @SuppressWarnings("unused")
    public static ContactsFragment newInstance(int columnCount)
    {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // mColumnCount ends up 1 whether or not arguments are present, so onCreateView always
        // takes the linear-layout branch.
        if (getArguments() != null)
        {
            mColumnCount = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needed so onCreateOptionsMenu is called and the grouping and search items appear.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_list_contacts, container, false);

        // All view wiring depends on the inflated root being a RelativeLayout; otherwise every
        // view field stays null and later methods that touch them would fail.
        if (view instanceof RelativeLayout)
        {
            context = view.getContext();

            rlOnline = (RelativeLayout) view.findViewById(R.id.rlOnline);
            rlOnline.setOnClickListener(onlineClickListener);
            tvOnlineBox = (TextView) view.findViewById(R.id.tvOnlineBox);
            tvOnlineNumber = (TextView) view.findViewById(R.id.tvOnlineNumber);

            rlFavorites = (RelativeLayout) view.findViewById(R.id.rlFavorites);
            rlFavorites.setOnClickListener(favoritesClickListener);
            tvFavBox = (TextView) view.findViewById(R.id.tvFavBox);
            tvFavNumber = (TextView) view.findViewById(R.id.tvFavNumber);

            rlMap = (RelativeLayout) view.findViewById(R.id.rlMap);
            rlMap.setOnClickListener(mapClickListener);
            rlMap.setOnLongClickListener(mapLongClickListener);
            tvMapBox = (TextView) view.findViewById(R.id.tvMapBox);
            tvMapNumber = (TextView) view.findViewById(R.id.tvMapNumber);
            ivMapSettings = (ImageView) view.findViewById(R.id.ivMapSettings);
            ivMapSettings.setOnClickListener(mapSettingsClickListener);
            rlMap.setVisibility(AppParams.loggedUser.features.hasGPS ? View.VISIBLE : View.INVISIBLE);

            rlPTTOption = (RelativeLayout) view.findViewById(R.id.rlPTTOption);
            // Restores the card's visibility from preferences and the static card contact, so the
            // card looks the same after the view is recreated.
            rlPTTOption.setVisibility(PreferenceHelper.getSettingValue("ptt_card_visible", false) && contactForCardView != null && contactForCardView.isAssigned() ? View.VISIBLE : View.INVISIBLE);

            contactName = (TextView) view.findViewById(R.id.contactName);

            if (contactForCardView != null)
                contactName.setText(contactForCardView.name);

            ivPTTAnimation = (ImageView) view.findViewById(R.id.ivPTTAnimation);
            tvCallHint = (TextView) view.findViewById(R.id.tvCallHint);

            ivDismissCardView = (ImageView) view.findViewById(R.id.ivDismissCardView);
            // Hides the card with a slide-out animation and saves the hidden state.
            // contactForCardView is kept, so onPTTClick on the same contact shows it again.
            ivDismissCardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out);
                    animation.setStartOffset(0);
                    rlPTTOption.startAnimation(animation);

                    // Visibility is set right after the animation starts, so the view becomes
                    // invisible as soon as the slide-out ends.
                    rlPTTOption.setVisibility(View.INVISIBLE);

                    PreferenceHelper.saveLoggerUserSetting("ptt_card_visible", false);
                }
            });

            ivPTTAnimation = (ImageView) view.findViewById(R.id.ivPTTAnimation);

            buttonPTT = (Button) view.findViewById(R.id.buttonPTT);
            // Returning false lets the button's normal touch and click handling go on.
            buttonPTT.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return false;
                }
            });

            rlNoContacts = (RelativeLayout) view.findViewById(R.id.rlNoContacts);
            // The "no contacts" placeholder starts visible; updateNoContactsPlaceHolder hides it
            // once the adapter has items.
            rlNoContacts.setVisibility(View.VISIBLE);

            recyclerView = (RecyclerView) view.findViewById(R.id.listContacts);


            // Set the layout manager
            if (mColumnCount <= 1)
            {
                recyclerView.setLayoutManager(new ScrollDisablingLinearLayoutManager(context));
            }
            else
            {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));

            }

            // Builds the initial contact list the same way the assets broadcast does. The adapter
            // is created only if AppParams.contacts already exists, and the lock is held while it
            // is created.
            if (AppParams.contacts != null)
            {
                synchronized (AppParams.contacts)
                {
                    allContacts.clear();

                    for (Asset contact : AppParams.contacts)
                    {
                        if (contact.isAssigned())
                            allContacts.add(contact);
                    }

                    for (Asset contact : allContacts)
                    {
                        contact.onMap = PreferenceHelper.shouldUnitBeDisplayed(contact.sipId);
                        contact.isFavorite = PreferenceHelper.shouldUnitBeFavorite(contact.sipId);
                    }

                    setPrivateAdapter();

                }
            }


            ivMapClickLive = (ImageView) view.findViewById(R.id.ivMapClickLive);
            // Each registered MapEvents listener is told that the user wants the map back.
            ivMapClickLive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Back to map mode
                    for (Iterator<ContactsFragment.MapEvents> iterator = listenersMapEvents.iterator(); iterator.hasNext(); )
                    {
                        ContactsFragment.MapEvents listener = iterator.next();
                        listener.OnBackToMapClick();
                    }
                }
            });
            // Like the map filter box, this control is shown only when the logged user has the GPS
            // feature.
            ivMapClickLive.setVisibility(AppParams.loggedUser.features.hasGPS ? View.VISIBLE : View.INVISIBLE);
        }

        return view;
    }

    /**
     * Creates the adapter over allContacts once and attaches it. The early return makes later
     * calls do nothing, and it needs context, recyclerView and an attached activity.
     */
    private void setPrivateAdapter()
    {
        SDebug.NewError("setPrivateAdapter");

        if (contactsAdapter != null)
        {
            return;
        }

        contactsAdapter = new ContactsAdapter_RecyclerView(context, getActivity().getSupportFragmentManager(), AppParams.loggedUser, allContacts);
        contactsAdapter.addListener(this);
        recyclerView.setAdapter(contactsAdapter);

        // The placeholder is refreshed now because the new adapter's dataset may already be
        // filled.
        updateNoContactsPlaceHolder();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is cleared before inflating, so items from an earlier inflation are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_contacts, menu);

        // Set a checkable menu item
        MenuItem groupingMenuItem = menu.findItem(R.id.action_grouping);
        // The checkbox reflects the saved grouping choice, which defaults to off.
        groupingMenuItem.setChecked(PreferenceHelper.getSettingValue("contacts_grouping", false));

        groupingMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {

                // isChecked is read before it is flipped below, so an unchecked item here means
                // grouping is being turned on.
                if (!item.isChecked())
                {
                    // Grouping mode
                    SDebug.NewError("CHECKED");
                }
                else
                {
                    // Normal mode
                    SDebug.NewError("UNCHECKED");
                    // Because of the guard in setPrivateAdapter, this only creates an adapter when
                    // none exists yet.
                    setPrivateAdapter();

                }
                item.setChecked(!item.isChecked());

                // Saves the new state after the flip, so the stored value matches what the user
                // now sees.
                PreferenceHelper.saveLoggerUserSetting("contacts_grouping", item.isChecked());

                // Returning false leaves the event unconsumed, so normal menu handling also runs.
                return false;
            }
        });


        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // This fragment gets every query edit and submit, through onQueryTextChange and
        // onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        menuItem.getItemId();

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Passes the query to the adapter's filter and then re-evaluates the placeholder.
        // Returning false lets the SearchView do its default submit handling.
        if (contactsAdapter != null)
            contactsAdapter.setFilterText(query);

        updateNoContactsPlaceHolder();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Filters on each keystroke; the adapter is null-checked because search can fire before
        // any contacts are loaded.
        if (contactsAdapter != null)
            contactsAdapter.setFilterText(newText);

        updateNoContactsPlaceHolder();

        return false;
    }

    private void updateNoContactsPlaceHolder()
    {
        // The placeholder is visible when there is no adapter or its visible dataset mDataset is
        // empty, for example after a search that matches no contact.
        if (contactsAdapter != null && contactsAdapter.mDataset.size() > 0)
            rlNoContacts.setVisibility(View.INVISIBLE);
        else
            rlNoContacts.setVisibility(View.VISIBLE);
    }

    // Filter states: 1 = both, 2 = show only, 3 = exclude
    private int GetCurrentOnlineFilterState()
    {
        // Decodes the state from the label text; any text other than the "all" or "online" strings
        // counts as state 3.
        if (tvOnlineBox.getText().toString().equals(getString(R.string.all)))
        {
            return 1;
        }
        else if (tvOnlineBox.getText().toString().equals(getString(R.string.online_f)))
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    private void updateOnlineFilterUI(int filterState)
    {
        // Passes sipId 0 because no single contact is being changed, only the filter.
        updateOnlineFilterUI(filterState, 0);
    }

    /**
     * Sets the label, counts the assets in the adapter's mDatasetCopy that match this one filter,
     * then hands the state to the adapter. For example, with 5 assets of which 2 are on, states 1,
     * 2 and 3 show 5, 2 and 3.
     */
    private void updateOnlineFilterUI(int filterState, long sipId)
    {
        if (filterState == 1)
            tvOnlineBox.setText(getString(R.string.all));
        else if (filterState == 2)
            tvOnlineBox.setText(getString(R.string.online_f));
        else
            tvOnlineBox.setText(getString(R.string.offline_f));

        int numItems = 0;

        if (contactsAdapter != null)
        {
            // The copy is locked while it is counted, and while the adapter's filter is changed,
            // so both see the same list.
            synchronized (contactsAdapter.mDatasetCopy)
            {
                for (Asset asset : contactsAdapter.mDatasetCopy)
                {
                    if (filterState == 1)
                    {
                        numItems++;
                    }
                    else if (filterState == 2 && asset.isOn())
                    {
                        numItems++;
                    }
                    else if (filterState == 3 && !asset.isOn())
                    {
                        numItems++;
                    }
                }

                contactsAdapter.setOnlineFilter(filterState);
            }
        }

        // The count covers only the online flag; the favorite and map filters are not applied to
        // it.
        tvOnlineNumber.setText("" + numItems);

        updateNoContactsPlaceHolder();
    }

    private int GetCurrentFavoritesFilterState()
    {
        // State 1 uses the both_f string, which the map filter label also uses for its own state
        // 1.
        if (tvFavBox.getText().toString().equals(getString(R.string.both_f)))
        {
            return 1;
        }
        else if (tvFavBox.getText().toString().equals(getString(R.string.favorites_f)))
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    private void updateFavoritesFilterUI(int filterState)
    {
        // sipId 0 with false is used when only the filter changes; the loop then changes the
        // favorite flag only of an asset whose sipId is 0.
        updateFavoritesFilterUI(filterState, 0, false);
    }

    /**
     * Sets the changed contact's isFavorite on the adapter copy before counting, so the count
     * already includes the click that caused this call.
     */
    private void updateFavoritesFilterUI(int filterState, long sipId, boolean isFavorite)
    {
        if (filterState == 1)
            tvFavBox.setText(getString(R.string.both_f));
        else if (filterState == 2)
            tvFavBox.setText(getString(R.string.favorites_f));
        else
            tvFavBox.setText(getString(R.string.not_favorites_f));

        int numItems = 0;

        if (contactsAdapter != null)
        {
            synchronized (contactsAdapter.mDatasetCopy)
            {
                for (Asset asset : contactsAdapter.mDatasetCopy)
                {
                    if (asset.sipId == sipId)
                    {
                        asset.isFavorite = isFavorite;
                    }

                    if (filterState == 1)
                    {
                        numItems++;
                    }
                    else if (filterState == 2 && asset.isFavorite)
                    {
                        numItems++;
                    }
                    else if (filterState == 3 && !asset.isFavorite)
                    {
                        numItems++;
                    }
                }

                // The adapter gets the state while the copy is still locked, so its filtering sees
                // the same flags that were just counted.
                contactsAdapter.setFavoritesFilter(filterState);
            }
        }

        tvFavNumber.setText("" + numItems);

        updateNoContactsPlaceHolder();
    }

    private void showMapSettingsPopup(View view)
    {
        // Anchored to the tapped view; each choice changes the map-display setting of many
        // contacts at once.
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_contacts_display, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.action_show_all:

                        // Iterate through AppParams.contacts (NOT allContacts) for contacts whose onMap flag is false and toggle them
                        synchronized (AppParams.contacts)
                        {
                            // Only Contact-type assets that are currently hidden are changed. Each
                            // goes through onItemMapClick, so its preference is saved and the map
                            // count is redone once per asset.
                            for (Asset asset : AppParams.contacts)
                            {
                                if (!asset.onMap && asset.assetType == AssetType.Contact)
                                    onItemMapClick(asset, true);
                            }
                        }

                        return true;

                    case R.id.action_hide_all:

                        // Iterate through AppParams.contacts (NOT allContacts) for contacts whose onMap flag is true and toggle them
                        synchronized (AppParams.contacts)
                        {
                            // The reverse of show-all: each displayed Contact-type asset is
                            // hidden, with the preference saved and the count redone once per
                            // asset.
                            for (Asset asset : AppParams.contacts)
                            {
                                if (asset.onMap && asset.assetType == AssetType.Contact)
                                    onItemMapClick(asset, false);
                            }
                        }

                        return true;
                }
                // Any other item is left unhandled so other menu handling can process it.
                return false;
            }
        });

        popup.show();
    }

    private int GetCurrentMapFilterState()
    {
        // Same decoding as the other filters: text that is neither both_f nor displayed_f means
        // state 3.
        if (tvMapBox.getText().toString().equals(getString(R.string.both_f)))
        {
            return 1;
        }
        else if (tvMapBox.getText().toString().equals(getString(R.string.displayed_f)))
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    private void updateMapFilterUI(int filterState)
    {
        updateMapFilterUI(filterState, 0, false);
    }

    /**
     * Sets the changed contact's onMap flag in the adapter copy before counting, so a toggle shows
     * in the count at once. For example, hiding one of 4 displayed contacts under state 2 shows 3.
     */
    private void updateMapFilterUI(int filterState, long sipId, boolean isDisplayed)
    {
        if (filterState == 1)
            tvMapBox.setText(getString(R.string.both_f));
        else if (filterState == 2)
            tvMapBox.setText(getString(R.string.displayed_f));
        else
            tvMapBox.setText(getString(R.string.not_displayed_f));

        int numItems = 0;

        if (contactsAdapter != null)
        {
            synchronized (contactsAdapter.mDatasetCopy)
            {
                for (Asset asset : contactsAdapter.mDatasetCopy)
                {
                    if (asset.sipId == sipId)
                    {
                        asset.onMap = isDisplayed;
                    }

                    if (filterState == 1)
                    {
                        numItems++;
                    }
                    else if (filterState == 2 && asset.onMap)
                    {
                        numItems++;
                    }
                    else if (filterState == 3 && !asset.onMap)
                    {
                        numItems++;
                    }
                }

                tvMapNumber.setText("" + numItems);

                // Passed after the flags are updated, so the adapter filters using the contact's
                // new onMap value.
                contactsAdapter.setDisplayedFilter(filterState);

            }
        }

        tvMapNumber.setText("" + numItems);

        updateNoContactsPlaceHolder();
    }

    public void stopPTTAnimation()
    {
        // The background is stopped only if it is frame-based, then replaced with a transparent
        // color so no frame stays on screen.
        if (ivPTTAnimation.getBackground() instanceof AnimationDrawable)
        {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivPTTAnimation.getBackground();
            if (animationDrawable != null)
            {
                animationDrawable.stop();
            }
        }

        ivPTTAnimation.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement both interfaces; otherwise attaching throws and the fragment
        // cannot be used.
        if (context instanceof OnListFragmentInteractionListener && context instanceof EventsListener)
        {
            mListener = (OnListFragmentInteractionListener) context;
            eventsListener = (EventsListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        mListener = null;
        eventsListener = null;
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with registerBroadcastIntents in onResume, so broadcasts sent while paused are not
        // delivered to this fragment.
        unregisterReceivers(mReceiver);

        // Puts back a hidden keyboard with resize behavior when the fragment leaves the
        // foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register the intents we want to receive
        registerBroadcastIntents();

        // Stops the keyboard from resizing the window while the contacts screen is in front.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Reloads the saved filters so the labels, counts and adapter filters match preferences
        // after any changes made while paused.
        updateFavoritesFilterUI(PreferenceHelper.getSettingValue("favorites_filter", 1));
        updateMapFilterUI(PreferenceHelper.getSettingValue("map_filter", 1));
        updateOnlineFilterUI(PreferenceHelper.getSettingValue("online_filter", 1));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.onStop();
    }

    // ContactsAdapter_RecyclerView Events

    @Override
    public void onItemMapClick(Asset asset, boolean isDisplayed)
    {
        // Saves the display choice first, so the recount below and later list rebuilds read the
        // same value.
        PreferenceHelper.updateUnitDisplayed(asset.sipId, isDisplayed);

        // Keeps the current map filter and passes the sipId, so only this contact's flag is
        // changed in the adapter copy before recounting.
        updateMapFilterUI(GetCurrentMapFilterState(), asset.sipId, isDisplayed);
    }

    @Override
    public void onPTTClick(Asset asset)
    {
        // The card hides only when the same Asset instance is clicked again while the card is
        // showing; any other asset takes the show branch.
        if (contactForCardView == asset && rlPTTOption.getVisibility() == View.VISIBLE)
        {
            // Action will be to hide the card

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out);
            animation.setStartOffset(0);
            rlPTTOption.startAnimation(animation);

            rlPTTOption.setVisibility(View.INVISIBLE);

            PreferenceHelper.saveLoggerUserSetting("ptt_card_visible", false);
        }
        else
        {
            // Action will be to display the card

            contactForCardView = asset;
            // Switching to a new contact updates the name and plays the slide-in even if the card
            // was already visible.
            contactName.setText(contactForCardView.name);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in);
            animation.setStartOffset(0);
            rlPTTOption.startAnimation(animation);
            rlPTTOption.setVisibility(View.VISIBLE);

            // Saved so a new view or a list rebuild can restore the card's visibility.
            PreferenceHelper.saveLoggerUserSetting("ptt_card_visible", true);
        }
    }

    @Override
    public void onItemFavClick(Asset asset, boolean isFavorite)
    {
        SDebug.NewError("onItemFavClick");

        // Same path as onFavorite: save the favorite flag, then redo the favorites count under the
        // current filter.
        PreferenceHelper.updateUnitFavorite(asset.sipId, isFavorite);
        updateFavoritesFilterUI(GetCurrentFavoritesFilterState(), asset.sipId, isFavorite);
    }

    @Override
    public void onItemFullDuplexCallClick(Asset asset)
    {
        // Only logs the sipId; no call is started from this fragment.
        SDebug.Error("Call onItemFullDuplexCallClick " + asset.sipId);

    }

    @Override
    public void onItemHalfDuplexCallStart(Asset asset)
    {
        // Only logs the sipId; nothing else happens here.
        SDebug.Error("Call onItemHalfDuplexCallStart " + asset.sipId);


    }

    @Override
    public void onItemHalfDuplexCallEnd(Asset asset)
    {
        // Only logs the sipId; nothing else happens here.
        SDebug.Error("Call click " + asset.sipId);
    }

    @Override
    public void onCenterZoom(Asset asset)
    {
        // Centering needs the live feature; without it the tap does nothing at all, and map
        // visibility is not changed either.
        if (!AppParams.loggedUser.features.hasLive)
            return;

        // The asset is marked as shown on the map before the position check, so it stays marked
        // even when the toast below is shown.
        onItemMapClick(asset, true);

        // The code treats (0, 0) and (0.1, 0.1) as having no usable position, so the map is not
        // moved.
        if ((asset.lastStatus.position.latitude == 0 && asset.lastStatus.position.longitude == 0) || (asset.lastStatus.position.latitude == 0.1 && asset.lastStatus.position.longitude == 0.1))
        {
            Toast.makeText(context, getString(R.string.noValidGPS), Toast.LENGTH_SHORT).show();
            return;
        }

        eventsListener.onCenterZoom(asset);
    }

    @Override
    public void onFavorite(Asset asset, Boolean isFavorite)
    {
        // Same as onItemFavClick: save the preference, then update this contact's flag and the
        // favorites count.
        PreferenceHelper.updateUnitFavorite(asset.sipId, isFavorite);
        updateFavoritesFilterUI(GetCurrentFavoritesFilterState(), asset.sipId, isFavorite);
    }

    @Override
    public void onMessageRequest(Asset asset, String subject)
    {
        // Forwarded unchanged; it needs the fragment to be attached, because eventsListener is
        // null after detach.
        eventsListener.onMessageRequest(asset, subject);
    }

    /**
     * One receiver is registered with three filters; together they cover call-status, ars, vars,
     * ASSETS_CHANGED and GROUPS_CHANGED. They are registered as not exported, so broadcasts from
     * other apps are not delivered.
     */
    private void registerBroadcastIntents()
    {
        IntentFilter callIntent = new IntentFilter("call-status");
        ContextCompat.registerReceiver(context, mReceiver, callIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter arsIntent = new IntentFilter("ars");
        ContextCompat.registerReceiver(context, mReceiver, arsIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter vArsIntent = new IntentFilter("vars");
        vArsIntent.addAction("ASSETS_CHANGED");
        vArsIntent.addAction("GROUPS_CHANGED");
        ContextCompat.registerReceiver(context, mReceiver, vArsIntent, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * One unregisterReceiver call removes every filter registered for the receiver. The exception,
     * thrown when the receiver is not registered, is logged instead of rethrown.
     */
    public void unregisterReceivers(BroadcastReceiver receiver)
    {
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e)
        {
            SDebug.Error("IllegalArgumentException " + e.toString());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener
    {
        /**
         * Callback taking a single asset; the host is required to implement it by the check in
         * onAttach.
         */
        void onListFragmentInteraction(Asset item);
    }

    private void OnContactsCallStatusChangedHandler(Call c)
    {
        // Any PTT state other than IDLE and DEFAULT marks the involved contacts as in a call.
        boolean showInCalState = c.pttState != PTTState.IDLE && c.pttState != PTTState.DEFAULT;
        long sipIdTo = c.getToSipId();
        long sipIdFrom = c.getFromSipId();
        long sipIdToGroup = c.getToGroupSipId();

        // Counts how many of the three ids differ from the user's own sipId, which is how many
        // contacts the loop may stop after. For example, if the user is the caller, to and group
        // differ and the loop stops after two matches.
        int numberOfUpdates = (AppParams.loggedUser.asset.sipId == sipIdTo ? 0 : 1) +
                (AppParams.loggedUser.asset.sipId == sipIdFrom ? 0 : 1) +
                (AppParams.loggedUser.asset.sipId == sipIdToGroup ? 0 : 1);

        int index = 0;

        // Notify contacts contactsAdapter
        synchronized (allContacts)
        {
            for (Asset contact : allContacts)
            {
                // The branches are exclusive, so a contact whose sipId matches more than one id is
                // updated and counted only once.
                if (contact.sipId == sipIdTo)
                {
                    contact.inCall = showInCalState;
                    if (contactsAdapter != null) contactsAdapter.notifyItemChanged(index);
                    numberOfUpdates--;
                }
                else if (contact.sipId == sipIdFrom)
                {
                    contact.inCall = showInCalState;
                    if (contactsAdapter != null) contactsAdapter.notifyItemChanged(index);
                    numberOfUpdates--;
                }
                else if (contact.sipId == sipIdToGroup)
                {
                    contact.inCall = showInCalState;
                    if (contactsAdapter != null) contactsAdapter.notifyItemChanged(index);
                    numberOfUpdates--;
                }

                // Checked before index++ and after each contact. If all three ids were the user's
                // own, the count starts at 0 and the loop stops after the first contact.
                if (numberOfUpdates <= 0) break;


                index++;
            }
        }
    }

    private void OnContactsARSStatusChangedHandler(final ARS ars)
    {
        int index = 0;

        synchronized (allContacts)
        {
            for (Asset contact : allContacts)
            {
                // Only the first contact with this sipId is updated, because the loop breaks after
                // it.
                if (contact.sipId == ars.getSipId())
                {
                    // A contact going offline gets its position time set to now; this is done only
                    // for Contact-type assets.
                    if (!ars.getOn() && contact.assetType == AssetType.Contact)
                        contact.lastStatus.position.positionTime = new Date();

                    contact.voiceStatus = ars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;

                    // The card contact may be a different Asset instance with the same sipId, so
                    // its voice status is set on its own.
                    if (contactForCardView != null && contactForCardView.sipId == ars.getSipId())
                    {
                        contactForCardView.voiceStatus = ars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;
                    }

                    if (contact.lastStatus != null) contact.lastStatus.isOn = ars.getOn();
                    if (contactsAdapter != null) contactsAdapter.notifyItemChanged(index);

                    break;
                }

                index++;
            }
        }

        // Recounted after the lock is released, keeping the online filter label and count in line
        // with the new presence.
        updateOnlineFilterUI(GetCurrentOnlineFilterState(), ars.getSipId());
    }

    private void OnContactsVARSStatusChangedHandler(final ARS vars)
    {
        // Notify contacts contactsAdapter
        int index = 0;
        synchronized (allContacts)
        {
            for (Asset contact : allContacts)
            {
                // Matches by sipId and updates only voice status, for this contact and for the
                // card contact if it has the same sipId.
                if (contact.sipId == vars.getSipId())
                {
                    if (!vars.getOn() && contact.assetType == AssetType.Contact)
                        contact.lastStatus.position.positionTime = new Date();

                    contact.voiceStatus = vars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;

                    if (contactForCardView != null && contactForCardView.sipId == vars.getSipId())
                    {
                        contactForCardView.voiceStatus = vars.getOn() ? VoiceStatus.ONLINE : VoiceStatus.OFFLINE;
                    }

                    // Only this row is refreshed; unlike the ARS path, the online filter is not
                    // recounted.
                    if (contactsAdapter != null) contactsAdapter.notifyItemChanged(index);

                    break;
                }

                index++;
            }

        }
    }

}
