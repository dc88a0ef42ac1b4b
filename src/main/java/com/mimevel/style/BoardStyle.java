/*
 * Holds the paints, colors and drawable ids used to draw a puzzle board, filled from a Builder
 * whose public fields carry defaults and can be changed before build. The constructor creates the
 * paints and copies the color arrays. The pair, triple and quad palettes must have exactly 2, 3
 * and 4 entries, or build throws. The paints are shared and mutable: the constructor leaves text
 * sizes at the Paint default and sets fixed stroke widths, so setTextSizes and updateStrokeWidths
 * must run with the current cell size before drawing. Stroke widths come from Scale functions of
 * the cell size in dp.
 */
package com.mimevel.style;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mimevel.puzzle.Style;
import com.mimevel.setting.SquigglePolicy;
import com.mimevel.setting.ValueMarkingPolicy;
import com.mimevel.two.full.R;
import com.mimevel.util.ColorWheel;
import com.mimevel.util.DisplayUtil;

public class BoardStyle {
	public static final class Builder {
		public static Scale linearScale(float s, float o) {
			return new LinearScale(s, o);
		}

		public boolean notesTopToBottom = true;
		/**
		 * getSymbol indexes this string directly, so value 0 gives '1' and values must stay below
		 * its length.
		 */
		public String symbols = "123456789";
		public boolean valueBold = false;
		public boolean noteBold = true;
		public boolean textBold = true;
		public int gridColor = 0xFF999093;
		public int strokeColor = 0xFF000000;
		public int defaultColor = 0x8888cc22;
		/**
		 * getColor wraps values around this array by modulo, so any nonempty length works.
		 */
		public int[] colors = { 0x55ff0000, 0x55000000, 0x5500ff00, 0x55808080, 0x5500ffff, 0x550000ff, 0x55ffff00, 0x55ff00ff, 0x55ffffff };
		public int noteColor = 0xFF003000;
		public int valueColor = 0xFF003000;
		public int textColor = 0xFF000000;
		public int highlightStrokeColor = 0xFFe00000;
		public int markedCellColor = 0x9000ff00;
		public int markedGivenCellColor = 0xb0ff0000;
		public int baseColor = 0xffffffff;
		public SquigglePolicy coloredRegions = SquigglePolicy.REASONABLE;
		/**
		 * The first pair color is 0, which is fully transparent.
		 */
		public int[] pairColors = { 0, 0x14000000 };
		/**
		 * Must yield exactly 3 colors here and 4 for quadColors, or the BoardStyle constructor
		 * throws.
		 */
		public int[] tripleColors = ColorWheel.generateEvenHues(0x50ff8888, 3);
		public int[] quadColors = ColorWheel.generateEvenHues(0x50ffff88, 4);
		public ValueMarkingPolicy highlightCurrentDigit = ValueMarkingPolicy.VALUES_AND_PENCIL;
		public int digitHighlightColor = 0xF0fff000;
		public int candidateHighlightColor = 0xf0ccc000;
		public int cellFlashColor = 0xFFa1de83;
		public int positiveFlashColor = 0xe07cb342;
		public int negativeFlashColor = 0xb0f44336;
		/**
		 * With a cell space of 40 dp the grid line is 0.0025*40+0.25 = 0.35 dp, which strokeWidth
		 * then clamps to at least 1 px.
		 */
		public Scale gridStroke = linearScale(0.0025f, 0.25f);
		public Scale highlightStroke = linearScale(0.0075f, 0.75f);
		public Scale outlineStroke = linearScale(0.0075f, 0.75f);
		public Scale selectionStroke = linearScale(0.00875f, 0.875f);
		public int congratsDrawable = R.drawable.default_congrats;
		public int pausedDrawable = R.drawable.default_paused;
		public Typeface typefaceNormal = Typeface.DEFAULT;
		public Typeface typefaceBold = Typeface.DEFAULT_BOLD;

		public BoardStyle build() {
			return new BoardStyle(this);
		}
	}

