/*
 * Static helpers build 4x5 colour matrices and set them as a ColorMatrixColorFilter on an
 * ImageView, so the bitmap itself is never changed. Three builders cover most effects: tint scales
 * and shifts each channel, toned mixes a luminance grey and then tints it, and saturated changes
 * saturation and then applies a uniform scale and offset. Sepia uses its own matrix. Each call
 * replaces the previous filter rather than stacking on it.
 */
package com.rennoto.fotorusphotoeditor.Fragment_Edit;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects, each a colour filter on the ImageView. The filter stays on the view when its
 * bitmap changes; applyEffectNone removes it. Effect numbers follow the tiles of
 * EditFragment.setArraylistForEffect (1 grey, 2 sepia, 3 bloom, 4 akkao ...).
 */
public class Effects {

    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
    }

    /** Scales each channel and adds an offset (0-255) to it. */
    private static float[] tint(float r, float g, float b, float dr, float dg, float db) {
        // The rows give R' = r*R + dr, G' = g*G + dg and B' = b*B + db, with alpha unchanged, and
        // the filter clamps results to 0-255. For the invert effect, tint(-1, -1, -1, 255, 255,
        // 255) turns red 200 into -200 + 255 = 55.
        return new float[]{r, 0, 0, 0, dr, 0, g, 0, 0, dg, 0, 0, b, 0, db, 0, 0, 0, 1, 0};
    }

    /** Grey scale, then the channel scales of tint(). */
    private static float[] toned(float r, float g, float b, float offset) {
        // Each output channel is the weighted grey 0.299R + 0.587G + 0.114B times its scale, plus
        // the same offset. For "old" (1.1, 0.95, 0.7, 20), a grey of 100 becomes red 130, green
        // 115 and blue 90.
        return new float[]{0.299f * r, 0.587f * r, 0.114f * r, 0, offset, 0.299f * g, 0.587f * g, 0.114f * g, 0, offset,
                0.299f * b, 0.587f * b, 0.114f * b, 0, offset, 0, 0, 0, 1, 0};
    }

    private static float[] saturated(float s, float contrast, float offset) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        ColorMatrix c = new ColorMatrix(tint(contrast, contrast, contrast, offset, offset, offset));
        // Concatenated after the saturation matrix, so the uniform scale and offset act on the
        // already saturated colour. For toon, saturation is 1.8, then each channel is multiplied
        // by 1.4 and reduced by 40.
        m.postConcat(c);
        return m.getArray();
    }

    public static void applyEffectNone(ImageView view) {
        // Removes the filter entirely, which returns the view to its bitmap's own colours; none of
        // the numbered effects does that.
        view.clearColorFilter();
    }

    /** grey */
    public static void applyEffect1(ImageView view) {
        apply(view, toned(1, 1, 1, 0));
    }

    /** sepia */
    public static void applyEffect2(ImageView view) {
        // Each output channel is a different mix of all three inputs, so a grey of 100 becomes
        // about red 135, green 120 and blue 94.
        apply(view, new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
    }

    /** bloom */
    public static void applyEffect3(ImageView view) {
        apply(view, saturated(1.2f, 1.1f, 30));
    }

    /** akkao */
    public static void applyEffect4(ImageView view) {
        apply(view, tint(1.2f, 1.0f, 0.8f, 10, 0, -10));
    }

    /** old */
    public static void applyEffect5(ImageView view) {
        apply(view, toned(1.1f, 0.95f, 0.7f, 20));
    }

    /** moon */
    public static void applyEffect6(ImageView view) {
        apply(view, toned(0.9f, 0.95f, 1.15f, -10));
    }

    /** blue */
    public static void applyEffect7(ImageView view) {
        apply(view, tint(0.8f, 0.9f, 1.3f, 0, 0, 25));
    }

    /** gold */
    public static void applyEffect8(ImageView view) {
        apply(view, tint(1.25f, 1.1f, 0.6f, 20, 10, 0));
    }

    /** charm */
    public static void applyEffect9(ImageView view) {
        apply(view, tint(1.15f, 0.95f, 1.05f, 15, 0, 10));
    }

    /** happy */
    public static void applyEffect10(ImageView view) {
        apply(view, saturated(1.5f, 1.05f, 10));
    }

    /** happy, second tile */
    public static void applyEffect11(ImageView view) {
        apply(view, saturated(1.3f, 1.0f, 25));
    }

    /** candy */
    public static void applyEffect12(ImageView view) {
        apply(view, tint(1.2f, 0.9f, 1.2f, 20, 0, 20));
    }

    /** smoky, second tile */
    public static void applyEffect13(ImageView view) {
        apply(view, saturated(0.3f, 0.8f, 30));
    }

    /** smoky */
    public static void applyEffect14(ImageView view) {
        apply(view, saturated(0.5f, 0.85f, 20));
    }

    /** green */
    public static void applyEffect15(ImageView view) {
        apply(view, tint(0.85f, 1.25f, 0.85f, 0, 15, 0));
    }

    /** toon */
    public static void applyEffect16(ImageView view) {
        apply(view, saturated(1.8f, 1.4f, -40));
    }

    /** moonrise */
    public static void applyEffect17(ImageView view) {
        apply(view, tint(1.0f, 0.9f, 1.2f, -15, -10, 15));
    }

    /** midnight */
    public static void applyEffect18(ImageView view) {
        apply(view, tint(0.6f, 0.7f, 1.0f, -20, -10, 10));
    }

    /** invert */
    public static void applyEffect19(ImageView view) {
        apply(view, tint(-1, -1, -1, 255, 255, 255));
    }

    /** warm */
    public static void applyEffect20(ImageView view) {
        apply(view, tint(1.1f, 1.0f, 0.9f, 15, 5, 0));
    }

    /** cool */
    public static void applyEffect21(ImageView view) {
        apply(view, tint(0.9f, 1.0f, 1.1f, 0, 5, 15));
    }

    /** faded */
    public static void applyEffect22(ImageView view) {
        apply(view, saturated(0.7f, 0.8f, 40));
    }
}
