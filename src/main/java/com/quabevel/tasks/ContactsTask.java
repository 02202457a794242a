/*
 * Runs RESTService.getAssets on the AsyncTask background thread for the first id list passed to
 * execute, and hands the reply directly to the listener set through setResponseListener.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.classes.MyApplication;
import com.quabevel.interfaces.IRest;
import com.quabevel.services.RESTService;

import java.util.List;

public class ContactsTask extends AsyncTask<List<Long>,Integer,Void>{
	
	// ATTRIBUTES
	public IRest.AssetsResponse responseDelegate = null;	
	
	// METHODS
	public void setResponseListener(IRest.AssetsResponse listener){
		responseDelegate = listener;
	}

	@Override
	protected Void doInBackground(List<Long>... params) {
		RESTService restService = RESTService.getInstance(MyApplication.getAppContext());
		restService.getAssets(params[0], responseDelegate);		
		
		return null;
	}	

}
