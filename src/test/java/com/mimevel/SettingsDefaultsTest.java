/*
 * Reads a fixed list of SettingsStore getters on a fresh app, runs AppUpdater.checkAppVersion as
 * the first start does, and reads them again; the two readings must be equal.
 */
package com.mimevel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The defaults that the settings pages write at the first start must be the ones SettingsStore
 * assumes while nothing is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDefaultsTest {

    private static List<Object> read(SettingsStore s) {
        // Arrays.asList boxes each result, so the two readings compare element by element with
        // equals; a getter left out of this list is not checked.
        return Arrays.asList(s.isShowTimer(), s.isSoundEffects(), s.isUsePhoneStyleKeypad(),
                s.getColoredRegions(), s.getAutoErrorChecking(), s.getAutoPencilErase(), s.getColorTheme(),
                s.getHighlightCurrentDigit(), s.getInputMethod(), s.getManualErrorChecking(),
                s.getScreenOrientation(), s.isEliminatePencilMarks(), s.isFlareUpPositions(),
                s.isHighlightKeypadDigits(), s.isInputProtectCells(), s.isRetainPencilMode(),
                s.isLeftHandedMode(), s.isHintEnabled(com.mimevel.hint.HintMessage.PUZZLE_TYPE_STANDARD));
    }

    @Test
    public void pageDefaultsEqualStoreDefaults() throws Exception {
        Application app = TestApp.fresh();
        SettingsStore settings = SettingsStore.getInstance(app);
        // This is read before anything is written, so it holds the store's own fallback values.
        List<Object> unset = read(settings);

        new AppUpdater(app).checkAppVersion();

        // Any key whose page default differs from the store's fallback shows up here as a
        // mismatched element.
        assertEquals(unset, read(settings));
        // Every key SettingsStore lists but "assistance" (the page's master switch) has a default.
        assertEquals(19, settings.getSettingsMap().size());
    }
}
