/*
 * Holds direct references to the views of one viewholder_contact row: a LinearLayout with an icon,
 * id and name texts, and three image views. inflate creates the row and passes it to bind, which
 * looks up each child by id and fails with an exception naming the first one missing. getRoot then
 * returns the row itself.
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

public final class ViewholderContactBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView contactIcon;

    @NonNull
    public final TextView contactId;

    @NonNull
    public final TextView contactName;

    @NonNull
    public final ImageView ivMap;

    @NonNull
    public final ImageView ivMsg;

    @NonNull
    public final ImageView ivPTT;

    /**
     * rlRow is the same object as rootView, not a child of it.
     */
    @NonNull
    public final LinearLayout rlRow;

    private ViewholderContactBinding(@NonNull LinearLayout rootView, @NonNull ImageView contactIcon,
            @NonNull TextView contactId, @NonNull TextView contactName, @NonNull ImageView ivMap,
            @NonNull ImageView ivMsg, @NonNull ImageView ivPTT, @NonNull LinearLayout rlRow) {
        this.rootView = rootView;
        this.contactIcon = contactIcon;
        this.contactId = contactId;
        this.contactName = contactName;
        this.ivMap = ivMap;
        this.ivMsg = ivMsg;
        this.ivPTT = ivPTT;
        this.rlRow = rlRow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewholderContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewholderContactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the row itself rather than the
        // parent, while the parent still supplies layout parameters. The row is added afterwards
        // only on request, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.viewholder_contact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewholderContactBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Lookups run in field order, so the id reported is the first missing one in that order.
        // For example, if ivMap and ivPTT are both absent, the exception names ivMap.
        missingId: {
            id = R.id.contactIcon;
            ImageView contactIcon = rootView.findViewById(id);
            if (contactIcon == null) {
                break missingId;
            }

            id = R.id.contactId;
            TextView contactId = rootView.findViewById(id);
            if (contactId == null) {
                break missingId;
            }

            id = R.id.contactName;
            TextView contactName = rootView.findViewById(id);
            if (contactName == null) {
                break missingId;
            }

            id = R.id.ivMap;
            ImageView ivMap = rootView.findViewById(id);
            if (ivMap == null) {
                break missingId;
            }

            id = R.id.ivMsg;
            ImageView ivMsg = rootView.findViewById(id);
            if (ivMsg == null) {
                break missingId;
            }

            id = R.id.ivPTT;
            ImageView ivPTT = rootView.findViewById(id);
            if (ivPTT == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other root type fails here with
            // ClassCastException.
            LinearLayout rlRow = (LinearLayout) rootView;

            return new ViewholderContactBinding((LinearLayout) rootView, contactIcon, contactId,
                    contactName, ivMap, ivMsg, ivPTT, rlRow);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
