/*
 * Links one bridge radio id to the asset ids listed under it, taken from JSON or restored from a
 * Parcel. It can then fetch the full Asset objects asynchronously. Only the radio id and the asset
 * id list go through a Parcel. The assets list starts empty after either constructor and is filled
 * only when the REST callback in populateAssets succeeds.
 */
package com.quabevel.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.services.RESTService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeRadioPortables implements Parcelable {

    private long bridge_radio_id;
    public ArrayList<Long> asset_ids = new ArrayList<>();
    private ArrayList<Asset> assets;

    public BridgeRadioPortables(Parcel source){
        bridge_radio_id = source.readLong();
        // Reads in the same order writeToParcel wrote: the radio id first, then the serialized id
        // list.
        asset_ids = (ArrayList<Long>) source.readSerializable();
        assets = new ArrayList<Asset>();
    }

    /**
     * Throws JSONException if bridge_radio_id or assets is missing, or if an array entry is not a
     * number. The assets array holds plain ids, not asset objects.
     */
    public BridgeRadioPortables(JSONObject radioPortablesJson) throws JSONException {
        bridge_radio_id = radioPortablesJson.getLong("bridge_radio_id");
        JSONArray assetsArray = radioPortablesJson.getJSONArray("assets");
        for (int i = 0; i < assetsArray.length(); i++){
            asset_ids.add(assetsArray.getLong(i));
        }
        assets = new ArrayList<Asset>();
    }

    /**
     * Does nothing without a service. The fetched list arrives later and replaces the field only
     * on success; on failure the earlier list stays and the error is only logged.
     */
    public void populateAssets(RESTService restService){
        if (restService == null) return;

        restService.getAssets(asset_ids, new IRest.AssetsResponse() {
            @Override
            public void onSuccess(ArrayList<Asset> assets) {
                SDebug.Error(RESTService.LOG_TAG, "getAssets SUCCESS");
                BridgeRadioPortables.this.assets = assets;
            }

            @Override
            public void onFailed(String error) {
                SDebug.Error(RESTService.LOG_TAG, "getAssets failed: " + error);
            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.bridge_radio_id);
        dest.writeSerializable(asset_ids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BridgeRadioPortables> CREATOR = new Creator<BridgeRadioPortables>() {
        @Override
        public BridgeRadioPortables createFromParcel(Parcel source) {
            return new BridgeRadioPortables(source);
        }

        @Override
        public BridgeRadioPortables[] newArray(int size) {
            return new BridgeRadioPortables[size];
        }
    };
}
