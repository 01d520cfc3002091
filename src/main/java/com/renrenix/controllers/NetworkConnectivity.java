/*
 * Tracks whether the device has a connected network. register seeds the state from
 * ConnectivityManager and registers a receiver for connectivity broadcasts; the receiver updates
 * the shared static flag and posts MESSAGE_CONNECTION_STATE through Messenger only when the value
 * changes. isDataEnabled separately reports whether WiFi or mobile data is switched on in
 * settings.
 */
package com.renrenix.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.messenger.Messenger;

import java.lang.reflect.Method;

public class NetworkConnectivity {


	private static boolean connected;
	private static final NetworkConnectivityReceiver receiver = new NetworkConnectivityReceiver();
	
	
	public static void register() {
		
		ConnectivityManager cm = (ConnectivityManager) App.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			connected = ni.isConnected();
		} else {
			// No active network counts as disconnected.
			connected = false;
		}
		
		App.getAppContext().registerReceiver(receiver, 
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
	}

	
	public static void unregister() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that is logged and ignored here.
			App.getAppContext().unregisterReceiver(receiver);
		} catch (Exception e) {
			L.e(e.toString());
		}
	}
	
	
	public static boolean isConnected() {
			return connected;
	}
	
	
	/** Is Mobile data or WiFi enabled into user settings ?
	 * @return true if enabled
	 */
	@SuppressWarnings("unchecked")
	public static boolean isDataEnabled() {
		
		ConnectivityManager cm = (ConnectivityManager) App.getAppContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager) App.getAppContext().
				getSystemService(Context.WIFI_SERVICE);
		boolean isWiFi = wifiManager.isWifiEnabled();
		boolean isMobile = true;
		
		try {
			
			// getDeclaredMethod looks only at methods declared on the runtime class itself, and
			// any failure in the lookup or the call leaves isMobile at true, so the method then
			// returns true.
			Class cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); 
			isMobile = (Boolean) method.invoke(cm);
			
		} catch (Exception e) {
		}
		
		return isWiFi | isMobile;
	}
	
	
	public static class NetworkConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo ni = intent.getParcelableExtra(
						ConnectivityManager.EXTRA_NETWORK_INFO);
				boolean newIsConnected = ni.isConnected();
				// Repeated broadcasts with the same state send nothing: starting from false, a
				// connected broadcast sets true and sends it once, and a second connected
				// broadcast is ignored.
				if (newIsConnected != connected) {
					NetworkConnectivity.connected = newIsConnected;
					Messenger.sendMessageNOW(Messenger.MESSAGE_CONNECTION_STATE, connected);
				}
			}
		}
		
	}
	
	
}
