/*
 * Shows the screen after a puzzle is solved. The layout id goes to BaseLayoutActivity through the
 * constructor, and onCreate then works on the inflated views. It gives the scrap container a
 * background built from its own padding and fills the statistic fields from the launching intent's
 * extras. It also connects the dismiss and next-puzzle buttons to listeners that receive this
 * activity, then reports the screen to Tracker.
 */
package mimevel.two;

import mimevel.two.base.BaseLayoutActivity;
import mimevel.two.util.TimeFormat;
import mimevel.two.util.Tracker;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimevel.two.full.R;

public class CongratsActivity extends BaseLayoutActivity {
  public CongratsActivity() {
    super(R.layout.congrats);
  }

  private Button dismissButton;
  private Button nextPuzzleButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = findViewById(R.id.congrats_scrap);
    // Padding is passed in top, right, bottom, left order so that the generated drawable matches
    // the view's existing insets.
    view.setBackgroundDrawable(ScrapBackground.createDrawable(getResources(),
        view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom(), view
            .getPaddingLeft()));

    showStatistics();

    dismissButton = (Button) findViewById(R.id.buttonDismissCongrats);
    // The listener receives this activity, so the click is handled outside this class.
    dismissButton.setOnClickListener(new DismissListener(this));

    nextPuzzleButton = (Button) findViewById(R.id.buttonNextPuzzle);
    nextPuzzleButton.setOnClickListener(new NextPuzzleListener(this));

    Tracker.track(this);
  }

  private void showStatistics() {
    // Every value comes from an extra keyed by ExtraKeys. Bundle.getLong and getInt return 0 for a
    // missing key, so an absent time is formatted as 0.
    Bundle extras = getIntent().getExtras();
    String title = extras.getString(ExtraKeys.STATISTICS_TITLE);
    long yourTime = extras.getLong(ExtraKeys.YOUR_TIME);
    int numPuzzlesSolved = extras.getInt(ExtraKeys.PUZZLES_SOLVED);
    long bestTime = extras.getLong(ExtraKeys.FASTEST_TIME);
    long avgTime = extras.getLong(ExtraKeys.AVERAGE_TIME);
    long worstTime = extras.getLong(ExtraKeys.SLOWEST_TIME);

    ((TextView) findViewById(R.id.congratsYourTime)).setText(TimeFormat.format(yourTime));
    ((TextView) findViewById(R.id.congratsStatisticsTitle)).setText(Html.fromHtml(title));
    ((TextView) findViewById(R.id.congratsStatisticsPuzzlesSolved)).setText(String
        .valueOf(numPuzzlesSolved));
    ((TextView) findViewById(R.id.congratsStatisticsFastestTime)).setText(TimeFormat.format(bestTime));
    ((TextView) findViewById(R.id.congratsStatisticsAverageTime)).setText(TimeFormat.format(avgTime));
    ((TextView) findViewById(R.id.congratsStatisticsSlowestTime)).setText(TimeFormat.format(worstTime));
  }
}
