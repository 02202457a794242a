/* Stand-in for com.symbol.emdk.EMDKManager (Zebra EMDK; the runtime ships only on Zebra devices).
 * There is no EMDK service here, so getEMDKManager reports FAILURE and never opens the listener. */
package com.symbol.emdk;

import android.content.Context;

public class EMDKManager {
    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    public enum FEATURE_TYPE { PROFILE }

    private final ProfileManager profileManager = new ProfileManager();

    private EMDKManager() {}

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
    }

    public Object getInstance(FEATURE_TYPE type) {
        return type == FEATURE_TYPE.PROFILE ? profileManager : null;
    }

    public void release() {}
}
