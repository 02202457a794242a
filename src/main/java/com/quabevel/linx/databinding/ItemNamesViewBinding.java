/*
 * Binds the R.layout.item_names_view tree to typed references for its two required children, an
 * ImageView and a TextView. The inflate overloads create the tree and delegate to bind, which
 * checks both ids in order and throws NullPointerException naming the first one absent.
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
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ItemNamesViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivGreenCircle;

  @NonNull
  public final TextView tvItemName;

  private ItemNamesViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivGreenCircle, @NonNull TextView tvItemName) {
    this.rootView = rootView;
    this.ivGreenCircle = ivGreenCircle;
    this.tvItemName = tvItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNamesViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNamesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout's root rather than the parent; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_names_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNamesViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If iv_green_circle is missing the block exits at once and tv_item_name is never searched, so
    // only the first gap is reported.
    missingId: {
      id = R.id.iv_green_circle;
      ImageView ivGreenCircle = rootView.findViewById(id);
      if (ivGreenCircle == null) {
        break missingId;
      }

      id = R.id.tv_item_name;
      TextView tvItemName = rootView.findViewById(id);
      if (tvItemName == null) {
        break missingId;
      }

      return new ItemNamesViewBinding((ConstraintLayout) rootView, ivGreenCircle, tvItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
