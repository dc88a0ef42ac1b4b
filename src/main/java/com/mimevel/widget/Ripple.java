/*
 * Animates one circular touch ripple for an owner that draws it. The center slides from an offset
 * to the origin while the radius grows from zero to maxRadius, and on exit the ripple keeps
 * growing and fades out. ObjectAnimators drive the fields of an inner Properties object through
 * its setters, each of which asks the listener to invalidate. The owner then redraws and calls
 * draw, which reads those fields. When the fade started by startExit ends, the listener receives
 * onRippleFinished, except while this object is cancelling or ending its animators.
 */
package com.mimevel.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;

public final class Ripple {
    private static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    private static final TimeInterpolator expoOutInterpolator = new ExpoOutInterpolator();
    private final RippleListener listener;
    private final float density;
    private final Properties p = new Properties();
    private ObjectAnimator radiusAnimator;
    private ObjectAnimator xAnimator;
    private ObjectAnimator yAnimator;
    private ObjectAnimator opacityAnimator;
    private float maxRadius;
    private float x;
    private float y;
    /**
     * Set while this object cancels or ends its own animators, because both cancel and end deliver
     * onAnimationEnd to finishListener; the flag keeps that from being reported as a finished
     * ripple.
     */
    private boolean cancelling;
    private final AnimatorListenerAdapter finishListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            notifyFinished();
        }
    };

    public Ripple(Context context, RippleListener listener, float x, float y, float maxRadius) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
        this.x = x;
        this.y = y;
        this.maxRadius = maxRadius;
        clampCenterToRadius();
    }

    private void clampCenterToRadius() {
        // Squared distances avoid a square root. A center outside the radius is pulled onto the
        // circle along the same angle, so (6, 8) with maxRadius 5 becomes (3, 4).
        float distSquared = x * x + y * y;
        float radSquared = maxRadius * maxRadius;
        if (distSquared > radSquared) {
            double angle = Math.atan2(y, x);
            x = (float) (maxRadius * Math.cos(angle));
            y = (float) (maxRadius * Math.sin(angle));
        }
    }

    private void invalidateOwner() {
        listener.onInvalidate();
    }

    private void notifyFinished() {
        if (!cancelling) {
            listener.onRippleFinished(this);
        }
    }

    /**
     * cancel leaves each property at its current value, whereas endAnimations below jumps them to
     * their final values; both drop the animators.
     */
    public void cancelAnimations() {
        cancelling = true;
        if (radiusAnimator != null) {
            radiusAnimator.cancel();
            radiusAnimator = null;
        }
        if (opacityAnimator != null) {
            opacityAnimator.cancel();
            opacityAnimator = null;
        }
        if (xAnimator != null) {
            xAnimator.cancel();
            xAnimator = null;
        }
        if (yAnimator != null) {
            yAnimator.cancel();
            yAnimator = null;
        }
        cancelling = false;
    }

    public boolean draw(Canvas canvas, Paint paint, float originX, float originY) {
        final int paintAlpha = paint.getAlpha();
        // The ripple's opacity scales the paint's alpha: alpha 200 at opacity 0.5 draws at 100.
        int opacity = Math.round(paintAlpha * p.opacity);
        float radius = lerp(0, maxRadius, p.tweenRadius);
        // Returns false without drawing when the circle would be invisible, so the caller can tell
        // nothing was drawn.
        if (opacity > 0 && !(radius <= 0)) {
            // The center moves linearly from the clamped offset toward the origin as tweenX and
            // tweenY go from 0 to 1.
            float ox = lerp(x, 0f, p.tweenX);
            float oy = lerp(y, 0f, p.tweenY);
            paint.setAlpha(opacity);
            canvas.drawCircle(originX + ox, originY + oy, radius, paint);
            // The alpha is put back so the caller's paint is left as it was.
            paint.setAlpha(paintAlpha);
            return true;
        } else {
            return false;
        }
    }

    public void endAnimations() {
        cancelling = true;
        if (radiusAnimator != null) {
            radiusAnimator.end();
            radiusAnimator = null;
        }
        if (opacityAnimator != null) {
            opacityAnimator.end();
            opacityAnimator = null;
        }
        if (xAnimator != null) {
            xAnimator.end();
            xAnimator = null;
        }
        if (yAnimator != null) {
            yAnimator.end();
            yAnimator = null;
        }
        cancelling = false;
    }

    public void startEnter() {
        cancelAnimations();
        float areaPxSq = 1024f;
        // Enter duration grows with the square root of maxRadius times density: maxRadius 256 at
        // density 2 gives sqrt(256 / 1024 * 2) = 0.707 s, so 707 ms after an 80 ms delay.
        double radiusSqrt = Math.sqrt(maxRadius / areaPxSq * density);
        long delay = 80;
        long duration = Math.round(radiusSqrt * 1000d);
        radiusAnimator = ObjectAnimator.ofFloat(p, "tweenRadius", 1);
        // With auto-cancel, starting another ObjectAnimator on the same Properties object and
        // property, as startExit does, cancels this one.
        radiusAnimator.setAutoCancel(true);
        radiusAnimator.setDuration(duration);
        radiusAnimator.setInterpolator(linearInterpolator);
        radiusAnimator.setStartDelay(delay);
        xAnimator = ObjectAnimator.ofFloat(p, "tweenX", 1);
        xAnimator.setAutoCancel(true);
        xAnimator.setDuration(duration);
        xAnimator.setInterpolator(linearInterpolator);
        xAnimator.setStartDelay(delay);
        yAnimator = ObjectAnimator.ofFloat(p, "tweenY", 1);
        yAnimator.setAutoCancel(true);
        yAnimator.setDuration(duration);
        yAnimator.setInterpolator(linearInterpolator);
        yAnimator.setStartDelay(delay);
        radiusAnimator.start();
        xAnimator.start();
        yAnimator.start();
    }

    public void startExit() {
        // This must run before cancelAnimations, which clears radiusAnimator. If the enter growth
        // is still running, only the radius not yet covered sets the exit duration. Example:
        // maxRadius 200 at tweenRadius 0.25 leaves 150, and at density 2 sqrt(150 / 4424 * 2)
        // gives 260 ms; otherwise the full 200 gives 301 ms.
        float currentRadius = lerp(0, maxRadius, p.tweenRadius);
        float animatedRadius;
        if (radiusAnimator != null && radiusAnimator.isRunning()) {
            animatedRadius = maxRadius - currentRadius;
        } else {
            animatedRadius = maxRadius;
        }
        cancelAnimations();
        float areaPxSq = 4424f;
        double radiusSqrt = Math.sqrt(animatedRadius / areaPxSq * density);
        long expandDuration = Math.round(radiusSqrt * 1000d);
        // Fade time is proportional to the current opacity, a third of a second at full opacity: 1
        // gives 333 ms, 0.5 gives 167 ms.
        float velocity = p.opacity * 1000f / 3f;
        long opacityDuration = Math.round(velocity);
        radiusAnimator = ObjectAnimator.ofFloat(p, "tweenRadius", 1);
        radiusAnimator.setAutoCancel(true);
        radiusAnimator.setDuration(expandDuration);
        radiusAnimator.setInterpolator(expoOutInterpolator);
        xAnimator = ObjectAnimator.ofFloat(p, "tweenX", 1);
        xAnimator.setAutoCancel(true);
        xAnimator.setDuration(expandDuration);
        xAnimator.setInterpolator(expoOutInterpolator);
        yAnimator = ObjectAnimator.ofFloat(p, "tweenY", 1);
        yAnimator.setAutoCancel(true);
        yAnimator.setDuration(expandDuration);
        yAnimator.setInterpolator(expoOutInterpolator);
        opacityAnimator = ObjectAnimator.ofFloat(p, "opacity", 0f);
        opacityAnimator.setAutoCancel(true);
        opacityAnimator.setDuration(opacityDuration);
        opacityAnimator.setInterpolator(linearInterpolator);
        // Only the fade carries finishListener, so the finish is reported when the fade ends,
        // whatever the radius animators are doing.
        opacityAnimator.addListener(finishListener);
        radiusAnimator.start();
        xAnimator.start();
        yAnimator.start();
        opacityAnimator.start();
    }

    public void setCenter(float x, float y) {
        this.x = x;
        this.y = y;
        // Re-clamped so the offset stays within maxRadius.
        clampCenterToRadius();
    }

    private static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }

    public interface RippleListener {
        void onRippleFinished(Ripple ripple);

        void onInvalidate();
    }

    private static final class ExpoOutInterpolator implements TimeInterpolator {

        /**
         * 1 - 400^(-1.4t) starts fast and levels off: t = 0 gives 0, t = 0.5 about 0.985, and t =
         * 1 about 0.9998.
         */
        private static final double BASE = 400d;

        @Override
        public float getInterpolation(float input) {
            double exponent = -input * 1.4d;
            return 1f - (float) Math.pow(BASE, exponent);
        }
    }

    private final class Properties {
        /**
         * The animated fields start with the ripple fully opaque, at zero radius and at its
         * initial offset.
         */
        private float opacity = 1f;
        private float tweenRadius = 0;
        private float tweenX = 0;
        private float tweenY = 0;

        @Keep
        public void setOpacity(float opacity) {
            this.opacity = opacity;
            invalidateOwner();
        }

        @Keep
        public void setTweenRadius(float tweenRadius) {
            this.tweenRadius = tweenRadius;
            invalidateOwner();
        }

        @Keep
        public void setTweenX(float tweenX) {
            this.tweenX = tweenX;
            invalidateOwner();
        }

        @Keep
        public void setTweenY(float tweenY) {
            this.tweenY = tweenY;
            invalidateOwner();
        }
    }
}
