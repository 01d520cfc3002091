/*
 * Wraps one view with a show animation and a hide animation, both loaded once in the constructor
 * from the view's context, so callers can show or hide the view with or without animation. show()
 * makes the view visible and then plays the show animation, calling the optional start listener
 * when it begins. hide() plays the hide animation, and only when it ends is the view set to GONE
 * and the optional end listener called. The listeners read the listener fields when each event
 * fires, so the setters may be called at any time after construction.
 */
package com.renrenix.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ShowHideViewAnimator {

    private View managedView;

    private Animation showAnimation;

    private Animation hideAnimation;

    private ShowAnimationStartsListener showAnimationStartsListener;

    private HideAnimationEndsListener hideAnimationEndsListener;

    /**
     * Both resource ids must name animation resources; the listeners attached here stay bound to
     * these two Animation objects for the life of the animator.
     */
    public ShowHideViewAnimator(View view, int showAnimResId, int hideAnimResId) {
        this.managedView = view;

        this.showAnimation = AnimationUtils.loadAnimation(view.getContext(), showAnimResId);
        this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            	// A show-start listener is optional; with none set, the start event does nothing.
            	if (showAnimationStartsListener != null) {
            		showAnimationStartsListener.onShowAnimationStarts();
            	}            	
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The view was already made visible in show(), so this keeps it visible once the
                // animation finishes.
                managedView.setVisibility(View.VISIBLE);
            }
        });

        this.hideAnimation = AnimationUtils.loadAnimation(view.getContext(), hideAnimResId);
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Visibility changes only at the end, so the view stays on screen while the hide
                // animation plays, and the listener below already sees it GONE.
                managedView.setVisibility(View.GONE);
                if (hideAnimationEndsListener != null) {
                	hideAnimationEndsListener.onHideAnimationEnds();
                }
            }
        });
    }

	public void setShowAnimationStartsListener(ShowAnimationStartsListener showAnimationStartsListener) {
		this.showAnimationStartsListener = showAnimationStartsListener;
	}

	public void setHideAnimationEndsListener(HideAnimationEndsListener hideAnimationEndsListener) {
		this.hideAnimationEndsListener = hideAnimationEndsListener;
	}

	/**
	 * isShown() is false when the view or any ancestor is not visible, and in that case nothing
	 * happens, not even a visibility change.
	 */
	public void hide() {
        if (managedView.isShown()) {
            managedView.startAnimation(hideAnimation);
        }
    }

    /**
     * Sets GONE directly; no animation runs and the hide-end listener is not called.
     */
    public void hideWithoutAnimation() {
    	managedView.setVisibility(View.GONE);
    }
    
    /**
     * Visibility is set before starting the animation so the animation runs on a view that is
     * being drawn.
     */
    public void show() {
        if (!managedView.isShown()) {
            managedView.setVisibility(View.VISIBLE);
            managedView.startAnimation(showAnimation);
        }
    }
    
    /**
     * Sets VISIBLE directly; no animation runs and the show-start listener is not called.
     */
    public void showWithoutAnimation() {
    	managedView.setVisibility(View.VISIBLE);
    }

    /**
     * Reflects ancestors too, so it can be false while the view's own visibility is VISIBLE.
     */
    public boolean isShown() {
        return managedView.isShown();
    }
    
    public interface ShowAnimationStartsListener {
    	public void onShowAnimationStarts();
    }
    
    public interface HideAnimationEndsListener {
    	public void onHideAnimationEnds();
    }    
}
