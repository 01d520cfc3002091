/*
 * Builds a chat place panel from nested holders: a divider with a user count, a group of users and
 * the place name, plus loader views that are swapped with the content. init wraps the included
 * views and clears their click listeners. setOnUsersClickListener later gives the divider and the
 * group one shared id and listener. setPlace and setUsers keep the divider count equal to the size
 * of the same list shown in the group.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;

import java.util.Vector;

public class ChatPlaceHolder extends BaseHolder {

	private DividerHolder divider;
	private UsersGroupHolder userGroup;
	private PlaceNameHolder placeName;
	private View loader;
	private View chatplace;
	private View usersLoader;

	public ChatPlaceHolder(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.part_chatplace,
				null));
	}

	public ChatPlaceHolder(View root) {
		super(root);
	}

	@Override
	protected void init() {
		chatplace = findViewById(R.id.chatplace);
		loader = findViewById(R.id.loader);
		// users block
		usersLoader = findViewById(R.id.users_loader);
		// users divider
		divider = new DividerHolder(findViewById(R.id.inc_divider));
		divider.setTitle(R.string.chatdialog_05);
		divider.setOnClickListener(null);
		// users group
		userGroup = new UsersGroupHolder(findViewById(R.id.inc_group));
		userGroup.setOnClickListener(null);
		userGroup.setEmptyText("В чате никого нет");
		// place name
		placeName = new PlaceNameHolder(findViewById(R.id.inc_placename));
		placeName.setOnClickListener(null);
	}

	/**
	 * Both views get the same id, so a single listener can recognise a click on the users block by
	 * the view id, whichever of the two was tapped.
	 */
	public void setOnUsersClickListener(int id, View.OnClickListener listener) {
		divider.setId(id);
		divider.setOnClickListener(listener);
		userGroup.setId(id);
		userGroup.setOnClickListener(listener);
	}

	public void showLoader() {
		// INVISIBLE keeps the content's layout space while the loader shows; showContent uses GONE
		// so the loader takes no space afterwards.
		chatplace.setVisibility(View.INVISIBLE);
		loader.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		chatplace.setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);
	}

	public void showUsersLoader() {
		usersLoader.setVisibility(View.VISIBLE);
		userGroup.showHolder(false);
		// The count is hidden together with the user group while users load, and both come back in
		// showUsersBlock.
		divider.showCount(false);
	}

	public void showUsersBlock() {
		usersLoader.setVisibility(View.GONE);
		userGroup.showHolder(true);
		divider.showCount(true);
	}

	public void setPlace(Place place) {
		// The count and the items come from the same getWhoIsHere list. For example, three users
		// present gives a count of 3 above three items.
		divider.setCount(place.getWhoIsHere().size());
		userGroup.setItems(place.getWhoIsHere());
		placeName.setPlace(place);
	}

	public void setUsers(Vector<User> who) {
		divider.setCount(who.size());
		userGroup.setItems(who);
	}

	public void showAVG(boolean show) {
		placeName.showAVG(show);
	}

	public void setProcessUser(UsersGroupHolder.ProcessUser processUser) {
		userGroup.setProcessUser(processUser);
	}
}
