/*
 * Binds the call_cardview layout: a LinearLayout root with a CardView, two ImageViews and three
 * TextViews inside it. inflate builds the tree and bind gathers the six children by id, in the
 * same order the fields are declared, before handing them to the private constructor. Any absent
 * id ends bind with an exception naming it, so a partly filled binding can never exist.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class CallCardviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvCall;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivPTT;

  @NonNull
  public final TextView tvCallName;

  @NonNull
  public final TextView tvCallerInfo;

  @NonNull
  public final TextView tvGroupStatus;

  /**
   * Private, so every instance comes through bind and holds six non-null children plus the
   * LinearLayout root.
   */
  private CallCardviewBinding(@NonNull LinearLayout rootView, @NonNull CardView cvCall,
      @NonNull ImageView ivClose, @NonNull ImageView ivPTT, @NonNull TextView tvCallName,
      @NonNull TextView tvCallerInfo, @NonNull TextView tvGroupStatus) {
    this.rootView = rootView;
    this.cvCall = cvCall;
    this.ivClose = ivClose;
    this.ivPTT = ivPTT;
    this.tvCallName = tvCallName;
    this.tvCallerInfo = tvCallerInfo;
    this.tvGroupStatus = tvGroupStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallCardviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallCardviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's LinearLayout root; a non-null
    // parent only supplies its layout parameters.
    View root = inflater.inflate(R.layout.call_cardview, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallCardviewBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // Six lookups run in this order, and the first one that returns null decides the error. If
      // ivClose and tvGroupStatus are both missing, only ivClose is reported.
      id = R.id.cvCall;
      CardView cvCall = rootView.findViewById(id);
      if (cvCall == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivPTT;
      ImageView ivPTT = rootView.findViewById(id);
      if (ivPTT == null) {
        break missingId;
      }

      id = R.id.tvCallName;
      TextView tvCallName = rootView.findViewById(id);
      if (tvCallName == null) {
        break missingId;
      }

      id = R.id.tvCallerInfo;
      TextView tvCallerInfo = rootView.findViewById(id);
      if (tvCallerInfo == null) {
        break missingId;
      }

      id = R.id.tvGroupStatus;
      TextView tvGroupStatus = rootView.findViewById(id);
      if (tvGroupStatus == null) {
        break missingId;
      }

      // Casts the root only after all six children were found; a root of any other type than
      // LinearLayout throws ClassCastException.
      return new CallCardviewBinding((LinearLayout) rootView, cvCall, ivClose, ivPTT, tvCallName,
          tvCallerInfo, tvGroupStatus);
    }
    // getResourceName gives the package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
