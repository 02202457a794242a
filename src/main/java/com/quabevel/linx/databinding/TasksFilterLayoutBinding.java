/*
 * Holds typed references to the views of the tasks_filter_layout, whose root is a
 * ConstraintLayout. The children are ten Buttons, one Spinner, three nested ConstraintLayouts,
 * three CardViews, twelve TextViews and one SwitchCompat. An instance comes from inflate, which
 * inflates the layout and hands its root to bind, or from bind on an existing view. bind resolves
 * all thirty children by id, one after another, and stops at the first one that is absent with a
 * NullPointerException carrying that id's resource name. Because the constructor runs only after
 * every lookup has passed, a returned binding never holds a null field.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class TasksFilterLayoutBinding implements ViewBinding {
    /**
     * This root is the layout's outermost ConstraintLayout. It is a different view from clOrder,
     * clPriority and clSort, which bind finds by id inside it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The fields appear in alphabetical order of their ids. bind looks them up and the constructor
     * receives them in that same order.
     */
    @NonNull
    public final Button btnAll;

    @NonNull
    public final Button btnAscending;

    @NonNull
    public final Button btnDate;

    @NonNull
    public final Button btnDescending;

    @NonNull
    public final Button btnHigh;

    @NonNull
    public final Button btnHighest;

    @NonNull
    public final Button btnLow;

    @NonNull
    public final Button btnMedium;

    @NonNull
    public final Button btnName;

    @NonNull
    public final Button btnPriority;

    /**
     * This is the only Spinner field; if the layout has no category_value view, bind fails at this
     * lookup like any other.
     */
    @NonNull
    public final Spinner categoryValue;

    /**
     * bind casts each found view to the declared class. A view of another class under this id, or
     * under the CardView ids below, throws ClassCastException rather than the missing-id error.
     */
    @NonNull
    public final ConstraintLayout clOrder;

    @NonNull
    public final ConstraintLayout clPriority;

    @NonNull
    public final ConstraintLayout clSort;

    @NonNull
    public final CardView cvOrder;

    @NonNull
    public final CardView cvPriority;

    @NonNull
    public final CardView cvSort;

    /**
     * Both showUnassigned, a plain TextView, and unassignedSwitch, the SwitchCompat, must be
     * present, since neither lookup is optional.
     */
    @NonNull
    public final TextView showUnassigned;

    @NonNull
    public final TextView tvApply;

    @NonNull
    public final TextView tvCategory;

    @NonNull
    public final TextView tvClear;

    @NonNull
    public final TextView tvEndDate;

    @NonNull
    public final TextView tvEndDateValue;

    @NonNull
    public final TextView tvOrder;

    @NonNull
    public final TextView tvSelectPriorityTitle;

    @NonNull
    public final TextView tvSortBy;

    @NonNull
    public final TextView tvStartDate;

    @NonNull
    public final TextView tvStartDateValue;

    @NonNull
    public final TextView tvUnderline;

    @NonNull
    public final SwitchCompat unassignedSwitch;

    /**
     * The ten Button parameters, like the twelve TextView ones, share one type. Swapping two
     * arguments of the same type still compiles but stores the wrong view in a field, so the
     * argument order in bind must match this list exactly.
     */
    private TasksFilterLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAll,
            @NonNull Button btnAscending, @NonNull Button btnDate, @NonNull Button btnDescending,
            @NonNull Button btnHigh, @NonNull Button btnHighest, @NonNull Button btnLow,
            @NonNull Button btnMedium, @NonNull Button btnName, @NonNull Button btnPriority,
            @NonNull Spinner categoryValue, @NonNull ConstraintLayout clOrder,
            @NonNull ConstraintLayout clPriority, @NonNull ConstraintLayout clSort,
            @NonNull CardView cvOrder, @NonNull CardView cvPriority, @NonNull CardView cvSort,
            @NonNull TextView showUnassigned, @NonNull TextView tvApply,
            @NonNull TextView tvCategory, @NonNull TextView tvClear, @NonNull TextView tvEndDate,
            @NonNull TextView tvEndDateValue, @NonNull TextView tvOrder,
            @NonNull TextView tvSelectPriorityTitle, @NonNull TextView tvSortBy,
            @NonNull TextView tvStartDate, @NonNull TextView tvStartDateValue,
            @NonNull TextView tvUnderline, @NonNull SwitchCompat unassignedSwitch) {
        this.rootView = rootView;
        this.btnAll = btnAll;
        this.btnAscending = btnAscending;
        this.btnDate = btnDate;
        this.btnDescending = btnDescending;
        this.btnHigh = btnHigh;
        this.btnHighest = btnHighest;
        this.btnLow = btnLow;
        this.btnMedium = btnMedium;
        this.btnName = btnName;
        this.btnPriority = btnPriority;
        this.categoryValue = categoryValue;
        this.clOrder = clOrder;
        this.clPriority = clPriority;
        this.clSort = clSort;
        this.cvOrder = cvOrder;
        this.cvPriority = cvPriority;
        this.cvSort = cvSort;
        this.showUnassigned = showUnassigned;
        this.tvApply = tvApply;
        this.tvCategory = tvCategory;
        this.tvClear = tvClear;
        this.tvEndDate = tvEndDate;
        this.tvEndDateValue = tvEndDateValue;
        this.tvOrder = tvOrder;
        this.tvSelectPriorityTitle = tvSelectPriorityTitle;
        this.tvSortBy = tvSortBy;
        this.tvStartDate = tvStartDate;
        this.tvStartDateValue = tvStartDateValue;
        this.tvUnderline = tvUnderline;
        this.unassignedSwitch = unassignedSwitch;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TasksFilterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and false inflate the layout on its own, so the caller must add getRoot to
        // a container before it is shown.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TasksFilterLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is always refused here so that root is the layout's ConstraintLayout, the view
        // bind expects, and not the parent.
        View root = inflater.inflate(R.layout.tasks_filter_layout, parent, false);
        // Attaching afterwards through addView needs a real parent; with a null parent and true
        // this throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TasksFilterLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Every failed check jumps out of this labeled block. At that point id still holds the id
        // whose lookup failed, which is what the code after the block reports.
        missingId: {
            // Each step stores id before searching for it, so a failure at this first lookup
            // reports btn_all rather than a stale value.
            id = R.id.btn_all;
            Button btnAll = (Button) rootView.findViewById(id);
            if (btnAll == null) {
                break missingId;
            }

            id = R.id.btn_ascending;
            Button btnAscending = (Button) rootView.findViewById(id);
            if (btnAscending == null) {
                break missingId;
            }

            id = R.id.btn_date;
            Button btnDate = (Button) rootView.findViewById(id);
            if (btnDate == null) {
                break missingId;
            }

            id = R.id.btn_descending;
            Button btnDescending = (Button) rootView.findViewById(id);
            if (btnDescending == null) {
                break missingId;
            }

            // The btn_high lookup comes before btn_highest. A missing btn_high is therefore
            // reported even when btn_highest is missing too, because bind reports only the first
            // failure.
            id = R.id.btn_high;
            Button btnHigh = (Button) rootView.findViewById(id);
            if (btnHigh == null) {
                break missingId;
            }

            id = R.id.btn_highest;
            Button btnHighest = (Button) rootView.findViewById(id);
            if (btnHighest == null) {
                break missingId;
            }

            id = R.id.btn_low;
            Button btnLow = (Button) rootView.findViewById(id);
            if (btnLow == null) {
                break missingId;
            }

            id = R.id.btn_medium;
            Button btnMedium = (Button) rootView.findViewById(id);
            if (btnMedium == null) {
                break missingId;
            }

            id = R.id.btn_name;
            Button btnName = (Button) rootView.findViewById(id);
            if (btnName == null) {
                break missingId;
            }

            id = R.id.btn_priority;
            Button btnPriority = (Button) rootView.findViewById(id);
            if (btnPriority == null) {
                break missingId;
            }

            // The checks run in a fixed order. If both category_value and tv_apply were absent,
            // only category_value would appear in the exception.
            id = R.id.category_value;
            Spinner categoryValue = (Spinner) rootView.findViewById(id);
            if (categoryValue == null) {
                break missingId;
            }

            id = R.id.cl_order;
            ConstraintLayout clOrder = (ConstraintLayout) rootView.findViewById(id);
            if (clOrder == null) {
                break missingId;
            }

            id = R.id.cl_priority;
            ConstraintLayout clPriority = (ConstraintLayout) rootView.findViewById(id);
            if (clPriority == null) {
                break missingId;
            }

            id = R.id.cl_sort;
            ConstraintLayout clSort = (ConstraintLayout) rootView.findViewById(id);
            if (clSort == null) {
                break missingId;
            }

            id = R.id.cv_order;
            CardView cvOrder = (CardView) rootView.findViewById(id);
            if (cvOrder == null) {
                break missingId;
            }

            id = R.id.cv_priority;
            CardView cvPriority = (CardView) rootView.findViewById(id);
            if (cvPriority == null) {
                break missingId;
            }

            id = R.id.cv_sort;
            CardView cvSort = (CardView) rootView.findViewById(id);
            if (cvSort == null) {
                break missingId;
            }

            // From here bind resolves the twelve TextView fields. Each check compares against null
            // only, so the text these views hold has no effect on binding.
            id = R.id.show_unassigned;
            TextView showUnassigned = (TextView) rootView.findViewById(id);
            if (showUnassigned == null) {
                break missingId;
            }

            id = R.id.tv_apply;
            TextView tvApply = (TextView) rootView.findViewById(id);
            if (tvApply == null) {
                break missingId;
            }

            id = R.id.tv_category;
            TextView tvCategory = (TextView) rootView.findViewById(id);
            if (tvCategory == null) {
                break missingId;
            }

            id = R.id.tv_clear;
            TextView tvClear = (TextView) rootView.findViewById(id);
            if (tvClear == null) {
                break missingId;
            }

            id = R.id.tv_end_date;
            TextView tvEndDate = (TextView) rootView.findViewById(id);
            if (tvEndDate == null) {
                break missingId;
            }

            id = R.id.tv_end_date_value;
            TextView tvEndDateValue = (TextView) rootView.findViewById(id);
            if (tvEndDateValue == null) {
                break missingId;
            }

            id = R.id.tv_order;
            TextView tvOrder = (TextView) rootView.findViewById(id);
            if (tvOrder == null) {
                break missingId;
            }

            id = R.id.tv_select_priority_title;
            TextView tvSelectPriorityTitle = (TextView) rootView.findViewById(id);
            if (tvSelectPriorityTitle == null) {
                break missingId;
            }

            id = R.id.tv_sort_by;
            TextView tvSortBy = (TextView) rootView.findViewById(id);
            if (tvSortBy == null) {
                break missingId;
            }

            id = R.id.tv_start_date;
            TextView tvStartDate = (TextView) rootView.findViewById(id);
            if (tvStartDate == null) {
                break missingId;
            }

            id = R.id.tv_start_date_value;
            TextView tvStartDateValue = (TextView) rootView.findViewById(id);
            if (tvStartDateValue == null) {
                break missingId;
            }

            id = R.id.tv_underline;
            TextView tvUnderline = (TextView) rootView.findViewById(id);
            if (tvUnderline == null) {
                break missingId;
            }

            // This is the last lookup. Only after it passes does control reach the constructor
            // call.
            id = R.id.unassigned_switch;
            SwitchCompat unassignedSwitch = (SwitchCompat) rootView.findViewById(id);
            if (unassignedSwitch == null) {
                break missingId;
            }

            // The root cast to ConstraintLayout happens only after all thirty children have been
            // found. A root of another class therefore fails here with ClassCastException, not
            // with the missing-id message.
            return new TasksFilterLayoutBinding((ConstraintLayout) rootView, btnAll, btnAscending,
                    btnDate, btnDescending, btnHigh, btnHighest, btnLow, btnMedium, btnName,
                    btnPriority, categoryValue, clOrder, clPriority, clSort, cvOrder, cvPriority,
                    cvSort, showUnassigned, tvApply, tvCategory, tvClear, tvEndDate, tvEndDateValue,
                    tvOrder, tvSelectPriorityTitle, tvSortBy, tvStartDate, tvStartDateValue,
                    tvUnderline, unassignedSwitch);
        }
        // getResourceName expands the numeric id into a readable name, for example
        // com.quabevel.linx:id/tv_clear, which is appended to the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
