/*
 * Gives typed access to the views of the fragment_cyrnadvanced_settings layout, whose root is a
 * ScrollView. Callers obtain an instance from either inflate method or by calling bind on a view
 * they inflated themselves, and every path ends in bind. bind looks up each required id in a fixed
 * order and passes the results to the private constructor. The first id it cannot find makes it
 * throw, naming that id, so no instance ever holds a null view.
 */
package com.quabevel.linx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quabevel.linx.R;

public final class FragmentCyrnadvancedSettingsBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the same view that bind was called with.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbAfter10Seconds;

  @NonNull
  public final CheckBox cbAlertAction;

  @NonNull
  public final CheckBox cbEmergAck;

  @NonNull
  public final Switch customSoundSwitch;

  @NonNull
  public final CheckBox device;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final Button pause;

  @NonNull
  public final CheckBox phoneApp;

  @NonNull
  public final Button play;

  @NonNull
  public final RelativeLayout ringtoneSelection;

  /**
   * Declared as LinearLayout, so bind throws ClassCastException if the view under this id has
   * another class.
   */
  @NonNull
  public final LinearLayout rlVolume;

  @NonNull
  public final SeekBar sbVolume;

  @NonNull
  public final TextView selectTone;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView toneName;

  @NonNull
  public final TextView tvStopAlert;

  @NonNull
  public final TextView tvVolume;

  /**
   * Private, so bind is the only way to build one; arguments are stored without further checks
   * because bind has already ruled out nulls.
   */
  private FragmentCyrnadvancedSettingsBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbAfter10Seconds, @NonNull CheckBox cbAlertAction,
      @NonNull CheckBox cbEmergAck, @NonNull Switch customSoundSwitch, @NonNull CheckBox device,
      @NonNull TextView deviceName, @NonNull Button pause, @NonNull CheckBox phoneApp,
      @NonNull Button play, @NonNull RelativeLayout ringtoneSelection,
      @NonNull LinearLayout rlVolume, @NonNull SeekBar sbVolume, @NonNull TextView selectTone,
      @NonNull TextView text1, @NonNull TextView text2, @NonNull TextView text3,
      @NonNull TextView toneName, @NonNull TextView tvStopAlert, @NonNull TextView tvVolume) {
    this.rootView = rootView;
    this.cbAfter10Seconds = cbAfter10Seconds;
    this.cbAlertAction = cbAlertAction;
    this.cbEmergAck = cbEmergAck;
    this.customSoundSwitch = customSoundSwitch;
    this.device = device;
    this.deviceName = deviceName;
    this.pause = pause;
    this.phoneApp = phoneApp;
    this.play = play;
    this.ringtoneSelection = ringtoneSelection;
    this.rlVolume = rlVolume;
    this.sbVolume = sbVolume;
    this.selectTone = selectTone;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.toneName = toneName;
    this.tvStopAlert = tvStopAlert;
    this.tvVolume = tvVolume;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCyrnadvancedSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are dropped, because the inflater has no
    // container from which to derive layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCyrnadvancedSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params can be built; attach stays false so the call
    // returns this layout's root, and attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_cyrnadvanced_settings, parent, false);
    // A true flag with a null parent fails with a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCyrnadvancedSettingsBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that after a break it holds the id that failed; lookups stop
    // at the first miss.
    int id;
    missingId: {
      id = R.id.cbAfter10Seconds;
      // findViewById returns null when neither rootView nor any descendant has the id, and that
      // null triggers the break.
      CheckBox cbAfter10Seconds = rootView.findViewById(id);
      if (cbAfter10Seconds == null) {
        break missingId;
      }

      id = R.id.cbAlertAction;
      CheckBox cbAlertAction = rootView.findViewById(id);
      if (cbAlertAction == null) {
        break missingId;
      }

      id = R.id.cbEmergAck;
      CheckBox cbEmergAck = rootView.findViewById(id);
      if (cbEmergAck == null) {
        break missingId;
      }

      id = R.id.customSoundSwitch;
      // Typed as android.widget.Switch; a view of a different class under this id throws
      // ClassCastException instead of the missing-view error.
      Switch customSoundSwitch = rootView.findViewById(id);
      if (customSoundSwitch == null) {
        break missingId;
      }

      id = R.id.device;
      CheckBox device = rootView.findViewById(id);
      if (device == null) {
        break missingId;
      }

      // Snake_case ids such as device_name map to camelCase fields such as deviceName; the error
      // message uses the id's resource name.
      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.pause;
      Button pause = rootView.findViewById(id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.phone_app;
      CheckBox phoneApp = rootView.findViewById(id);
      if (phoneApp == null) {
        break missingId;
      }

      id = R.id.play;
      Button play = rootView.findViewById(id);
      if (play == null) {
        break missingId;
      }

      id = R.id.ringtone_selection;
      RelativeLayout ringtoneSelection = rootView.findViewById(id);
      if (ringtoneSelection == null) {
        break missingId;
      }

      id = R.id.rlVolume;
      LinearLayout rlVolume = rootView.findViewById(id);
      if (rlVolume == null) {
        break missingId;
      }

      id = R.id.sbVolume;
      SeekBar sbVolume = rootView.findViewById(id);
      if (sbVolume == null) {
        break missingId;
      }

      id = R.id.select_tone;
      TextView selectTone = rootView.findViewById(id);
      if (selectTone == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = rootView.findViewById(id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = rootView.findViewById(id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = rootView.findViewById(id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.tone_name;
      TextView toneName = rootView.findViewById(id);
      if (toneName == null) {
        break missingId;
      }

      id = R.id.tvStopAlert;
      TextView tvStopAlert = rootView.findViewById(id);
      if (tvStopAlert == null) {
        break missingId;
      }

      id = R.id.tvVolume;
      TextView tvVolume = rootView.findViewById(id);
      if (tvVolume == null) {
        break missingId;
      }

      // The ScrollView cast comes only after all lookups, so with a missing view and a wrong root
      // type both present, the missing view is reported first.
      return new FragmentCyrnadvancedSettingsBinding((ScrollView) rootView, cbAfter10Seconds,
          cbAlertAction, cbEmergAck, customSoundSwitch, device, deviceName, pause, phoneApp, play,
          ringtoneSelection, rlVolume, sbVolume, selectTone, text1, text2, text3, toneName,
          tvStopAlert, tvVolume);
    }
    // Reached only through a break, so id is never the last id assigned in a successful run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
