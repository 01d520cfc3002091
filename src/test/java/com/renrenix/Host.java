package com.renrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;
import com.renrenix.host.AddressBook;
import com.renrenix.prefs.StorageMy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app under Robolectric: runs the main looper, sets off the alarms
 * that are due, starts and stops the services the app asks for (and those that stop themselves),
 * and brings up the activities it starts, until the screen settles. It plays the device's GCM
 * connection too: the pushes the stub server owes the device come as GCM's broadcasts.
 * Robolectric's WebView loads nothing, so it also plays the browser: it fetches each page a
 * WebView loads, tells the WebViewClient, and runs the "javascript:window.X.m(document.body.innerHTML)"
 * calls on the page's JavaScript interface. Activities of other apps (gallery, camera) are kept in
 * external for a test to answer.
 */
public class Host {

	private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private ActivityController<? extends Activity> current;
	private boolean away;
	private int startId;
	private final HashMap<String, Integer> lastStart = new HashMap<String, Integer>();
	private Canvas screen;
	private long polled;
	private final HashMap<WebView, String> urls = new HashMap<WebView, String>(), bodies = new HashMap<WebView, String>();
	public final LinkedList<Intent> external = new LinkedList<Intent>();

	private static final long FRAME = 16;
	/** Activities left from an earlier run in this JVM: they are closed as a new run starts. */
	private static final LinkedList<ActivityController<? extends Activity>> opened = new LinkedList<ActivityController<? extends Activity>>();

