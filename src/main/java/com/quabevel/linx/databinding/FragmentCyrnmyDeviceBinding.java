/*
 * Binds the nineteen child views of the fragment_cyrnmy_device layout, one of them a
 * RippleBackground, to public final fields beside a FrameLayout root. Either inflate method builds
 * the view tree and hands its root to bind, and bind may also be called on a tree inflated
 * elsewhere. bind looks the ids up one at a time in a fixed order and creates the binding only
 * when all nineteen are present, so no field is ever null.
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
import com.skyfishjy.library.RippleBackground;

public final class FragmentCyrnmyDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView activityMainCyrnSettingsTitle;

  @NonNull
  public final ImageView batteryIndicator;

  @NonNull
  public final RippleBackground content;

  @NonNull
  public final ImageView cyrnmydeviceBack;

  @NonNull
  public final ImageView device;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceStatus;

  @NonNull
  public final LinearLayout forget;

  @NonNull
  public final ImageView forgetIco;

  @NonNull
  public final TextView forgetText;

  @NonNull
  public final LinearLayout menuItemsToHide;

  @NonNull
  public final RelativeLayout pulse;

  @NonNull
  public final ImageView rename;

  @NonNull
  public final LinearLayout renameDevice;

  @NonNull
  public final TextView renameText;

  @NonNull
  public final LinearLayout search;

  @NonNull
  public final ImageView search1;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * The parameter order must match the argument order in bind's return statement. Several
   * neighbouring parameters share a type, so a swap would still compile but would bind views to
   * the wrong fields.
   */
  private FragmentCyrnmyDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull TextView activityMainCyrnSettingsTitle, @NonNull ImageView batteryIndicator,
      @NonNull RippleBackground content, @NonNull ImageView cyrnmydeviceBack,
      @NonNull ImageView device, @NonNull TextView deviceName, @NonNull TextView deviceStatus,
      @NonNull LinearLayout forget, @NonNull ImageView forgetIco, @NonNull TextView forgetText,
      @NonNull LinearLayout menuItemsToHide, @NonNull RelativeLayout pulse,
      @NonNull ImageView rename, @NonNull LinearLayout renameDevice, @NonNull TextView renameText,
      @NonNull LinearLayout search, @NonNull ImageView search1, @NonNull TextView searchText,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.activityMainCyrnSettingsTitle = activityMainCyrnSettingsTitle;
    this.batteryIndicator = batteryIndicator;
    this.content = content;
    this.cyrnmydeviceBack = cyrnmydeviceBack;
    this.device = device;
    this.deviceName = deviceName;
    this.deviceStatus = deviceStatus;
    this.forget = forget;
    this.forgetIco = forgetIco;
    this.forgetText = forgetText;
    this.menuItemsToHide = menuItemsToHide;
    this.pulse = pulse;
    this.rename = rename;
    this.renameDevice = renameDevice;
    this.renameText = renameText;
    this.search = search;
    this.search1 = search1;
    this.searchText = searchText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnmyDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent, so layout_ attributes on the root are ignored
    // until a caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnmyDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false gives the root layout parameters of the
    // parent's type, yet the call still returns the root itself. With true, the inflater would
    // return the parent and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_cyrnmy_device, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnmyDeviceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each step stores the id before searching, so whichever null check breaks out leaves id
    // naming the missing view. With the first eleven views found and pulse absent, id is
    // R.id.pulse at the break, the return below is skipped, and the message names pulse.
    // findViewById searches the whole subtree, so these views may sit at any depth under the root.
    missingId: {
      id = R.id.activity_main_cyrn_settings_title;
      TextView activityMainCyrnSettingsTitle = rootView.findViewById(id);
      if (activityMainCyrnSettingsTitle == null) {
        break missingId;
      }

      id = R.id.battery_indicator;
      ImageView batteryIndicator = rootView.findViewById(id);
      if (batteryIndicator == null) {
        break missingId;
      }

      // If the view with this id is not a RippleBackground, the implicit cast of findViewById's
      // result throws ClassCastException rather than reaching the missing-view path.
      id = R.id.content;
      RippleBackground content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.cyrnmydevice_back;
      ImageView cyrnmydeviceBack = rootView.findViewById(id);
      if (cyrnmydeviceBack == null) {
        break missingId;
      }

      id = R.id.device;
      ImageView device = rootView.findViewById(id);
      if (device == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_status;
      TextView deviceStatus = rootView.findViewById(id);
      if (deviceStatus == null) {
        break missingId;
      }

      id = R.id.forget;
      LinearLayout forget = rootView.findViewById(id);
      if (forget == null) {
        break missingId;
      }

      id = R.id.forget_ico;
      ImageView forgetIco = rootView.findViewById(id);
      if (forgetIco == null) {
        break missingId;
      }

      id = R.id.forget_text;
      TextView forgetText = rootView.findViewById(id);
      if (forgetText == null) {
        break missingId;
      }

      id = R.id.menu_items_to_hide;
      LinearLayout menuItemsToHide = rootView.findViewById(id);
      if (menuItemsToHide == null) {
        break missingId;
      }

      id = R.id.pulse;
      RelativeLayout pulse = rootView.findViewById(id);
      if (pulse == null) {
        break missingId;
      }

      id = R.id.rename;
      ImageView rename = rootView.findViewById(id);
      if (rename == null) {
        break missingId;
      }

      id = R.id.rename_device;
      LinearLayout renameDevice = rootView.findViewById(id);
      if (renameDevice == null) {
        break missingId;
      }

      id = R.id.rename_text;
      TextView renameText = rootView.findViewById(id);
      if (renameText == null) {
        break missingId;
      }

      id = R.id.search;
      LinearLayout search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search1;
      ImageView search1 = rootView.findViewById(id);
      if (search1 == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The root cast to FrameLayout
      // is the last check and throws ClassCastException if the layout root is another type.
      return new FragmentCyrnmyDeviceBinding((FrameLayout) rootView, activityMainCyrnSettingsTitle,
          batteryIndicator, content, cyrnmydeviceBack, device, deviceName, deviceStatus, forget,
          forgetIco, forgetText, menuItemsToHide, pulse, rename, renameDevice, renameText, search,
          search1, searchText, toolbar);
    }
    // getResourceName maps the int id back to its package:id/entry name, so in the pulse example
    // the entry is pulse.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
