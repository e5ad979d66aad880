/*
 * Before each test, hands the generated photo to TestPhotos.openEditor, opens the edit tab, waits
 * for the editor to settle and records where chosen photo pixels land on screen. map sends photo
 * coordinates through the ImageView's image matrix, so the points follow however the view scales
 * the photo. tap waits for posted and background work after its click; pick does not.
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

/** Opens the photo editor on a known photo as the app opens it, with helpers to drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhotoEditorBase {

    /**
     * The channel sums are 390 for orange, 384 for grey and 192 for dark grey; the tests compare
     * brightness against these.
     */
    static final int ORANGE = Color.rgb(230, 120, 40), GREY = Color.rgb(128, 128, 128), DARK = Color.rgb(64, 64, 64);

    ImageEditorActivity editor;
    EditFragment fragment;
    Bitmap photo;
    /** Where the photo's points lie in the image container. */
    float[] orangeAt, greyAt, cornerAt, centerAt, edgeAt, darkAt;

    /** A 240 x 160 photo: the left sixth orange, the rest grey with a dark grey bottom right corner. */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 40; x++) bitmap.setPixel(x, y, ORANGE);
        // Orange covers x 0 to 39 at every row; dark grey covers x 200 to 239 and y 120 to 159.
        for (int y = 120; y < 160; y++) for (int x = 200; x < 240; x++) bitmap.setPixel(x, y, DARK);
        return bitmap;
    }

    @Before
    public void openThePhotoEditor() {
        photo = photo();
        editor = TestPhotos.openEditor(photo).get();
        editor.findViewById(R.id.tab_edit).performClick();
        TestPhotos.settle();
        // The fragment is looked up by the tag "edit" only after the tab click and a settle.
        fragment = (EditFragment) editor.getSupportFragmentManager().findFragmentByTag("edit");
        ImageView shown = view(R.id.iv_ImageView);
        orangeAt = map(shown, 20, 80);
        greyAt = map(shown, 160, 80);
        cornerAt = map(shown, 237, 3);
        centerAt = map(shown, 120, 80);
        // (40, 8) is the first grey column beside the orange, near the top; (237, 3) lies near the
        // top right corner.
        edgeAt = map(shown, 40, 8);
        darkAt = map(shown, 220, 140);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) editor.findViewById(id);
    }

    static float[] map(ImageView view, float x, float y) {
        float[] p = {x, y};
        // mapPoints overwrites the array in place, so the array returned holds container
        // coordinates.
        view.getImageMatrix().mapPoints(p);
        return p;
    }

    static int at(Bitmap bitmap, float[] p) {
        // The float point is cut down to whole pixels.
        return bitmap.getPixel((int) p[0], (int) p[1]);
    }

    static int brightness(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    void tap(int id) {
        view(id).performClick();
        TestPhotos.settle();
    }

    void pick(int listId, int position) {
        AdapterView<?> list = view(listId);
        // The item is clicked with no view and with its position as the id.
        list.performItemClick(null, position, position);
    }

    /** The image container as it is drawn now. */
    Bitmap rendered() {
        View container = view(R.id.fl_image_container);
        // A container with no width or height would make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(b));
        return b;
    }
}
