/*
 * Picks a uniform scale factor: the larger of the two axis ratios to cover a container, the
 * smaller to fit inside it.
 */
package com.norlarex.orderconfirmation.utils;

public final class Ratio {
  private Ratio() {}

  public static float calculate(
      float imgWidth, float imgHeight, float containWidth, float containHeight, boolean isFill) {
    return isFill
        ? Math.max(containWidth / imgWidth, containHeight / imgHeight)
        : Math.min(containWidth / imgWidth, containHeight / imgHeight);
  }
}
