/*
 * Keeps the tooltip's look in fields read once at construction: background colour, corner radius,
 * arrow height, anchor distance, outline colour and outline stroke width. The values are exposed
 * through getters and are not changed afterwards. If no background was set, the constructor
 * installs a TooltipBackground built from the colour and corner radius.
 */
package com.mimevel.tooltip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mimevel.util.DisplayUtil;
import com.mimevel.two.full.R;

/**
 * Tooltip container whose colours and sizes come from the mimevelTooltipStyle theme attribute or
 * XML attributes.
 */
public class TooltipConstraintLayout extends ConstraintLayout {
  private final int backgroundColor;
  private final float cornerRadius;
  private final float arrowHeight;
  private final float anchorDistance;
  private final int outlineColor;
  private final float outlineStrokeWidth;

  public TooltipConstraintLayout(Context context, AttributeSet attrs) {
    // Passes the theme attribute as the default style, so a theme's tooltip style applies to
    // layouts inflated from XML.
    this(context, attrs, R.attr.mimevelTooltipStyle);
  }

  public float getAnchorDistance() {
    return anchorDistance;
  }

  public float getArrowHeight() {
    return arrowHeight;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public float getCornerRadius() {
    return cornerRadius;
  }

  public int getOutlineColor() {
    return outlineColor;
  }

  public float getOutlineStrokeWidth() {
    return outlineStrokeWidth;
  }

  public TooltipConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Explicit XML attributes take precedence over the style named by defStyleAttr; no default
    // style resource is given.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TooltipConstraintLayout, defStyleAttr, 0);
    backgroundColor = a.getColor(R.styleable.TooltipConstraintLayout_backgroundColor, context.getResources().getColor(R.color.colorPrimary));
    // The dimension defaults are 8 dp corner radius, 12 dp arrow height, 2 dp anchor distance and
    // 4 dp outline width, converted to pixels, so every getter returns pixels.
    cornerRadius = a.getDimension(R.styleable.TooltipConstraintLayout_cornerRadius, DisplayUtil.dpToPx(context, 8));
    arrowHeight = a.getDimension(R.styleable.TooltipConstraintLayout_arrowHeight, DisplayUtil.dpToPx(context, 12));
    anchorDistance = a.getDimension(R.styleable.TooltipConstraintLayout_anchorDistance, DisplayUtil.dpToPx(context, 2));
    // Defaults to the resolved background colour, so the outline matches the fill unless set
    // separately.
    outlineColor = a.getColor(R.styleable.TooltipConstraintLayout_outlineColor, backgroundColor);
    outlineStrokeWidth = a.getDimension(R.styleable.TooltipConstraintLayout_outlineStrokeWidth, DisplayUtil.dpToPx(context, 4));
    // Recycled only after every attribute has been read, as the TypedArray cannot be used
    // afterwards.
    a.recycle();

    // A background already set by XML or style is kept, and the tooltip shape is used only when
    // none exists.
    if (getBackground() == null)
      setBackground(new TooltipBackground(ColorStateList.valueOf(backgroundColor), cornerRadius));
  }
}
