package com.rennoto.fotorusphotoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.FieldWarpFilter;
import com.lyrebirdstudio.beautylib.Landmark;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.Face;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyFragment extends Fragment {
    public enum BEAUTY_MODE {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }


    /**
     * PARAMETERS
     */
    int viewWidth;
    int viewHeight;
    int selectedBlushColorIndex;


    int[] faceRect;
    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;

    /**
     * UI ITEMS
     */

    ProgressDialog progressDialog;
    BeautyView beautyView;

    /**
     * SOURCE BITMAP & EFFECT FRAGMENT
     */
    Bitmap sourceBitmap;
    EffectFragment effectFragment;

    /**
     * This is one draggable circle in bitmap coordinates. xPos/yPos hold a separate position used
     * for the magnifier, and an id of -1 marks a pupil.
     */
    private class CircleArea {
        int centerX, centerY, radius, xPos, yPos, paintColor, id;

        CircleArea(int cx, int cy, int r, int x, int y, int color, int i) {
            centerX = cx;
            centerY = cy;
            radius = r;
            xPos = x;
            yPos = y;
            paintColor = color;
            id = i;
        }
    }

    public class BeautyView extends View {

        public static final int MATRIX_MODE_FIT = 0;
        public static final int MATRIX_MODE_CENTER = 1;
        public static final int MATRIX_MODE_ROTATE_RIGHT = 2;
        public static final int MATRIX_MODE_ROTATE_LEFT = 3;
        public static final int MATRIX_MODE_FLIP_HORIZONTAL = 4;
        public static final int MATRIX_MODE_FLIP_VERTICAL = 5;

        Bitmap sessionBitmap;
        Canvas sessionCanvas;

        public Bitmap filterBitmap;
        Canvas filterCanvas;

        Canvas tmpCanvas;

        Bitmap baseBitmap;
        Canvas baseCanvas;
        Paint basePaint;
        Paint baseDrawPaint;

        Bitmap lipMaskBitmap;
        Paint lipDrawPaint;

        Paint mRectPaint;

        Paint smoothPaint;

        Bitmap eyeColorBitmapLeft;
        Bitmap eyeColorBitmapRight;

        Paint acnePaint;
        Paint pupilPaint;

        /**
         * FIELD WARP FILTER
         */
        FieldWarpFilter fwf;

        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> noseLandmarks;

        List<Landmark> leftSlimLandmarks;
        List<Landmark> rightSlimLandmarks;

        List<Landmark> inMouthLandmarks;
        List<Landmark> outMouthLandmarks;

        boolean isTeethInit;
        boolean isEyeColorInit;
        boolean isBaseInit;
        boolean isBlushInit;
        boolean isLipInit;
        boolean isManuelAcneInit;
        boolean isSlimFaceInit;
        boolean isDarkCircleInit;
        boolean isEnlargeInit;
        boolean isBrightenInit;

        Paint mCirclePaint;
        Paint strokePaint;
        int[] basePix;
        Path basePath;
        Path baseEyePathLeft;
        Path baseEyePathRight;
        Path baseMouthPath;

        Rect faceRect;
        RectF bitmapRect = new RectF();
        PointF centerOriginal = new PointF();

        float[] f = new float[2];

        /**
         * LIPSTICK
         */
        Path inLipPath;
        Path outLipPath;
        Paint innerLipPaint;
        Paint outerLipPaint;
        int[] lipPixels;
        Rect lipRect;

        Canvas lipCanvas;

        /**
         * BLUSH STICK
         */
        Bitmap leftBlushBitmap;
        Bitmap rightBlushBitmap;
        Rect leftBlushRect;
        Rect rightBlushRect;
        Path leftBlushPath;
        Path rightBlushPath;
        Canvas leftBlushCanvas;
        Canvas rightBlushCanvas;
        Paint blushPaint;
        Paint blushDrawPaint;
        int[] rightBlushPix;
        int[] leftBlushPix;

        // skin smoothing
        Bitmap dstBitmapSmooth;
        Bitmap detailBitmapSmooth;

        // auto beauty
        Bitmap dstBitmapBeauty;
        Bitmap detailBitmapBeauty;

        // auto acne
        Bitmap detailBitmapAcne;

        // magnifier
        int magnifyArea;
        RectF magnifyRect;
        RectF magnifyDstRect;

        // for saving image after acne remove
        Bitmap acneSessionBitmap;
        Bitmap acneSessionBitmap2;

        // for saving image after beauty
        Bitmap savedSessionBitmap;
        Canvas savedSessionCanvas;

        Bitmap eyeContact;
        Bitmap eyeContactMask;
        Canvas eyeContactCanvas;

        Point newLeft;
        Point newRight;

        int circleRadius;

        android.graphics.Point pupilLeft, pupilRight;
        int eyeRadius;
        Bitmap leftEyeBag;
        Path leftEyeBagPath;
        Path leftEyePath;
        Bitmap rightEyeBag;
        Path rightEyeBagPath;
        Path rightEyePath;

        Rect leftRectBag;
        Rect leftRectBright;

        Rect leftDrawRect;
        Rect rightRectBag;
        Rect rightRectBright;
        Rect rightDrawRect;
        Rect leftRectEnlarge;
        Rect rightRectEnlarge;

        Rect leftRectColor;
        Rect rightRectColor;
        Rect leftMaskRect;
        Rect rightMaskRect;
        Rect tmpRect;

        Bitmap teethBitmap;
        Paint teethDrawPaint;
        Rect teethRect;

        Matrix matrixBitmap;
        Matrix inverseMatrix;

        Paint mPaintPath;
        Path border;

        Path border1, border2, border3;
        Paint paintBtm;

        int progress;
        BeautyParams parameters;

        Face face;

        int bitmapWidth;
        int bitmapHeight;

        int offsetX = 0;
        int offsetY = 0;

        private ScaleGestureDetector mScaleDetector;

        LinkedHashSet<BeautyFragment.BeautyView.BitmapArea> mHeals;
        float mLastTouchX, mLastTouchX2;
        float mLastTouchY, mLastTouchY2;

        SparseArray<CircleArea> mCirclePointer;
        HashSet<CircleArea> mCircles;
        HashSet<CircleArea> mLandmarks;
        SparseArray<CircleArea> mLandmarkPointer;
        private int mActivePointerId = INVALID_POINTER_ID;
        private static final int INVALID_POINTER_ID = 1;

        float minScale = 0.1f;

        Runnable animator;
        boolean animate = false;
        int animationCount = 0;
        int animationLimit = 20;
        int frameDuration = 15;
        float[] values = new float[9];
        RectF viewRect = new RectF();

        boolean isCompare = false;
        boolean isFirstTime = true;
        boolean isManual = true;
        boolean landmarkMoved = false;
        int[] eyeContactMaskPix;

        public class Point {
            float x, y;

            Point(float _x, float _y) {
                x = _x;
                y = _y;
            }
        }

        /**
         * This is a bitmap patch pasted at bitmap offset (x, y). It is used to replay manual acne
         * heals over a fresh base.
         */
        private class BitmapArea {
            Bitmap bmp;
            int x, y;

            BitmapArea(Bitmap b, int _x, int _y) {
                bmp = b;
                x = _x;
                y = _y;
            }
        }

        public BeautyView(Context context) {
            super(context);

            // Each working bitmap is a separate mutable ARGB_8888 copy, so edits never reach
            // sourceBitmap. Compare mode draws sourceBitmap as the untouched original.
            // sourceBitmap must be set before this view is built, or this line throws.
            sessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // filterBitmap is what onDraw shows outside compare mode. It is also redrawn from
            // savedSessionBitmap during compare.
            filterBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // savedSessionBitmap holds the last accepted state. Every effect redraws from it, so
            // changes to the progress value replace the earlier result instead of stacking on it.
            savedSessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            sessionCanvas = new Canvas(sessionBitmap);
            savedSessionCanvas = new Canvas(savedSessionBitmap);
            filterCanvas = new Canvas(filterBitmap);
            tmpCanvas = new Canvas();

            parameters = new BeautyParams();

            paintBtm = new Paint();
            paintBtm.setFilterBitmap(true);

            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();


            // getActivity() must return the host activity here, so the view can only be built
            // while the fragment is attached.
            mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());

            mPaintPath = new Paint();

            mRectPaint = new Paint();

            leftEyeLandmarks = new ArrayList<>();
            rightEyeLandmarks = new ArrayList<>();
            noseLandmarks = new ArrayList<>();

            leftSlimLandmarks = new ArrayList<>();
            rightSlimLandmarks = new ArrayList<>();

            inMouthLandmarks = new ArrayList<>();
            outMouthLandmarks = new ArrayList<>();

            isTeethInit = false;
            isEyeColorInit = false;
            isBaseInit = false;
            isBlushInit = false;
            isLipInit = false;
            isManuelAcneInit = false;
            isSlimFaceInit = false;
            isDarkCircleInit = false;
            isEnlargeInit = false;
            isBrightenInit = false;

            mCirclePaint = new Paint();
            mCirclePaint.setColor(Color.WHITE);
            mCirclePaint.setStrokeWidth(3);
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setAntiAlias(true);

            pupilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pupilPaint.setColor(2147450704);
            pupilPaint.setStyle(Paint.Style.FILL);

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setColor(Color.BLACK);

        }

        @Override
        protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            super.onSizeChanged(xNew, yNew, xOld, yOld);
            viewWidth = xNew;
            viewHeight = yNew;

            setViewMatrix(xNew, yNew);

        }

        @Override
        public void onDraw(Canvas canvas) {
            // Compare mode shows the state before editing. With no active edit (APPLY, CANCEL,
            // NONE), that is simply the source.
            if (isCompare) {
                if (beautyMode.equals(BEAUTY_MODE.APPLY) || beautyMode.equals(BEAUTY_MODE.CANCEL) || beautyMode.equals(BEAUTY_MODE.NONE)) {
                    canvas.drawBitmap(sourceBitmap, matrixBitmap, paintBtm);
                    return;
                }

                // when effect parameters change, draw source bitmap
                if (effectFragment.getParameter().isParameterChanged()) {
                    canvas.drawBitmap(sourceBitmap, matrixBitmap, paintBtm);
                    return;
                }

                // This rebuilds filterBitmap from the accepted state with the saved filter
                // reapplied. It overwrites any unapplied effect preview that filterBitmap held.
                filterCanvas.drawBitmap(savedSessionBitmap, 0, 0, null);
                EffectFragment.setFilter(parameters.savedFilterIndex, filterBitmap);
            }
            canvas.drawBitmap(filterBitmap, matrixBitmap, paintBtm);
            if (mLandmarks != null) {
                for (CircleArea tp : mLandmarks) {
                    float[] p = {tp.centerX, tp.centerY};
                    // The landmark centres are stored in bitmap pixels and mapped into view
                    // coordinates here. The radii are mapped the same way below, so the handles
                    // scale with zoom.
                    beautyView.matrixBitmap.mapPoints(p);
                    mCirclePaint.setColor(tp.paintColor);

                    // id -1 marks a pupil
                    if (tp.id == -1) {
                        canvas.drawCircle(p[0], p[1], this.matrixBitmap.mapRadius(this.eyeRadius / 2), this.pupilPaint);
                        canvas.drawCircle(p[0], p[1], this.matrixBitmap.mapRadius(this.eyeRadius / 10), this.mCirclePaint);
                    } else {
                        canvas.drawCircle(p[0], p[1], this.matrixBitmap.mapRadius(tp.radius), this.mCirclePaint);
                        canvas.drawCircle(p[0], p[1], this.matrixBitmap.mapRadius(tp.radius), this.strokePaint);
                    }
                }
            }

            if (mCircles != null) {
                for (CircleArea tp : mCircles) {
                    // Heal circles show a magnified view at their touch position, not at their
                    // centre.
                    drawMagnifiedRect(canvas, tp.xPos, tp.yPos);
                }
            }
        }

        private void drawAutoBeauty() {
            // The result depends on progress and faceRect. dstBitmapBeauty and detailBitmapBeauty
            // must already exist when this runs.
            BeautyHelper.smoothenFace(sessionCanvas, dstBitmapBeauty, detailBitmapBeauty, faceRect, progress, smoothPaint);
        }

        private void drawManualAcne() {
            // These copies are created lazily and recreated if they were recycled, so they always
            // start as the current accepted state.
            if (acneSessionBitmap == null || acneSessionBitmap.isRecycled()) {
                acneSessionBitmap = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap2 == null || acneSessionBitmap2.isRecycled()) {
                acneSessionBitmap2 = savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                // The session is reset to the unhealed acne base before the patches are replayed.
                // This keeps the order of mHeals the order in which the patches land.
                sessionCanvas.drawBitmap(acneSessionBitmap, 0, 0, paintBtm);

                EffectFragment.setFilter(parameters.savedFilterIndex, sessionBitmap);

                if (acneSessionBitmap2 != null && !acneSessionBitmap2.isRecycled()) {
                    Canvas c = new Canvas(acneSessionBitmap2);

                    // Each patch goes unfiltered into acneSessionBitmap2 and as a filtered copy
                    // into the session. That keeps the saved layer free of the filter and lets the
                    // filter be reapplied later. The temporary copy is recycled on every pass to
                    // limit memory.
                    for (BitmapArea b : mHeals) {
                        c.drawBitmap(b.bmp, b.x, b.y, null);
                        Bitmap tmp = b.bmp.copy(Bitmap.Config.ARGB_8888, true);
                        EffectFragment.setFilter(parameters.savedFilterIndex, tmp);
                        sessionCanvas.drawBitmap(tmp, b.x, b.y, null);
                        tmp.recycle();
                    }

                    // With no heals, acneSessionBitmap2 is reset to the plain acne base so that no
                    // stale patches remain.
                    if (mHeals.size() == 0) {
                        c.drawBitmap(acneSessionBitmap, 0, 0, null);
                    }

                    // The heal circles are painted straight into sessionBitmap in bitmap
                    // coordinates with mRectPaint, so they become part of the preview pixels.
                    for (CircleArea tp : mCircles) {
                        sessionCanvas.drawCircle(tp.centerX, tp.centerY, tp.radius, mRectPaint);
                    }
                }
            }
        }


        private void drawAutoAcne() {
            if (acneSessionBitmap == null || acneSessionBitmap.isRecycled()) {
                acneSessionBitmap = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap2 == null || acneSessionBitmap2.isRecycled()) {
                acneSessionBitmap2 = savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                sessionCanvas.drawBitmap(acneSessionBitmap, 0, 0, paintBtm);

                // Automatic removal runs first. Manual heal patches are then drawn over it, so
                // hand-healed spots take priority over the automatic result.
                BeautyHelper.autoAcneRemove(sessionCanvas, savedSessionBitmap, detailBitmapAcne, faceRect, progress, acnePaint);

                for (BitmapArea b : mHeals) {

                    sessionCanvas.drawBitmap(b.bmp, b.x, b.y, null);
                }

                if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                    // The combined result is copied into both acne bitmaps. A later manual or
                    // automatic pass then starts from it rather than from savedSessionBitmap.
                    Canvas c = new Canvas(acneSessionBitmap);
                    c.drawBitmap(sessionBitmap, 0, 0, null);
                    if (acneSessionBitmap2 != null && !acneSessionBitmap2.isRecycled()) {
                        Canvas cc = new Canvas(acneSessionBitmap2);
                        cc.drawBitmap(sessionBitmap, 0, 0, null);
                    }
                }
            }
        }

        private void drawSmoothFace() {

            // The session is reset from the accepted state every time, so only the current
            // progress value applies.
            sessionCanvas.drawBitmap(savedSessionBitmap, 0, 0, paintBtm);

            // A progress of 0 leaves the unsmoothed copy and skips the helper call entirely.
            if (progress != 0) {
                BeautyHelper.smoothenFace(sessionCanvas, dstBitmapSmooth, detailBitmapSmooth, faceRect, progress, smoothPaint);
            }
        }

    }


    /**
     * Both eyes are brightened off the UI thread. The dialog is shown before the work and
     * dismissed afterwards. The work draws into this view's shared canvases, so it must not
     * overlap another task that uses them.
     */
    public class BrightenEyeTask extends AsyncTask<Void, Void, Void> {

        BeautyView bv;

        public BrightenEyeTask(BeautyView _bv) {
            bv = _bv;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The session starts from the accepted state, so repeated runs with new progress
            // values do not compound.
            bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

            // An eye whose path was never built is skipped, and the other eye is still processed.
            if (bv.leftEyePath != null)
                BeautyHelper.brightenEyes(bv.sessionCanvas, bv.tmpCanvas, bv.savedSessionBitmap, bv.leftEyePath, bv.leftRectBright, bv.mPaintPath,
                        bv.mRectPaint, bv.paintBtm, bv.progress * 2);

            if (bv.rightEyePath != null)
                BeautyHelper.brightenEyes(bv.sessionCanvas, bv.tmpCanvas, bv.savedSessionBitmap, bv.rightEyePath, bv.rightRectBright, bv.mPaintPath,
                        bv.mRectPaint, bv.paintBtm, bv.progress * 2);

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, so the filter is applied and the redraw
            // requested only after the background drawing is finished.
            bv.applyFilter();
            bv.invalidate();

            if (progressDialog.isShowing()) {
                // dismiss() can throw if the window has already gone. The exception is caught so
                // the result stays visible.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Both cheeks are blushed in the background, using soft-light blending against the accepted
     * image.
     */
    public class BlushTask extends AsyncTask<Void, Void, Void> {

        BeautyView bv;

        public BlushTask(BeautyView _bv) {
            bv = _bv;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // blushDrawPaint is only set once blush is initialised. Before that, the task does
            // nothing but still runs onPostExecute.
            if (bv.blushDrawPaint != null) {
                bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
                // The blush opacity is progress times 6. For example, progress 20 gives alpha 120
                // out of 255.
                bv.blushDrawPaint.setAlpha(bv.progress * 6);
                // This buffer matches the left cheek rectangle, and leftBlushPix must be at least
                // this long. The rectangle must lie inside savedSessionBitmap, or getPixels
                // throws.
                int[] tmpBlushPix = new int[bv.leftBlushRect.width() * bv.leftBlushRect.height()];

                bv.blushPaint.setColor(BeautyHelper.colorPaletteBlush[selectedBlushColorIndex]);
                // The cheek shape is painted in the selected palette colour into the cheek bitmap.
                // Its pixels then act as the blend colour for the matching underlying pixels.
                bv.leftBlushCanvas.drawPath(bv.leftBlushPath, bv.blushPaint);

                // The underlying pixels are read at the rectangle's offset in the image, while the
                // cheek bitmap is read from (0, 0). This is because the cheek bitmap is local to
                // its rectangle.
                bv.savedSessionBitmap.getPixels(tmpBlushPix, 0, bv.leftBlushRect.width(), bv.leftBlushRect.left, bv.leftBlushRect.top, bv.leftBlushRect.width(), bv.leftBlushRect.height());
                bv.leftBlushBitmap.getPixels(bv.leftBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                // The blend writes its result into leftBlushPix, which is pushed back into the
                // cheek bitmap before it is drawn.
                BeautyHelper.colorBlendSoftLight(tmpBlushPix, bv.leftBlushPix);

                bv.leftBlushBitmap.setPixels(bv.leftBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                if (bv.leftBlushBitmap != null && !bv.leftBlushBitmap.isRecycled()) {
                    beautyView.sessionCanvas.drawBitmap(beautyView.leftBlushBitmap, beautyView.leftBlushRect.left, beautyView.leftBlushRect.top, bv.blushDrawPaint);

                    // After drawing, the cheek bitmap is cleared to all-zero (transparent) pixels.
                    // The next run then paints the path onto an empty bitmap instead of over the
                    // previous colour.
                    for (int prg = 0; prg < tmpBlushPix.length; prg++) {
                        tmpBlushPix[prg] = 0;
                    }

                    bv.leftBlushBitmap.setPixels(tmpBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                    // A new buffer is allocated because the right rectangle may differ in size
                    // from the left.
                    tmpBlushPix = new int[bv.rightBlushRect.width() * bv.rightBlushRect.height()];
                    bv.rightBlushCanvas.drawPath(bv.rightBlushPath, bv.blushPaint);

                    bv.savedSessionBitmap.getPixels(tmpBlushPix, 0, bv.rightBlushRect.width(), bv.rightBlushRect.left, bv.rightBlushRect.top, bv.rightBlushRect.width(), bv.rightBlushRect.height());
                    bv.rightBlushBitmap.getPixels(bv.rightBlushPix, 0, bv.rightBlushRect.width(), 0, 0, bv.rightBlushRect.width(), bv.rightBlushRect.height());

                    BeautyHelper.colorBlendSoftLight(tmpBlushPix, bv.rightBlushPix);

                    bv.rightBlushBitmap.setPixels(bv.rightBlushPix, 0, bv.rightBlushRect.width(), 0, 0, bv.rightBlushRect.width(), bv.rightBlushRect.height());

                    // The right cheek is only drawn when the left cheek bitmap was usable, because
                    // this block is nested inside that check.
                    if (bv.rightBlushBitmap != null && !bv.rightBlushBitmap.isRecycled()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.rightBlushBitmap, beautyView.rightBlushRect.left, beautyView.rightBlushRect.top, bv.blushDrawPaint);

                        for (int prg = 0; prg < tmpBlushPix.length; prg++) {
                            tmpBlushPix[prg] = 0;
                        }

                        bv.rightBlushBitmap.setPixels(tmpBlushPix, 0, bv.rightBlushRect.width(), 0, 0, bv.rightBlushRect.width(), bv.rightBlushRect.height());
                    }
                }

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            bv.applyFilter();
            bv.invalidate();

            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
