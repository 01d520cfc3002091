/*
 * Builds the "language" parameter from the app's string resource lang, so its value follows
 * whichever resource set Android selects for the device.
 */
package com.renrenix.api.parameters;

import com.renrenix.App;
import com.renrenix.R;

public class PLanguage extends Parameter {

	private static final long serialVersionUID = -2667643174025177199L;
	private static final String P_LANGUAGE = "language";

	public PLanguage(String value) {
		super(P_LANGUAGE, value);
	}

	public static PLanguage get() {
		return new PLanguage(App.getAppContext().getString(R.string.lang));
	}
}
