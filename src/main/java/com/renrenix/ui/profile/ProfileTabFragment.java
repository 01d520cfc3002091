/*
 * The signed-in user's own profile tab. It puts App.getI() into the user field inherited from
 * UserinfoBaseFragment and adds privacy and settings buttons to the bar. It also shows a one-time
 * hint and copies every user update into StorageMy.
 */
package com.renrenix.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.User;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixPrivacyDialog;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageHint;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.uihierarchy.FragmentWithActivity;
import com.renrenix.utils.GA;

public class ProfileTabFragment extends UserinfoBaseFragment implements View.OnClickListener {

    /**
     * Ids for the two bar buttons, compared in onClick.
     */
    private static final int ID_PREFERENCES = -546435;
    private static final int ID_PRIVACY = -546434;

    @Override
    public void create(Bundle savedInstanceState) {
        user = App.getI();
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.showTitleImage(false);
        bar.setBarTitle(R.string.profiletab_01);

        BarButton settings = BarButton.createButtonRight(activity, ID_PREFERENCES);
        settings.setOnClickListener(this);
        settings.setImage(R.drawable.ic_settings);

        BarButton privacy = BarButton.createButtonLeft(activity, ID_PRIVACY);
        privacy.setOnClickListener(this);
        privacy.setImage(R.drawable.ic_privacy);

        bar.addButtonToRight(settings);
        bar.addButtonToLeft(privacy);
    }

    @Override
    public void start() {
        super.start();
        // The hint flag is keyed by the stored account id and set right after the message is
        // posted, so each account sees the hint once.
        if (!StorageHint.isProfileHint1(StorageMy.getID())) {
            Messenger.sendMessage(Messenger.MESSAGE_SHOW_HINT, "profilehint1", RenrenixMainActivity.class);
            StorageHint.setProfileHint1(StorageMy.getID());
        }
        GA.trackPage("/ProfileTab");
    }

    @Override
    protected void userUpdated(User user) {
        // Keep the locally stored profile in sync with the updated user
        StorageMy.setLogin(user.getName());
        StorageMy.setFirstName(user.getFirstName());
        StorageMy.setLastName(user.getLastName());
        StorageMy.setBirthday(user.getBirthDay());
        StorageMy.setEmail(user.getEmail());
        StorageMy.setPhone(user.getPhone());
        StorageMy.setPhoto(user.getImageFile().getImagePath());
        StorageMy.setSex(user.getSex());
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; the two checks below only add the bar buttons,
        // and their ids differ, so at most one fires.
        super.onClick(v);
        int id = v.getId();

        if (id == ID_PRIVACY) {
            GA.trackClick("Profile tab > Privacy");
            new RenrenixPrivacyDialog(getRenrenixActivity()).show();
        }

        if (id == ID_PREFERENCES) {
            GA.trackClick("Profile tab > Preferences");
            // The settings activity is wrapped by FragmentWithActivity so it can be shown through
            // MESSAGE_SHOW_FRAGMENT like the other screens.
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, FragmentWithActivity.getFragment(getActivity(), RenrenixPreferenceActivity.class));
        }

    }

}
