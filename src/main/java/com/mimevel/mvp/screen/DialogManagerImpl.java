/*
 * Shows dialogs for one owner presenter and keeps them across state saves. Each open dialog is a
 * DialogInstance in the dialogs list, holding its location, optional handler id, its
 * DialogPresenter and its Dialog. showDialog builds the presenter through a per-dialog injector,
 * attaches it as a child of the owner, then creates and shows the dialog; the dismiss listener
 * later undoes this through removeDialog. saveState writes each instance to a bundle, and
 * restoreState shows them again, handing each presenter and dialog its saved state once.
 */
package com.mimevel.mvp.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.util.ObjectsCompat;

import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.inject.Disposable;
import com.mimevel.mvp.inject.NamedInjector;
import com.mimevel.mvp.inject.ScopedResolver;
import com.mimevel.navigation.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class DialogManagerImpl implements DialogManager, Disposable {
    private static final Logger LOG = LoggerFactory.getLogger("DialogManagerImpl");
    /**
     * Shared empty state passed to a dialog presenter that has no pending restored state.
     */
    private static final Bundle EMPTY_BUNDLE = new Bundle();

    /**
     * Open dialogs in show order; saveState numbers them in this order.
     */
    private final List<DialogInstance> dialogs = new ArrayList<>();
    /**
     * Handler objects by id; getHandler throws when a non-null id has no entry here.
     */
    private final Map<Integer, Object> handlers = new HashMap<>();
    /**
     * Injection types for the handler objects, keyed by the same ids as handlers.
     */
    private final Map<Integer, Class<?>> handlerClasses = new HashMap<>();

    /**
     * Owner presenter: parent of every dialog presenter, default handler, and source of the
     * registry key via getLocation.
     */
    private final Presenter presenter;
    private final Activity activity;
    private final ScopedResolver factory;

    private final DialogManagerRegistry dialogManagers;

    DialogManagerImpl(DialogManagerRegistry dialogManagers,
                      ScopedResolver factory,
                      Activity activity,
                      Presenter presenter) {
        this.dialogManagers = dialogManagers;
        this.presenter = presenter;
        this.factory = factory;
        this.activity = activity;
    }

    /**
     * Returns true when a dialog for an equal location is already open, so showDialog skips it.
     * Throws if that open dialog has a different handler id, because one location cannot serve two
     * handlers.
     */
    private boolean isAlreadyShown(DialogInstance di) {
        final Integer handler = di.handler;
        final Location location = di.location;

        for (DialogInstance dialog : dialogs) {
            if (location.equals(dialog.location)) {
                if (!ObjectsCompat.equals(handler, dialog.handler)) {
                    throw new IllegalStateException("show: " + location);
                }

                LOG.info("Location already shown: {}", dialog.location);
                return true;
            }
        }

        return false;
    }

    /**
     * Cancel goes to the presenter's onCancel and dismiss to onDialogDismissed. Saved dialog state
     * from a restore is applied once and then dropped, so a later show does not reapply it.
     */
    private Dialog createDialog(DialogInstance di, DialogPresenter dialogPresenter) {
        Dialog dialog = dialogPresenter.createDialog();
        dialog.setOwnerActivity(activity);
        dialog.setOnCancelListener(dialogPresenter::onCancel);
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(di, dialogInterface));

        Bundle dialogState = di.savedDialogState;
        if (dialogState != null) {
            di.savedDialogState = null;
            dialog.onRestoreInstanceState(dialogState);
        }

        return dialog;
    }

    /**
     * Creates the dialog's presenter from its location, using a child injector that carries the
     * owner and the handler. Fails when the location yields anything other than a DialogPresenter.
     * Restored state is handed over once; otherwise the shared empty bundle is passed.
     */
    private DialogPresenter bindPresenter(DialogInstance di) {
        Integer handler = di.handler;

        Screen location = di.location;
        ScopedResolver injector = createContext(getHandler(handler), getHandlerClass(handler));
        Presenter p = location.createPresenter(injector.getContext());
        if (!(p instanceof DialogPresenter)) {
            throw new IllegalStateException("DialogPresenter required for location " + location);
        }
        DialogPresenter dialogPresenter = (DialogPresenter) p;

        Bundle pendingState = di.pendingState;
        if (pendingState == null) {
            pendingState = EMPTY_BUNDLE;
        } else {
            di.pendingState = null;
        }
        dialogPresenter.create(location, presenter, injector, pendingState);

        return dialogPresenter;
    }

    /**
     * A null id means the owner presenter itself is the handler.
     */
    private Object getHandler(Integer handler) {
        if (handler == null) {
            return presenter;
        } else {
            Object h = handlers.get(handler);
            if (h == null) {
                throw new IllegalArgumentException("Handler not defined: " + handler);
            }
            return h;
        }
    }

    /**
     * A null id maps to Presenter.class, matching getHandler returning the owner.
     */
    private Class<?> getHandlerClass(Integer handler) {
        return handler != null ? handlerClasses.get(handler) : Presenter.class;
    }

    /**
     * Runs from the dismiss listener: the instance leaves the list and its presenter is destroyed
     * before the owner is told.
     */
    private void onDialogDismissed(DialogInstance dialogInstance, DialogInterface dialog) {
        removeDialog(dialogInstance);

        if (presenter instanceof DialogLifecycleListener) {
            ((DialogLifecycleListener) presenter).onDialogDismissed(dialogInstance.location);
        }
    }

    /**
     * Precondition: a fresh instance with no presenter or dialog yet. A duplicate location returns
     * without creating anything.
     */
    private void showDialog(final DialogInstance dialogInstance) {
        if (dialogInstance.dialog != null || dialogInstance.presenter != null) {
            throw new IllegalStateException();
        }

        if (isAlreadyShown(dialogInstance)) {
            return;
        }

        DialogPresenter dialogPresenter = bindPresenter(dialogInstance);
        // Adds the dialog presenter under the owner so tree-wide dispatch reaches it.
        presenter.addChild(dialogPresenter);

        Dialog dialog = createDialog(dialogInstance, dialogPresenter);
        dialog.show();

        // The instance is recorded only after show, so saveState only sees instances that have a
        // live dialog and presenter.
        dialogInstance.presenter = dialogPresenter;
        dialogInstance.dialog = dialog;
        dialogs.add(dialogInstance);

        // Hook runs once the dialog is visible and tracked.
        dialogPresenter.onDialogCreated(dialog);

        if (presenter instanceof DialogLifecycleListener) {
            ((DialogLifecycleListener) presenter).onDialogShown(dialogInstance.location);
        }
    }

    /**
     * Detaches and destroys the dialog presenter, then forgets the instance; it is not reused.
     */
    private void removeDialog(DialogInstance dialogInstance) {
        this.presenter.removeChild(dialogInstance.presenter);
        dialogInstance.presenter.destroy();
        dialogs.remove(dialogInstance);
    }

    /**
     * Child injector over factory that exposes the owner as dgm:owner and the handler as
     * dgm:handler under its class.
     */
    private ScopedResolver createContext(Object handler, Class<?> handlerClass) {
        NamedInjector context = new NamedInjector(factory);
        context.addNamed("dgm:owner", Presenter.class, presenter);
        context.addNamed("dgm:handler", handlerClass, handler);
        return context;

    }

    @Override
    public void show(ScreenLocation location) {
        showDialog(new DialogInstance(null, location));
    }

    @Override
    public void dispose() {
        // Leaves the registry first so the registry's saveState no longer includes this manager,
        // then dismisses each open dialog and empties the list.
        dialogManagers.unregister(this);

        for (DialogInstance dialog : dialogs) {
            dialog.dialog.dismiss();
        }

        dialogs.clear();
    }

    @Override
    public boolean isShowing() {
        return !dialogs.isEmpty();
    }

    /**
     * Key under which the registry stores this manager.
     */
    public Screen getLocation() {
        return presenter.getScreen();
    }

    /**
     * Replaces the list with the dialogs saved under dgm:d#1 to dgm:d#count and shows each again;
     * a missing entry within the count throws.
     */
    void restoreState(Bundle savedInstanceState) {
        dialogs.clear();
        int dialogCount = savedInstanceState.getInt("dgm:dlgs");
        for (int i = 1; i <= dialogCount; i++) {
            Bundle bundle = savedInstanceState.getBundle("dgm:d#" + i);
            showDialog(new DialogInstance(Objects.requireNonNull(bundle)));
        }
    }

    /**
     * Returns null when no dialog is open. Otherwise writes the count and one bundle per dialog
     * under 1-based keys; with two dialogs: dgm:dlgs=2, dgm:d#1, dgm:d#2.
     */
    Bundle saveState() {
        Bundle outState = null;
        if (!dialogs.isEmpty()) {
            outState = new Bundle();
            outState.putInt("dgm:dlgs", dialogs.size());

            int i = 1;
            for (DialogInstance dialog : dialogs) {
                outState.putBundle("dgm:d#" + i++, dialog.toBundle());
            }
        }
        return outState;
    }

    /**
     * One dialog's record: a fixed handler id and location, plus the live presenter and dialog
     * once shown, or the saved state waiting to be applied after a restore.
     */
    static final class DialogInstance {
        final Integer handler;
        final ScreenLocation location;

        Bundle pendingState;
        Bundle savedDialogState;

        DialogPresenter presenter;
        Dialog dialog;

        DialogInstance(Integer handler, ScreenLocation location) {
            this.handler = handler;
            this.location = location;
        }

        /**
         * Rebuilds from a bundle written by toBundle. The whole bundle becomes the presenter's
         * pending state, and the nested dh:dialog bundle becomes the dialog's state.
         */
        DialogInstance(Bundle savedState) {
            // A missing dh:handler key means the owner is the handler.
            this.handler = savedState.containsKey("dh:handler") ? savedState.getInt("dh:handler") : null;
            this.location = Location.fromParcelable(savedState.getParcelable("dh:location"));
            this.pendingState = savedState;
            this.savedDialogState = savedState.getBundle("dh:dialog");
        }

        /**
         * Needs a shown instance, because it reads the live dialog and presenter. The presenter
         * writes its own state into the same bundle that holds the dh: keys.
         */
        Bundle toBundle() {
            Bundle savedState = new Bundle();
            if (handler != null) {
                savedState.putInt("dh:handler", handler);
            }
            savedState.putParcelable("dh:location", Location.toParcelable(location));
            savedState.putBundle("dh:dialog", dialog.onSaveInstanceState());
            presenter.saveState(savedState);
            return savedState;
        }

        @Override
        public String toString() {
            return "DialogInstance{" +
                    "location=" + location +
                    '}';
        }
    }
}
