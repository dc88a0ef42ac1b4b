/*
 * Navigation surface the dialog fragments call: DialogFragmentBase reads its arguments and active
 * check, and SingleChoiceFragment pops and locks.
 */
package com.mimevel.mvp.dialog;

import android.os.Bundle;

public class FragmentNavigator {
    public void setLocked(boolean value) {
        throw null;
    }

    public void popFragment(DialogFragmentBase fragment) {
        throw null;
    }

    boolean isActiveFragment(DialogFragmentBase dialogFragmentBase) {
        throw null;
    }

    public Bundle getArguments() {
        throw null;
    }
}
