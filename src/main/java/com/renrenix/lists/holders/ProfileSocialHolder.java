/*
 * Builds one contact row for a profile, for either a phone number or a social network account,
 * with an icon, a text and an expired marker that starts hidden. Each row handles its own click: a
 * listener set by the caller takes precedence, and without one the stored intent is started. The
 * two factories set icon, text and intent together, either dialling the number or opening the
 * account's user page.
 */
package com.renrenix.lists.holders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.SocialNetworkAccount;
import com.renrenix.utils.RenrenixUtils;

public class ProfileSocialHolder extends BaseHolder {
	private ImageView icon, expired;
	private TextView text;

	public ProfileSocialHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.part_social, null));
	}

	protected void init() {
		icon = (ImageView) findViewById(R.id.icon);
		expired = (ImageView) findViewById(R.id.expired);
		text = (TextView) findViewById(R.id.text);
		showExpired(false);
		// The click listener sits on the root so the whole row reacts, and it reads intent and
		// onClickListener at click time, so setting them later still takes effect.
		getRoot().setOnClickListener(new SocialClick());
	}

	public void showExpired(boolean show) {
		if (show)
			expired.setVisibility(View.VISIBLE);
		else
			expired.setVisibility(View.GONE);
	}

	private Intent intent;

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	private View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setIcon(int res) {
		icon.setImageResource(res);
	}

	public void setText(String str) {
		text.setText(str);
	}

	private class SocialClick implements View.OnClickListener {
		/**
		 * Without a custom listener the context is cast to Activity, so a row built from any other
		 * context type throws a ClassCastException on click.
		 */
		public void onClick(View view) {
			if (onClickListener != null)
				onClickListener.onClick(view);
			else
				((Activity) getContext()).startActivity(intent);
		}
	}

	public static ProfileSocialHolder createPhone(Context ctx, String phone) {
		ProfileSocialHolder profileSocialHolder = new ProfileSocialHolder(ctx);
		profileSocialHolder.setIcon(R.drawable.ic_soc_phone);
		profileSocialHolder.setText(phone);
		profileSocialHolder.setIntent(RenrenixUtils.getCallIntent(phone));
		return profileSocialHolder;
	}

	public static ProfileSocialHolder createSocial(Context ctx,
			SocialNetworkAccount socialNetworkAccount) {
		ProfileSocialHolder profileSocialHolder = new ProfileSocialHolder(ctx);
		profileSocialHolder.setIcon(socialNetworkAccount.getIconResId());
		profileSocialHolder.setText(socialNetworkAccount.getLogin());
		profileSocialHolder.setIntent(RenrenixUtils.getURLIntent(socialNetworkAccount.getUserPage()));
		return profileSocialHolder;
	}
}
