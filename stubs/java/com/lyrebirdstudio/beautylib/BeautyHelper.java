/*
 * Replacement for the beauty library's helpers (not served by the registry), written from the
 * beauty editor's calls: colour palettes, paths and bounds from landmarks, and the pixel work of
 * each tool. Blends take the picture's pixels first and leave their result in the second array,
 * keeping its alpha (the mask of the area drawn).
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class BeautyHelper {

    public static int[] colorPaletteLip = {0xFFC2185B, 0xFFE53935, 0xFFAD1457, 0xFFFF7043, 0xFF8E244D, 0xFFF06292, 0xFF6A1B3A};
    public static int[] colorPaletteEyeColor = {0xFF1E88E5, 0xFF43A047, 0xFF6D4C41, 0xFF78909C, 0xFF8E24AA, 0xFF00ACC1};
    public static int[] colorPaletteBlush = {0xFFF48FB1, 0xFFFF8A65, 0xFFE57373, 0xFFCE93D8, 0xFFFFAB91};
    public static int[] colorPaletteBase = {0xFFBDBDBD, 0xFFF3D3BD, 0xFFE8B894, 0xFFD19C74, 0xFFA9744F, 0xFF7B4B2A};

    /** A closed polygon through the landmarks, in order. */
    public static Path drawPath(List<Landmark> landmarks) {
        Path path = new Path();
        for (int i = 0; i < landmarks.size(); i++) {
            PointF p = landmarks.get(i).getPosition();
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        path.close();
        return path;
    }

    /** A closed, rounded path through the landmarks (curves between the midpoints of the sides). */
    public static Path drawPathForDarkCircle(List<Landmark> landmarks) {
        Path path = new Path();
        int n = landmarks.size();
        if (n == 0) return path;
        PointF last = landmarks.get(n - 1).getPosition(), first = landmarks.get(0).getPosition();
        path.moveTo((last.x + first.x) / 2, (last.y + first.y) / 2);
        for (int i = 0; i < n; i++) {
            PointF p = landmarks.get(i).getPosition(), q = landmarks.get((i + 1) % n).getPosition();
            path.quadTo(p.x, p.y, (p.x + q.x) / 2, (p.y + q.y) / 2);
        }
        path.close();
        return path;
    }

    public static Rect computeBounds(Path path, Bitmap bitmap) {
        return computeBoundsWithRadius(path, bitmap, 0);
    }

    /** The path's bounds grown by radius, kept inside the bitmap and at least one pixel each way. */
    public static Rect computeBoundsWithRadius(Path path, Bitmap bitmap, int radius) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect r = new Rect();
        bounds.roundOut(r);
        r.inset(-radius, -radius);
        r.left = Math.max(0, Math.min(r.left, bitmap.getWidth() - 1));
        r.top = Math.max(0, Math.min(r.top, bitmap.getHeight() - 1));
        r.right = Math.max(r.left + 1, Math.min(r.right, bitmap.getWidth()));
        r.bottom = Math.max(r.top + 1, Math.min(r.bottom, bitmap.getHeight()));
        return r;
    }

    /** The box of an eye grown by half its width, kept inside the bitmap. */
    public static Rect getEyeRectanglePositions(List<Landmark> eye, List<Landmark> nose, Bitmap bitmap) {
        Path outline = drawPath(eye);
        Rect r = computeBounds(outline, bitmap);
        return computeBoundsWithRadius(outline, bitmap, Math.max(r.width(), r.height()) / 2);
    }

    public static int getAverageColor(Bitmap bitmap, Rect rect) {
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int p = bitmap.getPixel(x, y);
                r += (p >> 16) & 255;
                g += (p >> 8) & 255;
                b += p & 255;
                n++;
            }
        }
        if (n == 0) return 0xFF000000;
        return 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    /**
     * dst (rect's size) becomes the picture's pixels of rect with the path (picture coordinates)
     * filled with the paint's colour, softly edged.
     */
    public static void featherBitmap(Canvas canvas, Path path, Rect rect, Bitmap src, Bitmap dst, Paint paint) {
        canvas.setBitmap(dst);
        canvas.drawBitmap(src, rect, new Rect(0, 0, rect.width(), rect.height()), null);
        Path local = new Path(path);
        local.offset(-rect.left, -rect.top);
        Paint soft = new Paint(paint);
        soft.setAntiAlias(true);
        soft.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(rect.width(), rect.height()) / 6f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(local, soft);
    }

    /** A new bitmap of the bag's size: the bag inside the path (its own coordinates), at degree percent opacity. */
    public static Bitmap removeDarkCircles(Canvas canvas, Bitmap bag, Path path, Paint paint, Paint srcInPaint, int degree) {
        if (bag == null || bag.isRecycled()) return null;
        Bitmap out = Bitmap.createBitmap(bag.getWidth(), bag.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(out);
        Paint mask = new Paint(paint);
        mask.setAntiAlias(true);
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, Math.min(bag.getWidth(), bag.getHeight()) / 6f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, mask);
        Paint in = new Paint(srcInPaint);
        in.setAlpha(Math.max(0, Math.min(255, degree * 255 / 100)));
        canvas.drawBitmap(bag, 0, 0, in);
        return out;
    }

    /**
     * The face box becomes the smoothed face (dst) with its fine detail added back at 100 minus
     * progress percent (the caller's paint adds), whatever the canvas held there before.
     */
    public static void smoothenFace(Canvas canvas, Bitmap dst, Bitmap detail, Rect face, int progress, Paint paint) {
        if (dst == null || dst.isRecycled()) return;
        canvas.drawBitmap(dst, face.left, face.top, null);
        if (detail != null && !detail.isRecycled()) {
            Paint add = new Paint(paint);
            add.setAlpha(Math.max(0, Math.min(255, (100 - progress) * 255 / 100)));
            canvas.drawBitmap(detail, face.left, face.top, add);
        }
    }

    /**
     * Lightens the blemishes: the face box becomes the source's face box with the detail map
     * (healed minus original) added at progress percent, whatever the canvas held there before.
     */
    public static void autoAcneRemove(Canvas canvas, Bitmap source, Bitmap detail, Rect face, int progress, Paint paint) {
        if (detail == null || detail.isRecycled()) return;
        canvas.drawBitmap(source, face, face, null);
        Paint add = new Paint(paint);
        add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        add.setAlpha(Math.max(0, Math.min(255, progress * 255 / 100)));
        canvas.drawBitmap(detail, face.left, face.top, add);
    }

    /**
     * Heals the face crop in place: skin pixels darker than their surroundings (spots) are
     * replaced by the surrounding colour; the eyes are left as they are.
     */
    public static void getSkinRegionMap(Bitmap faceCrop, int[] pixels, Rect face, List<Landmark> leftEye, List<Landmark> rightEye) {
        int w = faceCrop.getWidth(), h = faceCrop.getHeight();
        int[] px = new int[w * h];
        faceCrop.getPixels(px, 0, w, 0, 0, w, h);
        int[] smooth = px.clone();
        int r = Math.max(2, Math.min(w, h) / 30);
        for (int pass = 0; pass < 2; pass++) {
            smooth = boxBlur(smooth, w, h, r);
        }
        RectF[] eyes = {eyeBox(leftEye, face), eyeBox(rightEye, face)};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, p = px[i], s = smooth[i];
                if (!FaceFinder.isSkin(s) || (eyes[0] != null && eyes[0].contains(x, y)) || (eyes[1] != null && eyes[1].contains(x, y))) continue;
                if (luma(p) < luma(s)) px[i] = (p & 0xFF000000) | (s & 0xFFFFFF);
            }
        }
        faceCrop.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static RectF eyeBox(List<Landmark> eye, Rect face) {
        if (eye == null || eye.isEmpty()) return null;
        RectF box = new RectF();
        drawPath(eye).computeBounds(box, true);
        box.offset(-face.left, -face.top);
        box.inset(-box.width() / 3, -box.height());
        return box;
    }

    private static int luma(int p) {
        return ((p >> 16) & 255) * 3 + ((p >> 8) & 255) * 6 + (p & 255);
    }

    private static int[] boxBlur(int[] src, int w, int h, int r) {
        int[] out = new int[src.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long rs = 0, gs = 0, bs = 0;
                int n = 0;
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy += Math.max(1, r / 2)) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx += Math.max(1, r / 2)) {
                        int p = src[yy * w + xx];
                        rs += (p >> 16) & 255;
                        gs += (p >> 8) & 255;
                        bs += p & 255;
                        n++;
                    }
                }
                out[y * w + x] = (src[y * w + x] & 0xFF000000) | (int) (rs / n) << 16 | (int) (gs / n) << 8 | (int) (bs / n);
            }
        }
        return out;
    }

    /** Magnifies the eye inside its box (a bulge around the eye's centre), by progress percent. */
    public static void enlargeEyes(Canvas canvas, Bitmap bitmap, List<Landmark> eye, Rect rect, int progress, Paint paint) {
        if (eye == null || eye.isEmpty() || rect == null || rect.isEmpty()) return;
        int w = rect.width(), h = rect.height();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, rect.left, rect.top, w, h);
        int[] dst = new int[w * h];
        float cx = 0, cy = 0;
        for (Landmark l : eye) {
            cx += (l.getPosition().x - rect.left) / eye.size();
            cy += (l.getPosition().y - rect.top) / eye.size();
        }
        float radius = Math.min(w, h) / 2f;
        float strength = Math.max(0, Math.min(100, progress)) / 200f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                float k = d < 1 ? 1 - strength * (1 - d) * (1 - d) : 1;
                int sx = Math.round(cx + dx * k), sy = Math.round(cy + dy * k);
                dst[y * w + x] = src[Math.max(0, Math.min(h - 1, sy)) * w + Math.max(0, Math.min(w - 1, sx))];
            }
        }
        Bitmap out = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(out, rect.left, rect.top, paint);
    }

    /** Brightens the picture inside the eye path (in rect's own coordinates) by amount (0-200 percent more light), softly edged. */
    public static void brightenEyes(Canvas canvas, Canvas tmpCanvas, Bitmap source, Path eyePath, Rect rect, Paint pathPaint, Paint rectPaint, Paint bitmapPaint, int amount) {
        if (eyePath == null || rect == null || rect.isEmpty()) return;
        Bitmap layer = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        tmpCanvas.setBitmap(layer);
        Paint mask = new Paint(pathPaint);
        mask.setAntiAlias(true);
        mask.setAlpha(255);
        mask.setMaskFilter(new BlurMaskFilter(Math.max(1, rect.height() / 8f), BlurMaskFilter.Blur.NORMAL));
        tmpCanvas.drawPath(eyePath, mask);
        Paint light = new Paint(rectPaint);
        light.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float gain = 1 + amount / 200f;
        light.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{gain, 0, 0, 0, 10, 0, gain, 0, 0, 10, 0, 0, gain, 0, 10, 0, 0, 0, 1, 0})));
        tmpCanvas.drawBitmap(source, rect, new Rect(0, 0, rect.width(), rect.height()), light);
        canvas.drawBitmap(layer, rect.left, rect.top, bitmapPaint);
        layer.recycle();
    }

    /** The mask takes the colour in place, keeping its alpha (where the lens shows), whatever colour it held before. */
    public static void eyeColorBlendMultiply(int[] mask, int color) {
        for (int i = 0; i < mask.length; i++) {
            mask[i] = (mask[i] & 0xFF000000) | (color & 0xFFFFFF);
        }
    }

    private static int mul(int a, int b) {
        return a * b / 255;
    }

    /** colors becomes picture times the colour drawn in colors. */
    public static void colorBlendMultiply(int[] picture, int[] colors) {
        for (int i = 0; i < colors.length && i < picture.length; i++) {
            int p = picture[i], c = colors[i];
            colors[i] = (c & 0xFF000000) | mul((p >> 16) & 255, (c >> 16) & 255) << 16 | mul((p >> 8) & 255, (c >> 8) & 255) << 8 | mul(p & 255, c & 255);
        }
    }

    private static int softLight(int base, int blend) {
        float a = base / 255f, b = blend / 255f;
        float r = b < 0.5f ? 2 * a * b + a * a * (1 - 2 * b) : 2 * a * (1 - b) + (float) Math.sqrt(a) * (2 * b - 1);
        return Math.max(0, Math.min(255, Math.round(r * 255)));
    }

    /** colors becomes the soft-light blend of the colour drawn in colors onto the picture. */
    public static void colorBlendSoftLight(int[] picture, int[] colors) {
        for (int i = 0; i < colors.length && i < picture.length; i++) {
            int p = picture[i], c = colors[i];
            colors[i] = (c & 0xFF000000) | softLight((p >> 16) & 255, (c >> 16) & 255) << 16 | softLight((p >> 8) & 255, (c >> 8) & 255) << 8 | softLight(p & 255, c & 255);
        }
    }

    /** Where colors is drawn (the teeth), it becomes the picture with the yellow taken out and lightened. */
    public static void colorBlendTeeth(int[] picture, int[] colors) {
        for (int i = 0; i < colors.length && i < picture.length; i++) {
            int p = picture[i], c = colors[i];
            int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
            int grey = (r * 3 + g * 6 + b) / 10;
            int white = Math.min(255, grey + (255 - grey) / 3);
            colors[i] = (c & 0xFF000000) | white << 16 | white << 8 | Math.min(255, white + 4);
        }
    }

    /**
     * Foundation: mode 1 multiplies the picture by the colour drawn in base (tints it), mode 2
     * lightens the picture by how far that colour lies below white. White leaves the picture as
     * it is in both.
     */
    public static void colorBlendBase(int[] picture, int[] base, int w, int h, int mode) {
        for (int i = 0; i < base.length && i < picture.length && i < w * h; i++) {
            int p = picture[i], c = base[i];
            int out = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (p >> shift) & 255, b = (c >> shift) & 255;
                int v = mode == 2 ? 255 - mul(255 - a, b) : mul(a, b);
                out |= v << shift;
            }
            base[i] = (c & 0xFF000000) | out;
        }
    }
}
