package com.mimevel.navigation;

import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A transition implies a change in navigation.
 */
public final class Transition {

  private static final Logger log = LoggerFactory.getLogger("Transition");

  private final List<Direction> directions;

  private Location saveLocation;
  private Bundle saveState;

  private Location openLocation;
  private Bundle openState;

  /**
   * Always exactly one direction, held in an immutable list.
   */
  Transition(Direction direction) {
    this.directions = Collections.singletonList(direction);
  }

  public List<Direction> getDirections() {
    return directions;
  }

  public Location getOpenLocation() {
    return openLocation;
  }

  public Bundle getOpenState() {
    return openState;
  }

  public Location getSaveLocation() {
    return saveLocation;
  }

  public Bundle takeSaveState() {
    // Clears the saved entry's own bundle before handing it out, so the caller writes fresh state.
    // It throws NullPointerException when save recorded nothing, as on any transition not made by
    // push, or a push onto an empty stack.
    saveState.clear();
    return saveState;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Transition that = (Transition) o;

    if (!directions.equals(that.directions))
      return false;
    // openLocation is non-null for every dispatched transition, since dispatch rejects any without
    // one.
    if (!openLocation.equals(that.openLocation))
      return false;
    if (!Objects.equals(saveLocation, that.saveLocation))
      return false;

    return true;
  }

  void open(BackStack.Entry entry) {
    log.debug("open {}", entry.getLocation());
    openLocation = entry.getLocation();
    // This is the entry's live Bundle, so the listener's writes land in the back stack.
    openState = entry.getState();
  }

  void save(BackStack.Entry entry) {
    if (entry != null) {
      log.debug("save {}", entry.getLocation());
      saveLocation = entry.getLocation();
      saveState = entry.getState();
    }
  }

  @Override
  public int hashCode() {
    int result = directions.hashCode();
    // Leaving out saveLocation is allowed, because equal transitions still hash alike.
    result = 31 * result + openLocation.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Transition{" +
        "directions=" + directions +
        ", saveLocation=" + saveLocation +
        ", openLocation=" + openLocation +
        "}";
  }
}
