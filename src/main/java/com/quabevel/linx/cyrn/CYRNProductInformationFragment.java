package com.quabevel.linx.cyrn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quabevel.enums.PreferenceKey;
import com.quabevel.helpers.PreferenceHelper;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;
import com.quabevel.linx.databinding.FragmentCyrnproductInformationBinding;

/**
 * Help entry "Product information": the app version, the paired device (name, serial number and
 * software version as saved in the settings) and the product web site. Back returns to
 * CYRNHelpFragment in R.id.container.
 */
public class CYRNProductInformationFragment extends Fragment {
    private static final String LOG_TAG = "CYRNProductInformation";

    public CYRNProductInformationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept local because nothing after onCreateView reads the views, so there is no field to
        // clear in onDestroyView.
        FragmentCyrnproductInformationBinding binding = FragmentCyrnproductInformationBinding.inflate(inflater, container, false);

        binding.subhelpTitle.setText(R.string.cyrn_product_information);

        binding.cyrnSubhelpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen without adding a back stack entry, so the system Back key
                // does not return here.
                Fragment fragment = new CYRNHelpFragment();
                // Same tag as the web pages use when they go back to the help menu.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, getString(R.string.title_activity_cyrn_help)).commit();
            }
        });

        binding.appVersion.setText(SMisc.getAppVersion(inflater.getContext()));

        // The device block is shown only while a device is paired (an empty address means none).
        if (PreferenceHelper.getSettingValue(PreferenceKey.CYRN_DEVICE_ADDRESS, "").equals("")) {
            binding.deviceInfo.setVisibility(View.GONE);
        } else {
            binding.deviceInfo.setVisibility(View.VISIBLE);
            // Each value shows as empty text when it was never saved.
            binding.devNameTextview.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_DEVICE_NAME, ""));
            binding.serialNumberValue.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SERIAL_NO, ""));
            binding.softwareVersionValue.setText(PreferenceHelper.getSettingValue(PreferenceKey.CYRN_SOFTWARE_VERSION, ""));
        }

        binding.cyrnLink.setText(R.string.cyrn_website_link);
        binding.link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the link, a toast shows the address instead so the user
                    // can still type it in.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cyrn_website_link))));
                } catch (ActivityNotFoundException e) {
                    SDebug.Error(LOG_TAG, "No activity available to open the web site");
                    Toast.makeText(getContext(), getString(R.string.cyrn_website_link), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return binding.getRoot();
    }
}
