/*
 * Binds the custom_info_window tree: a LinearLayout root with a badge ImageView and title and
 * snippet TextViews. inflate builds the tree from the resource and passes the root to bind. bind
 * finds the three children by id and returns a complete binding, or throws with the name of the
 * first id not found.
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

public final class CustomInfoWindowBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    @NonNull public final ImageView badge;

    @NonNull public final TextView snippet;

    @NonNull public final TextView title;

    private CustomInfoWindowBinding(@NonNull LinearLayout rootView, @NonNull ImageView badge,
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
    public static CustomInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach; the caller adds the root to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // CustomInfoContentsBinding uses the same ids and view types, but this call inflates
        // custom_info_window, so that layout must declare all three ids itself. False keeps the
        // inflated root as the return value.
        View root = inflater.inflate(R.layout.custom_info_window, parent, false);
        // When true, parent must be non-null or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomInfoWindowBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Only the return leaves this block normally; any miss breaks to the throw with id naming
        // the view that failed.
        missingId: {
            // Order badge, snippet, title decides which id is reported when several are absent.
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

            // The cast runs after all lookups succeed, so a wrong root type surfaces as
            // ClassCastException.
            return new CustomInfoWindowBinding((LinearLayout) rootView, badge, snippet, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
