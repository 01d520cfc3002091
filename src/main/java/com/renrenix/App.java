/*
 * Application subclass whose onCreate binds each static storage to the context, loads the
 * configuration, registers the UI-state listener and then starts the connectivity, Renrenix and
 * notification controllers. The rest is static, so callers reach the context, configuration, GCM
 * id and own location through App without an instance, and none of it works before onCreate has
 * set instance. stateListener keeps the two volatile UI flags in step with the controller's
 * broadcasts, and cleanUp ends a session by clearing each storage and deleting the four databases.
 */
package com.renrenix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Message;
import android.util.DisplayMetrics;

import com.renrenix.api.GeoAPI;
import com.renrenix.classes.Configuration;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.NetworkConnectivity;
import com.renrenix.controllers.NotificationController;
import com.renrenix.controllers.RenrenixController;
import com.renrenix.controllers.RenrenixController.RenrenixState;
import com.renrenix.controllers.job.LogoutAsyncJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.WebViewDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageHint;
import com.renrenix.prefs.StorageLocation;
import com.renrenix.prefs.StorageMap;
import com.renrenix.prefs.StorageMy;
import com.renrenix.prefs.StoragePeople;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.service.DataUpdater;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import org.nkuznetsov.lib.dman.DownloadManager;

/**
 * The application: start-up of the storages and controllers, and the state every part of the app
 * reads (configuration, signed-in user, own location, whether the UI is on or shown).
 */
public class App extends Application {

	/**
	 * App's own preferences file, holding the GCM registration id under GCM_ID.
	 */
	private static final String PREFS = "storage_app";
	private static final String GCM_ID = "gcm_id";

	private static App instance;
	private static Configuration config;
	/**
	 * Written by stateListener and read from any thread, so volatile makes each read see the
	 * latest write.
	 */
	private static volatile boolean uiOn, uiShown;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getAppContext and prefs() already work while the inits below run.
		instance = this;
		Res.init(this);
		StorageHint.init(this);
		StorageLocation.init(this);
		StorageMap.init(this);
		StorageMy.init(this);
		StoragePeople.init(this);
		StorageRenrenix.init(this);
		DownloadManager.initCache(this);
		// May leave config null; Autorization.needToUpdConfig treats null as a configuration still
		// to fetch.
		config = Configuration.loadFromPreferences();
		// Listens before the controller, so the UI is on when the services it starts look.
		Messenger.addListener(stateListener);
		NetworkConnectivity.register();
		RenrenixController.init();
		NotificationController.init();
	}

	/**
	 * ACTIVITY_STARTED sets both flags and ACTIVITY_STOPPED clears only uiShown, so after the user
	 * leaves, uiOn stays true until STOPSERVICES arrives; payloads that are not a RenrenixState
	 * are ignored.
	 */
	private static final MessageListener stateListener = new MessageListener() {

		@Override
		public int getFilter() {
			return Messenger.MESSAGE_MAPTRIXUI_COMMAND;
		}

		@Override
		public void handleMessage(Message msg, int what, Object object) {
			if (!(object instanceof RenrenixState)) return;
			RenrenixState state = (RenrenixState) object;
			if (state.isState(RenrenixController.RENRENIX_ACTIVITY_STARTED)) {
				uiOn = uiShown = true;
			} else if (state.isState(RenrenixController.RENRENIX_ACTIVITY_STOPPED)) {
				uiShown = false;
			} else if (state.isState(RenrenixController.RENRENIX_CONTROLLER_STARTSERVICES)) {
				uiOn = true;
			} else if (state.isState(RenrenixController.RENRENIX_CONTROLLER_STOPSERVICES)) {
				uiOn = false;
			}
		}
	};

	public static Context getAppContext() {
		return instance;
	}

	/** Start of a signed-in session; the start-up work is done in onCreate. */
	public static void init() {
		// Reloads only when config is null, so a configuration given to setConfig is kept.
		if (config == null) config = Configuration.loadFromPreferences();
	}

	/** Log-out: tells the server, then forgets the user's data and stops the background work. */
	public static void cleanUp() {
		// The ID and GCM id are read here, before StorageMy.clear below empties the stored user,
		// so the job still gets them.
		AsyncController.execute(new LogoutAsyncJob(StorageMy.getID(), getGcmId()));
		RenrenixController.shutDown();
		DataUpdater.cancel(instance);
		NotificationController.cancelAll();
		RenrenixMapWrapper.destroyWrapper();
		StorageHint.clear();
		StorageMy.clear();
		StorageLocation.clear();
		StorageMap.clear();
		StoragePeople.clear();
		StorageRenrenix.clear();
		// Deleted after the controllers and updater are stopped, so the background work they
		// started is told to end first.
		for (String db : new String[] {UsersDatabase.DB_NAME, PlacesDatabase.DB_NAME,
				XMPPDatabase.DB_NAME, WebViewDatabase.DB_NAME}) {
			instance.deleteDatabase(db);
		}
	}

	public static Configuration getConfig() {
		return config;
	}

	public static void setConfig(Configuration configuration) {
		config = configuration;
	}

	public static String getGcmId() {
		// The empty default is what Autorization.needToRegInGCM reads as not yet registered.
		return prefs().getString(GCM_ID, "");
	}

	public static void setGcmId(String gcmId) {
		// commit writes synchronously, so a getGcmId right after returns the new id.
		prefs().edit().putString(GCM_ID, gcmId).commit();
	}

	private static SharedPreferences prefs() {
		return instance.getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	public static DisplayMetrics getDisplayMetrics() {
		return instance.getResources().getDisplayMetrics();
	}

	/**
	 * Independent of orientation: a 720×1280 screen gives 1280 both upright and sideways.
	 */
	public static int getMaxDisplayDimention() {
		DisplayMetrics dm = getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** The signed-in user, as stored. */
	public static User getI() {
		// Built anew from StorageMy on each call, so changes to the returned User are not stored.
		User i = new User(StorageMy.getID(), StorageMy.getLogin(), StorageMy.getJLogin(),
				StorageMy.getFirstName(), StorageMy.getLastName(), StorageMy.getSex(),
				StorageMy.getBirthday(), StorageMy.getPhoto(), StorageMy.getEmail(), StorageMy.getPhone());
		i.setLocation(getLocation());
		return i;
	}

	public static Location getLocation() {
		// Filled from the stored fix; hasLocation asks RenrenixUtils.isNullLocation whether it
		// counts as a fix.
		Location location = new Location("renrenix");
		location.setLatitude(StorageMy.getLatitude());
		location.setLongitude(StorageMy.getLongitude());
		location.setAccuracy(StorageMy.getAccuracy());
		return location;
	}

	public static boolean hasLocation() {
		return !RenrenixUtils.isNullLocation(getLocation());
	}

	/** Keeps the new own fix, sends it to the server off the main thread and tells the map. */
	public static void updateMyLocation(final Location location) {
		// Fixes that isNullLocation rejects are dropped, so they never overwrite the stored fix.
		if (RenrenixUtils.isNullLocation(location)) return;
		StorageMy.setLatitude(location.getLatitude());
		StorageMy.setLongitude(location.getLongitude());
		StorageMy.setAccuracy(location.getAccuracy());
		// The server call runs on its own thread and its result is not checked; the map is told
		// straight away without waiting for it.
		new Thread() {
			@Override
			public void run() {
				GeoAPI.setUserCoords(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}
		}.start();
		Messenger.sendMessage(Messenger.MESSAGE_NEW_LOCATION, location);
	}

	public static boolean isUIOn() {
		return uiOn;
	}

	public static boolean isUIShown() {
		return uiShown;
	}
}
