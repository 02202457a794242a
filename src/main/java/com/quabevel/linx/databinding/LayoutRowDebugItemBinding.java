/*
 * Gives typed access to the debug item row layout: an icon plus a title and a subtitle TextView
 * under a ConstraintLayout root. inflate builds the tree from R.layout.layout_row_debug_item and
 * passes it to bind. bind looks up the three children in order and throws, naming the first id it
 * cannot find. layoutDebug is the root itself, so it and getRoot return one object.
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

public final class LayoutRowDebugItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDebugItemIcon;

  /**
   * Same object as the root, so changes through it affect the whole row.
   */
  @NonNull
  public final ConstraintLayout layoutDebug;

  @NonNull
  public final TextView tvDebugSubtitle;

  @NonNull
  public final TextView tvDebugTitle;

  /**
   * Private; only bind calls it, after all three lookups succeed.
   */
  private LayoutRowDebugItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivDebugItemIcon, @NonNull ConstraintLayout layoutDebug,
      @NonNull TextView tvDebugSubtitle, @NonNull TextView tvDebugTitle) {
    this.rootView = rootView;
    this.ivDebugItemIcon = ivDebugItemIcon;
    this.layoutDebug = layoutDebug;
    this.tvDebugSubtitle = tvDebugSubtitle;
    this.tvDebugTitle = tvDebugTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes are not applied to any container
   * and the row is not attached.
   */
  @NonNull
  public static LayoutRowDebugItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowDebugItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a given parent only supplies LayoutParams; adding the view happens
    // below if requested.
    View root = inflater.inflate(R.layout.layout_row_debug_item, parent, false);
    // A null parent with attachToParent true throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowDebugItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break lands on the error path with id set to the lookup that returned null.
    missingId: {
      id = R.id.ivDebugItemIcon;
      ImageView ivDebugItemIcon = rootView.findViewById(id);
      if (ivDebugItemIcon == null) {
        break missingId;
      }

      // Not a lookup; the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout layoutDebug = (ConstraintLayout) rootView;

      id = R.id.tvDebugSubtitle;
      TextView tvDebugSubtitle = rootView.findViewById(id);
      if (tvDebugSubtitle == null) {
        break missingId;
      }

      id = R.id.tvDebugTitle;
      TextView tvDebugTitle = rootView.findViewById(id);
      if (tvDebugTitle == null) {
        break missingId;
      }

      return new LayoutRowDebugItemBinding((ConstraintLayout) rootView, ivDebugItemIcon,
          layoutDebug, tvDebugSubtitle, tvDebugTitle);
    }
    // Gives the package:type/entry name, e.g. ending in id/tvDebugTitle when the title view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
