/*
 * Animates an int property from its current value to a target. Each value is blended channel by
 * channel as an ARGB color through ArgbEvaluator, which suits color properties.
 */
package com.mimevel.anim;

import android.animation.ValueAnimator;
import android.util.Property;

public final class IntPropertyAnimator<T> extends PropertyAnimator<T, Integer> {
  private static final ArgbEvaluator colorEvaluator = ArgbEvaluator.INSTANCE;

  public IntPropertyAnimator(T target, Property<T, Integer> property) {
    super(target, property);
  }

  public void animateTo(int finalValue) {
    cancelRunning();

    // Read after cancelling, so a new target starts from wherever the running animation left the
    // property.
    int initialValue = property.get(target);
    if (finalValue == initialValue) {
      return;
    }

    ValueAnimator animator = getAnimator();
    animator.setObjectValues(initialValue, finalValue);
    animator.setEvaluator(colorEvaluator);
    animator.start();
  }

  public void setValueNow(int value) {
    cancelRunning();
    property.set(target, value);
  }
}
