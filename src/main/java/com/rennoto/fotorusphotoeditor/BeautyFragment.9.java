package com.rennoto.fotorusphotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.BeautyJNI;
import com.lyrebirdstudio.beautylib.Landmark;
import java.util.List;

public class BeautyFragment extends Fragment{
    public class BeautyView extends View {

        Rect faceRect;
        Path baseMouthPath;
        Path baseEyePathLeft;
        Path baseEyePathRight;
        Bitmap baseBitmap;
        Canvas baseCanvas;
        Path basePath;
        Paint basePaint;
        Paint baseDrawPaint;
        int[] basePix;

        Path inLipPath;
        Path outLipPath;
        Canvas lipCanvas;
        Paint outerLipPaint;
        Paint innerLipPaint;
        Paint lipDrawPaint;
        Bitmap lipMaskBitmap;
        Rect lipRect;
        int[] lipPixels;

        Bitmap teethBitmap;
        Paint teethDrawPaint;
        Rect teethRect;

        Path border;
        Path border1;
        Path border2;
        Path border3;

        android.graphics.Point pupilLeft;
        android.graphics.Point pupilRight;

        int eyeRadius;

        Bitmap eyeColorBitmapLeft;
        Bitmap eyeColorBitmapRight;
        Bitmap eyeContact;
        Bitmap eyeContactMask;
        int[] eyeContactMaskPix;
        Path leftEyePath;
        Path rightEyePath;
        Rect leftRectColor;
        Rect rightRectColor;
        Rect leftRectBright;
        Rect rightRectBright;
        Rect leftRectEnlarge;
        Rect rightRectEnlarge;
        Rect leftMaskRect;
        Rect rightMaskRect;

        boolean isTeethInit;
        boolean isEyeColorInit;
        boolean isBaseInit;
        boolean isLipInit;
        boolean isEnlargeInit;
        boolean isBrightenInit;

        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> noseLandmarks;
        List<Landmark> inMouthLandmarks;
        List<Landmark> outMouthLandmarks;
        boolean isFirstTime = true;

        /**
         * Made when the view is constructed, so the outer sourceBitmap must already be set by
         * then; every init method measures and samples pixels from this mutable ARGB_8888 copy,
         * not from sourceBitmap itself.
         */
        Bitmap savedSessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Paint mRectPaint;
        Paint mPaintPath;

