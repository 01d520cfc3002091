/*
 * Main activity that hosts the tabbed screen, places four hint bubbles on an overlay, routes
 * launching intents to a tab or to a detail fragment, and reports its start and stop to the
 * controller. onCreate hides and positions the hints, installs TabsFragment, and then routes the
 * launching intent; onNewIntent routes later intents the same way. A MESSAGE_SHOW_HINT message,
 * let through by getFilter, names one hint field to reveal. Tapping a bubble hides it and fades
 * the overlay out, and when the fade ends every child of the overlay is hidden. Back is ignored
 * while the overlay is shown.
 */
package com.renrenix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.controllers.RenrenixController;
import com.renrenix.controllers.NetworkConnectivity;
import com.renrenix.ext.ui.HintBubble;
import com.renrenix.ext.ui.RenrenixDialogGPS;
import com.renrenix.ext.ui.RenrenixDialogNetwork;
import com.renrenix.ext.ui.RenrenixMapWrapper;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.chat.ChatTabFragment;
import com.renrenix.ui.people.FriendshiprequestsListFragment;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.uihierarchy.RenrenixFragmentContainer;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.ShowHideViewAnimator;

import java.lang.reflect.Field;

public class RenrenixMainActivity extends RenrenixActivity implements
	ShowHideViewAnimator.HideAnimationEndsListener, View.OnTouchListener
{	
	
	/**
	 * Intent extra keys read by onCreate and processIntent; EXTRA_FRAGMENT holds one of the
	 * FRAGMENT_* values below, and EXTRA_ID is required only for FRAGMENT_CHECKININFO.
	 */
	public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_TAB = "EXTRA_TAB";
	public static final String EXTRA_WAITFORCONNECT = "EXTRA_WAITFORCONNECT";

	/**
	 * Intent actions recognised by processIntent; an intent with any other action changes nothing
	 * after onCreate.
	 */
	public static final String ACTION_SHOW_FRAGMENT = "ACTION_SHOW_FRAGMENT";
	public static final String FRAGMENT_FRIENDSHIPREQUEST = "FRAGMENT_FRIENDSHIPREQUEST";
	public static final String FRAGMENT_CHECKININFO = "FRAGMENT_CHECKININFO";
	public static final String ACTION_SHOW_TAB = "ACTION_SHOW_TAB";
	
	private ShowHideViewAnimator hintsAnimator;
	/**
	 * These field names are the strings a MESSAGE_SHOW_HINT param must carry, because
	 * handleMessage looks the bubble up by reflection.
	 */
	private HintBubble maphint1;
	private HintBubble peopleshint1;
	private HintBubble profilehint1;
	private HintBubble settingshint1;
	private FrameLayout hints;

	@Override
	protected void onCreate(Bundle bnd)
	{
		super.onCreate(bnd);
		
		hints = (FrameLayout)findViewById(R.id.hints);
		hints.setVisibility(View.GONE);
		// onTouch consumes every touch that reaches the overlay itself, so views underneath get no
		// taps while hints are up.
		hints.setOnTouchListener(this);
		hintsAnimator = new ShowHideViewAnimator(hints, R.anim.fade_in, R.anim.fade_out);
		// Registering this listener lets onHideAnimationEnds reset the overlay's children once the
		// fade-out has finished.
		hintsAnimator.setHideAnimationEndsListener(this);
		
		maphint1 = (HintBubble)findViewById(R.id.maphint1);
		maphint1.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)maphint1.getLayoutParams();
		// Each bubble sits 5dp below the bar and is offset from its edge by half a bar button
		// width less 25dp; for example, with an 80dp button the margin is 40 - 25 = 15dp.
		lp1.topMargin = (int)(getResources().getDimension(R.dimen.bar_height) + 
				RenrenixUtils.dipToPixels(5.0F));
		lp1.rightMargin = (int)(getResources().getDimension(R.dimen.bar_button_width) / 2.0F - 
				RenrenixUtils.dipToPixels(25.0F));
		maphint1.setLayoutParams(lp1);
		maphint1.setOnClickListener(this);
		
		peopleshint1 = (HintBubble)findViewById(R.id.peopleshint1);
		peopleshint1.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams)peopleshint1.getLayoutParams();
		lp2.topMargin = (int)(getResources().getDimension(R.dimen.bar_height) + 
				RenrenixUtils.dipToPixels(5.0F));
		lp2.rightMargin = (int)(getResources().getDimension(R.dimen.bar_button_width) / 2.0F - 
				RenrenixUtils.dipToPixels(25.0F));
		peopleshint1.setLayoutParams(lp2);
		peopleshint1.setOnClickListener(this);
		
		profilehint1 = (HintBubble)findViewById(R.id.profilehint1);
		profilehint1.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams)profilehint1.getLayoutParams();
		lp3.topMargin = (int)(getResources().getDimension(R.dimen.bar_height) + 
				RenrenixUtils.dipToPixels(5.0F));
		// Unlike the map and people hints, this bubble takes a left margin, so it is offset from
		// the opposite edge.
		lp3.leftMargin = (int)(getResources().getDimension(R.dimen.bar_button_width) / 2.0F - 
				RenrenixUtils.dipToPixels(25.0F));
		profilehint1.setLayoutParams(lp3);
		profilehint1.setOnClickListener(this);
		
		settingshint1 = (HintBubble)findViewById(R.id.settingshint1);
		settingshint1.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams)settingshint1.getLayoutParams();
		// The settings hint only gets a top margin of bar height plus 30dp; its horizontal
		// placement is left to the layout.
		lp4.topMargin = (int)(getResources().getDimension(R.dimen.bar_height) + 
				RenrenixUtils.dipToPixels(30.0F));
		settingshint1.setLayoutParams(lp4);
		settingshint1.setOnClickListener(this);
		
		RenrenixMapWrapper.getWrapper(this);
		
		Intent i = getIntent();
		// A tab named on the launching intent is sent as MESSAGE_OPEN_TAB addressed to
		// TabsFragment, whose handleMessage switches to that tag.
		if(i != null && i.hasExtra(EXTRA_TAB))
		{
			String tab = i.getStringExtra(EXTRA_TAB);
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TAB, tab, TabsFragment.class);
		}
		setFragment(new TabsFragment(), 0, false, false);
		
		// Intent routing runs after TabsFragment is set, so any fragment it opens is placed on top
		// of the tabs.
		processIntent(getIntent());
		
		// The two checks are independent, so both dialogs can appear together.
		if(!RenrenixUtils.isEnabledLocation(this))
			new RenrenixDialogGPS(this).show();
		
		if(!NetworkConnectivity.isDataEnabled())
			new RenrenixDialogNetwork(this).show();
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The started and stopped states are sent with sendMessageNOW; onStop sends its state
		// before super.onStop runs.
		Messenger.sendMessageNOW(Messenger.MESSAGE_MAPTRIXUI_COMMAND, 
				new RenrenixController.RenrenixState(RenrenixController.RENRENIX_ACTIVITY_STARTED));
	}
	
	@Override
	protected void onStop()
	{
		Messenger.sendMessageNOW(Messenger.MESSAGE_MAPTRIXUI_COMMAND, 
				new RenrenixController.RenrenixState(RenrenixController.RENRENIX_ACTIVITY_STOPPED));
		super.onStop();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		return v.getId() == R.id.hints;		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev)
	{
		boolean result = true;
		// On Honeycomb and later the menu key's down event is swallowed and its up event opens the
		// options menu; any other action of that key goes to super.
		if (ev.getKeyCode() == KeyEvent.KEYCODE_MENU &&
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if(ev.getAction() == KeyEvent.ACTION_DOWN)
				return result;
			
		    if (ev.getAction() == KeyEvent.ACTION_UP)
		    {
		    	openOptionsMenu();
		    	return result;
		    }
		}
		return super.dispatchKeyEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{    
	    View v = getCurrentFocus();
		if (ev.getAction() == MotionEvent.ACTION_UP ||
				ev.getAction() == MotionEvent.ACTION_MOVE)
		{
	        if (v instanceof EditText)
	        {
	            // The raw screen point is converted into the parent's coordinates. Example: an
	            // EditText at screen x 100 with getLeft 20 and a touch at raw x 90 gives 90 + 20 -
	            // 100 = 10, which is left of 20, so the keyboard is hidden.
	            int scrcoords[] = new int[2];
	            v.getLocationOnScreen(scrcoords);
	            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
	            float y = ev.getRawY() + v.getTop() - scrcoords[1];
	            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) 
	            	RenrenixUtils.hideKeyboard(this);
	        }
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v)
	{
		// super.onClick still handles every other id; only the four hint bubbles are dealt with
		// here.
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.maphint1||
				id == R.id.peopleshint1 ||
				id == R.id.profilehint1 ||
				id == R.id.settingshint1)
		{
			// The tapped bubble disappears at once, while the overlay fades out and any other
			// visible bubbles are hidden when the fade ends.
			v.setVisibility(View.GONE);
			hintsAnimator.hide();
		}		
	}

	@Override
	public void onHideAnimationEnds()
	{
		// Hiding every child means the next MESSAGE_SHOW_HINT reveals only the one bubble it
		// names.
		for(int i = 0; i < hints.getChildCount(); i++)
			hints.getChildAt(i).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed()
	{
		// While the hints are shown, Back does nothing; the user has to tap a bubble.
		if(!hintsAnimator.isShown())
			super.onBackPressed();
	}
	
	@Override
	public void handleMessage(Message ms, int action, Object param)
	{
		super.handleMessage(ms, action, param);
		// param names the hint field to show
		if(action == Messenger.MESSAGE_SHOW_HINT && param instanceof String)
			try 
			{
				// getDeclaredField searches only the runtime class's own fields. An unknown name,
				// or a field that is not a View, throws; the exception is logged and the overlay
				// stays hidden because show() is never reached.
				Field f = getClass().getDeclaredField((String)param);
				f.setAccessible(true);
					((View)f.get(this)).setVisibility(View.VISIBLE);
				hintsAnimator.show();
			}
			catch (Exception e)
			{
				L.e(e.toString());
			}
	}
	
	@Override
	public int getFilter()
	{
		// MESSAGE_SHOW_HINT is the action handled in handleMessage(). Without this bit that message
		// is not delivered here.
		return super.getFilter() | Messenger.MESSAGE_SHOW_HINT;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// setIntent is not called, so getIntent keeps returning the launching intent.
		processIntent(intent);
	}

	private void processIntent(Intent intent)
	{
		// An intent has one action, so at most one of these two routes runs.
		if (intent != null && ACTION_SHOW_FRAGMENT.equals(intent.getAction()))
			showFragmentFromIntent(intent);
		if (intent != null && ACTION_SHOW_TAB.equals(intent.getAction()))
			showTabFromIntent(intent);
	}

	private void showTabFromIntent(Intent intent)
	{
		if(intent.hasExtra(EXTRA_TAB))
		{
			String tab = intent.getStringExtra(EXTRA_TAB);
			// MESSAGE_OPEN_TABS is delivered immediately and the tab switch goes out after it, so
			// the tabs screen is brought up before the tab is chosen.
			Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TABS);
			Messenger.sendMessage(Messenger.MESSAGE_OPEN_TAB, tab, TabsFragment.class);
		}
		// This extra can only set the chat wait flag; a false or missing value leaves it as it
		// was.
		if(intent.getBooleanExtra(EXTRA_WAITFORCONNECT, false))
			ChatTabFragment.setWaitForConnect(true);
	}

	private void showFragmentFromIntent(Intent intent)
	{
		if (FRAGMENT_FRIENDSHIPREQUEST.equals(intent
				.getStringExtra(EXTRA_FRAGMENT)))
		{
			RenrenixFragmentContainer container = 
					new FriendshiprequestsListFragment().packToContainer();
				// The fragment is shown after a 500ms delay, with the back-stack and animation
				// flags that its container carries.
				setFragmentDelayed(container.getFragment(), 0,
						container.isBackstack(), container.isAnimation(), 500L);
		}
		if (FRAGMENT_CHECKININFO.equals(intent
				.getStringExtra(EXTRA_FRAGMENT)))
		{
			String id = intent.getStringExtra(EXTRA_ID);
			// A check-in request without an id is ignored.
			if (id != null)
			{
				RenrenixFragmentContainer container = 
						CheckininfoFragment.getFragment(id).packToContainer();
				setFragmentDelayed(container.getFragment(), 0, container.isBackstack(),
						container.isAnimation(), 500L);
			}
		}
	}
}
