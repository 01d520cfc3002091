/*
 * Shows one checkin as a list header with its comments listed below in a chat style, and lets the
 * user post a new comment. create reads the checkin id from the arguments and any cached checkin.
 * initViews builds the header, a progress footer and the adapter. start runs CheckinLoader, which
 * fetches the checkin and its comments off the UI flow and, in postExecute, replaces the comments
 * vector that the adapter reads. Sending text runs the same loader with one parameter, so the
 * comment is posted before the list is fetched again. On stop, the loaded comment count is
 * published through the static DATATOUPDATE.
 */
package com.renrenix.ui.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Comment;
import com.renrenix.controllers.RenrenixCache;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.lists.holders.CheckinHolder;
import com.renrenix.lists.holders.MsgHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.ConversationFragment;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.TimeUtils;

import java.util.Vector;

public class CheckininfoFragment extends ConversationFragment {

	public static final String EXTRA_CHECKINID = "EXTRA_CHECKINID";
	public static final String EXTRA_CHECKINCOMMENTS = "EXTRA_CHECKINCOMMENTS";

	/**
	 * Overwritten on stop, once the comments have loaded, with this checkin's id and the number of
	 * comments shown at that moment.
	 */
	public static Bundle DATATOUPDATE;

	private String checkinId;
	private Checkin checkin;
	/**
	 * Shared with CommentsAdapter, which reads it directly. It is only replaced as a whole in
	 * postExecute, followed by notifyDataSetChanged.
	 */
	private Vector<Comment> comments = new Vector<Comment>();
	/**
	 * Set once the first fetch succeeds. stop writes DATATOUPDATE only after that, so a stop
	 * before any load leaves the previous bundle in place.
	 */
	private boolean commentsLoaded = false;

	private CheckinHolder checkinHolder;

	private CommentsAdapter commentsAdapter;
	private View footerView;

	/**
	 * Non-null while a load is in flight and cleared at the end of postExecute. onSendClicked
	 * checks it, so a new comment is never started over a running load.
	 */
	private CheckinLoader checkinLoader;

	@Override
	public void create(Bundle data) {
		// getFragment always sets this argument, so the exception only fires when the fragment is
		// built some other way.
		if (!getArgs().containsKey(EXTRA_CHECKINID)) {
			throw new IllegalStateException("CheckinID not set!");
		}

		checkinId = getArgs().getString(EXTRA_CHECKINID);
		// May be null when the cache has no entry. fillData then shows the loader until
		// CheckinLoader supplies the checkin.
		checkin = RenrenixCache.getObject(Checkin.class, checkinId);
	}

	@Override
	protected void initViews() {
		checkinHolder = new CheckinHolder(getRenrenixActivity());
		checkinHolder.showArrow(false);
		footerView = LayoutInflater.from(getRenrenixActivity()).inflate(
				R.layout.footer_progress, null);

		// Header and footer are added before setAdapter, which older ListView versions require.
		// The false flags make both rows unselectable.
		listView.addHeaderView(checkinHolder.getRoot(), null, false);
		listView.addFooterView(footerView, null, false);

		commentsAdapter = new CommentsAdapter();
		listView.setAdapter(commentsAdapter);

		send.setText(App.getAppContext().getString(R.string.checkininfo_01));
		input.setHint(App.getAppContext().getString(R.string.checkininfo_02));

		fillData();
	}

	/**
	 * Toggles between the spinner and the content. It is called again from postExecute once a
	 * fetched checkin replaces the cached one.
	 */
	private void fillData() {
		if (checkin == null) {
			root.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
		} else {
			root.setVisibility(View.VISIBLE);
			loader.setVisibility(View.GONE);

			checkinHolder.setCheckin(checkin);
		}
	}

	@Override
	public void start() {
		// Runs on every start with no parameters, so it only refreshes and never posts.
		checkinLoader = new CheckinLoader();
		checkinLoader.execute();

		GA.trackPage("/CheckinInfo");
	}

