/*
 * Rejects one place invite through the places API and, only when that call returns true, messages
 * the invite's user with a localized cancel text followed by the quoted place name. The result
 * stays false until a successful run, and hashCode follows the invite, so jobs for the same invite
 * hash alike.
 */
package com.renrenix.controllers.job;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.classes.Invite;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.service.MessageService;
import com.renrenix.utils.Res;

public class CanceltInvitePlaceJob extends AsyncJob {

    private boolean resultApiCancel = false;

    private Invite invite;

    public CanceltInvitePlaceJob(Invite invite){
        this.invite = invite;
    }

    public void run() {
        resultApiCancel = PlacesAPI.inviteReject(invite.getId());
        if(resultApiCancel){
            MessageService.sendMessage(App.getAppContext(),invite.getUser().getJID(),Res.S(R.string.chat_send_cancel)+" \""+invite.getPlace().getName()+"\"");
        }
    }

    public Boolean getResult(){
        return resultApiCancel;
    }

    public Invite getInvite() {
        return invite;
    }

    @Override
    public int hashCode() {
        return invite.hashCode();
    }
}
