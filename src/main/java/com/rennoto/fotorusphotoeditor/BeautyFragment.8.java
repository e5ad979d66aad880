package com.rennoto.fotorusphotoeditor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.Landmark;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.Face;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class BeautyFragment extends Fragment {
    public enum BEAUTY_MODE {
        NONE,
        AUTO,
        FILTER,
        SKIN,
        ACNE,
        SLIM,
        EYEBAG,
        ENLARGE,
        BRIGHTEN,
        APPLY,
        CANCEL,
        LIP,
        BLUSH,
        BASE,
        EYECOLOR,
        LANDMARK,
        TEETH
    }

    Bitmap sourceBitmap;
    int viewWidth;
    int viewHeight;
    BeautyView beautyView;
    EffectFragment effectFragment;
    int selectedFilterIndex;
    int[] faceRect;
    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;

    public class BeautyView extends View {
        Bitmap detailBitmapAcne;
        Bitmap detailBitmapSmooth;
        Bitmap dstBitmapSmooth;
        Bitmap detailBitmapBeauty;
        Bitmap dstBitmapBeauty;
        Face face;
        Rect faceRect;
        boolean animate = false;
        int animationCount = 0;
        int animationLimit = 20;
        RectF bitmapRect = new RectF();
        PointF centerOriginal = new PointF();
        float[] f = new float[2];
        int frameDuration = 15;
        boolean landmarkMoved = false;
        private int mActivePointerId = 1;
        float minScale = 0.1f;
        int offsetX = 0;
        int offsetY = 0;
        float[] values = new float[9];
        RectF viewRect = new RectF();
        Matrix matrixBitmap;
        /**
         * These are mutable ARGB_8888 copies, so Canvas can draw into them without touching
         * sourceBitmap. They are created when the view is constructed, so sourceBitmap must
         * already be set.
         */
        Bitmap sessionBitmap = BeautyFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        public Bitmap filterBitmap = BeautyFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap savedSessionBitmap = BeautyFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        private ScaleGestureDetector mScaleDetector;
        float mLastTouchX;
        float mLastTouchY;
        Canvas filterCanvas = new Canvas(filterBitmap);
        Matrix inverseMatrix;
        List<Landmark> rightSlimLandmarks;
        List<Landmark> leftSlimLandmarks;
        int bitmapWidth;
        int bitmapHeight;
        Canvas leftBlushCanvas;
        Canvas rightBlushCanvas;
        Bitmap leftBlushBitmap;
        Bitmap rightBlushBitmap;
        Rect leftBlushRect;
        Rect rightBlushRect;
        Paint blushDrawPaint;
        Path leftBlushPath;
        Path rightBlushPath;
        int[] leftBlushPix;
        int[] rightBlushPix;
        Paint blushPaint;
        boolean isBlushInit;
        Runnable animator;


        /**
         * When the effect parameters changed, the queued effect run handles the output; otherwise
         * filterBitmap is reset from sessionBitmap first, so the selected filter is applied to
         * fresh session pixels and not stacked on a previous result.
         */
        private void applyFilter() {
            if (effectFragment.getParameter().isParameterChanged()) {
                effectFragment.execQueue();
            } else {
                filterCanvas.drawBitmap(sessionBitmap, 0, 0, null);
                EffectFragment.setFilter(selectedFilterIndex, filterBitmap);
            }
        }

        /**
         * Reads the acne detail pixels for faceRect from a memory-mapped temp file. The file must
         * hold at least rowBytes × height bytes in RGB_565 layout.
         */
        private void getAcneBitmapFromBuffer() {
            detailBitmapAcne = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile rf = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "detail.tmp"), "rw");
                FileChannel channel = rf.getChannel();
                detailBitmapAcne.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapAcne.getRowBytes() * faceRect.height()));
                channel.close();
                rf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads both the detail and destination auto-beauty buffers. Each has faceRect's size in
         * RGB_565, and each is read from its own temp file.
         */
        private void getAutoBeautyBitmapFromBuffer() {
            detailBitmapBeauty = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            dstBitmapBeauty = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
            try {
                RandomAccessFile rf = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSmth.tmp"), "rw");
                FileChannel channel = rf.getChannel();
                detailBitmapBeauty.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapBeauty.getRowBytes() * faceRect.height()));
                channel.close();
                rf.close();
                RandomAccessFile rf2 = new RandomAccessFile(new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSmth.tmp"), "rw");
                FileChannel channel2 = rf2.getChannel();
                dstBitmapBeauty.copyPixelsFromBuffer(channel2.map(FileChannel.MapMode.READ_WRITE, 0, dstBitmapBeauty.getRowBytes() * faceRect.height()));
                channel2.close();
                rf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each buffer is reallocated only when its temp file is non-empty and the current bitmap
         * is null or recycled. Otherwise the existing bitmap is reused and must already match
         * faceRect's size.
         */
        private void getSkinBitmapFromBuffer() {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
                if (!(file.length() == 0 || (detailBitmapSmooth != null && !detailBitmapSmooth.isRecycled()))) {
                    detailBitmapSmooth = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile rf = new RandomAccessFile(file, "rw");
                FileChannel channel = rf.getChannel();
                // The mapped length is rowBytes × height of an RGB_565 bitmap, at 2 bytes per
                // pixel. A 100×80 face rect gives rowBytes 200 and maps 16000 bytes. Mapping
                // READ_WRITE requires the file to be opened in "rw" mode.
                detailBitmapSmooth.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapSmooth.getRowBytes() * faceRect.height()));
                File file2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
                if (!(file2.length() == 0 || (dstBitmapSmooth != null && !dstBitmapSmooth.isRecycled()))) {
                    dstBitmapSmooth = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile rf2 = new RandomAccessFile(file2, "rw");
                FileChannel channel2 = rf2.getChannel();
                dstBitmapSmooth.copyPixelsFromBuffer(channel2.map(FileChannel.MapMode.READ_WRITE, 0, dstBitmapSmooth.getRowBytes() * faceRect.height()));
                // All four handles are closed only after both copies finish. If an exception is
                // thrown earlier, it is only printed and the handles are not closed here.
                channel.close();
                rf.close();
                channel2.close();
                rf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Mode 0 fits the image inside the view with the offsets added, and mode 1 rebuilds the
         * fitted matrix. Modes 2 and 3 rotate by ±90° about the image centre, and modes 4 and 5
         * flip horizontally and vertically. Other values only trigger a redraw.
         */
        public void setScaleMatrix(int mode) {
            PointF pointF = getCenterOfImage();
            if (mode == 0) {
                this.matrixBitmap.reset();
                float scale = Math.min(((float) viewWidth) / ((float) bitmapWidth), ((float) viewHeight) / ((float) bitmapHeight));
                float posX = this.offsetX + ((((float) viewWidth) - (((float) bitmapWidth) * scale)) / 2.0f);
                float posY = this.offsetY + ((((float) viewHeight) - (((float) bitmapHeight) * scale)) / 2.0f);
                this.matrixBitmap.postScale(scale, scale);
                this.matrixBitmap.postTranslate(posX, posY);
            } else if (mode == 1) {
                setViewMatrix(viewWidth, viewHeight);
            } else if (mode == 3) {
                this.matrixBitmap.postRotate(-90.0f,  pointF.x, pointF.y);
            } else if (mode == 2) {
                this.matrixBitmap.postRotate(90.0f,  pointF.x ,  pointF.y);
            } else if (mode == 4) {
                this.matrixBitmap.postScale(-1.0f, 1.0f, pointF.x, pointF.y);
            } else if (mode == 5) {
                this.matrixBitmap.postScale(1.0f, -1.0f, pointF.x, pointF.y);
            }
            postInvalidate();
        }

        /**
         * Zero or negative sizes are ignored, because the scale would divide by zero. The fit
         * scale is also stored as minScale.
         */
        private void setViewMatrix(int newViewWidth, int newViewHeight) {
            if (newViewWidth > 0 && newViewHeight > 0) {
                float bitmapWidth = (float) sourceBitmap.getWidth();
                float bitmapHeight = (float) sourceBitmap.getHeight();
                float scale = Math.min(((float) newViewWidth) / bitmapWidth, ((float) newViewHeight) / bitmapHeight);
                this.minScale = scale;
                this.matrixBitmap = new Matrix();
                this.matrixBitmap.reset();
                this.matrixBitmap.postScale(scale, scale);
                this.matrixBitmap.postTranslate((((float) newViewWidth) - (bitmapWidth * scale)) / 2.0f, (((float) newViewHeight) - (bitmapHeight * scale)) / 2.0f);
                invalidate();
            }
        }

        /**
         * Uses max, not min, so the bitmap covers the whole view and is cropped on one axis. For
         * example, a 1000×500 bitmap in a 500×500 view scales by 1, and posX is −250.
         */
        void setMatrixCenterEx(Matrix mtrx, float btmwidth, float btmheight) {
            mtrx.reset();
            float scale = Math.max(((float) viewWidth) / btmwidth, ((float) viewHeight) / btmheight);
            float posX = this.offsetX + ((((float) viewWidth) - (btmwidth * scale)) / 2.0f);
            float posY = this.offsetY + ((((float) viewHeight) - (btmheight * scale)) / 2.0f);
            mtrx.postScale(scale, scale);
            mtrx.postTranslate(posX, posY);
        }

        /**
         * Maps the bitmap centre through the current matrix and reuses centerOriginal and f to
         * avoid allocation. The returned point is overwritten by the next call.
         */
        PointF getCenterOfImage() {
            if (centerOriginal == null) {
                centerOriginal = new PointF();
            }
            if (f == null) {
                f = new float[2];
            }
            f[0] = ((float) bitmapWidth) / 2.0f;
            f[1] = ((float) bitmapHeight) / 2.0f;
            matrixBitmap.mapPoints(f);
            centerOriginal.set(f[0],  f[1]);
            return centerOriginal;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are ignored until inverseMatrix exists. The method returns true anyway, so
            // the view keeps receiving the gesture.
            if (this.inverseMatrix != null) {
                this.mScaleDetector.onTouchEvent(ev);
                // Masking with 255 strips the pointer index, leaving DOWN 0, UP 1, MOVE 2, CANCEL
                // 3, POINTER_DOWN 5 and POINTER_UP 6.
                switch (ev.getAction() & 255) {
                    case 0:
                        landmarkMoved = false;
                        float x = ev.getX();
                        float y = ev.getY();
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = ev.getPointerId(0);
                        if (beautyMode == BEAUTY_MODE.ACNE) {
                            break;
                        }
                        break;
                    case 1:
                        checkBoundries();
                        mActivePointerId = 1;
                        if (beautyMode == BEAUTY_MODE.ACNE || !(beautyMode == BEAUTY_MODE.LANDMARK)) {
                            break;
                        }
                        break;
                    case 2:
                        if (ev.getPointerCount() < 2) {
                        }
                        break;
                    case 3:
                        mActivePointerId = 1;
                        break;
                    case 5:
                        if (ev.getPointerCount() < 2) {
                            checkBoundries();
                            mActivePointerId = 1;
                            if (beautyMode == BEAUTY_MODE.ACNE || !(beautyMode == BEAUTY_MODE.LANDMARK)) {
                                break;
                            }
                            break;
                        }
                        break;
                    case 6:
                        if (ev.getPointerId(1) != mActivePointerId && beautyMode != BEAUTY_MODE.ACNE) {
                        }
                        break;
                }
            }
            return true;
        }

        /**
         * If the mapped image is larger than the view on an axis, any gap at an edge is closed by
         * snapping that edge to the view. Otherwise the image is centred on that axis. For
         * example, an 800 px view and a 600 px image at left 50 give deltaX = 100 − 50 = 50.
         */
        private void checkBoundries() {
            float deltaX = 0.0f;
            float deltaY = 0.0f;
            bitmapRect.set(0.0f, 0.0f, (float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
            viewRect.set(0.0f, 0.0f, (float) viewWidth, (float) viewHeight);
            matrixBitmap.mapRect(bitmapRect);
            if (((float) viewWidth) < bitmapRect.width()) {
                if (bitmapRect.left > viewRect.left) {
                    deltaX = viewRect.left - bitmapRect.left;
                }
                if (bitmapRect.right < viewRect.right) {
                    deltaX = viewRect.right - bitmapRect.right;
                }
            } else {
                deltaX = ((((float) viewWidth) - bitmapRect.width()) / 2.0f) - bitmapRect.left;
            }
            if (((float) viewHeight) < bitmapRect.height()) {
                if (bitmapRect.top > viewRect.top) {
                    deltaY = viewRect.top - bitmapRect.top;
                }
                if (bitmapRect.bottom < viewRect.bottom) {
                    deltaY = viewRect.bottom - bitmapRect.bottom;
                }
            } else {
                deltaY = ((((float) viewHeight) - bitmapRect.height()) / 2.0f) - bitmapRect.top;
            }
            startAnimator(deltaX, deltaY);
        }

        /**
         * The scale is taken as the length of (scaleX, skewY), so it stays correct after rotation.
         * At 90° values[0] is 0 and values[3] holds the scale. A non-positive result falls back to
         * 1.
         */
        float getScale() {
            float scale;
            this.matrixBitmap.getValues(this.values);
            float scalex = this.values[0];
            float skewy = this.values[3];
            scale = (float) Math.sqrt((double) ((scalex * scalex) + (skewy * skewy)));
            if (scale <= 0.0f) {
                scale = 1.0f;
            }
            return scale;
        }

        /**
         * Spreads the correction over animationLimit frames, each frameDuration ms apart, which is
         * 20 × 15 ms, about 300 ms. Any pending animation is removed first, so two runs never
         * translate the matrix at once.
         */
        public void startAnimator(final float dx, final float dy) {
            this.animationCount = 0;
            this.animate = true;
            if (this.animator != null) {
                removeCallbacks(this.animator);
            }
            this.animator = new Runnable() {
                @Override
                public void run() {
                    boolean post = false;
                    BeautyView beautyView = BeautyView.this;
                    beautyView.animationCount++;
                    // Each frame moves 1/animationLimit of the total delta, so after the last
                    // frame the full dx and dy have been applied.
                    beautyView.matrixBitmap.postTranslate(dx / ((float) BeautyView.this.animationLimit), dy / ((float) BeautyView.this.animationLimit));
                    if (BeautyView.this.animationCount < BeautyView.this.animationLimit) {
                        post = true;
                    } else {
                        BeautyView.this.animate = false;
                    }
                    if (post) {
                        BeautyView.this.postDelayed(this, (long) BeautyView.this.frameDuration);
                    }
                    BeautyView.this.postInvalidate();
                }
            };
            post(this.animator);
        }

        /**
         * Builds the left and right blush masks from the slim landmarks. The type value (1 to 4)
         * chooses which landmarks shape the path and where the scale pivot lies. Nothing is built
         * unless both landmark lists are non-empty, and isBlushInit is set only when both bitmaps
         * were created.
         */
        public void initBlush(int type) {
            // The margin is used both to pad the bounds and as the blur radius. It is 50 without a
            // face; otherwise it is the face width / 12, so a 240 px face gives 20.
            int margin = 50;
            if (face != null) {
                margin = face.getFaceRect().width() / 12;
            }
            if (this.leftSlimLandmarks != null && this.leftSlimLandmarks.size() != 0 && this.rightSlimLandmarks != null && this.rightSlimLandmarks.size() != 0) {
                List<Landmark> leftSide = new ArrayList<>();
                leftSide.addAll(this.leftSlimLandmarks);
                List<Landmark> rightSide = new ArrayList<>();
                rightSide.addAll(this.rightSlimLandmarks);
                if (leftSide.size() == 0 && this.face != null && this.face.getLeftSlimLandmarks().size() != 0) {
                    leftSide.addAll(this.face.getLeftSlimLandmarks());
                }
                if (leftSide.size() == 0) {
                    leftBlushPath = new Path();
                } else if (type == 3 || type == 4) {
                    leftBlushPath = BeautyHelper.drawPath(leftSide);
                } else if (type == 2) {
                    leftSide.remove(0);
                    leftBlushPath = BeautyHelper.drawPath(leftSide);
                } else if (type == 1) {
                    leftSide.remove(0);
                    leftSide.remove(leftSide.size() - 1);
                    leftBlushPath = BeautyHelper.drawPath(leftSide);
                }
                leftBlushRect = BeautyHelper.computeBoundsWithRadius(leftBlushPath, this.savedSessionBitmap, margin);
                // The path is moved into the bitmap's local coordinates. For the same reason, each
                // pivot below subtracts the rect's left and top.
                leftBlushPath.offset((float) (-leftBlushRect.left), (float) (-leftBlushRect.top));
                if (leftBlushBitmap != null) {
                    leftBlushBitmap.recycle();
                }
                leftBlushBitmap = Bitmap.createBitmap(leftBlushRect.width(), leftBlushRect.height(), Bitmap.Config.ARGB_8888);
                if (leftBlushBitmap != null && !leftBlushBitmap.isRecycled()) {
                    leftBlushCanvas = new Canvas(leftBlushBitmap);
                    blushPaint = new Paint();
                    blushPaint.setMaskFilter(new BlurMaskFilter((float) margin, BlurMaskFilter.Blur.NORMAL));
                    Matrix matrix = new Matrix();
                    if (leftSide.size() != 0) {
                        if (type == 4) {
                            // The pivot lies a fraction of the way from landmark 1 toward landmark
                            // 3. For example, with p1.x 100, p3.x 180 and rect left 60, the type 4
                            // pivot x is 100 + 80/8 − 60 = 50. The path then shrinks around that
                            // point.
                            matrix.setScale(0.45f, 0.65f, (leftSide.get(1).getPosition().x + ((leftSide.get(3).getPosition().x - leftSide.get(1).getPosition().x) / 8.0f)) - ((float) leftBlushRect.left), (leftSide.get(3).getPosition().y + ((leftSide.get(1).getPosition().y - leftSide.get(3).getPosition().y) / 4.0f)) - ((float) leftBlushRect.top));
                        } else if (type == 2) {
                            matrix.setScale(0.45f, 0.55f, (leftSide.get(1).getPosition().x + ((leftSide.get(3).getPosition().x - leftSide.get(1).getPosition().x) / 4.0f)) - ((float) leftBlushRect.left), (leftSide.get(3).getPosition().y + ((leftSide.get(1).getPosition().y - leftSide.get(3).getPosition().y) / 2.0f)) - ((float) leftBlushRect.top));
                        } else if (type == 1) {
                            matrix.setScale(0.65f, 0.5f, (leftSide.get(0).getPosition().x + ((leftSide.get(2).getPosition().x - leftSide.get(0).getPosition().x) / 2.0f)) - ((float) leftBlushRect.left), leftSide.get(0).getPosition().y - ((float) leftBlushRect.top));
                        } else if (type == 3) {
                            matrix.setScale(0.45f, 0.55f, (leftSide.get(1).getPosition().x + ((leftSide.get(4).getPosition().x - leftSide.get(1).getPosition().x) / 3.0f)) - ((float) leftBlushRect.left), leftSide.get(1).getPosition().y - ((float) leftBlushRect.top));
                        }
                    }
                    leftBlushPath.transform(matrix);
                    blushDrawPaint = new Paint();
                    // The pixel buffer holds one int per pixel of the blush rect, so a 120×90 rect
                    // needs 10800 entries.
                    leftBlushPix = new int[(leftBlushRect.width() * leftBlushRect.height())];
                    if (rightSide.size() == 0 && this.face != null && this.face.getRightSlimLandmarks().size() != 0) {
                        rightSide.addAll(this.face.getRightSlimLandmarks());
                    }
                    if (rightSide.size() == 0) {
                        rightBlushPath = new Path();
                    } else if (type == 3 || type == 4) {
                        rightBlushPath = BeautyHelper.drawPath(rightSide);
                    } else if (type == 2) {
                        rightSide.remove(0);
                        rightBlushPath = BeautyHelper.drawPath(rightSide);
                    } else if (type == 1) {
                        rightSide.remove(0);
                        rightSide.remove(rightSide.size() - 1);
                        rightBlushPath = BeautyHelper.drawPath(rightSide);
                    }
                    rightBlushRect = BeautyHelper.computeBoundsWithRadius(rightBlushPath, this.savedSessionBitmap, margin);
                    rightBlushPath.offset((float) (-rightBlushRect.left), (float) (-rightBlushRect.top));
                    rightBlushBitmap = Bitmap.createBitmap(rightBlushRect.width(), rightBlushRect.height(), Bitmap.Config.ARGB_8888);
                    if (rightBlushBitmap != null && !rightBlushBitmap.isRecycled()) {
                        rightBlushCanvas = new Canvas(rightBlushBitmap);
                        matrix = new Matrix();
                        if (rightSide.size() != 0) {
                            if (type == 4) {
                                // This mirrors the left-side formula, written as p1 − (p1 − p3)/k,
                                // which is algebraically the same point between landmarks 1 and 3.
                                matrix.setScale(0.45f, 0.65f, (rightSide.get(1).getPosition().x - ((rightSide.get(1).getPosition().x - rightSide.get(3).getPosition().x) / 8.0f)) - ((float) rightBlushRect.left), (rightSide.get(3).getPosition().y + ((rightSide.get(1).getPosition().y - rightSide.get(3).getPosition().y) / 4.0f)) - ((float) rightBlushRect.top));
                            } else if (type == 2) {
                                matrix.setScale(0.45f, 0.55f, (rightSide.get(1).getPosition().x - ((rightSide.get(1).getPosition().x - rightSide.get(3).getPosition().x) / 4.0f)) - ((float) rightBlushRect.left), (rightSide.get(3).getPosition().y + ((rightSide.get(1).getPosition().y - rightSide.get(3).getPosition().y) / 2.0f)) - ((float) rightBlushRect.top));
                            } else if (type == 1) {
                                matrix.setScale(0.65f, 0.5f, (rightSide.get(0).getPosition().x - ((rightSide.get(0).getPosition().x - rightSide.get(2).getPosition().x) / 2.0f)) - ((float) rightBlushRect.left), rightSide.get(0).getPosition().y - ((float) rightBlushRect.top));
                            } else if (type == 3) {
                                matrix.setScale(0.45f, 0.55f, (rightSide.get(1).getPosition().x - ((rightSide.get(1).getPosition().x - rightSide.get(4).getPosition().x) / 3.0f)) - ((float) rightBlushRect.left), rightSide.get(1).getPosition().y - ((float) rightBlushRect.top));
                            }
                        }
                        rightBlushPath.transform(matrix);
                        rightBlushPix = new int[(rightBlushRect.width() * rightBlushRect.height())];
                        isBlushInit = true;
                    }
                }
            }
        }

    }
}
