package com.mimevel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mimevel.app.MainActivity;
import d.a.b_2;
import d.a.c_2;

public class LaunchActivity extends AppCompatActivity {

    private static final b_2 LOG = c_2.i("LaunchActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.n("######## Startup marker");

        // These steps run before the main activity starts, each time the launcher activity is
        // created.
        new AppUpdater(this).checkAppVersion();

        SettingsStore store = SettingsStore.getInstance(this);
        store.incrementInvocations();

        GameSounds.init(this);

        launchMainActivity();
    }

    private void launchMainActivity() {
        LOG.j("Launching main activity");
        Intent intent = new Intent(this, MainActivity.class);
        // The transition must follow startActivity. finish removes this activity from the back
        // stack, so Back does not return here.
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

}
