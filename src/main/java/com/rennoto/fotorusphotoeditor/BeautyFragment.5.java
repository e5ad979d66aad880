package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;
import com.rennoto.fotorusphotoeditor.common_libs.CommonLibrary;
import com.google.android.gms.ads.AdListener;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.BeautyJNI;
import com.lyrebirdstudio.beautylib.Landmark;
import com.lyrebirdstudio.beautylib.MyRecyclerView;
import com.lyrebirdstudio.beautylib.MyRecyclerViewAdapter;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import com.lyrebirdstudio.lyrebirdlibrary.Face;
import com.lyrebirdstudio.lyrebirdlibrary.LibUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class BeautyFragment extends Fragment {

    //region Variables
    ProgressDialog pd;
    Bitmap sourceBitmap;
    BeautyView beautyView;
    private Integer getCount;
    private boolean isAlreadySave;
    private Bitmap finalEditedBitmapImage1;
    /**
     * The fragment is not attached yet when fields are initialized, so this holds whatever
     * getActivity returns at construction.
     */
    Activity activity = getActivity();
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    AlertDialog saveImageAlert;
    public static String urlForShareImage;

    int selectedEyeColorIndex;

    int selectedBlushColorIndex;

    int selectedBaseColorIndex;

    MyRecyclerViewAdapter filterAdapter;
    int selectedFilterIndex;

    MyRecyclerView colorAdapter;
    //endregion

    //region color palette functions
    public void openEyeColorFragment() {
        colorAdapter = new MyRecyclerView(BeautyHelper.colorPaletteEyeColor, new MyRecyclerView.RecyclerAdapterIndexChangedListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                beautyView.applyFilter();
                beautyView.invalidate();

            }
        }, 100, false);

        colorAdapter.setSelectedIndexChangedListener(new MyRecyclerView.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int newIndex) {
                selectedEyeColorIndex = newIndex;

                // The first selection only initializes. Every selection after that runs the task,
                // and the same order applies in the blush and base palettes.
                if (!isFaceDetecting && !beautyView.isEyeColorInit)
                    beautyView.initEyeColor();

                if (!isFaceDetecting && beautyView.isEyeColorInit) {
                    new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
    }

    public void openBlushColorFragment() {
        colorAdapter = new MyRecyclerView(BeautyHelper.colorPaletteBlush, new MyRecyclerView.RecyclerAdapterIndexChangedListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        }, 100, false);

        colorAdapter.setSelectedIndexChangedListener(new MyRecyclerView.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int newIndex) {
                selectedBlushColorIndex = newIndex;

                if (!isFaceDetecting && !beautyView.isBlushInit)
                    beautyView.initBlush(1);

                if (!isFaceDetecting && beautyView.isBlushInit) {
                    new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
    }

    public void openBaseColorFragment() {
        colorAdapter = new MyRecyclerView(BeautyHelper.colorPaletteBase, new MyRecyclerView.RecyclerAdapterIndexChangedListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        }, 100, false);

        colorAdapter.setSelectedIndexChangedListener(new MyRecyclerView.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int newIndex) {
                selectedBaseColorIndex = newIndex;

                if (!isFaceDetecting && !beautyView.isBaseInit)
                    beautyView.initBase();

                if (!isFaceDetecting && beautyView.isBaseInit) {
                    new BaseTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
    }
    //endregion

    //region filter fragment
    public void openFilterFragment() {
        // A mutable ARGB_8888 copy is made once and kept for all later filter changes.
        if (beautyView.filterBitmap == null)
            beautyView.filterBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (EffectFragment.sepiaPaint == null)
            EffectFragment.initPaints();

        MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener adapterIndexChangedListener = new MyRecyclerViewAdapter.RecyclerAdapterIndexChangedListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        };

        // only the first 33 filter thumbnails are offered
        int[] sublist = new int[33];
        // This throws if LibUtility.filterResThumb has fewer than 33 entries.
        System.arraycopy(LibUtility.filterResThumb, 0, sublist, 0, 33);
        filterAdapter = new MyRecyclerViewAdapter(sublist, adapterIndexChangedListener, R.color.lib_footer_second_bg, R.color.lib_footer_button_color_pressed, 100, false);

        filterAdapter.setSelectedIndexChangedListener(new MyRecyclerViewAdapter.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int newIndex) {
                selectedFilterIndex = newIndex;
            }
        });

    }
    //endregion


    private void removeDarkCircles(List<Landmark> lllist, List<Landmark> rllist, Bitmap sourceBtm, Rect rect, Canvas renderCanvas, int degree) {
        Paint rectPaint = new Paint();
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Does nothing unless both eye landmark lists are non-empty.
        if (lllist != null && lllist.size() != 0 && rllist != null && rllist.size() != 0) {

            //region Calculate bag
            Path bagLeftPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(lllist, 2, 20));
            Path bagRightPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rllist, 2, 20));

            // The paths are moved into the coordinate space of sourceBtm, which is assumed to be
            // cropped at rect. They are moved again into each bag bitmap's local space just before
            // removal.
            bagLeftPath.offset(-rect.left, -rect.top);
            bagRightPath.offset(-rect.left, -rect.top);

            Rect leftRectBag = BeautyHelper.computeBounds(bagLeftPath, sourceBtm);
            Rect rightRectBag = BeautyHelper.computeBounds(bagRightPath, sourceBtm);
            //endregion

            //region apply feather cache
            Paint bagPaint = new Paint();
            bagPaint.setColor(BeautyHelper.getAverageColor(sourceBtm, leftRectBag));

            Bitmap leftBag = Bitmap.createBitmap(leftRectBag.width(), leftRectBag.height(), Bitmap.Config.ARGB_8888);
            Canvas leftCanvas = new Canvas();
            BeautyHelper.featherBitmap(leftCanvas, bagLeftPath, leftRectBag, sourceBtm, leftBag, bagPaint);

            bagPaint.setColor(BeautyHelper.getAverageColor(sourceBtm, rightRectBag));

            Bitmap rightBag = Bitmap.createBitmap(rightRectBag.width(), rightRectBag.height(), Bitmap.Config.ARGB_8888);
            // The left canvas is reused for the right eye. bagPaint now holds the right eye's
            // average color.
            BeautyHelper.featherBitmap(leftCanvas, bagRightPath, rightRectBag, sourceBtm, rightBag, bagPaint);
            //endregion

            bagLeftPath.offset(-leftRectBag.left, -leftRectBag.top);
            bagRightPath.offset(-rightRectBag.left, -rightRectBag.top);

            Bitmap bitmap = BeautyHelper.removeDarkCircles(leftCanvas, leftBag, bagLeftPath, bagPaint, rectPaint, degree);
            if (bitmap != null && !bitmap.isRecycled())
                renderCanvas.drawBitmap(bitmap, leftRectBag.left, leftRectBag.top, null);

            // The second result is recycled at the end even when it was not drawn, and this fails
            // if it is null.
            bitmap = BeautyHelper.removeDarkCircles(leftCanvas, rightBag, bagRightPath, bagPaint, rectPaint, degree);
            if (bitmap != null && !bitmap.isRecycled())
                renderCanvas.drawBitmap(bitmap, rightRectBag.left, rightRectBag.top, null);

            bitmap.recycle();
            leftBag.recycle();
            rightBag.recycle();
        }
    }


    // Asks whether to save before leaving
    private void backButtonAlertBuilder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.saveAlert))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        create_Save_Image1();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                })
                .setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg11) {
                        // Choosing "no" leaves without saving.
                        getActivity().finish();

                    }
                });
        saveImageAlert = builder.create();
        saveImageAlert.show();
    }


    //region Save Image

    private void create_Save_Image1() {

        Log.v("TAG", "saveImageInCache is called");
        finalEditedBitmapImage1 = getMainFrameBitmap1();
        saveImage1(finalEditedBitmapImage1);
        // Saving runs on the UI thread and finishes the activity once it returns, whether or not
        // the write succeeded.
        getActivity().finish();
    }

    public static String datFilePath;

    private void saveImage1(Bitmap finalBitmap) {

        isAlreadySave = true;
        Bitmap bitmap = finalBitmap;
        Log.v("TAG", "saveImageInCache is called");
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        dir.mkdirs();
        // The counter is kept in preferences so file names keep counting up across sessions:
        // Fotorus_1.jpeg, Fotorus_2.jpeg and so on. An existing file with the same number is
        // overwritten.
        this.getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        this.getCount = getCount + 1;
        SharedPreference.setPreferenceCount(getActivity(), "fileCount", this.getCount);
        this.getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);

        String fileName = "Fotorus_" + this.getCount + ".jpeg";

        File file = new File(dir, fileName);
        file.renameTo(file);

        String _uri = "file://" + filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        String _uri2 = filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        urlForShareImage = _uri2;
        Log.d("cache uri=", _uri);

        try {
            OutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            // This lets the media scanner index the new file so it shows up in galleries.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Captures the view and trims its fully transparent borders
    private Bitmap getMainFrameBitmap1() {
        beautyView.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(beautyView.getDrawingCache());
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and later, the copy is forced to ARGB_8888 so that the transparency check
            // below works on alpha.
            b.setConfig(Bitmap.Config.ARGB_8888);
        }
        beautyView.setDrawingCacheEnabled(false);
        Bitmap bitmap = b;
        Bitmap bmp = bitmap;
        int ty = bmp.getHeight(), ly = 0;
        int tx = bmp.getWidth(), lx = 0;
        int lpixdist = tx;
        int rpixdist = tx;
        int tpixdist = ty;
        int bpixdist = ty;

        // Scans column by column with getPixel, so the cost grows with width times height. Only
        // pixels equal to fully transparent black count as empty.
        for (int x = 0; x < tx; x++)
            for (int y = 0; y < ty; y++) {
                int p = bmp.getPixel(x, y);
                if (p != Color.TRANSPARENT) {
                    if ((x - lx) < lpixdist) lpixdist = x - lx;
                    if ((tx - x) < rpixdist) rpixdist = tx - x;
                    if ((y - ly) < tpixdist) tpixdist = y - ly;
                    if ((ty - y) < bpixdist) bpixdist = ty - y;
                }

            }
        Log.d("Trimed bitmap", "left:" + lpixdist + " right:" + rpixdist + " top:" + tpixdist + " bottom:" + bpixdist);

        // Crops the capture to the rectangle holding every non-transparent pixel. Example: in a
        // 100x80 capture whose opaque pixels span x 10..89 and y 5..74, the left inset is 10, the
        // right inset is 100-89=11, the top inset is 5 and the bottom inset is 80-74=6, giving a
        // 79x69 result. The right and bottom insets are measured from width and height, not
        // width-1, so the last opaque column and row are left out. If every pixel is transparent,
        // each inset stays at the full size and the width passed here is negative.
        return Bitmap.createBitmap(bmp, lpixdist, tpixdist, (bmp.getWidth() - lpixdist - rpixdist), (bmp.getHeight() - tpixdist - bpixdist));
    }

    void saveNormal(String uri) {
        Intent facebookIntent = new Intent(getActivity(), ShareActivity.class);
        if (uri != null) {

            facebookIntent.putExtra("imagePath", uri);
            facebookIntent.putExtra("folder", getString(R.string.directory));
            facebookIntent.putExtra("should_show_ads", !CommonLibrary.isAppPro(getActivity()));
            // The interstitial is shown only for non-pro users when the resource flag enables it.
            facebookIntent.putExtra("show_inter_ad", !CommonLibrary.isAppPro(getActivity()) && getActivity().getResources().getBoolean(R.bool.showInterstitialAds));
            startActivityForResult(facebookIntent, 1747);
        }
    }

    int[] faceRect;
    int[] faceLandmarks;
    boolean isFaceDetected = true;
    boolean isFaceDetecting = true;


    public void detectFaces(BeautyView bv, boolean onlyFaceDetection) {
        // The color listeners check this flag so that no color task starts while detection is
        // running. Only retFuncDetection with a found face clears it. On failure it stays true.
        isFaceDetecting = true;
        if (!onlyFaceDetection) {
            // A status of 0 means detection setup failed. The fragment then reports no face and
            // skips reading rectangles.
            int status = BeautyJNI.initFaceDetection(sourceBitmap, datFilePath);
            if (status == 0) {
                retFuncDetection(beautyView, false);
                return;
            }
        }

        // pick the face with the largest area
        int[] faceRects = BeautyJNI.getFaceRect();
        faceRect = new int[4];
        int area = 0, index = 0;
        for (int i = 0; i < faceRects.length / 4; i++) {
            // Each face takes four ints in the order left, top, right, bottom. Example:
            // 10,20,110,140 gives an area of 100*120 = 12000. Ties keep the earlier face, and
            // faces with zero or negative area are never picked.
            int faceArea = (faceRects[i * 4 + 2] - faceRects[i * 4]) * (faceRects[i * 4 + 3] - faceRects[i * 4 + 1]);
            if (faceArea > area) {
                index = i;
                area = faceArea;

                faceRect[0] = Math.max(0, faceRects[i * 4]);
                // Left and right are bounded by 0 and top and bottom by the bitmap size, but the
                // pairs are crossed: top is capped by width and right is floored at 0. If no face
                // has positive area, faceRect stays all zeros and landmarks are read for index 0.
                faceRect[1] = Math.min(faceRects[i * 4 + 1], sourceBitmap.getWidth());
                faceRect[2] = Math.max(0, faceRects[i * 4 + 2]);
                faceRect[3] = Math.min(faceRects[i * 4 + 3], sourceBitmap.getHeight());
            }
        }

        faceLandmarks = BeautyJNI.getFaceLandmarks(index);
        bv.face = new Face(faceLandmarks, faceRect);

        // The landmark lists are appended to, not replaced, so a second detection on the same view
        // doubles them.
        bv.leftEyeLandmarks.addAll(bv.face.getLeftEyeLandmarks());
        bv.rightEyeLandmarks.addAll(bv.face.getRightEyeLandmarks());
        bv.noseLandmarks.addAll(bv.face.getNoseLandmarks());
        bv.leftSlimLandmarks.addAll(bv.face.getLeftSlimLandmarks());
        bv.rightSlimLandmarks.addAll(bv.face.getRightSlimLandmarks());
        bv.outMouthLandmarks.addAll(bv.face.getOuterMouthLandmarks());
        bv.inMouthLandmarks.addAll(bv.face.getInnerMouthLandmarks());


        bv.faceRect = bv.face.getFaceRect();

        // Widens the face box by 1/8 of its width on each side, by half its height above and by
        // 1/8 of its height below, clamped to the bitmap. Example: a box 100x120 at (50,200)
        // becomes left 38, top 140, then right and bottom grow by the new width/8 and height/8.
        // Each later line reads width() and height() after the earlier edges have already moved.
        bv.faceRect.left = Math.max(0, bv.faceRect.left - bv.faceRect.width() / 8);
        bv.faceRect.top = Math.max(0, bv.faceRect.top - bv.faceRect.height() / 2);
        bv.faceRect.right = Math.max(0, Math.min(sourceBitmap.getWidth(), bv.faceRect.right + bv.faceRect.width() / 8));
        bv.faceRect.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), bv.faceRect.bottom + bv.faceRect.height() / 8));

        bv.smoothPaint = new Paint();
        bv.smoothPaint.setFilterBitmap(true);
        bv.smoothPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        bv.acnePaint = new Paint();
        bv.acnePaint.setFilterBitmap(true);

        retFuncDetection(beautyView, true);
    }

    BeautyTask beautyTask;
    SmoothTask smoothTask;
    AcneTask acneTask;

    public void retFuncDetection(BeautyView bv, boolean image) {
        if (image) {
            isFaceDetected = true;
            isFaceDetecting = false;

            // pd must already be created before detection reports back, or this throws.
            if (pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // BeautyTask runs on the serial executor, while the smooth and acne tasks run in
            // parallel on the thread pool. All three read the same sourceBitmap.
            beautyTask = new BeautyTask(bv, sourceBitmap, "beauty init");
            beautyTask.execute();

            smoothTask = new SmoothTask(bv, sourceBitmap, "smooth init");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            acneTask = new AcneTask(bv, sourceBitmap, "acne init");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            isFaceDetected = false;

            if (pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showAdmobFullAd() {
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_inter));

        mInterstitialAdMob.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Requests the next ad as soon as one is closed so another is ready.
                loadAdmobAd();

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

        });

    }

    private void loadAdmobAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }


    private void showAdmobInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {

            mInterstitialAdMob.show();
        }
    }

    //endregion

}
