/*
 * Shows the preference screen from XML and removes the fullscreen options the device does not
 * support. It then walks the preference tree recursively. For each ListPreference, the summary
 * written in XML is kept as a fixed prefix and shown together with the current entry's label, and
 * a SummaryChangeListener rebuilds it when the value changes.
 */
package mimevel.two;

import mimevel.two.base.PreferenceBaseActivity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.mimevel.two.full.R;

public class SettingsActivity extends PreferenceBaseActivity {

    public SettingsActivity() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // Each unsupported mode is removed from the general category, which must therefore be that
        // preference's parent.
        if (!AppSettings.isFullscreenPortraitSupported()) {
            final PreferenceCategory generalCategory = (PreferenceCategory) findPreference("category_general");
            Preference pref = findPreference("fullscreen_mode_portrait_v2");
            generalCategory.removePreference(pref);
        }

        if (!AppSettings.isFullscreenLandscapeSupported()) {
            final PreferenceCategory generalCategory = (PreferenceCategory) findPreference("category_general");
            Preference pref = findPreference("fullscreen_mode_landscape_v2");
            generalCategory.removePreference(pref);
        }

        initGroup(getPreferenceScreen());
    }

    private void initGroup(final PreferenceGroup group) {
        final int prefCount = group.getPreferenceCount();
        for (int i = 0; i < prefCount; i++) {
            initPreference(group.getPreference(i));
        }
    }

    private void initPreference(final Preference pref) {
        // Groups are recursed into, so list preferences nested at any depth are handled.
        if (pref instanceof PreferenceGroup) {
            initGroup((PreferenceGroup) pref);
        } else {
            initListPreference(pref);
        }
    }

    private void initListPreference(final Preference pref) {
        if (pref instanceof ListPreference) {
            final ListPreference listPref = (ListPreference) pref;
            // The XML summary is read once before it is overwritten, so later updates reuse it
            // instead of stacking entries onto the last summary.
            final CharSequence summaryFormat = listPref.getSummary();
            bindChangeListener(listPref, summaryFormat);
            final String initialValue = listPref.getValue();
            updateSummary(listPref, summaryFormat, initialValue);
        }
    }

    private void bindChangeListener(final ListPreference listPref, final CharSequence summaryFormat) {
        listPref.setOnPreferenceChangeListener(new SummaryChangeListener(this, listPref, summaryFormat));
    }

    /**
     * Package-visible so the change listener can call it with the value that is about to be set.
     */
    final void updateSummary(final ListPreference listPref, final CharSequence summaryFormat, final String newValue) {
        final int index = indexOfValue(listPref, newValue);
        // A value not found among the entry values, including null, leaves just the original
        // summary.
        if (index == -1) {
            listPref.setSummary(summaryFormat);
        } else {
            final CharSequence currentEntry = listPref.getEntries()[index];
            final Object[] summaryArgs = new Object[] { summaryFormat, currentEntry };
            // The summary_list_preference string combines the original summary and the label of
            // the chosen entry.
            listPref.setSummary(getResources().getString(R.string.summary_list_preference, summaryArgs));
        }
    }

    /**
     * Returns the position in entryValues, which lines up with getEntries. A null value never
     * matches.
     */
    private int indexOfValue(final ListPreference listPref, final String value) {
        int index = 0;
        for (final CharSequence v : listPref.getEntryValues()) {
            if (v.equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

}
