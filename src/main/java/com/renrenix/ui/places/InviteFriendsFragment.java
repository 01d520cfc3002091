/*
 * Lets the user pick friends and invite them to a place whose id comes in the arguments.
 * viewCreated fills the adapter from the local user database with friends in the approve, blocked
 * and invisible statuses. When there are none, it shows an empty-state text in place of the list
 * and buttons. The adapter keeps the chosen user ids in a set: row taps toggle single ids, and the
 * check-all/none button fills or clears the set. The invite button hands the set to InviteTask,
 * which shows a progress dialog, calls PlacesAPI.invite in the background, and on success shows a
 * toast and goes back. stop cancels a running task.
 */
package com.renrenix.ui.places;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.MultyStateButton;
import com.renrenix.lists.adapters.RenrenixObjectAdapter;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.invite.ShareToFriendsFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.Res;

import java.util.HashSet;
import java.util.Set;

public class InviteFriendsFragment extends RenrenixFragment implements View.OnClickListener {

    private static final String EXTRA_PLACEID = "EXTRA_PLACEID";
    /**
     * Negative ids for the bar back button and the two states of the toggle button; onClick
     * dispatches on them.
     */
    private static final int ID_BACK = -232123;
    private static final int ID_CHECKALL = -232124;
    private static final int ID_UNCHECKALL = -232125;

    private TextView empty;
    private InviteFriendsAdapter adapter;
    private InviteTask inviteTask;
    private ListView list;
    private MultyStateButton inviteAll;
    private View buttons;

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.showTitleImage(false);
        bar.setBarTitle(R.string.invitefriends_11);
        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);
        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clist, null);
    }

    @Override
    public void viewCreated(View v, Bundle savedInstanceState) {
        buttons = v.findViewById(R.id.buttons);
        empty = (TextView) v.findViewById(R.id.empty);
        // The empty-state text is parsed as HTML, and tapping it runs ShareToFriendsFragment's
        // click listener.
        empty.setText(Html.fromHtml(getString(R.string.peoplefragment_06)));
        empty.setOnClickListener(ShareToFriendsFragment.getOnClickListener());
        list = (ListView) v.findViewById(R.id.list);
        adapter = new InviteFriendsAdapter(getRenrenixActivity());
        // The three status lookups run in this order, so rows list approved friends first, then
        // blocked, then invisible.
        adapter.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.approve.toString()));
        adapter.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.blocked.toString()));
        adapter.addAll(UsersDatabase.instance().getFriendsByStatus(FriendStatus.invisible.toString()));
        list.setAdapter(adapter);
        v.findViewById(R.id.invite).setOnClickListener(this);

        inviteAll = (MultyStateButton) v.findViewById(R.id.invite_all);
        inviteAll.addState(new MultyStateButton.ButtonState(getString(R.string.check_all), ID_CHECKALL, this));
        inviteAll.addState(new MultyStateButton.ButtonState(getString(R.string.check_none), ID_UNCHECKALL, this));
        // The button starts by offering check all, which matches the empty checked set.
        inviteAll.setState(ID_CHECKALL);

        // This visibility choice is made once, from the adapter's count at view creation.
        if (adapter.getCount() == 0) {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {
        GA.trackPage("/InviteFriends");
    }

    @Override
    public void stop() {
        if (null != inviteTask) {
            inviteTask.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ID_BACK) {
            GA.trackClick("Bar > Back");
            Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS);
        }
        // Ignored while nothing is checked, so no request with an empty set is ever sent.
        if (id == R.id.invite && !adapter.getChecked().isEmpty()) {
            inviteTask = new InviteTask();
            inviteTask.execute();
        }
        // Each toggle click flips the button to the opposite action. Single row taps never change
        // the button state, so after manual checks it can still offer check all.
        if (v.getId() == ID_CHECKALL) {
            adapter.checkAll();
            inviteAll.setState(ID_UNCHECKALL);
        } else if (v.getId() == ID_UNCHECKALL) {
            adapter.uncheckAll();
            inviteAll.setState(ID_CHECKALL);
        }
    }

    public static InviteFriendsFragment getFragment(String placeId) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        // InviteTask later reads this place id back through getArgs.
        fragment.addArgument(EXTRA_PLACEID, placeId);
        return fragment;
    }

    private static class InviteFriendsAdapter extends RenrenixObjectAdapter {

        /**
         * Stores user ids rather than positions; every row bind reads it through setUpUserHolder.
         */
        private Set<String> checked = new HashSet<String>();

        public InviteFriendsAdapter(Context c) {
            super(c);
        }

        @Override
        protected void setUpUserHolder(User u, UserHolder userHolder) {
            userHolder.setActionsMode(UserHolder.ACTION_MODE_CHECK);
            // The check mark is recomputed from the set on each bind, so a reused row view never
            // keeps another user's state.
            userHolder.setActionsChecked(checked.contains(u.getId()));
            userHolder.setOnClickListener(new OnItemClickListener(u));
        }

        private class OnItemClickListener implements View.OnClickListener {

            private RenrenixObject mo;

            public OnItemClickListener(RenrenixObject mo) {
                this.mo = mo;
            }

            @Override
            public void onClick(View v) {
                // Toggles membership of this user's id, then rebinds the rows so the check mark
                // follows the set.
                String userId = mo.getId();
                if (checked.contains(userId)) {
                    checked.remove(userId);
                } else {
                    checked.add(userId);
                }
                notifyDataSetChanged();
            }

        }

        public void checkAll() {
            // Adds the id of each object currently in the adapter; the set stays a set, so repeats
            // are harmless.
            for (RenrenixObject obj : objects) {
                checked.add(obj.getId());
            }
            notifyDataSetChanged();
        }

        public void uncheckAll() {
            checked.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns the live set, not a copy; InviteTask passes this same object to
         * PlacesAPI.invite.
         */
        public Set<String> getChecked() {
            return checked;
        }

    }

    private class InviteTask extends RenrenixAsyncTask<Void, Void, Boolean> {

        public InviteTask() {
            super(getRenrenixActivity());
        }

        @Override
        protected void preExecute() {
            showProgressDialog(getRenrenixActivity(), Res.S(R.string.invitefriends_02));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs in the background with the place id from the arguments and the adapter's live
            // checked set.
            return PlacesAPI.invite(getArgs().getString(EXTRA_PLACEID), adapter.getChecked());
        }

        @Override
        protected void postExecute(Boolean result) {
            if (result) {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(Res.S(R.string.invitefriends_03)));
                // On success the screen closes. On failure only a toast is shown and the selection
                // stays, so the user can retry.
                getRenrenixActivity().onBackPressed();
            } else {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(Res.S(R.string.invitefriends_04)));
            }
        }
    }


}
