/*
 * Displays tracked contacts, the logged user's own position, alert geofences and landmarks on a
 * Google Map inside a fragment, and keeps their markers in step with incoming data. The map
 * arrives asynchronously through getMapAsync. onMapReceived then restores the saved camera, map
 * type or style and overlay toggles from preferences, and draws everything; before that the menu
 * items are hidden and the group bar is gone. Each contact gets a pin marker keyed by its id and a
 * name-label marker keyed by id plus LABEL_START, with base bitmaps cached and recolored for
 * emergency or off states. Opening a marker's info bubble starts ReverseGeocodingService, whose
 * address comes back through AddressResultReceiver and is written into the open marker's snippet.
 * Camera changes are saved to preferences so the next map load reopens at the same place.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.quabevel.classes.ARS;
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Emergency;
import com.quabevel.classes.EmergencyAck;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Group;
import com.quabevel.classes.IconType;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.LastStatus;
import com.quabevel.classes.Position;
import com.quabevel.enums.AssetType;
import com.quabevel.enums.MapType;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IMap;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.maps.GoogleMapsInfoBubble;
import com.quabevel.services.BackgroundService;
import com.quabevel.services.ReverseGeocodingService;
import com.quabevel.tasks.LastStatusTask;
import com.quabevel.visual.MapTypeSelectAdapter;
import com.quabevel.visual.dialogs.DialogTabbed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as its own map-ready callback and as marker, info-window and camera listener.
 * onMapReceived registers it on the map for info-window click, close and long-click, marker click
 * and camera change.
 */
public class GoogleMapFragment extends GenericMapFragment implements IMap , OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowLongClickListener, GoogleMap.OnInfoWindowCloseListener, GoogleMap.OnCameraMoveListener {

    //region HANDLE
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so it is shared by every instance and outlives the view. It is set from the context
     * in onCreateView and onAttach and supplies the package name for the settings intent.
     */
    private static Activity activity;
    private final static String LOG_TAG = GoogleMapFragment.class.getCanonicalName();
    private GoogleMap mMap;
    private Context context = null;
    private ImageView ivMyPosition;
    private ImageView ivMapClick;
    private RelativeLayout rlDisplayedGroup;
    private Group selectedLiveGroup;
    private TextView tvGroupName;
    private DialogTabbed dt;
    private MenuInflater menuInflater;
    /* offset added to an asset id to key its label marker and bitmap */
    private final long LABEL_START = 16777215L;
    /* key of the marker showing the logged user */
    private final long MYSELF = 0L;
    /**
     * Live markers keyed by asset id for pins, by id + LABEL_START for name labels and by MYSELF
     * for the user; for example, asset 42's label sits under 42 + LABEL_START. showContactsOnMap
     * empties and rebuilds this map on every redraw.
     */
    private HashMap<Long, Marker> markers = new HashMap<>();
    /**
     * Uncolored base bitmaps under the same keys as markers. Unlike markers they are kept across
     * redraws, so each icon and label is decoded or rendered once and afterwards only recolored
     * through MarkerHelper.
     */
    private HashMap<Long, Bitmap> markerBitmaps = new HashMap<>();
    /**
     * Marker whose info window was opened last. It is static and compared by title with asset ids
     * to decide whether a moved marker's bubble and the camera should follow it, and whether a
     * geocoded address belongs to it.
     */
    private static Marker openedMarker;
    /**
     * Restored from savedInstanceState in onCreateView; centerZoomContact also overwrites
     * mapLocation with the contact it centers on.
     */
    private float mapZoomLevel = 2f;
    private LatLng mapLocation = new LatLng(0.0,0.0);
    /**
     * Last known position of the logged user. It is used to draw the self marker and as the
     * position of the placeholder when a marker click finds no asset, and it receives the address
     * from reverse geocoding.
     */
    private static Position lastMyselfPosition = new Position();
    private static boolean shouldCenterNow = false;
    /**
     * Read from the map_show_me preference in onMapReceived; while true, every showContactsOnMap
     * redraw also redraws the self marker.
     */
    private static boolean isMyselfOnMap = false;
    /**
     * Set by onDisplayedGroupChanged and cleared once showContactsOnMap has fitted the camera to
     * all markers, so only the first redraw with markers after a group change pans and zooms.
     */
    private static boolean shouldPanZoom = false;
    private Circle myCircleAccuracy;
    private ProgressDialog progressDialog;
    /**
     * Landmark icon, decoded on the first landmark redraw that has a context and reused for every
     * landmark marker after that.
     */
    private BitmapDescriptor landmarkMarkerIcon;

    @Override
    public void setMapInteractionListener(MapInteraction delegate){this.delegate = delegate;}
    private MapInteraction delegate;

    //endregion

    //region GEOFENCES LANDMARKS TRAFFIC
    private static final int POLYGON_OUTER_COORDINATE_INDEX = 0;
    private static final int POLYGON_INNER_COORDINATE_INDEX = 1;
    private MenuItem showGeofencesItem;
    private MenuItem showLandmarksItem;
    private MenuItem showTrafficItem;
    /**
     * Overlays currently drawn are kept so each toggle can remove them before redrawing. The id
     * lists stop a geofence or landmark that several alert definitions reference from being drawn
     * twice.
     */
    private ArrayList<Polygon> allGeofencesPolygons = new ArrayList<>();
    private ArrayList<Long> allGeofencesIds = new ArrayList();
    private ArrayList<Marker> allLandmarksMarkers = new ArrayList<>();
    private ArrayList<Circle> allLandmarksCircles = new ArrayList<>();
    private ArrayList<Long> allLandmarksIds = new ArrayList();


    /**
     * action bar menu map
     */
    private MenuItem actionMap;
    /**
     * Map type picker dialog, kept so that a click on a grid item can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Stacking counter: each new pin gets the next value and its label shares that value, so
     * contacts drawn later appear above earlier ones. It is never reset.
     */
    private int zIndex = 1;

    //endregion

    private ScrollView mainScrollView;
    private ImageView ivMenuSlider;

