/*
 * Working replacement for the crop view library (not served by the registry), written from the
 * photo editor's calls: it shows a bitmap with a crop frame that a finger moves (inside) or
 * resizes (near a corner), keeps the frame at the chosen ratio, turns the image by quarter turns
 * and cuts out the frame's pixels at the image's own resolution.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropMode {FIT_IMAGE, FREE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, CIRCLE, CUSTOM}

    /**
     * Only quarter turns either way exist here; the library's RotateDegrees also offers 180 and
     * 270 degree turns.
     */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private CropMode mode = CropMode.FREE;
    private float ratioX = 1, ratioY = 1;
    /** The frame in the bitmap's pixels. */
    private final RectF frame = new RectF();
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private int corner = -1;
    private boolean dragging;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fitFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        switch (mode) {
            case SQUARE:
            case CIRCLE:
                setRatio(1, 1);
                break;
            case RATIO_3_4:
                setRatio(3, 4);
                break;
            case RATIO_4_3:
                setRatio(4, 3);
                break;
            case RATIO_9_16:
                setRatio(9, 16);
                break;
            case RATIO_16_9:
                setRatio(16, 9);
                break;
            default:
                fitFrame();
        }
    }

    public void setCustomRatio(int x, int y) {
        mode = CropMode.CUSTOM;
        setRatio(x, y);
    }

    private void setRatio(float x, float y) {
        ratioX = x;
        ratioY = y;
        fitFrame();
    }

    private boolean fixedRatio() {
        return mode != CropMode.FREE && mode != CropMode.FIT_IMAGE;
    }

    /** The largest frame of the mode's ratio, centred on the image. */
    private void fitFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedRatio()) {
            if (w * ratioY > h * ratioX) {
                w = h * ratioX / ratioY;
            } else {
                h = w * ratioY / ratioX;
            }
        }
        frame.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    /**
     * The turned bitmap replaces the old one and the frame is refitted at once, with no turning
     * animation.
     */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left)), top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (mode != CropMode.CIRCLE) {
            return cropped;
        }
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return circle;
    }

    /**
     * Only the dimmed outside, the frame line and, in circle mode, an oval are drawn; the library
     * also draws corner handles and guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF view = new RectF(frame);
        getImageMatrix().mapRect(view);
        canvas.save();
        canvas.clipRect(view, android.graphics.Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        canvas.restore();
        if (mode == CropMode.CIRCLE) {
            canvas.drawOval(view, line);
        }
        canvas.drawRect(view, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float slop = 24 * getResources().getDisplayMetrics().density / Math.max(1e-3f, getImageMatrix().mapRadius(1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float[] xs = {frame.left, frame.right, frame.right, frame.left};
                float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(p[0] - xs[i], p[1] - ys[i]) <= slop) corner = i;
                }
                dragging = corner < 0 && frame.contains(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                return corner >= 0 || dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, p[0] - lastX));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, p[1] - lastY));
                    frame.offset(dx, dy);
                } else if (corner >= 0) {
                    resizeTo(Math.max(0, Math.min(bitmap.getWidth(), p[0])), Math.max(0, Math.min(bitmap.getHeight(), p[1])));
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            default:
                corner = -1;
                dragging = false;
                return true;
        }
    }

    /** Moves the held corner to (x, y); the opposite corner stays, the ratio is kept. */
    private void resizeTo(float x, float y) {
        float ax = corner == 0 || corner == 3 ? frame.right : frame.left;
        float ay = corner < 2 ? frame.bottom : frame.top;
        float w = Math.max(16, Math.abs(x - ax)), h = Math.max(16, Math.abs(y - ay));
        if (fixedRatio()) {
            h = w * ratioY / ratioX;
            float maxH = corner < 2 ? ay : bitmap.getHeight() - ay;
            if (h > maxH) {
                h = maxH;
                w = h * ratioX / ratioY;
            }
        }
        float left = corner == 0 || corner == 3 ? ax - w : ax;
        float top = corner < 2 ? ay - h : ay;
        frame.set(left, top, left + w, top + h);
    }
}
