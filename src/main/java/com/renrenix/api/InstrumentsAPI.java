/*
 * Handles the instrument.* calls: a multipart file upload that returns the stored file name and
 * path, loading the app Configuration together with sorted place categories, and posting a mail
 * list for friend invitations. It also builds image URLs for the resize server named in the
 * current Configuration. Each URL is signed with an MD5 key built from the resize type, size, path
 * and the configuration's resize key.
 */
package com.renrenix.api;

import com.renrenix.App;
import com.renrenix.Autorization;
import com.renrenix.api.parameters.PMailList;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PRotate;
import com.renrenix.api.parameters.PType;
import com.renrenix.api.parameters.PUser;
import com.renrenix.classes.Configuration;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.ImageModifyType;
import com.renrenix.classes.PlaceCategory;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.PlaceCategoryComparatorByName;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONObject;
import org.nkuznetsov.lib.cman.utils.CManUtils;

public class InstrumentsAPI {

	private static final String INSTRUMENT_METHOD_UPLOADFILE = "Instrument.uploadFile";
	private static final String INSTRUMENT_METHOD_LOADCONFIG = "instrument.loadConfig";
	private static final String INSTRUMENT_METHOD_INVITEFRIEND = "instrument.inviteFriend";

	private static final String INSTRUMENT_METHOD_UPLOADFILE_FIELD = "file";
	
	/**
	 * This is a query suffix filled in by String.format; for example, photo gives
	 * ?method=Instrument.uploadFile&type=photo.
	 */
	public static final String INSTRUMENT_UPLOAD_FILE =  "?method=Instrument.uploadFile&type=%s";
	
	public static enum FileType {
		photo, avatar;
	}
	
	public static ImageFile uploadFile(File aFile, FileType aType, String aToken) {
		ImageFile file = null;
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(INSTRUMENT_METHOD_UPLOADFILE));
		request.addGETParameter(PUser.get(aToken));
		request.addGETParameter(PType.get(aType.toString()));
		request.addGETParameter(PRotate.get(RenrenixUtils.needRotateImage(aFile)));

		try {
			// Sends the file under the form field named file. A reply without filename or filepath
			// throws, and the method then returns null.
			request.execute(INSTRUMENT_METHOD_UPLOADFILE_FIELD, aFile);
			JSONObject json = request.getJSON().getJSONObject("result");
			file = new ImageFile(json.getString("filename"), json.getString("filepath"));
			System.gc();
		} catch (Exception e) {
			if(e instanceof RenrenixException) API.processRenrenixException((RenrenixException) e);
			else API.processRenrenixException(new RenrenixException(e));
		}
		
		return file;
	}
	
	public static ImageFile uploadFile(File aFile, FileType aType) {
		// Uses the token from Autorization.checkAndGetToken instead of one supplied by the caller.
		return uploadFile(aFile, aType, Autorization.checkAndGetToken());
	}
	
	public static Configuration loadConfig() {
		Configuration configuration = null;
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(INSTRUMENT_METHOD_LOADCONFIG));
		
		try {
			request.execute(0);
			JSONObject root = request.getJSON();
			JSONObject json_result = root.getJSONObject("result");
			
			configuration = new Configuration(json_result);
			
			// Categories come from a second server call inside the same try, so if that call fails
			// the whole result is null even though the Configuration parsed.
			Vector<PlaceCategory> categoryes = PlacesAPI.getCategoryes();
			// Categories are sorted by name first, then each one's child flag is set by checking
			// it against the full list.
			Collections.sort(categoryes, new PlaceCategoryComparatorByName());
			for(PlaceCategory category:categoryes) {
				category.setHasChild(PlaceCategory.hasChild(categoryes, category));
			}
			configuration.setPlaceCategoryes(categoryes);
		} catch (Exception e) {
			if(e instanceof RenrenixException) API.processRenrenixException((RenrenixException) e);
			else API.processRenrenixException(new RenrenixException(e));
			// Drops a partly built Configuration, so callers never get one without categories.
			configuration = null;
		}
		
		return configuration;
	}
	

	public static boolean inviteFriend(Collection<String> mailLists) {
		APIRequest request = API.request();
		request.addGETParameter(PMethod.get(INSTRUMENT_METHOD_INVITEFRIEND));
		request.addGETParameter(PUser.get());
		
		// The mail list goes in the POST body, while the method and user stay in the query.
		request.addPOSTParameter(PMailList.get(mailLists));
		
		return request.executeForBooleanResult(); 
	}

	private static String getImageKey(ImageModifyType aType, String aWidth, String aHeight, String aPath) {
		// For example, type t, width 100, height 50, path a.jpg and resize key K hash to the MD5
		// of t/100x50/a.jpgK. With no Configuration the key is the empty string.
		String key = "";
		Configuration config = App.getConfig();
		if(config != null) {
			key = String.format("%s/%sx%s/%s%s", aType.toString(), aWidth, aHeight, aPath, config.getResize().getKey());
			key = CManUtils.MD5Hash(key);
		}
		return key;
	}
	
	public static String getImageUrl(ImageModifyType aType, String aWidth, String aHeight, String aPath) {
		String img = aPath;
		Configuration config = App.getConfig();
		if(config == null) return img;
		String key = getImageKey(aType, aWidth, aHeight, img);
		// For example, server S gives Ssecure/<key>/t/100x50/a.jpg. No separator is added after
		// the server value, so any slash there must come from the server value itself.
		img = String.format("%s%s/%s/%s/%sx%s/%s", config.getResize().getServer(), "secure", key, aType.toString(), aWidth, aHeight, img);
		return img;
	}
	
	
}
