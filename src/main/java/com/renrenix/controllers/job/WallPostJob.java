/*
 * Queues wall posts for check-ins, place feedback, place photos, the first login and friend
 * invites by handing job objects to AsyncController. The abstract base keeps the message text and
 * a latitude/longitude pair, and subclasses supply run. The static helpers pick a localized
 * string, choosing the male or female wording where a variant exists, then build a VkWallPostJob
 * and, for check-ins and non-VK invites, a RenrenixWallPostJob. Check-in posts also gather photo
 * attachment ids into one comma-separated string.
 */
package com.renrenix.controllers.job;

import com.renrenix.App;
import com.renrenix.R;
import com.renrenix.classes.Badge;
import com.renrenix.classes.CheckinResult;
import com.renrenix.classes.Place;
import com.renrenix.classes.Sex;
import com.renrenix.classes.SocialNetwork;
import com.renrenix.controllers.AsyncController;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.prefs.StorageMy;
import com.renrenix.utils.RenrenixUtils;
import com.renrenix.utils.Res;

import java.util.Vector;

/**
 * Subclasses must implement run; the base only stores the post data and supplies getResult and
 * hashCode.
 */
public abstract class WallPostJob extends AsyncJob {

    protected String message;
    /**
     * Latitude sent with the post; checkinPost with a mayorship or badges, firstLoginPost and
     * invitePost pass 0 here and in lo.
     */
    protected double la;
    protected double lo;

    public WallPostJob(String message, double la, double lo) {
        super();
        this.message = message;
        this.la = la;
        this.lo = lo;
    }

    /**
     * Wall-post jobs report no result, so callers always get null.
     */
    public Object getResult() {
        return null;
    }

    @Override
    public abstract void run();

    @Override
    public int hashCode() {
        // message must be non-null or this throws; the sum wraps on int overflow.
        int hash = message.hashCode() + 533 ;
        // The coordinates are added and truncated, e.g. la 55.7 and lo 37.6 give (int) 93.3 = 93,
        // which is added to hash times 13.
        return hash * 13 + (int) (la + lo);
    }

    /**
     * Builds one check-in post from the check-in outcome: the attachments, the wording by
     * mayorship and badge count, and whether the place coordinates go with it.
     */
    public static void checkinPost(Place place, CheckinResult result) {
        Vector<String> images = new Vector<String>();
        // The mayor photo, when present, comes first, followed by each badge's VK photo in the
        // order getBadges returns them.
        if (result.isMayor()) {
            images.add("photo-46038822_296513720");
        }
        for (Badge b : result.getBadges()) {
            images.add(b.getVkPhoto());
        }
        // Default wording for a plain check-in; it stays only when there is no mayorship and no
        // badge.
        String message = Res.S(R.string.post_vk_checkin, place.getName());
        // Any sex other than Sex.man, including an unset one, takes the female wording branch.
        if (Sex.man.equals(StorageMy.getSex())) {
            if (result.isMayor() && result.getBadges().size() == 1) {
                message = Res.S(R.string.post_vk_checkin_mayor_badge_man, place.getName());
            } else if (result.isMayor() && result.getBadges().size() > 1) {
                message = Res.S(R.string.post_vk_checkin_mayor_badges_man, place
                        .getName());
            } else if (result.isMayor()) {
                message = Res.S(R.string.post_vk_checkin_mayor_man, place.getName());
            } else if (result.getBadges().size() == 1) {
                message = Res.S(R.string.post_vk_checkin_badge_man, place.getName());
            } else if (result.getBadges().size() > 1) {
                message = Res.S(R.string.post_vk_checkin_badges_man, place.getName());
            }
        } else {
            if (result.isMayor() && result.getBadges().size() == 1) {
                message = Res.S(R.string.post_vk_checkin_mayor_badge_woman, place.getName());
            } else if (result.isMayor() && result.getBadges().size() > 1) {
                message = Res.S(R.string.post_vk_checkin_mayor_badges_woman, place.getName());
            } else if (result.isMayor()) {
                message = Res.S(R.string.post_vk_checkin_mayor_woman, place.getName());
            } else if (result.getBadges().size() == 1) {
                message = Res.S(R.string.post_vk_checkin_badge_woman, place.getName());
            } else if (result.getBadges().size() > 1) {
                message = Res.S(R.string.post_vk_checkin_badges_woman, place.getName());
            }
        }
        double la = place.getLatitude();
        double lo = place.getLongitude();
        // Coordinates are cleared when any mayorship or badge is attached, e.g. a mayor check-in
        // with no badges still posts at 0, 0.
        if (result.isMayor() || result.getBadges().size() > 0) {
            la = 0;
            lo = 0;
        }
        // Each check-in queues two jobs: the VK post and a RenrenixWallPostJob of type 1 for the
        // place.
        AsyncController.execute(new VkWallPostJob(message, la, lo, RenrenixUtils.implode(",", images)));
        AsyncController.execute(new RenrenixWallPostJob(1, place));
    }

    /**
     * The feedback text is the second format argument after the place name; the post has no
     * attachment and carries the place coordinates.
     */
    public static void feedbackPost(Place place, String feedback) {
        String message;
        if (Sex.man.equals(StorageMy.getSex()))
            message =
                    App.getAppContext()
                            .getString(R.string.post_vk_feedback_man, place.getName(), feedback);
        else
            message = App.getAppContext()
                    .getString(R.string.post_vk_feedback_woman, place.getName(), feedback);
        AsyncController.execute(new VkWallPostJob(message, place.getLatitude(), place.getLongitude(),
                null));
    }

    public static void photoPost(Place place) {
        // Photo posts use one wording for all users and carry the place coordinates without an
        // attachment.
        String message = App.getAppContext().getString(R.string.post_vk_photo, place.getName());
        AsyncController.execute(new VkWallPostJob(message, place.getLatitude(), place.getLongitude(),
                null));
    }

    public static void firstLoginPost() {
        String message = App.getAppContext().getString(R.string.post_vk_firstlogin);
        // Posts with zero coordinates and a fixed photo attachment.
        AsyncController.execute(new VkWallPostJob(message, 0, 0, "photo-46038822_292566045"));
    }

    public static void invitePost(SocialNetwork sn) {
        // Only VK networks post through VkWallPostJob; every other network goes to
        // RenrenixWallPostJob type 3 with that network.
        if (sn.getSn().equals(SocialNetwork.SN.vk))
            AsyncController.execute(new VkWallPostJob(Res.S(R.string.post_vk_invite), 0, 0,
                    "photo-46038822_292566045", Res.S(R.string.invitefriends_12)));
        else
            AsyncController.execute(
                    new RenrenixWallPostJob(3, sn,
                            Res.S(R.string.invitefriends_12)));

    }

}
