/*
 * Shows the logged user's live contacts, and optionally the user's own position, on a map drawn by
 * an IMap controller: MapOSM when controllerType is 3, MapGoogle otherwise. onAttach starts a
 * last-status reload, onCreateView builds the controller and view, and onMapReceived then restores
 * saved camera, overlays and map type; OSM reaches it at once, Google only through getMapAsync and
 * onMapReady. While resumed, mReceiver turns app broadcasts into marker updates, and onPause
 * unregisters it. Static fields, the shared AppParams lists and PreferenceHelper keys carry state
 * between calls. Tapped info bubbles ask ReverseGeocodingService for an address, which comes back
 * through AddressResultReceiver.
 */
package com.quabevel.linx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.quabevel.classes.ARS;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.AlertType;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.Features;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Group;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.Position;
import com.quabevel.enums.AssetType;
import com.quabevel.enums.MapType;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IMap;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.maps.MapGoogle;
import com.quabevel.maps.MapOSM;
import com.quabevel.modules.LocationModule;
import com.quabevel.modules.PermissionsModule;
import com.quabevel.services.BackgroundService;
import com.quabevel.services.ReverseGeocodingService;
import com.quabevel.tasks.LastStatusTask;
import com.quabevel.visual.MapTypeSelectAdapter;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapFragment extends Fragment implements OnMapReadyCallback {
    private final String LOG_TAG = MapFragment.class.getName();
    // Default context
    private Context context = null;
    /**
     * Static, so every instance shares it; set in onCreateView and onAttach and used for
     * permission checks and for the package name in settings intents.
     */
    private static Activity activity;
    private TextView tvPermissionNotGranted;
    private ImageView ivMyPosition;
    private TextView tvGroupName;
    private TextView tvRawGPS;
    private RelativeLayout rlDisplayedGroup;
    /**
     * Host-supplied callback for storage permission requests; onResume skips the OSM permission
     * check entirely while this is null.
     */
    public static EventsListener eventsListener;
    /**
     * At most one tabbed dialog is kept: both openers dismiss the previous one first, and the
     * dismiss listener clears the field.
     */
    private DialogTabbed dt;
    /**
     * Set from the last live-checked group name in showContactsOnMap, from the LIVE_GROUP_SELECTED
     * broadcast, or from AppParams.selectedGroup as a fallback in OnGPSReceivedHandler; GPS
     * updates for contacts outside it move no marker.
     */
    private Group selectedLiveGroup;


    /** Contains a user's last known position. */
    private static Position lastMyselfPosition = new Position();

    /**
     * Broadcast action sent when the user switches on showing their own position.
     */
    public static final String MAP_LOCATION_REQUEST = "MAP_LOCATION_REQUEST";

    /** indicates whether we should center/pan/zoom the map in the next UI update. */
    private static boolean shouldPanZoom = false;
    /**
     * Passed to showMyselfOnMap; true after the user asks to be shown or once a waiting animation
     * ends, false once they hide themselves.
     */
    private static boolean shouldCenterNow = false;

    /**
     * Created in onCreateView; null before that, which is why most callers check it.
     */
    IMap mapController;
    // 2 = Google Maps, 3 = OpenStreetMap
    private int controllerType = 3;
    /**
     * Menu items are kept so onMapReceived and the FEATURES_CHANGED broadcast can change their
     * visibility later; each stays null until onCreateOptionsMenu runs.
     */
    private MenuItem showGeofencesItem;
    private MenuItem showLandmarksItem;
    private MenuItem actionMap;
    private MenuItem dynamicLandmarkItem;
    private MenuItem showTrafficItem;

    /**
     * Asset id that AddressResultReceiver treats as the user's own position rather than a contact.
     */
    private final long MYSELF = 0;

    /**
     * Implemented by the host; checkPermissions calls these when a storage permission is DENIED,
     * so the host makes the actual request.
     */
    public interface EventsListener {
        void onWriteStoragePermissionRequest();
        void onReadStoragePermissionRequest();
    }

    /**
     * Only 3 selects the OSM layout and MapOSM; any other value gets the Google layout and
     * MapGoogle, and only 2 also requests the map through getMapAsync.
     */
    public static MapFragment newInstance(int controllerType) {
        MapFragment mapFragment = new MapFragment();
        mapFragment.controllerType = controllerType;

        return mapFragment;
    }

    /**
     * Needed because the framework recreates fragments through a public no-argument constructor;
     * built this way, controllerType keeps its initial value 3.
     */
    public MapFragment() {

    }

    /**
     * Created with the constructing thread's looper; the developer timer posts its UI updates
     * through it because TimerTask code runs on the timer's own thread.
     */
    private final Handler h = new Handler();

    /**
     * Called from onResume; shows the raw GPS text and starts its timer when
     * AppParams.IS_DEVELOPER is set, and otherwise hides it and stops the timer.
     */
    private void updateDeveloperMumble() {
        if (AppParams.IS_DEVELOPER) {
            tvRawGPS.setVisibility(View.VISIBLE);
            startGpsTimer();
        }
        else {
            tvRawGPS.setVisibility(View.GONE);
            stopGpsTimer();
        }
    }

    /**
     * Registered with the controller at the end of onCreateView; receives bubble and camera events
     * from either map kind.
     */
    private IMap.MapInteraction mapInteractionListener = new IMap.MapInteraction() {
        @Override
        public void onInfoBubbleOpened(long assetId, LatLng position) {
            // Builds a Location from the bubble's coordinates and asks for a reverse-geocoded
            // address; startIntentService drops the request when the asset already has an address
            // or the point is [0,0].
            SDebug.Error(LOG_TAG, "AFTER OPEN showInfoWindow : assetID = " + assetId);

            Asset asset = AppParams.FindAssetFromAssetId(assetId);
            if (asset != null) {
                Location openLocation = new Location("");
                openLocation.setLatitude(position.latitude);
                openLocation.setLongitude(position.longitude);

                startIntentService(asset, openLocation);
            }
        }

        @Override
        public void onInfoBubbleClosed(long assetId, LatLng position) {

        }

        @Override
        public void onMapLocationChanged(double latitude, double longitude, float zoom) {
            // Saves the camera on every move; onMapReceived reads the same three keys back,
            // defaulting to zoom 3.0 at [0,0].
            SDebug.Error(LOG_TAG, String.format("onMapLocationChanged [%f,%f] zoom: %f", latitude, longitude, zoom));

            PreferenceHelper.saveLoggerUserSetting("map_zoom_level", zoom);
            PreferenceHelper.saveLoggerUserSetting("map_latitude", latitude);
            PreferenceHelper.saveLoggerUserSetting("map_longitude", longitude);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // Restore value of members from saved state
            SDebug.Error(LOG_TAG, "savedInstanceState");
        }

        View view = null;
        // The layout and the controller are picked together, so the OSM layout always pairs with
        // MapOSM and the Google layout with MapGoogle.
        int layout_res = R.layout.fragment_map_google;
        if (controllerType == 3) {
            layout_res = R.layout.fragment_map_osm;
            mapController = new MapOSM(requireContext());
        }
        else {
            mapController = new MapGoogle(getContext());
        }

        // An inflation failure is only logged; returning null then leaves the fragment without a
        // view and skips all listener setup below.
        try {
            view = inflater.inflate(layout_res, container, false);
        } catch (Exception ie) {
            SDebug.Error(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            SDebug.Error(LOG_TAG, " Error Google Maps  " + ie.toString());
            SDebug.Error(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            view = null;
        }

        if (view == null) {
            return null;
        }

        // The options menu is rebuilt now that mapController exists, because onCreateOptionsMenu
        // sets item visibility from mapController.isMapAvailable().
        context = view.getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
            activity.invalidateOptionsMenu();
        }

        tvRawGPS = view.findViewById(R.id.tvRawGPS);
        tvRawGPS.setText("");
        tvRawGPS.setVisibility(View.GONE);

        ivMyPosition = view.findViewById(R.id.ivMyPosition);
        // Hidden when the controller reports no map; onMapReceived later makes it visible.
        ivMyPosition.setVisibility(mapController.isMapAvailable() ? View.VISIBLE : View.GONE);
        // Checks run in order: a disabled location service is only logged, a DENIED permission
        // triggers a request, a BLOCKED one opens a dialog leading to app settings, and only when
        // none of these returns does the tap toggle the saved map_show_me value.
        ivMyPosition.setOnClickListener((v) -> {

            if (!LocationModule.isLocationEnabled(context)) {
                SDebug.Error(LOG_TAG, "LOCATION IS NOT ENABLED!!!!!!!!!!");
            }
            // STEP 1: we do not have GPS permission
            if (PermissionsModule.isLocationAllowed(activity) == PermissionsModule.PermissionResult.DENIED) {
                PermissionsModule.requestLocationPermission(activity);
                SDebug.Error(LOG_TAG, "PERMISSION IS NOT GRANTED!!!!!!!!!!");
                return;
            }
            // STEP 2: we have blocked access to GPS permission
            if (PermissionsModule.isLocationAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
                SDebug.Error(LOG_TAG, "PERMISSION IS BLOCKED!!!!!!!!!!");

                CreatePermissionBlockedRequestDialog(SMisc.getString(R.string.gps));
                return;
            }
            // STEP 3: we have valid GPS permissions!
            onShowMyselfStateChanged(!PreferenceHelper.getSettingValue("map_show_me", false));
        });
        // A long press always switches showing on instead of toggling it; returning true consumes
        // the event so a normal click does not also fire.
        ivMyPosition.setOnLongClickListener((v) -> {
            if (lastMyselfPosition != null) {
                onShowMyselfStateChanged(true);
            }
            return true;
        });

        rlDisplayedGroup = view.findViewById(R.id.rlDisplayedGroup);
        // Opens the group dialog in category mode with the current live group, replacing any
        // dialog already open.
        rlDisplayedGroup.setOnClickListener((v) -> {
            if (dt != null) {
                dt.dismiss();
                dt = null;
            }

            dt = new DialogTabbed();
            dt.setStyle(DialogFragment.STYLE_NORMAL, R.style.SettingsTheme);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isCategory", true);
            bundle.putParcelable("selectedGroup", selectedLiveGroup);
            dt.setArguments(bundle);
            dt.addListener(new DialogTabbed.DialogListener() {
                @Override
                public void onDialogSaveClick(DialogTabbed dialogFragment, Asset altertedAsset) {
                }

                @Override
                public void onContactSelected(DialogTabbed dialogFragment, Asset contact) {
                    if (contact != null) {
                        boolean isContactDisplayed = false;
                        for (Asset asset : getAssetsToDisplay(true)) {
                            if (asset.id == contact.id) {
                                isContactDisplayed = true;
                                break;
                            }
                        }
                        if (isContactDisplayed) {
                            if (contact.lastStatus != null) {
                                if (contact.lastStatus.position.latitude != 0 || contact.lastStatus.position.longitude != 0) {
                                    mapController.centerZoomContact(contact);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onGroupSelected(DialogTabbed dialogFragment, Group group) {
                }
            });
            dt.show(getActivity().getSupportFragmentManager(), "tag");
            // The dismiss listener is attached after show; getBoolean returns false when the key
            // is absent, so a dismissal without a contact choice redraws the contacts of the newly
            // active categories, and any exception from that redraw is swallowed.
            dt.setDissmissListener((fragment) -> {

                // IF DISSMISSED FROM A LONG TAB MENU, WE MAY NOT SHOW CONTACTS
                if (fragment.getArguments() != null) {
                    boolean isContactSelected = fragment.getArguments().getBoolean("isContactSelected");
                    if (!isContactSelected) {
                        // AFTER CHOOSING A NEW DISPLAYED CATEGORY
                        // ALL CONTACTS BELONGING TO ACTIVE CATEGORIES WILL BE DISPLAYED
                        try {
                            showContactsOnMap();
                        } catch (Exception e) {
                        }
                    }
                }

                dt = null;
            });

        });
        // Same rule as the my-position button: shown only when the controller has a map.
        rlDisplayedGroup.setVisibility(mapController.isMapAvailable() ? View.VISIBLE : View.GONE);

        tvGroupName = view.findViewById(R.id.tvGroupName);

        // Both branches end in onMapReceived: OSM passes its map view at once, Google waits for
        // getMapAsync, whose callback arrives later on the main thread.
        if (controllerType == 3) {
            // OSM MUST CALL onMapReceived immediately, Google does it in onMapReady
            onMapReceived(view.findViewById(R.id.map));

            tvPermissionNotGranted = view.findViewById(R.id.tvPermissionNotGranted);
            // Opens this app's system settings page so the user can grant the storage permissions
            // the OSM map needs.
            tvPermissionNotGranted.setOnClickListener((v) -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

                context.startActivity(intent);
            });
        }
        else if (controllerType == 2) {
            // The Google map is a child SupportMapFragment declared in the layout under R.id.map.
            SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            fragment.getMapAsync(this);
        }

        // Draws whatever contacts are known so far; reloadLastStatuses redraws again when fresh
        // statuses arrive.
        showContactsOnMap();

        mapController.setMapInteractionListener(mapInteractionListener);

        return view;
    }

    @SuppressLint("DefaultLocale")
    public void showContactsOnMap() {
        SDebug.Error(LOG_TAG, "DisplayContactsOnMap");

        if (AppParams.groups == null) {
            return;
        }

        String displayedGroups = SMisc.getString(R.string.notDisplayingAnyGroup);
        String liveChecked = AppParams.GetLiveCheckedGroups();
        if (liveChecked.length() > 0) {
            displayedGroups = String.format(SMisc.getString(R.string.displayingLive), liveChecked);
        }

        if (tvGroupName != null) {
            tvGroupName.setText(displayedGroups);
        }

        if (liveChecked.length() == 0) {
            return;
        }

        String[] liveGroups = liveChecked.split(",");
        selectedLiveGroup = AppParams.FindGroupFromName(liveGroups[liveGroups.length - 1].trim());

        ArrayList<Asset> assets = new ArrayList<>();

        int NOGPSCOUNT = 0;
        // The logged user is left out here because their own position is drawn separately by
        // checkAndShowMyselfOnMap.
        for (Asset as : getAssetsToDisplay(true)) {
            // IF THIS CONTACT IS LOGGED USER IGNORE HIM FROM DISPLAY AS LiveContact BUBBLE
            if (as.id == AppParams.loggedUser.asset.id) {
                continue;
            }

            LatLng gpsPosition = new LatLng(as.lastStatus.position.latitude, as.lastStatus.position.longitude);
            // A position of exactly [0,0] counts as no fix: such assets are counted instead of
            // drawn, and three of them produce one toast reporting 3.
            if (gpsPosition.latitude == 0 && gpsPosition.longitude == 0) {
                NOGPSCOUNT++;
                continue;
            }

            assets.add(as);
        }


        if (NOGPSCOUNT > 0) {
            String ZEROGPS = SMisc.getString(R.string.contactsDisplayed, NOGPSCOUNT);
            Toast.makeText(context, ZEROGPS, Toast.LENGTH_SHORT).show();
        }

        // Order matters: contacts first, then the user's own marker without a bubble, then the
        // single pending pan/zoom, then the controller's info bubble.
        if (mapController != null) {
            mapController.showContactsOnMap(assets);
            checkAndShowMyselfOnMap(false);

            if (shouldPanZoom) {
                mapController.panZoomMap();
                shouldPanZoom = false;
            }

            mapController.openInfoBubble();
        }
    }

    /**
     * Draws the user only when map_show_me is on, positionTime is after the fixed cutoff Date
     * built from the constant, and the coordinates are not both zero; otherwise nothing is drawn
     * or removed.
     */
    private void checkAndShowMyselfOnMap(boolean shouldShowInfoBubble) {
        boolean showMyself = PreferenceHelper.getSettingValue("map_show_me", false);
        if (showMyself && lastMyselfPosition.positionTime.after(new Date(1262304000))) {
            // NOT ZERO LOCATION
            if (lastMyselfPosition.latitude != 0 || lastMyselfPosition.longitude != 0) {
                mapController.showMyselfOnMap(lastMyselfPosition,  shouldShowInfoBubble, shouldCenterNow);
            }
        }
    }

    /**
     * Under a lock on AppParams.groups, copies and sorts the groups and collects the assets of the
     * selected ones: live-checked groups when isLiveTab is true, dynamic-landmark-checked groups
     * when it is false. Voice groups contribute monitoringAssetsIds instead of assetIds.
     * Duplicates are dropped through contains, so an asset in two groups appears once, and the
     * list is re-sorted after each group is added.
     */
    final ArrayList<Asset> getAssetsToDisplay(boolean isLiveTab) {
        synchronized (AppParams.groups) {
            ArrayList<Group> groups = new ArrayList<>(AppParams.groups);
            Collections.sort(groups);

            ArrayList<Asset> displayedContacts = new ArrayList<>();

            for (Group grp : groups) {
                boolean shouldAddGroup = false;
                if (grp.isLiveChecked && isLiveTab) {
                    shouldAddGroup = true;
                } else if (grp.isDynamicLandmarkChecked && !isLiveTab) {
                    shouldAddGroup = true;
                }

                if (shouldAddGroup) {
                    List<Long> addedAssets = (grp.isVoiceGroup) ? grp.monitoringAssetsIds : grp.assetIds;

                    for (long monitoredAssetId : addedAssets) {

                        Asset asset = AppParams.FindAssetFromId(monitoredAssetId);
                        // An id with no known asset still gets a placeholder whose name is the id,
                        // so id 42 appears as "42".
                        if (asset == null) {
                            asset = new Asset(monitoredAssetId);
                            asset.id = monitoredAssetId;
                            asset.name = "" + monitoredAssetId;
                        }
                        // Assets are dropped for lacking GPS only when features are available both
                        // globally and on that asset.
                        if (SMisc.hasAssetsFeaturesAvailable() && asset.features != null) {
                            if (!asset.features.hasGPS) {
                                continue;
                            }
                        }
                        if (!displayedContacts.contains(asset)) {
                            displayedContacts.add(asset);
                        }
                    }
                    Collections.sort(displayedContacts);
                }
            }

            return displayedContacts;

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void onShowMyselfStateChanged(boolean show) {

        // null location!
        if (lastMyselfPosition == null || (lastMyselfPosition.latitude == 0 && lastMyselfPosition.longitude == 0)) {
            SDebug.Error(LOG_TAG, "NULL LOCATION");
            ivMyPosition.setImageResource(R.drawable.anim_mylocation);
            ((AnimationDrawable)ivMyPosition.getDrawable()).start();
            return;
        }

        if (ivMyPosition.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)ivMyPosition.getDrawable()).stop();
            shouldCenterNow = true;
        }

        // The grey "yes" icon is set first and replaced by the "no" icon in the hide branch.
        ivMyPosition.setImageDrawable(SMisc.getDrawable(context, R.drawable.ic_my_posiiton_yes_grey));

        if (!show) {
            mapController.hideMyselfFromMap();
            ivMyPosition.setImageDrawable(SMisc.getDrawable(context, R.drawable.ic_my_position_no_grey));
            shouldCenterNow = false;
        } else {
            shouldCenterNow = true;
            SMisc.notifyBroadcast(getContext(), MAP_LOCATION_REQUEST);
            checkAndShowMyselfOnMap(true);
        }

        // remember this state!
        PreferenceHelper.saveLoggerUserSetting("map_show_me", show);
    }

    /**
     * Shows a yes/no dialog using the permissionBlocked text with msg filled in; yes opens the
     * app's system settings page, and no only closes the dialog.
     */
    private void CreatePermissionBlockedRequestDialog(final String msg) {

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    context.startActivity(intent);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);
        builder.setMessage(SMisc.getString(R.string.permissionBlocked, msg))
                .setPositiveButton(SMisc.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(SMisc.getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        onMapReceived(googleMap);
    }

    /**
     * Shared setup once a map object exists. Google gets a layout inflater, while OSM gets the
     * user's configured mapAddress and is skipped when the logged user or configuration is null.
     * Saved state is then restored in order: own position, displayed group, camera, geofences,
     * landmarks and map type.
     */
    private void onMapReceived(Object map) {
        rlDisplayedGroup.setVisibility(View.VISIBLE);
        ivMyPosition.setVisibility(View.VISIBLE);

        if (actionMap != null) {
            // These items depend on a map; a null map hides them.
            actionMap.setVisible(map != null);
        }
        if (showGeofencesItem != null) {
            showGeofencesItem.setVisible(map != null);
        }
        if (showLandmarksItem != null) {
            showLandmarksItem.setVisible(map != null);
        }

        if (controllerType == 2) {
            mapController.onMapReceived(map, getLayoutInflater());
        }
        else {
            if (AppParams.loggedUser != null && AppParams.loggedUser.configuration != null) {
                mapController.onMapReceived(map, AppParams.loggedUser.configuration.mapAddress);
            }
        }

        boolean showMyself = PreferenceHelper.getSettingValue("map_show_me", false);
        if (showMyself) {
            onShowMyselfStateChanged(showMyself);
        }

        // Calls showContactsOnMap with a pending pan/zoom; the saved camera below is applied after
        // that pan/zoom is issued.
        onDisplayedGroupChanged(selectedLiveGroup);

        float mapZoomLevel = PreferenceHelper.getSettingValue("map_zoom_level", (float) 3.0);
        double latitude = PreferenceHelper.getSettingValue("map_latitude", (double) 0);
        double longitude = PreferenceHelper.getSettingValue("map_longitude", (double) 0);

        mapController.centerZoomMapOnLocation(new LatLng(latitude, longitude), mapZoomLevel);

        boolean showGeofences = PreferenceHelper.getSettingValue("show_geofences", false);
        mapController.onShowGeofencesChangedHandler(showGeofences, getGeofences());

        boolean showLandmarks = PreferenceHelper.getSettingValue("show_landmarks", false);
        mapController.onShowLandmarksChangedHandler(showLandmarks, getLandmarks());

        // Restore the saved map type
        int mapType = PreferenceHelper.getSettingValue("google_map_type", MapType.STYLE_NORMAL.getValue());
        mapController.setMapType(MapType.fromInteger(mapType));
    }

    /**
     * The open map-type picker, kept so a grid tap can close it.
     */
    private Dialog dialog;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SDebug.Error("onCreateOptionsMenu");

        menu.clear();
        inflater.inflate(R.menu.menu_map, menu);

        showGeofencesItem = menu.findItem(R.id.action_show_geofences);
        if (showGeofencesItem != null) {
            showGeofencesItem.setTitle(SMisc.getString(R.string.menuShowGeofences));
            showGeofencesItem.setChecked(PreferenceHelper.getSettingValue("show_geofences", false));
            showGeofencesItem.setOnMenuItemClickListener(item -> {
                showGeofencesItem.setChecked(!showGeofencesItem.isChecked());
                PreferenceHelper.saveLoggerUserSetting("show_geofences", showGeofencesItem.isChecked());
                mapController.onShowGeofencesChangedHandler(showGeofencesItem.isChecked(), getGeofences());
                return true;
            });
            showGeofencesItem.setVisible(mapController.isMapAvailable());
        }

        showLandmarksItem = menu.findItem(R.id.action_show_landmarks);
        if (showLandmarksItem != null) {
            showLandmarksItem.setTitle(SMisc.getString(R.string.menuShowLandmarks));
            showLandmarksItem.setChecked(PreferenceHelper.getSettingValue("show_landmarks", false));
            showLandmarksItem.setOnMenuItemClickListener(item -> {
                showLandmarksItem.setChecked(!showLandmarksItem.isChecked());
                PreferenceHelper.saveLoggerUserSetting("show_landmarks", showLandmarksItem.isChecked());
                mapController.onShowLandmarksChangedHandler(showLandmarksItem.isChecked(), getLandmarks());
                return true;
            });
            showLandmarksItem.setVisible(mapController.isMapAvailable());
        }

        dynamicLandmarkItem = menu.findItem(R.id.action_dynamic_landmark);
        if (dynamicLandmarkItem != null) {
            dynamicLandmarkItem.setTitle(SMisc.getString(R.string.menu_dynamic_landmark));
            dynamicLandmarkItem.setOnMenuItemClickListener(item -> {

                showDynamicLandmarkDialog();

                return true;
            });
            if (AppParams.loggedUser != null && AppParams.loggedUser.features != null) {
                // Visibility follows the user's dynamic-landmark feature; the FEATURES_CHANGED
                // broadcast updates it later.
                dynamicLandmarkItem.setVisible(AppParams.loggedUser.features.hasDynamicLandmark);
            }
        }

        showTrafficItem = menu.findItem(R.id.action_show_traffic);
        if (showTrafficItem != null) {
            showTrafficItem.setTitle(SMisc.getString(R.string.menuShowTraffic));
            showTrafficItem.setChecked(PreferenceHelper.getSettingValue("show_traffic", false));
            showTrafficItem.setOnMenuItemClickListener(item -> {
                showTrafficItem.setChecked(!showTrafficItem.isChecked());
                PreferenceHelper.saveLoggerUserSetting("show_traffic", showTrafficItem.isChecked());
                mapController.onShowTrafficChangedHandler(showTrafficItem.isChecked());

                return true;
            });
            // Traffic and map-type choices appear only for the Google controller.
            showTrafficItem.setVisible(mapController.isMapAvailable() && (controllerType == 2));
        }

        actionMap = menu.findItem(R.id.action_map);
        if (actionMap != null) {
            actionMap.setVisible(mapController.isMapAvailable() && (controllerType == 2));
        }
    }

    /**
     * Opens the dialog with the first alert definition whose type name is "dynamic_landmark". On
     * dismissal it builds a new definition from the dialog's switch and range, with the assets of
     * dynamic-landmark-checked groups minus the logged user, and broadcasts it. This dismiss
     * listener has no branch that returns early, so every dismissal sends a definition, and
     * isDeactivated carries the switch state.
     */
    private void showDynamicLandmarkDialog() {
        if (dt != null) {
            dt.dismiss();
            dt = null;
        }

        dt = new DialogTabbed();
        dt.setStyle(DialogFragment.STYLE_NORMAL, R.style.SettingsTheme);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isDynamicLandmark", true);
        for (AlertDefinition ad : AppParams.loggedUser.alertDefinitions) {
            if (ad.alertType.name.equals("dynamic_landmark")) {
                bundle.putParcelable("dynamicLandmark", ad);
                break;
            }
        }
        dt.setArguments(bundle);
        dt.addListener(new DialogTabbed.DialogListener() {
            @Override
            public void onDialogSaveClick(DialogTabbed dialogFragment, Asset altertedAsset) {
            }

            @Override
            public void onContactSelected(DialogTabbed dialogFragment, Asset contact) {
            }

            @Override
            public void onGroupSelected(DialogTabbed dialogFragment, Group group) {
            }
        });
        dt.show(getActivity().getSupportFragmentManager(), "tag");
        dt.setDissmissListener((fragmentInstance) -> {

            boolean isLandmarkActivated = fragmentInstance.isDynamicLandmarkActivated();
            float dynamicLandmarkRadius = fragmentInstance.getRangeInMph();

            ArrayList<Long> assetIds = new ArrayList<>();
            for (Asset as : getAssetsToDisplay(false)) {
                // IF THIS CONTACT IS LOGGED USER IGNORE HIM FROM DISPLAY AS LiveContact BUBBLE
                if (as.id == AppParams.loggedUser.asset.id) {
                    continue;
                }

                assetIds.add(as.id);
            }

            AlertDefinition alertDefinition = new AlertDefinition();
            // This fixed id, together with isRunningOnDevice, is what the definition carries for
            // the broadcast's receiver.
            alertDefinition.id = Long.MAX_VALUE;
            alertDefinition.name = "dynamic-landmark";
            alertDefinition.landmarkRangeInMiles = dynamicLandmarkRadius;
            alertDefinition.assetIds = assetIds;
            alertDefinition.isRunningOnDevice = true;
            alertDefinition.isDeactivated = !isLandmarkActivated;
            alertDefinition.alertType = new AlertType();
            alertDefinition.alertType.name = "dynamic_landmark";

            SMisc.notifyBroadcast(context, "DYNAMIC_LANDMARK_REQUEST", alertDefinition);

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_map) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GridView mapTypesGridView = new GridView(context);
            mapTypesGridView.setVerticalSpacing(5);

            // Names, images and types are three parallel lists: the grid position indexes all of
            // them, so they must keep the same order and length.
            ArrayList<String> mapTypesNames = new ArrayList<>();
            mapTypesNames.add(SMisc.getString(R.string.mapTypeNormal));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeTerrain));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeSatellite));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeRetro));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeGrayscale));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeDark));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeNight));
            mapTypesNames.add(SMisc.getString(R.string.mapTypeAubergine));

            ArrayList<Integer> mapTypeImagesRes = new ArrayList<>();
            mapTypeImagesRes.add(R.drawable.map_normal);
            mapTypeImagesRes.add(R.drawable.map_terrain);
            mapTypeImagesRes.add(R.drawable.map_satellite);
            mapTypeImagesRes.add(R.drawable.map_retro);
            mapTypeImagesRes.add(R.drawable.map_grayscale);
            mapTypeImagesRes.add(R.drawable.map_dark);
            mapTypeImagesRes.add(R.drawable.map_night);
            mapTypeImagesRes.add(R.drawable.map_aubergine);

            ArrayList<MapType> mapTypes = new ArrayList<>();
            mapTypes.add(MapType.STYLE_NORMAL);
            mapTypes.add(MapType.TERRAIN);
            mapTypes.add(MapType.SATELLITE);
            mapTypes.add(MapType.STYLE_RETRO);
            mapTypes.add(MapType.STYLE_GRAYSCALE);
            mapTypes.add(MapType.STYLE_DARK);
            mapTypes.add(MapType.STYLE_NIGHT);
            mapTypes.add(MapType.STYLE_AUBERGINE);

            MapTypeSelectAdapter mapTypeSelectAdapter = new MapTypeSelectAdapter(context, android.R.layout.simple_list_item_1);
            mapTypeSelectAdapter.setMapTypesImagesRes(mapTypeImagesRes);
            mapTypeSelectAdapter.setMapTypesNames(mapTypesNames);
            mapTypeSelectAdapter.setLayoutInflater(inflater);
            mapTypesGridView.setAdapter(mapTypeSelectAdapter);
            mapTypesGridView.setNumColumns(3);
            // The tapped position picks from mapTypes, so tapping the third cell (position 2)
            // applies SATELLITE, and the picker then closes.
            mapTypesGridView.setOnItemClickListener((parent, gridView, position, id) -> {
                mapController.setMapType(mapTypes.get(position));
                if (dialog != null) {
                    dialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);
            builder.setView(mapTypesGridView);
            builder.setTitle(SMisc.getString(R.string.selectMapType))
                    .setNegativeButton(SMisc.getString(R.string.cancel), (dialog1, which) -> {
                        dialog1.dismiss();
                    });

            dialog = builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        SDebug.Error(LOG_TAG, "GoogleMapFragment - onAttach");

        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // force a refresh of the last traces
        reloadLastStatuses();
    }

    @Override
    public void onDetach() {

        SDebug.Error(LOG_TAG, "GoogleMapFragment - onDetach");

        if (dt != null) {
            dt.setDissmissListener(null);
        }

        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        SDebug.Error(LOG_TAG, "onPause");

        unregisterReceivers(mReceiver);

        if (mapController != null) {
            mapController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SDebug.Error(LOG_TAG, "onResume");

        registerBroadcastIntents();
        updateDeveloperMumble();

        if (mapController != null) {
            mapController.onResume();

            showContactsOnMap();

            boolean showGeofences = PreferenceHelper.getSettingValue("show_geofences", false);
            mapController.onShowGeofencesChangedHandler(showGeofences, getGeofences());

            boolean showLandmarks = PreferenceHelper.getSettingValue("show_landmarks", false);
            mapController.onShowLandmarksChangedHandler(showLandmarks, getLandmarks());

            boolean showMyself = PreferenceHelper.getSettingValue("map_show_me", false);
            if (showMyself) {
                checkAndShowMyselfOnMap(false);
            } else {
                mapController.hideMyselfFromMap();
            }
        }

        if (controllerType == 3 && eventsListener != null) {

            boolean isPermissionSatisfied = checkPermissions();

            int permissionMessageVisiblity = isPermissionSatisfied ? View.GONE : View.VISIBLE;
            tvPermissionNotGranted.setVisibility(permissionMessageVisiblity);
        }
    }

    /**
     * Checks write before read storage; the first failing step returns false. DENIED hands the
     * request to eventsListener, while BLOCKED shows the settings dialog. Only when all four steps
     * pass is true returned.
     */
    private boolean checkPermissions() {
        final Activity activity = MapFragment.activity;

        // STEP 1: we do not have WRITE permission
        if (PermissionsModule.isWriteToStorageAllowed(activity) == PermissionsModule.PermissionResult.DENIED) {
            eventsListener.onWriteStoragePermissionRequest();

            SDebug.Error(LOG_TAG, "STORAGE WRITE PERMISSION IS NOT GRANTED!!!!!!!!!!");
            return false;
        }
        // STEP 2: we have blocked WRITE permission
        if (PermissionsModule.isWriteToStorageAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
            SDebug.Error(LOG_TAG, "STORAGE WRITE PERMISSION IS BLOCKED!!!!!!!!!!");

            CreatePermissionBlockedRequestDialog(SMisc.getString(R.string.storage_write));
            return false;
        }
        // STEP 3: we do not have READ permission
        if (PermissionsModule.isReadToStorageAllowed(activity) == PermissionsModule.PermissionResult.DENIED) {
            eventsListener.onReadStoragePermissionRequest();

            SDebug.Error(LOG_TAG, "STORAGE READ PERMISSION IS NOT GRANTED!!!!!!!!!!");
            return false;
        }
        // STEP 4: we have blocked READ permission
        if (PermissionsModule.isReadToStorageAllowed(activity) == PermissionsModule.PermissionResult.BLOCKED) {
            SDebug.Error(LOG_TAG, "STORAGE READ PERMISSION IS BLOCKED!!!!!!!!!!");

            CreatePermissionBlockedRequestDialog(SMisc.getString(R.string.storage_read));
            return false;
        }

        return true;
    }

    /**
     * Collects the distinct asset ids of all groups, not only live ones, so groups [1,2] and [2,3]
     * give [1,2,3]; an empty list is still sent when groups are null. On success the statuses go
     * to BackgroundService and the contacts are redrawn; a failure is only logged.
     */
    private void reloadLastStatuses() {
        LastStatusTask lastStatusTask = new LastStatusTask();
        lastStatusTask.setResponseListener(new IRest.LastStatusesResponse() {
            @Override
            public void onSuccess(ArrayList<LastStatus> lastStatuses) {
                BackgroundService.handleLastStatuses(lastStatuses);
                showContactsOnMap();
                SDebug.Error(LOG_TAG, "onTaskFinished");
            }

            @Override
            public void onFailed(String errorMsg) {
                SDebug.Error(LOG_TAG, "onTaskFailed");
            }
        });
        ArrayList<Long> contactIds = new ArrayList<>();
        if (AppParams.groups != null) {
            for (Group grp : AppParams.groups) {
                for (Long contactId : grp.assetIds) {
                    if (!contactIds.contains(contactId)) {
                        contactIds.add(contactId);
                    }
                }
            }
        }
        lastStatusTask.execute(contactIds);
    }

    /**
     * Every action listed here has a matching branch in mReceiver; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps out.
     */
    private void registerBroadcastIntents() {

        SDebug.Error(LOG_TAG, "############################  registerBroadcastIntents ");

        IntentFilter intentFilter = new IntentFilter("LOCATION_CHANGED");
        intentFilter.addAction("POLL_RESPONSE");
        intentFilter.addAction("INTERMEDIAR_POSITION");
        intentFilter.addAction("gps");
        intentFilter.addAction("ars");

        intentFilter.addAction("emergency");
        intentFilter.addAction("emergency-ack");

        intentFilter.addAction("ASSETS_CHANGED");
        intentFilter.addAction("GROUPS_CHANGED");
        intentFilter.addAction("LIVE_GROUP_SELECTED");
        intentFilter.addAction("ALERT_DEFINITIONS_CHANGED");
        intentFilter.addAction("FEATURES_CHANGED");
        intentFilter.addAction("permission_allowed");

        ContextCompat.registerReceiver(context, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters through the host activity; the matching registration happens in
     * registerBroadcastIntents.
     */
    public void unregisterReceivers(BroadcastReceiver receiver) {

        SDebug.Error(LOG_TAG, "############################  unregisterReceivers ");

        Activity context = getActivity();
        context.unregisterReceiver(receiver);
    }

    /**
     * A null label means no view exists yet, so nothing is drawn; otherwise the next redraw also
     * pans and zooms once.
     */
    private void onDisplayedGroupChanged(Group group) {
        if (tvGroupName == null) {
            return;
        }

        shouldPanZoom = true;
        showContactsOnMap();
    }

    /**
     * Copies the on/off flag from the status message to the matching asset and redraws its marker;
     * unknown assets or ones without a status are ignored.
     */
    private void OnARSReceivedHandler(ARS ars) {
        Asset foundAsset = AppParams.FindAssetFromId(ars.getUserId());
        // null location!
        if (foundAsset == null || foundAsset.lastStatus == null) {
            return;
        }

        foundAsset.lastStatus.isOn = ars.getOn();
        updateMarkerState(foundAsset);
    }

    /**
     * The sender id comes from the location's "from_user_id" extra and stays 0 when the extras
     * cannot be read. Only the first matching contact with a status and position is handled. A
     * [0,0] fix leaves the stored position alone, and the marker moves only when the contact
     * belongs to selectedLiveGroup.
     */
    private void OnGPSReceivedHandler(Location location) {
        if (location == null || AppParams.contacts == null)
            return;

        synchronized (AppParams.contacts) {

            long assetId = 0;
            try {
                assetId = location.getExtras().getLong("from_user_id");
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "OnGPSReceivedHandler EXCEPTION " + e.toString());
            }

            for (Asset as : AppParams.contacts) {

                // FIRST FILTER ONLY CONTACTS WITH VALID LAST STATUS AND POSITION VALUES
                if (as.assetType != AssetType.Contact || as.id != assetId || as.lastStatus == null || as.lastStatus.position == null) {
                    continue;
                }

                // IF LOCATION IS [0,0] IT IS CONSIDERED INVALID, THE STORED POSITION IS NOT CHANGED
                if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                    as.lastStatus.position.latitude = location.getLatitude();
                    as.lastStatus.position.longitude = location.getLongitude();
                    as.lastStatus.position.speed = location.getSpeed();
                    as.lastStatus.position.positionTime = new Date(location.getTime());

                    // Clearing the address makes the next bubble opening geocode the new position
                    // again, since startIntentService skips assets that already have one.
                    as.lastStatus.position.address = "";
                }

                // AFTER LAST POSITION HAS BEEN SAVED, CHECK NEW POSITION WITH NEW PARAMETERS AND NOTIFY CONTROLLER
                if (selectedLiveGroup == null) {
                    selectedLiveGroup = AppParams.selectedGroup;
                }
                if (selectedLiveGroup != null && (selectedLiveGroup.assetIds.contains(as.id))) {
                    updateMarkerPosition(as, as.lastStatus.position);
                }

                // STOP LOOKING FOR MORE CONTACTS
                break;
            }
        }
    }

    /**
     * Receives ReverseGeocodingService results on uiHandler's thread. A result code of 0 means an
     * address was found; other codes, or a missing location or asset, are dropped.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData == null) {
                return;
            }

            SDebug.Error(LOG_TAG, "AddressResultReceiver: " + resultCode);

            // Address string or an error message sent from the intent service.
            String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            if (mAddressOutput == null) {
                mAddressOutput = "";
            }

            Location location = resultData.getParcelable("REQ_LOCATION");
            if (location == null) {
                return;
            }

            Asset asset = resultData.getParcelable("REQ_ASSET");
            if (asset == null) {
                return;
            }

            // 0 = address found
            if (resultCode == 0) {
                // For the user's own position, the address is stored and the user is redrawn with
                // a bubble.
                if (asset.id == MYSELF) {
                    lastMyselfPosition.address = mAddressOutput;
                    if (mapController != null) {
                        mapController.showMyselfOnMap(lastMyselfPosition, true, shouldCenterNow);
                    }
                }
                else {

                    for (Asset as : AppParams.contacts) {

                        // IGNORE OTHER CONTACTS OR ASSETS (IF ENABLED)
                        if (as.id != asset.id || as.assetType != AssetType.Contact) {
                            continue;
                        }

                        // DO WE FOUND THIS ASSET ON THE SAME LOCATION?
                        if (as.lastStatus.position.latitude == location.getLatitude() && as.lastStatus.position.longitude == location.getLongitude()) {
                            as.lastStatus.position.address = mAddressOutput;

                            if (mapController != null) {
                                mapController.updateMarkerPosition(as);
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips [0,0] points, assets without a status or position, and assets whose address is longer
     * than one character; an empty or single-character address is fetched again. The service
     * replies through mResultReceiver.
     */
    protected void startIntentService(Asset asset, Location openLocation) {
        if (openLocation == null || (openLocation.getLatitude() == 0 && openLocation.getLongitude() == 0)) {
            return;
        }

        if (asset.lastStatus == null || asset.lastStatus.position == null) {
            return;
        }

        // already exists previous address, do not get address again
        if ( asset.lastStatus.position.address != null && asset.lastStatus.position.address.length() > 1) {
            return;
        }

        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(context, ReverseGeocodingService.class);

        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", openLocation);
        intent.putExtra("REQ_ASSET", asset);
        context.startService(intent);
    }

    private AddressResultReceiver mResultReceiver;
    private Handler uiHandler = new Handler();
    {
        // Instance initializers run in declaration order, so uiHandler is already created when the
        // receiver is bound to it here.
        mResultReceiver = new AddressResultReceiver(uiHandler);
    }

    /**
     * Clears the emergency flag of the acknowledged asset and redraws it; acknowledgements about
     * the logged user change nothing.
     */
    private void OnEmergencyAckReceivedHandler(EmergencyAck ea) {
        if (ea == null) return;

        if (ea.assetId != AppParams.loggedUser.asset.id) {
            Asset as = AppParams.FindAssetFromAssetId(ea.assetId);
            if (as != null && as.lastStatus != null) {
                as.lastStatus.isEmergency = false;
                updateMarkerState(as);
            }
        }
    }

    /**
     * Sets the emergency flag of the sending asset and redraws it; emergencies sent by the logged
     * user are ignored.
     */
    private void OnEmergencyReceivedHandler(Emergency em) {
        if (em == null) return;
        if (em.getUserId() != AppParams.loggedUser.asset.id) {
            Asset as = AppParams.FindAssetFromAssetId(em.getUserId());

            if (as != null && as.lastStatus != null) {
                as.lastStatus.isEmergency = true;
                updateMarkerState(as);
            }
        }
    }

    /**
     * State changes and moves both go through the controller's updateMarkerPosition, which redraws
     * the asset's marker.
     */
    private void updateMarkerState(Asset asset) {
        SDebug.Error(LOG_TAG, "updateMarkerState : " + asset.name);

        if (mapController != null) {
            mapController.updateMarkerPosition(asset);
        }
    }

    /**
     * The position is assigned only when a controller exists.
     */
    private void updateMarkerPosition(Asset asset, Position position) {
        SDebug.Error(LOG_TAG, "updateMarkerPosition : " + asset.name + " | " + position.toJson());

        if (mapController != null) {
            asset.lastStatus.position = position;
            mapController.updateMarkerPosition(asset);
        }
    }

    /**
     * Returns the geofences of active alert definitions that have points, or an empty list when no
     * user is logged in.
     */
    private ArrayList<Geofence> getGeofences() {
        if (AppParams.loggedUser == null) {
            return new ArrayList<>();
        }

        ArrayList<AlertDefinition> alertDefinitions = AppParams.loggedUser.alertDefinitions;
        ArrayList<Geofence> geofencesToReturn = new ArrayList<Geofence>();

        for (AlertDefinition ad : alertDefinitions) {

            if (ad.isDeactivated || ad.geofence == null) {
                continue;
            }
            // this can occurr if alert definition is wrongly configured or payload is wrong
            else if (ad.geofence.points == null) {
                continue;
            }

            geofencesToReturn.add(ad.geofence);
        }

        return geofencesToReturn;
    }

    /**
     * Returns the landmarks of active alert definitions that have a location, or an empty list
     * when no user is logged in.
     */
    private ArrayList<Landmark> getLandmarks() {
        if (AppParams.loggedUser == null) {
            return new ArrayList<>();
        }

        ArrayList<AlertDefinition> alertDefinitions = AppParams.loggedUser.alertDefinitions;
        ArrayList<Landmark> landmarksToReturn = new ArrayList<>();

        for (AlertDefinition ad : alertDefinitions) {

            if (ad.isDeactivated || ad.landmark == null) {
                continue;
            }
            // this can occurr if alert definition is wrongly configured or payload is wrong
            else if (ad.landmark.location == null) {
                continue;
            }

            landmarksToReturn.add(ad.landmark);
        }

        return landmarksToReturn;
    }

    // BROADCAST RECEIVER
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles the actions registered in registerBroadcastIntents; each branch reads its
        // payload extra under the action's own name.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Own-position updates from three sources; only a POLL_RESPONSE shows the info bubble
            // when the user is redrawn.
            if (action.equals("LOCATION_CHANGED") || action.equals("POLL_RESPONSE") || action.equals("INTERMEDIAR_POSITION")) {

                Location location = intent.getParcelableExtra(action);

                // IGNORE ZERO LOCATION
                if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                    // New coordinates clear the cached address. This is the
                    // only path that blanks it for the user's own position.
                    if (lastMyselfPosition.latitude != location.getLatitude() || lastMyselfPosition.longitude != location.getLongitude()) {
                        lastMyselfPosition.address = "";
                    }
                    lastMyselfPosition.latitude = location.getLatitude();
                    lastMyselfPosition.longitude = location.getLongitude();
                    lastMyselfPosition.speed = location.getSpeed();
                    lastMyselfPosition.positionTime = new Date(location.getTime());
                    lastMyselfPosition.accuracy = location.getAccuracy();

                    checkAndShowMyselfOnMap(action.equals("POLL_RESPONSE"));
                }
            } else if (action.equals("ASSETS_CHANGED") || action.equals("GROUPS_CHANGED")) {

                // The redraw runs while holding the contacts lock, so the GPS handler, which takes
                // the same lock, cannot change positions during it.
                if (AppParams.contacts != null) {
                    synchronized (AppParams.contacts) {
                        showContactsOnMap();
                    }
                }
            } else if (action.equals("gps")) {
                Location newGPSLocation = intent.getParcelableExtra("gps");
                OnGPSReceivedHandler(newGPSLocation);
            } else if (action.equals("LIVE_GROUP_SELECTED")) {

                Group group = intent.getParcelableExtra("LIVE_GROUP_SELECTED");
                // Stores the chosen group before redrawing, so the next GPS update filters against
                // it.
                MapFragment.this.selectedLiveGroup = group;
                onDisplayedGroupChanged(group);
            } else if (action.equals("emergency-ack")) {
                EmergencyAck ea = intent.getParcelableExtra("emergency-ack");
                OnEmergencyAckReceivedHandler(ea);
            } else if (action.equals("emergency")) {
                Emergency em = intent.getParcelableExtra("emergency");
                OnEmergencyReceivedHandler(em);
            } else if (action.equals("ars")) {
                ARS ars = intent.getParcelableExtra("ars");
                OnARSReceivedHandler(ars);
            } else if (action.equals("ALERT_DEFINITIONS_CHANGED")) {
                // Overlays are refreshed only when enabled; when disabled this broadcast changes
                // nothing.
                boolean mapShowLandmarks = PreferenceHelper.getSettingValue("show_landmarks", false);
                boolean mapShowGeofences = PreferenceHelper.getSettingValue("show_geofences", false);

                if (mapShowGeofences && mapController != null) {
                    mapController.onShowGeofencesChangedHandler(true, getGeofences());
                }

                if (mapShowLandmarks && mapController != null) {
                    mapController.onShowLandmarksChangedHandler(true, getLandmarks());
                }
            } else if (action.equals("FEATURES_CHANGED")) {
                Features features = intent.getParcelableExtra("FEATURES_CHANGED");
                if (dynamicLandmarkItem != null && features != null) {
                    dynamicLandmarkItem.setVisible(features.hasDynamicLandmark);
                }
            } else if (action.equals("permission_allowed")) {
                // Any storage permission grant re-runs the full check, which may prompt for the
                // other permission; the OSM map refreshes only once every check passes, and other
                // permission types leave the flag false.
                String permissionType = intent.getStringExtra("permission_allowed");

                boolean isPermissionSatisfied = false;
                if (permissionType.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    isPermissionSatisfied = checkPermissions();
                }
                else if (permissionType.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    isPermissionSatisfied = checkPermissions();
                }

                if (isPermissionSatisfied && controllerType == 3) {
                    mapController.refresh();
                }

            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void startGpsTimer() {
        stopGpsTimer();

        developerTimer = new Timer();
        developerTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                h.post(() -> {

                    Location sentLocation = LocationModule.sentLocation;
                    Location rawLocation = LocationModule.rawLocation;
                    if (sentLocation == null) {
                        sentLocation = new Location("");
                    }
                    if (rawLocation == null) {
                        rawLocation = new Location("");
                    }

                    String sSent = SMisc.toString(sentLocation);
                    String sRaw = SMisc.toString(rawLocation);

                    tvRawGPS.setText("Activity: " + SMisc.toString(AppParams.detectedActivity) + "\nINTER = " + sRaw + "\nSENT = " + sSent);
                });
            }
        }, 100, 3000);
    }

    /**
     * Can be called when no timer exists; the field is cleared either way.
     */
    private void stopGpsTimer() {
        if (developerTimer != null) {
            developerTimer.cancel();
        }

        developerTimer = null;
    }

    /**
     * Developer GPS text timer, present only while startGpsTimer's timer is running.
     */
    private Timer developerTimer;
}
