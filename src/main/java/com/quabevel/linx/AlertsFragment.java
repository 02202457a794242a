/*
 * Shows alert events or alert definitions in one RecyclerView, swapping between two adapters as
 * the user changes tabs. Events are not loaded here. refreshAlertsEventsList shows a shimmer
 * placeholder, waits one second on a background thread and broadcasts "ALERTS_REQ". The list is
 * filled when an "ALERTS_HISTORY" broadcast reaches mReceiver. Definitions are copied from
 * AppParams.loggedUser, keeping only active ones that run on the device. The static tabIndex
 * decides which options menu is inflated, what onResume refreshes and which broadcasts are acted
 * on. The receiver is registered in onResume and removed in onPause, so updates only arrive while
 * the fragment is resumed.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertEvent;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Recording;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.visual.AlertDefinitionsAdapter_RecyclerView;
import com.quabevel.visual.AlertEventsAdapter_RecyclerView;
import com.quabevel.visual.DividerItemDecoration;
import com.quabevel.visual.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment displaying alert events and alert definitions
 *
 */
public class AlertsFragment extends Fragment implements AlertEventsAdapter_RecyclerView.Events {

    private String LOG_TAG = AlertsFragment.class.getSimpleName();


    /**
     * Set in onAttach. It is used to build the progress dialog and the alert dialog, and to send
     * the "ALERTS_REQ" broadcast. onCreateView declares its own local context and does not touch
     * this field.
     */
    private Context context = null;
    /**
     * Set in onAttach, and again in onCreateView when the root view's context is an Activity.
     * onAlertDoubleClick casts it to MainActivity, so the host must be one for that path.
     */
    private Activity activity = null;
    /**
     * Static, so the selected tab is shared by every instance; reset when the view is rebuilt,
     * since the new TabLayout starts on the events tab.
     */
    private static int tabIndex;

    // fields
    private RecyclerView recyclerView;
    /**
     * Shared by reference with alertsEventsAdapter. It is cleared and refilled in place, then the
     * adapter is notified, so it must never be replaced with a new list.
     */
    private ArrayList<AlertEvent> allAlertsEvents;
    /**
     * Shared by reference with alertsDefinitionsAdapter. It starts as a copy of every user
     * definition, and refreshAlertsDefinitionsList refills it with the filtered subset.
     */
    private ArrayList<AlertDefinition> allAlertsDefinitions;
    /**
     * Empty-state layout for events. Every refresh hides it. Only HideShowNoHistoryLayout shows
     * it, and only when the events list is empty.
     */
    private RelativeLayout rlNoAlertEvents;
    /**
     * Shows the last successful events sync time. onTabChanged hides it on the definitions tab.
     */
    private TextView tvRefreshTime;
    /**
     * Loading placeholder for events. refreshAlertsEventsList starts it; dismissLoadingDialog and
     * onPause stop it.
     */
    private ShimmerFrameLayout mShimmerViewContainer;
    private Menu optionMenu;

    private AlertEventsAdapter_RecyclerView alertsEventsAdapter;
    private AlertDefinitionsAdapter_RecyclerView alertsDefinitionsAdapter;
    private TabLayout tabLayout;
    /**
     * Each events refresh assigns a new dialog here. dismissLoadingDialog dismisses whichever
     * dialog is current.
     */
    private ProgressDialog progressDialog;
    /**
     * These are compared with TabLayout.Tab.getPosition(), so they must match the tab order in the
     * layout. Otherwise tabIndex would pick the wrong list, menu and broadcast handling.
     */
    final private int TAB_EVENTS = 0;
    final private int TAB_DEFINITIONS = 1;

    private int mColumnCount = 1;
    /**
     * Taken from the host in onAttach, which throws if the host does not implement the interface.
     * Cleared in onDetach.
     */
    private OnListFragmentInteractionListener mListener;

    public AlertsFragment() {
    }

