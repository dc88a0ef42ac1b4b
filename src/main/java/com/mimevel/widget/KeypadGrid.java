/*
 * Holds keypad buttons in a fixed grid of rows by columns, where callers place each button once
 * and can reorder them by swapping cells, rows or columns. populate clears a Keypad, sets its
 * column count and adds the buttons in row-major order, so every cell must be filled first.
 */
package com.mimevel.widget;

public class KeypadGrid
{
        private KeypadButton[] buttons;

        private int columns;

        private int rows;

        public KeypadGrid(int rows, int columns)
        {
                this.rows = rows;
                this.columns = columns;
                // Cells are stored row-major: with 3 columns, row 1 column 2 is index 1 * 3 + 2 =
                // 5.
                buttons = new KeypadButton[rows * columns];
        }

        public void populate(Keypad keypad)
        {
                keypad.removeAllViews();
                keypad.setColumns(columns);
                for (KeypadButton button : buttons) {
                        // An empty cell throws, but only after removeAllViews, so the keypad is
                        // left holding the buttons added before it.
                        if (button == null) {
                                throw new IllegalStateException();
                        }
                        keypad.addView(button);
                }
        }

        public void setButton(int row, int column, KeypadButton button)
        {
                int index = row * columns + column;
                // A cell can be set only once; placing a second button in it throws instead of
                // replacing the first.
                if (buttons[index] != null) {
                        throw new IllegalStateException();
                }

                buttons[index] = button;
        }

        public void swapButtons(int r1, int c1, int r2, int c2)
        {
                final int i1 = r1 * columns + c1;
                final int i2 = r2 * columns + c2;
                KeypadButton b1 = buttons[i1];
                KeypadButton b2 = buttons[i2];
                buttons[i1] = b2;
                buttons[i2] = b1;
        }

        public void swapColumns(int c1, int c2)
        {
                for (int r = 0; r < rows; ++r) {
                        swapButtons(r, c1, r, c2);
                }
        }

        public void swapRows(int r1, int r2)
        {
                for (int c = 0; c < columns; ++c) {
                        swapButtons(r1, c, r2, c);
                }
        }
}
