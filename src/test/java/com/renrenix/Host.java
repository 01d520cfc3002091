package com.renrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android's part for the app under Robolectric: runs the main looper, starts and stops the
 * services the app asks for, and brings up the activities it starts, until the screen settles.
 */
public class Host {

	private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private ActivityController<? extends Activity> current;
	private int startId;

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

	/** Runs until nothing new happens for a second (at most a minute); returns the activity shown. */
	public Activity settle() {
		long quiet = System.currentTimeMillis(), end = quiet + 60000;
		while (System.currentTimeMillis() - quiet < 1000 && System.currentTimeMillis() < end) {
			if (step()) quiet = System.currentTimeMillis();
			else sleep(50);
		}
		return current.get();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private boolean step() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			busy = true;
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService((Class) load(name), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			busy = true;
			ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
			if (service != null) service.destroy();
		}
		while ((intent = nextStartedActivity()) != null) {
			busy = true;
			open(intent);
		}
		if (current.get().isFinishing() && !current.get().isDestroyed()) {
			busy = true;
			current.pause().stop().destroy();
		}
		return busy;
	}

	private Intent nextStartedActivity() {
		Intent intent = current == null ? null : shadowOf(current.get()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void open(Intent intent) {
		ActivityController<? extends Activity> previous = current;
		current = Robolectric.buildActivity((Class) load(intent.getComponent().getClassName()), intent).setup();
		if (previous != null && !previous.get().isDestroyed()) {
			previous.pause().stop();
			if (previous.get().isFinishing()) previous.destroy();
		}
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
