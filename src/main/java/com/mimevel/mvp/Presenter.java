/*
 * Lifecycle owner for one screen's logic, split into creation and view attachment.
 * createWithResult stores the screen, links the parent, injects fields, restores args, extra,
 * result and layout state from the saved Bundle keys, then runs the hooks. attachView binds a
 * ViewFinder and restores state, and detach saves the view hierarchy and clears click listeners.
 * destroy detaches, cancels tasks and tears down attached presenters. A non-null args marks the
 * presenter as created, and a non-null view marks it as attached.
 */
package com.mimevel.mvp;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import javax.inject.Inject;

import com.mimevel.mvp.task.TaskRegistry;
import com.mimevel.mvp.task.TaskResult;
import com.mimevel.mvp.task.TaskRunner;
import com.mimevel.mvp.inject.ScopedResolver;
import com.mimevel.support.FieldInjector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.function.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class Presenter extends ParentPresenter {

  private static final Logger log = LoggerFactory.getLogger("mvp.Presenter");

  /**
   * Filled by FieldInjector during create and null before that, which is why getResources returns
   * null in that case.
   */
  @Inject
  private Context context;
  private TaskRegistry taskRegistry;
  private PresenterHandler handler;

  private Screen screen;
  private Bundle args;
  private Bundle extra;
  /**
   * View hierarchy state held while no view is attached. It is filled by detach or restored in
   * create, then consumed and set to null by attachView.
   */
  private SparseArray<Parcelable> layoutState;

  private ViewFinder view;

  /**
   * Saved and restored under "p:result" in the same way as args and extra.
   */
  Bundle result;

  protected abstract void onBindView(ViewFinder v, Bundle savedState);

  protected void onInit() {}

  protected void onPostInit() {}

  protected void onPreDestroy() {}

  protected void onPostDestroy() {}

  protected void onDetachView(ViewFinder v) {}

  protected void onPostDetach() {}

  protected Bundle onSaveInstanceState() {
    return null;
  }

  protected void onRestoreArgs(Bundle savedInstanceState) {}

  protected void onRestoreState(Bundle savedInstanceState) {}

  protected void onMessage(Message message) {}

  /**
   * savedState must be non-null. The attached flag is set before onBindView so that bound clicks
   * fire at once. Layout state is restored after binding and before onRestoreState.
   */
  public final void attachView(View rootView, Bundle savedState) {
    log.debug("attach({})", screen);

    ViewFinder viewFinder = ViewFinder.of(rootView);
    view = viewFinder;

    view.attached = true;

    onBindView(view, savedState.getBundle("p:instance"));

    restoreLayoutState();

    onRestoreState(savedState.getBundle("p:instance"));
  }

  public final void create(Screen screen, ParentPresenter parent, ScopedResolver resolver, Bundle savedState) {
    createWithResult(screen, parent, resolver, savedState, null);
  }

  /**
   * The order is: parent link, injection, state restore, onRestoreArgs, optional result delivery,
   * then onInit and onPostInit. A ResultListener therefore sees its result before onInit.
   */
  public final void createWithResult(Screen screen, ParentPresenter parent, ScopedResolver resolver, Bundle savedState, ResultInfo resultInfo) {
    log.debug("create({})", screen);

    this.screen = screen;

    setParent(parent);

    FieldInjector.injectFields(this, resolver);

    Bundle savedArgs = savedState.getBundle("p:args");
    // Saved args take precedence over the screen's extras, so changes made to args survive
    // recreation. A new Bundle is taken so that edits do not change the screen's own extras
    // mapping.
    args = new Bundle(savedArgs == null ? screen.getExtras() : savedArgs);
    extra = savedState.getBundle("p:extra");
    result = savedState.getBundle("p:result");

    layoutState = savedState.getSparseParcelableArray("p:layout");

    onRestoreArgs(savedState.getBundle("p:instance"));
    if (resultInfo != null && this instanceof ResultListener) {
      ((ResultListener) this).onResult(resultInfo);
    }

    onInit();
    onPostInit();
  }

  public final void destroy() {
    log.debug("destroy({})", screen);

    // args is null before create and after a completed destroy, so a second destroy only logs a
    // warning and returns.
    if (args == null) {
      log.warn("not created");
      return;
    }

    if (isAttached()) {
      detach();
    }

    onPreDestroy();

    // Pending tasks are cancelled before injected fields are released and args are cleared.
    if (taskRegistry != null) {
      taskRegistry.cancelAll();
    }

    FieldInjector.notifyInjected(this);

    args = null;

    // Attached presenters are destroyed after this one stops counting as created. Only then is
    // this presenter unlinked from its own parent.
    destroyAttached();

    setParent(null);

    onPostDestroy();
  }

  public final void detach() {
    log.debug("detach({})", screen);

    if (view == null) {
      log.warn("not attached");
      return;
    }

    // The hierarchy is saved while the view is still present and before the subclass hook can
    // change it.
    saveLayoutState();

    onDetachView(view);

    view.attached = false;

    view.clearClickListeners();

    // From here isAttached is false, so task callbacks and bound clicks are ignored.
    view = null;

    onPostDetach();
  }

  protected <T> Future<T> submitTask(Callable<T> task, Consumer<TaskResult<T>> callback) {
    // The callback runs only while a view is attached. Results that arrive after detach are
    // dropped, not queued.
    Consumer<TaskResult<T>> resultConsumer = result -> dispatchIfAttached(callback, result);
    return TaskRunner.submit(getTaskRegistry(), task, resultConsumer);
  }

  private <T> void dispatchIfAttached(Consumer<TaskResult<T>> consumer, TaskResult<T> result) {
    if (isAttached()) {
      consumer.accept(result);
    }
  }

  private TaskRegistry getTaskRegistry() {
    if (taskRegistry == null) {
      taskRegistry = new TaskRegistry();
    }
    return taskRegistry;
  }

  public Bundle getArgs() {
    return args;
  }

  public Context getContext() {
    return context;
  }

  public Bundle getExtra() {
    if (extra == null) {
      extra = new Bundle();
    }
    return extra;
  }

  /**
   * The handler is created lazily on the main looper. It holds the presenter weakly, so pending
   * messages do not keep a destroyed presenter reachable.
   */
  protected Handler getHandler() {
    if (handler == null) {
      handler = new PresenterHandler(this);
    }
    return handler;
  }

  public Screen getScreen() {
    return screen;
  }

  public Resources getResources() {
    return context == null ? null : context.getResources();
  }

  public String getString(int resId) {
    return context.getString(resId);
  }

  public String getFormattedString(int resId, Object... formatArgs) {
    return context.getString(resId, formatArgs);
  }

  public View getView() {
    return view == null ? null : view.getView();
  }

  public boolean isAttached() {
    return view != null;
  }

  public final void saveState(Bundle state) {
    log.debug("saveState({})", screen);

    // copyBundle stores null instead of an empty Bundle, so an empty extra comes back as null and
    // getExtra recreates it.
    state.putBundle("p:args", copyBundle(args));
    state.putBundle("p:extra", copyBundle(extra));
    state.putBundle("p:result", copyBundle(result));

    state.putSparseParcelableArray("p:layout", captureLayoutState());

    state.putBundle("p:instance", onSaveInstanceState());
  }

  private Bundle copyBundle(Bundle b) {
    return b == null || b.isEmpty() ? null : new Bundle(b);
  }

  /**
   * When detached, this returns the state stored at detach, or the restored state not yet
   * consumed. When attached, it snapshots the live hierarchy. Being attached while layoutState is
   * still set breaks the invariant and throws.
   */
  private SparseArray<? extends Parcelable> captureLayoutState() {
    if (view == null) {
      return layoutState;
    }

    if (layoutState != null) {
      throw new IllegalStateException("attached but layoutState != null...!!?!");
    }

    SparseArray<Parcelable> state = new SparseArray<>();
    view.getView().saveHierarchyState(state);

    return state;
  }

  /**
   * The state is applied once and then dropped, so later saves snapshot the live view instead of
   * stale state.
   */
  private void restoreLayoutState() {
    if (layoutState != null) {
      view.getView().restoreHierarchyState(layoutState);
      layoutState = null;
    }
  }

  private void saveLayoutState() {
    layoutState = new SparseArray<>();
    view.getView().saveHierarchyState(layoutState);
  }

  private static final class PresenterHandler extends Handler {

    private final WeakReference<Presenter> presenter;

    protected PresenterHandler(Presenter presenter) {
      super(Looper.getMainLooper());
      this.presenter = new WeakReference<>(presenter);
    }

    @Override
    public final void handleMessage(Message msg) {
      // If the presenter has been collected, the message is silently ignored.
      Presenter presenter = this.presenter.get();
      if (presenter != null) {
        presenter.onMessage(msg);
      }
    }

  }

}
