/*
 * Shows a dialog for choosing who can see the user: everyone, friends only or no one. Building it
 * starts a background load of the current privacy settings, with a progress bar as content until
 * the result arrives; a loaded result fills the three radio buttons and swaps in the form, while a
 * null result shows a toast and closes the dialog. Save maps the checked button onto three flags,
 * switches the save button into a disabled waiting state and sends them; success closes the
 * dialog, failure restores the button and shows a toast.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.Privacy;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.ui.people.BlockedFriendsListFragment;
import com.renrenix.utils.GA;

public class RenrenixPrivacyDialog extends RenrenixDialog implements View.OnClickListener {

    /**
     * These become the save button's view id when its states are applied, which is how onClick
     * recognises a save click; they must differ from R.id.blockedlist.
     */
    private final static int ID_SAVE = -546436;
    private final static int ID_WAIT = -546437;

    private MultyStateButton save;
    private RadioButton visible4all;
    private RadioButton visible4friends;
    private RadioButton visible4none;

    private View privacyView;
    private ProgressBar progressBar;
    private Privacy privacy;

    private Context context;


    public RenrenixPrivacyDialog(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        privacyView = inflater.inflate(R.layout.dialog_privacy, null);
        save = (MultyStateButton) privacyView.findViewById(R.id.save);

        // Added first, the save state becomes the button's current state at once; the waiting
        // state has no listener and is disabled, so clicks are ignored while saving.
        MultyStateButton.ButtonState st = new MultyStateButton.ButtonState(context.getString(R.string.privacy_save), ID_SAVE, this);
        st.tag = this;
        save.addState(st);
        save.addState(new MultyStateButton.ButtonState(context.getString(R.string.privacy_saving), ID_WAIT, false));

        visible4all = (RadioButton) privacyView.findViewById(R.id.visible4all);
        visible4friends = (RadioButton) privacyView.findViewById(R.id.visible4friends);
        visible4none = (RadioButton) privacyView.findViewById(R.id.visible4none);

        setTitle(R.string.privacy_title);

        progressBar = new ProgressBar(context);

        TextView blockedlist = (TextView) privacyView.findViewById(R.id.blockedlist);
        // The layout text is reparsed as HTML so markup in the string resource is rendered.
        blockedlist.setText(Html.fromHtml(blockedlist.getText().toString()));
        blockedlist.setOnClickListener(this);

        GetPrivacyTack getPrivacy = new GetPrivacyTack();
        getPrivacy.execute();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ID_SAVE) {
            GA.trackClick("Privacy dialog > Save");
            SetPrivacyTask setPrivacy = new SetPrivacyTask();
            setPrivacy.execute();
        }

        if (id == R.id.blockedlist) {
            GA.trackClick("Privacy dialog > Open blocked list");
            dismiss();
            // The dialog closes first, then a request to show the blocked friends list is sent
            // through Messenger.
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new BlockedFriendsListFragment());
        }
    }

    private class GetPrivacyTack extends RenrenixAsyncTask<Void, Void, Privacy> {

        public GetPrivacyTack() {
            super(RenrenixPrivacyDialog.this);
        }

        @Override
        protected void preExecute() {
            RenrenixPrivacyDialog.this.setContentView(progressBar);
        }

        @Override
        protected Privacy doInBackground(Void... voids) {
            return UserAPI.getPrivacy();
        }

        @Override
        protected void postExecute(Privacy privacy) {

            if (privacy != null) {
                RenrenixPrivacyDialog.this.privacy = privacy;
                // Each button is checked only for its exact flag combination, so a mix such as
                // friends and pick-up on but groups off leaves none checked.
                visible4all.setChecked(privacy.isVisible4Friends() && privacy.isVisible4Groups() && privacy.isPickUpMe());
                visible4friends.setChecked(privacy.isVisible4Friends() && !privacy.isVisible4Groups() && !privacy.isPickUpMe());
                visible4none.setChecked(!(privacy.isVisible4Friends() || privacy.isVisible4Groups() || privacy.isPickUpMe()));

                // The form, and with it the save button, appears only after a successful load, so
                // privacy is set before any save can start.
                setContentView(privacyView);
            } else {
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(context.getString(R.string.privacy_loadfail)));
                dismiss();
            }
        }
    }

    private class SetPrivacyTask extends RenrenixAsyncTask<Void, Void, Boolean> {

        public SetPrivacyTask() {
            super(RenrenixPrivacyDialog.this);
        }

        @Override
        protected void preExecute() {
            // Normally one radio button is checked; if none is, as after a mixed load, the loaded
            // flags are sent unchanged.
            save.setState(ID_WAIT);
            if (visible4all.isChecked()) {
                privacy.setVisible4Friends(true);
                privacy.setPickUpMe(true);
                privacy.setVisible4Groups(true);
            }
            if (visible4friends.isChecked()) {
                privacy.setVisible4Friends(true);
                privacy.setVisible4Groups(false);
                privacy.setPickUpMe(false);
            }
            if (visible4none.isChecked()) {
                privacy.setPickUpMe(false);
                privacy.setVisible4Friends(false);
                privacy.setVisible4Groups(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return UserAPI.setPrivacy(privacy);
        }

        @Override
        protected void postExecute(Boolean status) {

            if (status) {
                dismiss();
            } else {
                // The button leaves its "saving" state, so the user can try again.
                save.setState(ID_SAVE);
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(context.getString(R.string.privacy_savefail)));
            }

        }
    }
}
