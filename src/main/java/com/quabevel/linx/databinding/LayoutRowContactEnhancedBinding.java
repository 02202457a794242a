/*
 * Gives typed access to the enhanced contact row layout: a RelativeLayout root with call, message,
 * map, favourite, in-call, time and call type icons; contact id and name text; an EditText; and
 * the containers layoutBottom, onlineStatus and rlTop. inflate builds the tree from
 * R.layout.layout_row_contact_enhanced and passes it to bind. bind finds the thirteen children by
 * id in a fixed order and throws at the first one missing, naming it. layoutContact is the root
 * itself, so it and getRoot refer to the same object.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

/**
 * All references are final and set once, so each binding stays tied to the tree it was created
 * from.
 */
public final class LayoutRowContactEnhancedBinding implements ViewBinding {
  /**
   * Root of the row, also exposed publicly as layoutContact.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView callOption;

  @NonNull
  public final ImageView callTypeIcon;

  @NonNull
  public final TextView contactId;

  @NonNull
  public final TextView contactName;

  /**
   * Typed as EditText, so callers can read and change its text directly. A view with this id of
   * another type fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final EditText editText2;

  @NonNull
  public final ImageView favOption;

  @NonNull
  public final ImageView ivInCall;

  @NonNull
  public final ImageView ivTime;

  @NonNull
  public final LinearLayout layoutBottom;

  /**
   * Alias of the root, not a separate child, so changes made through it apply to the whole row.
   */
  @NonNull
  public final RelativeLayout layoutContact;

  @NonNull
  public final ImageView mapOption;

  @NonNull
  public final ImageView messageOption;

  @NonNull
  public final LinearLayout onlineStatus;

  @NonNull
  public final RelativeLayout rlTop;

  /**
   * Private; instances come only from bind, which has already checked every argument.
   */
  private LayoutRowContactEnhancedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView callOption, @NonNull ImageView callTypeIcon, @NonNull TextView contactId,
      @NonNull TextView contactName, @NonNull EditText editText2, @NonNull ImageView favOption,
      @NonNull ImageView ivInCall, @NonNull ImageView ivTime, @NonNull LinearLayout layoutBottom,
      @NonNull RelativeLayout layoutContact, @NonNull ImageView mapOption,
      @NonNull ImageView messageOption, @NonNull LinearLayout onlineStatus,
      @NonNull RelativeLayout rlTop) {
    this.rootView = rootView;
    this.callOption = callOption;
    this.callTypeIcon = callTypeIcon;
    this.contactId = contactId;
    this.contactName = contactName;
    this.editText2 = editText2;
    this.favOption = favOption;
    this.ivInCall = ivInCall;
    this.ivTime = ivTime;
    this.layoutBottom = layoutBottom;
    this.layoutContact = layoutContact;
    this.mapOption = mapOption;
    this.messageOption = messageOption;
    this.onlineStatus = onlineStatus;
    this.rlTop = rlTop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout_* attributes are not resolved against a container
   * and the view is left unattached.
   */
  @NonNull
  public static LayoutRowContactEnhancedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRowContactEnhancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false in every case; a given parent only shapes the root's
    // LayoutParams until the optional addView below.
    View root = inflater.inflate(R.layout.layout_row_contact_enhanced, parent, false);
    // Needs a non-null parent when attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches rootView and its descendants and returns the first match, so duplicate
   * ids in the layout bind whichever comes first.
   */
  @NonNull
  public static LayoutRowContactEnhancedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break leaves this block for the error path, with id holding the id that was not found.
    missingId: {
      id = R.id.callOption;
      ImageView callOption = rootView.findViewById(id);
      if (callOption == null) {
        break missingId;
      }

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

      id = R.id.editText2;
      // The generic findViewById result is cast to EditText on assignment, so a mismatched view
      // type throws ClassCastException here.
      EditText editText2 = rootView.findViewById(id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.favOption;
      ImageView favOption = rootView.findViewById(id);
      if (favOption == null) {
        break missingId;
      }

      id = R.id.ivInCall;
      ImageView ivInCall = rootView.findViewById(id);
      if (ivInCall == null) {
        break missingId;
      }

      id = R.id.ivTime;
      ImageView ivTime = rootView.findViewById(id);
      if (ivTime == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = rootView.findViewById(id);
      if (layoutBottom == null) {
        break missingId;
      }

      // Not a lookup, so id keeps layoutBottom's value; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      RelativeLayout layoutContact = (RelativeLayout) rootView;

      id = R.id.mapOption;
      ImageView mapOption = rootView.findViewById(id);
      if (mapOption == null) {
        break missingId;
      }

      id = R.id.messageOption;
      ImageView messageOption = rootView.findViewById(id);
      if (messageOption == null) {
        break missingId;
      }

      id = R.id.onlineStatus;
      LinearLayout onlineStatus = rootView.findViewById(id);
      if (onlineStatus == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = rootView.findViewById(id);
      if (rlTop == null) {
        break missingId;
      }

      // Reached only once all thirteen lookups have returned non-null views.
      return new LayoutRowContactEnhancedBinding((RelativeLayout) rootView, callOption, callTypeIcon,
          contactId, contactName, editText2, favOption, ivInCall, ivTime, layoutBottom,
          layoutContact, mapOption, messageOption, onlineStatus, rlTop);
    }
    // getResourceName turns the numeric id into package:type/entry, e.g. a message ending in
    // id/rlTop when that container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even if several views are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
