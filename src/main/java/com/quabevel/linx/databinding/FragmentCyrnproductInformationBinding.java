/*
 * Wraps the views of the fragment_cyrnproduct_information layout in one object. The object holds
 * the root LinearLayout and a typed, non-null field for each of eighteen child views. Callers
 * either inflate the layout through one of the inflate methods, which hand the new tree to bind,
 * or pass an already inflated view straight to bind. bind resolves every child by ID before it
 * builds the object, so no binding ever exists with a missing field. The first ID that is not
 * found stops the lookups and raises an exception naming that ID.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnproductInformationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the view found under the layout ID of the matching snake_case name,
   * for example appVersion from R.id.app_version. The fields are final, so each one always points
   * into the tree that was passed to bind.
   */
  @NonNull
  public final TextView appVersion;

  @NonNull
  public final RelativeLayout applicationVersion;

  @NonNull
  public final TextView cLink;

  @NonNull
  public final TextView cyrnLink;

  @NonNull
  public final ImageView cyrnSubhelpBack;

  @NonNull
  public final TextView devName;

  @NonNull
  public final TextView devNameTextview;

  @NonNull
  public final LinearLayout deviceInfo;

  @NonNull
  public final RelativeLayout link;

  @NonNull
  public final TextView serialNumber;

  @NonNull
  public final TextView serialNumberValue;

  @NonNull
  public final TextView softwareVersion;

  @NonNull
  public final TextView softwareVersionValue;

  @NonNull
  public final TextView subhelpTitle;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text5;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView version;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private FragmentCyrnproductInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appVersion, @NonNull RelativeLayout applicationVersion,
      @NonNull TextView cLink, @NonNull TextView cyrnLink, @NonNull ImageView cyrnSubhelpBack,
      @NonNull TextView devName, @NonNull TextView devNameTextview,
      @NonNull LinearLayout deviceInfo, @NonNull RelativeLayout link,
      @NonNull TextView serialNumber, @NonNull TextView serialNumberValue,
      @NonNull TextView softwareVersion, @NonNull TextView softwareVersionValue,
      @NonNull TextView subhelpTitle, @NonNull TextView text1, @NonNull TextView text5,
      @NonNull LinearLayout toolbar, @NonNull TextView version) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.applicationVersion = applicationVersion;
    this.cLink = cLink;
    this.cyrnLink = cyrnLink;
    this.cyrnSubhelpBack = cyrnSubhelpBack;
    this.devName = devName;
    this.devNameTextview = devNameTextview;
    this.deviceInfo = deviceInfo;
    this.link = link;
    this.serialNumber = serialNumber;
    this.serialNumberValue = serialNumberValue;
    this.softwareVersion = softwareVersion;
    this.softwareVersionValue = softwareVersionValue;
    this.subhelpTitle = subhelpTitle;
    this.text1 = text1;
    this.text5 = text5;
    this.toolbar = toolbar;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere. The caller must place getRoot() in a container itself.
   */
  @NonNull
  public static FragmentCyrnproductInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnproductInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout parameters for the root, but always with
    // attachToRoot false. The returned view is therefore the layout's own root rather than parent,
    // and attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_cyrnproduct_information, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnproductInformationBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, id still holds the ID of the
    // lookup that failed.
    int id;
    // Lookups run in the fixed order below, and the first null breaks out, so only one missing ID
    // is reported even when several are absent. For example, if app_version is found but
    // application_version is not, the break leaves id equal to R.id.application_version and no
    // later lookup runs.
    missingId: {
      id = R.id.app_version;
      TextView appVersion = rootView.findViewById(id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.application_version;
      RelativeLayout applicationVersion = rootView.findViewById(id);
      if (applicationVersion == null) {
        break missingId;
      }

      id = R.id.c_link;
      TextView cLink = rootView.findViewById(id);
      if (cLink == null) {
        break missingId;
      }

      id = R.id.cyrn_link;
      TextView cyrnLink = rootView.findViewById(id);
      if (cyrnLink == null) {
        break missingId;
      }

      id = R.id.cyrn_subhelp_back;
      ImageView cyrnSubhelpBack = rootView.findViewById(id);
      if (cyrnSubhelpBack == null) {
        break missingId;
      }

      id = R.id.dev_name;
      TextView devName = rootView.findViewById(id);
      if (devName == null) {
        break missingId;
      }

      id = R.id.dev_name_textview;
      TextView devNameTextview = rootView.findViewById(id);
      if (devNameTextview == null) {
        break missingId;
      }

      id = R.id.device_info;
      LinearLayout deviceInfo = rootView.findViewById(id);
      if (deviceInfo == null) {
        break missingId;
      }

      id = R.id.link;
      RelativeLayout link = rootView.findViewById(id);
      if (link == null) {
        break missingId;
      }

      id = R.id.serial_number;
      TextView serialNumber = rootView.findViewById(id);
      if (serialNumber == null) {
        break missingId;
      }

      id = R.id.serial_number_value;
      TextView serialNumberValue = rootView.findViewById(id);
      if (serialNumberValue == null) {
        break missingId;
      }

      id = R.id.software_version;
      TextView softwareVersion = rootView.findViewById(id);
      if (softwareVersion == null) {
        break missingId;
      }

      id = R.id.software_version_value;
      TextView softwareVersionValue = rootView.findViewById(id);
      if (softwareVersionValue == null) {
        break missingId;
      }

      id = R.id.subhelp_title;
      TextView subhelpTitle = rootView.findViewById(id);
      if (subhelpTitle == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text5;
      TextView text5 = rootView.findViewById(id);
      if (text5 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = rootView.findViewById(id);
      if (version == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded. The cast assumes the layout's root is a
      // LinearLayout, and any other root type throws ClassCastException here.
      return new FragmentCyrnproductInformationBinding((LinearLayout) rootView, appVersion,
          applicationVersion, cLink, cyrnLink, cyrnSubhelpBack, devName, devNameTextview,
          deviceInfo, link, serialNumber, serialNumberValue, softwareVersion, softwareVersionValue,
          subhelpTitle, text1, text5, toolbar, version);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
