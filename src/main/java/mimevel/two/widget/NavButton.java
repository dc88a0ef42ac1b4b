/*
 * A Button that, when its press offset attribute is nonzero, scrolls its content down by that many
 * pixels while pressed and back when released, and calls ClickFeedback.notifyClick before each
 * click is handled.
 */
package mimevel.two.widget;

import app.res.widget.attrs.Styleables;

import mimevel.two.ClickFeedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.mimevel.two.full.R;

public class NavButton extends Button {

  private int pressOffset;

  public NavButton(Context context) {
    this(context, null);
  }

  public NavButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.navButtonStyle);
  }

  public NavButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray array = context.obtainStyledAttributes(attrs, Styleables.NavButton, defStyle, 0);
    // Reads the first entry of Styleables.NavButton as pixels; the default 0 turns the shift off.
    pressOffset = array.getDimensionPixelOffset(0, 0);
    array.recycle();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    // Shift the content down while pressed
    if (pressOffset != 0) {
      // A negative scroll Y draws content lower, so an offset of 3 scrolls to (0, -3).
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
