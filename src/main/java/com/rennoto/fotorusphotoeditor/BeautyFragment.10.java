package com.rennoto.fotorusphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.FieldWarpFilter;
import com.lyrebirdstudio.beautylib.Landmark;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyFragment extends Fragment {

    Bitmap sourceBitmap;
    int measuredWidth = 0;

    int[] faceRect;


    private class CircleArea {
        int centerX;
        int centerY;
        int radius;
        int xPos;
        int yPos;
        int paintColor;
        int id;

        CircleArea(int cX, int cY, int radius, int xp, int yp, int color, int id) {
            this.centerX = cX;
            this.centerY = cY;
            this.radius = radius;
            this.xPos = xp;
            this.yPos = yp;
            this.paintColor = color;
            this.id = id;
        }
    }


    public class BeautyView extends View {

        HashSet<CircleArea> mCircles;
        SparseArray<CircleArea> mCirclePointer;
        HashSet<CircleArea> mLandmarks;
        LinkedHashSet<BitmapArea> mHeals;
        Paint mRectPaint;
        Point newLeft, newRight;
        Bitmap sessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap savedSessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paintBtm = new Paint();
        RectF magnifyRect;
        RectF magnifyDstRect;
        Rect faceRect;
        Canvas tmpCanvas = new Canvas();
        FieldWarpFilter fwf;

        boolean isManuelAcneInit, isSlimFaceInit, isDarkCircleInit;

        /*
         * landmark radius
         */
        int circleRadius;

        /* magnifier window ui */
        int magnifyArea;
        Rect leftDrawRect;
        Rect rightDrawRect;


        BeautyParams parameters = new BeautyParams();

        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> leftSlimLandmarks;
        List<Landmark> rightSlimLandmarks;
        Matrix matrixBitmap;
        Matrix inverseMatrix;
        Paint mPaintPath;
        Path leftEyeBagPath;
        Path rightEyeBagPath;
        Rect leftRectBag;
        Rect rightRectBag;
        Rect tmpRect;
        Bitmap leftEyeBag;
        Bitmap rightEyeBag;

        public class Point {
            float x, y;

            Point(float _x, float _y) {
                this.x = _x;
                this.y = _y;
            }
        }


        /**
         * init for face slim
         *
         */
        public void initSlimFace() {
            isSlimFaceInit = true;
            fwf = new FieldWarpFilter();
            createInPoints(fwf);
            createOutPoints(fwf);
        }

        /**
         * init for acne.
         */
        public void initManualAcne() {
            isManuelAcneInit = true;

            // init for magnifier
            if (measuredWidth != 0) {
                magnifyArea = measuredWidth / 6;
            } else {
                magnifyArea = sourceBitmap.getWidth() / 6;
            }
            leftDrawRect = new Rect(0, 0, magnifyArea * 2, magnifyArea * 2);
            // The right window depends on measuredWidth. If that width is still 0, the window lies
            // at negative x.
            rightDrawRect = new Rect(measuredWidth - magnifyArea * 2, 0, measuredWidth, magnifyArea * 2);
            magnifyRect = new RectF();
            magnifyDstRect = new RectF();
            tmpRect = new Rect();

            // accent-coloured stroke box
            this.mRectPaint = new Paint();
            mRectPaint.setColor(getResources().getColor(R.color.colorAccent1));
            mRectPaint.setStrokeWidth(4);
            mRectPaint.setStyle(Paint.Style.STROKE);
            mRectPaint.setAntiAlias(true);

            this.mCircles = new HashSet<>(1);
            this.mHeals = new LinkedHashSet<>(1);

            this.mCirclePointer = new SparseArray<>(1);

            this.inverseMatrix = new Matrix();
            // matrixBitmap must already be set before this call, or it throws. The inverse is
            // computed again in drawMagnifiedRect, so later changes to the matrix are picked up
            // there.
            matrixBitmap.invert(inverseMatrix);
        }

        /**
         * Setup out lines.
         *
         * @param filter the filter to set out lines
         */
        private void createOutPoints(FieldWarpFilter filter) {
            // Both slim landmark lists are read at indices 0 to 5, so each list needs at least six
            // entries. An empty or null list makes the method return early and leaves the filter's
            // out lines unset.
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }
            // Fourteen slots hold the out lines: slots 0 to 6 belong to the left face and slots 7
            // to 13 to the right face. Slots 0, 5, 7 and 12 stay null here, so the array must not
            // be used for warping until getSlimOutPoints has filled them.
            FieldWarpFilter.Line[] olines = new FieldWarpFilter.Line[14];
            // left face

            int indexLeft = 1;
            // Every landmark coordinate is shifted by the face rectangle's left and top, so the
            // lines are given in face-rectangle space and not in bitmap space.
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top);
            // slot 5 is filled later by getSlimOutPoints
            indexLeft += 2;
            // This is a fixed vertical line along the left edge of the face rectangle. It matches
            // the in line at the same slot, so the border of the warp region does not move.
            olines[indexLeft] = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());

            // right face
            int indexRight = 7;
            // The increment moves past slot 7, which stays null until getSlimOutPoints sets it, so
            // the first right segment lands in slot 8.
            indexRight++;
            olines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top);
            indexRight++;
            olines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top);
            indexRight++;
            olines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top);
            indexRight++;
            olines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top);
            // slot 12 is filled later by getSlimOutPoints
            indexRight += 2;
            // This is a fixed vertical line along the right edge of the face rectangle, at slot
            // 13. It matches the in line at the same slot, so that border does not move either.
            olines[indexRight] = new FieldWarpFilter.Line(faceRect.width(), 0, faceRect.width(), faceRect.height());

            filter.setOutLines(olines);
        }

        /**
         * Setup in lines.
         *
         * @param filter the filter to set in lines
         */
        private void createInPoints(FieldWarpFilter filter) {
            // The same guard as in createOutPoints applies here. When it returns early, the filter
            // keeps no in lines, and getSlimOutPoints treats a null slot 1 as a sign that the
            // filter still needs to be built.
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }

            // Slots 0 to 5 trace the closed left landmark outline from point 5 back to point 0,
            // and slot 6 is the left border. Slots 7 to 12 trace the right outline and slot 13 is
            // the right border. Each in line must sit at the same index as the out line it pairs
            // with.
            FieldWarpFilter.Line[] lines = new FieldWarpFilter.Line[14];

            // left face
            int indexLeft = 0;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(0).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(0).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top);
            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top);
            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top);
            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top);
            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top);
            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(0).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(0).getPosition().y - faceRect.top);

            indexLeft++;
            lines[indexLeft] = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());

            // right face
            int indexRight = 7;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(0).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(0).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top);
            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top);
            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top);
            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top);
            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top);
            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) rightSlimLandmarks.get(0).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(0).getPosition().y - faceRect.top);

            indexRight++;
            lines[indexRight] = new FieldWarpFilter.Line(faceRect.width(), 0, faceRect.width(), faceRect.height());

            filter.setInLines(lines);
        }

        public void getSlimOutPoints(FieldWarpFilter fwf, int progress) {
            // move the first left and right landmarks toward each other by progress
            float x1 = leftSlimLandmarks.get(0).getPosition().x - faceRect.left;
            float y1 = leftSlimLandmarks.get(0).getPosition().y - faceRect.top;
            float x8 = rightSlimLandmarks.get(0).getPosition().x - faceRect.left;
            float y8 = rightSlimLandmarks.get(0).getPosition().y - faceRect.top;
            if (y1 > y8) {
                // Each first landmark moves toward the other by a quarter of the distance between
                // them, scaled by progress as a percentage from 0 to 100. For example, with x1 =
                // 100, x8 = 400 and progress = 50, the new left x is 300 / 30 * 4 * 50 / 100 + 100
                // = 120. The y value moves toward y8 in the same proportion, whichever of the two
                // points lies lower.
                newLeft = new Point((x8 - x1) / 30 * 4 * progress / 100 + x1, y1 - (y1 - y8) / 30 * 4 * progress / 100);
            } else {
                newLeft = new Point((x8 - x1) / 30 * 4 * progress / 100 + x1, (y8 - y1) / 30 * 4 * progress / 100 + y1);
            }
            if (y1 > y8) {
                // The right point mirrors the left one, so the two move toward each other by the
                // same amount.
                newRight = new Point(x8 - (x8 - x1) / 30 * 4 * progress / 100, (y1 - y8) / 30 * 4 * progress / 100 + y8);
            } else {
                newRight = new Point(x8 - (x8 - x1) / 30 * 4 * progress / 100, y8 - (y8 - y1) / 30 * 4 * progress / 100);
            }
            FieldWarpFilter.Line lineLeft1 = new FieldWarpFilter.Line((int) newLeft.x, (int) newLeft.y, (int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line lineLeft = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) newLeft.x, (int) newLeft.y);

            FieldWarpFilter.Line lineRight1 = new FieldWarpFilter.Line((int) newRight.x, (int) newRight.y, (int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line lineRight = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) newRight.x, (int) newRight.y);


            // Assigning a new filter here rebinds only the parameter. The out lines written below
            // then go into that local filter, and the caller's reference is not changed.
            if (fwf == null) {
                fwf = new FieldWarpFilter();
                createInPoints(fwf);
                createOutPoints(fwf);
            } else {
                // Slot 1 is the first line that the create methods always fill, so a null there
                // means the filter has not been set up yet.
                if (fwf.getOutLines()[1] == null || fwf.getInLines()[1] == null) {
                    createInPoints(fwf);
                    createOutPoints(fwf);
                }
            }
            // getOutLines is written into directly, so these four slots fill the gaps left by
            // createOutPoints. They replace the original outline segments next to landmark 0 with
            // segments that end at the moved point.
            FieldWarpFilter.Line[] lines = fwf.getOutLines();
            lines[0] = lineLeft1;
            lines[5] = lineLeft;
            lines[7] = lineRight1;
            lines[12] = lineRight;
        }

        /**
         * add a circle block.
         *
         * @param xTouch  touched view x
         * @param yTouch  touched view y
         * @param xBitmap touched point x in bitmap coordinate
         * @param yBitmap touched point y in bitmap coordinate
         * @return the circle touched.
         */
        private CircleArea obtainTouchedCircle(final int xTouch, final int yTouch, int xBitmap, int yBitmap) {

            CircleArea touchedCircle = getTouchedCircle(xTouch, yTouch);
            if (touchedCircle == null) {
                // An id of -2 marks a circle created by a touch, as opposed to a landmark circle.
                touchedCircle = new CircleArea(xTouch, yTouch, circleRadius, xBitmap, yBitmap, Color.WHITE, -2);
                // Only one touch circle is kept at a time, so a new circle replaces the previous
                // one. A touch inside an existing circle reuses that circle and does not create
                // another.
                if (mCircles.size() == 1) {
                    mCircles.clear();
                }
                mCircles.add(touchedCircle);
            }

            return touchedCircle;
        }

        /**
         * @param x circle's center x
         * @param y circle's center y
         * @return the circle which touched.
         */
        private CircleArea getTouchedCircle(final int x, final int y) {
            for (final CircleArea circle : mCircles) {
                // The test compares squared distances, so no square root is needed, and a point
                // that lies exactly on the rim counts as a hit.
                if ((x - circle.centerX) * (x - circle.centerX) + (y - circle.centerY) * (y - circle.centerY) <= circle.radius * circle.radius) {
                    return circle;
                }
            }
            return null;
        }

        /**
         * find a touched landmark.
         *
         * @param xTouch  touched view x
         * @param yTouch  touched view y
         * @return the landmark touched.
         */
        private CircleArea obtainTouchedLandmark(final int xTouch, final int yTouch) {

            CircleArea touchedCircle = getTouchedLandmark(xTouch, yTouch);

            return touchedCircle;
        }

        /**
         * @param x circle's center x
         * @param y circle's center y
         * @return the circle which touched.
         */
        private CircleArea getTouchedLandmark(final int x, final int y) {
            for (final CircleArea circle : mLandmarks) {
                if ((x - circle.centerX) * (x - circle.centerX) + (y - circle.centerY) * (y - circle.centerY) <= circle.radius * circle.radius) {
                    return circle;
                }
            }
            return null;
        }

        /**
         * magnifier.
         *
         * @param canvas  canvas that show the window magnifier
         * @param xBitmap x-coordinate current bitmap
         * @param yBitmap y-coordinate current bitmap
         */
        private void drawMagnifiedRect(Canvas canvas, int xBitmap, int yBitmap) {

            int left = 0, top = 0, right, bottom;

            // When the touch lands inside the window currently showing the magnifier, the
            // magnifier switches to the other side so it does not hide the finger. Otherwise it
            // stays where it was, and the left side is used by default.
            if (leftDrawRect.contains(xBitmap, yBitmap) && parameters.isDrawedLeft) {
                parameters.isDrawedLeft = false;
                parameters.isDrawedRight = true;
            } else if (rightDrawRect.contains(xBitmap, yBitmap) && parameters.isDrawedRight) {
                parameters.isDrawedLeft = true;
                parameters.isDrawedRight = false;
            } else {
                if (parameters.isDrawedLeft) {
                    parameters.isDrawedLeft = true;
                    parameters.isDrawedRight = false;
                } else if (parameters.isDrawedRight) {
                    parameters.isDrawedLeft = false;
                    parameters.isDrawedRight = true;
                } else {
                    parameters.isDrawedLeft = true;
                    parameters.isDrawedRight = false;
                }
            }

            // The source box is centred on the touch and clamped at 0 on the left and top edges.
            // It always stays 2 * magnifyArea wide, so with magnifyArea = 60 and x = 30 the box
            // spans 0 to 120.
            if (xBitmap < magnifyArea) {
                left = 0;
            } else {
                left = xBitmap - magnifyArea;
            }

            if (yBitmap < magnifyArea) {
                top = 0;
            } else {
                top = yBitmap - magnifyArea;
            }

            right = left + magnifyArea * 2;
            bottom = top + magnifyArea * 2;

            magnifyRect.left = left;
            magnifyRect.top = top;
            magnifyRect.right = right;
            magnifyRect.bottom = bottom;

            matrixBitmap.invert(inverseMatrix);

            inverseMatrix.mapRect(magnifyDstRect, magnifyRect);

            // The box is shifted back inside the bitmap instead of being clipped, so the magnified
            // region keeps its size. This only works while the box is smaller than the bitmap.
            if (magnifyDstRect.left < 0) {
                magnifyDstRect.right = magnifyDstRect.right - magnifyDstRect.left;
                magnifyDstRect.left = 0;
            }
            if (magnifyDstRect.top < 0) {
                magnifyDstRect.bottom = magnifyDstRect.bottom - magnifyDstRect.top;
                magnifyDstRect.top = 0;
            }
            if (magnifyDstRect.right > sourceBitmap.getWidth()) {
                magnifyDstRect.left = magnifyDstRect.left - (magnifyDstRect.right - sourceBitmap.getWidth());
                magnifyDstRect.right = sourceBitmap.getWidth();
            }

            if (magnifyDstRect.bottom > sourceBitmap.getHeight()) {
                magnifyDstRect.top = magnifyDstRect.top - (magnifyDstRect.bottom - sourceBitmap.getHeight());
                magnifyDstRect.bottom = sourceBitmap.getHeight();
            }

            magnifyDstRect.round(tmpRect);

            if (parameters.isDrawedLeft) {
                canvas.drawBitmap(sessionBitmap, tmpRect, leftDrawRect, paintBtm);
            } else {
                canvas.drawBitmap(sessionBitmap, tmpRect, rightDrawRect, paintBtm);
            }
        }

        /**
         * init for dark circle removal: builds the feathered eye bag bitmaps.
         */
        public void initRemoveDarkCircles() {

            isDarkCircleInit = true;
            // SRC_IN is set on the rectangle paint as soon as this method runs, even when the
            // early return below skips building the eye bags.
            mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // A missing left eye list stops the whole setup. A missing right eye list stops it
            // after the left path and bounds are built, and in that case no eye bag bitmap is
            // created for either eye.
            if (leftEyeLandmarks == null || leftEyeLandmarks.size() == 0) {
                return;
            }

            // These deltas are passed to the landmark extension for both eyes, so the left and
            // right paths are widened by the same amounts.
            int overlap_delta_x = 2;
            int overlap_delta_y = 20;
            leftEyeBagPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmarks, overlap_delta_x, overlap_delta_y));
            leftRectBag = BeautyHelper.computeBounds(leftEyeBagPath, savedSessionBitmap);

            if (rightEyeLandmarks == null || rightEyeLandmarks.size() == 0) {
                return;
            }

            rightEyeBagPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmarks, overlap_delta_x, overlap_delta_y));
            rightRectBag = BeautyHelper.computeBounds(rightEyeBagPath, savedSessionBitmap);

            // The paint colour is set to each eye region's average colour just before that eye is
            // feathered, so the order of these calls matters.
            mPaintPath.setColor(BeautyHelper.getAverageColor(savedSessionBitmap, leftRectBag));
            leftEyeBag = Bitmap.createBitmap(leftRectBag.width(), leftRectBag.height(), Bitmap.Config.ARGB_8888);
            BeautyHelper.featherBitmap(tmpCanvas, leftEyeBagPath, leftRectBag, savedSessionBitmap, leftEyeBag, mPaintPath);
            mPaintPath.setColor(BeautyHelper.getAverageColor(savedSessionBitmap, rightRectBag));
            rightEyeBag = Bitmap.createBitmap(rightRectBag.width(), rightRectBag.height(), Bitmap.Config.ARGB_8888);
            BeautyHelper.featherBitmap(tmpCanvas, rightEyeBagPath, rightRectBag, savedSessionBitmap, rightEyeBag, mPaintPath);
            // The paths are moved into the local coordinates of their bounds, so they line up with
            // the eye bag bitmaps, which start at (0, 0). This must happen after feathering,
            // because featherBitmap still takes the paths in bitmap coordinates.
            leftEyeBagPath.offset(-leftRectBag.left, -leftRectBag.top);
            rightEyeBagPath.offset(-rightRectBag.left, -rightRectBag.top);
        }

    }


}
