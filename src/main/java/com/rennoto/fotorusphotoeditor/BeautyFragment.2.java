package com.rennoto.fotorusphotoeditor;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.lyrebirdstudio.leonidas.ParticleSystem;
import com.lyrebirdstudio.leonidas.ScaleModifier;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

/**
 * Fragment hosting the beauty editor: it restores or starts face detection on the picture in
 * Glob.selectedImageBitmap, then wires the toolbar, the view flipper panels and the embedded
 * effect fragment.
 */
public class BeautyFragment extends Fragment {
    private View rootview;
    View beautyToolBar;
    View effectContainer;
    EffectFragment effectFragment;
    TextView headerLabel;
    View straightenContainer;
    View paintOverlay;

    ViewFlipper viewFlipper;
    LinearLayout switchContainer;
    Switch mouthSwitch;

    ImageView beautyUndo;
    TextView beautyPanelAuto;
    TextView beautyPanelManual;
    TextView beautyEditLabel;
    TextView beautyCutomEditLabel;
    LinearLayout blushStyleContainer;
    ImageView blush1;
    ImageView blush2;
    ImageView blush3;
    ImageView blush4;

    SeekBar beautySeekbar;
    SeekBar beautyCustomSeekbar;
    SeekBar beautyAutoSeekbar;
    SeekBar colorSeekBar;
    View seekbarContainer;
    View autoManualContainer;
    View customContainer;
    TextView switchText;
    Bitmap sourceBitmap;

    TextView editLandmark;
    RecyclerView colorRecyclerView;
    BEAUTY_MODE beautyMode=BEAUTY_MODE.NONE;

    ViewGroup hiddenPanel;
    ViewGroup mainLayout;
    int[] faceLandmarks;
    int[] faceRect;
    Animation bottomUp;
    Animation bottomDown;
     boolean isAcneDetecting=false;
     boolean isBeautyDetecting=false;
     boolean isFaceDetecting=true;
     boolean isSmoothDetecting=false;

    int selectedFilterIndex;

    private ImageView beauty_action_apply;
    private ImageView beauty_action_apply_auto;
    private ImageView beauty_action_apply_color;
    private ImageView beauty_action_cancel;
    private ImageView beauty_action_cancel_auto;
    private ImageView beauty_action_cancel_color;
    private ImageView beauty_button_acne;
    private ImageView beauty_button_base;
    private ImageView beauty_button_blush;
    private ImageView beauty_button_brighten;
    private ImageView beauty_button_enlarge;
    private ImageView beauty_button_eye_bag;
    private ImageView beauty_button_eyecolor;
    private ImageView beauty_button_lips;
    private TextView beauty_button_save_reset;
    private ImageView beauty_button_skin;
    private ImageView beauty_button_slim;
    private ImageView beauty_button_teeth;
    private TextView txt_acne;
    private TextView txt_blush;
    private TextView txt_bright;
    private TextView txt_enlarge;
    private TextView txt_eye;
    private TextView txt_eyebag;
    private TextView txt_face;
    private TextView txt_foundation;
    private TextView txt_lip;
    private TextView txt_skin;
    private TextView txt_teeth;

/**
 * Tool currently being used on the face; onBackPressed reads AUTO to decide which cancel control
 * to fire.
 */
public enum BEAUTY_MODE{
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
    /**
     * Each dialog is non-cancelable so the user cannot dismiss it with back while detection or
     * smoothing is still running.
     */
    ProgressDialog pd,progressDialog,acneDialog,autoBeautyDialog,skinDialog;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_edit, container, false);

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

        showAdmobFullAd();
        loadAdmobAd();
        // The whole editor works on this shared bitmap, so it is read before any view or detection
        // step is set up.
        sourceBitmap = Glob.selectedImageBitmap;

