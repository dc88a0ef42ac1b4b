/*
 * An image button that adds three extra drawable states, checked, highlighted and pencil mode, so
 * a state-list drawable in its style can change its look. It calls GameSounds.playBoardTap before
 * handling a click. Each flag is first read from the styled attributes in the three-argument
 * constructor. After that, a flag changes only through its setter, which rebuilds the drawable
 * state only when the value differs.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.mimevel.GameSounds;
import com.mimevel.two.full.R;

public class KeypadButton
        extends AppCompatImageButton {
    private static final int[] CHECKED_STATE = {R.attr.state_checked};

    private static final int[] HIGHLIGHTED_STATE = {R.attr.state_highlighted};

    private static final int[] PENCIL_MODE_STATE = {R.attr.state_pencil_mode};

    private boolean checked;

    private boolean highlighted;

    private boolean pencilMode;

    public KeypadButton(Context context) {
        this(context, null);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The three extra slots give mergeDrawableStates room for every custom state, because it
        // writes into the free slots at the end of the array; without them, merging all three
        // flags could run past the end.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (checked) {
            ImageButton.mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        if (highlighted) {
            ImageButton.mergeDrawableStates(drawableState, HIGHLIGHTED_STATE);
        }
        if (pencilMode) {
            ImageButton.mergeDrawableStates(drawableState, PENCIL_MODE_STATE);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The sound is played before super.performClick runs the click listener, and the finally
        // block calls release even when the listener throws.
        GameSounds.pause();
        try {
            GameSounds.playBoardTap();
            return super.performClick();
        } finally {
            GameSounds.release();
        }
    }

    public void setChecked(boolean checked) {
        // Comparing first skips refreshDrawableState, which rebuilds the state array and redraws,
        // when the flag is unchanged.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            refreshDrawableState();
        }
    }

    public void setPencilMode(boolean pencilMode) {
        if (this.pencilMode != pencilMode) {
            this.pencilMode = pencilMode;
            refreshDrawableState();
        }
    }

    public KeypadButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keypadButtonStyle);
    }

    public KeypadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeypadButton, defStyleAttr, 0);
        // Indices follow the order of R.styleable.KeypadButton.
        checked = a.getBoolean(0, false);
        highlighted = a.getBoolean(1, false);
        pencilMode = a.getBoolean(2, false);
        a.recycle();
        // CENTER draws the image at its own size in the middle of the button, without scaling it.
        setScaleType(ImageView.ScaleType.CENTER);
    }
}
