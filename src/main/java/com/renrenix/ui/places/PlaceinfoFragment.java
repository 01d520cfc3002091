/*
 * Shows one place's details screen: a map, the people who are or were there, photos, comments, and
 * an action button that offers either check-in or chat. A cached Place, if there is one, is drawn
 * at once, and start always launches PlaceResolver to reload the place from the server, after
 * which fillFields redraws every section and applayButtonsState picks the button states. Clicks on
 * dividers, list items and buttons go through onClick or onItemClick and open other fragments
 * through Messenger. A successful CheckinTask reloads the place and moves the open-chat flag to
 * this place's chat, and async-job callbacks reload the place when they concern it.
 */
package com.renrenix.ui.places;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.CheckinResult;
import com.renrenix.classes.Photo;
import com.renrenix.classes.PhotoStub;
import com.renrenix.classes.Place;
import com.renrenix.classes.ServerChat;
import com.renrenix.classes.User;
import com.renrenix.classes.UserStub;
import com.renrenix.classes.XMPPChat;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.controllers.RenrenixCache;
import com.renrenix.controllers.job.AddChatAsyncJob;
import com.renrenix.controllers.job.DeletePhotoAsyncJob;
import com.renrenix.controllers.job.PostCommentToPlaceAsyncJob;
import com.renrenix.controllers.job.PostPhotoToPlaceAsyncJob;
import com.renrenix.controllers.job.SetChatStatusAsyncJob;
import com.renrenix.controllers.job.SetPlaceAddressAsyncJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.db.adapters.XMPPDatabaseAdapter;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.CheckinResultDialog;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.ext.ui.MultyStateButton;
import com.renrenix.ext.ui.PhotoMaker;
import com.renrenix.lists.holders.CommentsGroupHolder;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.ItemsGroupHolder;
import com.renrenix.lists.holders.PhotosGroupHolder;
import com.renrenix.lists.holders.PlaceinfoHolder;
import com.renrenix.lists.holders.UserPhotoHolder;
import com.renrenix.lists.holders.UsersGroupHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageLocation;
import com.renrenix.service.MessageService;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.chat.ChatDialogFragment;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.ui.people.PeoplesInPlaceFragment;
import com.renrenix.ui.profile.UserinfoFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.io.File;
import java.util.Vector;

