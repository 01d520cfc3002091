/*
 * Renders a selectable contact row whose root is a checkable layout; a tap anywhere on the row
 * toggles the check. setContact shows the name and the comma-joined contacts, restores the item's
 * checked state, and then registers the item as its check-change listener.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.ext.ui.CheckableRelativeLayout;
import com.renrenix.ui.invite.ContactItem;
import com.renrenix.utils.RenrenixUtils;

public class ContactHolder extends BaseHolder implements View.OnClickListener {

	private TextView name;
	private TextView contacts;
		
	public ContactHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.item_contact, null));
	}

	public ContactHolder(View root) {
		super(root);
	}

	protected void init() {
		name = (TextView) getRoot().findViewById(R.id.name);
		contacts = (TextView) getRoot().findViewById(R.id.contacts);

		setOnClickListener(this);
	}
	
	public TextView getName(){
		return name;
	}
	
	public TextView getContacts(){
		return contacts;
	}
	
	/**
	 * The cast requires the inflated or passed-in root to be a CheckableRelativeLayout.
	 */
	public CheckableRelativeLayout getRoot(){
		return (CheckableRelativeLayout) super.getRoot();
	}
	
	public void setChecked(boolean checked){
		getRoot().setChecked(checked);
	}
	
	public void setContact(ContactItem contact){
		name.setText(contact.name);
		contacts.setText(RenrenixUtils.implode(", ", contact.contacts));
		
		// The listener is removed before setChecked so that restoring the saved state does not
		// send a change event, either to this contact or to the previous contact on a reused row.
		// After that, the current contact listens for user toggles.
		getRoot().setOnCheckedChangeListener(null);
		setChecked(contact.checked);
		getRoot().setOnCheckedChangeListener(contact);
	}
	
	public void onClick(View v) {
		getRoot().toggle();
	}

	public static ContactHolder get(Context context, View v) {
		if (v != null && v.getTag() instanceof ContactHolder) {
			return (ContactHolder) v.getTag();
		}
		return new ContactHolder(context);
	}
}
