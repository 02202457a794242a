/*
 * Wraps the view tree of R.layout.irobot with typed references to its ten required children. Both
 * inflate overloads build the tree and end in bind, and bind can also take a tree the caller
 * already has. bind resolves every child once and then passes them to the private constructor, so
 * callers read final fields instead of searching the tree. A tree missing any listed child fails
 * inside bind, not at first use.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class IrobotBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same view object that bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btLeft;

  @NonNull
  public final Button btMove;

  @NonNull
  public final Button btPlace;

  @NonNull
  public final Button btReport;

  @NonNull
  public final Button btRight;

  @NonNull
  public final ConstraintLayout clGrid;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RecyclerView rvGrid;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvReport;

  private IrobotBinding(@NonNull ConstraintLayout rootView, @NonNull Button btLeft,
      @NonNull Button btMove, @NonNull Button btPlace, @NonNull Button btReport,
      @NonNull Button btRight, @NonNull ConstraintLayout clGrid, @NonNull ImageView imageView,
      @NonNull RecyclerView rvGrid, @NonNull TextView tvHint, @NonNull TextView tvReport) {
    this.rootView = rootView;
    this.btLeft = btLeft;
    this.btMove = btMove;
    this.btPlace = btPlace;
    this.btReport = btReport;
    this.btRight = btRight;
    this.clGrid = clGrid;
    this.imageView = imageView;
    this.rvGrid = rvGrid;
    this.tvHint = tvHint;
    this.tvReport = tvReport;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IrobotBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the inflated root gets no parent-derived layout parameters, and the caller
    // must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IrobotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so inflate returns the layout's own root rather than the parent,
    // while a given parent still shapes the root's layout parameters; attaching, if asked, happens
    // next.
    View root = inflater.inflate(R.layout.irobot, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; a null one throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IrobotBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id before the lookup, so breaking out leaves id naming the first
    // missing child. Example: with btLeft and btMove present but btPlace absent, the third check
    // breaks and the exception names R.id.btPlace; later ids are never tried.
    missingId: {
      id = R.id.btLeft;
      Button btLeft = rootView.findViewById(id);
      if (btLeft == null) {
        break missingId;
      }

      id = R.id.btMove;
      Button btMove = rootView.findViewById(id);
      if (btMove == null) {
        break missingId;
      }

      id = R.id.btPlace;
      Button btPlace = rootView.findViewById(id);
      if (btPlace == null) {
        break missingId;
      }

      id = R.id.btReport;
      Button btReport = rootView.findViewById(id);
      if (btReport == null) {
        break missingId;
      }

      id = R.id.btRight;
      Button btRight = rootView.findViewById(id);
      if (btRight == null) {
        break missingId;
      }

      id = R.id.clGrid;
      ConstraintLayout clGrid = rootView.findViewById(id);
      if (clGrid == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.rvGrid;
      RecyclerView rvGrid = rootView.findViewById(id);
      if (rvGrid == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvReport;
      TextView tvReport = rootView.findViewById(id);
      if (tvReport == null) {
        break missingId;
      }

      // Throws ClassCastException if the tree's root is not a ConstraintLayout, even when all ten
      // children exist.
      return new IrobotBinding((ConstraintLayout) rootView, btLeft, btMove, btPlace, btReport,
          btRight, clGrid, imageView, rvGrid, tvHint, tvReport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
