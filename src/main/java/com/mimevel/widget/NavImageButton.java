/*
 * An image button that shifts its content down by a styled pixel offset while pressed and back
 * when released, and calls GameSounds.playButtonClick before handling a click; with an offset of
 * zero it never scrolls.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.mimevel.GameSounds;
import com.mimevel.two.full.R;

public class NavImageButton extends AppCompatImageButton {

    private int offset;

    public NavImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.previousButtonStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (offset == 0) {
            return;
        }
        if (isPressed()) {
            // A negative scrollY draws the content lower: with an offset of 4 the image moves 4
            // pixels down.
            scrollTo(0, -offset);
        } else {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean performClick() {
        GameSounds.pause();
        try {
            GameSounds.playButtonClick();
            return super.performClick();
        } finally {
            GameSounds.release();
        }
    }

    public NavImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavImageButton, defStyleAttr, 0);
        // Index 0 is the first attribute of R.styleable.NavImageButton; its default of 0 turns the
        // press shift off.
        offset = ta.getDimensionPixelOffset(0, 0);
        ta.recycle();
    }
}
