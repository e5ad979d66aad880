package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.lyrebirdstudio.beautylib.MyRecyclerView;
import com.lyrebirdstudio.beautylib.MyRecyclerViewAdapter;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

public class BeautyFragment extends Fragment {

    /**
     * These indices select children of the flipper-style panel container and must match the child
     * order in the layout.
     */
    public static final int INDEX_PANEL = 0, INDEX_EDIT = 1, INDEX_FX = 2, INDEX_AUTO_FILTER = 3, INDEX_INVISIBLE_VIEW = 4, INDEX_COLOR = 5;

    public static String datFilePath;
    public static String urlForShareImage;

    private ImageView beauty_button_eyecolor;
    private ImageView beauty_button_teeth;
    private ImageView beauty_button_eye_bag;
    private ImageView beauty_button_base;
    private ImageView beauty_button_lips;
    private ImageView beauty_button_blush;
    private ImageView beauty_button_brighten;
    private ImageView beauty_button_skin;
    private ImageView beauty_button_acne;
    private ImageView beauty_button_slim;
    private ImageView beauty_button_enlarge;
    private TextView beauty_button_save_reset;

    private TextView txt_eyebag;
    private TextView txt_face;
    private TextView txt_skin;
    private TextView txt_foundation;
    private TextView txt_lip;
    private TextView txt_blush;
    private TextView txt_bright;
    private TextView txt_eye;
    private TextView txt_enlarge;
    private TextView txt_acne;
    private TextView txt_teeth;
    private ImageView beauty_action_apply_auto;
    private ImageView beauty_action_cancel_auto;
    private ImageView beauty_action_apply;
    private ImageView beauty_action_cancel;
    private ImageView beauty_action_apply_color;
    private ImageView beauty_action_cancel_color;

    public enum BEAUTY_MODE {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH};

    EffectFragment effectFragment;
    View paintOverlay;
    View autoManualContainer;
    ViewGroup hiddenPanel;
    ViewGroup mainLayout;
    View seekbarContainer;
    View customContainer;
    View straightenContainer;
    View effectContainer;
    TextView headerLabel;
    TextView beautyPanelManual;
    TextView beautyPanelAuto;
    TextView beautyCutomEditLabel;
    TextView beautyEditLabel;
    TextView switchText;
    SeekBar colorSeekBar;
    RecyclerView colorRecyclerView;
    MyRecyclerView colorAdapter;
    Switch mouthSwitch;
    View beautyToolBar;
    ImageView beautyUndo;

    Bitmap sourceBitmap;
    Activity activity = getActivity();
    private AdView adViewfb;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    public static Bitmap finalEditedBitmapImage;
    private Bitmap finalEditedBitmapImage1;
    private Integer getCount;
    private boolean isAlreadySave;
    /**
     * beautyModePrev holds the mode used before the current one. LANDMARK mode uses it to decide
     * whether eye color must be redone after the radius changes.
     */
    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE beautyModePrev = BEAUTY_MODE.NONE;
    BeautyView beautyView;
    Context context = getActivity();
    /**
     * The footer and save values are plain ints compared by value. FOOTER_MODE_PANEL_ACNE and
     * SAVE_NORMAL share the value 3, so they only make sense within their own field.
     */
    int FOOTER_MODE_PANEL = 1, FOOTER_MODE_PANEL_ACNE = 3, SAVE_FINISH = 4, SAVE_NORMAL=3;
    int footerMode = FOOTER_MODE_PANEL;
    static final int SAVE_IMAGE_ID = 1747;
    boolean isAcneDetecting = false;
    int[] faceLandmarks;
    int[] faceRect;
    boolean isAnimShowed = false;
    boolean isBeautyDetecting = false;
    boolean isFaceDetected = true;
    boolean isFaceDetecting = true;
    boolean isMouthOpen = true;
    boolean isSmoothDetecting = false;
    ProgressDialog acneDialog;
    ProgressDialog autoBeautyDialog;
    ProgressDialog skinDialog;
    BeautyTask beautyTask;
    AcneTask acneTask;
    SmoothTask smoothTask;
    int selectedFilterIndex;
    int selectedLipColorIndex;
    int selectedBaseColorIndex;
    int selectedEyeColorIndex;
    int selectedBlushColorIndex;
    ProgressDialog progressDialog;
    SeekBar beautySeekbar;
    SeekBar beautyCustomSeekbar;
    SeekBar beautyAutoSeekbar;


