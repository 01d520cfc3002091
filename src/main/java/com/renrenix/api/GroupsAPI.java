/*
 * Wraps the group.* server methods as static calls. Each method creates a request with
 * API.request, adds the method name and the current user, then adds its own parameters. The
 * methods that read a reply return its boolean result field. Where a request is executed,
 * exceptions are logged with L.e and swallowed, so a false return covers both a refusal and a
 * failed request. Unlike GeoAPI, API.processRenrenixException is not called here.
 */
package com.renrenix.api;

import com.renrenix.L;
import com.renrenix.api.parameters.PAddCommentType;
import com.renrenix.api.parameters.PAddPhotoType;
import com.renrenix.api.parameters.PAvatar;
import com.renrenix.api.parameters.PComment;
import com.renrenix.api.parameters.PDescription;
import com.renrenix.api.parameters.PFile;
import com.renrenix.api.parameters.PGroupID;
import com.renrenix.api.parameters.PIDs;
import com.renrenix.api.parameters.PJoinType;
import com.renrenix.api.parameters.PLimit;
import com.renrenix.api.parameters.PLogin;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PName;
import com.renrenix.api.parameters.POffset;
import com.renrenix.api.parameters.PQuery;
import com.renrenix.api.parameters.PStates;
import com.renrenix.api.parameters.PUser;
import com.renrenix.api.parameters.PUserID;
import com.renrenix.classes.Group;
import com.renrenix.classes.Photo;
import com.renrenix.classes.User;

import java.util.Collection;

public class GroupsAPI {

	/**
	 * These are the server method names, sent through PMethod as the method parameter.
	 */
	private final static String GROUP_METHOD_ADD = "group.add";
	private final static String GROUP_METHOD_UPDATE = "group.update";
	private final static String GROUP_METHOD_CHECKLOGINEXISTS = "group.checkLoginExists";
	private final static String GROUP_METHOD_JOIN = "group.join";
	private final static String GROUP_METHOD_LEAVE = "group.leave";
	private final static String GROUP_METHOD_BLOCKUSER = "group.blockUser";
	private final static String GROUP_METHOD_ACTIVATEUSER = "group.activateUser";
	private final static String GROUP_METHOD_LISTUSERS = "group.listUsers";
	private final static String GROUP_METHOD_SEARCH= "group.search";
	private final static String GROUP_METHOD_GETGROUPSDATA = "group.getGroupsData";
	private final static String GROUP_METHOD_ADDPHOTO = "group.addPhoto";
	private final static String GROUP_METHOD_LISTPHOTOS = "group.listPhotos";
	