	private final boolean notesTopToBottom;
	private final String symbols;
	private final Paint valuePaint;
	private final Paint notePaint;
	private final Paint textPaint;
	private final Paint dimTextPaint;
	private final Paint gridPaint;
	private final Paint outlinePaint;
	private final int[] colors;
	private final int defaultColor;
	private final Paint highlightPaint;
	private final int markedCellColor;
	private final int markedGivenCellColor;
	private final int baseColor;
	private final SquigglePolicy coloredRegions;
	private final int[] pairColors;
	private final int[] tripleColors;
	private final int[] quadColors;
	private final ValueMarkingPolicy highlightCurrentDigit;
	private final int digitHighlightColor;
	private final int candidateHighlightColor;
	private final int cellFlashColor;
	private final int positiveFlashColor;
	private final int negativeFlashColor;
	private final Paint selectionPaint;
	private final Scale gridStroke;
	private final Scale highlightStroke;
	private final Scale outlineStroke;
	private final Scale selectionStroke;
	private final int congratsDrawable;
	private final int pausedDrawable;

	/**
	 * A length mismatch throws IllegalArgumentException, so a three-entry pairColors fails at
	 * build; the copy keeps later builder edits out of the style.
	 */
	private int[] copyArray(int[] array, int expectedCount) {
		if (array.length != expectedCount) {
			throw new IllegalArgumentException();
		}

		int[] result = new int[expectedCount];
		System.arraycopy(array, 0, result, 0, expectedCount);
		return result;
	}

	/**
	 * The scale works in dp; the result is converted to rounded px and floored at 1 px. For
	 * example, 0.35 dp at density 1 rounds to 0 or 1, and the max keeps it at 1 so the line never
	 * vanishes.
	 */
	private float strokeWidth(Context context, Scale scale, float space) {
		float w = scale.scale(space);
		w = DisplayUtil.dpToPxRounded(context, w);
		w = Math.max(w, 1);
		return w;
	}

	private Drawable loadDrawable(Context context, int resId) {
		Resources resources = context.getResources();
		return ResourcesCompat.getDrawable(resources, resId, null);
	}

	/**
	 * Value text is 81% of the smaller cell side, but notes are 33% of the height alone; a 60x80
	 * cell gives 48.6 and 26.4.
	 */
	public void setTextSizes(float cellW, float cellH) {
		float cellS = Math.min(cellW, cellH);
		float textSize = 0.81f * cellS;
		valuePaint.setTextSize(textSize);
		textPaint.setTextSize(textSize);
		dimTextPaint.setTextSize(textSize);
		float noteSize = 0.33f * cellH;
		notePaint.setTextSize(noteSize);
	}

	public void updateStrokeWidths(Context context, int cellW, int cellH) {
		// The space is the mean of cell width and height converted to dp; cells of 90 and 110 px
		// give 100 px before conversion.
		float space = DisplayUtil.pxToDp(context, (cellW + cellH) / 2f);
		gridPaint.setStrokeWidth(strokeWidth(context, gridStroke, space));
		highlightPaint.setStrokeWidth(strokeWidth(context, highlightStroke, space));
		outlinePaint.setStrokeWidth(strokeWidth(context, outlineStroke, space));
		selectionPaint.setStrokeWidth(strokeWidth(context, selectionStroke, space));
	}

	private BoardStyle(Builder builder) {
		this.notesTopToBottom = builder.notesTopToBottom;
		this.symbols = builder.symbols;
		final boolean valueBold = builder.valueBold;
		final boolean noteBold = builder.noteBold;
		boolean textBold = builder.textBold;

		gridPaint = new Paint();
		// Placeholder widths; updateStrokeWidths replaces all four stroke widths.
		gridPaint.setStrokeWidth(1);
		gridPaint.setAntiAlias(false);
		gridPaint.setColor(builder.gridColor);
		gridPaint.setStrokeCap(Paint.Cap.BUTT);

		outlinePaint = new Paint();
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.FILL);
		outlinePaint.setColor(builder.strokeColor);

		defaultColor = builder.defaultColor;

		// Unlike the palettes, this array is copied at any length without a check.
		colors = new int[builder.colors.length];
		System.arraycopy(builder.colors, 0, colors, 0, builder.colors.length);

		Typeface fontNormal = builder.typefaceNormal;
		Typeface fontBold = builder.typefaceBold;

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(builder.valueColor);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTypeface(valueBold ? fontBold : fontNormal);

