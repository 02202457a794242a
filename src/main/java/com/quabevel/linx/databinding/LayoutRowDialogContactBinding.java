/*
 * Gives typed access to the dialog contact row layout: a RelativeLayout root with a call type
 * icon, contact id and name text, and two LinearLayout containers. inflate builds the tree from
 * R.layout.layout_row_dialog_contact and hands it to bind. bind resolves the five child ids in
 * order and throws at the first missing one, naming it. layoutContact is the root itself rather
 * than a looked-up child, so it and getRoot return the same object.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class LayoutRowDialogContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callTypeIcon;

  @NonNull
  public final TextView contactId;

  @NonNull
  public final TextView contactName;

  /**
   * Alias of the root, so visibility or listeners set through it apply to the whole row.
   */
  @NonNull
  public final RelativeLayout layoutContact;

  /**
   * A LinearLayout container found by id, exposed for layout-level changes rather than text or
   * images.
   */
  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final LinearLayout onlineStatus;

  /**
   * Private; bind calls it only once all five lookups have succeeded.
   */
  private LayoutRowDialogContactBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callTypeIcon, @NonNull TextView contactId, @NonNull TextView contactName,
      @NonNull RelativeLayout layoutContact, @NonNull LinearLayout layoutContainer,
      @NonNull LinearLayout onlineStatus) {
    this.rootView = rootView;
    this.callTypeIcon = callTypeIcon;
    this.contactId = contactId;
    this.contactName = contactName;
    this.layoutContact = layoutContact;
    this.layoutContainer = layoutContainer;
    this.onlineStatus = onlineStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_* attributes are not resolved against any container
   * and the row is left detached.
   */
  @NonNull
  public static LayoutRowDialogContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowDialogContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the optional attach below stays under this method's control,
    // while a non-null parent still shapes the LayoutParams.
    View root = inflater.inflate(R.layout.layout_row_dialog_contact, parent, false);
    // parent must not be null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowDialogContactBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break goes to the error path with id still at the failing lookup.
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

      // Not a lookup, so id keeps contactName's value; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      RelativeLayout layoutContact = (RelativeLayout) rootView;

      id = R.id.layoutContainer;
      LinearLayout layoutContainer = rootView.findViewById(id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.onlineStatus;
      LinearLayout onlineStatus = rootView.findViewById(id);
      if (onlineStatus == null) {
        break missingId;
      }

      // Reached only after callTypeIcon, contactId, contactName, layoutContainer and onlineStatus
      // were all found.
      return new LayoutRowDialogContactBinding((RelativeLayout) rootView, callTypeIcon, contactId,
          contactName, layoutContact, layoutContainer, onlineStatus);
    }
    // Turns the id into package:type/entry, e.g. a message ending in id/onlineStatus when that
    // container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
