/*
 * Shows one user's check-ins as a paged list. The list passed in the arguments is shown first, and
 * each time the end of the list scrolls into view a background load appends the next page, using
 * the current count as the offset. An empty page ends paging and removes the progress footer.
 * Tapping a row opens that check-in's details, and on resume a comment count changed there is
 * copied back through a static bundle on CheckininfoFragment.
 */
package com.renrenix.ui.places;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.User;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.lists.holders.CheckinHolder;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;

import java.util.Vector;

public class CheckinListFragment extends RenrenixFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    private ListView listView;
    private CheckinsAdapter adapter;
    private User user;
    /**
     * Single list shared by the adapter and the loader. It only grows, and its size is the offset
     * of the next page.
     */
    private Vector<Checkin> checkins;
    
    private View footer;
    /**
     * hasMore stops paging after an empty page; loadingInProgress keeps onScroll from starting a
     * second load while one is running.
     */
    private boolean hasMore;
    private boolean loadingInProgress;
    
    private CheckinsLoader checkinsLoader;
    
    private static final String EXTRA_USER = "EXTRA_USER";
    private static final String ECTRA_CHECKINS = "ECTRA_CHECKINS";
    
    private static final int ID_BACK = -112339;
    
    @Override
    public void create(Bundle state) {
	user = (User) getArgs().getSerializable(EXTRA_USER);
	checkins = new Vector<Checkin>();
	// A missing list leaves the copy empty, so paging starts at offset 0.
	Vector<Checkin> chs = (Vector<Checkin>) getArgs().getSerializable(ECTRA_CHECKINS);
	if (chs != null) {
	    checkins.addAll(chs);
	}
    }
    
    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar) {
	bar.setBarTitle(App.getAppContext().getString(R.string.checkinlist_01));
	bar.showTitleImage(false);
	bar.setBarType(Bar.TYPE_NORMAL);
	
	BarButton back = BarButton.createButtonLeft(getRenrenixActivity(), ID_BACK);
	back.setImage(R.drawable.ic_back);
	back.setOnClickListener(this);
	bar.addButtonToLeft(back);
	
	bar.addButtonToRight(BarButton.createInvisible(getRenrenixActivity()));
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.listview, null);
    }
    
    @Override
    public void viewCreated(View view, Bundle savedInstanceState) {
	listView = (ListView) view.findViewById(R.id.list);
	adapter = new CheckinsAdapter();
	
	footer = LayoutInflater.from(getRenrenixActivity()).inflate(R.layout.footer_progress, null);
	// The footer is added before setAdapter and is not selectable, so clicks only reach check-in
	// rows.
	listView.addFooterView(footer, null, false);
	listView.setFooterDividersEnabled(false);
	
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);
	listView.setOnScrollListener(this);
	
	hasMore = true;
	loadingInProgress = false;
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	GA.trackClick("Checkin list > Checkin");
	Checkin c = adapter.getItem(arg2);
	// Attaches the list owner to the check-in before its details are opened by id.
	c.setUser(user);
	Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, CheckininfoFragment.getFragment(c.getId()).packToContainer());
    }
    
    @Override
    public void start() {
	GA.trackPage("/CheckinsList");
    }
    
    @Override
    public void resume() {
	// Applies a pending comment count update and then clears it. The bundle is cleared even when
	// its keys are missing, so each update is applied at most once.
	if (adapter != null && CheckininfoFragment.DATATOUPDATE != null) {
	    if (CheckininfoFragment.DATATOUPDATE.containsKey(CheckininfoFragment.EXTRA_CHECKINID) && CheckininfoFragment.DATATOUPDATE.containsKey(CheckininfoFragment.EXTRA_CHECKINCOMMENTS)) {
		String id = CheckininfoFragment.DATATOUPDATE.getString(CheckininfoFragment.EXTRA_CHECKINID);
		int newCount = CheckininfoFragment.DATATOUPDATE.getInt(CheckininfoFragment.EXTRA_CHECKINCOMMENTS);
		for (Checkin checkin : checkins) {
		    if (checkin.getId().equals(id)) {
			checkin.setCommentCount(newCount);
			adapter.notifyDataSetChanged();
		    }
		}
	    }
	    CheckininfoFragment.DATATOUPDATE = null;
	}
    }
    
    @Override
    public void onClick(View v) {
	if (v.getId() == ID_BACK) {
	    GA.trackClick("Bar > Back");
	    Messenger.sendMessage(Messenger.MESSAGE_OPEN_TABS);
	}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	// True when the last row, including the footer while it is present, is on screen. For example,
	// first 10, visible 5 and total 15 starts a load.
	final boolean lastItem = (firstVisibleItem + visibleItemCount) == totalItemCount;
	if (lastItem && hasMore && !loadingInProgress) {
	    checkinsLoader = new CheckinsLoader();
	    checkinsLoader.execute();
	}
    }
    
    @Override
    public void stop() {
	if (checkinsLoader != null) {
	    checkinsLoader.cancel();
	    // The cancelled page is loaded again by the next scroll.
	    loadingInProgress = false;
	}
    }
    
    public static RenrenixFragment getFragment(User user, Vector<Checkin> checkins) {
	CheckinListFragment fragment = new CheckinListFragment();
	fragment.addArgument(EXTRA_USER, user);
	fragment.addArgument(ECTRA_CHECKINS, checkins);
	return fragment;
    }
    
    private class CheckinsAdapter extends BaseAdapter {
	
	@Override
	public int getCount() {
	    return checkins.size();
	}

	@Override
	public Checkin getItem(int pos) {
	    return checkins.get(pos);
	}

	@Override
	public long getItemId(int pos) {
	    return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Checkin checkin = getItem(position);
	    CheckinHolder h = CheckinHolder.get(getRenrenixActivity(), convertView);
	    h.setCheckin(checkin);
	    h.setUser(user);
	    setBackground(h, position, R.drawable.bg_listitem_top, R.drawable.bg_listitem_center, R.drawable.bg_listitem_bottom, R.drawable.bg_listitem_full); 
	    return h.getRoot();
	}
	
	/**
	 * Rows look like one rounded group: center by default, top for the first row, bottom for the
	 * last and full for a single row. With 3 rows, positions 0, 1 and 2 get top, center and
	 * bottom.
	 */
	public void setBackground(CheckinHolder h, int position, int topRes, int centerRes, int bottomRes, int fullRes) {
	    boolean first = isFirst(position);
	    boolean last = isLast(position);
	    h.setBackground(centerRes);
	    if (first && last) {
		h.setBackground(fullRes);
	    } else {
		if (first) h.setBackground(topRes);
		if (last) h.setBackground(bottomRes);
	    }
	}
	
	public boolean isFirst(int position) {
	    return position == 0;
	}
	
	public boolean isLast(int position) {
	    return position == getCount() - 1;
	}
    }
    
    private class CheckinsLoader extends RenrenixAsyncTask<Void, Void, Boolean> {
	private Vector<Checkin> loaded;
	
	public CheckinsLoader() {
	    super(adapter);
	}
	
	@Override
	protected void preExecute() {
	    // Set on the UI thread before the request so that scroll events arriving meanwhile see a
	    // load in progress.
	    loadingInProgress = true;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
	    // The offset is the number already loaded, so a page requested while 20 are shown starts
	    // at the 21st check-in.
	    Vector<Checkin> localCheckins = UserAPI.getUserCheckIn(user.getId(), checkins.size());
	    Boolean b = false;
	    if (localCheckins.size() > 0) {
		loaded = localCheckins;
		b = true;
	    }
	    return b;
	}
	
	@Override
	protected void postExecute(Boolean result) {
	    if (result) {
		checkins.addAll(loaded);
		adapter.notifyDataSetChanged();
	    } else {
		hasMore = false;
		listView.removeFooterView(footer);
	    }
	    // Cleared in both outcomes so a later scroll can load again, unless hasMore has turned
	    // false.
	    loadingInProgress = false;
	}
    }
}
