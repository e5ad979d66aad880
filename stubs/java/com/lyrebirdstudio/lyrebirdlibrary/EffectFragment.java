/*
 * Replacement for the library's effect fragment (not served by the registry), written from the
 * beauty editor's calls: a panel of picture adjustments (brightness, contrast, saturation) with
 * OK and Cancel, and the static colour filters that the editor runs after each tool.
 */
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class EffectFragment extends Fragment {

    public interface BitmapReady {
        void onBitmapReady(Bitmap bitmap);
    }

    /** The adjustments, each 100 at neutral (0-200). */
    public static class Parameter {
        int brightness = 100, contrast = 100, saturation = 100;

        public boolean isParameterChanged() {
            return brightness != 100 || contrast != 100 || saturation != 100;
        }

        public void reset() {
            brightness = contrast = saturation = 100;
        }

        ColorMatrix matrix() {
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(saturation / 100f);
            float c = contrast / 100f, offset = (brightness - 100) * 1.28f + 128 * (1 - c);
            m.postConcat(new ColorMatrix(new float[]{c, 0, 0, 0, offset, 0, c, 0, 0, offset, 0, 0, c, 0, offset, 0, 0, 0, 1, 0}));
            return m;
        }
    }

    /** The paint the filters draw with; initPaints makes it. */
    public static Paint sepiaPaint;
    private static ColorMatrix[] filters;

    private final Parameter parameter = new Parameter();
    private Bitmap bitmap;
    private BitmapReady bitmapReadyListener;
    private SeekBar brightness, contrast, saturation;

    public static void initPaints() {
        sepiaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        filters = new ColorMatrix[33];
        filters[0] = new ColorMatrix();
        for (int i = 1; i < filters.length; i++) {
            // Eight looks (grey, sepia, cool, warm, green, magenta, faded, vivid), each at four strengths.
            float strength = ((i - 1) % 4 + 1) / 4f;
            ColorMatrix look = new ColorMatrix();
            switch ((i - 1) / 4) {
                case 0: look.setSaturation(1 - strength); break;
                case 1: look.set(blend(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0}, strength)); break;
                case 2: look.setScale(1 - 0.2f * strength, 1, 1 + 0.3f * strength, 1); break;
                case 3: look.setScale(1 + 0.3f * strength, 1 + 0.05f * strength, 1 - 0.25f * strength, 1); break;
                case 4: look.setScale(1 - 0.15f * strength, 1 + 0.25f * strength, 1 - 0.15f * strength, 1); break;
                case 5: look.setScale(1 + 0.2f * strength, 1 - 0.2f * strength, 1 + 0.2f * strength, 1); break;
                case 6: look.set(new float[]{1 - 0.3f * strength, 0, 0, 0, 60 * strength, 0, 1 - 0.3f * strength, 0, 0, 60 * strength, 0, 0, 1 - 0.3f * strength, 0, 60 * strength, 0, 0, 0, 1, 0}); break;
                default: look.setSaturation(1 + strength);
            }
            filters[i] = look;
        }
    }

    private static float[] blend(float[] target, float strength) {
        float[] identity = new ColorMatrix().getArray();
        float[] out = new float[20];
        for (int i = 0; i < 20; i++) out[i] = identity[i] + (target[i] - identity[i]) * strength;
        return out;
    }

    /** Applies filter number index (0 = none) to the mutable bitmap, in place. */
    public static void setFilter(int index, Bitmap bitmap) {
        if (index <= 0 || bitmap == null) {
            return;
        }
        if (sepiaPaint == null) {
            initPaints();
        }
        draw(bitmap, bitmap, filters[index % filters.length]);
    }

    private static void draw(Bitmap source, Bitmap target, ColorMatrix matrix) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint(sepiaPaint);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(target).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
    }

    public void isAppPro(boolean pro) {
    }

    public void setSelectedTabIndex(int index) {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmapReadyListener(BitmapReady listener) {
        bitmapReadyListener = listener;
    }

    public Parameter getParameter() {
        return parameter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_effect_fragment, container, false);
        brightness = (SeekBar) root.findViewById(R.id.lib_seek_brightness);
        contrast = (SeekBar) root.findViewById(R.id.lib_seek_contrast);
        saturation = (SeekBar) root.findViewById(R.id.lib_seek_saturation);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                parameter.brightness = brightness.getProgress();
                parameter.contrast = contrast.getProgress();
                parameter.saturation = saturation.getProgress();
                execQueue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        brightness.setOnSeekBarChangeListener(listener);
        contrast.setOnSeekBarChangeListener(listener);
        saturation.setOnSeekBarChangeListener(listener);
        return root;
    }

    /** Makes the adjusted copy of the bitmap off the UI thread and hands it to the listener. */
    public void execQueue() {
        final Bitmap source = bitmap;
        final BitmapReady listener = bitmapReadyListener;
        if (source == null || listener == null) {
            return;
        }
        if (sepiaPaint == null) {
            initPaints();
        }
        final ColorMatrix matrix = parameter.matrix();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                draw(source, result, matrix);
                listener.onBitmapReady(result);
            }
        }).start();
    }

    /** Nothing of its own is open to go back from. */
    public boolean backPressed() {
        return false;
    }

    /** OK keeps the adjusted picture; Cancel puts the adjustments back to neutral and hands back the picture as it was. */
    public void myClickHandler(int id) {
        if (id == R.id.button_lib_cancel) {
            parameter.reset();
            if (brightness != null) {
                brightness.setProgress(100);
                contrast.setProgress(100);
                saturation.setProgress(100);
            }
            execQueue();
        }
    }
}
