/*
 * Wraps the tasks_layout root ConstraintLayout and its three required children: a
 * FragmentContainerView, an ImageView and a TextView. inflate inflates the layout and passes the
 * root to bind, and bind may also be called on an existing view. bind checks each child by id in
 * turn and throws a NullPointerException naming the first missing id.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class TasksLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FragmentContainerView fragmentContainerView;

    @NonNull
    public final ImageView ivRefresh;

    @NonNull
    public final TextView tvRefresh;

    /**
     * This is reached only from bind, with every argument already checked for null.
     */
    private TasksLayoutBinding(@NonNull ConstraintLayout rootView,
            @NonNull FragmentContainerView fragmentContainerView, @NonNull ImageView ivRefresh,
            @NonNull TextView tvRefresh) {
        this.rootView = rootView;
        this.fragmentContainerView = fragmentContainerView;
        this.ivRefresh = ivRefresh;
        this.tvRefresh = tvRefresh;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TasksLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root is inflated detached and the caller attaches getRoot.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TasksLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is refused here so that root is the layout's own ConstraintLayout, which bind
        // casts, and not the parent.
        View root = inflater.inflate(R.layout.tasks_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TasksLayoutBinding bind(@NonNull View rootView) {
        int id;
        // On a failed lookup, control leaves this labeled block with id naming the missing view
        // and skips the constructor call.
        missingId: {
            id = R.id.fragment_container_view;
            // The container is required; a layout without fragment_container_view fails here
            // before the refresh views are checked.
            FragmentContainerView fragmentContainerView = (FragmentContainerView) rootView.findViewById(id);
            if (fragmentContainerView == null) {
                break missingId;
            }

            id = R.id.iv_refresh;
            ImageView ivRefresh = (ImageView) rootView.findViewById(id);
            if (ivRefresh == null) {
                break missingId;
            }

            id = R.id.tv_refresh;
            TextView tvRefresh = (TextView) rootView.findViewById(id);
            if (tvRefresh == null) {
                break missingId;
            }

            // The root cast happens after all three lookups, so a root of the wrong class throws
            // ClassCastException and not the missing-id error.
            return new TasksLayoutBinding((ConstraintLayout) rootView, fragmentContainerView,
                    ivRefresh, tvRefresh);
        }
        // The resource name, for example com.quabevel.linx:id/iv_refresh, replaces the numeric id
        // in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
