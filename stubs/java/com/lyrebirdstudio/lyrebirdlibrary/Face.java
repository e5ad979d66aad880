/*
 * Replacement for the library's face (not served by the registry): the landmarks that
 * com.lyrebirdstudio.beautylib.BeautyJNI places, as x, y pairs indexed by type: 0-5 left cheek,
 * 6-10 nose, 11-16 left eye, 17-22 right eye, 23-28 right cheek, 29-40 outer lip, 41-48 inner lip.
 */
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.PointF;
import android.graphics.Rect;

import com.lyrebirdstudio.beautylib.Landmark;

import java.util.ArrayList;
import java.util.List;

public class Face {

    /** Every landmark, indexed by its type. */
    public List<Landmark> landmarks = new ArrayList<>();
    private final Rect faceRect;

    public Face(int[] points, int[] rect) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            landmarks.add(new Landmark(new PointF(points[i], points[i + 1]), i / 2));
        }
        faceRect = new Rect(rect[0], rect[1], rect[2], rect[3]);
    }

    private List<Landmark> range(int from, int to) {
        return new ArrayList<>(landmarks.subList(Math.min(from, landmarks.size()), Math.min(to, landmarks.size())));
    }

    public List<Landmark> getLeftSlimLandmarks() {
        return range(0, 6);
    }

    public List<Landmark> getNoseLandmarks() {
        return range(6, 11);
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return range(11, 17);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return range(17, 23);
    }

    public List<Landmark> getRightSlimLandmarks() {
        return range(23, 29);
    }

    public List<Landmark> getOuterMouthLandmarks() {
        return range(29, 41);
    }

    public List<Landmark> getInnerMouthLandmarks() {
        return range(41, 49);
    }

    /** The face box; callers change it in place. */
    public Rect getFaceRect() {
        return faceRect;
    }
}
