/*
 * Shows the photos of a user, of a place or of a given set, both as a thumbnail grid and as a
 * full-screen pager. Both views read one shared list. The list holds Photo objects and, when the
 * photos come from a user or a place, a trailing Boolean false marker meaning more may load. The
 * grid draws that marker as a progress cell, while the pager's count leaves it out. Reaching the
 * grid's end or dragging the pager starts a PhotosLoader, which inserts new photos before the
 * marker, or drops the marker when none come back. Showing or hiding the pager rebuilds the bar,
 * and the menu for the shown photo opens its comments or deletes it.
 */
package com.renrenix.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.PlacesAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.ImageModifyType;
import com.renrenix.classes.Photo;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.job.DeletePhotoAsyncJob;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.lists.holders.PhotoHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageMy;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.uihierarchy.OnBackPressedListener;
import com.renrenix.utils.GA;
import com.renrenix.utils.ShowHideViewAnimator;

import java.util.Vector;

public class GalleryFragment extends RenrenixFragment implements AbsListView.OnScrollListener, View.OnClickListener, OnBackPressedListener,
ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, ShowHideViewAnimator.ShowAnimationStartsListener, ShowHideViewAnimator.HideAnimationEndsListener {

	/**
	 * Argument keys written by the static factories and read back in create.
	 */
	private static final String EXTRA_USER = "EXTRA_USER";
	private static final String EXTRA_PLACE = "EXTRA_PLACE";
	private static final String EXTRA_PHOTO = "EXTRA_PHOTO";
	private static final String EXTRA_START = "EXTRA_START";
	private static final String EXTRA_PHOTOS = "EXTRA_PHOTOS";

	// layout
	private final static int ID_BACK = -214433;
	/**
	 * Ids for the bar's back and menu buttons, matched in onClick.
	 */
	private final static int ID_MENU = -214434;
	private GridView grid;
	private PhotoGridAdapter gridAdapter;
	private PhotoPagerAdapter pagerAdapter;

	private BarButton menu;
	private ViewPager pager;

	private ShowHideViewAnimator pagerAnimator;

	// other
	private final Vector<Object> photos = new Vector<Object>();
	/**
	 * The last loader started; starting a new load cancels it before replacing it.
	 */
	private PhotosLoader photoLoader;
	private User user = null;
	private Place place = null;
	private Photo photo = null;

	/**
	 * True from preExecute to postExecute of a PhotosLoader, so scroll and page events don't start
	 * a second load meanwhile.
	 */
	private boolean loading = false;
	/**
	 * True from the start of the pager's show animation until its hide animation ends; setUpBar
	 * reads it to choose between the menu button and an invisible one.
	 */
	private boolean showPhoto = false;
	/**
	 * Pager index to open on; at 0 or more the fragment opens straight into the pager, and back
	 * then leaves the fragment instead of returning to the grid.
	 */
	private int startPhoto;

	@Override
	public void create(final Bundle arguments) {
		setHasOptionsMenu(true);

		startPhoto = arguments.getInt(EXTRA_START);

		// Sources are appended in this order: user, place, single photo, photo vector, so more
		// than one can fill the list.
		if (arguments.containsKey(EXTRA_USER)) {
			user = (User) arguments.getSerializable(EXTRA_USER);
			photos.addAll(user.getPhotos());
		}

		if (arguments.containsKey(EXTRA_PLACE)) {
			place = (Place) arguments.getSerializable(EXTRA_PLACE);
			photos.addAll(place.getPhotos());
		}

		if (arguments.containsKey(EXTRA_PHOTO)) {
			photo = (Photo) arguments.getSerializable(EXTRA_PHOTO);
			photos.add(photo);
		}

		if (arguments.containsKey(EXTRA_PHOTOS))
			photos.addAll((Vector<Photo>) arguments.getSerializable(EXTRA_PHOTOS));

		// trailing marker: more photos may still be loaded
		if (user != null || place != null)
			photos.add(false);
	}

	@Override
	public void setUpBar(final RenrenixActivity activity, final Bar bar) {
		bar.setBarType(Bar.TYPE_NORMAL);
		bar.showTitleImage(false);
		bar.setBarTitle(App.getAppContext().getString(R.string.gallery_01));

		final BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
		back.setImage(R.drawable.ic_back);
		back.setOnClickListener(this);
		bar.addButtonToLeft(back);

		// While a photo is shown, the menu button offers its options and anchors their popup.
		if (showPhoto) {
			menu = BarButton.createButtonRight(getRenrenixActivity(), ID_MENU);
			menu.setImage(R.drawable.ic_menu);
			menu.setOnClickListener(this);
			bar.addButtonToRight(menu);
		} else
			bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
	}

	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gallery, null);
	}

	@Override
	public void viewCreated(final View view, final Bundle savedInstanceState) {
		grid = (GridView) view.findViewById(R.id.gridView);
		gridAdapter = new PhotoGridAdapter();
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(this);
		grid.setOnScrollListener(this);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pagerAdapter = new PhotoPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// Keeps up to ten pages on each side of the current one built while swiping.
		pager.setOffscreenPageLimit(10);

		pagerAnimator = new ShowHideViewAnimator(pager, R.anim.fade_in, R.anim.fade_out);
		pagerAnimator.setShowAnimationStartsListener(this);
		pagerAnimator.setHideAnimationEndsListener(this);

		// With a start of 2, for example, the grid is hidden and the pager fades in on the third
		// photo.
		if (startPhoto >= 0) {
			grid.setVisibility(View.GONE);
			pagerAnimator.show();
			pager.setCurrentItem(startPhoto);
		}
	}

	@Override
	public void start() {
		GA.trackPage("/Gallery");
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		GA.trackClick("Gallery > Photo");
		// Grid and pager positions match because both index the same list, and the marker is last
		// and not clickable.
		pager.setCurrentItem(position);
		pagerAnimator.show();
	}

	/**
	 * Runs as the pager starts fading in; rebuilding the bar adds the menu button.
	 */
	public void onShowAnimationStarts() {
		showPhoto = true;
		dispatchSetUpBar(getRenrenixActivity(), getBar());
	}

	/**
	 * Runs once the pager has faded out; rebuilding the bar puts back the invisible right button.
	 */
	public void onHideAnimationEnds() {
		showPhoto = false;
		dispatchSetUpBar(getRenrenixActivity(), getBar());
	}

	public void onClick(final View v) {
		final int id = v.getId();

		if (id == ID_BACK) {
			GA.trackClick("Bar > Back");
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
		}
		if (id == ID_MENU) {
			GA.trackClick("Bar > Menu");
			// A window with no action bar prepares its menu once until it is closed: closing it
			// first has the options made for the photo shown now.
			getRenrenixActivity().closeOptionsMenu();
			getRenrenixActivity().openOptionsMenu();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		// The pager's count leaves out the trailing marker, so its current item always indexes a
		// Photo; with no photos nothing is offered.
		final Photo photo = pagerAdapter.getCount() > 0 ? (Photo) photos.get(pager.getCurrentItem()) : null;

		// From Honeycomb on, the options show as a popup anchored at the bar's menu button (the
		// field, not the parameter); older versions fill the options menu itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			if (pagerAnimator.isShown() && photo != null) {
				final PopupMenu popupMenu = new PopupMenu(
						new ContextThemeWrapper(getRenrenixActivity(), R.style.Renrenix_Holo), this.menu);
				popupMenu.inflate(R.menu.photo_options);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				// Delete is enabled only when the stored id of the signed-in user equals the photo
				// owner's id.
				popupMenu.getMenu().findItem(R.id.delete).setEnabled(StorageMy.getID().equals(photo.getUserId()));
				popupMenu.show();
			}

		} else
			if (pagerAnimator.isShown() && photo != null) {
				menu.clear();
				getRenrenixActivity().getMenuInflater().inflate(R.menu.photo_options, menu);
				menu.findItem(R.id.delete).setEnabled(StorageMy.getID().equals(photo.getUserId()));
			} else
				menu.clear();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		int current;
		Photo photo;

		if (item.getItemId() == R.id.comment) {
			current = pager.getCurrentItem();
			photo = (Photo) photos.get(current);
			Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, PhotoCommentsFragment.getFragment(photo));

		} else
			if (item.getItemId() == R.id.delete) {
				current = pager.getCurrentItem();
				photo = (Photo) photos.get(current);
				// The server delete runs in the background, while the photo leaves the list at
				// once.
				AsyncController.execute(new DeletePhotoAsyncJob(photo));

				photos.remove(photo);

				// A fresh adapter makes the pager rebuild every page, so the pages after the
				// removed photo show the shifted list.
				pagerAdapter = new PhotoPagerAdapter();
				pager.setAdapter(pagerAdapter);

				// The pager goes back to the same index, which now holds the photo that followed;
				// ViewPager clamps an index past the end to the last page.
				if (pagerAdapter.getCount() > 0) {

					if (pagerAdapter.getCount() < current)
						pager.setCurrentItem(current, false);
					else
						pager.setCurrentItem(current, false);

				} else {
					// With no photos left, the pager is hidden without a fade and a back press is
					// sent to the activity.
					pagerAnimator.hideWithoutAnimation();
					getRenrenixActivity().onBackPressed();
				}
				gridAdapter.notifyDataSetChanged();

			} else
				result = false;

		return result;
	}

	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

		// A load starts only when the list ends with the marker, no load is running and the last
		// grid cell is on screen; for example, 30 items with cells 24 to 29 visible give 24 + 6 ==
		// 30.
		if (photos.size() > 0)
			if (Boolean.FALSE.equals(photos.lastElement()) && !loading)
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					if (photoLoader != null)
						photoLoader.cancel();
					photoLoader = new PhotosLoader();
					photoLoader.execute();
				}
	}

	public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

	@Override
	public boolean onBackPressed() {
		boolean isBusy;

		// Opened straight into the pager, back is left to the base class; opened on the grid, back
		// first fades the pager out and returns true to consume the press, and returns false once
		// only the grid shows.
		if (startPhoto >= 0)
			isBusy = super.onBackPressed();
		else
			if (pagerAnimator.isShown()) {
				pagerAnimator.hide();
				isBusy = true;
			} else
				isBusy = false;
		return isBusy;
	}

	// ------------------------------------------------------------------------------------------------------
	// Photo Pager
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = 0;

			// For example, 20 photos plus the marker make 21 items and a count of 20; after the
			// marker is dropped, the count equals the list size.
			if (photos.size() > 0)
				count = photos.size() - (Boolean.FALSE.equals(photos.lastElement()) ? 1 : 0);

			return count;
		}

		@Override
		public Object instantiateItem(final View collection, final int position) {
			final LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			final View retval = inflater.inflate(R.layout.fragment_pictviewer, null);
			final Photo photo = (Photo) photos.get(position);

			// image
			final RenrenixImageView imageview = (RenrenixImageView) retval.findViewById(R.id.imageView);
			final View progress = retval.findViewById(R.id.loader);
			// The loading spinner stays until the image view reports that a bitmap is set.
			imageview.setOnSetBitmapListener(new RenrenixImageView.OnSetBitmapListener() {
				@Override
				public void onBitmapSet(final Bitmap bm) {
					progress.setVisibility(View.GONE);
				}
			});

			imageview.setModType(ImageModifyType.resize);
			imageview.setImage(photo.getImageFile(), R.drawable.empty);

			// comments
			final TextView comments = (TextView) retval.findViewById(R.id.comments);
			final int size = photo.getCommentCount();

			if (size > 0) {
				final int mod10 = size % 10;
				final int mod100 = size % 100;

				// The three checks run in turn and the last match wins: 1 and 21 take the first
				// form, 2 to 4 and 22 the second, while endings of 0 or 5 to 9, and 10 to 20 by
				// mod 100, take the third; 12 matches the second check and then the third.
				if (mod10 == 1)
					comments.setText(getString(R.string.c1_comment, size));
				if (mod10 >= 2 && mod10 <= 4)
					comments.setText(getString(R.string.c234_comment, size));
				if ((mod10 == 0) || ((mod10 >= 5) || ((mod100 >= 10) && (mod100 <= 20))))
					comments.setText(getString(R.string.c5_comment, size));

			} else
				comments.setText(R.string.gallery_02);

			((ViewPager) collection).addView(retval, 0);

			return retval;
		}

		@Override
		public void destroyItem(final View container, final int position, final Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		/**
		 * No pager state is saved, so the pager restores nothing on its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	// ------------------------------------------------------------------------------------------------------
	// Photo Grid
	public class PhotoGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(final int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(final int position) {
			// Only photos are clickable; the marker cell is just a progress view.
			return photos.get(position) instanceof Photo;
		}

		@Override
		public View getView(final int position, final View view, final ViewGroup parent) {
			// The holder reuses the recycled view where it can; the marker's progress view is
			// inflated anew each time.
			final PhotoHolder holder = PhotoHolder.get(getRenrenixActivity(), view);
			View retval;

			if (photos.get(position) instanceof Photo) {
				final Photo photo = (Photo) photos.get(position);
				holder.setImage(photo.getImageFile(), R.drawable.nophoto_s);
				retval = holder.getRoot();
			} else
				retval = LinearLayout.inflate(getRenrenixActivity(), R.layout.item_gallery_progress, null);

			return retval;
		}
	}

	// ------------------------------------------------------------------------------------------------------
	public void onPageScrollStateChanged(final int state) {}

	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// While the marker is last, any pager movement starts a load if none is running.
		if (photos.size() > 0 && Boolean.FALSE.equals(photos.lastElement()))
			if (!loading) {
				if (photoLoader != null)
					photoLoader.cancel();
				photoLoader = new PhotosLoader();
				photoLoader.execute();
			}
	}

	public void onPageSelected(final int position) {}

	// ------------------------------------------------------------------------------------------------------
	// add photos
	private class PhotosLoader extends RenrenixAsyncTask<Void, Void, Vector<Photo>> {

		public PhotosLoader() {
			super(gridAdapter);
		}

		@Override
		protected void preExecute() {
			loading = true;
		}

		@Override
		protected Vector<Photo> doInBackground(final Void... params) {
			Vector<Photo> localPhotos = null;

			// The offset is the list size minus one, which is the number of photos held while the
			// marker is last; a user takes precedence over a place.
			if (user != null)
				localPhotos = UserAPI.getPhoto(user.getId(), photos.size() - 1);
			else
				if (place != null)
					localPhotos = PlacesAPI.getPhotos(place.getId(), photos.size() - 1);

			return localPhotos;
		}

		@Override
		protected void postExecute(final Vector<Photo> localPhotos) {
			// A null result leaves the list as it is, for example when there is neither a user nor
			// a place. An empty one drops the marker, which removes the progress cell and ends
			// further loads. Otherwise the new photos go in just before the marker.
			if (localPhotos != null)
				if (localPhotos.size() == 0) {
					photos.removeElementAt(photos.size() - 1);
					gridAdapter.notifyDataSetChanged();
					pagerAdapter.notifyDataSetChanged();
				} else {
					photos.addAll(photos.size() - 1, localPhotos);
					gridAdapter.notifyDataSetChanged();
					pagerAdapter.notifyDataSetChanged();
				}
			loading = false;
		}
	}

	// ------------------------------------------------------------------------------------------------------
	// instance

	public static GalleryFragment getFragment(final Place place, final int start) {
		final GalleryFragment fragment = new GalleryFragment();
		fragment.addArgument(EXTRA_PLACE, place);
		fragment.addArgument(EXTRA_START, start);
		return fragment;
	}

	public static GalleryFragment getFragment(final User user, final int start) {
		final GalleryFragment fragment = new GalleryFragment();
		fragment.addArgument(EXTRA_USER, user);
		fragment.addArgument(EXTRA_START, start);
		return fragment;
	}

	public static GalleryFragment getFragment(final Vector<Photo> photos, final int start) {
		final GalleryFragment fragment = new GalleryFragment();
		fragment.addArgument(EXTRA_PHOTOS, photos);
		fragment.addArgument(EXTRA_START, start);
		return fragment;
	}

	/**
	 * A start of 0 opens the pager directly on the single photo.
	 */
	public static GalleryFragment getFragment(final Photo photo) {
		final GalleryFragment fragment = new GalleryFragment();
		fragment.addArgument(EXTRA_PHOTO, photo);
		fragment.addArgument(EXTRA_START, 0);
		return fragment;
	}

	// ------------------------------------------------------------------------------------------------------
	// onClick
	public static class ShowGallery implements View.OnClickListener {

		// selects which factory builds the gallery
		private int constructor = 1;
		private Photo photo;

		public ShowGallery(final Photo photo) {
			this.photo = photo;
		}

		@Override
		public void onClick(final View v) {
			// With the field at 1 as set above, a click opens a gallery of the one photo; any
			// other value does nothing.
			switch (constructor) {
				case 1:
					Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, getFragment(photo));
					break;
				default:
					break;
			}
		}
	}
}
