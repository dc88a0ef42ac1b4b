package com.mimevel.navigation;

import android.os.Bundle;
import android.os.Parcelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Flow Manager makes it easy to navigate through the back stack.
 */
public class Navigator {

  private static final Logger log = LoggerFactory.getLogger("FlowManager");

  private final Listener listener;
  /**
   * The constructing thread. dispatch rejects calls from any other thread.
   */
  private final Thread thread;

  private BackStack backStack = new BackStack();

  private boolean deferred = false;
  private final List<Transition> pendingTransitions = new ArrayList<>();

  public Navigator(Listener listener) {
    this.listener = listener;
    this.thread = Thread.currentThread();
  }

  private void checkThread() {
    if (Thread.currentThread() != thread) {
      throw new IllegalStateException();
    }
  }

  private BackStack.Entry findParentEntry() {
    // There is no parent entry when the back stack is empty.
    BackStack.Entry topEntry = backStack.peek();
    if (topEntry == null) {
      return null;
    }

    // Get the top entry's location.
    Location topLocation = topEntry.getLocation();

    // There is no parent entry when the top entry's location doesn't have a parent.
    if (!(topLocation instanceof HasParent)) {
      return null;
    }

    // Get the top entry's parent location.
    Location parentLocation = ((HasParent) topLocation).getParent();
    if (parentLocation == null) {
      return null;
    }

    // Find a matching entry in the back stack and return it. Don't match against the
    // top entry on the stack.
    for (BackStack.Entry entry : backStack) {
      // Iteration goes top-down, so the nearest matching entry below the top wins.
      if (entry != topEntry) {
        Location other = entry.getLocation();
        // Matches by class only, so any entry of the parent's class qualifies, whatever its
        // extras.
        if (parentLocation.equals(other)) {
          return entry;
        }
      }
    }

    return null;
  }

  private void dispatch(Transition transition) {
    // Every transition must open a location. A null location passed to push, replaceTop or set
    // ends up here, after the back stack has already changed.
    if (transition.getOpenLocation() == null) {
      throw new IllegalStateException();
    }

    // Checked before queueing, so the deferred path is held to the same thread.
    checkThread();
    if (deferred) {
      pendingTransitions.add(transition);
    } else {
      listener.onTransition(transition);
    }
  }

  /**
   * Checks if we can go back once.
   */
  public boolean canGoBack() {
    return canGoBackBy(1);
  }

  /**
   * Checks if we can go back the given number of times.
   */
  public boolean canGoBackBy(int n) {
    // Strictly greater, because one entry must remain to open. For example, size 3 allows n up to
    // 2.
    return backStack.size() > n;
  }

  /**
   * Checks if we can go up.
   */
  @SuppressWarnings("unused")
  public boolean canGoUp() {
    return findParentEntry() != null;
  }

  /**
   * Checks if the back stack is non-empty.
   */
  public boolean hasEntries() {
    return backStack.size() > 0;
  }

  /**
   * Goes back once.
   */
  public void goBack() {
    goBackBy(1);
  }

  /**
   * Goes back the given number of times.
   */
  @SuppressWarnings("unused")
  public void goBackBy(int n) {
    log.debug("goBack(n={})", n);

    // Preconditions.
    if (n < 1) {
      throw new IllegalArgumentException();
    }
    if (!canGoBackBy(n)) {
      throw new IllegalStateException("Cannot go back; back stack: " + backStack);
    }

    Transition transition = new Transition(Direction.BACKWARD);

    // Pop the back stack n times.
    for (int i = 0; i < n; i++) {
      backStack.pop();
    }

    // Open the new top entry.
    transition.open(backStack.peek());
    dispatch(transition);
  }

  /**
   * Goes up to the parent.
   */
  @SuppressWarnings("unused")
  public void goUp() {
    log.debug("goUp()");

    // Preconditions.
    BackStack.Entry parentEntry = findParentEntry();
    if (parentEntry == null) {
      throw new IllegalStateException("Cannot go up; back stack: " + backStack);
    }

    Transition transition = new Transition(Direction.BACKWARD);

    // Pop the back stack until the parent entry is found.
    while (backStack.peek() != parentEntry) {
      backStack.pop();
    }

    // Open the new top entry.
    transition.open(backStack.peek());
    dispatch(transition);
  }

