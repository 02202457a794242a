/*
 * Turns a Location passed in an intent into an address string and sends it back through a
 * ResultReceiver taken from the same intent. onHandleIntent runs on the IntentService worker
 * thread and first asks the platform Geocoder for a single address. If that throws, it calls
 * RESTService.getOsmReverseGeocoding, whose callback fills the static address list. The method
 * then reads that list and hands the original location and asset, a success or failure code, and a
 * message to deliverResultToReceiver.
 */
package com.quabevel.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.quabevel.classes.Asset;
import com.quabevel.classes.MyApplication;
import com.quabevel.interfaces.IRest;
import com.quabevel.libs.SDebug;
import com.quabevel.libs.SMisc;
import com.quabevel.linx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ReverseGeocodingService extends IntentService {	
	// ATTRIBUTES
    private static final String LOG_TAG = "ReverseGeocodingService";
    /**
     * Replaced on every intent from the RECEIVER extra; when it is null, deliverResultToReceiver
     * sends nothing.
     */
    protected ResultReceiver mReceiver;
	
    private Geocoder geocoder;
    /**
     * Static so the REST callback can write it; onHandleIntent resets it to null at the start of
     * each intent and reads it after the lookup.
     */
    private static List<Address> addresses;
    
    /**
     * Constants for location service status broadcast/callback
     */
    public final class Constants {

        /**
         * Sent as the resultCode argument of ResultReceiver.send, separate from the message in the
         * bundle.
         */
        public static final int SUCCESS_RESULT = 0;
        public static final int FAILURE_RESULT = 1;
        /**
         * The receiver, result and location keys below are built by appending a suffix to this
         * prefix, so sender and receiver must use these same constants.
         */
        public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
        public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
        /**
         * Keys in the result bundle; REQ_ASSET is also the intent extra that carries the asset in.
         */
        public static final String REQ_LOCATION = "REQ_LOCATION";
        public static final String REQ_ASSET = "REQ_ASSET";
    }
    
	public ReverseGeocodingService() {
		super("ReverseGeocodingService");
	}		
	public ReverseGeocodingService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Clears any list left by an earlier intent so an old address cannot be reported for a new
		// location.
		addresses = null;
		String errorMessage = "";
        geocoder = new Geocoder(this, Locale.getDefault());
        
        if (intent == null) {
        	return;
        }
        
        // Get the location passed to this service through an extra.
        Location location = intent.getParcelableExtra(
                Constants.LOCATION_DATA_EXTRA);        
        Asset asset = intent.getParcelableExtra(Constants.REQ_ASSET);        
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);         
        
        boolean usingAndroidGeocoder = true;

        try {
            addresses = geocoder.getFromLocation(
            		location.getLatitude(),
                    location.getLongitude(),
                    // In this sample, get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "service_not_available";
            SDebug.Error(LOG_TAG, errorMessage + ":" + ioException);
            usingAndroidGeocoder = false;
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid_lat_long_used";
            SDebug.Error(LOG_TAG, errorMessage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude() + " | " 
            		+ illegalArgumentException);
            usingAndroidGeocoder = false;
        }
        
        // Reached only after one of the two catches, so errorMessage already holds that failure's
        // text.
        if (!usingAndroidGeocoder){
    		SDebug.Error(LOG_TAG, "ReverseGeocoding service unavailable, need to do manually request!!!");				    			
    		RESTService restService = RESTService.getInstance(MyApplication.getAppContext());
    		String apiKey = SMisc.getString(R.string.google_maps_quabevel_key);
    		restService.getOsmReverseGeocoding(location.getLatitude(), location.getLongitude(), apiKey, new IRest.ReverseGeocodingResponse() {
    			
    			@Override
    			public void onSuccess(ArrayList<String> addrList) {
    				// Each returned string becomes an Address whose only line is index 0, so the
    				// join below returns that string unchanged.
    				addresses = new ArrayList<>();
    				for (String addr : addrList) {                    		
    					// Fill the addresses array to be used by the method .getAddressLine  						
    					Address loc = new Address(Locale.getDefault());
    					loc.setAddressLine(0, addr);
    					addresses.add(loc);
    				}	                					
    			}
    			
    			@Override
    			public void onFailed(String message) {
    				SDebug.Error(LOG_TAG, "onFailed: "+message);
    				addresses = null;
    			}
    		});	    		
    	}
        
        // Handle case where no address was found.
        if (addresses == null || addresses.size()  == 0) {
            // Empty only when the Geocoder did not throw but found nothing; after a fallback the
            // Geocoder's error text is kept and sent instead.
            if (errorMessage.isEmpty()) {
                errorMessage = "no_address_found";
                SDebug.Error(LOG_TAG, errorMessage);
            }
            deliverResultToReceiver(asset, location, Constants.FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the thread.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            SDebug.Error(LOG_TAG, "string.address_found");
            deliverResultToReceiver(asset, location, Constants.SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }		
	}

	/**
	 * Echoes the request's location and asset back so the receiver can match the reply to what it
	 * asked for.
	 */
	private void deliverResultToReceiver(Asset asset, Location reqLocation, int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(Constants.REQ_LOCATION, reqLocation);
		bundle.putParcelable(Constants.REQ_ASSET, asset);
		bundle.putString(Constants.RESULT_DATA_KEY, message);
		if (mReceiver != null)
			mReceiver.send(resultCode, bundle);
	}
}
