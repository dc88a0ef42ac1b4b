/*
 * Screen subclass that DialogFragmentBase.getScreen casts to; it forwards its builder to Screen.
 */
package com.mimevel.mvp.dialog;

import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ScreenBuilder;

public class NavigatorContext extends Screen {
    public NavigatorContext(ScreenBuilder builder) {
        super(builder);
    }
}
