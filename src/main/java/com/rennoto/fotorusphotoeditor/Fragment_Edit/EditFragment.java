/*
 * Drives a one-screen photo editor built around the static originalBitmap. A footer picks one tool
 * at a time (effects, crop, adjust, HDR, vignette, blur, overlays, frames, brush, text, stickers),
 * and that tool's panel previews its change on views layered over the image. onClick is the hub:
 * footer taps go through manageLLFooterClick, Ok renders the image container back into
 * originalBitmap and resets every panel, and Cancel redraws from originalBitmap unchanged. Color
 * tools set ColorMatrix filters, partly through the shared mainMatrix, and sharpening runs a
 * RenderScript convolution. Text and stickers become views in fl_Main tracked by mStickers, and
 * saving renders fl_Main to a numbered JPEG before opening the share screen.
 */
package com.rennoto.fotorusphotoeditor.Fragment_Edit;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.rennoto.fotorusphotoeditor.Adapter.BrushColorAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.BrushSizeAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.BrushStyleAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.EffectAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.EraserSizeAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.FrameAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.OverlayAdapter;
import com.rennoto.fotorusphotoeditor.Adapter.StickerAdapter;
import com.rennoto.fotorusphotoeditor.Glob;
import com.rennoto.fotorusphotoeditor.ImageEditorActivity;
import com.rennoto.fotorusphotoeditor.Model.EffectModel;
import com.rennoto.fotorusphotoeditor.Model.FrameModel;
import com.rennoto.fotorusphotoeditor.Model.TempratureModel;
import com.rennoto.fotorusphotoeditor.MyTouch.MultiTouchListener;
import com.rennoto.fotorusphotoeditor.NewAddText.CardFontStyleAdapter;
import com.rennoto.fotorusphotoeditor.PaintDraw.DrawingView;
import com.rennoto.fotorusphotoeditor.R;
import com.rennoto.fotorusphotoeditor.SharedPreference;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;
import com.rennoto.fotorusphotoeditor.Views.BlurBuilder;
import com.rennoto.fotorusphotoeditor.Views.HorizontalListView;
import com.rennoto.fotorusphotoeditor.Views.PorterShape.PorterShapeImageView;
import com.rennoto.fotorusphotoeditor.VignetteEffect.ImageViewVignette;
import com.rennoto.fotorusphotoeditor.stickerviewNew.CustomTextView;
import com.rennoto.fotorusphotoeditor.stickerviewNew.OnTouch;
import com.rennoto.fotorusphotoeditor.stickerviewNew.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.isseiaoki.simplecropview.CropImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves as the click listener for every button wired in bindView and cropBindView, and as the
 * seekbar listener for the two vignette bars only; every other seekbar gets its own anonymous
 * listener.
 */
