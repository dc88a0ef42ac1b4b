/*
 * Drives screen display for an AppCompat activity: it inflates each screen's layout with an
 * optional toolbar, fills its content area, and manages the action bar, status bar color and soft
 * keyboard. Presenters form a tree under a private root presenter; runInTree and findInTree walk
 * it depth-first, either calling every match or stopping at the first non-null answer. A private
 * factory hands each presenter that requests a DialogManager its own manager, registered in a
 * registry that is saved and restored together with the toolbar and superclass state.
 */
package com.mimevel.mvp.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mimevel.mvp.BackHandler;
import com.mimevel.mvp.LayoutIds;
import com.mimevel.mvp.ParentPresenter;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ViewManager;
import com.mimevel.mvp.ViewTags;
import com.mimevel.mvp.inject.AnnotatedProvider;
import com.mimevel.mvp.inject.ScopedResolver;
import com.mimevel.navigation.Direction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Set;
import java.util.function.Function;

/**
 * ScreenManager displays and manages screens of an application.
 */
public class ScreenManager extends ViewManager {
    private static final Logger LOG = LoggerFactory.getLogger("ScreenManager");

    /**
     * Dialog managers of the presenters served by this manager's factory; saved and restored with
     * the screen state.
     */
    private final DialogManagerRegistry dialogManagers = new DialogManagerRegistry();

    /**
     * Set when a themed screen first changes the status bar; savedStatusBarColor then holds the
     * color to restore.
     */
    private boolean statusBarColorChanged;
    private int savedStatusBarColor;

    /**
     * Screen layout used when getScreenLayoutId gets zero from a screen.
     */
    private int defaultLayoutId = LayoutIds.contentLayoutId;

    /**
     * Toolbar of the most recently created screen view, or null if it had none.
     */
    private Toolbar toolbar;

    /**
     * Toolbar state read by restoreState, kept until createView next builds a screen with a
     * toolbar, then applied once.
     */
    private Bundle savedToolbarState;

    /**
     * Callbacks are kept as fields so each lifecycle event reuses the same objects.
     */
    private final Action<Destroyable> destroyCallbacks = Destroyable::onDestroy;

    private final Action<StateListener> stopCallbacks = StateListener::onStop;
    private final Action<StateListener> pauseCallbacks = StateListener::onPause;
    private final Action<VisibilityListener> startCallbacks = VisibilityListener::onShow;
    private final Action<VisibilityListener> hideCallbacks = VisibilityListener::onHide;
    /**
     * The root presenter passed to the superclass; all screen presenters sit below it.
     */
    private final RootPresenter rootPresenter = (RootPresenter) getHost();

