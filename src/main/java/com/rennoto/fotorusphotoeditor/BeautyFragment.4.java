package com.rennoto.fotorusphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import com.lyrebirdstudio.beautylib.Landmark;
import com.lyrebirdstudio.beautylib.MyRecyclerView;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

/**
 * Editing modes of the beauty screen. LANDMARK is a temporary mode entered from EYECOLOR, LIP or
 * TEETH, and the mode to return to is kept in beautyModePrev.
 */
public class BeautyFragment extends Fragment {
    public enum BEAUTY_MODE {
        NONE,   AUTO,   FILTER, SKIN,   ACNE,   SLIM,   EYEBAG,    ENLARGE, BRIGHTEN,
        APPLY,  CANCEL, LIP,    BLUSH,  BASE,   EYECOLOR, LANDMARK, TEETH
    }

    /**
     * Footer layouts handled by setFooterMode; any other value changes no visibility.
     */
    int FOOTER_MODE_PANEL = 1;
    int FOOTER_MODE_PANEL_ACNE = 3;

    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;
    /**
     * The mode that was active before LANDMARK was entered. Apply and cancel both switch back to
     * it.
     */
    BEAUTY_MODE beautyModePrev = BEAUTY_MODE.NONE; // landmark

    int footerMode = FOOTER_MODE_PANEL;

    boolean isAcneDetecting = false;
    boolean isAnimShowed = false;
    boolean isFaceDetecting = true;

    BeautyView beautyView;
    TextView beautyEditLabel;
    SeekBar beautySeekbar;
    View seekbarContainer;
    View customContainer;
    View autoManualContainer;

    // landmark
    private class CircleArea {
        int centerX;
        int centerY;
        int radius;

        int id;
        int xPos;
        int yPos;
        int paintColor;

        CircleArea(int centerX, int centerY, int radius, int xPos, int yPos, int paintColor, int id) {}
    }

    EffectFragment effectFragment;
    MyRecyclerView colorAdapter;

    int selectedLipColorIndex;

    /**
     * The bitmap is stored in the static field and saved to disk before ShareActivity starts, so
     * urlForShareImage and finalEditedBitmapImage already hold the new image when that screen
     * opens.
     */
    private void create_Save_Image() {
        Log.v("TAG", "saveImageInCache is called");

        finalEditedBitmapImage = getMainFrameBitmap();
        saveImage(finalEditedBitmapImage);
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        startActivity(shareIntent);
        showAdmobInterstitial();

    }

