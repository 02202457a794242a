/*
 * Maps measured latency or packet loss onto QualityOfService levels.
 */
package com.quabevel.modules;

import com.quabevel.enums.QualityOfService;

public class QualityMetricsModule {


    /**
     * Under 200 ms is EXCELLENT, 200 to 799 ms GOOD, 800 ms and above POOR.
     */
    public static QualityOfService getQualityOfServiceFromLatency(long ms){
        if(ms < 200) { return  QualityOfService.EXCELLENT;}

        if(ms < 800) { return QualityOfService.GOOD;}

        return QualityOfService.POOR;
    }


    /**
     * Loss above 70% of sent is NO_SERVICE, above 20% POOR, above 10% GOOD, else EXCELLENT; 15
     * lost of 100 gives GOOD, and 0 sent with 0 lost gives EXCELLENT.
     */
    public static QualityOfService getQualityOfServiceFromPackets(int packetsSent, int packetsLost){
        double lost = packetsLost * 1.0;
        double total = packetsSent * 1.0;

        //NO SERVICE
        if(lost  >0.70 * total) { return QualityOfService.NO_SERVICE; }

        if(lost  >0.20 * total) { return QualityOfService.POOR;}

        if(lost >  0.10 * total ) { return QualityOfService.GOOD; }

        return QualityOfService.EXCELLENT;
    }
}