		notePaint = new Paint();
		notePaint.setAntiAlias(true);
		notePaint.setColor(builder.noteColor);
		notePaint.setTextAlign(Paint.Align.CENTER);
		notePaint.setTypeface(noteBold ? fontBold : fontNormal);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(builder.textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(textBold ? fontBold : fontNormal);

		// Copied after textPaint is fully set up, so it inherits color, font and alignment; later
		// size changes don't follow, which is why setTextSizes sets both.
		dimTextPaint = new Paint(textPaint);
		dimTextPaint.setAlpha(128);

		highlightPaint = new Paint();
		highlightPaint.setStrokeWidth(2);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(builder.highlightStrokeColor);
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeCap(Paint.Cap.BUTT);

		markedCellColor = builder.markedCellColor;
		markedGivenCellColor = builder.markedGivenCellColor;

		selectionPaint = new Paint();
		selectionPaint.setStrokeWidth(3);
		selectionPaint.setAntiAlias(true);
		// The selection stroke shares its color with the outline.
		selectionPaint.setColor(builder.strokeColor);
		selectionPaint.setStyle(Paint.Style.STROKE);

		baseColor = builder.baseColor;
		coloredRegions = builder.coloredRegions;
		pairColors = copyArray(builder.pairColors, 2);
		tripleColors = copyArray(builder.tripleColors, 3);
		quadColors = copyArray(builder.quadColors, 4);
		highlightCurrentDigit = builder.highlightCurrentDigit;
		digitHighlightColor = builder.digitHighlightColor;
		candidateHighlightColor = builder.candidateHighlightColor;
		cellFlashColor = builder.cellFlashColor;
		positiveFlashColor = builder.positiveFlashColor;
		negativeFlashColor = builder.negativeFlashColor;
		gridStroke = builder.gridStroke;
		highlightStroke = builder.highlightStroke;
		outlineStroke = builder.outlineStroke;
		selectionStroke = builder.selectionStroke;
		congratsDrawable = builder.congratsDrawable;
		pausedDrawable = builder.pausedDrawable;
	}

	public int getBaseColor() {
		return baseColor;
	}

	public Paint getOutlinePaint() {
		return outlinePaint;
	}

	public Paint getGridPaint() {
		return gridPaint;
	}

	public Paint getValuePaint() {
		return valuePaint;
	}

	public Paint getNotePaint() {
		return notePaint;
	}

	public Paint getTextPaint(boolean dim) {
		return dim ? dimTextPaint : textPaint;
	}

	public boolean isNotesTopToBottom() {
		return notesTopToBottom;
	}

	public char getSymbol(int value) {
		// Values outside the symbol string throw StringIndexOutOfBoundsException.
		return symbols.charAt(value);
	}

	public boolean allowsColoredRegions(Style style) {
		return coloredRegions.allows(style);
	}

	public int getColor(Style style, int value) {
		// Only the two color styles use the palette: value 10 with nine colors gives index 1.
		// Every other style gets defaultColor.
		if (style == Style.STANDARD_COLOR || style == Style.SQUIGGLY_COLOR) {
			return colors[value % colors.length];
		}

		return defaultColor;
	}

	// Picks from the palette matching the group size; other sizes wrap around the four-color palette.
	public int pickColor(int value, int size) {
		switch (size) {
		case 2:
			// Within a known size the value indexes the palette directly, so a pair value must be
			// 0 or 1.
			return pairColors[value];
		case 3:
			return tripleColors[value];
		case 4:
			return quadColors[value];
		}

		// For example, size 5 with value 6 gives index 6 % 4 = 2.
		return quadColors[value % 4];
	}

	public Paint getHighlightPaint() {
		return highlightPaint;
	}

	public Paint getSelectionPaint() {
		return selectionPaint;
	}

	public int getMarkedCellColor() {
		return markedCellColor;
	}

	public int getMarkedGivenCellColor() {
		return markedGivenCellColor;
	}

	public int getNegativeFlashColor() {
		return negativeFlashColor;
	}

	public int getCellFlashColor() {
		return cellFlashColor;
	}

	public int getPositiveFlashColor() {
		return positiveFlashColor;
	}

	public ValueMarkingPolicy getHighlightCurrentDigit() {
		return highlightCurrentDigit;
	}

	public int getDigitHighlightColor() {
		return digitHighlightColor;
	}

	public int getCandidateHighlightColor() {
		return candidateHighlightColor;
	}

	public Drawable getCongratsDrawable(Context context) {
		// Each call loads a new drawable with no theme applied.
		return loadDrawable(context, congratsDrawable);
	}

	public Drawable getPausedDrawable(Context context) {
		return loadDrawable(context, pausedDrawable);
	}
}
