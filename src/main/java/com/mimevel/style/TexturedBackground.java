/*
 * Builds a background as two layers, a tiled noise bitmap at the bottom and a gradient or solid
 * color from the given colors on top. The bitmap is decoded once into a static field, and each
 * call draws a fresh drawable from its constant state. The result reports no padding, so views
 * that use it as a background gain none from its layers.
 */
package com.mimevel.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.mimevel.two.full.R;

public final class TexturedBackground implements Background {

	/**
	 * Its bitmap is shared by all instances and decoded on first use, using the Resources of the
	 * first context that asks. Each background gets its own drawable of it, so each keeps its own
	 * bounds.
	 */
	private static Drawable noiseDrawable;

	private final int[] gradientColors;

	/**
	 * The array is kept as passed, not copied, so later edits by the caller change later
	 * backgrounds.
	 */
	public TexturedBackground(int[] gradientColors) {
		this.gradientColors = gradientColors;
	}

	private Drawable getNoiseDrawable(Context context) {
		if (noiseDrawable == null) {
			Resources resources = context.getResources();

			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_noise);
			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			noiseDrawable = drawable;
		}
		
		return noiseDrawable.getConstantState().newDrawable(context.getResources());
	}
	
	private Drawable createGradient() {
        // An empty array throws, one color gives a solid fill, and two or more give a
        // top-to-bottom gradient.
        if (gradientColors.length == 0) {
            throw new IllegalArgumentException();
        } else if (gradientColors.length == 1) {
            return new ColorDrawable(gradientColors[0]);
        } else {
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        }
	}

	@Override
	public Drawable createBackground(Context context) {
		Drawable drawables[] = {
				getNoiseDrawable(context),
				createGradient()
		};

		return new LayerDrawable(drawables) {
			@Override
			public boolean getPadding(Rect padding) {
				// Padding is zeroed and false returned, because a View applies its background's
				// padding and the bitmap or gradient layers could otherwise add some.
				padding.set(0, 0, 0, 0);
				return false;
			}
		};
	}

}
