/*
 * A single pin that stands for several PinHolders, for example pins that fall on one map point. It
 * keeps its members in a list and, unlike the base class, styles itself from the first member
 * rather than from its own geo object. A purple pin with a people icon marks a group led by a
 * user; anything else gets a green venue pin. Members must be added before applyGeoObject or
 * setGroupPin is called.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.R;
import com.renrenix.classes.RenrenixGeoObject;
import com.renrenix.classes.User;

import java.util.Collection;
import java.util.Vector;

public class PinHolderGroup extends PinHolder
{
    /**
     * Members keep the order they were added in, and adding the same holder twice is not refused.
     */
    private Vector<PinHolder> group = new Vector<PinHolder>();
    
    public PinHolderGroup(Context context)
    {
        super(context);
    }

    public PinHolderGroup(View v)
    {
        super(v);
    }
    
    @Override
    public void applyGeoObject()
    {
        setGroupPin();
    }

    public void setGroupPin()
    {
        // Requires at least one member, because Vector.get(0) throws on an empty group. Only the
        // first member decides the style, so a mixed group that starts with a user gets the people
        // pin.
        if (group.get(0).getRenrenixGeoObject() instanceof User)
        {
            setPinColor(COLOR_PURPLE);
            setAvatar(null, R.drawable.nophoto_peoples_o);
        }
        else
        {
            setPinColor(COLOR_GREEN);
            setAvatar(null, R.drawable.nophoto_venues_o);
        }
    }
    
    /**
     * True only if every member holds a User; an empty group also returns true.
     */
    public boolean isUsersGroup()
    {
        for (PinHolder pinHolder : group)
            if (!(pinHolder.getRenrenixGeoObject() instanceof User))
                return false;
        
        return true;
    }
    
    public Vector<RenrenixGeoObject> getGroupObjects()
    {
        // A new vector on each call, in member order; a member with no geo object adds null.
        Vector<RenrenixGeoObject> groupObjects = new Vector<RenrenixGeoObject>();
        
        for (PinHolder pinHolder : group)
            groupObjects.add(pinHolder.getRenrenixGeoObject());
        
        return groupObjects;
    }
    
    public void addPinHolder(PinHolder pinHolder)
    {
        group.add(pinHolder);
    }
    
    public void addPinHolders(Collection<PinHolder> groupByPoint)
    {
        group.addAll(groupByPoint);
    }
}
