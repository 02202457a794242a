/*
 * Binds the custom_barcode_scanner views, which are inflated straight into a caller-supplied
 * parent, so that parent becomes the binding's root. bind finds a BarcodeView, a ViewfinderView
 * and a status TextView, the first two from the com.journeyapps.barcodescanner package, by id
 * under that parent. It returns a binding holding them or throws, naming the first missing id.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.quabevel.linx.R;

public final class CustomBarcodeScannerBinding implements ViewBinding {
    /**
     * Typed as plain View because it is whatever was handed to bind, which after inflate is the
     * caller's parent.
     */
    @NonNull private final View rootView;

    @NonNull public final BarcodeView zxingBarcodeSurface;

    @NonNull public final TextView zxingStatusView;

    @NonNull public final ViewfinderView zxingViewfinderView;

    private CustomBarcodeScannerBinding(@NonNull View rootView,
            @NonNull BarcodeView zxingBarcodeSurface, @NonNull TextView zxingStatusView,
            @NonNull ViewfinderView zxingViewfinderView) {
        this.rootView = rootView;
        this.zxingBarcodeSurface = zxingBarcodeSurface;
        this.zxingStatusView = zxingStatusView;
        this.zxingViewfinderView = zxingViewfinderView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A parent is required because the views are attached into it and it is the view bind
        // searches; there is no binding without a container.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches the views to parent. Its return value is ignored and
        // bind searches the parent instead, and with no attach flag these views always end up in
        // the container.
        inflater.inflate(R.layout.custom_barcode_scanner, parent);
        return bind(parent);
    }

    @NonNull
    public static CustomBarcodeScannerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Lookups run in this order and stop at the first miss, with id left on the view that
            // failed.
            id = R.id.zxing_barcode_surface;
            BarcodeView zxingBarcodeSurface = rootView.findViewById(id);
            if (zxingBarcodeSurface == null) {
                break missingId;
            }

            id = R.id.zxing_status_view;
            TextView zxingStatusView = rootView.findViewById(id);
            if (zxingStatusView == null) {
                break missingId;
            }

            id = R.id.zxing_viewfinder_view;
            ViewfinderView zxingViewfinderView = rootView.findViewById(id);
            if (zxingViewfinderView == null) {
                break missingId;
            }

            // rootView is stored uncast, so any View type serves as the root here.
            return new CustomBarcodeScannerBinding(rootView, zxingBarcodeSurface, zxingStatusView,
                    zxingViewfinderView);
        }
        // Reached only by a break; the failing id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
