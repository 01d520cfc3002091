/*
 * Lists the user's available social networks below a leading entry for phone contacts, and starts
 * an invite through the one chosen. start runs CheckSocialNetworks, which fetches the user's
 * linked accounts and builds the rows; stop cancels it. A null item stands for the contacts entry
 * and opens ShareToContactsFragment. Any other row runs CheckSocialNetwork, which either fetches a
 * link to bind the network or posts the invite straight away. When the user has no linked account
 * at all, no rows are built and the empty text is shown instead.
 */
package com.renrenix.ui.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.AuthLink;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.classes.SocialNetworkAccount;
import com.renrenix.controllers.job.WallPostJob;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.ListViewGroup;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.autorization.OAuthFragment;
import com.renrenix.ui.autorization.SplashFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class ShareToFriendsFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Negative so it cannot equal a positive generated resource id.
	 */
	private static final int ID_BACK = -232123;

	/**
	 * Assigned only in CheckSocialNetworks.postExecute, when rows exist; onItemClick reads it.
	 */
	private InviteFriendsAdapter adapter;
	private CheckSocialNetworks checkSocialNetworks;
	private ListViewGroup listViewGroup;

	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#createView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, null);
	}
	
	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#viewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void viewCreated(View v, Bundle savedInstanceState) {
		listViewGroup = new ListViewGroup(v.findViewById(R.id.listViewGroup));
		listViewGroup.setOnItemClickListener(this);
		listViewGroup.setEmptyText(R.string.share_01);
	}

	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#setUpBar(com.renrenix.ui.RenrenixActivity, com.renrenix.ext.ui.Bar)
	 */
	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.label_shareToFriends1);
		
		BarButton bb = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		bb.setImage(R.drawable.ic_back);
		bb.setOnClickListener(this);
		
		bar.addButtonToLeft(bb);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}
	
	/* (non-Javadoc)
	 * @see com.renrenix.uihierarchy.RenrenixFragment#start()
	 */
	@Override
	public void start() {
		// A new task on every start, so returning to the screen refreshes the rows; stop cancels
		// the task held here, which start creates.
		checkSocialNetworks = new CheckSocialNetworks();
		checkSocialNetworks.execute();
		GA.trackPage("/ShareToFriends");
	}

	@Override
	public void stop() {
		checkSocialNetworks.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SocialNetworkItem item = adapter.getItem(position);
		// The null entry is the contacts row that CheckSocialNetworks puts first.
		if (item == null) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new ShareToContactsFragment());
		} else {
			new CheckSocialNetwork().execute(item.sn);
		}
	}
	
	/**
	 * hasMore is true when the user has no linked account for that network yet; the adapter shows
	 * an arrow only for such rows.
	 */
	private static class SocialNetworkItem {
		private SocialNetwork sn;
		private boolean hasMore;
		
		public SocialNetworkItem(SocialNetwork sn, boolean hasMore) {
			this.sn = sn;
			this.hasMore  = hasMore;
		}
	}
	
	private class InviteFriendsAdapter extends BaseAdapter {
		private Vector<SocialNetworkItem> items;
		
		public InviteFriendsAdapter(Vector<SocialNetworkItem> items) {
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SocialNetworkItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SocialNetworkItem item = getItem(position);

			View view = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.item_socialnetwork, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView name = (TextView) view.findViewById(R.id.name);
			View arrow = view.findViewById(R.id.arrow);
			
			// The contacts row has text only, with no icon, and always shows the arrow.
			if (item == null) {
				icon.setVisibility(View.GONE);
				name.setText(R.string.invitefriends_05);
				arrow.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(item.sn.getIconResId());
				name.setText(item.sn.getName());
				if (item.hasMore) {
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.GONE);
				}
			}
			
			return view;
		}
		
	}
	
	/**
	 * Decides whether the chosen network must be bound before inviting. The network is kept in a
	 * field because postExecute receives only the link.
	 */
	private class CheckSocialNetwork extends RenrenixAsyncTask<SocialNetwork, Void, AuthLink> {
		private SocialNetwork socialNetwork;

		public CheckSocialNetwork() {
			super(getRenrenixActivity());
		}

		@Override
		protected void preExecute() {
			showProgressDialog(getRenrenixActivity(), getRenrenixActivity().getString(R.string.wait), true);
		}

		@Override
		protected AuthLink doInBackground(SocialNetwork... params) {
			socialNetwork = params[0];
			Vector<SocialNetworkAccount> snaccounts = UserAPI.listSocialNetworkAccounts(App.getI().getId());
			boolean needBind = true;
			// Binding is skipped only if some account has the same network and a live token. For
			// example, an account for that network whose token has expired leaves needBind true.
			for (SocialNetworkAccount snaccount : snaccounts) {
				if (snaccount.getSn().equals(socialNetwork.getSn()) && snaccount.isLiveToken()) {
					needBind = false;
					break;
				}
			}
			
			// A bind link is fetched only when binding is needed; null tells postExecute that the
			// network is already usable.
			return needBind ? UserAPI.getBindNewSocialLink(socialNetwork) : null;
		}

		@Override
		protected void postExecute(AuthLink result) {
			if (result != null) {
				// A link means binding is needed: the sign-in's link getter opens the OAuth flow,
				// asking first when the server says the account belongs to another user; otherwise
				// the invite goes straight to the wall.
				new SplashFragment.AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_INVITE).execute(socialNetwork);
			} else {
				WallPostJob.invitePost(socialNetwork);
			}
		}
	}

	private class CheckSocialNetworks extends RenrenixAsyncTask<Void, Void, Vector<SocialNetworkItem>> {

		public CheckSocialNetworks() {
			super(listViewGroup);
		}
		
		@Override
		protected void preExecute() {
			listViewGroup.showLoader();
		}
		
		@Override
		protected Vector<SocialNetworkItem> doInBackground(Void... params) {
			Vector<SocialNetworkAccount> snaccounts = UserAPI.listSocialNetworkAccounts(App.getI().getId());
			
			Vector<SocialNetworkItem> items = null;
			
			// With no linked accounts, items stays null and postExecute shows the empty text.
			// Otherwise the list starts with the null contacts entry, followed by one item per
			// available network in keyOrder. With three networks and an account on one of them,
			// that gives four rows, and two of them get an arrow.
			if (snaccounts.size() != 0) {
				items = new Vector<SocialNetworkItem>();
				items.add(null);
				for (SocialNetwork.SN key : SocialNetwork.getAvaliableNetworks().keyOrder()) {
					boolean hasMore = true;
					for (SocialNetworkAccount snaccount : snaccounts) {
						if (snaccount.getSn().equals(key)) {
							hasMore = false;
							break;
						}
					}
					items.add(new SocialNetworkItem(SocialNetwork.getAvaliableNetworks().get(key), hasMore));
				}
			}
			
			return items;
		}
		
		@Override
		protected void postExecute(Vector<SocialNetworkItem> result) {
			// A non-null result always holds at least the contacts entry, so the list is shown
			// rather than the empty text.
			if (result != null){
				listViewGroup.showListView();
				adapter = new InviteFriendsAdapter(result);
				listViewGroup.setAdapter(adapter);
			} else {
				listViewGroup.showEmptyText();
			}
		}
	}
	
	/**
	 * Entry point that opens a new instance of this screen through Messenger.
	 */
	public static void showFragment() {
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new ShareToFriendsFragment());
	}
	
	/**
	 * Each call returns a new listener that opens this screen when clicked.
	 */
	public static View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment();
			}
		};
	}
}
