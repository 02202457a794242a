/*
 * Binds the R.layout.layout_contact tree to typed references: four required children looked up by
 * id, and the LinearLayout root, exposed both through getRoot and as layoutContact. The inflate
 * overloads build the tree and pass it to bind, which constructs the instance only after every
 * lookup succeeds.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView callTypeIcon;

  @NonNull
  public final TextView contactId;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final ImageView contactStatus;

  /**
   * Filled with the root view itself, so it equals getRoot().
   */
  @NonNull
  public final LinearLayout layoutContact;

  private LayoutContactBinding(@NonNull LinearLayout rootView, @NonNull ImageView callTypeIcon,
      @NonNull TextView contactId, @NonNull TextView contactName, @NonNull ImageView contactStatus,
      @NonNull LinearLayout layoutContact) {
    this.rootView = rootView;
    this.callTypeIcon = callTypeIcon;
    this.contactId = contactId;
    this.contactName = contactName;
    this.contactStatus = contactStatus;
    this.layoutContact = layoutContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the returned root the layout's own; a true attachToParent then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go callTypeIcon, contactId, contactName, contactStatus; id keeps the last one tried,
    // so if contactName is absent the message names it and contactStatus is skipped.
    missingId: {
      id = R.id.callTypeIcon;
      ImageView callTypeIcon = rootView.findViewById(id);
      if (callTypeIcon == null) {
        break missingId;
      }

      id = R.id.contactId;
      TextView contactId = rootView.findViewById(id);
      if (contactId == null) {
        break missingId;
      }

      id = R.id.contactName;
      TextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactStatus;
      ImageView contactStatus = rootView.findViewById(id);
      if (contactStatus == null) {
        break missingId;
      }

      // The root cast comes after all four lookups, so a missing child is reported before a wrong
      // root type would throw ClassCastException.
      LinearLayout layoutContact = (LinearLayout) rootView;

      return new LayoutContactBinding((LinearLayout) rootView, callTypeIcon, contactId, contactName,
          contactStatus, layoutContact);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
