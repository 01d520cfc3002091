/*
 * Place chat screen. Its header shows the place and the users now in its chat.
 * PlaceChatDialogUpdateAsyncJob fetches who is present and who is absent, and the result, arriving
 * in handleMessage, updates the header and lets a send also go as an offline message to absent
 * users. The updated flag allows one unforced request; resume and MESSAGE_UPDCHATINFO for this
 * chat force another.
 */
package com.renrenix.ui.chat;

import android.os.Message;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.GroupOfflineMessageAsyncJob;
import com.renrenix.controllers.job.PlaceChatDialogUpdateAsyncJob;
import com.renrenix.ext.ui.EditText;
import com.renrenix.lists.holders.ChatPlaceHolder;
import com.renrenix.lists.holders.UserPhotoHolder;
import com.renrenix.lists.holders.UsersGroupHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.people.PeopleListFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.util.Vector;

public class ChatDialogPlaceFragment extends ChatDialogFragment implements UsersGroupHolder.ProcessUser {
    private static final int ID_USERS = -965412;

    private Place place;
    private Vector<User> users, absentInChat;
    private ChatPlaceHolder chatPlaceHolder;
    /**
     * Set after the first request, so later unforced updateHeader calls do not start new jobs.
     */
    private boolean updated = false;

    public void start() {
        super.start();
        GA.trackPage("/PlaceChat");
    }

    @Override
    public void resume() {
        super.resume();
        // Forces a fresh present and absent list on each resume.
        updateData(true);
    }

    @Override
    protected View getHeader() {
        chatPlaceHolder = new ChatPlaceHolder(getRenrenixActivity());
        chatPlaceHolder.setProcessUser(this);
        return chatPlaceHolder.getRoot();
    }

    protected void updateHeader() {
        if (chatMO != null) {
            place = (Place) chatMO;
            getBar().getBarTitle().setText(getString(R.string.chatdialog_03, place.getName()));
            chatPlaceHolder.showContent();
            chatPlaceHolder.setPlace(place);
            chatPlaceHolder.showAVG(false);
            chatPlaceHolder.setOnUsersClickListener(ID_USERS, this);
            // users stays null until the first job result arrives, so the loader shows until then.
            if (users == null)
                chatPlaceHolder.showUsersLoader();
            else {
                chatPlaceHolder.showUsersBlock();
                chatPlaceHolder.setUsers(users);
            }
        } else
            chatPlaceHolder.showLoader();
        // Not forced, so the updateHeader call made after a job result does not start the job
        // again.
        updateData(false);
    }

    private void updateData(boolean force) {
        if (!updated || force) {
            PlaceChatDialogUpdateAsyncJob job = new PlaceChatDialogUpdateAsyncJob(xmppChat.getJID());
            job.setPerformInstantly(true);
            AsyncController.execute(job);
            updated = true;
        }
    }

    @Override
    protected void onSendClicked(View view, EditText input) {
        String toSend = RenrenixUtils.strip(input.getText().toString());

        // Caps only the offline copy at 100 characters. Example: a 150-character text sends its
        // first 100 to absent users, while super sends the full input to the chat.
        if (toSend.length() > 100)
            toSend = toSend.substring(0, 100);

        // absentInChat is null before the first job result, and then no offline message goes out.
        if (toSend.trim().length() > 0 && absentInChat != null && absentInChat.size() > 0) {
            Vector<String> usersIds = new Vector<String>();

            for (User user : absentInChat)
                usersIds.add(user.getId());

            AsyncController.execute(new GroupOfflineMessageAsyncJob(usersIds, chatMO.getId(), toSend));
        }

        // Runs last because super clears the input after sending.
        super.onSendClicked(view, input);
    }

    public int getFilter() {
        // Adds MESSAGE_UPDCHATINFO, the code checked in handleMessage.
        return super.getFilter() | Messenger.MESSAGE_UPDCHATINFO;
    }

    public void handleMessage(Message msg, int what, Object obj) {
        super.handleMessage(msg, what, obj);
        if (obj instanceof PlaceChatDialogUpdateAsyncJob) {

            PlaceChatDialogUpdateAsyncJob job = (PlaceChatDialogUpdateAsyncJob) obj;
            users = job.getNowInChat();
            absentInChat = job.getAbsentInChat();
            updateHeader();
        }
        if (what == Messenger.MESSAGE_UPDCHATINFO && xmppChat.getJID().equals(obj)) {
            updateData(true);
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        // Opens the people list only when at least one user is present.
        if (v.getId() == ID_USERS && users != null && users.size() > 0)
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PeopleListFragment.get(getString(R.string.chatdialog_05), users));
    }

    /**
     * Shows the crown for the place's mayor; place is null until updateHeader has set it.
     */
    public void processUser(User user, UserPhotoHolder holder) {
        if (place != null) {
            holder.showCrow(place.isMayor(user));
        }
    }
}
