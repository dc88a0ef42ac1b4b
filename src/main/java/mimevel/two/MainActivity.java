/*
 * Runs the main menu: three buttons are wired to listener objects that call back into
 * startResumeGame, startNewGame and startSettings. onCreate separates a first launch from a
 * recreation, which is either a configuration change or a self-restart marked by the RECREATE
 * extra, and runs launch-only setup and the game data loader only on a first launch. A snapshot of
 * the settings taken in onCreate is compared on resume and after the settings screen returns, and
 * any difference restarts the activity. The about dialog goes through the managed showDialog API,
 * and the hint helper's state is saved and restored with the instance state.
 */
package mimevel.two;

import mimevel.two.base.BaseLayoutActivity;
import mimevel.two.db.MimevelDbHelper;
import mimevel.two.db.GameDataLauncher;
import mimevel.two.hint.HintHelper;
import mimevel.two.util.AppConfig;
import mimevel.two.util.Tracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.mimevel.two.full.R;

import java.util.Map;

public class MainActivity extends BaseLayoutActivity {

    private static final String TAG = MainActivity.class.getName();

    /**
     * Taken once per instance and compared with fresh snapshots using Map.equals.
     */
    private Map settingsSnapshot;

    private Button resumeButton;
    private Button newGameButton;
    private Button settingsButton;

    private MimevelDbHelper dbHelper;
    private HintHelper hintHelper;

    public MainActivity() {
        super(R.layout.main);
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        settingsSnapshot = AppSettings.snapshot();

        // getLastNonConfigurationInstance returns the Boolean.TRUE retained below only after a
        // configuration change, so either signal marks a recreate.
        final boolean isRecreate = getIntent().getBooleanExtra(ExtraKeys.RECREATE, false) || getLastNonConfigurationInstance() != null;

        final int hintVersion = isRecreate ? AppSettings.initOnRecreate() : AppSettings.initOnLaunch();

        // The game data loader starts only on a first launch, not after a rotation or a settings
        // restart.
        if (!isRecreate) {
            GameDataLauncher.start(this);
        }

        dbHelper = new MimevelDbHelper(this);

        resumeButton = (Button) findViewById(R.id.resumeGameButton);
        resumeButton.setOnClickListener(new ResumeButtonListener(this));

        newGameButton = (Button) findViewById(R.id.selectNewGameButton);
        newGameButton.setOnClickListener(new NewGameButtonListener(this));

        settingsButton = (Button) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new SettingsButtonListener(this));

        hintHelper = new HintHelper(this);
        // State is restored before the check below, so an already-visible hint dialog suppresses
        // the launch result.
        if (savedState != null) {
            hintHelper.restoreState(savedState);
        }

        if (!isRecreate && !hintHelper.isDialogShowing()) {
            onLaunchResult(hintVersion);
        }

        Tracker.track(this);
    }

    private void onLaunchResult(final int result) {
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // non-null marks a configuration change, so onCreate treats it as a recreate
        return Boolean.TRUE;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning from a game or the resume screen updates whether
        // there is anything to resume.
        final boolean returnToGame = dbHelper.hasSavedGames();
        resumeButton.setEnabled(returnToGame);

        // if settings changed, restart
        if (!AppSettings.snapshot().equals(settingsSnapshot)) {
            restartActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }

        // hintHelper is always set in onCreate before any destroy, so it is not null-checked.
        hintHelper.dismiss();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        hintHelper.saveState(outState);
    }

    /**
     * Package-private so the button listener classes can call these.
     */
    void startResumeGame() {
        final Intent resumeGameIntent = new Intent(this, ResumeGameActivity.class);
        startActivity(resumeGameIntent);
    }

    void startNewGame() {
        final Intent newGameIntent = new Intent(this, NewGameActivity.class);
        startActivity(newGameIntent);
    }

    void startSettings() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        // Request code 0 is the one onActivityResult handles.
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item id 1 matches the case in onOptionsItemSelected.
        menu
                .add(0, 1, 0, aboutMessage())
                .setIcon(R.drawable.ic_menu_info_details);

        return super.onCreateOptionsMenu(menu);
    }

    private String aboutMessage() {
        final Resources res = getResources();
        return res.getString(R.string.menu_about, res.getString(R.string.app_name));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showAboutDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showAboutDialog() {
        // With dialog id 0, onCreateDialog builds the dialog once, and onPrepareDialog runs before
        // each showing.
        showDialog(0);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 0:
                return createAboutDialog();
        }
        // Any other id gets null.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                // The message TextView can be looked up here because the dialog has already been
                // created.
                setupAboutText((AlertDialog) dialog);
                break;
        }
    }

    private Dialog createAboutDialog() {
        final Resources res = getResources();

        final String appName = res.getString(R.string.app_name);

        // The about text is HTML filled with the app name and version; links in it become
        // clickable through setupAboutText.
        final Spanned text = Html.fromHtml(res.getString(R.string.about_text, appName, AppConfig.getVersion()));
        final String title = res.getString(R.string.dialog_title_about, appName);

        final AlertDialog result = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();

        // A tap outside does not close the dialog; the OK button or back does.
        result.setCanceledOnTouchOutside(false);
        ScrapBackground.apply(result);
        return result;
    }

    private void setupAboutText(final AlertDialog dialog) {
        final TextView text = (TextView) dialog.findViewById(android.R.id.message);
        // LinkMovementMethod lets taps follow links in the HTML message.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setTextColor(getResources().getColorStateList(android.R.color.primary_text_dark_nodisable));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result code is ignored, so every return from settings checks for changes.
        switch (requestCode) {
            case 0:
                restartIfSettingsChanged();
                break;
        }
    }

    private void restartIfSettingsChanged() {
        if (!AppSettings.snapshot().equals(settingsSnapshot)) {
            restartActivity();
        }
    }

    /**
     * Starts a new instance with RECREATE set, so its onCreate skips launch-only work, then
     * finishes this one so only one main screen remains.
     */
    private void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(ExtraKeys.RECREATE, true);
        startActivity(intent);
        finish();
    }
}
