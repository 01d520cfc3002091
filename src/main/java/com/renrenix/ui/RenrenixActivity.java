/*
 * Host activity that shows RenrenixFragments in the fcontent container, owns the top Bar and
 * reacts to Messenger messages. It listens only while resumed: onResume adds itself and the
 * Toaster, and onPause removes both and dismisses the close dialog. MESSAGE_SHOW_FRAGMENT replaces
 * the content through setFragment, MESSAGE_KEY_BACK runs the back logic, and MESSAGE_OPEN_TABS
 * empties the back stack. On back, the current fragment gets the event first, then one entry is
 * popped, and on an empty stack the user is asked before the activity finishes.
 */
package com.renrenix.ui;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.renrenix.R;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.RenrenixConfirmDialog;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.uihierarchy.RenrenixFragmentContainer;
import com.renrenix.uihierarchy.OnBackPressedListener;

public class RenrenixActivity extends FragmentActivity implements MessageListener, View.OnClickListener {

	private static final int DEFAULT_FRAGMENTPLACE = R.id.fcontent;

	private Bar bar;

	private Toaster toaster;

	private RenrenixConfirmDialog closeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_renrenix);

		// The Bar wraps the included bar view, so it can only be built after setContentView.
		bar = new Bar(findViewById(R.id.inc_bar));
		toaster = new Toaster(this);
	}

	public Bar getBar() {
		return bar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Messenger.addListener(this);
		Messenger.addListener(toaster);
	}

	@Override
	protected void onPause() {
		Messenger.removeListener(this);
		Messenger.removeListener(toaster);

		if (closeDialog != null) {
			closeDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens place search instead of the default search handling.
			SearchFragment.showSearchPlacesFragment();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fcontent);
		if (f instanceof OnBackPressedListener) {
			OnBackPressedListener onBackPressSupportFragment = (OnBackPressedListener) f;
			// A fragment that returns true has consumed back, and nothing else happens.
			if (onBackPressSupportFragment.onBackPressed()) {
				return;
			}
		}

		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// Created once and reused; its yes button reaches onClick, which finishes the
			// activity.
			if (closeDialog == null) {
				closeDialog = new RenrenixConfirmDialog(this);
				closeDialog.setMessage(R.string.dialog_closeconfirm);
				closeDialog.setOnYesClickListener(this);
			}
			closeDialog.show();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	private void backToTabs() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the count does not change during the loop and one pop
		// is queued per entry: with 3 entries, 3 pops leave the stack empty.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes) {
			finish();
		}
	}

	public void setFragment(RenrenixFragment fragment, int parentID, boolean isBackStack, boolean isAnimation) {
		if (fragment != null) {
			if (parentID == 0) {
				// 0 selects the default content container.
				parentID = DEFAULT_FRAGMENTPLACE;
			}
			FragmentTransaction ft_ = getSupportFragmentManager().beginTransaction();
			if (isAnimation) {
				// Set before replace so the animations apply to that replace.
				ft_.setCustomAnimations(R.anim.fragment_open, R.anim.fragment_close, R.anim.fragment_open_stack, R.anim.fragment_close_stack);
			}
			if (isBackStack) {
				ft_.addToBackStack(null);
			}
			ft_.replace(parentID, fragment);
			ft_.commit();
		}
	}

	public void removeFragment(RenrenixFragment fragment) {
		if (fragment != null) {
			try {
				// Failures of the remove transaction are ignored.
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			} catch (Exception e) {
			}
		}
	}

	public RenrenixFragment getCurrentFragment(int parentId) {
		// The fragment in that container must be a RenrenixFragment or null, or the cast throws.
		return (RenrenixFragment) getSupportFragmentManager().findFragmentById(parentId);
	}

	public void setFragmentDelayed(final RenrenixFragment fragment, final int parentID, final boolean isAddToBackstack, final boolean isAnimation, final long delay) {
		new RenrenixAsyncTask<Void, Void, Void>(this) {

			@Override
			protected Void doInBackground(Void... params) {
				// Waits delay milliseconds before postExecute runs the same transaction as
				// setFragment.
				SystemClock.sleep(delay);
				return null;
			}

			@Override
			protected void postExecute(Void result) {
				setFragment(fragment, parentID, isAddToBackstack, isAnimation);
			}

		}.execute();
	}

	@Override
	public void handleMessage(Message message, int what, Object body) {
		if (what == Messenger.MESSAGE_SHOW_FRAGMENT) {
			// Устанавливаем фрагмент
			RenrenixFragmentContainer container = null;
			if (body instanceof RenrenixFragment) {
				// A bare fragment is wrapped by packToContainer, which supplies its back stack and
				// animation flags; a body of any other type is ignored.
				container = ((RenrenixFragment) body).packToContainer();
			}
			if (body instanceof RenrenixFragmentContainer) {
				container = (RenrenixFragmentContainer) body;
			}

			if (container != null) {
				// Always placed in the default container, whatever the container was built for.
				setFragment(container.getFragment(), 0, container.isBackstack(), container.isAnimation());
			}
		}

		if (what == Messenger.MESSAGE_KEY_BACK) {
			onBackPressed();
		}
		if (what == Messenger.MESSAGE_OPEN_TABS) {
			backToTabs();
		}
	}

	@Override
	public int getFilter() {
		// Single-bit codes OR-ed into one mask: the three codes handleMessage acts on.
		return Messenger.MESSAGE_SHOW_FRAGMENT | Messenger.MESSAGE_OPEN_TABS | Messenger.MESSAGE_KEY_BACK;
	}

}
