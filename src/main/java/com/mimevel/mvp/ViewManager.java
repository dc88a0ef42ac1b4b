/*
 * Shows one screen at a time inside a FrameLayout, driven by a Navigator whose listener passes
 * each transition and save request to this class. Transitions are queued and drained in a loop:
 * each one saves the current presenter's state, destroys that presenter and creates the next
 * screen's presenter, which may start another transition while it is being created. The location,
 * presenter and view fields describe the screen being built, while the screen visible before the
 * drain is kept aside until the loop ends. TransitionState folds every direction seen in one drain
 * into a single net direction, which then drives host child bookkeeping, the enter and leave hooks
 * and the animated view swap.
 */
package com.mimevel.mvp;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mimevel.mvp.inject.AnnotatedProvider;
import com.mimevel.mvp.inject.NamedInjector;
import com.mimevel.mvp.inject.ScopedResolver;
import com.mimevel.mvp.inject.TypeInjector;
import com.mimevel.navigation.Direction;
import com.mimevel.navigation.Location;
import com.mimevel.navigation.Navigator;
import com.mimevel.navigation.Transition;
import com.mimevel.support.FieldInjector;
import com.mimevel.support.FractionAnimations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewManager {
    private static final Logger LOG = LoggerFactory.getLogger("ViewManager");

    /**
     * Cache of inflated and prepared animators keyed by animator resource id; callers only receive
     * clones, so the cached instances are never started or targeted.
     */
    private final Map<Integer, Animator> animators = new HashMap<>();
    @NonNull
    protected final AppCompatActivity activity;
    @NonNull
    private final ParentPresenter host;
    @NonNull
    private final ScopedResolver injector;
    /**
     * Holds at most one waiting transition; addTransition rejects a second one while the first has
     * not been taken by the drain loop.
     */
    @NonNull
    private final Deque<Transition> pendingTransitions = new ArrayDeque<>();
    /**
     * Reused for every drain and reset at its start, so it only reflects the directions of the
     * current drain.
     */
    @NonNull
    private final TransitionState transitionState = new TransitionState();
    /**
     * Connects the navigator to this manager: transitions go to the queue, and save requests are
     * checked against the current screen before the presenter writes its state.
     */
    @NonNull
    private final Navigator.Listener navigatorListener = new Navigator.Listener() {
        @Override
        public void onTransition(Transition transition) {
            addTransition(transition);
        }

        @Override
        public void onSaveState(Location location, Bundle outState) {
            saveLocation((Screen) location, outState);
        }
    };
    @NonNull
    protected final FrameLayout container;
    @NonNull
    protected final Navigator navigator;
    @NonNull
    protected final FlowScreen environment;
    /**
     * Current screen, its presenter and its view; view stays null while the presenter is being
     * created, and also when it started a nested transition instead of getting a layout.
     */
    private Screen location;
    private Presenter presenter;
    private View view;
    private TransitionListener listener;
    /**
     * True while drainTransitions runs, so transitions raised during presenter creation are queued
     * for the running loop instead of starting a second drain.
     */
    private boolean transitioning = false;

    /**
     * Registers the host presenter under hostTag in a new NamedInjector bound to the host's
     * context, which becomes the parent for view-level injection.
     */
    public ViewManager(@NonNull AppCompatActivity activity, @NonNull FrameLayout container, @NonNull Presenter host, @NonNull String hostTag) {
        this(activity, container, host, createNamedInjector(host, hostTag));
    }

    private ViewManager(@NonNull AppCompatActivity activity, @NonNull FrameLayout container, @NonNull ParentPresenter host, @NonNull ScopedResolver injector) {
        if (activity == null)
            throw new IllegalArgumentException();

        if (host == null)
            throw new IllegalArgumentException();

        this.activity = activity;
        this.host = host;
        this.injector = new ViewInjector(injector);
        this.container = container;

        // The navigator must exist before the environment, because createEnvironment assigns it to
        // the environment's flowManager.
        this.navigator = new Navigator(navigatorListener);
        this.environment = createEnvironment();
    }

    /**
     * The container's context must not already resolve to a ScopedResolver; if it does,
     * construction fails after the fields have been set.
     */
    protected ViewManager(@NonNull AppCompatActivity activity, @NonNull FrameLayout container, @Nullable ScopedResolver injector, @NonNull ParentPresenter host) {
        this(activity, container, host, injector);

        if (ScopedResolver.from(container.getContext()) != null)
            throw new IllegalArgumentException();
    }

    private static NamedInjector createNamedInjector(Presenter host, String hostTag) {
        final NamedInjector injector = new NamedInjector(host.getContext());
        injector.addNamed(hostTag, Presenter.class, host);
        return injector;
    }

    /**
     * Enqueues the transition and drains at once when idle; when called during a drain, the
     * running loop picks it up on its next iteration.
     */
    private void addTransition(Transition transition) {
        LOG.debug("addTransition({})", transition);

        // The queue must be empty on entry, so two transitions raised before the loop removes the
        // first cause an IllegalStateException.
        if (this.pendingTransitions.size() > 0)
            throw new IllegalStateException();

        this.pendingTransitions.addLast(transition);

        if (!this.transitioning)
            drainTransitions();

        LOG.debug("/addTransition({})", transition);
    }

    private void performTransition(Transition transition, Direction direction) {
        LOG.debug("performTransition {}", transition);

        // 1. save current
        final Screen saveLocation = (Screen) transition.getSaveLocation();
        if (saveLocation != null)
            saveLocation(saveLocation, transition.takeSaveState());

        // 2. show next
        final Screen openLocation = (Screen) transition.getOpenLocation();
        if (openLocation != null)
            openLocation(openLocation, direction, transition.getOpenState());
        else
            throw new IllegalStateException();

        LOG.debug("/performTransition {}", transition);
    }

    /**
     * The screen shown before the loop is captured first, because each performTransition pops and
     * replaces the location, presenter and view fields. Screens opened and replaced within the
     * same drain never reach leaveLocation, enterLocation or the container.
     */
    private void drainTransitions() {
        transitioning = true;

        final Screen oldLocation = location;
        final Presenter oldPresenter = presenter;
        final View oldView = view;

        transitionState.reset();

        while (!pendingTransitions.isEmpty()) {
            final Transition transition = pendingTransitions.removeFirst();
            // Directions accumulate across the loop; for example FORWARD then BACKWARD gives depth
            // 1 then 0, so the second screen opens as REPLACE and the net result is REPLACE.
            transitionState.applyDirections(transition.getDirections());

            performTransition(transition, transitionState.currentDirection());
        }

        // The hooks and the animation use the net direction of the whole drain, not the direction
        // of the last transition alone.
        final Direction direction = transitionState.currentDirection();
        leaveLocation(oldLocation, direction, oldPresenter, oldView);
        enterLocation(location, direction, presenter, view);

        // The old view was already detached from its presenter in popLocation, so here it is only
        // animated away or dropped from the container.
        swapViews(oldView, oldLocation, view, location, direction);
        view.jumpDrawablesToCurrentState();

        transitioning = false;
    }

    /**
     * Animators still running on current children are cancelled before the container is emptied;
     * with no previous view the new view is added without animation.
     */
    private void swapViews(View oldView, Screen oldLocation, View newView, Screen newLocation, Direction direction) {
        clearContainer();

        if (oldView == null)
            container.addView(newView);
        else {
            cancelViewAnimator(oldView);
            runTransitionAnimation(oldView, oldLocation, newView, newLocation, direction);
        }
    }

    private void saveLocation(Screen location, Bundle outState) {
        LOG.debug("saveLocation({})", location);

        // Only the current screen may be saved; a mismatch means the navigator and this manager
        // disagree about what is shown.
        if (location != this.location)
            throw new IllegalStateException("Expected: " + this.location + ", actual: " + location);

        presenter.saveState(outState);
    }

    /**
     * The tag is cleared before cancelling so the view no longer refers to the animator, and
     * listeners are removed so the cancelled animator keeps no callbacks into this manager.
     */
    private void cancelViewAnimator(View view) {
        final Animator animator = (Animator) view.getTag(ViewTags.animatorTag);

        if (animator != null) {
            view.setTag(ViewTags.animatorTag, null);

            animator.cancel();
            animator.removeAllListeners();
        }
    }

    private void clearContainer() {
        for (int i = 0, l = container.getChildCount(); i < l; i++)
            cancelViewAnimator(container.getChildAt(i));

        container.removeAllViews();
    }

    private void startAnimator(Animator animator, View target) {
        // A null animator leaves the target unanimated but puts it back at X and Y 0 in the
        // container.
        if (animator == null) {
            if (target != null) {
                target.setX(0);
                target.setY(0);
            }
            return;
        }

        // A running instance is ended before it is retargeted; the animator is then tagged on the
        // target so clearContainer and swapViews can cancel it later.
        if (animator.isRunning())
            animator.end();

        animator.setTarget(target);
        animator.start();

        target.setTag(ViewTags.animatorTag, animator);
    }

    private void openLocation(final Screen location, final Direction direction, final Bundle openState) {
        LOG.debug("openLocation({}, {})", location, direction);
        // The outgoing screen's result is kept only when moving BACKWARD, so the screen opened by
        // going back receives the result of the one it replaces.
        showLocation(location, direction, openState, popLocation(direction == Direction.BACKWARD));
    }

    /**
     * Builds a per-screen TypeInjector over the view injector with the direction and any subclass
     * bindings, and commits the screen to the fields only once a presenter exists.
     */
    private void showLocation(final Screen location, final Direction direction, Bundle savedState, ResultInfo resultInfo) {
        final TypeInjector injector = new TypeInjector(this.injector);
        injector.addInstance(Direction.class, direction);
        configureInjector(location, injector);

        final Presenter presenter = createPresenter(injector.getContext(), location);
        if (presenter == null)
            throw new IllegalStateException("Presenter required for location " + location);

        this.location = location;
        this.presenter = presenter;
        this.view = null;
        // Queue size before create, compared afterwards to detect whether the presenter started a
        // transition of its own.
        int numPendingTransitions = pendingTransitions.size();

        // Call 'create' before creating the view to allow for sub-transitions
        presenter.createWithResult(location, host, injector, savedState, resultInfo);

        // The presenter started another transition while being created. No layout is inflated, and
        // this.view stays null, so popLocation skips detach for this screen.
        if (pendingTransitions.size() > numPendingTransitions) {
            // The presenter decided to open a new location
            LOG.debug("not creating layout for {}", location);
            return;
        }

        // The view is inflated only after create, and onShow and the listener run before
        // attachView, so they see the view before the presenter binds to it.
        final View view = createView(location);
        this.view = view;
        notifyShown(location, direction, presenter, view);
        presenter.attachView(view, savedState);
    }

    /**
     * Returns null when there is no presenter or its result bundle is null or empty; otherwise
     * pairs the bundle with the current location.
     */
    @Nullable
    private ResultInfo createResultInfo() {
        final Presenter presenter = this.presenter;
        if (presenter == null)
            return null;

        Bundle result = presenter.result;
        if (result == null || result.isEmpty())
            return null;

        return new ResultInfo(location, result);
    }

    /**
     * Inflates with the container as parent only for layout params and without attaching;
     * swapViews adds the view later.
     */
    protected View createView(Screen location) {
        final int layoutId = location.getLayout(activity);

        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }

    private void notifyShown(Screen location, Direction direction, Presenter presenter, View view) {
        onShow(location, direction, presenter, view);

        if (listener != null) {
            listener.onAppear(location, direction, presenter, view);
        }
    }

    protected void onShow(Screen location, Direction direction, Presenter presenter, View view) {
    }

    /**
     * Forwards to the environment; an override that skips super leaves the environment uninformed
     * about the exit or entry.
     */
    protected void onLeave(Screen location, Direction direction, Presenter presenter, View view) {
        environment.onExit(location, direction);
    }

    protected void onEnter(Screen location, Direction direction, Presenter presenter, View view) {
        environment.onEnter(location, direction);
    }

    /**
     * Returns early on the first drain, when no screen was shown before; a shown screen without a
     * presenter is treated as an invalid state.
     */
    private void leaveLocation(Screen location, Direction direction, Presenter presenter, View view) {
        if (location == null)
            return;

        // The old presenter was already destroyed in popLocation; only its registration with the
        // host is removed here.
        if (presenter != null)
            host.removeChild(presenter);
        else
            throw new IllegalStateException();

        onLeave(location, direction, presenter, view);

        if (listener != null)
            listener.onDisappear(location, direction, presenter, view);
    }

    private void enterLocation(Screen location, Direction direction, Presenter presenter, View view) {
        if (location == null)
            return;

        if (presenter != null)
            host.addChild(presenter);
        else
            throw new IllegalStateException();

        onEnter(location, direction, presenter, view);

        if (listener != null)
            listener.onRefresh(location, direction, presenter, view);
    }

    /**
     * Hook for subclasses to add screen-specific bindings before the presenter is created.
     */
    protected void configureInjector(Screen location, TypeInjector injector) {
    }

    protected Presenter createPresenter(Context context, Screen location) {
        return location.createPresenter(context);
    }

    /**
     * Destroys the current location and returns its result if {@code keepResult} is set.
     */
    protected ResultInfo popLocation(boolean keepResult) {
        final Screen oldLocation = this.location;
        final Presenter oldPresenter = this.presenter;
        final View oldView = this.view;

        // Detach runs only when the screen got a view; a presenter that redirected during create
        // was never attached.
        if (oldLocation != null) {

            // Handle detach and destruction
            if (oldView != null)
                oldPresenter.detach();

            oldPresenter.destroy();

            // Save result after destruction
            ResultInfo resultInfo = keepResult ? createResultInfo() : null;

            // Clearing must follow createResultInfo, which reads the presenter and location
            // fields; in the other order no result would ever be returned.
            this.location = null;
            this.presenter = null;
            this.view = null;

            return resultInfo;
        }
        return null;
    }

    protected Presenter getPresenter() {
        return presenter;
    }

    protected Animator createEnterAnimator(Screen oldLocation, Screen newLocation, Direction direction) {
        throw null;
    }

    protected Animator createExitAnimator(Screen oldLocation, Screen newLocation, Direction direction) {
        throw null;
    }

    /**
     * FORWARD and REPLACE animate the incoming view, BACKWARD and RESTORE the outgoing one; only
     * that main animator gets a listener that removes the old view when it ends.
     */
    private void runTransitionAnimation(View oldView, Screen oldLocation, View newView, Screen newLocation, Direction direction) {
        final boolean forward = isForward(direction);

        final Animator enterAnimator = createEnterAnimator(oldLocation, newLocation, direction);
        final Animator exitAnimator = createExitAnimator(oldLocation, newLocation, direction);
        final Animator mainAnimator = forward ? enterAnimator : exitAnimator;

        // Without a main animator only the new view is added; the old view is not re-added because
        // the container was just cleared.
        if (mainAnimator == null) {
            container.addView(newView);
            return;
        }

        // Child order sets stacking: going forward the new view is drawn above the old one, going
        // back the old view stays on top while it exits.
        if (forward) {
            container.addView(oldView);
            container.addView(newView);

            // With a start delay the new view stays hidden until the main animator starts, when
            // the listener makes it visible.
            if (mainAnimator.getStartDelay() > 0)
                newView.setVisibility(View.GONE);
        } else {
            container.addView(newView);
            container.addView(oldView);
        }

        startAnimator(enterAnimator, newView);
        startAnimator(exitAnimator, oldView);

        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                newView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(oldView);
                mainAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mainAnimator.removeAllListeners();
            }
        });
    }

    protected Animator prepareAnimator(Animator animator) {
        FractionAnimations.applyFractions(animator);
        return animator;
    }

    protected final boolean isForward(Direction direction) {
        return direction == Direction.FORWARD || direction == Direction.REPLACE;
    }

    private Animator loadAnimator(@AnimatorRes int animatorResId) {
        Animator animator = AnimatorInflater.loadAnimator(activity, animatorResId);
        prepareAnimator(animator);
        return animator;
    }

    /**
     * The first call for a resource id inflates, prepares and caches the animator; every call
     * returns a clone, so screens never share one running instance.
     */
    protected final Animator cloneAnimator(@AnimatorRes int animatorResID) {
        return animators.computeIfAbsent(animatorResID, this::loadAnimator).clone();
    }

    /**
     * While this runs the environment field is still null, so ViewInjector cannot supply the
     * environment to its own field injection.
     */
    private FlowScreen createEnvironment() {
        final FlowScreen environment = newEnvironment();
        environment.flowManager = navigator;

        FieldInjector.injectFields(environment, injector);
        environment.onInit();
        return environment;
    }

    protected FlowScreen newEnvironment() {
        return new FlowScreen();
    }

    /**
     * A null state means nothing was saved and leaves the environment untouched.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null)
            return;

        environment.restoreState(state, loader);
    }

    public Parcelable saveState() {
        return this.environment.saveState();
    }

    /**
     * A dismissible presenter that can dismiss consumes back first; otherwise the environment
     * decides based on the current location.
     */
    public boolean handleBack() {
        return (presenter instanceof Dismissible && ((Dismissible) presenter).canDismiss()) || environment.onBack(location);
    }

    public boolean handleUp() {
        return (presenter instanceof Cancellable && ((Cancellable) presenter).isCancelled()) || environment.onForward(location);
    }

    public void setLocations(@NonNull List<Screen> locations) {
        this.navigator.setAll(locations);
    }

    /**
     * Returns the parent resolver given to ViewInjector, cast unchecked to whatever type the
     * caller expects.
     */
    protected <P extends ScopedResolver> P getComponent() {
        //noinspection unchecked
        return (P) this.injector.getParent();
    }

    protected ParentPresenter getHost() {
        return host;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    protected final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.environment.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Net direction of one drain: depth counts FORWARD minus BACKWARD steps, replaced latches once
     * the stack is replaced or a forward step follows a net backward one, and restoring overrides
     * both.
     */
    private static final class TransitionState {
        private int depth = 0;
        private boolean replaced = false;
        private boolean restoring = false;

        /**
         * REPLACE latches only while no forward step is outstanding; for example FORWARD then
         * REPLACE keeps depth 1 and the net direction stays FORWARD.
         */
        private void markReplace() {
            if (restoring)
                return;

            if (depth > 0)
                return;

            replaced = true;
        }

        private void markRestore() {
            this.restoring = true;
        }

        private void decrementDepth() {
            if (replaced || restoring)
                return;

            depth--;
        }

        /**
         * A forward step after dropping below zero, as in BACKWARD then FORWARD, latches replaced
         * instead of returning depth to 0.
         */
        private void incrementDepth() {
            if (replaced || restoring)
                return;

            if (depth < 0) {
                replaced = true;
            } else {
                depth++;
            }
        }

        private void applyDirection(Direction direction) {
            switch (direction) {
                case FORWARD:
                    incrementDepth();
                    break;
                case BACKWARD:
                    decrementDepth();
                    break;
                case REPLACE:
                    markReplace();
                    break;
                case RESTORE:
                    markRestore();
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Precedence is restore, then replace, then the sign of depth; depth 0, including a drain
         * with no directions, also yields REPLACE.
         */
        public Direction currentDirection() {
            if (restoring) {
                return Direction.RESTORE;
            }

            if (replaced) {
                return Direction.REPLACE;
            }

            if (depth == 0) {
                return Direction.REPLACE;
            }

            if (depth < 0) {
                return Direction.BACKWARD;
            } else {
                return Direction.FORWARD;
            }
        }

        public void reset() {
            depth = 0;
            replaced = false;
            restoring = false;
        }

        public void applyDirections(List<Direction> directions) {
            for (final Direction direction : directions) {
                applyDirection(direction);
            }
        }
    }

    /**
     * Resolves this manager's own objects by type, and the container by name, reading the outer
     * fields at lookup time.
     */
    private class ViewInjector extends AnnotatedProvider {
        public ViewInjector(ScopedResolver parent) {
            super(parent);
        }

        @Override
        protected Object createDefault(ScopedResolver context, Object object, @NonNull Class<?> type) {
            if (type == Navigator.class) {
                return navigator;
            }

            // Matches any supertype of the environment's class, so a request for FlowScreen or one
            // of its interfaces gets the same instance.
            if (type.isInstance(environment)) {
                return environment;
            }

            // Activity and Application requests are answered only when the concrete instance fits
            // the requested type, otherwise null.
            if (Activity.class.isAssignableFrom(type)) {
                return type.isInstance(activity) ? activity : null;
            } else if (Application.class.isAssignableFrom(type)) {
                Application application = activity.getApplication();
                return type.isInstance(application) ? application : null;
            }

            return null;
        }

        @Override
        protected Object provideNamed(ScopedResolver context, Object object, @NonNull Class<?> type, @NonNull String name) {
            // The container is returned only for exactly ViewGroup with this name, not for
            // FrameLayout or View.
            if (type == ViewGroup.class && "vm:containerView".equals(name)) {
                return container;
            }

            return null;
        }
    }
}
