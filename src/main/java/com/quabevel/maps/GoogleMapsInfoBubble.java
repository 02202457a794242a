/*
 * Builds the Google Maps info window for a marker by filling one of two views that are inflated
 * once and reused for every marker. A title that parses as a number is treated as an asset id.
 * That asset is looked up in AppParams, or a placeholder is built with the myLocation name and a
 * position parsed from the snippet. Its time, speed, address, name and coordinates are then
 * written into the window view. A title that is not numeric shows only the raw title and the
 * marker coordinates, and the detail section is hidden. Time and speed formats follow the
 * logged-in user's settings when a user is present.
 */
package com.quabevel.maps;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quabevel.classes.Asset;
import com.quabevel.classes.Position;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GoogleMapsInfoBubble implements GoogleMap.InfoWindowAdapter {
    /**
     * Both views are inflated with a null parent, so they sit outside any layout, and each render
     * call overwrites whatever the previous marker left in them.
     */
    private final View mContents;
    private final View mWindow;

    public GoogleMapsInfoBubble(LayoutInflater layoutInflater) {
        this.mWindow = layoutInflater.inflate(R.layout.map_info_bubble_window, null);
        this.mContents = layoutInflater.inflate(R.layout.map_info_bubble_content, null);
    }

    /**
     * This always returns the filled, non-null window view, so the map uses it as the whole
     * bubble.
     */
    public View getInfoWindow(Marker marker) {
        render(marker, this.mWindow);
        return this.mWindow;
    }

    /**
     * render writes into views only when it is given mWindow, so this returns the contents view
     * exactly as it was inflated.
     */
    public View getInfoContents(Marker marker) {
        render(marker, this.mContents);
        return this.mContents;
    }

    private void render(Marker marker, View view) {
        boolean valid;
        long parseLong;
        String string;
        try {
            // A null or non-numeric title throws here, and the catch sends it to the plain-title
            // branch instead of failing the map.
            parseLong = Long.parseLong(marker.getTitle());
            valid = true;
        } catch (Exception e) {
            parseLong = 0;
            valid = false;
            SDebug.Error("Unable to parse Google Maps Info Bubble title");
        }

        if (valid) {
            // Ids above this bound are reduced by it before lookup, for example a title of
            // 16777300 becomes id 85.
            if (parseLong > 16777215L)
                parseLong -= 16777215L;

            Asset asset = null;
            asset = AppParams.FindAssetFromId(parseLong);

            // A missing asset is replaced by a placeholder carrying the parsed id, so the code
            // below never sees a null asset, and its position is rebuilt from the marker snippet.
            if (asset == null) {
                asset = new Asset(parseLong);
                asset.name = SMisc.getString(R.string.myLocation);
                asset.lastStatus.position = new Position(marker.getSnippet());
            }

            if (view == this.mWindow) {
                TextView tvUnitName = view.findViewById(R.id.tvUnitName);
                TextView tvGPSLocation = view.findViewById(R.id.tvGPSLocation);
                TextView tvTimeAgo = view.findViewById(R.id.tvTimeAgo);
                TextView tvSpeed = view.findViewById(R.id.tvSpeed);
                TextView tvStreetView = view.findViewById(R.id.tvStreetView);
                ImageView imgStreetView = view.findViewById(R.id.streetView);
                RelativeLayout rlMapInfoBubbleInfo = view.findViewById(R.id.rlMapInfoBubbleInfo);

                // The section must be made visible again because the non-numeric branch hides it
                // on this same shared view.
                rlMapInfoBubbleInfo.setVisibility(View.VISIBLE);

                Date positionTime = asset.lastStatus.position.positionTime;
                boolean isMph = false;
                boolean isMilitaryTime = false;
                if (AppParams.loggedUser != null) {
                    isMilitaryTime = AppParams.loggedUser.settings.isMilitaryTime;
                    isMph = AppParams.loggedUser.settings.isMph;
                }

                String sdf = isMilitaryTime ? "HH:mm:ss dd.MMM.yyyy" : "hh:mm:ss a dd.MMM.yyy";
                DateFormat timeDateTzFormat = new SimpleDateFormat(sdf, Locale.ENGLISH);
                // A timestamp at the epoch is treated like a missing one and shows the invalidDate
                // text.
                if (positionTime == null || positionTime.getTime() == new Date(0).getTime()) { //If the date is null or it's epoch
                    tvTimeAgo.setText(SMisc.getString(R.string.invalidDate));
                } else {
                    tvTimeAgo.setText(timeDateTzFormat.format(positionTime));
                }

                // For mph the raw speed is scaled by 0.61 and then truncated to an int, so 100 is
                // shown as 61; otherwise the value is shown unchanged.
                double speed = isMph ? asset.lastStatus.position.speed * 0.61 : asset.lastStatus.position.speed;
                if (isMph) {
                    string = SMisc.getString(R.string.speedMph);
                } else {
                    string = SMisc.getString(R.string.speedKph);
                }

                tvSpeed.setText(String.format(string, new Object[]{ (int) speed }));

                string = asset.lastStatus.position.address != null ? asset.lastStatus.position.address : "";
                tvStreetView.setText(string);

                // 0 and 8 are View.VISIBLE and View.GONE, so the street view icon and its text are
                // hidden when there is no address.
                int i = string.length() > 0 ? 0 : 8;
                imgStreetView.setVisibility(i);
                tvStreetView.setVisibility(i);

                tvUnitName.setText(asset.name);
                // Coordinates get four decimals, such as [12.3457,-4.5000], and the default locale
                // decides the decimal separator.
                tvGPSLocation.setText("[" + String.format("%.4f", new Object[]{ asset.lastStatus.position.latitude }) + "," + String.format("%.4f", new Object[]{ asset.lastStatus.position.longitude }) + "]");
            }
        } else {
            if (view == this.mWindow) {
                TextView tvUnitName = view.findViewById(R.id.tvUnitName);
                TextView tvGPSLocation = view.findViewById(R.id.tvGPSLocation);
                RelativeLayout rlMapInfoBubbleInfo = view.findViewById(R.id.rlMapInfoBubbleInfo);

                // With no asset to identify, the bubble falls back to the marker's own title and
                // position.
                tvUnitName.setText(marker.getTitle());
                tvGPSLocation.setText("[" + String.format("%.4f", new Object[]{ marker.getPosition().latitude }) + "," + String.format("%.4f", new Object[]{  marker.getPosition().longitude }) + "]");
                rlMapInfoBubbleInfo.setVisibility(View.GONE);
            }
        }
    }
}
