/*
 * Gives typed access to the views of the fragment_map_osm layout, so callers can reach them
 * without their own lookups. inflate builds the tree from that layout without attaching it, adds
 * it to a parent only on request, then passes the root to bind. bind looks up each required child
 * by ID in a fixed order and calls the private constructor once every lookup has succeeded. The
 * root is stored twice, as the value getRoot returns and as mainScrollview. The first absent ID
 * ends binding with a NullPointerException that names it, so a partly filled binding is never
 * returned.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

import org.osmdroid.views.MapView;

public final class FragmentMapOsmBinding implements ViewBinding {
    /**
     * Refers to the same ScrollView object as mainScrollview. getRoot returns it to callers as the
     * root of the inflated layout.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView ivMapClick;

    @NonNull
    public final ImageView ivMenuSlider;

    @NonNull
    public final ImageView ivMyPosition;

    @NonNull
    public final RelativeLayout loadingLayout;

    @NonNull
    public final ScrollView mainScrollview;

    @NonNull
    public final MapView map;

    @NonNull
    public final RelativeLayout mapLayout;

    @NonNull
    public final RelativeLayout rlDisplayedGroup;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final ImageView transparentImage;

    @NonNull
    public final TextView tvGroupName;

    @NonNull
    public final TextView tvPermissionNotGranted;

    @NonNull
    public final TextView tvRawGPS;

    /**
     * Private, so instances come only from bind, which has already checked each child for null
     * before passing it here.
     */
    private FragmentMapOsmBinding(@NonNull ScrollView rootView, @NonNull ImageView imageView3,
            @NonNull ImageView ivMapClick, @NonNull ImageView ivMenuSlider,
            @NonNull ImageView ivMyPosition, @NonNull RelativeLayout loadingLayout,
            @NonNull ScrollView mainScrollview, @NonNull MapView map,
            @NonNull RelativeLayout mapLayout, @NonNull RelativeLayout rlDisplayedGroup,
            @NonNull TextView textView3, @NonNull ImageView transparentImage,
            @NonNull TextView tvGroupName, @NonNull TextView tvPermissionNotGranted,
            @NonNull TextView tvRawGPS) {
        this.rootView = rootView;
        this.imageView3 = imageView3;
        this.ivMapClick = ivMapClick;
        this.ivMenuSlider = ivMenuSlider;
        this.ivMyPosition = ivMyPosition;
        this.loadingLayout = loadingLayout;
        this.mainScrollview = mainScrollview;
        this.map = map;
        this.mapLayout = mapLayout;
        this.rlDisplayedGroup = rlDisplayedGroup;
        this.textView3 = textView3;
        this.transparentImage = transparentImage;
        this.tvGroupName = tvGroupName;
        this.tvPermissionNotGranted = tvPermissionNotGranted;
        this.tvRawGPS = tvRawGPS;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false. The root is therefore inflated without a container to size
     * its layout params and is left detached.
     */
    @NonNull
    public static FragmentMapOsmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMapOsmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false and adds the view by hand below. LayoutInflater
        // returns the parent instead of the inflated view when it attaches, so this keeps the
        // layout's own root for bind, while a non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_map_osm, parent, false);
        // If attachToParent is true, parent must be non-null, because it is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMapOsmBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it still holds the ID that failed, and
        // the message below uses that ID.
        int id;
        // Any break jumps past the return to the throw at the end of the method. Reaching the
        // return means all thirteen lookups found a view, and a layout with several missing views
        // reports only the first in this order.
        missingId: {
            id = R.id.imageView3;
            // findViewById searches the root and its descendants. The cast throws
            // ClassCastException if the view with this ID is of a different type.
            ImageView imageView3 = (ImageView) rootView.findViewById(id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.ivMapClick;
            ImageView ivMapClick = (ImageView) rootView.findViewById(id);
            if (ivMapClick == null) {
                break missingId;
            }

            id = R.id.ivMenuSlider;
            ImageView ivMenuSlider = (ImageView) rootView.findViewById(id);
            if (ivMenuSlider == null) {
                break missingId;
            }

            id = R.id.ivMyPosition;
            ImageView ivMyPosition = (ImageView) rootView.findViewById(id);
            if (ivMyPosition == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            RelativeLayout loadingLayout = (RelativeLayout) rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            // The root view itself is the main scroll view.
            ScrollView mainScrollview = (ScrollView) rootView;

            id = R.id.map;
            // This is the osmdroid MapView. Here it is only found and checked for presence; no map
            // settings are applied.
            MapView map = (MapView) rootView.findViewById(id);
            if (map == null) {
                break missingId;
            }

            id = R.id.map_layout;
            RelativeLayout mapLayout = (RelativeLayout) rootView.findViewById(id);
            if (mapLayout == null) {
                break missingId;
            }

            id = R.id.rlDisplayedGroup;
            RelativeLayout rlDisplayedGroup = (RelativeLayout) rootView.findViewById(id);
            if (rlDisplayedGroup == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = (TextView) rootView.findViewById(id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.transparent_image;
            ImageView transparentImage = (ImageView) rootView.findViewById(id);
            if (transparentImage == null) {
                break missingId;
            }

            id = R.id.tvGroupName;
            TextView tvGroupName = (TextView) rootView.findViewById(id);
            if (tvGroupName == null) {
                break missingId;
            }

            id = R.id.tvPermissionNotGranted;
            TextView tvPermissionNotGranted = (TextView) rootView.findViewById(id);
            if (tvPermissionNotGranted == null) {
                break missingId;
            }

            id = R.id.tvRawGPS;
            TextView tvRawGPS = (TextView) rootView.findViewById(id);
            if (tvRawGPS == null) {
                break missingId;
            }

            // mainScrollview is passed twice, once as rootView and once as the mainScrollview
            // field, so both fields hold the same view.
            return new FragmentMapOsmBinding(mainScrollview, imageView3, ivMapClick,
                    ivMenuSlider, ivMyPosition, loadingLayout, mainScrollview, map, mapLayout,
                    rlDisplayedGroup, textView3, transparentImage, tvGroupName,
                    tvPermissionNotGranted, tvRawGPS);
        }
        // getResourceName turns the int ID into its full resource name. For example, a missing map
        // view produces a message ending in "com.quabevel.linx:id/map".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
