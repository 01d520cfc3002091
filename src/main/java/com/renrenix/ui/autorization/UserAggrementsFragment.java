/*
 * Shows the end-user agreement in a full-screen WebView and records an analytics page view on each
 * start.
 */
package com.renrenix.ui.autorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

public class UserAggrementsFragment extends RenrenixFragment {
	@Override
	public void start() {
		GA.trackPage("/EULA");
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView view = new WebView(getRenrenixActivity());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Loads the bundled page from the app's assets folder, so nothing is fetched from the
		// network.
		view.loadUrl("file:///android_asset/eula_ru.html");
		return view;
	}
}
