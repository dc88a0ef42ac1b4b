/*
 * Contract the host drives for an input method: start, pause, stop and finish notifications, cell
 * and digit events, pencil mode toggling, and Bundle save and restore so the pending selection
 * survives recreation.
 */
package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.puzzle.Cell;

public interface InputMethod {
  /** Reset to the idle state. */
  void reset();

  /**
   * In the multi-digit keypad this empties the pending digits; the single-digit keypad instead
   * alternates into and out of clear-cell mode.
   */
  void clearEntry();

  /** Called when this input method is paused. */
  void onPause();

  /** Called when this input method is started. */
  void onStart();

  /** Return if the given digit is enabled for the input. */
  boolean isDigitEnabled(int digit);

  /** Called when this input method is stopped. */
  void onStop();

  /** Restore the state of this input method from the given bundle. */
  void restoreState(Bundle inState);

  /** Called when the game is finished. */
  void onFinish();

  /** A cell has been selected. */
  void onCellSelected(Cell cell, boolean longClick);

  /** Save the state of this input method into the given bundle. */
  void saveState(Bundle outState);

  /** Called when a digit is pressed. */
  void onDigitPressed(int digit);

  /** Called when the pencil mode button is pressed. */
  void togglePencilMode();

  boolean supportsPencilMode();

  /**
   * Returns whether the long click was consumed; both keypad implementations always return false.
   */
  boolean onCellLongClick(Cell cell, boolean digitButtonPressed);
}
