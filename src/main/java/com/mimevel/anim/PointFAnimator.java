/*
 * Animates a PointF property so that motion keeps its speed when retargeted mid-flight. Each axis
 * has its own AxisState, and animateTo seeds it from the last stepped position and velocity. The
 * animator's evaluator ignores its start and end arguments and asks the two states for positions
 * instead. setPoint jumps without animating and resets both states. It is what seeds the states
 * before the first animateTo, which otherwise starts from 0.
 */
package com.mimevel.anim;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.util.Property;

public final class PointFAnimator<T> extends PropertyAnimator<T, PointF> {
  private final AxisState xState = new AxisState();
  private final AxisState yState = new AxisState();
  /**
   * One PointF is reused for every frame, so the property receives the same instance each time.
   * Its contents change on the next frame.
   */
  private final PointF point = new PointF();

  public PointFAnimator(T target, Property<T, PointF> property) {
    super(target, property);
    // A null interpolator makes Android's ValueAnimator run linearly, leaving all easing to
    // AxisState.step. It is set before the shared animator is created, and creation fixes the
    // interpolator and duration.
    setInterpolator(null);
  }

  private PointF interpolatePoint(float fraction, PointF startValue, PointF endValue) {
    point.set(xState.step(fraction), yState.step(fraction));
    return point;
  }

  public void animateTo(PointF finalValue) {
    cancelRunning();

    PointF initialValue = property.get(target);
    if (finalValue.equals(initialValue)) {
      return;
    }

    ValueAnimator animator = getAnimator();
    animator.setObjectValues(initialValue, finalValue);
    animator.setEvaluator((TypeEvaluator<PointF>) this::interpolatePoint);
    // Retargets after cancelRunning, so start and velocity are those of the last frame stepped.
    xState.retarget(finalValue.x);
    yState.retarget(finalValue.y);
    animator.start();
  }

  public void setPoint(PointF value) {
    cancelRunning();
    xState.reset(value.x);
    yState.reset(value.y);
    property.set(target, value);
  }

  private static final class AxisState {
    private float initialVelocity;
    private float start;
    private float acceleration;
    private float position;
    private float velocity;

    public void reset(float value) {
      position = start = value;
      acceleration = velocity = initialVelocity = 0;
    }

    public void retarget(float target) {
      start = position;
      initialVelocity = velocity;
      // Chosen so the curve in step ends exactly on target with zero velocity. Moving from 0 to
      // 100 at rest gives acceleration 400, so the position is 50 at fraction 0.5 and 100 at
      // fraction 1.
      acceleration = 4 * (target - start) - initialVelocity;
    }

    public float step(float fraction) {
      // Speeds up during the first half and slows down during the second,
      // so the target is reached at rest when fraction is 1.
      if (fraction < 0.5f) {
        velocity = initialVelocity + fraction * (acceleration - 2 * initialVelocity);
        position = (0.5f * acceleration - initialVelocity) * fraction * fraction
                + initialVelocity * fraction
                + start;
      } else {
        // At fraction 0.5 both halves give the same position and a velocity of 0.5 × acceleration,
        // so the motion has no jump there.
        velocity = acceleration - acceleration * fraction;
        position = -0.5f * acceleration * fraction * fraction
                + fraction * acceleration
                + (initialVelocity - acceleration) * .25f
                + start;
      }
      return position;
    }
  }
}
