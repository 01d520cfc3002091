package com.renrenix.uihierarchy;

/**
 * Special fragment version that does nothing, but don't clear Bar.
 */
public class EmptyFragment extends RenrenixFragment {

	/**
	 * Keeps the current Bar items, because dispatchSetUpBar then skips bar.clear().
	 */
	@Override
	public boolean avoidClearBar() {
		return true;
	}

}
