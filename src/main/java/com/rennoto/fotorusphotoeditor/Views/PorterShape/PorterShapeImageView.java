package com.rennoto.fotorusphotoeditor.Views.PorterShape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only inside a shape. The shape is the drawable the layout
 * gives as android:src; every image set afterwards is masked by it.
 */
public class PorterShapeImageView extends ImageView {

    private Drawable shape;
    private final Paint maskPaint = new Paint();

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
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(layer);
    }
}
