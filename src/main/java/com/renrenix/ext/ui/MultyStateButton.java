/*
 * Keeps a set of looks for one button, keyed by integer id, and switches the button between them.
 * Each switch copies text, an optional background, the click listener, the enabled flag, the view
 * id and a keyed tag from the chosen state. The first state added becomes current automatically.
 */
package com.renrenix.ext.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

public class MultyStateButton extends Button {

    private SparseArray<ButtonState> states = new SparseArray<ButtonState>();
    private Integer curentState;

    public MultyStateButton(Context context) {
        super(context);
    }

    public MultyStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultyStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addState(int id, ButtonState state) {
        state.id = id;
        states.put(id, state);
        // Only the very first state added is applied at once; later additions leave the current
        // state alone.
        if (states.size() == 1) setState(id);
    }

    public void addState(ButtonState state) {

        // Zero is the default id of a new state, so it is treated as unset here.
        if (state.id == 0)
            throw new IllegalArgumentException("ID not set to state!");

        addState(state.id, state);
    }

    public void removeState(Integer id) {
        states.remove(id);
    }

    /**
     * The id must have been added; an unknown id leaves state null, and the next access throws.
     */
    public void setState(Integer id) {
        ButtonState state = states.get(id);
        curentState = id;

        setText(state.text);
        if (state.background != 0) {
            setBackgroundResource(state.background);
        }
        setOnClickListener(state.onClickListener);
        setEnabled(state.enabled);

        // The button's own view id becomes the state id, so a shared click listener can tell
        // states apart by reading view.getId().
        setId(state.id);
        setTag(state.id, state.tag);
    }

    public Integer getCurentState() {
        return curentState;
    }

    public static class ButtonState {

        public String text = "";
        public int background = 0;
        public boolean enabled = true;
        public View.OnClickListener onClickListener = null;
        public int id = 0;
        public Object tag;

        public ButtonState() {

        }

        public ButtonState(String text, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.id = id;
            this.onClickListener = onClickListener;
        }

        public ButtonState(String text, int id, boolean enabled) {
            this.text = text;
            this.id = id;
            this.enabled = enabled;
        }

    }

}
