/*
 * Runs as a sticky started service that listens for network and GPS fixes through the shared
 * RenrenixLocationManager and passes the better fix to App.updateMyLocation. The UI state picks
 * the mode. With the UI on, both providers report on the configured interval with a 20 m minimum
 * move. With the UI off, updates continue only if the location-anywhere preference is set: network
 * every 9 minutes, and GPS only if the GPS-anywhere preference is also set. Without authorization,
 * the service removes both listeners and stops itself. It also serves as the manager's Check,
 * answering onCheck with a last known fix.
 */
package com.renrenix.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.renrenix.App;
import com.renrenix.Autorization;
import com.renrenix.L;
import com.renrenix.ext.RenrenixLocationManager;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.utils.RenrenixUtils;

public class LocationMonitor extends RenrenixService implements RenrenixLocationManager.Check {
	
	private static final String CMD_START 		= "CMD_START";
    private static final String CMD_UI_ON 		= "CMD_UI_ON";
    private static final String CMD_UI_OFF 		= "CMD_UI_OFF";
    
    
    /**
     * These are the latest fixes per provider. A provider that is disabled or unavailable has its
     * fix cleared, so processNewLocation falls back to the other provider.
     */
    private Location lastNetworkLocation;
    private Location lastGPSLocation;

    
    private LocationListener networkLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			L.d("LocationMonitor.onLocationChanged()");
			lastNetworkLocation = location;
			processNewLocation();
		}

		@Override
		public void onProviderDisabled(String provider) {
			L.d("LocationMonitor.onProviderDisabled()");
			lastNetworkLocation = null;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			L.d("LocationMonitor.onStatusChanged()");
			// AVAILABLE leaves the stored fix in place; only the two failure states clear it.
			if(status == LocationProvider.OUT_OF_SERVICE || 
					status == LocationProvider.TEMPORARILY_UNAVAILABLE)
				lastNetworkLocation = null;
		}
    };
    
    private LocationListener gpsLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			L.d("LocationMonitor.onLocationChanged()");
			lastGPSLocation = location;
			processNewLocation();
		}

		@Override
		public void onProviderDisabled(String provider) {
			L.d("LocationMonitor.onProviderDisabled()");
			lastGPSLocation = null;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			L.d("LocationMonitor.onStatusChanged()");
			if(status == LocationProvider.OUT_OF_SERVICE || 
					status == LocationProvider.TEMPORARILY_UNAVAILABLE)
				lastGPSLocation = null;
		}
    };
    
    @Override
    public void onCreate() {
    	L.d("LocationMonitor.onCreate()");
        super.onCreate();
        // Registers this service as the manager's Check, then applies the mode for the current UI
        // state right away, without waiting for a command.
        RenrenixLocationManager.getInstance().setCheck(this);
        cmdStart();
    }
 
    @Override
    public void onDestroy() {
    	// Releases the shared manager instance before the service is torn down.
    	RenrenixLocationManager.getInstance().destroy();
    	super.onDestroy();
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	int result = START_STICKY;
    	L.d("LocationMonitor.onStartCommand()");
        if (intent != null) {
        	String action = intent.getAction();
        	L.d(intent.toString()+" "+action);
			if (CMD_UI_ON.equals(action)){
				result = cmdUiOn();
			}
			else if (CMD_UI_OFF.equals(action)){
				result = cmdUiOff();
			}
			else if (CMD_START.equals(action)){
				// onCreate has already applied the mode, so CMD_START only returns stickiness;
				// sent to a running service, it changes nothing.
				result = START_STICKY;
			}
			else
				result = intent == null ? START_STICKY : START_NOT_STICKY;
        }else
        	result = intent == null ? START_STICKY : START_NOT_STICKY;
        
        return result;
    }
 
    private void cmdStart() {
    	L.d("LocationMonitor.cmdStart()");
    	// Picks the mode from App.isUIOn; the returned stickiness value is ignored here.
    	if(App.isUIOn())
    		cmdUiOn();
    	else
    		cmdUiOff();
    }
    
    private int cmdUiOn() {
    	L.d("LocationMonitor.cmdUiOn()");
    	int result = START_STICKY;
    	// When not authorized, both listeners are removed and START_NOT_STICKY keeps the system
    	// from restarting the service after it is killed.
    	if(Autorization.isAutorized()) {
    		locateNetworkShort();
    		locateGPSShort();
    	}else{
    		stop();
    		result = START_NOT_STICKY;
    	}
    	return result;
    }
    
    private int cmdUiOff() {
    	L.d("LocationMonitor.cmdUiOff()");
    	int result = START_STICKY;
    	// For example, authorized with location-anywhere on and GPS-anywhere off, network reports
    	// every 9 minutes and the GPS listener is removed.
    	if(Autorization.isAutorized() && isLocateAnywhere()) {
    		locateNetworkLong();
    		if(isGPSAnywhere())
    			locateGPSLong();
    		else
    			locateGPSOff();
    	}else{
    		stop();
    		result = START_NOT_STICKY;
    	}
    	return result;
    }
    
    private void stop(){
    	L.d("LocationMonitor.stop()");
    	locateNetworkOff();	
    	locateGPSOff();
    	// stopSelf comes after both listeners are removed, so no callback stays registered once
    	// the service stops.
    	stopSelf();
    }
    
    
    
    
    /**
     * The config timeout is in seconds and is multiplied by 1000; a value of 60 becomes 60000 ms.
     */
    private void locateNetworkShort() {
    	L.d("LocationMonitor.locateNetworkShort()");
    	// обновления с интервалом из конфига и при смещении от 20 метров
		RenrenixLocationManager.getInstance().requestLocationUpdates(RenrenixLocationManager.NETWORK_PROVIDER, 
    			App.getConfig().getCoordsTimeOut() * 1000, 
    			20, 
    			networkLocationListener);
    }
    
    private void locateNetworkLong() {
    	L.d("LocationMonitor.locateNetworkLong()");
    	// 9 * 60 * 1000 = 540000 ms. A minimum distance of 0 means only time gates the updates.
    	RenrenixLocationManager.getInstance().requestLocationUpdates(RenrenixLocationManager.NETWORK_PROVIDER, 
    			9 * 60 * 1000, 
    			0, 
    			networkLocationListener);
    }
    
    private void locateNetworkOff() {
    	L.d("LocationMonitor.locateNetworkOff()");
    	RenrenixLocationManager.getInstance().removeUpdates(networkLocationListener);
    }
    
    private void locateGPSShort() {
    	L.d("LocationMonitor.locateGPSShort()");
  		// обновления с интервалом из конфига и при смещении от 20 метров
		RenrenixLocationManager.getInstance().requestLocationUpdates(RenrenixLocationManager.GPS_PROVIDER, 
				App.getConfig().getCoordsTimeOut() * 1000, 
				20, 
				gpsLocationListener);
    }
    
    private void locateGPSLong() {
    	L.d("LocationMonitor.locateGPSLong()");
    	RenrenixLocationManager.getInstance().requestLocationUpdates(RenrenixLocationManager.GPS_PROVIDER, 
    			9 * 60 * 1000, 
    			0, 
    			gpsLocationListener);
    }
    
    private void locateGPSOff() {
    	L.d("LocationMonitor.locateGPSOff()");
    	RenrenixLocationManager.getInstance().removeUpdates(gpsLocationListener);
    }
    
    @Override
	public void onCheck() {
        // Prefers the last fix from RenrenixUtils and falls back to App.getLocation when none
        // exists.
        Location loc = RenrenixUtils.getLastFix(this);
        if(loc == null)
        	loc = App.getLocation();
        App.updateMyLocation(loc);
	}
    
    private void processNewLocation() {
    	L.d("LocationMonitor.processNewLocation()");
    	
    	// With neither fix present, nothing is reported.
    	if(this.lastGPSLocation == null && this.lastNetworkLocation == null)
    		return;
    		
    	Location location = null;
    	
    	// If only one fix exists, it is used. If both exist, the one with the smaller accuracy
    	// radius wins, and ties go to network. For example, GPS 8 m against network 40 m picks
    	// GPS.
    	if(this.lastGPSLocation == null)
    		location = this.lastNetworkLocation;
    	
    	if(this.lastNetworkLocation == null)
    		location = this.lastGPSLocation;
    	
    	if(this.lastGPSLocation != null && this.lastNetworkLocation != null) {
    		if(this.lastGPSLocation.getAccuracy() < this.lastNetworkLocation.getAccuracy())
    			location = this.lastGPSLocation;
    		else
    			location = this.lastNetworkLocation;
    	}
    	
		L.d(String.format("%s: %s, %s - %sм", 
    			location.getProvider(),
    			location.getLatitude(),
    			location.getLongitude(),
    			location.getAccuracy()));
		
		App.updateMyLocation(location);
    }
    
    private static boolean isLocateAnywhere() {
        return StorageRenrenix.isLocAnywhere();
    }
    
    private static boolean isGPSAnywhere() {
        return StorageRenrenix.isGPSAnywhere();
    }
	
	/**
	 * These static senders deliver commands to the service, starting it first if it is not
	 * running; onStartCommand then acts on the command.
	 */
	public static void cmdUiOn(Context context){
    	Intent intent = new Intent(context, LocationMonitor.class);
    	intent.setAction(CMD_UI_ON);
    	context.startService(intent);
    }
    
    public static void cmdUiOff(Context context){
    	Intent intent = new Intent(context, LocationMonitor.class);
    	intent.setAction(CMD_UI_OFF);
    	context.startService(intent);
    }
    
    public static void cmdStart(Context context){
    	Intent intent = new Intent(context, LocationMonitor.class);
    	intent.setAction(CMD_START);
    	context.startService(intent);
    }
}
