/*
 * Binds the views of the fragment_cyrnmain layout to typed fields. Both inflate methods inflate
 * the layout and end in bind, and bind can also take a root that was inflated elsewhere. bind
 * finds ten child views by id in a fixed order and builds the instance only when all of them are
 * present. So every public field is non-null and final from construction on.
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

public final class FragmentCyrnmainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View blurLayer;

  @NonNull
  public final LinearLayout helpBtn;

  @NonNull
  public final RelativeLayout homeBttns;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout myDeviceBtn;

  @NonNull
  public final ImageView offButton;

  @NonNull
  public final ImageView onButton;

  @NonNull
  public final RelativeLayout onOffButton;

  @NonNull
  public final TextView onOffText;

  @NonNull
  public final TextView tvGPSStatus;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only views it has already
   * checked for null.
   */
  private FragmentCyrnmainBinding(@NonNull FrameLayout rootView, @NonNull View blurLayer,
      @NonNull LinearLayout helpBtn, @NonNull RelativeLayout homeBttns, @NonNull ImageView logo,
      @NonNull LinearLayout myDeviceBtn, @NonNull ImageView offButton, @NonNull ImageView onButton,
      @NonNull RelativeLayout onOffButton, @NonNull TextView onOffText,
      @NonNull TextView tvGPSStatus) {
    this.rootView = rootView;
    this.blurLayer = blurLayer;
    this.helpBtn = helpBtn;
    this.homeBttns = homeBttns;
    this.logo = logo;
    this.myDeviceBtn = myDeviceBtn;
    this.offButton = offButton;
    this.onButton = onButton;
    this.onOffButton = onOffButton;
    this.onOffText = onOffText;
    this.tvGPSStatus = tvGPSStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnmainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout parameters from, so the root's
    // layout_ attributes are dropped until a caller adds the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent rather than the
    // new root, and bind needs the root. Passing the parent still gives the root layout parameters
    // of the parent's kind.
    View root = inflater.inflate(R.layout.fragment_cyrnmain, parent, false);
    // Attaching happens here instead, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnmainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Every failed lookup breaks to the same error path, where id still holds the last id tried.
    // If blur_layer is found but help_btn is not, id is R.id.help_btn at the break and the message
    // names help_btn.
    missingId: {
      id = R.id.blur_layer;
      View blurLayer = rootView.findViewById(id);
      if (blurLayer == null) {
        break missingId;
      }

      id = R.id.help_btn;
      LinearLayout helpBtn = rootView.findViewById(id);
      if (helpBtn == null) {
        break missingId;
      }

      id = R.id.home_bttns;
      RelativeLayout homeBttns = rootView.findViewById(id);
      if (homeBttns == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.my_device_btn;
      LinearLayout myDeviceBtn = rootView.findViewById(id);
      if (myDeviceBtn == null) {
        break missingId;
      }

      id = R.id.off_button;
      ImageView offButton = rootView.findViewById(id);
      if (offButton == null) {
        break missingId;
      }

      id = R.id.on_button;
      ImageView onButton = rootView.findViewById(id);
      if (onButton == null) {
        break missingId;
      }

      id = R.id.on_off_button;
      RelativeLayout onOffButton = rootView.findViewById(id);
      if (onOffButton == null) {
        break missingId;
      }

      id = R.id.on_off_text;
      TextView onOffText = rootView.findViewById(id);
      if (onOffText == null) {
        break missingId;
      }

      id = R.id.tvGPSStatus;
      TextView tvGPSStatus = rootView.findViewById(id);
      if (tvGPSStatus == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups pass. A root that is not a FrameLayout throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentCyrnmainBinding((FrameLayout) rootView, blurLayer, helpBtn, homeBttns,
          logo, myDeviceBtn, offButton, onButton, onOffButton, onOffText, tvGPSStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
