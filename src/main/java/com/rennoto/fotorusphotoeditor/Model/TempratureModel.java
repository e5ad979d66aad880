package com.rennoto.fotorusphotoeditor.Model;

/**
 * One row of the temperature table: the red, green and blue levels (0-255) of that step.
 */
public class TempratureModel {

    private int r, g, b;

    public TempratureModel(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
