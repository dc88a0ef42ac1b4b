/*
 * ImageButton counterpart of the same press shift and click feedback, defaulting to
 * previousButtonStyle while reading its offset from the same Styleables.NavButton attributes.
 */
package mimevel.two.widget;

import app.res.widget.attrs.Styleables;

import mimevel.two.ClickFeedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mimevel.two.full.R;

public class NavImageButton extends ImageButton {

  private int pressOffset;

  public NavImageButton(Context context) {
    this(context, null);
  }

  public NavImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.previousButtonStyle);
  }

  public NavImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray array = context.obtainStyledAttributes(attrs, Styleables.NavButton, defStyle, 0);
    // The first attribute gives the offset in pixels; when it is absent, 0 leaves the image
    // unshifted.
    pressOffset = array.getDimensionPixelOffset(0, 0);
    array.recycle();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    // Shift the content down while pressed
    if (pressOffset != 0) {
      // With an offset of 4, pressing scrolls to (0, -4), moving the image four pixels down, and
      // releasing restores (0, 0).
      if (isPressed())
        scrollTo(0, -pressOffset);
      else
        scrollTo(0, 0);
    }
  }

  @Override
  public boolean performClick() {
    ClickFeedback.notifyClick();

    return super.performClick();
  }
}
