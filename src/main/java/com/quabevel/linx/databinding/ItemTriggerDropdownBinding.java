/*
 * Binds the R.layout.item_trigger_dropdown tree, whose RelativeLayout root is exposed both by
 * getRoot and by the root field, plus one required TextView. The inflate overloads delegate to
 * bind, which can also be used on an existing tree.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class ItemTriggerDropdownBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind assigns the root view to both.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView triggerType;

  private ItemTriggerDropdownBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout root, @NonNull TextView triggerType) {
    this.rootView = rootView;
    this.root = root;
    this.triggerType = triggerType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTriggerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTriggerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.item_trigger_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTriggerDropdownBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before the only id lookup, so a wrong root type throws ClassCastException
      // before trigger_type is searched.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.trigger_type;
      TextView triggerType = rootView.findViewById(id);
      if (triggerType == null) {
        break missingId;
      }

      return new ItemTriggerDropdownBinding((RelativeLayout) rootView, root, triggerType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
