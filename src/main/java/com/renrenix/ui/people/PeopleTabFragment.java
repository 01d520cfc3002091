/*
 * Shows a people tab that switches between a friends overview and a paged news feed, using two
 * radio buttons in the bar. In people mode, PeopleAdapter builds category rows from UsersDatabase
 * and from the static possible vector, which PeoplesLoader refills in the background. In news
 * mode, NewsLoader fills the static news vector, and onScroll asks for more whenever the list
 * reaches its bottom. viewCreated must run before setUpBar, because it assigns the switch fields
 * that setUpBar registers listeners on. updateBar redraws the left bar button from the loader
 * flags, and loader callbacks reach it through onProgressChanged.
 */
package com.renrenix.ui.people;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.api.FriendAPI;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.News;
import com.renrenix.classes.Photo;
import com.renrenix.classes.User;
import com.renrenix.db.UsersDatabase;
import com.renrenix.ext.RenrenixAsyncTask;
import com.renrenix.ext.RenrenixBaseAdapter;
import com.renrenix.ext.ui.Bar;
import com.renrenix.ext.ui.BarButton;
import com.renrenix.interfaces.ProgressStateChanged;
import com.renrenix.lists.holders.DividerHolder;
import com.renrenix.lists.holders.ListViewGroup;
import com.renrenix.lists.holders.NewsCheckinHolder;
import com.renrenix.lists.holders.NewsCheckinfeedbackHolder;
import com.renrenix.lists.holders.NewsFeedbackHolder;
import com.renrenix.lists.holders.NewsFriendHolder;
import com.renrenix.lists.holders.NewsFriendsHolder;
import com.renrenix.lists.holders.NewsHolder;
import com.renrenix.lists.holders.NewsPhotoHolder;
import com.renrenix.lists.holders.NewsPhotosHolder;
import com.renrenix.lists.holders.UsersGroupHolder;
import com.renrenix.messenger.MessageListener;
import com.renrenix.messenger.Messenger;
import com.renrenix.prefs.StorageHint;
import com.renrenix.prefs.StorageMy;
import com.renrenix.prefs.StoragePeople;
import com.renrenix.service.DataUpdater;
import com.renrenix.ui.RenrenixActivity;
import com.renrenix.ui.RenrenixMainActivity;
import com.renrenix.ui.TabsFragment;
import com.renrenix.ui.invite.ShareToFriendsFragment;
import com.renrenix.ui.places.CheckininfoFragment;
import com.renrenix.ui.search.SearchFragment;
import com.renrenix.uihierarchy.RenrenixFragment;
import com.renrenix.utils.GA;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.TimeUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class PeopleTabFragment extends RenrenixFragment implements CompoundButton.OnCheckedChangeListener,
    View.OnClickListener, MessageListener, ProgressStateChanged, AbsListView.OnScrollListener
{
    /**
     * Negative view ids for the bar buttons, so onClick can tell the refresh button from the
     * search button.
     */
    private final static int ID_REFRASH = -234555;
    private final static int ID_SEARCH = -885642;
    /**
     * Static, so every instance of this fragment shares one list of possible friends, and
     * getPossible exposes it to other code; PeoplesLoader replaces its contents while holding its
     * lock.
     */
    private final static Vector<User> possible = new Vector<User>();
    /**
     * Static news feed, read by NewsAdapter and replaced as a whole by NewsLoader.postExecute;
     * showNews empties it before each fresh load.
     */
    private final static Vector<News> news = new Vector<News>();
    
    private PeopleAdapter peopleAdapter;
    private RadioButton peoplesSwitch;
    private RadioButton newsSwitch;
    private View viewPeoples;
    private View viewNews;
    private ListView listPeoples;
    private PeoplesLoader peoplesLoader;
    private NewsLoader newsLoader;
    private NewsAdapter adapterNews;
    /**
     * Wraps the news view and switches it between loader, empty text and list states.
     */
    private ListViewGroup newsGroup;
    private View footerNews;
    /**
     * Cleared when the server returns no result, which stops onScroll from requesting further
     * pages; start and showNews set it back to true.
     */
    private boolean hasMoreNews;
    /**
     * True while a NewsLoader is running; it keeps onScroll from starting a second page load and
     * makes updateBar hide the refresh button.
     */
    private boolean loadingNews;
    
    /**
     * Shared empty-state action for the possible and request groups, which asks the tab host to
     * switch to the map tab.
     */
    private final View.OnClickListener openMapTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Messenger.sendMessageNOW(Messenger.MESSAGE_OPEN_TAB,
                getString(R.string.tab_map_tag), TabsFragment.class);
        }
    };
    
    @Override
    public void setUpBar(RenrenixActivity activity, Bar bar)
    {
        // The switch listeners are attached here and not in viewCreated, so any setChecked calls
        // made before this point do not reach onCheckedChanged.
        if(bar != null){
            bar.setBarType(Bar.TYPE_PEOPLESWITCHER | Bar.TYPE_DIVIDER);
            peoplesSwitch.setOnCheckedChangeListener(this);
            newsSwitch.setOnCheckedChangeListener(this);
            
            BarButton search = BarButton.createButtonRight(getRenrenixActivity(), ID_SEARCH);
            search.setOnClickListener(this);
            search.setImage(R.drawable.ic_search);
            bar.addButtonToRight(search);
            
            updateBar();
        }
    }

    /**
     * Rebuilds only the left bar slot, and only while resumed, since callbacks can arrive after
     * the fragment is paused.
     */
    private void updateBar()
    {
        if(isResumed()){
            getBar().clearLeft();
            if(peoplesSwitch.isChecked()){
                // Java binds && before ||, so a running DataUpdater shows the spinner even when
                // peoplesLoader is null; a loader counts only when it exists and reports progress.
                if(peoplesLoader != null && peoplesLoader
                    .isProgress() || DataUpdater.inProgress()){
                    getBar().addButtonToLeft(BarButton.createProgressLeft(getRenrenixActivity()));
                } else {
                    BarButton refrash = BarButton.createButtonLeft(getRenrenixActivity(), ID_REFRASH);
                    refrash.setImage(R.drawable.ic_refresh);
                    refrash.setOnClickListener(this);
                    getBar().addButtonToLeft(refrash);
                }
            } else {
                if(newsSwitch.isChecked()){
                    if(loadingNews){
                        // During a news load an invisible button fills the slot in place of a
                        // spinner, which keeps the bar layout steady without offering refresh.
                        getBar().addButtonToLeft(BarButton.createInvisible(getRenrenixActivity()));
                    } else {
                        BarButton refrash = BarButton.createButtonLeft(getRenrenixActivity(), ID_REFRASH);
                        refrash.setImage(R.drawable.ic_refresh);
                        refrash.setOnClickListener(this);
                        getBar().addButtonToLeft(refrash);
                    }
                }
            }
        }
    }
    
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_tab_people, null);
    }
    
    @Override
    public void viewCreated(View view, Bundle savedInstanceState)
    {
        viewPeoples = view.findViewById(R.id.peoples);
        listPeoples = (ListView)viewPeoples.findViewById(R.id.list);
        
        viewNews = view.findViewById(R.id.news);
        newsGroup = new ListViewGroup(viewNews);
        newsGroup.setEmptyText(Html.fromHtml(getString(R.string.no_news)));
        newsGroup.getEmptyView().setOnClickListener(SearchFragment.onPeopleSearchClicked);
        
        peoplesSwitch = getBar().getPeoplesSwitch();
        newsSwitch = getBar().getNewsSwitch();
        
        // News opens first only when people were shown before, no friend requests are pending and
        // at least one approved friend exists. For example, 0 requests and 3 approved friends open
        // news, while 1 pending request opens people.
        if(StoragePeople.isPeoplesShown() && UsersDatabase.instance()
            .countFriendsByStatus(FriendStatus.query.toString()) <= 0
                && UsersDatabase.instance().countFriendsByStatus(FriendStatus
                    .approve.toString()) != 0){
            newsSwitch.setChecked(true);
        } else {
            peoplesSwitch.setChecked(true);
        }
        
        // Both checks are explicit calls, because the switch listeners are not attached yet when
        // setChecked runs above.
        if(peoplesSwitch.isChecked()){
            showPeoples();
        }
        
        if(newsSwitch.isChecked()){
            showNews();
        }
    }
    
    @Override
    public void start(){
        // Runs on each start, so a load that stop dropped starts again; a loader kept by stop
        // after it finished is not rerun.
        GA.trackPage("/PeopleTab");
        hasMoreNews = true;
        if(peoplesSwitch.isChecked() && peoplesLoader == null){
            peoplesLoader = new PeoplesLoader();
            peoplesLoader.execute();
        }
    }
    
    /**
     * Switches to people mode, registers this fragment for DataUpdater progress, starts a friends
     * update and a fresh PeoplesLoader; any earlier loader is replaced without being cancelled
     * here.
     */
    private void showPeoples()
    {
        StoragePeople.setPeoplesShown();
        
        // The first hint goes out once per account, keyed by the stored user ID, and is then
        // marked as seen.
        if(!StorageHint.isPeoplesHint1(StorageMy.getID())){
            Messenger.sendMessage(Messenger.MESSAGE_SHOW_HINT,
                "peopleshint1", RenrenixMainActivity.class);
            StorageHint.setPeoplesHint1(StorageMy.getID());
        }
        
        DataUpdater.setProgressStateChanged(this);
        DataUpdater.updateFriends(getRenrenixActivity());
        
        viewPeoples.setVisibility(View.VISIBLE);
        viewNews.setVisibility(View.GONE);
        
        // Forces the whole window to redraw after the visibility swap.
        getRenrenixActivity()
            .getWindow().getDecorView().invalidate();
        
        // The adapter is created once and reused; its constructor already fills its rows from the
        // database.
        if(peopleAdapter == null) peopleAdapter = new PeopleAdapter();
        listPeoples.setAdapter(peopleAdapter);
        
        peoplesLoader = new PeoplesLoader();
        peoplesLoader.execute();
        DataUpdater.setProgressStateChanged(this);
    }
    
    /**
     * Starts news mode from scratch: it stops DataUpdater progress callbacks, empties the shared
     * feed and loads page one again.
     */
    private void showNews()
    {
        viewPeoples.setVisibility(View.GONE);
        viewNews.setVisibility(View.VISIBLE);
        DataUpdater.setProgressStateChanged(null);
        
        news.clear();
        hasMoreNews = true;
        
        if(footerNews == null)
            footerNews = LayoutInflater.from(getRenrenixActivity())
                .inflate(R.layout.footer_progress, null);
        // The footer is removed before it is added, so repeated calls to showNews never stack two
        // progress footers; it is passed as not selectable.
        newsGroup.removeFooterView(footerNews);
        newsGroup.addFooterView(footerNews, null, false);
        
        if(adapterNews == null)
            adapterNews = new NewsAdapter();
        newsGroup.setAdapter(adapterNews);
        newsGroup.setOnSctollListener(this);
        
        // Cancelling the previous loader keeps a late result from an earlier load out of the list
        // that was just cleared.
        if(newsLoader != null){
            newsLoader.cancel();
        }
        newsLoader = new NewsLoader();
        // true marks a fresh load, so doInBackground sends no last time.
        newsLoader.execute(true);
    }
    
    @Override
    public void stop()
    {
        if(peoplesLoader != null){
            peoplesLoader.cancel();
            // A loader cancelled mid-load never clears its progress, so it is dropped here and
            // start() runs it again.
            if(peoplesLoader.isProgress()) peoplesLoader = null;
        }
        if(newsLoader != null){
            newsLoader.cancel();
            // Reset by hand so the bar and onScroll do not stay blocked, because a cancelled
            // loader never reaches postExecute.
            loadingNews = false;
        }
    }
    
    @Override
    public void resume(){
        if(peoplesSwitch.isChecked()
            && peopleAdapter != null){
            peopleAdapter.notifyDataSetChanged();
        }
        if(newsSwitch.isChecked()
            && adapterNews != null && CheckininfoFragment.DATATOUPDATE != null){
            // Both keys are needed; otherwise nothing in the feed changes, but the data is still
            // cleared below.
            if(CheckininfoFragment.DATATOUPDATE
                .containsKey(CheckininfoFragment.EXTRA_CHECKINID)
                    && CheckininfoFragment.DATATOUPDATE
                        .containsKey(CheckininfoFragment.EXTRA_CHECKINCOMMENTS)){
                String id = CheckininfoFragment.DATATOUPDATE.getString(CheckininfoFragment.EXTRA_CHECKINID);
                int newCount = CheckininfoFragment.DATATOUPDATE.getInt(CheckininfoFragment.EXTRA_CHECKINCOMMENTS);
                boolean updated = false;
                // Every item is checked, because the same check-in can appear both as its own
                // entry and inside comment entries. For example, id "c1" with count 5 updates each
                // CheckinNews and AddCheckinCommentNews whose check-in id is "c1".
                for(News n : news){
                    if(n instanceof News.CheckinNews){
                        News.CheckinNews checkinNews = (News.CheckinNews)n;
                        if(checkinNews.getCheckin().getId().equals(id)){
                            checkinNews.getCheckin().setCommentCount(newCount);
                            updated = true;
                        }
                    }
                    if(n instanceof News.AddCheckinCommentNews){
                        News.AddCheckinCommentNews addCheckinCommentNews =
                            (News.AddCheckinCommentNews)n;
                        if(addCheckinCommentNews.getCheckin().getId().equals(id)){
                            addCheckinCommentNews.getCheckin().setCommentCount(newCount);
                            updated = true;
                        }
                    }
                }
                if(updated)
                    adapterNews.notifyDataSetChanged();
            }
            // Cleared so the same update is not applied again on the next resume.
            CheckininfoFragment.DATATOUPDATE = null;
        }
    }

    /**
     * Flat list of rows where each CategoryItem header is followed by the UsersItem row of its
     * users.
     */
    private class PeopleAdapter extends BaseAdapter
    {
        private Vector<Object> items = new Vector<Object>();
        
        public PeopleAdapter(){
            // Calls the overridden notifyDataSetChanged, which fills items from the database
            // before the first getCount.
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount(){
            return items.size();
        }
        
        @Override
        public Object getItem(int position){
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
            // Rows have no stable ids, so the position is used.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View root = null;
            Object item = items.get(position);
            
            // UsersItem is tested first because it extends CategoryItem, so swapping the two
            // checks would draw every users row as a divider.
            if(item instanceof UsersItem){
                UsersItem userItem = (UsersItem)item;
                UsersGroupHolder holder = UsersGroupHolder
                    .get(getActivity(), convertView);
                // The holder gets a copy of the vector, so later changes to the category list do
                // not reach a bound row.
                holder.setItems(new Vector<User>(userItem.getUsers()));
                // An empty value of 0 means no empty text is set, as for the blocked group.
                if(userItem.getEmpty() != 0){
                    holder.setEmptyText(Html.fromHtml(getString(userItem.getEmpty())));
                }
                holder.setOnClickListener(new OnCategoryItemClicked(userItem));
                holder.setOnEmptyClickListener(userItem.getOnEmptyClicked());
                root = holder.getRoot();
            } else {
                if(item instanceof CategoryItem){
                    CategoryItem categoryItem = (CategoryItem)item;
                    DividerHolder holder = DividerHolder.get(getActivity(), convertView);
                    holder.setTitle(categoryItem.getTitle());
                    holder.setCount(categoryItem.getUsers().size());
                    holder.setOnClickListener(new OnCategoryItemClicked(categoryItem));
                    root = holder.getRoot();
                }
            }
            
            // Rows that are neither type give null.
            return root;
        }
        
        @Override
        public void notifyDataSetChanged()
        {
            items.clear();
            
            Vector<User> users = new Vector<User>();
            // Approved and invisible friends are merged into one group under the approved
            // category.
            users.addAll(UsersDatabase
                .instance().getFriendsByStatus(FriendStatus.approve.toString()));
            users.addAll(UsersDatabase.instance()
                .getFriendsByStatus(FriendStatus.invisible.toString()));
            CategoryItem categoryItem = new CategoryItem(FriendStatus.approve,
                R.string.peoplefragment_01, users);
            items.add(categoryItem);
            items.add(new UsersItem(categoryItem, R.string.peoplefragment_06,
                ShareToFriendsFragment.getOnClickListener()));
            
            users = UsersDatabase.instance().getFriendsByStatus(FriendStatus.blocked.toString());
            categoryItem = new CategoryItem(FriendStatus.blocked, R.string.peoplefragment_05, users);
            items.add(categoryItem);
            // The blocked header always appears, but its users row is added only when at least one
            // blocked friend exists, so the list has 7 rows with no blocked friends and 8
            // otherwise.
            if(UsersDatabase.instance().countFriendsByStatus(FriendStatus.blocked.toString()) > 0) {
                items.add(new UsersItem(categoryItem, 0, null));
            }
            
            // Holds the static vector by reference, so the header count reflects the latest
            // PeoplesLoader result whenever it is drawn.
            categoryItem = new CategoryItem(FriendStatus.possible, R.string.peoplefragment_04, possible);
            items.add(categoryItem);
            items.add(new UsersItem(categoryItem, R.string.peoplefragment_08, openMapTab));
            
            users = UsersDatabase.instance().getFriendsByStatus(FriendStatus.query.toString());
            categoryItem = new CategoryItem(FriendStatus.query, R.string.peoplefragment_02, users);
            items.add(categoryItem);
            items.add(new UsersItem(categoryItem, R.string.peoplefragment_07, openMapTab));
            
            super.notifyDataSetChanged();
        }
    }
    
    /**
     * Fetches possible friends off the main thread and reports its busy state through
     * onProgressChanged, so the bar shows a spinner while it runs.
     */
    private class PeoplesLoader extends RenrenixAsyncTask<Void, Void, Void>
    {
        private boolean progress;
        
        public PeoplesLoader(){
            super(possible);
        }
        
        @Override
        protected void preExecute(){
            setProgress(true);
        }
        
        @Override
        protected Void doInBackground(Void... params){
            // The network call runs outside the lock, and only the swap of contents below is
            // guarded.
            Vector<User> users = FriendAPI.get(FriendStatus.possible);
            // Clear and add happen under the vector's own lock, so no one sees the list half
            // replaced.
            synchronized(possible){
                possible.clear();
                possible.addAll(users);
            }
            return null;
        }
        
        @Override
        protected void postExecute(Void result){
            // Rebuilds the rows before progress is cleared, so the spinner goes away only once the
            // new data is in place.
            peopleAdapter.notifyDataSetChanged();
            setProgress(false);
        }
        
        private void setProgress(boolean progress){
            this.progress = progress;
            // Notifies on every change; onProgressChanged posts the bar update to the UI thread.
            onProgressChanged();
        }
        
        public boolean isProgress(){
            return progress;
        }
    }
    
    /**
     * Row model for a friends category: a status, a string resource id for its title, and the user
     * vector it shows, held by reference and not copied.
     */
    private static class CategoryItem
    {
        private FriendStatus category;
        private int title;
        private Vector<User> users;
        
        public CategoryItem(FriendStatus category,
            int title, Vector<User> users){
            this.category = category;
            this.title = title;
            this.users = users;
        }
        
        public Vector<User> getUsers(){
            return users;
        }
        
        public int getTitle(){
            return title;
        }
        
        public FriendStatus getCategory(){
            return category;
        }
    }
    
    /**
     * Users row for a category; it takes the category's status, title and user vector, plus an
     * empty-state string id (0 for none) and a click action for the empty state.
     */
    private static class UsersItem extends CategoryItem
    {
        private int empty;
        private View.OnClickListener onEmptyClicked;
        
        public UsersItem(CategoryItem category,
                int empty, View.OnClickListener onEmptyClicked){
            super(category.getCategory(),
                category.getTitle(), category.getUsers());
            this.empty = empty;
            this.onEmptyClicked = onEmptyClicked;
        }
        
        public int getEmpty(){
            return empty;
        }
        
        public View.OnClickListener getOnEmptyClicked(){
            return onEmptyClicked;
        }
    }
    
    /**
     * Opens the list screen that matches the clicked category.
     */
    private static class OnCategoryItemClicked implements View.OnClickListener
    {
        private CategoryItem categoryItem;
        
        public OnCategoryItemClicked(CategoryItem categoryItem){
            this.categoryItem = categoryItem;
        }
        
        @Override
        public void onClick(View v)
        {
            GA.trackClick("Peoples tab > Category");
            
            // Requests and possible friends open only when their list is non-empty, while approved
            // and blocked open even when empty; possible reads the static vector directly.
            if(FriendStatus.query.equals(categoryItem.getCategory()))
                if(categoryItem.getUsers().size() > 0)
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
                        new FriendshiprequestsListFragment());
            
            if(FriendStatus.approve.equals(categoryItem.getCategory()))
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
                    new ApprovedPeopleListFragment());
            
            if(FriendStatus.blocked.equals(categoryItem.getCategory()))
                Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
                    new BlockedFriendsListFragment());
            
            if(FriendStatus.possible.equals(categoryItem.getCategory()))
                if(possible.size() > 0){
                    Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT,
                        new PossibleFriendsListFragment());
               }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only the button that turns on acts, so the radio button that turns off does not start a
        // second load.
        if(isChecked){
            if(buttonView.equals(peoplesSwitch)){
                showPeoples();
            }
            if(buttonView.equals(newsSwitch)){
                showNews();
            }
        }
    }
    
    /**
     * Loads one page of news; the Boolean argument is true for a fresh load and false to load
     * more.
     */
    private class NewsLoader extends RenrenixAsyncTask<Boolean, Void, Vector<News>>
    {
        public NewsLoader(){
            super(adapterNews);
        }
        
        @Override
        protected void preExecute()
        {
            // An empty adapter shows the full loader, while a filled one keeps the list visible
            // and relies on the footer spinner.
            if(adapterNews.getCount() == 0){
                newsGroup.showLoader();
            } else {
                newsGroup.showListView();
            }
            loadingNews = true;
            updateBar();
        }
        
        @Override
        protected Vector<News> doInBackground(Boolean... params)
        {
            // Loading more continues from the time of the last loaded item
            String lastTime = null;
            // params[0] must be given; with no items yet, lastTime stays null even for a load-more
            // call.
            if(!params[0] && news.size() != 0)
                lastTime = news.lastElement().getTime();
            // Receives the current feed, and its result replaces all of news in postExecute.
            return FriendAPI.getNews(news, lastTime);
        }
        
        @Override
        protected void postExecute(Vector<News> result)
        {
            loadingNews = false;
            updateBar();
            
            // A null result means no more pages: loading stops for good in this session and the
            // footer spinner is removed.
            if(result != null){
                news.clear();
                news.addAll(result);
            } else {
                hasMoreNews = false;
                if(footerNews != null)
                    newsGroup.removeFooterView(footerNews);
            }
            
            adapterNews.notifyDataSetChanged();
            
            // The empty text shows only after a load finishes with no items.
            if(adapterNews.getCount() == 0){
                newsGroup.showEmptyText();
            } else {
                newsGroup.showListView();
            }
        }
    }
    
    /**
     * Draws news items with a holder chosen by type; each call makes a new holder and ignores
     * convertView.
     */
    private class NewsAdapter extends RenrenixBaseAdapter
    {
        @Override
        public int getCount(){
            return news.size();
        }
        
        @Override
        public News getItem(int position){
            return news.get(position);
        }
        
        @Override
        public long getItemId(int position){
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View root = null;
            News news = getItem(position);
            
            if(news instanceof News.AddFriendNews){
                News.AddFriendNews addfriendNews = (News.AddFriendNews)news;
                NewsFriendHolder holder = new NewsFriendHolder(getRenrenixActivity());
                holder.set(addfriendNews.getUser(), addfriendNews.getWho(),
                    TimeUtils.getTimeString(addfriendNews.getTime()));
                setBackground(position, holder);
                root = holder.getRoot();
            } else {
                if(news instanceof News.AddFriendsNews){
                    News.AddFriendsNews addfriendsNews = (News.AddFriendsNews)news;
                    NewsFriendsHolder holder = new NewsFriendsHolder(getRenrenixActivity());
                    Vector<User> users = new Vector<User>();
                    for(News.AddFriendNews addfriendNews : addfriendsNews.getNews())
                        users.add(addfriendNews.getWho());
                    holder.set(addfriendsNews.getUser(), users,
                        TimeUtils.getTimeString(addfriendsNews.getTime()));
                    setBackground(position, holder);
                    // Grouped friends items and grouped photos items return at once, and other
                    // types fall through to the shared return.
                    return holder.getRoot();
                } else {
                    if(news instanceof News.AddPlacePhotoNews){
                        News.AddPlacePhotoNews newsPhoto = (News.AddPlacePhotoNews)news;
                        NewsPhotoHolder holder = new NewsPhotoHolder(getRenrenixActivity());
                        holder.set(newsPhoto.getUser(), newsPhoto.getPlace(),
                            newsPhoto.getPhoto(), TimeUtils.getTimeString(newsPhoto.getTime()));
                        setBackground(position, holder);
                        root = holder.getRoot();
                    } else {
                        if(news instanceof News.AddPlacePhotosNews){
                            News.AddPlacePhotosNews newsPhotos = (News.AddPlacePhotosNews)news;
                            NewsPhotosHolder holder = new NewsPhotosHolder(getRenrenixActivity());
                            Vector<Photo> photos = new Vector<Photo>();
                            for(News.AddPlacePhotoNews newsPhoto : newsPhotos.getNews())
                                photos.add(newsPhoto.getPhoto());
                            holder.set(newsPhotos.getUser(), newsPhotos.getPlace(),
                                photos, TimeUtils.getTimeString(newsPhotos.getTime()));
                            setBackground(position, holder);
                            return holder.getRoot();
                        } else {
                            if(news instanceof News.CheckinNews){
                                News.CheckinNews checkinNews = (News.CheckinNews)news;
                                
                                boolean afterCheckin = false;
                                boolean hasNextCheckin = false;
                                
                                // Consecutive check-ins by the same user are drawn as one block.
                                // For example, if positions 3 to 5 are check-ins by one user, 4
                                // and 5 hide their title, 3 and 4 use the center body, and 5 keeps
                                // the body from setBackground.
                                if(position != 0
                                    && getItem(position - 1) instanceof News.CheckinNews
                                        && ((News.CheckinNews)getItem(position - 1))
                                            .getUser().equals(checkinNews.getUser())){
                                    afterCheckin = true;
                                }
                                
                                if(position != getCount() - 1
                                    && getItem(position + 1) instanceof News.CheckinNews
                                        && ((News.CheckinNews)getItem(position + 1))
                                            .getUser().equals(checkinNews.getUser())){
                                    hasNextCheckin = true;
                                }
                                
                                NewsCheckinHolder holder = new NewsCheckinHolder(getRenrenixActivity());
                                holder.set(checkinNews.getUser(), checkinNews
                                    .getCheckin(), TimeUtils.getTimeString(checkinNews.getTime()));
                                // setBackground runs first, so the center body set below can
                                // override its choice.
                                setBackground(position, holder);
                                
                                if(afterCheckin){
                                    holder.showTitle(false);
                                }
                                
                                if(hasNextCheckin){
                                    holder.setBodyBackground(R.drawable.bg_news_body_center);
                                }
                                
                                root = holder.getRoot();
                            } else {
                                if(news instanceof News.AddPlaceCommentNews){
                                    News.AddPlaceCommentNews addplacecommentNews = (News.AddPlaceCommentNews) news;
                                    NewsFeedbackHolder holder = new NewsFeedbackHolder(getRenrenixActivity());
                                    holder.set(addplacecommentNews.getUser(), addplacecommentNews.getPlace(),
                                        addplacecommentNews.getComment(), TimeUtils.getTimeString(addplacecommentNews.getTime()));
                                    setBackground(position, holder);
                                    root = holder.getRoot();
                                } else {
                                    if(news instanceof News.AddCheckinCommentNews){
                                        News.AddCheckinCommentNews addcheckincommentNews = (News.AddCheckinCommentNews) news;
                                        NewsCheckinfeedbackHolder holder = new NewsCheckinfeedbackHolder(getRenrenixActivity());
                                        User userA = addcheckincommentNews.getUser();
                                        User userB = addcheckincommentNews.getCheckin().getUser();
                                        holder.set(userA, userB, addcheckincommentNews.getCheckin(),
                                            addcheckincommentNews.getComment(),
                                            TimeUtils.getTimeString(addcheckincommentNews.getTime()));
                                        setBackground(position, holder);
                                        root = holder.getRoot();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Types that none of the branches match give null.
            return root;
        }
        
        /**
         * Chooses title and body backgrounds by position. A single-item feed takes both the first
         * title and the last body, because position 0 is also getCount() - 1.
         */
        private void setBackground(int position, NewsHolder holder)
        {
            if(position == 0){
                holder.setTitleBackground(R.drawable.bg_news_title_first);
            } else {
                holder.setTitleBackground(R.drawable.bg_news_title_normal);
            }
            if(position == getCount() - 1) {
                holder.setBodyBackground(R.drawable.bg_news_body_last);
            } else {
                holder.setBodyBackground(R.drawable.bg_news_body_normal);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount)
    {
        // Bottom reached when the last visible index equals the total. For example, first 10 and 6
        // visible out of 16 gives 16, which starts a load-more; the total includes the footer row.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if(lastInScreen == totalItemCount
                && hasMoreNews && !loadingNews){
            // Starts a page after the last item; the guards keep it to one load at a time and stop
            // it once the server returns null.
            newsLoader = new NewsLoader();
            newsLoader.execute(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){}

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        
        if(id == ID_SEARCH){
            GA.trackClick("Bar > Search");
            SearchFragment.showSearchPeopleFragment();
        }
        
        // Refresh in people mode starts a friends update and replaces the running loader; in news
        // mode it stops the fling first so the cleared list is not scrolled, then reloads page
        // one.
        if(id == ID_REFRASH){
            if(peoplesSwitch.isChecked()){
                DataUpdater.updateFriends(getRenrenixActivity());
                if(peoplesLoader != null)
                    peoplesLoader.cancel();
                peoplesLoader = new PeoplesLoader();
                peoplesLoader.execute();
            }
            
            if(newsSwitch.isChecked()){
                RenrenixUtils.stopScroll(newsGroup.getListView());
                showNews();
            }
        }
    }
    
    @Override
    public void handleMessage(Message msg, int what, Object obj)
    {
        // A changed users table rebuilds the people rows, but only while people mode is visible.
        if(what == Messenger.MESSAGE_DB_USERS){
            if(peoplesSwitch.isChecked()
                && peopleAdapter != null){
                peopleAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public int getFilter(){
        // Tells Messenger which message type this listener receives.
        return Messenger.MESSAGE_DB_USERS;
    }

    @Override
    public void onProgressChanged(){
        // Called from DataUpdater and from loader callbacks, so the bar update is posted to the UI
        // thread.
        getRenrenixActivity().runOnUiThread(new Runnable() {
            @Override
            public void run(){
                updateBar();
            }
        });
    }
    
    /**
     * Gives out the shared vector itself; callers reading it should lock on it, as PeoplesLoader
     * does when it writes.
     */
    public static Vector<User> getPossible(){
        return possible;
    }
    
    protected static class SectionHeaderHolder {
        TextView tvTitle;
    }
    
    /**
     * Groups news actions under a numeric id and a title, keeping its position in a list; inject
     * writes the title into a header holder.
     */
    public static class NewsSection
    {
        public final int id;
        public final String title;
        
        protected final List<News> actions = new LinkedList<News>();
        protected final int position;
        
        NewsSection(int position, int id, String title){
            this.id = id;
            this.title = title;
            this.position = position;
        }
        
        void addAction(News action){
            actions.add(action);
        }
        
        void removeAction(News action){
            actions.remove(action);
        }
        
        public int size(){
            return actions.size();
        }
        
        public boolean contains(News action){
            return actions.contains(action);
        }
        
        protected void inject(SectionHeaderHolder itemHolder) {
            itemHolder.tvTitle.setText(title);
        }
    }
}
