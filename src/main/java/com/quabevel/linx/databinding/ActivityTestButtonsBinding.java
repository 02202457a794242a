/*
 * Binds the activity_test_buttons layout into sixteen typed final fields. Fifteen of them are
 * child views that bind resolves by id, and the sixteenth is the root view itself. Several fields
 * come in pairs whose names differ only by an Emerg suffix, and bind treats each one the same way.
 * Every lookup must succeed before the private constructor runs, so each field stays non-null for
 * the life of the binding. The first absent id aborts bind with an exception naming that id.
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

import com.quabevel.linx.R;

public final class ActivityTestButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView imageEmerg;

  @NonNull
  public final ImageView imagePtt;

  @NonNull
  public final ConstraintLayout layoutEmergency;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final ConstraintLayout layoutPTT;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Not looked up by id: bind assigns the cast root here, so this field and getRoot() return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout myCoordinatorLayout;

  @NonNull
  public final TextView textButtonEmerg;

  @NonNull
  public final TextView textButtonName;

  @NonNull
  public final TextView textButtonNameEmerg;

  @NonNull
  public final TextView textButtonPtt;

  @NonNull
  public final TextView textTriggerType;

  @NonNull
  public final TextView textTriggerTypeEmerg;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewEmerg;

  /**
   * Receives the root twice, as rootView and as myCoordinatorLayout; bind passes the same cast
   * view for both parameters.
   */
  private ActivityTestButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icBack,
      @NonNull ImageView imageEmerg, @NonNull ImageView imagePtt,
      @NonNull ConstraintLayout layoutEmergency, @NonNull LinearLayout layoutInfo,
      @NonNull ConstraintLayout layoutPTT, @NonNull LinearLayout linearLayout,
      @NonNull ConstraintLayout myCoordinatorLayout, @NonNull TextView textButtonEmerg,
      @NonNull TextView textButtonName, @NonNull TextView textButtonNameEmerg,
      @NonNull TextView textButtonPtt, @NonNull TextView textTriggerType,
      @NonNull TextView textTriggerTypeEmerg, @NonNull TextView textView,
      @NonNull TextView textViewEmerg) {
    this.rootView = rootView;
    this.icBack = icBack;
    this.imageEmerg = imageEmerg;
    this.imagePtt = imagePtt;
    this.layoutEmergency = layoutEmergency;
    this.layoutInfo = layoutInfo;
    this.layoutPTT = layoutPTT;
    this.linearLayout = linearLayout;
    this.myCoordinatorLayout = myCoordinatorLayout;
    this.textButtonEmerg = textButtonEmerg;
    this.textButtonName = textButtonName;
    this.textButtonNameEmerg = textButtonNameEmerg;
    this.textButtonPtt = textButtonPtt;
    this.textTriggerType = textTriggerType;
    this.textTriggerTypeEmerg = textTriggerTypeEmerg;
    this.textView = textView;
    this.textViewEmerg = textViewEmerg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout parameters, and attachToRoot stays false.
    // That way the returned view is the layout's root, which bind needs, and not the parent.
    View root = inflater.inflate(R.layout.activity_test_buttons, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestButtonsBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this fixed order, and only the first absent id is reported. If icBack and
      // textView are both missing, the message names icBack.
      id = R.id.icBack;
      ImageView icBack = rootView.findViewById(id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.imageEmerg;
      ImageView imageEmerg = rootView.findViewById(id);
      if (imageEmerg == null) {
        break missingId;
      }

      id = R.id.imagePtt;
      ImageView imagePtt = rootView.findViewById(id);
      if (imagePtt == null) {
        break missingId;
      }

      id = R.id.layoutEmergency;
      ConstraintLayout layoutEmergency = rootView.findViewById(id);
      if (layoutEmergency == null) {
        break missingId;
      }

      id = R.id.layout_info;
      LinearLayout layoutInfo = rootView.findViewById(id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layoutPTT;
      ConstraintLayout layoutPTT = rootView.findViewById(id);
      if (layoutPTT == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      // Unlike its neighbours, this step has no null check: it is a plain cast of the root. A root
      // that is not a ConstraintLayout throws ClassCastException here, before the remaining text
      // lookups run.
      ConstraintLayout myCoordinatorLayout = (ConstraintLayout) rootView;

      id = R.id.text_button_emerg;
      TextView textButtonEmerg = rootView.findViewById(id);
      if (textButtonEmerg == null) {
        break missingId;
      }

      id = R.id.text_button_name;
      TextView textButtonName = rootView.findViewById(id);
      if (textButtonName == null) {
        break missingId;
      }

      id = R.id.text_button_name_emerg;
      TextView textButtonNameEmerg = rootView.findViewById(id);
      if (textButtonNameEmerg == null) {
        break missingId;
      }

      id = R.id.text_button_ptt;
      TextView textButtonPtt = rootView.findViewById(id);
      if (textButtonPtt == null) {
        break missingId;
      }

      id = R.id.text_trigger_type;
      TextView textTriggerType = rootView.findViewById(id);
      if (textTriggerType == null) {
        break missingId;
      }

      id = R.id.text_trigger_type_emerg;
      TextView textTriggerTypeEmerg = rootView.findViewById(id);
      if (textTriggerTypeEmerg == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView_emerg;
      TextView textViewEmerg = rootView.findViewById(id);
      if (textViewEmerg == null) {
        break missingId;
      }

      // Casts rootView again; the earlier cast for myCoordinatorLayout has already shown that this
      // one succeeds.
      return new ActivityTestButtonsBinding((ConstraintLayout) rootView, icBack, imageEmerg,
          imagePtt, layoutEmergency, layoutInfo, layoutPTT, linearLayout, myCoordinatorLayout,
          textButtonEmerg, textButtonName, textButtonNameEmerg, textButtonPtt, textTriggerType,
          textTriggerTypeEmerg, textView, textViewEmerg);
    }
    // Turns the failing numeric id into its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
