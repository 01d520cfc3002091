/*
 * Base screen for a message list with an input field and a send button; subclasses supply
 * initViews and onSendClicked. viewCreated cannot be overridden, and it binds the shared views
 * before calling initViews, so the fields are already set when that hook runs. Touches on the list
 * go through a GestureDetector that opens the keyboard on a confirmed single tap, and stop hides
 * the keyboard again. Send clicks are passed to onSendClicked, while the bar's back button empties
 * the back stack through MESSAGE_OPEN_TABS.
 */
package com.renrenix.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renrenix.R;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.messenger.Messenger;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

public abstract class ConversationFragment extends RenrenixFragment implements View.OnClickListener, View.OnTouchListener {

	private static final int ID_BACK = -246374;

	GestureDetector gestureDetector;

	protected View root;

	protected ProgressBar loader;

	protected ListView listView;

	protected Button send;

	protected EditText input;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		return inflater.inflate(R.layout.fragment_conversation, null);
	}

	@Override
	public final void viewCreated(View v, Bundle savedInstanceState) {
		root = v.findViewById(R.id.root);
		loader = (ProgressBar) v.findViewById(R.id.loader);
		listView = (ListView) v.findViewById(R.id.listView);

		send = (Button) v.findViewById(R.id.send);
		send.setOnClickListener(this);

		input = (EditText) v.findViewById(R.id.input);

		initViews();

		// Assigned before the list's touch listener is set, so onTouch never sees a null detector.
		gestureDetector = new GestureDetector(new ListGestureListener());
		listView.setOnTouchListener(this);
	}

	@Override
	public void stop() {
		InputMethodManager imm = (InputMethodManager) getRenrenixActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when the fragment stops, using the input's window token.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	@Override
	public void setUpBar(RenrenixActivity context, Bar bar) {
		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true marks the event as consumed, so the list's own touch handling is skipped
		// for it.
		return gestureDetector.onTouchEvent(event);
	}

	protected abstract void initViews();

	protected abstract void onSendClicked(View sendBtn, EditText input);

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			GA.trackClick("Conversation > Send message");
			// The subclass receives both the button and the input, and decides what to send and
			// how.
			onSendClicked(send, input);
		}
		if (v.getId() == ID_BACK) {
			GA.trackClick("Bar > Back");
			// Pops the whole back stack in RenrenixActivity.
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	private class ListGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Only a confirmed single tap opens the keyboard on the input, so the first tap of a
		 * double tap does not.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			RenrenixUtils.showKeyboard(input);
			return true;
		}
	}

}
