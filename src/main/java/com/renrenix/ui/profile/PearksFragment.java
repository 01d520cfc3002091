/*
 * Shows a grid of badges for a profile, with the earned badges first and the rest of the grid
 * filled by empty slots up to the configured badge total. create records the real badge count
 * before padding. viewCreated uses that count to choose the hint text, which is shown only on the
 * signed-in user's own screen. Every grid cell gets a new BadgeHolder, and the back button posts
 * MESSAGE_OPEN_TABS.
 */
package com.renrenix.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.BadgeHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class PearksFragment extends RenrenixFragment implements View.OnClickListener {

    /**
     * Argument keys written by getFragment and read back in create.
     */
    private static final String EXTRA_ISI = "IS_I";
    private static final String EXTRA_PEARKS = "EXTRA_PEARKS";

    private boolean isI;
    private Vector<Badge> pearks;
    /**
     * Number of earned badges, taken before null slots are added.
     */
    private int pearksCount;

    private GridView gridView;

    @Override
    public void create(Bundle savedInstanceState) {
        isI = getArgs().getBoolean(EXTRA_ISI);
        pearks = (Vector<Badge>) getArgs().getSerializable(EXTRA_PEARKS);
        // Must be read before the padding loop. For example, 3 earned badges with a badge count of
        // 10 leave pearksCount at 3 while the grid has 10 cells. If the vector already holds that
        // many entries, nothing is added.
        pearksCount = pearks.size();
        // Pad with empty slots up to the total number of badges
        while (pearks.size() < App.getConfig().getBadgeCount()) {
            pearks.add(null);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badges, null);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new PearksAdapter());

        TextView hint = (TextView) view.findViewById(R.id.hint);
        // The hint appears only when isI is set: one text when no badge is earned yet, another
        // otherwise. For other users it is hidden.
        if (isI) {
            if (pearksCount == 0) {
                hint.setText(R.string.userinfobase_22);
            } else {
                hint.setText(R.string.userinfobase_28);
            }
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.setBarTitle(R.string.pearks_01);
        bar.showTitleImage(false);
        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);
        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public void start() {
        super.start();
        GA.trackPage("/Pearks");
    }

    /**
     * View id of the back button, matched in onClick.
     */
    private static final int ID_BACK = -9671268;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ID_BACK) {
            GA.trackClick("Bar > Back");
            Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);

        }
    }

    /**
     * Stores isI and the vector as arguments under the keys that create reads.
     */
    public static PearksFragment getFragment(boolean isI, Vector<Badge> pearks) {
        PearksFragment fragment = new PearksFragment();
        fragment.addArgument(EXTRA_ISI, isI);
        fragment.addArgument(EXTRA_PEARKS, pearks);
        return fragment;
    }

    // ----------------------------------------------------------------------
    // Adapter
    // ----------------------------------------------------------------------

    private class PearksAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Includes the null padding, so the grid spans at least the configured badge count.
            return pearks.size();
        }

        @Override
        public Badge getItem(int position) {
            return pearks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Badge badge = getItem(position);

            // A null slot is drawn as an empty badge. Both branches build a new holder and ignore
            // convertView.
            if (badge == null) {
                BadgeHolder holder = new BadgeHolder(getRenrenixActivity());
                holder.setEmptyBadge();
                return holder.getRoot();
            } else {
                BadgeHolder holder = new BadgeHolder(getRenrenixActivity());
                holder.setBadge(badge);
                return holder.getRoot();
            }
        }

    }

}
