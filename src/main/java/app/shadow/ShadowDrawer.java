/*
 * Paints soft shadow gradients for arcs and rectangles onto a Canvas under a supplied Matrix.
 * setBaseColor splits one base color into three alpha levels, inner, middle and outer, and both
 * draw methods build their gradients from them: a RadialGradient for arcs and a LinearGradient for
 * rectangles. The color and stop arrays are static and are rewritten on every draw call, so all
 * instances share them and drawing from several threads at once would overwrite them mid-use. Each
 * draw saves the canvas, concatenates the matrix, paints, and then restores it.
 */
package app.shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowDrawer {

    /**
     * Filled with inner, middle and outer on each drawRectShadow call, and spread over the evenly
     * spaced stops below.
     */
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[] {0f, 0.5f, 1f};

    private static final int[] radialColors = new int[4];
    /**
     * Entries 1 and 2 are recomputed from the shadow width on every arc call, while entries 0 and
     * 3 keep their values of 0 and 1.
     */
    private static final float[] radialStops = new float[] {0f, 0f, 0.5f, 1f};

    /**
     * Reused for the pie-slice clip of the outward arc shadow and rewound before each such use, so
     * no stale segments carry over.
     */
    private final Path path = new Path();

    private final Paint clipPaint = new Paint();

    private int innerColor;
    private int middleColor;
    private int outerColor;

    /**
     * Solid paint in the outer color for callers that want a flat shadow; setBaseColor keeps it in
     * step with the gradients.
     */
    private final Paint shadowPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int baseColor) {
        // This can run before radialPaint is assigned because setBaseColor only touches
        // shadowPaint, which its field initializer has already created.
        setBaseColor(baseColor);

        clipPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        // Copies radialPaint, so both paints share the dither flag and the fill style.
        linearPaint = new Paint(radialPaint);
    }

    /**
     * The arcOval passed in is mutated: when the sweep is positive it grows by width on every
     * side, so the caller's rectangle changes too.
     */
    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF arcOval, int width, final float startAngle, final float sweepAngle) {
        // A negative sweep draws the shadow inside the oval instead of around it
        final boolean cutInner = sweepAngle < 0;

        Path path = this.path;

        // Inward case: the colors run from transparent at the center through inner, middle and
        // outer, so the darkest band lies at the oval's own edge.
        if (cutInner) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = innerColor;
            radialColors[2] = middleColor;
            radialColors[3] = outerColor;
        } else {
            path.rewind();
            path.moveTo(arcOval.centerX(), arcOval.centerY());
            path.arcTo(arcOval, startAngle, sweepAngle);
            path.close();
            arcOval.inset(-width, -width);
            // Colors are reversed here, so the most opaque outer color sits at the original edge
            // and fades to inner at the enlarged edge.
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = outerColor;
            radialColors[2] = middleColor;
            radialColors[3] = innerColor;
        }

        final float radius = arcOval.width() / 2f;
        // An empty or inverted oval has nothing to draw, and returning here also avoids dividing
        // by zero on the next line.
        if (radius <= 0) {
            return;
        }

        // The gradient band is width pixels wide at the rim; for example, width 10 and radius 50
        // give stop 1 - 10/50 = 0.8 and stops[2] = 0.8 + 0.2/2 = 0.9.
        float stop = 1f - width / radius;
        radialStops[1] = stop;
        radialStops[2] = stop + (1f - stop) / 2f;

        Paint paint = this.radialPaint;
        Shader shader = new RadialGradient(arcOval.centerX(), arcOval.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        canvas.save();
        canvas.concat(matrix);

        if (!cutInner) {
            // Clipping out the slice leaves only the ring outside the original oval, so the shadow
            // never paints over the arc itself.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }
        // Passing useCenter as true draws a wedge reaching the center, and the gradient and clip
        // then shape it into a band.
        canvas.drawArc(arcOval, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    /**
     * Mutates rect: its top moves up by width and its bottom ends where it began; for example, top
     * 100, bottom 120 and width 8 become top 92, bottom 120.
     */
    public void drawRectShadow(android.graphics.Canvas canvas, android.graphics.Matrix matrix, android.graphics.RectF rect, int width) {
        rect.bottom = rect.bottom + width;
        rect.offset(0, -width);

        linearColors[0] = innerColor;
        linearColors[1] = middleColor;
        linearColors[2] = outerColor;

        // The gradient runs vertically from top to bottom, going from fully transparent to the
        // most opaque color at the original bottom.
        Shader shader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, linearPaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public void setBaseColor(int baseColor) {
        // Each level keeps the base RGB and replaces its alpha out of 255, so outer is the most
        // opaque, middle is faint and inner is fully transparent.
        outerColor = ColorUtils.setAlphaComponent(baseColor, 68);
        middleColor = ColorUtils.setAlphaComponent(baseColor, 20);
        innerColor = ColorUtils.setAlphaComponent(baseColor, 0);
        shadowPaint.setColor(outerColor);
    }
}
