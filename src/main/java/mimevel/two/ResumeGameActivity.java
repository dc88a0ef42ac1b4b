/*
 * Lists saved games from the database through a cursor adapter, letting the activity manage the
 * cursor's lifecycle. A click handled by the item listener calls openSavedGame, which looks the
 * game up and starts MimevelActivity in resume mode with its source id and number, then closes
 * this list. On displays shorter than 376dp the screen title is hidden.
 */
package mimevel.two;

import mimevel.two.base.ListLayoutActivity;
import mimevel.two.db.MimevelDbHelper;
import mimevel.two.db.SavedGame;
import mimevel.two.util.DensityUtil;
import mimevel.two.util.Tracker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mimevel.two.full.R;

public class ResumeGameActivity extends ListLayoutActivity {

    private static final String TAG = ResumeGameActivity.class.getName();

    MimevelDbHelper dbHelper;

    /**
     * Wall-clock milliseconds of the most recent onResume.
     */
    long resumedAt;

    public ResumeGameActivity() {
        super(R.layout.resume_game);
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        dbHelper = new MimevelDbHelper(this);
        if (DensityUtil.getDisplayHeightDp() < 376) {
            findViewById(R.id.screenTitle).setVisibility(View.GONE);
        }

        final Cursor cursor = dbHelper.querySavedGames();
        // The activity manages the cursor, deactivating, requerying and closing it with its own
        // lifecycle.
        startManagingCursor(cursor);
        setListAdapter(new ResumeGameAdapter(this, cursor));

        final ListView lv = getListView();
        lv.setVerticalFadingEdgeEnabled(true);
        lv.setAlwaysDrawnWithCacheEnabled(true);
        lv.setOnItemClickListener(new ResumeItemClickListener(this));

        Tracker.track(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    void openSavedGame(final long savedGameId) {
        // Only the puzzle source id and number travel in the intent; the RESUME flag tells the
        // game activity to continue rather than start fresh.
        final SavedGame savedGame = dbHelper.getSavedGame(savedGameId);

        final Intent launchIntent = new Intent(this, MimevelActivity.class);
        launchIntent.putExtra(ExtraKeys.PUZZLE_SOURCE_ID, savedGame.puzzleSourceId);
        launchIntent.putExtra(ExtraKeys.PUZZLE_NUMBER, savedGame.puzzleNumber);
        launchIntent.putExtra(ExtraKeys.RESUME, true);
        startActivity(launchIntent);
        finish();
    }
}
