/*
 * Replacement for the beauty library's colour palette adapter (not served by the registry): one
 * swatch per colour, the selected one framed in white.
 */
package com.lyrebirdstudio.beautylib;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class MyRecyclerView extends SwatchAdapter {

    public interface RecyclerAdapterIndexChangedListener {
        void onIndexChanged(int index);
    }

    public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int index);
    }

    private final int[] colors;
    private final RecyclerAdapterIndexChangedListener indexChangedListener;
    private SelectedIndexChangedListener selectedIndexChangedListener;

    public MyRecyclerView(int[] colors, RecyclerAdapterIndexChangedListener listener, int cellSize, boolean unused) {
        super(colors.length, cellSize);
        this.colors = colors;
        indexChangedListener = listener;
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
        selectedIndexChangedListener = listener;
    }

    @Override
    void bind(ImageView cell, int position, boolean selected) {
        cell.setImageDrawable(new ColorDrawable(colors[position]));
        cell.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
    }

    @Override
    void reportTap(int position) {
        if (selectedIndexChangedListener != null) selectedIndexChangedListener.selectedIndexChanged(position);
        if (indexChangedListener != null) indexChangedListener.onIndexChanged(position);
    }
}
