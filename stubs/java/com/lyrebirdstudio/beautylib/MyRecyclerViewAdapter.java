/*
 * Replacement for the beauty library's thumbnail adapter (not served by the registry): one
 * thumbnail per drawable, on the background colour, the selected one on the selected colour.
 */
package com.lyrebirdstudio.beautylib;

import android.widget.ImageView;

public class MyRecyclerViewAdapter extends SwatchAdapter {

    public interface RecyclerAdapterIndexChangedListener {
        void onIndexChanged(int index);
    }

    public interface SelectedIndexChangedListener {
        void selectedIndexChanged(int index);
    }

    private final int[] thumbs;
    private final int backgroundColorRes, selectedColorRes;
    private final RecyclerAdapterIndexChangedListener indexChangedListener;
    private SelectedIndexChangedListener selectedIndexChangedListener;

    public MyRecyclerViewAdapter(int[] thumbs, RecyclerAdapterIndexChangedListener listener, int backgroundColorRes, int selectedColorRes, int cellSize, boolean unused) {
        super(thumbs.length, cellSize);
        this.thumbs = thumbs;
        this.backgroundColorRes = backgroundColorRes;
        this.selectedColorRes = selectedColorRes;
        indexChangedListener = listener;
    }

    public void setSelectedIndexChangedListener(SelectedIndexChangedListener listener) {
        selectedIndexChangedListener = listener;
    }

    @Override
    void bind(ImageView cell, int position, boolean selected) {
        cell.setImageResource(thumbs[position]);
        cell.setBackgroundColor(cell.getResources().getColor(selected ? selectedColorRes : backgroundColorRes));
    }

    @Override
    void reportTap(int position) {
        if (selectedIndexChangedListener != null) selectedIndexChangedListener.selectedIndexChanged(position);
        if (indexChangedListener != null) indexChangedListener.onIndexChanged(position);
    }
}
