/*
 * Loads the configuration from the server at top priority, installs it as the app's current config
 * and then saves it to preferences.
 */
package com.renrenix.controllers.job;

import com.renrenix.App;
import com.renrenix.classes.Configuration;
import com.renrenix.controllers.AsyncJob;

public class UpdateConfigurationJob extends AsyncJob {

	public UpdateConfigurationJob(){
		setPriority(PRIORITY_MAX);
	}

	public void run() {
		config = Configuration.loadFromServer();
		App.setConfig(config);
		Configuration.saveToPreferences(config);
	}

	public Configuration getResult(){
		return config;
	}

	private Configuration config = null;

	@Override
	public int hashCode() {
		return 965;
	}
}