  /**
   * Navigates forwards to the given location by pushing it onto the back stack.
   */
  public void push(Location location) {
    log.debug("push({})", location);

    Transition transition = new Transition(Direction.FORWARD);
    // The old top is recorded before the push so the listener can write its state via
    // takeSaveState. On an empty stack nothing is recorded.
    transition.save(backStack.peek());
    backStack.push(location);
    transition.open(backStack.peek());
    dispatch(transition);
  }

  /**
   * Replaces the top entry in the back stack with given location.
   */
  public void replaceTop(Location location) {
    log.debug("replaceTop({})", location);

    // Preconditions.
    if (!hasEntries()) {
      throw new IllegalStateException("Cannot replace top; back stack: " + backStack);
    }

    Transition transition = new Transition(Direction.REPLACE);
    // Stack size stays the same, and no state is saved for the replaced entry.
    backStack.pop();
    backStack.push(location);
    transition.open(backStack.peek());
    dispatch(transition);
  }

  /**
   * Restores the state saved by {@link #saveState()} for this navigator.
   *
   * @param savedState a {@link BackStack} instance
   * @param loader     the class loader
   */
  public void restoreState(Parcelable savedState, ClassLoader loader) {
    log.debug("restoreState()");
    // Anything but a BackStack throws ClassCastException. Null keeps the current stack. An empty
    // stack replaces the current one but dispatches nothing.
    BackStack restoredBackStack = (BackStack) savedState;

    if (restoredBackStack != null) {
      this.backStack = restoredBackStack;
      log.debug("Restored back stack: {}", restoredBackStack);
      if (!restoredBackStack.isEmpty()) {
        Transition transition = new Transition(Direction.RESTORE);
        transition.open(restoredBackStack.peek());
        dispatch(transition);
      }
    }
  }

  /**
   * Saves the navigation state (the back stack).
   */
  public Parcelable saveState() {
    log.debug("saveState()");
    BackStack.Entry topEntry = backStack.peek();
    if (topEntry != null) {
      // The listener writes the top entry's state before copying, so the saved copy includes it.
      listener.onSaveState(topEntry.getLocation(), topEntry.getState());
    }

    // A copy, so later navigation doesn't alter the returned state. Bundles are copied and
    // locations are shared.
    BackStack backStackCopy = new BackStack(backStack);
    log.debug("Saved back stack: {}", backStackCopy);
    return backStackCopy;
  }

  /**
   * Sets the current location of the navigation (clearing the back stack).
   */
  public void set(Location location) {
    log.debug("set({})", location);

    // Decided before clear(), after which the size is always zero.
    Direction direction = backStack.size() == 0 ? Direction.FORWARD : Direction.REPLACE;
    Transition transition = new Transition(direction);

    backStack.clear();
    backStack.push(location);
    transition.open(backStack.peek());

    dispatch(transition);
  }

  /**
   * Sets the back stack.
   *
   * @param newEntries the entries that replace the current back stack; must not be empty
   */
  @SuppressWarnings("unused")
  public void setAll(List<? extends Location> newEntries) {
    log.debug("set({})", newEntries);
    if (newEntries.isEmpty()) {
      throw new IllegalArgumentException();
    }

    Direction direction = backStack.size() == 0 ? Direction.FORWARD : Direction.REPLACE;
    Transition transition = new Transition(direction);

    backStack.clear();
    for (Location entry : newEntries) {
      backStack.push(entry);
    }
    // The last list element is on top and is the one opened.
    transition.open(backStack.peek());

    dispatch(transition);
  }

  /**
   * A listener for navigation events.
   */
  public interface Listener {

    /**
     * Called when a transition should take place.
     */
    void onTransition(Transition transition);

    /**
     * Called when a location should save some state that should be available during subsequent
     * transitions.
     */
    void onSaveState(Location location, Bundle outState);
  }
}
