/*
 * Lists the hint messages that can be shown, each paired with the string resource id that holds
 * its text.
 */
package com.mimevel.hint;

import com.mimevel.two.full.R;

/**
 * Hint messages shown to the user, each with its string resource.
 */
public enum HintMessage {
    /**
     * Hints for the digit-first, cell-first and classic input orders.
     */
    INPUT_METHOD_DIGIT_FIRST(R.string.hint_message_input_method_digit_first),
    INPUT_METHOD_CELL_FIRST(R.string.hint_message_input_method_cell_first),
    INPUT_METHOD_CLASSIC_DIGITS_FIRST(R.string.hint_message_input_method_classic_digits_first),
    INPUT_METHOD_CLASSIC_CELL_FIRST(R.string.hint_message_input_method_classic_cell_first),
    AUTO_CHECK_ILLOGICAL(R.string.hint_message_auto_check_illogical),
    /**
     * Hints naming each puzzle type.
     */
    PUZZLE_TYPE_STANDARD(R.string.hint_message_puzzle_type_standard),
    PUZZLE_TYPE_SQUIGGLY(R.string.hint_message_puzzle_type_squiggly),
    PUZZLE_TYPE_STANDARD_X(R.string.hint_message_puzzle_type_standard_x),
    PUZZLE_TYPE_STANDARD_HYPER(R.string.hint_message_puzzle_type_standard_hyper),
    PUZZLE_TYPE_STANDARD_PERCENT(R.string.hint_message_puzzle_type_standard_percent),
    PUZZLE_TYPE_STANDARD_COLOR(R.string.hint_message_puzzle_type_standard_color),
    PENCIL_MARKS_CLEARED(R.string.hint_message_pencil_marks_cleared);

    /**
     * Kept boxed; the int from the constructor is autoboxed once, and getMessageId returns that
     * same Integer.
     */
    private final Integer messageId;

    HintMessage(int messageId) {
        this.messageId = messageId;
    }

    public Integer getMessageId() {
        return messageId;
    }
}
