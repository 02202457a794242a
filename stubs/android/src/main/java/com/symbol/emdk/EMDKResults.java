/* Stand-in for com.symbol.emdk.EMDKResults (Zebra EMDK; the runtime ships only on Zebra devices). */
package com.symbol.emdk;

public class EMDKResults {
    public enum STATUS_CODE { SUCCESS, FAILURE }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
