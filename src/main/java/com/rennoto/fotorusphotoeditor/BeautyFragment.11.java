package com.rennoto.fotorusphotoeditor;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.BeautyJNI;
import com.lyrebirdstudio.beautylib.Landmark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class BeautyFragment extends Fragment {


    ImageView beautyUndo;
    ProgressDialog acneDialog;
    ProgressDialog autoBeautyDialog;
    SmoothTask smoothTask;
    BeautyTask beautyTask;
    AcneTask acneTask;
    boolean isAcneDetecting = false;
    boolean isAnimShowed = false;
    boolean isBeautyDetecting = false;
    boolean isFaceDetected = true;
    boolean isSmoothDetecting = false;
    boolean reloadProgressAcne = false;
    boolean reloadProgressBeauty = false;
    ProgressDialog progressDialog;
    int[] faceRect;
    int selectedBaseColorIndex;
    BeautyView beautyView;

    private class CircleArea { // Makyaj icin kullanilan Hashset classinin objesi
        int centerX; // Daire merkezinin x degeri
        int centerY; // Daire merkezinin y degeri
        int id; // Daire id degeri
        int paintColor; // Daire boya rengi
        int radius; // Daire radius degeri
        int xPos; // Bitmap icindeki konum X degeri
        int yPos; // Bitmap icindeki konum Y degeri

        CircleArea(int centerX, int centerY, int radius, int xPos, int yPos, int paintColor, int id) {
        }
    }

    public enum BEAUTY_MODE {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    public class BeautyView extends View {

        public Bitmap filterBitmap = BeautyFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap acneSessionBitmap;
        int circleRadius; // Daire onizleme icin yaricap
        HashSet<CircleArea> mCircles; // Makyaj alani icin tanimlanan liste
        LinkedHashSet<BitmapArea> mHeals; // Kaydetmek icin gecmis dairelerin listesi
        Matrix matrixBitmap;
        float minScale = 0.1f;
        float[] values = new float[9];
        List<Landmark> leftEyeLandmarks, rightEyeLandmarks, inMouthLandmarks, outMouthLandmarks;
        Bitmap savedSessionBitmap = BeautyFragment.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        private void spotHeal() {
            if (isFaceDetected) {
                for (CircleArea circ : mCircles) {
                    int x = circ.centerX;
                    int y = circ.centerY;

                    // Bitmapteki dairenin ortalamasina deger atama
                    Bitmap cropBmp = Bitmap.createBitmap(acneSessionBitmap, circ.centerX - circ.radius, circ.centerY - circ.radius, circ.radius * 2, circ.radius * 2);
                    BeautyJNI.inpaintRegion(cropBmp, circ.radius, 3);
                    // Geri alabilmek icin gecmis dairelerin listesine ekleme
                    mHeals.add(new BitmapArea(cropBmp, x - circ.radius, y - circ.radius));
                }

                // The undo icon becomes active only once at least one healed area exists.
                if (mHeals.size() > 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo);
                }
            } else {
                Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                msg.show();
            }
        }

        private String saveBitmap() {
            // The file name uses the current time in milliseconds, so saves made in different
            // milliseconds never overwrite each other.
            String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            (new File(path)).getParentFile().mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(path);
                filterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when writing fails, so callers cannot tell a failed save
            // from this value.
            return path;

        }

        private void updateAutoBeauty() {
            // A running task is cancelled before a new one starts, so only the newest request
            // finishes and writes the temp files.
            if (isBeautyDetecting) {
                beautyTask.cancel(true);
            }
            beautyTask = new BeautyTask(beautyView, savedSessionBitmap, "update auto beauty");
            beautyTask.execute();
        }

        private void updateSmooth() {
            if (isSmoothDetecting) {
                smoothTask.cancel(true);
            }
            smoothTask = new SmoothTask(beautyView, savedSessionBitmap, "update smooth");
            // The smooth task runs on the thread pool, so it can run alongside the acne task.
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void updateAutoAcne() {
            if (isAcneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(beautyView, savedSessionBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        class PointLip {
            float x, y;
            float dx, dy;

            @Override
            public String toString() {
                return x + ", " + y;
            }
        }

        private class BeautyParams {

            public List<Landmark> leftEyeLandmarks = new ArrayList<Landmark>();
            public List<Landmark> rightEyeLandmarks = new ArrayList<Landmark>();
            public List<Landmark> outMouthLandmarks = new ArrayList<Landmark>();
            public List<Landmark> inMouthLandmarks = new ArrayList<Landmark>();

            public android.graphics.Point leftEyePupil = new android.graphics.Point();
            public android.graphics.Point rightEyePupil = new android.graphics.Point();
            public boolean isDrawedLeft = false;
            public boolean isDrawedRight = false;
            public int savedFilterIndex = 0;
            public int progressAutoAcne = 0;
            public int progressSmooth = 0;
            public int progressSlim = 0;
            public int progressEyeBag = 0;
            public int progressEnlarge = 0;
            public int progressBrighten = 0;

            /**
             * reset puts every slider to zero and clears all landmark lists, so a new face starts
             * from an unedited state.
             */
            public void reset() {
                this.progressAutoAcne = 0;
                this.progressSlim = 0;
                this.progressSmooth = 0;
                this.progressEyeBag = 0;
                this.progressEnlarge = 0;
                this.progressBrighten = 0;
                this.savedFilterIndex = 0;
                this.isDrawedLeft = false;
                this.isDrawedRight = false;
                this.leftEyeLandmarks.clear();
                this.rightEyeLandmarks.clear();
                this.outMouthLandmarks.clear();
                this.inMouthLandmarks.clear();
            }
        }

        public class Point {
            float x, y;

            Point(float _x, float _y) {
                x = _x;
                y = _y;
            }
        }

        private class BitmapArea { // Gecmis duzeltilmis daireleri geri almak icin tanimlanmis yapi
            Bitmap bmp;
            int x, y;

            BitmapArea(Bitmap b, int _x, int _y) {
                bmp = b;
                x = _x;
                y = _y;
            }

        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] p = new float[]{detector.getFocusX(), detector.getFocusY()};
                // The per-gesture factor is clamped to 0.1–5 so a single noisy event cannot jump
                // the zoom.
                float mScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
                BeautyFragment.this.beautyView.matrixBitmap.postScale(mScaleFactor, mScaleFactor, p[0], p[1]);
                BeautyFragment.this.beautyView.matrixBitmap.getValues(BeautyFragment.this.beautyView.values);
                float scale = BeautyFragment.this.beautyView.values[Matrix.MSCALE_X];
                // If the total scale falls below minScale, a corrective scale around the same
                // focus point brings it back to exactly minScale; for example, at 0.05 the factor
                // is 0.1 / 0.05 = 2.
                if (scale < BeautyFragment.this.beautyView.minScale) {
                    BeautyFragment.this.beautyView.matrixBitmap.postScale(BeautyFragment.this.beautyView.minScale / scale, BeautyFragment.this.beautyView.minScale / scale, p[0], p[1]);
                }
                BeautyFragment.this.beautyView.invalidate();
                return true;
            }
        }
    }

    public class BeautyTask extends AsyncTask<Void, Void, Void> {
        String message;
        BeautyView bv;
        Bitmap srcBitmap;

        public BeautyTask(BeautyView _bv, Bitmap source, String msg) {
            super();
            bv = _bv;
            srcBitmap = source;
            message = msg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(message + " in");
            // A missing or zero-sized face rectangle would give a zero-length pixel array and a
            // zero-size bitmap, so the task ends before any pixel work.
            if (bv.faceRect == null || (bv.faceRect != null && (bv.faceRect.width() == 0 || bv.faceRect.height() == 0)))
                return null;
            int w = bv.faceRect.width();
            int h = bv.faceRect.height();
            int[] srcPixels = new int[w * h];
            srcBitmap.getPixels(srcPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
            Bitmap healBitmap = Bitmap.createBitmap(w, h, srcBitmap.getConfig());
            if (healBitmap == null || healBitmap.isRecycled())
                return null;
            Canvas canvas = new Canvas(healBitmap);
            if (srcBitmap == null || srcBitmap.isRecycled())
                return null;
            canvas.drawBitmap(srcBitmap, bv.faceRect, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                BeautyHelper.getSkinRegionMap(healBitmap, srcPixels, bv.faceRect, bv.leftEyeLandmarks, bv.rightEyeLandmarks);
                // The skin region pass can write into srcPixels, so the source pixels of the face
                // rectangle are read again before the detail map is built from them.
                srcBitmap.getPixels(srcPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
            }

            Bitmap dstBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Bitmap detailBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            if (!isCancelled()) {
                int[] healPixels = new int[w * h];
                int[] detailPixels = new int[healPixels.length];
                healBitmap.getPixels(detailPixels, 0, w, 0, 0, w, h);
                BeautyJNI.generateDetailMapArray(detailPixels, srcPixels);
                Bitmap detailBitmapAcne = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                detailBitmapAcne.setPixels(detailPixels, 0, w, 0, 0, w, h);

                if (srcBitmap == null || srcBitmap.isRecycled())
                    return null;
                canvas.drawBitmap(srcBitmap, bv.faceRect, new Rect(0, 0, w, h), null);
                Paint p = new Paint();
                // An alpha of 204 is 80% of 255, so the added detail map brightens the face crop
                // at four fifths strength.
                p.setAlpha(204);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                if (detailBitmapAcne == null || detailBitmapAcne.isRecycled())
                    return null;
                canvas.drawBitmap(detailBitmapAcne, 0, 0, p);

                BeautyFragment.this.removeDarkCircles(bv.leftEyeLandmarks, bv.rightEyeLandmarks, healBitmap, bv.faceRect, canvas, 15);

                // The heal bitmap is w wide, so its width can never exceed the face width and this
                // branch always reads from the origin.
                if (healBitmap.getWidth() > bv.faceRect.width()) {
                    healBitmap.getPixels(healPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
                } else {
                    healBitmap.getPixels(healPixels, 0, w, 0, 0, w, h);
                }

                System.out.println("basladi");
                // The bilateral filter returns a new array; the detail map is then generated in
                // place into healPixels from the filtered result.
                detailPixels = BeautyJNI.applyBilateralFilter(healPixels, w, h, 3, 4);
                System.out.println("bitti");
                dstBitmapSmooth.setPixels(detailPixels, 0, w, 0, 0, w, h);

                BeautyJNI.generateDetailMapArray(healPixels, detailPixels);
                detailBitmapSmooth.setPixels(healPixels, 0, w, 0, 0, w, h);

                // Both intermediate bitmaps are recycled only on the uncancelled path; a cancelled
                // run skips this block.
                detailBitmapAcne.recycle();
                healBitmap.recycle();
            }
            if (!isCancelled()) {
                try {
                    // An existing temp file is deleted and recreated empty before mapping, so a
                    // longer file from an earlier, larger face rectangle does not leave stale
                    // trailing bytes.
                    File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    RandomAccessFile imgFile = new RandomAccessFile(file, "rw");
                    FileChannel imgChannel = imgFile.getChannel();
                    // The mapped region is sized rowBytes × h, so it holds exactly the RGB_565
                    // pixel data copyPixelsToBuffer writes; mapping READ_WRITE grows the file to
                    // that length if it is shorter.
                    MappedByteBuffer buff = imgChannel.map(FileChannel.MapMode.READ_WRITE, 0, dstBitmapSmooth.getRowBytes() * h);
                    dstBitmapSmooth.copyPixelsToBuffer(buff);
                    dstBitmapSmooth.recycle();

                    File file2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSmth.tmp");
                    if (file2.exists()) {
                        file2.delete();
                        file2.createNewFile();
                    }

                    RandomAccessFile raFile2 = new RandomAccessFile(file2, "rw");
                    FileChannel inChannel2 = raFile2.getChannel();
                    // Same sizing rule as the smooth map: the detail bitmap is RGB_565 at w × h,
                    // so rowBytes × h covers every row it copies out.
                    MappedByteBuffer buff2 = inChannel2.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapSmooth.getRowBytes() * h);
                    detailBitmapSmooth.copyPixelsToBuffer(buff2);
                    detailBitmapSmooth.recycle();
                    inChannel2.close();
                    raFile2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // healBitmap may already be recycled by the block above; recycling a recycled bitmap
            // has no effect.
            healBitmap.recycle();
            System.out.println(message + " out");

            return null;
        }

        @Override
        protected void onPreExecute() {
            isBeautyDetecting = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task leaves isBeautyDetecting true; the next updateAutoBeauty call then
            // cancels the new task's predecessor again, which is harmless since it has already
            // finished.
            if (!isCancelled()) {
                isBeautyDetecting = false;
                // The result is loaded from the temp buffer only when the dialog is still up and a
                // reload was requested, so a run started in the background does not redraw the
                // view on its own.
                if (autoBeautyDialog.isShowing() && reloadProgressBeauty) {
                    bv.getAutoBeautyBitmapFromBuffer();
                    bv.drawAutoBeauty();
                    bv.applyFilter();
                    bv.invalidate();
                    reloadProgressBeauty = false;
                    // The animation is shown at most once per fragment, on the first auto beauty
                    // result.
                    if (!isAnimShowed) {
                        showAnim();
                        isAnimShowed = true;
                    }
                }

                try {
                    autoBeautyDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class AcneTask extends AsyncTask<Void, Void, Void> {
        String message;
        BeautyView bv;
        Bitmap srcBitmap;

        public AcneTask(BeautyView _bv, Bitmap source, String msg) {
            super();
            bv = _bv;
            srcBitmap = source;
            message = msg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println(message + " in");

            if (bv.faceRect == null || bv.faceRect.width() == 0 || bv.faceRect.height() == 0)
                return null;

            int w = bv.faceRect.width();
            int h = bv.faceRect.height();

            int[] srcPixels = new int[w * h];
            srcBitmap.getPixels(srcPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
            Bitmap healBitmap = Bitmap.createBitmap(w, h, srcBitmap.getConfig());
            if (healBitmap == null || healBitmap.isRecycled())
                return null;
            Canvas canvas = new Canvas(healBitmap);
            if (srcBitmap == null || srcBitmap.isRecycled())
                return null;
            canvas.drawBitmap(srcBitmap, bv.faceRect, new Rect(0, 0, w, h), null);

            if (!isCancelled()) {
                System.out.println("Girdi");
                BeautyHelper.getSkinRegionMap(healBitmap, srcPixels, bv.faceRect, bv.leftEyeLandmarks, bv.rightEyeLandmarks);
                srcBitmap.getPixels(srcPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
                System.out.println("2");

                System.out.println("cikti");
                int[] healPixels = new int[w * h];
                healBitmap.getPixels(healPixels, 0, w, 0, 0, w, h);
                BeautyJNI.generateDetailMapArray(healPixels, srcPixels);
                bv.detailBitmapAcne = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                bv.detailBitmapAcne.setPixels(healPixels, 0, w, 0, 0, w, h);

                try {
                    File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "detail.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    RandomAccessFile raFile = new RandomAccessFile(file, "rw");
                    FileChannel inChannel = raFile.getChannel();
                    // The detail map is mapped at rowBytes × h of an RGB_565 bitmap and the bitmap
                    // is recycled right after the copy, so the buffered file is the only remaining
                    // copy.
                    MappedByteBuffer buff = inChannel.map(FileChannel.MapMode.READ_WRITE, 0, bv.detailBitmapAcne.getRowBytes() * h);
                    bv.detailBitmapAcne.copyPixelsToBuffer(buff);
                    bv.detailBitmapAcne.recycle();
                    inChannel.close();
                    raFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                healBitmap.recycle();
            }

            System.out.println(message + " out");

            return null;
        }

        @Override
        protected void onPreExecute() {
            isAcneDetecting = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                if (reloadProgressAcne) {
                    // The detail bitmap is recycled once its pixels are written to the temp file,
                    // so it must be reloaded from that buffer before it can be drawn again.
                    if (bv.detailBitmapAcne.isRecycled()) {
                        bv.getAcneBitmapFromBuffer();
                    }
                    bv.drawAutoAcne();
                    bv.applyFilter();
                    bv.invalidate();
                    reloadProgressAcne = false;
                }
                isAcneDetecting = false;


                if (acneDialog.isShowing()) {
                    try {
                        acneDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class BaseTask extends AsyncTask<Void, Void, Void> {
        BeautyView bv;

        public BaseTask(BeautyView _bv) {
            super();
            bv = _bv;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if (bv.baseDrawPaint == null || bv.border == null)
                return null;


            // The session canvas is reset to the saved session first, so repeated base passes do
            // not stack on each other.
            bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

            // The progress value is multiplied by 10 to give the alpha, so progress 0–25 covers
            // alpha 0–250.
            bv.baseDrawPaint.setAlpha(bv.progress * 10);

            // The base bitmap and basePix are sized to the face rectangle; all reads and writes
            // below use its width as stride.
            int[] tmpBasePix = new int[bv.faceRect.width() * bv.faceRect.height()];
            bv.basePaint.setColor(BeautyHelper.colorPaletteBase[selectedBaseColorIndex]);

            // The oval fills the whole face rectangle with the chosen base colour; the eyes and
            // mouth are then masked with blurred white.
            bv.baseCanvas.drawOval(new RectF(0, 0, bv.faceRect.width(), bv.faceRect.height()), bv.basePaint);

            Paint x = new Paint();
            x.setColor(Color.WHITE);
            x.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

            bv.baseCanvas.drawPath(bv.baseEyePathLeft, x);
            bv.baseCanvas.drawPath(bv.baseEyePathRight, x);
            bv.baseCanvas.drawPath(bv.baseMouthPath, x);

            // The border blur scales with face size; a 240-pixel-wide face gets a 20-pixel blur.
            x.setMaskFilter(new BlurMaskFilter(bv.faceRect.width() / 12, BlurMaskFilter.Blur.NORMAL));

            bv.baseCanvas.drawPath(bv.border, x);
            bv.baseCanvas.drawPath(bv.border1, x);
            bv.baseCanvas.drawPath(bv.border2, x);
            bv.baseCanvas.drawPath(bv.border3, x);

            bv.savedSessionBitmap.getPixels(tmpBasePix, 0, bv.faceRect.width(), bv.faceRect.left, bv.faceRect.top, bv.faceRect.width(), bv.faceRect.height());
            bv.baseBitmap.getPixels(bv.basePix, 0, bv.faceRect.width(), 0, 0, bv.faceRect.width(), bv.faceRect.height());
            // Palette index 0 uses blend mode 2 and every other colour uses mode 1.
            BeautyHelper.colorBlendBase(tmpBasePix, bv.basePix, bv.faceRect.width(), bv.faceRect.height(), selectedBaseColorIndex == 0 ? 2 : 1);
            bv.baseBitmap.setPixels(bv.basePix, 0, bv.faceRect.width(), 0, 0, bv.faceRect.width(), bv.faceRect.height());

            if (bv.baseBitmap == null || bv.baseBitmap.isRecycled())
                return null;
            // The blended base is drawn back at the face rectangle's offset, with baseDrawPaint
            // setting its strength.
            BeautyFragment.this.beautyView.sessionCanvas.drawBitmap(BeautyFragment.this.beautyView.baseBitmap, BeautyFragment.this.beautyView.faceRect.left, BeautyFragment.this.beautyView.faceRect.top, bv.baseDrawPaint);

            return null;

        }

        @Override
        protected void onPreExecute() {


            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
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
