/*
 * Entry activity that does startup work and then hands straight off to MainActivity. It logs a
 * marker, checks the app version, counts this launch in SettingsStore and initialises GameSounds.
 * It then starts MainActivity with a fade and finishes itself, so Back never returns to it.
 */
package com.mimevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevel.app.MainActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchActivity extends AppCompatActivity {

    private static final Logger LOG = LoggerFactory.getLogger("LaunchActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.info("######## Startup marker");

        new AppUpdater(this).checkAppVersion();

        SettingsStore store = SettingsStore.getInstance(this);
        store.incrementInvocations();

        GameSounds.init(this);

        launchMainActivity();
    }

    private void launchMainActivity() {
        LOG.info("Launching main activity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // overridePendingTransition has to be called right after startActivity for the fade to
        // apply to this transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing here removes this activity from the back stack once MainActivity has been
        // started.
        finish();
    }

}
