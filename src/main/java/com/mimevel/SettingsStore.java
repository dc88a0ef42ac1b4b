/*
 * Typed access to the app's default SharedPreferences through one lazily created instance. Getters
 * read the stored value on each call and use a default for absent keys; enums are stored by
 * constant name. Setters write through an editor with apply, so the in-memory value changes at
 * once while the disk write happens asynchronously. Several assistance-related getters return an
 * off value whenever the assistance switch is false, whatever their own keys hold. The store also
 * keeps the app version code, an invocation counter, per-hint toggles and fullscreen permissions.
 */
package com.mimevel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.mimevel.hint.HintMessage;
import com.mimevel.setting.ColorTheme;
import com.mimevel.setting.MistakeHighlight;
import com.mimevel.setting.MoveOrderStrategy;
import com.mimevel.setting.OrientationPolicy;
import com.mimevel.setting.RegionHighlight;
import com.mimevel.setting.SquigglePolicy;
import com.mimevel.setting.ValueMarkingPolicy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class SettingsStore {

    private static SettingsStore instance;
    /**
     * Static and set only by the constructor, which runs once, so the Context passed to later
     * getInstance calls is not used.
     */
    private static SharedPreferences prefs;

    /**
     * Only these keys are copied by getSettingsMap. Hint toggles, show_hints, the fullscreen
     * permissions, the version code and the invocation count are left out.
     */
    private static final String[] KEYS = {
            "use_phone_style_keypad",
            "fullscreen_mode_portrait_v2",
            "fullscreen_mode_landscape_v2",
            "screen_orientation_mode",
            "show_timer",
            "color_theme_v4",
            "colored_regions",
            "input_method_v2",
            "input_protect_cells",
            "input_retain_pencil_mode",
            "assistance",
            "auto_error_checking",
            "manual_error_checking",
            "highlight_current_digit",
            "highlight_keypad_digits",
            "flare_up_positions",
            "auto_pencil_erase",
            "enable_eliminate_pencil_marks_v2",
            "sound_effects",
            "left_handed_mode"
    };

    private SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Reads through getAll because the value may be stored as an Integer, and getLong would throw
     * ClassCastException on one. A missing key or any other type gives 0, which AppUpdater treats
     * as a new installation.
     */
    private long getVersionCode() {
        Object appVersionCode = prefs.getAll().get("app_version_code");
        if (appVersionCode instanceof Long) {
            return (long) appVersionCode;
        }
        if (appVersionCode instanceof Integer) {
            return (int) appVersionCode;
        }
        return 0;
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private <E extends Enum<E>> void setEnum(String key, E value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value stores null, which SharedPreferences treats as removing the key, so the
        // matching getter falls back to its default.
        String name = value == null ? null : value.name();
        editor.putString(key, name);
        editor.apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * defaultValue must be non-null: its class picks the enum type and its name is the fallback. A
     * stored name that matches no constant of that enum makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    private <E extends Enum<E>> E getEnum(String key, E defaultValue) {
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) defaultValue.getDeclaringClass();
        String name = prefs.getString(key, defaultValue.name());

        return Enum.valueOf(clazz, name);
    }

    /**
     * The first, unsynchronized check skips the lock once an instance exists. The second check
     * inside the lock stops two threads that both saw null from each building one. The Context is
     * checked for null on every call, though only the first call uses it.
     */
    public static SettingsStore getInstance(Context context) {
        Objects.requireNonNull(context);

        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore(context);
                }
            }
        }

        return instance;
    }

    /**
     * Both the global show_hints switch and the per-hint key, formed as "hint." plus the constant
     * name, must be true; a missing key counts as true.
     */
    public boolean isHintEnabled(HintMessage hint) {
        return getBoolean("show_hints", true)
                && getBoolean("hint." + hint.name(), true);
    }

    public boolean isShowTimer() {
        return getBoolean("show_timer", true);
    }

    public boolean isSoundEffects() {
        return getBoolean("sound_effects", true);
    }

    public boolean isUsePhoneStyleKeypad() {
        return getBoolean("use_phone_style_keypad", true);
    }

    public void clearHints() {
        // Matching keys are gathered first and then removed in one editor and one apply; if none
        // start with "hint.", no edit is made. Afterwards every hint reads as enabled, since
        // absent keys default to true, while show_hints is kept because it lacks the prefix.
        Set<String> hints = new HashSet<>();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith("hint.")) {
                hints.add(name);
            }
        }

        if (!hints.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String name : hints) {
                editor.remove(name);
            }
            editor.apply();
        }
    }

    public void setAssistance(boolean assistance) {
        setBoolean("assistance", assistance);
    }

    public void setColorTheme(ColorTheme theme) {
        setEnum("color_theme_v4", theme);
    }

    /**
     * Both keys are written in one editor; from then on hasFullscreenMode reports true.
     */
    public void setFullscreenModes(boolean portrait, boolean landscape) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fullscreen_mode_portrait_v2", portrait);
        editor.putBoolean("fullscreen_mode_landscape_v2", landscape);
        editor.apply();
    }

    public void setPermissionFullscreenModes(boolean permitPortrait, boolean permitLandscape) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("permission_fullscreen_mode_portrait", permitPortrait);
        editor.putBoolean("permission_fullscreen_mode_landscape", permitLandscape);
        editor.apply();
    }

    public void setHintEnabled(HintMessage message, boolean enabled) {
        setBoolean("hint." + message.name(), enabled);
    }

    /**
     * Returns the previous code, or 0 if none, and always stores the new one as a long, so later
     * reads take the Long branch. Example: a stored int 41 with new code 42 returns 41 and saves
     * 42L.
     */
    public long swapVersionCode(long newVersionCode) {
        long oldVersionCode = getVersionCode();
        prefs.edit().putLong("app_version_code", newVersionCode).apply();

        return oldVersionCode;
    }

    public SquigglePolicy getColoredRegions() {
        return getEnum("colored_regions", SquigglePolicy.REASONABLE);
    }

    /**
     * This and the other assistance-gated getters return their off value without reading their own
     * key, so the stored choice is kept and returns once assistance is switched back on.
     */
    public MistakeHighlight getAutoErrorChecking() {
        return isAssistance()
                ? getEnum("auto_error_checking", MistakeHighlight.ILLOGICAL)
                : MistakeHighlight.OFF;
    }

    public RegionHighlight getAutoPencilErase() {
        return isAssistance()
                ? getEnum("auto_pencil_erase", RegionHighlight.ALL_REGIONS)
                : RegionHighlight.OFF;
    }

    public ColorTheme getColorTheme() {
        return getEnum("color_theme_v4", ColorTheme.BRIGHT);
    }

    public ValueMarkingPolicy getHighlightCurrentDigit() {
        return isAssistance()
                ? getEnum("highlight_current_digit", ValueMarkingPolicy.VALUES_AND_PENCIL)
                : ValueMarkingPolicy.NEVER;
    }

    public MoveOrderStrategy getInputMethod() {
        return getEnum("input_method_v2", MoveOrderStrategy.DIGIT_FIRST);
    }

    public MistakeHighlight getManualErrorChecking() {
        return isAssistance()
                ? getEnum("manual_error_checking", MistakeHighlight.INCORRECT)
                : MistakeHighlight.OFF;
    }

    /**
     * Copies only keys from KEYS that are actually stored, so unset settings are missing from the
     * map rather than shown with defaults. Values keep their stored types.
     */
    public Map<String, ?> getSettingsMap() {
        Map<String, ?> allSettings = prefs.getAll();
        Map<String, Object> map = new HashMap<>();
        for (String key : KEYS) {
            if (allSettings.containsKey(key)) {
                map.put(key, allSettings.get(key));
            }
        }
        return map;
    }

    public OrientationPolicy getScreenOrientation() {
        return getEnum("screen_orientation_mode", OrientationPolicy.SENSOR);
    }

    /**
     * Checks only the portrait key; setFullscreenModes writes both keys together, so this one
     * stands for the pair.
     */
    public boolean hasFullscreenMode() {
        return prefs.contains("fullscreen_mode_portrait_v2");
    }

    /**
     * Counts from 1 when the key is absent; each call adds one and returns the new count.
     */
    public int incrementInvocations() {
        int invocations = prefs.getInt("invocations", 0) + 1;
        prefs.edit().putInt("invocations", invocations).apply();
        return invocations;
    }

    public boolean isAssistance() {
        return getBoolean("assistance", true);
    }

    public boolean isEliminatePencilMarks() {
        return isAssistance() && getBoolean("enable_eliminate_pencil_marks_v2", true);
    }

    public boolean isFlareUpPositions() {
        return isAssistance() && getBoolean("flare_up_positions", true);
    }

    /**
     * Returns true when landscape fullscreen is not permitted, so a denied permission forces
     * fullscreen rather than turning it off. Only a granted permission lets the stored mode,
     * default true, decide. isFullscreenPortrait follows the same rule.
     */
    public boolean isFullscreenLandscape() {
        return !isPermissionFullscreenLandscape()
                || getBoolean("fullscreen_mode_landscape_v2", true);
    }

    public boolean isFullscreenPortrait() {
        return !isPermissionFullscreenPortrait()
                || getBoolean("fullscreen_mode_portrait_v2", true);
    }

    public boolean isHighlightKeypadDigits() {
        return isAssistance() && getBoolean("highlight_keypad_digits", true);
    }

    public boolean isInputProtectCells() {
        return getBoolean("input_protect_cells", true);
    }

    public boolean isRetainPencilMode() {
        return getBoolean("input_retain_pencil_mode", false);
    }

    public boolean isLeftHandedMode() {
        return getBoolean("left_handed_mode", false);
    }

    /**
     * Defaults to false, so until AppUpdater stores the permissions, both fullscreen getters
     * return true.
     */
    public boolean isPermissionFullscreenLandscape() {
        return getBoolean("permission_fullscreen_mode_landscape", false);
    }

    public boolean isPermissionFullscreenPortrait() {
        return getBoolean("permission_fullscreen_mode_portrait", false);
    }

}
