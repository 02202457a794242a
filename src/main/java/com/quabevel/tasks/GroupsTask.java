/*
 * Fetches a user's groups, then requests assets for each group, and reports once after every asset
 * request has replied. The first group request runs from doInBackground. Each asset callback
 * records its group's outcome in a status array that parallels the copied group list, then calls
 * checkAllRequestsAreFinished. That method stays silent while any request is still pending.
 * Otherwise it sends the filled group list to the delegate, or a single failure if any group's
 * request failed.
 */
package com.quabevel.tasks;

import android.os.AsyncTask;

import com.quabevel.classes.Asset;
import com.quabevel.classes.Group;
import com.quabevel.classes.MyApplication;
import com.quabevel.interfaces.IRest;
import com.quabevel.services.RESTService;

import java.util.ArrayList;

public class GroupsTask extends AsyncTask<Long,Integer,Void>{
	
	// ATTRIBUTES
	public IRest.GroupsResponse responseDelegate = null;
	private ArrayList<Group> receivedGroups;
	/**
	 * Same order and length as receivedGroups: -1 pending, 0 failed, 1 done.
	 */
	private int groupsReqStatus[];
	
	// METHODS
	public void setResponseListener(IRest.GroupsResponse listener){
		responseDelegate = listener;
	}

	@Override
	protected Void doInBackground(Long... params) {
		
		final RESTService restService = RESTService.getInstance(MyApplication.getAppContext());
		restService.getGroups(params[0], new IRest.GroupsResponse(){

			@Override
			public void onSuccess(final ArrayList<Group> localGroups) {
				
				if (responseDelegate != null){
					
					receivedGroups = new ArrayList<>(localGroups);
					
					// Define an array to control the requests of the assets for each group
					// (-1) -> Pending, (0) -> Failed, (1) -> OK
					groupsReqStatus = new int[localGroups.size()];
					for (int i=0; i<groupsReqStatus.length; i++){groupsReqStatus[i] = -1;}
					// With no groups no asset callback will ever fire, so the check runs here and
					// reports success with the empty list.
					if (groupsReqStatus.length == 0){checkAllRequestsAreFinished();}
						
					// Request the list of assets for every group 
					for (final Group g : localGroups){						
						
						restService.getAssetsForGroupWithBridges(g.id, new IRest.AssetsResponse(){

							@Override
							public void onSuccess(ArrayList<Asset> receivedAssets) {
								// Callbacks can arrive on other threads, so the id lookup and
								// status write are locked on the shared list.
								synchronized(receivedGroups){
									int index = 0;
									for (Group groupAux : receivedGroups){
										// Matches by id and stops at the first hit, so index is
										// that group's slot in groupsReqStatus.
										if (groupAux.id == g.id){
											groupAux.assets = new ArrayList<>(receivedAssets);
											groupsReqStatus[index] = 1;
											break;
										}
										index ++;
									}
								}
							
								checkAllRequestsAreFinished();
							}

							@Override
							public void onFailed(String message) {
								synchronized(receivedGroups){
									int index = 0;
									for (Group groupAux : receivedGroups){									
										if (groupAux.id == g.id){											
											groupsReqStatus[index] = 0;
											break;
										}
										index ++;
									}
								}
								
								checkAllRequestsAreFinished();
							}									
						});
					}
					
				}					
			}

			@Override
			public void onFailed(String message) {
				if (responseDelegate != null) {
					responseDelegate.onFailed(message);
				}
			}				
									
		});
		
		return null;
	}

	// PRIVATE METHODS
	private boolean checkAllRequestsAreFinished(){
		
		boolean allFinished = groupsReqStatus.length == 0;
		
		for (int i=0; i<groupsReqStatus.length; i++){
			if (groupsReqStatus[i] < 0){
				return false;
			}else if (groupsReqStatus[i] < 1){				
				// A failed entry leaves allFinished false; later entries are checked only for
				// pending ones, so the failure is reported once every request has replied.
				for (int j=i+1; j<groupsReqStatus.length; j++){
					if (groupsReqStatus[j] < 0){
						return false;
					}
				}
				break;
			}
			
			if (i == (groupsReqStatus.length-1))
				allFinished = true;
		}
		
		// For example, [1,0,1] breaks at i=1 with allFinished false, which sends onFailed; [1,1]
		// sets allFinished at i=1, which sends onSuccess.
		if (!allFinished && (responseDelegate != null))
			responseDelegate.onFailed("failed to get assets");
		else if (responseDelegate != null)
			responseDelegate.onSuccess(receivedGroups);
				
		return true;
	}
	

}
