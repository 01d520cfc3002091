/*
 * Wraps the friend-related remote methods: each public method builds a request from API.request(),
 * adds the method name, the current user and one argument as GET parameters, executes it and reads
 * the JSON reply. Every public method except unblock catches failures, wraps non-Renrenix
 * exceptions in RenrenixException and hands them to API.processRenrenixException, then returns a
 * default value if that handler returns. Friend lists become User objects through the private
 * get(JSONObject) helper, which getLeaders also reuses. getNews fetches a news page, resolves ids
 * against side tables in the reply, drops items already shown, groups runs of similar items and
 * joins the page onto the earlier list.
 */
package com.renrenix.api;

import com.renrenix.api.parameters.PFriend;
import com.renrenix.api.parameters.PLastDate;
import com.renrenix.api.parameters.PMethod;
import com.renrenix.api.parameters.PStates;
import com.renrenix.api.parameters.PUser;
import com.renrenix.api.parameters.PUserID;
import com.renrenix.classes.Checkin;
import com.renrenix.classes.Comment;
import com.renrenix.classes.Feedback;
import com.renrenix.classes.FriendStatus;
import com.renrenix.classes.News;
import com.renrenix.classes.Photo;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.exceptions.RenrenixException;
import com.renrenix.ext.VectorSet;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.comparators.NewsComparatorByDate;
import com.renrenix.utils.comparators.UsersComparatorByPosInLeaders;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAPI {

    /**
     * Remote method names sent through PMethod; each public method below sends exactly one of them
     * per request.
     */
    private static final String FRIEND_METHOD_GET = "friend.get";
    private static final String FRIEND_METHOD_ADD = "friend.add";
    private static final String FRIEND_METHOD_APPROVE = "friend.approve";
    private static final String FRIEND_METHOD_REMOVE = "friend.delete";
    private static final String FRIEND_METHOD_REJECT = "friend.reject";
    private static final String FRIEND_METHOD_NOTPOSSIBLE = "friend.notPossible";
    private static final String FRIEND_METHOD_BLOCK = "friend.block";
    private static final String FRIEND_METHOD_UNBLOCK = "friend.unblock";
    private static final String FRIEND_METHOD_GETNEWS = "friend.getNews";
    private static final String FRIEND_METHOD_LEADERS = "friend.leaders";

    /**
     * Fetches friends in one state and reads them from result.friends.<status>, keyed by the same
     * string sent as the state parameter. If the reply lacks that key or anything fails, the empty
     * vector created below is returned, provided the error handler returns.
     */
    public static Vector<User> get(FriendStatus status) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_GET));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PStates.get(status.toString()));

        Vector<User> users = new Vector<User>();
        try {
            request.execute();
            final JSONObject json = request.getJSON().getJSONObject("result").getJSONObject("friends");
            // The reply nests users under the state name, so the object passed on maps user id to
            // user JSON.
            users = FriendAPI.get(json.getJSONObject(status.toString()));
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }

        return users;
    }

    /**
     * Fetches several friend states in one request and returns a map from each key found under
     * result.friends to its users. The keys come from the reply, not from the statuses array, so a
     * state the server omits has no entry and callers must handle a missing key.
     */
    public static HashMap<String, Vector<User>> get(FriendStatus[] statuses) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_GET));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PStates.get(statuses));

        HashMap<String, Vector<User>> users = new HashMap<String, Vector<User>>();
        // The request is built before this check, but with an empty array it is never executed and
        // an empty map is returned.
        if (statuses.length > 0) {
            try {
                request.execute();
                final JSONObject json = request.getJSON().getJSONObject("result").getJSONObject("friends");
                final Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    final String key = (String) iterator.next();
                    final JSONObject json_friends = json.getJSONObject(key);
                    // Resolves to the private get(JSONObject) overload, turning one state's
                    // id-to-user object into a vector.
                    users.put(key, get(json_friends));
                }
            } catch (Exception e) {
                if (e instanceof RenrenixException) {
                    API.processRenrenixException((RenrenixException) e);
                } else {
                    API.processRenrenixException(new RenrenixException(e));
                }
            }
        }
        return users;
    }

    /**
     * Builds one User per key of an object that maps id to user JSON; the key is used only for the
     * lookup. Results follow the iteration order of keys(), so callers that need an order must
     * sort, as getLeaders does. JSON errors propagate to the caller's catch block.
     */
    private static Vector<User> get(JSONObject json_friends) throws JSONException {
        final Vector<User> users = new Vector<User>();
        final Iterator iterator = json_friends.keys();
        while (iterator.hasNext()) {
            final String id = (String) iterator.next();
            final User user = new User(json_friends.getJSONObject(id));
            users.add(user);
        }
        return users;
    }

    /**
     * Sends a friend request to userID and returns the boolean at result; false is also returned
     * when the request or parsing fails.
     */
    public static boolean add(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_ADD));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        // Starts false so any failure before the result is read reports the action as not done.
        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Accepts a pending friend request from userID; same request shape and false-on-failure rule
     * as add.
     */
    public static boolean approve(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_APPROVE));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Rejects a request from userID; same request shape and false-on-failure rule as add.
     */
    public static boolean reject(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_REJECT));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Sends the notPossible call for userID; same request shape and false-on-failure rule as add.
     */
    public static boolean notPossible(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_NOTPOSSIBLE));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Removes userID from friends; same request shape and false-on-failure rule as add.
     */
    public static boolean remove(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_REMOVE));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Blocks userID; same request shape and false-on-failure rule as add.
     */
    public static boolean block(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_BLOCK));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        boolean result = false;
        try {
            request.execute();
            result = request.getJSON().getBoolean("result");
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return result;
    }

    /**
     * Unblocks userID; unlike the methods above, it has no local try/catch and leaves execution,
     * result parsing and error handling to executeForBooleanResult.
     */
    public static boolean unblock(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_UNBLOCK));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PFriend.get(userID));

        return request.executeForBooleanResult();
    }

    /**
     * Loads the page of news after lastDate and appends it to a copy of news, returning the
     * combined list, or null when no new item passed the filters. Items in the copy are shared
     * with the caller's vector, so merging at the page boundary can change group objects the
     * caller still holds.
     */
    public static Vector<News> getNews(Vector<News> news, String lastDate) {
        // Shallow copy: the caller's vector itself is not changed, but its elements are the same
        // objects.
        final Vector<News> newNews = new Vector<News>(news);
        // VectorSet is used for the page and the grouping lists below.
        Vector<News> newsPage = new VectorSet<News>();
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_GETNEWS));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PLastDate.get(lastDate));

        // Counts items accepted into the page; grouping does not change it, and only count decides
        // between returning the combined list and null.
        int count = 0;
        try {
            // Unlike the other requests here, this one passes 30 to execute.
            request.execute(30);
            final JSONObject json = request.getJSON().getJSONObject("result");
            if (json == null) {
                return newsPage;
            }
            // Side tables sent with the news; every news entry refers to users, places, photos,
            // checkins and comments by id and is kept only if those ids resolve here.
            final HashMap<String, User> bindedUsers = UserAPI.getUsersMap(json.optJSONObject("usersData"));
            final HashMap<String, Place> bindedPlaces = PlacesAPI.getPlacesMap(json.optJSONObject("placesData"));
            final JSONObject json_photos = json.optJSONObject("photosData");
            // Photo objects are linked to users already parsed, so usersData must be parsed first;
            // checkins likewise need both users and places.
            final HashMap<String, Photo> bindedPhotos = PlacesAPI.getPlacesPhotosMap(json_photos, bindedUsers);
            final JSONObject json_checkins = json.optJSONObject("checkInsData");
            final HashMap<String, Checkin> bindedCheckins = UserAPI.getCheckinsMap(json_checkins, bindedUsers, bindedPlaces);
            final JSONObject json_checkinComments = json.optJSONObject("checkinCommentsData");
            final HashMap<String, Comment> bindedCheckinComments = UserAPI.getCheckinsCommentsMap(json_checkinComments, bindedUsers);
            final HashMap<String, Feedback> bindedPlaceComments = PlacesAPI.getPlacesCommentsMap(json.optJSONObject("commentsData"));

            final JSONObject json_news = json.optJSONObject("news");
            // A reply without news returns an empty page instead of null and skips grouping and
            // merging, so callers see two different "nothing" results.
            if (json_news == null) {
                return newsPage;
            }
            final Iterator iterator = json_news.keys();
            while (iterator.hasNext()) {
                final String id = (String) iterator.next();
                final JSONObject json_new = json_news.getJSONObject(id);
                final String type = json_new.getString("type");
                // Entries whose type is not a NewsType name are skipped, as are entries whose
                // author id is missing from usersData.
                if (RenrenixUtils.isEnumValue(News.NewsType.class, type)) {
                    final News.NewsType newsType = News.NewsType.valueOf(type);
                    final String userId = json_new.getString("user");
                    final String time = json_new.optString("ts");
                    if (bindedUsers.containsKey(userId)) {
                        final User user = bindedUsers.get(userId);
                        if (News.NewsType.checkIn.equals(newsType)) {
                            final String checkinID = json_new.getString("checkInId");
                            // The item is built before the checkin lookup is checked, but it is
                            // added only when checkInId is present in the checkin table.
                            News news_item = new News.CheckinNews(id, time, user, bindedCheckins.get(checkinID));
                            // An item is rejected if it is already in the earlier list or already
                            // on this page, including inside a group (see hasNews).
                            if (bindedCheckins.containsKey(checkinID) && !hasNews(news_item, newNews) && !hasNews(news_item, newsPage)) {
                                newsPage.add(news_item);
                                count++;
                            }
                        }
                        if (News.NewsType.addFriend.equals(newsType)) {
                            final String fUserId = json_new.getString("userId");
                            // The befriended user must also be in usersData, otherwise the entry
                            // is dropped.
                            if (bindedUsers.containsKey(fUserId)) {
                                News news_item = new News.AddFriendNews(id, user, bindedUsers.get(fUserId), time);
                                if (!hasNews(news_item, newNews) && !hasNews(news_item, newsPage)) {
                                    newsPage.add(news_item);
                                    count++;
                                }
                            }
                        }
                        if (News.NewsType.addPlaceComment.equals(newsType)) {
                            final String commentID = json_new.getString("commentId");
                            final String placeID = json_new.getString("placeId");
                            if (bindedPlaces.containsKey(placeID) && bindedPlaceComments.containsKey(commentID)) {
                                News news_item = new News.AddPlaceCommentNews(id, user, bindedPlaceComments.get(commentID), bindedPlaces.get(placeID), time);
                                if (!hasNews(news_item, newNews) && !hasNews(news_item, newsPage)) {
                                    newsPage.add(news_item);
                                    count++;
                                }
                            }
                        }
                        if (News.NewsType.addPlacePhoto.equals(newsType)) {
                            // Uses optString, so a missing id becomes an empty string and is kept
                            // only if that string happens to be a key in both maps.
                            final String photoId = json_new.optString("photoId");
                            final String placeId = json_new.optString("placeId");
                            if (bindedPlaces.containsKey(placeId) && bindedPhotos.containsKey(photoId)) {
                                News news_item = new News.AddPlacePhotoNews(id, user, bindedPlaces.get(placeId), bindedPhotos.get(photoId), time);
                                if (!hasNews(news_item, newNews) && !hasNews(news_item, newsPage)) {
                                    newsPage.add(news_item);
                                    count++;
                                }
                            }
                        }
                        if (News.NewsType.addCheckInComment.equals(newsType)) {
                            final String checkInID = json_new.getString("checkInId");
                            final String commentID = json_new.getString("commentId");
                            if (bindedCheckinComments.containsKey(commentID) && bindedCheckins.containsKey(checkInID)) {
                                // This news type takes no author; the user checked above serves
                                // only as a filter.
                                News news_item = new News.AddCheckinCommentNews(id, bindedCheckinComments.get(commentID), bindedCheckins.get(checkInID), time);
                                if (!hasNews(news_item, newNews) && !hasNews(news_item, newsPage)) {
                                    newsPage.add(news_item);
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }

        // Sorted before grouping so that runs of related items are adjacent in the order given by
        // NewsComparatorByDate.
        Collections.sort(newsPage, new NewsComparatorByDate());
        Vector<News.AddFriendNews> friendNewsToGroup = new VectorSet<News.AddFriendNews>();
        Vector<News.AddPlacePhotoNews> placePhotoNewsToGroup = new VectorSet<News.AddPlacePhotoNews>();
        Vector<News.GrouppedNews<?>> grouppedNews = new VectorSet<News.GrouppedNews<?>>();
        // Walks the page once, collecting consecutive runs: friend items by the same user, and
        // photo items by the same user at the same place. Any other item ends the run, and a run
        // of two or more becomes one group using the first item's id, user and time. Example:
        // F(u1), F(u1), C, F(u2) gives one group of two, then C, and F(u2) stays alone because a
        // run of one is never grouped.
        for (News newsToGroup : newsPage) {
            // An empty run accepts any friend item; a non-empty run only accepts one whose user
            // equals the run's first item.
            if (newsToGroup instanceof News.AddFriendNews && (friendNewsToGroup.size() == 0 || (friendNewsToGroup.size() > 0
                    && newsToGroup.getUser().equals(friendNewsToGroup.firstElement().getUser())))) {
                friendNewsToGroup.add((News.AddFriendNews) newsToGroup);
            } else {
                if (friendNewsToGroup.size() > 1) {
                    News.AddFriendNews basseNews = friendNewsToGroup.firstElement();
                    grouppedNews.add(new News.AddFriendsNews(basseNews.getId(), basseNews.getUser(), friendNewsToGroup, basseNews.getTime()));
                }
                // A new list is created instead of clearing the old one, because the group just
                // built keeps a reference to that list as its members.
                friendNewsToGroup = new VectorSet<News.AddFriendNews>();
                // The item that broke the run starts the next run when it is of the same kind but
                // by another user.
                if (newsToGroup instanceof News.AddFriendNews) {
                    friendNewsToGroup.add((News.AddFriendNews) newsToGroup);
                }
            }
            // The photo run is tracked independently, so a friend item also ends any photo run and
            // the other way round.
            if (newsToGroup instanceof News.AddPlacePhotoNews && (placePhotoNewsToGroup.size() == 0 || (placePhotoNewsToGroup.size() > 0
                    && newsToGroup.getUser().equals(placePhotoNewsToGroup.firstElement().getUser())
                    && ((News.AddPlacePhotoNews) newsToGroup).getPlace().equals(placePhotoNewsToGroup.firstElement().getPlace())))) {
                placePhotoNewsToGroup.add((News.AddPlacePhotoNews) newsToGroup);
            } else {
                if (placePhotoNewsToGroup.size() > 1) {
                    News.AddPlacePhotoNews baseNews = placePhotoNewsToGroup.firstElement();
                    grouppedNews.add(new News.AddPlacePhotosNews(baseNews.getId(), baseNews.getUser(), baseNews.getPlace(), placePhotoNewsToGroup, baseNews.getTime()));
                }
                placePhotoNewsToGroup = new VectorSet<News.AddPlacePhotoNews>();
                if (newsToGroup instanceof News.AddPlacePhotoNews) {
                    placePhotoNewsToGroup.add((News.AddPlacePhotoNews) newsToGroup);
                }
            }
        }

        // Flushes runs still open when the loop ends, with the same minimum of two items.
        if (friendNewsToGroup.size() > 1) {
            News.AddFriendNews basseNews = friendNewsToGroup.firstElement();
            grouppedNews.add(new News.AddFriendsNews(basseNews.getId(), basseNews.getUser(), friendNewsToGroup, basseNews.getTime()));
        }

        if (placePhotoNewsToGroup.size() > 1) {
            News.AddPlacePhotoNews baseNews = placePhotoNewsToGroup.firstElement();
            grouppedNews.add(new News.AddPlacePhotosNews(baseNews.getId(), baseNews.getUser(), baseNews.getPlace(), placePhotoNewsToGroup, baseNews.getTime()));
        }

        // Members now held in groups are taken off the page so each item appears once, either
        // alone or inside a group; this relies on News.equals.
        for (News.GrouppedNews<?> news1 : grouppedNews) {
            newsPage.removeAll(news1.getNews());
        }
        newsPage.addAll(grouppedNews);

        // Sorted again because groups were appended at the end and must take the place of their
        // members.
        Collections.sort(newsPage, new NewsComparatorByDate());

        // Joins a run that straddles the page boundary: the last item of the earlier list and the
        // first of this page are merged when they are the same kind and have the same user (and
        // the same place for photos). In every case the merged result sits on one side only, so
        // the final addAll does not repeat it.
        if (newNews.size() > 0 && newsPage.size() > 0) {
            News last = newNews.lastElement();
            News first = newsPage.firstElement();
            if (last instanceof News.AddFriendNews) {
                if (first instanceof News.AddFriendNews) {
                    if (last.getUser().equals(first.getUser())) {
                        // Two single friend items become a new group that takes last's id, user
                        // and time and goes to the front of the page; last leaves the earlier
                        // list.
                        Vector<News.AddFriendNews> newsGroup = new Vector<News.AddFriendNews>();
                        newsGroup.add((News.AddFriendNews) last);
                        newsGroup.add((News.AddFriendNews) first);
                        newNews.removeElement(last);
                        newsPage.removeElement(first);
                        newsPage.add(0, new News.AddFriendsNews(last.getId(), last.getUser(), newsGroup, last.getTime()));
                    }
                }
                // A single earlier item is moved into the front of the page's group so the group
                // keeps date order.
                if (first instanceof News.AddFriendsNews) {
                    if (last.getUser().equals(first.getUser())) {
                        newNews.removeElement(last);
                        ((News.AddFriendsNews) first).getNews().add(0, (News.AddFriendNews) last);
                    }
                }
            }
            // When the earlier list ends with a group, the page's first item or its members are
            // appended to that group and removed from the page, changing an object the caller also
            // holds.
            if (last instanceof News.AddFriendsNews) {
                if (first instanceof News.AddFriendNews) {
                    if (last.getUser().equals(first.getUser())) {
                        newsPage.removeElement(first);
                        ((News.AddFriendsNews) last).getNews().add((News.AddFriendNews) first);
                    }
                }
                if (first instanceof News.AddFriendsNews) {
                    if (last.getUser().equals(first.getUser())) {
                        newsPage.removeElement(first);
                        ((News.AddFriendsNews) last).getNews().addAll(((News.AddFriendsNews) first).getNews());
                    }
                }
            }
            if (last instanceof News.AddPlacePhotoNews) {
                News.AddPlacePhotoNews lastPlacePhoto = (News.AddPlacePhotoNews) last;
                if (first instanceof News.AddPlacePhotoNews) {
                    News.AddPlacePhotoNews firstPlacePhoto = (News.AddPlacePhotoNews) first;
                    if (lastPlacePhoto.getUser().equals(firstPlacePhoto.getUser())) {
                        if (lastPlacePhoto.getPlace().equals(firstPlacePhoto.getPlace())) {
                            // Unlike the friend case, the new group takes its id and time from the
                            // page's first item, not from last.
                            Vector<News.AddPlacePhotoNews> newsGroup = new Vector<News.AddPlacePhotoNews>();
                            newsGroup.add((News.AddPlacePhotoNews) last);
                            newsGroup.add((News.AddPlacePhotoNews) first);
                            newNews.removeElement(last);
                            newsPage.removeElement(first);
                            newsPage.add(0, new News.AddPlacePhotosNews(firstPlacePhoto.getId(), firstPlacePhoto.getUser(), firstPlacePhoto.getPlace(), newsGroup, firstPlacePhoto.getTime()));
                        }
                    }
                }
                if (first instanceof News.AddPlacePhotosNews) {
                    News.AddPlacePhotosNews firstPlacePhotos = (News.AddPlacePhotosNews) first;
                    if (lastPlacePhoto.getUser().equals(firstPlacePhotos.getUser())) {
                        if (lastPlacePhoto.getPlace().equals(firstPlacePhotos.getPlace())) {
                            newNews.removeElement(last);
                            firstPlacePhotos.getNews().add(0, lastPlacePhoto);
                        }
                    }
                }
            }
            if (last instanceof News.AddPlacePhotosNews) {
                News.AddPlacePhotosNews lastPlacePhotos = (News.AddPlacePhotosNews) last;
                if (first instanceof News.AddPlacePhotoNews) {
                    News.AddPlacePhotoNews firstPlacePhoto = (News.AddPlacePhotoNews) first;
                    if (lastPlacePhotos.getUser().equals(firstPlacePhoto.getUser())) {
                        if (lastPlacePhotos.getPlace().equals(firstPlacePhoto.getPlace())) {
                            newsPage.removeElement(first);
                            lastPlacePhotos.getNews().add((News.AddPlacePhotoNews) first);
                        }
                    }
                }
                if (first instanceof News.AddPlacePhotosNews) {
                    News.AddPlacePhotosNews firstPlacePhotos = (News.AddPlacePhotosNews) first;
                    if (lastPlacePhotos.getUser().equals(firstPlacePhotos.getUser())) {
                        if (lastPlacePhotos.getPlace().equals(firstPlacePhotos.getPlace())) {
                            newsPage.removeElement(first);
                            lastPlacePhotos.getNews().addAll(firstPlacePhotos.getNews());
                        }
                    }
                }
            }
        }

        // count counts only single items accepted from the reply, so a page made only of
        // duplicates returns null even if merging changed anything above.
        if (count > 0) {
            newNews.addAll(newsPage);
            newsPage = newNews;
        } else {
            newsPage = null;
        }

        return newsPage;
    }

    /**
     * Returns whether news is already in allNews, either directly by equals or inside a group of
     * the matching kind. Comment news counts as present when any comment news in the list is on
     * the same checkin id, so only one comment item per checkin is accepted. Example: comments on
     * checkin c1 arriving as items 7 and 9; item 9 is rejected because item 7 refers to c1.
     */
    private static boolean hasNews(News news, Vector<News> allNews) {
        boolean has = false;
        if (allNews.contains(news)) {
            has = true;
        } else {
            // Only an item that is itself a CheckinsNews is searched for inside CheckinsNews
            // entries.
            if (news instanceof News.CheckinsNews) {
                for (News n : allNews) {
                    if (n instanceof News.CheckinsNews) {
                        if (((News.CheckinsNews) n).getNews().contains(news)) {
                            has = true;
                            break;
                        }
                    }
                }
            }

            // Single friend items are also looked up in the member lists of friend groups, so an
            // item already merged into a group is not added again.
            if (news instanceof News.AddFriendNews) {
                for (News n : allNews) {
                    if (n instanceof News.AddFriendsNews) {
                        if (((News.AddFriendsNews) n).getNews().contains(news)) {
                            has = true;
                            break;
                        }
                    }
                }
            }

            if (news instanceof News.AddPlacePhotoNews) {
                for (News n : allNews) {
                    if (n instanceof News.AddPlacePhotosNews) {
                        if (((News.AddPlacePhotosNews) n).getNews().contains(news)) {
                            has = true;
                            break;
                        }
                    }
                }
            }
            // No break here, so the loop runs to the end, but has can only go from false to true.
            if (news instanceof News.AddCheckinCommentNews) {
                for (News n : allNews) {
                    if (n instanceof News.AddCheckinCommentNews) {
                        News.AddCheckinCommentNews a = (News.AddCheckinCommentNews) news;
                        News.AddCheckinCommentNews b = (News.AddCheckinCommentNews) n;
                        if (a.getCheckin().getId().equals(b.getCheckin().getId())) {
                            has = true;
                        }
                    }
                }
            }
        }
        return has;
    }

    /**
     * Fetches the leaders for userID, where result maps id to user JSON, and sorts them with
     * UsersComparatorByPosInLeaders because the helper's order follows the JSON key order. Returns
     * an empty vector on failure if the error handler returns.
     */
    public static Vector<User> getLeaders(String userID) {
        final APIRequest request = API.request();
        request.addGETParameter(PMethod.get(FRIEND_METHOD_LEADERS));
        request.addGETParameter(PUser.get());
        request.addGETParameter(PUserID.get(userID));

        Vector<User> users = new Vector<User>();
        try {
            request.execute();
            final JSONObject json = request.getJSON().getJSONObject("result");
            users = FriendAPI.get(json);
            Collections.sort(users, new UsersComparatorByPosInLeaders());
        } catch (Exception e) {
            if (e instanceof RenrenixException) {
                API.processRenrenixException((RenrenixException) e);
            } else {
                API.processRenrenixException(new RenrenixException(e));
            }
        }
        return users;
    }
}
