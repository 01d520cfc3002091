/*
 * Shows one XMPP conversation loaded by the JID passed in its arguments. create reads the chat;
 * for a place chat it also queues an add-chat job, sets FLAG_OPEN and calls MessageService.group.
 * initViews builds the message adapter under a header that the subclass supplies. resume reloads
 * messages and restores the saved draft, and pause stores the draft again. Messenger broadcasts,
 * limited by getFilter, reach handleMessage: a database notice reloads the rows, and update-job
 * results fill the adapter's JID cache. The static getFragment factories pick the user or place
 * subclass.
 */
package com.renrenix.ui.chat;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.Sex;
import com.renrenix.classes.User;
import com.renrenix.classes.XMPPChat;
import com.renrenix.classes.XMPPMessage;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.controllers.job.AddChatAsyncJob;
import com.renrenix.controllers.job.RenrenixObjectUpdateAsyncJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.db.adapters.XMPPDatabaseAdapter;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.lists.holders.MsgHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.service.MessageService;
import com.renrenix.ui.ConversationFragment;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.places.PlaceinfoFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.TimeUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ChatDialogFragment extends ConversationFragment implements MessageListener, View.OnClickListener, TextView.OnEditorActionListener {

    protected XMPPChat xmppChat;
    protected XMPPDatabaseAdapter db;
    protected MessagesAdapter adapter;
    protected RenrenixObject chatMO;

    protected abstract View getHeader();

    protected abstract void updateHeader();
    /**
     * Argument key written by both getFragment factories and read by create.
     */
    private static final String EXTRA_JID = "EXTRA_JID";

    @Override
    public void create(Bundle extras) {
        db = XMPPDatabase.instance();
        // The JID is stored with putSerializable, but it is a String, so getString reads it back.
        xmppChat = db.getChat(extras.getString(EXTRA_JID));
        /**place initialization*/
        if (xmppChat.isPlaceJID()) {
            AsyncController.execute(new AddChatAsyncJob(xmppChat.getJID()));
            XMPPDatabase.instance().getChat(xmppChat.getJID());
            XMPPDatabase.instance().addChatFlagByJID(xmppChat.getJID(), XMPPChat.FLAG_OPEN);
            MessageService.group(getRenrenixActivity(), xmppChat.getJID(), true);
        }
    }

    /**
     * Negative view id for the info bar button, matched in onClick.
     */
    private static final int ID_INFO = -32425;

    public void setUpBar(RenrenixActivity activity, Bar bar) {
        super.setUpBar(activity, bar);
        bar.showTitleImage(false);
        BarButton info = BarButton.createButtonRight(getActivity(), ID_INFO);
        info.setImage(R.drawable.ic_info);
        info.setOnClickListener(this);
        bar.addButtonToRight(info);
        // updateHeader also runs at the end of initViews, so the header can be refreshed twice
        // during setup.
        updateHeader();
    }

    @Override
    protected void initViews() {
        // Must run before the adapter and header are built, because updateHeader reads chatMO.
        readMO();
        adapter = new MessagesAdapter();
        // The header is added before setAdapter and is not selectable. ListView needs headers
        // added before the adapter on older platform levels.
        listView.addHeaderView(getHeader(), null, false);
        listView.setAdapter(adapter);
        // NORMAL transcript mode scrolls to new rows only when the last row is already visible.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(false);
        send.setText(App.getAppContext().getString(R.string.chatdialog_01));
        send.setOnClickListener(this);
        input.setHint(App.getAppContext().getString(R.string.chatdialog_02));
        input.setOnEditorActionListener(this);
        updateHeader();
    }

    protected void readMO() {
        if (xmppChat.isPlaceJID())
            chatMO = PlacesDatabase.instance().getPlaceByJID(xmppChat.getJID());
        else
            chatMO = UsersDatabase.instance().getUserByJID(xmppChat.getJID());
    }

    protected void onSendClicked(View view, EditText input) {
        // Strips the input first, so the text that is sent is the stripped form.
        String toSend = RenrenixUtils.strip(input.getText().toString());
        // Whitespace-only input sends nothing.
        if (toSend.trim().length() > 0) {
            MessageService.sendMessage(getActivity(), xmppChat.getJID(), toSend);
            input.getText().clear();
            // Header count plus row count minus one is the last message row. Example: 1 header and
            // 5 messages gives position 5; with no messages it gives 0, which is the header.
            listView.setSelectionFromTop(listView.getHeaderViewsCount() + adapter.getCount() - 1, 0);
        }
    }

    @Override
    public void start() {
        // Rotation is unlocked while this fragment is started and locked back to portrait in stop.
        getRenrenixActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void resume() {
        // Reloads before scrolling so that adapter.getCount includes the rows appended since the
        // last visit.
        adapter.notifyDataSetInvalidated();
        listView.setSelectionFromTop(listView.getHeaderViewsCount() + adapter.getCount() - 1, 0);
        // Restores the draft that pause saved for this JID.
        input.setText(db.getDraft(xmppChat.getJID()));


    }

    @Override
    public void pause() {
        // Saves the unsent text per JID; resume reads it back.
        db.storeDraft(xmppChat.getJID(), input.getText().toString());

    }

    @Override
    public void stop() {
        getRenrenixActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Reacts only to the send action from the view with id input and only when text is present. It
     * presses the send button so the normal send path runs, and returns true to consume the event.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        if (v.getId() == R.id.input) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (v.length() > 0) {
                    RenrenixUtils.hideKeyboard(getRenrenixActivity());
                    send.performClick();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The info button opens place or user details, depending on the runtime type of chatMO. If
     * chatMO is still null, nothing opens.
     */
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ID_INFO) {
            GA.trackClick("Bar > Info");
            if (chatMO instanceof Place) {
                Place place = (Place) chatMO;
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(place.getId()));
            }
            if (chatMO instanceof User) {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment((User) chatMO));
            }
        }
    }

    /**
     * Adapter that holds this chat's XMPPMessage rows in chatObjects, oldest first as read from
     * the database.
     */
    private class MessagesAdapter extends ChatAdapter {
        /**
         * Shadows the outer db field; both come from XMPPDatabase.instance.
         */
        private XMPPDatabaseAdapter db = XMPPDatabase.instance();

        public MessagesAdapter() {
            super(ChatDialogFragment.this.getRenrenixActivity());
        }

        /**
         * Incremental reload. It clears flag 8 for this chat, re-reads the flags of rows already
         * loaded from the database, then appends new rows instead of rebuilding the list. It ends
         * with notifyDataSetChanged, so the list keeps its position.
         */
        @Override
        public void notifyDataSetInvalidated() {
            // Stays 0 when the list starts empty, so the scan below covers every row.
            int lastMessageIndex = 0;
            // Clears the unread flag in the database for the whole chat. The loop below then
            // copies current flags, such as the unsent state, into rows that are already loaded.
            db.removeMessageFlagByCJID(xmppChat.getJID(), XMPPMessage.FLAG_UNREADED);
            for (Object message : chatObjects) {
                db.updateMessageFlags((XMPPMessage) message);
            }

            if (chatObjects.isEmpty())
                chatObjects.addAll(db.getMessages(xmppChat.getJID()));

            else {
                lastMessageIndex = chatObjects.size() - 1;
                XMPPMessage lastMessage = (XMPPMessage) chatObjects.get(lastMessageIndex);
                // Fetches only the rows after the last loaded message id, using it as the cursor.
                chatObjects.addAll(db.getMessages(lastMessage.getID(), xmppChat.getJID()));
            }


            // A set, so a sender appearing in many rows is resolved once.
            Set<String> jidToResolve = new HashSet<String>();

            long now = new Date().getTime();

            // Scans from the previously last row onward. Example: 10 rows loaded and 3 appended
            // gives lastMessageIndex 9, so indices 9 to 12 are scanned. When the list was empty it
            // starts at 0 and scans all rows.
            for (int i = lastMessageIndex; i < chatObjects.size(); i++) {
                XMPPMessage xmppMessage = (XMPPMessage) chatObjects.get(i);
                jidToResolve.add(xmppMessage.getJID());
            }

            Iterator<String> iterator = jidToResolve.iterator();

            while (iterator.hasNext()) {
                String jid = iterator.next();

                // Looks in the cache first, then the users database; any hit is cached for
                // getView.
                RenrenixObject mo = mob.get(jid);

                if (mo == null)
                    mo = UsersDatabase.instance().getUserByJID(jid);

                if (mo != null)
                    mob.put(jid, mo);

                // Drops JIDs whose object was updated within MO_EXPTIME. Example: updated 25 hours
                // ago is 90,000,000 ms, which exceeds 86,400,000, so that JID stays in the set and
                // is refreshed.
                if (mo != null && now - mo.getLastUpdate() < MO_EXPTIME)
                    iterator.remove();
            }

            // What is left is unknown or stale. The job's result returns through handleMessage,
            // which binds it into the cache.
            if ((jidToResolve.size() > 0)) {
                RenrenixObjectUpdateAsyncJob job = new RenrenixObjectUpdateAsyncJob(RenrenixObjectUpdateAsyncJob.Type.userByJID, jidToResolve);
                job.setPriority(AsyncJob.PRIORITY_HIGH_5);
                AsyncController.execute(job);
            }

            // Redraws the appended rows without resetting the scroll position.
            notifyDataSetChanged();
        }

        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            // MsgHolder.get is given convertView, so a holder may be recycled; every branch below
            // sets each field it uses.
            MsgHolder holder = MsgHolder.get(getContext(), convertView);
            XMPPMessage message = (XMPPMessage) getItem(position);

            if (message.isIncoming()) {
                User user = (User) mob.get(message.getJID());

                holder.setMsgIn();

                if (user != null) {
                    holder.setInUser(user);
                    holder.setOnInPinListener(new UserinfoFragment.OnUserClicked(user));
                } else {
                    // The sender is not resolved yet, so a loading nick and placeholder avatar
                    // show until the update job binds the user.
                    holder.setNick(getString(R.string.loading));
                    holder.setAvatar(null, R.drawable.nophoto_unknownlight_o);
                    // Cleared so a recycled holder does not keep a previous user's click target.
                    holder.setOnInPinListener(null);
                }

                holder.setMessageIn(message.getText());
                holder.setTimeIn(TimeUtils.getTimeString(message.getDate()));
            } else {
                // Outgoing rows always show the current app user, from App.getI.
                User user = App.getI();

                holder.setMsgOut();
                // Disables the outgoing bubble while the message is still unsent.
                holder.getOut().setEnabled(!message.isUnsended());

                boolean boy = user.getSex().equals(Sex.man);
                holder.setAvatar(user.getImageFile(), boy ? R.drawable.nophoto_man_o : R.drawable.nophoto_woman_o);
                holder.setNick("@" + user.getName());

                holder.setMessageOut(message.getText());
                holder.setOnOutPinListener(new UserinfoFragment.OnUserClicked(user));
                holder.setTimeOut(TimeUtils.getTimeString(message.getDate()));
            }

            return (holder.getRoot());
        }


    }

    /**
     * MESSAGE_DB_MESSAGES carrying this chat's JID reloads the messages. Update-job results are
     * cached by JID, and if the chat's own object is among them the header is rebuilt too. The
     * final redraw does not reload messages.
     */
    public void handleMessage(Message msg, int what, Object obj) {

        // Reloads only for a notice whose payload is this chat's JID; notices for other chats are
        // ignored.
        if (what == Messenger.MESSAGE_DB_MESSAGES && xmppChat.getJID().equals(obj)) {
            adapter.notifyDataSetInvalidated();
        }

        if (obj instanceof RenrenixObjectUpdateAsyncJob) {
            RenrenixObjectUpdateAsyncJob job = (RenrenixObjectUpdateAsyncJob) obj;

            // Every returned object is cached, but the header is reread only when the chat's own
            // JID is among them.
            for (RenrenixObject mo : job.getResult()) {
                adapter.bindRenrenixObject(mo.getJID(), mo);
                if (mo.getJID().equals(xmppChat.getJID())) {
                    readMO();
                    updateHeader();
                }
            }
            // Rows already showing the loading placeholder now pick up the bound users.
            adapter.notifyDataSetChanged();
        }
    }

    public int getFilter() {
        // Includes MESSAGE_DB_MESSAGES, the code checked in handleMessage; the place subclass ORs
        // in MESSAGE_UPDCHATINFO.
        return Messenger.MESSAGE_DB_MESSAGES | Messenger.MESSAGE_ASYNC_CALLBACK;
    }

    /**
     * Each constructor sets one field, so onClick opens the chat for whichever target was given.
     */
    public static class ShowChatOnClick implements View.OnClickListener {
        private User user;
        private Place place;
        private XMPPChat chat;

        public ShowChatOnClick(User user) {
            this.user = user;
        }

        public ShowChatOnClick(Place place) {
            this.place = place;
        }

        public ShowChatOnClick(XMPPChat chat) {
            this.chat = chat;
        }

        public void onClick(View v) {
            if (user != null) {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, getFragment(user));
            }
            if (place != null) {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, getFragment(place));
            }
            if (chat != null) {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, getFragment(chat));
            }
        }
    }

    /**
     * Picks the subclass from the runtime type, User or Place, and stores the JID under EXTRA_JID
     * for create to read.
     */
    public static RenrenixFragment getFragment(RenrenixGeoObject mgo) {
        RenrenixFragment fragment = null;

        if (mgo instanceof User)
            fragment = new ChatDialogUserFragment();
        if (mgo instanceof Place)
            fragment = new ChatDialogPlaceFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_JID, mgo.getJID());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as above, but the subclass is chosen from the kind of JID the chat holds.
     */
    public static RenrenixFragment getFragment(XMPPChat chat) {
        RenrenixFragment fragment = null;

        if (chat.isUserJID())
            fragment = new ChatDialogUserFragment();
        if (chat.isPlaceJID())
            fragment = new ChatDialogPlaceFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_JID, chat.getJID());
        fragment.setArguments(args);
        return fragment;
    }
}
