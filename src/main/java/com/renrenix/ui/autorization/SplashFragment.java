/*
 * Shows the welcome screen: a ViewFlipper of four slides with a page indicator, and login buttons
 * for five social networks revealed by Enter. create loads the slide animations with the fragment
 * as their listener, so viewCreated can give them to the flipper and each finished animation
 * refreshes the indicator. A network button runs AuthLinkGetter, which fetches an auth link off
 * the UI thread and then opens OAuthFragment, first asking for confirmation when the link belongs
 * to another account. stop cancels the latest getter.
 */
package com.renrenix.ui.autorization;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renrenix.R;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.AuthLink;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.CheckableFrameLayout;
import com.renrenix.ext.ui.RenrenixConfirmDialog;
import com.renrenix.lists.holders.BaseHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.ShowHideViewAnimator;

public class SplashFragment extends RenrenixFragment implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener, View.OnLongClickListener {
	/**
	 * Horizontal travel in pixels between down and up that counts as a swipe; smaller moves fall
	 * through without flipping.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	
	private ShowHideViewAnimator buttonsAnimator;
	private ViewFlipper flipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	
	private ItemSplashHolder splash0;
	private ItemSplashHolder splash1;
	private ItemSplashHolder splash2;
	private ItemSplashHolder splash3;
	
	private AuthLinkGetter authLinkGetter;
	private float lastDownXValue;
	private View enter;
	private ViewGroup indicator;
	/**
	 * Set by the first long press on the vk button; the second long press shows the buttons and
	 * clears it.
	 */
	private boolean prepared = false;
	
