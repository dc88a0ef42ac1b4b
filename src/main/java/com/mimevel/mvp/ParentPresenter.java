/*
 * Tree node for presenters that keeps two separate sets. attachedPresenters records presenters
 * whose parent was set to this node through setParent, and it is what destroyAttached tears down.
 * childPresenters is an insertion-ordered public set managed by addChild and removeChild. Those
 * changes are reported up the parent chain through notifyChildAdded and notifyChildRemoved.
 */
package com.mimevel.mvp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ParentPresenter {

  private Set<Presenter> attachedPresenters;
  private Set<Presenter> childPresenters;

  private ParentPresenter parent;

  /**
   * Moves this presenter from the old parent's attached set to the new parent's set, and passing
   * null only detaches it. The casts assume the runtime object is a Presenter.
   */
  void setParent(ParentPresenter parent) {
    ParentPresenter old = this.parent;
    this.parent = parent;

    if (old != null) {
      old.removeFromAttached((Presenter) this);
    }
    if (parent != null) {
      parent.addToAttached((Presenter) this);
    }
  }

  private void addToAttached(Presenter presenter) {
    if (attachedPresenters == null) {
      attachedPresenters = new HashSet<>();
    }

    attachedPresenters.add(presenter);
  }

  private void removeFromAttached(Presenter presenter) {
    attachedPresenters.remove(presenter);
  }

  public final Set<Presenter> getChildren() {
    return childPresenters == null ? Collections.emptySet() : childPresenters;
  }

  public void addChild(Presenter presenter) {
    if (childPresenters == null) {
      childPresenters = new LinkedHashSet<>();
    }

    childPresenters.add(presenter);

    notifyChildAdded(this, presenter);
  }

  public void removeChild(Presenter presenter) {
    childPresenters.remove(presenter);

    notifyChildRemoved(this, presenter);
  }

  /**
   * Each level forwards the original source unchanged, so the root hears about additions anywhere
   * in its subtree. An override that skips super stops the event there.
   */
  protected void notifyChildAdded(ParentPresenter source, Presenter presenter) {
    if (parent != null) {
      parent.notifyChildAdded(source, presenter);
    }
  }

  protected void notifyChildRemoved(ParentPresenter source, Presenter presenter) {
    if (parent != null) {
      parent.notifyChildRemoved(source, presenter);
    }
  }

  void destroyAttached() {
    if (attachedPresenters == null) {
      return;
    }

    // The entry is removed through the iterator before destroy runs. destroy calls
    // setParent(null), which removes the same presenter from this set again, and that is then a
    // no-op that does not break the iteration.
    for (Iterator<Presenter> iterator = attachedPresenters.iterator(); iterator.hasNext(); ) {
      Presenter next = iterator.next();
      iterator.remove();
      next.destroy();
    }
  }

}
