/*
 * Setting that names which puzzle styles may be shown in squiggly form. Each constant holds a
 * fixed EnumSet of Style values and allows is a plain membership test, so NEVER rejects every
 * style.
 */
package com.mimevel.setting;

import com.mimevel.puzzle.Style;

import java.util.EnumSet;

public enum SquigglePolicy {
    NEVER(EnumSet.noneOf(Style.class)),
    STANDARD_SQUIGGLY(EnumSet.of(Style.STANDARD, Style.SQUIGGLY)),
    REASONABLE(EnumSet.of(Style.STANDARD, Style.STANDARD_X, Style.STANDARD_HYPER, Style.STANDARD_PERCENT,
            Style.STANDARD_CENTER_DOT, Style.STANDARD_ASTERISK, Style.STANDARD_GIRANDOLA, Style.SQUIGGLY));

    /**
     * Shared by all users of the constant; allows only reads it.
     */
    private final EnumSet<Style> types;

    SquigglePolicy(EnumSet<Style> types) {
        this.types = types;
    }

    public boolean allows(Style type) {
        return types.contains(type);
    }
}
