/*
 * Screen for posting a photo to a place with an optional caption. It can be opened with an already
 * taken image and thumbnail, which start hands to PhotoMaker only while PhotoMaker holds none.
 * Otherwise it restores any image kept across recreation. The caption is valid when empty or 5 to
 * 200 characters long. Submitting needs an image and queues a PostPhotoToPlaceAsyncJob with
 * "public" visibility, then leaves the screen.
 */
package com.renrenix.ui.places;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.PostPhotoToPlaceAsyncJob;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.EditText;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.ext.ui.PhotoMaker;
import com.renrenix.lists.holders.FeedbackHolder;
import com.renrenix.lists.holders.PlaceinfoHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.messenger.Toaster;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.io.File;

public class DoPhotoFragment extends RenrenixFragment
		implements PhotoMaker.PhotoMakerCallback, View.OnClickListener, EditText.IValidator {

	private static final String EXTRA_PLACE = "EXTRA_PLACE";
	private static final String EXTRA_IMAGE = "EXTRA_IMAGE";
	private static final String EXTRA_THUMB = "EXTRA_THUMB";

	/**
	 * View id given to the bar's back button and matched in onClick.
	 */
	private static final int ID_BACK = -32122;

	private Place place;
	private PhotoMaker photoMaker;

	private PlaceinfoHolder placeInfoHolder;
	private FeedbackHolder feedbackHolder;
	private RenrenixMapWrapper mapView;

	@Override
	public void create(Bundle data) {
		// The place is read from the fragment arguments set by getFragment.
		place = (Place) getArguments().getSerializable(EXTRA_PLACE);

		mapView = RenrenixMapWrapper.getWrapper(getRenrenixActivity());

		// Restores the PhotoMaker saved in saveInstanceState and rebinds it to this fragment and
		// callback, so a held image is re-shown in start.
		if (data.containsKey(PhotoMaker.EXTRA_INSTANCE)) {
			photoMaker = (PhotoMaker) data.getSerializable(PhotoMaker.EXTRA_INSTANCE);
			photoMaker.setFragment(this);
			photoMaker.setCallback(this);
		} else {
			photoMaker = new PhotoMaker(getRenrenixActivity(), this, false, this);
		}
	}

	@Override
	public void saveInstanceState(Bundle state) {
		if (photoMaker != null) {
			state.putSerializable(PhotoMaker.EXTRA_INSTANCE, photoMaker);
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		return inflater.inflate(R.layout.fragment_dophoto, null);
	}

	@Override
	public void viewCreated(View view, Bundle data) {
		placeInfoHolder = new PlaceinfoHolder(view.findViewById(R.id.inc_placeinfo));
		placeInfoHolder.setPlace(place);
		placeInfoHolder.showAction(false);

		feedbackHolder = new FeedbackHolder(view.findViewById(R.id.feedback));
		// Taps on the preview go straight to PhotoMaker as its click listener.
		feedbackHolder.getPhoto().setOnClickListener(photoMaker);
		feedbackHolder.getProcess().setText(R.string.dophoto_04);
		feedbackHolder.getProcess().setOnClickListener(this);
		feedbackHolder.getComment().setHint(R.string.dophoto_01);
		feedbackHolder.getComment().setValidator(this);

		// The checkbox is hidden but still set from the stored preference, so its value is sent
		// and saved on submit.
		feedbackHolder.getShareToFriends().setVisibility(View.GONE);
		feedbackHolder.getShareToFriends().setChecked(StorageRenrenix.isSharePhoto());
	}

	@Override
	public void start() {
		mapView.attachTo(placeInfoHolder.getMapPlace(), placeInfoHolder.getMapLayoutParams());
		mapView.setPlace(place);
		placeInfoHolder.setMapCenter(mapView);

		// Both files must be present. They are set on PhotoMaker only while it holds no image; the
		// image it holds is shown.
		if (getArgs().containsKey(EXTRA_THUMB)
				&& getArgs().containsKey(EXTRA_IMAGE)
				&& photoMaker.getImage() == null) {
			File image = (File) getArgs().getSerializable(EXTRA_IMAGE);
			File thumb = (File) getArgs().getSerializable(EXTRA_THUMB);

			photoMaker.setThumb(thumb);
			photoMaker.setImage(image);

			imageSelectSuccess(image, thumb);
		} else if (photoMaker.getImage() != null) {
			imageSelectSuccess(photoMaker.getImage(), photoMaker.getThumb());
		}

		GA.trackPage("/AddPhoto");
	}

	@Override
	public void stop() {
		mapView.detach();
	}

	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		bar.showTitleImage(false);
		BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);
		bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
		bar.getBarTitle().setText(R.string.dophoto_03);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
		if (id == feedbackHolder.getPhoto().getId()) {
			GA.trackClick("AddPhoto > Change photo");
			photoMaker.onClick(view);
		}
		// Compares against the layout id R.id.process, the button that setProcess text and
		// listener were applied to.
		if (id == R.id.process) {
			GA.trackClick("AddPhoto > Add");
			feedbackHolder.getComment().validate();

			if (feedbackHolder.getComment().isInvalid()) {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
						getString(R.string.dophoto_02, 5, 200)));
				GA.trackClick("AddPhoto > Invalid comment hint");
			} else if (photoMaker.getImage() == null) {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
						getString(R.string.dophoto_05)));
				GA.trackClick("AddPhoto > Invalid photo hint");
			} else {
				StorageRenrenix.setSharePhoto(feedbackHolder.getShareToFriends().isChecked());

				// Unlike the feedback form, the caption is sent without stripping.
				AsyncController.execute(new PostPhotoToPlaceAsyncJob(place,
					feedbackHolder.getComment().getText().toString(), "public",
					photoMaker.getImage(), feedbackHolder.getShareToFriends().isChecked()));

				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_TOAST, Toaster.ToastInfo.createLong(
						getString(R.string.dophoto_06)));
				// Leaves right after queuing. The upload job is not awaited.
				getRenrenixActivity().onBackPressed();
			}
		}
	}

	@Override
	public void imageSelectSuccess(File full, File thumb) {
		// Only the thumbnail is shown. The full file stays in PhotoMaker for submission.
		feedbackHolder.getPhoto().setImageURI(Uri.fromFile(thumb));
	}

	@Override
	public void imageSelectError(Exception ex) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoMaker.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean isValid(EditText edit) {
		// An empty caption passes. Lengths 1 to 4 fail, 5 to 200 pass, and 201 or more fail.
		return edit.length() == 0 || (edit.length() >= 5 && edit.length() <= 200);
	}

	/**
	 * Image and thumbnail are stored as arguments. start uses them only when both keys are
	 * present.
	 */
	public static RenrenixFragment getFragment(Place place, File image, File thumb) {
		RenrenixFragment fragment = new DoPhotoFragment();
		fragment.addArgument(EXTRA_PLACE, place);
		fragment.addArgument(EXTRA_IMAGE, image);
		fragment.addArgument(EXTRA_THUMB, thumb);
		return fragment;
	}
}
