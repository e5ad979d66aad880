/*
 * Part of the face detection stand-in (see BeautyJNI): the largest skin-toned region is taken as
 * the face, and landmarks are placed at a face's usual proportions in its box, with the eyes on
 * the darkest spots of the upper half and the mouth on the reddest pixels of the lower part.
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

class FaceFinder {

    /** Landmark count; the order is that of com.lyrebirdstudio.lyrebirdlibrary.Face. */
    static final int COUNT = 49;

    static boolean isSkin(int p) {
        int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    /** {left, top, right, bottom} of the largest connected skin region, or null when it is too small to be a face. */
    static int[] largestSkinRegion(Bitmap bitmap) {
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 160);
        int gw = bitmap.getWidth() / step, gh = bitmap.getHeight() / step;
        boolean[] skin = new boolean[gw * gh];
        for (int y = 0; y < gh; y++) {
            for (int x = 0; x < gw; x++) {
                skin[y * gw + x] = isSkin(bitmap.getPixel(x * step, y * step));
            }
        }
        boolean[] seen = new boolean[gw * gh];
        int best = 0;
        int[] box = null;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) continue;
            int count = 0, l = gw, t = gh, r = 0, b = 0;
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll(), x = i % gw, y = i / gw;
                count++;
                l = Math.min(l, x); r = Math.max(r, x); t = Math.min(t, y); b = Math.max(b, y);
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (count > best) {
                best = count;
                box = new int[]{l * step, t * step, Math.min(bitmap.getWidth(), (r + 1) * step), Math.min(bitmap.getHeight(), (b + 1) * step)};
            }
        }
        // A face covers at least 2% of the picture and is at least 24 pixels each way.
        if (box == null || best < skin.length / 50 || box[2] - box[0] < 24 || box[3] - box[1] < 24) {
            return null;
        }
        return box;
    }

    /**
     * The box a face detector gives for a face's skin region: from the brows to the chin and
     * within the cheeks. The editor widens it by 1/8 of its width on each side, by half its height
     * above and by 1/8 of the new height below, which gives back the skin region.
     */
    static int[] detectorBox(int[] skin) {
        float w = (skin[2] - skin[0]) / (1 + 1 / 8f + 9 / 64f), h = (skin[3] - skin[1]) / (1 + 1 / 2f + 3 / 16f);
        int left = Math.round(skin[0] + w / 8), top = Math.round(skin[1] + h / 2);
        return new int[]{left, top, Math.round(left + w), Math.round(top + h)};
    }

    static int[] landmarks(Bitmap bitmap, int[] rect) {
        float l = rect[0], t = rect[1], w = rect[2] - rect[0], h = rect[3] - rect[1];
        float cx = l + w / 2, cy = t + h / 2;
        float[] pts = new float[COUNT * 2];
        // 0-5 left cheek, 23-28 right cheek: a closed outline whose first point lies on the
        // face's edge at mouth level (the point the slim tool moves in)
        float[][] cheek = {{edge(0.68f), 0.68f}, {edge(0.5f), 0.5f}, {0.22f, 0.52f}, {0.34f, 0.6f}, {0.32f, 0.74f}, {edge(0.84f) + 0.03f, 0.84f}};
        for (int i = 0; i < 6; i++) {
            set(pts, i, l + cheek[i][0] * w, t + cheek[i][1] * h);
            set(pts, 23 + i, l + (1 - cheek[i][0]) * w, t + cheek[i][1] * h);
        }
        // 6-10 nose
        set(pts, 6, cx, t + 0.45f * h);
        set(pts, 7, cx, t + 0.55f * h);
        set(pts, 8, cx - 0.08f * w, t + 0.62f * h);
        set(pts, 9, cx, t + 0.64f * h);
        set(pts, 10, cx + 0.08f * w, t + 0.62f * h);
        // 11-16 left eye, 17-22 right eye: an outline of six points around the darkest spot
        float ew = 0.1f * w, eh = 0.04f * h;
        for (int e = 0; e < 2; e++) {
            int left = (int) (l + (e == 0 ? 0.1f : 0.5f) * w), top = (int) (t + 0.2f * h);
            int[] p = BeautyJNI.getEyeBallPoint(bitmap, left, top, (int) (0.4f * w), (int) (0.35f * h));
            float ex = left + p[0], ey = top + p[1];
            int base = e == 0 ? 11 : 17;
            set(pts, base, ex - ew, ey);
            set(pts, base + 1, ex - ew / 2, ey - eh);
            set(pts, base + 2, ex + ew / 2, ey - eh);
            set(pts, base + 3, ex + ew, ey);
            set(pts, base + 4, ex + ew / 2, ey + eh);
            set(pts, base + 5, ex - ew / 2, ey + eh);
        }
        // 29-40 outer lip, 41-48 inner lip, around the reddest pixels of the lower face
        float mx = cx, my = t + 0.78f * h, n = 0, sx = 0, sy = 0;
        for (int y = (int) (t + 0.6f * h); y < Math.min(bitmap.getHeight(), t + 0.95f * h); y += 2) {
            for (int x = (int) (l + 0.25f * w); x < l + 0.75f * w; x += 2) {
                int c = bitmap.getPixel(x, y);
                if (((c >> 16) & 255) - ((c >> 8) & 255) > 80) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        if (n > 0) {
            mx = sx / n;
            my = sy / n;
        }
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(180 + i * 30);
            set(pts, 29 + i, mx + 0.16f * w * (float) Math.cos(a), my + 0.06f * h * (float) Math.sin(a));
        }
        for (int i = 0; i < 8; i++) {
            double a = Math.toRadians(180 + i * 45);
            set(pts, 41 + i, mx + 0.11f * w * (float) Math.cos(a), my + 0.02f * h * (float) Math.sin(a));
        }
        int[] out = new int[pts.length];
        for (int i = 0; i < pts.length; i++) out[i] = Math.round(pts[i]);
        return out;
    }

    /** Where the oval of the face box meets height y (a fraction of the box), on the left side. */
    private static float edge(float y) {
        return 0.5f - 0.485f * (float) Math.sqrt(Math.max(0, 1 - (y - 0.5f) * (y - 0.5f) * 4));
    }

    private static void set(float[] pts, int i, float x, float y) {
        pts[2 * i] = x;
        pts[2 * i + 1] = y;
    }
}
