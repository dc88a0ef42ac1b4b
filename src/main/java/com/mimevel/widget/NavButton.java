/*
 * Button that moves its content down by a styled offset while pressed and plays a click sound
 * through GameSounds when clicked.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mimevel.GameSounds;
import com.mimevel.two.full.R;

public class NavButton extends AppCompatButton {

    private int pressOffset;

    public NavButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.navButtonStyle);
    }

    public NavButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavButton, defStyle, 0);

        pressOffset = a.getDimensionPixelOffset(0, 0);

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // An offset of zero disables the effect. A negative scroll draws the content lower, so
        // pressing moves it down by pressOffset and releasing restores it.
        if (pressOffset == 0) {
            return;
        }

        if (isPressed()) {
            scrollTo(0, -pressOffset);
        } else {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean performClick() {
        // The sound plays between GameSounds.pause and release; the finally block makes release
        // run even if the click handling throws.
        GameSounds.pause();
        try {
            GameSounds.playButtonClick();
            return super.performClick();
        } finally {
            GameSounds.release();
        }
    }
}