    ImageView blush1;
    ImageView blush2;
    ImageView blush3;
    ImageView blush4;

    LinearLayout blushStyleContainer;

    MyRecyclerViewAdapter filterAdapter;

    Animation bottomDown;
    Animation bottomUp;
    SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int progress, radius;
        @Override
        public void onProgressChanged(SeekBar seekBar, int _progress, boolean fromUser) {
            // The listener keeps two values. LANDMARK mode writes only to radius, and every other
            // mode writes only to progress, so moving the slider in one mode never overwrites the
            // value the other mode last used.
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK))
                radius = _progress;
            else
                progress = _progress;
            switch (beautyMode){
                case LANDMARK:
                    // The radius is a multiplier on the detected eye height rather than a pixel
                    // count. A slider value of 0 keeps the height unchanged, and 25 doubles it: a
                    // height of 40 with a radius of 25 gives 40 * (1 + 1) = 80.
                    beautyView.eyeRadius = (int) (beautyView.leftRectColor.height() * (1 + radius / 25f));
                    beautyView.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Face detection still running: reset the sliders and wait for it
            if (isFaceDetecting && isFaceDetected) {
                beautyAutoSeekbar.setProgress(0);
                beautySeekbar.setProgress(0);
                beautyCustomSeekbar.setProgress(0);
                pd.show();
            } else{
                switch (beautyMode){
                    case LANDMARK:
                        if (isFaceDetected) {
                            beautyView.eyeRadius = (int) (beautyView.leftRectColor.height() * (1 + radius / 25f));
                            // Leaving LANDMARK mode with an eye-color edit pending means the eye
                            // regions have changed size. Eye color is therefore initialised again
                            // and recomputed with the new radius.
                            if(beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                                beautyView.initEyeColor();
                                // The effect tasks run on the thread pool executor, so several
                                // tasks can be in flight at once instead of queuing behind one
                                // another on the serial executor.
                                new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }else{
                            // The toast is centred, with offsets half of the default ones. Every
                            // mode that needs a face shows this same message when detection
                            // failed.
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    case AUTO:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (isBeautyDetecting) {
                                // The auto-beauty task is still busy, so the new progress is
                                // stored and the reload flag is raised instead of starting a
                                // second pass. The dialog stays up until the running work picks
                                // the value up.
                                reloadProgressBeauty = true;
                                autoBeautyDialog.show();
                            } else {
                                // The buffered bitmap is read before drawing, and applyFilter runs
                                // after the effect. The selected filter therefore sits on top of
                                // the new auto-beauty result before the view is redrawn.
                                beautyView.getAutoBeautyBitmapFromBuffer();
                                autoBeautyDialog.show();

                                if(!isAnimShowed){
                                }

                                beautyView.drawAutoBeauty();
                                beautyView.applyFilter();
                                beautyView.invalidate();
                            }

                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    case SKIN:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (isSmoothDetecting) {
                                // This follows the same pattern as auto beauty. While smoothing
                                // runs, only the progress and the reload flag are updated, and no
                                // second smoothing pass is started.
                                reloadProgressSkin = true;
                                skinDialog.show();
                            } else {
                                beautyView.getSkinBitmapFromBuffer();
                                skinDialog.show();
                                beautyView.drawSmoothFace();
                                beautyView.applyFilter();
                                beautyView.invalidate();

                            }
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    case SLIM:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            // Each per-feature branch runs its init step once, guarded by the
                            // view's flag, and only then starts its task. The task relies on that
                            // setup having been done.
                            if (!beautyView.isSlimFaceInit) {
                                beautyView.initSlimFace();
                            }
                            // New outline points are computed only for non-zero progress when both
                            // line sets exist. The slim task still runs at progress 0, so the face
                            // is redrawn from its initial state.
                            if (progress != 0 && beautyView.fwf.getInLines() != null && beautyView.fwf.getOutLines() != null) {
                                beautyView.getSlimOutPoints(beautyView.fwf, progress);
                            }
                            new SlimFaceTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    case ACNE:
                        if (beautyView.isManual) {
                            // In manual acne mode the slider sets the brush size instead of the
                            // strength. The division progress / 2 is integer division, so progress
                            // 50 gives (25 + 10) = 35, then divided by minScale to turn view units
                            // into bitmap units. Progress 0 still yields a minimum of 10 before
                            // scaling.
                            beautyView.circleRadius = (int) ((progress / 2 + 10) / beautyView.minScale);
                        } else {
                            if (isFaceDetected) {
                                beautyView.progress = progress;
                                if (isAcneDetecting) {
                                    // This follows the same pattern as auto beauty. While acne
                                    // detection runs, the latest progress is kept for a reload
                                    // instead of starting another detection.
                                    reloadProgressAcne = true;
                                    acneDialog.show();
                                } else {
                                    // The acne detail bitmap is fetched from the buffer only when
                                    // it is missing or recycled. Repeated slider moves reuse the
                                    // existing bitmap.
                                    if (beautyView.detailBitmapAcne == null ||beautyView.detailBitmapAcne.isRecycled())
                                        beautyView.getAcneBitmapFromBuffer();
                                    acneDialog.show();
                                    beautyView.drawAutoAcne();
                                    beautyView.applyFilter();
                                    beautyView.invalidate();

                                }
                            }else{
                                Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                                msg.setGravity(Gravity.CENTER,
                                        msg.getXOffset() / 2, msg.getYOffset() / 2);
                                msg.show();
                            }
                        }
                        break;

                    case EYEBAG:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isDarkCircleInit) {
                                beautyView.initRemoveDarkCircles();
                            }
                            new DarkCircleTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case ENLARGE:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isEnlargeInit) {
                                beautyView.initEnlargeEyes();
                            }
                            new EnlargeEyeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case BRIGHTEN:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isBrightenInit) {
                                beautyView.initBrightenEyes();
                            }
                            new BrightenEyeTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case LIP:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isLipInit) {
                                beautyView.initLip();
                            }
                            new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case BLUSH:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isBlushInit) {
                                // Blush is first set up with style 1. Later slider moves skip this
                                // step once isBlushInit is set, so they keep whatever style the
                                // view holds.
                                beautyView.initBlush(1);
                            }
                            new BlushTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case BASE:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isBaseInit) {
                                beautyView.initBase();
                            }
                            new BaseTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case EYECOLOR:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isEyeColorInit) {
                                beautyView.initEyeColor();
                            }
                            new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                    case TEETH:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isTeethInit) {
                                beautyView.initTeeth();
                            }
                            new TeethTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;

                }
            }
        }
    };
    ProgressDialog pd;

    int viewHeight;
    int viewWidth;
    int measuredHeight = 0;
    int measuredWidth = 0;
    private View rootview;
    ViewFlipper viewFlipper;
    AlertDialog saveImageAlert;
    /**
     * Each reload flag is set when the slider moves while its task is running. This asks the task
     * to apply the latest progress after it finishes.
     */
    boolean reloadProgressAcne = false;
    boolean reloadProgressBeauty = false;
    boolean reloadProgressSkin = false;
    boolean savedCanvasChanged = false;
    LinearLayout switchContainer;

    /**
     * beautyView and its parameters must exist by the time state is saved, because their fields
     * are read directly here. The face arrays may be null, which the Bundle stores as-is.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Landmarks and the face rectangle are kept so that detection does not need to run again
        // after the fragment is recreated. The detecting flags record which background steps were
        // still in progress.
        savedInstanceState.putIntArray("faceLandmarks", faceLandmarks);
        savedInstanceState.putIntArray("faceRect", faceRect);
        savedInstanceState.putBoolean("isFaceDetecting", isFaceDetecting);
        savedInstanceState.putBoolean("isAcneDetecting", isAcneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", isSmoothDetecting);
        savedInstanceState.putBoolean("isBeautyDetecting", isBeautyDetecting);
        savedInstanceState.putInt("selectedFilterIndex", selectedFilterIndex);
        savedInstanceState.putBoolean("isDrawedLeft", beautyView.parameters.isDrawedLeft);
        // Whatever reads this state back must use these exact key strings, including this one's
        // spelling. Otherwise the stored value is never found.
        savedInstanceState.putBoolean("isDrawedRgiht", beautyView.parameters.isDrawedRight);
        savedInstanceState.putInt("savedFilterIndex", beautyView.parameters.savedFilterIndex);
        savedInstanceState.putBoolean("isFirstTime", beautyView.isFirstTime);
    }
}
