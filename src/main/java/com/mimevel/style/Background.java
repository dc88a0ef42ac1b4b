/*
 * Factory for a screen background drawable built with a given context.
 */
package com.mimevel.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface Background {
	Drawable createBackground(Context context);
}
