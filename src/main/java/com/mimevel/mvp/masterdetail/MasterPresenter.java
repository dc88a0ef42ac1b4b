/*
 * ViewManager for the master area, registered under the key "md:masterPresenter". A screen with
 * non-zero flags gets a view inflated from that value as a layout resource; any other screen uses
 * the default creation. Enter and exit animations clone the panel animators whatever the screens
 * or direction.
 */
package com.mimevel.mvp.masterdetail;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevel.mvp.AnimatorIds;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ViewManager;
import com.mimevel.navigation.Direction;

public class MasterPresenter extends ViewManager {
    public MasterPresenter(AppCompatActivity activity, FrameLayout container, Presenter fragment) {
        super(activity, container, fragment, "md:masterPresenter");
    }

    @Override
    protected View createView(Screen screen) {
        int flags = screen.getFlags(activity);
        if (flags != 0) {
            // Inflated with the container's context and attachToRoot false, so the view is not yet
            // added to the container.
            return LayoutInflater.from(container.getContext()).inflate(flags, container, false);
        } else {
            return super.createView(screen);
        }
    }

    /**
     * direction is ignored; every transition uses the same panel animator.
     */
    private Animator createEnterAnimator(Direction direction) {
        return cloneAnimator(AnimatorIds.panelEnterAnimatorId);
    }

    private Animator createExitAnimator(Direction direction) {
        return cloneAnimator(AnimatorIds.panelExitAnimatorId);
    }

    @Override
    protected Animator createEnterAnimator(Screen from, Screen to, Direction direction) {
        return createEnterAnimator(direction);
    }

    @Override
    protected Animator createExitAnimator(Screen from, Screen to, Direction direction) {
        return createExitAnimator(direction);
    }
}
