package com.renrenix.uihierarchy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renrenix.ext.ui.Bar;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;

import java.io.Serializable;

/**
 * The base fragment class for the entire application.<br>
 * Defines the methods used to support the UI state change events,
 * back button, setup {@link Bar}.
 */
public abstract class RenrenixFragment extends Fragment implements
		OnBackPressedListener, Barable, RenrenixFragmentLifecycle {

	protected static final int ID_BACK = -155796;

	private RenrenixActivity attachedTo;
	private Bundle curentState;

	private boolean viewCreated = false;
	private View currentView;
	private Bundle outState;

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments go in first and saved state second, so saved values win on a key clash. create
		// always gets a non-null bundle.
		curentState = new Bundle();
		if (getArguments() != null) {
			curentState.putAll(getArguments());
		}
		if (savedInstanceState != null) {
			curentState.putAll(savedInstanceState);
		}
		create(curentState);
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!RenrenixActivity.class.isInstance(activity)) {
			throw new IllegalArgumentException(
					"RenrenixFragment can be attached only to RenrenixActivity");
		}
		attachedTo = (RenrenixActivity) activity;
		attach(attachedTo);
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// outState is filled in onDestroyView. Merging it here hands the state saved at the last
		// teardown to createView.
		if (outState != null) {
			curentState.putAll(outState);
			outState = null;
		}

		// In one-time mode the same view is returned. onDestroyView has already detached it from
		// its old parent.
		if (isOneTimeCreate() && (currentView != null)) {
			return currentView;
		}

		currentView = createView(inflater, container, curentState);
		return currentView;
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// viewCreated runs once per fragment in one-time mode, otherwise after every createView.
		// start runs on every view creation.
		if (!(isOneTimeCreate() && viewCreated)) {
			viewCreated(view, curentState);
			viewCreated = true;
		}
		start();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void dispatchSetUpBar(RenrenixActivity context, Bar bar) {
		// Only the resumed fragment touches the Bar, so a fragment in the background cannot
		// overwrite the visible fragment's items.
		if (isResumed()) {
			if (!avoidClearBar()) {
				bar.clear();
			}
			setUpBar(context, bar);
		}
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// The Bar is set up before resume(). Listener registration here is paired with removal in
		// onPause.
		dispatchSetUpBar(getRenrenixActivity(), getBar());
		resume();
		if (MessageListener.class.isInstance(this)) {
			Messenger.addListener((MessageListener) this);
		}
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onPause() {
		// Removed before pause(), mirroring the registration in onResume.
		if (MessageListener.class.isInstance(this)) {
			Messenger.removeListener((MessageListener) this);
		}
		pause();
		super.onPause();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onDestroyView() {

		// State goes into a private bundle rather than the system one, so onCreateView can merge
		// it when the view is rebuilt.
		outState = new Bundle();
		onSaveInstanceState(outState);

		stop();

		// Detaching from the parent lets a kept view be added to a new container later.
		if (currentView != null) {
			ViewParent viewParent = currentView.getParent();
			if (ViewGroup.class.isInstance(viewParent)) {
				((ViewGroup) viewParent).removeView(currentView);
			}
		}

		// In one-time mode the view outlives this call and is released in onDestroy instead.
		if (!isOneTimeCreate()) {
			destroyView();
			viewCreated = false;
			currentView = null;
		}

		super.onDestroyView();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onDestroy() {

		if (isOneTimeCreate()) {
			destroyView();
			viewCreated = false;
			currentView = null;
		}

		destroy();
		super.onDestroy();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public void onDetach() {
		detach();
		super.onDetach();
	}

	/**
	 * This method is not for override!!!
	 */
	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * 
	 * @return curent Bundle Object
	 */
	public Bundle getCurentState() {
		return curentState;
	}

	/**
	 * Notify back pressed
	 * 
	 * @return true if you want consume the event in this method
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Uses the container's static defaults for animation and back stack.
	 */
	public RenrenixFragmentContainer packToContainer() {
		return new RenrenixFragmentContainer(this);
	}

	public RenrenixFragmentContainer packToContainer(boolean useAnimation,
			boolean useBackstack) {
		return new RenrenixFragmentContainer(this, useAnimation, useBackstack);
	}

	public RenrenixActivity getRenrenixActivity() {
		return attachedTo;
	}

	protected Bar getBar() {
		// Null before onAttach.
		return attachedTo != null ? attachedTo.getBar() : null;
	}

	public RenrenixFragment getInstance() {
		return this;
	}

	public Bundle getArgs() {
		Bundle args = getArguments();
		// Created lazily so addArgument works before the fragment is added. setArguments throws
		// once the fragment is active.
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		return args;
	}

	/**
	 * Put some data to arguments bundle before creating fragment
	 * You can restore this data on initialization stage in create method via getArgs()
	 * @param key
	 * @param value
	 */
	public void addArgument(String key, String value) {
		getArgs().putString(key, value);
	}

	public void addArgument(String key, Serializable value) {
		getArgs().putSerializable(key, value);
	}

	public void addArgument(String key, Parcelable value) {
		getArgs().putParcelable(key, value);
	}

	public void addArgument(String key, boolean value) {
		getArgs().putBoolean(key, value);
	}

	public void addArgument(String key, int value) {
		getArgs().putInt(key, value);
	}

	// ------------- Empty implementation for RenrenixFragmentLifecycle -----------

	@Override
	public void create(Bundle state) {
	}

	@Override
	public void attach(RenrenixActivity activity) {
	}

	/**
	 * True by default
	 */
	@Override
	public boolean isOneTimeCreate() {
		return true;
	}

	/**
	 * Return null by default
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle state) {
		return null;
	}

	@Override
	public void viewCreated(View view, Bundle state) {
	}

	@Override
	public void start() {
	}

	/**
	 * False by default
	 */
	@Override
	public boolean avoidClearBar() {
		return false;
	}

	@Override
	public void setUpBar(RenrenixActivity context, Bar bar) {
	}

	/**
	 * False by default
	 */
	@Override
	public boolean showBackToTabs() {
		return false;
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void saveInstanceState(Bundle outState) {
	}

	@Override
	public void destroyView() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void detach() {
	}

}
