/*
 * Drives the photo editor's brush, text and sticker tools through the setup PhotoEditorBase
 * provides, checking the rendered pixels and the views those tools add. Brush strokes are sent as
 * synthetic touches to the drawing view and sampled at x = 160. The text and sticker tools work
 * through their dialogs and are checked by the children added to fl_Main.
 */
package com.rennoto.fotorusphotoeditor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.rennoto.fotorusphotoeditor.Fragment_Edit.EditFragment;
import com.rennoto.fotorusphotoeditor.PaintDraw.DrawingView;
import com.rennoto.fotorusphotoeditor.stickerviewNew.CustomTextView;
import com.rennoto.fotorusphotoeditor.stickerviewNew.StickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The photo editor's brush, text and stickers. */
public class BrushTextStickerTest extends PhotoEditorBase {

    static final int RED = 0xFFE53935;

    DrawingView drawing() {
        ViewGroup container = view(R.id.fl_image_container);
        // The drawing view is taken to be the last child of the image container.
        return (DrawingView) container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * Draws a horizontal stroke from x = 60 to 260 at height y. It passes through x = 160, where
     * the colour checks sample.
     */
    void stroke(float y) {
        View v = drawing();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 260, y, 0));
    }

    static boolean near(int a, int b) {
        // Two colours count as near when each channel differs by less than 12, so small shifts
        // from blending are allowed.
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12 && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    void choose(int tab, int list, int position) {
        tap(tab);
        pick(list, position);
    }

    @Test
    public void brushStrokesShowInTheirColourTheEraserAndClearTakeThemOff() {
        float y = greyAt[1];
        tap(R.id.ll_Brush);
        choose(R.id.tv_B_Style, R.id.ll_B_Style_Panel, 3);
        choose(R.id.tv_B_Color, R.id.ll_B_Coler_Panel, 2);
        choose(R.id.tv_B_Size, R.id.ll_B_Size_Panel, 5);
        stroke(y);
        // After style 3, colour 2 and size 5, the middle of the stroke must show RED.
        assertTrue(near(RED, rendered().getPixel(160, (int) y)));

        // The eraser at size 5 drawn over the same line must bring back the grey underneath.
        choose(R.id.tv_B_Eraser, R.id.ll_B_Eraser_Panel, 5);
        stroke(y);
        assertTrue(near(GREY, rendered().getPixel(160, (int) y)));

        choose(R.id.tv_B_Color, R.id.ll_B_Coler_Panel, 2);
        stroke(y - 30);
        assertTrue(near(RED, rendered().getPixel(160, (int) y - 30)));
        // Clear must remove a stroke drawn after the erase.
        tap(R.id.iv_Brush_Clear);
        assertTrue(near(GREY, rendered().getPixel(160, (int) y - 30)));

        choose(R.id.tv_B_Color, R.id.ll_B_Coler_Panel, 2);
        stroke(y + 30);
        // Ok merges the drawing into EditFragment.originalBitmap. The later red stroke must stay,
        // and the line erased earlier must still be grey.
        tap(R.id.iv_Ok);
        assertTrue(near(RED, EditFragment.originalBitmap.getPixel(160, (int) y + 30)));
        assertTrue(near(GREY, EditFragment.originalBitmap.getPixel(160, (int) y)));
    }

    Dialog openTextDialog() {
        tap(R.id.ll_Text);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typedTextBecomesATextStickerThatSaveWritesAndEmptyTextIsRefused() {
        ViewGroup main = view(R.id.fl_Main);
        int children = main.getChildCount();
        Dialog dialog = openTextDialog();
        // Done with empty text must show the refusal toast and add no view.
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("Please enter text First", ShadowToast.getTextOfLatestToast());
        assertEquals(children, main.getChildCount());

        ((EditText) dialog.findViewById(R.id.edittext)).setText("HELLO\nHi");
        dialog.findViewById(R.id.iv_fontstyle).performClick();
        GridView fonts = (GridView) dialog.findViewById(R.id.gvfontlist);
        // performItemClick with a null view passes the position and id straight to the grid's
        // listener. Font 3 and colour 6 are chosen this way.
        fonts.performItemClick(null, 3, 3);
        dialog.findViewById(R.id.iv_color).performClick();
        GridView colors = (GridView) dialog.findViewById(R.id.gvcolorlist);
        int green = (Integer) colors.getItemAtPosition(6);
        colors.performItemClick(null, 6, 6);
        TestPhotos.settle();
        dialog.findViewById(R.id.iv_done).performClick();
        TestPhotos.settle();
        assertEquals(children + 1, main.getChildCount());
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof CustomTextView);
        float textSize = ((TextView) dialog.findViewById(R.id.txtEnteredText)).getTextSize();
        // The text has two lines, so its bitmap must be more than 1.5 text sizes tall.
        assertTrue("text height " + Glob.textBitmap.getHeight(), Glob.textBitmap.getHeight() > 1.5f * textSize);

        tap(R.id.iv_Save);
        Bitmap saved = BitmapFactory.decodeFile(Glob.urlForShareImage);
        int greenPixels = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                // Counts strongly green pixels in the saved file. The colour picked from the grid
                // must be pure green, and more than 20 such pixels must appear.
                if (Color.green(p) > 180 && Color.red(p) < 90 && Color.blue(p) < 90) greenPixels++;
            }
        }
        assertEquals(0xFF00FF00, green);
        assertTrue("green text pixels: " + greenPixels, greenPixels > 20);
    }

    @Test
    public void aStickerFromEachCategoryIsAddedAndItsDeleteHandleRemovesIt() {
        ViewGroup main = view(R.id.fl_Main);
        int[] categories = {R.id.c1, R.id.c2, R.id.c3, R.id.c4};
        List<StickerView> added = new ArrayList<>();
        for (int category : categories) {
            tap(R.id.ll_Sticker);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each category button c1 to c4 is chosen and its first sticker picked. The dialog
            // must close, and the sticker must be added as the last child of fl_Main.
            dialog.findViewById(category).performClick();
            ((GridView) dialog.findViewById(R.id.gridStickerList)).performItemClick(null, 0, 0);
            TestPhotos.settle();
            assertFalse(dialog.isShowing());
            added.add((StickerView) main.getChildAt(main.getChildCount() - 1));
        }
        assertEquals(4, added.size());
        // A set of the four views must also hold four entries, so every pick added a separate
        // sticker view.
        assertEquals(4, new java.util.HashSet<>(added).size());

        StickerView last = added.get(3);
        // main is drawn once onto a scratch bitmap, so the stickers have been through a draw pass
        // when the touch arrives.
        main.draw(new android.graphics.Canvas(Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888)));
        // The touch point is the sticker's centre shifted up and left by 24 pixels. For example, a
        // width of 248 gives x = (248 − 48) / 2 = 100.
        float left = (last.getWidth() - 48) / 2f, top = (last.getHeight() - 48) / 2f;
        long t = SystemClock.uptimeMillis();
        last.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, top, 0));
        // Touching there removes only that sticker. The third sticker stays in fl_Main.
        assertEquals(-1, main.indexOfChild(last));
        assertTrue(main.indexOfChild(added.get(2)) >= 0);
    }
}
