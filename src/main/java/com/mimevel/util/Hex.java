/*
 * Converts a string of hex digit pairs into bytes: the length is checked first, then each digit as
 * it is read.
 */
package com.mimevel.util;

/**
 * Hexadecimal text to bytes.
 */
public final class Hex {

  /**
   * Two hex digits per byte, upper or lower case. An odd length or a non-hex digit throws
   * IllegalArgumentException.
   */
  public static byte[] decode(String hex) {
    if ((hex.length() & 1) != 0) {
      throw new IllegalArgumentException(hex);
    }

    // An empty string passes the length check and yields an empty array.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      if (high < 0 || low < 0) {
        throw new IllegalArgumentException(hex);
      }
      // The first digit of a pair is the high nibble, so "a7" gives 10 << 4 | 7 = 167, stored as
      // the signed byte -89.
      bytes[i] = (byte) ((high << 4) | low);
    }
    return bytes;
  }

  private Hex() {
  }
}
