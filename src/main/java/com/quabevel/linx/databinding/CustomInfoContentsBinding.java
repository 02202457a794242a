/*
 * Binds the custom_info_contents tree: a LinearLayout root with a badge ImageView and title and
 * snippet TextViews. inflate builds the tree and passes the root to bind. bind resolves the three
 * children by id in the order badge, snippet, title, and either returns a binding holding all of
 * them or throws naming the first missing id.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CustomInfoContentsBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageView badge;

    @NonNull public final TextView snippet;

    @NonNull public final TextView title;

    private CustomInfoContentsBinding(@NonNull LinearLayout rootView, @NonNull ImageView badge,
            @NonNull TextView snippet, @NonNull TextView title) {
        this.rootView = rootView;
        this.badge = badge;
        this.snippet = snippet;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomInfoContentsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no container layout parameters and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomInfoContentsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False makes inflate return the new root instead of the parent, which is what bind must
        // receive.
        View root = inflater.inflate(R.layout.custom_info_contents, parent, false);
        // Requires a non-null parent when true, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomInfoContentsBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each null check breaks out of this block to the throw below, carrying the id set just
        // before it. If snippet and title were both absent, only snippet is named.
        missingId: {
            id = R.id.badge;
            ImageView badge = rootView.findViewById(id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.snippet;
            TextView snippet = rootView.findViewById(id);
            if (snippet == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The root cast happens after the three lookups, so a non-LinearLayout root fails with
            // ClassCastException, not the missing-view message.
            return new CustomInfoContentsBinding((LinearLayout) rootView, badge, snippet, title);
        }
        // Converts the id left by the failing check into its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
