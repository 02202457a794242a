/*
 * Shows the CYRN help menu and routes each tap to a screen by replacing whatever fragment sits in
 * the activity's container. The quick start, FAQ and terms entries all open CYRNWebViewFragment.
 * Each tells it which page to show through an "EXTRA" argument holding the same string used as the
 * transaction tag. Product information opens its own fragment with no arguments. The back button
 * restores the CYRN title and action bar, which the main screen hides before opening help, and
 * swaps CYRNMainFragment back in.
 */
package com.quabevel.linx.cyrn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quabevel.linx.R;

public class CYRNHelpFragment extends Fragment implements View.OnClickListener {

    private ImageView mBackButtonView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_cyrnhelp, container, false);

        // This fragment handles all four menu rows itself, and onClick below tells them apart by
        // view id.
        view.findViewById(R.id.cyrn_quick_start).setOnClickListener(this);
        view.findViewById(R.id.cyrn_faq).setOnClickListener(this);
        view.findViewById(R.id.cyrn_product_information).setOnClickListener(this);
        view.findViewById(R.id.cyrn_tc).setOnClickListener(this);

        // get references
        mBackButtonView = (ImageView) view.findViewById(R.id.cyrnhelp_back);

        mBackButtonView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_cyrn);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                // A new main fragment is created rather than popping the back stack, because none
                // of these transactions call addToBackStack.
                CYRNMainFragment cyrnMainFragment = new CYRNMainFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, cyrnMainFragment, getString(R.string.title_activity_cyrn)).commit();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cyrn_quick_start: {
                        Fragment fragment = new CYRNWebViewFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, getString(R.string.cyrn_quick_start_guide)).commit();
                        // The arguments are attached after commit() is called. commit only
                        // schedules the transaction for a later pass on the main thread, so the
                        // bundle is in place before the new fragment's lifecycle starts.
                        Bundle arguments = new Bundle();
                        arguments.putString("EXTRA", getString(R.string.cyrn_quick_start_guide));
                        fragment.setArguments(arguments);
                        break;
                    }
            case R.id.cyrn_faq: {
                Fragment fragment = new CYRNWebViewFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, getString(R.string.cyrn_faq)).commit();
                Bundle arguments = new Bundle();
                arguments.putString("EXTRA", getString(R.string.cyrn_faq));
                fragment.setArguments(arguments);

                break;
            }
            case R.id.cyrn_product_information:{
                // Unlike the other three entries, no "EXTRA" argument is passed here.
                Fragment fragment = new CYRNProductInformationFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, getString(R.string.cyrn_product_information)).commit();
                break;
            }
            case R.id.cyrn_tc:{
                Fragment fragment = new CYRNWebViewFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, getString(R.string.cyrn_tandc)).commit();
                Bundle arguments = new Bundle();
                arguments.putString("EXTRA", getString(R.string.cyrn_tandc));
                fragment.setArguments(arguments);
                break;
            }
            // Any other id is ignored.
            default:
                break;
        }
    }
}
