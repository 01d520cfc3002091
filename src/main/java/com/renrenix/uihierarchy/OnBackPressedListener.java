package com.renrenix.uihierarchy;

/**
 * The listener interface for receiving onBackPressed event.
 * 
 * {@link #onBackPressed()} callback method is invoks when the
 * RenrenixActivity back button pressed.
 */
public interface OnBackPressedListener {
	/**
	 * Return true to consume the press. RenrenixFragment returns false by default.
	 */
	public boolean onBackPressed();
}
