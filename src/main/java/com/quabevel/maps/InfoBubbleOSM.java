/*
 * Renders the osmdroid info window for a marker tied to either an asset or a landmark, depending
 * on which constructor was used. Each time the window opens it fills the bubble layout. For an
 * asset, the detail section shows time, speed, address and coordinates formatted by the logged-in
 * user's settings. For a landmark, only the name and coordinates appear and the detail section is
 * hidden. One static listener, shared by all instances, is told which object was involved after
 * each render and after each close.
 */
package com.quabevel.maps;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Landmark;
import com.quabevel.classes.Position;
import com.quabevel.libs.AppParams;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class InfoBubbleOSM extends MarkerInfoWindow {

    /**
     * The field is static, so setting a listener replaces it for every bubble, and null turns the
     * callbacks off.
     */
    private static OnInfoBubbleRendered infoBubbleRenderedDelegate;
    /**
     * Each constructor sets only one of these two fields. render treats a null asset as a landmark
     * bubble, so landmark must then be non-null.
     */
    public Asset asset = null;
    public Landmark landmark = null;

    public static void setOnInfoBubbleRenderedListener(OnInfoBubbleRendered p) { infoBubbleRenderedDelegate = p; }

    public InfoBubbleOSM(int i, MapView mapView, Asset asset) {
        super(i, mapView);
        this.asset = asset;
    }

    public InfoBubbleOSM(int i, MapView mapView, Landmark landmark) {
        super(i, mapView);
        this.landmark = landmark;
    }

    /**
     * The bubble is re-rendered into mView, the base class's inflated layout, on every open, so
     * data changed since the last opening is shown.
     */
    @Override public void onOpen(Object o) {
        render(mView);
    }

    @Override public void onClose() {
        super.onClose();

        // An asset is checked first, matching the choice render makes.
        if (asset != null && infoBubbleRenderedDelegate != null) infoBubbleRenderedDelegate.onClosed(asset);
        else if (landmark != null && infoBubbleRenderedDelegate != null) infoBubbleRenderedDelegate.onClosed(landmark);
    }

    private void render(View view) {
        String string;

        // This flag picks the whole layout: asset details, or only the landmark's name and
        // coordinates.
        boolean isAsset = asset != null;

        RelativeLayout rlMapInfoBubbleInfo = (RelativeLayout)view.findViewById(R.id.rlMapInfoBubbleInfo);
        TextView tvUnitName = (TextView)view.findViewById(R.id.tvUnitName);
        TextView tvGPSLocation = (TextView)view.findViewById(R.id.tvGPSLocation);
        TextView tvTimeAgo = (TextView)view.findViewById(R.id.tvTimeAgo);
        TextView tvSpeed = (TextView)view.findViewById(R.id.tvSpeed);
        TextView tvStreetView = (TextView)view.findViewById(R.id.tvStreetView);
        ImageView imgStreetView = (ImageView)view.findViewById(R.id.streetView);

        // The section is set on every render because the layout may have been left hidden or shown
        // by an earlier state.
        rlMapInfoBubbleInfo.setVisibility(isAsset ? View.VISIBLE : View.GONE);

        if (isAsset) {
            if (asset == null) {
                asset = new Asset(0l);
                asset.name = SMisc.getString(R.string.myLocation);
                asset.lastStatus.position = new Position();
            }

            Date positionTime = asset.lastStatus.position.positionTime;

            boolean isMph = false;
            boolean isMilitaryTime = false;
            if (AppParams.loggedUser != null) {
                isMilitaryTime = AppParams.loggedUser.settings.isMilitaryTime;
                isMph = AppParams.loggedUser.settings.isMph;
            }

            String sdf = isMilitaryTime ? "HH:mm:ss dd.MMM.yyyy" : "hh:mm:ss a dd.MMM.yyy";
            DateFormat timeDateTzFormat = new SimpleDateFormat(sdf, Locale.ENGLISH);
            // A null or epoch timestamp shows the invalidDate text in place of a 1970 date.
            if (positionTime == null || positionTime.getTime() == new Date(0).getTime()) { //If the date is null or it's epoch
                tvTimeAgo.setText(SMisc.getString(R.string.invalidDate));
            } else {
                tvTimeAgo.setText(timeDateTzFormat.format(positionTime));
            }

            // For mph the raw speed is scaled by 0.61 and then truncated, so 50 gives 30.5, which
            // is shown as 30.
            double speed = isMph ? asset.lastStatus.position.speed * 0.61 : asset.lastStatus.position.speed;
            if (isMph)
                string = SMisc.getString(R.string.speedMph);
            else
                string = SMisc.getString(R.string.speedKph);

            tvSpeed.setText(String.format(string, new Object[]{ (int) speed }));

            string = asset.lastStatus.position.address != null ? asset.lastStatus.position.address : "";
            tvStreetView.setText(string);

            // 0 and 8 are View.VISIBLE and View.GONE, so the street view icon and its text are
            // hidden when there is no address.
            int viewStatus = string.length() > 0 ? 0 : 8;
            imgStreetView.setVisibility(viewStatus);
            tvStreetView.setVisibility(viewStatus);

            tvUnitName.setText(asset.name);
            tvGPSLocation.setText("[" + String.format("%.4f", new Object[]{asset.lastStatus.position.latitude}) + "," + String.format("%.4f", new Object[]{asset.lastStatus.position.longitude})+ "]");

            // The listener is called only after every field has been set.
            if (infoBubbleRenderedDelegate != null) infoBubbleRenderedDelegate.onRendered(asset);
        } else {
            tvUnitName.setText(landmark.name);
            tvGPSLocation.setText("[" + String.format("%.4f", new Object[]{landmark.location.latitude}) + "," + String.format("%.4f", new Object[]{landmark.location.longitude})+ "]");

            if (infoBubbleRenderedDelegate != null) infoBubbleRenderedDelegate.onRendered(landmark);
        }
    }

    /**
     * The overloads let one listener tell asset bubbles from landmark bubbles, and onClosed runs
     * after the base class has closed the window.
     */
    public interface OnInfoBubbleRendered {
        void onRendered(Asset objectWithAsset);
        void onRendered(Landmark objectWithLandmark);
        void onClosed(Asset objectWithAsset);
        void onClosed(Landmark objectWithLandmark);
    }
}