	public Host() {
		// Frames come as time passes, a frame a step, so an endless animation can't stall a step.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));
		for (ActivityController<? extends Activity> activity : opened) {
			try {
				if (!activity.get().isDestroyed()) activity.pause().stop().destroy();
			} catch (RuntimeException e) {
				// Robolectric took its window down with the earlier test.
			}
		}
		opened.clear();
		// A new process would start with no last fix: the app caches it in a static map.
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(StorageMy.class, "lazy")).clear();
		// Nor FileProvider's roots: it keeps the files folder of the first run's app.
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// The device's address book: in a run, the contacts given as -Dcontacts="Name:mail,mail;Name2:".
		AddressBook.install(System.getProperty("contacts"));
	}

	public Activity launch(Class<? extends Activity> activity) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	public Activity launch(Intent intent) {
		open(intent);
		return settle();
	}

	public Activity activity() {
		return current.get();
	}

	/**
	 * Runs until nothing new happens for a second and ten frames (at most a minute); returns the
	 * activity shown. The frames count too, as on a busy machine one frame can take the whole second
	 * and leave what it posted (a fragment's commit) unrun.
	 */
	public Activity settle() {
		long quiet = System.currentTimeMillis(), end = quiet + 60000;
		int frames = 0;
		while ((System.currentTimeMillis() - quiet < 1000 || frames < 10) && System.currentTimeMillis() < end) {
			if (step()) {
				quiet = System.currentTimeMillis();
				frames = 0;
			} else {
				frames++;
				sleep(50);
			}
		}
		return current.get();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private boolean step() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Animations keep the main looper going; what counts is work in AsyncTask's threads.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
		// Alarms go off when due: RTC ones by the wall clock, the others by the time since boot.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			if (alarm.getTriggerAtMs() <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())
					&& alarms.getScheduledAlarms().contains(alarm)) {
				busy = true;
				alarms.fireAlarm(alarm);
			}
		}
		// A service that stopped itself after the last start it was given ends (an IntentService does so when its queue is empty).
		for (String name : new ArrayList<String>(services.keySet())) {
			ShadowService service = shadowOf(services.get(name).get());
			if (service.isStoppedBySelf() && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStart.get(name))) {
				busy = true;
				services.remove(name).destroy();
			}
		}
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			busy = true;
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class) load(name), intent).create();
				services.put(name, service);
			}
			lastStart.put(name, ++startId);
			service.withIntent(intent).startCommand(0, startId);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			busy = true;
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) service.destroy();
		}
		// ActivityManager lists the services that run.
		ArrayList<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		while ((intent = nextStartedActivity()) != null) {
			busy = true;
			if (intent.getComponent() == null) external.add(intent);
			else open(intent);
		}
		busy |= receivePushes();
		busy |= browse(current.get().getWindow().getDecorView());
		draw(current.get().getWindow().getDecorView());
		if (current.get().isFinishing() && !current.get().isDestroyed()) {
			busy = true;
			current.pause().stop().destroy();
		}
		return busy;
	}

	/**
	 * The device's GCM connection: now and then it takes the pushes the server owes the device's
	 * registration id and broadcasts each as GCM's RECEIVE intent, its data as extras.
	 */
	private boolean receivePushes() {
		Context app = RuntimeEnvironment.getApplication();
		String device = GCMRegistrar.getRegistrationId(app), port = System.getProperty("renrenix.port");
		if (device.isEmpty() || port == null || System.currentTimeMillis() - polled < 500) return false;
		polled = System.currentTimeMillis();
		JSONArray pushes;
		// A stopped server is not started again: the device then gets nothing.
		try (Scanner in = new Scanner(new URL("http://127.0.0.1:" + port + "/gcm?device=" + URLEncoder.encode(device, "UTF-8")).openStream(), "UTF-8")) {
			pushes = new JSONArray(in.useDelimiter("\\A").next());
		} catch (IOException e) {
			return false;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < pushes.length(); i++) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
			JSONObject data = pushes.optJSONObject(i);
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				intent.putExtra(key, data.optString(key));
			}
			app.sendBroadcast(intent);
		}
		return pushes.length() > 0;
	}

	/**
	 * The display draws the window where something in it changed (Robolectric's windows draw
	 * nothing); as on Android, not before a layout that is due has run.
	 */
	private void draw(View window) {
		if (!window.isDirty() || window.isLayoutRequested() || window.getWidth() == 0) return;
		if (screen == null || screen.getWidth() != window.getWidth() || screen.getHeight() != window.getHeight()) {
			screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		}
		// At the frame's time, as the display's draw sets it: animations step by it.
		ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		window.draw(screen);
	}

	private boolean browse(View view) {
		boolean busy = false;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) busy |= browse(((ViewGroup) view).getChildAt(i));
		}
		if (!(view instanceof WebView)) return busy;
		WebView web = (WebView) view;
		String url = shadowOf(web).getLastLoadedUrl();
		if (url == null || url.equals(urls.get(web))) return busy;
		urls.put(web, url);
		Matcher call = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\(document\\.body\\.innerHTML\\)").matcher(url);
		try {
			if (call.matches()) {
				Object bridge = shadowOf(web).getJavascriptInterface(call.group(1));
				Method method = bridge.getClass().getMethod(call.group(2), String.class);
				method.setAccessible(true);
				String page = bodies.get(web);
				method.invoke(bridge, page.replaceAll("(?s).*<body>(.*)</body>.*", "$1"));
			} else {
				String asset = "file:///android_asset/";
				InputStream in = url.startsWith(asset) ? web.getContext().getAssets().open(url.substring(asset.length())) : new URL(url).openStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) page.write(buffer, 0, n);
				in.close();
				bodies.put(web, page.toString("UTF-8"));
				WebViewClient client = shadowOf(web).getWebViewClient();
				if (client != null) {
					client.onPageStarted(web, url, null);
					client.onPageFinished(web, url);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(url, e);
		}
		return true;
	}

	/** The user fills one field of the page's form and sends it: the browser loads the form's URL. */
	public void submit(WebView web, String field, String value) throws Exception {
		String page = bodies.get(web);
		Matcher action = Pattern.compile("<form action=\"([^\"]*)\"").matcher(page);
		action.find();
		StringBuilder query = new StringBuilder();
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
		while (hidden.find()) query.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		query.append(field).append('=').append(URLEncoder.encode(value, "UTF-8"));
		web.loadUrl(new URL(new URL(urls.get(web)), action.group(1)) + "?" + query);
	}

	private Intent nextStartedActivity() {
		Intent intent = current == null ? null : shadowOf(current.get()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user leaves the app (the Home key): the activity shown is paused and stopped. */
	public void home() {
		current.pause().stop();
		away = true;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void open(Intent intent) {
		if (current != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !current.get().isFinishing()
				&& current.get().getClass().getName().equals(intent.getComponent().getClassName())) {
			// The activity on top takes the intent itself, coming back first if the user had left.
			if (away) current.restart();
			current.newIntent(intent);
			if (away) current.resume();
			away = false;
			return;
		}
		ActivityController<? extends Activity> previous = current;
		current = Robolectric.buildActivity((Class) load(intent.getComponent().getClassName()), intent).setup();
		opened.add(current);
		if (previous != null && !previous.get().isDestroyed()) {
			if (!away) previous.pause().stop();
			if (previous.get().isFinishing()) previous.destroy();
		}
		away = false;
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The activity, the fragment it shows and, on the tabs, the tab and its fragment. */
	public static String describe(Activity activity) {
		StringBuilder shown = new StringBuilder(activity.getClass().getName());
		if (activity instanceof FragmentActivity) {
			Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fcontent);
			if (fragment != null) {
				shown.append(" > ").append(fragment.getClass().getName());
				TabHost tabs = fragment.getView() == null ? null : (TabHost) fragment.getView().findViewById(android.R.id.tabhost);
				if (tabs != null) {
					Fragment tab = fragment.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
					shown.append(" > tab ").append(tabs.getCurrentTabTag()).append(" > ")
							.append(tab == null ? "none" : tab.getClass().getName());
				}
			}
		}
		return shown.toString();
	}
}
