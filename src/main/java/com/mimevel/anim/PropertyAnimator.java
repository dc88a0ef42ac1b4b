/*
 * Base for animators that drive one Property of a target through a single reusable ObjectAnimator.
 * Subclasses call cancelRunning, then getAnimator, set values and an evaluator, and start it.
 * Duration and interpolator are read only when that animator is first created. The setters
 * therefore take effect only if called before the first getAnimator.
 */
package com.mimevel.anim;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;

public abstract class PropertyAnimator<T, V> {
  private static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

  protected final T target;
  protected final Property<T, V> property;
  /**
   * Milliseconds passed to the animator's setDuration.
   */
  private long duration = 166;
  private TimeInterpolator interpolator = DEFAULT_INTERPOLATOR;
  private ValueAnimator animator;

  public PropertyAnimator(T target, Property<T, V> property) {
    this.target = target;
    this.property = property;
  }

  private ValueAnimator createAnimator() {
    ObjectAnimator objectAnimator = new ObjectAnimator();
    objectAnimator.setTarget(target);
    objectAnimator.setProperty(property);
    objectAnimator.setDuration(duration);
    objectAnimator.setInterpolator(interpolator);
    return objectAnimator;
  }

  /**
   * Cancelling a running ObjectAnimator leaves the property at its current value. Subclasses then
   * read that value as the new starting point.
   */
  protected void cancelRunning() {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }
  }

  protected ValueAnimator getAnimator() {
    if (animator == null) {
      animator = createAnimator();
    }
    return animator;
  }

  /**
   * The caller picks the return type through an unchecked cast, which allows chained calls on a
   * subclass. Naming the wrong subclass fails only at that call site.
   */
  public <P extends PropertyAnimator<T, V>> P setDuration(long duration) {
    this.duration = duration;
    //noinspection unchecked
    return (P) this;
  }

  public <P extends PropertyAnimator<T, V>> P setInterpolator(TimeInterpolator interpolator) {
    this.interpolator = interpolator;
    //noinspection unchecked
    return (P) this;
  }
}
