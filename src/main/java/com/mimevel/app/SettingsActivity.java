/*
 * Settings activity that picks a preference fragment from the intent action, falling back to
 * general settings, plus a base fragment that walks the preference tree once it is created. That
 * walk makes every list preference show its XML summary joined with the label of its chosen entry,
 * and keeps it current on change. Several parties may listen to one preference, so
 * addChangeListener stacks listeners into a chain that calls them in order and stops at the first
 * rejection. Subclasses add their own listeners, click actions or removals after super.onCreate or
 * onActivityCreated. Back press refreshes the sound setting before playing the navigation sound.
 */
package com.mimevel.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.mimevel.GameSounds;
import com.mimevel.SettingsStore;
import com.mimevel.settings.BaseSettingsActivity;
import com.mimevel.two.full.R;
import com.google.android.material.snackbar.Snackbar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseSettingsActivity {

	public static abstract class BasePreferenceFragment extends BaseSettingsFragment {
		BasePreferenceFragment(int titleId, int xmlResId) {
			super(titleId, xmlResId);
		}

		private void bindListPreference(Preference preference) {
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				// The XML summary is captured once and reused as the prefix on every update, so
				// labels never pile up on top of earlier ones.
				CharSequence baseSummary = listPreference.getSummary();
				listenToChanges(listPreference, baseSummary);
				// Shows the stored value right away, before any change happens.
				updateSummary(listPreference, baseSummary, listPreference.getValue());
			}
		}

		/**
		 * Linear scan of entry values; a value not found, including null since equals(null) is
		 * false, gives -1.
		 */
		private int indexOfValue(ListPreference listPreference, String value) {
			int index = 0;
			for (CharSequence candidate : listPreference.getEntryValues()) {
				if (candidate.equals(value)) {
					return index;
				}

				index++;
			}

			return -1;
		}

		private boolean onListChanged(ListPreference listPreference, CharSequence baseSummary,
				Preference preference, Object newValue) {
			// Always true, so this listener never vetoes; whether the change is kept depends on
			// any other listeners in the chain.
			updateSummary(listPreference, baseSummary, (String) newValue);
			return true;
		}

		private void listenToChanges(final ListPreference listPreference, final CharSequence baseSummary) {
			addChangeListener(listPreference,
                    (preference, newValue) -> onListChanged(listPreference, baseSummary, preference, newValue));
		}

		private void bindGroup(PreferenceGroup group) {
			int length = group.getPreferenceCount();
			for (int i = 0; i < length; i++) {
				bindPreference(group.getPreference(i));
			}
		}

		private void bindPreference(Preference preference) {
			// Groups such as categories are recursed into, so list preferences at any depth are
			// bound.
			if (preference instanceof PreferenceGroup) {
				bindGroup((PreferenceGroup) preference);

			} else {
				bindListPreference(preference);
			}
		}

		private void updateSummary(ListPreference listPreference, CharSequence baseSummary, String newValue) {
			int index = indexOfValue(listPreference, newValue);
			// An unknown value falls back to the bare base summary.
			if (index == -1) {
				listPreference.setSummary(baseSummary);

			} else {
				Context context = getContext();
				CharSequence[] entries = listPreference.getEntries();
				// Entries and entry values are parallel arrays: the label sits at the index where
				// the value matched, and the format string joins the base summary with it.
				String summary = context.getString(R.string.summary_list_preference, baseSummary,
						entries[index]);
				listPreference.setSummary(summary);
			}
		}

		/**
		 * Three cases: with no listener the new one is set directly, an existing chain is appended
		 * to, and a single other listener is wrapped with the new one in a fresh chain, keeping
		 * the older one first.
		 */
		void addChangeListener(Preference preference, Preference.OnPreferenceChangeListener changeListener) {
			Preference.OnPreferenceChangeListener existingListener = preference.getOnPreferenceChangeListener();

			if (existingListener == null) {
				preference.setOnPreferenceChangeListener(changeListener);

			} else if (existingListener instanceof ChangeListenerChain) {
				((ChangeListenerChain) existingListener).addListener(changeListener);

			} else {
				ChangeListenerChain chain = new ChangeListenerChain();
				chain.addListener(existingListener);
				chain.addListener(changeListener);
				preference.setOnPreferenceChangeListener(chain);
			}
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			super.onCreatePreferences(savedInstanceState, rootKey);
			bindGroup(getPreferenceScreen());
		}
	}

	// Calls each listener in turn; the change is rejected as soon as one listener rejects it.
	private static final class ChangeListenerChain implements Preference.OnPreferenceChangeListener {
		/**
		 * Kept in the order added, which is also the order they are called.
		 */
		private List<Preference.OnPreferenceChangeListener> listeners = new ArrayList<>();

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			for (Preference.OnPreferenceChangeListener listener : listeners) {
				// Short-circuits: listeners after the one that rejects are not called.
				if (!listener.onPreferenceChange(preference, newValue)) {
					return false;
				}
			}

			return true;
		}

		void addListener(Preference.OnPreferenceChangeListener listener) {
			listeners.add(listener);
		}
	}

	public static final class SettingsPreferenceFragment extends BasePreferenceFragment {
        public SettingsPreferenceFragment() {
            super(R.string.pref_category_settings, R.xml.settings);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

			// The activity is resolved once here; the lambda below captures it.
			SettingsActivity activity = (SettingsActivity) requireActivity();

			Preference colorThemePreference = findPreference("color_theme_v4");
			// Added after super.onCreate, so if the theme entry is a list preference its summary
			// listener is already set and this one is chained after it.
			addChangeListener(colorThemePreference, (preference, newValue) -> {
                // Recreating reruns onCreate, where ThemeHelper applies the newly chosen color
                // theme.
                activity.recreate();
                return true;
            });
        }
    }

	public static final class ControlsPreferenceFragment extends BasePreferenceFragment {
		public ControlsPreferenceFragment() {
			super(R.string.pref_category_controls, R.xml.settings_controls);
		}
	}

	public static final class HintsPreferenceFragment extends BasePreferenceFragment {
		public HintsPreferenceFragment() {
			super(R.string.pref_category_hints, R.xml.settings_hints);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Activity activity = requireActivity();
			Preference clearHints = findPreference("reset_hints");
			// Clears the stored hints, then confirms with a snackbar on the content view;
			// returning true marks the click as handled.
			clearHints.setOnPreferenceClickListener(preference -> {
                SettingsStore settings = SettingsStore.getInstance(activity);
                settings.clearHints();

                View root = activity.findViewById(android.R.id.content);
                Snackbar.make(root, R.string.info_hints_have_been_reset, Snackbar.LENGTH_SHORT).show();

                return true;
            });
		}

	}

	public static final class AssistancePreferenceFragment extends BasePreferenceFragment {
		public AssistancePreferenceFragment() {
			super(R.string.pref_category_assistance, R.xml.settings_assistance);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Context context = requireContext();
			final SettingsStore settings = SettingsStore.getInstance(context);
			// The toggle reads and writes the assistance setting through this listener.
			setupToggle(new ToggleListener() {
                @Override
                public void setValue(boolean value) {
                    settings.setAssistance(value);
                }

                @Override
                public boolean getValue() {
                    return settings.isAssistance();
                }
            });
		}
	}

	public static final class LookAndFeelPreferenceFragment extends BasePreferenceFragment {
		public LookAndFeelPreferenceFragment() {
			super(R.string.pref_category_look_and_feel, R.xml.settings_look_and_feel);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			SettingsStore settings = SettingsStore.getInstance(requireContext());

			// Fullscreen entries are removed from the screen when the store reports that mode is
			// not permitted.
			if (!settings.isPermissionFullscreenPortrait()) {
				removePreferenceByKey("fullscreen_mode_portrait_v2");
			}

			if (!settings.isPermissionFullscreenLandscape()) {
				removePreferenceByKey("fullscreen_mode_landscape_v2");
			}
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger("SettingsActivity");

	@Override
	protected PreferenceFragmentCompat createDefaultFragment() {
		return new SettingsPreferenceFragment();
	}

	@Override
	protected PreferenceFragmentCompat createFragmentForAction(String action) {
		LOG.debug("createPreferenceFragment(action={})", action);

		// Any action not listed here yields null.
		switch (action) {
		case "mimevel.prefs.PREFS_CONTROLS":
			return new ControlsPreferenceFragment();
		case "mimevel.prefs.PREFS_ASSISTANCE":
			return new AssistancePreferenceFragment();
		case "mimevel.prefs.PREFS_HINTS":
			return new HintsPreferenceFragment();
		case "mimevel.prefs.PREFS_LOOK_AND_FEEL":
			return new LookAndFeelPreferenceFragment();
		}

		return null;
	}

	@Override
	public void onBackPressed() {
		// The sound flag is refreshed first, so a sound-effects change made on this screen applies
		// to this very back sound.
		GameSounds.setEnabled(SettingsStore.getInstance(this).isSoundEffects());
		GameSounds.playBackNavigation();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, the same order MainActivity uses.
		ThemeHelper.applyBaseTheme(this);
		super.onCreate(savedInstanceState);
	}
}
