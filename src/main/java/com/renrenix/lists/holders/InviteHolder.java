/*
 * Binds one invitation row. init looks up the pin, the text fields and the two buttons. setInvite
 * fills them from an Invite and wires place taps on the pin and the location text, and a user tap
 * on the name. The caller supplies the accept and cancel handlers through the two listener
 * setters, and get reuses a holder found in a recycled view's tag.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Invite;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.TimeUtils;

public class InviteHolder extends BaseHolder {

	public InviteHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.item_invite, null));
	}

	public InviteHolder(View v) {
		super(v);
	}

	private PinHolder pinHolder;
	private TextView name, where, when;
	private Button accept,cancel;

	@Override
	protected void init() {
		pinHolder = new PinHolder(getRoot().findViewById(R.id.pin));
		name = (TextView) getRoot().findViewById(R.id.name);
		where = (TextView) getRoot().findViewById(R.id.where);
		when = (TextView) getRoot().findViewById(R.id.when);

		// The pin starts green with the venue placeholder until setInvite supplies the place.
		pinHolder.setPinColor(PinHolder.COLOR_GREEN);
		pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);

		accept = (Button) getRoot().findViewById(R.id.invite);
		cancel = (Button) getRoot().findViewById(R.id.cancel);
	}

	public void setOnAcceptCLickListiner(View.OnClickListener listiner) {
		accept.setOnClickListener(listiner);
	}
	
	public void setOnCancelCLickListiner(View.OnClickListener listiner) {
		cancel.setOnClickListener(listiner);
	}

	public void setInvite(Invite invite) {
		pinHolder.setPlace(invite.getPlace());
		pinHolder.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(invite.getPlace()));

		where.setOnClickListener(new PlaceinfoFragment.OnPlaceClicked(invite.getPlace()));
		where.setText(invite.getPlace().getName());

		// The name is shown with an "@" prefix, so a user named x reads "@x".
		name.setText("@" + invite.getUser().getName());
		name.setOnClickListener(new UserinfoFragment.OnUserClicked(invite.getUser()));

		when.setText(TimeUtils.getTimeString(invite.getTs()));
	}

	public static InviteHolder get(Context ctx, View v) {
		// A view is reused only when its tag is already an InviteHolder; a null view or any other
		// tag inflates a fresh item_invite layout.
		return v != null && v.getTag() instanceof InviteHolder ? (InviteHolder) v
				.getTag() : new InviteHolder(ctx);
	}
}
