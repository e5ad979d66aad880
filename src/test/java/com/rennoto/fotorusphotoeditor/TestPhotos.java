package com.rennoto.fotorusphotoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Test pictures and the editor opened on one as the app opens it. */
final class TestPhotos {

    static final int BACKGROUND = 0xFF3C5A8C;
    static final int SKIN = 0xFFE0AC90;

    private TestPhotos() {
    }

    /** A skin-toned oval with dark eyes, darker crescents under them, red lips and three small blemishes on a blue background. */
    static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        canvas.drawOval(new RectF(50, 50, 270, 350), paint);
        paint.setColor(0xFF281E1E);
        canvas.drawOval(new RectF(104, 161, 136, 179), paint);
        canvas.drawOval(new RectF(184, 161, 216, 179), paint);
        paint.setColor(0xFFA07060);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawArc(new RectF(100, 170, 140, 196), 20, 140, false, paint);
        canvas.drawArc(new RectF(180, 170, 220, 196), 20, 140, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFC81E32);
        canvas.drawOval(new RectF(120, 273, 200, 297), paint);
        paint.setColor(0xFF9A5A48);
        canvas.drawCircle(100, 230, 3, paint);
        canvas.drawCircle(215, 240, 3, paint);
        canvas.drawCircle(170, 120, 3, paint);
        return bitmap;
    }

    /** A plain picture with nothing skin-toned. */
    static Bitmap plain() {
        Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 60));
        return bitmap;
    }

    static File write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Saves with a file where the editors' save folder goes, so the write fails: the editor says
     * so and opens nothing. The file goes again afterwards.
     */
    static void saveFailing(Activity editor, Runnable save) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        save.run();
        settle();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.save_image_lib_saving_error_message), ShadowToast.getTextOfLatestToast());
        folder.delete();
    }

    /**
     * Robolectric's native graphics set up their buffer classes on first use, which aborts the
     * JVM on a background thread; the editor's tasks use buffers there, so the test thread goes first.
     */
    static void prepareNativeBuffers() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    static ActivityController<ImageEditorActivity> openEditor(Bitmap photo) {
        prepareNativeBuffers();
        Glob.selectedImageBitmap = photo;
        ActivityController<ImageEditorActivity> editor = Robolectric.buildActivity(ImageEditorActivity.class).setup();
        settle();
        return editor;
    }

    /** Runs posted work until the background tasks are done and the main looper is idle. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 3000 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