	/**
	 * Create group (request is built but not sent)
	 */
	public static boolean add(String aName, String aLogin, String aDescription, String aAvatar, Group.JoinType aJoinType, Group.AddContentType aAddPhotoType, Group.AddContentType aAddCommentType) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_ADD));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PName.get(aName));
		request.addGETParameter(PLogin.get(aLogin));
		request.addGETParameter(PDescription.get(aDescription));
		request.addGETParameter(PAvatar.get(aAvatar));
		// The join policy and the photo and comment permissions are Group enums. Photo and comment
		// share Group.AddContentType but go through separate parameter classes.
		request.addGETParameter(PJoinType.get(aJoinType));
		request.addGETParameter(PAddPhotoType.get(aAddPhotoType));
		request.addGETParameter(PAddCommentType.get(aAddCommentType));
		
		return false; 
	}
	
	/**
	 * Check if login exists
	 */
	public static boolean checkLoginExists(String aLogin) {
		// Defaults to false, so the caller cannot tell a login that does not exist from a request
		// that failed or had no boolean result.
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_CHECKLOGINEXISTS));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLogin.get(aLogin));
		try {
			request.execute();
			// org.json's getBoolean accepts a JSON boolean or the strings true and false. Any
			// other value throws and is logged, leaving false.
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			// Exceptions from execute and from reading the reply end here, and the log is the only
			// trace of the failure.
			L.e(e);
		}
		
		return result; 
	} 
	
	/**
	 * Update group 
	 */
	public static boolean update(String aName, String aGroupID, String aLogin, String aDescription, String aAvatar, Group.JoinType aJoinType, Group.AddContentType aAddPhotoType, Group.AddContentType aAddCommentType) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_UPDATE));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PLogin.get(aLogin));
		request.addGETParameter(PName.get(aName));
		// The group ID selects which group is changed; the other values are the same fields that
		// add sends.
		request.addGETParameter(PGroupID.get(aGroupID));
		request.addGETParameter(PDescription.get(aDescription));
		request.addGETParameter(PAvatar.get(aAvatar));
		request.addGETParameter(PJoinType.get(aJoinType));
		request.addGETParameter(PAddPhotoType.get(aAddPhotoType));
		request.addGETParameter(PAddCommentType.get(aAddCommentType));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result; 
	}

	/**
	 * Add user to group
	 * groupID: target group ID
	 */
	public static boolean join(String aGroupID) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_JOIN));
		
		request.addGETParameter(PUser.get());
		// The request acts for the user from PUser.get(), and join and leave differ only in the
		// method name.
		request.addGETParameter(PGroupID.get(aGroupID));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result; 
	}
	
	/**
	 * Remove user from group
	 * groupID: target group ID
	 */
	public static boolean leave(String aGroupID) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_LEAVE));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result;
	}
	
	/**
	 * Move user to blocked
	 * groupID: target group ID
	 * userID: user ID
	 */
	public static boolean blockUser(String aGroupID, String aUserID) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_BLOCKUSER));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		// blockUser and activateUser send the same group ID and user ID pair and differ only in
		// the method name.
		request.addGETParameter(PUserID.get(aUserID));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result;
	}
	
	/**
	 * Move user to active
	 * groupID: target group ID
	 * userID: user ID
	 */
	public static boolean activateUser(String aGroupID, String aUserID) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_ACTIVATEUSER));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		request.addGETParameter(PUserID.get(aUserID));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result;
	}
	
	/**
	 * Get Group Users List
	 */
	public static Collection<User> listUsers(String aGroupID, Group.State[] aStates, String aLimit, String aOffset) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_LISTUSERS));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		// States are passed as an array of Group.State, while listPhotos passes a collection of
		// Photo.PhotoState through the same PStates.get name.
		request.addGETParameter(PStates.get(aStates));
		// Paging values are strings here, whereas PhotoAPI.getComments passes an int to
		// PLimit.get.
		request.addGETParameter(PLimit.get(aLimit));
		request.addGETParameter(POffset.get(aOffset));
		
		try {
			request.execute();
		} catch (Exception e) {
			L.e(e);
		}
		
		return null; 
	}
	
	/**
	 * Search for group for a given query
	 */
	public static Collection<Group> search(String aQuery) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_SEARCH));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PQuery.get(aQuery));
		
		try {
			request.execute();
		} catch (Exception e) {
			L.e(e);
		}
		
		return null; 
	}
	
	/**
	 * List Group Data by query or ids.
	 */
	public static Collection<Group> getGroupsData(String aQuery, Collection<String> aIDs) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_GETGROUPSDATA));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PQuery.get(aQuery));
		// Both the query and the ID collection are added on every call, whichever one the caller
		// means to filter by.
		request.addGETParameter(PIDs.get(aIDs));
		
		try {
			request.execute();
		} catch (Exception e) {
			L.e(e);
		}
		
		return null;
	}
	
	/**
	 * Add a photo.
	 */
	public static boolean addPhoto(String aGroupID, String aFile, String aComment) {
		boolean result = false;
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_ADDPHOTO));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		// The file is sent as a plain GET value through PFile, not uploaded as multipart like
		// InstrumentsAPI.uploadFile does.
		request.addGETParameter(PFile.get(aFile));
		request.addGETParameter(PComment.get(aComment));
		
		try {
			request.execute();
			result = request.getJSON().getBoolean("result");
		} catch (Exception e) {
			L.e(e);
		}
		
		return result;
	}
	
	/**
	 * Get a photo list.
	 */
	public static Collection<Photo> listPhotos(String aGroupID, Collection<Photo.PhotoState> aStates) {
		APIRequest request = API.request();
		request.addGETParameter(new PMethod(GROUP_METHOD_LISTPHOTOS));
		
		request.addGETParameter(PUser.get());
		request.addGETParameter(PGroupID.get(aGroupID));
		request.addGETParameter(PStates.get(aStates));
		
		try {
			request.execute();
		} catch (Exception e) {
			L.e(e);
		}
		
		return null; 
	}
	
}
