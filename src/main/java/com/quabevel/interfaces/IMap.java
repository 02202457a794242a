/*
 * Declares a map facade whose map object arrives untyped through onMapReceived; callers move the
 * camera, set the map type, draw markers, geofences and landmarks and forward resume and pause,
 * while a MapInteraction listener hears of camera moves and of info bubbles opening and closing.
 */
package com.quabevel.interfaces;

import android.view.LayoutInflater;

import com.google.android.gms.maps.model.LatLng;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.enums.MapType;

import java.util.ArrayList;

public interface IMap {

    int OSM = 3;
    int GOOGLE = 2;
    int MAPBOX = 1;

    long MYSELF = 0;
    long LABEL_START = 0xFFFFFF;

    String MAP_HYBRID_REQ = "MAP_HYBRID_REQ";
    String MAP_NORMAL_REQ = "MAP_NORMAL_REQ";
    String MAP_SATELLITE_REQ = "MAP_SATELLITE_REQ";
    String MAP_TERRAIN_REQ = "MAP_TERRAIN_REQ";
    String MAP_SHOW_ME = "MAP_SHOW_ME";
    String MAP_LOCATION_REQUEST = "MAP_LOCATION_REQUEST";

    /**
     * Map type codes from 0 to 4; setMapType itself takes a MapType or a String, not these ints.
     */
    int MAP_TYPE_NONE = 0;
    int MAP_TYPE_NORMAL = 1;
    int MAP_TYPE_SATELLITE = 2;
    int MAP_TYPE_TERRAIN = 3;
    int MAP_TYPE_HYBRID = 4;

    interface MapInteraction {

        void onMapLocationChanged(double latitude, double longitude, float zoom);

        void onInfoBubbleOpened(long objectId, LatLng position);

        void onInfoBubbleClosed(long objectId, LatLng position);
    }

    /**
     * Both overloads take the map as Object, one with a LayoutInflater and one with a package
     * name, so the interface names no provider's map class.
     */
    void onMapReceived(Object map, LayoutInflater inflater);

    void onMapReceived(Object map, String packageName);

    boolean isMapAvailable();

    void onResume();

    void refresh();

    void onPause();

    void panZoomMap();

    /**
     * Takes a boxed Long id, while centerZoomContact and updateMarkerPosition take a whole Asset.
     */
    void openInfoBubbleForMarker(Long iContactID);

    void centerZoomMapOnLocation(LatLng latLng, float zoomLevel);

    void centerZoomMapOnLocation(LatLng latLng);

    void setMapType(MapType mapType);

    void setMapType(String packageName);

    void updateMarkerPosition(Asset asset);

    void showContactsOnMap(ArrayList<Asset> contactsList);

    void centerZoomContact(Asset markerContact);

    void openInfoBubble();

    void hideMyselfFromMap();

    void setMapInteractionListener(MapInteraction mapInteraction);

    void showMyselfOnMap(Position newPosition, boolean bShowLabel, boolean bUpdateMapPosition);

    void onShowTrafficChangedHandler(boolean bShowGoogleTraffic);

    void onShowGeofencesChangedHandler(boolean bShowGeofences, ArrayList<Geofence> geofenceList);

    void onShowLandmarksChangedHandler(boolean bShowLandmarks, ArrayList<Landmark> landmarkList);
}
