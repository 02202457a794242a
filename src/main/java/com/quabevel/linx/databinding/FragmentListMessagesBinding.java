/*
 * Holds typed references to the six required views of the fragment_list_messages layout, whose
 * root must be a RelativeLayout. Either inflate overload builds the tree from that resource and
 * passes its root to bind. bind finds each view by id in field order and throws
 * NullPointerException naming the first one absent; otherwise it calls the private constructor, so
 * a returned binding has every field set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentListMessagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivNoConv;

  @NonNull
  public final RecyclerView listMessages;

  @NonNull
  public final RelativeLayout rlNoConversation;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvNoMessages;

  private FragmentListMessagesBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivNoConv,
      @NonNull RecyclerView listMessages, @NonNull RelativeLayout rlNoConversation,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView tvHint,
      @NonNull TextView tvNoMessages) {
    this.rootView = rootView;
    this.ivNoConv = ivNoConv;
    this.listMessages = listMessages;
    this.rlNoConversation = rlNoConversation;
    this.swipeContainer = swipeContainer;
    this.tvHint = tvHint;
    this.tvNoMessages = tvNoMessages;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root instead of parent; when attachToParent is true,
    // parent must be non-null, because addView is then called on it before bind runs.
    View root = inflater.inflate(R.layout.fragment_list_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListMessagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is updated before every lookup so that, after a break, it identifies the view whose
      // lookup just returned null.
      id = R.id.ivNoConv;
      ImageView ivNoConv = rootView.findViewById(id);
      if (ivNoConv == null) {
        break missingId;
      }

      id = R.id.listMessages;
      RecyclerView listMessages = rootView.findViewById(id);
      if (listMessages == null) {
        break missingId;
      }

      id = R.id.rlNoConversation;
      RelativeLayout rlNoConversation = rootView.findViewById(id);
      if (rlNoConversation == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      // findViewById searches the whole subtree, so this view may sit at any depth below the root,
      // not only as a direct child.
      SwipeRefreshLayout swipeContainer = rootView.findViewById(id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvNoMessages;
      TextView tvNoMessages = rootView.findViewById(id);
      if (tvNoMessages == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeded, so a root that is not a RelativeLayout
      // fails here with ClassCastException.
      return new FragmentListMessagesBinding((RelativeLayout) rootView, ivNoConv, listMessages,
          rlNoConversation, swipeContainer, tvHint, tvNoMessages);
    }
    // If ivNoConv and listMessages are found but rlNoConversation is not, id holds
    // R.id.rlNoConversation, and that view's resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
