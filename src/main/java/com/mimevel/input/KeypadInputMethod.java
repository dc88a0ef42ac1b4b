/*
 * InputMethod that can report when nothing is pending.
 */
package com.mimevel.input;

/**
 * Keypad Input Methods support input from the keypad.
 */
interface KeypadInputMethod extends InputMethod {
  boolean isIdle();
}