        public void initBase() {
            if (baseBitmap != null) {
                baseBitmap.recycle();
            }
            // A zero-area face rect would make createBitmap throw, so initialization is skipped
            // and isBaseInit stays false; the product test also rejects negative sizes.
            if(faceRect != null && faceRect.width() != 0 && faceRect.height() != 0 && faceRect.width()*faceRect.height() > 0) {
                baseBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
                if(baseBitmap != null && !baseBitmap.isRecycled()) {
                    baseCanvas = new Canvas(baseBitmap);
                    basePath = new Path();
                    // Full-rectangle path in face-local coordinates; the origin is the face rect's
                    // top-left corner.
                    basePath.moveTo(faceRect.width() * 0, faceRect.height() * 0);
                    basePath.lineTo(faceRect.width() * 1, faceRect.height() * 0);
                    basePath.lineTo(faceRect.width() * 1, faceRect.height() * 1);
                    basePath.lineTo(faceRect.width() * 0, faceRect.height() * 1);
                    basePath.lineTo(faceRect.width() * 0, faceRect.height() * 0);
                    basePath.close();

                    basePaint = new Paint();
                    // The blur radius grows with face width, e.g. a 300 px wide face gets a 50 px
                    // soft edge.
                    basePaint.setMaskFilter(new BlurMaskFilter(faceRect.width() / 6, BlurMaskFilter.Blur.NORMAL));

                    // Allocated only once; a later call with a larger face rect keeps the smaller
                    // array.
                    if (basePix == null) {
                        basePix = new int[faceRect.width() * faceRect.height()];
                    }
                    baseDrawPaint = new Paint();

                    // isBaseInit becomes true only when the left eye, right eye and outer mouth
                    // landmarks are all present; any missing set leaves the base uninitialised.
                    if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                        baseEyePathLeft = BeautyHelper.drawPath(leftEyeLandmarks);
                        if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                            baseEyePathRight = BeautyHelper.drawPath(rightEyeLandmarks);
                            if (outMouthLandmarks != null && outMouthLandmarks.size() != 0) {
                                baseMouthPath = BeautyHelper.drawPath(outMouthLandmarks);

                                // Four corner triangles: top-left, top-right, bottom-right and
                                // bottom-left, each reaching a third or half of the face width and
                                // half its height.
                                border = new Path();
                                border.moveTo(0, 0);
                                border.lineTo(faceRect.width() / 3, 0);
                                border.lineTo(0, faceRect.height() / 2);
                                border.lineTo(0, 0);
                                border.close();

                                border1 = new Path();
                                border1.moveTo(faceRect.width() * 0.66f, 0);
                                border1.lineTo(faceRect.width(), 0);
                                border1.lineTo(faceRect.width(), faceRect.height() / 2);
                                border1.lineTo(faceRect.width() * 0.66f, 0);
                                border1.close();

                                border2 = new Path();
                                border2.moveTo(faceRect.width(), faceRect.height());
                                border2.lineTo(faceRect.width() / 2, faceRect.height());
                                border2.lineTo(faceRect.width(), faceRect.height() / 2);
                                border2.lineTo(faceRect.width(), faceRect.height());
                                border2.close();

                                border3 = new Path();
                                border3.moveTo(0, faceRect.height());
                                border3.lineTo(faceRect.width() / 2, faceRect.height());
                                border3.lineTo(0, faceRect.height() / 2);
                                border3.lineTo(0, faceRect.height());
                                border3.close();

                                // The landmark paths are in bitmap coordinates; shifting by the
                                // face origin puts them in the same space as baseBitmap.
                                baseEyePathLeft.offset(-faceRect.left, -faceRect.top);
                                baseEyePathRight.offset(-faceRect.left, -faceRect.top);
                                baseMouthPath.offset(-faceRect.left, -faceRect.top);

                                isBaseInit = true;
                            }
                        }
                    }
                }
            }
        }

        public void initEyeColor() {
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0 && rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(leftEyeLandmarks);
                rightEyePath = BeautyHelper.drawPath(rightEyeLandmarks);
                leftRectColor = BeautyHelper.computeBounds(leftEyePath, savedSessionBitmap);
                rightRectColor = BeautyHelper.computeBounds(rightEyePath, savedSessionBitmap);

                // isFirstTime is read on the outer beautyView field, not on this instance, so
                // pupil detection runs once per beautyView and later calls keep the earlier pupils
                // and eyeRadius.
                if (beautyView.isFirstTime) {
                    beautyView.isFirstTime = false;
                    // The returned point is relative to the eye rectangle, hence the left/top
                    // offsets added below; the same int array is reused for the right eye.
                    int[] point = BeautyJNI.getEyeBallPoint(savedSessionBitmap, leftRectColor.left, leftRectColor.top, leftRectColor.width(), leftRectColor.height());
                    pupilLeft = new android.graphics.Point(leftRectColor.left + point[0], leftRectColor.top + point[1]);
                    point = BeautyJNI.getEyeBallPoint(savedSessionBitmap, rightRectColor.left, rightRectColor.top, rightRectColor.width(), rightRectColor.height());
                    pupilRight = new android.graphics.Point(rightRectColor.left + point[0], rightRectColor.top + point[1]);
                    // The lens size follows the left eye height only, e.g. a 20 px tall eye gives
                    // eyeRadius 30 and a 30x30 lens for both eyes.
                    eyeRadius = (int) (leftRectColor.height() * 1.5f);
                }

                // Fallback to the eye box center when no pupil was detected for this instance.
                if (pupilLeft == null && leftRectColor != null) {
                    pupilLeft = new android.graphics.Point(leftRectColor.centerX(), leftRectColor.centerY());
                }

                // The mask rect is the union of the eye bounds and a square of side eyeRadius
                // centered on the pupil, e.g. pupil x 100 and eyeRadius 30 give a left edge of at
                // most 85, so the whole lens fits inside.
                leftMaskRect = new Rect();
                leftMaskRect.left = leftRectColor.left > pupilLeft.x - eyeRadius / 2 ? pupilLeft.x - eyeRadius / 2 : leftRectColor.left;
                leftMaskRect.top = leftRectColor.top > pupilLeft.y - eyeRadius / 2 ? pupilLeft.y - eyeRadius / 2 : leftRectColor.top;
                leftMaskRect.right = leftRectColor.right > pupilLeft.x + eyeRadius / 2 ? leftRectColor.right : pupilLeft.x + eyeRadius / 2;
                leftMaskRect.bottom = leftRectColor.bottom > pupilLeft.y + eyeRadius / 2 ? leftRectColor.bottom : pupilLeft.y + eyeRadius / 2;

                if (pupilRight == null && rightRectColor != null) {
                    pupilRight = new android.graphics.Point(rightRectColor.centerX(), rightRectColor.centerY());
                }

                rightMaskRect = new Rect();
                rightMaskRect.left = rightRectColor.left > pupilRight.x - eyeRadius / 2 ? pupilRight.x - eyeRadius / 2 : rightRectColor.left;
                rightMaskRect.top = rightRectColor.top > pupilRight.y - eyeRadius / 2 ? pupilRight.y - eyeRadius / 2 : rightRectColor.top;
                rightMaskRect.right = rightRectColor.right > pupilRight.x + eyeRadius / 2 ? rightRectColor.right : pupilRight.x + eyeRadius / 2;
                rightMaskRect.bottom = rightRectColor.bottom > pupilRight.y + eyeRadius / 2 ? rightRectColor.bottom : pupilRight.y + eyeRadius / 2;


                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inMutable = true;

                if(eyeContactMask != null && !eyeContactMask.isRecycled()) {
                    eyeContactMask.recycle();
                }
                eyeContactMask = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.beauty_lens_mask, o);
                // Both lens images are scaled to eyeRadius square so each pixel of
                // eyeContactMaskPix lines up with one pixel of eyeContact.
                eyeContactMask = Bitmap.createScaledBitmap(eyeContactMask, eyeRadius, eyeRadius, false);
                // Holds the scaled mask in row-major order with stride equal to its width.
                eyeContactMaskPix = new int[eyeContactMask.getWidth() * eyeContactMask.getHeight()];
                eyeContactMask.getPixels(eyeContactMaskPix, 0, eyeContactMask.getWidth(), 0, 0, eyeContactMask.getWidth(), eyeContactMask.getHeight());

                if(eyeContact != null && !eyeContactMask.isRecycled()) {
                    eyeContact.recycle();
                }
                eyeContact = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.beauty_lens, o);
                eyeContact = Bitmap.createScaledBitmap(eyeContact, eyeRadius, eyeRadius, false);

                if(eyeColorBitmapLeft != null && !eyeColorBitmapLeft.isRecycled()) {
                    eyeColorBitmapLeft.recycle();
                }
                // Sized from the mask rect, so initEyeColor must rerun whenever the pupils or
                // eyeRadius change.
                eyeColorBitmapLeft = Bitmap.createBitmap(leftMaskRect.width(), leftMaskRect.height(), Bitmap.Config.ARGB_8888);

                if(eyeColorBitmapRight != null && !eyeColorBitmapRight.isRecycled()) {
                    eyeColorBitmapRight.recycle();
                }
                eyeColorBitmapRight = Bitmap.createBitmap(rightMaskRect.width(), rightMaskRect.height(), Bitmap.Config.ARGB_8888);

                isEyeColorInit = true;
            }
        }

        public void initLip() {
            if(outMouthLandmarks != null && outMouthLandmarks.size() != 0) {
                outLipPath = BeautyHelper.drawPath(outMouthLandmarks);
                if(inMouthLandmarks != null && inMouthLandmarks.size() != 0) {
                    inLipPath = BeautyHelper.drawPath(inMouthLandmarks);


                    // This pass runs only over the last two outer mouth points; the negative-index
                    // guard handles lists shorter than two. Its tangents go into local PointLip
                    // objects that are then discarded.
                    for(int i = outMouthLandmarks.size() - 2; i < outMouthLandmarks.size(); i++) {
                        if(i < 0) {
                            continue;
                        }
                        PointLip point = new PointLip();
                        point.x = outMouthLandmarks.get(i).getPosition().x;
                        point.y = outMouthLandmarks.get(i).getPosition().y;
                        if(i == 0) {
                            PointLip pointNext = new PointLip();
                            pointNext.x = outMouthLandmarks.get(i + 1).getPosition().x;
                            pointNext.y = outMouthLandmarks.get(i + 1).getPosition().y;
                            point.dx = (pointNext.x - point.x) / 3;
                            point.dy = (pointNext.y - point.y) / 3;
                        } else if(i == outMouthLandmarks.size() - 1) {
                            PointLip pointPrev = new PointLip();
                            pointPrev.x = outMouthLandmarks.get(i - 1).getPosition().x;
                            pointPrev.y = outMouthLandmarks.get(i - 1).getPosition().y;
                            point.dx = (point.x - pointPrev.x) / 3;
                            point.dy = (point.y - pointPrev.y) / 3;
                        } else {
                            PointLip pointNext = new PointLip();
                            PointLip pointPrev = new PointLip();
                            pointNext.x = outMouthLandmarks.get(i + 1).getPosition().x;
                            pointNext.y = outMouthLandmarks.get(i + 1).getPosition().y;
                            pointPrev.x = outMouthLandmarks.get(i - 1).getPosition().x;
                            pointPrev.y = outMouthLandmarks.get(i - 1).getPosition().y;
                            point.dx = (pointNext.x - pointPrev.x) / 3;
                            point.dy = (pointNext.y - pointPrev.y) / 3;
                        }
                    }
                    boolean first = true;
                    // Rebuilds the outline as cubic segments; each control point reads dx and dy
                    // from a new PointLip, which are zero, so each segment follows the straight
                    // line between landmarks.
                    for(int i = 0; i < outMouthLandmarks.size(); i++) {
                        PointLip point = new PointLip();
                        point.x = outMouthLandmarks.get(i).getPosition().x;
                        point.y = outMouthLandmarks.get(i).getPosition().y;
                        if(first) {
                            first = false;
                            outLipPath.moveTo(point.x, point.y);
                        } else {
                            PointLip pointPrev = new PointLip();
                            pointPrev.x = outMouthLandmarks.get(i - 1).getPosition().x;
                            pointPrev.y = outMouthLandmarks.get(i - 1).getPosition().y;
                            outLipPath.cubicTo(pointPrev.x + pointPrev.dx, pointPrev.y + pointPrev.dy, point.x - point.dx, point.y - point.dy, point.x, point.y);
                        }
                    }

                    // The 5 px margin keeps the 5 px blur of outerLipPaint inside the lip bitmap.
                    lipRect = BeautyHelper.computeBoundsWithRadius(outLipPath, savedSessionBitmap, 5);
                    // Both lip paths are shifted into lipRect-local coordinates so they draw
                    // directly onto lipMaskBitmap.
                    outLipPath.offset(-lipRect.left, -lipRect.top);
                    inLipPath.offset(-lipRect.left, -lipRect.top);

                    outerLipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    outerLipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    outerLipPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
                    innerLipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    innerLipPaint.setColor(Color.TRANSPARENT);
                    innerLipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // CLEAR erases what the outer lip fill drew, leaving a ring between the outer
                    // and inner lip outlines; the 2 px blur softens the inner edge.
                    innerLipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    innerLipPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

                    // A zero-area rect would make getPixels and createBitmap fail, so lip setup
                    // stops and isLipInit stays false.
                    if (lipRect.width() * lipRect.height() > 0) {
                        lipPixels = new int[lipRect.width() * lipRect.height()];
                        // Copies the original lip pixels with a stride equal to the rect width,
                        // matching lipMaskBitmap's layout.
                        savedSessionBitmap.getPixels(lipPixels, 0, lipRect.width(), lipRect.left, lipRect.top, lipRect.width(), lipRect.height());
                        if (lipMaskBitmap != null && !lipMaskBitmap.isRecycled()) {
                            lipMaskBitmap.recycle();
                        }
                        lipMaskBitmap = Bitmap.createBitmap(lipRect.width(), lipRect.height(), Bitmap.Config.ARGB_8888);

                        if(lipMaskBitmap != null && !lipMaskBitmap.isRecycled()) {
                            lipCanvas = new Canvas(lipMaskBitmap);

                            lipDrawPaint = new Paint();

                            isLipInit = true;
                        }
                    }

                }
            }
        }

        public void initTeeth() {
            if(inMouthLandmarks != null && inMouthLandmarks.size() != 0) {
                Path teethPath = BeautyHelper.drawPath(inMouthLandmarks);
                // Like the lip pass, this only covers the last two inner mouth points, and its
                // results are not used later.
                for(int i = inMouthLandmarks.size() - 2; i < inMouthLandmarks.size(); i++) {
                    if(i < 0) {
                        continue;
                    }
                    PointLip pointLip = new PointLip();
                    pointLip.x = inMouthLandmarks.get(i).getPosition().x;
                    pointLip.y = inMouthLandmarks.get(i).getPosition().y;
                    if(i == 0) {
                        PointLip pointLip1 = new PointLip();
                        pointLip1.x = inMouthLandmarks.get(i + 1).getPosition().x;
                        pointLip1.y = inMouthLandmarks.get(i + 1).getPosition().y;
                        pointLip.dx = (pointLip1.x - pointLip.x) / 3;
                        pointLip.dy = (pointLip1.y - pointLip.y) / 3;
                    } else if(i == inMouthLandmarks.size() - 1) {
                        PointLip pointLip1 = new PointLip();
                        pointLip1.x = inMouthLandmarks.get(i - 1).getPosition().x;
                        pointLip1.y = inMouthLandmarks.get(i - 1).getPosition().y;
                        pointLip1.dx = (pointLip1.x - pointLip1.x) / 3;
                        pointLip1.dy = (pointLip1.y - pointLip1.y) / 3;
                    } else {
                        PointLip pointLip1 = new PointLip();
                        PointLip pointLip2 = new PointLip();
                        pointLip1.x = inMouthLandmarks.get(i + 1).getPosition().x;
                        pointLip1.y = inMouthLandmarks.get(i + 1).getPosition().y;
                        pointLip2.x = inMouthLandmarks.get(i - 1).getPosition().x;
                        pointLip2.y = inMouthLandmarks.get(i - 1).getPosition().y;
                        pointLip2.dx = (pointLip1.x - pointLip2.x) / 3;
                        pointLip2.dy = (pointLip1.y - pointLip2.y) / 3;
                    }
                }
                boolean first = true;
                // Appended after the path from drawPath; each cubic ends on the previous landmark,
                // so the final inner mouth point is never a segment end.
                for(int i = 0; i < inMouthLandmarks.size(); i++) {
                    PointLip pointLip = new PointLip();
                    pointLip.x = inMouthLandmarks.get(i).getPosition().x;
                    pointLip.y = inMouthLandmarks.get(i).getPosition().y;
                    if(first) {
                        first = false;
                        teethPath.moveTo(pointLip.x, pointLip.y);
                    } else {
                        PointLip pointLip3 = new PointLip();
                        pointLip3.x = inMouthLandmarks.get(i - 1).getPosition().x;
                        pointLip3.y = inMouthLandmarks.get(i - 1).getPosition().y;
                        teethPath.cubicTo(pointLip3.x + pointLip3.dx, pointLip3.y + pointLip3.dy, pointLip3.x - pointLip3.dx, pointLip3.y - pointLip3.dy, pointLip3.x, pointLip3.y);
                    }
                }

                // The 2 px margin is smaller than the 5 px blur of teethPaint, so part of the soft
                // edge can fall outside teethBitmap.
                teethRect = BeautyHelper.computeBoundsWithRadius(teethPath, savedSessionBitmap, 2);
                teethPath.offset(-teethRect.left, -teethRect.top);
                Paint teethPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                teethPaint.setColor(Color.WHITE);
                teethPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                teethPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

                if(teethRect.width() * teethRect.height() > 0) {
                    int[] teethPixels = new int[teethRect.width() * teethRect.height()];
                    // teethPixels holds the original mouth pixels; colors holds the white blurred
                    // mask drawn at the same size, so both arrays line up pixel for pixel.
                    savedSessionBitmap.getPixels(teethPixels, 0, teethRect.width(), teethRect.left, teethRect.top, teethRect.width(), teethRect.height());
                    if (teethBitmap != null && !teethBitmap.isRecycled()) {
                        teethBitmap.recycle();
                    }
                    teethBitmap = Bitmap.createBitmap(teethRect.width(), teethRect.height(), Bitmap.Config.ARGB_8888);
                    if (teethBitmap != null && !teethBitmap.isRecycled()) {
                        Canvas teethCanvas = new Canvas(teethBitmap);
                        teethCanvas.drawPath(teethPath, teethPaint);
                        teethDrawPaint = new Paint();
                        int[] colors = new int[teethRect.width() * teethRect.height()];
                        teethBitmap.getPixels(colors, 0, teethRect.width(), 0, 0, teethRect.width(), teethRect.height());
                        // colorBlendTeeth works on the two arrays in place, and its result in
                        // colors is written back to teethBitmap as the ready overlay.
                        BeautyHelper.colorBlendTeeth(teethPixels, colors);
                        teethBitmap.setPixels(colors, 0, teethRect.width(), 0, 0, teethRect.width(), teethRect.height());

                        isTeethInit = true;
                    }
                }
            }
        }

        public void initBrightenEyes() {
            // Set first, regardless of whether any eye landmarks exist, so the brighten step
            // counts as initialised even with no eye paths.
            isBrightenInit = true;
            // mRectPaint and mPaintPath must already exist here, or this throws a
            // NullPointerException.
            mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mPaintPath.setColor(Color.WHITE);
            mPaintPath.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintPath.setAntiAlias(true);

            if(leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                // Eye outlines are widened via generateExtendedLandmarks before the bounds are
                // taken; the right eye is handled only when the left eye landmarks exist.
                leftEyePath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(leftEyeLandmarks, 2, 20, false));
                leftRectBright = BeautyHelper.computeBoundsWithRadius(leftEyePath, savedSessionBitmap, 5);
                // Shifting into rect-local coordinates lets the path draw into a bitmap the size
                // of leftRectBright.
                leftEyePath.offset(-leftRectBright.left, -leftRectBright.top);

                if(rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    rightEyePath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(rightEyeLandmarks, 2, 20, false));
                    rightRectBright = BeautyHelper.computeBoundsWithRadius(rightEyePath, savedSessionBitmap, 5);
                    rightEyePath.offset(-rightRectBright.left, -rightRectBright.top);

                }
            }
        }

        public void initEnlargeEyes() {
            // Unlike the other init methods, this uses sourceBitmap and checks no landmark list
            // for null or empty; isEnlargeInit is always set.
            leftRectEnlarge = BeautyHelper.getEyeRectanglePositions(leftEyeLandmarks, noseLandmarks, sourceBitmap);
            rightRectEnlarge = BeautyHelper.getEyeRectanglePositions(rightEyeLandmarks, noseLandmarks, sourceBitmap);

            isEnlargeInit = true;
        }

        /**
         * Landmark position plus a tangent, dx and dy, used as cubic control offsets of one third
         * of the neighbour distance.
         */
        class PointLip {
            float x;
            float y;
            float dx;
            float dy;

            @Override
            public String toString() {
                return String.valueOf(x) +", " + String.valueOf(y);
            }
        }

        public class Point {
            float x;
            float y;

            Point(float _x, float _y) {
                x = _x;
                y = _y;
            }
        }
    }

    BeautyView beautyView;
    int[] faceRect;
    Bitmap sourceBitmap;
}
