/*
 * Describes a supported social network by enum key, auth string, display name and icon resource.
 * It keeps one shared registry of the five networks, built when the class is initialised. Accounts
 * start from a registry entry through the copy constructor.
 */
package com.renrenix.classes;

import com.renrenix.R;
import com.renrenix.ext.OrderedHashMap;
import com.renrenix.utils.Res;

import java.io.Serializable;

public class SocialNetwork implements Serializable {

	private static final long serialVersionUID = 8699289332277894298L;
	
	public enum SN { vk, ok, twi, fb, mw };
	private static OrderedHashMap<SN, SocialNetwork> avaliableNetworks = new OrderedHashMap<SN, SocialNetwork>();

	private SN sn;
	private String auth;
	private String name;
	private int iconResId;
	
	static {
		// Runs at class initialisation, so Res must already resolve strings then. The put order
		// vk, ok, fb, twi, mw differs from the enum's declaration order.
		avaliableNetworks.put(SN.vk, new SocialNetwork(SN.vk, "vkstandalone", Res.S(R.string.vk), R.drawable.ic_soc_vk));
		avaliableNetworks.put(SN.ok, new SocialNetwork(SN.ok, "ok", Res.S(R.string.ok), R.drawable.ic_soc_ok));
		avaliableNetworks.put(SN.fb, new SocialNetwork(SN.fb, "fb", Res.S(R.string.fb), R.drawable.ic_soc_fb));
		avaliableNetworks.put(SN.twi, new SocialNetwork(SN.twi, "twi", Res.S(R.string.twi), R.drawable.ic_soc_twi));
		avaliableNetworks.put(SN.mw, new SocialNetwork(SN.mw, "mw", Res.S(R.string.mw), R.drawable.ic_soc_mw));
	}

	
	public SocialNetwork(SN sn, String auth, String name, int iconResId) {
		this.sn = sn;
		this.auth = auth;
		this.name = name;
		this.iconResId = iconResId;
	}
	
	public SocialNetwork(SocialNetwork sn) {
		this.sn = sn.getSn();
		this.auth = sn.getAuth();
		this.name = sn.getName();
		this.iconResId = sn.getIconResId();
	}

	public SN getSn() {
		return sn;
	}

	public String getAuth() {
		return auth;
	}
	
	public String getSnString() {
		return sn.toString();
	}
	
	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}
	
	/**
	 * Returns the shared map itself, so a change made by one caller is seen everywhere.
	 */
	public static OrderedHashMap<SN, SocialNetwork> getAvaliableNetworks() {
		return avaliableNetworks;
	}
}
