/*
 * Gives settings activities a shared frame. onCreate sets the toolbar as the action bar with an up
 * arrow and, on first creation only, places the page chosen by the subclass in settings_content.
 * Subclasses map intent actions to pages. BaseSettingsFragment loads one preference XML, sets the
 * activity title and can bind a toolbar switch that enables or disables the whole page.
 */
package com.mimevel.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.mimevel.two.full.R;

/**
 * Hosts one settings page below a toolbar. The page comes from the intent's action, or is the
 * default page when the intent has no action or an unknown one.
 */
public abstract class BaseSettingsActivity extends AppCompatActivity {

    /**
     * State of a page's master switch, kept outside the page's own preferences.
     */
    public interface ToggleListener {
        void setValue(boolean value);

        boolean getValue();
    }

    /**
     * A page loaded from one preference XML, whose title becomes the activity title.
     */
    public static abstract class BaseSettingsFragment extends PreferenceFragmentCompat {
        /**
         * Both resource ids are fixed at construction and used each time the preferences are
         * created.
         */
        private final int titleRes;
        private final int xmlRes;

        protected BaseSettingsFragment(int titleRes, int xmlRes) {
            this.titleRes = titleRes;
            this.xmlRes = xmlRes;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(xmlRes, rootKey);
            // The activity title follows whichever page is shown, since the activity hosts one
            // page at a time.
            requireActivity().setTitle(titleRes);
        }

        protected void removePreferenceByKey(String key) {
            // Searches nested groups too, so a key inside a category is also removed.
            getPreferenceScreen().removePreferenceRecursively(key);
        }

        /**
         * Shows the master switch in the toolbar. The page's preferences are enabled only while
         * it is on; each change is handed to the listener.
         */
        protected void setupToggle(ToggleListener listener) {
            SwitchCompat toggle = requireActivity().findViewById(R.id.settings_toggle);
            boolean value = listener.getValue();
            // The switch is set before its listener is added, so this initial state is not
            // reported back through setValue.
            toggle.setChecked(value);
            getPreferenceScreen().setEnabled(value);
            toggle.setVisibility(View.VISIBLE);
            toggle.setOnCheckedChangeListener((button, checked) -> {
                listener.setValue(checked);
                getPreferenceScreen().setEnabled(checked);
            });
        }
    }

    protected abstract PreferenceFragmentCompat createDefaultFragment();

    protected abstract PreferenceFragmentCompat createFragmentForAction(String action);

    private PreferenceFragmentCompat createFragment(String action) {
        // A null action skips the lookup; an action the subclass does not know returns null and
        // falls back to the default page.
        PreferenceFragmentCompat fragment = action == null ? null : createFragmentForAction(action);
        return fragment == null ? createDefaultFragment() : fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreate the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_content, createFragment(getIntent().getAction()))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, returning to whatever lies below rather than to a
            // fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
