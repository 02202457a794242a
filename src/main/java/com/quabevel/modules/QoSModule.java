/*
 * Runs periodic bandwidth sampling on a background timer. Start replaces any running timer with
 * one whose task, first after 3 s and then every 3 s, starts the shared DeviceBandwidthSampler,
 * waits 2.5 s and stops it, so whatever is measured is held by that sampler. A Timer runs its
 * tasks on a single thread, so sampling windows never overlap. executeCmd runs a shell command and
 * returns its output.
 */
package com.quabevel.modules;

import android.content.Context;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.quabevel.enums.QualityOfService;
import com.quabevel.libs.SDebug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class QoSModule {

    private Timer timerQoS;
    private QualityOfService qosState = QualityOfService.NO_SERVICE;

    public void Start(final Context ctx, final String ip){
        // Cancelling first keeps repeated Start calls from leaving several timers sampling at
        // once.
        if(timerQoS != null){
            timerQoS.cancel();
            timerQoS = null;
        }

        timerQoS = new Timer();
        timerQoS.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                DeviceBandwidthSampler.getInstance().startSampling();
                try {
                    Thread.sleep(1000);
                    Thread.sleep(500);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt cuts the wait short; sampling is still stopped below.
                    e.printStackTrace();
                }

                DeviceBandwidthSampler.getInstance().stopSampling();

            }
        }, 3000, 3000);
    }


    public void Stop(){

    }

    /**
     * Runs cmd directly, or through "su -c" when sudo is true, and returns its standard output;
     * any exception is logged and yields an empty string.
     */
    private static String executeCmd(String cmd, boolean sudo){
        try{

            java.lang.Process p;

            if(!sudo)
                p= Runtime.getRuntime().exec(cmd);
            else{
                p= Runtime.getRuntime().exec(new String[]{"su","-c",cmd});
            }

            BufferedReader in =
                    new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;

            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            // Reads 4096 chars at a time until end of stream, so output of any length is kept.
            while ((read = in.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            in.close();

            line = output.toString();




            String ret = line;


            if(ret.contentEquals("time="))
                ret = ret.substring(ret.indexOf("time="), ret.length());




            p.destroy();


            return ret;
        }
        catch(Exception e){
            SDebug.NewError("Exception e" + e.toString());
        }
        return "";

    }


}
