/*
 * Process-wide wrapper around the platform LocationManager that tracks location listeners and
 * fires a periodic check. Each caller's listener is wrapped in a Listener that records its
 * provider, minimum time and minimum distance. Requesting again with identical settings does
 * nothing, while different settings re-register the listener. A repeating wake-up alarm broadcasts
 * a private action to an inner receiver, which calls the Check only while listeners are
 * registered. destroy tears all of this down and clears the shared instance, so the next
 * getInstance call builds a fresh one.
 */
package com.renrenix.ext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renrenix.App;

public class RenrenixLocationManager
{
	private static final String		BROADCAST_CHECK	= "BROADCAST_CHECK_54121874";
	/**
	 * Lock object shared by instance creation and destroy.
	 */
	private static final Boolean	SYNC		  = false;
	private static RenrenixLocationManager	instance = null;
	
	public static String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;
	public static String GPS_PROVIDER = LocationManager.GPS_PROVIDER;

	private VectorSet<Listener>	registredListeners;
	private LocationManager		locationManager;
	private AlarmManager		alarmManager;
	private PendingIntent		checkIntent;
	private AlarmReceiver		alarmReceiver;
	private Check				check;
	private Context		context;
	
	public RenrenixLocationManager(Context context)
	{
		this.context  	  = context;
		alarmManager 	  = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		registredListeners = new VectorSet<Listener>();
		alarmReceiver = new AlarmReceiver();
		context.registerReceiver(alarmReceiver, new IntentFilter(BROADCAST_CHECK));
		Intent intent = new Intent(BROADCAST_CHECK);
		// The PendingIntent carries the same action the receiver filters on, so each alarm reaches
		// alarmReceiver.
		checkIntent = PendingIntent.getBroadcast(context,8451234,intent,0);
		// Check two minutes before the offline-user timeout, in milliseconds
		long interval = (App.getConfig().getOfflineUserTimeout() - 120) * 1000;
		// For a timeout of 600 seconds, the interval is (600 - 120) * 1000 = 480000 ms; the first
		// alarm fires one interval from now and then repeats at that interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+interval, interval,checkIntent);
	}
	
	public void destroy() 
	{
		synchronized (SYNC) 
		{
			try 
			{
				// Unregistering throws if the receiver is no longer registered; that error is
				// ignored so the rest of the teardown still runs.
				context.unregisterReceiver(alarmReceiver);
			} 
			catch (Exception e) {   }
			alarmManager.cancel(checkIntent);
			// Iterate over a copy, removeUpdates modifies the list
			for (Listener listener : registredListeners.toArray(new Listener[0])) 
			{
				removeUpdates(listener);
			}
			registredListeners.clear();
			// After this the object can no longer register listeners, and callers must use
			// getInstance to get a new one.
			locationManager = null;
			instance = null;
		}
	}
	
	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener ll) 
	{
		boolean needUnregister = false;
		boolean needRegister   = false;
		// Lookup matches on the caller's listener, so each LocationListener has at most one
		// registration.
		Listener listener = getListener(ll);
		if (listener == null) 
		{
			needRegister = true;
		} 
		else if (!TextUtils.equals(listener.provider, provider) || (listener.minTime != minTime) || (listener.minDistance != minDistance))
		{
			needUnregister = true;
			needRegister   = true;
		}
		if (needUnregister)	removeUpdates(listener);
		if (needRegister) 	requestUpdates(provider,minTime,minDistance,ll);
	}
	
	private void requestUpdates(String provider, long minTime, float minDistance, LocationListener ll) 
	{
		Listener listener = new Listener(provider,minTime,minDistance,ll);
		registredListeners.add(listener);
		// The wrapper, not the caller's listener, is registered with the platform, so removal must
		// pass the wrapper as well.
		locationManager.requestLocationUpdates(provider,minTime,minDistance,listener);
	}
	
	public void removeUpdates(LocationListener ll) 
	{
		Listener listener = getListener(ll);
		if (listener != null) removeUpdates(listener);
	}
	
	public void removeUpdates(Listener listener) 
	{
		// The set removes by equals(Object), which the wrapper does not override, so only this
		// exact wrapper instance matches.
		registredListeners.remove(listener);
		locationManager.removeUpdates(listener);
	}
	
	private Listener getListener(LocationListener ll) 
	{
		Listener result = null;
		for (Listener listener : registredListeners) 
		{
			// This call resolves to the equals(LocationListener) overload, so it compares the
			// wrapped caller listener.
			if (listener.equals(ll)) 
			{
				result = listener;
				break;
			}
		}
		return result;
	}
	
	public void setCheck(Check check) 
	{
		this.check = check;
	}
	
	public static RenrenixLocationManager getInstance() 
	{
		// Creates the shared instance with the application context on first use, under the same
		// lock that destroy takes.
		synchronized (SYNC) {
			if (instance == null) {
				instance = new RenrenixLocationManager(App.getAppContext());
			}
			return instance;
		}
	}
	
	/**
	 * Forwards platform callbacks to the caller's listener and drops null locations.
	 */
	private static class Listener implements LocationListener 
	{
		String 		   provider;
		long 			 minTime;
		float 		 minDistance;
		LocationListener listener;
		
		public Listener(String provider, long minTime, float minDistance, LocationListener ll) 
		{
			this.provider = provider; 
			this.minTime = minTime; 
			this.minDistance = minDistance;
			this.listener = ll;
		}

		/**
		 * An overload rather than an override: only getListener uses it, while collection lookups
		 * still compare wrappers by identity.
		 */
		public boolean equals(LocationListener other) 
		{
			return listener.equals(other);
		}
		
		@Override
		public void onLocationChanged(Location location) 
		{
			if ((listener != null) && (location != null)) 
			{
				listener.onLocationChanged(location);
			}
		}
		@Override
		public void onProviderDisabled(String provider) 
		{
			if (listener != null) 
			{
				listener.onProviderDisabled(provider);
			}	
		}
		@Override
		public void onProviderEnabled(String provider) 
		{
			if (listener != null) 
			{
				listener.onProviderEnabled(provider);
			}
			
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			if (listener != null) 
			{
				listener.onStatusChanged(provider,status,extras);
			}
		}
	}
	
	public static interface Check 
	{
		void onCheck();
	}
	
	private class AlarmReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Alarms are ignored unless a Check is set and at least one listener is registered.
			if (intent.getAction().equals(BROADCAST_CHECK) && (check != null) && (registredListeners.size() > 0))
				check.onCheck();
		}
	}
}
