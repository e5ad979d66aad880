package com.rennoto.fotorusphotoeditor.VignetteEffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoomable image view that draws its image darkened (or, with a negative intensity, lightened)
 * toward the edges outside an ellipse. Intensity -100..100 is the strength at the corners,
 * feather 0..1 how far in from the edge the fall-off starts.
 */
public class ImageViewVignette extends ImageViewTouch {

    private int intensity = 0;
    private float feather = 0.4f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewVignette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVignetteIntensity(int intensity) {
        this.intensity = Math.max(-100, Math.min(100, intensity));
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        this.feather = Math.max(0f, Math.min(1f, feather));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getBitmapRect();
        if (intensity == 0 || rect == null || rect.isEmpty()) {
            return;
        }
        int edge = Color.argb(Math.abs(intensity) * 255 / 100, intensity > 0 ? 0 : 255, intensity > 0 ? 0 : 255, intensity > 0 ? 0 : 255);
        float inner = Math.min(0.95f, 1f - feather);
        // The gradient is a circle of radius 1 stretched over the image's ellipse; the corners lie
        // past radius 1 and take the full edge colour.
        paint.setShader(new RadialGradient(0, 0, 1, new int[]{edge & 0x00FFFFFF, edge & 0x00FFFFFF, edge},
                new float[]{0, inner, 1}, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(rect.centerX(), rect.centerY());
        canvas.scale(rect.width() / 2f, rect.height() / 2f);
        canvas.drawRect(-1.5f, -1.5f, 1.5f, 1.5f, paint);
        canvas.restore();
    }
}
