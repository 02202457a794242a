/*
 * Binds the task_item_layout view tree to typed fields. The tree has a ConstraintLayout root and
 * 28 required descendants: buttons, cards, images, text views, a RecyclerView, a code scanner view
 * and a pie chart. inflate creates the tree without or with a parent, then passes the root to
 * bind. bind looks up every id in a fixed order and constructs the holder only when all are found.
 * Callers can therefore use any field without null checks, and a layout lacking one of these ids
 * fails fast at binding time rather than later during use.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.budiyev.android.codescanner.CodeScannerView;
import com.github.mikephil.charting.charts.PieChart;
import com.quabevel.linx.R;

public final class TaskItemLayoutBinding implements ViewBinding {
  /**
   * The outermost view, exposed through getRoot; the class has no setters, so this reference and
   * every public field stay fixed once built.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAll;

  @NonNull
  public final Button btnBlocked;

  @NonNull
  public final Button btnComplete;

  @NonNull
  public final Button btnCompleted;

  @NonNull
  public final Button btnMarkAsBlocked;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final Button btnSelectMultiple;

  /**
   * A CodeScannerView from the code scanner library, held like any other view; this class only
   * locates it.
   */
  @NonNull
  public final CodeScannerView csvScanner;

  @NonNull
  public final CardView cvFilter;

  @NonNull
  public final CardView cvFirst;

  @NonNull
  public final CardView cvSecond;

  /**
   * Found by id like the other children and kept separately from the root field. findViewById also
   * checks the root itself, so the two refer to the same object only if the root carries this id.
   */
  @NonNull
  public final ConstraintLayout itemView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChat;

  @NonNull
  public final ImageView ivCheckpoint;

  @NonNull
  public final ImageView ivDescription;

  /**
   * A chart view from the MPAndroidChart library; binding only locates it and leaves all chart
   * setup to callers.
   */
  @NonNull
  public final PieChart pieChart;

  @NonNull
  public final TextView qrMessage;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvAssignedBy;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEmptyList;

  @NonNull
  public final TextView tvNumberOfCompletedTasks;

  @NonNull
  public final TextView tvNumberOfIncidents;

  @NonNull
  public final TextView tvNumberOfTasks;

  @NonNull
  public final TextView tvPriority;

  @NonNull
  public final TextView tvSeparatorLine;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes the root plus 28 views in the same order as the fields. Arguments are positional and
   * many share a type, so swapping two TextViews or two Buttons here would still compile but bind
   * the wrong views.
   */
  private TaskItemLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAll,
      @NonNull Button btnBlocked, @NonNull Button btnComplete, @NonNull Button btnCompleted,
      @NonNull Button btnMarkAsBlocked, @NonNull Button btnOpen, @NonNull Button btnSelectMultiple,
      @NonNull CodeScannerView csvScanner, @NonNull CardView cvFilter, @NonNull CardView cvFirst,
      @NonNull CardView cvSecond, @NonNull ConstraintLayout itemView, @NonNull ImageView ivBack,
      @NonNull ImageView ivChat, @NonNull ImageView ivCheckpoint, @NonNull ImageView ivDescription,
      @NonNull PieChart pieChart, @NonNull TextView qrMessage, @NonNull RecyclerView rvList,
      @NonNull TextView tvAssignedBy, @NonNull TextView tvDescription, @NonNull TextView tvEmptyList,
      @NonNull TextView tvNumberOfCompletedTasks, @NonNull TextView tvNumberOfIncidents,
      @NonNull TextView tvNumberOfTasks, @NonNull TextView tvPriority,
      @NonNull TextView tvSeparatorLine, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAll = btnAll;
    this.btnBlocked = btnBlocked;
    this.btnComplete = btnComplete;
    this.btnCompleted = btnCompleted;
    this.btnMarkAsBlocked = btnMarkAsBlocked;
    this.btnOpen = btnOpen;
    this.btnSelectMultiple = btnSelectMultiple;
    this.csvScanner = csvScanner;
    this.cvFilter = cvFilter;
    this.cvFirst = cvFirst;
    this.cvSecond = cvSecond;
    this.itemView = itemView;
    this.ivBack = ivBack;
    this.ivChat = ivChat;
    this.ivCheckpoint = ivCheckpoint;
    this.ivDescription = ivDescription;
    this.pieChart = pieChart;
    this.qrMessage = qrMessage;
    this.rvList = rvList;
    this.tvAssignedBy = tvAssignedBy;
    this.tvDescription = tvDescription;
    this.tvEmptyList = tvEmptyList;
    this.tvNumberOfCompletedTasks = tvNumberOfCompletedTasks;
    this.tvNumberOfIncidents = tvNumberOfIncidents;
    this.tvNumberOfTasks = tvNumberOfTasks;
    this.tvPriority = tvPriority;
    this.tvSeparatorLine = tvSeparatorLine;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters declared on the XML root are not applied until the
    // caller places the view in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False always goes to the inflater so it returns the layout root; any attaching happens
    // through addView, which throws NullPointerException if attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.task_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskItemLayoutBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after a break it names the lookup that failed.
    int id;
    // Each failed lookup breaks out of this block and skips the return, dropping to the exception
    // below.
    missingId: {
      // Lookups run in this fixed order and stop at the first null. If both btn_open and tv_title
      // were absent, only btn_open would be reported, and tv_title would surface on the next run.
      id = R.id.btn_all;
      Button btnAll = rootView.findViewById(id);
      if (btnAll == null) {
        break missingId;
      }

      id = R.id.btn_blocked;
      Button btnBlocked = rootView.findViewById(id);
      if (btnBlocked == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      Button btnComplete = rootView.findViewById(id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_completed;
      Button btnCompleted = rootView.findViewById(id);
      if (btnCompleted == null) {
        break missingId;
      }

      id = R.id.btn_mark_as_blocked;
      Button btnMarkAsBlocked = rootView.findViewById(id);
      if (btnMarkAsBlocked == null) {
        break missingId;
      }

      id = R.id.btn_open;
      Button btnOpen = rootView.findViewById(id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btn_select_multiple;
      Button btnSelectMultiple = rootView.findViewById(id);
      if (btnSelectMultiple == null) {
        break missingId;
      }

      // findViewById infers its return type from the variable, so a view of another type under
      // this id throws ClassCastException at this assignment rather than returning null.
      id = R.id.csv_scanner;
      CodeScannerView csvScanner = rootView.findViewById(id);
      if (csvScanner == null) {
        break missingId;
      }

      id = R.id.cv_filter;
      CardView cvFilter = rootView.findViewById(id);
      if (cvFilter == null) {
        break missingId;
      }

      id = R.id.cv_first;
      CardView cvFirst = rootView.findViewById(id);
      if (cvFirst == null) {
        break missingId;
      }

      id = R.id.cv_second;
      CardView cvSecond = rootView.findViewById(id);
      if (cvSecond == null) {
        break missingId;
      }

      // findViewById searches the root and all its descendants, so this view is found at any
      // nesting depth.
      id = R.id.item_view;
      ConstraintLayout itemView = rootView.findViewById(id);
      if (itemView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_chat;
      ImageView ivChat = rootView.findViewById(id);
      if (ivChat == null) {
        break missingId;
      }

      id = R.id.iv_checkpoint;
      ImageView ivCheckpoint = rootView.findViewById(id);
      if (ivCheckpoint == null) {
        break missingId;
      }

      id = R.id.iv_description;
      ImageView ivDescription = rootView.findViewById(id);
      if (ivDescription == null) {
        break missingId;
      }

      id = R.id.pie_chart;
      PieChart pieChart = rootView.findViewById(id);
      if (pieChart == null) {
        break missingId;
      }

      id = R.id.qr_message;
      TextView qrMessage = rootView.findViewById(id);
      if (qrMessage == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_assigned_by;
      TextView tvAssignedBy = rootView.findViewById(id);
      if (tvAssignedBy == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_empty_list;
      TextView tvEmptyList = rootView.findViewById(id);
      if (tvEmptyList == null) {
        break missingId;
      }

      id = R.id.tv_number_of_completed_tasks;
      TextView tvNumberOfCompletedTasks = rootView.findViewById(id);
      if (tvNumberOfCompletedTasks == null) {
        break missingId;
      }

      id = R.id.tv_number_of_incidents;
      TextView tvNumberOfIncidents = rootView.findViewById(id);
      if (tvNumberOfIncidents == null) {
        break missingId;
      }

      id = R.id.tv_number_of_tasks;
      TextView tvNumberOfTasks = rootView.findViewById(id);
      if (tvNumberOfTasks == null) {
        break missingId;
      }

      id = R.id.tv_priority;
      TextView tvPriority = rootView.findViewById(id);
      if (tvPriority == null) {
        break missingId;
      }

      id = R.id.tv_separator_line;
      TextView tvSeparatorLine = rootView.findViewById(id);
      if (tvSeparatorLine == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded; a root of another type throws
      // ClassCastException at this cast.
      return new TaskItemLayoutBinding((ConstraintLayout) rootView, btnAll, btnBlocked, btnComplete,
          btnCompleted, btnMarkAsBlocked, btnOpen, btnSelectMultiple, csvScanner, cvFilter, cvFirst,
          cvSecond, itemView, ivBack, ivChat, ivCheckpoint, ivDescription, pieChart, qrMessage,
          rvList, tvAssignedBy, tvDescription, tvEmptyList, tvNumberOfCompletedTasks,
          tvNumberOfIncidents, tvNumberOfTasks, tvPriority, tvSeparatorLine, tvTitle);
    }
    // Resolves the failing integer id to its resource name for the message; the exception type is
    // NullPointerException even though no null is dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
