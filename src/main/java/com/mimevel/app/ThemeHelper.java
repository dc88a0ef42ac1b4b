/*
 * Shared setup run at the start of each activity's onCreate: it enables fullscreen, unlocks the
 * orientation and initialises sounds. When asked, it also applies the stored color theme, and
 * while sound effects are on it points the volume keys at the music stream.
 */
package com.mimevel.app;

import android.app.Activity;
import android.media.AudioManager;

import com.mimevel.GameSounds;
import com.mimevel.PaperStyles;
import com.mimevel.SettingsStore;

class ThemeHelper {
	public static void applyBaseTheme(Activity activity) {
		applyTheme(activity, true);
	}

	public static void applyTheme(Activity activity, boolean overrideColorTheme) {
		PaperStyles.enableFullscreen(activity);
		PaperStyles.unlockScreenOrientation(activity);

		GameSounds.init(activity);

		SettingsStore settings = SettingsStore.getInstance(activity);
		if (overrideColorTheme) {
			int colorThemeResourceId = settings.getColorTheme().resolveThemeRes(activity);
			// Zero is not a valid resource id, so in that case the activity keeps whatever theme
			// it already had.
			if (colorThemeResourceId != 0) {
				activity.setTheme(colorThemeResourceId);
			}
		}

		if (settings.isSoundEffects()) {
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
}