    /**
     * Returns a fragment with no arguments set; columnCount does not affect it.
     */
    @SuppressWarnings("unused")
    public static AlertsFragment newInstance(int columnCount) {
        AlertsFragment fragment = new AlertsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // necessary for menus
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Switching tabs invalidates the menu. Clearing first keeps the events menu and the
        // definitions menu from piling up on each other.
        menu.clear();
        inflater.inflate(tabIndex == TAB_EVENTS ? R.menu.menu_calls_history : R.menu.menu_alert_definitions, menu);
        optionMenu = menu;

        // The sort direction item may be missing from the inflated menu, so null is checked. Its
        // icon reflects the static AlertDefinition.isAsc flag.
        MenuItem item = menu.findItem(R.id.action_asc_dsc);
        if (item != null)
            item.setIcon(AlertDefinition.isAsc ? R.drawable.sort_az : R.drawable.sort_za);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Refresh always takes the events path, which also puts the events adapter back into the
        // list.
        if (id == R.id.action_refresh)
            refreshAlertsEventsList();
        else if (id == R.id.action_sort_owner) {
            // Each sort choice is saved under "alerts_definition_sort_type" before sorting. The
            // asc/desc toggle reads it back later.
            PreferenceHelper.saveLoggerUserSetting("alerts_definition_sort_type", AlertDefinitionsAdapter_RecyclerView.SORT_BY_OWNER);
            alertsDefinitionsAdapter.sort(AlertDefinitionsAdapter_RecyclerView.SORT_BY_OWNER);
        } else if (id == R.id.action_sort_type) {
            PreferenceHelper.saveLoggerUserSetting("alerts_definition_sort_type", AlertDefinitionsAdapter_RecyclerView.SORT_BY_TYPE);
            alertsDefinitionsAdapter.sort(AlertDefinitionsAdapter_RecyclerView.SORT_BY_TYPE);
        } else if (id == R.id.action_sort_name) {
            PreferenceHelper.saveLoggerUserSetting("alerts_definition_sort_type", AlertDefinitionsAdapter_RecyclerView.SORT_BY_NAME);
            alertsDefinitionsAdapter.sort(AlertDefinitionsAdapter_RecyclerView.SORT_BY_NAME);
        } else if (id == R.id.action_sort_date) {
            PreferenceHelper.saveLoggerUserSetting("alerts_definition_sort_type", AlertDefinitionsAdapter_RecyclerView.SORT_BY_DATE);
            alertsDefinitionsAdapter.sort(AlertDefinitionsAdapter_RecyclerView.SORT_BY_DATE);
        } else if (id == R.id.action_asc_dsc) {

            // isAsc is static, so flipping it changes the direction for every AlertDefinition
            // sort. The re-sort falls back to SORT_BY_DATE when no sort type was ever saved.
            AlertDefinition.isAsc = !AlertDefinition.isAsc;
            item.setIcon(AlertDefinition.isAsc ? R.drawable.sort_az : R.drawable.sort_za);

            // sort by the saved sort type
            alertsDefinitionsAdapter.sort(PreferenceHelper.getSettingValue("alerts_definition_sort_type", AlertDefinitionsAdapter_RecyclerView.SORT_BY_DATE));
        }

        // Handled items also reach super; its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_alerts_list, container, false);
        tabIndex = TAB_EVENTS;
        setHasOptionsMenu(true);

        Context context = rootView.getContext();

        Context recContext = rootView.getContext();
        // Invalidating the menu makes onCreateOptionsMenu inflate the events menu, matching the
        // tabIndex just reset to events.
        if (recContext instanceof Activity) {
            activity = (Activity) recContext;
            activity.invalidateOptionsMenu();
        }


        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);

