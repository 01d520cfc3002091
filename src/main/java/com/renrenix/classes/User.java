/*
 * Represents a user profile with a position, built from separate fields, from a server JSON
 * object, or as a copy of another user. Besides profile data it holds social accounts keyed by
 * network, plus photo, friend, leader and badge lists that callers fill after construction.
 * addPhoto and setLastCheckin link the added object back to this user, and equality and hashing
 * build on the superclass.
 */
package com.renrenix.classes;

import com.renrenix.interfaces.Distance;
import com.renrenix.interfaces.Order;
import com.renrenix.utils.RenrenixUtils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class User extends RenrenixGeoObject implements Distance, Order {

	private static final long serialVersionUID = 971068214121740747L;
	
	private String firstName;
    private String lastName;
    private Sex sex;
    private String birthDay;
   
    private ImageFile imageFile;

    private String phone;
    private String email;
    private String jpass;
    /**
     * Starts as "0", the same default the JSON constructor uses when the key is absent.
     */
    private String checkInNow  = "0";   
    private double distance;
    private int __order = 0;
    private String __time = null;
    
    /**
     * Holds at most one account per network; a later account for the same network replaces the
     * earlier one.
     */
    private final HashMap<SocialNetwork.SN, SocialNetworkAccount> socials = new HashMap<SocialNetwork.SN, SocialNetworkAccount>();
    
    private Checkin lastCheckin;
    private float averageRating = 0;
    private int photoCount = 0;
    private Vector<Photo> photos = new Vector<Photo>();
    private Vector<User> friends = new Vector<User>();
    
    private int checkInCount = 0;
    private int posInLeaders = 0;
    private Vector<User> leaders = new Vector<User>();
    
    private Vector<Badge> badges = new Vector<Badge>();
    
    public User(String id)
	{
		super(id);
	} 
    
    public User(String id, String name, String jid, String firstName, String lastName,
    		Sex sex, String birthDay, String photo,
			String email, String phone)
    {
    	super(id, name, jid);
    	this.firstName = firstName;
    	this.lastName = lastName;
    	this.sex = sex;
    	this.birthDay = birthDay;
    	this.imageFile = new ImageFile(photo);
    	this.phone = phone;
    	this.email = email;
    }
    
    /**
     * A null or absent "sex" falls back to man; any other value must match an enum name exactly,
     * or valueOf throws. Absent numeric keys give NaN for distance, latitude, longitude and
     * rating, and 0 for the counts.
     */
    public User(JSONObject jsonObject) 
    {
    	this(jsonObject.optString("id"), jsonObject.optString("login"), jsonObject.optString("jabberLogin"), 
    			jsonObject.optString("firstName"), jsonObject.optString("lastName"), 
    			(!jsonObject.isNull("sex")) ? Sex.valueOf(jsonObject.optString("sex")) : Sex.man,
    	        jsonObject.optString("birthDay"), jsonObject.optString("photo"),              
                jsonObject.optString("email"), jsonObject.optString("phone"));
    	distance = jsonObject.optDouble("_distance");
    	__order = jsonObject.optInt("__order");
    	// Stays null, not empty, when the key is absent.
    	__time = jsonObject.optString("__time", null);
        setLatitude(jsonObject.optDouble("latitude"));
        setLongitude(jsonObject.optDouble("longitude"));
        photoCount = jsonObject.optInt("photoCount");
        checkInCount = jsonObject.optInt("checkInCount");
        averageRating = (float) jsonObject.optDouble("averageRating");
        // The leader position comes from the key "position".
        posInLeaders = jsonObject.optInt("position");
        checkInNow = jsonObject.optString("checkInNow", "0");
        
    }
    
    /**
     * Copies profile fields and location only; distance, order, counts, social accounts and lists
     * start fresh. other must have an image file, which the id-only constructor leaves unset.
     */
    public User(User other) {
    	this(other.getId(), other.getName(), other.getJID(), other.getFirstName(), other.getLastName(), 
    			other.getSex(), other.getBirthDay(), other.getImageFile().getImagePath(), other.getEmail(), other.getPhone());
    	setLocation(other.getLocation());
    }
    
    public void addSocialNetworkAccount(SocialNetworkAccount account) {
    	socials.put(account.getSn(), account);
    }
    
    /**
     * Returns the live map, so edits made by the caller change this user.
     */
    public HashMap<SocialNetwork.SN, SocialNetworkAccount> getSocialNetworkAccounts() {
    	return socials;
    }
    
    /**
     * Returns null when no account for that network was added.
     */
    public SocialNetworkAccount getSocialNetworkAccount(SocialNetwork.SN sn) {  
    		return socials.get(sn);    	
    }
    
    
	public double getDistance() {
		return distance;
	}

	@Override
	public int getOrder() {
		return __order;
	}
	
	public String getTime() {
		return __time;
	}

	/**
	 * The argument must be non-null, since it is linked back to this user at once.
	 */
	public void setLastCheckin(Checkin lastCheckin) {
		this.lastCheckin = lastCheckin;
		this.lastCheckin.setUser(this);
	}
	
	public Checkin getLastCheckin() {
		return lastCheckin;
	}
	
	public int getPhotoCount() {
		return photoCount;
	}
	
	public int getCheckInCount() {
		return checkInCount;
	}
	
	/**
	 * Links the photo to this user first; photoCount keeps the server value and does not change
	 * here.
	 */
	public void addPhoto(Photo photo) {
		photo.setUser(this);
		photos.add(photo);
	}
	
	public void addFriend(User user) {
		friends.add(user);
	}
	
	public Vector<User> getFriends() {
		return friends;
	}
	
	public Vector<User> getLeaders() {
		return leaders;
	}
	
	public int getPosInLeaders() {
		return posInLeaders;
	}
	
	public void setCheckInNow(String checkInNow) {
		this.checkInNow = checkInNow;
	}
	
	public String getCheckInNow() {
		return checkInNow;
	}
	
	public void setLeaders(Vector<User> leaders) {
		this.leaders = leaders;
	}
	
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	/**
	 * String.valueOf and append turn a null part into "null", so "Ann" with no last name gives
	 * "Ann null".
	 */
	public String getComplexName() {
		return new StringBuilder(String.valueOf(firstName)).append(" ").append(lastName).toString();
	}
	
	public float getAverageRating() {
		return averageRating;
	}
	
	public Sex getSex() {
		return sex;
	}
	
	public Vector<Badge> getBadges() {
		return badges;
	}
	
	public void setBadges(Vector<Badge> badges) {
		this.badges = badges;
	}
	
	public String getBirthDay() {
		return birthDay;
	}
	
	public ImageFile getImageFile() {
		return imageFile;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getEmail() {
		return email;
	}
	
	public Vector<Photo> getPhotos() {
		return photos;
	}
	
	public void setJPass(String jpass) {
		this.jpass = jpass;
	}
	
	public String getJPass() {
		return this.jpass;
	}

	/**
	 * Returns false for a null sex as well as for woman or undefined.
	 */
	public boolean isMan() {
		return (Sex.man.equals(sex));
	}
	
	public boolean hasPhone() {
		// False when phone is null or equals RenrenixUtils.EMPTY_STRING.
		return (phone!=null && (RenrenixUtils.EMPTY_STRING.equals(phone)==false));
	}
	
	@Override
    public int hashCode()
    {   
    	// Offsets the superclass hash by 168, so users the superclass hashes alike still hash
    	// alike.
    	return (super.hashCode() + 24*7);
    }
	
	@Override
	public String toString()
	{
		return "User { id = " + getId() + ", name = " + getName() + " } ";
	}
	
	/**
	 * The instanceof test lets a UserStub equal a User whenever the superclass equals agrees.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality means matching ids, as in RenrenixObject.
		return (o==this)?true: (
				(!(o instanceof User)) ? false : super.equals(o)
		);
	}


}
