package com.rennoto.fotorusphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.lyrebirdstudio.beautylib.Landmark;
import com.lyrebirdstudio.beautylib.MyRecyclerView;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;
import java.util.HashSet;
import java.util.LinkedHashSet;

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

    //beauty variables

    //parameters
    int selectedBlushColorIndex;
    int selectedEyeColorIndex;
    int selectedLipColorIndex;
    int selectedBaseColorIndex;
    int selectedFilterIndex;

    int FOOTER_MODE_PANEL = 1;
    int FOOTER_MODE_PANEL_ACNE = 3;
    BEAUTY_MODE beautyMode = BEAUTY_MODE.NONE;
    BEAUTY_MODE beautyModePrev = BEAUTY_MODE.NONE;
    BeautyView beautyView;
    int viewWidth, viewHeight;
    boolean isBeautyDetecting = false;

    TextView headerLabel, beautyPanelAuto, beautyPanelManual;
    ImageView beautyUndo;
    ImageView blush1, blush2, blush3, blush4;

    private TextView beauty_button_save_reset;
    View paintOverlay;

    ViewGroup mainLayout;
    SeekBar beautySeekbar, beautyAutoSeekbar, beautyCustomSeekbar, colorSeekBar;
    RecyclerView colorRecyclerView;
    MyRecyclerView colorAdapter;
    EffectFragment effectFragment;

    TextView editLandmark;
    TextView beautyEditLabel;
    LinearLayout switchContainer, blushStyleContainer;


    Bitmap sourceBitmap;
    boolean isFaceDetected = true;
    boolean isFaceDetecting = true;
    boolean isMouthOpen = true;

    Switch mouthSwitch;
    TextView switchText;
    int measuredWidth = 0;
    private View rootview;

    boolean savedCanvasChanged = false;

    private ImageView beauty_button_skin;

    private TextView txt_skin;

    private ImageView beauty_button_acne;


    private TextView txt_acne;

    private class CircleArea {
        int centerX;
        int centerY;
        int radius;

        int xPos;
        int yPos;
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


    public void myClickHandler(View v) {

        int id = v.getId();
        if (id == R.id.beauty_action_apply || id == R.id.beauty_action_apply_auto || id == R.id.beauty_action_apply_color) {
            //applyAll
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK)) {
                beautyEditLabel.setText(R.string.intensity);
                updateProgressApply();
            } else {


                headerLabel.setText("Face Editor");

                // Every full apply or cancel returns to tab 4, the same tab that save image, reset
                // and the effect-library ok/cancel buttons go back to.
                setSelectedTab(4);

                // Without a detected face, apply only updates the header and tab. The saved
                // bitmaps and savedCanvasChanged stay as they were.
                if (isFaceDetected) {

                        // The chosen filter index is committed before anything else, so a later
                        // cancel restores this index rather than an older one.
                        beautyView.parameters.savedFilterIndex = selectedFilterIndex;

                    // While auto beauty is still detecting, apply in AUTO mode does nothing, so a
                    // half-finished auto result is never written into the saved session.
                    if (isBeautyDetecting && beautyMode.equals(BEAUTY_MODE.AUTO)) {

                    } else {
                        // Acne works on its own bitmap. Its result is copied into both the saved
                        // and the live session canvas, so the next tool starts from the healed
                        // image.
                        if (beautyMode.equals(BEAUTY_MODE.ACNE) &&
                                beautyView.acneSessionBitmap2 != null && !beautyView.acneSessionBitmap2.isRecycled()) {
                            beautyView.savedSessionCanvas.drawBitmap(beautyView.acneSessionBitmap2, 0, 0, beautyView.paintBtm);
                            beautyView.sessionCanvas.drawBitmap(beautyView.acneSessionBitmap2, 0, 0, beautyView.paintBtm);
                        }
                        // For every other tool the order matters. The live session is first merged
                        // into the saved session, and the saved session is then copied into the
                        // filter canvas. Swapping the two draws would fill the filter canvas with
                        // the previous saved state.
                        if (!beautyMode.equals(BEAUTY_MODE.ACNE)) {
                            beautyView.savedSessionCanvas.drawBitmap(beautyView.sessionBitmap, 0, 0, beautyView.paintBtm);
                            beautyView.filterCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        }
                        updateProgressApply();
                        // Pending effect-library parameters are re-applied only outside acne mode.
                        // Acne already wrote its pixels directly above, so re-running the queue
                        // there would apply on top of them.
                        if (effectFragment.getParameter().isParameterChanged() && !beautyMode.equals(BEAUTY_MODE.ACNE)) {
                            effectFragment.execQueue();
                        }
                        // This flag marks that the saved session now differs from the last
                        // committed image. Cancel sets it back to false.
                        savedCanvasChanged = true;
                        // The beauty mode becomes APPLY rather than NONE, so other code can tell
                        // that a commit has just happened.
                        beautyMode = BEAUTY_MODE.APPLY;
                        beautyView.setViewMatrix(viewWidth, viewHeight);
                    }
                }
            }
        } else if (id == R.id.beauty_action_cancel || id == R.id.beauty_action_cancel_auto || id == R.id.beauty_action_cancel_color) {

            //cancelAll
            if (beautyMode.equals(BEAUTY_MODE.LANDMARK)) {
                beautyEditLabel.setText(R.string.intensity);
                updateProgressCancel();
            } else {
                headerLabel.setText("Face Editor");

                setSelectedTab(4);

                if (isFaceDetected) {


                        // The filter selection goes back to the index committed at the last apply,
                        // which throws away any filter picked since.
                        selectedFilterIndex = beautyView.parameters.savedFilterIndex;


                    // Progress values are rolled back before the canvases are redrawn, so the
                    // redraw uses the committed parameters.
                    updateProgressCancel();
                    // In both branches the live session is reset from the saved session. If effect
                    // parameters changed, the filter canvas is rebuilt by re-running the queue.
                    // Otherwise it is copied straight from the saved session.
                    if (effectFragment.getParameter().isParameterChanged()) {
                        beautyView.sessionCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        effectFragment.execQueue();
                    } else {
                        beautyView.sessionCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                        beautyView.filterCanvas.drawBitmap(beautyView.savedSessionBitmap, 0, 0, beautyView.paintBtm);
                    }
                    // The committed filter index is re-applied to the filter bitmap, so the view
                    // shows the saved filter even after a different preview.
                    EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.filterBitmap);
                    beautyView.setViewMatrix(viewWidth, viewHeight);
                    savedCanvasChanged = false;
                    beautyMode = BEAUTY_MODE.CANCEL;
                }
            }
        } else if (id == R.id.beauty_button_filter) {
            headerLabel.setText(R.string.filter);
            addEffectFragment();
            setSelectedTab(2);
            // The filter preview is drawn onto the live session bitmap with the committed index,
            // not the one currently being browsed.
            EffectFragment.setFilter(beautyView.parameters.savedFilterIndex, beautyView.sessionBitmap);
        } else if (id == R.id.beauty_auto) {
            headerLabel.setText(R.string.auto);
            beautyMode = BEAUTY_MODE.AUTO;
            setSelectedTab(3);
            openFilterFragment();
            beautyAutoSeekbar.setProgress(0);
            beautyView.progress = 0;
            // Auto beauty is built from the buffer only when a face was found and both detection
            // passes have finished. Otherwise the seek bar is just reset to 0.
            if (isFaceDetected && !isFaceDetecting && !isBeautyDetecting) {
                beautyView.getAutoBeautyBitmapFromBuffer();
            }
        } else if (id == R.id.beauty_button_skin) {
            beauty_button_skin.setColorFilter(getResources().getColor(R.color.icon_color));
            txt_skin.setTextColor(getResources().getColor(R.color.icon_color));
            headerLabel.setText(R.string.skin);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.SKIN;
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(0);
        } else if (id == R.id.beauty_button_acne || id == R.id.beauty_panel_auto || id == R.id.beauty_panel_manual) {
            beauty_button_acne.setColorFilter(getResources().getColor(R.color.icon_color));
            txt_acne.setTextColor(getResources().getColor(R.color.icon_color));
            headerLabel.setText(R.string.acne);
            boolean goManual = false;
            // The two acne bitmaps are created lazily as mutable ARGB_8888 copies of the saved
            // session. Recycled ones are recreated, so they always exist before any drawing below.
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
            if (id == R.id.beauty_button_acne) {
                setFooterMode(FOOTER_MODE_PANEL_ACNE);
                beautyMode = BEAUTY_MODE.ACNE;
                setSelectedTab(0);
                editLandmark.setVisibility(View.INVISIBLE);
                goManual = true;
            }

            // Choosing auto acne clears manual mode and resets both the custom seek bar and the
            // view progress to 0.
            if (id == R.id.beauty_panel_auto) {
                beautyView.isManual = false;
                beautyPanelManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_manual_disabled, 0, 0);
                beautyPanelAuto.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.beauty_ic_manual_auto, 0, 0);
                beautyUndo.setImageResource(R.drawable.beauty_ic_undo_disabled);
                beautyCustomSeekbar.setProgress(0);
                beautyView.progress = 0;
            } else if (id == R.id.beauty_panel_manual || goManual) {
                // On entry, the live session is rebuilt from the saved session, or from the filter
                // bitmap when effect parameters are pending. The committed filter is then
                // re-applied on top.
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
                // The brush seek bar is derived from the current radius as (int)(circleRadius *
                // minScale - 10) * 2. For example, a radius of 34 at minScale 0.5 gives (17 - 10)
                // * 2 = 14. The cast truncates before doubling, so the result is always even.
                if (beautyView.isManuelAcneInit) {
                    beautyCustomSeekbar.setProgress((int) (beautyView.circleRadius * beautyView.minScale - 10f) * 2);

                } else {
                    // The first manual entry sets up the acne tool with progress 15. The radius is
                    // 17 / minScale image pixels, so at minScale 0.5 it is 34 pixels and looks 17
                    // pixels wide on screen.
                    beautyView.initManualAcne();
                    beautyCustomSeekbar.setProgress(15);
                    beautyView.circleRadius = (int) (17f / beautyView.minScale);
                }
                // Undo is enabled only while there are recorded heal strokes.
                if (beautyView.mHeals != null && beautyView.mHeals.size() > 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo);
                }
            }
        } else if (id == R.id.beauty_button_slim) {
            headerLabel.setText(R.string.slim);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.SLIM;
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            // The slim progress is restored only after face detection has finished.
            if (!isFaceDetecting) {
                beautySeekbar.setProgress(beautyView.parameters.progressSlim);
            }
        } else if (id == R.id.beauty_button_eye_bag) {
            headerLabel.setText(R.string.eyebag);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.EYEBAG;
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressEyeBag);
            beautyView.progress = beautyView.parameters.progressEyeBag;
        } else if (id == R.id.beauty_button_enlarge) {
            headerLabel.setText(R.string.enlarge);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.ENLARGE;
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressEnlarge);
            beautyView.progress = beautyView.parameters.progressEnlarge;
        } else if (id == R.id.beauty_button_brighten) {
            headerLabel.setText(R.string.bright);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BRIGHTEN;
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            beautySeekbar.setProgress(beautyView.parameters.progressBrighten);
            beautyView.progress = beautyView.parameters.progressBrighten;
        } else if (id == R.id.beauty_button_lips) {
            editLandmark.setVisibility(View.INVISIBLE);
            headerLabel.setText(R.string.lip);
            setFooterMode(FOOTER_MODE_PANEL);

            beautyMode = BEAUTY_MODE.LIP;
            switchContainer.setVisibility(View.VISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);

            setSelectedTab(5);
            // The colour tools (lip, eye colour, base, blush) all start at intensity 15 in both
            // the seek bar and the view. Each keeps its own selected colour index, which is pushed
            // into the shared adapter before the adapter is attached again.
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openLipColorFragment();
            colorAdapter.setSelectedIndex(selectedLipColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);


        } else if (id == R.id.beauty_button_teeth) {
            editLandmark.setVisibility(View.INVISIBLE);
            headerLabel.setText(R.string.teeth);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.TEETH;
            setSelectedTab(0);
            beautySeekbar.setProgress(0);
            beautyView.progress = 0;

        } else if (id == R.id.beauty_button_eyecolor) {
            editLandmark.setVisibility(View.VISIBLE);
            headerLabel.setText(R.string.eyecolor);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.EYECOLOR;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);

            setSelectedTab(5);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openEyeColorFragment();
            colorAdapter.setSelectedIndex(selectedEyeColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_base) {
            headerLabel.setText(R.string.base);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BASE;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.INVISIBLE);
            setSelectedTab(5);
            editLandmark.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openBaseColorFragment();
            colorAdapter.setSelectedIndex(selectedBaseColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

        } else if (id == R.id.beauty_button_blush) {
            headerLabel.setText(R.string.blush);
            setFooterMode(FOOTER_MODE_PANEL);
            beautyMode = BEAUTY_MODE.BLUSH;
            switchContainer.setVisibility(View.INVISIBLE);
            blushStyleContainer.setVisibility(View.VISIBLE);
            setSelectedTab(5);
            editLandmark.setVisibility(View.INVISIBLE);
            colorSeekBar.setProgress(15);
            beautyView.progress = 15;
            openBlushColorFragment();
            colorAdapter.setSelectedIndex(selectedBlushColorIndex);
            colorRecyclerView.setAdapter(colorAdapter);

            // Opening blush always highlights style 1 and clears the other three style buttons.
            blush1.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(Color.TRANSPARENT);

        } else if (id == R.id.beauty_edit_reset) {
            beautyView.setScaleMatrix(1);
        } else if (id == R.id.beauty_button_save_image) {
            setSelectedTab(4);
            create_Save_Image();
        } else if (id == R.id.beauty_button_cancel_image) {
            backButtonAlertBuilder();

        } else if (id == R.id.beauty_button_save_reset) {

            beauty_button_save_reset.setTextColor(getResources().getColorStateList(R.color.icon_color));
            // Reset copies the original source bitmap into all three canvases and recomputes the
            // auto beauty, smoothing and auto acne buffers from it. It then clears heal strokes,
            // parameters, the filter index and the effect parameters.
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

            // These init flags are cleared so each tool rebuilds its state from the reset image
            // the next time it is used.
            beautyView.isBrightenInit = false;
            beautyView.isDarkCircleInit = false;
            beautyView.isEnlargeInit = false;
            beautyView.isSlimFaceInit = false;
            beautyView.isManuelAcneInit = false;
            setSelectedTab(4);
            beautyView.invalidate();
        } else if (id == R.id.button_straighten_rotate_left) {
            beautyView.setScaleMatrix(3);

        } else if (id == R.id.button_straighten_rotate_right) {
            beautyView.setScaleMatrix(2);

        } else if (id == R.id.button_straighten_flip_horizontal) {
            beautyView.setScaleMatrix(4);

        } else if (id == R.id.button_straighten_flip_vertical) {
            beautyView.setScaleMatrix(5);
        } else if (id == R.id.beauty_undo) {
            // Undo always puts the fragment back into ACNE mode. It removes the most recently
            // added heal stroke and then redraws the manual acne result and the filter.
            beautyMode = BEAUTY_MODE.ACNE;
            if (beautyView.isManual) {
                if (beautyView.mHeals.size() > 0) {
                    beautyView.mHeals.remove(getLastElement(beautyView.mHeals));
                }

                // The undo icon is disabled once the last stroke is removed.
                if (beautyView.mHeals.size() == 0) {
                    beautyUndo.setImageResource(R.drawable.beauty_ic_undo_disabled);
                }
                beautyView.drawManualAcne();
                beautyView.applyFilter();
                beautyView.invalidate();
            }
        } else if (id == R.id.beauty_help) {
            // The help overlay is inflated once and attached only if it has no parent. Repeated
            // taps therefore never add it twice, and only its visibility is toggled.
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
            // Landmark editing needs landmarks for the active feature. Eye colour needs both eye
            // outlines and both pupils, and teeth need inner mouth points. Without them, the tap
            // does nothing.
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
            setSelectedTab(0);
            editLandmark.setVisibility(View.INVISIBLE);
            // The magnifier size is one sixth of the measured width, or of the source width before
            // measuring. For example, a width of 1080 gives 180, so each magnifier box is 360
            // pixels square, placed in the top-left and top-right corners.
            if (measuredWidth != 0) {
                beautyView.magnifyArea = measuredWidth / 6;
            } else {
                beautyView.magnifyArea = sourceBitmap.getWidth() / 6;
            }
            // The drawing helpers are created only once and reused on later edits. The rect paint
            // is set up again every time.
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

            if (beautyView.mRectPaint == null) {
                beautyView.mRectPaint = new Paint();
            }
            beautyView.mRectPaint.setColor(Color.WHITE);
            beautyView.mRectPaint.setStrokeWidth(1f);
            beautyView.mRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            beautyView.mRectPaint.setAntiAlias(true);
            // Eye landmark editing uses the seek bar as iris size starting at 12, and remembers
            // EYECOLOR so that apply or cancel can return to it.
            if (beautyMode.equals(BEAUTY_MODE.EYECOLOR)) {
                beautyEditLabel.setText(R.string.iris);
                beautySeekbar.setProgress(12);
                beautyModePrev = BEAUTY_MODE.EYECOLOR;
                beautyMode = BEAUTY_MODE.LANDMARK;
                // The pupils are added as yellow circles with radius eyeRadius / 5 and id -1, so
                // they can be told apart from outline points, which use a radius of 5 and the
                // landmark type as id. The LinkedHashSet keeps insertion order: left pupil, left
                // outline, right pupil, right outline.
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

                // The detected landmarks are copied into the parameters only when both lists exist
                // and the source is not empty, so an empty detection never wipes stored points.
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
                // Pupil coordinates are copied field by field into the existing parameter points
                // instead of replacing the objects.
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
                // Lip editing hides the seek bar and shows outer mouth points in blue and inner
                // points in cyan. The parameter lists are refreshed from the detected ones.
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

                // With no inner mouth points, teeth editing is abandoned and the normal TEETH
                // panel is restored.
                if (beautyView.inMouthLandmarks == null || beautyView.inMouthLandmarks.size() == 0) {
                    setSelectedTab(0);
                    beautyEditLabel.setVisibility(View.VISIBLE);
                    beautySeekbar.setVisibility(View.VISIBLE);
                    beautyMode = BEAUTY_MODE.TEETH;
                } else {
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
                }
            }

        } else if (id == R.id.beauty_action_switch_mouth) {
            // Only the flag and the label change here. The switch state decides between mouth open
            // and closed.
            if (mouthSwitch.isChecked()) {
                switchText.setText(R.string.mouth_open);
                isMouthOpen = true;
            } else {
                switchText.setText(R.string.mouth_closed);
                isMouthOpen = false;
            }
        } else if (id == R.id.blush_style_1) {
            blush1.setBackgroundColor(getResources().getColor(R.color.lib_footer_button_color_pressed));
            blush2.setBackgroundColor(Color.TRANSPARENT);
            blush3.setBackgroundColor(Color.TRANSPARENT);
            blush4.setBackgroundColor(Color.TRANSPARENT);
            // Each blush style highlights its own button, sets the blush shape up on the UI
            // thread, and then renders it with a BlushTask on the shared thread pool, so several
            // taps can run at once.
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
            // return to tab 4.
            if (effectFragment != null) {
                effectFragment.myClickHandler(id);
            }
            if (id == R.id.button_lib_cancel || id == R.id.button_lib_ok) {
                setSelectedTab(4);
            }
        }
    }


}
