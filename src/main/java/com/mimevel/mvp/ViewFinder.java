/*
 * View lookup and click binding for one root view. The instance is stored in the view's tag, so
 * repeated calls to of reuse the same cache and attached flag. findView memoizes lookups by ID.
 * Bound click actions run only while attached is set, and clearClickListeners removes listeners
 * from every cached view.
 */
package com.mimevel.mvp;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ViewFinder {

  private final Map<Integer, View> viewCache = new HashMap<>();
  private final View view;

  boolean attached;

  private ViewFinder(View view) {
    if (view == null) {
      throw new IllegalArgumentException();
    }
    this.view = view;
  }

  public static ViewFinder of(View view) {
    // Reusing the tagged instance means a re-attached root view keeps its lookup cache.
    ViewFinder registry = (ViewFinder) view.getTag(ViewTags.viewFinder);
    if (registry == null) {
      registry = new ViewFinder(view);
      view.setTag(ViewTags.viewFinder, registry);
    }
    return registry;
  }

  private void runIfAttached(Runnable action, View v) {
    if (attached) {
      action.run();
    }
  }

  private <V extends View> V findAndBind(int viewId, boolean ignoreUnbound, View.OnClickListener listener) {
    View view = findView(viewId);
    if (view == null) {
      if (ignoreUnbound) {
        return null;
      } else {
        throw new IllegalArgumentException("Cannot find view " + viewId);
      }
    }

    view.setOnClickListener(listener);

    //noinspection unchecked
    return (V) view;
  }

  public <V extends View> V findView(int viewId) {
    // computeIfAbsent records nothing when findViewById returns null, so a missing ID is looked up
    // again on each call.
    return (V) viewCache.computeIfAbsent(viewId, view::findViewById);
  }

  public View getView() {
    return view;
  }

  public <V extends View> V bindClick(int viewId, Runnable action) {
    return bindClickWithFlag(viewId, action, false);
  }

  public <V extends View> V bindClickWithFlag(int viewId, Runnable action, boolean ignoreUnbound) {
    // When ignoreUnbound is set, a missing view returns null instead of throwing.
    return findAndBind(viewId, ignoreUnbound, v -> runIfAttached(action, v));
  }

  /**
   * Only views found through findView are cleared. A failure on one view is swallowed so that the
   * rest are still cleared.
   */
  void clearClickListeners() {
    for (View view : viewCache.values()) {
      try {
        view.setOnClickListener(null);
      } catch (RuntimeException e) {
        // ignored
      }
    }
  }

}
