/*
 * Carries a charge level and a charging flag and turns them into a JSON object.
 */
package com.quabevel.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryStatus {
    public boolean isCharging;
    public float batteryPercentage;

    public BatteryStatus(boolean isCharging, float batteryPercentage) {
        this.isCharging = isCharging;
        this.batteryPercentage = batteryPercentage;
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        // If put throws, the error is printed and the object is returned with whatever was added
        // before.
        try {
            obj.put("battery_percentage", batteryPercentage);
            // is_charging is stored as the string "true" or "false", not as a JSON boolean.
            obj.put("is_charging", (isCharging ? "true" : "false"));
        } catch (JSONException e){ e.printStackTrace(); }

        return obj;
    }
}
