/*
 * Draws one bitmap through a Matrix that holds its position, scale and rotation, and edits that
 * matrix from touch input. The first draw fits and centres the bitmap. After that, ACTION_DOWN
 * picks a gesture from where the touch lands: the delete handle, the transform handle or the body.
 * ACTION_MOVE applies the gesture step by step, and ACTION_UP ends it, reporting a tap on the body
 * as an edit request. Listener calls go through the protected notify methods, so a subclass can
 * route them to its own listener type.
 */
package com.rennoto.fotorusphotoeditor.stickerviewNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture over the photo that one finger moves. In edit mode it shows a border, a delete
 * handle (top left) and a handle that scales and turns it (bottom right). A touch outside the
 * picture passes to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Gesture modes; 0 means no gesture is running.
     */
    private static final int MOVE = 1, TRANSFORM = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * False until the first draw with a known width sets the starting matrix. setBitmap clears it
     * so that a new bitmap is placed again.
     */
    private boolean placed;
    private boolean inEdit;
    private int mode;
    private boolean moved;
    /**
     * Values from the previous touch event. Each move applies the difference since that event, not
     * since the gesture began.
     */
    private float lastX, lastY, startDistance, startAngle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        // 12 dp in pixels, for example 24 px at density 2.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    protected void notifyDelete() {
        if (operationListener != null) operationListener.onDeleteClick();
    }

    protected void notifyEdit() {
        if (operationListener != null) operationListener.onEdit(this);
    }

    protected void notifyTop() {
        if (operationListener != null) operationListener.onTop(this);
    }

    /** The picture's corners on the view: left top, right top, right bottom, left bottom. */
    private float[] corners() {
        // Corner order matters: indices 0-1 are the delete handle and indices 4-5 the transform
        // handle.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] center() {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        if (!placed) {
            // Fits the bitmap to at most half the view's width and never enlarges it. Example: an
            // 800 px wide bitmap in a 1080 px view gives min(1, 540/800) = 0.675, so it is drawn
            // 540 px wide and centred.
            float scale = Math.min(1f, getWidth() / 2f / bitmap.getWidth());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] p = corners();
            borderPaint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last corner back to the first, closing the outline with
                // four lines.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            borderPaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], handleRadius, borderPaint);
            borderPaint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], handleRadius, borderPaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        // A handle counts as hit within 1.5 times its drawn radius, which is 36 px at density 2.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap coordinates, so the test still holds for a turned or
        // scaled sticker.
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first placement there is no matrix to hit-test, so touches pass through.
        if (bitmap == null || !placed) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                moved = false;
                // The delete handle is tested first, so where both handles overlap on a very small
                // sticker, delete wins.
                if (inEdit && near(x, y, p[0], p[1])) {
                    notifyDelete();
                    return true;
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    float[] c = center();
                    mode = TRANSFORM;
                    startDistance = (float) Math.hypot(x - c[0], y - c[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                } else if (inside(x, y)) {
                    mode = MOVE;
                    // Touching the body raises this view above its siblings before the move
                    // starts.
                    bringToFront();
                    notifyTop();
                } else {
                    // Declining ACTION_DOWN means no further events of this gesture come here, so
                    // they reach the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == TRANSFORM) {
                    // Scaling and rotating about the current centre keep that centre fixed on
                    // screen.
                    float[] c = center();
                    float distance = (float) Math.hypot(x - c[0], y - c[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                    if (startDistance > 0) {
                        // The scale is the ratio to the previous distance: 100 px to 120 px gives
                        // 1.2. The check skips scaling when the last distance was 0.
                        matrix.postScale(distance / startDistance, distance / startDistance, c[0], c[1]);
                    }
                    // atan2 wraps at ±180, so a step from 179 to -179 degrees rotates by -358,
                    // which lands the same as +2.
                    matrix.postRotate(angle - startAngle, c[0], c[1]);
                    startDistance = distance;
                    startAngle = angle;
                }
                // A step of more than 2 px marks the gesture as a drag. Without one, ACTION_UP
                // treats the body touch as a tap.
                moved |= Math.hypot(x - lastX, y - lastY) > 2;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MOVE && !moved) {
                    notifyEdit();
                }
                mode = 0;
                return true;
        }
        // Other actions are claimed only while a gesture is running.
        return mode != 0;
    }
}
