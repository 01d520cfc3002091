/*
 * Profile header that inflates part_profileimg, which contains an avatar frame and a make-photo
 * frame, and adds a ProfileButtons grid 18dp below it. Showing or hiding the buttons also switches
 * the background between the full and the short drawable. Subclasses place their content into the
 * avatar frame, sized by getContentLayoutParams.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrenix.R;
import com.renrenix.utils.RenrenixUtils;

public class ProfileDisplay extends LinearLayout {
    /**
     * Avatar edge length in pixels from the profile_img dimension; the content is square, size by
     * size.
     */
    protected int size = (int) getResources().getDimension(R.dimen.profile_img);
    protected boolean showButtons=false;
    private FrameLayout display;
    private FrameLayout makephoto;
    private ProfileButtons buttons;

    public ProfileDisplay(Context context) {
        this(context, null);
    }
    
    public ProfileDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflated without a root and then added, so the findViewById calls below find its frames
        // inside this view.
        View inflate=LayoutInflater.from(getContext()).inflate(R.layout.part_profileimg, null);
        addView(inflate,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

        display = (FrameLayout)findViewById(R.id.display);
        makephoto = (FrameLayout)findViewById(R.id.makephoto);
        
        buttons=new ProfileButtons(getContext());
        LinearLayout.LayoutParams lp1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin=(int) RenrenixUtils.dipToPixels(18);
        addView(buttons,lp1);
        
        if(!showButtons) buttons.setVisibility(GONE);
        // showButtons is still false here, so this hides the grid and sets the short background.
        showButtons(showButtons);
    }
    
    public void showButtons(boolean show){
        if(show){
            buttons.setVisibility(VISIBLE);
            setBackgroundResource(R.drawable.bg_profile_full);
        }
        else{
            buttons.setVisibility(GONE);
            setBackgroundResource(R.drawable.bg_profile_short);
        }
    }
    
    /**
     * Clicks go to the avatar frame; this view itself never gets the listener, so the button area
     * does not react to it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        display.setOnClickListener(listener);
    }
    
    /**
     * Returns a new square params object on each call, so callers may change it freely.
     */
    public LinearLayout.LayoutParams getContentLayoutParams() {
        return new LinearLayout.LayoutParams(size, size);
    }
    
    public FrameLayout getAvatarDisplay() {
        return display;
    }
    
    public ProfileButtons getButtons() {
        return buttons;
    }
    
    public void showMakephoto(boolean show){
        if(show){
            makephoto.setVisibility(VISIBLE);
        }
        else{
            makephoto.setVisibility(GONE);
        }
    }
}
