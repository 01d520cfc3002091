/*
 * Styles a text view as a counter with two looks: with unread items it gets an orange background,
 * a white right-hand arrow and white text; otherwise a white background, an orange arrow and the
 * default text colour. Each call to setHasUnreaded stores the flag and reapplies the whole style.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrenix.R;

public class MessageCounter extends TextView {


    private boolean hasUnreaded;

    public MessageCounter(Context context) {
        this(context, null);
    }

    public MessageCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applying the read style here replaces any background or text colour from XML attributes
        // as soon as the view is built.
        setHasUnreaded(false);
    }

    public void setHasUnreaded(boolean unreaded) {
        this.hasUnreaded = unreaded;
        applyStyle();
    }

    public boolean isHasUnreaded() {
        return hasUnreaded;
    }

    private void applyStyle() {
        if (hasUnreaded) {
            setBackgroundResource(R.drawable.bg_orange_r30p0pl10);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white, 0);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundResource(R.drawable.bg_white_r30p0pl10);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_orange, 0);
            setTextColor(getResources().getColor(R.color.color_text_default));
        }
        invalidate();
    }

}
