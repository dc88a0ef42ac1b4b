/*
 * Maps each of three board colour themes to a window background, an activity style resource and a
 * set of BoardStyle.Builder values. createThemeConfig makes a fresh builder, loads the regular and
 * bold Roboto fonts into it, then lets the constant's applyTheme overwrite the fields it sets, so
 * a theme lists only what differs from the builder defaults. resolveThemeRes first measures the
 * activity with isSmallToolbar and hands the result to the constant's getThemeRes. The chosen
 * style therefore depends on screen shape and the fullscreen-portrait setting as well as on the
 * theme.
 */
package com.mimevel.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.mimevel.SettingsStore;
import com.mimevel.style.BoardStyle;
import com.mimevel.style.TexturedBackground;
import com.mimevel.two.full.R;
import com.mimevel.util.ColorWheel;
import com.mimevel.util.DisplayUtil;

public enum ColorTheme {
    BRIGHT {
        @Override
        public Drawable createBackground(Context context) {
            // A new TexturedBackground with three colours is built on each call, unlike the other
            // two themes, which return a plain top-to-bottom GradientDrawable.
            return new TexturedBackground(new int[]{0xaac1bbb5, 0xaad1cbc4, 0xaad1b193}).createBackground(context);
        }

        @Override
        int getThemeRes(boolean smallToolbar) {
            // Returns 0 rather than a style id when the normal toolbar fits, so resolveThemeRes
            // yields 0 for this theme in that case and callers must allow for it.
            return smallToolbar ? R.style.DefaultTheme_SmallToolbar : 0;
        }

        @Override
        void applyTheme(BoardStyle.Builder builder) {
            // Don't override the default theme
        }
    },
    BLACK {
        @Override
        public Drawable createBackground(Context context) {
            return new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff000000, 0xff000000, 0xff201810});
        }

        @Override
        int getThemeRes(boolean smallToolbar) {
            return smallToolbar ? R.style.BlackTheme_SmallToolbar : R.style.BlackTheme;
        }

        @Override
        void applyTheme(BoardStyle.Builder builder) {
            builder.valueBold = false;
            builder.noteBold = true;
            builder.textBold = true;
            builder.gridColor = 0xff505050;
            builder.strokeColor = 0xffe0e0e0;
            builder.defaultColor = 0xff224400;

            // Nine translucent entries; CLASSIC keeps the same sequence with another alpha, so an
            // index means the same hue in both themes.
            builder.colors = new int[]{
                    0x44ff0000, 0x44000000, 0x4400ff00,
                    0x44808080, 0x4400ffff, 0x440000ff,
                    0x44ffff00, 0x44ff00ff, 0x44ffffff};

            builder.textColor = 0xffc3d4c3;
            builder.valueColor = 0xffccddcc;
            builder.noteColor = 0xffddddcc;
            builder.highlightStrokeColor = 0xffe60000;
            builder.markedCellColor = 0xa040d020;

            builder.markedGivenCellColor = 0xb3ff0000;
            builder.baseColor = 0xff000000;

            builder.pairColors = new int[]{0x00000000, 0xff262626};
            // generateEvenHues is given one base colour and a count, giving three colours for the
            // triple set and four for the quad set.
            builder.tripleColors = ColorWheel.generateEvenHues(0xff000033, 3);
            builder.quadColors = ColorWheel.generateEvenHues(0xff000033, 4);
            builder.digitHighlightColor = 0xf0bbb000;
            builder.candidateHighlightColor = 0xf0777000;
            builder.cellFlashColor = 0xffcc0000;
            builder.positiveFlashColor = 0xe0558b2f;
            builder.negativeFlashColor = 0xc0d32f2f;

            // All four strokes come from linearScale with two factors; this theme gives the
            // highlight stroke the largest pair.
            builder.gridStroke = BoardStyle.Builder.linearScale(0.0025f, 0.25f);
            builder.highlightStroke = BoardStyle.Builder.linearScale(0.0060f, 0.60f);
            builder.outlineStroke = BoardStyle.Builder.linearScale(0.0040f, 0.40f);
            builder.selectionStroke = BoardStyle.Builder.linearScale(0.0040f, 0.40f);

            builder.congratsDrawable = R.drawable.black_congrats;
            builder.pausedDrawable = R.drawable.default_paused;
        }
    },
    CLASSIC {
        @Override
        public Drawable createBackground(Context context) {
            return new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xfff7f9f6, 0xfff7f9f6, 0xffb5ccdb});
        }

        @Override
        int getThemeRes(boolean smallToolbar) {
            return smallToolbar ? R.style.ClassicTheme_SmallToolbar : R.style.ClassicTheme;
        }

        @Override
        void applyTheme(BoardStyle.Builder builder) {
            builder.valueBold = false;
            builder.noteBold = true;
            builder.textBold = true;
            builder.gridColor = 0x66000000;
            builder.strokeColor = 0xff000000;
            builder.defaultColor = 0xcd99abff;

            builder.colors = new int[]{
                    0x55ff0000, 0x55000000, 0x5500ff00,
                    0x55808080, 0x5500ffff, 0x550000ff,
                    0x55ffff00, 0x55ff00ff, 0x55ffffff};

            builder.textColor = 0xff003000;
            builder.valueColor = 0xff003000;
            builder.noteColor = 0xff000000;
            builder.highlightStrokeColor = 0xffff0000;
            builder.markedCellColor = 0xff00ff00;

            builder.markedGivenCellColor = 0xb0ff0000;
            builder.baseColor = 0xffffffff;

            builder.pairColors = new int[]{0x00000000, 0xffe0e0e0};
            builder.tripleColors = ColorWheel.generateEvenHues(0xffffd9d9, 3);
            builder.quadColors = ColorWheel.generateEvenHues(0xffffffd9, 4);
            builder.digitHighlightColor = 0xf0fff000;
            builder.candidateHighlightColor = 0xf0ccc000;
            builder.cellFlashColor = 0xff00ff00;
            builder.positiveFlashColor = 0xe07cb342;
            builder.negativeFlashColor = 0xb0f44336;

            builder.gridStroke = BoardStyle.Builder.linearScale(0.0025f, 0.25f);
            builder.highlightStroke = BoardStyle.Builder.linearScale(0.0075f, 0.75f);
            builder.outlineStroke = BoardStyle.Builder.linearScale(0.0065f, 0.75f);
            builder.selectionStroke = BoardStyle.Builder.linearScale(0.0065f, 0.75f);

            builder.congratsDrawable = R.drawable.default_congrats;
            builder.pausedDrawable = R.drawable.default_paused;
        }
    };

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("ColorThemePolicy");

    /**
     * The fonts are set before applyTheme, so a theme could replace them, though no theme here
     * does. Each call builds a new builder, so a caller may change it without affecting other
     * callers.
     */
    public BoardStyle.Builder createThemeConfig(Context context) {
        BoardStyle.Builder builder = new BoardStyle.Builder();
        builder.typefaceNormal = ResourcesCompat.getFont(context, R.font.roboto_regular);
        builder.typefaceBold = ResourcesCompat.getFont(context, R.font.roboto_bold);
        applyTheme(builder);
        return builder;
    }

    public abstract Drawable createBackground(Context context);

    abstract int getThemeRes(boolean smallToolbar);

    abstract void applyTheme(BoardStyle.Builder boardStyleBuilder);

    /**
     * Decides whether the board leaves too little height for the normal toolbar by subtracting the
     * board's square side (the screen width) from the usable portrait height and comparing the
     * rest with 116 dp.
     */
    private boolean isSmallToolbar(Activity activity) {
        final int widthDp = DisplayUtil.getScreenWidthDp(activity);
        final int heightDp = DisplayUtil.getScreenHeightDp(activity);

        // Landscape never uses the small toolbar.
        if (widthDp > heightDp)
            return false;

        // In fullscreen portrait the whole screen height counts; otherwise the status bar height
        // is subtracted and the result is truncated to int.
        final boolean fullscreen = SettingsStore.getInstance(activity).isFullscreenPortrait();
        int effectiveHeightDp = fullscreen
                ? heightDp
                : (int) (heightDp - DisplayUtil.getStatusBarHeightDp(activity));

        effectiveHeightDp -= 56;

        // Example: a 360 by 640 dp portrait screen with a 24 dp status bar, not fullscreen: 640 -
        // 24 = 616, minus 56 is 560, minus 360 leaves 200, not below 116, so the normal toolbar is
        // used; at 520 dp height the remainder is 80 and the small toolbar is chosen.
        final int remainingHeightDp = effectiveHeightDp - widthDp;
        final boolean smallToolbar = remainingHeightDp < 116;

        LOG.debug("Remaining height = {}", remainingHeightDp);
        LOG.debug("Using small toolbar = {}", smallToolbar);
        return smallToolbar;
    }

    /**
     * Nothing is cached: each call measures the screen and reads the setting again, so the result
     * matches the state at call time.
     */
    public int resolveThemeRes(Activity activity) {
        return getThemeRes(isSmallToolbar(activity));
    }
}
