/*
 * Binds the R.layout.item_description_layout tree, whose root is a CardView, to typed references
 * for its six required children. The inflate overloads create the tree and pass it to bind, which
 * finds each child by id in a fixed order and only then calls the private constructor. Any absent
 * child makes bind throw NullPointerException with that child's resource name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ItemDescriptionLayoutBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot with its CardView type; it is the view passed to bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private ItemDescriptionLayoutBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout clParent, @NonNull ImageView ivCheckbox, @NonNull ImageView ivQr,
      @NonNull ImageView ivSelected, @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.ivCheckbox = ivCheckbox;
    this.ivQr = ivQr;
    this.ivSelected = ivSelected;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDescriptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned binding wraps the layout's root even when
    // a parent is given; the parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.item_description_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDescriptionLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id tracks the lookup in progress; if cl_parent through iv_selected are found but
    // tv_description is not, the block exits at the fifth check with id naming tv_description, and
    // tv_title is never searched.
    missingId: {
      id = R.id.cl_parent;
      ConstraintLayout clParent = rootView.findViewById(id);
      if (clParent == null) {
        break missingId;
      }

      id = R.id.iv_checkbox;
      ImageView ivCheckbox = rootView.findViewById(id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.iv_qr;
      ImageView ivQr = rootView.findViewById(id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.iv_selected;
      ImageView ivSelected = rootView.findViewById(id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a CardView root; another root type throws ClassCastException after every
      // lookup succeeded.
      return new ItemDescriptionLayoutBinding((CardView) rootView, clParent, ivCheckbox, ivQr,
          ivSelected, tvDescription, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
