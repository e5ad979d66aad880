/*
 * Each test starts from the editor that PhotoEditorBase opens on its 240 x 160 photo and drives
 * one tool with tap and pick. It then reads pixels at the photo points mapped into the image
 * container. Before Ok the checks read the live drawing from rendered(); after Ok they read
 * EditFragment.originalBitmap, which the tests expect to hold the kept image. Cancel is expected
 * to leave that field as the very same object.
 */
package com.rennoto.fotorusphotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.rennoto.fotorusphotoeditor.Fragment_Edit.EditFragment;
import com.rennoto.fotorusphotoeditor.Shareimage.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor's image tools, driven through the editor as the app opens it. */
public class EditToolsTest extends PhotoEditorBase {

    @Test
    public void effectOkKeepsItCancelDropsItAndCompareShowsTheKeptImage() {
        tap(R.id.ll_Effect);
        pick(R.id.hlv_effect_list, 1);
        tap(R.id.iv_Ok);
        // Effect 1 must turn the orange (230, 120, 40) grey: red and blue end within 4 of each
        // other, and a red under 200 shows the orange's red of 230 is gone.
        int grey = at(EditFragment.originalBitmap, orangeAt);
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 4);
        assertTrue(Color.red(grey) < 200);

        Bitmap kept = EditFragment.originalBitmap;
        tap(R.id.ll_Effect);
        pick(R.id.hlv_effect_list, 2);
        // Effect 2 is only previewed here, not kept, so the drawn container must already differ
        // from the kept image at the grey point.
        assertNotEquals(at(kept, greyAt), at(rendered(), greyAt));
        View compare = view(R.id.tv_Compare);
        // Both touches use the same down time; pressing compare must show the comparison image and
        // releasing it must hide it again.
        long now = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, view(R.id.iv_ImageView_Compare).getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, view(R.id.iv_ImageView_Compare).getVisibility());
        // Cancel must keep the same Bitmap object and take the preview's colour filter off the
        // shown image.
        tap(R.id.iv_Cancel);
        assertSame(kept, EditFragment.originalBitmap);
        assertNull(((ImageView) view(R.id.iv_ImageView)).getColorFilter());
    }

    @Test
    public void cropWithARatioGivesThatRatioAndBothWaysOutRestoreTheControls() {
        // Leaving crop with Cancel must return the untouched photo and bring back the frame, save
        // and back controls.
        tap(R.id.ll_Crop);
        tap(R.id.buttonCancel);
        assertSame(photo, EditFragment.originalBitmap);
        assertEquals(View.VISIBLE, view(R.id.iv_Frame).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_Save).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_Back).getVisibility());

        // Turning right makes the 240 x 160 photo 160 x 240, so a 16:9 frame fits the width: 160 x
        // 90. Unturned, it would be 240 x 135, which the width check below rejects.
        tap(R.id.ll_Crop);
        tap(R.id.buttonRotateRight);
        tap(R.id.button16_9);
        tap(R.id.buttonDone);
        Bitmap cropped = EditFragment.originalBitmap;
        assertEquals(16 / 9f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        assertTrue(cropped.getWidth() <= 160);
        assertEquals(View.VISIBLE, view(R.id.iv_Save).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_Back).getVisibility());
    }

    @Test
    public void adjustSlidersMoveTheColoursTheRightWay() {
        tap(R.id.ll_Adjust);
        tap(R.id.iv_bright);
        // The grey point's channel sum is 384, so a full brightness bar must push it above 484 and
        // an empty bar must pull it below 284.
        this.<SeekBar>view(R.id.seek_Bright).setProgress(200);
        assertTrue(brightness(at(rendered(), greyAt)) > brightness(GREY) + 100);
        this.<SeekBar>view(R.id.seek_Bright).setProgress(0);
        assertTrue(brightness(at(rendered(), greyAt)) < brightness(GREY) - 100);

        tap(R.id.iv_Contrast);
        // Maximum contrast must keep grey neutral and widen the green gap between grey and dark
        // grey from 64 to more than 104.
        this.<SeekBar>view(R.id.seek_Contrast).setProgress(510);
        Bitmap contrasted = rendered();
        int grey = at(contrasted, greyAt), dark = at(contrasted, darkAt);
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 4 && Math.abs(Color.blue(grey) - Color.green(grey)) < 4);
        assertTrue(Color.green(grey) - Color.green(dark) > Color.green(GREY) - Color.green(DARK) + 40);

        tap(R.id.iv_Saturation);
        // With saturation at zero, the orange's red and blue must meet within 10.
        this.<SeekBar>view(R.id.seek_Saturation).setProgress(0);
        int desaturated = at(rendered(), orangeAt);
        assertTrue(Math.abs(Color.red(desaturated) - Color.blue(desaturated)) < 10);

        tap(R.id.iv_Temprature);
        // Temperature 36 must warm the grey (red over blue by more than 30), and 0 must cool it
        // (blue over red by more than 20).
        this.<SeekBar>view(R.id.seek_Temprature).setProgress(36);
        int warm = at(rendered(), greyAt);
        assertTrue(Color.red(warm) > Color.blue(warm) + 30);
        this.<SeekBar>view(R.id.seek_Temprature).setProgress(0);
        int cool = at(rendered(), greyAt);
        assertTrue(Color.blue(cool) > Color.red(cool) + 20);

        // Kept with Ok, the cool tint is not applied a second time by the next session's brightness.
        tap(R.id.iv_Ok);
        Bitmap kept = rendered();
        tap(R.id.ll_Adjust);
        tap(R.id.iv_bright);
        // Exact equality at progress 105 needs that setting to add no brightness of its own.
        this.<SeekBar>view(R.id.seek_Bright).setProgress(105);
        assertEquals(at(kept, greyAt), at(rendered(), greyAt));
    }

    @Test
    public void glowBrightens() {
        tap(R.id.ll_Hdr);
        tap(R.id.tv_Glow);
        this.<SeekBar>view(R.id.seek_Glow).setProgress(50);
        tap(R.id.iv_Ok);
        // Glow at 50, once kept, must lift the grey's channel sum of 384 above 414.
        assertTrue(brightness(at(EditFragment.originalBitmap, greyAt)) > brightness(GREY) + 30);
    }

    @Test
    public void vignetteDarkensTheCornersMoreThanTheCentre() {
        tap(R.id.ll_Vignette);
        SeekBar intensity = view(R.id.seekBar_Vignette1);
        // The fragment's own seek bar callback is called directly with 100, as if the user had
        // dragged the bar.
        fragment.onProgressChanged(intensity, 100, true);
        tap(R.id.iv_Ok);
        Bitmap kept = EditFragment.originalBitmap;
        // The corner near the photo's top right must end more than 100 below the centre in channel
        // sum.
        assertTrue(brightness(at(kept, cornerAt)) < brightness(at(kept, centerAt)) - 100);
    }

    @Test
    public void blurSoftensAnEdgeOutsideTheFocusShapeWhileTheShapeShowsThePhotoUnderIt() {
        tap(R.id.ll_Blur);
        tap(R.id.iv_Blur_Shape_1);
        this.<SeekBar>view(R.id.seek_Image_Blur).setProgress(20);
        View shape = view(R.id.fl_Blur_Shape_Container1);
        // Photo point (40, 80) is where orange meets grey, so dragging the focus shape from the
        // centre to it puts that edge at the shape's border.
        float[] border = map(this.<ImageView>view(R.id.iv_ImageView), 40, 80);
        long t = SystemClock.uptimeMillis();
        shape.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centerAt[0], centerAt[1], 0));
        shape.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, border[0], border[1], 0));
        shape.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, border[0], border[1], 0));
        Bitmap shown = rendered();
        // Three pixels either side of that border must still be clean orange and grey, so the
        // shape shows the unblurred photo.
        assertTrue(BrushTextStickerTest.near(ORANGE, shown.getPixel((int) border[0] - 3, (int) border[1])));
        assertTrue(BrushTextStickerTest.near(GREY, shown.getPixel((int) border[0] + 3, (int) border[1])));
        tap(R.id.iv_Ok);
        Bitmap kept = EditFragment.originalBitmap;
        // Photo point (40, 8) lies at the top of the edge, outside the shape. Reds strictly
        // between 140 and 218 fall between grey's 128 and orange's 230. A sharp edge gives none of
        // the nine samples; at least 3 are needed.
        int soft = 0;
        for (int dx = -4; dx <= 4; dx++) {
            int red = Color.red(kept.getPixel((int) edgeAt[0] + dx, (int) edgeAt[1]));
            if (red > 140 && red < 218) soft++;
        }
        assertTrue("pixels between orange and grey: " + soft, soft >= 3);
    }

    @Test
    public void overlaysAndFramesShowAfterOkAndLightLeakNoneLeavesThePhoto() {
        int before = at(rendered(), greyAt);
        tap(R.id.ll_Overlay);
        tap(R.id.ll_Lens_Flare);
        // Lens flare 1, once kept, must change the grey point.
        pick(R.id.ll_Lens_Flare_Panel, 1);
        tap(R.id.iv_Ok);
        assertNotEquals(before, at(EditFragment.originalBitmap, greyAt));

        Bitmap kept = EditFragment.originalBitmap;
        tap(R.id.ll_Overlay);
        tap(R.id.ll_Light_Leak);
        // Choosing light leak 3 and then 0 must clear the overlay view, and keeping that must
        // leave the grey point as it was.
        pick(R.id.ll_Light_Leak_Panel, 3);
        pick(R.id.ll_Light_Leak_Panel, 0);
        assertNull(((ImageView) view(R.id.iv_Overlay)).getDrawable());
        tap(R.id.iv_Ok);
        assertEquals(at(kept, greyAt), at(EditFragment.originalBitmap, greyAt));

        tap(R.id.ll_Frame);
        pick(R.id.hlv_frame_list, 1);
        tap(R.id.iv_Ok);
        Bitmap framed = EditFragment.originalBitmap;
        int w = framed.getWidth(), h = framed.getHeight();
        // Frame 1 must change the middle pixel one in from each of the four sides but leave the
        // centre alone.
        for (int[] edge : new int[][]{{1, h / 2}, {w - 2, h / 2}, {w / 2, 1}, {w / 2, h - 2}}) {
            assertNotEquals(kept.getPixel(edge[0], edge[1]), framed.getPixel(edge[0], edge[1]));
        }
        assertEquals(at(kept, centerAt), at(framed, centerAt));
    }

    @Test
    public void saveWritesTheEditAsANumberedJpegAndOpensTheShareScreen() throws Exception {
        // A plain file put where the save folder goes must make the save fail with the error toast
        // and no new screen.
        TestPhotos.saveFailing(editor, () -> tap(R.id.iv_Save));
        tap(R.id.ll_Effect);
        pick(R.id.hlv_effect_list, 1);
        tap(R.id.iv_Ok);
        tap(R.id.iv_Save);
        File first = new File(Glob.urlForShareImage);
        // The saved file must sit directly in a folder named Glob.Edit_Folder_name.
        assertEquals(new File(first.getParentFile().getParentFile(), Glob.Edit_Folder_name), first.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        // The 240 x 160 photo keeps its 1.5 ratio when saved.
        assertEquals(1.5f, w / (float) h, 0.02f);
        // The middle pixel of each side must be light, with a channel sum over 300.
        for (int[] side : new int[][]{{0, h / 2}, {w - 1, h / 2}, {w / 2, 0}, {w / 2, h - 1}}) {
            assertTrue(brightness(saved.getPixel(side[0], side[1])) > 300);
        }
        // JPEG compression is allowed 8 of drift here, against 4 for the unsaved check.
        int grey = saved.getPixel((int) orangeAt[0], (int) orangeAt[1]);
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 8);
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        tap(R.id.iv_Save);
        // All non-digits are stripped from the name, so Fotorus_3.jpeg gives 3 and the next save
        // must be named Fotorus_4.jpeg.
        int n = Integer.parseInt(first.getName().replaceAll("\\D", ""));
        assertEquals("Fotorus_" + (n + 1) + ".jpeg", new File(Glob.urlForShareImage).getName());
    }

    @Test
    public void backLeavesTheEditor() {
        tap(R.id.iv_Back);
        assertTrue(editor.isFinishing());
    }
}
