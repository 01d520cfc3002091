/*
 * Callback for Messenger: getFilter gives a bitmask of wanted kinds; handleMessage receives the
 * matches.
 */
package com.renrenix.messenger;

import android.os.Message;

public interface MessageListener {

	public void handleMessage(Message msg, int what, Object obj);

	public int getFilter();

}
