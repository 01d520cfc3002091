/*
 * Models feed entries: a base News with id, author and time text, and nested subclasses for single
 * events. These cover a check-in, a friend added, a place comment, a place photo and a comment on
 * a check-in. GrouppedNews subclasses bundle a Vector of same-kind entries under one id. Each
 * subclass's equals compares ids, except AddFriendNews, which compares the pair of users
 * regardless of direction and hashes the same way.
 */
package com.renrenix.classes;

import java.util.Vector;

public class News {
	private User user;
	private String ts, id;

	/**
	 * Stores the caller's Vector reference itself, so the caller's later changes show through
	 * getNews.
	 */
	public static class GrouppedNews<T extends News> extends News {
		protected Vector<T> grouppedNews;

		public GrouppedNews(String nid, NewsType nt, User u,
				Vector<T> news, String timeAsText) {
			super(nid, u, timeAsText);
			grouppedNews = news;
		}

		public Vector<T> getNews() {
			return grouppedNews;
		}
	}

	public static class CheckinsNews extends GrouppedNews<CheckinNews> {
		public CheckinsNews(String nid, User u, Vector<CheckinNews> news,
				String timeAsText) {
			super(nid, NewsType.checkIn, u, news, timeAsText);
		}
	}
	
	public static class AddFriendsNews extends GrouppedNews<AddFriendNews> {
		public AddFriendsNews(String nid, User u, Vector<AddFriendNews> news,
				String timeAsText) {
			super(nid, NewsType.addFriend, u, news, timeAsText);
		}
	}
	
	public static class AddPlacePhotosNews extends GrouppedNews<AddPlacePhotoNews> {
		private Place place;
		public AddPlacePhotosNews(String nid, User u, Place place, Vector<AddPlacePhotoNews> news,
				String timeAsText) {
			super(nid, NewsType.addPlacePhoto, u, news, timeAsText);
			this.place = place;
		}
		public Place getPlace() {
			return place;
		}
	}

	public static class CheckinNews extends News {
		private Checkin checkin;

		public CheckinNews(String nid, String timeAsText, User u,
				Checkin checkin) {
			super(nid, u, timeAsText);

			this.checkin = checkin;
		}

		public Checkin getCheckin() {
			return checkin;
		}
		
		/**
		 * Equality by id matches the id-based hashCode inherited from News; a null id on this
		 * object throws.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof CheckinNews)) {
				return false;
			}
			CheckinNews oc = (CheckinNews) o;
			return oc.getId().equals(getId());
		}
	}

	public static class AddCheckinCommentNews extends News {
		private Comment comment;
		private Checkin checkin;

		public AddCheckinCommentNews(String nid, Comment comment,
				Checkin checkin, String timeAsText) {
			// The author is taken from the comment, so comment must be non-null.
			super(nid, comment.getUser(), timeAsText);
			this.comment = comment;
			this.checkin = checkin;
		}
		
		public Comment getComment() {
			return comment;
		}
		
		public Checkin getCheckin() {
			return checkin;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof AddCheckinCommentNews)) {
				return false;
			}
			AddCheckinCommentNews oc = (AddCheckinCommentNews) o;
			return oc.getId().equals(getId());
		}
	}
	
	public static class AddFriendNews extends News {
		private User who;

		public AddFriendNews(String nid, User whoAdd, User who,
				String timeAsText) {
			super(nid, whoAdd, timeAsText);
			this.who = who;
		}
		
		public User getWho() {
			return who;
		}
		
		public boolean equals(Object o) {
			if(!(o instanceof AddFriendNews)) return false;
			AddFriendNews oa = (AddFriendNews)o;
			// Symmetric: user 1 adding user 2 equals user 2 adding user 1; both users and their
			// ids must be non-null.
			return (oa.getUser().getId().equals(getUser().getId()) && oa.getWho().getId().equals(getWho().getId())) 
					|| (oa.getUser().getId().equals(getWho().getId()) && oa.getWho().getId().equals(getUser().getId()));
		}
		
		@Override
		public int hashCode() {
			// A sum does not depend on order, so the two equal directions hash alike.
			return getUser().getId().hashCode() + getWho().getId().hashCode();
		}
		
	}
	
	public static class AddPlaceCommentNews extends News {
		private Feedback comment;
		private Place place;

		public AddPlaceCommentNews(String nid, User who, Feedback comment,
				Place place, String timeAsText) {
			super(nid, who, timeAsText);
			this.comment = comment;
			// Overwrites the author and place on the passed Feedback itself, so the caller's
			// object changes too.
			this.comment.setUser(who);
			this.comment.setPlace(place);
			this.place = place;
		}
		
		public Feedback getComment() {
			return comment;
		}
		
		public Place getPlace() {
			return place;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof AddPlaceCommentNews)) {
				return false;
			}
			AddPlaceCommentNews oc = (AddPlaceCommentNews) o;
			return oc.getId().equals(getId());
		}

	}
	
	public static class AddPlacePhotoNews extends News {
		private Place place;
		private Photo photo;

		public AddPlacePhotoNews(String nid, User who,
				Place place, Photo photo,
				String timeAsText) {
			super(nid, who, timeAsText);
			this.photo = photo;
			this.place = place;
		}
		
		public Photo getPhoto() {
			return photo;
		}
		
		public Place getPlace() {
			return place;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof AddPlacePhotoNews)) {
				return false;
			}
			AddPlacePhotoNews oc = (AddPlacePhotoNews) o;
			return oc.getId().equals(getId());
		}

	}

	public enum NewsType {
		checkIn, addFriend, addPlaceComment, addPlacePhoto, addCheckInComment
	}

	public News(String nid, User u, String timeAsText) {
		id = nid;
		user = u;
		ts = timeAsText;
	}

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public String getTime() {
		return ts;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only the base class checks for null; the subclasses rely on instanceof, which is false
		// for null.
		if(obj==null) return false;
		if(!(obj instanceof News)) return false;
		News news = (News)obj;
		return news.getId().equals(getId());
	}
}
