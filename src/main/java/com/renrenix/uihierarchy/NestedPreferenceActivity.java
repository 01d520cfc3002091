package com.renrenix.uihierarchy;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.renrenix.ext.ui.Bar;
import com.renrenix.ui.RenrenixActivity;

/**
 * Convenience class - extends PreferenceActivity and implements NestedActivity
 * 
 * @see NestedActivity
 */
public class NestedPreferenceActivity extends PreferenceActivity implements
		NestedActivity {

	/**
	 * Set by FragmentWithActivity.create right after the activity is started.
	 */
	private RenrenixFragment fragment;

	@Override
	public void setHostFragment(RenrenixFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public RenrenixFragment getHostFragment() {
		return fragment;
	}

	@Override
	public void dispatchSetUpBar(RenrenixActivity context, Bar bar) {
		// Always empties the Bar and adds no items of its own.
		bar.clear();
	}

	/**
	 * This method should be overload in NestedActivity child if need to handle
	 * startActivityForResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void startActivity(Intent intent) {
		getHostFragment().startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Started through the host fragment, which receives the result and forwards it to
		// onActivityResult. Throws if no host is set.
		getHostFragment().startActivityForResult(intent, requestCode);
	}

}
