/*
 * Lists pending place invites passed in by getFragment and lets the user accept or decline each
 * one. Each row's buttons hand an AcceptInvitePlaceJob or CanceltInvitePlaceJob to
 * AsyncController. Nothing changes locally until the finished job comes back as a
 * MESSAGE_ASYNC_CALLBACK through the MessageListener methods. handleMessage then removes the
 * invite if the job succeeded, goes back once none remain, and refreshes the list.
 */
package com.renrenix.ui.places;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Invite;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.AcceptInvitePlaceJob;
import com.renrenix.controllers.job.CanceltInvitePlaceJob;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.InviteHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class InviteListFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener, MessageListener{

    private static final String EXTRA_INVITES = "EXTRA_INVITES";
	private static final int ID_BACK = -112339;

    private ListView listView;
    private InvitesAdapter adapter;
    /**
     * The adapter and handleMessage share this local list; rows disappear only after handleMessage
     * removes entries from it.
     */
    private Vector<Invite> invite = new Vector<Invite>();

    @Override
    public void create(Bundle state) {
    	// Copies the invites into the local vector, so later removals leave the argument vector
    	// untouched.
    	invite.addAll((Vector<Invite>)getArgs().getSerializable(EXTRA_INVITES));
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.setBarTitle(App.getAppContext().getString(R.string.invitelist_01));
    	bar.showTitleImage(false);
        bar.setBarType(Bar.TYPE_NORMAL);

        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);

        BarButton invisible = BarButton.createInvisible(getRenrenixActivity());
        bar.addButtonToRight(invisible);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, null);
    }

    @Override
    public void viewCreated(View contentView, Bundle savedInstanceState) {

        listView = (ListView) contentView.findViewById(R.id.list);
        adapter = new InvitesAdapter();
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }
    @Override
    public void start() {
    	super.start();
    	GA.trackPage("/InvitesList");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == ID_BACK) {
    		GA.trackClick("Bar > Back");
    		Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
    	}
    }

    private class InvitesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return invite.size();
        }

        @Override
        public Invite getItem(int position) {
            return  invite.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the two anonymous listeners capture this row's invite; it shadows
            // the field of the same name.
            final Invite invite = getItem(position);

            InviteHolder holder = InviteHolder.get(getRenrenixActivity(), convertView);
            holder.setInvite(invite);
            // Listeners are set on every bind, so a row always acts on its current invite.
            holder.setOnAcceptCLickListiner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsyncController.execute(new AcceptInvitePlaceJob(invite));
                }
            });
            holder.setOnCancelCLickListiner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsyncController.execute(new CanceltInvitePlaceJob(invite));
                }
            });

            // Example: a single invite gets the full background; three invites get top, center and
            // bottom.
            setBackground(holder, position, R.drawable.bg_listitem_top, R.drawable.bg_listitem_center, R.drawable.bg_listitem_bottom, R.drawable.bg_listitem_full);

            return holder.getRoot();
        }

        /**
         * The center background is applied first as the default, and the first/last checks then
         * override it.
         */
        public void setBackground(InviteHolder holder, int position, int top, int center, int bottom, int full) {
            boolean isFirst = isFirst(position);
            boolean isLast = isLast(position);

            holder.setBackground(center);
            if (isFirst && isLast) {
                holder.setBackground(full);
            } else {
                if (isFirst) {
                    holder.setBackground(top);
                }
                if (isLast) {
                    holder.setBackground(bottom);
                }
            }
        }

        public boolean isFirst(int position) {
            return position == 0;
        }

        public boolean isLast(int position) {
            // Compares against the count at bind time, so after a removal the new last row changes
            // background only when it is bound again.
            return position == getCount()-1;
        }
    }

    public static  RenrenixFragment getFragment(Vector<Invite> invites) {
    	RenrenixFragment fragment = new InviteListFragment();
    	fragment.addArgument(EXTRA_INVITES, invites);
    	return fragment;
    }

	/**
	 * Returns MESSAGE_ASYNC_CALLBACK, the only message id handleMessage acts on.
	 */
	@Override
	public int getFilter() {
		return Messenger.MESSAGE_ASYNC_CALLBACK;
	}

	@Override
	public void handleMessage(Message message, int messageId, Object object) {
        switch (messageId) {
        case Messenger.MESSAGE_ASYNC_CALLBACK:

            // A job that reports false leaves its invite in place, yet the list is still refreshed
            // below.
            if (object instanceof AcceptInvitePlaceJob && ((AcceptInvitePlaceJob) object).getResult()) {
                // Vector.remove matches with equals against the Invite the job was built with in
                // getView.
                invite.remove(((AcceptInvitePlaceJob)object).getInvite());
            }
            if (object instanceof CanceltInvitePlaceJob && ((CanceltInvitePlaceJob) object).getResult()) {
                invite.remove(((CanceltInvitePlaceJob)object).getInvite());
            }
            // Once the last invite is handled the screen closes itself; notifyDataSetChanged still
            // runs afterwards.
            if (invite.isEmpty()) {
                getRenrenixActivity().onBackPressed();
            }
            adapter.notifyDataSetChanged();
            break;

        default:
            break;
        }
	}

}
