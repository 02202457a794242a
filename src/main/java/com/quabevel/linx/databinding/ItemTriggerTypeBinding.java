/*
 * Binds the R.layout.item_trigger_type tree: a RelativeLayout root, exposed through getRoot and
 * the root field, plus two required children. Both inflate overloads end in bind, which checks the
 * children in order and throws NullPointerException naming the first missing one.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ItemTriggerTypeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowDown;

  /**
   * bind sets this to the root view, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView triggerType;

  private ItemTriggerTypeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowDown,
      @NonNull RelativeLayout root, @NonNull TextView triggerType) {
    this.rootView = rootView;
    this.arrowDown = arrowDown;
    this.root = root;
    this.triggerType = triggerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTriggerTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTriggerTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the result is the layout's root; the parent only shapes layout
    // parameters.
    View root = inflater.inflate(R.layout.item_trigger_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTriggerTypeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // arrow_down is checked before the root cast, so a tree lacking it reports the missing id
      // even if its root is not a RelativeLayout.
      id = R.id.arrow_down;
      ImageView arrowDown = rootView.findViewById(id);
      if (arrowDown == null) {
        break missingId;
      }

      // Cast after the first lookup; with arrow_down present, a wrong root type throws
      // ClassCastException here.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.trigger_type;
      TextView triggerType = rootView.findViewById(id);
      if (triggerType == null) {
        break missingId;
      }

      return new ItemTriggerTypeBinding((RelativeLayout) rootView, arrowDown, root, triggerType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
