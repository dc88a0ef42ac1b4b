/*
 * Presenter that hosts a master area and a detail ViewManager inside a FrameLayout. Its saved
 * state holds the "md:master" bundle from getMasterState and the "md:detail" parcelable from the
 * view manager. onBindView runs in a fixed order: find the container, create the manager, create
 * the master, restore the detail, then call onCreateDetail. When no container exists, the detail
 * state is kept pending so it still survives a save.
 */
package com.mimevel.mvp.masterdetail;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.ViewManager;
import com.mimevel.navigation.Navigator;

public abstract class MasterDetailFragment extends Presenter {
    @Inject
    private AppCompatActivity activity;
    private ViewManager viewManager;

    private Parcelable pendingDetailState;

    /**
     * Stays null when findLayout returned null.
     */
    protected Navigator masterContent;

    protected abstract FrameLayout findLayout(ViewFinder finder);

    protected abstract void onCreateMaster(ViewFinder finder, Bundle savedInstanceState);

    protected void onCreateDetail(ViewFinder finder, Bundle savedInstanceState) {
        // subclasses can override
    }

    protected ViewManager createViewManager(AppCompatActivity activity, FrameLayout container) {
        return new MasterPresenter(activity, container, this);
    }

    protected Bundle getMasterState() {
        return null;
    }

    @Override
    protected final void onBindView(ViewFinder finder, Bundle savedInstanceState) {
        FrameLayout container = findLayout(finder);
        // Without a container no view manager is created, and the detail state is kept aside so it
        // can still be saved.
        if (container != null) {
            viewManager = createViewManager(activity, container);
            masterContent = viewManager.getNavigator();
        }

        // The master bundle is null on a fresh start.
        Bundle masterState = savedInstanceState == null ? null : savedInstanceState.getBundle("md:master");
        onCreateMaster(finder, masterState);

        Parcelable detailState = savedInstanceState == null ? null : savedInstanceState.getParcelable("md:detail");
        pendingDetailState = detailState;
        if (viewManager != null) {
            viewManager.restoreState(detailState, null);
            // The view manager now owns the restored state, so the pending copy is dropped.
            pendingDetailState = null;
        }

        // onCreateDetail receives the master bundle, not the detail parcelable.
        onCreateDetail(finder, masterState);
    }

    protected void onRestoreDetail(Bundle masterState) {
        // Subclasses can override
    }

    @Override
    protected final void onRestoreArgs(Bundle arguments) {
        // Only the "md:master" bundle from the arguments reaches onRestoreDetail.
        Bundle masterState = arguments == null ? null : arguments.getBundle("md:master");
        onRestoreDetail(masterState);
    }

    @Override
    protected final Bundle onSaveInstanceState() {
        Bundle args = new Bundle();
        // With the default getMasterState this stores a null bundle.
        args.putBundle("md:master", getMasterState());
        args.putParcelable("md:detail", getDetailState());
        return args;
    }

    private Parcelable getDetailState() {
        // E.g. with no container, a saved detail parcelable X goes into pendingDetailState on bind
        // and comes back out unchanged on the next save.
        return viewManager == null ? pendingDetailState : viewManager.saveState();
    }
}
