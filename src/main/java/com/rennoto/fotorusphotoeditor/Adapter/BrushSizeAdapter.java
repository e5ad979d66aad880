/*
 * Feeds a grid of brush size icons. Each list entry is a drawable resource id that Glide loads
 * into a cell, and the cell at selectedPosition is framed. Every cell is sized to a sixth of the
 * screen width, and the selection stays at 0 until setSelectedPosition is called and the grid
 * redraws.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.rennoto.fotorusphotoeditor.R;

import java.util.ArrayList;

public class BrushSizeAdapter extends BaseAdapter {

    ArrayList<Integer> brush;
    Context context;
    private int selectedPosition;
    ImageView img_editing;
    private LayoutInflater inflater;
    private LinearLayout ll_main;
    private int width;

    public BrushSizeAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        brush = stickers;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    @Override
    public int getCount() {
        return brush.size();
    }

    @Override
    public Object getItem(int i) {
        return brush.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public View getView(final int position, View gridView, ViewGroup parent) {

        if (gridView == null) {
            gridView = inflater.inflate(R.layout.brush_style_item, null);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;

        // Applied to new and recycled cells alike; a 1080-pixel-wide screen gives cells 180 pixels
        // wide, with height wrapping the content.
        gridView.setLayoutParams(new AbsListView.LayoutParams(width / 6, ViewGroup.LayoutParams.WRAP_CONTENT));

        int height = dm.heightPixels;

        ll_main = (LinearLayout) gridView.findViewById(R.id.ll_main);
        img_editing = (ImageView) gridView.findViewById(R.id.img_editing);

        // Entries are drawable resource ids, which Glide loads directly.
        int item = brush.get(position);

        Glide.with(context).load(item).into(img_editing);

        System.gc();

        if (position == selectedPosition) {
            ll_main.setBackgroundResource(R.drawable.rect_shape);
        } else {
            ll_main.setBackgroundResource(0);
        }

        return gridView;
    }
}
