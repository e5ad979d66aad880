/*
 * Replacement for the beauty library's landmark (not served by the registry): a face point and
 * its type, with the outlines the dark-circle and brighten-eye tools derive from an eye.
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Landmark {

    private final PointF position;
    private final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    /**
     * The area under an eye of six outline points (corner, upper, upper, corner, lower, lower):
     * the corners pushed out by dx and down to the lower lid, the lower lid, and the lower lid
     * again dy further down. It leaves the eye out.
     */
    public static List<Landmark> generateExtendedLandmarksForDarkPath(List<Landmark> eye, int dx, int dy) {
        List<Landmark> out = new ArrayList<>();
        PointF left = eye.get(0).getPosition(), right = eye.get(3).getPosition();
        PointF lowerRight = eye.get(4).getPosition(), lowerLeft = eye.get(5).getPosition();
        out.add(new Landmark(new PointF(left.x - dx, lowerLeft.y), -1));
        out.add(new Landmark(new PointF(lowerLeft.x, lowerLeft.y), -1));
        out.add(new Landmark(new PointF(lowerRight.x, lowerRight.y), -1));
        out.add(new Landmark(new PointF(right.x + dx, lowerRight.y), -1));
        out.add(new Landmark(new PointF(lowerRight.x, lowerRight.y + dy), -1));
        out.add(new Landmark(new PointF(lowerLeft.x, lowerLeft.y + dy), -1));
        return out;
    }

    /** The outline grown away from its centre by dx sideways and dy up and down; closed repeats the first point at the end. */
    public static List<Landmark> generateExtendedLandmarks(List<Landmark> outline, int dx, int dy, boolean closed) {
        float cx = 0, cy = 0;
        for (Landmark l : outline) {
            cx += l.position.x / outline.size();
            cy += l.position.y / outline.size();
        }
        List<Landmark> out = new ArrayList<>();
        for (Landmark l : outline) {
            PointF p = l.position;
            out.add(new Landmark(new PointF(p.x + Math.signum(p.x - cx) * dx, p.y + Math.signum(p.y - cy) * dy), l.type));
        }
        if (closed && !out.isEmpty()) {
            out.add(out.get(0));
        }
        return out;
    }
}
