/*
 * Turns the move-order setting into an InputMethod: each constant's create builds the input method
 * for the given host and cell size. The digit-first constants build keypad inputs, the cell-first
 * constants build cell-first inputs, and the two automatic constants delegate to
 * InputMethodSwitcher factories. Only the digit-first and automatic constants pass the
 * SettingsStore on.
 */
package com.mimevel.setting;

import com.mimevel.SettingsStore;
import com.mimevel.input.CellFirstInputMethod;
import com.mimevel.input.ClassicInputMethod;
import com.mimevel.input.InputHost;
import com.mimevel.input.InputMethod;
import com.mimevel.input.InputMethodSwitcher;
import com.mimevel.input.MultiDigitKeypadInput;
import com.mimevel.input.SingleDigitKeypadInput;

public enum MoveOrderStrategy {
    DIGIT_FIRST {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            return new SingleDigitKeypadInput(host, settings, cellSize);
        }
    },

    CELL_FIRST {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            // settings is dropped here; CellFirstInputMethod receives only the host and the cell
            // size.
            return new CellFirstInputMethod(host, cellSize);
        }
    },

    AUTOMATIC {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            return InputMethodSwitcher.createCellFirst(host, settings, cellSize);
        }
    },

    CLASSIC_DIGITS_FIRST {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            return new MultiDigitKeypadInput(host, settings, cellSize);
        }
    },

    CLASSIC_CELL_FIRST {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            // As with CELL_FIRST, settings is not passed to ClassicInputMethod.
            return new ClassicInputMethod(host, cellSize);
        }
    },

    CLASSIC_AUTOMATIC {
        @Override
        public InputMethod create(InputHost host, SettingsStore settings, int cellSize) {
            return InputMethodSwitcher.createClassic(host, settings, cellSize);
        }
    };

    /**
     * cellSize is forwarded unchanged by every constant; settings is not read by CELL_FIRST or
     * CLASSIC_CELL_FIRST.
     */
    public abstract InputMethod create(InputHost host, SettingsStore settings, int cellSize);
}
