/*
 * Replacement for the beauty library's warp filter (not served by the registry): a line-pair
 * field warp. Each pixel is taken from where the in lines place it relative to the out lines,
 * weighted by nearness to each line, so the picture follows the lines' move from in to out.
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.Bitmap;

public class FieldWarpFilter {

    public static class Line {
        public int x1, y1, x2, y2;

        public Line(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    private Line[] inLines;
    private Line[] outLines;

    public void setInLines(Line[] lines) {
        inLines = lines;
    }

    public void setOutLines(Line[] lines) {
        outLines = lines;
    }

    public Line[] getInLines() {
        return inLines;
    }

    public Line[] getOutLines() {
        return outLines;
    }

    /** Warps the top-left w x h pixels of the bitmap in place. */
    public void filter(Bitmap bitmap, int w, int h) {
        if (inLines == null || outLines == null) {
            return;
        }
        w = Math.min(w, bitmap.getWidth());
        h = Math.min(h, bitmap.getHeight());
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = new int[w * h];
        int n = Math.min(inLines.length, outLines.length);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double sumX = 0, sumY = 0, sumW = 0;
                for (int i = 0; i < n; i++) {
                    Line d = outLines[i], s = inLines[i];
                    if (d == null || s == null) continue;
                    double dqx = d.x2 - d.x1, dqy = d.y2 - d.y1, dlen2 = dqx * dqx + dqy * dqy;
                    double sqx = s.x2 - s.x1, sqy = s.y2 - s.y1, slen = Math.sqrt(sqx * sqx + sqy * sqy);
                    if (dlen2 == 0 || slen == 0) continue;
                    double dlen = Math.sqrt(dlen2);
                    double u = ((x - d.x1) * dqx + (y - d.y1) * dqy) / dlen2;
                    double v = ((x - d.x1) * -dqy + (y - d.y1) * dqx) / dlen;
                    double sx = s.x1 + u * sqx + v * -sqy / slen;
                    double sy = s.y1 + u * sqy + v * sqx / slen;
                    double dist = u < 0 ? Math.hypot(x - d.x1, y - d.y1) : u > 1 ? Math.hypot(x - d.x2, y - d.y2) : Math.abs(v);
                    double weight = 1 / ((1 + dist) * (1 + dist));
                    sumX += (sx - x) * weight;
                    sumY += (sy - y) * weight;
                    sumW += weight;
                }
                int sx = x, sy = y;
                if (sumW > 0) {
                    sx = (int) Math.round(x + sumX / sumW);
                    sy = (int) Math.round(y + sumY / sumW);
                }
                dst[y * w + x] = src[Math.max(0, Math.min(h - 1, sy)) * w + Math.max(0, Math.min(w - 1, sx))];
            }
        }
        bitmap.setPixels(dst, 0, w, 0, 0, w, h);
    }
}
