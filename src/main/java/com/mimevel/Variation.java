/*
 * A fixed catalogue of puzzle variations, each holding a string resource id for its name, a key
 * and a pattern string. VARIATIONS lists them in a set order, and indexOfKey maps a key back to
 * its position in that array. getPuzzle parses the pattern through PuzzleFactory on its first call
 * and caches the resulting Board on the instance.
 */
package com.mimevel;

import com.mimevel.parser.PuzzleFactory;
import com.mimevel.puzzle.Board;
import com.mimevel.two.full.R;

public class Variation {

    public static final Variation STANDARD = new Variation(R.string.name_variation_standard, "standard_n",
            ".................................................................................");

    public static final Variation STANDARD_X = new Variation(R.string.name_variation_standard_x, "standard_x",
            ".................................................................................||X");

    public static final Variation STANDARD_HYPER = new Variation(R.string.name_variation_standard_hyper, "standard_h",
            ".................................................................................||H");

    public static final Variation STANDARD_PERCENT = new Variation(R.string.name_variation_standard_percent, "standard_p",
            ".................................................................................||P");

    public static final Variation STANDARD_COLOR = new Variation(R.string.name_variation_standard_color, "standard_c",
            ".................................................................................||C");

    public static final Variation SQUIGGLY = new Variation(R.string.name_variation_squiggly, "squiggly_n",
            ".................................................................................|111112333114122223144442223444455523666555333675558888677788889677779899666799999");

    public static final Variation SQUIGGLY_X = new Variation(R.string.name_variation_squiggly_x, "squiggly_x",
            ".................................................................................|111222233411123333411522223414556633444555666774455686799995886777798886779999888|X");

    public static final Variation SQUIGGLY_HYPER = new Variation(R.string.name_variation_squiggly_hyper, "squiggly_h",
            ".................................................................................|111112233111222233414222333444555563744456663745555666777888696778888999778899999|H");

    public static final Variation SQUIGGLY_PERCENT = new Variation(R.string.name_variation_squiggly_percent, "squiggly_p",
            ".................................................................................|111122222113114222313334424333555444663555744666555777686677797888699799888889999|P");

    public static final Variation SQUIGGLY_COLOR = new Variation(R.string.name_variation_squiggly_color, "squiggly_c",
            ".................................................................................|111122333411122223444112523464442533465555537665877737685899777688889997666889999|C");

    /**
     * Positions in this array are what indexOfKey returns, so reordering it changes the index that
     * each key maps to.
     */
    public static final Variation[] VARIATIONS = new Variation[] {
            STANDARD,
            STANDARD_X,
            STANDARD_HYPER,
            STANDARD_PERCENT,
            STANDARD_COLOR,
            SQUIGGLY,
            SQUIGGLY_X,
            SQUIGGLY_HYPER,
            SQUIGGLY_PERCENT,
            SQUIGGLY_COLOR,
    };

    private final int nameResId;
    private final String key;
    private final String pattern;
    /**
     * Loaded on the first call to getPuzzle and then reused; because each Variation is a static
     * constant, all callers share this one Board.
     */
    private Board puzzle;

    /**
     * Private, so the constants above are the only instances that can exist.
     */
    private Variation(int nameResId, String key, String pattern) {
        this.nameResId = nameResId;
        this.key = key;
        this.pattern = pattern;
    }

    /**
     * Keys are all distinct, so at most one entry matches; for example, "squiggly_n" gives 5,
     * while an unknown key or null gives -1, because equals(null) returns false.
     */
    public static int indexOfKey(String key) {
        for (int i = 0; i < VARIATIONS.length; i++) {
            if (VARIATIONS[i].key.equals(key)) {
                return i;
            }
        }

        return -1;
    }

    public String getKey() {
        return key;
    }

    public int getNameResId() {
        return nameResId;
    }

    public Board getPuzzle() {
        // Only the first call parses the pattern, and every later call returns the same cached
        // Board.
        if (puzzle == null) {
            puzzle = PuzzleFactory.load(pattern);
        }
        return puzzle;
    }
}
