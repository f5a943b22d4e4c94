/*
 * Image view that scales the picture through its image matrix. A new drawable or a size change
 * refits the picture to the view, and a pinch changes the current matrix.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// ImageView of the photo viewer: the photo is fitted to the view, a pinch zooms it in and out.
public class ZoomImage extends AppCompatImageView {
    private ScaleGestureDetector detector;

    public ZoomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed, or the matrices set below would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The current matrix is copied and the copy is scaled, so a pinch adds to the
                // existing zoom and does not restart from the fitted size. A factor of 1.1
                // enlarges the picture by 10% while the point under the fingers stays in place.
                Matrix m = new Matrix(getImageMatrix());
                m.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(m);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // Before layout the width is 0, so the fit is skipped. onSizeChanged runs it again once
        // the view has a size.
        if (d == null || d.getIntrinsicWidth() <= 0 || getWidth() == 0)
            return;
        Matrix m = new Matrix();
        // CENTER uses the smaller scale and centres the result. For example, a 2000x1000 picture
        // in a 1000x1000 view is scaled by 0.5 to 1000x500 and moved down by 250.
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(m);
    }
}
