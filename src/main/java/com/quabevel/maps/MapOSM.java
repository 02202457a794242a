/*
 * Shows tracked assets, the user's own position, landmarks and geofences on an osmdroid MapView
 * through the IMap interface. Nothing is drawn until onMapReceived hands over the MapView, and
 * most public methods return early while map is null. Each asset gets an icon marker and a text
 * label marker. Both are kept in markers, under the asset id and under the id plus the label
 * offset, and they share one InfoBubbleOSM. The id of the open bubble is kept in openedMarkerId,
 * which openInfoBubbleForMarker and the bubble render callback set and the close callback clears,
 * so a bubble can be reopened after its markers are rebuilt.
 */
package com.quabevel.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Geofence;
import com.quabevel.classes.IconType;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.enums.MapType;
import com.quabevel.helpers.MarkerHelper;
import com.quabevel.interfaces.IMap;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class MapOSM implements IMap{

	// offset added to an asset id to key its text label marker
	private static final long INT_COLOR_WHITE = 16777215L;

	private final String LOG_TAG = MapOSM.class.getName();

	private Context 				context 	= null;
	private IMap.MapInteraction 	delegate 	= null;
	private MapView 				map 		= null;

	private Drawable 				landmarkMarkerIcon;
	private Drawable 				myselfMarkerIcon;

	/**
	 * Holds both markers of every shown asset: the icon under the asset id and the label under the
	 * id plus INT_COLOR_WHITE. For example, asset 7 uses key 7 and key 7 plus the offset.
	 */
	private final HashMap<Long, Marker> 	markers 			= new HashMap<>();
	private Marker							myselfMarker;
	/**
	 * Asset id of the bubble shown last, -1 when none and 0 for the myself marker. It is filled
	 * from getAssetIdFromMarkerTitle or from the bubble's asset, so a label marker is recorded as
	 * its plain asset id.
	 */
	private long							openedMarkerId;

	private ArrayList<Marker> 	allLandmarksMarkers 		= new ArrayList<Marker>();
	/**
	 * Ids of the landmarks drawn in the current call, used only to skip a repeated id within one
	 * rebuild.
	 */
	private ArrayList<Long> 	allLandmarksIds 			= new ArrayList<Long>();
	private ArrayList<Polygon> 	allGeofencesPolygons 		= new ArrayList<Polygon>();
	/**
	 * Parallel to allGeofencesPolygons, used to skip a geofence id that appears twice in one
	 * rebuild.
	 */
	private ArrayList<Long> 	allGeofencesIds 			= new ArrayList<Long>();

	/**
	 * Decodes the landmark and myself pin bitmaps once for reuse. It also points the shared
	 * osmdroid Configuration at an osmdroid folder under the app's private files directory and
	 * sets the package name as the user agent for tile requests.
	 */
	public MapOSM(Context context) {
		this.context = context;

		//landmarks
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_landmark_default);
		landmarkMarkerIcon = new BitmapDrawable(context.getResources(), largeIcon);

		//myself
		largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_myself);
		myselfMarkerIcon = new BitmapDrawable(context.getResources(), largeIcon);

		IConfigurationProvider osmConf = Configuration.getInstance();
		File basePath = new File(context.getFilesDir(), "osmdroid");
		basePath.mkdirs(); // make sure it exists

		osmConf.setOsmdroidBasePath(basePath);

		Configuration.getInstance().setUserAgentValue("com.quabevel.linx");
	}

	public void setMapInteractionListener(IMap.MapInteraction delegate) {
		this.delegate = delegate;
	}

	/**
	 * Rebuilds all asset markers from scratch: every existing marker is closed and removed, then
	 * each asset is added again, so a null list just clears them. openedMarkerId is reset to -1,
	 * so openInfoBubble finds nothing until a bubble is opened again.
	 */
	public void showContactsOnMap(ArrayList<Asset> allAssets) {
		if (map == null) return;
		if (allAssets == null) allAssets = new ArrayList<Asset>();
		openedMarkerId = -1;

		for(Marker m : markers.values()) {
			m.closeInfoWindow();
			map.getOverlayManager().remove(m);
		}

		markers.clear();
		for (Asset asset : allAssets) {
			addAssetOnMap(asset);
		}

		map.invalidate();
	}

	/**
	 * Creates the two markers for one asset at its last known position, adds both to the overlays
	 * and returns the icon marker. Callers remove any earlier pair for the same id first, because
	 * markers.put replaces only the map entry and leaves the old overlays drawn.
	 */
	private Marker addAssetOnMap(Asset asset) {
		if (map == null){
			SDebug.Error(LOG_TAG, "===============  map is null ==> return ===============");
			return null;
		}

		long markerId = asset.id;

		InfoBubbleOSM bubble = new InfoBubbleOSM(R.layout.map_info_bubble_window, map, asset);
		Drawable markerIcon = getMarkerIconForAsset(asset);

		// add marker image
		Marker marker = new Marker(map);
		marker.setPosition(new GeoPoint(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude));
		marker.setTitle(asset.id + "");
		marker.setIcon(markerIcon);
		// The icon and the label receive this same bubble object, so tapping either one opens the
		// same InfoBubbleOSM.
		marker.setInfoWindow(bubble);
		marker.setSnippet(asset.lastStatus.position.toJson());
		markers.put(markerId, marker);

		// add marker text
		marker = new Marker(map);
		marker.setPosition(new GeoPoint(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude));
		// getAssetIdFromMarkerTitle removes the offset from this title, so a label marker yields
		// its asset id.
		marker.setTitle((asset.id + INT_COLOR_WHITE) + "");
		marker.setTextLabelBackgroundColor(asset.getMapTextColor(context));
		marker.setTextLabelForegroundColor(Color.WHITE);
		marker.setTextLabelFontSize(SMisc.convertToPixels(context, 13));
		marker.setTextIcon(" " + asset.name + " ");
		// Anchor (0, 1) puts the label's bottom-left corner on the position, so the name extends
		// up and to the right of the point instead of being centred on the icon.
		marker.setAnchor(0f, 1f);
		marker.setInfoWindow(bubble);
		marker.setSnippet(asset.lastStatus.position.toJson());
		markers.put(markerId + INT_COLOR_WHITE, marker);

		// The icon is added before the label, so the label is drawn on top of it.
		map.getOverlays().add(markers.get(markerId));
		map.getOverlays().add(marker);

		return markers.get(markerId);
	}

	/**
	 * Takes the icon from AppParams.iconTypes by the asset's iconId and then tints it. Emergency
	 * status takes priority over everything, an asset that is not on is turned grey, and otherwise
	 * the bitmap is used unchanged.
	 */
	private Drawable getMarkerIconForAsset(Asset asset) {
		IconType type = AppParams.iconTypes.get(asset.iconId);
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), type.resDrawable);
		Drawable markerIcon;
		Bitmap processedBitmap = null;

		Resources resources = context.getResources();

		if (asset.lastStatus.isEmergency) {
			processedBitmap = MarkerHelper.toEmergency(bitmap);
		} else {
			if (!asset.isOn()) {
				processedBitmap = MarkerHelper.toGrayscale(bitmap);
			} else {
				processedBitmap = bitmap;
			}
		}
		markerIcon = new BitmapDrawable(resources, processedBitmap);

		return markerIcon;
	}

	/**
	 * Redraws one asset after a position change and keeps its bubble state. If any bubble for this
	 * asset was open, or either of its markers showed one, the new pair reopens the bubble and the
	 * map recentres on the asset. Nothing happens if the asset has no label marker.
	 */
	public void updateMarkerPosition(Asset asset) {
		if (map == null || asset == null || asset.lastStatus == null) return;

		boolean closeOtherInfoBubble  = false;
		boolean openOtherInfoBubble = false;
		for (InfoWindow infoWindow : InfoWindow.getOpenedInfoWindowsOn(map)) {
			if (!(infoWindow instanceof InfoBubbleOSM)) continue;

			InfoBubbleOSM infoBubbleOSM = (InfoBubbleOSM) infoWindow;
			// The bubble's asset id is compared with both keys used for this asset.
			if (infoBubbleOSM.asset != null && (infoBubbleOSM.asset.id == asset.id || infoBubbleOSM.asset.id == asset.id + INT_COLOR_WHITE)) {
				infoWindow.close();
				closeOtherInfoBubble = true;
			}
		}

		// The label is looked up first; if it is absent the asset was never added through
		// addAssetOnMap, and the method returns without adding it.
		Marker marker = markers.get(asset.id + INT_COLOR_WHITE);
		if (marker == null) {
			return;
		} else {
			if (closeOtherInfoBubble || marker.isInfoWindowShown()) {
				openOtherInfoBubble = true;
			}
		}

		marker.closeInfoWindow();
		map.getOverlayManager().remove(marker);

		marker = markers.get(asset.id);
		if (marker != null) {
			if (openOtherInfoBubble || marker.isInfoWindowShown()) {
				openOtherInfoBubble = true;
			}

			marker.closeInfoWindow();
			map.getOverlayManager().remove(marker);
		}

		marker = addAssetOnMap(asset);
		if (openOtherInfoBubble) {
			marker.showInfoWindow();
			centerZoomMapOnLocation(new LatLng(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude));
		}
		map.invalidate();
	}

	public void centerZoomContact(Asset asset) {
		centerZoomMapOnLocation(new LatLng(asset.lastStatus.position.latitude, asset.lastStatus.position.longitude));
		openInfoBubbleForMarker(asset.id);
	}

	public void centerZoomMapOnLocation(LatLng location) {
		centerZoomMapOnLocation(location, -1);
	}

	/**
	 * A zoom of 2 or less only pans, so the -1 passed by the one-argument overload keeps the
	 * current zoom; for example 15 pans and zooms, while 0 only pans.
	 */
	public void centerZoomMapOnLocation(LatLng location, float zoom) {
		if (map != null){
			GeoPoint initialPosition = new GeoPoint(location.latitude, location.longitude);
			map.getController().animateTo(initialPosition);
			if (zoom > 2){
				map.getController().setZoom(zoom);
			}
		}
	}

	/**
	 * Replaces the myself marker with a new one at position and uses a temporary Asset so
	 * InfoBubbleOSM can render it. The map centres when asked to, or when the opened id is 0 or
	 * equals the label offset, and the bubble also opens when the myself bubble was the open one.
	 */
	public void showMyselfOnMap(Position position, boolean centerMap, boolean openInfoBubble) {
		if (map == null){
			SDebug.Error(LOG_TAG, "map is null ==> return ");
			return;
		}

		boolean shouldCenterMap 	= (centerMap || openedMarkerId == 0 || openedMarkerId == INT_COLOR_WHITE);

		hideMyselfFromMap();

		Asset asset = new Asset();
		asset.lastStatus.position = position;
		asset.name 		= SMisc.getString(R.string.myself);
		InfoBubbleOSM bubble = new InfoBubbleOSM(R.layout.map_info_bubble_window, map, asset);
		myselfMarker = new Marker(map);
		myselfMarker.setInfoWindow(bubble);
		myselfMarker.setPosition(new GeoPoint(position.latitude, position.longitude));
		// The title "0" makes getAssetIdFromMarkerTitle return 0, which is the id
		// openInfoBubbleForMarker treats as the myself marker.
		myselfMarker.setTitle("0");
		myselfMarker.setIcon(myselfMarkerIcon);
		myselfMarker.setSnippet(position.toJson());

		boolean shouldOpenInfoBubble = (openedMarkerId == 0);

		if (shouldCenterMap || shouldOpenInfoBubble) openInfoBubbleForMarker(0L);
		if (shouldCenterMap) centerZoomMapOnLocation(new LatLng(position.latitude, position.longitude));

		map.getOverlays().add(myselfMarker);
	}

	public void hideMyselfFromMap() {
		if (myselfMarker != null) {
			myselfMarker.closeInfoWindow();
			map.getOverlayManager().remove(myselfMarker);
			myselfMarker = null;
		}
	}

	/**
	 * Opens the bubble for an asset id, or for the myself marker when id is 0 and that marker
	 * exists. Asset markers are scanned in HashMap order, and the first whose title parses to the
	 * id wins, icon or label. An id with no marker leaves openedMarkerId unchanged.
	 */
	public void openInfoBubbleForMarker(Long id) {
		if (id == 0 && myselfMarker != null){
			openedMarkerId = 0;
			myselfMarker.showInfoWindow();
			return;
		}

		for (Marker marker : markers.values()) {
			// Label markers parse to their asset id here, so either marker of the asset can
			// match.
			long markerId = getAssetIdFromMarkerTitle(marker);
			if (markerId == id) {
				marker.showInfoWindow();
				openedMarkerId = markerId;

				// Only asset markers notify the delegate; opening the myself bubble returns
				// earlier without a callback.
				if (delegate != null) {
					LatLng latLng = new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
					delegate.onInfoBubbleOpened(markerId, latLng);
				}
				break;
			}
		}
	}

	/**
	 * Reopens the bubble recorded in openedMarkerId, for example after markers are rebuilt. With
	 * -1 nothing matches, and since the myself marker is not in markers, 0 opens nothing here
	 * either.
	 */
	public void openInfoBubble() {
		SDebug.Error(LOG_TAG, "openInfoBubble [current opened one: " + openedMarkerId + "]");
		for (Marker marker : markers.values()) {
			long markerId = getAssetIdFromMarkerTitle(marker);
			if (markerId == openedMarkerId) {
				marker.showInfoWindow();

				if (delegate != null) {
					LatLng latLng = new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
					delegate.onInfoBubbleOpened(getAssetIdFromMarkerTitle(marker), latLng);
				}
				break;
			}
		}
	}

	/**
	 * Parses the numeric title and removes the label offset from values above it, so a label
	 * titled 7 plus the offset and an icon titled 7 both return 7. A title that does not parse is
	 * logged and yields 0.
	 */
	private long getAssetIdFromMarkerTitle(Marker marker) {
		long id = 0;
		try {
			id = Long.parseLong(marker.getTitle());
			if (id > INT_COLOR_WHITE)
				id = id - INT_COLOR_WHITE;
		} catch (Exception e) {
			SDebug.Error("Unable to parse Google Maps Info Bubble title");
		}

		return id;
	}

	public void onShowTrafficChangedHandler(boolean showTraffic) {
		// OSM does not have traffic
	}

	/**
	 * Removes every landmark marker from the previous call, then, if showLandamarks is set, adds
	 * one marker per distinct landmark id. Passing false therefore only removes them. The drawable
	 * fallback applies only if the icon decoded in the constructor is null.
	 */
	public void onShowLandmarksChangedHandler(boolean showLandamarks, ArrayList<Landmark> allLandmarks) {
		if (map == null) return;
		if (landmarkMarkerIcon == null) {
			if (context != null) { landmarkMarkerIcon = SMisc.getDrawable(context, R.drawable.landmark_default); }
		}
		if (landmarkMarkerIcon == null){
			SDebug.Error(LOG_TAG, "Landmark Marker Icon is null");
			return;
		}

		for (Marker current : allLandmarksMarkers) {
			map.getOverlayManager().remove(current);
		}
		allLandmarksMarkers.clear();
		allLandmarksIds.clear();

		if (showLandamarks) {
			for (Landmark landmark : allLandmarks) {
				if (!allLandmarksIds.contains(landmark.id)){
					InfoBubbleOSM bubble = new InfoBubbleOSM(R.layout.map_info_bubble_window, map, landmark);
					Marker marker = new Marker(map);
					marker.setPosition(new GeoPoint(landmark.location.latitude, landmark.location.longitude));
					marker.setTitle(landmark.name);
					marker.setIcon(landmarkMarkerIcon);
					marker.setInfoWindow(bubble);

					map.getOverlays().add(marker);
					allLandmarksIds.add(landmark.id);
					allLandmarksMarkers.add(marker);
				}
			}
		}

		map.invalidate();
    }

	/**
	 * Removes the polygons from the previous call and, if showGeofences is set, draws one
	 * translucent polygon per distinct geofence id.
	 */
	public void onShowGeofencesChangedHandler(boolean showGeofences, ArrayList<Geofence> allGeofences) {
		if (map == null) return;

		for (Polygon currentPolygon : allGeofencesPolygons) {
			map.getOverlayManager().remove(currentPolygon);
		}
		allGeofencesPolygons.clear();
		allGeofencesIds.clear();

		if (showGeofences) {
			for (Geofence geofence : allGeofences) {
				if (!allGeofencesIds.contains(geofence.id)){
					List<GeoPoint> polygonPoints = new ArrayList<GeoPoint>();

					for (Position geoPoint : geofence.points) {
						polygonPoints.add(new GeoPoint(geoPoint.latitude, geoPoint.longitude));
					}

					Polygon polygon = new Polygon();
					// Color.parseColor reads #AARRGGBB, so a fixed alpha byte is put in front of
					// the stored six-digit colour; "#00FF00" becomes "#5900FF00" for the fill, and
					// the edge uses a different alpha.
					polygon.setFillColor(Color.parseColor("#59"+geofence.fillHexColor.replace("#", "")));
					polygon.setStrokeColor(Color.parseColor("#CC"+geofence.edgeHexColor.replace("#", "")));
					polygon.setStrokeWidth(2);

					// need to re-add first point to complete polygon
					polygonPoints.add(polygonPoints.get(0));
					polygon.setPoints(polygonPoints);
					polygon.setTitle(geofence.name);
					map.getOverlayManager().add(polygon);
					allGeofencesPolygons.add(polygon);
					allGeofencesIds.add(geofence.id);
				}
			}
		}
		map.invalidate();
	}

	public void setMapType(MapType type) {
	}

	public void setMapType(String url) {
	}

	public void onMapReceived(Object unknownType, LayoutInflater inflater) {

		onMapReceived(unknownType, inflater, null);

	}

	public void onMapReceived(Object o, String url) {
		onMapReceived(o, null, url);
	}

	/**
	 * unknownType must be a MapView or the cast throws. The method sets up gestures, a minimum
	 * zoom of 3, a delayed move listener and a tap overlay, then registers the bubble callbacks
	 * through a static method of InfoBubbleOSM and chooses the tile source.
	 */
	private void onMapReceived(Object unknownType, LayoutInflater inflater, String url) {
		SDebug.Error(LOG_TAG, "onMapReceived " + (url != null ? url : ""));
		map = (MapView) unknownType;

		map.setMultiTouchControls(true);
		map.setMinZoomLevel(3.0);
		// DelayedMapListener calls through only after 100 ms without another scroll or zoom, so a
		// continuous drag reports once instead of once per frame.
		map.setMapListener(new DelayedMapListener(new MapListener() {
			@Override
			public boolean onZoom(ZoomEvent event) {
				MapOSM.this.onMapLocationOrZoomChanged();

				return true;
			}

			@Override
			public boolean onScroll(ScrollEvent event) {
				MapOSM.this.onMapLocationOrZoomChanged();

				return true;
			}
		}, 100));

		// add transparent overlay so we know when the user is touching the map
		MapEventsOverlay overlayEventos = new MapEventsOverlay(context, new MapEventsReceiver() {
			@Override
			public boolean singleTapConfirmedHelper(GeoPoint p) {
				InfoWindow.getOpenedInfoWindowsOn(map);
				InfoWindow.closeAllInfoWindowsOn(map);

				return false;
			}

			@Override
			public boolean longPressHelper(GeoPoint p) {
				return false;
			}
		});
		// Index 0 places the tap overlay first in the list, beneath every marker and polygon added
		// later.
		map.getOverlays().add(0, overlayEventos);

		InfoBubbleOSM.setOnInfoBubbleRenderedListener(infoBubbleRenderedListener);

		// A null or blank url uses the built-in MAPNIK source; otherwise the url is parsed as a
		// tile template.
		if (url != null && url.trim().length() >= 1 ) {

			ArrayList<String> urls = new ArrayList<String>();

			// A template such as a {s} host followed by {z}/{x}/{y}.png is cut before {z}, and
			// then {s} is replaced by a, b and c to give three base urls. A url without {s} yields
			// three identical entries.
			if (url.contains("${z}/${x}/${y}.png") || url.contains("{z}/{x}/{y}.png")) {
				String finalUrl = url.substring(0, url.contains("${z}/${x}/${y}.png") ? url.indexOf("${z}/${x}/${y}.png") : url.indexOf("{z}/{x}/{y}.png"));

				if (url.contains("${s}")) {
					urls.add(finalUrl.replace("${s}", "a"));
					urls.add(finalUrl.replace("${s}", "b"));
					urls.add(finalUrl.replace("${s}", "c"));
				} else {
					urls.add(finalUrl.replace("{s}", "a"));
					urls.add(finalUrl.replace("{s}", "b"));
					urls.add(finalUrl.replace("{s}", "c"));
				}

			}
            else {
				urls.add("https://a.tile.openstreetmap.org/");
				urls.add("https://b.tile.openstreetmap.org/");
				urls.add("https://c.tile.openstreetmap.org/");
			}

			// Serves zoom levels 1 to 18 with 256-pixel tiles and adds .png to each tile path
			// built under the base urls.
			XYTileSource tileSource = new XYTileSource("Mapnik",
					1, 18, 256, ".png", urls.toArray(new String[urls.size()]));

			map.setTileSource(tileSource);
		}
		else
		{
			OnlineTileSourceBase defaultTile = TileSourceFactory.MAPNIK;
			map.setTileSource(defaultTile);
		}
	}

	/**
	 * When an asset bubble renders, every other bubble is closed, its id is recorded and the
	 * delegate is notified. A landmark bubble only closes the others, and closing the recorded
	 * asset bubble resets openedMarkerId to -1.
	 */
	private InfoBubbleOSM.OnInfoBubbleRendered infoBubbleRenderedListener = new InfoBubbleOSM.OnInfoBubbleRendered() {
		public void onRendered(Asset currentAsset) {
			SDebug.Error(LOG_TAG, "onRendered " + (currentAsset != null ? (currentAsset.name + " | " + currentAsset.lastStatus.position) : ""));

			if (currentAsset != null) {
				closeOtherInfoBubbles(currentAsset);
				openedMarkerId = currentAsset.id;

				if (delegate != null) {
					com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(currentAsset.lastStatus.position.latitude, currentAsset.lastStatus.position.longitude);
					delegate.onInfoBubbleOpened(currentAsset.id, latLng);
				}
			}
		}

		public void onRendered(Landmark currentLandmark) {
			closeOtherInfoBubbles(currentLandmark);
		}

		public void onClosed(Asset currentAsset) {
			SDebug.Error(LOG_TAG, "onClosed " + (currentAsset != null ? (currentAsset.name + " | " + currentAsset.lastStatus.position) : ""));
			if (currentAsset != null && currentAsset.id == openedMarkerId) {
				openedMarkerId = -1;
			}
		}

		public void onClosed(Landmark currentLandmark) {
		}
	};

	/**
	 * Closes every open InfoBubbleOSM except the ones for the given asset, matched by either key,
	 * or for a landmark with the same name. Any other argument closes them all.
	 */
	private void closeOtherInfoBubbles(Object currentInfoBubble) {
		for (InfoWindow iW : InfoWindow.getOpenedInfoWindowsOn(map)) {
			if (!(iW instanceof InfoBubbleOSM)) continue;

			InfoBubbleOSM infoBubble = (InfoBubbleOSM) iW;

			Asset asset = null;
			if (currentInfoBubble instanceof Asset) asset = (Asset) currentInfoBubble;

			Landmark landmark = null;
			if (currentInfoBubble instanceof Landmark) landmark = (Landmark) currentInfoBubble;

			if (asset != null && infoBubble.asset != null &&
					(infoBubble.asset.id == asset.id ||
					infoBubble.asset.id == asset.id + INT_COLOR_WHITE)) {
				continue;
			} else if (landmark != null && infoBubble.landmark != null &&
					infoBubble.landmark.name.equals(landmark.name)) {
				continue;
			}
			iW.close();
		}
	}

	/**
	 * Fits the view to all asset markers. It builds LatLngBounds over every marker and copies them
	 * into a BoundingBox, zooms to the box without animation, then animates to the centre one
	 * level further out so markers on the edge are not at the border. An IllegalStateException
	 * leaves the view unchanged.
	 */
	public void panZoomMap() {
		if (map != null && markers.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for(Marker m : markers.values()) {
				com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(m.getPosition().getLatitude(), m.getPosition().getLongitude());
				builder.include(latLng);
			}

			LatLngBounds bounds = builder.build();

			BoundingBox bb = new BoundingBox();
			bb.setLatNorth(bounds.northeast.latitude);
			bb.setLatSouth(bounds.southwest.latitude);
			bb.setLonEast(bounds.northeast.longitude);
			bb.setLonWest(bounds.southwest.longitude);
			try {
				map.zoomToBoundingBox(bb, false);
				centerZoomMapOnLocation(bounds.getCenter(), (float)map.getProjection().getZoomLevel()-1);
			}
			catch (IllegalStateException ignored) {}
		}
	}

	/**
	 * Reports the centre and zoom to the delegate, but skips a centre with a zero coordinate and a
	 * truncated zoom of 3, the minimum set in onMapReceived. For example, 3.7 is skipped and 4.0
	 * is reported.
	 */
	private void onMapLocationOrZoomChanged() {
		double latitude = map.getMapCenter().getLatitude();
		double longitude = map.getMapCenter().getLongitude();
		float zoom = (float)map.getProjection().getZoomLevel();

		if (this.delegate != null && latitude != 0 && longitude != 0 && (int)zoom != 3) {
			this.delegate.onMapLocationChanged(latitude, longitude, zoom);
		}
	}

	public void onPause() {
		if (map != null) {
			map.onPause();
		}
	}
	public void onResume() {
		if (map != null) {
			map.onResume();
		}
	}
	public void refresh() {
		if (map != null) {
			map.onPause();
			map.onResume();
			map.invalidate();
		}
	}

	@Override
	public boolean isMapAvailable() {
		return map != null;
	}
}
