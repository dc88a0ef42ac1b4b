package com.mimevel.util;

/** A color specified in the ARGB format, internally represented by red, green, blue and alpha
 * components. */
public final class ArgbColor {

  private int red;
  private int green;
  private int blue;
  private int alpha;

  /**
   * The unsigned shift yields the top byte as 0 to 255 without sign extension, which is then
   * scaled by the extra alpha.
   */
  private static int scaledAlpha(int argb, int alpha) {
    return ArgbColor.multiplyAlpha(argb >>> 24, alpha);
  }

  /**
   * Converts the color into the ARGB format.
   *
   * @return The ARGB color value.
   */
  public int toArgb() {
    // Each component must stay within 0 to 255, or its bits spill into the neighbouring component.
    return (alpha << 24) | (red << 16) | (green << 8) | blue;
  }

  /**
   * Returns {@code true} if the color is fully transparent.
   *
   * @return {@code true} if the color is fully transparent.
   */
  public boolean isTransparent() {
    return alpha == 0;
  }

  /**
   * Blends this color with the passed one.
   *
   * @param argb The foreground color.
   * @return This instance.
   */
  public ArgbColor blendColor(int argb) {
    return blend(argb, 0xFF);
  }

  /**
   * Blends this color with the passed one.
   *
   * @param argb The foreground color.
   * @param alpha An additional foreground alpha value between 0 and 255.
   * @return This instance.
   */
  public ArgbColor blend(int argb, int alpha) {
    // Zero is fully transparent, so blending it leaves this color unchanged.
    if (argb == 0) {
      return this;
    }

    int fa = scaledAlpha(argb, alpha);

    if (fa == 0) {
      return this;
    }

    int fr = (argb >> 16) & 0xFF;
    int fg = (argb >> 8) & 0xFF;
    int fb = argb & 0xFF;

    // A fully opaque foreground simply replaces the background.
    if (fa == 0xFF) {
      this.alpha = 0xFF;
      this.red = fr;
      this.green = fg;
      this.blue = fb;
      return this;
    }

    int ba = this.alpha;

    int alphaAlpha = ba * fa;
    // Source-over alpha, ba + fa - ba*fa/255 with the fast /255. For example, ba 128 and fa 128
    // give 128 + 128 - 64 = 192.
    int ca = ba + fa - (((alphaAlpha + 1 + (alphaAlpha >> 8)) >> 8));

    this.alpha = ca;

    // Both alphas are zero here, and this return avoids the division by ca below.
    if (ca == 0) {
      red = green = blue = 0;
      return this;
    }

    int oneMinusAlpha = ba * (0xFF - fa);
    // The background's remaining weight is ba*(255-fa)/255. Dividing the weighted sums by ca
    // yields straight, non-premultiplied components.
    int distributedOneMinusAlpha = (oneMinusAlpha + 1 + (oneMinusAlpha >> 8)) >> 8;

    int numRed = ((this.red * distributedOneMinusAlpha) + (fr * fa));
    int numGreen = ((this.green * distributedOneMinusAlpha) + (fg * fa));
    int numBlue = ((this.blue * distributedOneMinusAlpha) + (fb * fa));
    this.red = numRed / ca;
    this.green = numGreen / ca;
    this.blue = numBlue / ca;

    return this;
  }

  /**
   * Initializes this instance from the passed ARGB value, keeping its alpha unchanged.
   *
   * @param rgb The ARGB value.
   * @return This instance.
   */
  public ArgbColor setOpaqueRgb(int rgb) {
    return setArgb(rgb, 0xFF);
  }

  /**
   * Initializes this instance from the passed ARGB value and an additional alpha value.
   *
   * @param argb The ARGB value. The alpha of this value is multiplied with the passed alpha.
   * @param alpha An alpha value between 0 and 255.
   * @return This instance.
   */
  public ArgbColor setArgb(int argb, int alpha) {
    this.alpha = scaledAlpha(argb, alpha);
    this.red = (argb >> 16) & 0xFF;
    this.green = (argb >> 8) & 0xFF;
    this.blue = argb & 0xFF;
    return this;
  }

  /**
   * Multiplies an alpha value with an additional scale, as if the value would be divided by 255 but
   * approximated much faster with integer arithmetics.
   *
   * @param alpha An original alpha value between 0 and 255.
   * @param boost An additional alpha factor between 0 and 255.
   * @return The boosted alpha.
   */
  public static int multiplyAlpha(int alpha, int boost) {
    // Shortcut so that a full boost returns the alpha exactly.
    if (boost == 0xFF) {
      return alpha;
    }

    // (x + 1 + (x >> 8)) >> 8 approximates x/255. For example, 255*128 = 32640 gives (32640 + 1 +
    // 127) >> 8 = 128.
    return (alpha * boost + 1 + (alpha * boost >> 8)) >> 8;
  }
}
