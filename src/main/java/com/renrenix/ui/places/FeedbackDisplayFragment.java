/*
 * Shows one Feedback item on its own screen. getFragment puts the item in the argument bundle,
 * create reads it back, and viewCreated renders it through a CommentHolder. If the item has a
 * photo, it loads into an image view whose bitmap callback hides the progress view. Tapping the
 * photo opens the gallery for it, and the back bar button returns to the tabs. OnCommentClicked
 * lets list rows open this screen for their own item.
 */
package com.renrenix.ui.places;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.R;
import com.renrenix.classes.Feedback;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.ext.ui.RenrenixImageView;
import com.renrenix.lists.holders.CommentHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.gallery.GalleryFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

public class FeedbackDisplayFragment extends RenrenixFragment implements View.OnClickListener, RenrenixImageView.OnSetBitmapListener {

    /**
     * Negative id given to the bar's back button; onClick tells that button apart by comparing
     * v.getId() with it.
     */
    private static final int ID_BACK = -162018;
    private static final String EXTRA_COMMENT = "EXTRA_COMMENT";

    private Feedback comment;
    private CommentHolder commentHolder;
    private RenrenixImageView photo;
    private View progress;

    @Override
    public void create(Bundle savedInstanceState) {
        // viewCreated dereferences comment, so create must run first, and the fragment must come
        // from getFragment; otherwise getArguments() returns null here.
        comment = (Feedback)getArguments().getSerializable(EXTRA_COMMENT);
    }

    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
        bar.getBarTitle().setText(R.string.feedback);
        bar.showTitleImage(false);
        bar.setBarType(Bar.TYPE_NORMAL);

        BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
        back.setImage(R.drawable.ic_back);
        back.setOnClickListener(this);
        bar.addButtonToLeft(back);

        bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedbackdisplay, null);
    }

    @Override
    public void viewCreated(View contentView, Bundle savedInstanceState) {
        // The comment row is the one included in the layout, not a new view as in
        // FeedbackListFragment.
        commentHolder = new CommentHolder(contentView.findViewById(R.id.inc_comment));
        commentHolder.setBackground(R.drawable.bg_listitem_full);
        commentHolder.setComment(comment);
        // Unlike the list rows, which open this screen through OnCommentClicked, the row here has
        // no click handler and no arrow.
        commentHolder.setOnClickListener(null);
        commentHolder.showArrow(false);

        progress = contentView.findViewById(R.id.progress);

        photo = (RenrenixImageView)contentView.findViewById(R.id.photo);
        photo.setOnClickListener(this);

        // Without a photo, no listener is set and no image is requested, so onBitmapSet never runs
        // and the progress view keeps its layout visibility.
        if (comment.getPhoto() != null) {
            photo.setOnSetBitmapListener(this);
            photo.setImage(comment.getPhoto().getImageFile(), 0);
        }

    }

    @Override
    public void start() {
        super.start();
        GA.trackPage("/Feedback");
    }

    @Override
    public void onBitmapSet(Bitmap bm) {
        // Called by the image view once the photo's bitmap is in place; only then are the spinner
        // removed and the photo frame background applied.
        progress.setVisibility(View.GONE);
        photo.setBackgroundResource(R.drawable.bg_photo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo) {
            GA.trackClick("Feedback > Photo");
            // Opens the gallery for this feedback's photo by sending a show-fragment message
            // rather than switching fragments directly.
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, GalleryFragment.getFragment(comment.getPhoto()));
        }
        if (v.getId() == ID_BACK) {
            GA.trackClick("Bar > Back");
            Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
        }
    }

    /**
     * create reads the feedback back from the bundle under EXTRA_COMMENT, so Feedback must be
     * Serializable.
     */
    public static RenrenixFragment getFragment(Feedback comment) {
        RenrenixFragment fragment = new FeedbackDisplayFragment();
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_COMMENT, comment);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Click listener bound to one Feedback; each click builds a new FeedbackDisplayFragment for it
     * through getFragment. FeedbackListFragment attaches one to every row.
     */
    public static class OnCommentClicked implements View.OnClickListener {

        private Feedback comment;

        public OnCommentClicked(Feedback comment) {
            super();
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, getFragment(comment));
        }
    }

}
