/*
 * Draws a fleet-tracking map on a Google Maps GoogleMap and reports user interaction back through
 * an IMap.MapInteraction delegate. Nothing is drawn until onMapReceived stores the map; most
 * drawing methods return early or do nothing while it is null. Each asset gets two markers: an
 * icon pin keyed by its id and a text label keyed by id + 0xFFFFFF. Both maps use those keys, and
 * the device's own position uses key 0. Marker titles carry the key as decimal text, so clicks and
 * closes map back to an asset id. Landmark and geofence overlays are removed and rebuilt in full
 * whenever their visibility handler runs.
 */
package com.quabevel.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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
import com.quabevel.classes.AlertDefinition;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.IconType;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.enums.MapType;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.interfaces.IMap;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Also acts as its own listener for camera, marker and info-window events, and registers itself
 * for them in onMapReceived.
 */
public class MapGoogle implements IMap,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowLongClickListener,
        GoogleMap.OnInfoWindowCloseListener,
        GoogleMap.OnCameraMoveListener {
    private final String LOG_TAG = MapGoogle.class.getName();
    private IMap.MapInteraction delegate;
    private GoogleMap map;
    private Context context;
    /**
     * Live markers by key: asset id for the pin, asset id + 0xFFFFFF for the label, 0 for the
     * device itself. For example, asset 42 has its pin at 42 and its label at 16777257.
     */
    private HashMap<Long, Marker> markers = new HashMap<>();
    /**
     * Base bitmaps by the same keys, before emergency or grayscale tinting. Each is built once by
     * checkCreateMarker or showMyselfOnMap, and nothing here removes it.
     */
    private HashMap<Long, Bitmap>  markerBitmaps = new HashMap<>();
    /**
     * Stacking order handed out to asset pins. Each new pin gets a higher value, so it draws above
     * earlier ones, and its label reuses the same value.
     */
    private int zIndex = 1;
    /**
     * Marker whose info window was last opened by a click or by openInfoBubbleForMarker. It is
     * cleared when the window closes and reopened by openInfoBubble after position updates.
     */
    private Marker openedMarker;
    /**
     * The landmark marker, circle and id lists grow together, one entry per drawn landmark. The id
     * list only blocks duplicates within a single redraw.
     */
    private ArrayList<Marker> allLandmarksMarkers = new ArrayList<>();
    private ArrayList<Circle> allLandmarksCircles = new ArrayList<>();
    private ArrayList<Long> allLandmarksIds = new ArrayList<>();

    private static final int POLYGON_OUTER_COORDINATE_INDEX = 0;
    private static final int POLYGON_INNER_COORDINATE_INDEX = 1;

    /**
     * Geofence polygons and their geofence ids, kept in step. They are cleared and rebuilt on each
     * call to onShowGeofencesChangedHandler.
     */
    private ArrayList<Polygon> allGeofencesPolygons = new ArrayList<>();
    private ArrayList<Long> allGeofencesIds = new ArrayList<>();

    /**
     * Shared icon for every landmark marker, decoded lazily on the first landmark redraw and then
     * reused.
     */
    private BitmapDescriptor landmarkMarkerIcon;

    /**
     * The context is kept for decoding drawables, rendering label bitmaps and loading style
     * resources. The map itself arrives later through onMapReceived.
     */
    public MapGoogle(Context ctx) {
        context = ctx;
    }

    @Override
    public void onCameraChange(CameraPosition cp) {

    }

    /**
     * Stores the map and installs the custom info bubble and UI controls. It then animates to a
     * fixed starting point at zoom 15 and restores the saved map type. Listeners are attached
     * last, so camera and marker callbacks only start once setup is done.
     */
    @Override
    public void onMapReceived(Object map, LayoutInflater mInflater) {
        GoogleMapsInfoBubble infoBubble = new GoogleMapsInfoBubble(mInflater);

        this.map = (GoogleMap) map;
        this.map.setInfoWindowAdapter(infoBubble);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setRotateGesturesEnabled(true);
        this.map.getUiSettings().setCompassEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setMapToolbarEnabled(true);
        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.22, 25.0), 15f));

        int savedMapType = PreferenceHelper.getSettingValue("google_map_type", MapType.STYLE_NORMAL.getValue());

        // Saved values above 10 are treated as style ids and go straight to setSelectedStyle.
        // Lower values go through setMapType, which either sets a native map type or falls back to
        // a style, and saves the preference again.
        if (savedMapType > 10) {
            setSelectedStyle(MapType.fromInteger(savedMapType));
        } else {
            setMapType(MapType.fromInteger(savedMapType));
        }

        this.map.setOnInfoWindowClickListener(this);
        this.map.setOnInfoWindowCloseListener(this);
        this.map.setOnInfoWindowLongClickListener(this);
        this.map.setOnMarkerClickListener(this);
        this.map.setOnCameraMoveListener(this);
    }

    @Override
    public void onMapReceived(Object map, String mapKey) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setMapType(String type) {

    }

    @Override
    public boolean isMapAvailable() {
        // True from the first onMapReceived(Object, LayoutInflater) call onward; nothing here sets
        // the map back to null.
        return (map != null);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {

    }

    @Override
    public void setMapInteractionListener(IMap.MapInteraction delegate) {
        this.delegate = delegate;
    }

    /**
     * Fits the camera to every marker in markers: asset pins, labels and the own-position marker.
     * With no markers or no map it does nothing.
     */
    @Override
    public void panZoomMap() {
        if (map != null && markers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : markers.values()) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();
            CameraUpdate cu = null;

            try {
                // First snaps instantly to the exact bounds with zero padding. It then animates to
                // the bounds' center one zoom step further out, which leaves a margin so edge
                // markers are not cut off. If the camera update throws IllegalStateException, the
                // exception is logged and the camera is left as it was.
                cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                map.moveCamera(cu);
                this.centerZoomMapOnLocation(bounds.getCenter(), map.getCameraPosition().zoom - 1f);
            } catch (IllegalStateException eX) {
                SDebug.Error(LOG_TAG, "Exception on panZooming: " + eX.toString());
            }
        }
    }

    @Override
    public void onCameraMove() {

        CameraPosition cameraPosition = map.getCameraPosition();

        if (cameraPosition == null) return;

        SDebug.Error(LOG_TAG, "On Move : " + cameraPosition.zoom + " |  " + cameraPosition.target.toString());

        double zoomLevel = cameraPosition.zoom;
        float newZoom = (float) zoomLevel * 1f;

        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;

        if (delegate != null) delegate.onMapLocationChanged(lat, lng, newZoom);
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        // Cleared before the delegate check, so the stored marker is reset even when no delegate
        // is set.
        openedMarker = null;

        if (delegate == null || marker == null) return;

        // A label marker's title is mapped back to its asset id, so closing either marker of a
        // pair reports the same asset.
        long assetId = getAssetIdFromMarkerTitle(marker);

        delegate.onInfoBubbleClosed(assetId, marker.getPosition());

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Recorded before the delegate check, so openInfoBubble can reopen this marker later even
        // without a delegate.
        openedMarker = marker;

        if (delegate == null || marker == null) return false;

        long assetId = getAssetIdFromMarkerTitle(marker);

        delegate.onInfoBubbleOpened(assetId, marker.getPosition());

        // Returning false keeps the library's default click behaviour of showing the info window
        // and moving the camera to the marker.
        return false;
    }

    /**
     * Parses the marker title as the key it was created with, and reduces any value above 0xFFFFFF
     * back to the pin id. For example, "16777257" gives 42 and "0" gives 0. A title that is not a
     * number, such as a landmark name, is logged and yields 0.
     */
    private long getAssetIdFromMarkerTitle(Marker marker) {
        long assetId = 0;

        try {
            assetId = Long.parseLong(marker.getTitle());
            // Label markers are keyed by the asset id offset by 0xFFFFFF
            if (assetId > 0xFFFFFF) assetId -= 0xFFFFFF;
        } catch (Exception e) {
            SDebug.Error("Unable to parse Google Maps Info Bubble title");
        }

        return assetId;
    }

    @Override
    public void showContactsOnMap(ArrayList<Asset> contacts) {

        // Rebuilds every asset marker from scratch. The first loop removes all markers from the
        // map, including the own-position marker under key 0.
        if (map == null) return;

        for(Iterator<Marker> i = markers.values().iterator(); i.hasNext(); i.next().remove());

        markers.clear();

        for(Iterator<Asset> i = contacts.iterator(); i.hasNext();) {
            Asset asset = i.next();

            // Assets without a last status or position are skipped and get no markers.
            if (asset.lastStatus != null && asset.lastStatus.position != null) {

                Position position = asset.lastStatus.position;

                LatLng latLng = new LatLng(position.latitude, position.longitude);

                long assetId = asset.id;

                // Because markers was just emptied, this branch only runs when the same asset id
                // appears again later in contacts. It then moves the existing pair instead of
                // adding a second one.
                if (markers.get(assetId) != null && markers.get((assetId + 0xFFFFFF)) != null) {
                    markers.get(assetId).setPosition(latLng);

                    markers.get((assetId + 0xFFFFFF)).setPosition(latLng);
                } else {
                    // Makes sure both the pin and the label bitmap exist in markerBitmaps before
                    // they are tinted below.
                    checkCreateMarker(assetId, asset.name, asset.iconId);

                    Bitmap bmp = null;

                    // Emergency takes priority over the on/off state. An asset that is switched
                    // off and not in emergency is shown in grayscale.
                    if (asset.lastStatus.isEmergency) {
                        bmp = MarkerHelper.toEmergency(markerBitmaps.get(assetId));
                    } else if (asset.isOn()) {
                        bmp = markerBitmaps.get(assetId);
                    } else {
                        bmp = MarkerHelper.toGrayscale(markerBitmaps.get(assetId));
                    }

                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bmp);

                    // The snippet carries the position as JSON for the info bubble. The title
                    // carries the key so clicks can be traced back to the asset.
                    Marker marker = map.addMarker(new MarkerOptions().position(latLng).snippet(asset.lastStatus.position.toJson()).icon(markerIcon).zIndex(++zIndex).title("" + assetId));
                    markers.put(assetId, marker);

                    if (asset.lastStatus.isEmergency)  {
                        bmp = MarkerHelper.toEmergency(markerBitmaps.get(assetId + 0xFFFFFF));
                    } else if (asset.isOn()) {
                        bmp = markerBitmaps.get(assetId + 0xFFFFFF);
                    } else {
                        bmp = MarkerHelper.toGrayscale(markerBitmaps.get(assetId + 0xFFFFFF));
                    }

                    markerIcon = BitmapDescriptorFactory.fromBitmap(bmp);


                    // The label shares the pin's zIndex so the pair stacks together against other
                    // assets.
                    marker = map.addMarker(new MarkerOptions().position(latLng).snippet(asset.lastStatus.position.toJson()).icon(markerIcon).zIndex(zIndex).title("" + (assetId + 0xFFFFFF)));
                    // Anchoring at the bitmap's bottom-left corner places the label text up and to
                    // the right of the position.
                    marker.setAnchor(0, 1);

                    markers.put(assetId + 0xFFFFFF, marker);

                    // Wraps the counter back to 1 before it can overflow. It grows by exactly one
                    // per new asset, so it reaches this value exactly.
                    if (zIndex == Integer.MAX_VALUE - 2) zIndex = 1;
                }
            }
        }
    }

    /**
     * Moves an asset's existing label and pin to its latest position and re-tints both for its
     * current state. It creates no markers, so an asset missing from markers is ignored.
     */
    @Override
    public void updateMarkerPosition(Asset asset) {
        if (asset == null || asset.lastStatus == null) return;

        LatLng latLng = new LatLng(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude);

        boolean openBubble = false;

        if (markers.containsKey(asset.id + 0xFFFFFF)) {
            Marker m = markers.get(asset.id + 0xFFFFFF);

            // Remembers whether either marker's info window was open. Changing the icon can hide
            // it, so it is reopened below.
            openBubble = m.isInfoWindowShown();

            m.setPosition(latLng);
            BitmapDescriptor bmpScaled = getMarkerIconFromAssetState(asset.id + 0xFFFFFF, asset);

            m.setIcon(bmpScaled);
        }

        if (markers.containsKey(asset.id)) {
            Marker m = markers.get(asset.id);

            if (!openBubble) openBubble = m.isInfoWindowShown();

            m.setPosition(latLng);

            BitmapDescriptor bmpScaled = getMarkerIconFromAssetState(asset.id, asset);
            if (bmpScaled != null) m.setIcon(bmpScaled);
        }

        if (openBubble) {
            // This reopens whichever marker is stored in openedMarker, then recenters on the asset
            // at the current zoom.
            openInfoBubble();
            centerZoomMapOnLocation(latLng);
        }
    }

    /**
     * Builds the icon for one key from its cached base bitmap using the same emergency, on and off
     * rules as showContactsOnMap. It returns null when no bitmap is cached for that key.
     */
    private BitmapDescriptor getMarkerIconFromAssetState(long assetId, Asset asset) {
        Bitmap bmp;

        if (!markerBitmaps.containsKey(assetId)) {
            SDebug.Error(LOG_TAG, "");
            return null;
        }

        bmp = markerBitmaps.get(assetId);

        if (asset.lastStatus.isEmergency) {
            bmp = MarkerHelper.toEmergency(bmp);
        } else if (!asset.isOn()) {
            bmp = MarkerHelper.toGrayscale(bmp);
        }

        return BitmapDescriptorFactory.fromBitmap(bmp);
    }

    /**
     * Fills markerBitmaps for a pin key and its label key. The pin uses the icon type's drawable
     * when iconId is registered in AppParams.iconTypes; otherwise, or if decoding throws, it uses
     * pin_default. Bitmaps are only created when the pin key is absent, so an existing label is
     * not re-rendered when the name changes.
     */
    private void checkCreateMarker(long itemId, String label, int iconId) {
        if (AppParams.iconTypes.containsKey(iconId)) {
            IconType iconType = (IconType) AppParams.iconTypes.get(iconId);

            try {
                if (!markerBitmaps.containsKey(itemId)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconType.resDrawable);
                    bitmap.copy(Bitmap.Config.ARGB_8888, true);

                    markerBitmaps.put(itemId, bitmap);

                    markerBitmaps.put(itemId + 0xFFFFFF, SMisc.getTextAsDrawable(context, label));
                }
            } catch (Exception e) {
                if (!markerBitmaps.containsKey(itemId)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_default).copy(Bitmap.Config.ARGB_8888, true);
                    markerBitmaps.put(itemId,bitmap);

                    markerBitmaps.put(itemId + 0xFFFFFF, SMisc.getTextAsDrawable(context, label));
                }
            }
        } else if (!markerBitmaps.containsKey(itemId)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_default).copy(Bitmap.Config.ARGB_8888, true);
            markerBitmaps.put(itemId,bitmap);

            markerBitmaps.put(itemId + 0xFFFFFF, SMisc.getTextAsDrawable(context, label));
        }

        // Covers the case where the pin bitmap already existed but the label bitmap did not.
        if (!markerBitmaps.containsKey(itemId + 0xFFFFFF)) {
            markerBitmaps.put(itemId + 0xFFFFFF, SMisc.getTextAsDrawable(context, label));
        }
    }

    @Override
    public void setMapType(MapType mapType) {
        SDebug.Error(LOG_TAG, "SetMapType " + mapType);

        // Only values 2, 3 and 4 are passed to GoogleMap.setMapType as native types; every other
        // value is treated as a style. The choice is saved even when no map is attached yet.
        if (mapType.getValue() == 4 || mapType.getValue() == 2 || mapType.getValue() == 3) {
            if (map != null) this.map.setMapType(mapType.getValue());
        } else {
            setSelectedStyle(mapType);
        }

        PreferenceHelper.saveLoggerUserSetting("google_map_type", mapType.getValue());
    }

    /**
     * Applies one of the bundled JSON styles, using the standard style for any unlisted MapType.
     * The choice is saved under the same key that onMapReceived reads back.
     */
    private void setSelectedStyle(MapType mapType) {
        // Reset to the normal map type before applying a custom style
        if (map != null) this.map.setMapType(MapType.STYLE_NORMAL.getValue());

        MapStyleOptions style = null;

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
        }

        // Apply the style to the map.
        if (map != null) this.map.setMapStyle(style);

        PreferenceHelper.saveLoggerUserSetting("google_map_type", mapType.getValue());
    }

    @Override
    public void centerZoomContact(Asset asset) {
        // Recenters at the current zoom and opens the asset's pin bubble, not its label's.
        LatLng latLng = new LatLng(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude);

        centerZoomMapOnLocation(latLng);
        openInfoBubbleForMarker(asset.id);
    }

    @Override
    public void centerZoomMapOnLocation(LatLng latLng) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, map.getCameraPosition().zoom));
        }
    }

    @Override
    public void centerZoomMapOnLocation(LatLng latLng, float desiredZoom) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, desiredZoom));
        }
    }

    /**
     * Creates or moves the own-position marker under key 0, titled "0", and refreshes its JSON
     * snippet. If the bubble was requested, or this marker's bubble is already open, it is
     * reopened and the map recenters. Otherwise bringToFront only recenters.
     */
    @Override
    public void showMyselfOnMap(Position position, boolean openInfoBubble,  boolean bringToFront) {

        if (map == null) return;

        // The own-position bitmap is decoded once and cached under key 0, the same key as its
        // marker.
        if (!markerBitmaps.containsKey(0l)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_myself);
            bitmap.copy(Bitmap.Config.ARGB_8888, true);

            this.markerBitmaps.put(0l, bitmap);
        }

        boolean myselfIsOpened = false;

        LatLng latLng = new LatLng(position.latitude, position.longitude);

        if (!markers.containsKey(0l)) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("0").snippet(position.toJson()).icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps.get(0l)));
            Marker marker = map.addMarker(markerOptions);

            this.markers.put(0l, marker);
        } else {
            Marker marker = markers.get(0l);
            marker.setPosition(latLng);
            marker.setSnippet(position.toJson());
        }

        if (openedMarker != null && openedMarker.getTitle().equals("0")) {
            myselfIsOpened = true;
        }

        if (openInfoBubble || myselfIsOpened) {
            openInfoBubbleForMarker(0l);
            centerZoomMapOnLocation(new LatLng(latLng.latitude, latLng.longitude));
        } else {
            if (bringToFront) {
                centerZoomMapOnLocation(latLng);
            }
        }
    }

    @Override
    public void hideMyselfFromMap() {
        // Removes the own-position marker from both the map and markers. Its cached bitmap stays
        // for the next showMyselfOnMap.
        if (markers.containsKey(0l)) {
            markers.get(0l).remove();
            markers.remove(0l);
        }
    }

    /**
     * Does nothing for an unknown key. Otherwise it shows the window and records the marker so
     * later updates can reopen it.
     */
    @Override
    public void openInfoBubbleForMarker(Long key) {
        if (markers.containsKey(key)) {
            markers.get(key).showInfoWindow();

            openedMarker = markers.get(key);
        }
    }

    @Override
    public void openInfoBubble() {
        if (openedMarker != null) openedMarker.showInfoWindow();
    }

    /**
     * Removes every previously drawn landmark marker and circle, then redraws from landmarks only
     * when show is true. Without a map or an icon it changes nothing.
     */
    @Override
    public void onShowLandmarksChangedHandler(boolean show, ArrayList<Landmark> landmarks) {
        if (map == null) return;

        if (landmarkMarkerIcon == null && context != null) {
            landmarkMarkerIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.landmark_default).copy(Bitmap.Config.ARGB_8888, true));
        }

        if (landmarkMarkerIcon == null) {
            SDebug.Error(LOG_TAG, "Landmark Marker Icon is null");
            return;
        }

        for(Iterator<Marker> i = allLandmarksMarkers.iterator(); i.hasNext();i.next().remove());
        for(Iterator<Circle> i = allLandmarksCircles.iterator(); i.hasNext();i.next().remove());

        allLandmarksCircles.clear();
        allLandmarksMarkers.clear();

        allLandmarksIds.clear();

        if (!show) {
            return;
        }

        for(Iterator<Landmark> i = landmarks.iterator(); i.hasNext();) {
            Landmark landmark = i.next();

            // Skips a landmark whose id was already drawn earlier in the same list.
            if (allLandmarksIds.contains(landmark.id)) continue;

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(landmark.location.latitude, landmark.location.longitude));
            markerOptions.title(landmark.name);
            markerOptions.icon(landmarkMarkerIcon);

            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(landmark.location.latitude, landmark.location.longitude));
            circleOptions.clickable(false);
            // Multiplies the radius by 1609.34, converting from miles to the meters the circle
            // expects. For example, a radius of 0.5 becomes 804.67 m.
            circleOptions.radius(landmark.radius * 1609.34);
            circleOptions.strokePattern(Arrays.asList(new PatternItem[] {new Dot()}));
            // These are ARGB strings; the leading 59 gives the stroke and fill about 35% opacity.
            circleOptions.strokeColor(Color.parseColor("#59570E06"));
            circleOptions.fillColor(Color.parseColor("#597c231e"));

            allLandmarksCircles.add(map.addCircle(circleOptions));
            allLandmarksMarkers.add(map.addMarker(markerOptions));

            allLandmarksIds.add(landmark.id);
        }
    }

    /**
     * Clears the previous polygons, then, when show is true, draws one polygon per geofence. The
     * polygons come from the logged-in user's alert definitions, not from the geofences argument.
     */
    @Override
    public void onShowGeofencesChangedHandler(boolean show, ArrayList<Geofence> geofences) {

        if (map == null) return;

        for(Iterator<Polygon> i = allGeofencesPolygons.iterator(); i.hasNext();i.next().remove());

        allGeofencesPolygons.clear();
        allGeofencesIds.clear();

        if (!show) {
            return;
        }

        Position _position = null;

        for (int i = 0; i < AppParams.loggedUser.alertDefinitions.size(); i++) {

            AlertDefinition alertDefinition = AppParams.loggedUser.alertDefinitions.get(i);

            // Deactivated alerts, alerts without a geofence and geofences without points are
            // skipped, as are geofence ids already drawn in this pass.
            if (alertDefinition.isDeactivated) continue;
            if (alertDefinition.geofence == null)  continue;
            if (alertDefinition.geofence.points == null) continue;

            if (allGeofencesIds.contains(alertDefinition.geofence.id)) continue;

            ArrayList<LatLng> outerPoints = new ArrayList<>();

            for (Iterator<Position> innerIterator = alertDefinition.geofence.points.iterator(); innerIterator.hasNext();) {
                _position = innerIterator.next();

                outerPoints.add(new LatLng(_position.latitude, _position.longitude));
            }

            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(outerPoints);
            polygonOptions.strokeWidth(2f);

            // The stored colors have any '#' removed and an alpha prefix added: 59 for the fill,
            // CC for the border. For example, "#FF0000" becomes "#59FF0000". Only six-digit colors
            // give a string that Color.parseColor accepts.
            String fillColor = alertDefinition.geofence.fillHexColor;
            fillColor = fillColor.replace("#", "");

            String borderColor = alertDefinition.geofence.edgeHexColor;
            borderColor = borderColor.replace("#", "");


            polygonOptions.fillColor(Color.parseColor("#59" + fillColor));
            polygonOptions.strokeColor(Color.parseColor("#CC" + borderColor));
            // Makes the polygon clickable, so the map can report click events for it.
            polygonOptions.clickable(true);

            allGeofencesPolygons.add(map.addPolygon(polygonOptions));
            allGeofencesIds.add(alertDefinition.geofence.id);
        }
    }

    @Override
    public void onShowTrafficChangedHandler(boolean show) {
        // Turns the library's live traffic layer on or off.
        map.setTrafficEnabled(show);
    }
}
