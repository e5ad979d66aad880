package com.rennoto.fotorusphotoeditor.stickerviewNew;

/**
 * Called when a touch elsewhere should take every sticker and text out of edit mode.
 */
public interface OnTouch {
    void removeBorder();
}
