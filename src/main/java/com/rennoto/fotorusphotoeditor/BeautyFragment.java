/*
 * Runs a face-retouching screen. The picture from Glob.selectedImageBitmap goes through native
 * face detection, and the landmarks found drive a set of tools (smoothing, acne, slimming, eye,
 * lip, teeth, blush and foundation effects) plus an effect and filter library. BeautyView keeps
 * three copies of the picture: each tool's AsyncTask redraws sessionBitmap from the committed
 * savedSessionBitmap, applyFilter moves the result into the displayed filterBitmap, apply commits
 * it back and cancel restores from it. Three background tasks store face maps in memory-mapped
 * temporary files, which later slider releases read back. Saving captures the view, writes a JPEG
 * and opens the share screen.
 */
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
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.lyrebirdstudio.leonidas.ParticleSystem;
import com.lyrebirdstudio.leonidas.ScaleModifier;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import com.lyrebirdstudio.beautylib.Landmark;
import java.util.HashSet;
import java.util.LinkedHashSet;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;
import com.lyrebirdstudio.beautylib.BeautyHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.rennoto.fotorusphotoeditor.common_libs.CommonLibrary;
import com.google.android.gms.ads.AdListener;
import com.lyrebirdstudio.beautylib.BeautyJNI;
import com.lyrebirdstudio.lyrebirdlibrary.Face;
import com.lyrebirdstudio.lyrebirdlibrary.LibUtility;
import java.util.List;
import android.graphics.BlurMaskFilter;
import android.media.MediaScannerConnection;
import com.rennoto.fotorusphotoeditor.common_libs.MyAsyncTask2;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import android.graphics.Matrix;
import android.view.ScaleGestureDetector;
import com.lyrebirdstudio.beautylib.FieldWarpFilter;
import java.util.ArrayList;
import android.view.MotionEvent;
import android.graphics.BitmapFactory;

/**
 * Every handler here works on the one BeautyView built in onCreateView. Nothing in this class
 * registers myClickHandler as a click listener, and nothing calls onBackPressed, so clicks and
 * back presses reach the screen only through whatever calls these public methods. The one internal
 * caller is onBackPressed, which calls myClickHandler to cancel an open tool.
 */
public class BeautyFragment extends Fragment {

    /**
     * Positions of children in the ViewFlipper, passed to setDisplayedChild. INDEX_INVISIBLE_VIEW
     * is a real child too, but setSelectedTab hides the whole flipper when it selects it, so it
     * stands for the state with no panel open.
     */
    public static final int INDEX_PANEL = 0, INDEX_EDIT = 1, INDEX_FX = 2, INDEX_AUTO_FILTER = 3, INDEX_INVISIBLE_VIEW = 4, INDEX_COLOR = 5;

    /**
     * Model file path given to BeautyJNI.initFaceDetection in detectFaces. This class only reads
     * it, so it must hold a usable path before onCreateView runs a fresh detection.
     */
    public static String datFilePath;
    public static String urlForShareImage;

    /**
     * Tool icons and labels. The skin and acne tools tint theirs with icon_color when they are
     * opened.
     */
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

/**
 * Tool currently being used on the face; onBackPressed reads AUTO to decide which cancel control
 * to fire.
 * Editing modes of the beauty screen. LANDMARK is a temporary mode entered from EYECOLOR, LIP or
 * TEETH, and the mode to return to is kept in beautyModePrev.
 */
    public enum BEAUTY_MODE {NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH};

    /**
     * Filter and effect library screen, created once by addEffectFragment. Whether its parameters
     * report a change decides, in applyFilter and in apply and cancel, between running its effect
     * queue and applying the plain filter index.
     */
    EffectFragment effectFragment;
    /**
     * Acne help overlay, inflated on first use by the beauty_help button. onBackPressed hides it
     * before it handles anything else.
     */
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
    /**
     * Palette adapter for the colour tab. Each open...ColorFragment call builds a new one, so its
     * selected-index listener always belongs to the tool opened last.
     */
    MyRecyclerView colorAdapter;
    Switch mouthSwitch;
    View beautyToolBar;
    /**
     * Undo icon of the acne panel, shown enabled only while manual heals exist.
     */
    ImageView beautyUndo;

    /**
     * SOURCE BITMAP & EFFECT FRAGMENT
     */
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
     * Tool whose panel is open. APPLY, CANCEL and NONE mean no tool is active; the compare view in
     * onDraw and several handlers branch on these.
     */
    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;
    /**
     * Set only when entering LANDMARK. It is read when leaving that mode to pick the tab and mode
     * to go back to, and which landmarks to write back or restore.
     */
    BEAUTY_MODE beautyModePrev = BEAUTY_MODE.NONE;
    BeautyView beautyView;
    Context context = getActivity();

    /**
     * footerMode only ever holds the two panel values. SAVE_FINISH and SAVE_NORMAL are compared
     * against SaveImageTask's saveMode instead, so FOOTER_MODE_PANEL_ACNE and SAVE_NORMAL both
     * being 3 does not mix them up.
     */
    int FOOTER_MODE_PANEL = 1, FOOTER_MODE_PANEL_ACNE = 3, SAVE_FINISH = 4, SAVE_NORMAL=3;
    int footerMode = FOOTER_MODE_PANEL;
    /**
     * Request code for the share screen started from saveNormal.
     */
    static final int SAVE_IMAGE_ID = 1747;
    /**
     * Each ...Detecting flag is true from its map task's onPreExecute until that task's
     * onPostExecute. A slider release that finds the flag true sets the matching reloadProgress
     * flag, and the task draws when it finishes.
     */
    boolean isAcneDetecting = false;
    /**
     * faceLandmarks and faceRect hold the native detection result. faceRect is left, top, right,
     * bottom, clipped to the picture. Both are written to the saved instance state.
     */
    int[] faceLandmarks;
    int[] faceRect;
    /**
     * Limits the particle burst to one per auto-beauty session. Apply and cancel of AUTO clear it
     * again.
     */
    boolean isAnimShowed = false;
    boolean isBeautyDetecting = false;
    /**
     * isFaceDetected starts true and becomes false only in retFuncDetection(false).
     * isFaceDetecting starts true, is set again by detectFaces and becomes false only after a
     * successful detection. So after a failed detection, the first check in onStopTrackingTouch
     * falls through and most tools show the detectFailed toast.
     */
    boolean isFaceDetected = true;
    boolean isFaceDetecting = true;
    /**
     * Read by LipColorTask. When true, the inner lip shape is cut out of the colour, so the open
     * mouth stays uncoloured. Changing the switch does not rerun the task.
     */
    boolean isMouthOpen = true;
    boolean isSmoothDetecting = false;
    /**
     * Shown by a slider release and dismissed either by that same release or by the map task the
     * release is waiting for.
     */
    ProgressDialog acneDialog;
    ProgressDialog autoBeautyDialog;

    // DIALOG
    ProgressDialog skinDialog;
    /**
     * The current map tasks, kept so the update methods in BeautyView can cancel a running one
     * before they start its replacement.
     */
    BeautyTask beautyTask;
    AcneTask acneTask;
    SmoothTask smoothTask;
    /**
     * Filter chosen in the filter strip. applyFilter uses it live; apply copies it into
     * parameters.savedFilterIndex, and cancel copies it back from there.
     */
    int selectedFilterIndex;
    /**
     * Indexes into the BeautyHelper colour palettes. The palette listeners set them and the colour
     * tasks read them on their background threads.
     */
    int selectedLipColorIndex;
    int selectedBaseColorIndex;
    int selectedEyeColorIndex;

    //beauty variables

    //parameters
    int selectedBlushColorIndex;

    /**
     * UI ITEMS
     */

    ProgressDialog progressDialog;
    /**
     * beautySeekbar serves most tools, beautyCustomSeekbar serves the acne brush and auto acne,
     * and beautyAutoSeekbar serves auto beauty. All of them share mSeekBarListener.
     */
    SeekBar beautySeekbar;
    SeekBar beautyCustomSeekbar;
    SeekBar beautyAutoSeekbar;


    /**
     * Blush style buttons. The chosen one gets the pressed background and the rest turn
     * transparent.
     */
    ImageView blush1;
    ImageView blush2;
    ImageView blush3;
    ImageView blush4;

    LinearLayout blushStyleContainer;

    MyRecyclerViewAdapter filterAdapter;

    /**
     * bottomUp slides a panel in while bottomDown slides the toolbar out, and the two swap roles
     * when the panel closes.
     */
    Animation bottomDown;
    Animation bottomUp;
    /**
     * One listener serves all four sliders. Dragging only records the value, apart from the live
     * iris preview; the tool itself runs once, when the finger lifts, in onStopTrackingTouch.
     * setProgress called from code also reaches onProgressChanged whenever it changes the value,
     * so programmatic resets change the recorded value too.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // State of this one listener instance, shared across the sliders. radius is written only
        // in LANDMARK mode, so dragging the iris size never disturbs the intensity kept in
        // progress.
        int progress, radius;
        @Override
        public void onProgressChanged(SeekBar seekBar, int _progress, boolean fromUser) {
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK))
                radius = _progress;
            else
                progress = _progress;
            switch (beautyMode){
                case LANDMARK:
                    // Live iris preview: the lens size grows from the height of the left eye box.
                    // Example: box height 20 and slider 12 give 20 * (1 + 12/25) = 29.6, stored as
                    // 29. A slider value of 12.5 would equal the 1.5 times height that
                    // initEyeColor starts with.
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
                // Each setProgress call reaches onProgressChanged when it changes the value, so
                // the recorded value for the current mode also drops to 0. The detection dialog is
                // then shown, with no tool work queued behind it.
                beautyAutoSeekbar.setProgress(0);
                beautySeekbar.setProgress(0);
                beautyCustomSeekbar.setProgress(0);
                pd.show();
            } else{
                // Dispatch on the open tool. Every branch except manual acne needs a detected
                // face; without one it shows the same centred detectFailed toast.
                switch (beautyMode){
                    // Only an eye-colour landmark edit reacts to this slider. initEyeColor
                    // rebuilds the lens and eye bitmaps at the new eyeRadius before EyeColorTask
                    // redraws. Teeth edits hide the slider.
                    case LANDMARK:
                        if (isFaceDetected) {
                            beautyView.eyeRadius = (int) (beautyView.leftRectColor.height() * (1 + radius / 25f));
                            if(beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                                beautyView.initEyeColor();
                                new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            // Halving both default offsets keeps the toast near the centre; every
                            // detectFailed toast in this class uses the same placement.
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    // If BeautyTask is still building its maps, the release only sets
                    // reloadProgressBeauty and shows the dialog, and BeautyTask.onPostExecute
                    // later draws at beautyView.progress. Otherwise the maps are read from their
                    // files now and drawn on the UI thread within this call.
                    case AUTO:
                        if (isFaceDetected) {
                            // progress is the single intensity value that every draw helper and
                            // tool task reads, so it is set before any of them runs.
                            beautyView.progress = progress;
                            if (isBeautyDetecting) {
                                reloadProgressBeauty = true;
                                autoBeautyDialog.show();
                            } else {
                                beautyView.getAutoBeautyBitmapFromBuffer();
                                autoBeautyDialog.show();

                                // The sound and particle burst play for the first auto result of a
                                // session only.
                                if(!isAnimShowed){
                                    showAnim();
                                    isAnimShowed = true;
                                }

                                // drawAutoBeauty paints into sessionCanvas. applyFilter then moves
                                // the result into filterBitmap, which is what onDraw shows.
                                beautyView.drawAutoBeauty();
                                beautyView.applyFilter();
                                beautyView.invalidate();
                                autoBeautyDialog.dismiss();
                            }

                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    // Same wait-or-draw pattern as AUTO, using SmoothTask and reloadProgressSkin.
                    // drawSmoothFace starts from savedSessionBitmap, so moving the slider down
                    // lowers the smoothing instead of stacking a new pass on the old one.
                    case SKIN:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (isSmoothDetecting) {
                                reloadProgressSkin = true;
                                skinDialog.show();
                            } else {
                                beautyView.getSkinBitmapFromBuffer();
                                skinDialog.show();
                                beautyView.drawSmoothFace();
                                beautyView.applyFilter();
                                beautyView.invalidate();
                                skinDialog.dismiss();

                            }
                        }else{
                            Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                            msg.setGravity(Gravity.CENTER,
                                    msg.getXOffset() / 2, msg.getYOffset() / 2);
                            msg.show();
                        }
                        break;
                    // The warp lines are built once per slim session. getSlimOutPoints then moves
                    // the two jaw points for this progress, but only when the progress is non-zero
                    // and both line sets exist. SlimFaceTask warps a fresh crop of
                    // savedSessionBitmap, so each release replaces the previous result.
                    case SLIM:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isSlimFaceInit) {
                                beautyView.initSlimFace();
                            }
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
                    // Manual mode: the slider sets the brush radius in picture pixels. Example:
                    // slider 15 with minScale 0.5 gives (15/2 + 10) / 0.5 = (7 + 10) / 0.5 = 34
                    // picture pixels, which is 17 on screen at the fitted zoom. Auto mode follows
                    // the AUTO pattern with AcneTask, and the detail map is reloaded from its file
                    // whenever the in-memory copy is missing or recycled.
                    case ACNE:
                        if (beautyView.isManual) {
                            beautyView.circleRadius = (int) ((progress / 2 + 10) / beautyView.minScale);
                        } else {
                            if (isFaceDetected) {
                                beautyView.progress = progress;
                                if (isAcneDetecting) {
                                    reloadProgressAcne = true;
                                    acneDialog.show();
                                } else {
                                    if (beautyView.detailBitmapAcne == null ||beautyView.detailBitmapAcne.isRecycled())
                                        beautyView.getAcneBitmapFromBuffer();
                                    acneDialog.show();
                                    beautyView.drawAutoAcne();
                                    beautyView.applyFilter();
                                    beautyView.invalidate();
                                    acneDialog.dismiss();

                                }
                            }else{
                                Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                                msg.setGravity(Gravity.CENTER,
                                        msg.getXOffset() / 2, msg.getYOffset() / 2);
                                msg.show();
                            }
                        }
                        break;

                    // The tools from here to TEETH share one shape: set progress, build that
                    // tool's masks or paths once (tracked by its is...Init flag), then start its
                    // task. Each task first redraws sessionCanvas from savedSessionBitmap, so
                    // repeated releases replace the previous result instead of stacking on it.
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

                    // Blush is set up with style 1 when nothing was set up before; the style
                    // buttons rebuild it for the other styles.
                    case BLUSH:
                        if (isFaceDetected) {
                            beautyView.progress = progress;
                            if (!beautyView.isBlushInit) {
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

    //region Variables
    ProgressDialog pd;

    /**
     * View size from onSizeChanged, used to refit the picture after apply and cancel.
     */
    int viewHeight;


    /**
     * PARAMETERS
     */
    int viewWidth;
    /**
     * measuredWidth is the view width from onSizeChanged. The magnifier sizes itself from it and
     * falls back to the picture width while it is still 0.
     */
    int measuredHeight = 0;
    int measuredWidth = 0;
    private View rootview;
    ViewFlipper viewFlipper;
    AlertDialog saveImageAlert;
    /**
     * Set by a slider release that arrives while the matching map task is still running. That
     * task's onPostExecute then draws at the stored progress and clears the flag.
     */
    boolean reloadProgressAcne = false;
    boolean reloadProgressBeauty = false;
    boolean reloadProgressSkin = false;
    boolean savedCanvasChanged = false;
    LinearLayout switchContainer;

