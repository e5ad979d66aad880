package com.rennoto.fotorusphotoeditor.Model;

/**
 * One effect tile: its name and the drawable shown as its preview.
 */
public class EffectModel {

    private String name;
    private int effectimg;

    public EffectModel(String name, int effectimg) {
        this.name = name;
        this.effectimg = effectimg;
    }

    public String getName() {
        return name;
    }

    public int getEffectimg() {
        return effectimg;
    }
}
