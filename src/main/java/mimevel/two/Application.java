/*
 * Sets up app-wide state once per process start. AppConfig is initialized first, because
 * migrateVersion reads the version code from it. Next the current version code is stored and any
 * change is logged, and fullscreen permission for each orientation is decided from the screen's
 * size in dip and saved to AppSettings. Preference defaults from the settings XML are loaded
 * before ClickFeedback is initialized.
 */
package mimevel.two;

import mimevel.two.util.AppConfig;

import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mimevel.two.full.R;

public class Application extends android.app.Application {
  private static final String logTag = Application.class.getName();

  @Override
  public void onCreate() {
    super.onCreate();

    AppConfig.init(this);
    migrateVersion();
    applyFullscreenPolicy();


    // With readAgain set to true, the defaults are applied on every start, but only to keys that
    // have no stored value yet.
    PreferenceManager.setDefaultValues(this, R.xml.settings, true);

    ClickFeedback.init();
  }

  private void migrateVersion() {
    int newVersionCode = AppConfig.getVersionCode();
    // updateVersionCode returns the code stored before this call.
    int previousVersionCode = AppSettings.updateVersionCode(newVersionCode);
    // A stored code of 0 is not logged as an upgrade, so only a change between two real codes is
    // reported.
    if ((previousVersionCode != 0) && (newVersionCode != previousVersionCode)) {
      Log.i(logTag, "Updating app from version " + previousVersionCode + " to version " +
          newVersionCode);
    }
  }

  private void applyFullscreenPolicy() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    boolean isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
    // Sizes are normalized to portrait, with the shorter side as width. A 1920x1080 landscape
    // screen gives width 1080 and height 1920.
    int width = isLandscape ? displayMetrics.heightPixels : displayMetrics.widthPixels;
    int height = isLandscape ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    int widthDip = Math.round(width / displayMetrics.density);
    int heightDip = Math.round(height / displayMetrics.density);
    Log.d(logTag, "Width: " + width + " (" + widthDip + " dip), " + "height: " + height + " (" +
        heightDip + " dip), aspect: " + ((float) width / height));

    // At density 2.0, a 1920-pixel height is 960 dip, which is at least 505, so portrait
    // fullscreen is permitted. A 1080-pixel width is 540 dip, which is at least 345, so landscape
    // is permitted too.
    boolean permitPortraitFullscreen = heightDip >= 505;
    boolean permitLandscapeFullscreen = widthDip >= 345;
    Log.d(logTag, "Permit fullscreen mode: portrait = " + permitPortraitFullscreen +
        ", landscape = " + permitLandscapeFullscreen);

    AppSettings.setFullscreenPermitted(permitPortraitFullscreen, permitLandscapeFullscreen);
  }
}
