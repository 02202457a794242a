/*
 * Gives typed access to the views of the fragment_cyrnhelp layout, whose root is a FrameLayout.
 * The layout holds six RelativeLayout rows, a back image, six right_arrow images, a title TextView
 * and a LinearLayout toolbar. Both inflate methods route through bind, which can also be called on
 * a view inflated elsewhere. bind looks up every id in sequence and builds the object only when
 * all of them are present. On the first miss it throws a NullPointerException naming that id's
 * resource.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnhelpBinding implements ViewBinding {
  /**
   * Private and handed out by getRoot; it is the view passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout cyrnCvDeveloper;

  @NonNull
  public final RelativeLayout cyrnFaq;

  @NonNull
  public final RelativeLayout cyrnHistoryLog;

  @NonNull
  public final RelativeLayout cyrnProductInformation;

  @NonNull
  public final RelativeLayout cyrnQuickStart;

  @NonNull
  public final RelativeLayout cyrnTc;

  @NonNull
  public final ImageView cyrnhelpBack;

  @NonNull
  public final ImageView rightArrow1;

  @NonNull
  public final ImageView rightArrow14;

  @NonNull
  public final ImageView rightArrow2;

  @NonNull
  public final ImageView rightArrow3;

  @NonNull
  public final ImageView rightArrow4;

  @NonNull
  public final ImageView rightArrow5;

  @NonNull
  public final TextView titleActivityCyrnHelp;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * Private, so bind is the only caller; references are stored as given, with null checks done
   * beforehand in bind.
   */
  private FragmentCyrnhelpBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout cyrnCvDeveloper, @NonNull RelativeLayout cyrnFaq,
      @NonNull RelativeLayout cyrnHistoryLog,
      @NonNull RelativeLayout cyrnProductInformation, @NonNull RelativeLayout cyrnQuickStart,
      @NonNull RelativeLayout cyrnTc, @NonNull ImageView cyrnhelpBack,
      @NonNull ImageView rightArrow1, @NonNull ImageView rightArrow14,
      @NonNull ImageView rightArrow2, @NonNull ImageView rightArrow3,
      @NonNull ImageView rightArrow4, @NonNull ImageView rightArrow5,
      @NonNull TextView titleActivityCyrnHelp, @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.cyrnCvDeveloper = cyrnCvDeveloper;
    this.cyrnFaq = cyrnFaq;
    this.cyrnHistoryLog = cyrnHistoryLog;
    this.cyrnProductInformation = cyrnProductInformation;
    this.cyrnQuickStart = cyrnQuickStart;
    this.cyrnTc = cyrnTc;
    this.cyrnhelpBack = cyrnhelpBack;
    this.rightArrow1 = rightArrow1;
    this.rightArrow14 = rightArrow14;
    this.rightArrow2 = rightArrow2;
    this.rightArrow3 = rightArrow3;
    this.rightArrow4 = rightArrow4;
    this.rightArrow5 = rightArrow5;
    this.titleActivityCyrnHelp = titleActivityCyrnHelp;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnhelpBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params, so the root's layout_ attributes take no effect
    // until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnhelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params; since attach is false, the returned view is this
    // layout's root, not the parent.
    View root = inflater.inflate(R.layout.fragment_cyrnhelp, parent, false);
    // Requires a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnhelpBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the view that was not found;
    // no later ids are tried.
    int id;
    missingId: {
      id = R.id.cyrn_cvDeveloper;
      RelativeLayout cyrnCvDeveloper = rootView.findViewById(id);
      if (cyrnCvDeveloper == null) {
        break missingId;
      }

      id = R.id.cyrn_faq;
      RelativeLayout cyrnFaq = rootView.findViewById(id);
      if (cyrnFaq == null) {
        break missingId;
      }

      id = R.id.cyrn_history_log;
      RelativeLayout cyrnHistoryLog = rootView.findViewById(id);
      if (cyrnHistoryLog == null) {
        break missingId;
      }

      id = R.id.cyrn_product_information;
      RelativeLayout cyrnProductInformation = rootView.findViewById(id);
      if (cyrnProductInformation == null) {
        break missingId;
      }

      id = R.id.cyrn_quick_start;
      RelativeLayout cyrnQuickStart = rootView.findViewById(id);
      if (cyrnQuickStart == null) {
        break missingId;
      }

      id = R.id.cyrn_tc;
      RelativeLayout cyrnTc = rootView.findViewById(id);
      if (cyrnTc == null) {
        break missingId;
      }

      id = R.id.cyrnhelp_back;
      ImageView cyrnhelpBack = rootView.findViewById(id);
      if (cyrnhelpBack == null) {
        break missingId;
      }

      id = R.id.right_arrow1;
      ImageView rightArrow1 = rootView.findViewById(id);
      if (rightArrow1 == null) {
        break missingId;
      }

      // right_arrow14 is checked after right_arrow1 and before right_arrow2, so if right_arrow14
      // and right_arrow2 were both missing, the error would name right_arrow14.
      id = R.id.right_arrow14;
      ImageView rightArrow14 = rootView.findViewById(id);
      if (rightArrow14 == null) {
        break missingId;
      }

      id = R.id.right_arrow2;
      ImageView rightArrow2 = rootView.findViewById(id);
      if (rightArrow2 == null) {
        break missingId;
      }

      id = R.id.right_arrow3;
      ImageView rightArrow3 = rootView.findViewById(id);
      if (rightArrow3 == null) {
        break missingId;
      }

      id = R.id.right_arrow4;
      ImageView rightArrow4 = rootView.findViewById(id);
      if (rightArrow4 == null) {
        break missingId;
      }

      id = R.id.right_arrow5;
      ImageView rightArrow5 = rootView.findViewById(id);
      if (rightArrow5 == null) {
        break missingId;
      }

      id = R.id.title_activity_cyrn_help;
      TextView titleActivityCyrnHelp = rootView.findViewById(id);
      if (titleActivityCyrnHelp == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; a root that is not a FrameLayout throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentCyrnhelpBinding((FrameLayout) rootView, cyrnCvDeveloper, cyrnFaq,
          cyrnHistoryLog, cyrnProductInformation, cyrnQuickStart, cyrnTc, cyrnhelpBack, rightArrow1,
          rightArrow14, rightArrow2, rightArrow3, rightArrow4, rightArrow5, titleActivityCyrnHelp,
          toolbar);
    }
    // Runs only when a break left the block, which resolves the failed numeric id to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
