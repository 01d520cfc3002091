/*
 * Approves one place invite through the places API and, only if the call reports success, sends a
 * chat message to the invite's user: a localized text, a space and the place name in double
 * quotes. getResult stays false until a run succeeds, and jobs for the same invite hash alike.
 */
package com.renrenix.controllers.job;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Invite;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.service.MessageService;
import com.renrenix.utils.Res;

public class AcceptInvitePlaceJob extends AsyncJob {

    private boolean resultApiAccept = false;

    private Invite invite;

    public AcceptInvitePlaceJob(Invite invite){

        this.invite = invite;

    }

    public void run() {
        resultApiAccept = PlacesAPI.inviteApprove(invite.getId());
        if (resultApiAccept) {
            MessageService.sendMessage(App.getAppContext(), invite.getUser().getJID(), Res.S(R.string.chat_send_ok) + " \"" + invite.getPlace().getName() + "\"");
        }
    }

    public Boolean getResult(){
        return resultApiAccept;
    }

    public Invite getInvite() {
        return invite;
    }

    @Override
    public int hashCode() {
        return invite.hashCode();
    }

}
