package com.renrenix.lists.adapters;

import android.content.Context;

/**
 * A concrete RenrenixObjectAdapter that adds nothing, so the base rows and empty hooks apply.
 */
public class SimpleRenrenixObjectAdapter extends RenrenixObjectAdapter {

	public SimpleRenrenixObjectAdapter(Context context) {
		super(context);

	}

}
