/*
 * Shows the outcome of a check-in at a place: a total score row, one "+n" row per score item, any
 * badges and any text messages, with the badge and message sections hidden when empty. A share
 * checkbox starts from the saved preference. Whenever the dialog is dismissed, by any route, the
 * choice is saved and, if the box is checked, a wall post for the check-in is queued. The
 * post-chat button dismisses the dialog, stores the place in the local places database and then
 * asks the messenger to show the chat fragment for that place.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.classes.CheckinResult;
import com.renrenix.classes.Place;
import com.renrenix.classes.Score;
import com.renrenix.controllers.job.WallPostJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.lists.holders.BadgeHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.chat.ChatDialogFragment;
import com.renrenix.utils.RenrenixUtils;

public class CheckinResultDialog extends RenrenixDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
	
	private RenrenixCheckbox share;
	private View postChat, close;
	private Place place;
	private CheckinResult checkinResult;
	
	public CheckinResultDialog(final Context context, final Place place, final CheckinResult checkinResult){
		super(context);
		this.place = place;
		this.checkinResult = checkinResult;
		setTitle(R.string.checkinresult_01);
		setOnDismissListener(this);
		setContentView(R.layout.dialog_checkinresults);
		
		postChat = findViewById(R.id.postChat);
		postChat.setOnClickListener(this);
		close = findViewById(R.id.close);
		close.setOnClickListener(getDismiss());
		share = (RenrenixCheckbox) findViewById(R.id.share);
		share.setChecked(StorageRenrenix.isShareCheckin());
		LinearLayout scoreplace = (LinearLayout) findViewById(R.id.scoreplace);
		LinearLayout badgeplace = (LinearLayout) findViewById(R.id.badgeplace);
		LinearLayout messageplace = (LinearLayout) findViewById(R.id.messageplace);
		// The total is added first, so it sits above the per-item score rows added later.
		scoreplace.addView(new ScoreDisplayer(getContext(), getContext().getString(R.string.checkinresult_02), String.valueOf(checkinResult.getScore())));
		if (checkinResult.getBadges().size() > 0) badgeplace.setVisibility(View.VISIBLE); else badgeplace.setVisibility(View.GONE);
		for (Badge badge : checkinResult.getBadges()) {
			BadgeHolder holder = new BadgeHolder(getContext());
			holder.setBadge(badge);
			// Clearing the listener stops the badges in this dialog from reacting to taps.
			holder.setOnClickListener(null);
			badgeplace.addView(holder.getRoot());
		}
		for (Score score : checkinResult.getScores()) {
			scoreplace.addView(new ScoreDisplayer(getContext(), score.getText(), "+"+score.getScore()));
		}
		if (checkinResult.getMessages().size() > 0) messageplace.setVisibility(View.VISIBLE); else messageplace.setVisibility(View.GONE);
		for (String message : checkinResult.getMessages()) {
			TextView textView = new TextView(getContext());
			textView.setText(message);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5dp bottom margin, converted to pixels, separates stacked messages.
			lp.setMargins(0, 0, 0, (int) RenrenixUtils.dipToPixels(5));
			messageplace.addView(textView, lp);
		}
	}
	
	public void showPostChat(boolean show) {
		if (show) postChat.setVisibility(View.VISIBLE);
		else postChat.setVisibility(View.GONE);		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.postChat) {
			// Dismissing first also runs onDismiss, so the share preference is saved and any wall
			// post is queued before the chat is requested.
			dismiss();
			// The place is written to the database before the message that shows the chat fragment
			// is sent.
			PlacesDatabase.instance().addOrUpdate(place);
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ChatDialogFragment.getFragment(place)); 
		}
		
 	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including the close button and the post-chat path, so the
		// stored preference always matches the box's last state.
		StorageRenrenix.setShareCheckin(share.isChecked());
		if (share.isChecked()) WallPostJob.checkinPost(place, checkinResult);		
	}
	
}
