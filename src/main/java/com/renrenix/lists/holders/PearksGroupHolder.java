/*
 * Shows a user's badges as a group of BadgeHolder items. In init it makes itself the group's
 * item-click listener, so a tapped badge opens its info fragment through a Messenger message. get
 * reuses a holder stored in a view's tag, or makes a new one.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.View;

import com.renrenix.classes.Badge;
import com.renrenix.messenger.Messenger;
import com.renrenix.ui.BadgeInfoFragment;

import java.util.Vector;

public class PearksGroupHolder extends ItemsGroupHolder<Badge> implements ItemsGroupHolder.OnItemClickListener
{
    public PearksGroupHolder(Context context)
    {
        super(context);
    }
    
    public PearksGroupHolder(View v)
    {
        super(v);
    }
    
    @Override
    protected void init()
    {
        // The base setup runs first, then the listener is set on the group.
        super.init();
        
        setOnItemClickListener(this);
    }
    
    @Override
    protected BaseHolder getHolder(Badge badge)
    {
        // Each badge gets a new BadgeHolder built from the group's context.
        BadgeHolder holder = new BadgeHolder(getContext());
        holder.setBadge(badge);
        return holder;
    }
    
    /**
     * If v is null, or its tag is not a PearksGroupHolder, a new holder is created from context.
     */
    public static PearksGroupHolder get(Context context, View v)
    {
        if (v != null
                && v.getTag() != null
                && v.getTag() instanceof PearksGroupHolder)
            return (PearksGroupHolder) v.getTag();
        
        return new PearksGroupHolder(context);
    }
    
    @Override
    public void onItemClick(ItemsGroupHolder<?> holderGroup,
            Vector<?> items,
            int selected)
    {
        // The index refers to the badge vector the group was filled with, so the cast matches.
        Badge badge = (Badge)items.get(selected);
        Messenger.sendMessageNOW(Messenger.MESSAGE_SHOW_FRAGMENT, BadgeInfoFragment.getFragment(badge));
    }
}
