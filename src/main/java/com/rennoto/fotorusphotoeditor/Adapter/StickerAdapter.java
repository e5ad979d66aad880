/*
 * Turns a list of drawable resource ids into square ImageView cells for a grid, building a cell in
 * code when none is recycled.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of sticker drawables, one cell per resource id.
 */
public class StickerAdapter extends BaseAdapter {

    ArrayList<Integer> stickers;
    Context context;

    public StickerAdapter(Context context, ArrayList<Integer> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int i) {
        return stickers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView cell = view == null ? new ImageView(context) : (ImageView) view;
        // This is 64 dp in pixels: on a density-2 screen it is 128 px, which gives 16 px of
        // padding on each side and a 96 px image area.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        cell.setPadding(size / 8, size / 8, size / 8, size / 8);
        cell.setImageResource(stickers.get(position));
        return cell;
    }
}
