package com.quabevel.linx.cyrn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.linx.databinding.FragmentCyrnpersonalInfoBinding;

/**
 * The user's name and phone number, which the alert SMS names as its sender. Both are saved when
 * the screen stops; CYRNMessageFragment shortens the allowed message by their length.
 */
public class CYRNPersonalInfoFragment extends Fragment {

    private FragmentCyrnpersonalInfoBinding binding;

    public CYRNPersonalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCyrnpersonalInfoBinding.inflate(inflater, container, false);

        binding.inputName.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_NAME, ""));
        binding.inputPhone.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_PHONE, ""));

        return binding.getRoot();
    }

    @Override
    public void onStop() {
        // Unlike the alert message, an emptied field is saved too, so the user can clear a value.
        if (binding != null) {
            // Trimmed so a field of only spaces is saved as empty and stray spaces do not shorten
            // the allowed message.
            PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_NAME, binding.inputName.getText().toString().trim());
            PreferenceHelper.saveLoggerUserSetting(PreferenceKey.CYRN_PHONE, binding.inputPhone.getText().toString().trim());
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone after this. onStop checks for null, so it never reads a destroyed
        // view.
        binding = null;
    }
}
