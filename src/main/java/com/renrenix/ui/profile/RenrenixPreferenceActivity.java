/*
 * Settings screen built from an XML preference resource and hosted inside a parent activity. The
 * profile and invite entries open fragments through Messenger. The logout entry asks for
 * confirmation, then sends the task to the background and calls App.cleanUp. onCreate swaps
 * PreferenceActivity's private handler, via reflection, for one that forwards each message to the
 * original. It then walks the window's view tree, setting backgrounds, turning off overscroll, and
 * wrapping the preference list's adapter so summaries get a different color.
 */
package com.renrenix.ui.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.RenrenixConfirmDialog;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageHint;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.ui.invite.ShareToFriendsFragment;
import com.renrenix.uihierarchy.NestedPreferenceActivity;
import com.renrenix.utils.GA;

import java.lang.reflect.Field;

/**
 * Settings screen that keeps its values in the private "storage_renrenix" preferences file. Back
 * and search keys are passed on to the parent activity that hosts it.
 */
public class RenrenixPreferenceActivity extends NestedPreferenceActivity implements Preference.OnPreferenceClickListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name and mode are set before addPreferencesFromResource, so the inflated
        // preferences read and write that file.
        getPreferenceManager().setSharedPreferencesName("storage_renrenix");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

        try {
            // Replace the activity's internal handler so the list can be restyled after each rebind
            Field field = PreferenceActivity.class.getDeclaredField("mHandler");
            field.setAccessible(true);
            // The original handler is kept so the replacement can pass every message on to it.
            defaultHandler = (Handler) field.get(this);
            field.set(this, handler);
        } catch (Exception e) {
        }

        addPreferencesFromResource(R.xml.renrenix_preference);
        // Only these three keys get this activity as click listener; each must exist in the XML,
        // since findPreference returns null otherwise.
        findPreference(getString(R.string.prefs_profile_key)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.prefs_invite_key)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.prefs_logout_key)).setOnPreferenceClickListener(this);
        // Read once here and used later by the restyling pass and the adapter wrapper.
        bgColor = getResources().getColor(R.color.color_bg_window);
        summaryColor = getResources().getColor(R.color.text_hint);
    }

    @Override
    public void dispatchSetUpBar(RenrenixActivity activity, Bar bar) {
        super.dispatchSetUpBar(activity, bar);
        bar.showTitleImage(false);
        bar.setBarTitle(R.string.preferences_01);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Returns true only for the profile entry; invite and logout fall through to false.
        if (key.equals(getString(R.string.prefs_profile_key))) {
            // Personal profile
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, EditPersonalInfoFragment.getFragment());
            return true;

        } else if (key.equals(getString(R.string.prefs_invite_key))) {
            // Invite friends
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new ShareToFriendsFragment());

        }

        // Logout is checked on its own; the dialog's yes button reports back to onClick.
        if (key.equals(getString(R.string.prefs_logout_key))) {
            RenrenixConfirmDialog logoutDialog = new RenrenixConfirmDialog(this);
            logoutDialog.setMessage(R.string.dialog_logoutconfirm);
            logoutDialog.setOnYesClickListener(this);
            logoutDialog.show();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keyed by the stored account id and set right after posting, so the hint is shown once
        // per account.
        if (!StorageHint.isSettingsHint1(StorageMy.getID())) {
            Messenger.sendMessage(Messenger.MESSAGE_SHOW_HINT, "settingshint1", RenrenixMainActivity.class);
            StorageHint.setSettingsHint1(StorageMy.getID());
        }
        GA.trackPage("/Preferences");
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the hosting parent activity instead of the default handling here.
        getParent().onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return getParent().onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.yes is the confirm dialog's button; the task is moved to the back before
        // App.cleanUp runs.
        if (v.getId() == R.id.yes) {
            moveTaskToBack(true);
            App.cleanUp();
        }
    }

    // ----------------------------------------------------------------------
    // Android bug workaround
    // ----------------------------------------------------------------------

    private int bgColor;
    private int summaryColor;
    private ListView prefsList;
    private Handler defaultHandler;
    private ListAdapter defaultAdapter;
    /**
     * Lets the original handler process the message first, so the list is already bound when it is
     * restyled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (defaultHandler != null) {
                defaultHandler.handleMessage(msg);
            }
            styleBugWorkAround((ViewGroup) getWindow().getDecorView());
        }

    };

    /**
     * Walks the tree depth-first, recursing into each child group before checking its id, and sets
     * bgColor on every ViewGroup visited, including the decor view. A child with id
     * android.R.id.list that is a ListView has its current adapter stored and wrapped.
     */
    private void styleBugWorkAround(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                styleBugWorkAround((ViewGroup) child);
            }
            if (child.getId() == android.R.id.list) {
                if (child instanceof ListView) {
                    prefsList = (ListView) child;
                    defaultAdapter = prefsList.getAdapter();
                    prefsList.setAdapter(new DefaultAdapterWrapper());
                    // setOverScrollMode is available from API level 9, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        prefsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                }
            }
        }
        viewGroup.setBackgroundColor(bgColor);
    }

    /**
     * Delegates every call to the stored adapter and changes only getView, where summary text gets
     * summaryColor; rows without a summary view come back untouched.
     */
    private class DefaultAdapterWrapper extends BaseAdapter {

        @Override
        public int getCount() {
            return defaultAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return defaultAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return defaultAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = defaultAdapter.getView(position, convertView, parent);
            TextView summary = (TextView) v.findViewById(android.R.id.summary);
            if (summary != null) {
                summary.setTextColor(summaryColor);
            }
            return v;
        }

        /**
         * Observers are registered on the stored adapter itself, so its change notifications still
         * reach the list.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            defaultAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            defaultAdapter.registerDataSetObserver(observer);
        }

        @Override
        public boolean isEmpty() {
            return defaultAdapter.isEmpty();
        }

        @Override
        public boolean hasStableIds() {
            return defaultAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // The view type count and item types come from the stored adapter, so the recycled
            // views it receives match the ones it built.
            return defaultAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return defaultAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return defaultAdapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return defaultAdapter.areAllItemsEnabled();
        }

    }

}
