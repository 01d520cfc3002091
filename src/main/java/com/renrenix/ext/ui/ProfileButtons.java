/*
 * Two-row grid of four MultyStateButtons that all share one style, built once at construction.
 * Whole rows hide with GONE, which frees their space. Single buttons hide with INVISIBLE, which
 * keeps their slot, so the other button in the row keeps its width. Callers set text and listeners
 * through the getters.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renrenix.R;

public class ProfileButtons extends LinearLayout {
    
    private RenrenixLinearLayout line1;
    private RenrenixLinearLayout line2;
    private MultyStateButton button11;
    private MultyStateButton button12;
    private MultyStateButton button21;
    private MultyStateButton button22;
    

    public ProfileButtons(Context context) {
        super(context);
        init();
    }

    private void init(){
        // One params object serves this view and both rows: full width, height wrapping the
        // content. A parent that adds this view with its own params replaces the ones set here.
        LinearLayout.LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setOrientation(VERTICAL);

        line1=new RenrenixLinearLayout(getContext());
        line1.setGravity(Gravity.CENTER);
        // With weighted children, this makes each button measure to at least the largest child's
        // size, so the buttons in a row match.
        line1.setUseLargestChild(true);
        addView(line1,lp);
        
        line2=new RenrenixLinearLayout(getContext());
        line2.setGravity(Gravity.CENTER);
        line2.setUseLargestChild(true);
        addView(line2,lp);

        // Equal weight 1 splits each row's width evenly between its two buttons.
        LinearLayout.LayoutParams lp1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
        button11=new MultyStateButton(getContext());
        line1.addView(button11,lp1);
        button11.setBackgroundResource(R.drawable.btn_lightgray);
        button11.setTextColor(getResources().getColorStateList(R.color.btn_txt_white));
        // Labels stay on one line and are cut with an ellipsis at the end, so long text cannot
        // grow the row.
        button11.setMaxLines(1);
        button11.setEllipsize(TextUtils.TruncateAt.END);
        
        button12=new MultyStateButton(getContext());
        line1.addView(button12,lp1);
        button12.setBackgroundResource(R.drawable.btn_lightgray);
        button12.setTextColor(getResources().getColorStateList(R.color.btn_txt_white));
        button12.setMaxLines(1);
        button12.setEllipsize(TextUtils.TruncateAt.END);
        
        button21=new MultyStateButton(getContext());
        line2.addView(button21,lp1);
        button21.setBackgroundResource(R.drawable.btn_lightgray);
        button21.setTextColor(getResources().getColorStateList(R.color.btn_txt_white));
        button21.setMaxLines(1);
        button21.setEllipsize(TextUtils.TruncateAt.END);
        
        button22=new MultyStateButton(getContext());
        line2.addView(button22,lp1);
        button22.setBackgroundResource(R.drawable.btn_lightgray);
        button22.setTextColor(getResources().getColorStateList(R.color.btn_txt_white));
        button22.setMaxLines(1);
        button22.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * GONE collapses the row so the layout closes up around it.
     */
    public void showLine1(boolean show){
        if(show){
            line1.setVisibility(VISIBLE);
        }
        else{
            line1.setVisibility(GONE);
        }
    }
    
    public void showLine2(boolean show){
        if(show){
            line2.setVisibility(VISIBLE);
        }
        else{
            line2.setVisibility(GONE);
        }
    }
    
    /**
     * INVISIBLE keeps the half-width slot, so the row's other button does not stretch.
     */
    public void showButton11(boolean show){
        if(show){
            button11.setVisibility(VISIBLE);
        }
        else{
            button11.setVisibility(INVISIBLE);
        }
    }
    
    public void showButton12(boolean show){
        if(show){
            button12.setVisibility(VISIBLE);
        }
        else{
            button12.setVisibility(INVISIBLE);
        }
    }
    
    
    public void showButton21(boolean show){
        if(show){
            button21.setVisibility(VISIBLE);
        }
        else{
            button21.setVisibility(INVISIBLE);
        }
    }
    
    
    public void showButton22(boolean show){
        if(show){
            button22.setVisibility(VISIBLE);
        }
        else{
            button22.setVisibility(INVISIBLE);
        }
    }

    public LinearLayout getLine1() {
        return line1;
    }

    public LinearLayout getLine2() {
        return line2;
    }

    public MultyStateButton getButton11() {
        return button11;
    }

    public MultyStateButton getButton12() {
        return button12;
    }

    public MultyStateButton getButton21() {
        return button21;
    }

    public MultyStateButton getButton22() {
        return button22;
    }
}
