/*
 * Binds the task_category_item layout: a ConstraintLayout root holding a RecyclerView under
 * rv_task_list and a TextView under tv_title. inflate creates the tree and bind looks up both
 * children. bind returns a holder only when both are present.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class TaskCategoryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvTaskList;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind creates instances, after confirming both children exist.
   */
  private TaskCategoryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvTaskList, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvTaskList = rvTaskList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root instead of the parent. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.task_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCategoryItemBinding bind(@NonNull View rootView) {
    // For example, if rv_task_list resolves but tv_title does not, id equals R.id.tv_title when
    // the block is left and the exception names it.
    int id;
    missingId: {
      id = R.id.rv_task_list;
      RecyclerView rvTaskList = rootView.findViewById(id);
      if (rvTaskList == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new TaskCategoryItemBinding((ConstraintLayout) rootView, rvTaskList, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
