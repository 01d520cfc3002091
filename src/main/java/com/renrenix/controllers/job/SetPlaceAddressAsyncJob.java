/*
 * Sets the address of a place through the places API and keeps its boolean answer; both id and
 * address feed the hash, each scaled by 81 on top of 63.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.PlacesAPI;
import com.renrenix.controllers.AsyncJob;

public class SetPlaceAddressAsyncJob extends AsyncJob {
	public SetPlaceAddressAsyncJob(String placeId, String address){
		this.placeId = placeId;
		this.address = address;
	}
	
	public void run(){
		result = PlacesAPI.setAddress(placeId, address);
	}
	
	public Boolean getResult(){
		return result;
	}
	
	public int hashCode(){
		int result = 63;
		result += placeId.hashCode()*81;
		result += address.hashCode()*81;
		return result;
	}
	
	private String placeId;
	private String address; 
	private boolean result;
}
