/*
 * Static helpers for screen presentation. They turn a puzzle Style into its localized name and
 * build the paper background as a nine-slice drawable chosen by the stored color theme. They also
 * apply fullscreen and orientation settings to an Activity. Every helper reads SettingsStore at
 * call time, so a changed setting takes effect the next time a helper runs. Each background is
 * assembled from nine drawables: the top, side and center pieces are tiled, while the corners and
 * bottom pieces are not. The caller's insets are then set on the result.
 */
package com.mimevel;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.mimevel.puzzle.Style;
import com.mimevel.setting.ColorTheme;
import com.mimevel.setting.OrientationPolicy;
import com.mimevel.two.full.R;
import com.mimevel.widget.NineSliceDrawable;

public class PaperStyles {

    /**
     * The resource must be a bitmap, since the result is cast to BitmapDrawable; a vector or shape
     * drawable throws ClassCastException. REPEAT on both axes makes the bitmap tile across
     * whatever bounds the nine-slice assigns instead of stretching.
     */
    private static Drawable getTiledDrawable(Context context, int resId) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable(context, resId);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return bitmapDrawable;
    }

    private static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    private static int nameResId(Style style) {
        int nameResId;

        // Each of the eight standard and eight squiggly Style constants maps to one string
        // resource. Any constant not listed reaches default and throws IllegalStateException, so a
        // new Style needs its own case here.
        switch (style) {
            case STANDARD:
                nameResId = R.string.name_variation_standard;
                break;

            case STANDARD_X:
                nameResId = R.string.name_variation_standard_x;
                break;

            case STANDARD_HYPER:
                nameResId = R.string.name_variation_standard_hyper;
                break;

            case STANDARD_PERCENT:
                nameResId = R.string.name_variation_standard_percent;
                break;

            case STANDARD_COLOR:
                nameResId = R.string.name_variation_standard_color;
                break;

            case STANDARD_CENTER_DOT:
                nameResId = R.string.name_variation_standard_center_dot;
                break;

            case STANDARD_ASTERISK:
                nameResId = R.string.name_variation_standard_asterisk;
                break;

            case STANDARD_GIRANDOLA:
                nameResId = R.string.name_variation_standard_girandola;
                break;

            case SQUIGGLY:
                nameResId = R.string.name_variation_squiggly;
                break;

            case SQUIGGLY_X:
                nameResId = R.string.name_variation_squiggly_x;
                break;

            case SQUIGGLY_HYPER:
                nameResId = R.string.name_variation_squiggly_hyper;
                break;

            case SQUIGGLY_PERCENT:
                nameResId = R.string.name_variation_squiggly_percent;
                break;

            case SQUIGGLY_COLOR:
                nameResId = R.string.name_variation_squiggly_color;
                break;

            case SQUIGGLY_CENTER_DOT:
                nameResId = R.string.name_variation_squiggly_center_dot;
                break;

            case SQUIGGLY_ASTERISK:
                nameResId = R.string.name_variation_squiggly_asterisk;
                break;

            case SQUIGGLY_GIRANDOLA:
                nameResId = R.string.name_variation_squiggly_girandola;
                break;

            default:
                throw new IllegalStateException();
        }

        return nameResId;
    }

    /**
     * Resolves through nameResId, so it throws IllegalStateException for any Style without a case
     * there.
     */
    public static String getVariationName(Context context, Style style) {
        return context.getString(nameResId(style));
    }

    /**
     * A new NineSliceDrawable is built on each call, so insets set here belong only to the
     * returned instance.
     */
    public static Drawable createPaperBackground(Context context, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        NineSliceDrawable drawable = createThemeBackground(context);

        drawable.setInsets(insetLeft, insetTop, insetRight, insetBottom);

        return drawable;
    }

    private static NineSliceDrawable createThemeBackground(Context context) {
        // The theme is read fresh on every call, so a background created after a theme change
        // picks up the new artwork.
        ColorTheme colorTheme = SettingsStore.getInstance(context).getColorTheme();

        // Only BLACK has its own artwork; every other theme, including the BRIGHT default, falls
        // through to the default paper.
        if (colorTheme == ColorTheme.BLACK) {
            return createBlackPaperBackground(context);
        }

        return createDefaultPaperBackground(context);
    }

    /**
     * Pieces are passed row by row: top-left, top, top-right, left, center, right, bottom-left,
     * bottom, bottom-right. The bottom row here uses the default theme's bottom scraps, so only
     * the top, sides and center differ from the default paper.
     */
    private static NineSliceDrawable createBlackPaperBackground(Context context) {
        Drawable topLeft = getDrawable(context, R.drawable.black_paper_scrap_top_left);
        Drawable top = getTiledDrawable(context, R.drawable.black_paper_scrap_top_center);
        Drawable topRight = getDrawable(context, R.drawable.black_paper_scrap_top_right);
        Drawable left = getTiledDrawable(context, R.drawable.black_paper_scrap_left);
        Drawable center = getTiledDrawable(context, R.drawable.black_paper_tile);
        Drawable right = getTiledDrawable(context, R.drawable.black_paper_scrap_right);
        Drawable bottomLeft = getDrawable(context, R.drawable.default_paper_scrap_bottom_left);
        Drawable bottom = getDrawable(context, R.drawable.default_paper_scrap_bottom_center);
        Drawable bottomRight = getDrawable(context, R.drawable.default_paper_scrap_bottom_right);

        return new NineSliceDrawable(topLeft, top, topRight, left, center, right, bottomLeft, bottom, bottomRight);
    }

    private static NineSliceDrawable createDefaultPaperBackground(Context context) {
        Drawable topLeft = getDrawable(context, R.drawable.default_paper_scrap_top_left);
        Drawable top = getTiledDrawable(context, R.drawable.default_paper_scrap_top_center);
        Drawable topRight = getDrawable(context, R.drawable.default_paper_scrap_top_right);
        Drawable left = getTiledDrawable(context, R.drawable.default_paper_scrap_left);
        Drawable center = getTiledDrawable(context, R.drawable.default_paper_tile);
        Drawable right = getTiledDrawable(context, R.drawable.default_paper_scrap_right);
        Drawable bottomLeft = getDrawable(context, R.drawable.default_paper_scrap_bottom_left);
        Drawable bottom = getDrawable(context, R.drawable.default_paper_scrap_bottom_center);
        Drawable bottomRight = getDrawable(context, R.drawable.default_paper_scrap_bottom_right);

        return new NineSliceDrawable(topLeft, top, topRight, left, center, right, bottomLeft, bottom, bottomRight);
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait. The chosen
     * getter returns true whenever fullscreen is not permitted for that orientation, and otherwise
     * returns the stored mode.
     */
    public static boolean isFullscreen(Activity activity) {
        SettingsStore settings = SettingsStore.getInstance(activity);
        return isLandscape(activity)
                ? settings.isFullscreenLandscape()
                : settings.isFullscreenPortrait();
    }

    /**
     * Reads the current resource configuration, so the answer follows the device's rotation at the
     * moment of the call.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The three orientation helpers read the same stored OrientationPolicy and differ only in
     * which policy method they call: onConfigurationChanged here, applyOrientation in
     * unlockScreenOrientation and onResume in applyScreenOrientation.
     */
    public static void lockScreenOrientation(Activity activity) {
        OrientationPolicy policy = SettingsStore.getInstance(activity).getScreenOrientation();
        policy.onConfigurationChanged(activity);
    }

    /**
     * Only ever sets FLAG_FULLSCREEN; when isFullscreen is false the window flags are left as they
     * are.
     */
    public static void enableFullscreen(Activity activity) {
        if (isFullscreen(activity)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void unlockScreenOrientation(Activity activity) {
        SettingsStore settings = SettingsStore.getInstance(activity);
        OrientationPolicy orientation = settings.getScreenOrientation();
        orientation.applyOrientation(activity);
    }

    public static void applyScreenOrientation(Activity activity) {
        OrientationPolicy policy = SettingsStore.getInstance(activity).getScreenOrientation();
        policy.onResume(activity);
    }

}
