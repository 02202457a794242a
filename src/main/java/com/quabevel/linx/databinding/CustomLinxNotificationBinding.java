/*
 * Binds the custom_linx_notification tree: a RelativeLayout root holding three ImageViews, a
 * nested RelativeLayout and two TextViews. inflate builds the tree and hands the root to bind.
 * bind looks up six children by id and also stores the root a second time as the layout field. The
 * result is a binding with seven public views, or a NullPointerException naming the first id that
 * could not be found.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CustomLinxNotificationBinding implements ViewBinding {
    @NonNull private final RelativeLayout rootView;

    @NonNull public final ImageView imageApp;

    @NonNull public final ImageView imagePic;

    @NonNull public final ImageView ivBackground;

    /**
     * Not a child: bind fills it with the root cast to RelativeLayout, so it is the same object
     * getRoot returns.
     */
    @NonNull public final RelativeLayout layout;

    /**
     * Found by id rel_lyt, distinct from layout, which is the root.
     */
    @NonNull public final RelativeLayout relLyt;

    @NonNull public final TextView text;

    @NonNull public final TextView title;

    private CustomLinxNotificationBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView imageApp, @NonNull ImageView imagePic, @NonNull ImageView ivBackground,
            @NonNull RelativeLayout layout, @NonNull RelativeLayout relLyt, @NonNull TextView text,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.imageApp = imageApp;
        this.imagePic = imagePic;
        this.ivBackground = ivBackground;
        this.layout = layout;
        this.relLyt = relLyt;
        this.text = text;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomLinxNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and no container layout parameters are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomLinxNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False makes inflate return the new root, which bind needs, rather than the parent.
        View root = inflater.inflate(R.layout.custom_linx_notification, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomLinxNotificationBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // id is updated before each lookup. If image_pic is absent, the break leaves id at
            // R.id.image_pic and the message names it, even if later ids are also missing.
            id = R.id.image_app;
            ImageView imageApp = rootView.findViewById(id);
            if (imageApp == null) {
                break missingId;
            }

            id = R.id.image_pic;
            ImageView imagePic = rootView.findViewById(id);
            if (imagePic == null) {
                break missingId;
            }

            id = R.id.ivBackground;
            ImageView ivBackground = rootView.findViewById(id);
            if (ivBackground == null) {
                break missingId;
            }

            // Taken from the root without a lookup or null check, between the ivBackground and
            // rel_lyt checks. A root that is not a RelativeLayout fails here with
            // ClassCastException once the three image lookups have passed.
            RelativeLayout layout = (RelativeLayout) rootView;

            id = R.id.rel_lyt;
            RelativeLayout relLyt = rootView.findViewById(id);
            if (relLyt == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // Casts the root again for the private rootView field; by now the cast at layout has
            // already succeeded.
            return new CustomLinxNotificationBinding((RelativeLayout) rootView, imageApp, imagePic,
                    ivBackground, layout, relLyt, text, title);
        }
        // Reached only through a break, and turns the recorded id into its resource name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
