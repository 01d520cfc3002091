/*
 * Shows the comments on one photo as a chat-style list and posts new ones, using the list, input
 * and send views of ConversationFragment. A CommentsLoader fetches the whole thread in the
 * background, after first posting a comment when it is given one, and replaces the adapter's list
 * with the result. The commentsLoader field stays non-null from the start of a load until its
 * postExecute, and sending waits for that. A footer progress view shows during each load.
 */
package com.renrenix.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PhotoAPI;
import com.renrenix.classes.Comment;
import com.renrenix.classes.Photo;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.lists.holders.MsgHolder;
import com.renrenix.ui.ConversationFragment;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.TimeUtils;

import java.util.Vector;

public class PhotoCommentsFragment extends ConversationFragment {

	private static final String EXTRA_PHOTO = "EXTRA_PHOTO";

	// layout
	private View footerView;
	private CommentsAdapter commentsAdapter;

	// other
	private Photo photo;
	private Vector<Comment> comments = new Vector<Comment>();
	private CommentsLoader commentsLoader;

	@Override
	public void create(final Bundle savedInstanceState) {

		// The photo argument is required; without it the fragment fails here rather than later in
		// the loader.
		if (!savedInstanceState.containsKey(EXTRA_PHOTO))
			throw new IllegalStateException("Photo not set!");

		photo = (Photo) savedInstanceState.getSerializable(EXTRA_PHOTO);
	}

	@Override
	public void setUpBar(final RenrenixActivity activity, final Bar bar) {
		super.setUpBar(activity, bar);
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.photocomments_01);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	protected void initViews() {
		// The footer is not selectable and stays until the first load ends.
		footerView = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.footer_progress, null);
		listView.addFooterView(footerView, null, false);
		commentsAdapter = new CommentsAdapter();
		listView.setAdapter(commentsAdapter);

		input.setHint(R.string.photocomments_02);
		send.setText(R.string.photocomments_03);
	}

	@Override
	public void start() {
		// Each start refetches the thread, first cancelling any load still pending.
		if (commentsLoader != null)
			commentsLoader.cancel();

		commentsLoader = new CommentsLoader();
		commentsLoader.execute();
		GA.trackPage("/PhotoComments");
	}

	@Override
	public void stop() {
		super.stop();
		if (commentsLoader != null)
			commentsLoader.cancel();
	}

	@Override
	protected void onSendClicked(final View view, final EditText input) {
		final String comment = RenrenixUtils.strip(input.getText().toString());
		// A comment is sent only when no load is running and the text is non-empty after
		// stripping; the input is cleared only when it is sent.
		if ((commentsLoader == null) && (comment.length() > 0)) {
			commentsLoader = new CommentsLoader();
			commentsLoader.execute(comment);
			input.getText().clear();
		}
	}

	// adapter
	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Comment getItem(final int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final MsgHolder holder = MsgHolder.get(getRenrenixActivity(), convertView);
			final Comment checkinComment = getItem(position);
			// Comments by the signed-in user show as outgoing messages and all others as incoming
			// ones; each pin opens that user's info.
			if (checkinComment.getUser().getId().equals(App.getI().getId())) {
				holder.setMsgOut();
				holder.setOutUser(App.getI());
				holder.setOnOutPinListener(new UserinfoFragment.OnUserClicked(App.getI()));
				holder.setMessageOut(checkinComment.getComment());
				holder.setTimeOut(TimeUtils.getTimeString(checkinComment.getTs()));
			} else {
				holder.setMsgIn();
				holder.setInUser(checkinComment.getUser());
				holder.setMessageIn(checkinComment.getComment());
				holder.setOnInPinListener(new UserinfoFragment.OnUserClicked(checkinComment.getUser()));
				holder.setTimeIn(TimeUtils.getTimeString(checkinComment.getTs()));
			}
			return holder.getRoot();
		}
	}

	// loader
	private class CommentsLoader extends RenrenixAsyncTask<String, Void, Void> {

		private Vector<Comment> localComments;
		private boolean add;

		public CommentsLoader() {
			super(listView);
			add = false;
		}

		@Override
		protected void preExecute() {
			if ((listView.getFooterViewsCount() == 0))
				listView.addFooterView(footerView, null, false);
		}

		@Override
		protected Void doInBackground(final String... params) {
			// A single argument is a new comment, posted before the refetch so that the fetched
			// list includes it.
			if (params.length == 1) {
				PhotoAPI.addComment(photo.getID(), params[0]);
				add = true;
			}

			localComments = PhotoAPI.getComments(photo.getID());
			return null;
		}

		@Override
		protected void postExecute(final Void result) {
			listView.removeFooterView(footerView);
			comments.clear();
			comments.addAll(localComments);
			commentsAdapter.notifyDataSetChanged();

			// After a post, the list scrolls to the last comment.
			if (add)
				listView.setSelectionFromTop(commentsAdapter.getCount() - 1, 0);

			// Clearing the field marks the loader done, which lets onSendClicked send again.
			commentsLoader = null;
		}
	}

	// ------------------------------------------------------------------------------------------------------
	public static PhotoCommentsFragment getFragment(final Photo photo) {
		final PhotoCommentsFragment retval = new PhotoCommentsFragment();
		retval.addArgument(EXTRA_PHOTO, photo);
		return retval;
	}

}
