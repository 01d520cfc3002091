package com.renrenix.uihierarchy;

import android.content.Intent;

/**
 * 
 * All activities that are supposed to be host in a {@link RenrenixFragment}
 * should implement this interface.
 * <p>
 * Use {@link FragmentWithActivity} to host nested activities inside RenrenixActivity
 */
public abstract interface NestedActivity extends Barable {

	/**
	 * Fragment hosting activity
	 * 
	 * @param fragment
	 */
	public void setHostFragment(RenrenixFragment fragment);

	/**
	 * get hosting fragment
	 * 
	 * @return fragment
	 */
	public RenrenixFragment getHostFragment();

	/**
	 * Receives onActivityResult message from the hosting fragment
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
