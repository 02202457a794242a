package com.callator.mumbleclient.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.callator.mumbleclient.service.IPlumbleService;

/**
 * A fragment that follows the voice service binding of its JumbleServiceProvider (the activity it
 * is attached to): the provider calls setServiceBound as the service connects and disconnects.
 */
public abstract class JumbleServiceFragment extends Fragment {
    private JumbleServiceProvider serviceProvider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof JumbleServiceProvider) {
            serviceProvider = (JumbleServiceProvider) context;
            serviceProvider.addServiceFragment(this);
            // A fragment attached after the service bound would miss the provider's call, so it is
            // told here.
            if (serviceProvider.getService() != null) {
                setServiceBound(true);
            }
        }
    }

    @Override
    public void onDetach() {
        if (serviceProvider != null) {
            // Unregistered before super.onDetach so the provider stops calling it.
            serviceProvider.removeServiceFragment(this);
            serviceProvider = null;
        }
        super.onDetach();
    }

    public void setServiceBound(boolean bound) {
        // A bound call with no service behind it goes to onServiceUnbound instead.
        if (bound && serviceProvider != null && serviceProvider.getService() != null) {
            onServiceBound(serviceProvider.getService());
        } else {
            onServiceUnbound();
        }
    }

    protected void onServiceBound(IPlumbleService service) {
    }

    protected void onServiceUnbound() {
    }
}
