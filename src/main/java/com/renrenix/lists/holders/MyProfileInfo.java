/*
 * Fills the profile header: the photo with a placeholder chosen by sex, the "@" nick, the full
 * name, and a line combining the sex label and the birthday. The birthday string is parsed with a
 * UTC timestamp pattern and reformatted with the device's locale date format. Both formatters are
 * shared static instances.
 */
package com.renrenix.lists.holders;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.RenrenixImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyProfileInfo extends BaseHolder {

	private static final SimpleDateFormat TIMESTAMPFORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static {
		TIMESTAMPFORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

	}

	private static final java.text.DateFormat LOCALDATEFORMAT;

	static {
		LOCALDATEFORMAT = DateFormat
				.getDateFormat(App.getAppContext());
		// Both formatters use UTC so the date is not shifted; a birthday stored at midnight UTC
		// would otherwise show as the previous day in zones west of UTC.
		LOCALDATEFORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private RenrenixImageView photo;
	private TextView name, nick, birthday;

	public MyProfileInfo(View view) {
		super(view);
	}

	@Override
	protected void init() {
		photo = (RenrenixImageView) findViewById(R.id.photo);
		name = (TextView) findViewById(R.id.name);
		nick = (TextView) findViewById(R.id.nick);
		birthday = (TextView) findViewById(R.id.birthday);
	}

	public void setCommonUserData(User user) {
		int stub;
		if (user.isMan())
			stub = R.drawable.nophoto_man_profile;
		else
			stub = R.drawable.nophoto_woman_profile;

		photo.setImage(user.getImageFile(), stub);
		nick.setText("@" + user.getName());
		name.setText(user.getFirstName() + " " + user.getLastName());
		String birthDay = "";
		try {
			Date date = TIMESTAMPFORMAT.parse(user.getBirthDay());
			birthDay = LOCALDATEFORMAT.format(date);
		} catch (Exception e) {
			L.e(e.toString());
		}
		birthday.setText((user.isMan() ? App.getAppContext().getString(
				R.string.label_man) : App.getAppContext().getString(
				R.string.label_woman)) + ", " + birthDay);
	}
}
