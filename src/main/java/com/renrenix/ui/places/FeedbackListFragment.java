/*
 * Lists a place's feedback with endless scrolling. getFragment passes in the place and a first
 * page of items. onScroll starts a CommentsLoader when the last row is visible, more items may
 * exist, and no load is running. The loader asks PlacesAPI for items starting at offset
 * comments.size(), then either appends them and refreshes the adapter, or, if the page is empty,
 * clears hasMore and drops the progress footer. The scroll callback and the loader share the two
 * flags hasMore and loadingInProgress, which keep loads one at a time. stop cancels the last
 * loader started.
 */
package com.renrenix.ui.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Feedback;
import com.renrenix.classes.Place;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.ext.VectorSet;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.CommentHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class FeedbackListFragment extends RenrenixFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private static final String EXTRA_PLACE = "EXTRA_PLACE";
    private static final String EXTRA_COMMENTS = "EXTRA_COMMENTS";
    private static final int ID_BACK = -164538;

    private View footer;
    private ListView listView;

    private CommentAdapter adapter;
    /**
     * The adapter reads this list directly, so appended items appear only after
     * notifyDataSetChanged.
     */
    private Vector<Feedback> comments = new VectorSet<Feedback>();
    private Place place;
    /**
     * Stays true until a page comes back empty; after that, scrolling never starts another load.
     */
    private boolean hasMore;
    /**
     * Set in preExecute and cleared in postExecute or stop; while it is true, onScroll starts no
     * second loader.
     */
    private boolean loadingInProgress;
    /**
     * Holds only the most recently started loader, which is the one stop cancels.
     */
    private CommentsLoader commentsLoader;

    @Override
    public void create(Bundle savedInstanceState) {
        // The first page seeds the list, so the first load's offset equals its size.
        comments.addAll((Vector<Feedback>)getArguments().getSerializable(EXTRA_COMMENTS));
        place = (Place)getArguments().getSerializable(EXTRA_PLACE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, null);
    }

    @Override
    public void viewCreated(View contentView, Bundle savedInstanceState) {

    	listView = (ListView)contentView.findViewById(R.id.list);
        adapter = new CommentAdapter();
        footer = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.footer_progress, null);
        // The footer is added before setAdapter, which older Android versions require. Passing
        // false makes the spinner row unselectable. The footer counts in onScroll's
        // totalItemCount.
        listView.addFooterView(footer, null, false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // Both flags are reset each time the view is created, so a rebuilt view can load again.
        hasMore = true;
        loadingInProgress = false;
    }

    @Override
    public void start() {
    	GA.trackPage("/FeedbackList");
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == ID_BACK) {
    		GA.trackClick("Bar > Back");
    		Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
    	}
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
    	bar.getBarTitle().setText(App.getAppContext().getString(R.string.feedbacklist_01));
        bar.showTitleImage(false);
        bar.setBarType(Bar.TYPE_NORMAL);

        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);

        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 10 items plus the footer give totalItemCount 11. With rows 5 to 10 on screen, 5
        // + 6 = 11, so a load starts. onScroll also fires on the first layout, so a first page
        // short enough to fit on screen triggers a load without any scrolling.
        if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore && !loadingInProgress) {
            // load more
            commentsLoader = new CommentsLoader();
            commentsLoader.execute();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Rows are backed by the shared comments list; item ids are just positions.
     */
    private class CommentAdapter extends RenrenixBaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Feedback getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a fresh CommentHolder.
            CommentHolder commentHolder = new CommentHolder(getRenrenixActivity());
            commentHolder.setComment(getItem(position));
            // Each row opens FeedbackDisplayFragment for its own item.
            commentHolder.setOnClickListener(new FeedbackDisplayFragment.OnCommentClicked(getItem(position)));
            commentHolder.showArrow(true);
            // Center background is the default. A lone row gets the full background; otherwise the
            // first or last row replaces the default.
            commentHolder.setBackground(getDrawable(R.drawable.bg_listitem_full_center));
            if (isFirstInList(position) && isLastInList(position)) {
            	commentHolder.setBackground(getDrawable(R.drawable.bg_listitem_full));
            } else {
            	if (isFirstInList(position)) {
            		commentHolder.setBackground(getDrawable(R.drawable.bg_listitem_full_first));
            	}
            	if (isLastInList(position)) {
            		commentHolder.setBackground(getDrawable(R.drawable.bg_listitem_full_last));
            	}
            }
            return commentHolder.getRoot();
        }

    }

    @Override
    public void stop() {
        if (commentsLoader != null) {
            commentsLoader.cancel();
            // The cancelled page is loaded again by the next scroll.
            loadingInProgress = false;
        }
    }

    /**
     * One page load: preExecute marks loading as running, doInBackground fetches, postExecute
     * applies the result on the shared fields.
     */
    private class CommentsLoader extends RenrenixAsyncTask<Void, Void, Boolean> {

        private Vector<Feedback> loaded;

        public CommentsLoader() {
            super(adapter);
        }

        @Override
        protected void preExecute() {
            loadingInProgress = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The offset is the current count, e.g. with 20 items loaded the request starts at 20.
            // The list itself is changed only in postExecute.
            Vector<Feedback> localComments = PlacesAPI.getComments(place, comments.size());
            // An empty page is read as the end of the feed; loaded keeps its previous value in
            // that case.
            if (localComments.size() > 0) {
                loaded = localComments;
                return true;
            }
            return false;
        }

        @Override
        protected void postExecute(Boolean result) {
            if (result) {
                comments.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                hasMore = false;
                // With the footer gone and hasMore false, onScroll's condition can no longer hold,
                // so loading stops for good.
                listView.removeFooterView(footer);
            }
            // Cleared in both branches so the next scroll can load, or on the end branch simply
            // stays idle.
            loadingInProgress = false;
        }

    }

    /**
     * create reads the place and the first page back from these Serializable arguments.
     */
    public static RenrenixFragment getFragment(Place place, Vector<Feedback> comments) {
        RenrenixFragment fragment = new FeedbackListFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PLACE, place);
        args.putSerializable(EXTRA_COMMENTS, comments);
        fragment.setArguments(args);
        return fragment;
    }


}
