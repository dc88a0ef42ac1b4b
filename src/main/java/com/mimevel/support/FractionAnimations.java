/*
 * Lets ObjectAnimators move a view by fractions of its parent's size. applyFractions walks an
 * animator tree, and any ObjectAnimator whose property name is "xFraction" or "yFraction" gets the
 * matching Property object set on it. The properties convert between a fraction and an absolute
 * position using the parent's current width or height. The caller must run applyFractions before
 * starting the animator.
 */
package com.mimevel.support;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

public class FractionAnimations {
    private static final Property<View, Float> X_FRACTION = new XFractionProperty();
    private static final Property<View, Float> Y_FRACTION = new YFractionProperty();

    /**
     * Recurses through nested AnimatorSets; animators of other types and ObjectAnimators with
     * other property names are left unchanged.
     */
    public static void applyFractions(Animator animator) {
        if (animator instanceof AnimatorSet)
            for (Animator child : ((AnimatorSet) animator).getChildAnimations())
                applyFractions(child);
        else if (animator instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            applyIfMatching(objectAnimator, X_FRACTION);
            applyIfMatching(objectAnimator, Y_FRACTION);
        }
    }

    private static void applyIfMatching(ObjectAnimator animator, Property<?, ?> property) {
        // Matches by exact name only, so the property name given to the animator must be exactly
        // "xFraction" or "yFraction".
        if (property.getName().equals(animator.getPropertyName()))
            animator.setProperty(property);
    }

    private static final class XFractionProperty extends Property<View, Float> {
        private XFractionProperty() {
            super(float.class, "xFraction");
        }

        private int getParentWidth(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            return parent == null ? 0 : parent.getWidth();
        }

        @Override
        public Float get(View view) {
            int parentWidth = getParentWidth(view);
            // A missing parent or zero width yields 0 instead of dividing by zero; a view at x =
            // 100 in a 400 px wide parent reads 0.25.
            return parentWidth == 0 ? 0 : view.getX() / parentWidth;
        }

        @Override
        public void set(View view, Float fraction) {
            // The parent width is read on every frame, so a fraction of 0.5 in a 400 px parent
            // puts the view at x = 200, and without a parent it goes to 0.
            view.setX(fraction * getParentWidth(view));
        }
    }

    private static final class YFractionProperty extends Property<View, Float> {
        private YFractionProperty() {
            super(float.class, "yFraction");
        }

        private int getParentHeight(View view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            return parent == null ? 0 : parent.getHeight();
        }

        @Override
        public Float get(View view) {
            int parentHeight = getParentHeight(view);
            // Same rule as the x property, using y and the parent height.
            return parentHeight == 0 ? 0 : view.getY() / parentHeight;
        }

        @Override
        public void set(View view, Float fraction) {
            view.setY(fraction * getParentHeight(view));
        }
    }
}