        // With no image there is nothing to edit, so the user is told and the host activity is
        // asked to finish.
        if(sourceBitmap==null)
        {
            Toast msg = Toast.makeText(getActivity(), R.string.save_image_lib_loading_error_message, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
            msg.show();
            getActivity().finish();
        }
        beautyView=new BeautyView(getActivity());

        // After a recreation the saved landmarks, face rectangle and progress flags are put back
        // before detection starts. The key strings must match the ones used when the state is
        // saved, or the values silently fall back to null, false or 0.
        if(savedInstanceState!=null){

            faceLandmarks=savedInstanceState.getIntArray("faceLandmarks");
            faceRect=savedInstanceState.getIntArray("faceRect");
            isFaceDetecting=savedInstanceState.getBoolean("isFaceDetecting");
            isAcneDetecting=savedInstanceState.getBoolean("isAcneDetecting");
            isSmoothDetecting=savedInstanceState.getBoolean("isSmoothDetecting");
            isBeautyDetecting=savedInstanceState.getBoolean("isBeautyDetecting");
            selectedFilterIndex=savedInstanceState.getInt("selectedFilterIndex");
            // These flags and the saved filter index live on the BeautyView parameters, so
            // beautyView must be created before they are restored.
            beautyView.parameters.isDrawedLeft=savedInstanceState.getBoolean("isDrawedLeft");
            beautyView.parameters.isDrawedRight=savedInstanceState.getBoolean("isDrawedRgiht");
            beautyView.parameters.savedFilterIndex=savedInstanceState.getInt("savedFilterIndex");
            beautyView.isFirstTime=savedInstanceState.getBoolean("isFirstTime");
            // The second argument tells detectFaces whether this is a restored instance (true) or
            // a fresh start (false).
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
        mainLayout=(ViewGroup) rootview.findViewById(R.id.beauty_main_layout);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rlp.addRule(RelativeLayout.ABOVE, R.id.beauty_toolbar);
        rlp.addRule(RelativeLayout.BELOW, R.id.beauty_header);
        beautyToolBar=(View)rootview.findViewById(R.id.beauty_toolbar);

        effectContainer = rootview.findViewById(R.id.beauty_effect_fragment_container);
        // The effect fragment is added before the flipper is looked up, so effectFragment is set
        // up by the time onBackPressed can use it for flipper child 2.
        addEffectFragment();
        viewFlipper = (ViewFlipper) rootview.findViewById(R.id.beauty_view_flipper);

        openFilterFragment();
        RecyclerView view = (RecyclerView) rootview.findViewById(R.id.beauty_filter_recycler_view);
        colorRecyclerView = (RecyclerView) rootview.findViewById(R.id.beauty_color_recycler_view);

        RecyclerView.LayoutManager layoutManager4 = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager4).setOrientation(LinearLayoutManager.HORIZONTAL);

        new LinearLayoutManager(getActivity());

        editLandmark=(TextView)rootview.findViewById(R.id.beauty_button_landmark_edit);

        View compareView=rootview.findViewById(R.id.beauty_button_compare);

        return rootview;

    }



BeautyView beautyView;

/**
 * Plays the sound and a one-shot particle burst over beautyView. The system holds 50 particles,
 * each lasting 1000 ms, and scales from 0 to 1.5 over 1500 ms.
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

    // The second argument emits 50 particles at once, which uses up the whole pool of 50 in one
    // burst.
    ps.oneShot(beautyView, 50);
}

    /**
     * Back is handled one layer at a time, innermost first. A visible paint overlay is closed,
     * then the effect panel gets a chance to go back, then any other open panel is cancelled. Only
     * on the main toolbar (child 4) does the exit dialog appear.
     */
    public void onBackPressed() {
            if(paintOverlay!=null && paintOverlay.getVisibility()==View.VISIBLE)
            {
                paintOverlay.setVisibility(View.GONE);
            }
            else if(viewFlipper.getDisplayedChild()==2)
            {
                // backPressed returning false means the effect fragment had nothing of its own to
                // go back from, so the panel itself is closed.
                if(!effectFragment.backPressed()) {
                    setSelectedTab(4);
                }
            }
            else if(viewFlipper.getDisplayedChild()!=4) {
                // The auto panel has its own cancel control, so the matching one is fired to undo
                // the pending change before returning to the toolbar.
                if(beautyMode.equals(BEAUTY_MODE.AUTO))
                    myClickHandler(rootview.findViewById(R.id.beauty_action_cancel_auto));
                else
                    myClickHandler(rootview.findViewById(R.id.beauty_action_cancel));
                setSelectedTab(4);
                }
            else{
                backButtonAlertBuilder();
                }
    }

    /**
     * Index 4 is the plain toolbar state: the flipper is hidden and the toolbar slides up. Every
     * other index shows that flipper child and slides the toolbar down. Indexes outside 0 to 5
     * change nothing.
     */
    void setSelectedTab(int index) {
        if(viewFlipper!= null) {
            // The displayed child is read before any change so that panels 0, 1 and 2 can tell
            // whether they were already open.
            int viewflipper_index = viewFlipper.getDisplayedChild();
            if (index == 1) {
                viewFlipper.setDisplayedChild(1);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                // This return comes after the animations, so reselecting an open panel still
                // replays them. It only skips the later checks, which cannot match this index
                // anyway.
                if (viewflipper_index==1) {
                    return;
                }
            }
            if (index == 2) {
                viewFlipper.setDisplayedChild(2);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                if (viewflipper_index==2) {
                    return;
                }
            }

            if (index == 0) {
                // Only panel 0 shows the landmark edit button. Panels 4 and 5 hide it, and panels
                // 1 to 3 leave it as it was.
                editLandmark.setVisibility(View.VISIBLE);

                viewFlipper.setDisplayedChild(0);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);

                if (viewflipper_index==0) {
                    return;
                }
            }
            if (index == 3) {
                viewFlipper.setDisplayedChild(3);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);
            }
            if (index == 5) {
                editLandmark.setVisibility(View.INVISIBLE);

                viewFlipper.setDisplayedChild(5);
                viewFlipper.setVisibility(View.VISIBLE);
                viewFlipper.startAnimation(bottomUp);
                beautyToolBar.startAnimation(bottomDown);
            }
            if (index == 4) {
                editLandmark.setVisibility(View.INVISIBLE);

                viewFlipper.setDisplayedChild(4);
                // The slide-down runs only if the flipper was showing, so going back to the
                // toolbar twice does not animate a panel that is already hidden.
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
}
