/*
 * Shows the people who are at a place now and the people who were there before, as one list that
 * mixes section-title strings with User rows, and loads more past visitors as the user scrolls to
 * the end. create builds the first items from the Place passed in the arguments, and viewCreated
 * wires the list, the adapter and a progress footer. onScroll starts a UsersLoader, which appends
 * its page to the same items vector the adapter reads. The loading and hasMore flags control
 * paging, and stop cancels a loader that is still running.
 */
package com.renrenix.ui.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.ext.VectorSet;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.TimeUtils;

import java.util.Vector;

public class PeoplesInPlaceFragment extends RenrenixFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final String EXTRA_PLACE = "EXTRA_PLACE";
    private Place place;
    private PeoplesInPlaceAdapter adapter;
    /**
     * Display order of the list: a title String, then the users of that group. The adapter reads
     * this vector directly and the loader appends to it.
     */
    private Vector<Object> items = new VectorSet<Object>();
    /**
     * True while the server may still have past visitors that are not loaded yet; set false once a
     * page adds nothing.
     */
    private boolean hasMore;
    private View progressFooter;
    /**
     * Set in preExecute and cleared in postExecute or stop, so onScroll never starts a second
     * loader while one is running.
     */
    private boolean loading = false;
    private UsersLoader userLoader;
    private ListView list;
    private TextView empty;

    @Override
    public void create(Bundle savedInstanceState) {
        // The Place must be in the arguments, as getFragment puts it; otherwise place is null and
        // the next line fails.
        place = (Place) getArgs().getSerializable(EXTRA_PLACE);

        // For example, 20 past visitors loaded out of a count of 35 gives true, so the footer is
        // shown and paging is allowed; 35 of 35 gives false.
        hasMore = place.getWhoWasHere().size() != place.getWhoWasHereCount();

        // A group gets its title only when it has users, so an empty group adds nothing to the
        // list.
        if ( place.getWhoIsHere().size() > 0 ) {
            this.items.add(getString(R.string.placeinfo_21));
            this.items.addAll(place.getWhoIsHere());
        }

        if ( place.getWhoWasHere().size() > 0 ) {
            this.items.add(getString(R.string.placeinfo_22));
            this.items.addAll(place.getWhoWasHere());
        }
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.showTitleImage(false);
        bar.setBarTitle(place.getName());
        
        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);

        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, null);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        this.list = (ListView) view.findViewById(R.id.list);
        // The footer is always inflated but attached only when hasMore; postExecute removes it
        // when paging ends.
        this.progressFooter = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.footer_progress, null);

        // The footer is added before setAdapter, since older Android ListView rejects footers
        // added after an adapter is set; false makes it non-selectable.
        if ( this.hasMore )
            this.list.addFooterView(progressFooter, null, false);

        this.adapter = new PeoplesInPlaceAdapter();
        this.list.setAdapter(adapter);
        this.list.setOnScrollListener(this);
        this.list.setOnItemClickListener(this);

        this.empty = (TextView) view.findViewById(R.id.empty);
        this.empty.setText(R.string.placeinfo_23);

        // Emptiness is decided once here from the initial items; users loaded later do not change
        // which view is visible.
        if ( this.items.size() == 0 ) {
            this.list.setVisibility(View.GONE);
            this.empty.setVisibility(View.VISIBLE);
        } else {
            this.list.setVisibility(View.VISIBLE);
            this.empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void start() {
        super.start();
        GA.trackPage("/PeopleInPlace");
    }

    @Override
    public void stop() {
        // Clearing loading lets the next scroll to the end start a fresh loader after the fragment
        // comes back.
        if (this.userLoader != null) {
            this.userLoader.cancel();
            this.loading = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        // totalItemCount counts the footer, so loading starts when the footer comes into view; for
        // example, 10 items plus the footer is 11, and firstVisibleItem 4 plus visibleItemCount 7
        // equals 11.
        if (hasMore && !loading
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            userLoader = new UsersLoader();
            userLoader.execute();
        }

    }

    public static RenrenixFragment getFragment(Place place) {
        RenrenixFragment mod = new PeoplesInPlaceFragment();
        mod.addArgument(EXTRA_PLACE, place);
        return mod;
    }

    private class UsersLoader extends RenrenixAsyncTask<Void, Void, Vector<User>> {

        public UsersLoader() {
            super(PeoplesInPlaceFragment.this.adapter);
        }

        @Override
        protected void preExecute() {
            loading = true;
        }

        @Override
        protected Vector<User> doInBackground(Void... params) {
            // divider titles in the list are not users
            int headerCount = 0 ;

            if ( place.getWhoIsHere().size() > 0 )
                headerCount++ ;
            if ( place.getWhoWasHere().size() > 0 )
                headerCount++ ;

            // The offset is the number of users already in items, found by removing the title
            // strings; for example, 3 present plus 20 past plus 2 titles gives 25 items and an
            // offset of 23.
            int offset = items.size() - headerCount;

            // Keeps the request offset at zero or above, so the worst case is a request from the
            // first visitor.
            if ( offset < 0 )
                offset = 0 ;

            Vector<User> users = PlacesAPI.getVisitors(place.getId(), offset);

            return users;
        }

        @Override
        protected void postExecute(Vector<User> result) {
            loading = false;

            int oldSize = items.size();

            // If the page adds nothing, the sizes are equal, so paging ends: hasMore turns false
            // and the footer goes away, and onScroll stops starting loads.
            items.addAll(result);

            int newSize = items.size();

            if (oldSize < newSize)
                adapter.notifyDataSetChanged();
            else {
                // no more users
                hasMore = false;
                PeoplesInPlaceFragment.this.list.removeFooterView(progressFooter);
            }

        }

    }

    private class PeoplesInPlaceAdapter extends RenrenixBaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is either a String divider or a User; any other object would leave view
            // null.
            Object obj = this.getItem(position);
            View view = null;

            if ( obj instanceof String ) {
                DividerHolder holder = DividerHolder.get(getRenrenixActivity(), convertView);

                holder.showCount(false);
                holder.setTitle( (String) obj);

                view = holder.getRoot() ;

            } else if ( obj instanceof User ){
                User user = (User) obj;
                UserHolder holder = UserHolder.get(getRenrenixActivity(), convertView);
                holder.setUser(user);

                // The visit time is shown as text only when the user has one; otherwise the row
                // has no action area.
                if ( user.getTime() != null ) {
                    holder.setActionsMode(UserHolder.ACTION_MODE_TEXT);
                    holder.setText(TimeUtils.getTimeString(user.getTime()));
                } else
                    holder.setActionsMode(UserHolder.ACTION_MODE_NONE);

                holder.showCrow( PeoplesInPlaceFragment.this.place.isMayor(user) );
                // The background shows where the row sits in its group: center by default, top or
                // bottom at the group edges, and full when the user is alone between two titles or
                // between a title and the end.
                holder.setBackground(R.drawable.bg_listitem_center);

                if ( isFirstInList(position) && isLastInList(position) )
                    holder.setBackground(R.drawable.bg_listitem_full);
                else {
                    if ( isFirstInList(position) )
                        holder.setBackground(R.drawable.bg_listitem_top);

                    if ( isLastInList(position) )
                        holder.setBackground(R.drawable.bg_listitem_bottom);
                }

                view = holder.getRoot() ;
            }

            return view;
        }

        /**
         * Вернет true если этот айтем является первым на своем списке.<br>
         * <br>
         * @param position позиция эдемента в списке.
         *
         * @return boolean.
         */
        public boolean isFirstInList(int position) {
            // A row starts its group when it is at the start of the list or comes right after a
            // title string.
            return position == 0 || getItem(position - 1) instanceof String;
        }

        /**
         * Вернет true если этот айтем является последним на своем списке.<br>
         * <br>
         * @param position позиция эдемента в списке.
         *
         * @return boolean.
         */
        public boolean isLastInList(int position) {
            // getCount covers only items and not the footer, so the last user in items counts as
            // the end of its group.
            return position == getCount() - 1 || getItem(position + 1) instanceof String;
        }

        @Override
        public boolean isEnabled(int position) {
            Object obj = this.getItem(position) ;

            // Only user rows are enabled, so title rows cannot be clicked.
            return obj instanceof User ;
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // There are no header views, so list positions map straight to indices in items.
        Object obj = adapter.getItem(position) ;

        if ( obj instanceof User ) {
            // call to the profile
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment((User)obj));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId() ;

        switch ( id ) {
            case ID_BACK:
                GA.trackClick("Bar > Back");

                // Back goes to the tabs by sending a message to the messenger.
                Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);

                break ;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
