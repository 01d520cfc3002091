/*
 * Builds a user profile screen that serves both the signed-in user's own profile and someone
 * else's, switching layout, empty-list texts and actions on whether the shown user's id equals the
 * stored own id. viewCreated wires the section holders and action buttons from cached data and the
 * locally stored friendship status; start then runs an async task that fetches the full user,
 * replaces the user field and refills the sections through fillUserData. The four action buttons
 * are multi-state: every state is registered on all four, initButtons picks a state per button
 * from the friendship status, and queued or finished friendship jobs switch buttons to a waiting
 * state or rebuild them. Clicks from dividers, groups and buttons all land in one onClick that
 * dispatches on the view id.
 */
package com.renrenix.ui.profile;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.R;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.classes.SocialNetworkAccount;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.controllers.job.DeletePhotoAsyncJob;
import com.renrenix.controllers.job.FriendshipAsyncJob;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.adapters.UsersAdapter;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.RenrenixConfirmDialog;
import com.renrenix.ext.ui.MultyStateButton;
import com.renrenix.ext.ui.ProfileImage;
import com.renrenix.ext.ui.ProfileInfo;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.ItemsGroupHolder;
import com.renrenix.lists.holders.LastcheckinGroupHolder;
import com.renrenix.lists.holders.LeadersGroupHolder;
import com.renrenix.lists.holders.MyProfileInfo;
import com.renrenix.lists.holders.PearksGroupHolder;
import com.renrenix.lists.holders.PhotosGroupHolder;
import com.renrenix.lists.holders.ProfileSocialHolder;
import com.renrenix.lists.holders.UsersGroupHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.TabsFragment;
import com.renrenix.ui.autorization.OAuthFragment;
import com.renrenix.ui.autorization.SplashFragment;
import com.renrenix.ui.chat.ChatDialogFragment;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.map.MapFragment;
import com.renrenix.ui.people.ApprovedPeopleListFragment;
import com.renrenix.ui.people.PeopleListFragment;
import com.renrenix.ui.places.CheckinListFragment;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.places.NearPlacesListFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.util.Vector;

public abstract class UserinfoBaseFragment extends RenrenixFragment implements View.OnClickListener, MessageListener, ItemsGroupHolder.OnItemClickListener {

	/**
	 * Shown user; subclasses must set it before viewCreated, which reads its id at once, and it is
	 * replaced when the background fetch returns a non-null result.
	 */
	protected User user;
	protected ProfileImage profileImage;
	protected ProfileInfo profileInfo;
	protected MyProfileInfo myProfileInfo;
	/**
	 * Two-by-two action button grid on the profile image; the second row is shown or hidden as a
	 * whole through showLine2.
	 */
	protected MultyStateButton button11, button12, button21, button22;
	protected DividerHolder lastCheckinDivider, photosDivider, friendsDivider, leadersDivider, pearksDivider, groupDivider;
	protected PhotosGroupHolder photosGroup;
	protected UsersGroupHolder friendsGroup;
	protected LeadersGroupHolder leadersGroup;
	protected PearksGroupHolder pearksGroup;
	/**
	 * Mutually exclusive: full is shown once the user is extended, loader while only partial data
	 * is present.
	 */
	protected View full, loader;
	/**
	 * True when the shown user is the signed-in user; decides layout, empty texts and which empty
	 * placeholders are clickable.
	 */
	protected boolean isI;
	/**
	 * Negative view ids given to the section holders and their empty placeholders so onClick can
	 * tell them apart from each other and from button state ids; every id here is distinct, so at
	 * most one branch of onClick matches.
	 */
	private static final int ID_LASTCHECKINHOLDER = -546444;
	private static final int ID_LASTCHECKINDIVIDER = -546438;
	private static final int ID_PHOTOS = -546439;
	private static final int ID_FRIENDS = -544670;
	private static final int ID_LEADERS = -544679;
	private static final int ID_PEARKS = -544688;
	private static final int ID_EMPTY_CHECKIN = -854876;
	private static final int ID_EMPTY_PHOTOS = -854877;
	private static final int ID_EMPTY_PEARKS = -854878;
	/**
	 * State ids for the multi-state buttons; the current state of a clicked friendship button is
	 * handed to FriendshipAsyncJob as its action, so these values also identify queued jobs in
	 * applyButtonsState.
	 */
	public static final int BUTTON_BLOCK = -10;
	public static final int BUTTON_UNBLOCK = -11;
	public static final int BUTTON_ADD = -3;
	public static final int BUTTON_REMOVE = -4;
	public static final int BUTTON_SENDED = -5;
	public static final int BUTTON_CONFIRM = -6;
	public static final int BUTTON_REJECT = -7;
	private static final int BUTTON_CHAT = -1;
	private static final int BUTTON_WAIT = -2;
	private static final int BUTTON_LOCATE = -12;
	private static final int BUTTON_NOLOCATE = -13;