    /**
     * Puts the section number in the arguments bundle, which is the standard way to pass data that
     * survives recreation of a fragment.
     */
    public static GoogleMapFragment newInstance(int sectionNumber) {
        GoogleMapFragment fragment = new GoogleMapFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public GoogleMapFragment() {
        // Field initializers run before this body, so uiHandler already exists when the receiver
        // is built. Geocoding results are therefore delivered on the looper of the thread that
        // created the fragment.
        mResultReceiver = new AddressResultReceiver(uiHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {getArguments().getInt(ARG_SECTION_NUMBER);}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Without this call, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        // On recreation the zoom and center are read back from the saved bundle under the keys
        // zoomLevel, lat and lng.
        if(null!= savedInstanceState){
            SDebug.Error(LOG_TAG,"savedInstanceState");
            mapZoomLevel = savedInstanceState.getFloat("zoomLevel");
            mapLocation = new LatLng( savedInstanceState.getDouble("lat"), savedInstanceState.getDouble("lng"));
        }

        // If layout inflation fails, the error is logged and the fragment returns no view.
        try {
            rootView = inflater.inflate(R.layout.fragment_map_google, container, false);
        }catch (InflateException e) {
            SDebug.Error(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            SDebug.Error(LOG_TAG, " Error Google Maps  " + e.toString());
            SDebug.Error(LOG_TAG, "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            return null;
        }

        context = rootView.getContext();
        // Only an Activity context is stored in the static field. invalidateOptionsMenu asks for
        // the menu to be rebuilt so that this fragment's items are created.
        if (context instanceof Activity){
            activity = (Activity) context;
            activity.invalidateOptionsMenu();
        }

        // Only a category group is taken as the initial live group; otherwise the field stays null
        // until showContactsOnMap picks a live-checked group.
        if(AppParams.selectedGroup != null && AppParams.selectedGroup.isCategoryGroup)
            selectedLiveGroup = AppParams.selectedGroup;

        rlDisplayedGroup = (RelativeLayout) rootView.findViewById(R.id.rlDisplayedGroup);
        // Opens the tabbed contacts dialog on the selected live group and dismisses any dialog
        // already open. Picking a contact centers it, and closing without a pick redraws the
        // contacts from the current live groups.
        rlDisplayedGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dt != null) {
                    dt.dismiss();
                    dt = null;
                }
                dt = new DialogTabbed();
                dt.setStyle(R.style.SettingsTheme, R.style.SettingsTheme);
                Bundle b = new Bundle();
                b.putBoolean("isCategory", true);
                b.putParcelable("selectedGroup",selectedLiveGroup);
                dt.setArguments(b);
                dt.addListener(new DialogTabbed.DialogListener() {

                    @Override
                    public void onContactSelected(DialogTabbed dialog, Asset contact) {
                        if (contact != null)
                            centerZoomContact(contact);
                    }

                    @Override
                    public void onGroupSelected(DialogTabbed dialog, Group group) {
                    }
                    @Override
                    public void onDialogSaveClick(DialogTabbed dialog, Asset contact) {
                    }

                });
                dt.show(getActivity().getSupportFragmentManager(), "tag");

                dt.setDissmissListener(new DialogTabbed.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogTabbed dt) {
                        // isContactSelected is read from the dialog's own arguments, and a missing
                        // key reads as false, so a dialog that never set the flag also triggers a
                        // redraw.
                        if (dt.getArguments() != null && !dt.getArguments().getBoolean("isContactSelected")) {
                            displayContactsOnMap();
                        }
                        // The parameter named dt shadows the field, so the field is cleared
                        // through GoogleMapFragment.this.
                        GoogleMapFragment.this.dt = null;
                    }
                });

            }
        });
        // Stays hidden until onMapReceived makes it visible.
        rlDisplayedGroup.setVisibility(View.GONE);

        tvGroupName = (TextView) rootView.findViewById(R.id.tvGroupName);
        tvGroupName.setText(SMisc.getString(R.string.notDisplayingAnyGroup));

        ivMyPosition = (ImageView) rootView.findViewById(R.id.ivMyPosition);

        ivMapClick = (ImageView) rootView.findViewById(R.id.ivMapClick);
        // Tells every registered MapEvents listener, in list order, that the user wants to go back
        // to the contacts.
        ivMapClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDebug.Error(LOG_TAG,"ivMapClick");

                for (MapEvents mapEvents : listenersMapEvents) {
                    mapEvents.OnBackToContactsClick();
                }
            }
        });

        ivMenuSlider = (ImageView) rootView.findViewById(R.id.ivMenuSlider);
        ivMenuSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDebug.Error("ivMapClick");
            }
        });

        // Wiring happens only while no map is held. getMapAsync later calls onMapReady on this
        // fragment, which passes the map to onMapReceived.
        if (mMap == null) {
            // The transparent image lies over the map inside a ScrollView. On down and move it
            // stops the scroll view from taking the gesture and returns false so the map
            // underneath still gets the event. On up it lets the scroll view intercept again.
            mainScrollView = (ScrollView) rootView.findViewById(R.id.main_scrollview);
            ((ImageView) rootView.findViewById(R.id.transparent_image)).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        case MotionEvent.ACTION_UP:
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        default:
                            return true;
                    }
                }
            });

            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }

        return rootView;
    }

    private void dismissLoadingDialog(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Rebuilds the header text from every live-checked group, arms a one-time pan and zoom, and
     * redraws. It returns early if onCreateView has not yet found the header.
     */
    private void onDisplayedGroupChanged(Group group) {

        if(tvGroupName  == null) return;

        shouldPanZoom = true;

        // Holds the AppParams.groups lock while iterating; showContactsOnMap and
        // getAssetsToDisplay take the same lock.
        synchronized (AppParams.groups) {

            String liveGroupNames = "";
            for(Group group1 : AppParams.groups){
                if(group1.isLiveChecked)
                    liveGroupNames += group1.name + ", ";
            }
            // Each name is followed by ", ", so the last two characters are cut: groups A and B
            // give "A, B, " and then "A, B".
            if(liveGroupNames.length() > 0){
                liveGroupNames = liveGroupNames.substring(0 , (liveGroupNames.length() - 2 ));
                tvGroupName.setText(SMisc.getString(R.string.displayingLive, liveGroupNames));
            }else{
                tvGroupName.setText(getString(R.string.notDisplayingAnyGroup));
            }
        }

        displayContactsOnMap();
    }

    /**
     * Requests the latest status of every asset in any group, and shows an indeterminate progress
     * dialog that the success and failure callbacks both dismiss. On success the statuses go to
     * BackgroundService first, and the contacts are then redrawn from them.
     */
    private void ReloadLastStatuses(){
        LastStatusTask task = new LastStatusTask();
        task.setResponseListener(new IRest.LastStatusesResponse() {
            @Override
            public void onFailed(String message) {
                SDebug.Error(LOG_TAG,"onTaskFailed");
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ArrayList<LastStatus> lastStatuses) {
                dismissLoadingDialog();
                BackgroundService.handleLastStatuses(lastStatuses);
                displayContactsOnMap();
                SDebug.Error(LOG_TAG,"onTaskFinished");
            }
        });
        // The contains check keeps one entry per id, so an asset that belongs to two groups is
        // requested only once.
        ArrayList<Long> assetIds = new ArrayList<>();
        if (AppParams.groups != null) {
            for (Group g : AppParams.groups) {
                for (Long assetId : g.assetIds) {
                    if (!assetIds.contains(assetId)) {
                        assetIds.add(assetId);
                    }
                }
            }
        }
        task.execute(assetIds);

        // Uses the context that onAttach stores before it calls this method.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.updatingGPS));
        progressDialog.show();
    }

    @Override
    public void onShowGeofencesChangedHandler(boolean isChecked, ArrayList<Geofence> allGeofences) {

        // The toggle is saved first, so the choice persists even when no map or alert definitions
        // exist yet; onMapReceived replays it later.
        PreferenceHelper.saveLoggerUserSetting("show_geofences", isChecked);

        if(mMap != null && AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null) {

            // Every drawn polygon is removed and both lists are cleared before redrawing, so
            // repeated toggles never stack copies and unchecking leaves no geofences on the map.
            for (Polygon p : allGeofencesPolygons) {
                p.remove();
            }
            allGeofencesPolygons.clear();
            allGeofencesIds.clear();

            if (isChecked) {

                for (AlertDefinition alertDefinition : AppParams.loggedUser.alertDefinitions) {

                    if (alertDefinition.isDeactivated)
                        continue;

                    // Only geofences that have points and an id not yet drawn are added, so two
                    // alert definitions sharing one geofence produce one polygon.
                    if(alertDefinition.geofence != null && alertDefinition.geofence.points != null && !allGeofencesIds.contains(alertDefinition.geofence.id)) {
                        ArrayList<LatLng> points = new ArrayList<>();
                        for (Position p : alertDefinition.geofence.points) {
                            points.add(new LatLng(p.latitude, p.longitude));
                        }
                        // Colors are built by putting an alpha byte in front of the stored hex
                        // after any '#' is removed: a fill of "#FF0000" becomes "#59FF0000" and an
                        // edge of "00FF00" becomes "#CC00FF00".
                        PolygonOptions polygonsDefinitionOptions = new PolygonOptions().addAll(points)
                                .strokeWidth(2f)
                                .fillColor(Color.parseColor("#59" + alertDefinition.geofence.fillHexColor.replace("#", ""))) //35% alpha less intensive
                                .strokeColor(Color.parseColor("#CC" + alertDefinition.geofence.edgeHexColor.replace("#", ""))) // 80% alpha
                                .clickable(true);

                        allGeofencesPolygons.add(mMap.addPolygon(polygonsDefinitionOptions));
                        allGeofencesIds.add(alertDefinition.geofence.id);
                    }
                }
            }
        }
    }

    @Override
    public void onShowLandmarksChangedHandler(boolean isChecked, ArrayList<Landmark> allLandarmks) {

        PreferenceHelper.saveLoggerUserSetting("show_landmarks", isChecked);

        //ONLY ALERT DEFINITION LANDMARKS (NOT ALL LANDMARKS)
        if(mMap != null && AppParams.loggedUser != null && AppParams.loggedUser.alertDefinitions != null) {

            // The icon is decoded once and cached. Without a context it cannot be built, and the
            // method then returns before touching the existing landmark markers.
            if (landmarkMarkerIcon == null && context != null) {
                landmarkMarkerIcon =  BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.landmark_default).copy(Bitmap.Config.ARGB_8888, true));
            }

            if(landmarkMarkerIcon == null) {
                SDebug.Error(LOG_TAG, "Landmark Marker Icon is null");
                return;
            }

            for (Marker m : allLandmarksMarkers) {
                m.remove();
            }
            for (Circle c : allLandmarksCircles) {
                c.remove();
            }
            allLandmarksCircles.clear();
            allLandmarksMarkers.clear();
            allLandmarksIds.clear();

            if (isChecked) {
                for (AlertDefinition alertDefinition : AppParams.loggedUser.alertDefinitions) {

                    // Skips landmarks without a location, deactivated definitions and landmarks
                    // that are already drawn.
                    if(alertDefinition.landmark == null || alertDefinition.landmark.location == null || alertDefinition.isDeactivated || allLandmarksIds.contains(alertDefinition.landmark.id))
                        continue;

                    MarkerOptions landmarkMarkerOptions = new MarkerOptions()
                            .position(new LatLng(alertDefinition.landmark.location.latitude, alertDefinition.landmark.location.longitude))
                            .title(alertDefinition.landmark.name)
                            .icon(landmarkMarkerIcon);

                    // Circle radii are in meters, so the landmark radius is multiplied by 1609.34,
                    // the number of meters in a mile: a radius of 0.5 becomes 804.67 m.
                    CircleOptions landmarkCircleOptions = new CircleOptions()
                            .center(new LatLng(alertDefinition.landmark.location.latitude, alertDefinition.landmark.location.longitude))
                            .clickable(false)
                            .radius(alertDefinition.landmark.radius * 1609.34)
                            .strokePattern(Arrays.<PatternItem>asList(new Dot()))
                            .strokeColor(Color.parseColor("#59570E06"))
                            .fillColor(Color.parseColor("#597c231e"));

                    allLandmarksCircles.add(mMap.addCircle(landmarkCircleOptions));
                    allLandmarksMarkers.add(mMap.addMarker(landmarkMarkerOptions));
                    allLandmarksIds.add(alertDefinition.landmark.id);
                }
            }
        }
    }

    @Override
    public void onShowTrafficChangedHandler(boolean isChecked) {
        // Saves the toggle even when nothing can be applied yet; the traffic layer itself changes
        // only once a map and a logged user exist.
        PreferenceHelper.saveLoggerUserSetting("show_traffic", isChecked);

        if(mMap != null && AppParams.loggedUser != null)
            mMap.setTrafficEnabled(isChecked);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SDebug.Error("onCreateOptionsMenu");

        menuInflater = inflater;

        // Clearing before inflating keeps the map menu from adding to items already present. Each
        // toggle is restored from preferences. A click flips the item's own check mark and calls
        // the matching handler, which also saves the new state.
        menu.clear();
        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_map, menu);

        showGeofencesItem = menu.findItem(R.id.action_show_geofences);
        if(showGeofencesItem != null) {
            showGeofencesItem.setTitle(getString(R.string.menuShowGeofences));
            showGeofencesItem.setChecked(PreferenceHelper.getSettingValue("show_geofences", false));
            showGeofencesItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showGeofencesItem.setChecked(!showGeofencesItem.isChecked());
                    onShowGeofencesChangedHandler(showGeofencesItem.isChecked(), new ArrayList<Geofence>());
                    return true;
                }
            });
            // Items stay hidden until a map exists; onMapReceived shows them if the menu was built
            // first.
            showGeofencesItem.setVisible(mMap != null);
        }
        showLandmarksItem = menu.findItem(R.id.action_show_landmarks);
        if(showLandmarksItem != null) {
            showLandmarksItem.setTitle(getString(R.string.menuShowLandmarks));
            showLandmarksItem.setChecked(PreferenceHelper.getSettingValue("show_landmarks", false));
            showLandmarksItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showLandmarksItem.setChecked(!showLandmarksItem.isChecked());
                    onShowLandmarksChangedHandler(showLandmarksItem.isChecked(), new ArrayList<Landmark>());
                    return true;
                }
            });
            showLandmarksItem.setVisible(mMap != null);
        }
        showTrafficItem = menu.findItem(R.id.action_show_traffic);
        if(showTrafficItem != null) {
            showTrafficItem.setTitle(getString(R.string.menuShowTraffic));
            showTrafficItem.setChecked(PreferenceHelper.getSettingValue("show_traffic", false));
            showTrafficItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showTrafficItem.setChecked(!showTrafficItem.isChecked());
                    onShowTrafficChangedHandler(showTrafficItem.isChecked());
                    return true;
                }
            });
            showTrafficItem.setVisible(mMap != null);
        }
        actionMap = menu.findItem ( R.id.action_map );
        if(actionMap != null)
            actionMap.setVisible(mMap != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the map item is handled here. The return value always comes from super, even for
        // the map item.
        int id = item.getItemId();

        if (id == R.id.action_map) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GridView gv = new GridView(context);
            gv.setVerticalSpacing(5);
            // Names, preview images and mapTypes are three parallel lists read by grid position,
            // so a new entry must go at the same index in all three.
            ArrayList<String> listNames = new ArrayList<String>();
            listNames.add(SMisc.getString(R.string.mapTypeNormal));
            listNames.add(SMisc.getString(R.string.mapTypeTerrain));
            listNames.add(SMisc.getString(R.string.mapTypeSatellite));
            listNames.add(SMisc.getString(R.string.mapTypeRetro));
            listNames.add(SMisc.getString(R.string.mapTypeGrayscale));
            listNames.add(SMisc.getString(R.string.mapTypeDark));
            listNames.add(SMisc.getString(R.string.mapTypeNight));
            listNames.add(SMisc.getString(R.string.mapTypeAubergine));

            ArrayList<Integer> mapTypesImagesRes = new ArrayList<Integer>();
            mapTypesImagesRes.add(R.drawable.map_normal);
            mapTypesImagesRes.add(R.drawable.map_terrain);
            mapTypesImagesRes.add(R.drawable.map_satellite);
            mapTypesImagesRes.add(R.drawable.map_retro);
            mapTypesImagesRes.add(R.drawable.map_grayscale);
            mapTypesImagesRes.add(R.drawable.map_dark);
            mapTypesImagesRes.add(R.drawable.map_night);
            mapTypesImagesRes.add(R.drawable.map_aubergine);

            final ArrayList<MapType> mapTypes = new ArrayList<MapType>();
            mapTypes.add(MapType.STYLE_NORMAL);
            mapTypes.add(MapType.TERRAIN);
            mapTypes.add(MapType.SATELLITE);
            mapTypes.add(MapType.STYLE_RETRO);
            mapTypes.add(MapType.STYLE_GRAYSCALE);
            mapTypes.add(MapType.STYLE_DARK);
            mapTypes.add(MapType.STYLE_NIGHT);
            mapTypes.add(MapType.STYLE_AUBERGINE);

            MapTypeSelectAdapter adapter = new MapTypeSelectAdapter(context, android.R.layout.simple_list_item_1);
            adapter.setMapTypesImagesRes(mapTypesImagesRes);
            adapter.setMapTypesNames(listNames);
            adapter.setLayoutInflater(inflater);
            gv.setAdapter(adapter);
            gv.setNumColumns(3);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The choice is made from the enum constant's name: STYLE_ constants go to
                    // setSelectedStyle, and TERRAIN and SATELLITE go to setMapType.
                    if(mapTypes.get(position).toString().startsWith("STYLE")){
                        setSelectedStyle(mapTypes.get(position));
                    }else {
                        setMapType(mapTypes.get(position));
                    }

                    if(dialog != null)
                        dialog.dismiss();
                }
            });


            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);
            builder.setView(gv)
            .setTitle( SMisc.getString(R.string.selectMapType))
            .setNegativeButton(SMisc.getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });
            // Keeps the shown dialog so the item click above can dismiss it.
            dialog = builder.show();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context before any view exists and starts a status reload on every attach, so
        // reattaching also refreshes positions and shows the progress dialog.
        super.onAttach(context);
        SDebug.Error(LOG_TAG,"GoogleMapFragment - onAttach");
        this.context = context;
        if (context instanceof Activity){
            activity = (Activity) context;
        }

        ReloadLastStatuses();
    }

    @Override
    public void onDetach() {
        SDebug.Error(LOG_TAG,"GoogleMapFragment - onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs the static activity for the package name, so onAttach or onCreateView must have set it
     * first. Dismissing the dialog and the negative button both leave everything unchanged.
     */
    private void CreatePermissionBlockedRequestDialog(){
        /**
         * do not request permission anymore if user blocked permission requests
         * notifying him that ability to send gps or listen to gps tracks is disabled
         * and given option to allow this .. to go to the app settings.
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        /** open application settings screen*/
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SettingsTheme);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                /** do nothing*/
            }
        });
        builder.setMessage(getString(R.string.permissionBlocked))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onMapReceived(Object mapObject, LayoutInflater inflater) {
        // Order matters here. The map field is set first because the handlers below return early
        // without it. The map type or style is restored next, then the self marker, contacts,
        // geofences and landmarks are drawn, and the saved camera is applied last.
        SDebug.Error(LOG_TAG,"onMapReady");

        mMap = (GoogleMap)mapObject;

        // Covers the case where the menu was built before the map arrived.
        if(actionMap != null)
            actionMap.setVisible(mMap != null);
        if(showGeofencesItem != null)
            showGeofencesItem.setVisible(mMap != null);
        if(showLandmarksItem != null)
            showLandmarksItem.setVisible(mMap != null);
        if(showTrafficItem != null)
            showTrafficItem.setVisible(mMap != null);

        rlDisplayedGroup.setVisibility(View.VISIBLE);
        ivMyPosition.setVisibility(View.VISIBLE);

        // Markers carry their Position as Gson JSON in the snippet for the info window adapter
        // installed below.
        GoogleMapsInfoBubble maskedInfoWindow = new GoogleMapsInfoBubble( getLayoutInflater() );

        // onCameraChange and onCameraMove write these preferences. On first run the defaults give
        // zoom 2 over 0,0.
        float zoomLevel = PreferenceHelper.getSettingValue("map_zoom_level", 2.0f);
        double latitude = PreferenceHelper.getSettingValue("map_latitude", 0.0);
        double longitude = PreferenceHelper.getSettingValue("map_longitude", 0.0);

        SDebug.Error(LOG_TAG,"Zoom level " + zoomLevel);
        SDebug.Error(LOG_TAG,"MAP_LATITUDE " + latitude);
        SDebug.Error(LOG_TAG,"MAP_LONGITUDE " + longitude);

        mMap.setInfoWindowAdapter(maskedInfoWindow);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // Values above 10 are treated as styles. Smaller values are passed to setMapType, which
        // applies them only if they are the normal, satellite, terrain or hybrid constant.
        int mapType = PreferenceHelper.getSettingValue("google_map_type", MapType.STYLE_NORMAL.getValue());
        //SET STYLE AND MAPTYPE
        if(mapType  > 10){
            setSelectedStyle(MapType.fromInteger(mapType));
        }else{
            setMapType(MapType.fromInteger(mapType));
        }

        /* show me ?*/
        isMyselfOnMap = PreferenceHelper.getSettingValue("map_show_me", true);
        // Both branches write the same choice back to map_show_me, so the stored preference is
        // left as it was.
        if (!isMyselfOnMap)
        {
            hideMyselfFromMap();
        } else {
            showMyselfOnMap(lastMyselfPosition, true, shouldCenterNow);
        }

        /* show group ?*/
        onDisplayedGroupChanged(selectedLiveGroup);

        /* show geofences ?*/
        onShowGeofencesChangedHandler(PreferenceHelper.getSettingValue("show_geofences", false), new ArrayList<Geofence>());

        /* show landmarks ?*/
        onShowLandmarksChangedHandler(PreferenceHelper.getSettingValue("show_landmarks", false), new ArrayList<Landmark>());

        // Applied after the contacts are drawn, so this saved camera replaces any bounds fit that
        // showContactsOnMap made during this call.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), zoomLevel));

        // Listeners are attached only now, after the initial drawing and camera move.
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowCloseListener(this);
        mMap.setOnInfoWindowLongClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        onMapReceived(googleMap, getLayoutInflater());
    }

    /**
     * Updates the stored position of the contact that sent this location and moves its markers if
     * that contact is in the live group. The sender id comes from the location extras; if reading
     * it throws, the exception is logged and the id stays 0.
     */
    private void OnGPSReceivedHandler(Location incomingLocation){
        if (incomingLocation == null) return;

        if(AppParams.contacts != null) {
            synchronized (AppParams.contacts) {

                long from_user_id = 0;

                try{ from_user_id = incomingLocation.getExtras().getLong("from_user_id"); } catch (Exception e){ SDebug.Error(LOG_TAG,"OnGPSReceivedHandler EXCEPTION " + e.toString());}

                for (Asset asset : AppParams.contacts) {

                    // Only Contact-type assets with the sender's id are considered, and the loop
                    // stops at the first match.
                    if (asset.assetType != AssetType.Contact)
                        continue;

                    if (asset.id != from_user_id)
                        continue;

                    if ((incomingLocation != null) && (asset.lastStatus != null) && (asset.lastStatus.position != null)) {

                        // A 0,0 fix counts as no position: the stored values are kept, but the
                        // markers are still moved to them below.
                        if (incomingLocation.getLatitude() == 0 && incomingLocation.getLongitude() == 0) {
                            /* Position is Not initialized , do nothing */
                        } else {

                            /* Updating the globals */
                            asset.lastStatus.position.latitude = incomingLocation.getLatitude();
                            asset.lastStatus.position.longitude = incomingLocation.getLongitude();
                            asset.lastStatus.position.speed = incomingLocation.getSpeed();
                            asset.lastStatus.position.positionTime = new Date(incomingLocation.getTime());
                            // Clearing the address makes the next bubble open start a new reverse
                            // geocoding, because startIntentService skips assets whose address is
                            // longer than one character.
                            asset.lastStatus.position.address = "";
                        }

                        // Falls back to the globally selected group when no live group is known
                        // yet.
                        if(selectedLiveGroup == null)
                            selectedLiveGroup = AppParams.selectedGroup;

                        if (selectedLiveGroup.assetIds.contains(asset.id))
                        {
                            updateMarkerPosition(asset, asset.lastStatus.position);
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the on/off state from the ARS message onto the asset and recolors its markers.
     * Unknown assets, and assets without a status, are ignored.
     */
    private void OnARSReceivedHandler(ARS ars){

        Asset asset = AppParams.FindAssetFromId(ars.getUserId());

        if(asset != null && asset.lastStatus != null){
            asset.lastStatus.isOn = ars.getOn();
            updateMarkerState(asset);
        }
    }

    private void OnEmergencyAckReceivedHandler(EmergencyAck emergencyack){
        if(emergencyack == null) return;

        // Acknowledgements about the logged user's own asset are ignored; for any other known
        // asset the emergency flag is cleared and the markers are recolored. AppParams.loggedUser
        // must be set.
        if(emergencyack.assetId != AppParams.loggedUser.asset.id){

            Asset asset = AppParams.FindAssetFromAssetId(emergencyack.assetId);

            if(asset != null && asset.lastStatus != null){
                asset.lastStatus.isEmergency = false;
                updateMarkerState(asset);
            }
        }
    }

    private void OnEmergencyReceivedHandler(Emergency emergency){
        if(emergency == null) return;

        // Emergencies about the logged user's own asset are ignored; for any other known asset the
        // flag is set and the markers turn to the emergency look.
        if(emergency.getUserId() != AppParams.loggedUser.asset.id){

            Asset asset = AppParams.FindAssetFromAssetId(emergency.getUserId());

            if(asset != null && asset.lastStatus != null){
                asset.lastStatus.isEmergency = true;
                updateMarkerState(asset);
            }
        }
    }

    private void updateMarkerPosition(Asset asset, Position position){

        // The label and the pin are moved independently, each only if it is present.
        Long label = asset.id + LABEL_START;

        if (markers.containsKey(label)) {
            markers.get(label).setPosition(new LatLng(position.latitude, position.longitude));
        }

        if (markers.containsKey(asset.id)) {

            LatLng tmpLocation = new LatLng(position.latitude, position.longitude);
            markers.get(asset.id).setPosition(tmpLocation);


            // Markers are titled with the decimal asset id, so asset 42's pin has the title "42".
            // When this pin's bubble is open, it is reopened to refresh it, which can start a new
            // address lookup, and the camera follows at the current zoom.
            if (openedMarker != null && openedMarker.getTitle().equals("" + asset.id)) {
                OpenInfoBubbleForMarker(asset);
                /* center the GPS TRACK */
                centerZoomMapOnLocation(tmpLocation);
            }
        }
    }

    private void updateMarkerState(Asset asset){

        Long label = asset.id + LABEL_START;

        // Icon precedence is emergency, then on, then off. An emergency shows
        // MarkerHelper.toEmergency of the base bitmap even when the asset is off, an on asset
        // shows the base bitmap as it is, and an off asset shows its grayscale copy. The pin is
        // recolored the same way below.
        if (markers.containsKey(label))
            markers.get(label).setIcon(BitmapDescriptorFactory.fromBitmap(asset.lastStatus.isEmergency ? MarkerHelper.toEmergency(markerBitmaps.get(label)) : asset.isOn() ? markerBitmaps.get(label) : MarkerHelper.toGrayscale(markerBitmaps.get(label))));

        if (markers.containsKey(asset.id))
            markers.get(asset.id).setIcon(BitmapDescriptorFactory.fromBitmap(asset.lastStatus.isEmergency ? MarkerHelper.toEmergency(markerBitmaps.get(asset.id)) : asset.isOn() ? markerBitmaps.get(asset.id) : MarkerHelper.toGrayscale(markerBitmaps.get(asset.id))));

    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        try {
            // Parses the title to map either marker of a contact to its asset id: a label titled
            // 42 + LABEL_START is greater than LABEL_START, so subtracting gives 42.
            Long assetId = Long.parseLong(marker.getTitle());
            if (assetId > LABEL_START){
                assetId = assetId - LABEL_START;
            }

            SDebug.Error(LOG_TAG,"onMarkerClick for assetId " + marker.getTitle()+" [" + assetId + "]");

            Asset asset= AppParams.FindAssetFromId(assetId);
            // When no asset is found, a placeholder with id 0, which is the MYSELF key, and
            // lastMyselfPosition takes its place, so clicking the self marker also centers it.
            if (asset == null) {
                asset = new Asset(0L);
                asset.lastStatus = new LastStatus();
                asset.lastStatus.position = lastMyselfPosition;
            }
            centerZoomContact(asset);
            return true;
        }  catch (Exception e){
            // Titles that do not parse, such as a landmark's name, return false, which leaves the
            // map's default click handling in place.
            return false;
        }
    }

    @Override
    public void onCameraMove() {

        if(mMap == null) return;

        CameraPosition cp = mMap.getCameraPosition();
        if(cp == null) return;

        SDebug.Error(LOG_TAG,"On Move : " + cp.zoom + " |  " + cp.target.toString());

        // Saves the zoom and center on each move, so onMapReceived reopens the map where it was
        // left.
        PreferenceHelper.saveLoggerUserSetting("map_zoom_level", cp.zoom * 1f);
        PreferenceHelper.saveLoggerUserSetting("map_latitude", cp.target.latitude);
        PreferenceHelper.saveLoggerUserSetting("map_longitude", cp.target.longitude);
    }

    @Override
    public void onCameraChange(CameraPosition cp) {

        SDebug.Error(LOG_TAG,"On Change : " + cp.zoom + " |  " + cp.target.toString());
        // Same saving as onCameraMove, using the position the map passes in; onMapReceived
        // registers this listener.
        PreferenceHelper.saveLoggerUserSetting("map_zoom_level", cp.zoom * 1f);
        PreferenceHelper.saveLoggerUserSetting("map_latitude", cp.target.latitude);
        PreferenceHelper.saveLoggerUserSetting("map_longitude", cp.target.longitude);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {
    }

    @Override
    public void showMyselfOnMap(Position position, boolean openInfoBubble, boolean shouldCenterZoom) {

        Location myLocation = new Location("");
        myLocation.setLatitude(position.latitude);
        myLocation.setLongitude(position.longitude);

        // Saves the user's choice to be shown, then either starts the waiting animation for a 0,0
        // position or draws or moves the self marker. The button icon is updated even without a
        // map, but the marker needs one.
        PreferenceHelper.saveLoggerUserSetting("map_show_me", true);
        boolean restartAnim = false;
        double lat = myLocation.getLatitude();
        double lng = myLocation.getLongitude();

        // 0,0 means there is no fix yet: the position button plays its animation and nothing is
        // drawn.
        if ((lat == 0) && (lng == 0)) {
            /* DO NOTHING Position is disabled */
            SDebug.Error(LOG_TAG,"NULL LOCATION");
            ivMyPosition.setImageResource(R.drawable.anim_mylocation);
            ((AnimationDrawable)ivMyPosition.getDrawable()).start();
            return;
        }

        // If the waiting animation was running, this is the first real fix since then, and
        // restartAnim makes the camera center on it once below.
        if (ivMyPosition.getDrawable() instanceof AnimationDrawable){
            ((AnimationDrawable)ivMyPosition.getDrawable()).stop();
            restartAnim = true;
        }
        ivMyPosition.setImageDrawable(SMisc.getDrawable(context, R.drawable.ic_my_posiiton_yes_grey));

        if (mMap == null)
            return;

        LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

        // The pin bitmap is decoded once and cached under MYSELF.
        if (!markerBitmaps.containsKey(MYSELF)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pin_myself);
            bitmap.copy(Bitmap.Config.ARGB_8888, true);
            markerBitmaps.put(MYSELF, bitmap);
        }

        // The marker is created once and only moved after that; its snippet always carries the
        // latest position as JSON, including any address stored in it.
        if (!markers.containsKey(MYSELF)) {
            Marker m = mMap.addMarker(new MarkerOptions().position(myLatLng).title("" + MYSELF).snippet(new Gson().toJson(position)).icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps.get(MYSELF))));
            markers.put(MYSELF, m);
        } else {
            Marker m = markers.get(MYSELF);
            m.setPosition(myLatLng);
            m.setSnippet(new Gson().toJson(position));
        }

        // An explicit open shows the bubble and centers. Otherwise the camera follows only if the
        // self bubble is already open or this is the first fix after the animation.
        if (openInfoBubble) {
            markers.get(MYSELF).showInfoWindow();
            openedMarker = markers.get(MYSELF);
            centerZoomMapOnLocation(new LatLng(myLatLng.latitude, myLatLng.longitude));
        } else {
            /* center the GPS TRACK */
            if (openedMarker != null && openedMarker.getTitle().equals("" + MYSELF)) {
                OpenInfoBubbleForMarker(new Asset(MYSELF));
                /* center the GPS TRACK */
                centerZoomMapOnLocation(new LatLng(myLatLng.latitude, myLatLng.longitude));

            } else if (restartAnim) {
                centerZoomMapOnLocation(myLatLng);
            }
        }

        CircleOptions circleOptions = new CircleOptions()
                .center(myLatLng)
                .fillColor(Color.parseColor("#3300787E"))
                .strokeColor(ContextCompat.getColor(context, R.color.colorEnd))
                .strokeWidth(2)
                .radius(myLocation.getAccuracy());

        if(myCircleAccuracy != null)
            myCircleAccuracy.remove();
    }

    @Override
    public void hideMyselfFromMap() {
        /* no more on the map */
        PreferenceHelper.saveLoggerUserSetting("map_show_me", false);

        // Swaps the button icon and removes the self marker. The cached bitmap is kept for a later
        // show, and the saved preference keeps onMapReceived from drawing the user again.
        ivMyPosition.setImageDrawable(SMisc.getDrawable(context, R.drawable.ic_my_position_no_grey));

        Long label = MYSELF;
        if (markers.containsKey(label)) {
            markers.get(label).remove();
            markers.remove(label);
        }

        if(myCircleAccuracy != null)
            myCircleAccuracy.remove();
    }

    @Override
    public void setMapType(String mapTypeName) {
    }

    @Override
    public void setMapType(MapType mapType) {

        // Only the four Google map type constants are applied and saved. Any other value, style
        // values included, falls back to STYLE_NORMAL's value for both the map and the preference.
        // A later setSelectedStyle call overwrites that preference with the style.
        if(      (mapType.getValue() == com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID)
                || (mapType.getValue() == com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN)
                || (mapType.getValue() == com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE)
                || (mapType.getValue() == com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL)
        ){

            //MAKE SURE TO SET STYLE AFTER MAPTYPE OTHERWISE STYLE GETS LOST
            if(mMap != null)
                mMap.setMapType(mapType.getValue());

            PreferenceHelper.saveLoggerUserSetting("google_map_type", mapType.getValue());
        }
        else{
            if(mMap != null)
                mMap.setMapType(MapType.STYLE_NORMAL.getValue());

            PreferenceHelper.saveLoggerUserSetting("google_map_type", MapType.STYLE_NORMAL.getValue());
        }
    }

    @Override
    public boolean isMapAvailable() {
        return false;
    }

    @Override
    public void centerZoomContact(Asset contact)
    {
        // Needs contact.lastStatus.position to be set. Shows a toast and stops if the contact has
        // no fix (0,0) or has no pin. Otherwise it moves the contact's markers to the stored
        // position, centers at the current zoom and opens the contact's bubble.
        SDebug.Error(LOG_TAG,"centerZoomContact" + contact.name);
        /* set the center of the map as the position of the contact */
        if ((contact.lastStatus.position.latitude == 0) && (contact.lastStatus.position.longitude == 0))
        {
            Toast.makeText(context, getString(R.string.noValidGPS), Toast.LENGTH_SHORT).show();
            return;
        }

        /* if the asset does not exist in the allPositions markers (not in the current groups), then its marker
           doesn't exist and need to notify user, because it would not be shown/etc..
         */
        if (!markers.containsKey(contact.id))
        {
            Toast.makeText(context, getString(R.string.assetFromNotDisplayedGroup), Toast.LENGTH_SHORT).show();
            return;
        }

        updateMarkerPosition(contact, contact.lastStatus.position);

        mapLocation = new LatLng(contact.lastStatus.position.latitude, contact.lastStatus.position.longitude);
        centerZoomMapOnLocation(mapLocation);

        OpenInfoBubbleForMarker(contact);
    }


    @Override
    public void centerZoomMapOnLocation(LatLng location, float zoom) {

    }

    @Override
    public void centerZoomMapOnLocation(LatLng location) {
        // Keeps the current zoom and animates only the center.
        if(mMap != null ) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, mMap.getCameraPosition().zoom));
        }
    }

    @Override
    public void openInfoBubbleForMarker(Long assetId) {
        // Looks the asset up by id; an unknown id gives null, which OpenInfoBubbleForMarker
        // ignores.
        OpenInfoBubbleForMarker(AppParams.FindAssetFromId(assetId));
    }

    public void OpenInfoBubbleForMarker(Asset asset)
    {
        // Opens the pin's info window, records it as openedMarker and asks for the address at the
        // pin's current position; AddressResultReceiver later writes that address into the bubble.
        // Assets without a pin are ignored.
        if (asset == null) return;

        SDebug.Error(LOG_TAG,"openInfoBubbleForMarker " + asset.name);

        if (!markers.containsKey(asset.id)) return;

        Marker m = markers.get(asset.id);

        if (m != null)
        {
            openedMarker = m;
            m.showInfoWindow();
        }

        SDebug.Error(LOG_TAG,"AFTER OPEN showInfoWindow : assetId = " + asset.id);

        LatLng latLng = markers.get(asset.id).getPosition();
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        startIntentService(asset, location);
    }

    public void displayContactsOnMap() {
        // Redraws the map from the contacts of the live-checked groups.
        showContactsOnMap(getAssetsToDisplay());
    }

    @Override
    public void showContactsOnMap(ArrayList<Asset> contacts) {

        // Full redraw: every marker, the self marker and labels included, is removed and recreated
        // from the given contacts, while cached bitmaps are reused. The open bubble's title is
        // remembered first so the bubble can be reopened afterwards.
        if (mMap == null)
            return;

        SDebug.Error(LOG_TAG,"showContactsOnMap");

        synchronized (AppParams.groups) {

            String liveGroupNames = "";
            for(Group group : AppParams.groups){
                if(group.isLiveChecked){
                    liveGroupNames += group.name + ", ";
                    // selectedLiveGroup ends as the last live-checked group in list order. If none
                    // is checked it keeps its earlier value, and only a null value stops the
                    // redraw below.
                    selectedLiveGroup = group;
                }

            }

            if(tvGroupName != null) {
                if(liveGroupNames.length() > 0){
                    liveGroupNames = liveGroupNames.substring(0 , (liveGroupNames.length() - 2 ));
                    tvGroupName.setText(String.format( getString(R.string.displayingLive), liveGroupNames));
                }else{
                    tvGroupName.setText(getString(R.string.notDisplayingAnyGroup));
                }
            }


        }

        // With no live group, nothing is cleared or drawn.
        if(selectedLiveGroup == null) return;

        String openedTitle = null;
        if (openedMarker != null)
            openedTitle = openedMarker.getTitle();

        for (Marker marker : markers.values())
            marker.remove();
        markers.clear();
        SDebug.Error(LOG_TAG,"after markers clear");

        /* this contains ourselves if we are showing me */
        if (isMyselfOnMap)
            showMyselfOnMap(lastMyselfPosition, false, shouldCenterNow);

        // Counts contacts skipped for lacking a fix; the count is shown in a toast only when the
        // camera is fitted.
        int withoutPositionCount = 0;

        for (Asset contact : contacts)
        {
            // The logged user is never drawn as a contact; it appears only as the MYSELF marker.
            if(contact.id == AppParams.loggedUser.asset.id) continue;

            Position position = contact.lastStatus.position;

            LatLng latLng = new LatLng(position.latitude, position.longitude);

            long id = contact.id;

            /* Location is not valid, don't paint it */
            if ((latLng.latitude == 0) && (latLng.longitude == 0)) {
                withoutPositionCount++;
                continue;
            }

            /* if there is already a marker created, update its position */
            if (markers.get(id) != null && markers.get(id + LABEL_START) != null)
            {
                // A contact whose pin and label both already exist is only moved, and its bubble
                // is reopened if it was open; no new markers are made.
                markers.get(id).setPosition(latLng);
                markers.get(id + LABEL_START).setPosition(latLng);

                if (openedTitle != null && openedTitle.equals("" + id))
                {
                    OpenInfoBubbleForMarker(contact);
                }
               continue;
            }

            // The base bitmap is the icon type's drawable when AppParams.iconTypes has the
            // contact's iconId, and pin_default otherwise; an exception while decoding also falls
            // back to pin_default. The label is the contact's name rendered by
            // SMisc.getTextAsDrawable and is cached together with the base bitmap.
            if (AppParams.iconTypes.containsKey(contact.iconId))
            {
                IconType contactIconType = AppParams.iconTypes.get(contact.iconId);

                try {
                    if (!markerBitmaps.containsKey(id)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), contactIconType.resDrawable);
                        bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        markerBitmaps.put(id, bitmap);
                        // if there is a marker bitmap for the asset, add the label as well
                        markerBitmaps.put(id + LABEL_START, SMisc.getTextAsDrawable(context, contact.name));
                    }
                } catch (Exception e) {
                    if (!markerBitmaps.containsKey(id)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_default);
                        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        markerBitmaps.put(id, (Bitmap)mutableBitmap);
                        // if there is a marker bitmap for the asset, add the label as well
                        markerBitmaps.put(id + LABEL_START, SMisc.getTextAsDrawable(context, contact.name));
                    }
                }
            }else {
                if (!markerBitmaps.containsKey(id)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_default);
                    Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    markerBitmaps.put(id, (Bitmap)mutableBitmap);
                    // if there is a marker bitmap for the asset, add the label as well
                    markerBitmaps.put(id + LABEL_START, SMisc.getTextAsDrawable(context, contact.name));
                }
            }

            // Makes sure a label bitmap exists even when the base bitmap was already cached.
            if (!markerBitmaps.containsKey(id + LABEL_START)) {
                // if there is a marker bitmap for the asset, add the label as well
                markerBitmaps.put(id + LABEL_START, SMisc.getTextAsDrawable(context, contact.name));
            }


            // The pin is colored with the same emergency, on, off precedence as updateMarkerState
            // and titled with the id. The label marker below shares its zIndex and is titled id +
            // LABEL_START.
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).snippet(new Gson().toJson(contact.lastStatus.position)).icon(BitmapDescriptorFactory.fromBitmap(contact.lastStatus.isEmergency ? MarkerHelper.toEmergency(markerBitmaps.get(id)) : contact.isOn() ? markerBitmaps.get(id) : MarkerHelper.toGrayscale(markerBitmaps.get(id)))).zIndex(++zIndex).title("" + id));
            markers.put(id, marker);

            // if there is a marker bitmap for the asset, add the label as well
            Marker labelMarker = mMap.addMarker(new MarkerOptions().position(latLng).snippet(new Gson().toJson(contact.lastStatus.position)).icon(BitmapDescriptorFactory.fromBitmap(contact.lastStatus.isEmergency ? MarkerHelper.toEmergency(markerBitmaps.get(id + LABEL_START)) : contact.isOn() ? markerBitmaps.get(id + LABEL_START) : MarkerHelper.toGrayscale(markerBitmaps.get(id + LABEL_START)))).zIndex(zIndex).title("" + (id + LABEL_START)));
            // Anchor (0,1) fixes the label's bottom-left corner to the position, so the name
            // extends up and to the right of the point instead of being centered on the pin.
            labelMarker.setAnchor(0.0f, 1.0f);
            markers.put(id + LABEL_START, labelMarker);
        }

        // Runs once per group change. The bounds include every marker, labels and self included,
        // and the flag is cleared afterwards.
        if (shouldPanZoom && mMap != null && markers.size() > 0) {

            if (withoutPositionCount > 0)
                Toast.makeText(context, SMisc.getString(R.string.contactsDisplayed, withoutPositionCount), Toast.LENGTH_SHORT).show();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : markers.values()) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();

            CameraUpdate cu = null;
            try {
                // First tries a 550 pixel padding; if this throws IllegalStateException, the fit
                // is tried again with 5 pixels.
                cu = CameraUpdateFactory.newLatLngBounds(bounds, 550);
                mMap.moveCamera(cu);
            } catch (IllegalStateException e) {

                cu = CameraUpdateFactory.newLatLngBounds(bounds, 5);
                mMap.moveCamera(cu);
            }

            shouldPanZoom = false;
        }

        // Reopens the bubble that was open before the redraw. Only titles above 0 are used, so the
        // self marker, titled 0, is left to showMyselfOnMap.
        if (openedTitle != null) {
            long l = -1;
            try {
                l = Long.parseLong(openedTitle);
            } catch (Exception e) {
            }
            if (l > 0)
                openInfoBubbleForMarker(l);
        }
    }

    private ArrayList<Asset> getAssetsToDisplay() {
        // Collects the assets of every live-checked group, in group sort order, keeping each asset
        // once as judged by Asset.equals. Voice groups add their monitored asset ids and other
        // groups their asset ids. The list is sorted after each group, so the result is in Asset's
        // natural order.
        ArrayList<Asset> contacts = new ArrayList<Asset>();

        synchronized (AppParams.groups) {

            // Sorts a copy, so AppParams.groups keeps its own order.
            ArrayList<Group> groups = new ArrayList<Group>(AppParams.groups);
            Collections.sort(groups);
            ArrayList<Asset> allAssets = new ArrayList<Asset>();
            for (Group group : groups) {

                if(!group.isLiveChecked) continue;

                if (group.isVoiceGroup) {

                    for (Long assetId : group.monitoringAssetsIds) {
                        Asset asset = AppParams.FindAssetFromId(assetId);

                        /* Asset is not known locally, create a placeholder so it can still be displayed */
                        if (asset == null) {
                            asset = new Asset(assetId);
                            asset.id = assetId;
                            asset.name = "" + assetId;
                        }

                        if (!allAssets.contains(asset)) {
                            allAssets.add(asset);
                        }
                    }
                    Collections.sort(allAssets);
                } else {
                    for (Long contactId : group.assetIds) {
                        Asset asset = AppParams.FindAssetFromId(contactId);
                        /* Asset is not known locally, create a placeholder so it can still be displayed */
                        if (asset == null) {
                            asset = new Asset(contactId);
                            asset.id = contactId;
                            asset.name = "" + contactId;
                        }
                        if (!allAssets.contains(asset)) {
                            allAssets.add(asset);
                        }
                    }
                    Collections.sort(allAssets);
                }
            }
            contacts = allAssets;
        }

        return contacts;
    }

    private void setSelectedStyle(MapType mapType){

        //ALWAYS ON FIRST SET NORMAL OTHERWISE WON'T WORK
        setMapType(MapType.STYLE_NORMAL);

        // Loads the style JSON from raw resources, with the standard style for any other value,
        // and applies it. It then saves the style's own value, which replaces the normal value
        // that setMapType stored just before. Needs the map and the context.
        MapStyleOptions style;
        switch (mapType) {
            case STYLE_NORMAL:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_standard);
                break;
            case STYLE_RETRO:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_retro);
                break;
            case STYLE_GRAYSCALE:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_grayscale);
                break;
            case STYLE_NIGHT:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_night);
                break;
            case STYLE_DARK:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_dark);
                break;
            case STYLE_AUBERGINE:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_aubergine);
                break;
            default:
                style = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_standard);
                break;
        }


        mMap.setMapStyle(style);

        PreferenceHelper.saveLoggerUserSetting("google_map_type", mapType.getValue());
    }

    //region ADDRESS and REVERSE GEOLOCATION

    private AddressResultReceiver mResultReceiver;
    /**
     * Created with the fragment on the thread that builds it; the address receiver delivers its
     * results through this handler.
     */
    private Handler uiHandler = new Handler ();

    /**
     * Receives reverse geocoding results and writes the address into the matching position and the
     * open bubble. A result is applied only when resultCode is 0, a bubble is open, and that
     * bubble still belongs to the requested asset.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from ReverseGeocodingService and updates the displayed address.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if(resultData == null) return;

            SDebug.Error(LOG_TAG, "AddressResultReceiver: " + resultCode);

            // A missing address becomes an empty string, which later lets startIntentService
            // request it again.
            String strAddress = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            if (strAddress == null)
                strAddress = "";

            // REQ_LOCATION and REQ_ASSET are read back from the result, so the service must return
            // the request's location and asset under these keys.
            Location locationToDisplay = resultData.getParcelable("REQ_LOCATION");

            if(locationToDisplay == null) return;

            Asset assetToDisplay = (Asset)resultData.getParcelable("REQ_ASSET");

            if(assetToDisplay == null) return;

            if (resultCode == 0 && openedMarker != null) {

                // Asset id 0 with an open bubble titled 0 is the self marker: the address goes
                // into lastMyselfPosition and the bubble is redrawn with the new snippet.
                if(assetToDisplay.id == 0 && openedMarker.getTitle().equals("0")){

                    Position p = lastMyselfPosition;
                    lastMyselfPosition.address = strAddress;
                    openedMarker.setSnippet(new Gson().toJson(lastMyselfPosition));
                    openedMarker.showInfoWindow();
                    return;
                }

                // AppParams.contacts must be set here; the first matching contact that passes the
                // checks ends the search.
                for (Asset asset : AppParams.contacts) {

                    /** asset in memory */
                    if(asset.id != assetToDisplay.id ) continue;

                    /** must be a contact */
                    if (asset.assetType != AssetType.Contact) continue;


                    if ((openedMarker.getTitle() != null) && openedMarker.getTitle().equals("" + asset.id)){

                        /** verify that the marker we are going to manipulate is still the marker for the location we asked to fetch our
                         * address , then we update
                         */
                        if ((openedMarker.getPosition().latitude == locationToDisplay.getLatitude()) && (openedMarker.getPosition().longitude == locationToDisplay.getLongitude())) {
                            // Positions are compared with exact equality, so any move since the
                            // request drops the result. The address then stays unset and the next
                            // bubble open requests it again.
                            asset.lastStatus.position.address = strAddress;
                            openedMarker.setSnippet(new Gson().toJson(asset.lastStatus.position));
                            openedMarker.showInfoWindow();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startIntentService(Asset asset, Location locationToGeocode) {

        // Skips requests with no location, a 0,0 location, an asset without a position, or an
        // address already stored (longer than one character), so a position whose address is known
        // is not geocoded again. The receiver, the location and the asset travel to
        // ReverseGeocodingService as intent extras.
        if(locationToGeocode == null) return;

        /** do not initiate address request if the location is 0,0... it's a waste.. */
        if(locationToGeocode.getLatitude() == 0 && locationToGeocode.getLongitude() == 0) return;

        if (asset.lastStatus == null || asset.lastStatus.position == null) return;

        if ((asset.lastStatus.position.address != null) && (asset.lastStatus.position.address.length() > 1 )) return;

        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(context, ReverseGeocodingService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);

        // Pass the location data as an extra to the service.
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", locationToGeocode);

        // Pass the asset data
        intent.putExtra("REQ_ASSET", asset);

        // Start the service. If the service isn't already running, it is instantiated and started
        context.startService(intent);
    }

    //endregion


}
