/*
 * Fetches users or places by their JIDs from the server, chosen by the type field, and writes each
 * returned object into the matching local table. Both tables open a transaction before the loop
 * and commit after it, so one batch lands in one transaction per table. Subclasses can reset the
 * protected type and param fields and call run again, as the place chat dialog job does.
 */
package com.renrenix.controllers.job;

import com.renrenix.api.PlacesAPI;
import com.renrenix.api.UserAPI;
import com.renrenix.classes.RenrenixObject;
import com.renrenix.classes.Place;
import com.renrenix.classes.User;
import com.renrenix.controllers.AsyncJob;
import com.renrenix.db.PlacesDatabase;
import com.renrenix.db.UsersDatabase;
import com.renrenix.db.adapters.PlacesAdapter;
import com.renrenix.db.adapters.UsersAdapter;

import java.util.Collection;

public class RenrenixObjectUpdateAsyncJob extends AsyncJob{
	
	protected Type type;
	
	public static enum Type {
		userByJID,
		placeByJID
	}
	
	public RenrenixObjectUpdateAsyncJob(Type type, Collection<String> param){
		this.type = type;
		this.param = param;
	}

	public void run() {
		// An empty JID list skips both the API and the database work, leaving result as it was.
		if(param.size()!=0){
			if(type.equals(Type.userByJID))
				result = UserAPI.usersByJabberLogin(param);
			if(type.equals(Type.placeByJID))
				result = PlacesAPI.placesByJabberLogin(param);
	
			UsersAdapter userAdapter = UsersDatabase.instance();
			PlacesAdapter placeAdapter = PlacesDatabase.instance();
			
			userAdapter.transactionStart();
			placeAdapter.transactionStart();
			
			// Each object is routed by its runtime class, so the loop works for either kind of
			// result.
			for(RenrenixObject obj: result){
				if(obj instanceof User)
					UsersDatabase.instance().addOrUpdate((User)obj);
				if(obj instanceof Place)
					PlacesDatabase.instance().addOrUpdate((Place)obj);
			}
			
			userAdapter.transactionCommit();
			placeAdapter.transactionCommit();
		}
	}
	
	protected Collection<? extends RenrenixObject> result;
	protected Collection<String> param;

	@Override
	public Collection<? extends RenrenixObject> getResult() {
		return result;
	}

	@Override
	public int hashCode() {
		int result = 1188+type.ordinal();
		result = result*22+param.hashCode();
		return result;
	}
	
}
