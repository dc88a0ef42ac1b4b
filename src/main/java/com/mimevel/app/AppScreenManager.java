/*
 * Extends the screen manager so each inflated screen without its own background gets the theme
 * background, screens slide by navigation direction, and option-menu icons are shown and tinted.
 * The background drawable is built once from the stored color theme and cached in a field, so all
 * screens lacking a background share that one instance. The flow environment it creates is a
 * Navigator, which turns navigation requests into stack changes.
 */
package com.mimevel.app;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import com.mimevel.SettingsStore;
import com.mimevel.mvp.FlowScreen;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.inject.ScopedResolver;
import com.mimevel.mvp.screen.ScreenManager;
import com.mimevel.navigation.Direction;
import com.mimevel.two.full.R;
import com.mimevel.util.MenuIconTinter;

public class AppScreenManager extends ScreenManager {

	private Drawable background;
	private final MenuIconTinter menuHelper;

	public AppScreenManager(AppCompatActivity activity,
                            FrameLayout root,
                            ScopedResolver resolver) {
		super(activity, root, resolver);

		// One tinter, built with the root's context, is reused on every menu prepare.
		this.menuHelper = new MenuIconTinter(root.getContext());
		setDefaultLayoutId(R.layout.screen);
	}

	private Drawable createBackground(Context context) {
		SettingsStore settings = SettingsStore.getInstance(context);
		return settings.getColorTheme().createBackground(context);
	}

	private Drawable getBackground(Context context) {
		// Built on the first screen that needs it; later calls return the cached drawable, so a
		// theme change is only seen by a new manager.
		if (background == null) {
			background = createBackground(context);
		}
		return background;
	}

	private void applyBackground(View view) {
		// A background set by the screen's own layout is kept; only bare views get the theme one.
		if (view.getBackground() == null) {
			view.setBackground(getBackground(view.getContext()));
		}
	}

	private void enableMenuIcons(Menu menu) {
		if (menu instanceof MenuBuilder) {
			((MenuBuilder) menu).setOptionalIconsVisible(true);
		}
	}

	@Override
	protected void onEnter(Screen screen, Direction direction, Presenter presenter, View view) {
		super.onEnter(screen, direction, presenter, view);
	}

	@Override
	protected View inflateScreen(Screen screen, ViewGroup parent) {
		View view = super.inflateScreen(screen, parent);
		applyBackground(view);

		return view;
	}

	@Override
	protected FlowScreen newEnvironment() {
		return new Navigator();
	}

	@Override
	protected Animator createEnterAnimator(Screen from, Screen to, Direction direction) {
		// Only forward moves animate the entering screen; every other direction gets no enter
		// animator.
		if (!isForward(direction)) {
			return null;
		}

		return cloneAnimator(R.animator.screen_forward_enter);
	}

	@Override
	protected Animator createExitAnimator(Screen from, Screen to, Direction direction) {
		// The mirror of createEnterAnimator: only non-forward moves animate the leaving screen.
		if (isForward(direction)) {
			return null;
		}

		return cloneAnimator(R.animator.screen_backward_exit);
	}

	@Override
	public void dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Icons are enabled before the screens add their items, and only when the menu is a
		// MenuBuilder, the one type that offers the switch.
		enableMenuIcons(menu);
		super.dispatchCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void dispatchPrepareOptionsMenu(Menu menu) {
		// Tinting runs after the screens' own prepare step, so items they add or change there are
		// tinted too.
		super.dispatchPrepareOptionsMenu(menu);
		menuHelper.tintMenu(menu);
	}
}
