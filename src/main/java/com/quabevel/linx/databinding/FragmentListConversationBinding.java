/*
 * Holds typed references to the six required views of the fragment_list_conversation layout, whose
 * root must be a ConstraintLayout. The inflate overloads build the tree from that resource and
 * hand the root to bind. bind looks up each view by id in field order and throws
 * NullPointerException naming the first one absent; otherwise it builds the binding through the
 * private constructor.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentListConversationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonAdd;

  @NonNull
  public final AppCompatButton buttonSend;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final RecyclerView listMessages;

  @NonNull
  public final EditText textMessage;

  @NonNull
  public final TextView tvNoInternetConnection;

  private FragmentListConversationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonAdd, @NonNull AppCompatButton buttonSend,
      @NonNull LinearLayout layoutBottom, @NonNull RecyclerView listMessages,
      @NonNull EditText textMessage, @NonNull TextView tvNoInternetConnection) {
    this.rootView = rootView;
    this.buttonAdd = buttonAdd;
    this.buttonSend = buttonSend;
    this.layoutBottom = layoutBottom;
    this.listMessages = listMessages;
    this.textMessage = textMessage;
    this.tvNoInternetConnection = tvNoInternetConnection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout's root rather than parent; parent only supplies
    // layout params, and addView attaches the root when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_list_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListConversationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.buttonAdd;
      // Declared as ImageView, so whatever view carries this id must be an ImageView, or the
      // implicit cast in this assignment throws ClassCastException.
      ImageView buttonAdd = rootView.findViewById(id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      AppCompatButton buttonSend = rootView.findViewById(id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.layoutBottom;
      LinearLayout layoutBottom = rootView.findViewById(id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.listMessages;
      RecyclerView listMessages = rootView.findViewById(id);
      if (listMessages == null) {
        break missingId;
      }

      id = R.id.textMessage;
      EditText textMessage = rootView.findViewById(id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.tvNoInternetConnection;
      TextView tvNoInternetConnection = rootView.findViewById(id);
      if (tvNoInternetConnection == null) {
        break missingId;
      }

      // The root cast runs only after all six lookups succeed, so a root that is not a
      // ConstraintLayout, with every child present, fails here with ClassCastException rather than
      // the missing-view exception.
      return new FragmentListConversationBinding((ConstraintLayout) rootView, buttonAdd, buttonSend,
          layoutBottom, listMessages, textMessage, tvNoInternetConnection);
    }
    // If buttonAdd, buttonSend, layoutBottom and listMessages are found but textMessage is not, id
    // still holds R.id.textMessage, and the message names textMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
