/*
 * Screen base whose presenter comes from a supplier passed to Screen's builder.
 */
package com.mimevel.mvp.screen;

import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;

import java.util.function.Supplier;

public abstract class ScreenLocation extends Screen {
    protected ScreenLocation(Supplier<Presenter> supplier) {
        super(builder(supplier));
    }
}
