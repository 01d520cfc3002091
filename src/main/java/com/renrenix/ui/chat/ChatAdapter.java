/*
 * Backs a chat list view with an ordered vector of row objects and a cache of resolved objects
 * keyed by JID. Subclasses render the rows and decide how the vector is reloaded. Callers can fill
 * the cache from outside through bindRenrenixObject.
 */
package com.renrenix.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.renrenix.classes.RenrenixObject;

import java.util.HashMap;
import java.util.Vector;

public abstract class ChatAdapter extends BaseAdapter {
    protected LayoutInflater layoutInflater;
    protected Vector<Object> chatObjects = new Vector<Object>();
    /**
     * Cache from JID to object; put replaces any earlier entry for the same JID.
     */
    protected HashMap<String, RenrenixObject> mob = new HashMap<String, RenrenixObject>();

    /**
     * Freshness window of one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long MO_EXPTIME = 24L * 60L * 60L * 1000L;

    public ChatAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    protected Context getContext() {
        return layoutInflater.getContext();
    }

    public int getCount() {
        return chatObjects.size();
    }

    public Object getItem(int position) {
        return chatObjects.get(position);
    }

    public long getItemId(int position) {

        // Uses the row position as the id, so ids are not stable across reloads.
        return position;
    }

    public void bindRenrenixObject(String jid, RenrenixObject mo) {
        mob.put(jid, mo);
    }

    public abstract android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent);

    public abstract void notifyDataSetInvalidated();

}