    /**
     * Only the detection result, the task flags, the filter index, the magnifier side and the
     * first-time pupil flag are kept. Edited bitmaps are not saved, so a restored screen starts
     * again from Glob.selectedImageBitmap. Each key string here must match its read in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putIntArray("faceLandmarks", faceLandmarks);
        savedInstanceState.putIntArray("faceRect", faceRect);
        savedInstanceState.putBoolean("isFaceDetecting", isFaceDetecting);
        savedInstanceState.putBoolean("isAcneDetecting", isAcneDetecting);
        savedInstanceState.putBoolean("isSmoothDetecting", isSmoothDetecting);
        savedInstanceState.putBoolean("isBeautyDetecting", isBeautyDetecting);
        savedInstanceState.putInt("selectedFilterIndex", selectedFilterIndex);
        savedInstanceState.putBoolean("isDrawedLeft", beautyView.parameters.isDrawedLeft);
        savedInstanceState.putBoolean("isDrawedRgiht", beautyView.parameters.isDrawedRight);
        savedInstanceState.putInt("savedFilterIndex", beautyView.parameters.savedFilterIndex);
        savedInstanceState.putBoolean("isFirstTime", beautyView.isFirstTime);
    }

    /**
     * Landmark edit button. setSelectedTab shows it only for INDEX_PANEL, and the tools hide it
     * again where they have no landmark editing.
     */
    TextView editLandmark;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Order matters here. The dialogs exist before detectFaces, which dismisses the detection
        // dialog and starts tasks that use the others. sourceBitmap is set before BeautyView is
        // built, because the constructor copies it. beautyView exists before addEffectFragment and
        // openFilterFragment read its bitmaps.
        rootview = inflater.inflate(R.layout.fragment_beauty, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.detectFace));
        pd.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);

        acneDialog = new ProgressDialog(getActivity());
        acneDialog.setMessage(getString(R.string.detectAcne));
        acneDialog.setCancelable(false);

        autoBeautyDialog = new ProgressDialog(getActivity());
        autoBeautyDialog.setMessage(getString(R.string.beautifyFace));
        autoBeautyDialog.setCancelable(false);

        skinDialog = new ProgressDialog(getActivity());
        skinDialog.setMessage(getString(R.string.smoothingFace));
        skinDialog.setCancelable(false);

        // The interstitial is created and its listener attached before loadAdmobAd asks for the
        // first ad, so an ad may be ready by the time a save calls showAdmobInterstitial.
        showAdmobFullAd();
        loadAdmobAd();
        sourceBitmap = Glob.selectedImageBitmap;

        // Without a picture, the screen finishes at once and returns the bare layout; none of the
        // views below are looked up or wired.
        if(sourceBitmap==null)
        {
            Toast msg = Toast.makeText(getActivity(), R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
            getActivity().finish();
            return rootview;
        }
        // The smoothing, beauty and acne tasks map their buffers to files in this folder.
        new File(Environment.getExternalStorageDirectory() + getString(R.string.directory)).mkdirs();
        beautyView=new BeautyView(getActivity());

        // After a restore the native detector is not initialised again: detectFaces(true) reads
        // the face rectangles and landmarks straight from BeautyJNI. In both cases detection runs
        // here, on the UI thread, before any view is looked up.
        if(savedInstanceState!=null){

            faceLandmarks=savedInstanceState.getIntArray("faceLandmarks");
            faceRect=savedInstanceState.getIntArray("faceRect");
            isFaceDetecting=savedInstanceState.getBoolean("isFaceDetecting");
            isAcneDetecting=savedInstanceState.getBoolean("isAcneDetecting");
            isSmoothDetecting=savedInstanceState.getBoolean("isSmoothDetecting");
            isBeautyDetecting=savedInstanceState.getBoolean("isBeautyDetecting");
            selectedFilterIndex=savedInstanceState.getInt("selectedFilterIndex");
            beautyView.parameters.isDrawedLeft=savedInstanceState.getBoolean("isDrawedLeft");
            beautyView.parameters.isDrawedRight=savedInstanceState.getBoolean("isDrawedRgiht");
            beautyView.parameters.savedFilterIndex=savedInstanceState.getInt("savedFilterIndex");
            beautyView.isFirstTime=savedInstanceState.getBoolean("isFirstTime");
            detectFaces(beautyView,true);

        }
        else {
            detectFaces(beautyView,false);
        }


        mouthSwitch = (Switch) rootview.findViewById(R.id.beauty_action_switch_mouth);
        beauty_button_eyecolor = (ImageView) rootview.findViewById(R.id.beauty_button_eyecolor);
        txt_eye = (TextView) rootview.findViewById(R.id.txt_eye);
        beauty_button_lips = (ImageView) rootview.findViewById(R.id.beauty_button_lips);
        txt_lip = (TextView) rootview.findViewById(R.id.txt_lip);
        beauty_button_teeth = (ImageView) rootview.findViewById(R.id.beauty_button_teeth);
        txt_teeth = (TextView) rootview.findViewById(R.id.txt_teeth);
        beauty_button_blush = (ImageView) rootview.findViewById(R.id.beauty_button_blush);
        txt_blush = (TextView) rootview.findViewById(R.id.txt_blush);
        beauty_button_base = (ImageView) rootview.findViewById(R.id.beauty_button_base);
        txt_foundation = (TextView) rootview.findViewById(R.id.txt_foundation);
        beauty_button_skin = (ImageView) rootview.findViewById(R.id.beauty_button_skin);
        txt_skin = (TextView) rootview.findViewById(R.id.txt_skin);
        beauty_button_acne = (ImageView) rootview.findViewById(R.id.beauty_button_acne);
        txt_acne = (TextView) rootview.findViewById(R.id.txt_acne);
        beauty_button_slim = (ImageView) rootview.findViewById(R.id.beauty_button_slim);
        txt_face = (TextView) rootview.findViewById(R.id.txt_face);
        beauty_button_eye_bag = (ImageView) rootview.findViewById(R.id.beauty_button_eye_bag);
        txt_eyebag = (TextView) rootview.findViewById(R.id.txt_eyebag);
        beauty_button_enlarge = (ImageView) rootview.findViewById(R.id.beauty_button_enlarge);
        txt_enlarge = (TextView) rootview.findViewById(R.id.txt_enlarge);
        beauty_button_brighten = (ImageView) rootview.findViewById(R.id.beauty_button_brighten);
        txt_bright = (TextView) rootview.findViewById(R.id.txt_bright);
        beauty_button_save_reset = (TextView) rootview.findViewById(R.id.beauty_button_save_reset);
        beauty_action_apply_color = (ImageView) rootview.findViewById(R.id.beauty_action_apply_color);
        beauty_action_apply_auto = (ImageView) rootview.findViewById(R.id.beauty_action_apply_auto);
        beauty_action_apply = (ImageView) rootview.findViewById(R.id.beauty_action_apply);
        beauty_action_cancel_color = (ImageView) rootview.findViewById(R.id.beauty_action_cancel_color);
        beauty_action_cancel_auto = (ImageView) rootview.findViewById(R.id.beauty_action_cancel_auto);
        beauty_action_cancel = (ImageView) rootview.findViewById(R.id.beauty_action_cancel);

        switchText=(TextView) rootview.findViewById(R.id.beauty_action_switch_text);
        customContainer = rootview.findViewById(R.id.beauty_custom_container);
        autoManualContainer = rootview.findViewById(R.id.beauty_auto_manual_container);
        seekbarContainer = rootview.findViewById(R.id.beauty_seekbar_container);
        bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        hiddenPanel = (ViewGroup) rootview.findViewById(R.id.beauty_main_container);
        switchContainer = (LinearLayout) rootview.findViewById(R.id.beauty_color_toggle_button_container);
        blushStyleContainer = (LinearLayout) rootview.findViewById(R.id.beauty_blush_style_container);
        beautyEditLabel= (TextView)rootview.findViewById(R.id.beauty_edit_label);
        beautyCutomEditLabel= (TextView)rootview.findViewById(R.id.beauty_custom_edit_label);
        straightenContainer= (View)rootview.findViewById(R.id.straighten_footer);
        beautyPanelAuto= (TextView)rootview.findViewById(R.id.beauty_panel_auto);
        beautyPanelManual=(TextView)rootview.findViewById(R.id.beauty_panel_manual);
        beautyUndo=(ImageView)rootview.findViewById(R.id.beauty_undo);
        headerLabel=(TextView)rootview.findViewById(R.id.beauty_action_label);
        blush1=(ImageView)rootview.findViewById(R.id.blush_style_1);
        blush2=(ImageView)rootview.findViewById(R.id.blush_style_2);
        blush3=(ImageView)rootview.findViewById(R.id.blush_style_3);
        blush4=(ImageView)rootview.findViewById(R.id.blush_style_4);
        beautySeekbar=(SeekBar) rootview.findViewById(R.id.beauty_seekbar);
        beautyCustomSeekbar=(SeekBar) rootview.findViewById(R.id.beauty_custom_seekbar);
        beautyAutoSeekbar=(SeekBar) rootview.findViewById(R.id.beauty_auto_seekbar);
        colorSeekBar=(SeekBar) rootview.findViewById(R.id.beauty_color_seekbar);
        // The same listener serves all four sliders and tells them apart only through beautyMode.
        beautySeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        beautyCustomSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        beautyAutoSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        colorSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        mainLayout=(ViewGroup) rootview.findViewById(R.id.beauty_main_layout);

        // The picture view spans the full width between the header and the toolbar.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        rlp.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        beautyToolBar=(View)rootview.findViewById(R.id.beauty_toolbar);
        // First child, so the header, toolbar and panels draw over the picture.
        mainLayout.addView(beautyView, 0, rlp);

        effectContainer = rootview.findViewById(R.id.beauty_effect_fragment_container);
        // addEffectFragment hands the effect library sessionBitmap, so it has to come after the
        // BeautyView construction above.
        addEffectFragment();
        viewFlipper = (ViewFlipper) rootview.findViewById(R.id.beauty_view_flipper);

        // Creates filterAdapter, which the filter strip below is given.
        openFilterFragment();
        RecyclerView view = (RecyclerView) rootview.findViewById(R.id.beauty_filter_recycler_view);
        colorRecyclerView = (RecyclerView) rootview.findViewById(R.id.beauty_color_recycler_view);

        RecyclerView.LayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager4).setOrientation(LinearLayoutManager.HORIZONTAL);

        view.setLayoutManager(layoutManager4);
        view.setAdapter(filterAdapter);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        new LinearLayoutManager(getActivity());

        editLandmark=(TextView)rootview.findViewById(R.id.beauty_button_landmark_edit);

        View compareView=rootview.findViewById(R.id.beauty_button_compare);
        // Held, compare shows the original; released, the result again.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beautyView.isCompare = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Releasing calls applyFilter because onDraw, while comparing inside a tool,
                    // overwrote filterBitmap with the committed picture; this copies the current
                    // result back in.
                    beautyView.isCompare = false;
                    beautyView.applyFilter();
                }
                beautyView.invalidate();
                return true;
            }
        });
        // The screen opens with the toolbar showing and no panel open.
        setSelectedTab(INDEX_INVISIBLE_VIEW);

        return rootview;

    }

/**
 * Plays the raw sound and one particle burst over beautyView. A new MediaPlayer is made for each
 * call.
 */
