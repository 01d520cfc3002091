package com.renrenix.uihierarchy;

import com.renrenix.ext.ui.Bar;
import com.renrenix.ui.RenrenixActivity;

/**
 * Implemented by fragments and nested activities; RenrenixFragment applies it only while resumed.
 */
public interface Barable {

	/**
	 * Sets up control panel items
	 * 
	 * @param context
	 *            -> current activity
	 * @param bar
	 *            -> control panel
	 */
	public abstract void dispatchSetUpBar(RenrenixActivity context, Bar bar);

}
