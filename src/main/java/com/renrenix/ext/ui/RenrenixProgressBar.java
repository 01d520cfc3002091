/*
 * A progress bar whose indeterminate drawable has private rotation settings changed through
 * reflection before it is installed: the mIncrement field is set to 36 and the frame count in its
 * state to 10.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renrenix.L;

import java.lang.reflect.Field;

public class RenrenixProgressBar extends ProgressBar {

    public RenrenixProgressBar(Context context) {
        super(context, null);
    }

    public RenrenixProgressBar(Context context, AttributeSet attrs) {
        // With attributes, the platform's default progressBarStyle is used as the default style.
        super(context, attrs, android.R.attr.progressBarStyle);
    }


    @Override
    public void setIndeterminateDrawable(Drawable d) {

        try {

            // Warning!!! Check android API
            Class<?> animatedRotateDrawableClass = Class.forName("android.graphics.drawable.AnimatedRotateDrawable");
            Field field = animatedRotateDrawableClass.getDeclaredField("mIncrement");
            field.setAccessible(true);
            field.setFloat(d, 36);

            Field stateScaleField = animatedRotateDrawableClass.getDeclaredField("mState");
            stateScaleField.setAccessible(true);
            Object animatedRotateState = stateScaleField.get(d);
            Field framesCountField = Class.forName(
                    "android.graphics.drawable.AnimatedRotateDrawable$AnimatedRotateState")
                    .getDeclaredField("mFramesCount");
            framesCountField.setAccessible(true);
            framesCountField.setInt(animatedRotateState, 10);

        } catch (Exception e) {
            L.e(e);
        }
        super.setIndeterminateDrawable(d);
    }

}
