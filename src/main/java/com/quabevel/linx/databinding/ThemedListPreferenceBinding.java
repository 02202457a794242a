/*
 * Binds the themed_list_preference layout: a LinearLayout root holding a ListView and a TextView.
 * inflate creates the layout and passes its root to bind, which looks up both children and throws
 * a NullPointerException naming the first id that is absent.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ThemedListPreferenceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView list;

    @NonNull
    public final TextView title;

    /**
     * Only bind calls this, once both children have been found.
     */
    private ThemedListPreferenceBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.list = list;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThemedListPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThemedListPreferenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The flag is always false here so that root is this layout's LinearLayout and not the
        // parent.
        View root = inflater.inflate(R.layout.themed_list_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThemedListPreferenceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The list is found under the platform id android.R.id.list, not an app id, so the
            // layout must use that framework id for this lookup to succeed.
            id = android.R.id.list;
            ListView list = (ListView) rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            // The title, unlike the list, uses the app's own id.
            id = R.id.title;
            TextView title = (TextView) rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after both lookups pass.
            return new ThemedListPreferenceBinding((LinearLayout) rootView, list, title);
        }
        // getResourceName also resolves the platform id, so a missing list is reported by its
        // android-package name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
