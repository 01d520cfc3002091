/*
 * Callback with no arguments; TabLayout runs it when the shared tab size changes.
 */
package com.renrenix.interfaces;

public interface Change {

	public void onChange();
	
}
