/*
 * Hosts the screen stack: it applies the theme, inflates the container, puts the settings store
 * and game database into an injector for AppScreenManager, and seeds the main navigation screen on
 * a fresh start. On creation it keeps a snapshot of the settings map. When a result for request
 * code 0 comes back, it compares the current map with that snapshot and recreates the activity if
 * anything differs.
 */
package com.mimevel.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mimevel.GameSounds;
import com.mimevel.SettingsStore;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.inject.NamedInjector;
import com.mimevel.mvp.inject.TypeInjector;
import com.mimevel.mvp.screen.ScreenActivity;
import com.mimevel.mvp.screen.ScreenManager;
import com.mimevel.screens.MainNavigationScreen;
import com.mimevel.store.GameDatabase;
import com.mimevel.two.full.R;
import com.mimevel.util.DisplayUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Main activity. It inflates the container View that hosts the screens.
 */
public class MainActivity extends ScreenActivity {

	private static final Logger LOG = LoggerFactory.getLogger("MainActivity");

	private ScreenManager screens;
	private SettingsStore settings;
	private Map<String, ?> initialSettings;
	private GameDatabase gameStore;
	private FrameLayout root;

	private List<Screen> initialScreens() {
		return Collections.singletonList(new MainNavigationScreen());
	}

	private void checkSettingsChanged() {
		LOG.debug("onReturnedFromSettings()");
		final Map<String, ?> settingsMap = settings.getSettingsMap();
		// Map equality, so a change to any key or value, or an added or removed key, counts.
		final boolean changed = !settingsMap.equals(initialSettings);
		if (changed) {
			recreateActivity();
		}
	}

	public void recreateActivity() {
		// Posting to the main looper delays the recreate until the current callback has returned
		// instead of running it mid-callback.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(this::recreate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 0: {
				checkSettingsChanged();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		ThemeHelper.applyBaseTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		root = findViewById(R.id.root);
		// The window background is dropped; screens get the theme background from AppScreenManager
		// instead.
		getWindow().setBackgroundDrawable(null);

		LOG.debug("Window size: {}x{} dp", DisplayUtil.getScreenWidthDp(this), DisplayUtil.getScreenHeightDp(this));

		settings = SettingsStore.getInstance(this);
		gameStore = GameDatabase.getInstance(this);
		// This snapshot is what checkSettingsChanged compares against after the settings screen
		// returns.
		initialSettings = settings.getSettingsMap();

		TypeInjector injector = new NamedInjector(this);
        injector.addInferred(settings);
        injector.addInferred(gameStore);

		screens = new AppScreenManager(this, root, injector);
		setScreenManager(screens);

		// Only a fresh start seeds the stack; with saved state the manager is left as it is.
		if (savedInstanceState == null) {
			screens.setLocations(initialScreens());
		}

		// Read on every creation, so a recreate after a settings change applies the new sound
		// setting.
		GameSounds.setEnabled(settings.isSoundEffects());
	}
}
