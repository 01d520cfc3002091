package com.renrenix.uihierarchy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.ext.ui.Bar;
import com.renrenix.ui.RenrenixActivity;

/**
 * Methods for using {@link RenrenixFragment}
 */
public interface RenrenixFragmentLifecycle {

	/**
	 * Called when arguments bundle are initialized
	 */
	void create(Bundle state);

	/**
	 * Called when the Fragment is attached to an Activity
	 */
	void attach(RenrenixActivity context);

	/**
	 * Result of this method decide if will be recreated view of returned by
	 * {@link #createView(LayoutInflater, ViewGroup, Bundle)} or not.
	 * <p>
	 * When result is false createView is called for each view creation
	 * <p>
	 * When result is true the created view is reused until the fragment is
	 * destroyed
	 * 
	 * @return
	 */
	boolean isOneTimeCreate();

	/**
	 * Methods should return the markup for the fragment, inflate layout and
	 * something like that
	 * 
	 * @param inflater
	 * @param container
	 * @param state
	 * @return
	 */
	View createView(LayoutInflater inflater, ViewGroup container, Bundle state);

	/**
	 * Called when View hierarchy created
	 */
	void viewCreated(View view, Bundle state);

	/**
	 * Called when View created
	 */
	void start();

	/**
	 * RenrenixFragment returns false unless this is overridden.
	 */
	boolean showBackToTabs();

	/**
	 * If return true the Bar is not cleared before
	 * {@link RenrenixFragment#setUpBar(RenrenixActivity, Bar)} is called
	 * 
	 * @return
	 */
	boolean avoidClearBar();

	/**
	 * It is assumed that this method will always need to override, setting a Bar
	 * 
	 * @param context
	 * @param bar
	 */
	void setUpBar(RenrenixActivity context, Bar bar);

	/**
	 * Called when the fragment is paused
	 */
	void pause();

	/**
	 * Called when the fragment is resumed
	 */
	void resume();

	/**
	 * Called when the fragment is detached
	 */
	void detach();

	/**
	 * Called when the fragment state is saved
	 * 
	 * @param outState
	 */
	void saveInstanceState(Bundle outState);

	/**
	 * Called when the view is being destroyed
	 */
	void stop();

	/**
	 * Called when the created view is released
	 */
	void destroyView();

	/**
	 * Called when the fragment is destroyed
	 */
	void destroy();

}
