package com.renrenix.uihierarchy;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renrenix.ext.ui.Bar;
import com.renrenix.ui.RenrenixActivity;

/**
 * Used to host third party activities inside RenrenixActivity
 * Uses {@link LocalActivityManager} under the hood.
 * <p>
 * All nested activities should implement the {@link NestedActivity} interface
 * in order to provide access to Host {@link RenrenixFragment}
 */
public final class FragmentWithActivity extends RenrenixFragment {

	private static final String EXTRA_INTENT = "EXTRA_INTENT";
	private static final String EXTRA_STATE = "hostedactivitystate";
	private static final String ACTIVITYKEY = "hostedactivity";

	private LocalActivityManager localActivityManager;
	private FrameLayout activityViewHolder;
	private View activityView;
	private Configuration outConfiguration;
	private NestedActivity activity;

	@Override
	public void create(Bundle state) {
		Bundle prevouseActivityState = null;
		if (state != null) {
			prevouseActivityState = state.getBundle(EXTRA_STATE);
		}
		// The true flag puts the manager in single mode, which holds one activity at a time;
		// ACTIVITYKEY names that one slot.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		// Restores hosted activity state stored under EXTRA_STATE by saveInstanceState; it is null
		// on a first start.
		localActivityManager.dispatchCreate(prevouseActivityState);
		// The Intent comes from getFragment. The decor view is kept until destroy and is
		// reattached by every createView.
		activityView = localActivityManager.startActivity(ACTIVITYKEY,
				(Intent) getArgs().getParcelable(EXTRA_INTENT)).getDecorView();

		Activity tmpActivity = localActivityManager.getActivity(ACTIVITYKEY);
		// Checked only after start, because the class is known only from the Intent. setUpBar and
		// onActivityResult rely on this cast.
		if (!NestedActivity.class.isInstance(tmpActivity)) {
			throw new IllegalStateException(
					"Nested activity must implements NestedActivity interface");
		}
		activity = (NestedActivity) tmpActivity;
		activity.setHostFragment(this);
	}

	@Override
	public final View createView(LayoutInflater inflater, ViewGroup container,
			Bundle state) {
		// outConfiguration is set in destroyView, so an orientation change that happened while no
		// view existed is forwarded before reattaching.
		notifyConfigurationChangeIfNeed();
		activityViewHolder = new FrameLayout(getActivity());
		// destroyView removes activityView from the previous holder. Adding a view that still has
		// a parent throws.
		activityViewHolder.addView(activityView);
		return activityViewHolder;
	}

	@Override
	public void resume() {
		localActivityManager.dispatchResume();
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		this.activity.dispatchSetUpBar(activity, bar);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Activity activity = localActivityManager.getActivity(ACTIVITYKEY);
		if (activity != null) {
			activity.onConfigurationChanged(newConfig);
		}
	}

	private void notifyConfigurationChangeIfNeed() {
		final Configuration inConfiguration = getActivity().getResources()
				.getConfiguration();
		if ((outConfiguration != null)
				&& (outConfiguration.orientation != inConfiguration.orientation)) {
			onConfigurationChanged(inConfiguration);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activity.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		// Read back in create under EXTRA_STATE. RenrenixFragment.onDestroyView also calls this
		// into its own bundle.
		outState.putBundle(EXTRA_STATE, localActivityManager.saveInstanceState());
	}

	@Override
	public void pause() {
		// Passes on whether the host activity is finishing, so the hosted activity sees the same
		// state.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void stop() {
		localActivityManager.dispatchStop();
	}

	@Override
	public void destroyView() {
		if (activityViewHolder != null) {
			activityViewHolder.removeView(activityView);
			activityViewHolder = null;
		}
		// Copied so that the next createView can compare orientation against the configuration at
		// teardown.
		outConfiguration = new Configuration(getActivity().getResources()
				.getConfiguration());
	}

	@Override
	public void destroy() {
		// The true flag finishes the hosted activity, not just its window.
		localActivityManager.destroyActivity(ACTIVITYKEY, true);
		activityView = null;
		localActivityManager = null;
	}

	/**
	 * Create new Fragment and start activity in it. You can pass the nested
	 * activity through Intent.
	 * 
	 * @param intent
	 * @return
	 */
	public static RenrenixFragment getFragment(Intent intent) {
		RenrenixFragment fragment = new FragmentWithActivity();
		fragment.addArgument(EXTRA_INTENT, intent);
		return fragment;
	}

	/**
	 * Create new Fragment and start activity in it. FragmentWithActivity use
	 * {@link LocalActivityManager} for create activity. The activity class is
	 * specified by the clazz parameter.
	 * 
	 * @param context
	 *            used to build the Intent
	 * @param clazz
	 *            Activity class. Should implement NestedActivity interface!
	 *            Activity will created by LocalActivityManager.
	 * @return
	 */
	public static RenrenixFragment getFragment(Context context, Class<?> clazz) {
		RenrenixFragment fragment = new FragmentWithActivity();
		fragment.addArgument(EXTRA_INTENT, new Intent(context, clazz));
		return fragment;
	}

}
