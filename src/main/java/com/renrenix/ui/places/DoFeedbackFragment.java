/*
 * Form for rating a place, writing a comment and optionally attaching a photo. create restores or
 * builds a PhotoMaker and reads the place. viewCreated wires the views, and start/stop attach and
 * detach the shared map wrapper. Photo results come in through onActivityResult, and PhotoMaker
 * then calls imageSelectSuccess. On submit, the comment must pass isValid against the configured
 * minimum and the rating must be positive. A PostCommentToPlaceAsyncJob is then queued and the
 * screen goes back without waiting for it.
 */
package com.renrenix.ui.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.PostCommentToPlaceAsyncJob;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.RenrenixCheckbox;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.ext.ui.PhotoMaker;
import com.renrenix.lists.holders.PlaceinfoHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;

import java.io.File;

public class DoFeedbackFragment extends RenrenixFragment
		implements PhotoMaker.PhotoMakerCallback, View.OnClickListener, EditText.IValidator {

	private static final String EXTRA_PLACE = "EXTRA_PLACE";
	private Place place;
	private PhotoMaker photoMaker;

	private PlaceinfoHolder placeinfoHolder;
	private RenrenixMapWrapper mapView;

	private RatingBar rating;
	private EditText comment;
	private View photoPlace;
	private RenrenixImageView photo;
	private RenrenixCheckbox shareToFriends;
	private View addPhoto;
	private Button process;

	@Override
	public void create(Bundle data) {
		// A PhotoMaker saved by saveInstanceState is reused so a chosen image survives recreation.
		// It is given this fragment and callback again so its results reach this instance.
		if (data.containsKey(PhotoMaker.EXTRA_INSTANCE)) {
			photoMaker = (PhotoMaker) data.getSerializable(PhotoMaker.EXTRA_INSTANCE);
			photoMaker.setFragment(this);
			photoMaker.setCallback(this);
		} else {
			photoMaker = new PhotoMaker(getRenrenixActivity(), this, false, this);
		}

		// The place comes from the bundle passed to create, not from getArguments.
		place = (Place) data.getSerializable(EXTRA_PLACE);

		// Obtained once here. start attaches it to the holder's map slot and stop detaches it, so
		// the two calls must stay paired.
		mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());
	}

	@Override
	public void saveInstanceState(Bundle state) {
		if (photoMaker != null) {
			state.putSerializable(PhotoMaker.EXTRA_INSTANCE, photoMaker);
		}
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		bar.getBarTitle().setText(R.string.feedback_postCommentTitle);

		// fixed view id of the bar's back button, checked in onClick
		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		return inflater.inflate(R.layout.fragment_dofeedback, null);
	}

	@Override
	public void viewCreated(View view, Bundle data) {
		placeinfoHolder = new PlaceinfoHolder(view.findViewById(R.id.inc_placeinfo));
		rating = (RatingBar) view.findViewById(R.id.rating);
		comment = (EditText) view.findViewById(R.id.comment);
		photoPlace = view.findViewById(R.id.photoPlace);
		photo = (RenrenixImageView) view.findViewById(R.id.photo);
		shareToFriends = (RenrenixCheckbox) view.findViewById(R.id.shareToFriends);
		addPhoto = view.findViewById(R.id.addPhoto);
		process = (Button) view.findViewById(R.id.process);

		placeinfoHolder.setPlace(place);
		placeinfoHolder.showAction(false);
		placeinfoHolder.showAVG(true);

		comment.setValidator(this);

		// The preview stays hidden until imageSelectSuccess swaps it in for the add-photo button.
		photoPlace.setVisibility(View.GONE);
		photo.setOnClickListener(this);
		// Starts from the stored preference. Submitting writes the current choice back.
		shareToFriends.setChecked(StorageRenrenix.isShareFeedback());

		addPhoto.setOnClickListener(this);
		process.setOnClickListener(this);
	}

	@Override
	public void start() {
		mapView.attachTo(placeinfoHolder.getMapPlace(), placeinfoHolder.getMapLayoutParams());
		mapView.setPlace(place);
		placeinfoHolder.setMapCenter(mapView);

		GA.trackPage("/AddFeedback");
	}

	@Override
	public void stop() {
		mapView.detach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to PhotoMaker first so it can handle its own request codes and report through
		// the callback.
		photoMaker.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// Both the add button and the preview hand the click to PhotoMaker and differ only in the
		// tracked event.
		if (id == addPhoto.getId()) {
			GA.trackClick("AddFeedback > Make photo");
			photoMaker.onClick(view);
		}
		
		if (id == photo.getId()) {
			GA.trackClick("AddFeedback > Change photo");
			photoMaker.onClick(view);
		}

		if (id == process.getId()) {
			GA.trackClick("AddFeedback > Add");
			// validate runs before isInvalid, so the flag reflects the current text.
			comment.validate();

			// The comment is checked before the rating. For example, with a minimum of 10, a
			// 4-character comment and zero stars, only the comment toast is shown.
			if (comment.isInvalid() || rating.getProgress() <= 0) {
				if (comment.isInvalid()) {
					Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
							getString(R.string.feedback_01, App.getConfig().getMinCommentCount())));
					GA.trackHint("AddFeedback > Invalid comment hint");
					return;
				}

				if (rating.getProgress() == 0) {
					Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
							getString(R.string.feedback_02)));
					GA.trackHint("AddFeedback > Invalid rating hint");
					return;
				}
			} else {
				// The share preference is saved before queuing, so the next form opens with the
				// same choice.
				StorageRenrenix.setShareFeedback(shareToFriends.isChecked());

				// The comment is stripped, and the rating is sent as text, so 4 stars becomes "4".
				// The image is null when no photo was chosen.
				AsyncController.execute(new PostCommentToPlaceAsyncJob(
					place, RenrenixUtils.strip(comment.getText().toString()), String.valueOf(rating.getProgress()),
					photoMaker.getImage(), shareToFriends.isChecked()));

				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
						getString(R.string.feedback_03)));
				getRenrenixActivity().onBackPressed();
			}
		}

		// The back button opens the tabs through Messenger rather than calling onBackPressed.
		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
	}

	@Override
	public void imageSelectSuccess(File full, File thumb) {
		// Only the thumbnail is displayed. PhotoMaker keeps the full file, which getImage returns
		// at submit.
		addPhoto.setVisibility(View.GONE);
		photoPlace.setVisibility(View.VISIBLE);
		photo.setImageURI(Uri.fromFile(thumb));
	}

	@Override
	public void imageSelectError(Exception err) {
	}

	@Override
	public boolean isValid(EditText edit) {
		// The stripped length is not used here. With a configured minimum of 10, a 9-character
		// text fails and 10 passes.
		return edit.length() >= App.getConfig().getMinCommentCount();
	}

	/**
	 * Stores the place as an argument under EXTRA_PLACE.
	 */
	public static final DoFeedbackFragment getFragment(Place place) {
		DoFeedbackFragment fragment = new DoFeedbackFragment();
		fragment.addArgument(EXTRA_PLACE, place);
		return fragment;
	}
}