private void showAnim(){
    final MediaPlayer mPlayer= MediaPlayer.create(getActivity(), R.raw.anim_sound);
    mPlayer.start();

    ParticleSystem ps = new ParticleSystem(getActivity(), 50, R.drawable.beauty_ic_manual_anim, 1000);
    ps.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f)
            .setAcceleration(0.000003f, 90)
            .setInitialRotationRange(0, 360)
            .setRotationSpeed(360)
            .setFadeOut(200)
            .addModifier(new ScaleModifier(0f, 1.5f, 0, 1500));

    ps.oneShot(beautyView, 50);
}

    /**
     * Back handling in priority order. First the help overlay. Then the effect tab, which closes
     * only when the effect fragment does not consume the press. Then any other open panel,
     * cancelled through the same handler as its cancel button. Last, when nothing is open, the
     * save prompt.
     */
    public void onBackPressed() {
            if(paintOverlay!=null && paintOverlay.getVisibility()==View.VISIBLE)
            {
                paintOverlay.setVisibility(View.GONE);
            }
            else if(viewFlipper.getDisplayedChild()==INDEX_FX)
            {
                if(!effectFragment.backPressed()) {
                    setSelectedTab(INDEX_INVISIBLE_VIEW);
                }
            }
            else if(viewFlipper.getDisplayedChild()!=INDEX_INVISIBLE_VIEW) {
                // From a landmark edit the cancel only restores the landmarks and the earlier
                // mode; the setSelectedTab below still closes the panel.
                if(beautyMode.equals(BEAUTY_MODE.AUTO))
                    myClickHandler(rootview.findViewById(R.id.beauty_action_cancel_auto));
                else
                    myClickHandler(rootview.findViewById(R.id.beauty_action_cancel));
                setSelectedTab(INDEX_INVISIBLE_VIEW);
                }
            else{
                backButtonAlertBuilder();
                }
    }

    /**
     * INDEX_INVISIBLE_VIEW is the plain toolbar state: the flipper is hidden and the toolbar slides
     * up. Every other index shows that flipper child and slides the toolbar down. Indexes outside
     * the INDEX_ constants change nothing.
     */
    void setSelectedTab(int index) {
        if(viewFlipper!= null) {
            // The displayed child is read before any change so that INDEX_EDIT, INDEX_FX and
            // INDEX_PANEL can tell whether they were already open.
            int viewflipper_index = viewFlipper.getDisplayedChild();
            if (index == INDEX_EDIT) {
                viewFlipper.setDisplayedChild(INDEX_EDIT);
                viewFlipper.setVisibility(View.VISIBLE);
                // Every visible tab restarts both slide animations, even when it is already on
                // show.
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                if (viewflipper_index==INDEX_EDIT) {
                    return;
                }
            }
            if (index == INDEX_FX) {
                viewFlipper.setDisplayedChild(INDEX_FX);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                if (viewflipper_index==INDEX_FX) {
                    return;
                }
            }

            if (index == INDEX_PANEL) {
                // Only INDEX_PANEL shows the landmark edit button. INDEX_INVISIBLE_VIEW and
                // INDEX_COLOR hide it, and the other panels leave it as it was.
                editLandmark.setVisibility(View.VISIBLE);

                viewFlipper.setDisplayedChild(INDEX_PANEL);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                if (viewflipper_index==INDEX_PANEL) {
                    return;
                }
            }
            if (index == INDEX_AUTO_FILTER) {
                viewFlipper.setDisplayedChild(INDEX_AUTO_FILTER);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);
            }
            if (index == INDEX_COLOR) {
                editLandmark.setVisibility(View.INVISIBLE);

                viewFlipper.setDisplayedChild(INDEX_COLOR);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);
            }
            if (index == INDEX_INVISIBLE_VIEW) {
                editLandmark.setVisibility(View.INVISIBLE);

                viewFlipper.setDisplayedChild(INDEX_INVISIBLE_VIEW);
                // The slide-down plays only when the flipper was visible, so closing twice does
                // not animate twice. The toolbar slides up every time.
                if (viewFlipper.getVisibility() == View.VISIBLE) {
                    viewFlipper.startAnimation(bottomDown);
                    viewFlipper.setVisibility(View.GONE);

                }
                beautyToolBar.startAnimation(bottomUp);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    


	/**
	 * Holds a circle drawn on the view and its position on the image
	 */
    // landmark
    private class CircleArea {
        /**
         * centerX and centerY are in picture pixels and change during a drag. radius is in picture
         * pixels too; for an acne circle the centre is where the heal is made.
         */
        int centerX;
        int centerY;
        int radius;

        /**
         * xPos and yPos hold the view position of the touch, which the magnifier uses to pick its
         * source square and its corner.
         */
        int xPos;
        int yPos;
        /**
         * id is the landmark type that updateLandmark writes back. It is -1 for a pupil and -2 for
         * an acne brush circle.
         */
        int id;
        int paintColor;

        CircleArea(int centerX, int centerY, int radius, int xPos, int yPos, int paintColor, int id) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;

            this.xPos = xPos;
            this.yPos = yPos;
            this.id = id;
            this.paintColor = paintColor;
        }

    }


    /**
     * Single click entry for every button on this screen, dispatched on view id. Tool buttons set
     * beautyMode, the tab and the slider's start value. Apply and cancel commit or roll back
     * sessionBitmap. Any id not handled here is passed on to the effect fragment.
     */
    public void myClickHandler(View v) {

        int id = v.getId();
        // The three apply buttons differ only by the panel they sit in. In LANDMARK mode apply
        // just leaves the edit and returns to the tool that opened it.
        if (id == R.id.beauty_action_apply || id == R.id.beauty_action_apply_auto || id == R.id.beauty_action_apply_color) {
            //applyAll
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK)) {
                beautyEditLabel.setText(R.string.intensity);
                updateProgressApply();
            } else {


                headerLabel.setText("Face Editor");

                // Every full apply or cancel returns to INDEX_INVISIBLE_VIEW, the same tab that save
                // image, reset and the effect-library ok/cancel buttons go back to.
                setSelectedTab(INDEX_INVISIBLE_VIEW);

                if (isFaceDetected) {

                        // The filter shown now becomes the committed one, which cancel and the
                        // later setFilter calls go back to.
                        beautyView.parameters.savedFilterIndex = selectedFilterIndex;

                    // While the auto maps are still building, auto apply only closes the panel:
                    // nothing is committed and beautyMode stays AUTO.
                    if (isBeautyDetecting && beautyMode.equals(BEAUTY_MODE.AUTO)) {

                    } else {
                        // Acne commits acneSessionBitmap2, the unfiltered picture with its heals.
                        // Other tools commit sessionBitmap into savedSessionBitmap and copy that
                        // into filterBitmap. This has to come before updateProgressApply, because
                        // the map tasks it restarts read savedSessionBitmap.
                        if (beautyMode.equals(BEAUTY_MODE.ACNE) &&
                                beautyView.acneSessionBitmap2 != null && !beautyView.acneSessionBitmap2.isRecycled()) {
                            beautyView.savedSessionCanvas.drawBitmap(beautyView.acneSessionBitmap2, 0, 0, beautyView.paintBtm);
                            beautyView.sessionCanvas.drawBitmap(beautyView.acneSessionBitmap2, 0, 0, beautyView.paintBtm);
                        }
                        if (!beautyMode.equals(BEAUTY_MODE.ACNE)) {
                            beautyView.savedSessionCanvas.drawBitmap(beautyView.sessionBitmap, 0, 0, beautyView.paintBtm);
                            beautyView.filterCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        }
                        updateProgressApply();
                        // Effect-library edits are replayed over the newly committed picture,
                        // except after acne.
                        if (effectFragment.getParameter().isParameterChanged() && !beautyMode.equals(BEAUTY_MODE.ACNE)) {
                            effectFragment.execQueue();
                        }
                        savedCanvasChanged = true;
                        beautyMode = BEAUTY_MODE.APPLY;
                        // A commit also resets zoom, pan, rotation and flips to the fitted view.
                        beautyView.setViewMatrix(viewWidth, viewHeight);
                    }
                }
            }
        } else if (id == R.id.beauty_action_cancel || id == R.id.beauty_action_cancel_auto || id == R.id.beauty_action_cancel_color) {

            //cancelAll
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK)) {
                // Landmark cancel only restores the landmark backups and returns to the tool that
                // opened the edit.
                beautyEditLabel.setText(R.string.intensity);
                updateProgressCancel();
            } else {
                // Otherwise cancel rolls sessionBitmap and filterBitmap back to
                // savedSessionBitmap, restores the committed filter and refits the view. The
                // tool's own session bitmaps are freed in updateProgressCancel.
                headerLabel.setText("Face Editor");

                setSelectedTab(INDEX_INVISIBLE_VIEW);

                if (isFaceDetected) {


                        // The filter strip selection falls back to the committed filter.
                        selectedFilterIndex = beautyView.parameters.savedFilterIndex;


                    updateProgressCancel();
                    // With effect edits, the queue refills filterBitmap through the BitmapReady
                    // listener; without them, the committed picture is copied straight in. Either
                    // way, filterBitmap is then passed to setFilter with the committed index.
                    if (effectFragment.getParameter().isParameterChanged()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        effectFragment.execQueue();
                    } else {
                        beautyView.sessionCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        beautyView.filterCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                    }
                    EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                    beautyView.setViewMatrix(viewWidth, viewHeight);
                    savedCanvasChanged = false;
                    beautyMode = BEAUTY_MODE.CANCEL;
                }
            }
        } else if (id == R.id.beauty_button_filter) {
            // Opening the filter library. addEffectFragment does nothing when the fragment already
            // exists, and sessionBitmap is passed to setFilter with the committed index.
            headerLabel.setText(R.string.filter);
            addEffectFragment();
            setSelectedTab(INDEX_FX);
            EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
        } else if (id == R.id.beauty_auto) {
            // Auto beauty always starts at 0. The maps are read now only when detection succeeded
            // and BeautyTask has finished; otherwise a slider release waits for the task.
            headerLabel.setText(R.string.auto);
            beautyMode = BEAUTY_MODE.AUTO;
            setSelectedTab(INDEX_AUTO_FILTER);
            openFilterFragment();
            beautyAutoSeekbar.setProgress(0);
            beautyView.progress = 0;
            if (isFaceDetected && !isFaceDetecting && !isBeautyDetecting) {
                beautyView.getAutoBeautyBitmapFromBuffer();
            }
        } else if (id == R.id.beauty_button_skin) {
            // Skin smoothing always reopens at strength 0.
            beauty_button_skin.setColorFilter(getResources().getColor(R.color.icon_color));
            txt_skin.setTextColor(getResources().getColor(R.color.icon_color));
            headerLabel.setText(R.string.skin);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.SKIN;
            setSelectedTab(INDEX_PANEL);
            // setSelectedTab(INDEX_PANEL) shows the landmark edit button, so tools without
            // landmark editing hide it again right after.
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(0);
        } else if (id == R.id.beauty_button_acne || id == R.id.beauty_panel_auto || id == R.id.beauty_panel_manual) {
            // One branch serves the acne button and both auto/manual toggles. Both acne working
            // copies are taken from savedSessionBitmap when they are missing or recycled. The
            // icons are set to the manual state before the toggles below adjust them.
            beauty_button_acne.setColorFilter(getResources().getColor(R.color.icon_color));
            txt_acne.setTextColor(getResources().getColor(R.color.icon_color));
            headerLabel.setText(R.string.acne);
            boolean goManual = false;
            if (beautyView.acneSessionBitmap == null ||
                    beautyView.acneSessionBitmap.isRecycled()) {
                beautyView.acneSessionBitmap = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (beautyView.acneSessionBitmap2 == null ||
                    beautyView.acneSessionBitmap2.isRecycled()) {
                beautyView.acneSessionBitmap2 = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            beautyPanelManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual, 0, 0);
            beautyPanelAuto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto_disabled, 0, 0);
            beautyUndo.setImageResource(R.drawable.beauty_ic_undo_disabled);
            // The acne button always opens in manual mode.
            if (id == R.id.beauty_button_acne) {
                setFooterMode(FOOTER_MODE_PANEL_ACNE);
                beautyMode = BEAUTY_MODE.ACNE;
                setSelectedTab(INDEX_PANEL);
                editLandmark.setVisibility(View.INVISIBLE);
                goManual = true;
            }

            // Auto acne starts at 0 and leaves sessionBitmap as it is until the slider is
            // released.
            if (id == R.id.beauty_panel_auto) {
                beautyView.isManual = false;
                beautyPanelManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                beautyPanelAuto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto, 0, 0);
                beautyUndo.setImageResource(R.drawable.beauty_ic_undo_disabled);
                beautyCustomSeekbar.setProgress(0);
                beautyView.progress = 0;
            } else if (id == R.id.beauty_panel_manual || goManual) {
                // When entering acne, sessionBitmap restarts from the committed picture, or from
                // filterBitmap when effect edits exist. When switching back from auto, it restarts
                // from acneSessionBitmap, which drawAutoAcne left holding the auto result.
                // sessionBitmap is then passed to setFilter with the committed index.
                if (isFaceDetected) {
                    if (goManual && !effectFragment.getParameter().isParameterChanged()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
                    } else if (goManual && effectFragment.getParameter().isParameterChanged()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.filterBitmap, 0, 0, beautyView.paintBtm);
                        EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
                    } else if (!goManual) {
                        if (beautyView.acneSessionBitmap != null &&
                                !beautyView.acneSessionBitmap.isRecycled()) {
                            beautyView.sessionCanvas.drawBitmap(beautyView.acneSessionBitmap, 0, 0, beautyView.paintBtm);
                        }
                        EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
                    } else if (!goManual && effectFragment.getParameter().isParameterChanged()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.filterBitmap, 0, 0, beautyView.paintBtm);
                        EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
                    }
                }
                beautyView.isManual = true;
                // Reopening manual acne turns the stored radius back into a slider value. Example:
                // radius 34 at minScale 0.5 gives (34 * 0.5 - 10) * 2 = 14.
                if (beautyView.isManuelAcneInit) {
                    beautyCustomSeekbar.setProgress((int) (beautyView.circleRadius * beautyView.minScale - 10f) * 2);

                } else {
                    // First manual session. The slider shows 15, and the radius is set directly to
                    // 17 screen pixels in picture units, because setProgress alone only records
                    // the value.
                    beautyView.initManualAcne();
                    beautyCustomSeekbar.setProgress(15);
                    beautyView.circleRadius = (int) (17f / beautyView.minScale);
                }
                // The undo icon is enabled again when heals from an earlier visit remain.
                if (beautyView.mHeals != null && beautyView.mHeals.size() > 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo);
                }
            }
        } else if (id == R.id.beauty_button_slim) {
            // Slim reopens at its last applied strength once detection has finished.
            // beautyView.progress is not set here; the next slider release sets it.
            headerLabel.setText(R.string.slim);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.SLIM;
            setSelectedTab(INDEX_PANEL);
            editLandmark.setVisibility(View.INVISIBLE);
            if (!isFaceDetecting) {
                beautySeekbar.setProgress(beautyView.parameters.progressSlim);
            }
        } else if (id == R.id.beauty_button_eye_bag) {
            // Eye bag, enlarge and brighten reopen at their last applied strength, on the slider
            // and in beautyView.progress alike.
            headerLabel.setText(R.string.eyebag);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.EYEBAG;
            setSelectedTab(INDEX_PANEL);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressEyeBag);
            beautyView.progress = beautyView.parameters.progressEyeBag;
        } else if (id == R.id.beauty_button_enlarge) {
            headerLabel.setText(R.string.enlarge);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.ENLARGE;
            setSelectedTab(INDEX_PANEL);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressEnlarge);
            beautyView.progress = beautyView.parameters.progressEnlarge;
        } else if (id == R.id.beauty_button_brighten) {
            headerLabel.setText(R.string.bright);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BRIGHTEN;
            setSelectedTab(INDEX_PANEL);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressBrighten);
            beautyView.progress = beautyView.parameters.progressBrighten;
        } else if (id == R.id.beauty_button_lips) {
            // Lip colour uses the colour tab with the mouth switch shown and the blush styles
            // hidden. Each open starts at 15 and builds a new palette adapter that reselects the
            // stored colour.
            editLandmark.setVisibility(View.INVISIBLE);
            headerLabel.setText(R.string.lip);
            setFooterMode(FOOTER_MODE_PANEL);

            beautyMode = BEAUTY_MODE.LIP;
            switchContainer.setVisibility(View.VISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);

            setSelectedTab(INDEX_COLOR);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openLipColorFragment();
            colorAdapter.setSelectedIndex(selectedLipColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);


        } else if (id == R.id.beauty_button_teeth) {
            // Hidden before setSelectedTab(INDEX_PANEL), which shows it again, so the teeth panel
            // keeps the landmark edit button.
            editLandmark.setVisibility(View.INVISIBLE);
            headerLabel.setText(R.string.teeth);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.TEETH;
            setSelectedTab(INDEX_PANEL);
            beautySeekbar.setProgress(0);
            beautyView.progress = 0;

        } else if (id == R.id.beauty_button_eyecolor) {
            headerLabel.setText(R.string.eyecolor);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.EYECOLOR;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);

            setSelectedTab(INDEX_COLOR);
            // INDEX_COLOR hides the landmark button, so eye colour shows it after selecting the tab.
            editLandmark.setVisibility(View.VISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openEyeColorFragment();
            colorAdapter.setSelectedIndex(selectedEyeColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_base) {
            // Foundation uses the colour tab without the mouth switch or the blush styles,
            // starting at 15 with the stored colour reselected.
            headerLabel.setText(R.string.base);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BASE;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);
            setSelectedTab(INDEX_COLOR);
            editLandmark.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openBaseColorFragment();
            colorAdapter.setSelectedIndex(selectedBaseColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_blush) {
            // Blush shows the style row and highlights style 1. The paths themselves are rebuilt
            // only by a style button or, the first time, by a slider release or colour pick.
            headerLabel.setText(R.string.blush);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BLUSH;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.VISIBLE);
            setSelectedTab(INDEX_COLOR);
            editLandmark.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openBlushColorFragment();
            colorAdapter.setSelectedIndex(selectedBlushColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

            blush1.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(Color.TRANSPARENT);

        } else if (id == R.id.beauty_edit_reset) {
            // setScaleMatrix(1) refits the picture, dropping zoom, pan, rotation and flips.
            beautyView.setScaleMatrix(1);
        } else if (id == R.id.beauty_button_save_image) {
            // The panel is closed before the capture, then the view is captured and saved.
            setSelectedTab(INDEX_INVISIBLE_VIEW);
            create_Save_Image();
        } else if (id == R.id.beauty_button_cancel_image) {
            backButtonAlertBuilder();

        } else if (id == R.id.beauty_button_save_reset) {

            // Reset all. The original picture is drawn into all three working bitmaps and the
            // three map tasks restart from it. Heals, stored strengths and both filter choices are
            // cleared, and the brighten, eye bag, enlarge, slim and manual acne setups are marked
            // for rebuilding.
            beauty_button_save_reset.setTextColor(getResources().getColorStateList(R.color.icon_color));
            beautyView.savedSessionCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.sessionCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.filterCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            beautyView.updateAutoBeauty();
            beautyView.updateSmooth();
            beautyView.updateAutoAcne();
            if (beautyView.mHeals != null && beautyView.mHeals.size() > 0) {
                beautyView.mHeals.clear();
            }
            beautyView.parameters.reset();
            selectedFilterIndex = 0;
            effectFragment.getParameter().reset();

            beautyView.isBrightenInit = false;
            beautyView.isDarkCircleInit = false;
            beautyView.isEnlargeInit = false;
            beautyView.isSlimFaceInit = false;
            beautyView.isManuelAcneInit = false;
            setSelectedTab(INDEX_INVISIBLE_VIEW);
            beautyView.invalidate();
        } else if (id == R.id.button_straighten_rotate_left) {
            // Rotations and flips change only the display matrix, turning about the picture's
            // on-screen centre. The share save still includes them, because it captures the view's
            // drawing.
            beautyView.setScaleMatrix(3);

        } else if (id == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(2);

        } else if (id == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(4);

        } else if (id == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(5);
        } else if (id == R.id.beauty_undo) {
            // Undo works on manual acne only. The newest heal is dropped (mHeals keeps insertion
            // order, so its last element is the newest), the undo icon greys out when none remain,
            // and the picture is redrawn from the remaining heals.
            beautyMode = BEAUTY_MODE.ACNE;
            if (beautyView.isManual) {
                if (beautyView.mHeals.size() > 0) {
                    beautyView.mHeals.remove(getLastElement(beautyView.mHeals));
                }

                if (beautyView.mHeals.size() == 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo_disabled);
                }
                beautyView.drawManualAcne();
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        } else if (id == R.id.beauty_help) {
            // The help overlay is inflated once and added to the main layout only when it has no
            // parent yet, so repeated taps reuse it.
            if (mainLayout == null) {
                mainLayout = rootview.findViewById(R.id.beauty_main_layout);
            }
            if (paintOverlay == null) {
                paintOverlay = getActivity().getLayoutInflater().inflate(R.layout.beauty_acne_help, mainLayout, false);
            }
            if (paintOverlay.getParent() == null) {
                mainLayout.addView(paintOverlay);
            }
            if (paintOverlay.getVisibility() != View.VISIBLE) {
                paintOverlay.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.beauty_acne_help_layout) {
            if (paintOverlay != null && paintOverlay.getVisibility() == View.VISIBLE) {
                paintOverlay.setVisibility(View.GONE);
            }
        } else if (id == R.id.beauty_button_landmark_edit) {
            // Landmark editing needs its landmarks: eye colour needs both eye lists and both
            // pupils, teeth needs the inner mouth list. Without them the button does nothing.
            if (beautyMode.equals(BEAUTY_MODE.EYECOLOR)) {
                if (beautyView.leftEyeLandmarks == null || beautyView.leftEyeLandmarks.size() == 0 ||
                        beautyView.rightEyeLandmarks == null || beautyView.rightEyeLandmarks.size() == 0 ||
                        beautyView.pupilLeft == null || beautyView.pupilRight == null) {
                    return;
                }
            } else if (beautyMode.equals(BEAUTY_MODE.TEETH)) {
                if (beautyView.inMouthLandmarks == null || beautyView.inMouthLandmarks.size() == 0) {
                    return;
                }
            } else if (beautyMode.equals(BEAUTY_MODE.LIP)) {
                if (beautyView.inMouthLandmarks != null && beautyView.inMouthLandmarks.size() != 0 &&
                        beautyView.outMouthLandmarks != null && beautyView.outMouthLandmarks.size() == 0) {
                    return;
                }
                return;
            }
            setSelectedTab(INDEX_PANEL);
            editLandmark.setVisibility(View.INVISIBLE);
            // The magnifier is a sixth of the view width. Example: width 1080 gives magnifyArea
            // 180, a 360 by 360 window at the top left, or from x 720 to 1080 on the right.
            if (measuredWidth != 0) {
                beautyView.magnifyArea = measuredWidth / 6;
            } else {
                beautyView.magnifyArea = sourceBitmap.getWidth() / 6;
            }
            if (beautyView.leftDrawRect == null) {
                beautyView.leftDrawRect = new Rect(0, 0, beautyView.magnifyArea * 2, beautyView.magnifyArea * 2);
            }
            if (beautyView.rightDrawRect == null) {
                beautyView.rightDrawRect = new Rect(measuredWidth - beautyView.magnifyArea * 2, 0, measuredWidth, beautyView.magnifyArea * 2);
            }
            if (beautyView.magnifyRect == null) {
                beautyView.magnifyRect = new RectF();
            }

            if (beautyView.magnifyDstRect == null) {
                beautyView.magnifyDstRect = new RectF();
            }


            if (beautyView.tmpRect == null) {
                beautyView.tmpRect = new Rect();
            }

            // mRectPaint is also the acne ring and the blending paint of the eye tools. This
            // restyles whichever paint is current and keeps its existing xfermode.
            if (beautyView.mRectPaint == null) {
                beautyView.mRectPaint = new Paint();
            }
            beautyView.mRectPaint.setColor(Color.WHITE);
            beautyView.mRectPaint.setStrokeWidth(1f);
            beautyView.mRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            beautyView.mRectPaint.setAntiAlias(true);
            if (beautyMode.equals(BEAUTY_MODE.EYECOLOR)) {
                // The slider is set to 12 before beautyMode changes to LANDMARK, so the listener
                // records 12 as intensity progress, not as the iris radius.
                beautyEditLabel.setText(R.string.iris);
                beautySeekbar.setProgress(12);
                beautyModePrev = BEAUTY_MODE.EYECOLOR;
                beautyMode = BEAUTY_MODE.LANDMARK;
                // Handles go in a fixed order: left pupil, left eye points, right pupil, right eye
                // points. LinkedHashSet keeps that order, and updateLandmark reads them back with
                // one iterator relying on it. Pupils get id -1 and a radius of eyeRadius / 5; the
                // other handles get 5 picture pixels.
                beautyView.mLandmarks = new LinkedHashSet<>(14);
                beautyView.mLandmarkPointer = new SparseArray<>(1);
                beautyView.mCircles = new HashSet<>(1);
                if (beautyView.pupilLeft != null) {
                    beautyView.mLandmarks.add(new CircleArea(beautyView.pupilLeft.x, beautyView.pupilLeft.y, beautyView.eyeRadius / 5,
                            beautyView.pupilLeft.x, beautyView.pupilLeft.y, Color.YELLOW, -1));
                }
                if (beautyView.leftEyeLandmarks != null) {
                    for (Landmark landmark : beautyView.leftEyeLandmarks) {
                        beautyView.mLandmarks.add(new CircleArea((int) landmark.getPosition().x, (int) landmark.getPosition().y, 5,
                                (int) landmark.getPosition().x, (int) landmark.getPosition().y, Color.WHITE, landmark.getType()));
                    }
                }
                if (beautyView.pupilRight != null) {
                    beautyView.mLandmarks.add(new CircleArea(beautyView.pupilRight.x, beautyView.pupilRight.y, beautyView.eyeRadius / 5,
                            beautyView.pupilRight.x, beautyView.pupilRight.y, Color.YELLOW, -1));
                }
                if (beautyView.rightEyeLandmarks != null) {
                    for (Landmark landmark : beautyView.rightEyeLandmarks) {
                        beautyView.mLandmarks.add(new CircleArea((int) landmark.getPosition().x, (int) landmark.getPosition().y, 5,
                                (int) landmark.getPosition().x, (int) landmark.getPosition().y, Color.WHITE, landmark.getType()));
                    }
                }

                // Backups for cancel: the landmarks and pupils as they are before any drag.
                if (beautyView.parameters.leftEyeLandmarks != null &&
                        beautyView.leftEyeLandmarks != null && beautyView.leftEyeLandmarks.size() != 0) {
                    beautyView.parameters.leftEyeLandmarks.clear();
                    beautyView.parameters.leftEyeLandmarks.addAll(beautyView.leftEyeLandmarks);
                }
                if (beautyView.parameters.rightEyeLandmarks != null &&
                        beautyView.rightEyeLandmarks != null && beautyView.rightEyeLandmarks.size() != 0) {
                    beautyView.parameters.rightEyeLandmarks.clear();
                    beautyView.parameters.rightEyeLandmarks.addAll(beautyView.rightEyeLandmarks);
                }
                if (beautyView.parameters.leftEyePupil != null && beautyView.pupilLeft != null) {
                    beautyView.parameters.leftEyePupil.x = beautyView.pupilLeft.x;
                    beautyView.parameters.leftEyePupil.y = beautyView.pupilLeft.y;
                }
                if (beautyView.parameters.rightEyePupil != null && beautyView.pupilRight != null) {
                    beautyView.parameters.rightEyePupil.x = beautyView.pupilRight.x;
                    beautyView.parameters.rightEyePupil.y = beautyView.pupilRight.y;
                }

                beautyView.invalidate();

            } else if (beautyMode.equals(BEAUTY_MODE.LIP)) {
                beautyEditLabel.setVisibility(View.INVISIBLE);
                beautySeekbar.setVisibility(View.INVISIBLE);
                beautyModePrev = BEAUTY_MODE.LIP;
                beautyMode = BEAUTY_MODE.LANDMARK;
                beautyView.mLandmarks = new LinkedHashSet<>(20);
                beautyView.mLandmarkPointer = new SparseArray<>(1);
                beautyView.mCircles = new HashSet<>(1);
                if (beautyView.outMouthLandmarks != null) {
                    for (Landmark landmark : beautyView.outMouthLandmarks) {
                        beautyView.mLandmarks.add(new CircleArea((int) landmark.getPosition().x, (int) landmark.getPosition().y, 5,
                                (int) landmark.getPosition().x, (int) landmark.getPosition().y, Color.BLUE, landmark.getType()));
                    }
                    if (beautyView.parameters.outMouthLandmarks != null) {
                        beautyView.parameters.outMouthLandmarks.clear();
                        beautyView.parameters.outMouthLandmarks.addAll(beautyView.outMouthLandmarks);
                    }
                }
                if (beautyView.inMouthLandmarks != null) {
                    for (Landmark landmark : beautyView.inMouthLandmarks) {
                        beautyView.mLandmarks.add(new CircleArea((int) landmark.getPosition().x, (int) landmark.getPosition().y, 5,
                                (int) landmark.getPosition().x, (int) landmark.getPosition().y, Color.CYAN, landmark.getType()));
                    }
                    if (beautyView.parameters.inMouthLandmarks != null) {
                        beautyView.parameters.inMouthLandmarks.clear();
                        beautyView.parameters.inMouthLandmarks.addAll(beautyView.inMouthLandmarks);
                    }
                }
                beautyView.invalidate();
            } else if (beautyMode.equals(BEAUTY_MODE.TEETH)) {
                beautyEditLabel.setVisibility(View.INVISIBLE);
                beautySeekbar.setVisibility(View.INVISIBLE);
                beautyModePrev = BEAUTY_MODE.TEETH;
                beautyMode = BEAUTY_MODE.LANDMARK;
                beautyView.mLandmarks = new LinkedHashSet<>(8);
                beautyView.mLandmarkPointer = new SparseArray<>(1);
                beautyView.mCircles = new HashSet<>(1);

                if (beautyView.inMouthLandmarks == null || beautyView.inMouthLandmarks.size() == 0) {
                    setSelectedTab(INDEX_PANEL);
                    beautyEditLabel.setVisibility(View.VISIBLE);
                    beautySeekbar.setVisibility(View.VISIBLE);
                    beautyMode = BEAUTY_MODE.TEETH;
                } else {
                    if (beautyView.inMouthLandmarks != null) {
                        // Cyan handles for each inner mouth landmark, with the landmark type as id
                        // so that updateLandmark can write each one back by type. The list is also
                        // backed up for cancel.
                        for (Landmark landmark : beautyView.inMouthLandmarks) {
                            beautyView.mLandmarks.add(new CircleArea((int) landmark.getPosition().x, (int) landmark.getPosition().y, 5,
                                    (int) landmark.getPosition().x, (int) landmark.getPosition().y, Color.CYAN, landmark.getType()));
                        }
                        if (beautyView.parameters.inMouthLandmarks != null) {
                            beautyView.parameters.inMouthLandmarks.clear();
                            beautyView.parameters.inMouthLandmarks.addAll(beautyView.inMouthLandmarks);
                        }
                    }
                    beautyView.invalidate();
                }
            }

        } else if (id == R.id.beauty_action_switch_mouth) {
            // The switch only sets isMouthOpen and its label; the lip colour changes at the next
            // LipColorTask run.
            if (mouthSwitch.isChecked()) {
                switchText.setText(R.string.mouth_open);
                isMouthOpen = true;
            } else {
                switchText.setText(R.string.mouth_closed);
                isMouthOpen = false;
            }
        } else if (id == R.id.blush_style_1) {
            // Each style button highlights itself, rebuilds both blush paths for its style and
            // redraws at the current strength.
            blush1.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.initBlush(1);
            BlushTask blushTask = new BlushTask(beautyView);
            blushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.blush_style_2) {
            blush1.setBackgroundColor(Color.TRANSPARENT);
            blush2.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.initBlush(2);
            BlushTask blushTask = new BlushTask(beautyView);
            blushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.blush_style_3) {
            blush1.setBackgroundColor(Color.TRANSPARENT);
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush4.setBackgroundColor(Color.TRANSPARENT);
            beautyView.initBlush(3);
            BlushTask blushTask = new BlushTask(beautyView);
            blushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.blush_style_4) {
            blush1.setBackgroundColor(Color.TRANSPARENT);
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            beautyView.initBlush(4);
            BlushTask blushTask = new BlushTask(beautyView);
            blushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Any other id is passed on to the effect fragment. Its ok and cancel buttons then
            // return to INDEX_INVISIBLE_VIEW.
            if (effectFragment != null) {
                effectFragment.myClickHandler(id);
            }
            if (id == R.id.button_lib_cancel || id == R.id.button_lib_ok) {
                setSelectedTab(INDEX_INVISIBLE_VIEW);
            }
        }
    }

    /**
     * The bitmap is stored in the static field and saved to disk before ShareActivity starts, so
     * urlForShareImage and finalEditedBitmapImage already hold the new image when that screen
     * opens. A failed write says so and opens nothing.
     */
    private void create_Save_Image() {
        Log.v("TAG", "saveImageInCache is called");

        // The view capture, trimmed to the picture, is what gets saved and shared.
        Glob.finalEditedBitmapImage = getMainFrameBitmap();
        if (!saveImage(Glob.finalEditedBitmapImage)) {
            return;
        }
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        startActivity(shareIntent);
        showAdmobInterstitial();

    }

    /**
     * Writes a full-quality JPEG into the external storage folder named by Glob.Edit_Folder_name
     * and puts its path into Glob.urlForShareImage. The file counter is stored before the write,
     * so a failed write still uses up its number. On failure it shows a toast and returns false.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        isAlreadySave = true;
        Log.v("TAG", "saveImageInCache is called");
        File myDir = Environment.getExternalStorageDirectory();
        File myNewDir = new File(myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        myNewDir.mkdirs();

        // The counter is read, incremented, stored and read back. Example: a stored 4 becomes 5,
        // and the file is Fotorus_5.jpeg.
        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        getCount++;
        SharedPreference.setPreferenceCount(getActivity(), "fileCount", getCount);

        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        String fname = "Fotorus_" + getCount + ".jpeg";

        File file = new File(myNewDir, fname);

        file.renameTo(file);
        String url = "file://" + myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Glob.urlForShareImage= myDir.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fname;
        Log.d("cache uri=", url);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The scan broadcast lets the media store list the new file.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try { if (out != null) out.close(); } catch (IOException ignored) { }
            Toast.makeText(getActivity(), R.string.save_image_lib_saving_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Captures what BeautyView draws, including zoom, rotation and flips, then crops away the
     * fully transparent margin around the picture.
     */
    private Bitmap getMainFrameBitmap() {

        beautyView.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = beautyView.getDrawingCache();
        // createBitmap copies the cache, so the capture survives disabling the drawing cache
        // below.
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

        // The four values are insets from each edge. They start at the full size and shrink to the
        // nearest non-zero pixel. Example: in a 720 by 1280 capture whose picture fills rows 370
        // to 909, top is 370 and bottom is 1279 - 909 = 370, giving a 720 by 540 crop. Every pixel
        // costs one getPixel call, about 920 thousand here.
        int left = bmp.getWidth(), right =  bmp.getWidth(), top =  bmp.getHeight(), bottom =  bmp.getHeight();

        // find the bounds of the non-transparent pixels
        for (int x=0; x<bmp.getWidth(); x++) {
            for (int y=0; y<bmp.getHeight(); y++) {
                // A pixel value of 0 is fully transparent black; any opaque pixel has a non-zero
                // alpha byte and counts.
                if (bmp.getPixel(x, y) != 0) {
                    if (x - minx < left) {
                        left = x - minx;
                    }
                    if (maxx - 1 - x < right) {
                        right = maxx - 1 - x;
                    }
                    if (y - miny < top) {
                        top = y - miny;
                    }
                    if (maxy - 1 - y < bottom) {
                        bottom = maxy - 1 - y;
                    }
                }
            }
        }

        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        return Bitmap.createBitmap(bmp, left, top, bmp.getWidth()-left-right, bmp.getHeight()-top-bottom);
    }

    /**
     * Walks the whole collection and returns its last element. On an empty collection the first
     * next() throws, so callers check the size first.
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
     * Runs after apply has committed the picture. It stores the tool's strength, frees the tool's
     * per-session bitmaps and restarts map tasks so they work from the new savedSessionBitmap.
     * Most tools also re-apply the committed filter to filterBitmap, which now holds the committed
     * picture.
     */
    private void updateProgressApply() {
        switch(beautyMode) {
            // The dragged landmarks were already written back when the finger lifted. Apply only
            // restores the slider, leaves the edit and clears the handles so that onDraw stops
            // drawing them.
            case LANDMARK:
                /* update view */
                beautyEditLabel.setVisibility(View.VISIBLE);
                beautySeekbar.setVisibility(View.VISIBLE);

                /* checking landmark type */
                if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                    // INDEX_COLOR is shared by eye color and lip. Teeth returns to INDEX_PANEL.
                    setSelectedTab(INDEX_COLOR);
                    beautyMode = beautyModePrev;
                } else if (beautyModePrev.equals(BEAUTY_MODE.LIP)) {
                    setSelectedTab(INDEX_COLOR);
                    beautyMode = beautyModePrev;
                } else if (beautyModePrev.equals(BEAUTY_MODE.TEETH)) {
                    beautyEditLabel.setVisibility(View.VISIBLE);
                    beautySeekbar.setVisibility(View.VISIBLE);
                    setSelectedTab(INDEX_PANEL);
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
            // The in-memory auto maps are freed; the next auto session reads them from their files
            // again. The smoothing and acne maps are rebuilt only when some strength was applied.
            case AUTO:
                EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                if (beautyView.detailBitmapBeauty != null)
                    beautyView.detailBitmapBeauty.recycle();
                if (beautyView.dstBitmapBeauty != null)
                    beautyView.dstBitmapBeauty.recycle();
                if (beautyView.progress != 0) {
                    beautyView.updateSmooth();
                    beautyView.updateAutoAcne();
                }
                isAnimShowed = false;
                break;
            // Skin rebuilds the auto beauty and acne maps but not its own smoothing maps.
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
            // Acne drops its working copies and its heal list, since the heals are now part of
            // savedSessionBitmap, and rebuilds all three maps.
            case ACNE:
                if (!beautyView.isManual) {
                    beautyView.parameters.progressAutoAcne = beautyView.progress;
                    if (beautyView.detailBitmapAcne != null)
                        beautyView.detailBitmapAcne.recycle();
                }
                if (beautyView.acneSessionBitmap != null)
                    beautyView.acneSessionBitmap.recycle();
                if (beautyView.acneSessionBitmap2 != null)
                    beautyView.acneSessionBitmap2.recycle();

                if ((beautyView.mHeals != null) & (beautyView.mHeals.size() > 0)) {
                    beautyView.mHeals.clear();
                }

                beautyView.updateAutoAcne();
                beautyView.updateAutoBeauty();
                beautyView.updateSmooth();
                break;
            // The eye bag bitmaps were cut from the old picture, so they are freed and
            // isDarkCircleInit is cleared, making the next eye bag session rebuild them.
            case EYEBAG:
                if (beautyView.leftEyeBag != null && !beautyView.leftEyeBag.isRecycled())
                    beautyView.leftEyeBag.recycle();
                if (beautyView.rightEyeBag != null && !beautyView.rightEyeBag.isRecycled())
                    beautyView.rightEyeBag.recycle();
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
     * Writes dragged handle positions back into the face data after a landmark drag, then redoes
     * the tool that opened the edit. For eye colour the handles are read in the order they were
     * added. For lip and teeth, each handle goes into face.landmarks by its id, and the mouth
     * lists are derived again from the face.
     */
    private void updateLandmark() {
        /* Check the previous process */
        if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
            if (beautyView.mLandmarks == null || beautyView.mLandmarks.size() == 0)
                return;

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
                // Six left-eye points, typed 11 to 16 and stored at positions 0 to 5. The loop
                // expects the eye list to have had six entries when the handles were built;
                // otherwise next() runs out.
                for (int j = 11; j <= 16; j++) {
                    CircleArea area = iterator.next();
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
                // Six right-eye points, typed 17 to 22 and stored at positions 0 to 5.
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
                    // face.landmarks is indexed by landmark type, so each handle replaces the
                    // entry its id names.
                    beautyView.face.landmarks.set(area.id, new Landmark(new PointF(area.centerX, area.centerY), area.id));
                }
            }

            if (beautyView.outMouthLandmarks != null) {
                beautyView.outMouthLandmarks.clear();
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
     * Undoes per-session state on cancel. In LANDMARK mode the eye or mouth lists and the pupils
     * are restored from the backups taken when the edit began; other tools free the bitmaps their
     * session made. sessionBitmap itself is restored in myClickHandler.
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

                if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                    setSelectedTab(INDEX_COLOR);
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
                    setSelectedTab(INDEX_COLOR);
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
                    setSelectedTab(INDEX_PANEL);
                    beautyMode = beautyModePrev;

                    if (beautyView.inMouthLandmarks != null && beautyView.parameters.inMouthLandmarks != null) {
                        beautyView.inMouthLandmarks.clear();
                        beautyView.inMouthLandmarks.addAll(beautyView.parameters.inMouthLandmarks);
                    }
                }

                // update UI
                beautyView.invalidate();
                break;
            // Auto cancel frees the acne detail map unless AcneTask is still working on it.
            case AUTO: {
                if (!isAcneDetecting && beautyView.detailBitmapAcne != null)
                    beautyView.detailBitmapAcne.recycle();
                isAnimShowed = false;
                break;
            }
            // Acne cancel discards the heals and both working copies; the next acne session copies
            // savedSessionBitmap again.
            case ACNE: {
                if (!beautyView.isManual) {
                    if (!isAcneDetecting && beautyView.detailBitmapAcne != null)
                        beautyView.detailBitmapAcne.recycle();
                }

                if ((beautyView.mHeals != null) & (beautyView.mHeals.size() > 0)) {
                    beautyView.mHeals.clear();
                }

                if (beautyView.acneSessionBitmap != null)
                    beautyView.acneSessionBitmap.recycle();

                if (beautyView.acneSessionBitmap2 != null)
                    beautyView.acneSessionBitmap2.recycle();
                break;
            }
            // Frees the bags the same way as on apply, so the next eye bag session rebuilds them.
            case EYEBAG: {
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
     * FOOTER_MODE_PANEL shows the plain slider. FOOTER_MODE_PANEL_ACNE swaps in the acne slider
     * with the auto/manual toggles. Any other value is stored without changing a view.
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
     * Sets up the effect fragment once per field value. A fragment already registered under
     * MY_FRAGMENT, as after a re-creation, is reused with the new sessionBitmap and tab 0.
     * Otherwise a new one is added to the effect container with the activity's intent extras.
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
                effectFragment.setSelectedTabIndex(0);
            }

            // Finished effect results land in filterBitmap, or in sessionBitmap while compare is
            // held. postInvalidate may be called from any thread.
            effectFragment.setBitmapReadyListener(new EffectFragment.BitmapReady() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (beautyView.isCompare)
                        beautyView.sessionCanvas.drawBitmap(bitmap, 0, 0, null);
                    else
                        beautyView.filterCanvas.drawBitmap(bitmap, 0, 0, null);

                    beautyView.postInvalidate();
                }
            });
        }
    }

    /**
     * Builds a fresh lip palette adapter. Tapping a colour stores it and, once detection is done,
     * sets up the lip masks on first use and runs LipColorTask. The second check skips the task
     * when initLip could not build its masks.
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

                if (!isFaceDetecting && !beautyView.isLipInit)
                    beautyView.initLip();

                if (!isFaceDetecting && beautyView.isLipInit)
                    new LipColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }
    //endregion

    //region color palette functions
    public void openEyeColorFragment() {
        // Same two-listener pattern for eye colour; the chosen colour tints the lens in
        // EyeColorTask.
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

                if (!isFaceDetecting && !beautyView.isEyeColorInit)
                    beautyView.initEyeColor();

                if (!isFaceDetecting && beautyView.isEyeColorInit) {
                    new EyeColorTask(beautyView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        });
    }

    /**
     * Same pattern for blush; a first pick builds style 1.
     */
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

    /**
     * Same pattern for foundation; BaseTask reads the chosen index.
     */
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
        // filterBitmap normally exists from BeautyView's constructor; the copy here covers a
        // missing one. The library paints are set up once, checked through sepiaPaint.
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
        System.arraycopy(LibUtility.filterResThumb, 0, sublist, 0, 33);
        filterAdapter = new MyRecyclerViewAdapter(sublist, adapterIndexChangedListener, R.color.lib_footer_second_bg, R.color.lib_footer_button_color_pressed, 100, false);

        // Only the index is stored here; applyFilter reads it on the next redraw.
        filterAdapter.setSelectedIndexChangedListener(new MyRecyclerViewAdapter.SelectedIndexChangedListener() {
            @Override
            public void selectedIndexChanged(int newIndex) {
                selectedFilterIndex = newIndex;
            }
        });

    }
    //endregion


    private void removeDarkCircles(List<Landmark> leftEyeLandmarks, List<Landmark> rightEyeLandmarks, Bitmap sourceBtm, Rect rect, Canvas renderCanvas, int degree) {
        // Used by BeautyTask on its face crop, where rect is the face box. Both bag paths are
        // shifted into crop coordinates, feathered from sourceBtm with each bag's average colour,
        // shifted again into each bag bitmap and blended onto renderCanvas at the given degree.
        // Nothing is drawn unless both eye lists have points.
        Paint rectPaint = new Paint();
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0 && rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {

            //region Calculate bag
            Path bagLeftPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmarks, 2, 20));
            Path bagRightPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmarks, 2, 20));

            // First shift, from picture coordinates into face-crop coordinates, where sourceBtm
            // and renderCanvas live.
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
            BeautyHelper.featherBitmap(leftCanvas, bagRightPath, rightRectBag, sourceBtm, rightBag, bagPaint);
            //endregion

            bagLeftPath.offset(-leftRectBag.left, -leftRectBag.top);
            bagRightPath.offset(-rightRectBag.left, -rightRectBag.top);

            // Both paths are now in their own bag bitmap's coordinates; each result is drawn back
            // at its bag rectangle's corner in the crop.
            Bitmap bitmap = BeautyHelper.removeDarkCircles(leftCanvas, leftBag, bagLeftPath, bagPaint, rectPaint, degree);
            if (bitmap != null && !bitmap.isRecycled())
                renderCanvas.drawBitmap(bitmap, leftRectBag.left, leftRectBag.top, null);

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

        // Yes saves the view capture and finishes only if the write succeeded. No finishes without
        // saving. Cancel, or tapping outside, only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setMessage(getString(R.string.saveAlert))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        create_Save_Image1();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
        // Saving runs on the UI thread; the activity finishes only once the write succeeded, so a
        // failed save keeps the edit on screen.
        if (saveImage1(finalEditedBitmapImage1)) {
            getActivity().finish();
        }
    }

    /**
     * Same file naming and counter as saveImage. The path goes into Glob.urlForShareImage, and on
     * failure the toast plus false keeps create_Save_Image1 from finishing.
     */
    private boolean saveImage1(Bitmap finalBitmap) {

        isAlreadySave = true;
        Bitmap bitmap = finalBitmap;
        Log.v("TAG", "saveImageInCache is called");
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        dir.mkdirs();
        this.getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        this.getCount = getCount + 1;
        SharedPreference.setPreferenceCount(getActivity(), "fileCount", this.getCount);
        this.getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);

        String fileName = "Fotorus_" + this.getCount + ".jpeg";

        File file = new File(dir, fileName);
        file.renameTo(file);

        String imageUri = "file://" + filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        String imagePath = filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + fileName;
        Glob.urlForShareImage = imagePath;
        Log.d("cache uri=", imageUri);

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try { if (fOut != null) fOut.close(); } catch (IOException ignored) { }
            Toast.makeText(getActivity(), R.string.save_image_lib_saving_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    // Captures the view and trims its fully transparent borders
    private Bitmap getMainFrameBitmap1() {
        beautyView.setDrawingCacheEnabled(true);
        // The cache is copied before it is disabled, as in getMainFrameBitmap.
        Bitmap b = Bitmap.createBitmap(beautyView.getDrawingCache());
        if (Build.VERSION.SDK_INT >= 19) {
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

        for (int x = 0; x < tx; x++)
            for (int y = 0; y < ty; y++) {
                int p = bmp.getPixel(x, y);
                if (p != Color.TRANSPARENT) {
                    if ((x - lx) < lpixdist) lpixdist = x - lx;
                    if ((tx - 1 - x) < rpixdist) rpixdist = tx - 1 - x;
                    if ((y - ly) < tpixdist) tpixdist = y - ly;
                    if ((ty - 1 - y) < bpixdist) bpixdist = ty - 1 - y;
                }

            }
        Log.d("Trimed bitmap", "left:" + lpixdist + " right:" + rpixdist + " top:" + tpixdist + " bottom:" + bpixdist);

        // Crops the capture to the rectangle holding every non-transparent pixel. Example: in a
        // 100x80 capture whose opaque pixels span x 10..89 and y 5..74, the left inset is 10, the
        // right inset is 99-89=10, the top inset is 5 and the bottom inset is 79-74=5, giving an
        // 80x70 result. If every pixel is transparent, each inset stays at the full size and the
        // width passed here is negative.
        return Bitmap.createBitmap(bmp, lpixdist, tpixdist, (bmp.getWidth() - lpixdist - rpixdist), (bmp.getHeight() - tpixdist - bpixdist));
    }

    /**
     * Opens the share screen for a saved file, with ad flags taken from the pro check and a
     * resource switch. A null path opens nothing; the result comes back under SAVE_IMAGE_ID.
     */
    void saveNormal(String uri) {
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        if (uri != null) {

            shareIntent.putExtra("imagePath", uri);
            shareIntent.putExtra("folder", getString(R.string.directory));
            shareIntent.putExtra("should_show_ads", !CommonLibrary.isAppPro(getActivity()));
            shareIntent.putExtra("show_inter_ad", !CommonLibrary.isAppPro(getActivity()) && getActivity().getResources().getBoolean(R.bool.showInterstitialAds));
            startActivityForResult(shareIntent, SAVE_IMAGE_ID);
        }
    }


    /**
     * Runs synchronously on the caller's thread. A fresh detection first initialises the native
     * detector with the picture and datFilePath, and reports failure through
     * retFuncDetection(false) when that returns 0. The landmark lists are appended to, not
     * replaced, so this expects a newly built BeautyView.
     */
    public void detectFaces(BeautyView bv, boolean onlyFaceDetection) {
        isFaceDetecting = true;
        if (!onlyFaceDetection) {
            int status = BeautyJNI.initFaceDetection(sourceBitmap, datFilePath);
            if (status == 0) {
                retFuncDetection(beautyView, false);
                return;
            }
        }

        // pick the face with the largest area
        int[] faceRects = BeautyJNI.getFaceRect();
        faceRect = new int[4];
        // Rectangles come as four ints per face: left, top, right, bottom. Example: 10,10,110,110
        // and 200,50,260,130 give areas 10000 and 4800, so face 0 is used.
        int area = 0, index = 0;
        for (int i = 0; i < faceRects.length / 4; i++) {
            int faceArea = (faceRects[i * 4 + 2] - faceRects[i * 4]) * (faceRects[i * 4 + 3] - faceRects[i * 4 + 1]);
            if (faceArea > area) {
                index = i;
                area = faceArea;

                faceRect[0] = Math.max(0, faceRects[i * 4]);
                // Left and top are floored at 0, right and bottom capped by the bitmap size. If no
                // face has positive area, faceRect stays all zeros and landmarks are read for index 0.
                faceRect[1] = Math.max(0, faceRects[i * 4 + 1]);
                faceRect[2] = Math.min(faceRects[i * 4 + 2], sourceBitmap.getWidth());
                faceRect[3] = Math.min(faceRects[i * 4 + 3], sourceBitmap.getHeight());
            }
        }

        // Landmarks are fetched for the chosen face index, and Face splits them into the
        // per-feature lists below.
        faceLandmarks = BeautyJNI.getFaceLandmarks(index);
        bv.face = new Face(faceLandmarks, faceRect);

        bv.leftEyeLandmarks.addAll(bv.face.getLeftEyeLandmarks());
        bv.rightEyeLandmarks.addAll(bv.face.getRightEyeLandmarks());
        bv.noseLandmarks.addAll(bv.face.getNoseLandmarks());
        bv.leftSlimLandmarks.addAll(bv.face.getLeftSlimLandmarks());
        bv.rightSlimLandmarks.addAll(bv.face.getRightSlimLandmarks());
        bv.outMouthLandmarks.addAll(bv.face.getOuterMouthLandmarks());
        bv.inMouthLandmarks.addAll(bv.face.getInnerMouthLandmarks());


        bv.faceRect = bv.face.getFaceRect();

        // The working face box grows by an eighth of the width on each side, half the height
        // upward and an eighth downward, clipped to the picture. Each line reads width() or
        // height() after the previous change. Example: box 100..300 by 100..340 gives left 75, top
        // 100 - 120 clipped to 0, right 300 + 225/8 = 328 and bottom 340 + 340/8 = 382, if the
        // picture is that large.
        bv.faceRect.left = Math.max(0, bv.faceRect.left - bv.faceRect.width() / 8);
        bv.faceRect.top = Math.max(0, bv.faceRect.top - bv.faceRect.height() / 2);
        bv.faceRect.right = Math.max(0, Math.min(sourceBitmap.getWidth(), bv.faceRect.right + bv.faceRect.width() / 8));
        bv.faceRect.bottom = Math.max(0, Math.min(sourceBitmap.getHeight(), bv.faceRect.bottom + bv.faceRect.height() / 8));

        // smoothPaint adds the detail layer back in ADD mode; both paints filter when scaled.
        bv.smoothPaint = new Paint();
        bv.smoothPaint.setFilterBitmap(true);
        bv.smoothPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        bv.acnePaint = new Paint();
        bv.acnePaint.setFilterBitmap(true);

        retFuncDetection(beautyView, true);
    }

    /**
     * Success clears isFaceDetecting, closes the detection dialog and starts the three map tasks
     * from the original picture. BeautyTask uses execute(), the serial executor, while the other
     * two use the thread pool, so they can run alongside it. Failure only clears isFaceDetected
     * and closes the dialog.
     */
    public void retFuncDetection(BeautyView bv, boolean image) {
        if (image) {
            isFaceDetected = true;
            isFaceDetecting = false;

            if (pd.isShowing()) {
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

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

    /**
     * True when there is an active network that is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Creates the interstitial with the ad unit from resources. Closing an ad loads the next one,
     * so one can be ready for the following save.
     */
    private void showAdmobFullAd() {
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_inter));

        mInterstitialAdMob.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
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

    /**
     * Needs mInterstitialAdMob, so showAdmobFullAd must have run first.
     */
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

	/**
	 * Slims the face in the background
	 */
	public class SlimFaceTask extends AsyncTask<Void, Void, Void> {
		
		BeautyView bv;
		
		public SlimFaceTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Works on a crop of the committed picture limited to the face box, so each run starts
			// clean. The warped crop is drawn back at the box corner, leaving the rest of
			// sessionCanvas as it was.
			Bitmap tmpBitmap = Bitmap.createBitmap(bv.savedSessionBitmap, bv.faceRect.left, bv.faceRect.top, bv.faceRect.width(), bv.faceRect.height());
			
			if (bv.fwf.getInLines() != null && bv.fwf.getOutLines() != null) {
                bv.fwf.filter(tmpBitmap, bv.faceRect.width(), bv.faceRect.height());
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    bv.sessionCanvas.drawBitmap(tmpBitmap, bv.faceRect.left, bv.faceRect.top, null);
                    tmpBitmap.recycle();
                }
            }
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
            // The progress dialog is shared by all tool tasks. Slimming puts its own message in,
            // and onPostExecute puts the general one back.
            progressDialog.setMessage(getActivity().getString(R.string.slimming));
            progressDialog.show();
        }
		
		@Override
        protected void onPostExecute(Void result) {
			
			bv.applyFilter();
			bv.invalidate();
            
            // CANCEL LOADING DIALOG
            if (progressDialog.isShowing()) {
            	try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
                progressDialog.setMessage(getActivity().getString(R.string.pleaseWait));
            }
        }
	}

	/**
	 * This class handles teeth whitening
	 */
	public class TeethTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public TeethTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Needs the paint from initTeeth. Strength becomes alpha as progress * 4, so slider 15
			// draws the whitened teeth at alpha 60.
			if (bv.teethDrawPaint != null) {
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, bv.paintBtm);
				bv.teethDrawPaint.setAlpha(bv.progress * 4);
				if (bv.teethBitmap != null && !bv.teethBitmap.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.teethBitmap, bv.teethRect.left, bv.teethRect.top,
							bv.teethDrawPaint);
				}
			}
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
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Runs skin smoothing on a background thread and dumps the results to temporary files
	 */
	public class SmoothTask extends AsyncTask<Void,Void,Void> {
		
		BeautyView bv;
		String msg;
		Bitmap bitmap;
		
		public SmoothTask(BeautyView _bv, Bitmap bmp, String message) {
			bv = _bv;
			bitmap = bmp;
			msg = message;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			System.out.println(msg+" in");
			// Skips when there is no usable face box. When the bitmap is wider than the box, the
			// box is read at its picture position; a bitmap no wider than the box is read from its
			// own origin.
			if (bv.faceRect != null && bv.faceRect.width() != 0 && bv.faceRect.height() != 0) {
				int w = bv.faceRect.width();
				int h = bv.faceRect.height();
				int[] src = new int[w*h];
				int[] dst;
				
				if (bitmap.getWidth() > w) {
					bitmap.getPixels(src, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
				} else {
					bitmap.getPixels(src, 0, w, 0, 0, w, h);
				}
				
				if (!isCancelled()) {
				
					System.out.println("basladi");
					// dst receives the filtered face. generateDetailMapArray then leaves its
					// result in src, which becomes the detail map.
					dst =  BeautyJNI.applyBilateralFilter(src, w, h, 3,  4);
					System.out.println("bitti");
					bv.dstBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					bv.detailBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					
					if (bv.dstBitmapSmooth != null && ! bv.dstBitmapSmooth.isRecycled()) {
						bv.dstBitmapSmooth.setPixels(dst, 0, w, 0, 0, w, h);
					} else {
						return null;
					}
					
					BeautyJNI.generateDetailMapArray(src, dst);
					
					if (bv.detailBitmapSmooth != null && !bv.detailBitmapSmooth.isRecycled()) {
						bv.detailBitmapSmooth.setPixels(src, 0, w, 0, 0, w, h);
					} else {
						return null;
					}
			      
					
					try {
						
						// Both maps go to memory-mapped temporary files, dstSkin.tmp and
						// dtlSkin.tmp, each rowBytes * h long. RGB_565 takes 2 bytes a pixel, so a
						// 200 by 240 box makes 400 * 240 = 96000 bytes. getSkinBitmapFromBuffer
						// maps the same size back, so both sides must agree on the face box.
						// Mapping READ_WRITE past the end grows the file.
						File f = new File(Environment.getExternalStorageDirectory() + getActivity().getString(R.string.directory) + "dstSkin.tmp");
						if (f.exists()) {
							f.delete();
							f.createNewFile();
						}	
						FileChannel ch = new RandomAccessFile(f, "rw").getChannel();
				        MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_WRITE, 0, bv.dstBitmapSmooth.getRowBytes() * h);
				        bv.dstBitmapSmooth.copyPixelsToBuffer(byteBuffer); 
						bv.dstBitmapSmooth.recycle();
						
						File f2 = new File(Environment.getExternalStorageDirectory() + getActivity().getString(R.string.directory) + "dtlSkin.tmp");
						if (f2.exists()) {
							f2.delete();
							f2.createNewFile();
						}	

						RandomAccessFile raf = new RandomAccessFile(f2, "rw");
						FileChannel ch2 = raf.getChannel();
						MappedByteBuffer byteBuffer2 = ch2.map(FileChannel.MapMode.READ_WRITE, 0, bv.detailBitmapSmooth.getRowBytes() * h);
						bv.detailBitmapSmooth.copyPixelsToBuffer(byteBuffer2);
						bv.detailBitmapSmooth.recycle();
						
						ch.close();
						ch2.close();
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println(msg+" out");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the work starts, so a slider release after execute
			// already sees it.
			isSmoothDetecting = true;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
			
			// Draws and clears the flag only for a task that was not cancelled.
			if (isCancelled()) return;
			
			if (reloadProgressSkin) { 		// If progress changed while smoothing
				bv.getSkinBitmapFromBuffer();
				bv.drawSmoothFace();
				bv.applyFilter();
				bv.invalidate();
				reloadProgressSkin = false;
			}
	        
			isSmoothDetecting = false;
			if (skinDialog.isShowing())
				try {
					skinDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * This class handles eye color process
	 */
	public class EyeColorTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public EyeColorTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Starts from the committed picture, then tints the lens mask in place with the chosen
			// palette colour and lays it onto the lens bitmap.
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			if (bv.eyeContactMaskPix != null) {
				BeautyHelper.eyeColorBlendMultiply(bv.eyeContactMaskPix,
						BeautyHelper.colorPaletteEyeColor[selectedEyeColorIndex]);
				bv.eyeContactMask.setPixels(bv.eyeContactMaskPix, 0, bv.eyeContactMask.getWidth(), 0, 0, bv.eyeContactMask.getWidth(),
						bv.eyeContactMask.getHeight());
				if (bv.eyeContact != null && !bv.eyeContact.isRecycled()) {
					bv.eyeContactCanvas = new Canvas(bv.eyeContact);
					Paint paint = new Paint();
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
					if (bv.eyeContactMask != null && ! bv.eyeContactMask.isRecycled()) {
						bv.eyeContactCanvas.drawBitmap(bv.eyeContactMask, 0, 0, null);
					}
					else {
						return null;
					}
				} else {
					return null;
				}

				Paint clearPaint;
				Paint srcInPaint;

				// draw the eye colour region onto a blank canvas
				if (bv.eyeColorBitmapLeft != null && !bv.eyeColorBitmapLeft.isRecycled()) {
					// For each eye: copy the eye region of the committed picture, erase everything
					// outside the eye outline (INVERSE_EVEN_ODD fills the outside), then draw the
					// lens centred on the pupil with SRC_IN, so it lands only on the pixels left.
					// Example: pupil x 305, eyeRadius 30 and mask left 290 put the lens at x 305 -
					// 15 - 290 = 0.
					Canvas eyeColorCanvLeft = new Canvas(bv.eyeColorBitmapLeft);
					eyeColorCanvLeft.drawBitmap(bv.savedSessionBitmap, bv.leftMaskRect, new Rect(0, 0, bv.leftMaskRect.width(),
							bv.leftMaskRect.height()), null);

					if (bv.leftEyeLandmarks == null || bv.leftEyeLandmarks.size() == 0) { return null; }

					// leftEyePath and rightEyePath are also set by initBrightenEyes; whichever ran
					// last owns them.
					bv.leftEyePath = BeautyHelper.drawPath(bv.leftEyeLandmarks);
					bv.leftEyePath.offset(-bv.leftMaskRect.left, -bv.leftMaskRect.top);
					bv.leftEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

					clearPaint = new Paint();
					clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					eyeColorCanvLeft.drawPath(bv.leftEyePath, clearPaint);

					srcInPaint = new Paint();
					srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				
					if (bv.eyeContact != null && !bv.eyeContact.isRecycled() && bv.pupilLeft != null) {
						// draw the colour onto the eye region around the pupil
						eyeColorCanvLeft.drawBitmap(bv.eyeContact, bv.pupilLeft.x - beautyView.eyeRadius / 2 - bv.leftMaskRect.left,
								bv.pupilLeft.y - beautyView.eyeRadius / 2 - bv.leftMaskRect.top, srcInPaint);
					}
					else {
						return null;
					}
				} else {
					return null;
				}
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

				Paint paint = new Paint();
				// Strength becomes alpha as progress * 5, which is 75 at the default 15. The 2
				// pixel blur softens the lens edge.
				paint.setAlpha(bv.progress * 5);
				paint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

				// draw the left eye canvas onto the sessionBitmap
				if (bv.eyeColorBitmapLeft != null && !bv.eyeColorBitmapLeft.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.eyeColorBitmapLeft, bv.leftMaskRect.left, bv.leftMaskRect.top, paint);
				}
				else {
					return null;
				}


				// draw eye color for right eye region onto a blank canvas
				if (bv.eyeColorBitmapRight != null && !bv.eyeColorBitmapRight.isRecycled()) {
					Canvas eyeColorCanvRight = new Canvas(bv.eyeColorBitmapRight);
					eyeColorCanvRight.drawBitmap(bv.savedSessionBitmap, bv.rightMaskRect, new Rect(0, 0, bv.rightMaskRect.width(),
							bv.rightMaskRect.height()), null);

					if (bv.rightEyeLandmarks == null || bv.rightEyeLandmarks.size() == 0) { return null; }

					bv.rightEyePath = BeautyHelper.drawPath(bv.rightEyeLandmarks);
					bv.rightEyePath.offset(-bv.rightMaskRect.left, -bv.rightMaskRect.top);
					bv.rightEyePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

					eyeColorCanvRight.drawPath(bv.rightEyePath, clearPaint);

					if (bv.eyeContact != null && !bv.eyeContact.isRecycled() && bv.pupilRight != null) {
						eyeColorCanvRight.drawBitmap(bv.eyeContact, bv.pupilRight.x - beautyView.eyeRadius / 2 - bv.rightMaskRect.left,
								bv.pupilRight.y - beautyView.eyeRadius / 2 - bv.rightMaskRect.top, srcInPaint);
					}
					else {
						return null;
					}
				} else {
					return null;
				}

				// draw the right eye canvas onto the sessionBitmap
				if (bv.eyeColorBitmapRight != null && !bv.eyeColorBitmapRight.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.eyeColorBitmapRight, bv.rightMaskRect.left, bv.rightMaskRect.top, paint);
				}
				else {
					return null;
				}
			
			}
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
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles dark circle process
	 */
	public class DarkCircleTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public DarkCircleTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Bitmap bm;
			// Both eyes are redone from the committed picture with the bag bitmaps and paths from
			// initRemoveDarkCircles, using progress as the degree. A missing left result ends the
			// run, leaving sessionBitmap as the committed picture.
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			bm = BeautyHelper.removeDarkCircles(bv.tmpCanvas, bv.leftEyeBag, bv.leftEyeBagPath, bv.mPaintPath, bv.mRectPaint, bv.progress);
			if (bm != null && ! bm.isRecycled()) {
				bv.sessionCanvas.drawBitmap(bm, bv.leftRectBag.left, bv.leftRectBag.top, null);
			}
			else {
				return null;
			}
			
			bm = BeautyHelper.removeDarkCircles(bv.tmpCanvas, bv.rightEyeBag, bv.rightEyeBagPath, bv.mPaintPath, bv.mRectPaint, bv.progress);
			if (bm != null && ! bm.isRecycled()) {
				bv.sessionCanvas.drawBitmap(bm, bv.rightRectBag.left, bv.rightRectBag.top, null);
				bm.recycle();
			}
			else {
				return null;
			}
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
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles enlarging eye process
	 */
	public class EnlargeEyeTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public EnlargeEyeTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Each eye is enlarged only when initEnlargeEyes found a non-empty rectangle for it.
			bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
			if (!bv.leftRectEnlarge.isEmpty()) {
				BeautyHelper.enlargeEyes(bv.sessionCanvas, bv.sessionBitmap, bv.leftEyeLandmarks, bv.leftRectEnlarge, bv.progress, bv.paintBtm);
			}
			if (!bv.rightRectEnlarge.isEmpty()) {
				BeautyHelper.enlargeEyes(bv.sessionCanvas, bv.sessionBitmap, bv.rightEyeLandmarks, bv.rightRectEnlarge, bv.progress, bv.paintBtm);
			}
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
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class handles lip color operations
	 */
	public class LipColorTask extends AsyncTask<Void, Void, Void>{
		
		BeautyView bv;
		
		public LipColorTask(BeautyView _bv) {
			bv = _bv;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int[] rgb;
			// Needs initLip. Paints the outer lip in the chosen colour onto the lip mask, cuts out
			// the inner lip when the mouth is open, multiply-blends the mask with the lip pixels
			// sampled at init, then draws it over the committed picture.
			if (bv.outerLipPaint != null && bv.outLipPath != null) {
				bv.outerLipPaint.setColor(BeautyHelper.colorPaletteLip[selectedLipColorIndex]);
				bv.lipCanvas.drawPath(bv.outLipPath, bv.outerLipPaint);
				if (isMouthOpen) {
					bv.lipCanvas.drawPath(bv.inLipPath, bv.innerLipPaint);
				}

				rgb = new int[bv.lipRect.width() * bv.lipRect.height()];
				bv.lipMaskBitmap.getPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				// colorBlendMultiply writes into rgb, which is then put back into the mask.
				BeautyHelper.colorBlendMultiply(bv.lipPixels, rgb);
				bv.lipMaskBitmap.setPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, bv.paintBtm);
				// Strength becomes alpha as progress * 6, which is 90 at the default 15.
				bv.lipDrawPaint.setAlpha(bv.progress * 6);
				if (bv.lipMaskBitmap != null && !bv.lipMaskBitmap.isRecycled()) {
					bv.sessionCanvas.drawBitmap(bv.lipMaskBitmap, bv.lipRect.left, bv.lipRect.top, bv.lipDrawPaint);
					// The mask is zeroed after drawing, so the next run paints on a transparent
					// mask instead of over this colour.
					for (int i = 0; i < rgb.length; i++)
						rgb[i] = 0;
					bv.lipMaskBitmap.setPixels(rgb, 0, bv.lipRect.width(), 0, 0, bv.lipRect.width(), bv.lipRect.height());
				}
				else {
					return null;
				}
			}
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
			if (progressDialog.isShowing())
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * This class saves the current Bitmap and, in finish mode, closes the activity
	 */
	private class SaveImageTask extends MyAsyncTask2<Object, Object, Object> {

		/**
		 * saveMode comes from the first execute argument. SAVE_FINISH scans the file and finishes
		 * the activity, SAVE_NORMAL opens the share screen, and any other value only saves and
		 * scans.
		 */
		int saveMode = 0;
		String resultPath = null;
		/**
		 * Its own dialog, separate from the fragment's shared progressDialog.
		 */
		ProgressDialog progressDialog;

		
		@Override
		protected Object doInBackground(Object... arg0) {			
			
			if(arg0 != null) {
				saveMode = (Integer) arg0[0];
			}
			
			// saveBitmap writes filterBitmap, not the view capture, so zoom, rotation and flips do
			// not appear in this file.
			resultPath = beautyView.saveBitmap();	// save the final Bitmap
            return null;
        }

		
		@Override
        protected void onPreExecute() {
			progressDialog  = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(R.string.save_image_lib_saving_message));
			progressDialog.show();        
        }
		
		
		@Override
        protected void onPostExecute(Object result) {
			
			try {
	            if (progressDialog != null && progressDialog.isShowing()) {
	                progressDialog.cancel();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			
			if(saveMode == SAVE_FINISH) {  // finish the activity
				super.onPostExecute(result);
				
				new MyMediaScannerConnectionClient(getActivity(), new File(resultPath), null); 	// scan the saved image
	            
	            getActivity().finish();

			}
			else if (saveMode == SAVE_NORMAL){ 	// keep the activity open
				saveNormal(resultPath);
			}
			
			new MyMediaScannerConnectionClient(getActivity(), new File(resultPath), null); 	// scan the saved image
		}
	}
	
	/**
     * class handles media scan after saving result
     */
    final class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mConn;
        private String mFilename;
        private String mMimetype;

        /**
         * constructor of class makes connection
         */
        public MyMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
            // Connecting starts at construction. The scan is requested once the connection is up,
            // and the connection is closed when the scan reports back. mMimetype is never
            // assigned, so it stays null and the scanner goes by the file extension.
            mFilename = file.getAbsolutePath();
            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        public void onMediaScannerConnected() {
            mConn.scanFile(mFilename, mMimetype);
        }

        public void onScanCompleted(String path, Uri uri) {
            
            mConn.disconnect();
        }
    }

    /**
     * Draws filterBitmap through matrixBitmap; handles pan, pinch, landmark drags and acne
     * brushing; and holds every per-tool mask, path and rectangle. Picture coordinates and view
     * coordinates meet only through matrixBitmap and inverseMatrix.
     */
    public class BeautyView extends View {

        /**
         * Modes for setScaleMatrix; callers pass the numbers directly. 0 fits with offsets, 1
         * refits through setViewMatrix, 2 and 3 rotate by +90 and -90 degrees, and 4 and 5 flip.
         */
        public static final int MATRIX_MODE_FIT = 0;
        public static final int MATRIX_MODE_CENTER = 1;
        public static final int MATRIX_MODE_ROTATE_RIGHT = 2;
        public static final int MATRIX_MODE_ROTATE_LEFT = 3;
        public static final int MATRIX_MODE_FLIP_HORIZONTAL = 4;
        public static final int MATRIX_MODE_FLIP_VERTICAL = 5;
        /**
         * Working picture of the open tool. Tool tasks draw into it on background threads,
         * starting from savedSessionBitmap.
         */
        Bitmap sessionBitmap;
        Canvas sessionCanvas;

        /**
         * The picture onDraw shows: sessionBitmap with the filter or the effect queue applied.
         */
        public Bitmap filterBitmap;
        Canvas filterCanvas;

        /**
         * A canvas with no bitmap of its own, passed to the BeautyHelper eye calls.
         */
        Canvas tmpCanvas;

        Bitmap baseBitmap;
        Canvas baseCanvas;
        Paint basePaint;
        Paint baseDrawPaint;

        /**
         * Lip-sized scratch mask. LipColorTask paints, blends, draws and clears it on every run.
         */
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

        /**
         * Landmark lists filled by detectFaces from Face. Landmark edits replace their contents in
         * place.
         */
        List<Landmark> leftEyeLandmarks;
        List<Landmark> rightEyeLandmarks;
        List<Landmark> noseLandmarks;

        List<Landmark> leftSlimLandmarks;
        List<Landmark> rightSlimLandmarks;

        List<Landmark> inMouthLandmarks;
        List<Landmark> outMouthLandmarks;

        /**
         * Each flag marks that a tool's masks or paths are built. Tools build on their first
         * slider release or colour pick, and build again after their flag is cleared.
         */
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

        /**
         * Face box widened by detectFaces. Every map and crop in this class uses it.
         */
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
        /**
         * lipPixels holds the committed picture under lipRect as it was when initLip ran.
         */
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
        /**
         * Skin maps, a filtered face and a detail layer, both face-box sized RGB_565 bitmaps
         * filled from dstSkin.tmp and dtlSkin.tmp.
         */
        Bitmap detailBitmapSmooth;

        // auto beauty
        Bitmap dstBitmapBeauty;
        /**
         * Auto-beauty maps from dstSmth.tmp and dtlSmth.tmp, freed after an auto apply.
         */
        Bitmap detailBitmapBeauty;

        // auto acne
        Bitmap detailBitmapAcne;

        /* magnifier window ui */
        // magnifier
        int magnifyArea;
        RectF magnifyRect;
        RectF magnifyDstRect;

        // for saving image after acne remove
        Bitmap acneSessionBitmap;
        /**
         * acneSessionBitmap is the base each acne redraw starts from. acneSessionBitmap2 holds the
         * unfiltered healed picture that an acne apply commits.
         */
        Bitmap acneSessionBitmap2;

        /**
         * Made when the view is constructed, so the outer sourceBitmap must already be set by
         * then; every init method measures and samples pixels from this mutable ARGB_8888 copy,
         * not from sourceBitmap itself.
         */
        // for saving image after beauty
        Bitmap savedSessionBitmap;
        Canvas savedSessionCanvas;

        /**
         * Lens image and its mask, both scaled to an eyeRadius square by initEyeColor.
         */
        Bitmap eyeContact;
        Bitmap eyeContactMask;
        Canvas eyeContactCanvas;

        /**
         * Moved jaw points from getSlimOutPoints, in face-box coordinates.
         */
        Point newLeft;
        Point newRight;

        /*
         * landmark radius
         */
        int circleRadius;

        /**
         * Pupil centres in picture pixels. eyeRadius is the lens side, started at 1.5 times the
         * left eye box height.
         */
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

        /**
         * Picture-to-view transform. setViewMatrix replaces the object, so anything holding an
         * inverse must invert it again, as onTouchEvent does on each down.
         */
        Matrix matrixBitmap = new Matrix();
        Matrix inverseMatrix;

        Paint mPaintPath;
        Path border;

        Path border1, border2, border3;
        Paint paintBtm;

        /**
         * Strength of the open tool, as last set by a slider release or a tool opening.
         */
        int progress;
        BeautyParams parameters;

        Face face;

        int bitmapWidth;
        int bitmapHeight;

        int offsetX = 0;
        int offsetY = 0;

        private ScaleGestureDetector mScaleDetector;

        /**
         * Healed patches in the order they were made. drawManualAcne replays them, and undo drops
         * the newest.
         */
        LinkedHashSet<BeautyFragment.BeautyView.BitmapArea> mHeals;
        float mLastTouchX, mLastTouchX2;
        float mLastTouchY, mLastTouchY2;

        SparseArray<CircleArea> mCirclePointer;
        /**
         * Holds at most one acne brush circle, or the landmark being dragged. onDraw puts a
         * magnifier on each entry.
         */
        HashSet<CircleArea> mCircles;
        /**
         * Edit handles in insertion order; only during a landmark edit does it hold anything for
         * onDraw to draw.
         */
        HashSet<CircleArea> mLandmarks;
        SparseArray<CircleArea> mLandmarkPointer;
        private int mActivePointerId = INVALID_POINTER_ID;
        private static final int INVALID_POINTER_ID = 1;

        /**
         * Fit scale from setViewMatrix. Pinching never zooms out past it, and the brush radius is
         * given in screen units divided by it.
         */
        float minScale = 0.1f;

        Runnable animator;
        boolean animate = false;
        int animationCount = 0;
        /**
         * Boundary animation: 20 steps, 15 ms apart.
         */
        int animationLimit = 20;
        int frameDuration = 15;
        float[] values = new float[9];
        RectF viewRect = new RectF();

        boolean isCompare = false;
        boolean isFirstTime = true;
        boolean isManual = true;
        boolean landmarkMoved = false;
        int[] eyeContactMaskPix;

        /**
         * Float point for the moved slim points.
         */
        public class Point {
            float x, y;

            Point(float _x, float _y) {
                x = _x;
                y = _y;
            }
        }

        /**
         * A healed square and the picture position of its top-left corner.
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

        /**
         * Makes three independent mutable copies: sessionBitmap for the tool at work, filterBitmap
         * for the screen and savedSessionBitmap for the committed picture. The landmark lists
         * start empty and are filled by detectFaces.
         */
        public BeautyView(Context context) {
            super(context);

            sessionBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

            filterBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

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
            pupilPaint.setColor(0x7FFF7F50);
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
            // viewWidth and viewHeight are fragment fields, read later to refit after apply and
            // cancel.
            viewWidth = xNew;
            viewHeight = yNew;

            setViewMatrix(xNew, yNew);
            // The magnifier is sized from the view's width; onTouchEvent needs inverseMatrix.
            measuredWidth = xNew;
            inverseMatrix = new Matrix();

        }

        /**
         * Compare shows the original when no tool is open or when effect edits exist. Inside a
         * tool it shows the committed picture with the committed filter, drawn into filterBitmap
         * itself.
         */
        @Override
        public void onDraw(Canvas canvas) {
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

                // This overwrites filterBitmap, which is why releasing compare calls applyFilter.
                filterCanvas.drawBitmap(savedSessionBitmap, 0, 0, null);
                EffectFragment.setFilter(parameters.savedFilterIndex, filterBitmap);
            }
            canvas.drawBitmap(filterBitmap, matrixBitmap, paintBtm);
            if (mLandmarks != null) {
                for (CircleArea tp : mLandmarks) {
                    float[] p = {tp.centerX, tp.centerY};
                    // Handle positions are in picture pixels; they are mapped to the screen, and
                    // their radius is scaled with mapRadius.
                    beautyView.matrixBitmap.mapPoints(p);
                    mCirclePaint.setColor(tp.paintColor);

                    // id -1 marks a pupil
                    if (tp.id == -1) {
                        // Pupil handle: a translucent disc half the lens side across, with a small
                        // centre dot.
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
                    drawMagnifiedRect(canvas, tp.xPos, tp.yPos);
                }
            }
        }

        /**
         * Smooths the face box of sessionCanvas from the auto maps at progress, over whatever
         * sessionCanvas already holds.
         */
        private void drawAutoBeauty() {
            BeautyHelper.smoothenFace(sessionCanvas, dstBitmapBeauty, detailBitmapBeauty, faceRect, progress, smoothPaint);
        }

        /**
         * Rebuilds the manual acne view. sessionBitmap restarts from acneSessionBitmap with the
         * committed filter. Each heal is then drawn in order, filtered onto the screen copy and
         * unfiltered into acneSessionBitmap2 for apply. With no heals, acneSessionBitmap2 returns
         * to the base. The brush ring is drawn last.
         */
        private void drawManualAcne() {
            if (acneSessionBitmap == null || acneSessionBitmap.isRecycled()) {
                acneSessionBitmap = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap2 == null || acneSessionBitmap2.isRecycled()) {
                acneSessionBitmap2 = savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                sessionCanvas.drawBitmap(acneSessionBitmap, 0, 0, paintBtm);

                EffectFragment.setFilter(parameters.savedFilterIndex, sessionBitmap);

                if (acneSessionBitmap2 != null && !acneSessionBitmap2.isRecycled()) {
                    Canvas c = new Canvas(acneSessionBitmap2);

                    for (BitmapArea b : mHeals) {
                        c.drawBitmap(b.bmp, b.x, b.y, null);
                        Bitmap tmp = b.bmp.copy(Bitmap.Config.ARGB_8888, true);
                        EffectFragment.setFilter(parameters.savedFilterIndex, tmp);
                        sessionCanvas.drawBitmap(tmp, b.x, b.y, null);
                        tmp.recycle();
                    }

                    if (mHeals.size() == 0) {
                        c.drawBitmap(acneSessionBitmap, 0, 0, null);
                    }

                    for (CircleArea tp : mCircles) {
                        sessionCanvas.drawCircle(tp.centerX, tp.centerY, tp.radius, mRectPaint);
                    }
                }
            }
        }


        /**
         * Redraws from acneSessionBitmap, removes acne at progress, lays the heals on top and
         * copies the result into both acne bitmaps, so manual mode and acne apply carry on from
         * it.
         */
        private void drawAutoAcne() {
            if (acneSessionBitmap == null || acneSessionBitmap.isRecycled()) {
                acneSessionBitmap = beautyView.savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap2 == null || acneSessionBitmap2.isRecycled()) {
                acneSessionBitmap2 = savedSessionBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                sessionCanvas.drawBitmap(acneSessionBitmap, 0, 0, paintBtm);

                BeautyHelper.autoAcneRemove(sessionCanvas, savedSessionBitmap, detailBitmapAcne, faceRect, progress, acnePaint);

                for (BitmapArea b : mHeals) {

                    sessionCanvas.drawBitmap(b.bmp, b.x, b.y, null);
                }

                if (acneSessionBitmap != null && !acneSessionBitmap.isRecycled()) {
                    Canvas c = new Canvas(acneSessionBitmap);
                    c.drawBitmap(sessionBitmap, 0, 0, null);
                    if (acneSessionBitmap2 != null && !acneSessionBitmap2.isRecycled()) {
                        Canvas cc = new Canvas(acneSessionBitmap2);
                        cc.drawBitmap(sessionBitmap, 0, 0, null);
                    }
                }
            }
        }

        /**
         * Progress 0 leaves the committed picture untouched.
         */
        private void drawSmoothFace() {

            sessionCanvas.drawBitmap(savedSessionBitmap, 0, 0, paintBtm);

            if (progress != 0) {
                BeautyHelper.smoothenFace(sessionCanvas, dstBitmapSmooth, detailBitmapSmooth, faceRect, progress, smoothPaint);
            }
        }


        /**
         * With effect edits, the queue runs and its result arrives through the BitmapReady
         * listener. Otherwise sessionBitmap is copied into filterBitmap and the live filter
         * selection, not the committed one, is applied.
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
         * Reads the map AcneTask wrote to detail.tmp, sized rowBytes times the face box height. A
         * failure is printed, and the bitmap stays as created.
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
         * Reads BeautyTask's dtlSmth.tmp and dstSmth.tmp into face-box bitmaps; a new pair is made
         * on every call.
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
         * A bitmap is allocated only when its file is non-empty and no live bitmap exists;
         * otherwise the existing one is overwritten from the mapping.
         */
        private void getSkinBitmapFromBuffer() {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dtlSkin.tmp");
                if (!(file.length() == 0 || (detailBitmapSmooth != null && !detailBitmapSmooth.isRecycled()))) {
                    detailBitmapSmooth = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile rf = new RandomAccessFile(file, "rw");
                FileChannel channel = rf.getChannel();
                detailBitmapSmooth.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapSmooth.getRowBytes() * faceRect.height()));
                File file2 = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSkin.tmp");
                if (!(file2.length() == 0 || (dstBitmapSmooth != null && !dstBitmapSmooth.isRecycled()))) {
                    dstBitmapSmooth = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.RGB_565);
                }
                RandomAccessFile rf2 = new RandomAccessFile(file2, "rw");
                FileChannel channel2 = rf2.getChannel();
                dstBitmapSmooth.copyPixelsFromBuffer(channel2.map(FileChannel.MapMode.READ_WRITE, 0, dstBitmapSmooth.getRowBytes() * faceRect.height()));
                channel.close();
                rf.close();
                channel2.close();
                rf2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Rotations and flips post onto the current matrix around the picture's on-screen centre,
         * so they stack with zoom, pan and each other. Example: two right rotations give 180
         * degrees.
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
         * Fits the whole picture, centred. Example: view 1080 by 1500 and picture 2000 by 1500
         * give scale min(0.54, 1.0) = 0.54, a 1080 by 810 image moved down by (1500 - 810) / 2 =
         * 345. Sizes of 0 are ignored.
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
         * Like the fit, but with the larger ratio, so the picture covers the view, plus the
         * offsets.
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
         * Reuses one PointF and one array, so the returned point changes on the next call.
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

        /**
         * Touches are consumed but ignored until onSizeChanged has made inverseMatrix. Every event
         * also goes to the pinch detector first.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (this.inverseMatrix != null) {
                this.mScaleDetector.onTouchEvent(ev);
                // The mask strips the pointer index from the action.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        landmarkMoved = false;
                        float x = ev.getX();
                        float y = ev.getY();
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mActivePointerId = ev.getPointerId(0);
                        // The matrix may have changed since the last touch, so it is inverted
                        // afresh and the touch is mapped into picture pixels.
                        matrixBitmap.invert(inverseMatrix);
                        float[] b = {x, y};
                        inverseMatrix.mapPoints(b);
                        if (beautyMode == BEAUTY_MODE.ACNE) {
                            if (isManual) {
                                obtainTouchedCircle((int) b[0], (int) b[1], (int) x, (int) y);
                                invalidate();
                            }
                            break;
                        }
                        if (beautyMode == BEAUTY_MODE.LANDMARK) {
                            // Stores the handle under the finger, or null, keyed by pointer id;
                            // MOVE drags only a non-null handle.
                            mLandmarkPointer.put(mActivePointerId, obtainTouchedLandmark((int) b[0], (int) b[1]));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Any lift lets the picture glide back into bounds.
                        checkBoundries();
                        mActivePointerId = INVALID_POINTER_ID;
                        // Every mode except LANDMARK ends here; only manual acne with a placed
                        // circle heals.
                        if (beautyMode == BEAUTY_MODE.ACNE || !(beautyMode == BEAUTY_MODE.LANDMARK)) {
                            if (beautyMode == BEAUTY_MODE.ACNE && isManual && !mCircles.isEmpty()) {
                                // The heal patch has to lie inside the picture: a circle past an edge is moved in.
                                for (CircleArea circle : mCircles) {
                                    circle.centerX = Math.max(circle.radius, Math.min(savedSessionBitmap.getWidth() - circle.radius, circle.centerX));
                                    circle.centerY = Math.max(circle.radius, Math.min(savedSessionBitmap.getHeight() - circle.radius, circle.centerY));
                                }
                                spotHeal();
                                // Once healed, the brush ring and the magnifier go.
                                mCircles.clear();
                                drawManualAcne();
                                applyFilter();
                                invalidate();
                            }
                            break;
                        }
                        // Landmark lift: the drag state and the magnifier are dropped. A real drag
                        // writes the landmarks back, and for eye colour the lens is rebuilt and
                        // redrawn at once.
                        mLandmarkPointer.clear();
                        mCircles.clear();
                        if (landmarkMoved) {
                            updateLandmark();
                            if (beautyModePrev.equals(BEAUTY_MODE.EYECOLOR)) {
                                initEyeColor();
                                new EyeColorTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // One finger brushes, drags a handle or pans. With two fingers only the
                        // pinch detector acts.
                        if (ev.getPointerCount() < 2) {
                            float[] m = {ev.getX(), ev.getY()};
                            inverseMatrix.mapPoints(m);
                            CircleArea landmark = beautyMode == BEAUTY_MODE.LANDMARK ? mLandmarkPointer.get(ev.getPointerId(0)) : null;
                            if (beautyMode == BEAUTY_MODE.ACNE && isManual) {
                                obtainTouchedCircle((int) m[0], (int) m[1], (int) ev.getX(), (int) ev.getY());
                            } else if (beautyMode == BEAUTY_MODE.LANDMARK && landmark != null) {
                                landmark.centerX = (int) m[0];
                                landmark.centerY = (int) m[1];
                                landmark.xPos = (int) ev.getX();
                                landmark.yPos = (int) ev.getY();
                                landmarkMoved = true;
                                mCircles.clear();
                                mCircles.add(landmark);
                            } else {
                                // Panning follows the finger by the change since the last event.
                                matrixBitmap.postTranslate(ev.getX() - mLastTouchX, ev.getY() - mLastTouchY);
                            }
                            mLastTouchX = ev.getX();
                            mLastTouchY = ev.getY();
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mActivePointerId = INVALID_POINTER_ID;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (ev.getPointerCount() < 2) {
                            checkBoundries();
                            mActivePointerId = INVALID_POINTER_ID;
                            if (beautyMode == BEAUTY_MODE.ACNE || !(beautyMode == BEAUTY_MODE.LANDMARK)) {
                                break;
                            }
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (ev.getPointerId(1) != mActivePointerId && beautyMode != BEAUTY_MODE.ACNE) {
                            // The finger that stays takes over the pan from where it is.
                            int stays = ev.getActionIndex() == 0 ? 1 : 0;
                            mLastTouchX = ev.getX(stays);
                            mLastTouchY = ev.getY(stays);
                        }
                        break;
                }
            }
            return true;
        }

        /**
         * Works out the offset that puts the picture back in bounds. A picture wider than the view
         * gets any gap at an edge closed; a narrower one is centred; height is handled the same
         * way. Example: view width 1080 and a picture 800 wide at left 50 give (1080 - 800) / 2 -
         * 50 = 90.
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
         * Scale read from the matrix with rotation taken into account: after a 90 degree turn
         * scale x is 0 and skew y carries the value, for example 0.54. Non-positive results fall
         * back to 1.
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
         * Cancels any earlier glide, then moves by dx and dy in 20 equal steps posted 15 ms apart.
         * Example: dx -100 moves 5 pixels left per step.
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
         * Builds the two cheek shapes for a style from the slim landmarks. margin, a twelfth of
         * the face width or 50 without a face, pads the bounds and sets the blur. Style 1 drops
         * the first and last landmark, style 2 the first, and styles 3 and 4 keep all of them.
         * Each path is then shrunk toward a point taken from the landmarks. isBlushInit is set
         * only once both bitmaps exist.
         */
        public void initBlush(int type) {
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
                            matrix.setScale(0.45f, 0.65f, (leftSide.get(1).getPosition().x + ((leftSide.get(3).getPosition().x - leftSide.get(1).getPosition().x) / 8.0f)) - ((float) leftBlushRect.left), (leftSide.get(3).getPosition().y + ((leftSide.get(1).getPosition().y - leftSide.get(3).getPosition().y) / 4.0f)) - ((float) leftBlushRect.top));
                        } else if (type == 2) {
                            matrix.setScale(0.45f, 0.55f, (leftSide.get(1).getPosition().x + ((leftSide.get(3).getPosition().x - leftSide.get(1).getPosition().x) / 4.0f)) - ((float) leftBlushRect.left), (leftSide.get(3).getPosition().y + ((leftSide.get(1).getPosition().y - leftSide.get(3).getPosition().y) / 2.0f)) - ((float) leftBlushRect.top));
                        } else if (type == 1) {
                            // Style 1 shrinks to 0.65 wide by 0.5 high around the point midway
                            // between points 0 and 2, at the height of point 0, counted after the
                            // first landmark was dropped.
                            matrix.setScale(0.65f, 0.5f, (leftSide.get(0).getPosition().x + ((leftSide.get(2).getPosition().x - leftSide.get(0).getPosition().x) / 2.0f)) - ((float) leftBlushRect.left), leftSide.get(0).getPosition().y - ((float) leftBlushRect.top));
                        } else if (type == 3) {
                            matrix.setScale(0.45f, 0.55f, (leftSide.get(1).getPosition().x + ((leftSide.get(4).getPosition().x - leftSide.get(1).getPosition().x) / 3.0f)) - ((float) leftBlushRect.left), leftSide.get(1).getPosition().y - ((float) leftBlushRect.top));
                        }
                    }
                    leftBlushPath.transform(matrix);
                    blushDrawPaint = new Paint();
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

        /**
         * Builds a face-box bitmap and the paths for foundation: the eye and mouth outlines moved
         * into face-box coordinates, plus four corner triangles. A missing eye or mouth list
         * leaves isBaseInit false.
         */
        public void initBase() {
            if (baseBitmap != null) {
                baseBitmap.recycle();
            }
            if(faceRect != null && faceRect.width() != 0 && faceRect.height() != 0 && faceRect.width()*faceRect.height() > 0) {
                baseBitmap = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
                if(baseBitmap != null && !baseBitmap.isRecycled()) {
                    baseCanvas = new Canvas(baseBitmap);
                    basePath = new Path();
                    basePath.moveTo(faceRect.width() * 0, faceRect.height() * 0);
                    basePath.lineTo(faceRect.width() * 1, faceRect.height() * 0);
                    basePath.lineTo(faceRect.width() * 1, faceRect.height() * 1);
                    basePath.lineTo(faceRect.width() * 0, faceRect.height() * 1);
                    basePath.lineTo(faceRect.width() * 0, faceRect.height() * 0);
                    basePath.close();

                    basePaint = new Paint();
                    basePaint.setMaskFilter(new BlurMaskFilter(faceRect.width() / 6, BlurMaskFilter.Blur.NORMAL));

                    if (basePix == null) {
                        basePix = new int[faceRect.width() * faceRect.height()];
                    }
                    baseDrawPaint = new Paint();

                    if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                        baseEyePathLeft = BeautyHelper.drawPath(leftEyeLandmarks);
                        if (rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                            baseEyePathRight = BeautyHelper.drawPath(rightEyeLandmarks);
                            if (outMouthLandmarks != null && outMouthLandmarks.size() != 0) {
                                baseMouthPath = BeautyHelper.drawPath(outMouthLandmarks);

                                // Corner triangles. For a 240 by 320 box the top-left one is
                                // (0,0), (80,0), (0,160). BaseTask paints them in blurred white,
                                // like the eye and mouth shapes.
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

        /**
         * Builds the eye outlines, pupils and lens bitmaps. The native pupil search runs only on
         * the first call; later calls keep the pupils, which drags may have moved.
         */
        public void initEyeColor() {
            if (leftEyeLandmarks != null && leftEyeLandmarks.size() != 0 && rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(leftEyeLandmarks);
                rightEyePath = BeautyHelper.drawPath(rightEyeLandmarks);
                leftRectColor = BeautyHelper.computeBounds(leftEyePath, savedSessionBitmap);
                rightRectColor = BeautyHelper.computeBounds(rightEyePath, savedSessionBitmap);

                if (beautyView.isFirstTime) {
                    beautyView.isFirstTime = false;
                    // getEyeBallPoint returns an offset inside the eye box. Example: box left 290,
                    // top 180, height 20 and offset (15, 10) give pupil (305, 190) and eyeRadius
                    // 30.
                    int[] point = BeautyJNI.getEyeBallPoint(savedSessionBitmap, leftRectColor.left, leftRectColor.top, leftRectColor.width(), leftRectColor.height());
                    pupilLeft = new android.graphics.Point(leftRectColor.left + point[0], leftRectColor.top + point[1]);
                    point = BeautyJNI.getEyeBallPoint(savedSessionBitmap, rightRectColor.left, rightRectColor.top, rightRectColor.width(), rightRectColor.height());
                    pupilRight = new android.graphics.Point(rightRectColor.left + point[0], rightRectColor.top + point[1]);
                    eyeRadius = (int) (leftRectColor.height() * 1.5f);
                }

                // After a restore isFirstTime can be false with no pupil yet, so the eye box
                // centre is used.
                if (pupilLeft == null && leftRectColor != null) {
                    pupilLeft = new android.graphics.Point(leftRectColor.centerX(), leftRectColor.centerY());
                }

                leftMaskRect = new Rect();
                // The mask rectangle covers both the eye box and the lens square around the pupil.
                // Example: box 290..340 by 180..200, pupil (305, 190) and lens 30 give left 290,
                // top 175, right 340 and bottom 205.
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
                // Decoded mutable, then scaled to an eyeRadius square.
                o.inMutable = true;

                if(eyeContactMask != null && !eyeContactMask.isRecycled()) {
                    eyeContactMask.recycle();
                }
                eyeContactMask = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.beauty_lens_mask, o);
                eyeContactMask = Bitmap.createScaledBitmap(eyeContactMask, eyeRadius, eyeRadius, false);
                // The mask pixels are cached for EyeColorTask's tint.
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
                eyeColorBitmapLeft = Bitmap.createBitmap(leftMaskRect.width(), leftMaskRect.height(), Bitmap.Config.ARGB_8888);

                if(eyeColorBitmapRight != null && !eyeColorBitmapRight.isRecycled()) {
                    eyeColorBitmapRight.recycle();
                }
                eyeColorBitmapRight = Bitmap.createBitmap(rightMaskRect.width(), rightMaskRect.height(), Bitmap.Config.ARGB_8888);

                isEyeColorInit = true;
            }
        }

        /**
         * Builds the lip outlines, their bounds with a 5 pixel margin, the lip paints and the lip
         * mask, and samples the committed lip pixels. A zero-area bound leaves isLipInit false.
         */
        public void initLip() {
            if(outMouthLandmarks != null && outMouthLandmarks.size() != 0) {
                outLipPath = BeautyHelper.drawPath(outMouthLandmarks);
                if(inMouthLandmarks != null && inMouthLandmarks.size() != 0) {
                    inLipPath = BeautyHelper.drawPath(inMouthLandmarks);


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

                    // The paths move into lipRect coordinates, where the mask bitmap lives.
                    lipRect = BeautyHelper.computeBoundsWithRadius(outLipPath, savedSessionBitmap, 5);
                    outLipPath.offset(-lipRect.left, -lipRect.top);
                    inLipPath.offset(-lipRect.left, -lipRect.top);

                    outerLipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    outerLipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    outerLipPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
                    // The inner paint clears with a 2 pixel blur, cutting the mouth opening out of
                    // the painted lip.
                    innerLipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    innerLipPaint.setColor(Color.TRANSPARENT);
                    innerLipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    innerLipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    innerLipPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL));

                    if (lipRect.width() * lipRect.height() > 0) {
                        lipPixels = new int[lipRect.width() * lipRect.height()];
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

        /**
         * Builds a whitened teeth layer. The inner mouth shape is filled white with a 5 pixel
         * blur, then colorBlendTeeth combines it with the committed pixels under teethRect. The
         * result stays in teethBitmap for TeethTask.
         */
        public void initTeeth() {
            if(inMouthLandmarks != null && inMouthLandmarks.size() != 0) {
                Path teethPath = BeautyHelper.drawPath(inMouthLandmarks);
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
                // Appended after the path from drawPath; each cubic runs from the previous landmark
                // to this one.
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
                        teethPath.cubicTo(pointLip3.x + pointLip3.dx, pointLip3.y + pointLip3.dy, pointLip.x - pointLip.dx, pointLip.y - pointLip.dy, pointLip.x, pointLip.y);
                    }
                }

                teethRect = BeautyHelper.computeBoundsWithRadius(teethPath, savedSessionBitmap, 2);
                teethPath.offset(-teethRect.left, -teethRect.top);
                Paint teethPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                teethPaint.setColor(Color.WHITE);
                teethPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                teethPaint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

                if(teethRect.width() * teethRect.height() > 0) {
                    int[] teethPixels = new int[teethRect.width() * teethRect.height()];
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
                        // The blend writes into colors, which becomes the layer.
                        BeautyHelper.colorBlendTeeth(teethPixels, colors);
                        teethBitmap.setPixels(colors, 0, teethRect.width(), 0, 0, teethRect.width(), teethRect.height());

                        isTeethInit = true;
                    }
                }
            }
        }

        /**
         * Marks brighten as set up even when no eye lists exist. Paths are built only for lists
         * that have points, the right one only after the left. Each path is widened from the eye
         * landmarks, bounded with a 5 pixel margin and moved into its bound's coordinates.
         */
        public void initBrightenEyes() {
            isBrightenInit = true;
            mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mPaintPath.setColor(Color.WHITE);
            mPaintPath.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintPath.setAntiAlias(true);

            if(leftEyeLandmarks != null && leftEyeLandmarks.size() != 0) {
                leftEyePath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(leftEyeLandmarks, 2, 20, false));
                leftRectBright = BeautyHelper.computeBoundsWithRadius(leftEyePath, savedSessionBitmap, 5);
                leftEyePath.offset(-leftRectBright.left, -leftRectBright.top);

                if(rightEyeLandmarks != null && rightEyeLandmarks.size() != 0) {
                    rightEyePath = BeautyHelper.drawPath(Landmark.generateExtendedLandmarks(rightEyeLandmarks, 2, 20, false));
                    rightRectBright = BeautyHelper.computeBoundsWithRadius(rightEyePath, savedSessionBitmap, 5);
                    rightEyePath.offset(-rightRectBright.left, -rightRectBright.top);

                }
            }
        }

        /**
         * Eye rectangles come from the eye and nose landmarks; an empty one makes EnlargeEyeTask
         * skip that eye.
         */
        public void initEnlargeEyes() {
            leftRectEnlarge = BeautyHelper.getEyeRectanglePositions(leftEyeLandmarks, noseLandmarks, sourceBitmap);
            rightRectEnlarge = BeautyHelper.getEyeRectanglePositions(rightEyeLandmarks, noseLandmarks, sourceBitmap);

            isEnlargeInit = true;
        }

        /**
         * A position plus an offset dx, dy, used to place cubicTo control points.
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


        /**
         * init for face slim
         *
         */
        public void initSlimFace() {
            // A new warp filter for each slim session. The in lines are built before the out
            // lines, and getSlimOutPoints expects both.
            isSlimFaceInit = true;
            fwf = new FieldWarpFilter();
            createInPoints(fwf);
            createOutPoints(fwf);
        }

        /**
         * init for acne.
         */
        public void initManualAcne() {
            // The brush paint is replaced, not restyled. initBrightenEyes and
            // initRemoveDarkCircles put their xfermode on whichever paint is current when they
            // run. The circle and heal sets start empty.
            isManuelAcneInit = true;

            // init for magnifier
            if (measuredWidth != 0) {
                magnifyArea = measuredWidth / 6;
            } else {
                magnifyArea = sourceBitmap.getWidth() / 6;
            }
            leftDrawRect = new Rect(0, 0, magnifyArea * 2, magnifyArea * 2);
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
            matrixBitmap.invert(inverseMatrix);
        }

        /**
         * Setup out lines.
         *
         * @param filter the filter to set out lines
         */
        private void createOutPoints(FieldWarpFilter filter) {
            // Out lines pair with the in lines by slot. Slots 1 to 4 keep the jaw segments between
            // landmarks 1 and 5, slots 6 and 13 are the box edges, and the slots touching landmark
            // 0 are left for getSlimOutPoints. All are in face-box coordinates, and each side
            // needs at least six landmarks.
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }
            FieldWarpFilter.Line[] olines = new FieldWarpFilter.Line[14];
            // left face

            int indexLeft = 1;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(2).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(2).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(3).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(3).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top);
            indexLeft++;
            olines[indexLeft] = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(4).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(4).getPosition().y - faceRect.top, (int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top);
            // slot 5 is filled later by getSlimOutPoints
            indexLeft += 2;
            olines[indexLeft] = new FieldWarpFilter.Line(0, 0, 0, faceRect.height());

            // right face
            int indexRight = 7;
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
            olines[indexRight] = new FieldWarpFilter.Line(faceRect.width(), 0, faceRect.width(), faceRect.height());

            filter.setOutLines(olines);
        }

        /**
         * Setup in lines.
         *
         * @param filter the filter to set in lines
         */
        private void createInPoints(FieldWarpFilter filter) {
            // In lines trace each side's six landmarks as a closed loop, slots 0 to 5 on the left
            // and 7 to 12 on the right, with the box edges in 6 and 13. Only slots 0, 5, 7 and 12
            // touch landmark 0, and those are the out slots getSlimOutPoints changes, so only that
            // point moves.
            if (leftSlimLandmarks == null || leftSlimLandmarks.size() == 0) {
                return;
            }
            if (rightSlimLandmarks == null || rightSlimLandmarks.size() == 0) {
                return;
            }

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
            // Each point moves 4/30 of the gap toward the other, scaled by progress/100. Example:
            // x 40 and 200, y 150 and 160, progress 100 give newLeft (61.3, 151.3) and newRight
            // (178.7, 158.7).
            if (y1 > y8) {
                newLeft = new Point((x8 - x1) / 30 * 4 * progress / 100 + x1, y1 - (y1 - y8) / 30 * 4 * progress / 100);
            } else {
                newLeft = new Point((x8 - x1) / 30 * 4 * progress / 100 + x1, (y8 - y1) / 30 * 4 * progress / 100 + y1);
            }
            if (y1 > y8) {
                newRight = new Point(x8 - (x8 - x1) / 30 * 4 * progress / 100, (y1 - y8) / 30 * 4 * progress / 100 + y8);
            } else {
                newRight = new Point(x8 - (x8 - x1) / 30 * 4 * progress / 100, y8 - (y8 - y1) / 30 * 4 * progress / 100);
            }
            FieldWarpFilter.Line lineLeft1 = new FieldWarpFilter.Line((int) newLeft.x, (int) newLeft.y, (int) leftSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line lineLeft = new FieldWarpFilter.Line((int) leftSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) leftSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) newLeft.x, (int) newLeft.y);

            FieldWarpFilter.Line lineRight1 = new FieldWarpFilter.Line((int) newRight.x, (int) newRight.y, (int) rightSlimLandmarks.get(1).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(1).getPosition().y - faceRect.top);
            FieldWarpFilter.Line lineRight = new FieldWarpFilter.Line((int) rightSlimLandmarks.get(5).getPosition().x - faceRect.left, (int) rightSlimLandmarks.get(5).getPosition().y - faceRect.top, (int) newRight.x, (int) newRight.y);


            // A new filter is also stored in the field, so the out lines written below are kept.
            if (fwf == null) {
                fwf = this.fwf = new FieldWarpFilter();
                createInPoints(fwf);
                createOutPoints(fwf);
            } else {
                // A filter whose slot 1 is empty in either set is rebuilt before the moved lines
                // go in.
                if (fwf.getOutLines()[1] == null || fwf.getInLines()[1] == null) {
                    createInPoints(fwf);
                    createOutPoints(fwf);
                }
            }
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

            // Called with picture coordinates first and view coordinates second. A touch inside
            // the current circle keeps that circle where it is; a touch outside replaces it with a
            // new one at the touch. Example: radius 34 at (500, 400): a touch at (520, 410) keeps
            // it, while one at (540, 400), 40 away, moves it.
            CircleArea touchedCircle = getTouchedCircle(xTouch, yTouch);
            if (touchedCircle == null) {
                touchedCircle = new CircleArea(xTouch, yTouch, circleRadius, xBitmap, yBitmap, Color.WHITE, -2);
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
            // Inclusive hit test in picture pixels, so a touch on the rim counts.
            for (final CircleArea circle : mCircles) {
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

            // Returns null when no handle is within its radius. mLandmarks is ordered, so where
            // handles overlap the earlier one wins, for example a pupil before the eye points
            // around it.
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

            // Called with the view position of the touch. The window shows the square of side 2 *
            // magnifyArea around the finger, at the same zoom as the picture, taken from
            // sessionBitmap, in a top corner. A finger entering the corner the window occupies
            // sends it to the other corner.
            int left = 0, top = 0, right, bottom;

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

            // The square is clamped at the view's left and top edges before it is mapped into the
            // picture.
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

            // The mapped square is shifted, not shrunk, back inside the picture, so the window
            // never samples outside it.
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

            // Each bag path is feathered while still in picture coordinates, using the bag's
            // average colour, and only then moved into the bag bitmap's own coordinates. A missing
            // right eye list stops after the left path and bounds.
            isDarkCircleInit = true;
            mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (leftEyeLandmarks == null || leftEyeLandmarks.size() == 0) {
                return;
            }

            int overlap_delta_x = 2;
            int overlap_delta_y = 20;
            leftEyeBagPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(leftEyeLandmarks, overlap_delta_x, overlap_delta_y));
            leftRectBag = BeautyHelper.computeBounds(leftEyeBagPath, savedSessionBitmap);

            if (rightEyeLandmarks == null || rightEyeLandmarks.size() == 0) {
                return;
            }

            rightEyeBagPath = BeautyHelper.drawPathForDarkCircle(Landmark.generateExtendedLandmarksForDarkPath(rightEyeLandmarks, overlap_delta_x, overlap_delta_y));
            rightRectBag = BeautyHelper.computeBounds(rightEyeBagPath, savedSessionBitmap);

            mPaintPath.setColor(BeautyHelper.getAverageColor(savedSessionBitmap, leftRectBag));
            leftEyeBag = Bitmap.createBitmap(leftRectBag.width(), leftRectBag.height(), Bitmap.Config.ARGB_8888);
            BeautyHelper.featherBitmap(tmpCanvas, leftEyeBagPath, leftRectBag, savedSessionBitmap, leftEyeBag, mPaintPath);
            mPaintPath.setColor(BeautyHelper.getAverageColor(savedSessionBitmap, rightRectBag));
            rightEyeBag = Bitmap.createBitmap(rightRectBag.width(), rightRectBag.height(), Bitmap.Config.ARGB_8888);
            BeautyHelper.featherBitmap(tmpCanvas, rightEyeBagPath, rightRectBag, savedSessionBitmap, rightEyeBag, mPaintPath);
            leftEyeBagPath.offset(-leftRectBag.left, -leftRectBag.top);
            rightEyeBagPath.offset(-rightRectBag.left, -rightRectBag.top);
        }

        /**
         * For each brush circle, a square of side 2r around its centre is cut from
         * acneSessionBitmap, inpainted natively and kept with its corner for redraw and undo.
         * Example: r 34 at (500, 400) cuts a 68 by 68 square from (466, 366).
         */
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

                if (mHeals.size() > 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo);
                }
            } else {
                Toast msg = Toast.makeText(getActivity(), R.string.detectFailed, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
                msg.show();
            }
        }

        /**
         * Writes filterBitmap as a quality 90 JPEG named by the current time in milliseconds, and
         * returns the path even when the write failed.
         */
        private String saveBitmap() {
            String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            (new File(path)).getParentFile().mkdirs();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                filterBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            }
            return path;

        }

        /**
         * Cancels a running BeautyTask with interruption and starts another from
         * savedSessionBitmap. A cancelled task skips onPostExecute, and the replacement's
         * onPreExecute sets the flag again.
         */
        private void updateAutoBeauty() {
            if (isBeautyDetecting) {
                beautyTask.cancel(true);
            }
            beautyTask = new BeautyTask(beautyView, savedSessionBitmap, "update auto beauty");
            beautyTask.execute();
        }

        /**
         * Same replacement for the smoothing task, on the thread pool.
         */
        private void updateSmooth() {
            if (isSmoothDetecting) {
                smoothTask.cancel(true);
            }
            smoothTask = new SmoothTask(beautyView, savedSessionBitmap, "update smooth");
            smoothTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Same replacement for the acne task, on the thread pool.
         */
        private void updateAutoAcne() {
            if (isAcneDetecting) {
                acneTask.cancel(true);
            }
            acneTask = new AcneTask(beautyView, savedSessionBitmap, "update acne");
            acneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * State kept between tool sessions: the strengths last applied, the committed filter, the
         * magnifier side, and the landmark and pupil backups for cancelling a landmark edit.
         */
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
             * Used by reset all to clear the strengths, the filter, the magnifier side and the
             * backups.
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

        /**
         * Scales about the pinch focus with the factor clamped to 0.1..5, then scales back up if
         * the picture became smaller than the fit. Example: minScale 0.54 and a scale of 0.45
         * after a pinch give a correction of 0.54 / 0.45 = 1.2.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] p = new float[]{detector.getFocusX(), detector.getFocusY()};
                float mScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 5.0f));
                BeautyFragment.this.beautyView.matrixBitmap.postScale(mScaleFactor, mScaleFactor, p[0], p[1]);
                BeautyFragment.this.beautyView.matrixBitmap.getValues(BeautyFragment.this.beautyView.values);
                float scale = BeautyFragment.this.beautyView.values[Matrix.MSCALE_X];
                if (scale < BeautyFragment.this.beautyView.minScale) {
                    BeautyFragment.this.beautyView.matrixBitmap.postScale(BeautyFragment.this.beautyView.minScale / scale, BeautyFragment.this.beautyView.minScale / scale, p[0], p[1]);
                }
                BeautyFragment.this.beautyView.invalidate();
                return true;
            }
        }

    }


    public class BrightenEyeTask extends AsyncTask<Void, Void, Void> {

        BeautyView bv;

        public BrightenEyeTask(BeautyView _bv) {
            bv = _bv;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Redoes both eyes from the committed picture at progress * 2, each only when its path
            // exists.
            bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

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


    public class BlushTask extends AsyncTask<Void, Void, Void> {

        BeautyView bv;

        public BlushTask(BeautyView _bv) {
            bv = _bv;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Needs initBlush. For each cheek: paint the shape in the chosen colour, soft-light
            // blend it with the committed pixels under it, draw it at alpha progress * 6, then
            // zero the cheek bitmap so the next run starts empty.
            if (bv.blushDrawPaint != null) {
                bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);
                bv.blushDrawPaint.setAlpha(bv.progress * 6);
                // tmpBlushPix first holds the committed pixels, then zeros for the clear, and is
                // then reallocated at the right cheek's size.
                int[] tmpBlushPix = new int[bv.leftBlushRect.width() * bv.leftBlushRect.height()];

                bv.blushPaint.setColor(BeautyHelper.colorPaletteBlush[selectedBlushColorIndex]);
                bv.leftBlushCanvas.drawPath(bv.leftBlushPath, bv.blushPaint);

                bv.savedSessionBitmap.getPixels(tmpBlushPix, 0, bv.leftBlushRect.width(), bv.leftBlushRect.left, bv.leftBlushRect.top, bv.leftBlushRect.width(), bv.leftBlushRect.height());
                bv.leftBlushBitmap.getPixels(bv.leftBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                // The blend writes into the cheek pixel array, which is then put back into the
                // bitmap.
                BeautyHelper.colorBlendSoftLight(tmpBlushPix, bv.leftBlushPix);

                bv.leftBlushBitmap.setPixels(bv.leftBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                if (bv.leftBlushBitmap != null && !bv.leftBlushBitmap.isRecycled()) {
                    beautyView.sessionCanvas.drawBitmap(beautyView.leftBlushBitmap, beautyView.leftBlushRect.left, beautyView.leftBlushRect.top, bv.blushDrawPaint);

                    for (int prg = 0; prg < tmpBlushPix.length; prg++) {
                        tmpBlushPix[prg] = 0;
                    }

                    bv.leftBlushBitmap.setPixels(tmpBlushPix, 0, bv.leftBlushRect.width(), 0, 0, bv.leftBlushRect.width(), bv.leftBlushRect.height());

                    tmpBlushPix = new int[bv.rightBlushRect.width() * bv.rightBlushRect.height()];
                    bv.rightBlushCanvas.drawPath(bv.rightBlushPath, bv.blushPaint);

                    bv.savedSessionBitmap.getPixels(tmpBlushPix, 0, bv.rightBlushRect.width(), bv.rightBlushRect.left, bv.rightBlushRect.top, bv.rightBlushRect.width(), bv.rightBlushRect.height());
                    bv.rightBlushBitmap.getPixels(bv.rightBlushPix, 0, bv.rightBlushRect.width(), 0, 0, bv.rightBlushRect.width(), bv.rightBlushRect.height());

                    BeautyHelper.colorBlendSoftLight(tmpBlushPix, bv.rightBlushPix);

                    bv.rightBlushBitmap.setPixels(bv.rightBlushPix, 0, bv.rightBlushRect.width(), 0, 0, bv.rightBlushRect.width(), bv.rightBlushRect.height());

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

    /**
     * Builds the auto-beauty maps from srcBitmap for the face box: skin map, acne-detail layer,
     * dark circle removal, then a bilateral filter whose result and detail layer go to dstSmth.tmp
     * and dtlSmth.tmp. The isCancelled checks let an update skip the remaining steps.
     */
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
            // healBitmap starts as the face crop of srcBitmap.
            canvas.drawBitmap(srcBitmap, bv.faceRect, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                BeautyHelper.getSkinRegionMap(healBitmap, srcPixels, bv.faceRect, bv.leftEyeLandmarks, bv.rightEyeLandmarks);
                // srcPixels is read again from srcBitmap, so the steps below start from the face
                // pixels themselves.
                srcBitmap.getPixels(srcPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
            }

            Bitmap dstBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Bitmap detailBitmapSmooth = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            if (!isCancelled()) {
                int[] healPixels = new int[w * h];
                int[] detailPixels = new int[healPixels.length];
                healBitmap.getPixels(detailPixels, 0, w, 0, 0, w, h);
                // The first array receives the detail map, which becomes detailBitmapAcne.
                BeautyJNI.generateDetailMapArray(detailPixels, srcPixels);
                Bitmap detailBitmapAcne = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                detailBitmapAcne.setPixels(detailPixels, 0, w, 0, 0, w, h);

                if (srcBitmap == null || srcBitmap.isRecycled())
                    return null;
                canvas.drawBitmap(srcBitmap, bv.faceRect, new Rect(0, 0, w, h), null);
                Paint p = new Paint();
                // The detail layer is added back at alpha 204 of 255, which is 80 percent.
                p.setAlpha(204);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                if (detailBitmapAcne == null || detailBitmapAcne.isRecycled())
                    return null;
                canvas.drawBitmap(detailBitmapAcne, 0, 0, p);

                // Dark circles are removed inside the face crop at degree 15.
                BeautyFragment.this.removeDarkCircles(bv.leftEyeLandmarks, bv.rightEyeLandmarks, healBitmap, bv.faceRect, canvas, 15);

                // healBitmap is exactly the face box width, so its pixels are read from its own
                // origin.
                if (healBitmap.getWidth() > bv.faceRect.width()) {
                    healBitmap.getPixels(healPixels, 0, w, bv.faceRect.left, bv.faceRect.top, w, h);
                } else {
                    healBitmap.getPixels(healPixels, 0, w, 0, 0, w, h);
                }

                System.out.println("basladi");
                detailPixels = BeautyJNI.applyBilateralFilter(healPixels, w, h, 3, 4);
                System.out.println("bitti");
                dstBitmapSmooth.setPixels(detailPixels, 0, w, 0, 0, w, h);

                BeautyJNI.generateDetailMapArray(healPixels, detailPixels);
                detailBitmapSmooth.setPixels(healPixels, 0, w, 0, 0, w, h);

                detailBitmapAcne.recycle();
                healBitmap.recycle();
            }
            if (!isCancelled()) {
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory) + "dstSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    RandomAccessFile imgFile = new RandomAccessFile(file, "rw");
                    FileChannel imgChannel = imgFile.getChannel();
                    // Same memory-mapped layout as SmoothTask's files: rowBytes * h bytes per map.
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
                    MappedByteBuffer buff2 = inChannel2.map(FileChannel.MapMode.READ_WRITE, 0, detailBitmapSmooth.getRowBytes() * h);
                    detailBitmapSmooth.copyPixelsToBuffer(buff2);
                    detailBitmapSmooth.recycle();
                    imgChannel.close();
                    inChannel2.close();
                    raFile2.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            healBitmap.recycle();
            System.out.println(message + " out");

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Set before the work starts, so a slider release during the task waits for it.
            isBeautyDetecting = true;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On success the dialog is always dismissed. The redraw happens only if a release is
            // waiting and its dialog is still up.
            if (!isCancelled()) {
                isBeautyDetecting = false;
                if (autoBeautyDialog.isShowing() && reloadProgressBeauty) {
                    bv.getAutoBeautyBitmapFromBuffer();
                    bv.drawAutoBeauty();
                    bv.applyFilter();
                    bv.invalidate();
                    reloadProgressBeauty = false;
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

        /**
         * Builds only the acne detail map: face crop, skin map, then the detail array, stored in
         * detailBitmapAcne and written to detail.tmp. The in-memory copy is recycled right after
         * the write.
         */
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
                    // The copy was recycled after writing, so the map is read back from detail.tmp
                    // before drawing.
                    if (bv.detailBitmapAcne.isRecycled()) {
                        bv.getAcneBitmapFromBuffer();
                    }
                    bv.drawAutoAcne();
                    bv.applyFilter();
                    bv.invalidate();
                    reloadProgressAcne = false;
                }
                // Cleared only on success; a cancelled task leaves the flag to its replacement.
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

            // Needs initBase. Starts from the committed picture; alpha is progress * 10, which is
            // 150 at the default 15.
            if (bv.baseDrawPaint == null || bv.border == null)
                return null;


            bv.sessionCanvas.drawBitmap(bv.savedSessionBitmap, 0, 0, null);

            bv.baseDrawPaint.setAlpha(bv.progress * 10);

            int[] tmpBasePix = new int[bv.faceRect.width() * bv.faceRect.height()];
            bv.basePaint.setColor(BeautyHelper.colorPaletteBase[selectedBaseColorIndex]);

            // The foundation layer is a blurred oval over the whole face box in the chosen colour.
            // The eye, mouth and corner shapes are painted over it in blurred white, and the
            // result is blended with the committed face pixels.
            bv.baseBitmap.eraseColor(Color.TRANSPARENT);
            bv.baseCanvas.drawOval(new RectF(0, 0, bv.faceRect.width(), bv.faceRect.height()), bv.basePaint);

            Paint x = new Paint();
            x.setColor(Color.WHITE);
            x.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

            bv.baseCanvas.drawPath(bv.baseEyePathLeft, x);
            bv.baseCanvas.drawPath(bv.baseEyePathRight, x);
            bv.baseCanvas.drawPath(bv.baseMouthPath, x);

            x.setMaskFilter(new BlurMaskFilter(bv.faceRect.width() / 12, BlurMaskFilter.Blur.NORMAL));

            bv.baseCanvas.drawPath(bv.border, x);
            bv.baseCanvas.drawPath(bv.border1, x);
            bv.baseCanvas.drawPath(bv.border2, x);
            bv.baseCanvas.drawPath(bv.border3, x);

            bv.savedSessionBitmap.getPixels(tmpBasePix, 0, bv.faceRect.width(), bv.faceRect.left, bv.faceRect.top, bv.faceRect.width(), bv.faceRect.height());
            bv.baseBitmap.getPixels(bv.basePix, 0, bv.faceRect.width(), 0, 0, bv.faceRect.width(), bv.faceRect.height());
            BeautyHelper.colorBlendBase(tmpBasePix, bv.basePix, bv.faceRect.width(), bv.faceRect.height(), selectedBaseColorIndex == 0 ? 2 : 1);
            bv.baseBitmap.setPixels(bv.basePix, 0, bv.faceRect.width(), 0, 0, bv.faceRect.width(), bv.faceRect.height());

            if (bv.baseBitmap == null || bv.baseBitmap.isRecycled())
                return null;
            // Drawn at the face box corner; only that area of sessionCanvas changes.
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
