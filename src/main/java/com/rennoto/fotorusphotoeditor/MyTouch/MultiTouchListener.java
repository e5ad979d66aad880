/*
 * Tracks one drag with raw screen coordinates and one pinch by the distance between the first two
 * pointers. Each move either scales or translates the view, never both. Returning true for every
 * event keeps the whole gesture coming to this listener.
 */
package com.rennoto.fotorusphotoeditor.MyTouch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the view it is set on with one finger and scales it with two. The views inside it are
 * redrawn as it moves, since they may draw in relation to where it is.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpan, startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view itself moves; deltas in its own
                // coordinates would shrink as it follows the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (startSpan > 0) {
                        // Scale is relative to the span when the second finger touched, clamped to
                        // 0.2-5. Starting at scale 1 with a span of 200, a span of 300 gives 1.5.
                        float scale = Math.max(0.2f, Math.min(5f, startScale * span(event) / startSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Updated on pinch moves too, so the next one-finger move measures its delta from
                // the latest event.
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (view instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Zero stops scaling until a new second finger lands, since the check above needs
                // a positive span.
                startSpan = 0;
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
