/*
 * Launches the start screen with a launcher intent and saves a screenshot of it. Only when the
 * photo system property is set does it go on: it answers the gallery pick with that file, opens
 * the editor the start screen asks for and screenshots that as well.
 */
package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.rennoto.fotorusphotoeditor.beauty.SelectBeautyImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would and writes a PNG of its screen to target/screens/start.png.
 * With -Dphoto=path the start screen's pick is answered with that file, as the gallery would,
 * and the editor that opens is written to target/screens/editor.png. Not part of the test run:
 * mvn -q test -Dtest=Start -Dphoto=path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The native buffer classes are set up on the test thread before any background task can
        // need them.
        TestPhotos.prepareNativeBuffers();
        ActivityController<SelectBeautyImage> start = Robolectric.buildActivity(SelectBeautyImage.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        screenshot(start.get(), "start.png");
        String photo = System.getProperty("photo");
        if (photo == null || photo.isEmpty()) {
            return;
        }
        start.get().findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity shadow = shadowOf(start.get());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The pick request is also queued as a plain started activity; taking it off here lets the
        // call after the result return the editor's intent.
        shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
        Intent editor = shadow.getNextStartedActivity();
        Activity editorActivity = Robolectric.buildActivity(ImageEditorActivity.class, editor).setup().get();
        // Twenty rounds of idling with 100 ms pauses give the editor's background loading about
        // two seconds before the screenshot.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        screenshot(editorActivity, "editor.png");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // A decor view not yet laid out would have zero size, which createBitmap rejects, so each
        // side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(dir, name).getAbsolutePath());
    }
}
