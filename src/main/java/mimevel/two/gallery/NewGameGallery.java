/*
 * Gallery whose measured size is the plain size of each incoming spec, whatever its mode, and
 * whose children are made square with sides equal to that measured height.
 */
package mimevel.two.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NewGameGallery extends GalleryBase {

    public NewGameGallery(Context context) {
        super(context);
    }

    public NewGameGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGameGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // remember the measure specs
        heightSpec = heightMeasureSpec;
        widthSpec = widthMeasureSpec;
    }

    @Override
    protected void makeChildSquare(View child, GalleryLayoutParams lp) {
        // The width is set from the height too, so the child stays square even in a wide gallery.
        // This reads the measured height, so it needs a finished onMeasure.
        lp.height = getMeasuredHeight();
        lp.width = getMeasuredHeight();
    }

}