	@Override
	public void create(Bundle savedInstanceState) {
		slideLeftIn = AnimationUtils.loadAnimation(getRenrenixActivity(), R.anim.slide_left_in);
		slideLeftIn.setAnimationListener(this);
		slideLeftOut = AnimationUtils.loadAnimation(getRenrenixActivity(), R.anim.slide_left_out);
		slideLeftOut.setAnimationListener(this);
		slideRightIn = AnimationUtils.loadAnimation(getRenrenixActivity(), R.anim.slide_right_in);
		slideRightIn.setAnimationListener(this);
		slideRightOut = AnimationUtils.loadAnimation(getRenrenixActivity(), R.anim.slide_right_out);
		slideRightOut.setAnimationListener(this);
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aut_splash, null);
	}
	
	@Override
	public void setUpBar(RenrenixActivity activity, Bar bar) {
		Configuration config = activity.getResources().getConfiguration();
		// The bar is hidden only when the screen is both not long and of small size; any other
		// combination keeps it.
		int screenLong = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
	    int screenSmall = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLong == Configuration.SCREENLAYOUT_LONG_NO && screenSmall == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			bar.setBarType(Bar.TYPE_HIDE);
		}
	}
	
	@Override
	public void viewCreated(View view, Bundle savedInstanceState) {
		flipper = (ViewFlipper) view.findViewById(R.id.flipper);
		flipper.setOnTouchListener(this);
		// Left animations are the default and serve auto-flipping until a swipe replaces them.
		flipper.setInAnimation(slideLeftIn);
		flipper.setOutAnimation(slideLeftOut);
		indicator = (ViewGroup) view.findViewById(R.id.indicator);
		enter = view.findViewById(R.id.enter);
		enter.setOnClickListener(this);
		
		buttonsAnimator = new ShowHideViewAnimator(view.findViewById(R.id.buttons), R.anim.fade_in, R.anim.fade_out);
		
		view.findViewById(R.id.vk).setOnClickListener(this);
		view.findViewById(R.id.vk).setOnLongClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.fb).setOnClickListener(this);
		view.findViewById(R.id.twi).setOnClickListener(this);
		view.findViewById(R.id.mw).setOnClickListener(this);
		
		// Slides are added in order 0 to 3, and updateIndicator checks the indicator child with
		// the same index as the displayed slide.
		splash0 = new ItemSplashHolder(getRenrenixActivity());
		splash0.setImage(R.drawable.splash0);
		splash0.setTitle(R.string.splash0);
		flipper.addView(splash0.getRoot());
		
		splash1 = new ItemSplashHolder(getRenrenixActivity());
		splash1.setImage(R.drawable.splash1);
		splash1.setTitle(R.string.splash1);
		flipper.addView(splash1.getRoot());
		
		splash2 = new ItemSplashHolder(getRenrenixActivity());
		splash2.setImage(R.drawable.splash2);
		splash2.setTitle(R.string.splash2);
		flipper.addView(splash2.getRoot());
		
		splash3 = new ItemSplashHolder(getRenrenixActivity());
		splash3.setImage(R.drawable.splash3);
		splash3.setTitle(R.string.splash3);
		flipper.addView(splash3.getRoot());
		
		// Marks the first slide before any animation has run.
		updateIndicator();
	}
	
	private void updateIndicator() {
		// Every indicator child is cast, so each must be a CheckableFrameLayout; the displayed one
		// is checked only if it is.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((CheckableFrameLayout)indicator.getChildAt(i)).setChecked(false);
		}
		View view = indicator.getChildAt(flipper.getDisplayedChild());
		if(view instanceof CheckableFrameLayout) {
			((CheckableFrameLayout)view).setChecked(true);
		}
	}
	
	@Override
	public void stop() {
		// Cancels only the most recent getter, since each network click replaces this field.
		if(authLinkGetter != null)
			authLinkGetter.cancel();
	}
	
	@Override
	public void start() {
		flipper.startFlipping();
		GA.trackPage("/Welcome");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Enter only reveals the network buttons; the ids are tested with separate ifs, but a view
		// has one id so at most one branch runs.
		if (id == R.id.enter) {
			GA.trackClick("Welcome > Login");
			buttonsAnimator.show();
		}
		
		if (id == R.id.vk) {
			GA.trackClick("Welcome > Login VK");
			// Each network button makes a fresh getter in register mode and runs it with that
			// network's entry from the available-networks map.
			authLinkGetter = new AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REGISTER);
			authLinkGetter.execute(SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.vk));
		}
		
		if (id == R.id.ok) {
			GA.trackClick("Welcome > Login OK");
			authLinkGetter = new AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REGISTER);
			authLinkGetter.execute(SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.ok));
		}
		
		if (id == R.id.fb) {
			GA.trackClick("Welcome > Login FB");
			authLinkGetter = new AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REGISTER);
			authLinkGetter.execute(SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.fb));
		}
		
		if (id == R.id.twi) {
			GA.trackClick("Welcome > Login TWI");
			authLinkGetter = new AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REGISTER);
			authLinkGetter.execute(SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.twi));
		}
		
		if (id == R.id.mw) {
			GA.trackClick("Welcome > Login MW");
			authLinkGetter = new AuthLinkGetter(getRenrenixActivity(), OAuthFragment.ACTION_REGISTER);
			authLinkGetter.execute(SocialNetwork.getAvaliableNetworks().get(SocialNetwork.SN.mw));
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// The first long press only arms the flag; the second shows the buttons through
		// onClick(enter) and disarms it. Returning true consumes the press.
		if(prepared) {
			onClick(enter);
			prepared = false;
		} else {
			prepared = true;
		}
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.flipper) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning true on down makes the flipper deliver the matching up event here;
					// a down also hides the shown buttons.
					lastDownXValue = event.getX();
					if (buttonsAnimator.isShown())
						buttonsAnimator.hide();	
					return true;	
				case MotionEvent.ACTION_UP:
					float currentX = event.getX();
					// Down at 300 and up at 150 is 150 > 120 with down right of up, a left swipe
					// showing the next slide; down at 100 and up at 200 is only 100 and returns
					// false.
					if(Math.abs(lastDownXValue - currentX) > SWIPE_MIN_DISTANCE) {
						// Swipe to the right
						if(lastDownXValue < currentX) {
							flipper.setInAnimation(slideRightIn);
							flipper.setOutAnimation(slideRightOut);
							flipper.showPrevious();
							GA.trackScroll("Welcome to right");
						}
			                 
						// Swipe to the left
						if(lastDownXValue > currentX) {
							flipper.setInAnimation(slideLeftIn);
							flipper.setOutAnimation(slideLeftOut);
							flipper.showNext();
							GA.trackScroll("Welcome to left");
						}
						return true;
					}
			}
		}
		return false;
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first hides the buttons and consumes the press; only with them hidden does it pass
		// on.
		if(buttonsAnimator.isShown()) {
			buttonsAnimator.hide();
			return true;
		}
		return false;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Fires for all four animations, so both the entering and the leaving slide refresh the
		// indicator when they end.
		updateIndicator();
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	
	/**
	 * Takes a network and returns its AuthLink, showing a progress dialog while running; the
	 * action picks the API call and is passed on to OAuthFragment.
	 */
	public static class AuthLinkGetter extends RenrenixAsyncTask<SocialNetwork, Void, AuthLink> {
		private String	action;
		private Context context;
		
		public AuthLinkGetter(Context context, String action) {
			super(context);
			this.action 	= action;
			this.context	= context;
		}
		
		@Override
		protected void preExecute() {
			showProgressDialog(context, context.getString(R.string.wait));
		}
		
		@Override
		protected AuthLink doInBackground(SocialNetwork... params) {
			// Register and rebind ask for an auth link; any other action, such as bind or invite,
			// asks for a bind link. Only params[0] is used.
			return !action.equals(OAuthFragment.ACTION_REGISTER) && !action.equals(OAuthFragment.ACTION_REBIND) ? UserAPI.getBindNewSocialLink(params[0]) : UserAPI.getAuthLink(params[0]);
		}
		
		@Override
		protected void postExecute(AuthLink result) {
			// A null result or a link RenrenixUtils rejects ends silently, with no fragment
			// opened.
			if (result != null && RenrenixUtils.isCorrectURL(result.getLink())) {
				// A link tied to another account waits for the dialog's yes; otherwise
				// ContinueAuth opens the fragment at once from its constructor.
				if (result.isBelongAnotherAccount()) {
					RenrenixConfirmDialog builder = new RenrenixConfirmDialog(context);
					SocialNetwork sn = result.getSn();
					builder.setMessage(String.format(context.getResources().getString(R.string.splash4), sn.getName()));
					builder.setOnYesClickListener(new ContinueAuth(result));
					builder.show();
				} else {
					new ContinueAuth(result, true);
				}
			}
		}
		
		/**
		 * An inner class, so onClick can read the getter's action; the view argument is ignored,
		 * which lets the constructor call onClick(null).
		 */
		private class ContinueAuth implements View.OnClickListener {
			private AuthLink authLink;
			
			public ContinueAuth(AuthLink authLink) {
				this(authLink, false);
			}
			
			public ContinueAuth(AuthLink authLink, boolean click) {
				this.authLink = authLink;
				if (click) {
					onClick(null);
				}
			}
			
			@Override
			public void onClick(View v) {
				Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, OAuthFragment.getFragment(authLink, action));
			}
		}
	}
	
	private static class ItemSplashHolder extends BaseHolder {
		private ImageView image;
		private TextView title;
		
		public ItemSplashHolder(Context context) {
			// With a null parent the layout root's layout_ attributes are ignored; the flipper
			// supplies params when it adds the view.
			super(LayoutInflater.from(context).inflate(R.layout.item_splash, null));
		}
		
		@Override
		protected void init() {
			image = (ImageView) getRoot().findViewById(R.id.image);
			title = (TextView) getRoot().findViewById(R.id.title);
		}
		
		/**
		 * setImage and setTitle use the views found in init, so init must have run first.
		 */
		public void setImage(int resID) {
			image.setImageResource(resID);
		}
		
		public void setTitle(int resID) {
			title.setText(resID);
		}
	}
}
