/*
 * Base for list-item holders that wrap one inflated root view. The constructor stores the root,
 * runs the subclass init to look up child views, and then tags the root with the holder so it can
 * be recovered from a recycled view. The other methods pass calls through to the root, apart from
 * a separate key-value tag map.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;

public abstract class BaseHolder {
	private View root;
	protected abstract void init();
	/**
	 * Kept apart from the root view's own tag, because the root's tag holds the holder itself.
	 */
	private HashMap<Object, Object> tags;
	
	public BaseHolder(View root) {
		// The map and the root are assigned before init, so a subclass init can already call
		// getRoot, findViewById or setTag.
		this.tags = new HashMap<Object, Object>();
		this.root = root;
		
		// init runs inside this constructor, before the subclass's own field initializers run.
		// Subclass fields must be set only in init and have no initial values, because an
		// initializer would overwrite what init assigned.
		init();
		
		// The static get methods in subclasses rely on this tag to reuse a holder from a convert
		// view.
		this.root.setTag(this);
	}
	
	public Context getContext() {
		return root.getContext();
	}
	
	public View getRoot() {
		return root;
	};
	
	public void setPaddings(int left, int top, int right, int bottom){
		getRoot().setPadding(left, top, right, bottom);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		root.setOnClickListener(onClickListener);
	}
	
	public void setId(int id) {
		root.setId(id);
	}
	
	public void setBackground(int resid) {
		root.setBackgroundResource(resid);
	}
	
	public void setBackground(Drawable background) {
		root.setBackgroundDrawable(background);
	}
	
	public View findViewById(int id){
		return root.findViewById(id);
	}
	
	public void setTag(Object key, Object tag) {
		tags.put(key, tag);
	}
	
	public Object getTag(Object key) {
		return tags.get(key);
	}

	public void showHolder(boolean show) {
		if(show)
			root.setVisibility(View.VISIBLE);
		else
			root.setVisibility(View.GONE);
	}

}
