/*
 * Binds the new_messages_ll layout, a LinearLayout root holding one required TextView. bind looks
 * that view up by id and throws a NullPointerException naming the id when it is absent.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class NewMessagesLlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the view with id TView_messages_count; it is never null once a binding exists.
   */
  @NonNull
  public final TextView TViewMessagesCount;

  private NewMessagesLlBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TViewMessagesCount) {
    this.rootView = rootView;
    this.TViewMessagesCount = TViewMessagesCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewMessagesLlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewMessagesLlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the layout root and not parent. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.new_messages_ll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewMessagesLlBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With a single lookup, a break here always leaves id equal to R.id.TView_messages_count.
    missingId: {
      id = R.id.TView_messages_count;
      TextView TViewMessagesCount = rootView.findViewById(id);
      if (TViewMessagesCount == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new NewMessagesLlBinding((LinearLayout) rootView, TViewMessagesCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
