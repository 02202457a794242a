/*
 * Holds direct references to the views of the layout_row_incoming_asset layout, so callers reach
 * them without repeated lookups. Both inflate overloads end in bind, and bind can also be called
 * on a row inflated elsewhere. bind looks up each required child by id and throws a
 * NullPointerException naming the first one it cannot find; otherwise the private constructor
 * stores every reference once in final fields.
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

public final class LayoutRowIncomingAssetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEntityIcon;

  @NonNull
  public final ImageView ivPTTState;

  @NonNull
  public final ConstraintLayout layoutContact;

  @NonNull
  public final TextView tvEntityName;

  private LayoutRowIncomingAssetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivEntityIcon, @NonNull ImageView ivPTTState,
      @NonNull ConstraintLayout layoutContact, @NonNull TextView tvEntityName) {
    this.rootView = rootView;
    this.ivEntityIcon = ivEntityIcon;
    this.ivPTTState = ivPTTState;
    this.layoutContact = layoutContact;
    this.tvEntityName = tvEntityName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowIncomingAssetBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached row: with no parent, the inflated top view gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowIncomingAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a non-null parent only supplies layout parameters.
    // Attaching is done by hand below, which means attachToParent true also needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_row_incoming_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowIncomingAssetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.ivEntityIcon;
      ImageView ivEntityIcon = rootView.findViewById(id);
      if (ivEntityIcon == null) {
        break missingId;
      }

      id = R.id.ivPTTState;
      ImageView ivPTTState = rootView.findViewById(id);
      if (ivPTTState == null) {
        break missingId;
      }

      // No lookup happens here: layoutContact is the row's top view itself, so a top view that is
      // not a ConstraintLayout ends in a ClassCastException.
      ConstraintLayout layoutContact = (ConstraintLayout) rootView;

      id = R.id.tvEntityName;
      TextView tvEntityName = rootView.findViewById(id);
      if (tvEntityName == null) {
        break missingId;
      }

      return new LayoutRowIncomingAssetBinding((ConstraintLayout) rootView, ivEntityIcon,
          ivPTTState, layoutContact, tvEntityName);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null. For
    // example, with ivEntityIcon present and ivPTTState absent, the message names the resource of
    // ivPTTState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
