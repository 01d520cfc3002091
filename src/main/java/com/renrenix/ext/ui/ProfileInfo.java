/*
 * Builds a vertical profile header with a bold nick line, a name line, a data line and a row of
 * social entries that scrolls sideways. Both constructors call init, which creates all four views
 * once; the setters only change text afterwards. setCommonUserData fills the three text lines from
 * a User and turns its UTC birthday timestamp into the device's local short date. Social entries
 * can be appended, prepended or cleared on the inner row. showSocialOnly collapses the text lines,
 * and nothing here shows them again.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.lists.holders.ProfileSocialHolder;
import com.renrenix.utils.RenrenixUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProfileInfo extends LinearLayout {

	/**
	 * Parses birthdays written as yyyy-MM-dd HH:mm:ss and reads them as UTC. Both formats are
	 * static and shared by every instance.
	 */
	private static final SimpleDateFormat TIMESTAMPFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final java.text.DateFormat LOCALDATEFORMAT;
	static {
		TIMESTAMPFORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		// App.getAppContext() must return a context by the time this class first loads.
		LOCALDATEFORMAT = DateFormat.getDateFormat(App.getAppContext());
		// Both formats use UTC, so a birthday parsed as UTC midnight prints as the same day.
		// Without this, 1990-05-20 00:00:00 shown in a UTC-5 zone would read as 19 May.
		LOCALDATEFORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private TextView nick;
	private TextView name;
	private TextView data;
	private LinearLayout social;

	public ProfileInfo(Context context) {
		super(context);

		init();

	}

	public ProfileInfo(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

	}

	private void init() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);

		setOrientation(VERTICAL);

		// nick

		nick = new TextView(getContext());
		// Text sizes come from integer resources, and setTextSize reads them as sp.
		nick.setTextSize(getResources().getInteger(R.integer.profile_text_nik));
		nick.setTextColor(0xff000000);
		nick.setTypeface(null, Typeface.BOLD);
		addView(nick);

		// name

		name = new TextView(getContext());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = (int) RenrenixUtils.dipToPixels(6);
		name.setTextSize(getResources().getInteger(R.integer.profile_text_name));
		name.setTextColor(getResources().getColor(R.color.profile_text_secondary));
		addView(name, lp1);

		// data

		data = new TextView(getContext());
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = (int) RenrenixUtils.dipToPixels(10);
		data.setTextSize(getResources().getInteger(R.integer.profile_text_data));
		data.setTextColor(getResources().getColor(R.color.profile_text_secondary));
		addView(data, lp2);

		// social

		social = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3.topMargin = (int) RenrenixUtils.dipToPixels(16);
		lp3.bottomMargin = (int) RenrenixUtils.dipToPixels(16);

		// The row sits in a HorizontalScrollView, so many entries scroll sideways instead of being
		// squeezed. Over-scroll is switched off only on API 9 and above, where setOverScrollMode
		// exists.
		HorizontalScrollView socialContainer = new HorizontalScrollView(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			socialContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
		socialContainer.addView(social);
		addView(socialContainer, lp3);

	}

	public void setNick(String text) {

		nick.setText(text);

	}

	public void setName(String text) {

		name.setText(text);

	}

	public void setData(String text) {

		data.setText(text);

	}

	public void addSocialAtFirstPosition(ProfileSocialHolder profileSocialHolder) {
		
		// Index 0 puts the entry before any entries already added; each entry gets weight 1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		social.addView(profileSocialHolder.getRoot(), 0, lp);
		
	}

	public void addSocial(ProfileSocialHolder profileSocialHolder) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		social.addView(profileSocialHolder.getRoot(), lp);

	}

	public void clearSocial() {

		// Removes every social entry and leaves nick, name and data as they are.
		social.removeAllViews();

	}

	public void showSocialOnly() {
		
		// Uses GONE rather than INVISIBLE, so the hidden lines take no space and the social row
		// moves up.
		nick.setVisibility(View.GONE);
		name.setVisibility(View.GONE);
		data.setVisibility(View.GONE);
		
	}

	public void setCommonUserData(User user) {

		// The nick is shown as @ plus the user name; the name line joins first and last name with
		// a single space.
		setNick("@" + user.getName());
		setName(user.getFirstName() + " " + user.getLastName());

		// If parsing fails, the error is logged and date stays empty, so the data line ends with
		// the gender label followed by a comma and a space.
		String date = "";
		try {

			Date d = TIMESTAMPFORMAT.parse(user.getBirthDay());
			date = LOCALDATEFORMAT.format(d);

		} catch (Exception e) {

			L.e(e.toString());

		}
		setData((user.isMan() ? App.getAppContext().getString(R.string.label_man) : App.getAppContext().getString(R.string.label_woman)) + ", " + date);

	}

}
