/*
 * Screen location that opens a HintDialogFragment carrying the given hint under the "hint" key.
 */
package com.mimevel.screens;

import com.mimevel.hint.HintMessage;
import com.mimevel.mvp.screen.ScreenLocation;

public class HintScreen extends ScreenLocation {
    public HintScreen(HintMessage hint) {
        super(HintDialogFragment::new);
        putSerializable("hint", hint);
    }
}
