/*
 * Orders node indices by delegating to AreaColorGenerator.compareByDegree over the shared items
 * array, so a list of indices can be sorted while the nodes themselves stay in place.
 */
package com.mimevel.puzzle;

import java.util.Comparator;

/**
 * Comparator allowing to sort the array of indices based on the nodes values.
 */
public final class IndexComparator implements Comparator<Integer> {

  public final AreaColorGenerator.ColorNode[] items;

  public IndexComparator(AreaColorGenerator.ColorNode[] items) {
    this.items = items;
  }

  @Override
  public int compare(Integer o1, Integer o2) {
    return AreaColorGenerator.compareByDegree(items, o1, o2);
  }
}
