/*
 * Feeds a list widget with frame thumbnails from FrameModel items, inflating brush_style_item
 * cells and filling their img_editing image. The one position stored by setSelectedPosition gets a
 * highlighted background.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennoto.fotorusphotoeditor.Model.FrameModel;
import com.rennoto.fotorusphotoeditor.R;

import java.util.ArrayList;

/**
 * List of frame thumbnails; the cell at selectedPosition gets the rect_shape background.
 */
public class FrameAdapter extends BaseAdapter {

    ArrayList<FrameModel> frames;
    Context context;
    /**
     * Starts at 0, so the first cell shows the highlight until a caller sets another position.
     */
    private int selectedPosition;
    private LayoutInflater inflater;

    public FrameAdapter(Context context, ArrayList<FrameModel> frames) {
        this.context = context;
        this.frames = frames;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int i) {
        return frames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only stores the position; the highlight moves when the list redraws its cells, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View gridView, ViewGroup parent) {
        if (gridView == null) {
            // Cells are inflated only when no recycled view is passed in, so every branch below
            // must reset all the state it sets.
            gridView = inflater.inflate(R.layout.brush_style_item, null);
        }
        LinearLayout ll_main = (LinearLayout) gridView.findViewById(R.id.ll_main);
        ImageView img_editing = (ImageView) gridView.findViewById(R.id.img_editing);
        img_editing.setImageResource(frames.get(position).getThumbId());
        if (position == selectedPosition) {
            ll_main.setBackgroundResource(R.drawable.rect_shape);
        } else {
            // Resource 0 clears the background, so a recycled cell that was highlighted for
            // another position loses the rectangle.
            ll_main.setBackgroundResource(0);
        }
        return gridView;
    }
}
