/*
 * Shows a leaderboard for one user: a rating header row followed by leader rows fetched from
 * FriendAPI on a background task. The shared leaders vector always keeps a null at index 0, which
 * the adapter renders as the header. The header is therefore visible while loading, and leaders
 * sit at positions 1 and up. The loader starts in viewCreated, stop cancels it and clears the
 * reference, and start launches a new one only if no load has completed. Tapping a leader row
 * opens that user's profile, and the back button posts MESSAGE_OPEN_TABS.
 */
package com.renrenix.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.FriendAPI;
import com.renrenix.classes.User;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.LeaderHolder;
import com.renrenix.lists.holders.RatingBarHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class LeadersFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Argument key under which getFragment stores the user and create reads it back.
     */
    private static final String EXTRA_USER = "EXTRA_USER";

    private User user;
    private Vector<User> leaders = new Vector<User>();

    private LeadersAdapter adapter;

    private LeadersLoader leadersLoader;
    private boolean leadersLoaded;
    private ListView listView;
    private View loader;

    @Override
    public void create(Bundle savedInstanceState) {
        user = (User) getArguments().getSerializable(EXTRA_USER);
        // Reserves position 0 for the rating header, so the list already has one row before any
        // leaders load.
        leaders.add(null);
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.showTitleImage(false);
        bar.setBarTitle(App.getAppContext().getString(R.string.leaders_04));
        bar.setBarType(Bar.TYPE_NORMAL);

        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);

        bar.addButtonToLeft(back);
        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, null);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        loader = view.findViewById(R.id.loader);
        listView = (ListView) view.findViewById(R.id.list);
        // The adapter must exist before the loader is built, because the LeadersLoader constructor
        // passes the adapter field to its superclass at construction time.
        adapter = new LeadersAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        leadersLoader = new LeadersLoader();
        leadersLoader.execute();
    }

    public static RenrenixFragment getFragment(User user) {
        RenrenixFragment fragment = new LeadersFragment();
        Bundle extra = new Bundle();
        extra.putSerializable(EXTRA_USER, user);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void start() {
        GA.trackPage("/Leaders");
        // Restarts loading only when a view exists, no task is pending (stop clears the reference)
        // and no earlier load has finished.
        if (leadersLoader == null && listView != null && !leadersLoaded) {
            leadersLoader = new LeadersLoader();
            leadersLoader.execute();
        }
    }

    @Override
    public void stop() {
        // Cancelling and nulling the task lets start see that a fresh load is needed when the
        // screen comes back.
        if (leadersLoader != null) {
            leadersLoader.cancel();
            leadersLoader = null;
        }
        RenrenixUtils.stopScroll(listView);
    }

    /**
     * View id given to the back button and matched in onClick.
     */
    private static final int ID_BACK = -98734222;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ID_BACK) {
            GA.trackClick("Bar > Back");
            Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);

        }
    }

    // ----------------------------------------------------------------------
    // AsyncTasks
    // ----------------------------------------------------------------------

    private class LeadersLoader extends RenrenixAsyncTask<Void, Void, Void> {

        public LeadersLoader() {
            super(adapter);
        }

        @Override
        protected void preExecute() {
            loader.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the result replaces the list contents wholesale.
            Vector<User> localLeaders = FriendAPI.getLeaders(user.getId());
            // The vector is rebuilt with the null header first again, so a reload never duplicates
            // rows; for example, 5 leaders give a size of 6.
            leaders.clear();
            leaders.add(null);
            leaders.addAll(localLeaders);
            return null;
        }

        @Override
        protected void postExecute(Void result) {
            // Marks completion so a later stop/start cycle does not reload.
            leadersLoaded = true;
            loader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    // ----------------------------------------------------------------------
    // Adapter
    // ----------------------------------------------------------------------

    private class LeadersAdapter extends RenrenixBaseAdapter {

        @Override
        public int getCount() {
            // The count includes the header row.
            return leaders.size();
        }

        @Override
        public User getItem(int position) {
            return leaders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User leader = getItem(position);

            // A null entry is the header. It is inflated fresh on every call, ignoring
            // convertView, and shows the viewed user's average rating.
            if (leader == null) {
                RatingBarHolder holder = new RatingBarHolder(LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.item_ratingbar, null));
                holder.setRating(user.getAverageRating());
                // On the signed-in user's own leaderboard a fixed title is used. For another user
                // the hint is hidden and the title is formatted with "@" plus their name.
                if (user.getId().equals(StorageMy.getID())) {
                    holder.setScoretitle(getString(R.string.leaders_01));
                } else {
                    holder.showHint(false);
                    holder.setScoretitle(getString(R.string.leaders_03, "@" + user.getName()));
                }

                return holder.getRoot();

            } else {
                // convertView is handed to LeaderHolder.get, unlike the header branch, which
                // always inflates.
                LeaderHolder holder = LeaderHolder.get(getRenrenixActivity(), convertView);
                holder.setUser(leader);
                holder.setNumber(leader.getPosInLeaders());

                // The _2 backgrounds mark the row of the user whose leaderboard this is; every
                // other row gets _1.
                if (leader.getId().equals(user.getId())) {
                    holder.setBackground(R.drawable.bg_leadersitem_center_2);
                } else {
                    holder.setBackground(R.drawable.bg_leadersitem_center_1);
                }

                // The first-row check is given position - 1, removing the header's offset, so
                // position 1 is checked as index 0. The last-row check below takes position
                // unchanged.
                if (isFirstInList(position - 1)) {
                    if (leader.getId().equals(user.getId())) {
                        holder.setBackground(R.drawable.bg_leadersitem_top_2);
                    } else {
                        holder.setBackground(R.drawable.bg_leadersitem_top_1);
                    }
                }

                // This runs after the top check, so when a row is both first and last, such as a
                // single leader, the bottom background is the one kept.
                if (isLastInList(position)) {
                    if (leader.getId().equals(user.getId())) {
                        holder.setBackground(R.drawable.bg_leadersitem_bottom_2);
                    } else {
                        holder.setBackground(R.drawable.bg_leadersitem_bottom_1);
                    }
                }

                return holder.getRoot();
            }
        }

    }

    // ----------------------------------------------------------------------
    // Other calls
    // ----------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the rating header (a null entry): only leader rows open a profile.
        if (adapter.getItem(position) == null) return;
        GA.trackClick("Leaders list > User");
        Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment(adapter.getItem(position)));
    }

}