	LastcheckinGroupHolder lastCheckinGroup;
	/**
	 * At most one fetch is kept alive: a new one cancels the old, and stop cancels the current
	 * one.
	 */
	protected UserInfoUpdater userInfoUpdater;

	// Switches to the map tab
	private final View.OnClickListener openMapTab = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used as the empty-placeholder action of the leaders group on the own profile.
			Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TAB, getString(R.string.tab_map_tag), TabsFragment.class);
		}
	};

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is not attached to container here.
		return inflater.inflate(R.layout.fragment_userinfo, null);
	}

	@Override
	public void viewCreated(View v, Bundle savedInstanceState) {
		// Needs user to be non-null before the view is created.
		isI = StorageMy.getID().equals(user.getId());

		myProfileInfo = new MyProfileInfo(v.findViewById(R.id.myProfileInfo));
		profileImage = (ProfileImage) v.findViewById(R.id.profileImage);
		profileInfo = (ProfileInfo) v.findViewById(R.id.profileInfo);

		button11 = profileImage.getButtons().getButton11();
		button12 = profileImage.getButtons().getButton12();
		button21 = profileImage.getButtons().getButton21();
		button22 = profileImage.getButtons().getButton22();

		// Own profile hides the photo and action buttons and keeps only the social block of
		// profileInfo; another user's profile hides myProfileInfo instead.
		if (isI) {
			profileImage.setVisibility(View.GONE);
			profileInfo.showSocialOnly();
			myProfileInfo.setCommonUserData(user);
		} else {
			myProfileInfo.getRoot().setVisibility(View.GONE);

			// Placeholder image depends on gender, for example a man without a photo file gets the
			// man placeholder.
			int defImage = user.isMan() ? R.drawable.nophoto_man_profile : R.drawable.nophoto_woman_profile;
			profileImage.setImage(user.getImageFile(), defImage);
			profileImage.showButtons(true);
			profileInfo.setCommonUserData(user);
		}

		full = v.findViewById(R.id.full);
		loader = v.findViewById(R.id.progress);

		lastCheckinDivider = new DividerHolder(v.findViewById(R.id.lastCheckinDivider));
		if (isI) {
			lastCheckinDivider.setTitle(R.string.checkins);
		} else {
			// Title is the gendered format string filled with the name prefixed by "@".
			String checkinsOf = user.isMan() ? getString(R.string.userinfobase_23) : getString(R.string.userinfobase_24);
			lastCheckinDivider.setTitle(String.format(checkinsOf, "@" + user.getName()));
		}
		lastCheckinDivider.setId(ID_LASTCHECKINDIVIDER);
		lastCheckinDivider.setOnClickListener(this);

		lastCheckinGroup = new LastcheckinGroupHolder(v.findViewById(R.id.lastCheckinGroup));
		// Only the own profile makes empty placeholders clickable; their ids route to the near
		// places list in onClick.
		if (isI) {
			lastCheckinGroup.setEmptyText(R.string.userinfobase_19);
			lastCheckinGroup.setEmptyId(ID_EMPTY_CHECKIN);
			lastCheckinGroup.setOnEmptyClickListener(this);
		} else {
			lastCheckinGroup.setEmptyText(R.string.userinfobase_16);
		}
		lastCheckinGroup.setId(ID_LASTCHECKINHOLDER);
		lastCheckinGroup.setOnClickListener(this);

		photosDivider = new DividerHolder(v.findViewById(R.id.photosDivider));
		photosDivider.setTitle(R.string.photos);
		photosDivider.setId(ID_PHOTOS);
		photosDivider.setOnClickListener(this);
		photosGroup = new PhotosGroupHolder(v.findViewById(R.id.photosGroup));
		if (isI) {
			photosGroup.setEmptyText(R.string.userinfobase_17);
			photosGroup.setEmptyId(ID_EMPTY_PHOTOS);
			photosGroup.setOnEmptyClickListener(this);
		} else {
			photosGroup.setEmptyText(R.string.userinfobase_14);
		}
		photosGroup.setOnItemClickListener(this);

		View frdivider = v.findViewById(R.id.friendsDivider);

		friendsDivider = new DividerHolder(frdivider);
		friendsDivider.setTitle(R.string.friends);
		friendsDivider.setId(ID_FRIENDS);
		friendsDivider.setOnClickListener(this);
		View frgroup = v.findViewById(R.id.friendsGroup);
		friendsGroup = new UsersGroupHolder(frgroup);
		// Divider and group share one id, so clicking either opens the same friends list.
		friendsGroup.setId(ID_FRIENDS);
		friendsGroup.setOnClickListener(this);
		if (isI) {
			friendsGroup.setEmptyText(R.string.userinfobase_18);
		} else {
			friendsGroup.setEmptyText(R.string.userinfobase_15);
		}

		// The friends section is hidden on the own profile, though its holders are still filled by
		// fillUserData.
		if (isI) {
			frdivider.setVisibility(View.GONE);
			frgroup.setVisibility(View.GONE);
		}

		leadersDivider = new DividerHolder(v.findViewById(R.id.leadersDivider));
		leadersDivider.setTitle(R.string.leaders_04);
		leadersDivider.setId(ID_LEADERS);
		leadersDivider.setOnClickListener(this);
		leadersGroup = new LeadersGroupHolder(v.findViewById(R.id.leadersGroup));

		if (isI) {
			leadersGroup.setEmptyText(R.string.userinfobase_13);
			leadersGroup.setOnEmptyClickListener(openMapTab);
		} else {
			leadersGroup.setEmptyText(R.string.userinfobase_26);
		}

		pearksDivider = new DividerHolder(v.findViewById(R.id.pearksDivider));
		pearksDivider.setTitle(R.string.userinfobase_20);
		pearksDivider.setId(ID_PEARKS);
		pearksDivider.setOnClickListener(this);
		pearksGroup = new PearksGroupHolder(v.findViewById(R.id.pearksGroup));

		if (isI) {
			pearksGroup.setEmptyText(R.string.userinfobase_22);
			pearksGroup.setEmptyId(ID_EMPTY_PEARKS);
			pearksGroup.setOnEmptyClickListener(this);
		} else {
			pearksGroup.setEmptyText(R.string.userinfobase_21);
		}

		// Friendship status comes from the local database as a string and is parsed with valueOf;
		// null means no stored relation.
		String sts = UsersDatabase.instance().getFriendStatus(user.getId());
		FriendStatus fst = sts != null ? FriendStatus.valueOf(sts) : null;


		// Photos and last checkin are visible only for approved, blocked or invisible friends, or
		// on the own profile; pending or unknown relations hide both.
		if (FriendStatus.approve.equals(fst) || FriendStatus.blocked.equals(fst) || FriendStatus.invisible.equals(fst) || isI) {
			photosDivider.showHolder(true);
			photosGroup.showHolder(true);
			lastCheckinDivider.showHolder(true);
			lastCheckinGroup.showHolder(true);
		} else {
			photosDivider.showHolder(false);
			photosGroup.showHolder(false);
			lastCheckinDivider.showHolder(false);
			lastCheckinGroup.showHolder(false);
		}

		// Shows cached data first, or the loader if the user is not extended yet; the fresh copy
		// arrives later via UserInfoUpdater.
		fillUserData();
		// Must run after the holders are built, as it reads profileImage and sets button states.
		initButtonsStates();
	}

	@Override
	public void start() {
		// Refetches each time the fragment starts, so data is refreshed after returning to it.
		updateUserData();
	}

	@Override
	public void stop() {
		if (userInfoUpdater != null) userInfoUpdater.cancel();
	}

	private void updateUserData() {
		// Cancels an earlier fetch so an older result cannot overwrite a newer one.
		if (userInfoUpdater != null) userInfoUpdater.cancel();
		userInfoUpdater = new UserInfoUpdater();
		userInfoUpdater.execute();
	}

	/**
	 * Fetches the full user by id off the main thread and, on success, replaces user and redraws
	 * the sections.
	 */
	private class UserInfoUpdater extends RenrenixAsyncTask<Void, Void, User> {

		public UserInfoUpdater() {
			super(getRenrenixActivity());
		}

		@Override
		protected User doInBackground(Void... params) {
			return UserAPI.getFullUserData(user.getId());
		}

		@Override
		protected void postExecute(User result) {
			// A null result, such as a failed request, keeps the current data and view unchanged.
			if (result != null) {
				user = result;
				// Subclass hook runs before the sections are refilled, with the new user already
				// stored.
				userUpdated(user);
				fillUserData();
			}
		}
	}

	/**
	 * Empty by default; subclasses override it to react to freshly fetched data.
	 */
	protected void userUpdated(User user) {}

	/**
	 * Fills every section from user when it is extended, else shows only the loader; safe to call
	 * repeatedly because the social block is cleared before rebuilding.
	 */
	protected void fillUserData() {
		if (user.isExtended()) {
			full.setVisibility(View.VISIBLE);
			loader.setVisibility(View.GONE);

			if (isI) {
				myProfileInfo.setCommonUserData(user);
			} else {
				profileInfo.setCommonUserData(user);
			}
			profileInfo.clearSocial();

			// Accounts are added in the order of the available networks, skipping networks the
			// user has no account for.
			for (SocialNetwork.SN sn : SocialNetwork.getAvaliableNetworks().keyOrder()) {
				SocialNetworkAccount account = user.getSocialNetworkAccounts().get(sn);
				if (account != null) {
					ProfileSocialHolder social = ProfileSocialHolder.createSocial(getRenrenixActivity(), account);

					// Expired tokens are flagged and made clickable to reconnect only on the own
					// profile; other users' expired accounts are shown as normal.
					if (!account.isLiveToken() && isI) {
						social.showExpired(true);
						social.setOnClickListener(new ReconnectToSN(account));
					}

					profileInfo.addSocial(social);
				}
			}

			// Phone entry is added after all social networks.
			if (user.hasPhone()) {
				ProfileSocialHolder social = ProfileSocialHolder.createPhone(getRenrenixActivity(), user.getPhone());
				profileInfo.addSocial(social);
			}

			lastCheckinDivider.setCount(user.getCheckInCount());
			lastCheckinGroup.setLastCheckin(user.getLastCheckin());

			photosDivider.setCount(user.getPhotoCount());
			photosGroup.setItems(user.getPhotos());

			friendsDivider.setCount(user.getFriends().size());
			friendsGroup.setItems(user.getFriends());

			// Count is friends plus one, shown only when there is at least one friend; for example
			// three friends show 4, zero friends hide the count.
			int lc = (user.getFriends().size() + 1);
			if (lc > 1) {
				leadersDivider.showCount(true);
				leadersDivider.setCount(lc);
			} else {
				leadersDivider.showCount(false);
			}

			leadersGroup.setLeaders(user.getLeaders(), user.getId());

			pearksDivider.setCount(user.getBadges().size());
			pearksGroup.setItems(user.getBadges());
		} else {
			full.setVisibility(View.GONE);
			loader.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Shared by all friendship states: queues a job carrying the button's current state as its
	 * action, then locks the button in the disabled waiting state until handleMessage rebuilds the
	 * buttons.
	 */
	private View.OnClickListener onFriendAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AsyncController.execute(new FriendshipAsyncJob(((MultyStateButton) v).getCurentState(), user));
			((MultyStateButton) v).setState(BUTTON_WAIT);
		}
	};


	/**
	 * Registers a state on all four buttons, so any button can take any state.
	 */
	private void addStateToButtons(int id, MultyStateButton.ButtonState state) {
		button11.addState(id, state);
		button12.addState(id, state);
		button21.addState(id, state);
		button22.addState(id, state);
	}

	/**
	 * Registers every state, then picks states from the friendship status, then overrides with
	 * waiting for jobs still queued; this order matters, as applyButtonsState compares against
	 * states set by initButtons.
	 */
	private void initButtonsStates() {
		MultyStateButton.ButtonState chat = new MultyStateButton.ButtonState(getString(R.string.userinfobase_01), BUTTON_CHAT, this);
		addStateToButtons(BUTTON_CHAT, chat);

		MultyStateButton.ButtonState add = new MultyStateButton.ButtonState();
		add.text = getString(R.string.userinfobase_02);
		add.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_ADD, add);

		MultyStateButton.ButtonState sended = new MultyStateButton.ButtonState();
		sended.text = getString(R.string.userinfobase_03);
		sended.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_SENDED, sended);

		MultyStateButton.ButtonState remove = new MultyStateButton.ButtonState();
		remove.text = getString(R.string.userinfobase_04);
		remove.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_REMOVE, remove);

		MultyStateButton.ButtonState wait = new MultyStateButton.ButtonState();
		wait.text = getString(R.string.userinfobase_05);
		// Waiting and no-location states are disabled and have no listener.
		wait.enabled = false;
		addStateToButtons(BUTTON_WAIT, wait);

		MultyStateButton.ButtonState confirm = new MultyStateButton.ButtonState();
		confirm.text = getString(R.string.userinfobase_06);
		confirm.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_CONFIRM, confirm);

		MultyStateButton.ButtonState reject = new MultyStateButton.ButtonState();
		reject.text = getString(R.string.userinfobase_07);
		reject.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_REJECT, reject);

		MultyStateButton.ButtonState loc = new MultyStateButton.ButtonState();
		loc.text = Res.S(R.string.userinfobase_25);
		// Locate and chat route to this fragment's onClick, which matches their state ids.
		loc.onClickListener = this;
		addStateToButtons(BUTTON_LOCATE, loc);

		MultyStateButton.ButtonState disabled = new MultyStateButton.ButtonState();
		disabled.text = getString(R.string.userinfobase_29);
		disabled.enabled = false;
		addStateToButtons(BUTTON_NOLOCATE, disabled);

		MultyStateButton.ButtonState block = new MultyStateButton.ButtonState();
		block.text = getString(R.string.userinfobase_10);
		block.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_BLOCK, block);

		MultyStateButton.ButtonState unblock = new MultyStateButton.ButtonState();
		unblock.text = getString(R.string.userinfobase_11);
		unblock.onClickListener = onFriendAction;
		addStateToButtons(BUTTON_UNBLOCK, unblock);

		initButtons();
		applyButtonsState();
	}

	/**
	 * Chooses button states from the stored friendship status; also rerun after each finished
	 * friendship job.
	 */
	private void initButtons() {
		UsersAdapter uaq = UsersDatabase.instance();
		String sts = uaq.getFriendStatus(user.getId());
		FriendStatus fst = sts != null ? FriendStatus.valueOf(sts) : null;

		// Friend-like statuses: chat, locate (or disabled if no known location), block or unblock,
		// and remove, with both rows shown.
		if (FriendStatus.approve.equals(fst) || FriendStatus.blocked.equals(fst) || FriendStatus.invisible.equals(fst)) {
			button11.setState(BUTTON_CHAT);
			Location userLoc = UsersDatabase.instance().getLocationByUserID(user.getId());
			if (RenrenixUtils.isNullLocation(userLoc)) {
				button12.setState(BUTTON_NOLOCATE);
			} else {
				button12.setState(BUTTON_LOCATE);
			}

			if (FriendStatus.blocked.equals(fst)) {
				button21.setState(BUTTON_UNBLOCK);
			} else {
				button21.setState(BUTTON_BLOCK);
			}

			button22.setState(BUTTON_REMOVE);
			button22.setVisibility(View.VISIBLE);
			profileImage.getButtons().showLine2(true);

		} else if (FriendStatus.query.equals(fst)) {
			button11.setState(BUTTON_CONFIRM);
			button12.setState(BUTTON_REJECT);
			button21.setState(BUTTON_CHAT);
			button22.setVisibility(View.INVISIBLE);
			profileImage.getButtons().showLine2(true);

		} else {
			if (FriendStatus.querysended.equals(fst)) {
				button11.setState(BUTTON_SENDED);
			} else {
				button11.setState(BUTTON_ADD);
			}
			button12.setState(BUTTON_CHAT);
			profileImage.getButtons().showLine2(false);
		}
	}

	// Puts buttons whose friendship action is still queued into the waiting state
	private void applyButtonsState() {
		// Scans the whole async queue; for each friendship job on this user, any button whose
		// current state equals the job's action switches to waiting.
		for (int i = 0; i < AsyncController.getQueue().size(); i++) {
			AsyncJob abstractJob = AsyncController.getQueue().get(i);

			if (abstractJob instanceof FriendshipAsyncJob) {
				FriendshipAsyncJob fsjob = (FriendshipAsyncJob) abstractJob;

				if (fsjob.getUser().getId().equals(user.getId())) {
					int action = fsjob.getAction();

					if (button11.getCurentState() == action) button11.setState(BUTTON_WAIT);
					if (button12.getCurentState() == action) button12.setState(BUTTON_WAIT);
					if (button21.getCurentState() == action) button21.setState(BUTTON_WAIT);
					if (button22.getCurentState() == action) button22.setState(BUTTON_WAIT);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The ifs are independent, but since every id compared is distinct only one branch can
		// match a given view.
		if (id == BUTTON_CHAT) {
			GA.trackClick("User > Chat");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ChatDialogFragment.getFragment(user));
		}

		// Photos divider opens the gallery only when there is at least one photo; -1 is passed in
		// place of a tapped position.
		if (id == ID_PHOTOS && user.getPhotos().size() > 0) {
			GA.trackClick("User > Photos");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, GalleryFragment.getFragment(user, -1));
		}

		if (id == ID_FRIENDS) {
			GA.trackClick("User > Friends");
			// Own profile opens the approved people list; others get a list built from the fetched
			// friends with a titled "@" name.
			if (isI) {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new ApprovedPeopleListFragment());
			} else {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PeopleListFragment.get(getString(R.string.userinfobase_12, "@" + user.getName()), user.getFriends()));
			}
		}

		if (id == BUTTON_LOCATE) {
			GA.trackClick("User > Locate");
			// Three messages are sent in order: open the tabs, switch to the map tab, then center
			// the map on this user.
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TAB, Res.S(R.string.tab_map_tag), TabsFragment.class);
			Messenger.sendMessage(Messenger.MESSAGE_LOCATE_TO, user, MapFragment.class);
		}

		// Both checkin clicks need a last checkin; the divider opens a checkin list holding only
		// that one checkin.
		if (id == ID_LASTCHECKINHOLDER && user.getLastCheckin() != null) {
			GA.trackClick("User > Last checkin");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, CheckininfoFragment.getFragment(user.getLastCheckin().getId()));
		}

		if (id == ID_LASTCHECKINDIVIDER && user.getLastCheckin() != null) {
			GA.trackClick("User > Checkins list");
			Vector<Checkin> one = new Vector<Checkin>();
			one.add(user.getLastCheckin());
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, CheckinListFragment.getFragment(user, one));
		}

		// Leaders list opens only with more than one leader.
		if (id == ID_LEADERS && user.getLeaders().size() > 1) {
			GA.trackClick("User > Leaders");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, LeadersFragment.getFragment(user));
		}

		if (id == ID_PEARKS) {
			GA.trackClick("User > Pearks");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PearksFragment.getFragment(isI, user.getBadges()));
		}

		// Empty placeholders with ids exist only on the own profile, and all three lead to the
		// near places list.
		if (id == ID_EMPTY_CHECKIN || id == ID_EMPTY_PHOTOS || id == ID_EMPTY_PEARKS) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, new NearPlacesListFragment());
		}
	}

	@Override
	public void handleMessage(Message message, int id, Object obj) {
		// MESSAGE_ASYNC_CALLBACK matches the filter returned by getFilter.
		if (id == Messenger.MESSAGE_ASYNC_CALLBACK) {
			// Any finished friendship job rebuilds the buttons from the updated status, which also
			// clears waiting states.
			if (obj instanceof FriendshipAsyncJob) {
				initButtons();
			}

			// A photo deletion triggers a refetch only if the deleted photo is in this user's
			// list.
			if (obj instanceof DeletePhotoAsyncJob && user != null) {
				DeletePhotoAsyncJob job = (DeletePhotoAsyncJob) obj;
				if (user.getPhotos().contains(job.getPhoto())) {
					updateUserData();
				}
			}
		}
	}

	@Override
	public int getFilter() {
		return Messenger.MESSAGE_ASYNC_CALLBACK;
	}

	@Override
	public void onItemClick(ItemsGroupHolder<?> itemsGroupHolder, Vector<?> items, int position) {
		// Only the photos group is handled; the tapped position opens the gallery at that photo.
		if (itemsGroupHolder.equals(photosGroup)) {
			GA.trackClick("User > Photo");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, GalleryFragment.getFragment(user, position));
		}
	}

	/**
	 * Click action for an expired social account: asks for confirmation, then starts the rebind
	 * authorization for that network.
	 */
	private class ReconnectToSN implements View.OnClickListener {

		private SocialNetwork socialNetwork;

		public ReconnectToSN(SocialNetwork socialNetwork) {
			this.socialNetwork = socialNetwork;
		}

		@Override
		public void onClick(View v) {
			RenrenixConfirmDialog dialog = new RenrenixConfirmDialog(getRenrenixActivity());
			dialog.setYesText(R.string.enter);
			dialog.setNoText(R.string.cancel);
			dialog.setMessage(getString(R.string.userinfobase_27, socialNetwork.getName()));
			dialog.setOnYesClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Link fetch runs with the rebind action so the new token is bound to the
					// existing account.
					SplashFragment.AuthLinkGetter getter = new SplashFragment.AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REBIND);
					getter.execute(socialNetwork);
				}
			});
			dialog.show();
		}
	}
}
