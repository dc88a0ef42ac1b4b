/*
 * Base presenter for dialog panels that routes its state and activity checks through a
 * FragmentNavigator. getState returns the navigator's arguments bundle, isPresenting asks the
 * navigator whether this fragment is the active one, and getScreen narrows the presenter's screen
 * to NavigatorContext.
 */
package com.mimevel.mvp.dialog;

import android.os.Bundle;

import com.mimevel.mvp.Presenter;

public abstract class DialogFragmentBase extends Presenter {

    private FragmentNavigator navigator;
    private CharSequence subtitle;
    private CharSequence title;

    protected boolean isPresenting() {
        return navigator.isActiveFragment(this);
    }

    protected FragmentNavigator getNavigator() {
        return navigator;
    }

    @Override
    public NavigatorContext getScreen() {
        // The cast throws ClassCastException if the screen held by Presenter is any other Screen
        // subclass.
        return (NavigatorContext) super.getScreen();
    }

    protected Bundle getState() {
        return navigator.getArguments();
    }

    protected CharSequence getSubtitle() {
        return subtitle;
    }

    protected CharSequence getTitle() {
        return title;
    }
}
