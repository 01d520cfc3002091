/*
 * Lets the user pick device contacts that have at least one email address and share the app with
 * them. viewCreated wires the list, the check-all toggle and a search field, then starts loader 0.
 * The loader reads the contacts provider off the main thread, filtered by name when the field has
 * text, and onLoadFinished refills the shared items vector that the adapter, the toggle and the
 * invite task all read. The share button runs InviteFriendsTask, which gathers every address of
 * the checked items through process and sends them in one call. setUpBar attaches searchGroup,
 * which is created in viewCreated.
 */
package com.renrenix.ui.invite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.api.InstrumentsAPI;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.MultyStateButton;
import com.renrenix.lists.holders.ContactHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class ShareToContactsFragment extends RenrenixFragment
		implements View.OnClickListener, 
		LoaderManager.LoaderCallbacks<Vector<ContactItem>>, TextView.OnEditorActionListener {

	
	/**
	 * Negative so they cannot equal aapt-generated ids such as R.id.invite, which are positive;
	 * onClick compares view ids against both kinds.
	 */
	private static final int ID_BACK = -232123;
	private static final int ID_CHECKALL = -232124;
	private static final int ID_UNCHECKALL = -232125;
	
	/**
	 * Refilled in place by onLoadFinished rather than replaced, so the adapter and the invite task
	 * keep reading the same vector.
	 */
	protected Vector<ContactItem> items = new Vector<ContactItem>();
	
	private ContactsAdapter adapter;
	private ListView list;
	private View loader;
	private TextView empty;
	private Button invite;
	private MultyStateButton inviteAll;
	private EditText field;
	private View searchGroup;

	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#createView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_clist, null);
	}
	
	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#viewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void viewCreated(View v, Bundle savedInstanceState) {
		list = (ListView) v.findViewById(R.id.list);
		adapter = new ContactsAdapter();
		list.setAdapter(adapter);
		loader = v.findViewById(R.id.loader);
		empty = (TextView)v.findViewById(R.id.empty);
		empty.setText(R.string.invitefriends_06);
		invite = (Button) v.findViewById(R.id.invite);
		invite.setText(R.string.share);
		invite.setOnClickListener(this);
		
		inviteAll = (MultyStateButton) v.findViewById(R.id.invite_all);
		// The two states alternate: each onClick branch for one id switches the button to the
		// other, starting from "check all".
		inviteAll.addState(new MultyStateButton.ButtonState(getString(R.string.check_all), ID_CHECKALL, this));
		inviteAll.addState(new MultyStateButton.ButtonState(getString(R.string.check_none), ID_UNCHECKALL, this));
		inviteAll.setState(ID_CHECKALL);

		searchGroup = LayoutInflater.from(getActivity()).inflate(R.layout.part_searchfield, null);
		field = (EditText) searchGroup.findViewById(R.id.input);
		field.setOnEditorActionListener(this);
		searchGroup.findViewById(R.id.search).setOnClickListener(this);
		
		// Loader id 0 takes no arguments; onCreateLoader reads the search text straight from the
		// field instead. If a loader with id 0 already exists, initLoader reuses it rather than
		// creating a new one.
		getLoaderManager().initLoader(0, null, this);
	}
	
	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#setUpBar(com.renrenix.ui.RenrenixActivity, com.renrenix.ext.ui.Bar)
	 */
	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.setBarType(Bar.TYPE_NORMAL | Bar.TYPE_EXTENDS);
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.label_shareToFriends1);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		int margin = (int) RenrenixUtils.dipToPixels(10f);
		lp.setMargins(margin, 0, margin, 0);
		bar.getExtend().addView(searchGroup, lp);
		
		BarButton bb = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		bb.setImage(R.drawable.ic_back);
		bb.setOnClickListener(this);
		bar.addButtonToLeft(bb);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}
	
	@Override
	public Loader<Vector<ContactItem>> onCreateLoader(int id, Bundle args) {
		// Only the spinner is visible while loading; onLoadFinished and the adapter's
		// notifyDataSetChanged decide between the list and the empty text afterwards.
		list.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		// With "ann" typed, the loader gets query "ann" and matches names containing it; with an
		// empty field the query stays null and every contact is listed.
		return field.getText().length() > 0 ? 
				new ContactsLoader(getRenrenixActivity(), field.getText().toString()) : 
				new ContactsLoader(getRenrenixActivity());
	}

	@Override
	public void start() {
		GA.trackPage("/ShareToContacts");
	}
	
	@Override
	public void onLoadFinished(Loader<Vector<ContactItem>> loader,
			Vector<ContactItem> data) {
		// The list is made visible here, but the adapter's notifyDataSetChanged below hides it
		// again and shows the empty text when data has no items.
		items.clear();
		items.addAll(data);
		list.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
		this.loader.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Nothing is cleared, so the last loaded items stay listed.
	 */
	@Override
	public void onLoaderReset(Loader<Vector<ContactItem>> loader) {
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS);
		}
		// Changes only the flags; notifyDataSetChanged then rebinds the visible rows so they show
		// the new check state.
		if (id == ID_CHECKALL) {
			for (ContactItem item : items) item.checked = true;
			inviteAll.setState(ID_UNCHECKALL);
			adapter.notifyDataSetChanged();
			return;
		}
		if (id == ID_UNCHECKALL) {
			for (ContactItem item : items) item.checked = false;
			inviteAll.setState(ID_CHECKALL);
			adapter.notifyDataSetChanged();
			return;
		}
		
		// The task starts only when at least one item is checked. For example, three items with
		// one checked give count 1 and the task runs; with none checked the click does nothing.
		if (id == R.id.invite) {
			int count = 0;
			for (ContactItem item : items)
				if (item.checked)
					count++;
			if (count > 0) {
				new InviteFriendsTask().execute();
			}
		}
		if (id == R.id.search) {
			// Routes the search button through the same path as the keyboard's search action;
			// onEditorAction does not read the view argument.
			onEditorAction(empty, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the search action; any other action returns false and is left to
		// the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// restartLoader drops the current loader and calls onCreateLoader again, so the
			// current field text becomes the new filter.
			getLoaderManager().restartLoader(0, null, this);
			GA.trackClick("ShareToContacts > Search");
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the fragment's items directly, so the row count always matches the vector; the
	 * position doubles as the row id.
	 */
	private class ContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public ContactItem getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactItem item = getItem(position);
			ContactHolder holder = ContactHolder.get(getRenrenixActivity(), convertView);
			holder.setContact(item);
			return holder.getRoot();
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (items.size() == 0) {
				list.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			} else {
				list.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Static, so it holds no reference to the fragment and uses only the context passed in.
	 */
	private static class ContactsLoader extends AsyncTaskLoader<Vector<ContactItem>> {
		/**
		 * Null when built without a search term, which means no name filter.
		 */
		private String query;
		
		public ContactsLoader(Context context, String query) {
			super(context);
			this.query = query;
		}
		
		public ContactsLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			// Starts a fresh load every time loading starts, since no earlier result is kept to
			// deliver instead.
			forceLoad();
		}

		/* (non-Javadoc)
		 * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
		 */
		@Override
		public Vector<ContactItem> loadInBackground() {
			Vector<ContactItem> items = new Vector<ContactItem>();
			Uri contacts = ContactsContract.Contacts.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
			String selection = null;
			String[] selectionArgs = null;
			// The typed text is bound as an argument, and the wildcards on both sides turn it into
			// a substring match: "ann" becomes "%ann%", which matches a name like "Joanna".
			if (query != null) {
				selection = Contacts.DISPLAY_NAME + " LIKE ?";
				selectionArgs = new String[]{"%"+query+"%"};
			}
			String sortOrder = Contacts.DISPLAY_NAME + " ASC";
			
			Cursor cursor = getContext().getContentResolver().query(contacts, projection, selection, selectionArgs, sortOrder);
			
			// Each contact costs one extra query for its emails; contacts without an email are
			// skipped, and the result keeps the ascending name order from sortOrder.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				String[] emails = getEmails(getContext(), id);
				if (emails.length > 0) {
					String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					items.add(new ContactItem(id, name, emails));
				}
			}
			cursor.close();
			
			return items;
		}
		
		/**
		 * Collects every email row stored for the given contact id; an empty array means the
		 * contact has none, and the caller skips it.
		 */
		private String[] getEmails(Context context, String contactId) {
			ArrayList<String> list = new ArrayList<String>();
			
			String[] projection = new String[] {
				Email.DATA1
			};			
			
			String selection = Email.CONTACT_ID + " = ?";
			String[] selectionArgs = new String[] {
				contactId
			};
			
			Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI, projection, selection, selectionArgs, null);
			
			while (cursor.moveToNext()) {
				String email = cursor.getString(cursor.getColumnIndex(Email.DATA1));
				list.add(email);
			}
			
			cursor.close();
			
			return list.toArray(new String[list.size()]);
		}
	}
	
	/**
	 * Runs on the background thread of InviteFriendsTask. It flattens every address of the checked
	 * items into one list: a checked contact with two emails adds both, while an unchecked contact
	 * adds none. It returns the API's success flag.
	 */
	protected boolean process(Vector<ContactItem> contactItems) {
		Vector<String> contacts = new Vector<String>();
		for (ContactItem item : contactItems) {
			if (item.checked) {
				contacts.addAll(Arrays.asList(item.contacts));
			}
		}
		
		return InstrumentsAPI.inviteFriend(contacts);
	}
	
	/**
	 * Shows a progress dialog, calls process away from the UI thread, then shows a long toast for
	 * success or for failure, depending on the result.
	 */
	private class InviteFriendsTask extends RenrenixAsyncTask<Void, Void, Boolean> {

		public InviteFriendsTask() {
			super(items);
		}
		
		@Override
		protected void preExecute() {
			showProgressDialog(getRenrenixActivity(), getString(R.string.invitefriends_02));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return process(items);
		}
		
		@Override
		protected void postExecute(Boolean result) {
			if (result) {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.invitefriends_03)));
			} else {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(getString(R.string.invitefriends_04)));
			}
		}
	}
}