    /**
     * Writes the bitmap as a full-quality JPEG into the edit folder on external storage. The name
     * comes from a persisted counter.
     */
    private void saveImage(Bitmap finalBitmap) {
        isAlreadySave = true;
        Log.v("TAG", "saveImageInCache is called");
        File myDir = Environment.getExternalStorageDirectory();
        File myNewDir = new File(myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        myNewDir.mkdirs();

        // The counter is incremented and stored before it is used. With no stored value the first
        // file is Fotorus_1.jpeg, and a later save never reuses an earlier number.
        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        getCount++;
        SharedPreference.setPreferenceCount(getActivity(), "fileCount", getCount);

        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        String fname = "Fotorus_" + getCount + ".jpeg";

        File file = new File(myNewDir, fname);

        file.renameTo(file);
        String url = "file://" + myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        urlForShareImage= myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", url);
        try {
            OutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The media-scan broadcast makes the new file show up in gallery apps. It runs only if
            // the write succeeded, because an exception skips it.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures what the view currently shows and crops it to the box around the non-transparent
     * pixels.
     */
    private Bitmap getMainFrameBitmap() {

        beautyView.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = beautyView.getDrawingCache();
        // The drawing cache is copied so the result survives disabling the cache below.
        cacheBitmap = Bitmap.createBitmap(cacheBitmap);
        if (Build.VERSION.SDK_INT >= 19) {
            cacheBitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        beautyView.setDrawingCacheEnabled(false);

        Bitmap bmp = cacheBitmap;
        int minx = 0;
        int maxx = bmp.getWidth();
        int miny = 0;
        int maxy = bmp.getHeight();

        // The four values are margins, not coordinates. They start at the full width or height and
        // shrink to the distance between the matching edge and the nearest opaque pixel. For
        // example, in a 100-wide bitmap whose first opaque column is 10, left ends at 10.
        int left = bmp.getWidth(), right =  bmp.getWidth(), top =  bmp.getHeight(), bottom =  bmp.getHeight();

        // find the bounds of the non-transparent pixels
        for (int x=0; x<bmp.getWidth(); x++) {
            for (int y=0; y<bmp.getHeight(); y++) {
                // A pixel counts as content when its ARGB value is non-zero, so fully transparent
                // black is trimmed.
                if (bmp.getPixel(x, y) != 0) {
                    if (x - minx < left) {
                        left = x - minx;
                    }
                    if (maxx - x < right) {
                        right = maxx - x;
                    }
                    if (y - miny < top) {
                        top = y - miny;
                    }
                    if (maxy - y < bottom) {
                        bottom = maxy - y;
                    }
                }
            }
        }

        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        return Bitmap.createBitmap(bmp, left, top, bmp.getWidth()-left-right, bmp.getHeight()-top-bottom);
    }

    public static String urlForShareImage;
    private Integer getCount;

    public static Bitmap finalEditedBitmapImage;
    private boolean isAlreadySave;

    /**
     * Walks the whole collection and returns the element the iterator yields last. An empty
     * collection makes the first next() throw NoSuchElementException.
     */
    private Object getLastElement(final Collection c) {
        final Iterator itr = c.iterator();
        Object lastElement = itr.next();

        while(itr.hasNext()) {
            lastElement=itr.next();
        }

        return lastElement;
    }

    /**
     * Commits the current mode. The slider value is stored into the matching parameters field, and
     * the filter and the other effects are recomputed so they stack on the committed result.
     */
    private void updateProgressApply() {
        // LANDMARK hands control back to the mode it was opened from. The other cases restore the
        // saved filter and then rerun the effects that are not being edited.
        switch(beautyMode) {
            case LANDMARK:
                /* update view */
                beautyEditLabel.setVisibility(View.VISIBLE);
                beautySeekbar.setVisibility(View.VISIBLE);

                /* checking landmark type */
                if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                    // Tab index 5 is shared by eye color and lip. Teeth returns to tab 0.
                    setSelectedTab(5);
                    beautyMode = beautyModePrev;
                } else if (beautyModePrev.equals(BEAUTY_MODE.LIP)) {
                    setSelectedTab(5);
                    beautyMode = beautyModePrev;
                } else if (beautyModePrev.equals(BEAUTY_MODE.TEETH)) {
                    beautyEditLabel.setVisibility(View.VISIBLE);
                    beautySeekbar.setVisibility(View.VISIBLE);
                    setSelectedTab(0);
                    beautyMode = beautyModePrev;
                }

                // clear globally declared list
                if (beautyView.mLandmarks != null)
                    beautyView.mLandmarks.clear();

                // update UI
                beautyView.invalidate();

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();

                break;
            case AUTO:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                if (beautyView.detailBitmapBeauty != null)
                    beautyView.detailBitmapBeauty.recycle();
                if (beautyView.dstBitmapBeauty != null)
                    beautyView.dstBitmapBeauty.recycle();
                // Smoothing and acne are recomputed only when the auto-beauty slider is non-zero.
                if (beautyView.progress != 0) {
                    beautyView.updateSmooth();
                    beautyView.updateAutoAcne();
                }
                isAnimShowed = false;
                break;
            case SKIN:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                beautyView.parameters.progressSmooth = beautyView.progress;

                beautyView.updateAutoBeauty();
                beautyView.updateAutoAcne();
                break;
            case SLIM:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                beautyView.parameters.progressSlim = beautyView.progress;

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case ACNE:
                // In manual mode progressAutoAcne is left untouched, and the automatic acne detail
                // bitmap is kept.
                if (!beautyView.isManual) {
                    beautyView.parameters.progressAutoAcne = beautyView.progress;
                    if (beautyView.detailBitmapAcne != null)
                        beautyView.detailBitmapAcne.recycle();
                }
                if (beautyView.acneSessionBitmap != null)
                    beautyView.acneSessionBitmap.recycle();
                if (beautyView.acneSessionBitmap2 != null)
                    beautyView.acneSessionBitmap2.recycle();

                // Both operands are evaluated because of the non-short-circuit &, so mHeals must
                // be non-null when this line runs.
                if ((beautyView.mHeals != null) & (beautyView.mHeals.size() > 0)) {
                    beautyView.mHeals.clear();
                }

                beautyView.updateAutoAcne();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                break;
            case EYEBAG:
                // The isRecycled checks let this run again on bitmaps that were already freed.
                if (beautyView.leftEyeBag != null && !beautyView.leftEyeBag.isRecycled())
                    beautyView.leftEyeBag.recycle();
                if (beautyView.rightEyeBag != null && !beautyView.rightEyeBag.isRecycled())
                    beautyView.rightEyeBag.recycle();
                // Clearing the flag makes the dark-circle data be built again the next time it is
                // needed.
                beautyView.isDarkCircleInit = false;
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                beautyView.parameters.progressEyeBag = beautyView.progress;

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case ENLARGE:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                beautyView.parameters.progressEnlarge = beautyView.progress;

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BRIGHTEN:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                beautyView.parameters.progressBrighten = beautyView.progress;

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case LIP:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BLUSH:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case BASE:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case EYECOLOR:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            case TEETH:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);

                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                beautyView.updateAutoAcne();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the dragged handle positions from mLandmarks back into the face model, for the mode
     * stored in beautyModePrev.
     */
    private void updateLandmark() {
        /* Check the previous process */
        if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
            if (beautyView.mLandmarks == null || beautyView.mLandmarks.size() == 0)
                return;

            // The handles are read strictly in this order: left pupil, six left-eye points (ids 11
            // to 16), right pupil, six right-eye points (ids 17 to 22). That is 14 entries when
            // every target is non-null. A shorter list makes next() throw NoSuchElementException.
            Iterator<CircleArea> iterator = beautyView.mLandmarks.iterator();

            /* eye pupil left */
            if (beautyView.pupilLeft != null) {
                CircleArea area = iterator.next();
                beautyView.pupilLeft.x = area.centerX;
                beautyView.pupilLeft.y = area.centerY;
            }

            /* eye left */
            if (beautyView.leftEyeLandmarks != null) {
                beautyView.leftEyeLandmarks.clear();
                for (int j = 11; j <= 16; j++) {
                    CircleArea area = iterator.next();
                    // j - 11 maps ids 11..16 to list positions 0..5, so each point keeps its
                    // landmark id.
                    beautyView.leftEyeLandmarks.add(j - 11, new Landmark(new PointF(area.centerX, area.centerY), j));
                }
            }

            /* eye pupil right */
            if (beautyView.pupilRight != null) {
                CircleArea area = iterator.next();
                beautyView.pupilRight.x = area.centerX;
                beautyView.pupilRight.y = area.centerY;
            }

            /* eye right */
            if (beautyView.rightEyeLandmarks != null) {
                beautyView.rightEyeLandmarks.clear();
                for (int j = 17; j <= 22; j++) {
                    CircleArea area = iterator.next();
                    beautyView.rightEyeLandmarks.add(j - 17, new Landmark(new PointF(area.centerX, area.centerY), j));
                }
            }
        }

        else if (beautyModePrev.equals(BEAUTY_MODE.LIP)) {
            if (beautyView.mLandmarks != null) {
                Iterator<CircleArea> iterator = beautyView.mLandmarks.iterator();

                while (iterator.hasNext()) {
                    CircleArea area = iterator.next();
                    // Each handle carries its landmark id, which is used directly as the index
                    // into face.landmarks. Order in mLandmarks does not matter here.
                    beautyView.face.landmarks.set(area.id, new Landmark(new PointF(area.centerX, area.centerY), area.id));
                }
            }

            if (beautyView.outMouthLandmarks != null) {
                beautyView.outMouthLandmarks.clear();
                // The mouth outlines are rebuilt from the updated face, so they must be refreshed
                // after the set() loop above.
                beautyView.outMouthLandmarks.addAll(beautyView.face.getOuterMouthLandmarks());
            }

            if (beautyView.inMouthLandmarks != null) {
                beautyView.inMouthLandmarks.clear();
                beautyView.inMouthLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }

            // clear stored lip color map mask
            beautyView.initLip();

            // Compute lip color map mask / landmark
            new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        else if (beautyModePrev.equals(BEAUTY_MODE.TEETH)) {
            if (beautyView.mLandmarks != null) {
                Iterator<CircleArea> iterator = beautyView.mLandmarks.iterator();

                while (iterator.hasNext()) {
                    CircleArea area = iterator.next();
                    beautyView.face.landmarks.set(area.id, new Landmark(new PointF(area.centerX, area.centerY), area.id));
                }
            }

            if (beautyView.inMouthLandmarks != null) {
                beautyView.inMouthLandmarks.clear();
                beautyView.inMouthLandmarks.addAll(beautyView.face.getInnerMouthLandmarks());
            }

            // Clear stored temp teeth mask
            beautyView.initTeeth();

            // Compute new temp teeth mask / landmark
            new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Discards the current mode. In LANDMARK mode the view's landmarks are restored from the
     * copies held in parameters, and the mode switches back to beautyModePrev.
     */
    private void updateProgressCancel() {
        switch(beautyMode) {
            case LANDMARK:
                /* update view */
                beautyEditLabel.setVisibility(View.VISIBLE);
                beautySeekbar.setVisibility(View.VISIBLE);

                // clear globally declared list
                if (beautyView.mLandmarks != null)
                    beautyView.mLandmarks.clear();

                // Each restore is skipped unless both the live list and the saved copy exist. A
                // restored list is cleared first, so it ends up equal to the saved copy.
                if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                    setSelectedTab(5);
                    beautyMode = beautyModePrev;

                    /* Eye pupil */
                    if (beautyView.pupilLeft != null && beautyView.parameters.leftEyePupil != null) {
                        beautyView.pupilLeft.x = beautyView.parameters.leftEyePupil.x;
                        beautyView.pupilLeft.y = beautyView.parameters.leftEyePupil.y;
                    }
                    if (beautyView.pupilRight != null && beautyView.parameters.rightEyePupil != null) {
                        beautyView.pupilRight.x = beautyView.parameters.rightEyePupil.x;
                        beautyView.pupilRight.y = beautyView.parameters.rightEyePupil.y;
                    }

                    /* Eye */
                    if (beautyView.leftEyeLandmarks != null && beautyView.parameters.leftEyeLandmarks != null) {
                        beautyView.leftEyeLandmarks.clear();
                        beautyView.leftEyeLandmarks.addAll(beautyView.parameters.leftEyeLandmarks);
                    }
                    if (beautyView.rightEyeLandmarks != null && beautyView.parameters.rightEyeLandmarks != null) {
                        beautyView.rightEyeLandmarks.clear();
                        beautyView.rightEyeLandmarks.addAll(beautyView.parameters.rightEyeLandmarks);
                    }
                } else if (beautyModePrev.equals(BEAUTY_MODE.LIP)) {
                    setSelectedTab(5);
                    beautyMode = beautyModePrev;

                    if (beautyView.outMouthLandmarks != null && beautyView.parameters.outMouthLandmarks != null) {
                        beautyView.outMouthLandmarks.clear();
                        beautyView.outMouthLandmarks.addAll(beautyView.parameters.outMouthLandmarks);
                    }
                    if (beautyView.inMouthLandmarks != null && beautyView.parameters.inMouthLandmarks != null) {
                        beautyView.inMouthLandmarks.clear();
                        beautyView.inMouthLandmarks.addAll(beautyView.parameters.inMouthLandmarks);
                    }
                } else if (beautyModePrev.equals(BEAUTY_MODE.TEETH)) {
                    setSelectedTab(0);
                    beautyMode = beautyModePrev;

                    if (beautyView.inMouthLandmarks != null && beautyView.parameters.inMouthLandmarks != null) {
                        beautyView.inMouthLandmarks.clear();
                        beautyView.inMouthLandmarks.addAll(beautyView.parameters.inMouthLandmarks);
                    }
                }

                // update UI
                beautyView.invalidate();
                break;
            case AUTO: {
                // The acne detail bitmap is kept while acne detection is still running.
                if (!isAcneDetecting && beautyView.detailBitmapAcne != null)
                    beautyView.detailBitmapAcne.recycle();
                isAnimShowed = false;
                break;
            }
            case ACNE: {
                if (!beautyView.isManual) {
                    if (!isAcneDetecting && beautyView.detailBitmapAcne != null)
                        beautyView.detailBitmapAcne.recycle();
                }

                // Both operands are evaluated because of the non-short-circuit &, so mHeals must
                // be non-null here.
                if ((beautyView.mHeals != null) & (beautyView.mHeals.size() > 0)) {
                    beautyView.mHeals.clear();
                }

                if (beautyView.acneSessionBitmap != null)
                    beautyView.acneSessionBitmap.recycle();

                if (beautyView.acneSessionBitmap2 != null)
                    beautyView.acneSessionBitmap2.recycle();
                break;
            }
            case EYECOLOR: {
                if (beautyView.leftEyeBag != null && !beautyView.leftEyeBag.isRecycled())
                    beautyView.leftEyeBag.recycle();
                if (beautyView.rightEyeBag != null && !beautyView.rightEyeBag.isRecycled())
                    beautyView.rightEyeBag.recycle();
                beautyView.isDarkCircleInit = false;
                break;
            }
        }
    }

    /**
     * FOOTER_MODE_PANEL shows the seek bar. FOOTER_MODE_PANEL_ACNE shows the custom and
     * auto/manual controls instead.
     */
    void setFooterMode(int mode) {
        footerMode = mode;
        if (footerMode == FOOTER_MODE_PANEL) {
            customContainer.setVisibility(View.INVISIBLE);
            autoManualContainer.setVisibility(View.INVISIBLE);
            seekbarContainer.setVisibility(View.VISIBLE);
        } else if (footerMode == FOOTER_MODE_PANEL_ACNE) {
            customContainer.setVisibility(View.VISIBLE);
            autoManualContainer.setVisibility(View.VISIBLE);
            seekbarContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the effect fragment only once. An instance already registered under the
     * "MY_FRAGMENT" tag is reused, which avoids adding a second copy to the container.
     */
    void addEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (EffectFragment)getActivity().getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.isAppPro(false);
                effectFragment.setBitmap(beautyView.sessionBitmap);
                effectFragment.setArguments(getActivity().getIntent().getExtras());
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.beauty_effect_fragment_container,
                        effectFragment, "MY_FRAGMENT").commit();
            } else {
                effectFragment.setBitmap(beautyView.sessionBitmap);
                effectFragment.isAppPro(false);
                // A reused fragment is reset to the first tab and given the current session
                // bitmap.
                effectFragment.setSelectedTabIndex(0);
            }

            // Filter results are drawn onto the session canvas while comparing, and onto the
            // filter canvas otherwise.
            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReady() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (beautyView.isCompare)
                        beautyView.sessionCanvas.drawBitmap(bitmap, 0, 0, null);
                    else
                        beautyView.filterCanvas.drawBitmap(bitmap, 0, 0, null);

                    // postInvalidate is used so the redraw is safe to request even when the
                    // callback arrives off the UI thread.
                    beautyView.postInvalidate();
                }
            });
        }
    }

    /**
     * Builds the lip palette. Picking a color runs the lip mask task only after face detection has
     * finished.
     */
    public void openLipColorFragment() {
        colorAdapter = new MyRecyclerView(BeautyHelper.colorPaletteLip, new MyRecyclerView.RecyclerAdapterIndexChangedListener() {
            @Override
            public void onIndexChanged(int pos) {
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        }, 100, false);

        colorAdapter.setSelectedIndexChangedListener(new MyRecyclerView.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int index) {
                selectedLipColorIndex = index;

                // The lip data is initialised once, before the first mask task is started.
                if (!isFaceDetecting && !beautyView.isLipInit)
                    beautyView.initLip();

                if (!isFaceDetecting && beautyView.isLipInit)
                    new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }
}
