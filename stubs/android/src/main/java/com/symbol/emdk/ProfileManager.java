/* Stand-in for com.symbol.emdk.ProfileManager (Zebra EMDK; the runtime ships only on Zebra devices):
 * keeps each profile's settings in memory; SET stores them, GET reads them back. */
package com.symbol.emdk;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
    public enum PROFILE_FLAG { SET, GET }

    private final Map<String, ProfileConfig.ENABLED_STATE> msrInput = new HashMap<>();

    ProfileManager() {}

    /** Applies a stored profile; extraData overrides nothing here. */
    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, String[] extraData) {
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public EMDKResults processProfile(String profileName, PROFILE_FLAG flag, ProfileConfig config) {
        if (flag == PROFILE_FLAG.SET) {
            msrInput.put(profileName, config.dataCapture.msr.msr_input_enabled);
        } else if (msrInput.containsKey(profileName)) {
            config.dataCapture.msr.msr_input_enabled = msrInput.get(profileName);
        }
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }
}
