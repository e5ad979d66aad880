/*
 * Runs the beauty editor under Robolectric with native graphics and checks its output pixel by
 * pixel. Each test opens the editor on a generated face, taps buttons, drags sliders or sends
 * touches, and then compares sessionBitmap, savedSessionBitmap or filterBitmap with the untouched
 * face. The helpers turn picture coordinates into view coordinates through the view's matrixBitmap
 * and synthesise touch events. Most helpers call TestPhotos.settle after each action so the result
 * can be read back.
 */
package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The beauty editor, on a generated face picture, through the editor as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyEditorTest {

    /**
     * Areas are {left, top, right, bottom}, with right and bottom excluded by changed(). FACE
     * covers the generated face and BACKGROUND is a 20-pixel strip at the left edge.
     */
    static final int[] FACE = {50, 50, 270, 350}, BACKGROUND = {0, 0, 20, 400};

    ImageEditorActivity editor;
    BeautyFragment beauty;
    BeautyFragment.BeautyView view;
    Bitmap face;

    @Before
    public void openTheBeautyEditor() {
        // Robolectric plays no sound: the sound the first auto result plays is given a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        face = TestPhotos.face();
        // A mutable copy is handed to the editor, so face stays as the reference image that every
        // comparison reads.
        open(face.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Used again within a test to reopen the editor on another picture. It takes the fragment
     * tagged "beauty" and its view as they exist right after the open.
     */
    void open(Bitmap photo) {
        editor = TestPhotos.openEditor(photo).get();
        beauty = (BeautyFragment) editor.getSupportFragmentManager().findFragmentByTag("beauty");
        view = beauty.beautyView;
    }

    void tap(int id) {
        editor.findViewById(id).performClick();
        TestPhotos.settle();
    }

    int shownTab() {
        ViewFlipper flipper = (ViewFlipper) editor.findViewById(R.id.beauty_view_flipper);
        // Returns the flipper's displayed child index, or INDEX_INVISIBLE_VIEW when the whole
        // flipper is hidden. This lets tests check that apply and cancel close the panel.
        return flipper.getVisibility() == View.VISIBLE ? flipper.getDisplayedChild() : BeautyFragment.INDEX_INVISIBLE_VIEW;
    }

    /** The slider the open panel shows. */
    SeekBar slider() {
        ViewFlipper flipper = (ViewFlipper) editor.findViewById(R.id.beauty_view_flipper);
        return find((ViewGroup) flipper.getCurrentView());
    }

    /**
     * Searches depth first and returns the first SeekBar that is actually shown, so hidden sliders
     * in other panels are skipped. It returns null when none is found.
     */
    static SeekBar find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar && child.isShown()) return (SeekBar) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }

    static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both the down time and the event time are now, with meta state 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Drags the slider to the fraction of its track, as a finger does. */
    void slide(SeekBar bar, float fraction) {
        // The x position lies inside the padded track. For example, width 300, padding 20 on each
        // side and fraction 0.5 give 20 + 0.5 × 260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // A down, move and up at the same point set the progress just as a tap-drag does. The up
        // ends the gesture so the tool's stop-tracking handling runs.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        TestPhotos.settle();
    }

    /** Pixels of the area that differ between the two pictures. */
    static int changed(Bitmap a, Bitmap b, int[] area) {
        int n = 0;
        // Samples every second pixel in both directions. FACE therefore checks 110 × 150 = 16500
        // points and BACKGROUND checks 10 × 200 = 2000.
        for (int y = area[1]; y < area[3]; y += 2) {
            for (int x = area[0]; x < area[2]; x += 2) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // A pixel counts as changed when the summed channel differences exceed 6. A shift
                // of 3 in every channel (sum 9) counts, but a shift of 2 (sum 6) does not.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 6) n++;
            }
        }
        return n;
    }

    /** The view point over the picture's point. */
    float[] onView(float x, float y) {
        float[] p = {x, y};
        // matrixBitmap maps picture pixels to the view, so touches aimed with this point land on
        // the intended picture location.
        view.matrixBitmap.mapPoints(p);
        return p;
    }

    /**
     * Renders the view the way it is shown, including zoom and whatever compare mode shows, into a
     * bitmap the size of the view.
     */
    Bitmap drawn() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void detectionFindsTheFaceAndWithoutOneEachToolSaysItFailed() {
        assertTrue(beauty.isFaceDetected);
        // The detected face rectangle must contain (160, 200), the middle of the generated face.
        assertTrue(view.faceRect.contains(160, 200));
        float[] eyes = {120, 170, 200, 170};
        // Averages six landmarks per eye by summing each position divided by 6. The average must
        // lie within 2 pixels of (120, 170) for the left eye and (200, 170) for the right eye.
        for (int e = 0; e < 2; e++) {
            float eyeX = 0, eyeY = 0;
            for (com.lyrebirdstudio.beautylib.Landmark l : e == 0 ? view.leftEyeLandmarks : view.rightEyeLandmarks) {
                eyeX += l.getPosition().x / 6;
                eyeY += l.getPosition().y / 6;
            }
            assertEquals(eyes[2 * e], eyeX, 2);
            assertEquals(eyes[2 * e + 1], eyeY, 2);
        }

        // A plain picture has no face, so every tool in the list must answer a slider change with
        // the detectFailed toast.
        open(TestPhotos.plain());
        assertFalse(beauty.isFaceDetected);
        int[] tools = {R.id.beauty_button_skin, R.id.beauty_button_slim, R.id.beauty_button_eye_bag, R.id.beauty_button_enlarge,
                R.id.beauty_button_brighten, R.id.beauty_button_teeth, R.id.beauty_button_lips, R.id.beauty_button_eyecolor,
                R.id.beauty_button_base, R.id.beauty_button_blush, R.id.beauty_auto};
        for (int tool : tools) {
            // The toast record is cleared for each tool, so an earlier tool's toast cannot satisfy
            // the assertion.
            ShadowToast.reset();
            tap(tool);
            slide(slider(), 0.5f);
            assertEquals(editor.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
            tap(R.id.beauty_action_cancel);
        }
    }

    @Test
    public void eachToolChangesTheFaceOnApplyLeavesTheBackgroundAndCancelRestoresIt() {
        // Each row holds a tool's open button, its cancel button and its apply button. The color
        // tools and auto have their own cancel and apply buttons.
        int[][] tools = {{R.id.beauty_auto, R.id.beauty_action_cancel_auto, R.id.beauty_action_apply_auto},
                {R.id.beauty_button_skin, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_acne, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_slim, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_eye_bag, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_enlarge, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_brighten, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_teeth, R.id.beauty_action_cancel, R.id.beauty_action_apply},
                {R.id.beauty_button_lips, R.id.beauty_action_cancel_color, R.id.beauty_action_apply_color},
                {R.id.beauty_button_eyecolor, R.id.beauty_action_cancel_color, R.id.beauty_action_apply_color},
                {R.id.beauty_button_base, R.id.beauty_action_cancel_color, R.id.beauty_action_apply_color},
                {R.id.beauty_button_blush, R.id.beauty_action_cancel_color, R.id.beauty_action_apply_color}};
        for (int[] tool : tools) {
            String name = editor.getResources().getResourceEntryName(tool[0]);
            // Each tool runs twice: close = 1 ends with cancel and close = 2 ends with apply. Both
            // ways must change the face while editing and hide the panel afterwards.
            for (int close = 1; close <= 2; close++) {
                tap(tool[0]);
                // Acne needs its auto mode and blush needs a style before the slider does
                // anything. Teeth is driven only to half of the slider.
                if (tool[0] == R.id.beauty_button_acne) tap(R.id.beauty_panel_auto);
                if (tool[0] == R.id.beauty_button_blush) tap(R.id.blush_style_2);
                slide(slider(), tool[0] == R.id.beauty_button_teeth ? 0.5f : 0.9f);
                assertTrue(name, changed(face, view.sessionBitmap, FACE) > 20);
                tap(tool[close]);
                assertEquals(BeautyFragment.INDEX_INVISIBLE_VIEW, shownTab());
            }
            // After the cancel and then the apply, the kept picture must differ in the face area
            // but match the background exactly. Save-reset must then bring the face back to the
            // original.
            Bitmap kept = view.savedSessionBitmap;
            assertTrue(name, changed(face, kept, FACE) > 20);
            assertEquals(name, 0, changed(face, kept, BACKGROUND));
            tap(R.id.beauty_button_save_reset);
            assertEquals(name, 0, changed(face, view.savedSessionBitmap, FACE));
        }
    }

    @Test
    public void darkCirclesLightenTheDarkerCrescentsUnderTheEyes() {
        tap(R.id.beauty_button_eye_bag);
        slide(slider(), 0.9f);
        // Samples at y = 195, which is 25 pixels below the eye centres (y = 170). There the red
        // channel must rise by more than 30.
        for (int x : new int[]{120, 200}) {
            assertTrue(Color.red(view.sessionBitmap.getPixel(x, 195)) > Color.red(face.getPixel(x, 195)) + 30);
        }
    }

    @Test
    public void autoSliderAndAutoAcneGiveOnePictureForAPositionHoweverTheSliderGotThere() {
        int[][] tools = {{R.id.beauty_auto, R.id.beauty_action_cancel_auto}, {R.id.beauty_button_acne, R.id.beauty_action_cancel}};
        for (int[] tool : tools) {
            tap(tool[0]);
            if (tool[0] == R.id.beauty_button_acne) tap(R.id.beauty_panel_auto);
            // The picture at 0.25 is copied, then the slider goes up to 0.9 and back to 0.25. The
            // result must match the copy, so the output depends only on the slider position and
            // not on the path it took.
            slide(slider(), 0.25f);
            Bitmap direct = view.sessionBitmap.copy(Bitmap.Config.ARGB_8888, false);
            slide(slider(), 0.9f);
            slide(slider(), 0.25f);
            assertEquals(0, changed(direct, view.sessionBitmap, FACE));
            tap(tool[1]);
        }
    }

    void pickColour(int position) {
        RecyclerView palette = (RecyclerView) editor.findViewById(R.id.beauty_color_recycler_view);
        // findViewHolderForAdapterPosition returns a holder only for a swatch that is laid out, so
        // the positions used here must be visible in the palette.
        palette.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestPhotos.settle();
    }

    @Test
    public void aSecondEyeColourGivesThatColourAndTheIrisSitsOnTheEye() {
        tap(R.id.beauty_button_eyecolor);
        pickColour(0);
        // Choosing a colour places the left pupil within 2 pixels of the left eye centre (120,
        // 170).
        assertEquals(120, view.pupilLeft.x, 2);
        assertEquals(170, view.pupilLeft.y, 2);
        int blue = view.sessionBitmap.getPixel(118, 170);
        pickColour(1);
        int green = view.sessionBitmap.getPixel(118, 170);
        // The sample at (118, 170) lies just inside the iris. After colour 1, green must be its
        // strongest channel.
        assertTrue(Integer.toHexString(blue) + " " + Integer.toHexString(green), Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));
        pickColour(0);
        // Going back to colour 0 must give exactly the first colour again, so a new colour
        // replaces the old tint instead of adding to it.
        assertEquals(blue, view.sessionBitmap.getPixel(118, 170));
    }

    @Test
    public void foundationLeavesTheBackgroundAndTheLipsInBothModes() {
        // The points are the left background, above the head, the lip line and the right
        // background. Foundation must leave all of them unchanged for both colours tried.
        int[][] untouched = {{30, 200}, {160, 30}, {160, 285}, {290, 250}};
        tap(R.id.beauty_button_base);
        Bitmap first = null;
        // Tries palette positions 0 and 2. The cheek area {90, 200, 110, 240} must change each
        // time.
        for (int colour = 0; colour <= 2; colour += 2) {
            pickColour(colour);
            slide(slider(), 0.9f);
            if (first == null) first = view.sessionBitmap.copy(Bitmap.Config.ARGB_8888, false);
            assertTrue(changed(face, view.sessionBitmap, new int[]{90, 200, 110, 240}) > 20);
            for (int[] p : untouched) {
                assertEquals(colour + " at " + p[0] + "," + p[1], face.getPixel(p[0], p[1]), view.sessionBitmap.getPixel(p[0], p[1]));
            }
        }
        // Choosing colour 0 again after colour 2 must reproduce the first result over the whole
        // face.
        pickColour(0);
        assertEquals(0, changed(first, view.sessionBitmap, FACE));
    }

    @Test
    public void cancelLeavesThePictureAsItWas() {
        tap(R.id.beauty_button_lips);
        slide(slider(), 0.9f);
        tap(R.id.beauty_action_cancel_color);
        assertEquals(0, changed(face, view.savedSessionBitmap, FACE));
        // Cancel must restore both the kept picture and the filter picture.
        assertEquals(0, changed(face, view.filterBitmap, FACE));
    }

    @Test
    public void lipColourTakesThePaletteColourAndTheClosedMouthColoursTheOpening() {
        tap(R.id.beauty_button_lips);
        pickColour(2);
        // In the starting mouth mode the lip at (160, 276) is coloured while the mouth line at
        // (160, 285) is untouched.
        assertNotEquals(face.getPixel(160, 276), view.sessionBitmap.getPixel(160, 276));
        assertEquals(face.getPixel(160, 285), view.sessionBitmap.getPixel(160, 285));

        // After switching to the closed mouth, the state flag and the button text both change, and
        // a colour now reaches (160, 285) as well.
        tap(R.id.beauty_action_switch_mouth);
        assertFalse(beauty.isMouthOpen);
        assertEquals(editor.getString(R.string.mouth_closed), beauty.switchText.getText().toString());
        pickColour(0);
        assertNotEquals(face.getPixel(160, 285), view.sessionBitmap.getPixel(160, 285));
    }

    @Test
    public void theFirstAutoResultPlaysTheParticleBurst() {
        ViewGroup content = (ViewGroup) editor.findViewById(android.R.id.content);
        tap(R.id.beauty_auto);
        slide(slider(), 0.5f);
        // The burst shows up as the last child added to the content view, identified by its class
        // name.
        assertTrue(content.getChildAt(content.getChildCount() - 1).getClass().getName().contains("ParticleSystem"));
        assertTrue(beauty.isAnimShowed);
    }

    @Test
    public void filterThumbnailsAndTheEffectPanelChangeThePicture() {
        tap(R.id.beauty_auto);
        RecyclerView thumbs = (RecyclerView) editor.findViewById(R.id.beauty_filter_recycler_view);
        // Filter thumbnail 2 must change the filter picture in the face area on at least 100
        // samples. After apply, index 2 is kept as the selected filter.
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestPhotos.settle();
        assertTrue(changed(view.sessionBitmap, view.filterBitmap, FACE) > 100);
        tap(R.id.beauty_action_apply_auto);
        assertEquals(2, beauty.selectedFilterIndex);

        tap(R.id.beauty_button_filter);
        assertEquals(BeautyFragment.INDEX_FX, shownTab());
        Bitmap before = view.filterBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The effect panel's brightness slider works on filterBitmap. The OK button closes the
        // panel.
        slide((SeekBar) editor.findViewById(R.id.lib_seek_brightness), 0.95f);
        assertTrue(changed(before, view.filterBitmap, FACE) > 100);
        tap(R.id.button_lib_ok);
        assertEquals(BeautyFragment.INDEX_INVISIBLE_VIEW, shownTab());
    }

    @Test
    public void manualAcneHealsATappedSpotUndoTakesItBackAndHelpShows() {
        tap(R.id.beauty_button_acne);
        assertTrue(view.isManual);
        // The spot (100, 230) is converted into view coordinates because the view reads touches in
        // its own space.
        float[] spot = onView(100, 230);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, spot[0], spot[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, spot[0], spot[1]));
        TestPhotos.settle();
        assertEquals(1, view.mHeals.size());
        int healed = view.sessionBitmap.getPixel(100, 230);
        // A healed pixel has red above 200. Undo drops the heal and puts red back below 180.
        assertTrue(Color.red(healed) > 200);
        tap(R.id.beauty_undo);
        assertEquals(0, view.mHeals.size());
        assertTrue(Color.red(view.sessionBitmap.getPixel(100, 230)) < 180);

        // x = 3 is near the left edge, where a heal circle would reach past the picture. The tap
        // there and the tap on the spot must each add a heal, and no circle may remain pending.
        float[] edge = onView(3, 230);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, edge[0], edge[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, edge[0], edge[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, spot[0], spot[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, spot[0], spot[1]));
        TestPhotos.settle();
        assertEquals(2, view.mHeals.size());
        assertTrue(view.mCircles.isEmpty());
        tap(R.id.beauty_action_apply);
        // After apply, the pixels at circleRadius − 1 to the right of the centre and above it must
        // equal the original. For example, a radius of 20 checks (119, 230) and (100, 211).
        int ring = 100 + view.circleRadius - 1;
        assertEquals(face.getPixel(ring, 230), view.filterBitmap.getPixel(ring, 230));
        assertEquals(face.getPixel(100, 230 - view.circleRadius + 1), view.filterBitmap.getPixel(100, 230 - view.circleRadius + 1));

        // The help button shows the paint overlay, and a tap on the help layout hides it again.
        tap(R.id.beauty_help);
        assertEquals(View.VISIBLE, beauty.paintOverlay.getVisibility());
        tap(R.id.beauty_acne_help_layout);
        assertEquals(View.GONE, beauty.paintOverlay.getVisibility());
    }

    /**
     * Sends a one-move drag in view coordinates, ending with an up at the moved point.
     */
    void drag(float[] from, float dx, float dy) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from[0], from[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, from[0] + dx, from[1] + dy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy));
        TestPhotos.settle();
    }

    @Test
    public void eyeColourAndTeethLandmarksCanBeDraggedAndTheIrisResized() {
        tap(R.id.beauty_button_eyecolor);
        slide(slider(), 0.9f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.beauty_button_landmark_edit).getVisibility());
        tap(R.id.beauty_button_landmark_edit);
        assertEquals(BeautyFragment.BEAUTY_MODE.LANDMARK, beauty.beautyMode);
        // A landmark is dragged 6 view pixels to the left. In picture coordinates it must move by
        // more than 2, which leaves room for the zoom between the two spaces.
        float x = view.leftEyeLandmarks.get(0).getPosition().x, y = view.leftEyeLandmarks.get(0).getPosition().y;
        drag(onView(x, y), -6, 0);
        assertTrue(view.leftEyeLandmarks.get(0).getPosition().x < x - 2);
        int radius = view.eyeRadius;
        // In landmark mode the slider controls the iris size, so moving it up must increase
        // eyeRadius.
        slide(slider(), 0.9f);
        assertTrue(view.eyeRadius > radius);
        tap(R.id.beauty_action_apply);
        tap(R.id.beauty_action_cancel_color);

        tap(R.id.beauty_button_teeth);
        tap(R.id.beauty_button_landmark_edit);
        assertEquals(BeautyFragment.BEAUTY_MODE.LANDMARK, beauty.beautyMode);
        // Teeth uses the in-mouth landmarks. Landmark 2 is dragged down by 6 view pixels.
        float tx = view.inMouthLandmarks.get(2).getPosition().x, ty = view.inMouthLandmarks.get(2).getPosition().y;
        drag(onView(tx, ty), 0, 6);
        assertTrue(view.inMouthLandmarks.get(2).getPosition().y > ty + 2);
    }

    @Test
    public void oneFingerPansAndTwoFingersZoom() {
        Matrix start = new Matrix(view.matrixBitmap);
        float[] middle = onView(160, 200);
        // The up is sent only after the check, so the pan is measured while the finger is still
        // down. The picture point must follow the finger's 30 and 20 pixel move to within 1 pixel.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, middle[0], middle[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, middle[0] + 30, middle[1] + 20));
        float[] moved = onView(160, 200);
        assertEquals(middle[0] + 30, moved[0], 1);
        assertEquals(middle[1] + 20, moved[1], 1);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, middle[0] + 30, middle[1] + 20));

        float scale = view.getScale();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger goes down alone, and the second is added with ACTION_POINTER_DOWN
        // carrying pointer index 1 in its index bits.
        view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, ids, 1, 40));
        view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 2, 40));
        // half grows from 40 to 140 in steps of 20, so the finger gap widens from 80 to 280
        // pixels. The scale must rise by more than 30%.
        for (int i = 1; i <= 5; i++) view.dispatchTouchEvent(pinch(t + i * 20, MotionEvent.ACTION_MOVE, ids, 2, 40 + i * 20));
        assertTrue(view.getScale() > scale * 1.3f);
        assertNotEquals(start, view.matrixBitmap);
    }

    MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] ids, int count, float half) {
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            at[i] = new MotionEvent.PointerCoords();
            // The fingers sit symmetrically about the view centre, half a gap to the left and to
            // the right, so the pinch has no sideways pan.
            at[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            at[i].y = view.getHeight() / 2f;
        }
        // The event has count pointers, no meta or button state, and a precision of 1 in x and y.
        return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void compareShowsTheOriginalWhileHeld() {
        tap(R.id.beauty_button_lips);
        slide(slider(), 0.9f);
        tap(R.id.beauty_action_apply_color);
        float[] lip = onView(160, 285);
        View compare = editor.findViewById(R.id.beauty_button_compare);
        // While compare is held down the lip shows the original pixel. On release the edited pixel
        // comes back.
        int edited = drawn().getPixel((int) lip[0], (int) lip[1]);
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertEquals(face.getPixel(160, 285), drawn().getPixel((int) lip[0], (int) lip[1]));
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(edited, drawn().getPixel((int) lip[0], (int) lip[1]));
    }

    @Test
    public void saveWritesANumberedJpegOfThePictureAndOpensTheShareScreen() throws Exception {
        // The first tap runs inside saveFailing. The second tap must write the file named in
        // Glob.urlForShareImage and start ShareActivity.
        TestPhotos.saveFailing(editor, () -> tap(R.id.beauty_button_save_image));
        tap(R.id.beauty_button_save_image);
        File saved = new File(Glob.urlForShareImage);
        assertTrue(saved.exists());
        assertTrue(saved.getName().matches("Fotorus_\\d+\\.jpeg"));
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertHoldsTheDrawnPicture(saved);
    }

    /** The saved JPEG has the size of the picture as the view draws it, edge columns and rows included. */
    void assertHoldsTheDrawnPicture(File saved) {
        Bitmap shown = drawn();
        // Finds the bounding box of all non-zero pixels in the drawn view. The JPEG must match its
        // width and height, counting both edge columns and both edge rows (right − left + 1).
        int left = shown.getWidth(), right = -1, top = shown.getHeight(), bottom = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(right - left + 1, jpeg.getWidth());
        assertEquals(bottom - top + 1, jpeg.getHeight());
    }

    /**
     * Presses back, then returns the most recent dialog the shadow recorded, which is the exit
     * prompt once nothing else is left to close.
     */
    AlertDialog back() {
        editor.onBackPressed();
        TestPhotos.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backClosesHelpThenThePanelThenAsksToExit() {
        tap(R.id.beauty_button_acne);
        tap(R.id.beauty_help);
        // Each back press closes one layer: first the help overlay, then the panel, then the
        // filter panel. Once nothing is open, back shows the exit dialog.
        back();
        assertEquals(View.GONE, beauty.paintOverlay.getVisibility());
        assertEquals(BeautyFragment.INDEX_PANEL, shownTab());
        back();
        assertEquals(BeautyFragment.INDEX_INVISIBLE_VIEW, shownTab());
        tap(R.id.beauty_button_filter);
        back();
        assertEquals(BeautyFragment.INDEX_INVISIBLE_VIEW, shownTab());

        AlertDialog exit = back();
        assertTrue(exit.isShowing());
        // The negative button keeps the editor open, and the neutral button finishes it.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestPhotos.settle();
        assertFalse(editor.isFinishing());
        back().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestPhotos.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void exitDialogYesSavesAndLeaves() throws Exception {
        TestPhotos.saveFailing(editor, () -> back().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertFalse(editor.isFinishing());
        // The path is cleared first, so the path read after the positive click can only have come
        // from this save.
        Glob.urlForShareImage = null;
        back().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPhotos.settle();
        assertHoldsTheDrawnPicture(new File(Glob.urlForShareImage));
        assertTrue(editor.isFinishing());
    }
}
