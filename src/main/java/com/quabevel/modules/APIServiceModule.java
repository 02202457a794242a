package com.quabevel.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.mapzen.android.lost.api.LostApiClient;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;

/**
 * this APIServiceModule class detect if GooglePlayServices is available or not

 In order to use the GPlayServices, we need a context. When they are not available,
 a LostApiClient is used instead.

 GooglePlayServices events are broadcasted via the SMisc.notifyBroadcast calls.
 **/

public class APIServiceModule implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {



    // broadcast
    public static final String CONNECTED = "CONNECTED";
    /**
     * Broadcast when Google Play Services reports the connection suspended; the Lost path never
     * sends it.
     */
    public static final String CONNECTION_SUSPENDED = "CONNECTION_SUSPENDED";
    /**
     * Broadcast only when a resolution intent for a failed Google connection could not be sent.
     */
    public static final String CONNECTION_FAILED = "CONNECTION_FAILED";

    // pass in context as parameter, the context will
    // get this class a reference to its caller's main context
    private Context context;

    private GoogleApiClient googleApiClient;
    private LostApiClient lostApiClient;

    /**
     * Set once in the constructor; it decides which of the two clients exists, and the other stays
     * null.
     */
    private Boolean HAS_GOOGLE_SERVICES = true;

    /**
     * True from the start of a failure resolution or error dialog until onDialogDismissed, and
     * connect() does nothing on the Google path while it is set.
     */
    public Boolean isResolvingError() {
        return isResolvingError;
    }

    public Boolean isGoogleFused() {
        return HAS_GOOGLE_SERVICES;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * The context is cast to Activity when a connection failure has a resolution, so on devices
     * with Play Services it should be an Activity.
     */
    public APIServiceModule(Context inboundContext) {

        context = inboundContext;

        // check that the device has Google Play Services enabled before anything else
        HAS_GOOGLE_SERVICES = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(inboundContext) == ConnectionResult.SUCCESS);

        // Without Play Services only the Lost client is built; getGoogleApiClient then returns
        // null.
        if (!HAS_GOOGLE_SERVICES) {
            SDebug.Error("GoogplePlayServices is not available");
            lostApiClient = new LostApiClient.Builder(context).build();
        } else {

            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

    }

    /**
     *  Connect the google API client
     **/

    public void connect() {

        // On the Google path CONNECTED is broadcast later from the client callback, and never
        // while an error is being resolved.
        if ((HAS_GOOGLE_SERVICES && googleApiClient != null) && !isResolvingError) {
            googleApiClient.connect();
        }

        // The Lost path has no callbacks here, so CONNECTED is broadcast straight away with a null
        // bundle.
        if (!HAS_GOOGLE_SERVICES) {
            lostApiClient.connect();
            onConnected(null);
        }



    }

    /**
     * Only the Google client is disconnected; the Lost client is left connected.
     */
    public void disconnect() {
        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    public LostApiClient getLostApiClient() {
        return lostApiClient;
    }

    /**
     * Without Play Services this always reports connected, whatever the Lost client state.
     */
    public Boolean isConnected() {

        if (HAS_GOOGLE_SERVICES) {

            if (googleApiClient != null && googleApiClient.isConnected()) {
                return true;
            }

            else {
                return false;
            }
        } else {
            return true;
        }
    }



    /**
     * Also called directly from connect() on the Lost path, so the bundle may be null.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // At this point, the google api client is all set to go
        SDebug.Error("APIServiceModule - onConnected");

        SMisc.notifyBroadcast(context, CONNECTED);


    }

    @Override
    public void onConnectionSuspended(int i) {
        SDebug.Error("APIServiceModule - onConnectionSuspended");

        SMisc.notifyBroadcast(context, CONNECTION_SUSPENDED);
    }


    //
    // onConnectionFailed
    //
    // Called when the client is temporarily in a failed state
    //------------------------------------------------------------------------------------------------------------

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        SDebug.Error("APIServiceModule - onConnectionFailed");

        // Ignores further failures until onDialogDismissed clears the flag, so one resolution runs
        // at a time.
        if (isResolvingError) {
            // Already attempting to resolve an error.
            return;
        }

        if (result.hasResolution()) {
            try {
                // Set before starting resolution so a failure during the handoff does not start a
                // second one.
                isResolvingError = true;
                // Throws ClassCastException if the module was built with a non-Activity context.
                result.startResolutionForResult((Activity) context, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                SMisc.notifyBroadcast(context, CONNECTION_FAILED);
                // There was an error with the resolution intent. Try again.
                googleApiClient.connect();
            }
        }
        else {
            // The flag is set once the error dialog or notification is shown, and only
            // onDialogDismissed clears it.
            showErrorDialog(result.getErrorCode());
            isResolvingError = true;
        }
    }

    // The request code must be larger than 0.
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Both paths set this and only onDialogDismissed clears it.
     */
    private boolean isResolvingError = false;

    private static final String DIALOG_ERROR = "dialog_error";

    //------------------------------------------------------------------------------------------------------------

    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // Read back under the same key in onCreateDialog.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        if (context instanceof FragmentActivity) dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), DIALOG_ERROR);
        else GoogleApiAvailability.getInstance().showErrorNotification(context, errorCode);
    }

    /**
     * Must be called once the resolution or dialog is finished, or connect() stays blocked on the
     * Google path.
     */
    public void onDialogDismissed() {
        isResolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * A public empty constructor lets the framework recreate the fragment.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Passes the same request code as startResolutionForResult, so one result handler can
            // serve both.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        /**
         * Dismissing does not clear isResolvingError by itself.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

}
