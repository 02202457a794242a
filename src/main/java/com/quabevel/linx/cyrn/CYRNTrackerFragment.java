package com.quabevel.linx.cyrn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.databinding.FragmentCyrntrackerBinding;

/**
 * Tracker settings: how CYRNTrackingActivity warns when the device goes out of range. The loud
 * tone (off by default) and the vibration (on by default) are saved as soon as they change.
 */
public class CYRNTrackerFragment extends Fragment {

    public CYRNTrackerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept local because the listeners get their button as an argument and never read the
        // binding.
        FragmentCyrntrackerBinding binding = FragmentCyrntrackerBinding.inflate(inflater, container, false);

        // The defaults match the ones CYRNTrackingActivity reads; the listeners are attached after
        // restoring so the restore does not save again.
        binding.loudTone.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_LOUD_TONE, false));
        binding.vibrate.setChecked(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_VIBRATE, true));

        binding.loudTone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change rather than when the screen closes, so the tracking alarm
                // reads the new value even while this screen is open.
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_LOUD_TONE, isChecked);
            }
        });

        binding.vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_VIBRATE, isChecked);
            }
        });

        return binding.getRoot();
    }
}
