/*
 * Reads the bitmap's pixels into an int array, runs three horizontal-then-vertical box blur passes
 * between two buffers, and writes the result into a new ARGB_8888 bitmap. The input bitmap is not
 * changed.
 */
package com.rennoto.fotorusphotoeditor.Views;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes a blurred copy of a bitmap: three box blur passes each way, which come close to a
 * Gaussian blur of the given radius.
 */
public class BlurBuilder {

    public static Bitmap blur(Context context, Bitmap image, int radius) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // The box half-width is half the radius, at least 1. Radius 10 gives r = 5, an 11-pixel
        // window, and radius 0 or 1 still blurs with r = 1.
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            // Each pass goes from pixels to tmp along rows and back along columns, so after the
            // loop the result is in pixels again.
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Averages each pixel with r neighbours either side along rows (horizontal) or columns. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Primes the running sums for position 0. Indices outside the line clamp to its
                // end pixels, so edges repeat rather than fade to black.
                int p = src[start + Math.max(0, Math.min(length - 1, i)) * step];
                a += p >>> 24; red += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
            }
            // The window always holds n samples, since clamped indices still count once per slot.
            int n = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                // Slides the window one step by dropping the sample at i - r and adding the one at
                // i + r + 1, both clamped, which keeps the cost per pixel constant.
                int out = src[start + Math.max(0, i - r) * step];
                int in = src[start + Math.min(length - 1, i + r + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 255) - ((out >> 16) & 255);
                g += ((in >> 8) & 255) - ((out >> 8) & 255);
                b += (in & 255) - (out & 255);
            }
        }
    }
}
