/*
 * Binds one viewholder_group_expand row: a ConstraintLayout holding a check box, an expand icon,
 * an alert icon and three texts for a name, a count and groupAddHoc. bind resolves every child by
 * id and throws when one is absent, naming it. inflate builds the row, adds it to a parent only if
 * asked, and delegates to bind. The fields are fixed once constructed, and getRoot returns the
 * row.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ViewholderGroupExpandBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView expandIcon;

    @NonNull
    public final TextView groupAddHoc;

    @NonNull
    public final TextView groupCount;

    @NonNull
    public final TextView groupName;

    @NonNull
    public final ImageView ivAlertTriangle;

    /**
     * rlContainer refers to the same ConstraintLayout as rootView.
     */
    @NonNull
    public final ConstraintLayout rlContainer;

    private ViewholderGroupExpandBinding(@NonNull ConstraintLayout rootView,
            @NonNull CheckBox checkBox, @NonNull ImageView expandIcon,
            @NonNull TextView groupAddHoc, @NonNull TextView groupCount,
            @NonNull TextView groupName, @NonNull ImageView ivAlertTriangle,
            @NonNull ConstraintLayout rlContainer) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.expandIcon = expandIcon;
        this.groupAddHoc = groupAddHoc;
        this.groupCount = groupCount;
        this.groupName = groupName;
        this.ivAlertTriangle = ivAlertTriangle;
        this.rlContainer = rlContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewholderGroupExpandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewholderGroupExpandBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the row rather than the parent; the
        // parent is used only for layout parameters. With attachToParent true, parent must not be
        // null, since addView is called on it.
        View root = inflater.inflate(R.layout.viewholder_group_expand, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewholderGroupExpandBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each lookup sets id before searching, so a break leaves the id of the missing view. For
        // example, if only groupCount is missing, checkBox, expandIcon and groupAddHoc are found
        // first, then the block is left with id equal to R.id.groupCount.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = rootView.findViewById(id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.expandIcon;
            ImageView expandIcon = rootView.findViewById(id);
            if (expandIcon == null) {
                break missingId;
            }

            id = R.id.groupAddHoc;
            TextView groupAddHoc = rootView.findViewById(id);
            if (groupAddHoc == null) {
                break missingId;
            }

            id = R.id.groupCount;
            TextView groupCount = rootView.findViewById(id);
            if (groupCount == null) {
                break missingId;
            }

            id = R.id.groupName;
            TextView groupName = rootView.findViewById(id);
            if (groupName == null) {
                break missingId;
            }

            id = R.id.ivAlertTriangle;
            ImageView ivAlertTriangle = rootView.findViewById(id);
            if (ivAlertTriangle == null) {
                break missingId;
            }

            // The inflated root itself serves as rlContainer; a root that is not a
            // ConstraintLayout fails here with ClassCastException.
            ConstraintLayout rlContainer = (ConstraintLayout) rootView;

            return new ViewholderGroupExpandBinding((ConstraintLayout) rootView, checkBox,
                    expandIcon, groupAddHoc, groupCount, groupName, ivAlertTriangle, rlContainer);
        }
        // The message carries the full resource name of the missing view, resolved from the
        // numeric id through the row's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
