/*
 * Lists suggested friends from the shared vector that PeopleTabFragment returns, sorted by name,
 * with an add button and a dismiss button on each row. The buttons run a FriendshipAsyncJob with
 * action -3 or a RemovePossibleFriendJob through AsyncController. The fragment listens for async
 * callback messages. When a job succeeds, it removes that user from the shared vector and rebuilds
 * the adapter, and it leaves the screen once no suggestions remain.
 */
package com.renrenix.ui.people;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.FriendshipAsyncJob;
import com.renrenix.controllers.job.RemovePossibleFriendJob;
import com.renrenix.ext.ui.Bar;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.comparators.RenrenixObjectComparatorByName;

import java.util.Collections;
import java.util.Vector;

public class PossibleFriendsListFragment extends AbsPeopleListFragment
        implements MessageListener {

    @Override
    public void start() {
        super.start();
        GA.trackPage("/PossibleFriends");
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        super.setUpBar(activity, bar);

        bar.setBarTitle(R.string.peoplefragment_04);
    }

    @Override
    protected String getEmpty() {
        return getString(R.string.fragment_people_list_empty);
    }

    @Override
    protected String getEmptyFilter() {
        // The filtered-empty text is the same string as the plain empty text.
        return getString(R.string.fragment_people_list_empty);
    }

    @Override
    public RenrenixObjectAdapter getAdapter() {
        return new PossibleFriendsAdapter(getRenrenixActivity());
    }

    @Override
    public int getFilter() {
        // Only async callback messages reach handleMessage, which then picks out the job types it
        // handles.
        return Messenger.MESSAGE_ASYNC_CALLBACK;
    }

    @Override
    public void handleMessage(Message msg, int type, Object object) {

        // The emptiness check below runs even when the job failed, so an already empty vector
        // still sends the user back.
        if ( object instanceof RemovePossibleFriendJob ) {
            RemovePossibleFriendJob job = (RemovePossibleFriendJob) object;

            if ( job.getResult() ) {
                PeopleTabFragment.getPossible().remove(job.getUser());
                adapter.notifyDataSetInvalidated();
            }

            // check if there any friends left
            if ( PeopleTabFragment.getPossible().size() == 0 ) {
                // back to people's main page
                getRenrenixActivity().onBackPressed();
            }
        }

        if ( object instanceof FriendshipAsyncJob ) {
            FriendshipAsyncJob job = (FriendshipAsyncJob) object;

            // Only friendship jobs with action -3, the code that OnAddClick sends, remove the
            // user; other friendship jobs only trigger the emptiness check.
            if ( job.getResult() && job.getAction() == -3 ) {
                PeopleTabFragment.getPossible().remove(job.getUser());
                adapter.notifyDataSetInvalidated();
            }

            // check if there any friends left
            if ( PeopleTabFragment.getPossible().size() == 0 ) {
                // back to people's main page
                getRenrenixActivity().onBackPressed();
            }
        }

    }

    private static class PossibleFriendsAdapter extends RenrenixObjectAdapter {

        public PossibleFriendsAdapter(Context context) {
            super(context);

            // Calling this in the constructor fills the adapter from the shared vector as soon as
            // it is created.
            this.notifyDataSetInvalidated();
        }

        @Override
        protected void setUpUserHolder(User user, UserHolder userHolder) {
            // Two actions per row: action0 sends a friend request and action dismisses the
            // suggestion.
            userHolder.setActionsMode(UserHolder.ACTION_MODE_2ACTION);

            userHolder.setAction0(R.drawable.btn_act_add,
                    new OnAddClick(user));
            userHolder.setAction(R.drawable.btn_act_close,
                    new OnRemoveClick(user));

            userHolder.setOnClickListener(new UserinfoFragment.OnUserClicked(user));
        }

        @Override
        public void notifyDataSetInvalidated() {
            Vector<User> rules = PeopleTabFragment.getPossible();
            // Sorts the vector that getPossible returns in place, so the shared vector is
            // reordered by name as well.
            Collections.sort(rules, new RenrenixObjectComparatorByName());
            this.replace(rules);
        }

    }

    private static class OnRemoveClick implements View.OnClickListener {
        private User user;

        public OnRemoveClick(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            // The job runs asynchronously, and its outcome comes back through handleMessage as an
            // async callback.
            AsyncController.execute(new RemovePossibleFriendJob(this.user));
        }

    }

    private static class OnAddClick implements View.OnClickListener {

        private User user;

        public OnAddClick(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View view) {
            // The result comes back in handleMessage, which checks for this same action code, -3,
            // before removing the user.
            AsyncController.execute(new FriendshipAsyncJob(-3, this.user));
        }

    }

}
