/*
 * Binds the layout_row_message_last layout to typed, final references for its twelve named views
 * plus the top view. A row comes from one of the inflate overloads, which both delegate to bind,
 * or is handed straight to bind after being inflated elsewhere. bind checks the children one at a
 * time in a fixed order and stops at the first missing id with a NullPointerException. Only if
 * every lookup succeeds does it construct the holder. getRoot then returns the same
 * ConstraintLayout that layoutMessage refers to.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.classes.AutoResizeTextView;
import com.quabevel.linx.R;

public final class LayoutRowMessageLastBinding implements ViewBinding {
  /**
   * Same object as layoutMessage. It is kept privately so that getRoot can return it with its
   * ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the project's own AutoResizeTextView rather than a plain TextView, so the view behind
   * this id in the layout must be of that class.
   */
  @NonNull
  public final AutoResizeTextView contactName;

  @NonNull
  public final TextView countUnackMessages;

  @NonNull
  public final TextView countUnreadMessages;

  @NonNull
  public final ImageView ivOptions;

  @NonNull
  public final ConstraintLayout layoutMessage;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final LinearLayout llTopLayout;

  @NonNull
  public final ImageView messageStatus;

  @NonNull
  public final TextView timeAgo;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final ImageView unitIcon;

  private LayoutRowMessageLastBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoResizeTextView contactName, @NonNull TextView countUnackMessages,
      @NonNull TextView countUnreadMessages, @NonNull ImageView ivOptions,
      @NonNull ConstraintLayout layoutMessage, @NonNull LinearLayout linearLayout5,
      @NonNull LinearLayout linearLayout7, @NonNull LinearLayout llTopLayout,
      @NonNull ImageView messageStatus, @NonNull TextView timeAgo, @NonNull TextView tvMessage,
      @NonNull ImageView unitIcon) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.countUnackMessages = countUnackMessages;
    this.countUnreadMessages = countUnreadMessages;
    this.ivOptions = ivOptions;
    this.layoutMessage = layoutMessage;
    this.linearLayout5 = linearLayout5;
    this.linearLayout7 = linearLayout7;
    this.llTopLayout = llTopLayout;
    this.messageStatus = messageStatus;
    this.timeAgo = timeAgo;
    this.tvMessage = tvMessage;
    this.unitIcon = unitIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRowMessageLastBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching. The resulting row has no
    // layout parameters from any container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowMessageLastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when a parent is given, so the parent only sizes the
    // layout parameters. The manual addView below then does the attaching, and it needs parent to
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_row_message_last, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRowMessageLastBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first overwrites id, so when a break leaves the block, id holds exactly the id
    // that failed. The order of the checks decides which id is reported when several are missing.
    missingId: {
      id = R.id.contactName;
      // findViewById infers its type from this variable. A view with this id that is not an
      // AutoResizeTextView therefore fails with a ClassCastException here instead of producing
      // null.
      AutoResizeTextView contactName = rootView.findViewById(id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.countUnackMessages;
      TextView countUnackMessages = rootView.findViewById(id);
      if (countUnackMessages == null) {
        break missingId;
      }

      id = R.id.countUnreadMessages;
      TextView countUnreadMessages = rootView.findViewById(id);
      if (countUnreadMessages == null) {
        break missingId;
      }

      id = R.id.ivOptions;
      ImageView ivOptions = rootView.findViewById(id);
      if (ivOptions == null) {
        break missingId;
      }

      // Not looked up by id: the top view itself is taken as layoutMessage. A top view that is not
      // a ConstraintLayout fails this cast with a ClassCastException.
      ConstraintLayout layoutMessage = (ConstraintLayout) rootView;

      id = R.id.linearLayout5;
      LinearLayout linearLayout5 = rootView.findViewById(id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = rootView.findViewById(id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.llTopLayout;
      LinearLayout llTopLayout = rootView.findViewById(id);
      if (llTopLayout == null) {
        break missingId;
      }

      id = R.id.messageStatus;
      ImageView messageStatus = rootView.findViewById(id);
      if (messageStatus == null) {
        break missingId;
      }

      id = R.id.timeAgo;
      TextView timeAgo = rootView.findViewById(id);
      if (timeAgo == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.unitIcon;
      ImageView unitIcon = rootView.findViewById(id);
      if (unitIcon == null) {
        break missingId;
      }

      // The top view is cast again for the root field, so getRoot() and layoutMessage both return
      // one and the same view.
      return new LayoutRowMessageLastBinding((ConstraintLayout) rootView, contactName,
          countUnackMessages, countUnreadMessages, ivOptions, layoutMessage, linearLayout5,
          linearLayout7, llTopLayout, messageStatus, timeAgo, tvMessage, unitIcon);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which makes the
    // exception message point to the missing view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
