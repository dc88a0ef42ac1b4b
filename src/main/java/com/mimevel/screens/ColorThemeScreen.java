/*
 * Screen location whose constructor supplies a ColorThemeDialog factory to its superclass.
 */
package com.mimevel.screens;

import com.mimevel.mvp.screen.ScreenLocation;

public final class ColorThemeScreen extends ScreenLocation {
    public ColorThemeScreen() {
        super(ColorThemeDialog::new);
    }
}
