package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;

import com.rennoto.fotorusphotoeditor.Model.FrameModel;

import java.util.ArrayList;

/**
 * List of overlay thumbnails (lens flare, light leak, scratch, grunge), shown as the frames are.
 */
public class OverlayAdapter extends FrameAdapter {

    public OverlayAdapter(Context context, ArrayList<FrameModel> overlays) {
        super(context, overlays);
    }
}
