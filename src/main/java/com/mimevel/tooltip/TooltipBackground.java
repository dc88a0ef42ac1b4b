/*
 * A Drawable that draws one anti-aliased rounded rectangle, with a corner radius fixed at
 * construction.
 */
package com.mimevel.tooltip;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle filling the bounds, in the default colour of the list.
 */
class TooltipBackground extends Drawable {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  private final float radius;

  TooltipBackground(ColorStateList color, float radius) {
    this.radius = radius;
    // Only the default colour is read, and no state handling is overridden, so view states never
    // change the fill.
    paint.setColor(color.getDefaultColor());
  }

  @Override
  public void draw(Canvas canvas) {
    // The bounds are copied into the reused RectF on each draw, so a resize takes effect without
    // allocating.
    rect.set(getBounds());
    canvas.drawRoundRect(rect, radius, radius, paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // Translucent, because the rounded corners leave pixels undrawn and the alpha can be lowered.
    return PixelFormat.TRANSLUCENT;
  }
}
