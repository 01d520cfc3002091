/*
 * Fragment that builds a TabHost whose tabs are only indicators; the real content of each tab is a
 * child fragment that TabManager swaps into R.id.realtabcontent on every tab change. viewCreated
 * registers a hidden tab with an empty tag first, and because the first tab added becomes current,
 * start() can recognise a fresh host and switch to the saved tab or the map tab. Switching tabs
 * makes onTabChanged create the fragment on first use and attach it. Messages open tabs by tag,
 * and database and invite messages refresh the highlight marks on the people, chats and places
 * indicators.
 */
package com.renrenix.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.renrenix.R;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.XMPPMessage;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.XMPPDatabase;
import com.renrenix.ext.ui.TabLayout;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.ui.chat.ChatTabFragment;
import com.renrenix.ui.map.MapFragment;
import com.renrenix.ui.people.PeopleTabFragment;
import com.renrenix.ui.places.PlaceTabFragment;
import com.renrenix.ui.profile.ProfileTabFragment;
import com.renrenix.uihierarchy.EmptyFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.util.HashMap;

public class TabsFragment extends RenrenixFragment implements 
	MessageListener
{

	
	/**
	 * Key under which saveInstanceState stores the current tab tag and start() reads it back
	 * through getCurentState.
	 */
	private static final String EXTRA_TAB = "EXTRA_TAB";
	
	private TabHost tabHost;
	private TabManager tabManager;
	
	/**
	 * Supplies empty, zero-sized placeholder views to TabHost, because the visible content comes
	 * from fragments instead.
	 */
	private static class TabFactory implements TabHost.TabContentFactory
	{
		private final Context context;
		
		public TabFactory(Context context)
		{
			this.context = context;
		}
		
		@Override
		public View createTabContent(String tag)
		{
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}		
	}
	
	/**
	 * Per-tab record; fragment stays null until the tab is first selected and is then reused on
	 * every later return to that tab.
	 */
	private static final class TabInfo
	{
	    private final Class<?> clss;
	    private final Bundle args;
	    private Fragment fragment;

	    TabInfo(String _tag, Class<?> _class, Bundle _args)
	    {
	        clss = _class;
	        args = _args;
	    }
		
	}
	
	private static class TabManager implements TabHost.OnTabChangeListener 
	{
	    /**
	     * Maps each tag to its TabInfo. Adding a tag twice replaces the map entry, although
	     * TabHost keeps both specs.
	     */
	    private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	    private final RenrenixFragment tabFragment;
	    private final TabHost tabHost;
	    private final int containerID;
	    private TabFactory factory;
	    /**
	     * Holds the tab whose fragment is attached now; it is null until the first tab change.
	     */
	    private TabInfo lastTab;

	    public TabManager(RenrenixFragment fragment, TabHost tabHost, int containerId)
	    {
	        this.tabFragment = fragment;
	        this.tabHost = tabHost;
	        this.containerID = containerId;
	        factory = new TabFactory(fragment.getRenrenixActivity());
	        tabHost.setOnTabChangedListener(this);
	    }
	    
	    public void addTab(Class<?> class_, Bundle args, String label, int icon, String tag)
	    {
	    	TabHost.TabSpec spec = tabHost.newTabSpec(tag);
	    	TabLayout tabLayout = new TabLayout(tabFragment.getRenrenixActivity());
	    	tabLayout.setTag(tag);
	    	// An icon of 0 marks a hidden indicator, and its label is not applied.
	    	if(icon != 0)
	    	{
	    		tabLayout.setIcon(icon);
	    		tabLayout.setTitle(label);
	    	}
	    	else
	    		tabLayout.setVisibility(View.GONE);
	    	spec.setIndicator(tabLayout);
	    	addTab(spec, class_, args);
	    }

	    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args)
	    {
	        tabSpec.setContent(factory);
	        String tabName = tabSpec.getTag();
	        TabInfo info = new TabInfo(tabName, clss, args);
	        tabs.put(tabName, info);
	        tabHost.addTab(tabSpec);
	    }

	    @Override
	    public void onTabChanged(String tabId)
	    {
	        TabInfo newTab = tabs.get(tabId);
	        if (lastTab != newTab)
	        {
	            // The fragment is created once from the class name and args, so the same instance
	            // is shown each time the tab returns.
	            if (newTab.fragment == null)
	                newTab.fragment = Fragment.instantiate(tabFragment.getRenrenixActivity(),
	                        newTab.clss.getName(), newTab.args);

	            FragmentTransaction ft = tabFragment.getChildFragmentManager().beginTransaction();
	            // Removing the old fragment and replacing it with the new one happen in one
	            // transaction, so the container holds a single tab fragment.
	            if (lastTab != null)
	                ft.remove(lastTab.fragment);
	            ft.replace(containerID, newTab.fragment);
	            lastTab = newTab;
	            ft.commit();
	        }
	    }
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle state)
	{
		// The view is inflated without a parent, so layout params come from the layout's own root.
		return inflater.inflate(R.layout.fragment_tabs, null);
	}

	@Override
	public void viewCreated(View view, Bundle state)
	{
		tabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // setup() has to come before addTab, because a TabHost found with findViewById has no tab
        // widget or content view until then.
        tabHost.setup();
        
		tabManager = new TabManager(this, tabHost, R.id.realtabcontent);	

		
		// This tab is added first so it becomes current; its empty tag is what start() checks for.
		tabManager.addTab(EmptyFragment.class, null, "", 0, RenrenixUtils.EMPTY_STRING);
		tabManager.addTab(MapFragment.class, null, Res.S(R.string.tab_map_name), 
				R.drawable.ic_map, Res.S(R.string.tab_map_tag));
		tabManager.addTab(PlaceTabFragment.class, null, Res.S(R.string.tab_places_name),
				R.drawable.ic_places, Res.S(R.string.tab_places_tag));
		tabManager.addTab(ChatTabFragment.class, null, Res.S(R.string.tab_chats_name),
				R.drawable.ic_chat, Res.S(R.string.tab_chats_tag));
		tabManager.addTab(PeopleTabFragment.class, null, Res.S(R.string.tab_people_name),
				R.drawable.ic_peoples, Res.S(R.string.tab_people_tag));
		tabManager.addTab(ProfileTabFragment.class, null, Res.S(R.string.tab_profile_name),
				R.drawable.ic_profile, Res.S(R.string.tab_profile_tag));
	}
	
	@Override
	public void start()
	{
        // The switch happens only while the host is still on the empty tab, so a later start keeps
        // whatever tab the user chose.
        if(RenrenixUtils.EMPTY_STRING.equals(tabHost.getCurrentTabTag()))
		{
        	if(getCurentState().containsKey(EXTRA_TAB))
        		tabHost.setCurrentTabByTag(getCurentState().getString(EXTRA_TAB));
        	else
        		tabHost.setCurrentTabByTag(Res.S(R.string.tab_map_tag));
		}
	}
	
	@Override
	public void resume()
	{
		checkHighlightTabs();
	}
	
	@Override
	public void saveInstanceState(Bundle state)
	{
		// tabHost is null until viewCreated runs, and in that case no tab is saved.
		if(tabHost != null)
			state.putString(EXTRA_TAB, tabHost.getCurrentTabTag());
	}

	@Override
	public void handleMessage(Message ms, int action, Object param)
	{
		if(action == Messenger.MESSAGE_OPEN_TAB && param instanceof String)
			tabHost.setCurrentTabByTag((String)param);
		if(action == Messenger.MESSAGE_DB_MESSAGES)
			checkHighlightTabs();
		if(action == Messenger.MESSAGE_DB_USERS)
			checkHighlightTabs();
		if(action == Messenger.MESSAGE_INVITE)
			checkHighlightTabs();
	}
	
	@Override
	public int getFilter()
	{
		// Exactly the actions handled in handleMessage().
		return Messenger.MESSAGE_INVITE | Messenger.MESSAGE_DB_USERS | Messenger.MESSAGE_DB_MESSAGES | Messenger.MESSAGE_OPEN_TAB;
	}
	
	public void checkHighlightTabs()
	{
		// Every indicator is checked, including the hidden empty one. Only the people, chats and
		// places tags get a highlight; for example, 3 messages flagged unread show the chats mark,
		// and 0 hide it.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			TabLayout tab = (TabLayout)tabHost.getTabWidget().getChildAt(i); 
			String tag = (String)tab.getTag();
			if(tag.equals(Res.S(R.string.tab_people_tag)))
				tab.setHighlightVisible(UsersDatabase.instance().countFriendsByStatus(FriendStatus.query.toString()) > 0);
			if(tag.equals(Res.S(R.string.tab_chats_tag)))
				tab.setHighlightVisible(XMPPDatabase.instance().countFlaggedMessages(XMPPMessage.FLAG_MIXED_UNREADED) > 0);
			if(tag.equals(Res.S(R.string.tab_places_tag)))
				tab.setHighlightVisible(StorageRenrenix.hasInvites());
		}
	}
}
