/*
 * Bundles the views of the task_list_fragment layout into one object with typed, non-null fields:
 * a PieChart, a SwitchCompat, a RecyclerView and a TextView under a SwipeRefreshLayout root. An
 * instance comes from either inflate overload, which inflates the layout and passes the root to
 * bind, or from bind on a view that is already inflated. bind looks up each child by id in a fixed
 * order and throws a NullPointerException naming the first id it cannot find, so every field of a
 * returned binding is set.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.github.mikephil.charting.charts.PieChart;
import com.quabevel.linx.R;

public final class TaskListFragmentBinding implements ViewBinding {
    /**
     * getRoot returns this root, and so does srlPullToRefresh, because bind casts the same root
     * view into both.
     */
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final PieChart pieChart;

    @NonNull
    public final SwitchCompat pieChartSwitch;

    @NonNull
    public final RecyclerView rvCategoryList;

    @NonNull
    public final SwipeRefreshLayout srlPullToRefresh;

    @NonNull
    public final TextView tvEmptyMessage;

    /**
     * Only bind calls this, after every lookup has succeeded, so the fields are assigned once here
     * and never change.
     */
    private TaskListFragmentBinding(@NonNull SwipeRefreshLayout rootView,
            @NonNull PieChart pieChart, @NonNull SwitchCompat pieChartSwitch,
            @NonNull RecyclerView rvCategoryList, @NonNull SwipeRefreshLayout srlPullToRefresh,
            @NonNull TextView tvEmptyMessage) {
        this.rootView = rootView;
        this.pieChart = pieChart;
        this.pieChartSwitch = pieChartSwitch;
        this.rvCategoryList = rvCategoryList;
        this.srlPullToRefresh = srlPullToRefresh;
        this.tvEmptyMessage = tvEmptyMessage;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false leaves the root detached and its layout params unresolved
        // against any container, so the caller must attach getRoot itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskListFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout's own root rather
        // than the parent, which bind needs. Attaching then happens through addView, which throws
        // a NullPointerException if attachToParent is true and parent is null.
        View root = inflater.inflate(R.layout.task_list_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskListFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the id that
        // was not found, skipping the return and reaching the error below.
        missingId: {
            id = R.id.pie_chart;
            PieChart pieChart = (PieChart) rootView.findViewById(id);
            if (pieChart == null) {
                break missingId;
            }

            id = R.id.pie_chart_switch;
            SwitchCompat pieChartSwitch = (SwitchCompat) rootView.findViewById(id);
            if (pieChartSwitch == null) {
                break missingId;
            }

            id = R.id.rv_category_list;
            RecyclerView rvCategoryList = (RecyclerView) rootView.findViewById(id);
            if (rvCategoryList == null) {
                break missingId;
            }

            // This view is the root itself, not a child, so it needs no lookup or null check; a
            // root of another class fails the cast with ClassCastException.
            SwipeRefreshLayout srlPullToRefresh = (SwipeRefreshLayout) rootView;

            id = R.id.tv_empty_message;
            TextView tvEmptyMessage = (TextView) rootView.findViewById(id);
            if (tvEmptyMessage == null) {
                break missingId;
            }

            return new TaskListFragmentBinding((SwipeRefreshLayout) rootView, pieChart,
                    pieChartSwitch, rvCategoryList, srlPullToRefresh, tvEmptyMessage);
        }
        // getResourceName turns the numeric id into a full name such as
        // com.quabevel.linx:id/tv_empty_message, so the message names the missing view instead of
        // a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