    public ScreenManager(androidx.appcompat.app.AppCompatActivity activity, FrameLayout container, ScopedResolver context) {
        // The factory cannot reach this instance until attach below, so it gets the registry and
        // activity only then.
        super(activity, container, PresenterFactory.create(container, context), new RootPresenter());
        // The root needs this manager to report presenters being added and removed.
        rootPresenter.setScreenManager(this);
        ((PresenterFactory) getComponent()).attach(this);
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onPause(LifecycleOwner owner) {
                runInTree(StateListener.class, pauseCallbacks);
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                runInTree(VisibilityListener.class, startCallbacks);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                // Listeners stop before they are hidden.
                runInTree(StateListener.class, stopCallbacks);
                // Hidden when stopped, the pair of onShow in onStart.
                runInTree(VisibilityListener.class, hideCallbacks);
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                // Destroyable presenters are notified before the current location is popped.
                runInTree(Destroyable.class, destroyCallbacks);
                LOG.info("Activity destroyed, destroying current location");
                popLocation(false);
            }
        });
    }

    /**
     * Depth-first, each parent before its children; returns the first non-null result, or null.
     */
    private <N, R> R findInTree(Class<N> klass, Function<N, R> block) {
        return findInSet(klass, block, rootPresenter.getChildren());
    }

    private <N> void runInTree(Class<N> klass, Action<N> block) {
        runInSet(klass, block, rootPresenter.getChildren());
    }

    @Override
    protected void onLeave(Screen screen, Direction direction, Presenter presenter, View view) {
        super.onLeave(screen, direction, presenter, view);
        LOG.debug("onClosed({})", screen);
        // Hides the soft keyboard of the leaving screen's view.
        hideKeyboard(view);
    }

    /**
     * Example: with bar color A, a screen themed B saves A and sets B; a screen with no theme
     * color restores A; a later screen themed C sets C and still keeps A as the saved color,
     * because the flag stays set.
     */
    private void updateStatusBarColor(Screen screen) {
        Integer color = screen.getTheme(activity);
        if (color == null) {
            if (statusBarColorChanged) {
                activity.getWindow().setStatusBarColor(savedStatusBarColor);
            }
            return;
        }
        if (!statusBarColorChanged) {
            savedStatusBarColor = activity.getWindow().getStatusBarColor();
            statusBarColorChanged = true;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    @Override
    protected void onEnter(Screen screen, Direction direction, Presenter presenter, View view) {
        super.onEnter(screen, direction, presenter, view);
        LOG.debug("onOpened({})", screen);
        // Rebuilds the options menu and updates the up arrow for the entering screen.
        activity.invalidateOptionsMenu();
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            setHomeAsUpVisible(actionBar);
        }
    }

    /**
     * A matching node whose block returns null does not stop the search; its children and later
     * siblings are still tried.
     */
    private <N, R> R findInSet(Class<N> klass, Function<N, R> block, Set<Presenter> set) {
        for (Presenter presenter : set) {
            if (klass.isInstance(presenter)) {
                R result = block.apply(klass.cast(presenter));
                if (result != null) {
                    return result;
                }
            }
            R result = findInSet(klass, block, presenter.getChildren());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Runs the block on every matching node, each parent before its children.
     */
    private <N> void runInSet(Class<N> klass, Action<N> block, Set<Presenter> set) {
        for (Presenter presenter : set) {
            if (klass.isInstance(presenter)) {
                block.run(klass.cast(presenter));
            }
            runInSet(klass, block, presenter.getChildren());
        }
    }

    protected void setHomeAsUpVisible(androidx.appcompat.app.ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(isBackEnabled());
    }

    private void hideKeyboard(View view) {
        // No-op when the view is null or not attached to a window.
        if (view != null) {
            IBinder windowToken = view.getWindowToken();
            if (windowToken != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Override point for the context the screen layout is inflated with.
     */
    protected Context wrapContext(Screen screen, Context context) {
        return screen.wrapContext(context);
    }

    @Override
    public void restoreState(Parcelable savedInstanceState, ClassLoader loader) {
        // Toolbar state is read first so it is in place before the superclass restores screens;
        // dialogs come last, and managers not yet registered get their state parked.
        Bundle bundle = (Bundle) savedInstanceState;

        savedToolbarState = bundle.getBundle("toolbar");

        super.restoreState(bundle.getParcelable("super"), loader);

        dialogManagers.restoreState(bundle.getBundle("dialogs"));
    }

    @Override
    public Parcelable saveState() {
        // Keys: super; toolbar only when a toolbar exists; and dialogs, which may be null.
        Bundle outState = new Bundle();
        outState.putParcelable("super", super.saveState());

        if (toolbar != null) {
            outState.putBundle("toolbar", saveToolbar());
        }

        outState.putBundle("dialogs", dialogManagers.saveState());

        return outState;
    }

    /**
     * Dispatches an "onActivityResult" message to all of presenters.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        runInTree(ActivityResultListener.class, callback -> callback.onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Dispatches an "onConfigurationChanged" message to all of presenters.
     */
    public void dispatchConfigurationChanged(final Configuration newConfig) {
        runInTree(ConfigurationListener.class, callback -> callback.onConfigurationChanged(newConfig));
    }

    /**
     * Dispatches an "onCreateMenu" message to all of presenters.
     */
    public void dispatchCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        runInTree(OptionsMenuCallbacks.class, callback -> {
            // Only attached presenters add menu items.
            if (((Presenter) callback).isAttached()) {
                callback.onCreateMenu(menu, menuInflater);
            }
        });
    }

    /**
     * Dispatches an "onMenuItemSelected" message.
     */
    public boolean dispatchOptionsItemSelected(final MenuItem item) {
        LOG.debug("onOptionsItemSelected({})", item);

        // Home is always consumed: up navigation first, back when up is not handled.
        if (item.getItemId() == android.R.id.home) {
            if (!handleUp()) {
                handleBack();
            }
            return true;
        } else {
            // findInTree stops at the first attached presenter that handles the item; returning
            // null means keep searching, so b is null when none did.
            Boolean b = findInTree(OptionsMenuCallbacks.class, callback -> {
                Presenter p = (Presenter) callback;
                if (p.isAttached() && callback.onMenuItemSelected(item)) {
                    LOG.debug("Item {} was handled by {}", item, p.getScreen());
                    return true;
                }
                return null;
            });
            return b != null && b;
        }
    }

    /**
     * Dispatches an "onPrepareMenu" message to all of presenters.
     */
    public void dispatchPrepareOptionsMenu(Menu menu) {
        runInTree(OptionsMenuCallbacks.class, callback -> {
            if (((Presenter) callback).isAttached()) {
                callback.onPrepareMenu(menu);
            }
        });
    }

    /**
     * Dispatches an "onRequestPermissionsResult" message to all of presenters.
     */
    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Presenter listeners see the result before this manager's own handler.
        runInTree(PermissionResultListener.class, callback -> callback.onPermissionsResult(requestCode, permissions, grantResults));
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public ScreenManager setDefaultLayoutId(int defaultLayoutId) {
        this.defaultLayoutId = defaultLayoutId;
        return this;
    }

    protected void onContentCreated(ViewGroup content, Screen screen) {
        // empty
    }

    protected void onToolbarCreated(Toolbar toolbar, Screen screen) {
        // empty
    }

    private boolean isBackEnabled() {
        Presenter presenter = getPresenter();
        if (presenter instanceof BackHandler) {
            return ((BackHandler) presenter).onBackPressed();
        } else {
            return navigator.canGoBack();
        }
    }

    private void restoreToolbar(Bundle state) {
        toolbar.restoreHierarchyState(state.getSparseParcelableArray("view"));
        toolbar.setTitle(state.getCharSequence("title"));
        toolbar.setSubtitle(state.getCharSequence("subtitle"));
    }

    private Bundle saveToolbar() {
        Bundle state = new Bundle();
        SparseArray<Parcelable> viewState = new SparseArray<>();
        toolbar.saveHierarchyState(viewState);
        state.putSparseParcelableArray("view", viewState);
        state.putCharSequence("title", toolbar.getTitle());
        state.putCharSequence("subtitle", toolbar.getSubtitle());
        return state;
    }

    protected int getContentLayoutId(Screen screen) {
        return screen.getLayout(activity);
    }

    protected View inflateContent(Screen screen, ViewGroup contentParent) {
        int layoutId = getContentLayoutId(screen);
        LayoutInflater layoutInflater = LayoutInflater.from(contentParent.getContext());
        return layoutInflater.inflate(layoutId, contentParent, false);
    }

    protected int getScreenLayoutId(Screen screen) {
        int layoutId = screen.getMenu(activity);
        // A zero id from the screen selects defaultLayoutId.
        return layoutId != 0 ? layoutId : defaultLayoutId;
    }

    /**
     * Inflates with the wrapped context so it applies to the whole screen layout.
     */
    protected View inflateScreen(Screen screen, ViewGroup containerParent) {
        Context context = containerParent.getContext();
        Context screenContext = wrapContext(screen, context);
        int layoutId = getScreenLayoutId(screen);
        LayoutInflater layoutInflater = LayoutInflater.from(screenContext);
        return layoutInflater.inflate(layoutId, containerParent, false);
    }

    /**
     * Presenters that contribute menu items trigger a menu rebuild when they arrive.
     */
    void onPresenterActivated(Presenter presenter) {
        LOG.debug("activatePresenter({})", presenter.getScreen());
        if (presenter instanceof OptionsMenuCallbacks) {
            activity.invalidateOptionsMenu();
        }
    }

    void onPresenterDeactivated(Presenter presenter) {
        LOG.debug("deactivatePresenter({})", presenter.getScreen());
        if (presenter instanceof OptionsMenuCallbacks) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Inflates the container, hooks the optional toolbar, requires the content parent and adds the
     * inflated content to it, then installs the toolbar as the action bar or clears it, and
     * applies the status bar color.
     */
    @Override
    protected View createView(Screen screen) {
        ViewGroup screenContainer = (ViewGroup) inflateScreen(screen, container);

        toolbar = screenContainer.findViewById(ViewTags.TOOLBAR);
        if (toolbar != null) {
            onToolbarCreated(toolbar, screen);
        }

        ViewGroup contentParent = screenContainer.findViewById(ViewTags.CONTENT);
        // The content parent is mandatory; the screen cannot be built without it.
        if (contentParent == null) {
            throw new IllegalArgumentException("Screen requires FrameLayout for content");
        }
        onContentCreated(contentParent, screen);

        contentParent.addView(inflateContent(screen, contentParent));

        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            // Saved toolbar state goes to the first toolbar built after a restore and is then
            // dropped.
            if (savedToolbarState != null) {
                restoreToolbar(savedToolbarState);
                savedToolbarState = null;
            }
        } else {
            activity.setSupportActionBar(null);
        }

        updateStatusBarColor(screen);
        return screenContainer;
    }

    /**
     * Single-method callback used by runInTree.
     */
    private interface Action<T> {
        void run(T t);
    }

    private static final class NullLocation extends Screen {
        NullLocation() {
            super(Screen.builder(() -> null));
        }
    }

    /**
     * Root of the presenter tree; forwards child additions and removals to the manager.
     */
    private static final class RootPresenter extends ParentPresenter {
        private ScreenManager screenManager;

        private RootPresenter() {
            new NullLocation();
        }

        @Override
        protected void notifyChildAdded(ParentPresenter parent, Presenter child) {
            screenManager.onPresenterActivated(child);
        }

        @Override
        protected void notifyChildRemoved(ParentPresenter parent, Presenter child) {
            // A removed subtree is deactivated children first, ending with the removed presenter.
            deactivateTree(child);
        }

        private void deactivateTree(Presenter presenter) {
            for (Presenter child : presenter.getChildren()) {
                deactivateTree(child);
            }
            screenManager.onPresenterDeactivated(presenter);
        }

        public void setScreenManager(ScreenManager screenManager) {
            this.screenManager = screenManager;
        }

    }

    /**
     * Injector that supplies a DialogManager to each presenter requesting one.
     */
    private static class PresenterFactory extends AnnotatedProvider {
        private DialogManagerRegistry dialogManagers;
        private ScreenManager screenManager;

        private PresenterFactory(Context topContext) {
            super(topContext);
        }

        private PresenterFactory(ScopedResolver topFactory) {
            super(topFactory);
        }

        /**
         * Falls back to the container's context when no parent resolver is given.
         */
        public static ScopedResolver create(FrameLayout container, ScopedResolver context) {
            if (context == null) {
                return new PresenterFactory(container.getContext());
            } else {
                return new PresenterFactory(context);
            }
        }

        public void attach(ScreenManager screenManager) {
            this.screenManager = screenManager;
            this.dialogManagers = screenManager.dialogManagers;
        }

        @Override
        protected Object createDefault(ScopedResolver context, Object target, Class<?> type) {
            if (type == DialogManager.class) {
                Presenter owner = (Presenter) target;
                DialogManagerImpl dialogManager = new DialogManagerImpl(dialogManagers, context, screenManager.activity, owner);
                dialogManagers.register(dialogManager);
                return dialogManager;
            }

            return null;
        }
    }
}
