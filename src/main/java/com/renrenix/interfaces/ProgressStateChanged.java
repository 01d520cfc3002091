/*
 * Callback with no arguments, run through onProgressChanged.
 */
package com.renrenix.interfaces;

public interface ProgressStateChanged {
	
	public void onProgressChanged();
	
}