	@Override
	public void stop() {
		super.stop();

		if (checkinLoader != null) {
			checkinLoader.cancel();
		}

		if (commentsLoaded) {
			DATATOUPDATE = new Bundle();
			DATATOUPDATE.putString(EXTRA_CHECKINID, checkinId);
			DATATOUPDATE.putInt(EXTRA_CHECKINCOMMENTS, comments.size());
		}
	}

	/**
	 * Takes zero or one string. One string is a comment to post before the comments are refetched.
	 */
	private class CheckinLoader extends RenrenixAsyncTask<String, Void, Void> {

		private Checkin localCheckin;
		private Vector<Comment> localComments;
		private boolean add = false;

		public CheckinLoader() {
			super(checkinHolder);
		}

		@Override
		protected void preExecute() {
			// postExecute removes the footer, so a second run adds it back. On the first run
			// initViews has already added it, and the count check stops it being added twice.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView, null, false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			localCheckin = PlacesAPI.getCheckin(checkinId);

			// When the checkin fetch returns null, nothing is posted or fetched, and postExecute
			// only removes the footer.
			if (localCheckin != null) {
				if (params.length == 1) {
					UserAPI.addCheckInComment(checkin.getId(), params[0]);
					add = true;
				}
				localComments = UserAPI.getCheckInComments(localCheckin.getId());
				// Overwrites the server's count with the fetched list size, so the header agrees
				// with the rows shown.
				localCheckin.setCommentCount(localComments.size());
			}

			return null;
		}

		@Override
		protected void postExecute(Void result) {
			listView.removeFooterView(footerView);

			if (localCheckin != null) {
				checkin = localCheckin;
				fillData();

				comments.clear();
				comments.addAll(localComments);
				commentsLoaded = true;
				commentsAdapter.notifyDataSetChanged();

				// Scrolls to the last comment after a post. With one header and 3 comments, the
				// position is 3 - 1 + 1 = 3, which is the last comment row.
				if (add) {
					listView.setSelectionFromTop(
							commentsAdapter.getCount() - 1 + listView.getHeaderViewsCount(), 0);
				}
			}

			checkinLoader = null;
		}
	}

	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Comment getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgHolder holder = MsgHolder.get(getRenrenixActivity(), convertView);

			Comment comment = getItem(position);

			// Comments whose author id equals the current user's id are drawn as outgoing, using
			// App.getI() for the avatar and link. All other comments are incoming and use the
			// comment's own user.
			if (comment.getUser().getId().equals(App.getI().getId())) {
				holder.setMsgOut();

				holder.setOutUser(App.getI());
				holder.setOnOutPinListener(new UserinfoFragment.OnUserClicked(App.getI()));

				holder.setMessageOut(comment.getComment());
				holder.setTimeOut(TimeUtils.getTimeString(comment.getTs()));
			} else {
				holder.setMsgIn();

				holder.setInUser(comment.getUser());
				holder.setMessageIn(comment.getComment());
				holder.setOnInPinListener(new UserinfoFragment.OnUserClicked(comment.getUser()));
				holder.setTimeIn(TimeUtils.getTimeString(comment.getTs()));
			}

			return holder.getRoot();
		}
	}

	@Override
	protected void onSendClicked(View view, EditText input) {
		String text = RenrenixUtils.strip(input.getText().toString());

		// Empty text after strip, or a load already running, drops the send. The input is only
		// cleared when a send starts, so the text stays and can be sent again.
		if (checkinLoader == null && text.length() > 0) {
			checkinLoader = new CheckinLoader();
			checkinLoader.execute(text);

			input.getText().clear();
		}
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		super.setUpBar(activity, bar);

		bar.showTitleImage(false);

		bar.setBarTitle(App.getAppContext().getString(R.string.checkininfo_03));

		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	public static RenrenixFragment getFragment(String checkinID) {
		RenrenixFragment fragment = new CheckininfoFragment();
		fragment.addArgument(EXTRA_CHECKINID, checkinID);
		return fragment;
	}

	/**
	 * Click handler that opens this screen for the given checkin id through Messenger.
	 */
	public static class OnCheckinClicked implements View.OnClickListener {

		private String id;

		public OnCheckinClicked(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View view) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
					CheckininfoFragment.getFragment(id));
		}
	}
}
