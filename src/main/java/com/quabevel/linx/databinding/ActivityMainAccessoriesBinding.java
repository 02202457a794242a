/*
 * Binds the activity_main_accessories layout, exposing eleven child views as final public fields:
 * text views, several linear-layout sections and a back image. Data flows one way: inflate creates
 * the tree from the layout resource, then bind walks the required IDs and packs the found views
 * into a new instance. A tree that lacks any required ID yields no binding; bind throws instead,
 * so holders of an instance can use every field without null checks. getRoot returns the
 * ConstraintLayout root for setContentView or for adding to a container.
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

public final class ActivityMainAccessoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addHddButton;

  @NonNull
  public final TextView buttonTest;

  @NonNull
  public final LinearLayout layoutBluetooth;

  @NonNull
  public final LinearLayout layoutEmergency;

  @NonNull
  public final LinearLayout layoutPtt;

  @NonNull
  public final LinearLayout layoutTest;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final ImageView toolbarBackMain;

  @NonNull
  public final TextView viewButtons;

  @NonNull
  public final TextView viewButtonsBluetooth;

  @NonNull
  public final TextView viewButtonsBluetoothSummary;

  private ActivityMainAccessoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addHddButton, @NonNull TextView buttonTest,
      @NonNull LinearLayout layoutBluetooth, @NonNull LinearLayout layoutEmergency,
      @NonNull LinearLayout layoutPtt, @NonNull LinearLayout layoutTest,
      @NonNull LinearLayout linearLayout4, @NonNull ImageView toolbarBackMain,
      @NonNull TextView viewButtons, @NonNull TextView viewButtonsBluetooth,
      @NonNull TextView viewButtonsBluetoothSummary) {
    this.rootView = rootView;
    this.addHddButton = addHddButton;
    this.buttonTest = buttonTest;
    this.layoutBluetooth = layoutBluetooth;
    this.layoutEmergency = layoutEmergency;
    this.layoutPtt = layoutPtt;
    this.layoutTest = layoutTest;
    this.linearLayout4 = linearLayout4;
    this.toolbarBackMain = toolbarBackMain;
    this.viewButtons = viewButtons;
    this.viewButtonsBluetooth = viewButtonsBluetooth;
    this.viewButtonsBluetoothSummary = viewButtonsBluetoothSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainAccessoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainAccessoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; passing true would return
    // parent, and bind would then search the parent's tree and cast it.
    View root = inflater.inflate(R.layout.activity_main_accessories, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, since addView is invoked on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainAccessoriesBinding bind(@NonNull View rootView) {
    // Records the ID of the first missing view for the error message.
    int id;
    // The eleven lookups run in field order, from add_hdd_button to
    // view_buttons_bluetooth_summary. If the first ten succeed and view_buttons_bluetooth_summary
    // is absent, id is set to that ID and the block ends without constructing anything.
    missingId: {
      TextView addHddButton = rootView.findViewById(R.id.add_hdd_button);
      if (addHddButton == null) {
        id = R.id.add_hdd_button;
        break missingId;
      }

      TextView buttonTest = rootView.findViewById(R.id.buttonTest);
      if (buttonTest == null) {
        id = R.id.buttonTest;
        break missingId;
      }

      LinearLayout layoutBluetooth = rootView.findViewById(R.id.layout_bluetooth);
      if (layoutBluetooth == null) {
        id = R.id.layout_bluetooth;
        break missingId;
      }

      LinearLayout layoutEmergency = rootView.findViewById(R.id.layout_emergency);
      if (layoutEmergency == null) {
        id = R.id.layout_emergency;
        break missingId;
      }

      LinearLayout layoutPtt = rootView.findViewById(R.id.layout_ptt);
      if (layoutPtt == null) {
        id = R.id.layout_ptt;
        break missingId;
      }

      LinearLayout layoutTest = rootView.findViewById(R.id.layout_test);
      if (layoutTest == null) {
        id = R.id.layout_test;
        break missingId;
      }

      LinearLayout linearLayout4 = rootView.findViewById(R.id.linearLayout4);
      if (linearLayout4 == null) {
        id = R.id.linearLayout4;
        break missingId;
      }

      ImageView toolbarBackMain = rootView.findViewById(R.id.toolbar_back_main);
      if (toolbarBackMain == null) {
        id = R.id.toolbar_back_main;
        break missingId;
      }

      TextView viewButtons = rootView.findViewById(R.id.view_buttons);
      if (viewButtons == null) {
        id = R.id.view_buttons;
        break missingId;
      }

      TextView viewButtonsBluetooth = rootView.findViewById(R.id.view_buttons_bluetooth);
      if (viewButtonsBluetooth == null) {
        id = R.id.view_buttons_bluetooth;
        break missingId;
      }

      TextView viewButtonsBluetoothSummary = rootView.findViewById(R.id.view_buttons_bluetooth_summary);
      if (viewButtonsBluetoothSummary == null) {
        id = R.id.view_buttons_bluetooth_summary;
        break missingId;
      }

      // The cast expects a ConstraintLayout root; any other root type throws ClassCastException
      // even when every child was found.
      return new ActivityMainAccessoriesBinding((ConstraintLayout) rootView, addHddButton,
          buttonTest, layoutBluetooth, layoutEmergency, layoutPtt, layoutTest, linearLayout4,
          toolbarBackMain, viewButtons, viewButtonsBluetooth, viewButtonsBluetoothSummary);
    }
    // Converts the ID recorded by the failing check into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
