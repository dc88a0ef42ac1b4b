/*
 * Screen location whose constructor supplies an AboutDialog factory to its superclass.
 */
package com.mimevel.screens;

import com.mimevel.mvp.screen.ScreenLocation;

public class InfoScreen extends ScreenLocation {
    public InfoScreen() {
        super(AboutDialog::new);
    }
}
