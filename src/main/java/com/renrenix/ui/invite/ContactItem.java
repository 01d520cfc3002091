/*
 * Holds one device contact for the share screen (id, display name and its email addresses) plus a
 * checked flag that a checkable row keeps in step through its check-change callback.
 */
package com.renrenix.ui.invite;

import com.renrenix.ext.ui.CheckableRelativeLayout;

public class ContactItem implements CheckableRelativeLayout.OnCheckedChangeListener {
	public String id;
	/**
	 * Set by the row callback and by the bulk check/uncheck buttons; only items with this flag set
	 * have their addresses sent.
	 */
	public boolean checked;
	public String name;
	public String[] contacts;
	
	public ContactItem(String id, String name, String[] contacts) {
		this.id = id;
		this.name = name;
		this.contacts = contacts;
	}
	
	/* (non-Javadoc)
	 * @see com.renrenix.ext.ui.CheckableRelativeLayout.OnCheckedChangeListener#onCheckedChange(com.renrenix.ext.ui.CheckableRelativeLayout, boolean)
	 */
	@Override
	public void onCheckedChange(CheckableRelativeLayout checkableRelativeLayout,
			boolean isChecked) {
		checked = isChecked;
	}
}
