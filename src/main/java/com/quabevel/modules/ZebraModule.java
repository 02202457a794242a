/*
 * Detects a Zebra device through the EMDK library and applies the button_mapper profile to it.
 * checkCompatibility asks EMDKManager for a manager, and the library then calls onOpened, which
 * gets the ProfileManager and applies the profile by name. Every result goes through
 * raisePackageAvailableEvent, which stores it in the static IS_ZEBRA_PHONE flag and passes it to
 * the one registered listener. The listener therefore has to be set before checkCompatibility is
 * called in order to hear the result. destroy releases the manager obtained in onOpened.
 */
package com.quabevel.modules;

import android.content.Context;

import com.quabevel.libs.SDebug;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileConfig;
import com.symbol.emdk.ProfileManager;

public class ZebraModule implements EMDKManager.EMDKListener {

    private final String LOG_TAG = ZebraModule.class.getName();
    private String profileName = "button_mapper";
    private ProfileManager mProfileManager = null;
    private EMDKManager emdkManager = null;
    private Context context;
    /**
     * Static, so other code can read the result without this instance; it stays false until an
     * event is raised.
     */
    public static boolean IS_ZEBRA_PHONE = false;

    public static final String RearKey = "com.quabevel.linx.zebra.RearKey";
    public static final String ScanKey = "com.quabevel.linx.zebra.ScanKey";
    public static final String L1Key   = "com.quabevel.linx.zebra.L1Key";
    public static final String R1Key   = "com.quabevel.linx.zebra.R1Key";
    public static final String L2Key   = "com.quabevel.linx.zebra.L2Key";
    public static final String R2Key   = "com.quabevel.linx.zebra.R2Key";

    public interface PackageAvailableListener {
        void onResult(boolean isAvailable);
    }

    /**
     * Holds one listener at a time, and setting a new one replaces the previous listener.
     */
    public PackageAvailableListener mListener;

    public void setPackageAvailableListener(PackageAvailableListener listener) {
        this.mListener = listener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void removePackageAvailableListener(PackageAvailableListener listener) {
        this.mListener = null;
    }

    public ZebraModule(Context context) {
        this.context = context;
    }

    public void checkCompatibility() {
        onCreate(context);
    }

    private void onCreate(Context context) {
        SDebug.Error(LOG_TAG, "Zebra EMDK onCreate");
        try {
            // Returns at once. The manager itself arrives later through onOpened, so a non-failure
            // status here raises no event.
            EMDKResults results = EMDKManager.getEMDKManager(context, this);
            if(results.statusCode == EMDKResults.STATUS_CODE.FAILURE) {
                SDebug.Error("Failed to create Zebra EMDK Manager");
                raisePackageAvailableEvent(false);
            } else {
                SDebug.Error(LOG_TAG, "Created Zebra EMDK Manager");
            }
        } catch (Exception e) {
            SDebug.Error(LOG_TAG, "Exception when setting EMDK Manager");
            raisePackageAvailableEvent(false);
        }
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        SDebug.Error(LOG_TAG, "Zebra EMDK onOpened");
        this.emdkManager = emdkManager;
        // Get the ProfileManager object to process the profiles
        mProfileManager = (ProfileManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);

        // If no ProfileManager is returned, no event is raised, so the listener never hears a
        // result for this attempt.
        if (mProfileManager != null) {
            try {
                // The array's single entry is left null, so only the profile name selects what is
                // applied.
                String[] modifyData = new String[1];
                EMDKResults results = mProfileManager.processProfile(profileName, ProfileManager.PROFILE_FLAG.SET, modifyData);

                if(results.statusCode == EMDKResults.STATUS_CODE.FAILURE) {
                    SDebug.Error(LOG_TAG, "Failed to set Zebra EMDK Profile");
                    raisePackageAvailableEvent(false);
                } else {
                    SDebug.Error(LOG_TAG, "Done setting Zebra EMDK Profile");
                    raisePackageAvailableEvent(true);
                }
            } catch (Exception e) {
                SDebug.Error(LOG_TAG, "Exception when setting Zebra EMDK Profile");
                raisePackageAvailableEvent(false);
            }
        }
    }

    private void raisePackageAvailableEvent(boolean available) {
        IS_ZEBRA_PHONE = available;
        if (mListener != null) {
            mListener.onResult(available);
        }
    }

    @Override
    public void onClosed() {
        SDebug.Error(LOG_TAG, "Zebra EMDK OnClosed");
    }

    /**
     * Does nothing if onOpened never ran, since emdkManager is set only there.
     */
    public void destroy() {
        if (emdkManager != null) {
            emdkManager.release();
        }
    }

    /**
     * The GET fills profileConfig from the stored profile, so the SET writes those values back
     * with only msr_input_enabled changed.
     */
    private void modifyProfile(EMDKManager emdkManager, String profileName){

        ProfileConfig profileConfig = new ProfileConfig();
        ProfileManager profileManager = (ProfileManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);

        // Retrieve the profile settings from ProfileManager
        profileManager.processProfile(profileName, ProfileManager.PROFILE_FLAG.GET, profileConfig);
        profileConfig.dataCapture.msr.msr_input_enabled = ProfileConfig.ENABLED_STATE.TRUE;

        // Set new values to profile
        profileManager.processProfile(profileName, ProfileManager.PROFILE_FLAG.SET, profileConfig);
    }

    private void getProfile(EMDKManager emdkManager, String profileName){
        ProfileConfig profileConfig = new ProfileConfig();
        ProfileManager profileManager = (ProfileManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);

        // Retrieve the profile settings from ProfileManager
        profileManager.processProfile("ProfileName", ProfileManager.PROFILE_FLAG.GET, profileConfig);
    }
}