        // find relevant view controls
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listAlerts);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        rlNoAlertEvents = (RelativeLayout) rootView.findViewById(R.id.rlNoAlertEvents);
        tvRefreshTime = (TextView) rootView.findViewById(R.id.tvRefreshTime);


        // The divider is scaled by the screen density taken from the display metrics.
        recyclerView.addItemDecoration(new DividerItemDecoration(context.getResources().getDisplayMetrics().density, ContextCompat.getDrawable(context, R.drawable.divider)));


        allAlertsEvents = new ArrayList<>();
        allAlertsDefinitions = new ArrayList<>();
        // Until the user opens the definitions tab, this list holds every user definition
        // unfiltered. Filtering happens only in refreshAlertsDefinitionsList.
        if (AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null )
            allAlertsDefinitions.addAll(AppParams.loggedUser.alertDefinitions);


        alertsDefinitionsAdapter = new AlertDefinitionsAdapter_RecyclerView(context, allAlertsDefinitions);
        alertsEventsAdapter = new AlertEventsAdapter_RecyclerView(context, allAlertsEvents);
        // Registers this fragment for the adapter's Events callbacks, which lead to
        // onAlertDoubleClick.
        alertsEventsAdapter.addListener(this);
        // The events adapter is shown first, matching tabIndex being reset to TAB_EVENTS above.
        recyclerView.setAdapter(alertsEventsAdapter);

        recyclerView.setOnScrollListener(onScrollListener);


        // register for single item clicked
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

                    // Single taps and long presses are picked up here but do nothing.
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );

        // The events list is still empty here, so the empty state shows until onResume hides it
        // and data arrives.
        HideShowNoHistoryLayout();


        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // tabIndex is written before onTabChanged runs because the menu rebuild it triggers reads
        // the static field. Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                onTabChanged(tabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return rootView;
    }

    /**
     * The tabIndex parameter hides the static field but carries the same value, set by the tab
     * listener just before the call.
     */
    private void onTabChanged(int tabIndex) {


        tvRefreshTime.setVisibility(tabIndex == TAB_EVENTS ? View.VISIBLE : View.GONE);

        // Invalidating the menu makes onCreateOptionsMenu inflate the menu for the new tab.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();

        if (tabIndex == TAB_EVENTS) {
            refreshAlertsEventsList();
        } else {
            refreshAlertsDefinitionsList();
        }

    }

    /**
     * Puts the definitions adapter into the list and rebuilds the list from AppParams.loggedUser.
     * A definition is kept only if it is not deactivated and runs on the device. For example, with
     * three definitions, one deactivated and one not on the device, one row remains. The list is
     * then sorted with the adapter's current sort type.
     */
    private void refreshAlertsDefinitionsList() {


        SDebug.Error(LOG_TAG, "refreshAlertsDefinitionsList");

        // Stops any events placeholder left running from the events tab.
        dismissLoadingDialog();

        // The empty-state layout belongs to events, so it stays hidden here even when no
        // definitions remain.
        rlNoAlertEvents.setVisibility(View.GONE);
        recyclerView.setAdapter(alertsDefinitionsAdapter);
        allAlertsDefinitions.clear();

        if (AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null) {

            for (AlertDefinition definition : AppParams.loggedUser.alertDefinitions) {
                if (!definition.isDeactivated && definition.isRunningOnDevice)
                    allAlertsDefinitions.add(definition);
            }

        }

        alertsDefinitionsAdapter.notifyDataSetChanged();

        if (allAlertsDefinitions.size() > 0)
            rlNoAlertEvents.setVisibility(View.GONE);


        // The refill follows the user's list order, so the adapter's sort must be applied again
        // afterwards.
        alertsDefinitionsAdapter.sort(alertsDefinitionsAdapter.getSortType());
    }

    /**
     * Puts the events adapter into the list and empties it. It then shows the shimmer and requests
     * data through a broadcast on a background thread. The rows are filled later by mReceiver when
     * "ALERTS_HISTORY" arrives.
     */
    private void refreshAlertsEventsList() {

        SDebug.Error(LOG_TAG, "refreshAlertsEventsList");

        dismissLoadingDialog();

        recyclerView.setAdapter(alertsEventsAdapter);
        // Clearing and notifying first makes the shimmer appear over an empty list instead of old
        // rows.
        allAlertsEvents.clear();
        alertsEventsAdapter.notifyDataSetChanged();

        rlNoAlertEvents.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.gettingAlertsHistory));

        mShimmerViewContainer.startShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);


        // Wait 1 second and then request the data
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sent from the background thread using the attached context, even if the sleep
                // was interrupted. The answer comes back as an "ALERTS_HISTORY" broadcast.
                SMisc.notifyBroadcast(context, "ALERTS_REQ");
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();

        SDebug.Error(LOG_TAG, "onResume");

        // Registering before the refresh below makes sure the receiver is listening before
        // "ALERTS_REQ" goes out, so the reply is not missed.
        registerBroadcastIntents();
        rlNoAlertEvents.setVisibility(View.GONE);


        // On the definitions tab nothing is reloaded here. Definitions refresh on a tab change or
        // on "ALERT_DEFINITIONS_CHANGED".
        if (tabIndex == TAB_EVENTS)
            refreshAlertsEventsList();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume.
        unregisterReceivers(mReceiver);

        mShimmerViewContainer.stopShimmer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void registerBroadcastIntents() {
        IntentFilter fp = new IntentFilter("ALERTS_HISTORY");
        fp.addAction("REST_ERROR");
        fp.addAction("REST_SERVER_DOWN");
        fp.addAction("ALERT_DEFINITIONS_CHANGED");
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(getContext(), mReceiver, fp, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clear the broadcast registration, used from onPause().
     */
    public void unregisterReceivers(BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. It is
        // caught and logged so onPause goes on.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException iae) {
            SDebug.Error("Recordings Fragment: IllegalArgumentException " + iae.toString());
        }
    }

    /*
     * Handle Android Broadcasts Notifications
     */
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();

            if (action.equals("ALERTS_HISTORY")) {

                // A reply that arrives after switching to the definitions tab is dropped. The
                // events adapter is not in the list then.
                if (tabIndex == TAB_EVENTS) {
                    // The extra uses the action name itself as its key.
                    ArrayList<AlertEvent> alerts = intent.getParcelableArrayListExtra(action);

                    dismissLoadingDialog();

                    allAlertsEvents.clear();
                    allAlertsEvents.addAll(alerts);

                    alertsEventsAdapter.notifyDataSetChanged();

                    HideShowNoHistoryLayout();

                    // Formats the lastSyncAt string with the current Date, so the time shown is
                    // when the reply arrived.
                    tvRefreshTime.setText(String.format(getString(R.string.lastSyncAt), new Date()));
                }

            } else if (action.equals("REST_ERROR")) {

                dismissLoadingDialog();
                // Error dialogs show only an OK button, which just closes them.
                displayDialog(getString(R.string.snaps), getString(R.string.somethingWentWrong), true, false);

            } else if (action.equals("REST_SERVER_DOWN")) {

                dismissLoadingDialog();
                displayDialog(getString(R.string.serverError), getString(R.string.couldNotContactLINXServer), true, false);

            } else if (action.equals("ALERT_DEFINITIONS_CHANGED") && tabIndex == TAB_DEFINITIONS) {

                refreshAlertsDefinitionsList();
            }

        }


    };


    /**
     * The null check covers calls made before any events refresh has created a dialog. The shimmer
     * is stopped and hidden in every case.
     */
    private void dismissLoadingDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mShimmerViewContainer.stopShimmer();
        mShimmerViewContainer.setVisibility(View.GONE);
    }


    /**
     * Does nothing unless assetGray and asset1 are both non-null. It then picks an asset: if the
     * logged user's asset has assetGray's sipId but not asset1's, asset1 is used. For example,
     * with user sipId 100, assetGray 100 and asset1 200, asset1 is chosen; if asset1 is also 100,
     * assetGray stays. Afterwards it asks MainActivity to open the call screen.
     */
    @Override
    public void onAlertDoubleClick(final Asset assetGray, final Asset asset1, final Asset asset2) {

        if (assetGray == null)
            return;
        if (asset1 == null)
            return;
        MainActivity mainActivity = (MainActivity) activity;

        // The rest runs only when MainActivity reports an alerts fragment.
        AlertsFragment alertsFragment = mainActivity.getAlertsFragment();

        if (alertsFragment != null) {

            // use the other asset when the first one belongs to the logged user
            Asset asset = assetGray;
            // Reads AppParams.loggedUser and its asset without null checks, so a logged-in user
            // with an asset must exist when this runs.
            if (AppParams.loggedUser.asset.sipId == assetGray.sipId && AppParams.loggedUser.asset.sipId != asset1.sipId)
                asset = asset1;


            if (asset.isCallCapable()) {
                if (!asset.isAssigned()) {
                }
            }

            ((MainActivity) activity).setLastFragmentOrFirstAvailable(getString(R.string.title_activity_call));
        }
    }


    /**
     * Example: 0 events gives VISIBLE; 1 or more gives GONE.
     */
    private void HideShowNoHistoryLayout() {

        rlNoAlertEvents.setVisibility(allAlertsEvents.size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * The button callbacks and the dismiss listener do nothing, so either button only closes the
     * dialog. A title or message that is blank after trim() is left out, so "  " gives no title.
     */
    private void displayDialog(final String title, final String desc, boolean isShowOK, boolean isShowCancel) {

        DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int button) {

            }
        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        };

        // Uses the attached context with the SettingsTheme style.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);


        // Build Dialog
        builder.setOnDismissListener(dismissListener);
        if (isShowCancel) builder.setNegativeButton(getString(R.string.cancel), dialogCallback);
        if (isShowOK) builder.setPositiveButton(getString(R.string.ok), dialogCallback);
        if (title.trim().length() > 0) builder.setTitle(title);
        if (desc.trim().length() > 0) builder.setMessage(desc);
        builder.show();
    }

    /**
     * Both callbacks only call through to super.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * The host must implement this; onAttach enforces it.
         */
        void onListFragmentInteraction(Recording item);
    }
}
