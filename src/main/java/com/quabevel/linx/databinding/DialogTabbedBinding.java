/*
 * Binds the dialog_tabbed layout, a RelativeLayout root holding a tab host with group and private
 * lists, a range input with its label, an enable switch, a hint and an empty-state panel. inflate
 * creates the layout and hands its root to bind. bind looks up every child in a fixed order and
 * throws a NullPointerException naming the first id it cannot find, so a returned binding has all
 * fields set. The framework tab ids mean the layout must use android:id/tabs and
 * android:id/tabcontent, not app ids, for those two views.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class DialogTabbedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final ImageView ivNoConv;

  @NonNull
  public final EditText rangeEditText;

  @NonNull
  public final TextView rangeTextView;

  /**
   * Refers to the root view itself, so it is the same object getRoot returns.
   */
  @NonNull

  public final RelativeLayout rlContainer;

  @NonNull

  public final RelativeLayout rlNoConversation;

  @NonNull

  public final RecyclerView rvGroup;

  @NonNull

  public final RecyclerView rvPrivate;

  @NonNull

  public final Switch switchEnabled;

  @NonNull

  public final TabHost tabHost;

  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabWidget tabs;

  @NonNull

  public final TextView tvHint;

  private DialogTabbedBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout clTop, @NonNull ImageView ivNoConv,
      @NonNull EditText rangeEditText, @NonNull TextView rangeTextView,
      @NonNull RelativeLayout rlContainer, @NonNull RelativeLayout rlNoConversation,
      @NonNull RecyclerView rvGroup, @NonNull RecyclerView rvPrivate,
      @NonNull Switch switchEnabled, @NonNull TabHost tabHost, @NonNull FrameLayout tabcontent,
      @NonNull TabWidget tabs, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.clTop = clTop;
    this.ivNoConv = ivNoConv;
    this.rangeEditText = rangeEditText;
    this.rangeTextView = rangeTextView;
    this.rlContainer = rlContainer;
    this.rlNoConversation = rlNoConversation;
    this.rvGroup = rvGroup;
    this.rvPrivate = rvPrivate;
    this.switchEnabled = switchEnabled;
    this.tabHost = tabHost;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTabbedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTabbedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params during inflation. attachToParent true relies on a
    // non-null parent for the addView call.
    View root = inflater.inflate(R.layout.dialog_tabbed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTabbedBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the null check. The first failed lookup breaks out with id
    // still set, and every later lookup is skipped.
    missingId: {
      id = R.id.clTop;
      ConstraintLayout clTop = rootView.findViewById(id);
      if (clTop == null) {
        break missingId;
      }

      id = R.id.ivNoConv;
      ImageView ivNoConv = rootView.findViewById(id);
      if (ivNoConv == null) {
        break missingId;
      }

      id = R.id.rangeEditText;
      EditText rangeEditText = rootView.findViewById(id);
      if (rangeEditText == null) {
        break missingId;
      }

      id = R.id.rangeTextView;
      TextView rangeTextView = rootView.findViewById(id);
      if (rangeTextView == null) {
        break missingId;
      }

      // No lookup for this field: the root is reused, and the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.rlNoConversation;
      RelativeLayout rlNoConversation = rootView.findViewById(id);
      if (rlNoConversation == null) {
        break missingId;
      }

      id = R.id.rvGroup;
      RecyclerView rvGroup = rootView.findViewById(id);
      if (rvGroup == null) {
        break missingId;
      }

      id = R.id.rvPrivate;
      RecyclerView rvPrivate = rootView.findViewById(id);
      if (rvPrivate == null) {
        break missingId;
      }

      id = R.id.switch_enabled;
      Switch switchEnabled = rootView.findViewById(id);
      if (switchEnabled == null) {
        break missingId;
      }

      // The TabHost is found by the app id, but its tab strip and content frame below are found by
      // framework ids, because TabHost.setup locates its children through android.R.id.tabs and
      // android.R.id.tabcontent.
      id = R.id.tabHost;
      TabHost tabHost = rootView.findViewById(id);
      if (tabHost == null) {
        break missingId;
      }

      // This id comes from android.R, so getResourceName on failure reports a name in the android
      // package rather than the app's.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = rootView.findViewById(id);
      if (tabcontent == null) {
        break missingId;
      }

      // Like tabcontent, this uses the framework id that TabHost expects for its TabWidget.
      id = android.R.id.tabs;
      TabWidget tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = rootView.findViewById(id);
      if (tvHint == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed. The root appears twice, as rootView and as
      // rlContainer.
      return new DialogTabbedBinding((RelativeLayout) rootView, clTop, ivNoConv, rangeEditText,
          rangeTextView, rlContainer, rlNoConversation, rvGroup, rvPrivate, switchEnabled, tabHost,
          tabcontent, tabs, tvHint);
    }
    // For example, if rvPrivate is missing, id still holds R.id.rvPrivate after the break, and the
    // message ends in id/rvPrivate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
