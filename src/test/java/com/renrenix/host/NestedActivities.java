/*
 * Replaces LocalActivityManager with a map of Robolectric activity controllers keyed by the host's
 * id. startActivity creates each child once and reuses it for the same id. The dispatch methods
 * forward the parent's resume, pause, stop and destroy to every child in insertion order, and
 * resumed records the parent's state so that a child started later catches up.
 */
package com.renrenix.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's ActivityThread can't launch the activities a LocalActivityManager
 * hosts, so here they are run by Robolectric's activity controllers, through the same lifecycle.
 */
@Implements(LocalActivityManager.class)
public class NestedActivities {

	private final LinkedHashMap<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * True between dispatchResume and dispatchPause; a child created in that span is started and
	 * resumed at once.
	 */
	private boolean resumed;

	/**
	 * The real constructor is bypassed; the parent and singleMode are not kept.
	 */
	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> activity = activities.get(id);
		if (activity == null) {
			try {
				// The activity class comes from the intent's component name; only create() runs
				// here, and start and resume wait for the parent unless it is already resumed.
				activity = Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			activities.put(id, activity);
			if (resumed) activity.start().resume();
		}
		return activity.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> activity = activities.get(id);
		return activity == null ? null : activity.get();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		for (ActivityController<? extends Activity> activity : activities.values()) activity.start().resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		for (ActivityController<? extends Activity> activity : activities.values()) activity.pause();
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> activity : activities.values()) activity.stop();
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// An empty bundle: no child state is saved.
		return new Bundle();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		// Removing first means a later startActivity with this id builds a new activity; an
		// unknown id gives null.
		ActivityController<? extends Activity> activity = activities.remove(id);
		if (activity == null) return null;
		activity.destroy();
		return activity.get().getWindow();
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> activity : activities.values()) activity.destroy();
		activities.clear();
	}
}
