/*
 * Keeps each stroke as a Path with its own Paint copy, in two lists that stay the same length,
 * index for index. A touch down snapshots the current brush into a new stroke, later moves extend
 * only the last path, and onDraw replays every stroke into an offscreen layer. The brush setters
 * change only the template paint, so they affect only strokes started afterwards.
 */
package com.rennoto.fotorusphotoeditor.PaintDraw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.rennoto.fotorusphotoeditor.R;

import java.util.ArrayList;

/**
 * Finger drawing over the photo. Each stroke keeps the style, colour and size chosen when it was
 * drawn; eraser strokes clear ink drawn before them, never the photo below this view.
 */
public class DrawingView extends View {

    /**
     * Indexed by setPaintColor; the constructor starts with the first entry.
     */
    private static final int[] COLORS = {R.color.b_color_1, R.color.b_color_2, R.color.b_color_3, R.color.b_color_4,
            R.color.b_color_5, R.color.b_color_6, R.color.b_color_7, R.color.b_color_8, R.color.b_color_9,
            R.color.b_color_10, R.color.b_color_11, R.color.b_color_12, R.color.b_color_13, R.color.b_color_14,
            R.color.b_color_15};

    /**
     * Parallel to paints; undo removes the last entry of both so the two stay aligned.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * The template brush, copied at each touch down and never drawn with directly.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean erase;

    public DrawingView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(getResources().getColor(COLORS[0]));
        // Set before setStyle1 because styles that size their effect from the stroke width read it
        // when they are chosen.
        setBrushSize(6);
        setStyle1();
    }

    private void resetStyle() {
        paint.setPathEffect(null);
        paint.setMaskFilter(null);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Solid round line. */
    public void setStyle1() {
        resetStyle();
    }

    /** Dashed line. */
    public void setStyle2() {
        resetStyle();
        // Dash and gap come from the current width: 6 dp at density 2 gives a width of 12, so 24
        // px dashes with 18 px gaps. A later setBrushSize does not resize them until a style is
        // chosen again.
        paint.setPathEffect(new DashPathEffect(new float[]{paint.getStrokeWidth() * 2, paint.getStrokeWidth() * 1.5f}, 0));
    }

    /** Soft, blurred line. */
    public void setStyle3() {
        resetStyle();
        // The blur radius is half the stroke width, at least 2 px.
        paint.setMaskFilter(new BlurMaskFilter(Math.max(2, paint.getStrokeWidth() / 2), BlurMaskFilter.Blur.NORMAL));
    }

    /** Square-ended line with sharp corners. */
    public void setStyle4() {
        resetStyle();
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /** Rough, jittered line. */
    public void setStyle5() {
        resetStyle();
        paint.setPathEffect(new DiscretePathEffect(6, 4));
    }

    /** Glowing outline. */
    public void setStyle6() {
        resetStyle();
        paint.setPathEffect(new CornerPathEffect(20));
        paint.setMaskFilter(new BlurMaskFilter(Math.max(2, paint.getStrokeWidth()), BlurMaskFilter.Blur.SOLID));
    }

    /** Position 0-14 of the colour list, as b_color_1 .. b_color_15. */
    public void setPaintColor(int position) {
        // Accepts only positions 0-14; any other position is outside COLORS.
        paint.setColor(getResources().getColor(COLORS[position]));
    }

    public void setBrushSize(int size) {
        // Sizes are in dp: 6 becomes 18 px on a density-3 screen.
        paint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    public void onClickUndo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer holds only this view's ink, so CLEAR strokes punch holes in that
        // layer and the photo below shows through.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                // Copying the template freezes colour, width and style for this stroke, so later
                // brush changes leave it untouched.
                Paint strokePaint = new Paint(paint);
                if (erase) {
                    strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    // Eraser strokes drop dashes and blur so they clear a solid band.
                    strokePaint.setPathEffect(null);
                    strokePaint.setMaskFilter(null);
                }
                paths.add(path);
                paints.add(strokePaint);
                break;
            case MotionEvent.ACTION_MOVE:
            // ACTION_UP adds the lift point, so the stroke ends exactly where the finger left.
            case MotionEvent.ACTION_UP:
                if (!paths.isEmpty()) {
                    paths.get(paths.size() - 1).lineTo(x, y);
                }
                break;
            default:
                // Other actions, including a second finger going down or up, are not consumed and
                // add nothing.
                return false;
        }
        invalidate();
        return true;
    }
}
