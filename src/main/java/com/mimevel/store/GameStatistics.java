/*
 * Holds solve-time figures from GameDatabase; when count is zero, every time is zero.
 */
package com.mimevel.store;

public class GameStatistics {
  public final int count;
  public final long minTime;
  public final long meanTime;
  public final long smoothedTime;
  public final long maxTime;

  public GameStatistics(int count, long minTime, long meanTime, long smoothedTime, long maxTime) {
    this.count = count;
    this.minTime = minTime;
    this.meanTime = meanTime;
    this.smoothedTime = smoothedTime;
    this.maxTime = maxTime;
  }
}
