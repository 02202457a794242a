/*
 * Gives typed access to the tasks_list_item layout, whose root is a CardView holding an ImageView,
 * a PieChart and four TextViews. inflate creates the layout and passes the root to bind, and bind
 * can also be used on a view inflated elsewhere, such as a list row. bind checks each child by id
 * in order and throws a NullPointerException naming the first missing id, so a returned binding
 * has no null fields.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.PieChart;
import com.quabevel.linx.R;

public final class TasksListItemBinding implements ViewBinding {
    /**
     * getRoot returns this same CardView that cvItem holds, since bind passes the root as both.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final CardView cvItem;

    @NonNull
    public final ImageView ivProgress;

    @NonNull
    public final PieChart pcProgress;

    @NonNull
    public final TextView tvCategory;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvPriority;

    @NonNull
    public final TextView tvTitle;

    /**
     * Only bind calls this, after all checks pass. The four TextView parameters share a type, so
     * their argument order must match the field they fill.
     */
    private TasksListItemBinding(@NonNull CardView rootView, @NonNull CardView cvItem,
            @NonNull ImageView ivProgress, @NonNull PieChart pcProgress,
            @NonNull TextView tvCategory, @NonNull TextView tvDescription,
            @NonNull TextView tvPriority, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.cvItem = cvItem;
        this.ivProgress = ivProgress;
        this.pcProgress = pcProgress;
        this.tvCategory = tvCategory;
        this.tvDescription = tvDescription;
        this.tvPriority = tvPriority;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static TasksListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent leaves layout params unresolved; a row meant for a list is
        // usually inflated through the three-argument form with its parent and false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TasksListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is refused so that root is this layout's CardView, which bind casts, and not
        // the parent.
        View root = inflater.inflate(R.layout.tasks_list_item, parent, false);
        // A true flag with a null parent makes addView throw a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TasksListItemBinding bind(@NonNull View rootView) {
        int id;
        // Failed lookups break out of this labeled block with id still holding the missing id.
        missingId: {
            // cvItem is the root cast directly, so it has no lookup and no null check, and it
            // fails with ClassCastException if the root is not a CardView.
            CardView cvItem = (CardView) rootView;

            id = R.id.iv_progress;
            ImageView ivProgress = (ImageView) rootView.findViewById(id);
            if (ivProgress == null) {
                break missingId;
            }

            // The PieChart lookup uses the same findViewById as the platform views, and the cast
            // requires that class under pc_progress.
            id = R.id.pc_progress;
            PieChart pcProgress = (PieChart) rootView.findViewById(id);
            if (pcProgress == null) {
                break missingId;
            }

            id = R.id.tv_category;
            TextView tvCategory = (TextView) rootView.findViewById(id);
            if (tvCategory == null) {
                break missingId;
            }

            id = R.id.tv_description;
            TextView tvDescription = (TextView) rootView.findViewById(id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_priority;
            TextView tvPriority = (TextView) rootView.findViewById(id);
            if (tvPriority == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = (TextView) rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is passed twice: once as the private root and once as the public cvItem
            // field.
            return new TasksListItemBinding((CardView) rootView, cvItem, ivProgress, pcProgress,
                    tvCategory, tvDescription, tvPriority, tvTitle);
        }
        // For example, a layout without tv_title produces a message ending in
        // com.quabevel.linx:id/tv_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
