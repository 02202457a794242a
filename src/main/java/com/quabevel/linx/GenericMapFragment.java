/*
 * Map fragment that fulfils the IMap contract with no map at all. isMapAvailable returns false,
 * and every other IMap method it overrides has an empty body, so callers can hold an IMap whether
 * or not a real map exists. It inflates the fragment_map_google layout and stores its context, and
 * the host activity goes in a static field. It also takes over the options menu and clears it
 * while shown. A list of MapEvents listeners can be added to and removed from.
 */
package com.quabevel.linx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.enums.MapType;
import com.quabevel.interfaces.IMap;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;
import java.util.List;

public class GenericMapFragment extends Fragment  implements IMap {


    private final long MAX = 0xFFFFFF;

    /**
     * Static, so the activity is shared by all instances and is overwritten by whichever one last
     * attached or created its view.
     */
    private static Activity activity;

    private final static String ARG_SECTION_NUMBER = "section_number";

    /**
     * As an ArrayList, this accepts the same listener twice; removeListener removes only the first
     * match.
     */
    protected List<MapEvents> listenersMapEvents = new ArrayList<>();
    public interface MapEvents
    {
        void OnBackToContactsClick();
    }

    public void addListener(MapEvents listener){
        listenersMapEvents.add (listener);
    }

    public void removeListener (MapEvents listener){

        listenersMapEvents.remove (listener);
    }

    private ScrollView mainScrollView;
    private Context context = null;



    public GenericMapFragment() {
    }


    public static GenericMapFragment newInstance(int sectionNumber) {
        return new GenericMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_map_google, container, false);
        context = fragmentView.getContext();
        // The inflated view's context is checked before the cast, since it may not be an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;

            // This asks for the menu to be rebuilt, so the clear below takes effect while this
            // fragment is shown.
            activity.invalidateOptionsMenu();
        }

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, the host's included, so no options show with this
        // fragment.
        menu.clear();
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        SDebug.Error("onAttach");

        // Set here and again in onCreateView, so the field holds whichever context came last.
        context = ctx;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isMapAvailable() {
        // Fixed false, and no method here draws or moves anything; the map calls below have empty
        // bodies.
        return false;
    }

    @Override
    public void setMapInteractionListener(MapInteraction mapInteractionListener) {

    }

    @Override
    public void setMapType(MapType mapType) {

    }

    @Override
    public void setMapType(String mapType) {

    }

    @Override
    public void showMyselfOnMap(Position pos, boolean centerIt, boolean zoomIt) {

    }

    @Override
    public void updateMarkerPosition(Asset client) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void hideMyselfFromMap() {

    }

    @Override
    public void openInfoBubbleForMarker(Long assetId) {

    }

    @Override
    public void openInfoBubble() {

    }



    @Override
    public void centerZoomContact(Asset client) {

    }

    @Override
    public void onMapReceived(Object arg0, LayoutInflater mInflater) {

    }

    @Override
    public void onMapReceived(Object arg0, String layoutName) {

    }



    @Override
    public void centerZoomMapOnLocation(LatLng location) {

    }

    @Override
    public void centerZoomMapOnLocation (LatLng location, float zoomLevel) {

    }

    @Override
    public void showContactsOnMap(ArrayList<Asset> assetsList) {

    }

    @Override
    public void panZoomMap() {

    }

    @Override
    public void onShowTrafficChangedHandler(final boolean showTraffic) {

    }

    @Override
    public void onShowLandmarksChangedHandler(boolean showLandmaks, ArrayList<Landmark> selectedLandmarks) {

    }

    @Override
    public void onShowGeofencesChangedHandler(boolean showGeofences, ArrayList<Geofence> selectedGeofences) {

    }
}
