/*
 * Starts and stops the app's background work in response to Messenger commands. The activity's
 * started and stopped signals become start-services and stop-services commands, with a 30-second
 * delay before stopping so that a quick return to the activity cancels the shutdown. The same
 * listener starts or stops MessageService as connectivity changes, and the boot receiver starts
 * location monitoring after boot. init must run before any of these messages are handled.
 */
package com.renrenix.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;

import com.renrenix.App;
import com.renrenix.Autorization;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.service.LocationMonitor;
import com.renrenix.service.MessageService;
import com.renrenix.utils.GA;
import com.renrenix.utils.Ref;

public class RenrenixController {

	
	public static final int RENRENIX_ACTIVITY_STARTED = 3321;
	public static final int RENRENIX_ACTIVITY_STOPPED = 3322;
	public static final int RENRENIX_CONTROLLER_STARTSERVICES = 6411;
	public static final int RENRENIX_CONTROLLER_STOPSERVICES = 6412;
	/**
	 * 30 000 ms between the activity stopping and the services shutting down.
	 */
	private static final long waittime = 30*1000;
	
	
	/**
	 * Set on each activity stop and cleared when the services stop.
	 */
	private static Waiter waiter = null;
	
	
	public static void init() {
		Messenger.addListener(messageListener);
	}
	
	
	public static void shutDown() {
		Messenger.sendMessageNOW(Messenger.MESSAGE_MAPTRIXUI_COMMAND, new RenrenixState(RENRENIX_CONTROLLER_STOPSERVICES));
	}
	
	
	private static MessageListener messageListener = new MessageListener() {

		@Override
		public int getFilter() {
			// Accepts MESSAGE_MAPTRIXUI_COMMAND and MESSAGE_CONNECTION_STATE. NetworkConnectivity
			// sends MESSAGE_CONNECTION_STATE with a Boolean.
			return Messenger.MESSAGE_MAPTRIXUI_COMMAND | Messenger.MESSAGE_CONNECTION_STATE;
		}

		@Override
		public void handleMessage(Message msg, int what, Object object) {
			
			if (object instanceof RenrenixState) {

				RenrenixState state = (RenrenixState) object;
				
				if (state.isState(RENRENIX_CONTROLLER_STARTSERVICES)) {
					GA.startSession();
					LocationMonitor.cmdUiOn(App.getAppContext());
					// Without a connection MessageService is left off here; the connection-state
					// branch below starts it once a connection appears.
					if (NetworkConnectivity.isConnected())
						MessageService.startService(App.getAppContext());
				}
				
				if (state.isState(RENRENIX_CONTROLLER_STOPSERVICES)) {
					// Clearing waiter lets the next ACTIVITY_STARTED send a fresh start-services
					// command.
					waiter = null;
					LocationMonitor.cmdUiOff(App.getAppContext());
					if (MessageService.isRunning(App.getAppContext())) MessageService.stopService(App.getAppContext());
					GA.closeSession();
				}
				
				// A pending delayed shutdown is cancelled when the activity comes back
				if (state.isState(RenrenixController.RENRENIX_ACTIVITY_STARTED)) {
					if (waiter == null)
						Messenger.sendMessageNOW(Messenger.MESSAGE_MAPTRIXUI_COMMAND, new RenrenixState(RENRENIX_CONTROLLER_STARTSERVICES));
					else
						waiter.requestStop();
				}
				

				// Each stop cancels the earlier waiter and starts a new one, so the countdown
				// restarts: a stop at 0 s, a start at 10 s and a stop at 20 s give a shutdown at
				// 50 s, unless the activity starts again before then.
				if (state.isState(RenrenixController.RENRENIX_ACTIVITY_STOPPED)) {
					if (waiter != null) waiter.requestStop();
					waiter = new Waiter();
					waiter.start();
				}
				
			}
			
			if (what == Messenger.MESSAGE_CONNECTION_STATE && object instanceof Boolean) {
				boolean connected = (Boolean) object;
				// A connection starts MessageService only while the UI is on, and a lost
				// connection stops it if it is running.
				if (connected && App.isUIOn()) {
					if (App.isUIOn()) MessageService.startService(App.getAppContext());
				}
				if (!connected && MessageService.isRunning(App.getAppContext())) {
					MessageService.stopService(App.getAppContext());
				}
			}
			
		}
		
	};
	
	
	public static class BootReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				// A boot without authorization ends the process with System.exit(0).
				if (Autorization.isAutorized())
					LocationMonitor.cmdStart(context);
				else System.exit(0);
			}
			
			if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
				RenrenixController.shutDown();
			}
			
		}
		
	}
	
	
	private static class Waiter extends RenrenixThread {

		@Override
		public void run() {
			// Blocks this thread for the full wait, so a stop request takes effect only when it
			// wakes.
			SystemClock.sleep(waittime);
			if (! isStopRequested())
				RenrenixController.shutDown();
		}
		
	}
	
	
	public static class RenrenixState {
		
		private int state;
		
		
		public RenrenixState(int state) {
			this.state = state;
		}
		
		
		public int getState() {
			return state;
		}
		
		public boolean isState(int state) {
			return this.state == state; 
		}
		
		
		@Override
		public String toString() {
			return "RenrenixState{ state = " + 
				Ref.getIntConstName(RenrenixController.class, this.state, false) + " }";
		}
		
		
	}
	
	
}
