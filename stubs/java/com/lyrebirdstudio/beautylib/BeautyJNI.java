/*
 * Replacement for the beauty library's native routines (not served by the registry), written
 * from the beauty editor's calls. Face detection is a plain stand-in: a real face detector can't
 * be had here, so the face is taken as the largest region of skin-toned pixels and its landmarks
 * are placed at a face's usual proportions inside that box. The other routines do their pixel
 * work for real, in Java.
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BeautyJNI {

    private static int[] faceRects = new int[0];
    private static int[][] faceLandmarks = new int[0][];

    /** Finds the faces of the bitmap; returns their count, 0 when there is none. The model path is not used. */
    public static int initFaceDetection(Bitmap bitmap, String modelPath) {
        int[] rect = FaceFinder.largestSkinRegion(bitmap);
        if (rect == null) {
            faceRects = new int[0];
            faceLandmarks = new int[0][];
            return 0;
        }
        faceRects = FaceFinder.detectorBox(rect);
        faceLandmarks = new int[][]{FaceFinder.landmarks(bitmap, rect)};
        return 1;
    }

    /** Four ints per face: left, top, right, bottom. */
    public static int[] getFaceRect() {
        return faceRects.clone();
    }

    /** The landmarks of a face as x, y pairs, in the order com.lyrebirdstudio.lyrebirdlibrary.Face reads them. */
    public static int[] getFaceLandmarks(int face) {
        return face < faceLandmarks.length ? faceLandmarks[face].clone() : new int[0];
    }

    /** Edge-preserving smoothing of ARGB pixels: spatial radius r, colour range sigma times 8. */
    public static int[] applyBilateralFilter(int[] argb, int w, int h, int radius, int sigma) {
        int[] out = new int[argb.length];
        double range = 2.0 * (sigma * 8) * (sigma * 8);
        double space = 2.0 * radius * radius;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int cr = (c >> 16) & 255, cg = (c >> 8) & 255, cb = c & 255;
                double sr = 0, sg = 0, sb = 0, sw = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int p = argb[yy * w + Math.max(0, Math.min(w - 1, x + dx))];
                        int pr = (p >> 16) & 255, pg = (p >> 8) & 255, pb = p & 255;
                        int d = (pr - cr) * (pr - cr) + (pg - cg) * (pg - cg) + (pb - cb) * (pb - cb);
                        double wgt = Math.exp(-(dx * dx + dy * dy) / space - d / range);
                        sr += pr * wgt;
                        sg += pg * wgt;
                        sb += pb * wgt;
                        sw += wgt;
                    }
                }
                out[y * w + x] = (c & 0xFF000000) | (int) (sr / sw) << 16 | (int) (sg / sw) << 8 | (int) (sb / sw);
            }
        }
        return out;
    }

    /** a becomes the detail layer of a against b: how much brighter a is than b, never negative, per channel. */
    public static void generateDetailMapArray(int[] a, int[] b) {
        for (int i = 0; i < a.length && i < b.length; i++) {
            int p = a[i], q = b[i];
            int r = Math.max(0, ((p >> 16) & 255) - ((q >> 16) & 255));
            int g = Math.max(0, ((p >> 8) & 255) - ((q >> 8) & 255));
            int bl = Math.max(0, (p & 255) - (q & 255));
            a[i] = 0xFF000000 | r << 16 | g << 8 | bl;
        }
    }

    /** The pupil of an eye box: the centre of its darkest round area, as {x, y} relative to left/top. */
    public static int[] getEyeBallPoint(Bitmap bitmap, int left, int top, int w, int h) {
        w = Math.max(1, Math.min(w, bitmap.getWidth() - left));
        h = Math.max(1, Math.min(h, bitmap.getHeight() - top));
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, left, top, w, h);
        int r = Math.max(1, Math.min(w, h) / 4);
        long best = Long.MAX_VALUE;
        long[] means = new long[w * h];
        for (int cy = 0; cy < h; cy++) {
            for (int cx = 0; cx < w; cx++) {
                long sum = 0;
                int n = 0;
                for (int y = Math.max(0, cy - r); y <= Math.min(h - 1, cy + r); y++) {
                    for (int x = Math.max(0, cx - r); x <= Math.min(w - 1, cx + r); x++) {
                        if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                            sum += brightness(px[y * w + x]);
                            n++;
                        }
                    }
                }
                means[cy * w + cx] = sum * 1024 / n;
                best = Math.min(best, means[cy * w + cx]);
            }
        }
        // An eye larger than the disc is equally dark under many centres: take their middle.
        long sx = 0, sy = 0, count = 0;
        for (int i = 0; i < means.length; i++) {
            if (means[i] <= best + 4 * 1024) {
                sx += i % w;
                sy += i / w;
                count++;
            }
        }
        int bx = (int) (sx / count), by = (int) (sy / count);
        // A disc larger than the eye is also drawn to darker skin beside it: the eye is the
        // darker half of the pixels around that middle, and the pupil their middle.
        int min = 765, n = 0;
        long total = 0;
        for (int y = Math.max(0, by - r); y <= Math.min(h - 1, by + r); y++) {
            for (int x = Math.max(0, bx - r); x <= Math.min(w - 1, bx + r); x++) {
                int v = brightness(px[y * w + x]);
                min = Math.min(min, v);
                total += v;
                n++;
            }
        }
        long limit = (min + total / n) / 2;
        sx = 0;
        sy = 0;
        count = 0;
        for (int y = Math.max(0, by - r); y <= Math.min(h - 1, by + r); y++) {
            for (int x = Math.max(0, bx - r); x <= Math.min(w - 1, bx + r); x++) {
                if (brightness(px[y * w + x]) <= limit) {
                    sx += x;
                    sy += y;
                    count++;
                }
            }
        }
        return new int[]{(int) (sx / count), (int) (sy / count)};
    }

    /** Red, green and blue added up, 0 to 765. */
    private static int brightness(int p) {
        return ((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255);
    }

    /** Fills the disc of radius r at the patch's centre from the ring of pixels around it, in place. */
    public static void inpaintRegion(Bitmap patch, int r, int unused) {
        int w = patch.getWidth(), h = patch.getHeight();
        int[] px = new int[w * h];
        patch.getPixels(px, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy;
                double d = Math.sqrt(dx * dx + dy * dy);
                if (d >= r) continue;
                // Blend the ring pixels at the ends of the row and column through this point,
                // weighted by nearness.
                double sr = 0, sg = 0, sb = 0, sw = 0;
                int half = (int) Math.ceil(Math.sqrt(Math.max(0, r * r - dy * dy))) + 1;
                int[][] ends = {{(int) (cx - half), y}, {(int) (cx + half), y}};
                int vh = (int) Math.ceil(Math.sqrt(Math.max(0, r * r - dx * dx))) + 1;
                int[][] vends = {{x, (int) (cy - vh)}, {x, (int) (cy + vh)}};
                for (int[][] pair : new int[][][]{ends, vends}) {
                    for (int[] e : pair) {
                        int ex = Math.max(0, Math.min(w - 1, e[0])), ey = Math.max(0, Math.min(h - 1, e[1]));
                        double dist = Math.max(1, Math.hypot(ex - x, ey - y));
                        int p = px[ey * w + ex];
                        sr += ((p >> 16) & 255) / dist;
                        sg += ((p >> 8) & 255) / dist;
                        sb += (p & 255) / dist;
                        sw += 1 / dist;
                    }
                }
                px[y * w + x] = (px[y * w + x] & 0xFF000000) | (int) (sr / sw) << 16 | (int) (sg / sw) << 8 | (int) (sb / sw);
            }
        }
        if (patch.isMutable()) {
            patch.setPixels(px, 0, w, 0, 0, w, h);
            return;
        }
        // An immutable patch is written in memory directly: ARGB_8888 keeps R, G, B, A bytes.
        ByteBuffer bytes = ByteBuffer.allocate(px.length * 4);
        for (int p : px) {
            bytes.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
        }
        bytes.rewind();
        patch.copyPixelsFromBuffer(bytes);
    }
}
