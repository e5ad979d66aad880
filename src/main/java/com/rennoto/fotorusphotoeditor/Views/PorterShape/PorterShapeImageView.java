package com.rennoto.fotorusphotoeditor.Views.PorterShape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only inside a shape. The shape is the drawable the layout
 * gives as android:src, drawn in a centred square half the view's shorter side; every image set
 * afterwards is masked by it. Moving or scaling the parent moves the shape, while the image stays
 * where the picture laid out under it is.
 */
public class PorterShapeImageView extends ImageView {

    private Drawable shape;
    private final Paint maskPaint = new Paint();
    private final Matrix undoParentMove = new Matrix();

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape = getDrawable();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        int side = Math.min(getWidth(), getHeight()) / 2;
        int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        shape.setBounds(left, top, left + side, top + side);
        shape.draw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        ((View) getParent()).getMatrix().invert(undoParentMove);
        canvas.concat(undoParentMove);
        super.onDraw(canvas);
        canvas.restoreToCount(layer);
    }
}