public class PlaceinfoFragment extends RenrenixFragment implements MessageListener, View.OnClickListener,
		UsersGroupHolder.ProcessUser, PhotoMaker.PhotoMakerCallback, ItemsGroupHolder.OnItemClickListener {

	/**
	 * Bundle key under which getFragment stores the place id and create reads it back.
	 */
	public static final String EXTRA_PLACEID = "EXTRA_PLACEID";
	private String placeId;
	/**
	 * Built when the add-photo tile is tapped and put into the saved state, so that a pending
	 * camera or gallery pick can still be handed back here.
	 */
	private PhotoMaker photoMaker;

	private DividerHolder nowDivider, photosDivider, commentsDivider;
	private UsersGroupHolder nowGroup;
	private PhotosGroupHolder photoGroup;
	private CommentsGroupHolder commentsGroup;
	private PlaceinfoHolder placeInfoHolder;
	private RenrenixMapWrapper mapView;
	private MultyStateButton addfeedback;
	/**
	 * Stays null until a cached copy or a PlaceResolver result arrives; while it is null,
	 * fillFields shows the loader instead of the content.
	 */
	private Place place;
	private View root;
	private ProgressBar loader;

	@SuppressWarnings("serial")
	@Override
	public void create(Bundle savedInstanceState) {
		// Takes the place id from the given bundle and takes any cached Place for it, so the first
		// fillFields can draw something before the server answers.
		mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());
		placeId = savedInstanceState.getString(EXTRA_PLACEID);
		place = RenrenixCache.getObject(Place.class, placeId);
		// A PhotoMaker is found here only if saveInstanceState stored one. It is then bound again
		// to this fragment instance and callback, so the pick result still reaches
		// imageSelectSuccess.
		if (savedInstanceState.containsKey(PhotoMaker.EXTRA_INSTANCE)) {
			photoMaker = (PhotoMaker) savedInstanceState.getSerializable(PhotoMaker.EXTRA_INSTANCE);
			photoMaker.setFragment(this);
			photoMaker.setCallback(this);
		}
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		if (photoMaker != null) {
			outState.putSerializable(PhotoMaker.EXTRA_INSTANCE, photoMaker);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_placeinfo, null);
	}

	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		root = view.findViewById(R.id.root);
		loader = (ProgressBar) view.findViewById(R.id.loader);
		placeInfoHolder = new PlaceinfoHolder(view.findViewById(R.id.inc_placeinfo));
		addfeedback = (MultyStateButton) view.findViewById(R.id.addFeedback);
		nowDivider = new DividerHolder(view.findViewById(R.id.nowDevider));
		nowDivider.setTitle(Res.S(R.string.placeinfo_01));
		nowDivider.setId(ID_DIVIDERNOW);
		nowDivider.setOnClickListener(this);
		nowGroup = new UsersGroupHolder(view.findViewById(R.id.nowGroup));
		nowGroup.setEmptyText(Res.S(R.string.placeinfo_14));
		nowGroup.setProcessUser(this);
		nowGroup.setOnItemClickListener(this);
		photosDivider = new DividerHolder(view.findViewById(R.id.photosDivider));
		photosDivider.setTitle(Res.S(R.string.placeinfo_03));
		photosDivider.setId(ID_DIVIDERPHOTOS);
		photosDivider.setOnClickListener(this);
		photoGroup = new PhotosGroupHolder(view.findViewById(R.id.photosGroup));
		photoGroup.setOnItemClickListener(this);
		photoGroup.setEmptyText(Res.S(R.string.placeinfo_15));
		commentsDivider = new DividerHolder(view.findViewById(R.id.commentsDivider));
		commentsDivider.setTitle(Res.S(R.string.placeinfo_04));
		commentsDivider.setId(ID_DIVIDERCOMMENTS);
		commentsDivider.setOnClickListener(this);
		commentsGroup = new CommentsGroupHolder(view.findViewById(R.id.commentsGroup));
		commentsGroup.setEmptyText(Res.S(R.string.placeinfo_16));
		initButtons();
		fillFields();
	}

	@Override
	public void start() {
		// The map is attached on every start and detached in stop, so it is centred again here if
		// the place is already known.
		mapView.attachTo(placeInfoHolder.getMapPlace(), placeInfoHolder.getMapLayoutParams());
		if (place != null) {
			mapView.setPlace(place);
			placeInfoHolder.setMapCenter(mapView);
		}
		// Reloads on every start, even with a cached place, so counts and people stay current.
		refreshFragment();
		GA.trackPage("/Place");
	}

	private void refreshFragment() {
		// Asks any earlier load to cancel before starting a new one, so the field only ever holds
		// the newest resolver.
		if (placeResolver != null) {
			placeResolver.cancel();
		}
		placeResolver = new PlaceResolver();
		placeResolver.execute(placeId);
	}

	@Override
	public void stop() {
		// Undoes start and asks any running load or check-in to cancel while the fragment is
		// stopped.
		mapView.detach();
		if (placeResolver != null) {
			placeResolver.cancel();
		}
		if (checkinTask != null) {
			checkinTask.cancel();
		}
	}

	private void fillFields() {
		if (place != null) {
			loader.setVisibility(View.GONE);
			root.setVisibility(View.VISIBLE);
			mapView.setPlace(place);
			placeInfoHolder.setMapCenter(mapView);
			placeInfoHolder.setPlace(place);
			// The divider count adds past visitors to the people here now, e.g. 10 who were here
			// plus 3 here now gives 13, while the group lists only getPlacePeoples.
			nowDivider.setCount(place.getWhoWasHereCount() + place.getWhoIsHere().size());
			Vector<User> users = new Vector<User>();
			// A stub tile is put at index 0 of each group (invite for people, make-photo for
			// photos); onItemClick depends on this offset.
			users.add(new UserStub(R.drawable.ic_invitefriend));
			users.addAll(place.getPlacePeoples());
			nowGroup.setItems(users);
			photosDivider.setCount(place.getPhotoCount());
			Vector<Photo> items = new Vector<Photo>();
			items.add(new PhotoStub(R.drawable.ic_makephoto));
			items.addAll(place.getPhotos());
			photoGroup.setItems(items);
			commentsDivider.setCount(place.getCommentsCount());
			commentsGroup.setComments(place.getCommentList());
			// Button states depend on the loaded place and on the async queue, so they are set
			// only after the place is drawn.
			applayButtonsState();
		} else {
			loader.setVisibility(View.VISIBLE);
			root.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.setBarTitle(R.string.placeinfo_05);
		BarButton r = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		r.setImage(R.drawable.ic_back);
		r.setOnClickListener(this);
		bar.addButtonToLeft(r);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	/**
	 * Click listener that opens this screen for a given place; it keeps the Place and reads its id
	 * only when clicked.
	 */
	public static class OnPlaceClicked implements View.OnClickListener {

		private Place place;

		public OnPlaceClicked(Place place) {
			this.place = place;
		}

		@Override
		public void onClick(View v) {
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PlaceinfoFragment.getFragment(place.getId()));
		}

	}

	@Override
	public void onClick(View v) {
		// Every branch is a separate if on the view id. The button and divider ids are distinct
		// constants, so at most one branch runs.
		int id = v.getId();
		if (id == BUTTON_CHECKIN) {
			GA.trackClick("Place > Checkin");
			if (checkinTask != null) {
				checkinTask.cancel();
			}
			checkinTask = new CheckinTask();
			checkinTask.execute();
		}
		if (id == BUTTON_CHAT) {
			GA.trackClick("Place > Chat");
			// Stores the place in the local places database before the chat screen for it opens.
			PlacesDatabase.instance().addOrUpdate(place);
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, ChatDialogFragment.getFragment(place));
		}
		if (id == BUTTON_ADDCOMMENT) {
			GA.trackClick("Place > Add feedback");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, DoFeedbackFragment.getFragment(place));
		}
		if (id == BUTTON_INVITE) {
			GA.trackClick("Place > Invite friends");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, InviteFriendsFragment.getFragment(place.getId()));
		}
		// The photo and comment dividers open their full lists only when there is at least one
		// item; tapping them on an empty list does nothing.
		if (id == ID_DIVIDERPHOTOS && place.getPhotos().size() > 0) {
			GA.trackClick("Place > Photos");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, GalleryFragment.getFragment(place, -1));
		}
		if (id == ID_DIVIDERCOMMENTS && place.getCommentList().size() > 0) {
			GA.trackClick("Place > Feedbacks");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, FeedbackListFragment.getFragment(place, place.getCommentList()));
		}
		if (id == ID_DIVIDERNOW) {
			GA.trackClick("Place > Users list");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PeoplesInPlaceFragment.getFragment(place));
		}
		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	@Override
	public void processUser(User user, UserPhotoHolder item) {
		// Shows the crown on a user's tile only for the place's mayor.
		item.showCrow(place.isMayor(user));
	}

	@Override
	public void onItemClick(ItemsGroupHolder<?> holder, Vector<?> items, int index) {
		// Photo index 0 is the make-photo stub and starts a PhotoMaker pick. Any other index is
		// shifted down by one into place.getPhotos(), e.g. a tap at index 3 opens photo 2 in the
		// gallery.
		if (holder.equals(photoGroup)) {
			if (index == 0) {
				GA.trackClick("Place > Add photo");
				photoMaker = new PhotoMaker(getRenrenixActivity(), this, false, this);
				photoMaker.onClick(null);
				return;
			}
			GA.trackClick("Place > Photo");
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, GalleryFragment.getFragment(place, index - 1));
		}
		// In the people group, index 0 is the invite stub. Other indexes read items directly,
		// because items holds the same list with the stub, so no shift is needed.
		if (holder.equals(nowGroup)) {
			if (index == 0) {
				GA.trackClick("Place > Invite user");
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, InviteFriendsFragment.getFragment(placeId));
			} else {
				GA.trackClick("Place > User");
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, UserinfoFragment.getFragment((User) items.get(index)));
			}
		}
	}

	@Override
	public void imageSelectSuccess(File file, File thumb) {
		// A picked photo is not uploaded here; it goes with its thumbnail to DoPhotoFragment for
		// this place.
		Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, DoPhotoFragment.getFragment(place, file, thumb));
	}

	@Override
	public void imageSelectError(Exception ex) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoMaker.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ///////////////////////////////////////////////////////////
	// //////////////////////// ASYNC TASKS //////////////////////
	// ///////////////////////////////////////////////////////////

	private PlaceResolver placeResolver;

	private CheckinTask checkinTask;

	/**
	 * Loads the full place data off the main thread and then redraws the screen with it.
	 */
	private class PlaceResolver extends RenrenixAsyncTask<String, Void, Place> {

		public PlaceResolver() {
			super(PlaceinfoFragment.this);
		}

		@Override
		protected Place doInBackground(String... id) {
			Place place = PlacesAPI.getFullPlaceData(id[0]);
			// When the server gives no address and a geocoder exists, the address is looked up
			// from the place's location. It is sent to the server as a queued job and also set on
			// the returned object, so this screen shows it without waiting.
			if (place != null && !place.hasAddress() && RenrenixUtils.isGeocoderPresent()) {
				String address = RenrenixUtils.getAddress(getRenrenixActivity(), place.getLocation());
				if (address != null) {
					AsyncController.execute(new SetPlaceAddressAsyncJob(place.getId(), address));
					place.setAddress(address);
				}
			}
			return place;
		}

		@Override
		protected void postExecute(Place result) {
			// If the place cannot be loaded the screen closes with a back press. Otherwise the
			// place is cached under its id and drawn.
			if (result == null) {
				getRenrenixActivity().onBackPressed();
			} else {
				RenrenixCache.putObject(placeId, result);
				place = result;
				fillFields();
			}
		}

	}

	/**
	 * Checks the user in to this place with a progress dialog, then updates the local chat state
	 * for the new check-in.
	 */
	private class CheckinTask extends RenrenixAsyncTask<Void, Void, CheckinResult> {

		public CheckinTask() {
			super(getRenrenixActivity());
		}

		@Override
		protected void preExecute() {
			showProgressDialog(getRenrenixActivity(), getString(R.string.placeinfo_24));
		}

		@Override
		protected CheckinResult doInBackground(Void... arg0) {
			return UserAPI.checkIn(place.getId());
		}

		@Override
		protected void postExecute(CheckinResult result) {
			// Nothing changes unless a result came back and it reports success.
			if (result != null && result.isSuccess()) {
				CheckinResultDialog dialog = new CheckinResultDialog(getRenrenixActivity(), place, result);
				dialog.show();
				// The post-to-chat option is hidden when the loaded place lists fewer than two
				// people here, e.g. none or only the user.
				if (place.getWhoIsHere().size() < 2) {
					dialog.showPostChat(false);
				}
				// The place is reloaded to pick up the new people list, and this place's id and
				// chat JID are stored as the current check-in.
				refreshFragment();
				StorageLocation.setCheckinPlaceId(placeId);
				StorageLocation.setCheckinPlaceJId(place.getJID());
				XMPPDatabaseAdapter db = XMPPDatabase.instance();
				// FLAG_OPEN marks the chat of the current check-in place. Every earlier place chat is
				// ungrouped, set to history and unflagged before the new place's chat gets the
				// flag. This leaves only that chat marked.
				for (XMPPChat chat : db.getFlaggedChats(XMPPChat.FLAG_OPEN)) {
					if (chat.isPlaceJID()) {
						MessageService.group(getRenrenixActivity(), chat.getJID(), false);
						AsyncController.execute(new SetChatStatusAsyncJob(chat.getJID(), ServerChat.ChatState.history));
						db.removeChatFlagByJID(chat.getJID(), XMPPChat.FLAG_OPEN);
					}
				}
				// The server is told to add the place chat, getChat makes sure a local row exists,
				// and only then is the flag set and the chat grouped in the message service.
				AsyncController.execute(new AddChatAsyncJob(place.getJID()));
				db.getChat(place.getJID());// ensure that chat exists in db
				db.addChatFlagByJID(place.getJID(), XMPPChat.FLAG_OPEN);
				MessageService.group(getRenrenixActivity(), place.getJID(), true);
			}
		}

	}

	/**
	 * Ids of the action-button states, the divider views and the back button. All ten values
	 * differ, so onClick and setState can tell them apart.
	 */
	public static final int BUTTON_CHAT = -98024;
	public static final int BUTTON_ADDCOMMENT = -12215;
	public static final int BUTTON_WAIT = -8823;
	public static final int BUTTON_CHECKIN = -663654;
	public static final int BUTTON_NOLOC = -66328;
	private static final int ID_BACK = -155796;
	private static final int ID_DIVIDERNOW = -991213;
	private static final int ID_DIVIDERPHOTOS = -2123432;
	private static final int ID_DIVIDERCOMMENTS = -991212;

	public static final int BUTTON_INVITE = -98025;

	/**
	 * States are added to each MultyStateButton with an id, and setState later picks one by that
	 * id. States built with this route clicks to onClick, while the BUTTON_WAIT and BUTTON_NOLOC
	 * states get no listener here.
	 */
	private void initButtons() {
		addfeedback.addState(new MultyStateButton.ButtonState(getString(R.string.feedback_postComment1), BUTTON_ADDCOMMENT, this));
		addfeedback.addState(new MultyStateButton.ButtonState(getString(R.string.feedback_postCommentInProgress), BUTTON_WAIT, false));
		MultyStateButton.ButtonState c = new MultyStateButton.ButtonState(getString(R.string.doCheckin), BUTTON_CHECKIN, this);
		c.background = R.drawable.btn_green;
		placeInfoHolder.getAction().addState(c);
		c = new MultyStateButton.ButtonState(getString(R.string.placeinfo_18), BUTTON_WAIT, false);
		c.background = R.drawable.btn_green;
		placeInfoHolder.getAction().addState(c);
		c = new MultyStateButton.ButtonState(getString(R.string.placetab_10), BUTTON_NOLOC, false);
		c.background = R.drawable.btn_green;
		placeInfoHolder.getAction().addState(c);
		c = new MultyStateButton.ButtonState(getString(R.string.placeinfo_08), BUTTON_CHAT, this);
		c.background = R.drawable.btn_orange;
		placeInfoHolder.getAction().addState(c);
	}

	/**
	 * The feedback button starts as add-comment and turns to waiting if the async queue holds a
	 * comment job for this place.
	 */
	private void applayButtonsState() {
		addfeedback.setState(BUTTON_ADDCOMMENT);
		for (AsyncJob obj : AsyncController.getQueue()) {
			if (obj instanceof PostCommentToPlaceAsyncJob) {
				PostCommentToPlaceAsyncJob job = (PostCommentToPlaceAsyncJob) obj;
				if (job.getPlaceID().equals(place.getId())) {
					addfeedback.setState(BUTTON_WAIT);
				}
			}
		}
		// Being here already allows chat. Otherwise check-in is offered only with a known location
		// close enough to the place. With no location the no-location state is shown.
		if (iAmHere()) {
			placeInfoHolder.getAction().setState(BUTTON_CHAT);
		} else {
			if (App.hasLocation()) {
				Location loc = App.getLocation();
				// Distances are in metres, and the allowed radius is the fix accuracy plus 1024.
				// For example, with an accuracy of 50 a place 1200 m away exceeds 1074 and gets
				// the waiting state, while one 900 m away gets check-in.
				if (loc.distanceTo(place.getLocation()) > loc.getAccuracy() + 1024) {
					placeInfoHolder.getAction().setState(BUTTON_WAIT);
					nowGroup.setEmptyText(Res.S(R.string.placeinfo_19));
				} else {
					placeInfoHolder.getAction().setState(BUTTON_CHECKIN);
					nowGroup.setEmptyText(Res.S(R.string.placeinfo_14));
				}
			} else {
				placeInfoHolder.getAction().setState(BUTTON_NOLOC);
				nowGroup.setEmptyText(Res.S(R.string.placeinfo_19));
			}
		}
	}

	/**
	 * Besides answering, this records the place as the current check-in place when the user is
	 * listed there.
	 */
	private boolean iAmHere() {
		User i = App.getI();
		if (place.userIsHere(i)) {
			StorageLocation.setCheckinPlaceId(placeId);
			return true;
		}
		return false;
	}

	/**
	 * Builds a new fragment whose arguments carry only the place id; the place itself is loaded on
	 * start.
	 */
	public static RenrenixFragment getFragment(String placeID) {
		PlaceinfoFragment pf = new PlaceinfoFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_PLACEID, placeID);
		pf.setArguments(b);
		return pf;

	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg, int action, Object extra) {
		switch (action) {
		// MESSAGE_ASYNC_CALLBACK is the one getFilter subscribes to. The place is reloaded only
		// when a finished comment or photo job concerns this place.
		case Messenger.MESSAGE_ASYNC_CALLBACK:
			if (extra instanceof PostCommentToPlaceAsyncJob) {
				PostCommentToPlaceAsyncJob job = (PostCommentToPlaceAsyncJob) extra;
				if (job.getPlaceID().equals(placeId)) {
					refreshFragment();
				}
			}
			if (extra instanceof PostPhotoToPlaceAsyncJob) {
				PostPhotoToPlaceAsyncJob job = (PostPhotoToPlaceAsyncJob) extra;
				if (job.getPlaceID().equals(placeId)) {
					refreshFragment();
				}
			}
			// A deleted photo carries no place id, so a reload happens only when the photo is in
			// the loaded place's list, which needs a loaded place.
			if (extra instanceof DeletePhotoAsyncJob && place != null) {
				DeletePhotoAsyncJob job = (DeletePhotoAsyncJob) extra;
				if (place.getPhotos().contains(job.getPhoto())) {
					refreshFragment();
				}
			}
			// Any finished job may have left the queue, so the button states are checked again
			// after every callback once a place exists.
			if (place != null) {
				applayButtonsState();
			}
			break;
		}
	}

	@Override
	public int getFilter() {
		return Messenger.MESSAGE_ASYNC_CALLBACK;
	}

}
