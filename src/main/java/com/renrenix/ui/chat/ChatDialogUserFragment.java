/*
 * User chat screen whose header is a profile image. updateHeader sets the title and the image from
 * chatMO. It queues an instant refresh of the user by JID when the user is unknown or older than
 * ChatTabFragment.EXP. The base handleMessage receives the result, rereads chatMO and calls
 * updateHeader again.
 */
package com.renrenix.ui.chat;

import android.view.View;
import android.widget.AbsListView;

import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.RenrenixObjectUpdateAsyncJob;
import com.renrenix.ext.ui.ProfileDisplay;
import com.renrenix.ext.ui.ProfileImage;
import com.renrenix.utils.GA;

import java.util.Collection;
import java.util.Date;
import java.util.Vector;

public class ChatDialogUserFragment extends ChatDialogFragment {
    private ProfileDisplay profileDisplay;

    public void start() {
        super.start();
        GA.trackPage("/UserChat");
    }

    protected View getHeader() {
        profileDisplay = new ProfileImage(getRenrenixActivity());
        // List headers need AbsListView layout params: full width, height wrapping the image.
        profileDisplay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return profileDisplay;
    }

    protected void updateHeader() {
        boolean needUpdate = false;

        if (chatMO != null) {
            User user = (User) chatMO;
            getBar().getBarTitle().setText(getString(R.string.chatdialog_03, "@" + user.getName()));
            ProfileImage profileImage = (ProfileImage) profileDisplay;
            if (user.isMan())
                profileImage.setImage(user.getImageFile(), R.drawable.nophoto_man_profile);
            else
                profileImage.setImage(user.getImageFile(), R.drawable.nophoto_woman_profile);

            // Stale when the time since the last update exceeds ChatTabFragment.EXP; an unknown
            // user (the else branch) is always requested.
            if (new Date().getTime() - chatMO.getLastUpdate() > ChatTabFragment.EXP)
                needUpdate = true;
        } else
            needUpdate = true;

        if (needUpdate) {
            Collection<String> jids = new Vector<String>();
            jids.add(xmppChat.getJID());
            RenrenixObjectUpdateAsyncJob job = new RenrenixObjectUpdateAsyncJob(RenrenixObjectUpdateAsyncJob.Type.userByJID, jids);
            job.setPerformInstantly(true);
            AsyncController.execute(job);
        }
    }
}
