package com.rennoto.fotorusphotoeditor.Model;

/**
 * A frame or overlay: the thumbnail shown in the list and the full image drawn over the photo.
 */
public class FrameModel {

    private int thumbId;
    private int frmId;

    public FrameModel(int thumbId, int frmId) {
        this.thumbId = thumbId;
        this.frmId = frmId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public int getFrmId() {
        return frmId;
    }
}
