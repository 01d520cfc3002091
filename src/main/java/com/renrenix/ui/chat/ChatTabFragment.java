/*
 * Shows the user's XMPP chats as a tab, split into an open group and a history group, each headed
 * by a separator and sorted by last message time. ChatsAdapter.notifyDataSetInvalidated rebuilds
 * the rows from XMPPDatabase and caches the user or place for each chat JID in mob. JIDs whose
 * object is missing or older than EXP are sent to async resolution jobs, and their results come
 * back through handleMessage, which binds them into the adapter. The static waitForConnect flag
 * keeps the loader showing until a jabber status message reports a connection. The close and
 * delete listeners change the database and post MESSAGE_DB_MESSAGES, which makes handleMessage
 * rebuild the list.
 */
package com.renrenix.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.Separator;
import com.renrenix.classes.ServerChat;
import com.renrenix.classes.User;
import com.renrenix.classes.XMPPChat;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.controllers.job.RenrenixObjectUpdateAsyncJob;
import com.renrenix.controllers.job.SetChatStatusAsyncJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.BaseHolder;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.PinHolder;
import com.renrenix.lists.holders.PlaceHolder;
import com.renrenix.lists.holders.UserHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.service.MessageService;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.TabsFragment;
import com.renrenix.ui.people.ApprovedPeopleListFragment;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.comparators.XMPPChatComparatorByLastMessageTime;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class ChatTabFragment extends RenrenixFragment implements MessageListener, View.OnClickListener {

    /**
     * Id given to the search bar button in setUpBar and matched in onClick to tell that button
     * apart.
     */
    private static final int ID_SEARCH = -143524;
    /**
     * Age limit in milliseconds for cached users and places: 24*60*60*1000 = 86,400,000, one day.
     * An object last updated more than this long ago is loaded again.
     */
    public static long EXP = 1 * 1 * 24 * 60 * 60 * 1000;
    private ListView list;
    private TextView empty;
    private View loader;
    private ChatsAdapter adapter;
    /**
     * With at least one approved or invisible friend, the empty view opens the approved people
     * list; with none it opens the map tab. This matches the text chosen in viewCreated.
     */
    private View.OnClickListener onEmptyClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ChatTabFragment.countFriends() > 0)
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new ApprovedPeopleListFragment());
            else
                Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TAB, getString(R.string.tab_map_tag), TabsFragment.class);
        }
    };
    /**
     * Shared by all instances and set through the static setWaitForConnect; volatile, so a write
     * made on another thread is seen by the UI thread.
     */
    private static volatile boolean waitForConnect = false;

    @Override
    public void create(Bundle savedInstanceState) {
        // The adapter is built here, so it exists before viewCreated attaches it and before resume
        // or a message notifies it.
        adapter = new ChatsAdapter(getActivity());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.listview, null);
    }

    @Override
    public void setUpBar(RenrenixActivity context, Bar bar) {
        bar.clear();
        bar.showTitleImage(false);
        bar.getBarTitle().setText(App.getAppContext().getString(R.string.chattab_01));

        BarButton search = BarButton.createButtonRight(getActivity(), ID_SEARCH);
        search.setImage(R.drawable.ic_search);
        search.setOnClickListener(this);
        bar.addButtonToRight(search);

        bar.addButtonToLeft(BarButton.createInvisible(getActivity()));
    }

    @Override
    public void viewCreated(View root, Bundle saved) {
        loader = root.findViewById(R.id.loader);
        empty = (TextView) root.findViewById(R.id.empty);
        final int message;
        // With no friends the empty text is chattab_05, otherwise chattab_06. The click handler
        // below uses the same friend count.
        if (countFriends() == 0)
            message = R.string.chattab_05;
        else
            message = R.string.chattab_06;
        empty.setText(Html.fromHtml(getString(message)));
        empty.setOnClickListener(onEmptyClicked);
        list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);
        // While still waiting and not connected, only the loader shows. Otherwise waiting ends
        // here, and the notify call decides between list and empty view, because waitForConnect is
        // now false.
        if (!MessageService.isConnected() && waitForConnect) {
            loader.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        } else {
            waitForConnect = false;
            loader.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }



    @Override
    public void start() {
        GA.trackPage("/ChatTab");
    }

    private static int countFriends() {
        // Adds friends with approve status to those with invisible status; for example 3 approved
        // and 1 invisible gives 4.
        return UsersDatabase.instance().countFriendsByStatus(FriendStatus.approve.toString()) + UsersDatabase.instance().countFriendsByStatus(FriendStatus.invisible.toString());
    }

    @Override
    public void resume() {
        // Invalidating, not just changing, makes the adapter re-read every chat from the database
        // on each resume, and it may queue new resolution jobs.
        adapter.notifyDataSetInvalidated();
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onClick(View v) {
        if (v.getId() == ID_SEARCH) {
            GA.trackClick("Bar > Search");
            SearchFragment.showSearchPeopleFragment();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg, int cMsg, Object object) {
        // Results of the resolution jobs queued by the adapter. Each object is stored under its
        // JID, and notifyDataSetChanged then redraws the rows without re-reading the chat table.
        if (cMsg == Messenger.MESSAGE_ASYNC_CALLBACK && object instanceof RenrenixObjectUpdateAsyncJob) {
            RenrenixObjectUpdateAsyncJob job = (RenrenixObjectUpdateAsyncJob) object;
            if (job.getResult() != null) {
                for (RenrenixObject mo : job.getResult()) {
                    adapter.bindRenrenixObject(mo.getJID(), mo);
                }
                adapter.notifyDataSetChanged();
            }

        }
        // MESSAGE_DB_MESSAGES is what the close and delete handlers send, so a change there
        // rebuilds the list from the database.
        if (cMsg == Messenger.MESSAGE_DB_MESSAGES) {
            adapter.notifyDataSetInvalidated();
        }
        if (cMsg == Messenger.MESSAGE_JABBER_STATUS && object instanceof Boolean) {
            boolean state = (Boolean) object;
            // Only a true status while waiting ends the wait. A false status, or any status when
            // not waiting, changes nothing.
            if (state && waitForConnect) {
                loader.setVisibility(View.GONE);
                waitForConnect = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getFilter() {
        // The filter is the three codes handled in handleMessage. A new code handled there must be
        // added here too, or it will not arrive.
        return Messenger.MESSAGE_JABBER_STATUS | Messenger.MESSAGE_DB_MESSAGES | Messenger.MESSAGE_ASYNC_CALLBACK;
    }

    /**
     * Takes effect the next time viewCreated or the adapter's notifyDataSetChanged reads the flag.
     */
    public static void setWaitForConnect(boolean waitForConnect) {
        ChatTabFragment.waitForConnect = waitForConnect;
    }

    /**
     * Builds its item list itself, as a flat sequence of Separator and XMPPChat objects, using the
     * mob object cache and chatObjects list it inherits.
     */
    private class ChatsAdapter extends ChatAdapter {
        public ChatsAdapter(Context context) {
            super(context);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetInvalidated() {
            Vector<XMPPChat> openChats = new Vector<XMPPChat>();
            Vector<XMPPChat> historyChats = new Vector<XMPPChat>();
            Collection<String> ujidToResolve = new Vector<String>();
            Collection<String> pjidToResolve = new Vector<String>();
            long now = new Date().getTime();
            for (XMPPChat xmppChat : XMPPDatabase.instance().getChats()) {
                RenrenixObject mo = mob.get(xmppChat.getJID());
                // Example: an object updated 25 hours ago is 90,000,000 ms old, which is over
                // 86,400,000, so the database copy is read. If that copy is also absent or stale,
                // the JID is queued for the server.
                if (mo == null || now - mo.getLastUpdate() > EXP) {
                    if (xmppChat.isPlaceJID()) {
                        mo = PlacesDatabase.instance().getPlaceByJID(xmppChat.getJID());
                        if (mo == null || now - mo.getLastUpdate() > EXP) {
                            pjidToResolve.add(xmppChat.getJID());
                        }
                    } else {
                        mo = UsersDatabase.instance().getUserByJID(xmppChat.getJID());
                        if (mo == null || now - mo.getLastUpdate() > EXP) {
                            ujidToResolve.add(xmppChat.getJID());
                        }
                    }
                    // The database copy is cached even when stale, so the row shows it until the
                    // job's result replaces it.
                    if (mo != null)
                        mob.put(xmppChat.getJID(), mo);
                }
                if (xmppChat.isInOpenGroup())
                    openChats.add(xmppChat);
                else
                    historyChats.add(xmppChat);
            }
            // Resulting order: open separator, open chats, history separator, history chats. A
            // group with no chats gets no separator.
            chatObjects.clear();
            if (openChats.size() > 0) {
                chatObjects.add(new Separator(App.getAppContext().getString(R.string.chattab_02)));
                Collections.sort(openChats, new XMPPChatComparatorByLastMessageTime(true));
                chatObjects.addAll(openChats);
            }
            if (historyChats.size() > 0) {
                chatObjects.add(new Separator(App.getAppContext().getString(R.string.chattab_03)));
                Collections.sort(historyChats, new XMPPChatComparatorByLastMessageTime(true));
                chatObjects.addAll(historyChats);
            }
            // At most one job per kind, place or user, at high priority. Their results arrive in
            // handleMessage as MESSAGE_ASYNC_CALLBACK.
            if (pjidToResolve.size() > 0) {
                RenrenixObjectUpdateAsyncJob job = new RenrenixObjectUpdateAsyncJob(RenrenixObjectUpdateAsyncJob.Type.placeByJID,
                        pjidToResolve);
                job.setPriority(AsyncJob.PRIORITY_HIGH_5);
                AsyncController.execute(job);
            }
            if (ujidToResolve.size() > 0) {
                RenrenixObjectUpdateAsyncJob job = new RenrenixObjectUpdateAsyncJob(RenrenixObjectUpdateAsyncJob.Type.userByJID,
                        ujidToResolve);
                job.setPriority(AsyncJob.PRIORITY_HIGH_5);
                AsyncController.execute(job);
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // While waiting for a connection, visibility is left alone, so the loader set in
            // viewCreated stays in front.
            if (!waitForConnect) {
                if (getCount() == 0) {
                    list.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                } else {
                    list.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Separators become divider rows, place chats become place rows, and all other chats
            // become user rows. Each chat row first gets the chattab_04 text and a placeholder
            // image, and these are replaced only if mob holds the object. A recycled convertView
            // therefore never keeps the previous chat's data.
            Object object = getItem(position);
            View root = null;
            if (object instanceof Separator) {
                Separator ds = (Separator) object;
                DividerHolder dh = DividerHolder.get(getContext(), convertView);
                dh.setTitle(ds.getTitle());
                dh.showCount(false);
                root = dh.getRoot();
            } else if (object instanceof XMPPChat) {
                XMPPChat xmppChat = (XMPPChat) object;
                if (xmppChat.isPlaceJID()) {
                    PlaceHolder ph = (PlaceHolder) setUpBackgroundAndPaddings(PlaceHolder.get(getContext(), convertView),
                            position);
                    ph.additional.setVisibility(View.GONE);
                    ph.name.setText(App.getAppContext().getString(R.string.chattab_04));
                    ph.pinHolder.setPinColor(PinHolder.COLOR_GREEN);
                    ph.pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);
                    ph.setOnClickListener(new ChatDialogFragment.ShowChatOnClick(xmppChat));
                    Place temp = (Place) mob.get(xmppChat.getJID());
                    if (temp != null)
                        ph.setPlace(temp);
                    ph.setMessageCount(xmppChat.getMessageCount(), xmppChat.isUnreaded());
                    // Open chats get a stop button that closes them into history. Other chats get
                    // a close-icon button that deletes them.
                    if (xmppChat.isOpen()) {
                        ph.setAction(R.drawable.btn_act_stop, new OnCloseClicked(xmppChat));
                    } else {
                        ph.setAction(R.drawable.btn_act_close, new OnDeleteClicked(xmppChat));
                    }
                    root = ph.getRoot();
                } else {
                    UserHolder uh = (UserHolder) setUpBackgroundAndPaddings(UserHolder.get(getContext(), convertView),
                            position);
                    uh.login.setText(App.getAppContext().getString(R.string.chattab_04));
                    uh.userPhotoHolder.setBorder(R.drawable.bg_userphoto_gray);
                    uh.userPhotoHolder.setImage(null, R.drawable.nophoto_unknown_s);
                    uh.setOnClickListener(new ChatDialogFragment.ShowChatOnClick(xmppChat));
                    User temp = (User) mob.get(xmppChat.getJID());
                    if (temp != null)
                        uh.setUser(temp);
                    uh.setMessageCount(xmppChat.getMessageCount(), xmppChat.isUnreaded());
                    uh.setActionsMode(UserHolder.ACTION_MODE_ACTION);
                    if (xmppChat.isOpen()) {
                        uh.setAction(R.drawable.btn_act_stop, new OnCloseClicked(xmppChat));
                    } else {
                        uh.setAction(R.drawable.btn_act_close, new OnDeleteClicked(xmppChat));
                    }
                    root = uh.getRoot();
                }
            }
            return root;
        }

        /**
         * The background follows the row's place in its group. A row that is both first and last,
         * such as a lone history chat, gets the full background. The top and bottom rows of larger
         * groups get top and bottom backgrounds, and the rows between keep the center one.
         */
        private BaseHolder setUpBackgroundAndPaddings(BaseHolder holder, int position) {
            boolean isFirst = isFirstItemInCategory(position);
            boolean isLast = isLastItemInCategory(position);
            holder.setBackground(R.drawable.bg_listitem_center);
            if (isFirst && isLast) {
                holder.setBackground(R.drawable.bg_listitem_full);
            } else if (isFirst) {
                holder.setBackground(R.drawable.bg_listitem_top);
            } else if (isLast) {
                holder.setBackground(R.drawable.bg_listitem_bottom);
            }
            return holder;
        }

        private boolean isFirstItemInCategory(int pos) {
            // A chat row is first in its group when it is at position 0 or comes right after a
            // separator. Out-of-range positions give false.
            return pos >= 0 && pos < getCount() && getItem(pos) instanceof XMPPChat && (pos == 0 || getItem(pos - 1) instanceof Separator);
        }

        private boolean isLastItemInCategory(int pos) {
            return pos >= 0 && pos < getCount() && getItem(pos) instanceof XMPPChat
                    && (pos == getCount() - 1 || getItem(pos + 1) instanceof Separator);
        }

        @Override
        public boolean isEnabled(int position) {
            // Separator rows are not enabled, so only chat rows react to clicks.
            return getItem(position) instanceof XMPPChat;
        }

    }

    /**
     * Moves an open chat into history.
     */
    private class OnCloseClicked implements View.OnClickListener {
        private XMPPChat xmppChat;

        public OnCloseClicked(XMPPChat xmppChat) {
            super();
            this.xmppChat = xmppChat;
        }

        @Override
        public void onClick(View v) {
            GA.trackClick("Close chat");
            // Nothing happens unless the chat is open and the database flag is actually removed,
            // so a repeated click does nothing. After that, the server state is set to history, a
            // place chat's group is left, and the broadcast rebuilds the list.
            if (xmppChat.isOpen() && XMPPDatabase.instance().removeChatFlagByJID(xmppChat.getJID(), XMPPChat.FLAG_OPEN)) {
                AsyncController.execute(new SetChatStatusAsyncJob(xmppChat.getJID(), ServerChat.ChatState.history));
                if (xmppChat.isPlaceJID())
                    MessageService.group(getRenrenixActivity(), xmppChat.getJID(), false);
                Messenger.sendMessageNOW(Messenger.MESSAGE_DB_MESSAGES);
            }
        }

    }

    /**
     * Deletes the chat from the server state and the local database. Unlike close, it runs without
     * checking the chat's state first.
     */
    private class OnDeleteClicked implements View.OnClickListener {
        private XMPPChat xmppChat;

        public OnDeleteClicked(XMPPChat xmppChat) {
            super();
            this.xmppChat = xmppChat;
        }

        @Override
        public void onClick(View v) {
            GA.trackClick("Delete chat");

            AsyncController.execute(new SetChatStatusAsyncJob(xmppChat.getJID(), ServerChat.ChatState.deleted));
            XMPPDatabase.instance().removeChat(xmppChat.getJID());
            if (xmppChat.isPlaceJID())
                MessageService.group(getRenrenixActivity(), xmppChat.getJID(), false);

            // This broadcast reaches handleMessage, which invalidates the adapter, so the removed
            // chat drops out of the list.
            Messenger.sendMessageNOW(Messenger.MESSAGE_DB_MESSAGES);
        }

    }
}
