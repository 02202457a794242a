/* Stand-in for com.symbol.emdk.ProfileConfig (Zebra EMDK; the runtime ships only on Zebra devices):
 * only the magnetic stripe reader input switch the app sets. */
package com.symbol.emdk;

public class ProfileConfig {
    public enum ENABLED_STATE { TRUE, FALSE }

    public static class Msr {
        public ENABLED_STATE msr_input_enabled = ENABLED_STATE.FALSE;
    }

    public static class DataCapture {
        public final Msr msr = new Msr();
    }

    public final DataCapture dataCapture = new DataCapture();
}