public class EditFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * The committed image. Every preview starts from it, Ok and crop Done replace it, and Cancel
	 * shows it again. Because it is static, it outlives this fragment instance and is shared with
	 * any other instance.
	 */
	public static Bitmap originalBitmap;
	public static final int REQUEST_CODE_GALLERY = 1;
	private View rootview;
	private Typeface type;
	
	private TextView tv_Edit_Title,tv_Compare;
	private ImageView iv_Back,iv_Save;
	/**
	 * iv_ImageView is the working preview that all color filters go on; iv_ImageView_Compare holds
	 * the committed image for press-and-hold compare; iv_Frame and iv_Overlay are image layers
	 * drawn over the photo.
	 */
	private ImageView iv_ImageView,iv_ImageView_Compare,iv_Frame,iv_Overlay;
	/**
	 * Shown in place of iv_ImageView only while vignette mode is open, holding a snapshot of
	 * iv_ImageView as drawn.
	 */
	private ImageViewVignette iv_ImageView_Vignette;

	/**
	 * Footer tool buttons; each opens its mode in onClick, and the footer is hidden until Ok or
	 * Cancel closes that mode.
	 */
	private LinearLayout ll_Effect,ll_Crop,ll_Adjust,ll_Text,ll_Sticker,ll_Frame,ll_Blur,ll_Hdr,ll_Vignette,ll_Brush;
	private LinearLayout ll_Overlay;
	private LinearLayout ll_Footer,ll_Bottom;
	/**
	 * ll_List_Panel hosts the tool panels and is shown by manageLLFooterClick; ll_Crop_Panel holds
	 * the crop buttons, which have their own Done and Cancel.
	 */
	private LinearLayout ll_title,ll_List_Panel,ll_Crop_Panel,ll_Adjust_List_Panel;
	private HorizontalListView hlv_effect_list,hlv_frame_list;
	private ImageView iv_Cancel,iv_Ok,iv_Brush_Undo,iv_Brush_Clear;
	
	private OverlayAdapter overlayAdapter;
	private ArrayList<FrameModel> overlayList;
	private ProgressBar progressBar;

	private EditText edittext;
	private ImageView iv_fontstyle, iv_color,iv_gravity,iv_done;
	private ImageView iv_keyboard;
	private LinearLayout lycolorlist, lyfontlist;
	/**
	 * Set when the text dialog opens and reused by that dialog's done button to hide the keyboard.
	 */
	InputMethodManager imm;

	/**
	 * Root editing area: sticker and text views are added here, and saving renders this whole
	 * layout, so they end up in the saved file.
	 */
	private RelativeLayout fl_Main;
	/**
	 * fl_image_container is what Ok renders into the new originalBitmap; the brush DrawingView is
	 * attached to it only while brush mode is open.
	 */
	private FrameLayout fl_image_container,fl_Main_Image_Containrs;
	
	private LinearLayout ll_Hdr_List_Panel ,ll_Seek_Glow, ll_Seek_Edge,ll_Vignette_Panel;
	private LinearLayout ll_Adjust_Panel ,ll_Overlay_Panel,ll_Hdr_Panel,ll_Blur_Panel,ll_Brush_Panel,ll_Brush_List_Panel;
	private LinearLayout ll_Scratch,ll_Grunge,ll_Overlay_List_Panel;
	private LinearLayout ll_Lens_Flare,ll_Light_Leak;
	/**
	 * Item taps in all four overlay panels read the shared overlayAdapter and overlayList fields,
	 * so those fields must hold the list of the panel on show; each overlay tab rebuilds its list
	 * for that reason.
	 */
	private HorizontalListView ll_Scratch_Panel,ll_Grunge_Panel;
	private HorizontalListView ll_Lens_Flare_Panel,ll_Light_Leak_Panel;
	
	/**
	 * One row per adjust sub-tab; only the row of the chosen sub-tab is visible at a time.
	 */
	private LinearLayout llll_Bright ,llll_Contrast ,llll_Saturation ,llll_Temprature;
	private ImageView iv_Bright ,iv_Contrast ,iv_Saturation ,iv_Temprature;	
	
	private SeekBar seek_Glow, seek_Sharpen;// Hdr
	private SeekBar seek_Highlight;
	private TextView  tv_Glow, tv_Sharpen;
	private SeekBar seek_Bright ,seek_Contrast, seek_Saturation ,seek_Temprature; // Adjust
	
	private SeekBar seekBar_Vignette1,seekBar_Vignette2;
	/**
	 * Five movable containers, each framing a sharp copy of the photo in one shape over the
	 * blurred background; blur mode shows one at a time.
	 */
	private FrameLayout fl_Blur,fl_Blur_Shape_Container1,fl_Blur_Shape_Container2,fl_Blur_Shape_Container3,fl_Blur_Shape_Container4,fl_Blur_Shape_Container5;
	private ImageView iv_Blur_Shape_1,iv_Blur_Shape_2,iv_Blur_Shape_3,iv_Blur_Shape_4,iv_Blur_Shape_5,iv_Blur_Shape,iv_Blur_Image;
	/**
	 * Each shape view is given originalBitmap when blur mode opens, so the region inside the shape
	 * stays unblurred.
	 */
	private PorterShapeImageView iv_Shape_Image1,iv_Shape_Image2,iv_Shape_Image3,iv_Shape_Image4,iv_Shape_Image5;
	private SeekBar seek_Image_Blur;	
	private LinearLayout ll_Blur_List_Panel;
	private HorizontalListView ll_B_Style_Panel, ll_B_Color_Panel, ll_B_Size_Panel, ll_B_Eraser_Panel;
	/**
	 * brush_Size_List is rebuilt by both the size and the eraser setup, with the same six
	 * thumbnails each time.
	 */
	private ArrayList<Integer> brush_Style_List,brush_Color_List,brush_Size_List; 
	private ArrayList<FrameModel> FrameList;
	private FrameAdapter frameAdapter;
	private ArrayList<EffectModel> EffectList;
	private EffectAdapter effectAdapter;
	private BrushStyleAdapter brushStyleAdapter;
	private BrushColorAdapter brushColorAdapter;
	private BrushSizeAdapter brushSizeAdapter;
	private EraserSizeAdapter eraserSizeAdapter;
	private TextView tv_B_Style , tv_B_Color ,tv_B_Size,tv_B_Eraser;
	private StickerAdapter stickerAdapter;
	private GridView gvbubblelist,gvfontlist,gvcolorlist;
	private LinearLayout lybubblelist;
	/**
	 * Crop widget that takes the place of iv_ImageView while crop mode is open and always starts
	 * from originalBitmap.
	 */
	private CropImageView mCropView;
	/**
	 * Text view currently in edit mode, or null before any text is added.
	 */
	private CustomTextView mCurrentTextView;
	private InterstitialAd interstitialAd;

	 /**
	  * Width and height in pixels of each swatch cell in the text color grid.
	  */
	 private static int columnWidth = 80;
	 /**
	  * Snapshot of the working preview taken when vignette mode opens.
	  */
	 private Bitmap vignetteBitmap;
	    /**
	     * Resource id of the sticker tapped last in the sticker dialog.
	     */
	    private int stickerId;
	    /**
	     * Key of the last chosen effect, read by setFilteredImage; either "none" or a number
	     * string.
	     */
	    private String applyEffect;
	 	private Integer getCount;
	    /**
	     * Created in bindView but attached to fl_image_container only in brush mode; Clear swaps
	     * in a new instance.
	     */
	    private DrawingView drawingView;
	    /**
	     * Sticker currently in edit mode, or null; onTouch.removeBorder and the text callbacks
	     * switch it off.
	     */
	    private StickerView mCurrentView;
	    private boolean flagEffect = true;
	    // Default color matrix
	    public float[] mainMatrix = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
		/**
		 * Scratch canvas reused by the static loadBitmapFromView; each call replaces it.
		 */
		private static Canvas c;
		// Blur kernel
		float[] matrix_blur = new float[]{1/9f,1/9f,1/9f,1/9f,1/9f,1/9f,1/9f,1/9f,1/9f};
		
		private static double[][] SharpConfig = new double[][]
	    { 
	        { 0, -2,  0 }, 
	        { -2, 10, -2 }, 
	        { 0, -2,  0 } 
	    };
		
		// Sharpen kernel
		float[] matrix_sharpen = new float[]{0,-3,0,-3,15,-3,0,-3,0,};
		/**
		 * AdMob interstitial created in showAdmobFullAd; loadAdmobAd and showAdmobInterstitial use
		 * it, so it has to be created first.
		 */
		private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

		/**
		 * Asset font file names. The font grid is built from this same array, and a tapped grid
		 * position indexes it directly, so the two always line up.
		 */
		String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font9.ttf",
				"font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font20.ttf"};
		String[] bubbles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf", "font6.TTF", "font9.ttf",
				"font11.ttf", "font12.ttf", "font14.TTF", "font16.TTF", "font17.ttf", "font20.ttf"};
		/**
		 * Last color tapped in the text color grid.
		 */
		private int mPickedColor = -1;
		/**
		 * Alignment cycle state for the text dialog. It is a field, so the cycle carries on from
		 * where it stopped when the dialog is opened again.
		 */
		private int w = 0;
		/**
		 * Sticker and text views added to fl_Main, in the order they were added; the onTop
		 * callbacks move an entry to the end.
		 */
		private ArrayList<View> mStickers = new ArrayList<>();
		/**
		 * Blur radius passed to BlurBuilder. Blur mode opens with the current value, 15 before the
		 * seekbar is touched, and the seekbar sets it to progress + 1, so it is never below 1.
		 */
		private int blurRadious = 15;
	    
	/**
	 * Inflates the layout, wires every view through bindView, then creates the AdMob interstitial
	 * and starts loading it. showAdmobFullAd must come before loadAdmobAd because the load uses
	 * the object it creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_edit, container, false);
		bindView();
		
		showAdmobFullAd();
		loadAdmobAd();
		return rootview;
	}

	/**
	 * Looks up and wires every view once per inflated layout. Order matters in places: the
	 * temperature table is filled first, setImageView needs both image views already found, and
	 * each list setup needs its list view found before the adapter is set.
	 */
	private void bindView() {
		// Appends the temperature rows to the static Glob.tmpArray, which doTemperature indexes by
		// seekbar progress.
		setTempratureData();
		tv_Edit_Title = (TextView)rootview.findViewById(R.id.tv_Edit_Title);
		iv_Save = (ImageView)rootview.findViewById(R.id.iv_Save);
		iv_Back = (ImageView)rootview.findViewById(R.id.iv_Back);
		iv_Back.setOnClickListener(this);
		iv_Save.setOnClickListener(this);
		
		//Compare Image
        tv_Compare= (TextView)rootview.findViewById(R.id.tv_Compare);
        // Compare stays hidden until the effect, adjust or HDR mode shows it.
        tv_Compare.setVisibility(View.GONE);
   
        // Press-and-hold compare: while the finger is down, the committed image covers the
        // preview, and lifting hides it again. The listener reads iv_ImageView_Compare only at
        // touch time, after bindView has assigned it below.
        tv_Compare.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                      switch (event.getAction()){
                      case MotionEvent.ACTION_DOWN:
                      iv_ImageView_Compare.setVisibility(View.VISIBLE);
                      break;
                 case MotionEvent.ACTION_UP:
                  iv_ImageView_Compare.setVisibility(View.GONE);
                   break;
                 default:
                   // Any other action, such as a move, is left unconsumed.
                   return false;
                      }
                      return true;
               }
        });
		
		iv_ImageView_Compare= (ImageView)rootview.findViewById(R.id.iv_ImageView_Compare);
		// Hidden by default; only the compare touch makes it visible.
		iv_ImageView_Compare.setVisibility(View.GONE);
		fl_Main = (RelativeLayout)rootview.findViewById(R.id.fl_Main);
		// Tapping the empty image area runs onClick, whose first step takes any sticker or text
		// out of edit mode.
		fl_Main.setOnClickListener(this); 
		
		
		fl_image_container = (FrameLayout)rootview.findViewById(R.id.fl_image_container);
		fl_image_container.setOnClickListener(this); 
		fl_image_container.setVisibility(View.VISIBLE);
		
		// Blur
		fl_Blur	= (FrameLayout)rootview.findViewById(R.id.fl_blur);
		
		iv_Blur_Image = (ImageView)rootview.findViewById(R.id.iv_Blur_Image);
		fl_Blur_Shape_Container1 = (FrameLayout)rootview.findViewById(R.id.fl_Blur_Shape_Container1);
		iv_Shape_Image1 = (PorterShapeImageView)rootview.findViewById(R.id.iv_Shape_Image1);
		
		fl_Blur_Shape_Container2 = (FrameLayout)rootview.findViewById(R.id.fl_Blur_Shape_Container2);
		iv_Shape_Image2= (PorterShapeImageView)rootview.findViewById(R.id.iv_Shape_Image2);
		
		fl_Blur_Shape_Container3 = (FrameLayout)rootview.findViewById(R.id.fl_Blur_Shape_Container3);
		iv_Shape_Image3 = (PorterShapeImageView)rootview.findViewById(R.id.iv_Shape_Image3);
		
		fl_Blur_Shape_Container4 = (FrameLayout)rootview.findViewById(R.id.fl_Blur_Shape_Container4);
		iv_Shape_Image4 = (PorterShapeImageView)rootview.findViewById(R.id.iv_Shape_Image4);
		
		fl_Blur_Shape_Container5 = (FrameLayout)rootview.findViewById(R.id.fl_Blur_Shape_Container5);
		iv_Shape_Image5= (PorterShapeImageView)rootview.findViewById(R.id.iv_Shape_Image5);
		
	      // Blur shape containers can be moved and scaled by touch
		fl_Blur_Shape_Container1.setOnTouchListener(new MultiTouchListener());  
		fl_Blur_Shape_Container2.setOnTouchListener(new MultiTouchListener());  
		fl_Blur_Shape_Container3.setOnTouchListener(new MultiTouchListener());  
		fl_Blur_Shape_Container4.setOnTouchListener(new MultiTouchListener());  
		fl_Blur_Shape_Container5.setOnTouchListener(new MultiTouchListener()); 
		
		
	      // The blur layer stays hidden until blur mode, where it takes the place of
	      // fl_Main_Image_Containrs.
	      fl_Blur.setVisibility(View.GONE);
		
		
		// FrameLayout to Add drawing View, Main Image..
		fl_Main_Image_Containrs = (FrameLayout)rootview.findViewById(R.id.fl_Main_Image_Containrs2);
		// Transparent, so that only the image and its layers show when this container is rendered.
		fl_Main_Image_Containrs.setBackgroundColor(Color.TRANSPARENT);
		
		iv_ImageView = (ImageView)rootview.findViewById(R.id.iv_ImageView);
		iv_ImageView_Vignette = (ImageViewVignette)rootview.findViewById(R.id.iv_ImageView_Vignette);
		// FIT_IF_BIGGER is the imagezoom display mode that shrinks an image to fit only when it is
		// larger than the view.
		iv_ImageView_Vignette.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		iv_ImageView.setVisibility(View.VISIBLE);
		iv_ImageView_Vignette.setVisibility(View.GONE);
		
		// Not attached yet; brush mode adds it to fl_image_container and Ok, Cancel or Clear
		// remove it.
		drawingView = new DrawingView(getActivity());
		iv_Frame = (ImageView)rootview.findViewById(R.id.iv_Frame);
		iv_Overlay = (ImageView)rootview.findViewById(R.id.iv_Overlay);
		// ImageView.setAlpha(int) takes 0 to 255, so overlay images draw at 100/255, about 39%
		// opacity, over the photo.
		iv_Overlay.setAlpha(100);
		
		// Runs only after iv_ImageView and iv_ImageView_Compare are found above, because it sets
		// images on both.
		setImageView();
		
		ll_Footer = (LinearLayout)rootview.findViewById(R.id.ll_Footer);
		ll_Effect = (LinearLayout)rootview.findViewById(R.id.ll_Effect);
		ll_Effect.setOnClickListener(this); 
		ll_Crop= (LinearLayout)rootview.findViewById(R.id.ll_Crop);
		ll_Crop.setOnClickListener(this); 
		ll_Adjust= (LinearLayout)rootview.findViewById(R.id.ll_Adjust);
		ll_Adjust.setOnClickListener(this); 
		ll_Text= (LinearLayout)rootview.findViewById(R.id.ll_Text);
		ll_Text.setOnClickListener(this); 
		ll_Sticker = (LinearLayout)rootview.findViewById(R.id.ll_Sticker);
		ll_Sticker.setOnClickListener(this); 
		ll_Frame = (LinearLayout)rootview.findViewById(R.id.ll_Frame);
		ll_Frame.setOnClickListener(this);
		
		
		// Blur
		ll_Blur = (LinearLayout)rootview.findViewById(R.id.ll_Blur);
		ll_Blur.setOnClickListener(this);
		
		ll_Hdr = (LinearLayout)rootview.findViewById(R.id.ll_Hdr);
		ll_Hdr.setOnClickListener(this);
		
		ll_Vignette = (LinearLayout)rootview.findViewById(R.id.ll_Vignette);
		ll_Vignette.setOnClickListener(this);

		ll_Overlay = (LinearLayout)rootview.findViewById(R.id.ll_Overlay);
		ll_Overlay.setOnClickListener(this);

		
		ll_Brush = (LinearLayout)rootview.findViewById(R.id.ll_Brush);
		ll_Brush.setOnClickListener(this);
		
		
		ll_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_List_Panel);
		hlv_effect_list = (HorizontalListView)rootview.findViewById(R.id.hlv_effect_list);
		// Starts hidden; the Effect footer button reveals it.
		hlv_effect_list.setVisibility(View.GONE);
		setEffectList();
		
		hlv_frame_list = (HorizontalListView)rootview.findViewById(R.id.hlv_frame_list);
		// Starts hidden; the Frame footer button reveals it.
		hlv_frame_list.setVisibility(View.GONE);
		setFrameList();
		
		ll_Crop_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Crop_Panel);
		ll_Crop_Panel.setVisibility(View.GONE);
		// Wires the crop panel buttons to onClick.
		cropBindView();
		ll_Bottom = (LinearLayout)rootview.findViewById(R.id.ll_Bottom);
		// ll_Bottom is the Cancel/Ok bar; manageLLFooterClick shows it when a mode opens.
		ll_Bottom.setVisibility(View.GONE);
		iv_Cancel = (ImageView)rootview.findViewById(R.id.iv_Cancel);
		iv_Cancel.setOnClickListener(this); 
		iv_Ok = (ImageView)rootview.findViewById(R.id.iv_Ok);
		iv_Ok.setOnClickListener(this); 
		iv_Brush_Undo = (ImageView)rootview.findViewById(R.id.iv_Brush_Undo);
		iv_Brush_Undo.setOnClickListener(this);
		iv_Brush_Clear = (ImageView)rootview.findViewById(R.id.iv_Brush_Clear);
		iv_Brush_Clear.setOnClickListener(this);
		
		//Adjustment Panel
		
		ll_Adjust_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Adjust_Panel);
		ll_Adjust_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Adjust_List_Panel);
		// Hidden until one of the four adjust sub-tabs is tapped.
		ll_Adjust_List_Panel.setVisibility(View.GONE);
		
		iv_Bright = (ImageView)rootview.findViewById(R.id.iv_bright);
		iv_Contrast = (ImageView)rootview.findViewById(R.id.iv_Contrast);
		iv_Saturation = (ImageView)rootview.findViewById(R.id.iv_Saturation);
		iv_Temprature = (ImageView)rootview.findViewById(R.id.iv_Temprature);	
		
		iv_Bright.setOnClickListener(this);
		iv_Contrast.setOnClickListener(this);
		iv_Saturation.setOnClickListener(this);
		iv_Temprature.setOnClickListener(this);
		
		// Brightness  // Contrast   // Saturation   // Temprature
		llll_Bright = (LinearLayout)rootview.findViewById(R.id.llll_Bright);
		llll_Contrast = (LinearLayout)rootview.findViewById(R.id.llll_Contrast);
		llll_Saturation = (LinearLayout)rootview.findViewById(R.id.llll_Saturation);
		llll_Temprature = (LinearLayout)rootview.findViewById(R.id.llll_Temprature);
		
		seek_Bright = (SeekBar)rootview.findViewById(R.id.seek_Bright); // Bright
		seek_Contrast = (SeekBar)rootview.findViewById(R.id.seek_Contrast);
		seek_Saturation = (SeekBar)rootview.findViewById(R.id.seek_Saturation);
		seek_Temprature = (SeekBar)rootview.findViewById(R.id.seek_Temprature);
		
		// All four adjust rows start hidden; each sub-tab shows only its own.
		llll_Bright.setVisibility(View.GONE);
		llll_Contrast.setVisibility(View.GONE);
		llll_Saturation.setVisibility(View.GONE);
		llll_Temprature.setVisibility(View.GONE);
	
		seek_Bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress + 150 goes into setBlackAndWhite, which subtracts 255, so the channel
				// offset is progress − 105: progress 0 darkens by 105, 105 leaves the image as is,
				// and 200 brightens by 95.
				setBlackAndWhite(iv_ImageView, progress+150);
			}
		});
		
		seek_Contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Raw progress becomes the red scale progress/255 in setContrast; progress 255
				// gives exactly 1.0.
				setContrast(iv_ImageView, progress);
			}
		});
		
		seek_Saturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress/256 is the saturation factor: 0 gives grey, 256 leaves color as is, and
				// higher values oversaturate.
				setSaturation((float)progress/256);
			}
		});
		
		seek_Temprature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress indexes the temperature table directly, so the seekbar maximum must
				// stay within the table; progress 18 is the neutral row (255, 255, 255).
				doTemperature(progress);
			}
		});
		
		//	iv_ImageView_Vignette
		
		ll_Vignette_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Vignette_Panel);
		seekBar_Vignette1 = (SeekBar)rootview.findViewById(R.id.seekBar_Vignette1);
		seekBar_Vignette2 = (SeekBar)rootview.findViewById(R.id.seekBar_Vignette2);
		// Both vignette bars share this fragment's onProgressChanged, which tells them apart by
		// view id.
		seekBar_Vignette1.setOnSeekBarChangeListener(this);
		seekBar_Vignette2.setOnSeekBarChangeListener(this);
		
		// Brush Panel
		
	    ll_Brush_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Brush_Panel);
	    ll_Brush_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Brush_List_Panel);
	    // Hidden until one of the four brush tabs is tapped.
	    ll_Brush_List_Panel.setVisibility(View.GONE);
	    
	    tv_B_Style = (TextView)rootview.findViewById(R.id.tv_B_Style);
	    tv_B_Color = (TextView)rootview.findViewById(R.id.tv_B_Color);
	    tv_B_Size = (TextView)rootview.findViewById(R.id.tv_B_Size);
	    tv_B_Eraser = (TextView)rootview.findViewById(R.id.tv_B_Eraser);
	    
	    tv_B_Style.setOnClickListener(this);
	    tv_B_Color.setOnClickListener(this);
	    tv_B_Size.setOnClickListener(this);
	    tv_B_Eraser.setOnClickListener(this);
	    
	    ll_B_Style_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_B_Style_Panel);
	    ll_B_Color_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_B_Coler_Panel);
	    ll_B_Size_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_B_Size_Panel);
	    ll_B_Eraser_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_B_Eraser_Panel);
	    
	    // Each brush tab later shows exactly one of these four lists.
	    ll_B_Style_Panel.setVisibility(View.GONE);
	    ll_B_Color_Panel.setVisibility(View.GONE);
	    ll_B_Size_Panel.setVisibility(View.GONE);
	    ll_B_Eraser_Panel.setVisibility(View.GONE);
	    
	    setBrushStyleList();
	    setBrushColorList();
	    setBrushSizeList();
	    setBrushEraserList();
	
	    // Overlays: ll_Lens_Flare , ll_Light_Leak ,ll_Scratch, ll_Grunge
	    
	    ll_Overlay_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Overlay_Panel); 
	    ll_Overlay_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Overlay_List_Panel);
	    // Hidden until one of the four overlay tabs is tapped.
	    ll_Overlay_List_Panel.setVisibility(View.GONE);
	    
	    ll_Lens_Flare = (LinearLayout)rootview.findViewById(R.id.ll_Lens_Flare);
	    ll_Light_Leak = (LinearLayout)rootview.findViewById(R.id.ll_Light_Leak);	    
	    ll_Scratch = (LinearLayout)rootview.findViewById(R.id.ll_Scratch);	    
	    ll_Grunge = (LinearLayout)rootview.findViewById(R.id.ll_Grunge);
	    
	    ll_Lens_Flare.setOnClickListener(this);
	    ll_Light_Leak.setOnClickListener(this);
	    ll_Scratch.setOnClickListener(this);
	    ll_Grunge.setOnClickListener(this);
	    
	    ll_Lens_Flare_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_Lens_Flare_Panel);
	    ll_Light_Leak_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_Light_Leak_Panel);
	    ll_Scratch_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_Scratch_Panel);
	    ll_Grunge_Panel = (HorizontalListView)rootview.findViewById(R.id.ll_Grunge_Panel);
	    
	    ll_Lens_Flare_Panel.setVisibility(View.GONE);
	    ll_Light_Leak_Panel.setVisibility(View.GONE);
	    ll_Scratch_Panel.setVisibility(View.GONE);
	    ll_Grunge_Panel.setVisibility(View.GONE);
	    
	    // Each call replaces overlayAdapter and overlayList, so after these four the fields hold
	    // the grunge list; tapping an overlay tab rebuilds its own list so the fields match the
	    // panel on show.
	    setLensFlareList();
	    setLightLeakList();
	    setScratchList();
	    setGrungeList();
	    
	    // Blur Panel
	    
	    ll_Blur_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Blur_Panel);
	    iv_Blur_Shape_1 = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape_1);
	    iv_Blur_Shape_2 = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape_2);
	    iv_Blur_Shape_3 = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape_3);
	    iv_Blur_Shape_4 = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape_4);
	    iv_Blur_Shape_5 = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape_5);
	    
	    iv_Blur_Shape_1.setOnClickListener(this);
	    iv_Blur_Shape_2.setOnClickListener(this);
	    iv_Blur_Shape_3.setOnClickListener(this);
	    iv_Blur_Shape_4.setOnClickListener(this);
	    iv_Blur_Shape_5.setOnClickListener(this);
	    
	    
	    ll_Blur_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Blur_List_Panel);    
	    // Hidden until a blur shape is picked.
	    ll_Blur_List_Panel.setVisibility(View.GONE); 
	    
	    iv_Blur_Shape = (ImageView)rootview.findViewById(R.id.iv_Blur_Shape);
	    seek_Image_Blur = (SeekBar)rootview.findViewById(R.id.seek_Image_Blur);
	    seek_Image_Blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	 		
	 		@Override
	 		public void onStopTrackingTouch(SeekBar seekBar) {  
	 			
	 		}
	 		@Override
	 		public void onStartTrackingTouch(SeekBar seekBar) {
	 			
	 		}
	 		@Override
	 		public void onProgressChanged(SeekBar seekBar, int progress,
	 				boolean fromUser) {
	 			// Adding 1 keeps the radius at least 1 at progress 0.
	 			blurRadious=progress+1;
	 			// Every progress tick blurs the whole originalBitmap again on the UI thread, since
	 			// seekbar callbacks arrive there.
	 			iv_Blur_Image.setImageBitmap(BlurBuilder.blur(getActivity(),originalBitmap,blurRadious));
	 			
	 		}
	 	});
	    
	    // Hdr Panel
	    
	    ll_Hdr_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Hdr_Panel);
	    // Holds the glow and sharpen rows, only one of which the tabs show at a time.
	    ll_Hdr_List_Panel = (LinearLayout)rootview.findViewById(R.id.ll_Hdr_List_Panel);
	    
	    //textview
	    tv_Glow = (TextView) rootview.findViewById(R.id.tv_Glow);
	    tv_Sharpen = (TextView) rootview.findViewById(R.id.tv_Sharpen);
	    tv_Glow.setOnClickListener(this);
	    tv_Sharpen.setOnClickListener(this);
	    
	    ll_Seek_Glow = (LinearLayout)rootview.findViewById(R.id.ll_Seek_Glow);
	    ll_Seek_Edge = (LinearLayout)rootview.findViewById(R.id.ll_Seek_Edge);
	    
	    // Both HDR rows start hidden until Glow or Sharpen is tapped.
	    ll_Seek_Glow.setVisibility(View.GONE);
	    ll_Seek_Edge.setVisibility(View.GONE);
	    
	    // Hdr Panel Seekbar
	    
	    seek_Glow = (SeekBar)rootview.findViewById(R.id.seek_Glow);
	    seek_Sharpen = (SeekBar)rootview.findViewById(R.id.seek_Sharpen);
	    
	    //SeekBar for Hdr Panel Glow
	    	    
	    seek_Glow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	 		
	 		@Override
	 		public void onStopTrackingTouch(SeekBar seekBar) {  
	 			
	 		}
	 		@Override
	 		public void onStartTrackingTouch(SeekBar seekBar) {
	 			
	 		}
	 		@Override
	 		public void onProgressChanged(SeekBar seekBar, int progress,
	 				boolean fromUser) {
	 			// Maps progress to an equal gain on R, G and B of (progress + 250)/255: 0 gives
	 			// 250/255 ≈ 0.98, 5 gives exactly 1, and 50 gives about 1.18.
	 			highlight(progress+250); 
	 				 			
	 		}
	 	});
	    
	    seek_Sharpen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	 		
	 		@Override
	 		public void onStopTrackingTouch(SeekBar seekBar) { 
	 			// Sharpening runs only when the finger lifts, and always from originalBitmap, so
	 			// repeated drags do not stack; progress + 1 keeps the center weight at least 1.
	 			iv_ImageView.setImageBitmap(createBitmap_convolve(originalBitmap,seek_Sharpen.getProgress()+1));
	 				
	 		}
	 		@Override
	 		public void onStartTrackingTouch(SeekBar seekBar) {
	 			
	 		}
	 		@Override
	 		public void onProgressChanged(SeekBar seekBar, int progress,
	 				boolean fromUser) {
	 				 			
	 		}
	 	});	   
	    
	    	  
	}
	 /**
	  * Scales R, G and B equally by temp/255 and leaves alpha alone; values above 255 brighten.
	  * The new filter replaces whatever filter iv_ImageView had.
	  */
	 public void highlight(float temp) {
	        
	        ColorMatrix colorMatrix = new ColorMatrix();
	        colorMatrix.set(new float[] { 
	           temp / 255, 0, 0, 0, 0, 
 0,           temp / 255, 0, 0, 0, 
0, 0,          temp / 255, 0, 0, 
 0, 0, 0,  1, 0 
 });
	        
	        iv_ImageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
	        
	    }
	
	// Frame List
	private void setFrameList() {
		// Fills FrameList, then binds it to the frame strip through FrameAdapter.
		setArraylistForFrame();
		frameAdapter = new FrameAdapter(getActivity(), FrameList);
		hlv_frame_list.setAdapter(frameAdapter);
		hlv_frame_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped cell as selected and redraws the strip so the highlight moves.
				frameAdapter.setSelectedPosition(position);
				frameAdapter.notifyDataSetChanged();
				// Position 0 is the "none" entry; resource 0 clears the frame image instead of
				// loading one.
				if(position==0)
				{
					iv_Frame.setImageResource(0);
				}
				else
				{
					iv_Frame.setImageResource(FrameList.get(position).getFrmId());
				}
			}
		});
	}

	// Set Arraylist for Frame List Data
	
	private void setArraylistForFrame() {
		// Entry 0 must stay the "none" entry, because the click handler treats position 0 as
		// removing the frame.
		FrameList = new ArrayList<>();
		FrameList.add(new FrameModel(R.drawable.ic_panel_none,R.drawable.ic_panel_none));
		FrameList.add(new FrameModel(R.drawable.tframe0,R.drawable.frame0));
		FrameList.add(new FrameModel(R.drawable.tframe1,R.drawable.frame1));
		FrameList.add(new FrameModel(R.drawable.tframe2,R.drawable.frame2));
		FrameList.add(new FrameModel(R.drawable.tframe3,R.drawable.frame3));
		FrameList.add(new FrameModel(R.drawable.tframe4,R.drawable.frame4));
		FrameList.add(new FrameModel(R.drawable.tframe5,R.drawable.frame5));
		FrameList.add(new FrameModel(R.drawable.tframe6,R.drawable.frame6));
		FrameList.add(new FrameModel(R.drawable.tframe7,R.drawable.frame7));
		FrameList.add(new FrameModel(R.drawable.tframe8,R.drawable.frame8));
		FrameList.add(new FrameModel(R.drawable.tframe9,R.drawable.frame9));
		FrameList.add(new FrameModel(R.drawable.tframe10,R.drawable.frame10));
		FrameList.add(new FrameModel(R.drawable.tframe11,R.drawable.frame11));
		FrameList.add(new FrameModel(R.drawable.tframe12,R.drawable.frame12));
		FrameList.add(new FrameModel(R.drawable.tframe13,R.drawable.frame13));
		FrameList.add(new FrameModel(R.drawable.tframe14,R.drawable.frame14));
		FrameList.add(new FrameModel(R.drawable.tframe15,R.drawable.frame15));
	}

	/**
	 * Takes the picked image from Glob.selectedImageBitmap as the committed originalBitmap and
	 * shows it in both the working view and the compare view.
	 */
	private void setImageView() {
		
		originalBitmap =  Glob.selectedImageBitmap;
		iv_ImageView.setImageBitmap(originalBitmap);
		iv_ImageView_Compare.setImageBitmap(originalBitmap);
		
	}

		/**
		 * Builds the grunge list into the shared overlayList and overlayAdapter fields and binds
		 * it to its panel; a tap shows the chosen image on iv_Overlay at the reduced alpha set in
		 * bindView.
		 */
		private void setGrungeList() { 
			arrayListForGrungeOverlay();
			overlayAdapter = new OverlayAdapter(getActivity(), overlayList);
			ll_Grunge_Panel.setAdapter(overlayAdapter);
			ll_Grunge_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					// Reads the shared fields rather than locals, so it indexes whichever overlay
					// list was built last.
					overlayAdapter.setSelectedPosition(position);
					overlayAdapter.notifyDataSetChanged();
					iv_Overlay.setImageResource(overlayList.get(position).getFrmId());
				}
			});
		}  

		// Set Arraylist for Grunge Data
		
		private void arrayListForGrungeOverlay() {
			overlayList = new ArrayList<FrameModel>();
			overlayList.add(new FrameModel(R.drawable.text_thum1,R.drawable.text1));
			overlayList.add(new FrameModel(R.drawable.text_thum2,R.drawable.text2));
			overlayList.add(new FrameModel(R.drawable.text_thum3,R.drawable.text3));
			overlayList.add(new FrameModel(R.drawable.text_thum4,R.drawable.text4));
			overlayList.add(new FrameModel(R.drawable.text_thum5,R.drawable.text5));
			overlayList.add(new FrameModel(R.drawable.text_thum6,R.drawable.text6));
			overlayList.add(new FrameModel(R.drawable.text_thum7,R.drawable.text7));
			overlayList.add(new FrameModel(R.drawable.text_thum8,R.drawable.text8));
			overlayList.add(new FrameModel(R.drawable.text_thum9,R.drawable.text9));
			overlayList.add(new FrameModel(R.drawable.text_thum10,R.drawable.text10));
			overlayList.add(new FrameModel(R.drawable.text_thum11,R.drawable.text11));
			overlayList.add(new FrameModel(R.drawable.text_thum12,R.drawable.text12));
			overlayList.add(new FrameModel(R.drawable.text_thum13,R.drawable.text13));
			overlayList.add(new FrameModel(R.drawable.text_thum14,R.drawable.text14));
			overlayList.add(new FrameModel(R.drawable.text_thum15,R.drawable.text15));
		}
	
		/**
		 * Same pattern as the grunge list, for the scratch images.
		 */
		private void setScratchList() { 
			arrayListForScratchOverlay();
			overlayAdapter = new OverlayAdapter(getActivity(), overlayList);
			ll_Scratch_Panel.setAdapter(overlayAdapter);
			ll_Scratch_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					overlayAdapter.setSelectedPosition(position);
					overlayAdapter.notifyDataSetChanged();
					iv_Overlay.setImageResource(overlayList.get(position).getFrmId());
					
					
				}
			});
		}  

		// Set Arraylist for Scratch Data
		
		private void arrayListForScratchOverlay() {
			// Fourteen scratch entries; unlike the frame list there is no "none" entry at position
			// 0.
			overlayList = new ArrayList<FrameModel>();
			overlayList.add(new FrameModel(R.drawable.st1,R.drawable.s1));
			overlayList.add(new FrameModel(R.drawable.st2,R.drawable.s2));
			overlayList.add(new FrameModel(R.drawable.st3,R.drawable.s3));
			overlayList.add(new FrameModel(R.drawable.st4,R.drawable.s4));
			overlayList.add(new FrameModel(R.drawable.st5,R.drawable.s5));
			overlayList.add(new FrameModel(R.drawable.st6,R.drawable.s6));
			overlayList.add(new FrameModel(R.drawable.st7,R.drawable.s7));
			overlayList.add(new FrameModel(R.drawable.st8,R.drawable.s8));
			overlayList.add(new FrameModel(R.drawable.st9,R.drawable.s9));
			overlayList.add(new FrameModel(R.drawable.st10,R.drawable.s10));
			overlayList.add(new FrameModel(R.drawable.st11,R.drawable.s11));
			overlayList.add(new FrameModel(R.drawable.st12,R.drawable.s12));
			overlayList.add(new FrameModel(R.drawable.st13,R.drawable.s13));
			overlayList.add(new FrameModel(R.drawable.st14,R.drawable.s14));
		}
		
		/**
		 * Same pattern as the grunge list, for the light leak images.
		 */
		private void setLightLeakList() {
			arrayListForLightLeakOverlay();
			overlayAdapter = new OverlayAdapter(getActivity(), overlayList);
			ll_Light_Leak_Panel.setAdapter(overlayAdapter);
			ll_Light_Leak_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					overlayAdapter.setSelectedPosition(position);
					overlayAdapter.notifyDataSetChanged();
					// Position 0 is the "none" entry; resource 0 clears the overlay, as frames do.
					if(position==0)
					{
						iv_Overlay.setImageResource(0);
					}
					else
					{
						iv_Overlay.setImageResource(overlayList.get(position).getFrmId());
					}
					
					
				}
			});
		}

		// Set Arraylist for Light Leak Data
		
		private void arrayListForLightLeakOverlay() {
			overlayList = new ArrayList<FrameModel>();
			overlayList.add(new FrameModel(R.drawable.ic_panel_none,R.drawable.ic_panel_none));
			overlayList.add(new FrameModel(R.drawable.gt1,R.drawable.g1));
			overlayList.add(new FrameModel(R.drawable.gt2,R.drawable.g2));
			overlayList.add(new FrameModel(R.drawable.gt3,R.drawable.g3));
			overlayList.add(new FrameModel(R.drawable.gt4,R.drawable.g4));
			overlayList.add(new FrameModel(R.drawable.gt5,R.drawable.g5));
			overlayList.add(new FrameModel(R.drawable.gt6,R.drawable.g6));
			overlayList.add(new FrameModel(R.drawable.gt7,R.drawable.g7));
			overlayList.add(new FrameModel(R.drawable.gt8,R.drawable.g8));
			overlayList.add(new FrameModel(R.drawable.gt9,R.drawable.g9));
			overlayList.add(new FrameModel(R.drawable.gt10,R.drawable.g10));
			overlayList.add(new FrameModel(R.drawable.gt11,R.drawable.g11));
			overlayList.add(new FrameModel(R.drawable.gt12,R.drawable.g12));
			overlayList.add(new FrameModel(R.drawable.gt13,R.drawable.g13));
			overlayList.add(new FrameModel(R.drawable.gt14,R.drawable.g14));
			overlayList.add(new FrameModel(R.drawable.gt15,R.drawable.g15));
		}

		// Set Lens_flare List
		
		private void setLensFlareList() {
			// Same pattern as the grunge list, for the lens flare images.
			arrayListForLensFlareOverlay();
			overlayAdapter = new OverlayAdapter(getActivity(), overlayList);
			ll_Lens_Flare_Panel.setAdapter(overlayAdapter);
			ll_Lens_Flare_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					overlayAdapter.setSelectedPosition(position);
					overlayAdapter.notifyDataSetChanged();
					iv_Overlay.setImageResource(overlayList.get(position).getFrmId());
					
					
				}
			});
		}

		// Set Arraylist for Lens Flare Data
		private void arrayListForLensFlareOverlay() {
			overlayList = new ArrayList<FrameModel>();
			overlayList.add(new FrameModel(R.drawable.lens_thum1,R.drawable.lens1));
			overlayList.add(new FrameModel(R.drawable.lens_thum2,R.drawable.lens2));
			overlayList.add(new FrameModel(R.drawable.lens_thum3,R.drawable.lens3));
			overlayList.add(new FrameModel(R.drawable.lens_thum4,R.drawable.lens4));
			overlayList.add(new FrameModel(R.drawable.lens_thum5,R.drawable.lens5));
			overlayList.add(new FrameModel(R.drawable.lens_thum6,R.drawable.lens6));
			overlayList.add(new FrameModel(R.drawable.lens_thum7,R.drawable.lens7));
			overlayList.add(new FrameModel(R.drawable.lens_thum8,R.drawable.lens8));
			overlayList.add(new FrameModel(R.drawable.lens_thum9,R.drawable.lens9));
			overlayList.add(new FrameModel(R.drawable.lens_thum10,R.drawable.lens10));
			overlayList.add(new FrameModel(R.drawable.lens_thum11,R.drawable.lens11));
			overlayList.add(new FrameModel(R.drawable.lens_thum12,R.drawable.lens12));
		}

		/**
		 * Position i selects DrawingView style i + 1 for positions 0 to 5; any other position only
		 * moves the highlight.
		 */
		private void setBrushStyleList() {
			arrayListForBrushStyle();
			brushStyleAdapter = new BrushStyleAdapter(getActivity(), brush_Style_List);
			ll_B_Style_Panel.setAdapter(brushStyleAdapter);
			ll_B_Style_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					 brushStyleAdapter.setSelectedPosition(position);
					 brushStyleAdapter.notifyDataSetChanged();
					 
					 if(position==0)
					 {
						 drawingView.setStyle1();
					 }
					 
					 else if(position==1)
					 {
						 drawingView.setStyle2();
					 }
					 
					 else if(position==2)
					 {
						 drawingView.setStyle3();
					 }
					 else if(position==3)
					 {
						 drawingView.setStyle4();
					 }
					 else if(position==4)
					 {
						 drawingView.setStyle5();
					 }
					 else if(position==5)
					 {
						 drawingView.setStyle6();
					 }
					 
				}
			});
		}
		
		
		/**
		 * The tapped position itself, not a color value, goes to setPaintColor, so DrawingView
		 * decides which color each of the 15 positions means; reordering brush_Color_List changes
		 * only the thumbnails.
		 */
		private void setBrushColorList() {
			arrayListForBrushColor();
			brushColorAdapter = new BrushColorAdapter(getActivity(), brush_Color_List);
			ll_B_Color_Panel.setAdapter(brushColorAdapter);
			ll_B_Color_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					 brushColorAdapter.setSelectedPosition(position);
					 brushColorAdapter.notifyDataSetChanged();
					 drawingView.setPaintColor(position);
				}
			});
		} 
		
		
		/**
		 * Maps positions 0 to 5 to stroke sizes 2, 6, 10, 15, 20 and 25; the thumbnails b6 down to
		 * b1 only label the cells.
		 */
		private void setBrushSizeList() {
			arrayListForBrushSize();
			brushSizeAdapter = new BrushSizeAdapter(getActivity(), brush_Size_List);
			ll_B_Size_Panel.setAdapter(brushSizeAdapter);
			ll_B_Size_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					 brushSizeAdapter.setSelectedPosition(position);
					 brushSizeAdapter.notifyDataSetChanged();
					 
					 if(position==0)
					 {
						 drawingView.setBrushSize(2);
					 }
					 else if(position==1)
					 {
						 drawingView.setBrushSize(6);
					 }
					 
					 else if(position==2)
					 {
						 drawingView.setBrushSize(10);
					 }
					 
					 else if(position==3)
					 {
						 drawingView.setBrushSize(15);
					 }
					 
					 else if(position==4)
					 {
						 drawingView.setBrushSize(20);
					 }
					 
					 else if(position==5)
					 {
						 drawingView.setBrushSize(25);
					 }
				}
			});
		}
		
		/**
		 * Uses the same size table as the brush; the eraser tab has already switched DrawingView
		 * into erase mode, so the size applies to erasing.
		 */
		private void setBrushEraserList() {
			arrayListForBrushEraser();
			eraserSizeAdapter = new EraserSizeAdapter(getActivity(), brush_Size_List);
			ll_B_Eraser_Panel.setAdapter(eraserSizeAdapter);
			ll_B_Eraser_Panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					eraserSizeAdapter.setSelectedPosition(position);
					eraserSizeAdapter.notifyDataSetChanged();
					 
					 if(position==0)
					 {
						 drawingView.setBrushSize(2);
					 }
					 else if(position==1)
					 {
						 drawingView.setBrushSize(6);
					 }
					 
					 else if(position==2)
					 {
						 drawingView.setBrushSize(10);
					 }
					 
					 else if(position==3)
					 {
						 drawingView.setBrushSize(15);
					 }
					 
					 else if(position==4)
					 {
						 drawingView.setBrushSize(20);
					 }
					 
					 else if(position==5)
					 {
						 drawingView.setBrushSize(25);
					 }
				}
			});
		}

		// Eraser
		
		private void arrayListForBrushEraser() {
			// Reassigns the same field as arrayListForBrushSize, with identical contents.
			brush_Size_List = new ArrayList<Integer>();
			brush_Size_List.add(R.drawable.b6);
			brush_Size_List.add(R.drawable.b5);
			brush_Size_List.add(R.drawable.b4);
			brush_Size_List.add(R.drawable.b3);
			brush_Size_List.add(R.drawable.b2);
			brush_Size_List.add(R.drawable.b1);
		}

		// BrushSize List
		
		private void arrayListForBrushSize() {
			brush_Size_List = new ArrayList<Integer>();
			brush_Size_List.add(R.drawable.b6);
			brush_Size_List.add(R.drawable.b5);
			brush_Size_List.add(R.drawable.b4);
			brush_Size_List.add(R.drawable.b3);
			brush_Size_List.add(R.drawable.b2);
			brush_Size_List.add(R.drawable.b1);
		}

		private void arrayListForBrushStyle() {
		
			brush_Style_List = new ArrayList<Integer>();
			brush_Style_List.add(R.drawable.brush1);
			brush_Style_List.add(R.drawable.brush2);
			brush_Style_List.add(R.drawable.brush3);
			brush_Style_List.add(R.drawable.brush4);
			brush_Style_List.add(R.drawable.brush5);
			brush_Style_List.add(R.drawable.brush6);
		}
		
		  
		private void arrayListForBrushColor() {
			
			brush_Color_List = new ArrayList<Integer>();
			brush_Color_List.add(R.drawable.a1);
			brush_Color_List.add(R.drawable.a2);
			brush_Color_List.add(R.drawable.a3);
			brush_Color_List.add(R.drawable.a4);
			brush_Color_List.add(R.drawable.a5);
			brush_Color_List.add(R.drawable.a6);
			brush_Color_List.add(R.drawable.a7);
			brush_Color_List.add(R.drawable.a8);
			brush_Color_List.add(R.drawable.a9);
			brush_Color_List.add(R.drawable.a10);
			brush_Color_List.add(R.drawable.a11);
			brush_Color_List.add(R.drawable.a12);
			brush_Color_List.add(R.drawable.a13);
			brush_Color_List.add(R.drawable.a14);
			brush_Color_List.add(R.drawable.a15);
		}

		
	// set brightness
	private void setBlackAndWhite(ImageView iv,int value) {
		// mainMatrix is a 4x5 row-major color matrix: slots 0, 6, 12 and 18 scale R, G, B and A,
		// and slots 4, 9 and 14 hold the R, G and B offsets. For example, value 200 gives 200 −
		// 255 = −55 on all three.
		float bright=value-255;// brightness offset added to each color channel
		mainMatrix[4] = bright;
		mainMatrix[9]= bright;
		mainMatrix[14] = bright;
		// A fresh filter is built from the shared matrix, so scales left there by setContrast or
		// doTemperature stay in effect, and it replaces any other filter on the view.
		ColorFilter cf = new ColorMatrixColorFilter(mainMatrix);
		iv.setColorFilter(cf);

	
	}

	//Set contrast
	private void setContrast(ImageView iv,int val) {
		// Slots 0, 6 and 12 scale red, green and blue alike; for example val 128 gives 128/255 ≈ 0.50.
		float value = val/255f;
		mainMatrix[0] = value;
		mainMatrix[6] = value;
		mainMatrix[12] = value;
		ColorFilter cf = new ColorMatrixColorFilter(mainMatrix);
		iv.setColorFilter(cf);
		
	}

	/**
	 * Builds its own ColorMatrix and ignores mainMatrix, so the result replaces any brightness,
	 * contrast or temperature filter on iv_ImageView.
	 */
	private void setSaturation(float settingSat) {

		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(settingSat);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		iv_ImageView.setColorFilter(f);

	}
	
	/**
	 * Every crop button goes to onClick, where its id picks a crop mode, a rotation, Done or
	 * Cancel.
	 */
	private void cropBindView() {
		
		mCropView = (CropImageView) rootview.findViewById(R.id.cropImageView);

        rootview.findViewById(R.id.buttonDone).setOnClickListener(this);
        rootview.findViewById(R.id.buttonCancel).setOnClickListener(this);
        rootview.findViewById(R.id.buttonFitImage).setOnClickListener(this);
        rootview.findViewById(R.id.button1_1).setOnClickListener(this);
        rootview.findViewById(R.id.button3_4).setOnClickListener(this);
        rootview.findViewById(R.id.button4_3).setOnClickListener(this);
        rootview.findViewById(R.id.button9_16).setOnClickListener(this);
        rootview.findViewById(R.id.button16_9).setOnClickListener(this);
        rootview.findViewById(R.id.buttonFree).setOnClickListener(this);
        rootview.findViewById(R.id.buttonRotateLeft).setOnClickListener(this);
        rootview.findViewById(R.id.buttonRotateRight).setOnClickListener(this);
        rootview.findViewById(R.id.buttonCustom).setOnClickListener(this);
        rootview.findViewById(R.id.buttonCircle).setOnClickListener(this);
	}

	/**
	 * Binds the effect strip; a tap moves the highlight and applies the matching effect at once to
	 * iv_ImageView.
	 */
	private void setEffectList() {

		setArraylistForEffect();
		effectAdapter = new EffectAdapter(getActivity(), EffectList);
		hlv_effect_list.setAdapter(effectAdapter);
		hlv_effect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				effectAdapter.setSelectedPosition(position);
				effectAdapter.notifyDataSetChanged();
				// Positions map to effect keys out of numeric order: for example position 3 gives
				// "4", position 15 gives "3" and position 18 gives "13". The labels come from
				// setArraylistForEffect in the same position order.
				if (position == 0) {
					callToeffect("none");
				} else if (position == 1) {
					callToeffect("1");
				} else if (position == 2) {
					callToeffect("2");
				} else if (position == 3) {
					callToeffect("4");
				} else if (position == 4) {
					callToeffect("5");
				} else if (position == 5) {
					callToeffect("6");
				} else if (position == 6) {
					callToeffect("7");
				} else if (position == 7) {
					callToeffect("9");
				} else if (position == 8) {
					callToeffect("10");
				} else if (position == 9) {
					callToeffect("12");
				} else if (position == 10) {
					callToeffect("14");
				} else if (position == 11) {
					callToeffect("15");
				} else if (position == 12) {
					callToeffect("16");
				} else if (position == 13) {
					callToeffect("17");
				} else if (position == 14) {
					callToeffect("18");
				} else if (position == 15) {
					callToeffect("3");
				} else if (position == 16) {
					callToeffect("8");
				} else if (position == 17) {
					callToeffect("11");
				} else if (position == 18) {
					callToeffect("13");
				}
				 
				
				
			}
		});
		
	}

	/**
	 * Nineteen entries, one per position handled in setEffectList; all share one thumbnail and
	 * differ only in label.
	 */
	private void setArraylistForEffect() {
		EffectList = new ArrayList<EffectModel>();
		EffectList.add(new EffectModel( getResources().getString(R.string.original),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.grey),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.sepia),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.akkao),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.old),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.moon),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.blue),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.charm),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.happy),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.candy),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.smoky),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.green),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.toon),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.moonrise),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.midnight),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.bloom),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.gold),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.happy),R.drawable.effect_thumb));
		EffectList.add(new EffectModel(getResources().getString(R.string.smoky), R.drawable.effect_thumb));
		
		
	}
	
	/**
	 * Stores the key and applies it at once; the crop, Cancel and Ok paths call it with "none" to
	 * reset the preview.
	 */
	public void callToeffect(String efct){
		applyEffect=efct;
			setFilteredImage();
		
	}
	
	/**
	 * Sends the stored key to the matching Effects method for iv_ImageView. A key with no branch
	 * does nothing, and a null key would throw because equals is called on it.
	 */
	private void setFilteredImage() {
		if (applyEffect.equals("none"))
			Effects.applyEffectNone(iv_ImageView);
		else if (applyEffect.equals("1"))
			Effects.applyEffect1(iv_ImageView);
		else if (applyEffect.equals("2"))
			Effects.applyEffect2(iv_ImageView);
		else if (applyEffect.equals("3"))
			Effects.applyEffect3(iv_ImageView);
		else if (applyEffect.equals("4"))
			Effects.applyEffect4(iv_ImageView);
		else if (applyEffect.equals("5"))
			Effects.applyEffect5(iv_ImageView);
		else if (applyEffect.equals("6"))
			Effects.applyEffect6(iv_ImageView);
		else if (applyEffect.equals("7"))
			Effects.applyEffect7(iv_ImageView);
		else if (applyEffect.equals("8"))
			Effects.applyEffect8(iv_ImageView);
		else if (applyEffect.equals("9"))
			Effects.applyEffect9(iv_ImageView);
		else if (applyEffect.equals("10"))
			Effects.applyEffect10(iv_ImageView);
		else if (applyEffect.equals("11"))
			Effects.applyEffect11(iv_ImageView);
		else if (applyEffect.equals("12"))
			Effects.applyEffect12(iv_ImageView);
		else if (applyEffect.equals("13"))
			Effects.applyEffect13(iv_ImageView);
		else if (applyEffect.equals("14"))
			Effects.applyEffect14(iv_ImageView);
		else if (applyEffect.equals("15"))
			Effects.applyEffect15(iv_ImageView);
		else if (applyEffect.equals("16"))
			Effects.applyEffect16(iv_ImageView);
		else if (applyEffect.equals("17"))
			Effects.applyEffect17(iv_ImageView);
		else if (applyEffect.equals("18"))
			Effects.applyEffect18(iv_ImageView);
		else if (applyEffect.equals("19"))
			Effects.applyEffect19(iv_ImageView);
		else if (applyEffect.equals("20"))
			Effects.applyEffect20(iv_ImageView);
		else if (applyEffect.equals("21"))
			Effects.applyEffect21(iv_ImageView);
		else if (applyEffect.equals("22"))
			Effects.applyEffect22(iv_ImageView);
		
			
}
	
	/**
	 * Sharpens src with a 3x3 kernel: center i, the four edge neighbours −(i/5) by integer
	 * division, corners 0. For i = 5, a = 1 gives the kernel 0,−1,0,−1,5,−1,0,−1,0, whose
	 * coefficients sum to 1; in general they sum to i − 4a. The result is a new bitmap with src's
	 * size and config, and the kernel array is field state rewritten on every call.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Bitmap createBitmap_convolve(Bitmap src, int i) {
	// Integer division: i from 1 to 4 gives a = 0, so the kernel then only multiplies each pixel
	// by i.
	int a=i/5;
		// set the sharpen arrays
		matrix_sharpen[1] = -(a);
		matrix_sharpen[3] = -(a);
		matrix_sharpen[4] = i;
		matrix_sharpen[5] = -(a);
		matrix_sharpen[7] = -(a);
	
	    Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
	    // Create a new renderscript
	    RenderScript rsScript = RenderScript.create(getActivity());
	    //Allocate memory for Renderscript to work with
	    Allocation input = Allocation.createFromBitmap(rsScript, src);
	    // The allocations wrap src and dest; the U8_4 element below expects four 8-bit channels
	    // per pixel, as in ARGB_8888.
	    Allocation output = Allocation.createFromBitmap(rsScript, dest);
	    //Load script
	    ScriptIntrinsicConvolve3x3 script = ScriptIntrinsicConvolve3x3.create(rsScript,Element.U8_4(rsScript));
	    // set the input image
	     script.setInput(input);
	    // set the sharpen kernel
	    script.setCoefficients(matrix_sharpen);
	    // run the convolution
	    script.forEach(output);
	    //Copy script result into bitmap
	    output.copyTo(dest);
	    //Destroy everything to free memory
	    rsScript.destroy();
	    // The RenderScript context was destroyed above, so every call creates a new one.
	    return dest;
	
	}

	/**
	 * Looks up row temp of Glob.tmpArray and scales R, G and B by r/255, g/255 and b/255. Row 0
	 * (161, 183, 255) gives about 0.63, 0.72 and 1.0; row 36 (255, 161, 72) gives 1.0, 0.63 and
	 * 0.28. It also copies these scales into mainMatrix, so a later brightness or contrast change
	 * keeps them, but applies its own fresh matrix, so the offsets now in mainMatrix are not part
	 * of this filter.
	 */
	public void doTemperature(int temp) {
        // ArrayList.get throws IndexOutOfBoundsException if temp is negative or past the end of
        // the table.
        int r = Glob.tmpArray.get(temp).getR();
        int g = Glob.tmpArray.get(temp).getG();
        int b = Glob.tmpArray.get(temp).getB();


        ColorMatrix colorMatrix = new ColorMatrix();
        mainMatrix[0] = (r / 255f);
        mainMatrix[6] = g / 255f;
        mainMatrix[12] = b / 255f;
        colorMatrix.set(new float[]{
                r / 255f, 0, 0, 0, 0,
                0, g / 255f, 0, 0, 0,
                0, 0, b / 255f, 0, 0,
                0, 0, 0, 1, 0
        });
        iv_ImageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

	/**
	 * Appends 37 RGB rows to the static Glob.tmpArray, running from blue-heavy (161, 183, 255) at
	 * index 0 through neutral (255, 255, 255) at index 18 to red-heavy (255, 161, 72) at index 36.
	 * It does not clear the list first, so when the list starts empty indexes 0 to 36 hold these
	 * rows, and each later bindView appends 37 more after them.
	 */
	public void setTempratureData() {
       Glob.tmpArray.add(new TempratureModel(161,183,255));
       Glob.tmpArray.add(new TempratureModel(166,187,255));
       Glob.tmpArray.add(new TempratureModel(171,191,255));
       Glob.tmpArray.add(new TempratureModel(176,195,255));
       Glob.tmpArray.add(new TempratureModel(181,199,255));
       Glob.tmpArray.add(new TempratureModel(186,203,255));
       Glob.tmpArray.add(new TempratureModel(191,207,255));
       Glob.tmpArray.add(new TempratureModel(196,210,255));
       Glob.tmpArray.add(new TempratureModel(201,214,255));
       Glob.tmpArray.add(new TempratureModel(206,217,255));
       Glob.tmpArray.add(new TempratureModel(211,221,255));
       Glob.tmpArray.add(new TempratureModel(216,224,255));
       Glob.tmpArray.add(new TempratureModel(221,228,255));
       Glob.tmpArray.add(new TempratureModel(227,232,255));
       Glob.tmpArray.add(new TempratureModel(236,238,255));
       Glob.tmpArray.add(new TempratureModel(241,241,255));
       Glob.tmpArray.add(new TempratureModel(247,245,255));
       Glob.tmpArray.add(new TempratureModel(254,250,255));
       Glob.tmpArray.add(new TempratureModel(255,255,255));
       Glob.tmpArray.add(new TempratureModel(255,248,248));
       Glob.tmpArray.add(new TempratureModel(255,244,242));
       Glob.tmpArray.add(new TempratureModel(255,243,234));
       Glob.tmpArray.add(new TempratureModel(255, 240, 228));
       Glob.tmpArray.add(new TempratureModel(255, 235, 220));
       Glob.tmpArray.add(new TempratureModel(255, 232, 213));
       Glob.tmpArray.add(new TempratureModel(255, 231, 204));
       Glob.tmpArray.add(new TempratureModel(255, 223, 194));
       Glob.tmpArray.add(new TempratureModel(255, 219, 186));
       Glob.tmpArray.add(new TempratureModel(255, 215, 177));
       Glob.tmpArray.add(new TempratureModel(255, 209, 163));
       Glob.tmpArray.add(new TempratureModel(255, 204, 153));
       Glob.tmpArray.add(new TempratureModel(255, 199, 143));
       Glob.tmpArray.add(new TempratureModel(255, 193, 132));
       Glob.tmpArray.add(new TempratureModel(255, 187, 120));
       Glob.tmpArray.add(new TempratureModel(255, 177, 101));
       Glob.tmpArray.add(new TempratureModel(255, 169, 87));
       Glob.tmpArray.add(new TempratureModel(255, 161, 72));
    }
	
	/**
	 * Renders fl_Main, which holds the image layers plus every sticker and text view, into
	 * Glob.finalEditedBitmapImage, writes it to storage, opens ShareActivity, and then shows the
	 * interstitial if one has loaded. A failed write says so and opens nothing.
	 */
	private void create_Save_Image() {

		// getImageBitmap needs fl_Main laid out with a non-zero size, because Bitmap.createBitmap
		// throws for zero width or height.
		Glob.finalEditedBitmapImage = getImageBitmap(fl_Main);
        if (!saveImage(Glob.finalEditedBitmapImage)) {
            return;
        }
        
        Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
        startActivity(shareIntent);
        
        showAdmobInterstitial();
	}

	private boolean saveImage(Bitmap sourceBitmap) {

        Bitmap bitmap = sourceBitmap;
        // Files go under the external storage root in the folder named by Glob.Edit_Folder_name.
        File filepath = Environment.getExternalStorageDirectory();

        File dir = new File(filepath.getAbsolutePath() + "/" +Glob.Edit_Folder_name);
        // mkdirs creates any missing parents and does nothing when the folder already exists.
        dir.mkdirs();

        // Persisted counter under "fileCount": read, add one, store, read back. A stored 4 becomes
        // 5 and the file is Fotorus_5.jpeg, so names keep rising across sessions; a file already
        // holding that name is overwritten by FileOutputStream.
        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);
        getCount++;
        SharedPreference.setPreferenceCount(getActivity(), "fileCount", getCount);
        getCount = SharedPreference.getPreferenceCount(getActivity(), "fileCount", 0);

        String FileName = "Fotorus_" + getCount + ".jpeg";
        File file = new File(dir, FileName);
        file.renameTo(file);

        // imageUri is only written to the log; the share path below is the plain file path.
        String imageUri = "file://" + filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
        String imagePath = filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
         // The share path is recorded before the write, so it is set even when the write below
         // fails.
         Glob.urlForShareImage = imagePath;
        Log.d("cache uri=", imageUri);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // JPEG at quality 100; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            // Asks the media scanner to index the new file so gallery apps see it; reached only
            // when writing succeeded, since any exception jumps to the catch.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try { if (output != null) output.close(); } catch (IOException ignored) { }
            Toast.makeText(getActivity(), R.string.save_image_lib_saving_error_message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
	
	/**
	 * Single handler for every button on the screen, switched on view id. Every tap first calls
	 * onTouch.removeBorder, so any selected sticker or text leaves edit mode. Footer buttons open
	 * a mode, iv_Ok and iv_Cancel close any mode, and the crop buttons act on mCropView.
	 */
	@Override
	public void onClick(View view) {
		
		onTouch.removeBorder();
		switch (view.getId()) {
		
		case R.id.iv_Back:
			// Leaves the editor by finishing the host activity; nothing is saved.
			getActivity().finish();
			break;
			
		case R.id.iv_Save:
			create_Save_Image();
			break;
			
		case R.id.fl_Main:
			
			onTouch.removeBorder();
			break;
			
		case R.id.fl_image_container:
					
			onTouch.removeBorder();
			break;
			
	 // Adjust Panel Button Click
			
		case R.id.iv_bright:
			onTouch.removeBorder();
			// Each adjust sub-tab highlights its own icon, turns the others white and shows only
			// its own seekbar row; the seekbar then applies its filter live.
			ll_Adjust_List_Panel.setVisibility(View.VISIBLE);
			iv_Bright.setColorFilter(getActivity().getResources().getColor(R.color.highlight)); 
			iv_Contrast.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Saturation.setColorFilter(getActivity().getResources().getColor(R.color.white));
			iv_Temprature.setColorFilter(getActivity().getResources().getColor(R.color.white));	
			llll_Bright.setVisibility(View.VISIBLE);
			llll_Contrast.setVisibility(View.GONE);
			llll_Saturation.setVisibility(View.GONE);
			llll_Temprature.setVisibility(View.GONE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.iv_Contrast:
			
			onTouch.removeBorder();
			ll_Adjust_List_Panel.setVisibility(View.VISIBLE);
			iv_Bright.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Contrast.setColorFilter(getActivity().getResources().getColor(R.color.highlight)); 
			iv_Saturation.setColorFilter(getActivity().getResources().getColor(R.color.white));
			iv_Temprature.setColorFilter(getActivity().getResources().getColor(R.color.white));	
			llll_Bright.setVisibility(View.GONE);
			llll_Contrast.setVisibility(View.VISIBLE);
			llll_Saturation.setVisibility(View.GONE);
			llll_Temprature.setVisibility(View.GONE);
			
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
			
			break;
			
		case R.id.iv_Saturation:
			
			onTouch.removeBorder();
			ll_Adjust_List_Panel.setVisibility(View.VISIBLE);
			iv_Bright.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Contrast.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Saturation.setColorFilter(getActivity().getResources().getColor(R.color.highlight));
			iv_Temprature.setColorFilter(getActivity().getResources().getColor(R.color.white));	
			llll_Bright.setVisibility(View.GONE);
			llll_Contrast.setVisibility(View.GONE);
			llll_Saturation.setVisibility(View.VISIBLE);
			llll_Temprature.setVisibility(View.GONE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);

			break;
			

		case R.id.iv_Temprature:
			
			onTouch.removeBorder();
			ll_Adjust_List_Panel.setVisibility(View.VISIBLE);
			iv_Bright.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Contrast.setColorFilter(getActivity().getResources().getColor(R.color.white)); 
			iv_Saturation.setColorFilter(getActivity().getResources().getColor(R.color.white));
			iv_Temprature.setColorFilter(getActivity().getResources().getColor(R.color.highlight));	
			llll_Bright.setVisibility(View.GONE);
			llll_Contrast.setVisibility(View.GONE);
			llll_Saturation.setVisibility(View.GONE);
			llll_Temprature.setVisibility(View.VISIBLE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);

			break;
			
		// Brush Panel Header Option Click
		case R.id.tv_B_Style:
			
			onTouch.removeBorder();
			ll_Brush_List_Panel.setVisibility(View.VISIBLE);
			
			// The chosen brush tab is tinted with the highlight color and the other three reset to
			// white.
			tv_B_Style.setTextColor(getActivity().getResources().getColor(R.color.highlight)); 
			tv_B_Color.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Size.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Eraser.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			// Style, color and size tabs leave erase mode; only the eraser tab turns it on.
			drawingView.setErase(false);
			
			ll_B_Style_Panel.setVisibility(View.VISIBLE);
			ll_B_Color_Panel.setVisibility(View.GONE);
			ll_B_Size_Panel.setVisibility(View.GONE);
			ll_B_Eraser_Panel.setVisibility(View.GONE);

			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
			break;

		case R.id.tv_B_Color:
			
			onTouch.removeBorder();
			ll_Brush_List_Panel.setVisibility(View.VISIBLE);
			
			tv_B_Style.setTextColor(getActivity().getResources().getColor(R.color.white)); 
			tv_B_Color.setTextColor(getActivity().getResources().getColor(R.color.highlight));
			tv_B_Size.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Eraser.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			drawingView.setErase(false);
			
			ll_B_Style_Panel.setVisibility(View.GONE);
			ll_B_Color_Panel.setVisibility(View.VISIBLE);
			ll_B_Size_Panel.setVisibility(View.GONE);
			ll_B_Eraser_Panel.setVisibility(View.GONE);

			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
			break;

	case R.id.tv_B_Size:
			
			onTouch.removeBorder();
			ll_Brush_List_Panel.setVisibility(View.VISIBLE);
			
			tv_B_Style.setTextColor(getActivity().getResources().getColor(R.color.white)); 
			tv_B_Color.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Size.setTextColor(getActivity().getResources().getColor(R.color.highlight));
			tv_B_Eraser.setTextColor(getActivity().getResources().getColor(R.color.white));
			
			drawingView.setErase(false);
			
			ll_B_Style_Panel.setVisibility(View.GONE);
			ll_B_Color_Panel.setVisibility(View.GONE);
			ll_B_Size_Panel.setVisibility(View.VISIBLE);
			ll_B_Eraser_Panel.setVisibility(View.GONE);

			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
		break;

		case R.id.tv_B_Eraser:

			onTouch.removeBorder();
			ll_Brush_List_Panel.setVisibility(View.VISIBLE);
			
			tv_B_Style.setTextColor(getActivity().getResources().getColor(R.color.white)); 
			tv_B_Color.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Size.setTextColor(getActivity().getResources().getColor(R.color.white));
			tv_B_Eraser.setTextColor(getActivity().getResources().getColor(R.color.highlight));
			
			drawingView.setErase(true);
			
			ll_B_Style_Panel.setVisibility(View.GONE);
			ll_B_Color_Panel.setVisibility(View.GONE);
			ll_B_Size_Panel.setVisibility(View.GONE);
			ll_B_Eraser_Panel.setVisibility(View.VISIBLE);

			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
			break;

		case R.id.iv_Blur_Shape_1:
			
			onTouch.removeBorder();
            // Only the chosen shape's movable container is visible, so exactly one sharp region
            // shows over the blurred background.
            fl_Blur_Shape_Container1.setVisibility(View.VISIBLE);
        	fl_Blur_Shape_Container2.setVisibility(View.GONE);
        	fl_Blur_Shape_Container3.setVisibility(View.GONE);
			fl_Blur_Shape_Container4.setVisibility(View.GONE);
			fl_Blur_Shape_Container5.setVisibility(View.GONE);
        
			// The chosen shape button gets the highlight background, the others the primary color.
			iv_Blur_Shape_1.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			iv_Blur_Shape_2.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_3.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_4.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_5.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
		
			// iv_Blur_Shape previews the chosen shape in the blur panel.
			iv_Blur_Shape.setImageResource(R.drawable.sss1);
			ll_Blur_List_Panel.setVisibility(View.VISIBLE);
			
			
			break;


		case R.id.iv_Blur_Shape_2:
			
			onTouch.removeBorder();
			fl_Blur_Shape_Container1.setVisibility(View.GONE);
        	fl_Blur_Shape_Container2.setVisibility(View.VISIBLE);
        	fl_Blur_Shape_Container3.setVisibility(View.GONE);
			fl_Blur_Shape_Container4.setVisibility(View.GONE);
			fl_Blur_Shape_Container5.setVisibility(View.GONE);
        
			iv_Blur_Shape_1.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_2.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			iv_Blur_Shape_3.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_4.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_5.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
		
			iv_Blur_Shape.setImageResource(R.drawable.sss2);
			
			ll_Blur_List_Panel.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_Blur_Shape_3:
			
			onTouch.removeBorder();
			fl_Blur_Shape_Container1.setVisibility(View.GONE);
        	fl_Blur_Shape_Container2.setVisibility(View.GONE);
        	fl_Blur_Shape_Container3.setVisibility(View.VISIBLE);
			fl_Blur_Shape_Container4.setVisibility(View.GONE);
			fl_Blur_Shape_Container5.setVisibility(View.GONE);
        
			iv_Blur_Shape_1.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_2.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_3.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			iv_Blur_Shape_4.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_5.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
		
			iv_Blur_Shape.setImageResource(R.drawable.sss3);
			ll_Blur_List_Panel.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_Blur_Shape_4:
			
			onTouch.removeBorder();
			fl_Blur_Shape_Container1.setVisibility(View.GONE);
        	fl_Blur_Shape_Container2.setVisibility(View.GONE);
        	fl_Blur_Shape_Container3.setVisibility(View.GONE);
			fl_Blur_Shape_Container4.setVisibility(View.VISIBLE);
			fl_Blur_Shape_Container5.setVisibility(View.GONE);
        
			iv_Blur_Shape_1.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_2.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_3.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_4.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			iv_Blur_Shape_5.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
		
			iv_Blur_Shape.setImageResource(R.drawable.sss4);
			ll_Blur_List_Panel.setVisibility(View.VISIBLE);
			break;

        case R.id.iv_Blur_Shape_5:
			
			onTouch.removeBorder();
			fl_Blur_Shape_Container1.setVisibility(View.GONE);
        	fl_Blur_Shape_Container2.setVisibility(View.GONE);
        	fl_Blur_Shape_Container3.setVisibility(View.GONE);
			fl_Blur_Shape_Container4.setVisibility(View.GONE);
			fl_Blur_Shape_Container5.setVisibility(View.VISIBLE);
        
			iv_Blur_Shape_1.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_2.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_3.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_4.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			iv_Blur_Shape_5.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
		
			iv_Blur_Shape.setImageResource(R.drawable.sss5);
			ll_Blur_List_Panel.setVisibility(View.VISIBLE);
			break;
			
		case R.id.tv_Glow:
			
			onTouch.removeBorder();
			// Glow and Sharpen toggle which HDR seekbar row is visible; the seekbar itself applies
			// the change.
			tv_Glow.setTextColor(getActivity().getResources().getColor(R.color.highlight)); 
			tv_Sharpen.setTextColor(getActivity().getResources().getColor(R.color.white));
		
			ll_Seek_Glow.setVisibility(View.VISIBLE);
			ll_Seek_Edge.setVisibility(View.GONE);
			ll_Hdr_List_Panel.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_Sharpen:
			
			onTouch.removeBorder();
			tv_Glow.setTextColor(getActivity().getResources().getColor(R.color.white)); 
			tv_Sharpen.setTextColor(getActivity().getResources().getColor(R.color.highlight));
			ll_Seek_Glow.setVisibility(View.GONE);
			ll_Seek_Edge.setVisibility(View.VISIBLE);
			ll_Hdr_List_Panel.setVisibility(View.VISIBLE);
			break;
	// Overlay tabs: ll_Lens_Flare , ll_Light_Leak ,ll_Scratch, ll_Grunge
			
		case R.id.ll_Lens_Flare:
			
			onTouch.removeBorder();
			// The chosen overlay tab gets the highlight background and the other three the primary
			// color.
			ll_Lens_Flare.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight)); 
			ll_Light_Leak.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Scratch.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Grunge.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			
			// Rebuilds the lens flare list into the shared overlay fields, so taps in this panel
			// index the right list.
			setLensFlareList();
			
			ll_Overlay_List_Panel.setVisibility(View.VISIBLE);
			
			ll_Lens_Flare_Panel.setVisibility(View.VISIBLE);
			ll_Light_Leak_Panel.setVisibility(View.GONE);
			ll_Scratch_Panel.setVisibility(View.GONE);
			ll_Grunge_Panel.setVisibility(View.GONE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
		
			break;	
			
		case R.id.ll_Light_Leak:

			onTouch.removeBorder();
			ll_Lens_Flare.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary)); 
			ll_Light_Leak.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			ll_Scratch.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Grunge.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			
			// Same rebuild, for the light leak list.
			setLightLeakList();
			
			ll_Overlay_List_Panel.setVisibility(View.VISIBLE);
			
			ll_Lens_Flare_Panel.setVisibility(View.GONE);
			ll_Light_Leak_Panel.setVisibility(View.VISIBLE);
			ll_Scratch_Panel.setVisibility(View.GONE);
			ll_Grunge_Panel.setVisibility(View.GONE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
		break;	
		
		case R.id.ll_Scratch:

			onTouch.removeBorder();
			ll_Lens_Flare.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary)); 
			ll_Light_Leak.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Scratch.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			ll_Grunge.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			
			// Same rebuild, for the scratch list.
			setScratchList();
			
			ll_Overlay_List_Panel.setVisibility(View.VISIBLE);
			
			ll_Lens_Flare_Panel.setVisibility(View.GONE);
			ll_Light_Leak_Panel.setVisibility(View.GONE);
			ll_Scratch_Panel.setVisibility(View.VISIBLE);
			ll_Grunge_Panel.setVisibility(View.GONE);
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
			
		break;	
		
		case R.id.ll_Grunge:

			onTouch.removeBorder();
			ll_Lens_Flare.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary)); 
			ll_Light_Leak.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Scratch.setBackgroundColor(getActivity().getResources().getColor(R.color.colorPrimary));
			ll_Grunge.setBackgroundColor(getActivity().getResources().getColor(R.color.highlight));
			
			// Same rebuild, for the grunge list.
			setGrungeList();
			
			ll_Overlay_List_Panel.setVisibility(View.VISIBLE);
			
			ll_Lens_Flare_Panel.setVisibility(View.GONE);
			ll_Light_Leak_Panel.setVisibility(View.GONE);
			ll_Scratch_Panel.setVisibility(View.GONE);
			ll_Grunge_Panel.setVisibility(View.VISIBLE);
			
			iv_Cancel.setVisibility(View.VISIBLE);
			iv_Ok.setVisibility(View.VISIBLE);
		
		break;		
			
		case R.id.ll_Effect:
			
			onTouch.removeBorder();
			// Opens the effect mode: hides the tabs and footer, shows the Cancel/Ok bar and titles
			// the header.
			manageLLFooterClick("Effect");
			hlv_effect_list.setVisibility(View.VISIBLE);
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			// Compare is enabled and reset to the committed image; back and save stay hidden until
			// Ok or Cancel.
			tv_Compare.setVisibility(View.VISIBLE);
			iv_ImageView_Compare.setImageBitmap(originalBitmap);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;

		case R.id.ll_Crop:
			
			onTouch.removeBorder();
			ll_Crop_Panel.setVisibility(View.VISIBLE);
			manageLLFooterClick("Crop");
			// Crop has its own Done and Cancel buttons, so the shared Cancel/Ok bar that
			// manageLLFooterClick just showed is hidden again.
			ll_Bottom.setVisibility(View.GONE);
			iv_Frame.setVisibility(View.GONE);
			mCropView.setVisibility(View.VISIBLE);
			iv_ImageView.setVisibility(View.GONE);
			// The crop widget works on originalBitmap, not on the filtered preview, and replaces
			// iv_ImageView on screen.
			mCropView.setImageBitmap(originalBitmap);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;

		case R.id.ll_Adjust:
			
			onTouch.removeBorder();
			// The adjust panel opens with its sub-tab rows hidden until one is tapped. The shared
			// matrix starts again from identity, as the committed image already holds earlier edits.
			mainMatrix = new ColorMatrix().getArray();
			ll_Adjust_Panel.setVisibility(View.VISIBLE);
			manageLLFooterClick("Adjust");
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			tv_Compare.setVisibility(View.VISIBLE);
			iv_ImageView_Compare.setImageBitmap(originalBitmap);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;

		case R.id.ll_Text:
			
			onTouch.removeBorder();	
			selecttext();
			break;

		case R.id.ll_Sticker:
			
			onTouch.removeBorder();
			showStickerDialog();
			break;

		case R.id.ll_Frame:
			onTouch.removeBorder();
			manageLLFooterClick("Frame");
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			// Frame picks show on iv_Frame at once; Ok renders them into the committed image.
			hlv_frame_list.setVisibility(View.VISIBLE);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.ll_Blur:

			onTouch.removeBorder();
			manageLLFooterClick("Blur");
			fl_Blur.setVisibility(View.VISIBLE);
			// The normal image stack is hidden; the blur layer shows originalBitmap blurred at the
			// current radius, with sharp copies in all five shape views.
			fl_Main_Image_Containrs.setVisibility(View.GONE);
			
			iv_Blur_Image.setImageBitmap(BlurBuilder.blur(getActivity(), originalBitmap, blurRadious));
			iv_Shape_Image1.setImageBitmap(originalBitmap);
			iv_Shape_Image2.setImageBitmap(originalBitmap);
			iv_Shape_Image3.setImageBitmap(originalBitmap);
			iv_Shape_Image4.setImageBitmap(originalBitmap);
			iv_Shape_Image5.setImageBitmap(originalBitmap);
			
			ll_Blur_Panel.setVisibility(View.VISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			
			// Default 
			fl_Blur_Shape_Container1.setVisibility(View.VISIBLE);
	    	fl_Blur_Shape_Container2.setVisibility(View.GONE);
	    	fl_Blur_Shape_Container3.setVisibility(View.GONE);
			fl_Blur_Shape_Container4.setVisibility(View.GONE);
			fl_Blur_Shape_Container5.setVisibility(View.GONE);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.ll_Hdr:
			
			onTouch.removeBorder();
			// The HDR panel opens with both seek rows hidden until Glow or Sharpen is tapped.
			ll_Hdr_Panel.setVisibility(View.VISIBLE);
			manageLLFooterClick("HDR");
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			tv_Compare.setVisibility(View.VISIBLE);
			iv_ImageView_Compare.setImageBitmap(originalBitmap);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.ll_Vignette:
			
			onTouch.removeBorder();
			Glob.FADEOUT_DELAY = 3000;
			manageLLFooterClick("Vignette");
			
			fl_Main_Image_Containrs.setVisibility(View.VISIBLE);
			// Snapshots iv_ImageView as drawn, including its current color filter, so the vignette
			// works on the previewed look; iv_ImageView must have a non-zero size here.
			vignetteBitmap = getImageBitmap(iv_ImageView); 
			iv_ImageView_Vignette.setImageBitmap(vignetteBitmap);
			iv_ImageView_Vignette.setVisibility(View.VISIBLE);
			// The vignette view takes the place of the working view until Ok or Cancel swaps them
			// back.
			iv_ImageView.setVisibility(View.GONE);
			
			ll_Vignette_Panel.setVisibility(View.VISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			break;
			
					
			
		case R.id.ll_Overlay:
			
			onTouch.removeBorder();
			manageLLFooterClick("Overlay");
			// The overlay panel opens with its lists hidden until one overlay tab is tapped.
			ll_Overlay_Panel.setVisibility(View.VISIBLE);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			
			iv_Brush_Clear.setVisibility(View.INVISIBLE);
			iv_Brush_Undo.setVisibility(View.INVISIBLE);
			break;
			
			
		case R.id.ll_Brush:
			
			onTouch.removeBorder();
			// Attaches the DrawingView over the image; Ok, Cancel and Clear detach it again.
			fl_image_container.addView(drawingView);
			ll_Brush_Panel.setVisibility(View.VISIBLE);
			manageLLFooterClick("Brush");
			iv_Brush_Clear.setVisibility(View.VISIBLE);
			iv_Brush_Undo.setVisibility(View.GONE);
			iv_Back.setVisibility(View.INVISIBLE);
			iv_Save.setVisibility(View.INVISIBLE);
			break;				
			
		case R.id.buttonFitImage:
			// Crop mode buttons change only the frame shape of mCropView; nothing is committed
			// until Done.
			mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
			break;
			
		case R.id.buttonFree:
			mCropView.setCropMode(CropImageView.CropMode.FREE);
			break;
			
		case R.id.button1_1:
			mCropView.setCropMode(CropImageView.CropMode.SQUARE);
			break;
			
		case R.id.button3_4:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
			break;
			
		case R.id.button4_3:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
			break;
			
		case R.id.button9_16:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
			break;
			
		case R.id.button16_9:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
			break;
		
		case R.id.buttonCustom:
			// A fixed 7:5 aspect ratio.
			mCropView.setCustomRatio(7, 5);
			break;
			
		case R.id.buttonCircle:
			mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
			break;
			
		case R.id.buttonCancel:
			
			// Leaves crop without touching originalBitmap: the working view shows it again and the
			// effect preview is reset.
			iv_ImageView.setImageBitmap(originalBitmap);
			callToeffect("none");
			tv_Edit_Title.setText("");
			ImageEditorActivity.tabLayout.setVisibility(View.VISIBLE);
			ll_Crop_Panel.setVisibility(View.GONE);
			ll_Footer.setVisibility(View.VISIBLE);
			ll_List_Panel.setVisibility(View.GONE);
			hlv_effect_list.setVisibility(View.GONE);
			mCropView.setVisibility(View.GONE);
			iv_ImageView.setVisibility(View.VISIBLE);
			// Crop mode hid the frame layer and the Back and Save buttons; they show again.
			iv_Frame.setVisibility(View.VISIBLE);
			iv_Back.setVisibility(View.VISIBLE);
			iv_Save.setVisibility(View.VISIBLE);
			break;

		case R.id.buttonRotateLeft:
			mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
			break;

		case R.id.buttonRotateRight:
			mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
			break;

		case R.id.buttonDone:
			
			// The crop result becomes the new committed image, so every later tool starts from it.
			originalBitmap =mCropView.getCroppedBitmap();
			iv_ImageView.setImageBitmap(originalBitmap);
			callToeffect("none");
			tv_Edit_Title.setText("");
			ImageEditorActivity.tabLayout.setVisibility(View.VISIBLE);
			ll_Crop_Panel.setVisibility(View.GONE);
			ll_Footer.setVisibility(View.VISIBLE);
			ll_List_Panel.setVisibility(View.GONE);
			hlv_effect_list.setVisibility(View.GONE);
			mCropView.setVisibility(View.GONE);
			iv_ImageView.setVisibility(View.VISIBLE);
			// Crop mode hid the frame layer and the Back and Save buttons; Done shows them again.
			iv_Frame.setVisibility(View.VISIBLE);
			iv_Back.setVisibility(View.VISIBLE);
			iv_Save.setVisibility(View.VISIBLE);
			break;

		case R.id.iv_Cancel:
			
			onTouch.removeBorder();
			// Discards the open mode: the working view shows originalBitmap again, preview layers
			// and panels are hidden, the drawing view is detached, and frame and overlay images
			// are cleared, while originalBitmap stays unchanged.
			iv_ImageView.setImageBitmap(originalBitmap);
			iv_ImageView.setVisibility(View.VISIBLE);
			iv_ImageView_Vignette.setVisibility(View.GONE);
			
			iv_ImageView_Compare.setImageBitmap(originalBitmap);
			iv_ImageView_Compare.setVisibility(View.GONE);
			callToeffect("none");
			tv_Edit_Title.setText("Image Editor");
			// tabLayout is a static field of ImageEditorActivity, so that activity's tabs come
			// back here.
			ImageEditorActivity.tabLayout.setVisibility(View.VISIBLE);
			ll_Bottom.setVisibility(View.GONE);
			ll_Footer.setVisibility(View.VISIBLE);
			ll_List_Panel.setVisibility(View.GONE);
			hlv_effect_list.setVisibility(View.GONE);
			hlv_frame_list.setVisibility(View.GONE);
			
			ll_Adjust_Panel.setVisibility(View.GONE);
			ll_Brush_Panel.setVisibility(View.GONE);
			ll_Blur_Panel.setVisibility(View.GONE);
			ll_Overlay_Panel.setVisibility(View.GONE);
			ll_Vignette_Panel.setVisibility(View.GONE);
			ll_Hdr_Panel.setVisibility(View.GONE);
			// removeView keeps the same DrawingView instance for the next brush session.
			fl_image_container.removeView(drawingView);
			iv_Frame.setImageResource(0);
			iv_Overlay.setImageResource(0);
			
			fl_Blur.setVisibility(View.GONE);
			fl_Main_Image_Containrs.setVisibility(View.VISIBLE);
			tv_Compare.setVisibility(View.GONE);
			fl_image_container.setVisibility(View.VISIBLE); 
			iv_Back.setVisibility(View.VISIBLE);
			iv_Save.setVisibility(View.VISIBLE);
			break;

			
		case R.id.iv_Brush_Undo:
			
			// Undo is delegated to DrawingView; the button is hidden in brush mode as set up here.
			drawingView.onClickUndo();
			break;
			
		case R.id.iv_Brush_Clear:
			
			onTouch.removeBorder();
			// Clearing replaces the DrawingView with a new instance rather than erasing strokes,
			// so anything the old instance held is dropped.
			fl_image_container.removeView(drawingView);
			drawingView = new DrawingView(getActivity());
			fl_image_container.addView(drawingView);
			break;			
			
			
		case R.id.iv_Ok:
			
			onTouch.removeBorder();
			// Commits the mode by rendering fl_image_container as drawn, including any color
			// filter and child views, into a new originalBitmap at the container's current size.
			originalBitmap = getImageBitmap(fl_image_container);
			iv_ImageView.setImageBitmap(originalBitmap);
			iv_ImageView.setVisibility(View.VISIBLE);
			iv_ImageView_Vignette.setVisibility(View.GONE);
			
			iv_ImageView_Compare.setImageBitmap(originalBitmap);
			iv_ImageView_Compare.setVisibility(View.GONE);
			// Runs after the new bitmap is set, so the preview reset applies to the committed
			// image.
			callToeffect("none");
			tv_Edit_Title.setText("Image Editor");
			iv_Frame.setVisibility(View.VISIBLE);
			ImageEditorActivity.tabLayout.setVisibility(View.VISIBLE);
			ll_Bottom.setVisibility(View.GONE);
			ll_Footer.setVisibility(View.VISIBLE);
			ll_List_Panel.setVisibility(View.GONE);
			hlv_effect_list.setVisibility(View.GONE);
			hlv_frame_list.setVisibility(View.GONE);
			ll_Adjust_Panel.setVisibility(View.GONE);
			ll_Brush_Panel.setVisibility(View.GONE);
			ll_Overlay_Panel.setVisibility(View.GONE);
			ll_Hdr_Panel.setVisibility(View.GONE);
			ll_Blur_Panel.setVisibility(View.GONE);
			ll_Vignette_Panel.setVisibility(View.GONE);
			fl_image_container.removeView(drawingView);
			// Frame and overlay images are cleared after the snapshot, so the next mode starts
			// without them.
			iv_Frame.setImageResource(0);
			iv_Overlay.setImageResource(0);
			
			
			
			fl_Blur.setVisibility(View.GONE);
			tv_Compare.setVisibility(View.GONE);
			fl_Main_Image_Containrs.setVisibility(View.VISIBLE);
			iv_Back.setVisibility(View.VISIBLE);
			iv_Save.setVisibility(View.VISIBLE); 
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Common entry into a tool mode: hides the activity's static tabLayout and the footer, shows
	 * the Cancel/Ok bar and the list panel, and puts title in the header. iv_Ok and iv_Cancel
	 * reverse each of these steps.
	 */
	private void manageLLFooterClick(String title) {
		ImageEditorActivity.tabLayout.setVisibility(View.GONE);
		ll_Bottom.setVisibility(View.VISIBLE);
		ll_Footer.setVisibility(View.GONE);
		ll_List_Panel.setVisibility(View.VISIBLE);
		tv_Edit_Title.setText(title);
	}

	/**
	 * Draws view into a new ARGB_8888 bitmap at its current size. It does not lay the view out, so
	 * a view with zero width or height makes Bitmap.createBitmap throw.
	 */
	private Bitmap getImageBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Returns the smallest sub-bitmap holding every pixel whose alpha is above 0, or null when
	 * there is none. In a 10x10 bitmap whose visible pixels span x 2 to 4 and y 3 to 7, the result
	 * is 3x5 taken from (2, 3). It calls getPixel once per pixel, so cost grows with width times
	 * height.
	 */
	Bitmap CropBitmapTransparency(Bitmap sourceBitmap)
	{
	    // Minimums start past the far edge and maximums at −1, so the first visible pixel sets all
	    // four bounds.
	    int minX = sourceBitmap.getWidth();
	    int minY = sourceBitmap.getHeight();
	    int maxX = -1;
	    int maxY = -1;
	    for(int y = 0; y < sourceBitmap.getHeight(); y++)
	    {
	        for(int x = 0; x < sourceBitmap.getWidth(); x++)
	        {
	            // The top byte of the packed ARGB int is alpha.
	            int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
	            if(alpha > 0)   // pixel is not 100% transparent
	            {
	                if(x < minX)
	                    minX = x;
	                if(x > maxX)
	                    maxX = x;
	                if(y < minY)
	                    minY = y;
	                if(y > maxY)
	                    maxY = y;
	            }
	        }
	    }
	    // maxX stays −1 only when no visible pixel was found, which makes it smaller than minX.
	    if((maxX < minX) || (maxY < minY))
	        return null; // Bitmap is entirely transparent

	    // crop bitmap to non-transparent area and return:
	    return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
	}
	
	
	/**
	 * Opens the full-screen text dialog. The user types, picks a font, color and alignment, and
	 * the done button turns the styled text into a bitmap trimmed of empty margins, shown by a new
	 * CustomTextView added to fl_Main and selected for editing.
	 */
	protected void selecttext() {
		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.text_layout);
		// Transparent window background, so only the dialog layout itself is drawn.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Forces the keyboard open as the dialog appears.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		final TextView textView = new TextView(getActivity());
		edittext = (EditText) dialog.findViewById(R.id.edittext);
		edittext.requestFocus();

		lyfontlist = (LinearLayout) dialog.findViewById(R.id.lyfontlist);
		// The font and color grids start hidden; the font, color and keyboard buttons switch
		// between them and the keyboard.
		lyfontlist.setVisibility(View.GONE);
		gvfontlist = (GridView) dialog.findViewById(R.id.gvfontlist);
		gvfontlist.setAdapter(new CardFontStyleAdapter(getActivity(), fonts));
		gvfontlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Loads the font asset named at the tapped position; the grid is built from the
				// same fonts array, so positions line up.
				type = Typeface.createFromAsset(getActivity().getAssets(),
						fonts[position]);
				edittext.setTypeface(type);
				textView.setTypeface(type);

			}

		});

		lycolorlist = (LinearLayout) dialog.findViewById(R.id.lycolorlist);
		lycolorlist.setVisibility(View.GONE);
		gvcolorlist = (GridView) dialog.findViewById(R.id.gvcolorlist);
		// The HSVColors list backs both the swatch adapter and the tap lookup below.
		final ArrayList colors = HSVColors();
		ArrayAdapter<Integer> ad = new ArrayAdapter<Integer>(getActivity(),
				android.R.layout.simple_list_item_1, colors) {
			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Turns the stock list item TextView into a blank swatch: background set to the
				// color, text cleared, and size fixed at columnWidth by columnWidth pixels.
				TextView view = (TextView) super.getView(position, convertView,
						parent);
				int currentColor = (Integer) colors.get(position);
				view.setBackgroundColor(currentColor);
				view.setText("");
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				view.setLayoutParams(lp);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) view
						.getLayoutParams();
				params.width = columnWidth;
				params.height = columnWidth;
				view.setLayoutParams(params);
				view.requestLayout();
				return view;
			}
		};
		gvcolorlist.setAdapter(ad);
		gvcolorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the color back through the adapter, which returns the Integer stored at
				// that position.
				mPickedColor = (Integer) parent.getItemAtPosition(position);
				edittext.setTextColor(mPickedColor);
				textView.setTextColor(mPickedColor);
			}
		});

		iv_keyboard = (ImageView) dialog.findViewById(R.id.iv_keyboard);
		// Shows the keyboard again and hides both pickers.
		iv_keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);

				lyfontlist.setVisibility(View.GONE);
				lycolorlist.setVisibility(View.GONE);
			}
		});
		iv_fontstyle = (ImageView) dialog.findViewById(R.id.iv_fontstyle);
		// Opening the font picker closes the color picker and the keyboard, so only one of the
		// three is up at a time.
		iv_fontstyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lyfontlist.setVisibility(View.VISIBLE);
				lycolorlist.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			}
		});

		iv_color = (ImageView) dialog.findViewById(R.id.iv_color);
		// Opening the color picker closes the keyboard and the font picker.
		iv_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				lycolorlist.setVisibility(View.VISIBLE);
				lyfontlist.setVisibility(View.GONE);

			}
		});

		iv_gravity = (ImageView) dialog.findViewById(R.id.iv_gravity);
		iv_gravity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cycles right -> left -> center alignment

				if (w == 0) {
					w = 1;
					iv_gravity.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_align_right));
					edittext.setGravity(Gravity.RIGHT);
					textView.setGravity(Gravity.RIGHT);

				} else if (w == 1) {
					iv_gravity.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_align_left));
					edittext.setGravity(Gravity.LEFT);
					textView.setGravity(Gravity.LEFT);
					w = 2;
				} else if (w == 2) {
					w = 0;
					iv_gravity.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_aligncenter));
					edittext.setGravity(Gravity.CENTER);
					textView.setGravity(Gravity.CENTER);
				}

			}
		});

		iv_done = (ImageView) dialog.findViewById(R.id.iv_done);
		final TextView txtEnteredText = (TextView) dialog
				.findViewById(R.id.txtEnteredText);
		// The drawing cache is enabled here so done can read the rendered text, and turned off
		// again after the bitmap is taken.
		txtEnteredText.setDrawingCacheEnabled(true);


		iv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// matches("") is true only for an empty string, so text made only of spaces passes
				// this check.
				if(edittext.getText().toString().matches("")){
					Toast.makeText(getActivity(), "Please enter text First", Toast.LENGTH_SHORT).show();
				} else {

					// Uses the imm field set when the dialog opened.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String st = edittext.getText().toString();
					if (!st.isEmpty()) {
						// Copies text, font, color list and gravity from the edit box to
						// txtEnteredText, which is what gets rendered.
						txtEnteredText.setText(st);
						txtEnteredText.setTypeface(edittext.getTypeface());
						txtEnteredText.setTextColor(edittext.getTextColors());
						txtEnteredText.setGravity(edittext.getGravity());

						ImageView textImg=new ImageView(getActivity());

						// Pipeline: txtEnteredText's drawing cache goes into an ImageView,
						// loadBitmapFromView lays that detached ImageView out at its own size and
						// draws it, and CropBitmapTransparency trims empty margins, returning null
						// if nothing visible was drawn.
						txtEnteredText.buildDrawingCache();
					    Bitmap bt=txtEnteredText.getDrawingCache();
					    textImg.setImageBitmap(bt);
					    Glob.textBitmap=loadBitmapFromView(textImg);
						Glob.textBitmap=CropBitmapTransparency(Glob.textBitmap);
						// Stays after loadBitmapFromView, which has already drawn the pixels into
						// its own bitmap.
						txtEnteredText.setDrawingCacheEnabled(false);


						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
					} else {
						Toast.makeText(getActivity(), "text empty",
								Toast.LENGTH_SHORT).show();
					}


					// Call For newStickerTextView
					final CustomTextView stickerTextView = new CustomTextView(
							getActivity());
							// Glob.textBitmap is static and overwritten by every text added; this
							// view gets the current one.
							stickerTextView.setBitmap(Glob.textBitmap);
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT);
					lp1.gravity = Gravity.CENTER;
					// Full-size params centered in fl_Main; added last, so it draws above earlier
					// stickers.
					fl_Main.addView(stickerTextView, lp1);
					mStickers.add(stickerTextView);
					// Makes this the only text view in edit mode.
					setCurrentEditForText(stickerTextView);
					stickerTextView
							.setOperationListener(new CustomTextView.OperationListener() {
								@Override
								public void onDeleteClick() {
									// Delete drops the view from both mStickers and the layout.
									mStickers.remove(stickerTextView);
									fl_Main.removeView(stickerTextView);
								}

								@Override
								public void onEdit(CustomTextView stickerTextView) {
									// Relies on mCurrentTextView being set, which
									// setCurrentEditForText did when this view was added; edit
									// mode moves to the tapped text and is switched off for any
									// sticker.
									mCurrentTextView.setInEdit(false);
									mCurrentTextView = stickerTextView;
									mCurrentTextView.setInEdit(true);

									if (mCurrentView != null) {
										mCurrentView.setInEdit(false);

									}
								}

								@Override
								public void onTop(CustomTextView stickerTextView) {
									// Moves the view to the end of mStickers and returns early
									// when it is already last; for [A, B, C], onTop(A) gives [B,
									// C, A]. Only the list order changes in this handler.
									int position = mStickers
											.indexOf(stickerTextView);
									if (position == mStickers.size() - 1) {
										return;
									}
									CustomTextView sticker = (CustomTextView) mStickers
											.remove(position);
									mStickers.add(mStickers.size(), sticker);
								}
							});

					// The dialog closes only on this path; an empty entry keeps it open.
					dialog.dismiss();

				}

			}
		});
		dialog.show();

		// Widens the window to full screen after show; the attributes are copied first so the
		// other window settings are kept.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);

	}

	private static Bitmap b;

	/**
	 * Renders v into a new ARGB_8888 bitmap. A view with no measured height is measured and laid
	 * out at its own size first; otherwise it is laid out again at its current bounds. The bitmap
	 * and canvas go into the static fields b and c, so every call replaces them.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),
					Bitmap.Config.ARGB_8888);
			c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
			return b;
		}
		b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		c = new Canvas(b);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	/**
	 * Makes viewTemp the only text view in edit mode; stickers are not touched here.
	 */
	private void setCurrentEditForText(CustomTextView viewTemp) {
		if (mCurrentTextView != null) {
			mCurrentTextView.setInEdit(false);
		}

		mCurrentTextView = viewTemp;
		viewTemp.setInEdit(true);
	}

	/**
	 * Builds the text color palette in four bands: 19 hues, 0 to 360 in steps of 20, at full
	 * saturation and value; the same hues at saturation 0.25, 0.5 and 0.75 (57 colors); at value
	 * 0.5 and 0.75 (38 colors); then greys from black upward in value steps of 0.1. The raw
	 * ArrayList is cast back to Integer by its users.
	 */
	public static ArrayList HSVColors() {
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int i = 0; i <= 360; i += 20) {
			colors.add(HSVColor(i, 1f, 1f));
		}

		for (int i = 0; i <= 360; i += 20) {
			colors.add(HSVColor(i, 0.25f, 1f));
			colors.add(HSVColor(i, 0.5f, 1f));
			colors.add(HSVColor(i, 0.75f, 1f));
		}

		for (int i = 0; i <= 360; i += 20) {
			colors.add(HSVColor(i, 1f, 0.5f));
			colors.add(HSVColor(i, 1f, 0.75f));
		}

		// The float steps gather rounding error, so whether a last grey at value 1 is added
		// depends on the running sum staying at or below 1.
		for (float i = 0; i <= 1; i += 0.1f) {
			colors.add(HSVColor(0f, 0f, i));
		}

		return colors;
	}

	// returns a HSV color int
	public static int HSVColor(float h, float s, float b) {
		// Alpha 255 makes every swatch fully opaque.
		return Color.HSVToColor(255, new float[] { h, s, b });
	}
	
	/**
	 * Shows the sticker picker: four category buttons refill the shared stickerlist and bind a new
	 * StickerAdapter, and tapping a sticker adds a StickerView for it to fl_Main, selects it and
	 * closes the dialog.
	 */
	public void showStickerDialog() {
		 
		final Dialog dial = new Dialog(getActivity());
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dial.setContentView(R.layout.sticker_dialog);
		dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A tap outside the dialog closes it, as the back button does.
		dial.setCanceledOnTouchOutside(true);
        ImageView back = (ImageView) dial.findViewById(R.id.back_dialog);
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dial.dismiss();
			}
		});

		ImageView c1 = (ImageView) dial.findViewById(R.id.c1);
		ImageView c2 = (ImageView) dial.findViewById(R.id.c2);
		ImageView c3 = (ImageView) dial.findViewById(R.id.c3);
		ImageView c4 = (ImageView) dial.findViewById(R.id.c4);
		// A new list for each dialog; the grid and the tap handler both read this field, so they
		// always agree on positions.
		stickerlist = new ArrayList<Integer>();
		final GridView grid_sticker = (GridView) dial.findViewById(R.id.gridStickerList);
		// Category 1 is shown when the dialog opens.
		setStickerList1();
		stickerAdapter = new StickerAdapter(getActivity(), stickerlist);
		grid_sticker.setAdapter(stickerAdapter);

		c1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears and refills in place, then binds a new adapter so the grid redraws with
				// the chosen category.
				stickerlist.clear();
				setStickerList1();
				stickerAdapter = new StickerAdapter(getActivity(), stickerlist);
				grid_sticker.setAdapter(stickerAdapter);
			}
		});

		c2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerlist.clear();
				setStickerList2();
				stickerAdapter = new StickerAdapter(getActivity(), stickerlist);
				grid_sticker.setAdapter(stickerAdapter);
			}
		});

		c3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerlist.clear();
				setStickerList3();
				stickerAdapter = new StickerAdapter(getActivity(), stickerlist);
				grid_sticker.setAdapter(stickerAdapter);
			}
		});

		c4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerlist.clear();
				setStickerList4();
				stickerAdapter = new StickerAdapter(getActivity(), stickerlist);
				grid_sticker.setAdapter(stickerAdapter);
			}
		});

		grid_sticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final StickerView stickerView = new StickerView(getActivity());
				// The position indexes the list currently filled, that is, the last category
				// chosen.
				stickerId = stickerlist.get(position);
				stickerView.setImageResource(stickerId);
				stickerView.setOperationListener(new StickerView.OperationListener() {
					@Override
					public void onDeleteClick() {
						mStickers.remove(stickerView);
						fl_Main.removeView(stickerView);
					}

					@Override
					public void onEdit(StickerView stickerView) {
						// Relies on mCurrentView being set, which setCurrentEdit did when this
						// sticker was added; edit mode moves to the tapped sticker and is switched
						// off for any text.
						mCurrentView.setInEdit(false);
						mCurrentView = stickerView;
						mCurrentView.setInEdit(true);
						if (mCurrentTextView != null) {
							mCurrentTextView.setInEdit(false);

						}
					}

					@Override
					public void onTop(StickerView stickerView) {
						// Same reordering as for text: the sticker moves to the end of mStickers
						// unless it is already last.
						int position = mStickers.indexOf(stickerView);
						if (position == mStickers.size() - 1) {
							return;
						}
						StickerView sticker = (StickerView) mStickers.remove(position);
						mStickers.add(mStickers.size(), sticker);
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER;
				// addView below is given lp, which replaces these 200x200 params, so the view goes
				// in full size and centered.
				stickerView.setLayoutParams(new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
				fl_Main.addView(stickerView, lp);
				mStickers.add(stickerView);
				// Makes the new sticker the only sticker in edit mode.
				setCurrentEdit(stickerView);
				// Emptied after the pick; the next dialog builds a fresh list anyway.
				stickerlist.clear();
				dial.dismiss();

			}
		});
		dial.show();

	}

	/**
	 * Makes stickerView the only sticker in edit mode; the text view is not touched here.
	 */
	private void setCurrentEdit(StickerView stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);
	}

	/**
	 * Adds to stickerlist without clearing; callers clear it first when switching category. Thirty
	 * entries.
	 */
	private void setStickerList1() {

		stickerlist.add(R.drawable.a1);
		stickerlist.add(R.drawable.a2);
		stickerlist.add(R.drawable.a3);
		stickerlist.add(R.drawable.a4);
		stickerlist.add(R.drawable.a5);
		stickerlist.add(R.drawable.a6);
		stickerlist.add(R.drawable.a7);
		stickerlist.add(R.drawable.a8);
		stickerlist.add(R.drawable.a9);
		stickerlist.add(R.drawable.a10);
		stickerlist.add(R.drawable.a11);
		stickerlist.add(R.drawable.a12);
		stickerlist.add(R.drawable.a13);
		stickerlist.add(R.drawable.a14);
		stickerlist.add(R.drawable.a15);
		stickerlist.add(R.drawable.a16);
		stickerlist.add(R.drawable.a17);
		stickerlist.add(R.drawable.a18);
		stickerlist.add(R.drawable.a19);
		stickerlist.add(R.drawable.a20);
		stickerlist.add(R.drawable.a21);
		stickerlist.add(R.drawable.a22);
		stickerlist.add(R.drawable.a23);
		stickerlist.add(R.drawable.a24);
		stickerlist.add(R.drawable.a25);
		stickerlist.add(R.drawable.a26);
		stickerlist.add(R.drawable.a27);
		stickerlist.add(R.drawable.a28);
		stickerlist.add(R.drawable.a29);
		stickerlist.add(R.drawable.a30);

	}

	/**
	 * Twenty-five entries, added without clearing.
	 */
	private void setStickerList2() {

		stickerlist.add(R.drawable.clipart_1);
		stickerlist.add(R.drawable.clipart_2);
		stickerlist.add(R.drawable.clipart_3);
		stickerlist.add(R.drawable.clipart_4);
		stickerlist.add(R.drawable.clipart_5);
		stickerlist.add(R.drawable.clipart_6);
		stickerlist.add(R.drawable.clipart_7);
		stickerlist.add(R.drawable.clipart_8);
		stickerlist.add(R.drawable.clipart_9);
		stickerlist.add(R.drawable.clipart_10);
		stickerlist.add(R.drawable.clipart_11);
		stickerlist.add(R.drawable.clipart_12);
		stickerlist.add(R.drawable.clipart_13);
		stickerlist.add(R.drawable.clipart_14);
		stickerlist.add(R.drawable.clipart_15);
		stickerlist.add(R.drawable.clipart_16);
		stickerlist.add(R.drawable.clipart_17);
		stickerlist.add(R.drawable.clipart_18);
		stickerlist.add(R.drawable.clipart_19);
		stickerlist.add(R.drawable.clipart_20);
		stickerlist.add(R.drawable.clipart_21);
		stickerlist.add(R.drawable.clipart_22);
		stickerlist.add(R.drawable.clipart_23);
		stickerlist.add(R.drawable.clipart_24);
		stickerlist.add(R.drawable.clipart_25);

	}

	/**
	 * Thirty entries, added without clearing.
	 */
	private void setStickerList3() {

		stickerlist.add(R.drawable.animal_1);
		stickerlist.add(R.drawable.animal_2);
		stickerlist.add(R.drawable.animal_3);
		stickerlist.add(R.drawable.animal_4);
		stickerlist.add(R.drawable.animal_5);
		stickerlist.add(R.drawable.animal_6);
		stickerlist.add(R.drawable.animal_7);
		stickerlist.add(R.drawable.animal_8);
		stickerlist.add(R.drawable.animal_9);
		stickerlist.add(R.drawable.animal_10);
		stickerlist.add(R.drawable.animal_11);
		stickerlist.add(R.drawable.animal_12);
		stickerlist.add(R.drawable.animal_13);
		stickerlist.add(R.drawable.animal_14);
		stickerlist.add(R.drawable.animal_15);
		stickerlist.add(R.drawable.animal_16);
		stickerlist.add(R.drawable.animal_17);
		stickerlist.add(R.drawable.animal_18);
		stickerlist.add(R.drawable.animal_19);
		stickerlist.add(R.drawable.animal_20);
		stickerlist.add(R.drawable.animal_21);
		stickerlist.add(R.drawable.animal_22);
		stickerlist.add(R.drawable.animal_23);
		stickerlist.add(R.drawable.animal_24);
		stickerlist.add(R.drawable.animal_25);
		stickerlist.add(R.drawable.animal_26);
		stickerlist.add(R.drawable.animal_27);
		stickerlist.add(R.drawable.animal_28);
		stickerlist.add(R.drawable.animal_29);
		stickerlist.add(R.drawable.animal_30);
	}

	/**
	 * Nineteen entries, added without clearing; the order written here is the grid order.
	 */
	private void setStickerList4() {

		stickerlist.add(R.drawable.hello_1);
		stickerlist.add(R.drawable.hello_2);
		stickerlist.add(R.drawable.hello_26);
		stickerlist.add(R.drawable.hello_27);
		stickerlist.add(R.drawable.hello_6);
		stickerlist.add(R.drawable.hello_30);
		stickerlist.add(R.drawable.hello_33);
		stickerlist.add(R.drawable.hello_9);
		stickerlist.add(R.drawable.hello_10);
		stickerlist.add(R.drawable.hello_11);
		stickerlist.add(R.drawable.hello_34);
		stickerlist.add(R.drawable.hello_13);
		stickerlist.add(R.drawable.hello_14);
		stickerlist.add(R.drawable.hello_36);
		stickerlist.add(R.drawable.hello_17);
		stickerlist.add(R.drawable.hello_19);
		stickerlist.add(R.drawable.hello_20);
		stickerlist.add(R.drawable.hello_22);
		stickerlist.add(R.drawable.hello_25);

	}
	
	/**
	 * Sticker resources of the category on show; showStickerDialog creates it anew for each
	 * dialog.
	 */
	private ArrayList<Integer> stickerlist;

	/**
	 * Handles only the two vignette bars. Progress set by code is ignored through fromUser. Bar 1
	 * sets intensity progress*2 − 100, so 0 gives −100, 50 gives 0 and 100 gives 100; any other
	 * bar sets feather progress/100, so 40 gives 0.4.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		if(fromUser){
		
			// Ids are compared rather than references; any bar other than vignette bar 1 falls to
			// the feather branch.
			if(seekBar.getId() == seekBar_Vignette1.getId()){
				int a=progress*2;
				a-=100;
				iv_ImageView_Vignette.setVignetteIntensity(a);
			}else{
				// Converting to float first keeps the division below from truncating; as ints,
				// 40/100 would be 0.
				float a=progress;
				a=a/100;
				iv_ImageView_Vignette.setVignetteFeather(a);
			}
		
		}
	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
		
	}
	
	//================================= Touch Listener ========================================//
	
	OnTouch onTouch = new OnTouch() {
		@Override
		public void removeBorder() {
			// Takes the current sticker and text view out of edit mode; either may still be null
			// before the first one is added. Every onClick calls this first.
			if (mCurrentView != null) {
				mCurrentView.setInEdit(false);
			}
			if (mCurrentTextView != null) {
				mCurrentTextView.setInEdit(false);
			}
		}
	};
	
	
	/**
	 * Creates the AdMob interstitial with the unit id from resources and loads a new ad whenever
	 * the shown one is closed, so one can be ready for the next save.
	 */
	private void showAdmobFullAd() {
		mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(getActivity());
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_inter));

        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Reloads after each close, since a shown interstitial is not shown again.
                loadAdmobAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
	}
	
	/**
	 * Requests a fresh ad; mInterstitialAdMob must already exist.
	 */
	private void loadAdmobAd() {
        AdRequest adreq = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adreq);
    }
	
	/**
	 * Shows the ad only once one has finished loading; otherwise saving carries on with no ad.
	 */
	private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
