/*
 * Binds the complete_action_using_el tree: a RelativeLayout root with three LinearLayouts, three
 * ImageViews and four TextViews. inflate creates the tree from the resource and passes the root to
 * bind. bind looks up all ten children by id and returns a binding with every field set, or throws
 * naming the first id it could not resolve. Callers reach the parts through the public final
 * fields and the root through getRoot.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CompleteActionUsingElBinding implements ViewBinding {
    /**
     * The root view itself, passed to bind and cast; it is not among the ten children found by id.
     */
    @NonNull private final RelativeLayout rootView;

    @NonNull public final ImageView cameraIcon;

    @NonNull public final TextView cameraText;

    @NonNull public final TextView dialogTitle;

    @NonNull public final ImageView filePickerIcon;

    @NonNull public final TextView filePickerText;

    @NonNull public final ImageView galleryIcon;

    @NonNull public final TextView galleryText;

    @NonNull public final LinearLayout llCamera;

    @NonNull public final LinearLayout llFilePicker;

    @NonNull public final LinearLayout llGallery;

    private CompleteActionUsingElBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView cameraIcon, @NonNull TextView cameraText,
            @NonNull TextView dialogTitle, @NonNull ImageView filePickerIcon,
            @NonNull TextView filePickerText, @NonNull ImageView galleryIcon,
            @NonNull TextView galleryText, @NonNull LinearLayout llCamera,
            @NonNull LinearLayout llFilePicker, @NonNull LinearLayout llGallery) {
        this.rootView = rootView;
        this.cameraIcon = cameraIcon;
        this.cameraText = cameraText;
        this.dialogTitle = dialogTitle;
        this.filePickerIcon = filePickerIcon;
        this.filePickerText = filePickerText;
        this.galleryIcon = galleryIcon;
        this.galleryText = galleryText;
        this.llCamera = llCamera;
        this.llFilePicker = llFilePicker;
        this.llGallery = llGallery;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CompleteActionUsingElBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent there are no container layout parameters and no attach; the caller places
        // the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CompleteActionUsingElBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False keeps the return value as the inflated root, which bind needs; a given parent
        // still contributes layout parameters for that root.
        View root = inflater.inflate(R.layout.complete_action_using_el, parent, false);
        // A true flag needs a non-null parent, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CompleteActionUsingElBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Every failed check jumps past the return to the throw after this block, so the block
        // either returns a complete binding or leaves id pointing at a missing view.
        missingId: {
            // id is set before each lookup. If camera_icon is found but camera_text is not, id
            // holds R.id.camera_text when the break fires, and the eight later lookups are
            // skipped.
            id = R.id.camera_icon;
            ImageView cameraIcon = rootView.findViewById(id);
            if (cameraIcon == null) {
                break missingId;
            }

            id = R.id.camera_text;
            TextView cameraText = rootView.findViewById(id);
            if (cameraText == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView dialogTitle = rootView.findViewById(id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = R.id.file_picker_icon;
            ImageView filePickerIcon = rootView.findViewById(id);
            if (filePickerIcon == null) {
                break missingId;
            }

            id = R.id.file_picker_text;
            TextView filePickerText = rootView.findViewById(id);
            if (filePickerText == null) {
                break missingId;
            }

            id = R.id.gallery_icon;
            ImageView galleryIcon = rootView.findViewById(id);
            if (galleryIcon == null) {
                break missingId;
            }

            id = R.id.gallery_text;
            TextView galleryText = rootView.findViewById(id);
            if (galleryText == null) {
                break missingId;
            }

            id = R.id.ll_camera;
            LinearLayout llCamera = rootView.findViewById(id);
            if (llCamera == null) {
                break missingId;
            }

            id = R.id.ll_file_picker;
            LinearLayout llFilePicker = rootView.findViewById(id);
            if (llFilePicker == null) {
                break missingId;
            }

            id = R.id.ll_gallery;
            LinearLayout llGallery = rootView.findViewById(id);
            if (llGallery == null) {
                break missingId;
            }

            // The root is cast only after all ten children were found, so a root that is not a
            // RelativeLayout raises ClassCastException here rather than the missing-view
            // exception.
            return new CompleteActionUsingElBinding((RelativeLayout) rootView, cameraIcon,
                    cameraText, dialogTitle, filePickerIcon, filePickerText, galleryIcon, galleryText,
                    llCamera, llFilePicker, llGallery);
        }
        // getResourceName gives the package:type/entry form of the id, which makes the message
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
