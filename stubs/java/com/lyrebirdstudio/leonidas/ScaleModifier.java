/*
 * Replacement for the particle library's scale modifier (not served by the registry): a
 * particle's scale goes from `from` to `to` between startMillis and endMillis of its life.
 */
package com.lyrebirdstudio.leonidas;

public class ScaleModifier {

    private final float from, to;
    private final long startMillis, endMillis;

    public ScaleModifier(float from, float to, long startMillis, long endMillis) {
        this.from = from;
        this.to = to;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    float scaleAt(long millis) {
        if (millis <= startMillis) return from;
        if (millis >= endMillis) return to;
        return from + (to - from) * (millis - startMillis) / (float) (endMillis - startMillis);
    }
}
