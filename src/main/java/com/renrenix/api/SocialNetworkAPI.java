/*
 * Sends socialNetwork.* requests, each carrying a method parameter and the user parameter. Every
 * method returns executeForBooleanResult's outcome directly, with no local exception handling. The
 * three share methods differ only in method name and add the place ID. invite adds the network
 * code instead, and firstLogin sends nothing more. Each call builds its own request, so the calls
 * can be made in any order.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PPlace;
import com.renrenix.api.parameters.PSocialNetwork;
import com.renrenix.api.parameters.PUser;
import com.renrenix.classes.SocialNetwork;

public class SocialNetworkAPI {
	
	private static final String SOCIAL_METHOD_INVITE = "socialNetwork.invite";
	private static final String SOCIAL_METHOD_FIRSTLOGIN = "socialNetwork.firstLogin";
	private static final String SOCIAL_METHOD_SHARECHECKIN = "socialNetwork.shareCheckIn";
	private static final String SOCIAL_METHOD_SHAREFEEDBACK = "socialNetwork.shareFeedback";
	private static final String SOCIAL_METHOD_SHAREPHOTO = "socialNetwork.sharePhoto";
	
	/**
	 * Builds the method parameter with new PMethod rather than PMethod.get as PlacesAPI does;
	 * every method in this class does the same.
	 */
	public static boolean shareCheckIn(String palceId){
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(SOCIAL_METHOD_SHARECHECKIN));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(palceId));
		return request.executeForBooleanResult();
	}
	
	public static boolean shareFeedback(String palceId){
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(SOCIAL_METHOD_SHAREFEEDBACK));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(palceId));
		return request.executeForBooleanResult();
	}
	
	public static boolean sharePhoto(String palceId){
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(SOCIAL_METHOD_SHAREPHOTO));
		request.addGETParameter(PUser.get());
		request.addGETParameter(PPlace.get(palceId));
		return request.executeForBooleanResult();
	}
	
	/**
	 * The server receives the network's code (vk, ok, ...). A null sn throws before any request.
	 */
	public static boolean invite(SocialNetwork sn){
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(SOCIAL_METHOD_INVITE));
		request.addGETParameter(PUser.get());
		// getSnString supplies the code string sent as the social network parameter.
		request.addGETParameter(PSocialNetwork.get(sn.getSnString()));
		return request.executeForBooleanResult();
	}
	
	public static boolean firstLogin(){
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(SOCIAL_METHOD_FIRSTLOGIN));
		request.addGETParameter(PUser.get());
		return request.executeForBooleanResult();
	}
	
}
